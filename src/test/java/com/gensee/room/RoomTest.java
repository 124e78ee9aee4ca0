package com.gensee.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        StubSite.Room room = site.addRoom("12345678");
        room.joinPwd = "333";
        site.start();
    }

    @After
    public void tearDown() {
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
        String r = res.poll(30, TimeUnit.SECONDS);
        assertNotNull(r);
        return r;
    }

    @Test
    public void siteLoginGivesIniOrError() throws Exception {
        String ini = login(param("333"));
        assertTrue(ini, ini.contains("ConfID=12345678\n"));
        assertTrue(ini, ini.contains("UserName=viewer\n"));
        assertTrue(ini, ini.contains("[IDC]\npingRequired=0\ncount=1\n"));
        assertEquals("err:-104", login(param("wrong")));
    }

    @Test
    public void joinUsersAndLeave() throws Exception {
        String ini = login(param("333")).substring(4);
        RoomCallBackRecorder cb = new RoomCallBackRecorder(RuntimeEnvironment.getApplication());
        RTRoom room = RTRoom.getIns();
        assertTrue(room.initRTRoom("test", ini, cb));
        cb.await("init:true");
        room.join(null);
        assertEquals("roomJoin:0", cb.await("roomJoin:"));
        assertEquals("viewer", cb.joinedUser.getName());
        assertEquals(cb.joinedUser.getId(), UserManager.getIns().getMyUserInfo().getId());

        UserInfo teacher = new UserInfo();
        teacher.setId(77);
        teacher.setName("teacher");
        room.OnRoomUserJoin(teacher);
        cb.await("userJoin:77");
        assertEquals("teacher", UserManager.getIns().getUserByUserId(77).getName());
        room.OnRoomUserLeave(77);
        cb.await("userLeave:77");
        assertNull(UserManager.getIns().getUserByUserId(77));

        room.leave(false, null);
        assertEquals("roomLeave:0", cb.await("roomLeave:"));
        assertNull(UserManager.getIns().getMyUserInfo());
        final BlockingQueue<Boolean> released = new LinkedBlockingQueue<Boolean>();
        room.release(new com.gensee.taskret.OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) { released.add(ret); }
        });
        assertEquals(Boolean.TRUE, released.poll(30, TimeUnit.SECONDS));
    }
}
