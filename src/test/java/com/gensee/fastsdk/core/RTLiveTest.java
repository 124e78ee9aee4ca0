/*
 * Drives RTLive, the publishing side, against a StubSite room with both a join password and a host
 * account, the way the publishing screens do: init, set the room handler, join, then publish,
 * record, mic, camera, tips and user handling. Handler messages are copied into msgs, and listener
 * callbacks become text in events; await and awaitEvent pick out the expected entry. inRoom
 * records whether the last join succeeded, so tearDown knows to wait for the leave that release
 * sends before clearing the handler and stopping the thread and the server. The last tests pin
 * refusals: wrong login, viewer rights, the stopped state, reconnecting and ejection.
 */
package com.gensee.fastsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.RTConstant;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.hongbao.TipInfo;
import com.gensee.net.AbsRtAction;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RTLive as the publishing screens (BasePubLiveActivity / BasePubFragment) drive it. */
@RunWith(RobolectricTestRunner.class)
public class RTLiveTest {
    private StubSite site;
    private HandlerThread thread;
    private Handler handler;
    private final BlockingQueue<Message> msgs = new LinkedBlockingQueue<Message>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * Set by join and cleared by tests that consume the leave themselves; tearDown waits for
     * ON_LEAVE only while it is true.
     */
    private boolean inRoom;

    /**
     * Turns tip callbacks into "kind:result/value" text for awaitEvent; onGotoPay records nothing.
     */
    private final ITipInfoCallBack tips = new ITipInfoCallBack() {
        public void onTipQueryTotalAmount(int result, int amount) { events.add("total:" + result + "/" + amount); }
        public void onTipQueryTopList(int result, TipInfo[] infos) { events.add("top:" + result + "/" + infos.length); }
        public void onTipNotify(RewardResult tip, int total) { events.add("tip:" + tip.getName() + "/" + total); }
        public void onGotoPay(PayInfo payInfo) { }
    };

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        StubSite.Room room = site.addRoom("12345678");
        room.joinPwd = "333";
        room.account = "host";
        room.accountPwd = "888";
        site.start();
        // The MIC_STATUS value checked in micOpenAndClose comes from these preferences, so they
        // are set up before any test runs.
        PreferUtil.initPref(RuntimeEnvironment.getApplication());
        thread = new HandlerThread("room");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            // The looper recycles a message once handleMessage returns, so a copy made with
            // Message.obtain(msg) is what gets queued for the test thread.
            public void handleMessage(Message msg) { msgs.add(Message.obtain(msg)); }
        };
    }

    @After
    public void tearDown() throws Exception {
        RTLive.getIns().getRtSdk().setTipInfoCallback(null);
        RTLive.getIns().release();
        if (inRoom) {
            // After a successful join, release must send ON_LEAVE with obj 0 before the handler is
            // removed below.
            assertEquals(0, await(RTConstant.RoomBack.ON_LEAVE));
        }
        RTLive.getIns().setRoomHandler(null);
        // the room is released on the engine thread after the leave; wait until that has run
        engineIdle();
        thread.quit();
        site.stop();
    }

    private static void engineIdle() throws InterruptedException {
        final BlockingQueue<Boolean> idle = new LinkedBlockingQueue<Boolean>();
        // Only the callback's arrival matters, so the routine name is left empty.
        RTRoom.getIns().getRoutine().createRTRoutine("", new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) { idle.add(ret); }
        });
        assertNotNull(idle.poll(30, TimeUnit.SECONDS));
    }

    /**
     * Logs in through the room's host account; no join password is set, so pwd alone decides
     * whether the server accepts the login.
     */
    private InitParam host(String pwd) {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("teacher");
        p.setLoginAccount("host");
        p.setLoginPwd(pwd);
        return p;
    }

    /** As BasePubLiveActivity.onCreate: init, set the room handler, join; returns the join result. */
    private int join(InitParam p) throws InterruptedException {
        RTLive.getIns().init(RuntimeEnvironment.getApplication(), new GSFastConfig(), p);
        RTLive.getIns().setRoomHandler(handler);
        RTLive.getIns().join();
        // Only a result of 0 counts as joined. Any other value, such as ERR_PASSWORD, leaves
        // inRoom false, so tearDown skips the leave wait and the extra waits below are skipped
        // too.
        int result = (Integer) await(RTConstant.RoomBack.ON_JOINCONFIRM);
        inRoom = result == 0;
        if (inRoom) {
            // the rest of the join: my own user reaches the room's user thread, and is handled there
            engineIdle();
            final BlockingQueue<Boolean> users = new LinkedBlockingQueue<Boolean>();
            RTRoom.getIns().postPool(() -> users.add(true));
            assertNotNull(users.poll(30, TimeUnit.SECONDS));
        }
        return result;
    }

    private void joinAsHost() throws InterruptedException {
        assertEquals(0, join(host("888")));
    }

    /** Next handler message with this code (others skipped); its obj. */
    private Object await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Polls only for the time left before one 30 s deadline. Messages with other codes are
            // discarded, so a message skipped here is gone for later awaits.
            Message m = msgs.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (m != null && m.what == what) {
                return m.obj;
            }
        }
        throw new AssertionError("no message " + what);
    }

    private String awaitEvent(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            String e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (e != null && e.startsWith(prefix)) {
                return e;
            }
        }
        throw new AssertionError("no event " + prefix);
    }

    @Test
    public void hostJoins() throws Exception {
        // Set before joining, so a dashang state sent during the join is not missed.
        RTLive.getIns().setOnDashangEnableListener(new RTLive.OnDashangEnableListener() {
            public void onDashangEnable(int enable) { events.add("dashang:" + enable); }
        });
        joinAsHost();
        assertTrue(RTLive.getIns().isJoin());
        UserInfo self = RTLive.getIns().getSelf();
        assertTrue(self.IsHost());
        assertEquals("teacher", self.getName());
        // The host on this site's default settings is reported as 1, and isDashangEnable agrees.
        assertEquals("dashang:1", awaitEvent("dashang:"));
        assertTrue(RTLive.getIns().isDashangEnable());
    }

    @Test
    public void publishAndPublishTime() throws Exception {
        joinAsHost();
        assertFalse(RTLive.getIns().isLiveStart());
        // start is taken before publishing, so the elapsed time measured here can only be longer
        // than the server's count.
        long start = System.currentTimeMillis();
        assertTrue(RTLive.getIns().roomPublish(State.S_RUNNING.getValue()));
        assertTrue(RTLive.getIns().roomRecord(State.S_RUNNING.getValue()));
        // Both requests are accepted synchronously, and ON_PUBLISH then carries the running state.
        assertEquals(State.S_RUNNING.getValue(), await(RTConstant.RoomBack.ON_PUBLISH));
        assertTrue(RTLive.getIns().isLiveStart());

        final BlockingQueue<String> time = new LinkedBlockingQueue<String>();
        RTLive.getIns().getRtSdk().roomPublishTime(new OnTaskRet() {
            public void onTaskRet(boolean ret, int seconds, String desc) { time.add(ret + ":" + seconds); }
        });
        // The callback text is "true:" plus seconds, and substring(5) drops those five characters.
        // For example, if 2.7 s have passed, (2700) / 1000 = 2, so the server may report at most
        // 2.
        String t = time.poll(30, TimeUnit.SECONDS);
        // counted from this live's start (whole seconds), nothing left from an earlier live
        assertTrue(t, t != null && t.startsWith("true:")
                && Integer.parseInt(t.substring(5)) <= (System.currentTimeMillis() - start) / 1000);

        RTLive.getIns().roomPublish(State.S_PAUSED.getValue());
        // Pausing sends ON_PUBLISH with the paused value and turns isLiveStart false, so only the
        // running state counts as live.
        assertEquals(State.S_PAUSED.getValue(), await(RTConstant.RoomBack.ON_PUBLISH));
        assertFalse(RTLive.getIns().isLiveStart());
    }

    @Test
    public void micOpenAndClose() throws Exception {
        joinAsHost();
        RTLive.getIns().audioOpenMic();
        await(RTLive.WHAT_MIC_OPENED);
        // The MIC_STATUS preference holds 1 after the mic-opened message and 0 after the
        // mic-closed message.
        assertEquals(1, PreferUtil.getIns().getInt("MIC_STATUS"));
        RTLive.getIns().audioCloseMic();
        await(RTLive.WHAT_MIC_CLOSED);
        assertEquals(0, PreferUtil.getIns().getInt("MIC_STATUS"));
    }

    @Test
    public void cameraOpenTellsSelfVideoReady() throws Exception {
        // Registered before joining so the ready callback cannot be missed.
        RTLive.getIns().setOnSelfVideoReadyListener(new RTLive.OnSelfVideoReadyListener() {
            public void onSelfVideoReady() { events.add("videoReady"); }
        });
        joinAsHost();
        assertFalse(RTLive.getIns().isVideoCameraOpen());
        RTLive.getIns().videoOpenCamera();
        awaitEvent("videoReady");
        assertTrue(RTLive.getIns().isVideoCameraOpen());
    }

    @Test
    public void tipTotalAndTopList() throws Exception {
        joinAsHost();
        RTLive.getIns().getRtSdk().setTipInfoCallback(tips);
        // With null task callbacks, results still arrive through the tip callback: a fresh room
        // reports result 0 with total 0, and an empty top list.
        RTLive.getIns().getRtSdk().tipQueryTotalAmount(null);
        assertEquals("total:0/0", awaitEvent("total:"));
        RTLive.getIns().getRtSdk().tipQueryTopList(50, null);
        assertEquals("top:0/0", awaitEvent("top:"));
    }

    @Test
    public void anotherUsersTipIsNotified() throws Exception {
        joinAsHost();
        RTLive.getIns().getRtSdk().setTipInfoCallback(tips);
        RewardResult tip = new RewardResult();
        tip.setName("Tom");
        tip.setTotal(300);
        ((IRTEvent.ITipInfoEvent) RTRoom.getIns().getHongbaoEvent()).onTipNotify(tip, 1200);
        // The event goes straight into the room's hongbao handler. The callback reports the second
        // argument, 1200, as the total, not the tip's own 300.
        assertEquals("tip:Tom/1200", awaitEvent("tip:"));
    }

    @Test
    public void ejectedUserLeaves() throws Exception {
        joinAsHost();
        UserInfo student = new UserInfo();
        student.setId(77);
        student.setName("student");
        // A student with id 77 joins through the room callback; waitUser polls because the user
        // list is not updated synchronously.
        RTRoom.getIns().OnRoomUserJoin(student);
        waitUser(77, true);
        final BlockingQueue<Boolean> ret = new LinkedBlockingQueue<Boolean>();
        // The host's eject request is accepted at once with true; its callback then reports
        // success, and the user leaves the list.
        assertTrue(RTLive.getIns().getRtSdk().roomEjectUser(77, false, new OnTaskRet() {
            public void onTaskRet(boolean ok, int id, String desc) { ret.add(ok); }
        }));
        assertEquals(Boolean.TRUE, ret.poll(30, TimeUnit.SECONDS));
        waitUser(77, false);
    }

    private void waitUser(long id, boolean present) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Polls every 10 ms until the user's presence matches, and fails once 30 s have passed.
        while ((RTLive.getIns().getUserById(id) != null) != present) {
            assertTrue("user " + id + " present " + present, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void userCountChanges() throws Exception {
        RTLive.getIns().addOnUserCountChangeListener(new RTLive.OnUserCountChangeListener() {
            public void onUserCountChange(String userCount) { events.add("count:" + userCount); }
        });
        joinAsHost();
        // Right after the join the count is 1, the host alone. The "user.real.count" setting then
        // replaces it, and the new value is passed on as text.
        assertEquals("count:1", awaitEvent("count:"));
        RTRoom.getIns().OnSettingSet("user.real.count", 25);
        assertEquals("count:25", awaitEvent("count:"));
    }

    @Test
    public void releaseLeavesTheRoom() throws Exception {
        joinAsHost();
        RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
        await(RTConstant.RoomBack.ON_PUBLISH);
        RTLive.getIns().release();
        // This test consumes the leave itself, so tearDown must not wait for a second one.
        inRoom = false;
        // A release leaves with the normal reason and resets join, live and self state.
        assertEquals(IRTEvent.IRoomEvent.LeaveReason.LR_NORMAL, await(RTConstant.RoomBack.ON_LEAVE));
        assertFalse(RTLive.getIns().isJoin());
        assertFalse(RTLive.getIns().isLiveStart());
        assertNull(RTLive.getIns().getSelf());
    }

    // ------------------------------ rules ------------------------------

    @Test
    public void loginErrorIsANegativeJoinResult() throws Exception {
        // A refused login surfaces as the join result itself, here ERR_PASSWORD, rather than as a
        // leave.
        assertEquals(AbsRtAction.ErrCode.ERR_PASSWORD, join(host("wrong")));
        assertFalse(RTLive.getIns().isJoin());
    }

    @Test
    public void viewerAndStoppedStateAreRefused() throws Exception {
        // The viewer joins with the join password and no login account, on a site with reward
        // support turned off.
        site.aliPaySupport = false;
        InitParam viewer = host("");
        viewer.setLoginAccount("");
        viewer.setJoinPwd("333");
        RTLive.getIns().setOnDashangEnableListener(new RTLive.OnDashangEnableListener() {
            public void onDashangEnable(int enable) { events.add("dashang:" + enable); }
        });
        assertEquals(0, join(viewer));
        assertFalse(RTLive.getIns().getSelf().IsHost());
        assertEquals("dashang:0", awaitEvent("dashang:"));
        assertFalse(RTLive.getIns().isDashangEnable());
        // only a host or panelist may eject; stopping cannot be published or recorded
        assertFalse(RTLive.getIns().getRtSdk().roomEjectUser(RTLive.getIns().getSelf().getId(), false, null));
        assertFalse(RTLive.getIns().roomPublish(State.S_STOPPED.getValue()));
        assertFalse(RTLive.getIns().roomRecord(State.S_STOPPED.getValue()));
    }

    @Test
    public void serverReconnectAndEjectReachTheHandler() throws Exception {
        joinAsHost();
        RTRoom.getIns().OnRoomReconnecting();
        // Reconnecting reaches the handler, and isJoin reads false until the room is joined again.
        await(RTConstant.RoomBack.ON_RECONNECTING);
        assertFalse(RTLive.getIns().isJoin());
        RTRoom.getIns().OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_EJECTED);
        // The ejected leave is awaited here, so tearDown must not wait for one.
        inRoom = false;
        assertEquals(IRTEvent.IRoomEvent.LeaveReason.LR_EJECTED, await(RTConstant.RoomBack.ON_LEAVE));
    }
}
