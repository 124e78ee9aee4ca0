/*
 * Runs room-level features against a stub site started for each test with room "12345678" and join
 * password "333". The join helper logs in through RtComp, which hands back the ini text. It then
 * inits RTRoom with a fresh recorder and joins, so each test starts inside the room. One test
 * checks that a connectivity broadcast reaches a NetChange listener. The other checks that a
 * diagnose report uploads a zip holding the SDK log to the site. tearDown then leaves, waits for
 * the leave when a recorder exists, releases the room and stops the site, in that order.
 */
package com.gensee.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.net.NetChange;
import com.gensee.net.OnNetChangeListener;
import com.gensee.net.RtComp;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class RoomServiceTest {
    private StubSite site;
    private RoomCallBackRecorder cb;

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        // This password must match the one join passes in setJoinPwd, or the login reports an
        // error instead of ini text.
        site.addRoom("12345678").joinPwd = "333";
        site.start();
    }

    @After
    public void tearDown() throws Exception {
        RTRoom room = RTRoom.getIns();
        // Leaves before releasing; the roomLeave wait only runs if a test got as far as creating a
        // recorder, since JUnit builds a new test object per test.
        room.leave(false, null);
        if (cb != null) {
            cb.await("roomLeave:");
        }
        final BlockingQueue<Boolean> released = new LinkedBlockingQueue<Boolean>();
        room.release(new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) { released.add(ret); }
        });
        // A null from a timed-out poll or a false result both fail here, before the site is
        // stopped under a room still in use.
        assertEquals(Boolean.TRUE, released.poll(30, TimeUnit.SECONDS));
        site.stop();
    }

    private RTRoom join() throws Exception {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("viewer");
        p.setJoinPwd("333");
        // Gets either the ini text or "err:<code>"; whatever arrives first, or null after 30 s,
        // goes straight into initRTRoom below.
        final BlockingQueue<String> ini = new LinkedBlockingQueue<String>();
        new RtComp(RuntimeEnvironment.getApplication(), new RtComp.Callback() {
            public void onInited(String text) { ini.add(text); }
            public void onErr(int code) { ini.add("err:" + code); }
        }).login(p);
        cb = new RoomCallBackRecorder(RuntimeEnvironment.getApplication());
        RTRoom room = RTRoom.getIns();
        assertTrue(room.initRTRoom("test", ini.poll(30, TimeUnit.SECONDS), cb));
        // await skips other lines, so an "init:false" would be dropped and the test would fail
        // only after the 30 s timeout.
        cb.await("init:true");
        room.join(null);
        // The first roomJoin line is compared whole, so any code other than 0 fails here.
        assertEquals("roomJoin:0", cb.await("roomJoin:"));
        return room;
    }

    @Test
    public void connectivityChangeReachesRoomListeners() throws Exception {
        // NetChange is process-wide and keeps its receiver on the first app it was set up with;
        // each test has a new app, so start from a released NetChange as a fresh process would.
        NetChange.getIns().release();
        // Joins first, so the broadcast below arrives while the room is up.
        join();
        final BlockingQueue<Context> changes = new LinkedBlockingQueue<Context>();
        OnNetChangeListener mine = new OnNetChangeListener() {
            public void onNetChange(Context context) { changes.add(context); }
        };
        NetChange.getIns().addOnNetChangeListener(mine);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The broadcast is only queued on the main looper; idling it runs the queued work so
            // the receiver is invoked before the poll.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(changes.poll(30, TimeUnit.SECONDS));
        } finally {
            // In finally so a failed poll still takes this listener off the process-wide
            // NetChange.
            NetChange.getIns().removeNetChangeListener(mine);
        }
    }

    @Test
    public void diagnoseUploadsZippedLogToSite() throws Exception {
        RTRoom room = join();
        // The id the room gave this user, which the upload query and the log line must both carry.
        long me = cb.joinedUser.getId();
        assertTrue(GenseeLog.isInited());
        // Logged just before the report, so finding it in the uploaded log shows entries up to the
        // call are included.
        GenseeLog.i("RoomServiceTest", "marker before diagnose");

        // The upload list is checked right after this call returns, with no wait, so the upload
        // must be finished by then.
        assertNotNull(room.reportDiagonse("video froze", false, true));
        assertEquals(1, site.getUploads().size());
        StubSite.Upload up = site.getUploads().get(0);
        assertEquals("1", up.query.get("siteid"));
        assertEquals(String.valueOf(me), up.query.get("userid"));
        assertEquals("12345678", up.query.get("confid"));
        assertEquals("viewer", up.fields.get("username"));
        assertEquals("video froze", up.fields.get("desc"));

        // Reads every zip entry into a UTF-8 string keyed by its name.
        Map<String, String> entries = new HashMap<String, String>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(up.zip));
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read gives -1 at the end of the current entry, which ends this loop; getNextEntry
            // then moves to the next entry.
            for (int n; (n = zip.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            entries.put(e.getName(), out.toString("UTF-8"));
        }
        String log = entries.get("rtsdk.log");
        // The message is the set of entry names, so a failure shows what the zip did hold.
        assertNotNull(entries.keySet().toString(), log);
        // With a user id of 5, the log must hold "userId = 5 nickName = viewer".
        assertTrue(log, log.contains("userId = " + me + " nickName = viewer"));
        assertTrue(log, log.contains("marker before diagnose"));
    }
}
