/*
 * Runs the RTRoom singleton against a StubSite started in setUp, which serves one room with a join
 * password and a host account. join logs in through RtComp to get an ini string, inits the room
 * with a RoomCallBackRecorder, joins and keeps the joined user's id. Module tests install a Calls
 * proxy as their callback before join, and each awaits its module's join confirm straight after
 * join. They then either send through the Routine and wait for the echo from the stub server, or
 * call the module's event object directly to stand in for an incoming server event. tearDown
 * leaves and releases the room only when join ran, then stops the site.
 */
package com.gensee.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gensee.as.AsEventImpl;
import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IFtCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IVoteCallBack;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.qa.QaQuestion;
import com.gensee.routine.ChatEventImpl;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.Routine;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.stub.site.StubSite;
import com.gensee.user.UserManager;
import com.gensee.vote.VoteGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Chat, Q&A, vote, file transfer, courseware, app share and praise events through RTRoom's modules. */
@RunWith(RobolectricTestRunner.class)
public class ModuleEventsTest {
    /**
     * cb stays null until join runs, and tearDown uses that to decide whether there is a room to
     * leave and release.
     */
    private StubSite site;
    private RoomCallBackRecorder cb;
    private RTRoom room;
    /**
     * The joined user's id, which tests compare against sender and owner ids in echoed events.
     */
    private long myId;

    /** Records each call of a module callback interface as its method name and arguments. */
    static class Calls implements InvocationHandler {
        private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

        <T> T as(Class<T> type) {
            // Builds a proxy for the single interface, with this handler receiving every call made
            // on it.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        public Object invoke(Object proxy, Method m, Object[] args) {
            // Methods from Object are answered here without logging: equals by identity, hashCode
            // by identity hash and any other (toString) as "Calls".
            if (m.getDeclaringClass() == Object.class) {
                return "equals".equals(m.getName()) ? proxy == args[0]
                        : "hashCode".equals(m.getName()) ? System.identityHashCode(proxy) : "Calls";
            }
            // args is null for methods without parameters; the empty array means await always
            // returns an array.
            calls.add(new Object[]{m.getName(), args == null ? new Object[0] : args});
            return null;
        }

        /** Arguments of the next call of the named method, skipping others; fails after 30 s. */
        Object[] await(String name) throws InterruptedException {
            // One 30 s deadline covers all polls, and calls with other names are taken off the
            // queue and dropped, so a later await for one of those names will not see them.
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                Object[] c = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (c != null && name.equals(c[0])) {
                    return (Object[]) c[1];
                }
            }
            throw new AssertionError("no call " + name);
        }
    }

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        StubSite.Room r = site.addRoom("12345678");
        // join uses these: a viewer enters with join password 333, while the host logs in as
        // account "teacher" with password "t1".
        r.joinPwd = "333";
        r.account = "teacher";
        r.accountPwd = "t1";
        site.start();
        room = RTRoom.getIns();
    }

    @After
    public void tearDown() throws Exception {
        if (cb != null) {
            // Leaves and waits for the leave callback before releasing, then requires the release
            // task to report true within 30 s; the site is stopped last.
            room.leave(false, null);
            cb.await("roomLeave:");
            final BlockingQueue<Boolean> released = new LinkedBlockingQueue<Boolean>();
            room.release(new com.gensee.taskret.OnTaskRet() {
                public void onTaskRet(boolean ret, int id, String desc) { released.add(ret); }
            });
            assertEquals(Boolean.TRUE, released.poll(30, TimeUnit.SECONDS));
        }
        site.stop();
    }

    /** Logs in (as the room's host when host is true), inits and joins the room. */
    private void join(boolean host) throws Exception {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName(host ? "teacher" : "viewer");
        if (host) {
            p.setLoginAccount("teacher");
            p.setLoginPwd("t1");
        } else {
            p.setJoinPwd("333");
        }
        final BlockingQueue<String> res = new LinkedBlockingQueue<String>();
        // Either callback puts one string on the queue, the ini on success or "err:" plus the code
        // on failure, and the poll waits up to 30 s for it.
        new RtComp(RuntimeEnvironment.getApplication(), new RtComp.Callback() {
            public void onInited(String ini) { res.add(ini); }
            public void onErr(int code) { res.add("err:" + code); }
        }).login(p);
        String ini = res.poll(30, TimeUnit.SECONDS);
        assertNotNull(ini);
        cb = new RoomCallBackRecorder(RuntimeEnvironment.getApplication());
        // initRTRoom must return true and the recorder must log init:true before join is called.
        assertTrue(room.initRTRoom("test", ini, cb));
        cb.await("init:true");
        room.join(null);
        // The recorder's join result must be 0.
        assertEquals("roomJoin:0", cb.await("roomJoin:"));
        myId = cb.joinedUser.getId();
        // The host flag in UserManager must match the kind of login used.
        assertEquals(host, UserManager.getIns().isHost());
    }

    @Test
    public void chatSentComesBackAndOthersArrive() throws Exception {
        Calls chat = new Calls();
        room.setChatCallBack(chat.as(IChatCallBack.class));
        join(false);
        assertEquals(true, chat.await("OnChatJoinConfirm")[0]);

        // The public message comes back through the stub server with the sender id, the broadcast
        // type as its ordinal, the text and, at index 4, the sender name "viewer".
        room.getRoutine().chatWithPublic("hello all", "", "", null);
        Object[] m = chat.await("onChatMessage");
        assertEquals(myId, m[0]);
        assertEquals(IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal(), m[1]);
        assertEquals("hello all", m[2]);
        assertEquals("viewer", m[4]);

        // A private message to user 77 named "teacher" comes back with the private type and with
        // 77 as the receiver at index 3.
        room.getRoutine().chatWithPersion("psst", "", 77, "teacher", null);
        m = chat.await("onChatMessage");
        assertEquals(IRTEvent.CHAT_TYPE.CHAT_TYPE_PRIVATE.ordinal(), m[1]);
        assertEquals("psst", m[2]);
        assertEquals(77, m[3]);

        // Calling the chat event directly stands in for a message arriving from user 77; 77L is
        // needed because the id is boxed as a Long, and index 6 carries the message id "m1".
        room.getChatEvent().onChatMessage(77, IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal(), "hi",
                0, "teacher", "1", "m1");
        m = chat.await("onChatMessage");
        assertEquals(77L, m[0]);
        assertEquals("m1", m[6]);

        // the host mutes this user: the server tells the chat module, which remembers it
        room.getRoutine().chatEnable(myId, false, null);
        assertEquals(false, chat.await("OnChatMyselfEnable")[0]);
        // The module keeps the muted state, not only the callback: isChatEnable now reads false.
        assertFalse(((ChatEventImpl) room.getChatEvent()).isChatEnable());
    }

    @Test
    public void questionAddedComesBackAndSettingsArrive() throws Exception {
        Calls qa = new Calls();
        room.setQACallback(qa.as(IQACallback.class));
        join(false);
        // The Q&A join confirm passes an int, 0 here, where the other modules pass true.
        assertEquals(0, qa.await("onQaJoinConfirm")[0]);

        // The question comes back as a QaQuestion with its text, this user as owner and the
        // QUESTION state.
        room.getRoutine().qaAddQuestion("why?", null);
        Object[] q = qa.await("OnQaQuestion");
        assertEquals("why?", ((QaQuestion) q[0]).getStrQuestionContent());
        assertEquals(myId, ((QaQuestion) q[0]).getLlQuestionOwnerId());
        assertEquals(IRTEvent.IQAState.QA_STATE_QUESTION, q[1]);

        // The three settings reach the callback unchanged and in the same order.
        room.getQaEvent().OnQaSettingUpdate(true, false, true);
        assertArrayEquals(new Object[]{true, false, true}, qa.await("OnQaSettingUpdate"));
    }

    @Test
    public void voteSubmittedComesBackAndPublishArrives() throws Exception {
        Calls vote = new Calls();
        room.setVoteCallBack(vote.as(IVoteCallBack.class));
        join(false);
        assertEquals(true, vote.await("OnVoteJoinConfirm")[0]);

        // assertSame below shows the very same VoteGroup object reaches the callback, with this
        // user's id as submitter.
        VoteGroup group = new VoteGroup();
        room.getRoutine().voteSubmit(group, null);
        Object[] v = vote.await("OnVoteSubmit");
        assertSame(group, v[0]);
        assertEquals(myId, v[1]);
        // The card answer arrives as the second argument, an int array equal to the one sent.
        room.getRoutine().cardSubmit(new int[]{2}, null);
        assertArrayEquals(new int[]{2}, (int[]) vote.await("onCardSubmit")[1]);

        VoteGroup published = new VoteGroup();
        // Stands in for user 77 publishing a vote; the same group object is passed through.
        room.getVoteEvent().OnVotePublish(published, 77);
        assertSame(published, vote.await("OnVotePublish")[0]);
    }

    @Test
    public void fileTransferJoinConfirmReachesCallback() throws Exception {
        Calls ft = new Calls();
        room.setFtCallback(ft.as(IFtCallBack.class));
        join(false);
        // File transfer has only its join confirm to check.
        assertEquals(true, ft.await("onFtJoinConfirm")[0]);
    }

    @Test
    public void coursewareEventsReachCallback() throws Exception {
        Calls lod = new Calls();
        room.setLodCallBack(lod.as(ILodCallBack.class));
        join(false);
        assertEquals(true, lod.await("onLodJoinConfirm")[0]);

        LiveodItem item = new LiveodItem();
        // Start passes the same item object through, and a resource removal passes its id.
        room.getLodEvent().onLodStart(item);
        assertSame(item, lod.await("onLodStart")[0]);
        room.getLodEvent().onLodResourceRemove("r1");
        assertEquals("r1", lod.await("onLodResourceRemove")[0]);
    }

    @Test
    public void appShareOfAnotherUserBeginsAndEnds() throws Exception {
        Calls as = new Calls();
        room.setAsCallBack(as.as(IAsCallBack.class));
        join(false);
        assertEquals(true, as.await("onAsJoinConfirm")[0]);

        IRTEvent.IAsEvent asEvent = room.getAsEvent();
        // A share begun by user 77 marks the room as playing but not as this user's own share.
        asEvent.onAsBegin(77);
        assertEquals(77L, as.await("onAsBegin")[0]);
        assertTrue(room.isAsPlaying());
        assertFalse(asEvent.isSelfAsPlaying());

        byte[] frame = new byte[4];
        // The frame and its size are forwarded as given.
        asEvent.onAsData(frame, 640, 480);
        assertArrayEquals(new Object[]{frame, 640, 480}, as.await("onAsData"));
        // a frame without a size keeps the last one
        asEvent.onAsData(frame, 0, 0);
        assertArrayEquals(new Object[]{frame, 640, 480}, as.await("onAsData"));

        // ending someone else's share asks the server, which ends it for everyone
        ((AsEventImpl) asEvent).asEnd();
        as.await("onAsEnd");
        assertFalse(room.isAsPlaying());
    }

    @Test
    public void ownAppShareIgnoresBeginWithoutOwner() throws Exception {
        Calls as = new Calls();
        room.setAsCallBack(as.as(IAsCallBack.class));
        join(false);
        IRTEvent.IAsEvent asEvent = room.getAsEvent();
        asEvent.onAsBegin(myId);
        as.await("onAsBegin");
        assertTrue(asEvent.isSelfAsPlaying());
        asEvent.onAsBegin(-1);
        assertTrue(asEvent.isSelfAsPlaying());
        asEvent.onAsEnd();
        as.await("onAsEnd");
        assertFalse(asEvent.isSelfAsPlaying());
        assertFalse(room.isAsPlaying());
    }

    @Test
    public void ownScreenShareGoesThroughTheServer() throws Exception {
        Calls as = new Calls();
        room.setAsCallBack(as.as(IAsCallBack.class));
        join(true);
        AsEventImpl share = (AsEventImpl) room.getAsEvent();
        // The host starts the share with an Activity built and set up by Robolectric, and the
        // begin echo carries the host's own id.
        share.asBegin(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(myId, as.await("onAsBegin")[0]);
        assertTrue(share.isSelfAsPlaying());

        // frames go out once the server has opened push mode for the confirmed share
        byte[] frame = {1, 2, 3, 4};
        long end = System.currentTimeMillis() + 30000;
        // pushAsData returns false until push mode is open, so it is retried every 10 ms for up to
        // 30 s, and the first accepted frame is the one checked.
        while (!share.pushAsData(frame, 15, 0, 2, 2, null)) {
            assertTrue("push mode never began", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The Routine keeps the pushed frames; exactly one is there, equal to the frame sent.
        List<byte[]> frames = ((Routine) room.getRoutine()).getAsFrames();
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));

        share.asEnd();
        as.await("onAsEnd");
        assertFalse(share.isSelfAsPlaying());
        assertFalse(room.isAsPlaying());
        // After the share ends, push is refused again.
        assertFalse(share.pushAsData(frame, 15, 0, 2, 2, null));
    }

    @Test
    public void praiseSentComesBackThroughRegisteredModule() throws Exception {
        Calls praise = new Calls();
        room.setMedalPraiseCallback(praise.as(IMedalPraiseCallback.class));
        join(false);
        // The praise to user 77 comes back through the module registered for it, with result 0 and
        // the praise type.
        room.getRoutine().sendPraise("flower", 77, "viewer", "viewer", null);
        Object[] p = praise.await("onSendPraise");
        assertEquals(0, p[0]);
        assertEquals("flower", p[1]);
    }

    @Test
    public void viewerCannotChangeModesOrEject() throws Exception {
        join(false);
        // A viewer starts in chat mode 1, as reported by the recorder and by getChatMode.
        assertEquals("chatMode:1", cb.await("chatMode:"));
        assertEquals(1, room.getChatMode());

        room.setChatMode(0);
        room.setFreeMode(true);
        // what the server sends next comes after anything the refused calls would have sent
        room.getRoutine().roomSetData("chat.mode", 2, null);
        room.getRoutine().roomSetData("class.mode", 0, null);
        assertEquals("chatMode:2", cb.await("chatMode:"));
        assertEquals("freeMode:false", cb.await("freeMode:"));
        assertEquals(2, room.getChatMode());
        assertFalse(room.isFreeMode());

        // A viewer may not eject, so the call returns false.
        assertFalse(room.ejectUser(77, false, null));
    }

    @Test
    public void hostChangesModesPublishesAndEjects() throws Exception {
        join(true);
        // The host also starts in chat mode 1.
        cb.await("chatMode:1");

        room.setChatMode(0);
        // Unlike the viewer, the host's mode change is echoed and read back.
        assertEquals("chatMode:0", cb.await("chatMode:"));
        assertEquals(0, room.getChatMode());
        // free mode lowers raised hands
        room.setFreeMode(true);
        assertEquals("freeMode:true", cb.await("freeMode:"));
        assertEquals("handdown:" + myId, cb.await("handdown:"));
        assertTrue(room.isFreeMode());
        // only other keys reach onRoomData
        room.getRoutine().roomSetData("class.mode", 0, null);
        room.getRoutine().roomSetData("chat.mode", 1, null);
        room.getRoutine().roomSetData("other.key", 5, null);
        assertEquals("data:other.key=5", cb.await("data:"));

        // Asking for the stopped state returns false for both publish and record; the running
        // state returns true and the recorder logs the state's name.
        assertFalse(room.roomPublish(State.S_STOPPED.getValue(), null));
        assertFalse(room.roomRecord(State.S_STOPPED.getValue(), null));
        assertTrue(room.roomPublish(State.S_RUNNING.getValue(), null));
        assertEquals("publish:S_RUNNING", cb.await("publish:"));
        assertTrue(room.roomRecord(State.S_RUNNING.getValue(), null));
        assertEquals("record:S_RUNNING", cb.await("record:"));

        UserInfo pupil = new UserInfo();
        pupil.setId(77);
        pupil.setName("pupil");
        // Stands in for user 77 joining, so the host has someone to eject; a true return and the
        // leave callback confirm the ejection.
        room.OnRoomUserJoin(pupil);
        cb.await("userJoin:77");
        assertTrue(room.ejectUser(77, false, null));
        cb.await("userLeave:77");
    }
}
