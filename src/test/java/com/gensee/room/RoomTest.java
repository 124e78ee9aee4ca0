/*
 * Tests the site login and the room lifecycle against a stub site started for each test, with room
 * "12345678" and join password "333". login wraps RtComp's two callbacks into one string, and the
 * room tests feed the ini text into RTRoom with a recorder. One test checks the ini text and the
 * error for a wrong password. Another goes through join, a user joining and leaving, and the room
 * leave, checking UserManager at each step. The third opens a room by launch code through initRt;
 * each room test ends by leaving and then releasing.
 */
package com.gensee.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gensee.common.GenseeConfig;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.routine.UserInfo;
import com.gensee.stub.site.StubSite;
import com.gensee.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    private StubSite site;
    private StubSite.Room siteRoom;

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        siteRoom = site.addRoom("12345678");
        // Tests pass "333" to get in and any other string to get the login error.
        siteRoom.joinPwd = "333";
        site.start();
    }

    @After
    public void tearDown() {
        // System properties outlive the test; only the launch-code test sets this one, so clearing
        // it keeps later tests free of it.
        System.clearProperty("routine.server");
        site.stop();
    }

    private InitParam param(String joinPwd) {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("viewer");
        p.setJoinPwd(joinPwd);
        return p;
    }

    /** Logs in at the stub site; returns "ini:<text>" or "err:<code>". */
    private String login(InitParam p) throws InterruptedException {
        final BlockingQueue<String> res = new LinkedBlockingQueue<String>();
        new RtComp(RuntimeEnvironment.getApplication(), new RtComp.Callback() {
            public void onInited(String ini) { res.add("ini:" + ini); }
            public void onErr(int code) { res.add("err:" + code); }
        }).login(p);
        // null means neither callback came within 30 s, which the next line turns into a failure.
        String r = res.poll(30, TimeUnit.SECONDS);
        assertNotNull(r);
        return r;
    }

    @Test
    public void siteLoginGivesIniOrError() throws Exception {
        String ini = login(param("333"));
        // Each check includes the trailing newline, so a line such as "ConfID=123456789" would not
        // pass.
        assertTrue(ini, ini.contains("ConfID=12345678\n"));
        assertTrue(ini, ini.contains("UserName=viewer\n"));
        // The three IDC lines must appear together and in this order.
        assertTrue(ini, ini.contains("[IDC]\npingRequired=0\ncount=1\n"));
        // A wrong join password must produce exactly error code -104.
        assertEquals("err:-104", login(param("wrong")));
    }

    @Test
    public void joinUsersAndLeave() throws Exception {
        // Drops the 4-character "ini:" prefix that login adds.
        String ini = login(param("333")).substring(4);
        RoomCallBackRecorder cb = new RoomCallBackRecorder(RuntimeEnvironment.getApplication());
        RTRoom room = RTRoom.getIns();
        assertTrue(room.initRTRoom("test", ini, cb));
        cb.await("init:true");
        room.join(null);
        assertEquals("roomJoin:0", cb.await("roomJoin:"));
        assertEquals("viewer", cb.joinedUser.getName());
        // The user from the join callback and UserManager's own user must carry the same id.
        assertEquals(cb.joinedUser.getId(), UserManager.getIns().getMyUserInfo().getId());

        UserInfo teacher = new UserInfo();
        teacher.setId(77);
        teacher.setName("teacher");
        // Called directly on the room in place of a server event; the recorder line and
        // UserManager both show it arrived.
        room.OnRoomUserJoin(teacher);
        cb.await("userJoin:77");
        assertEquals("teacher", UserManager.getIns().getUserByUserId(77).getName());
        // Leaving takes only the id; afterwards UserManager no longer finds user 77.
        room.OnRoomUserLeave(77);
        cb.await("userLeave:77");
        assertNull(UserManager.getIns().getUserByUserId(77));

        room.leave(false, null);
        assertEquals("roomLeave:0", cb.await("roomLeave:"));
        // Leaving also clears the local user held by UserManager.
        assertNull(UserManager.getIns().getMyUserInfo());
        release(room);
    }

    /**
     * Waits up to 30 s for release to report success; a timeout gives null and fails the
     * assertion.
     */
    private static void release(RTRoom room) throws InterruptedException {
        final BlockingQueue<Boolean> released = new LinkedBlockingQueue<Boolean>();
        room.release(new com.gensee.taskret.OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) { released.add(ret); }
        });
        assertEquals(Boolean.TRUE, released.poll(30, TimeUnit.SECONDS));
    }

    @Test
    public void launchCodeOpensItsRoomForItsUser() throws Exception {
        // Set before issuing the code; it comes back later through onLiveInfo.
        siteRoom.description = "Optics for beginners";
        String code = site.issueLaunchCode(siteRoom, "student", false);
        System.setProperty("routine.server", site.getDomain());
        // a host app that opens rooms by launch code has no site login
        GenseeConfig.getIns().setLoginResEntity(null);
        RoomCallBackRecorder cb = new RoomCallBackRecorder(RuntimeEnvironment.getApplication());
        RTRoom room = RTRoom.getIns();
        // initRt accepts an unissued code and returns true; the failure only shows up in the init
        // callback.
        assertTrue(room.initRt("test", "not-issued", cb));
        assertEquals("init:false", cb.await("init:"));

        // The same room and recorder are reused after the failed init.
        assertTrue(room.initRt("test", code, cb));
        assertEquals("init:true", cb.await("init:"));
        room.join(null);
        assertEquals("roomJoin:0", cb.await("roomJoin:"));
        // The joined name is the one the launch code was issued for, not a login nickname.
        assertEquals("student", cb.joinedUser.getName());
        // The answer arrives through onLiveInfo, which the recorder turns into a "liveInfo:" line.
        room.getLiveInfo();
        assertEquals("liveInfo:Optics for beginners", cb.await("liveInfo:"));
        room.leave(false, null);
        cb.await("roomLeave:");
        release(room);
    }
}
