/*
 * Drives the viewer side, PlayerLive, against a StubSite server started in setUp, the way the
 * watch screens do. startLive opens the page, init combines the kept config with the page's param,
 * and a room handler on its own thread records each message as "what:obj" text. Chat and Q&A list
 * listeners put the newest item of each refresh on a second queue, so tests block on await or
 * nextListed instead of sleeping. engineIdle and a task posted to the room's pool let a test wait
 * until the engine and the user thread have caught up before it fakes a room event. tearDown
 * detaches the list listeners and releases chat, the Q&A queue and PlayerLive, waiting for the
 * engine before it stops the thread and the server.
 */
package com.gensee.fastsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.gensee.entity.InitParam;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.UserInfo;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The watch side as BaseWatchActivity and LiveActivity drive PlayerLive: join, leave, chat and Q&A. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLiveTest {
    /**
     * Chat types reach onChatMessage as the enum ordinal, so these ints follow the declaration
     * order of CHAT_TYPE.
     */
    private static final int CHAT_PUBLIC = IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal();
    private static final int CHAT_PRIVATE = IRTEvent.CHAT_TYPE.CHAT_TYPE_PRIVATE.ordinal();

    private StubSite site;
    private HandlerThread thread;
    /**
     * Filled on the room thread and read on the test thread; entries look like "what:obj".
     */
    private final BlockingQueue<String> roomMsgs = new LinkedBlockingQueue<String>();
    /**
     * Holds the newest item of each list refresh, consumed one at a time by nextListed.
     */
    private final BlockingQueue<Object> listed = new LinkedBlockingQueue<Object>();
    private PlayerLive live;

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        site.addRoom("12345678").joinPwd = "333";
        // no reward button: the page here is the application, not a watch screen
        site.aliPaySupport = false;
        site.start();
        thread = new HandlerThread("room");
        thread.start();
        live = PlayerLive.getIns();
    }

    @After
    public void tearDown() throws Exception {
        MsgQueue.getIns().setOnPublicChatHolderListener(null);
        QaMsgQueue.getIns().setOnQaHolderListener(null);
        live.getChatImpl().release();
        QaMsgQueue.getIns().clear();
        QaMsgQueue.getIns().closedb();
        live.release();
        // Lets release work queued on the engine finish before the room thread and the server are
        // stopped.
        engineIdle();
        thread.quit();
        site.stop();
    }

    /**
     * As the app and BaseWatchActivity.onCreate: startLive opens the watch page, which inits PlayerLive
     * with the config kept by startLive and the intent's param, then sets its room handler.
     */
    private void init(String joinPwd) {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("viewer");
        p.setJoinPwd(joinPwd);
        Application app = RuntimeEnvironment.getApplication();
        live.startLive(app, new GSFastConfig(), p);
        // startLive must have opened LiveActivity. The InitParam that init receives is read back
        // from that intent, so the param really travels through the page's extras.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), page.getComponent().getClassName());
        live.init(app, live.getGsFastConfig(), (InitParam) page.getSerializableExtra(PlayerLive.GS_INIT_PARAM));
        // Each room message becomes "what:obj" text, built by string concatenation, so a null obj
        // shows as "null".
        live.setRoomHandler(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                roomMsgs.add(msg.what + ":" + msg.obj);
            }
        });
    }

    private void join() throws InterruptedException {
        init("333");
        live.playerJoin();
        // Blocks for up to 30 s on the first join message, skipping others, and requires its obj
        // to be 6.
        assertEquals(PlayerLive.WHAT_JOIN + ":6", await(PlayerLive.WHAT_JOIN + ":"));
        // the rest of the join (subject, settings, my own user on the room's user thread) is done
        // before the test plays the room
        engineIdle();
        final BlockingQueue<Boolean> users = new LinkedBlockingQueue<Boolean>();
        // The join counts as finished once a task posted to the room's pool has run, after the
        // engine itself has gone idle.
        RTRoom.getIns().postPool(() -> users.add(true));
        assertNotNull(users.poll(30, TimeUnit.SECONDS));
    }

    /** The next room message starting with prefix, skipping others; fails after 30 s. */
    private String await(String prefix) throws InterruptedException {
        // Each poll waits only for the time left before one shared deadline, so the whole wait is
        // capped at 30 s. Non-matching messages are dropped, so a later await can no longer see
        // them.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            String m = roomMsgs.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (m != null && m.startsWith(prefix)) {
                return m;
            }
        }
        throw new AssertionError("no room message " + prefix);
    }

    /** The room messages sent so far and not yet read. */
    private List<String> drain() throws InterruptedException {
        // The marker is posted to the same looper as the room handler, so it comes out after every
        // message already queued there. await("") matches any text, and everything before the
        // marker is returned.
        new Handler(thread.getLooper()).post(() -> roomMsgs.add("drained"));
        List<String> got = new ArrayList<String>();
        for (String m = await(""); !"drained".equals(m); m = await("")) {
            got.add(m);
        }
        return got;
    }

    /** Waits until the engine has sent everything asked of it so far. */
    private static void engineIdle() throws InterruptedException {
        final BlockingQueue<Boolean> done = new LinkedBlockingQueue<Boolean>();
        // Only the arrival of the callback is checked, not ret; the wait relies on the engine
        // answering this request after those asked before it.
        RTRoom.getIns().getRoutine().createRTRoutine("idle", new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) {
                done.add(ret);
            }
        });
        assertNotNull(done.poll(30, TimeUnit.SECONDS));
    }

    /** The next item a list (chat or Q&A) showed as its newest. */
    @SuppressWarnings("unchecked")
    private <T> T nextListed() throws InterruptedException {
        // Fails with "nothing listed" after 30 s. The cast is unchecked, so a wrong type shows up
        // as a ClassCastException at the caller's assignment.
        Object o = listed.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing listed", o);
        return (T) o;
    }

    private void listNewest(List<?> page) {
        // An empty page lists nothing; otherwise the last element is taken, as lists run newest
        // last.
        if (!page.isEmpty()) {
            listed.add(page.get(page.size() - 1));
        }
    }

    /** The chat list as PublicChatHolder follows it: every message, newest last. */
    private void followChat() {
        // Only refreshMsg feeds listed; pulls, loads and the self-message callbacks are ignored,
        // and both bottom checks answer true.
        MsgQueue.getIns().setOnPublicChatHolderListener(new MsgQueue.OnPublicChatHolderListener() {
            public void refreshMsg(List<AbsChatMessage> msgs, boolean bLatest) { listNewest(msgs); }
            public void onPullMsg(List<AbsChatMessage> msgs, boolean bLatest) { }
            public void onLoadMsg(List<AbsChatMessage> msgs, boolean bLatest) { }
            public void refreshSelfMsg(List<AbsChatMessage> msgs, boolean bLatest) { }
            public void onPullSelfMsg(List<AbsChatMessage> msgs, boolean bLatest) { }
            public void onLoadSelfMsg(List<AbsChatMessage> msgs, boolean bLatest) { }
            public void onNewMsgCount(int newMsgCount) { }
            public boolean isLvBottom() { return true; }
            public boolean isSelfLvBottom() { return true; }
        });
    }

    /**
     * Id 77 is the same sender id the tests use for the teacher in faked chat events.
     */
    private static UserInfo teacher() {
        UserInfo t = new UserInfo();
        t.setId(77);
        t.setName("teacher");
        return t;
    }

    @Test
    public void joinThenRoomClosedThenRelease() throws Exception {
        join();
        assertEquals("12345678", live.getLiveId());
        assertEquals("viewer", live.getSelf().getName());

        // the host ends the live: BaseWatchActivity shows the closed-room tip for reason 4
        RTRoom.getIns().OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_CLOSED);
        assertEquals(PlayerLive.WHAT_LEAVE + ":4", await(PlayerLive.WHAT_LEAVE + ":"));
        // The leave also resets the status to idle and clears self.
        assertEquals(PlayerLive.S_IDLE, live.getLiveStatus());
        assertNull(live.getSelf());

        live.release();
        engineIdle();
        // Release drops the config that startLive kept.
        assertNull(live.getGsFastConfig());
        // a released room tells the page nothing more
        drain();
        // The first drain cleared whatever release itself sent, so an empty second drain means the
        // ejected-leave event reached no handler.
        RTRoom.getIns().OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_EJECTED);
        assertTrue(drain().isEmpty());
    }

    @Test
    public void publicChatSentAndReceived() throws Exception {
        join();
        followChat();
        AbsChatImpl chat = live.getChatImpl();
        chat.sendPublicMsg("hello all", "hello all");
        // The sent message is listed with the joined self as sender, without waiting for the
        // server.
        AbsChatMessage mine = nextListed();
        assertTrue(mine instanceof PublicMessage);
        assertEquals("hello all", mine.getText());
        assertEquals(live.getSelf().getId(), mine.getSendUserId());

        // Fakes the server delivering a public message from user 77; the listed copy must carry
        // that sender's name and id.
        RTRoom.getIns().getChatEvent().onChatMessage(77, CHAT_PUBLIC, "welcome", 0, "teacher", "1", "m1");
        AbsChatMessage theirs = nextListed();
        assertTrue(theirs instanceof PublicMessage);
        assertEquals("welcome", theirs.getText());
        assertEquals("teacher", theirs.getSendUserName());
        assertEquals(77, theirs.getSendUserId());
    }

    @Test
    public void privateChatSentAndReceived() throws Exception {
        join();
        followChat();
        long myId = live.getSelf().getId();
        // The receiver name on the listed message comes from the UserInfo passed here.
        live.getChatImpl().sendPrivateMsg("psst", "psst", teacher());
        PrivateMessage sent = nextListed();
        assertEquals("psst", sent.getText());
        assertEquals(myId, sent.getSendUserId());
        assertEquals("teacher", sent.getReceiveName());
        // the copy the server sends back is not listed a second time
        engineIdle();

        // The receiver argument is this viewer's id narrowed to int; the listed reply names the
        // viewer as receiver.
        RTRoom.getIns().getChatEvent().onChatMessage(77, CHAT_PRIVATE, "yes?", (int) myId, "teacher", "1", "m2");
        PrivateMessage reply = nextListed();
        assertEquals("yes?", reply.getText());
        assertEquals(77, reply.getSendUserId());
        assertEquals("viewer", reply.getReceiveName());
        // Nothing else was listed. Because engineIdle gave the server's echo of the sent message
        // time to arrive, this shows the echo added no second entry.
        assertTrue(listed.isEmpty());
    }

    @Test
    public void questionAskedAndAnswered() throws Exception {
        join();
        // as LiveActivity and its Q&A tab: the QaImpl listens to the player, the tab opens the list
        QaImpl qaImpl = new QaImpl();
        live.getmPlayer().setOnQaListener(qaImpl);
        QaMsgQueue.getIns().init(RuntimeEnvironment.getApplication());
        QaMsgQueue.getIns().setOnQaHolderListener(new QaMsgQueue.OnQaHolderListener() {
            public void refreshMsg(List<RtQaMsg> msgs, boolean bLatest) { listNewest(msgs); }
            public void onPullMsg(List<RtQaMsg> msgs, boolean bLatest) { }
            public void onLoadMsg(List<RtQaMsg> msgs, boolean bLatest) { }
            public void refreshSelfMsg(List<RtQaMsg> msgs, boolean bLatest) { }
            public void onPullSelfMsg(List<RtQaMsg> msgs, boolean bLatest) { }
            public void onLoadSelfMsg(List<RtQaMsg> msgs, boolean bLatest) { }
        });
        final BlockingQueue<String> replied = new LinkedBlockingQueue<String>();
        qaImpl.setOnQaMsgBottomListener(new QaImpl.OnQaMsgBottomListener() {
            public void onQaReplaySelf(String answerOwner) { replied.add(answerOwner); }
            public void onQaEnable(boolean enable, boolean isRoom) { }
        });
        // keeps the questions the server sends to this client, to answer one of them
        final IRTEvent.IQaEvent client = RTRoom.getIns().getQaEvent();
        final BlockingQueue<QaQuestion> sentToClient = new LinkedBlockingQueue<QaQuestion>();
        // The proxy forwards every IQaEvent call to the original handler by reflection. It also
        // copies each question passed to OnQaQuestion, so the test gets the server's copy of its
        // own question, ids included.
        RTRoom.getIns().getRoutine().setQaEvent((IRTEvent.IQaEvent) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IRTEvent.IQaEvent.class}, (proxy, m, args) -> {
                    if ("OnQaQuestion".equals(m.getName())) {
                        sentToClient.add((QaQuestion) args[0]);
                    }
                    return m.invoke(client, args);
                }));

        qaImpl.sendQaMsg("why so slow?");
        // The question shows in the list as owned by the joined self before any answer exists.
        RtQaMsg asked = nextListed();
        assertEquals("why so slow?", asked.getQuestion());
        assertEquals(live.getSelf().getId(), asked.getQuestOwnerId());
        QaQuestion onServer = sentToClient.poll(30, TimeUnit.SECONDS);
        assertNotNull(onServer);
        engineIdle();

        QaAnswer answer = new QaAnswer();
        answer.setStrAnswerId("a1");
        answer.setStrAnswerContent("the network");
        answer.setStrAnswerOwnerName("teacher");
        answer.setDwAnswerTime(1700000000);
        // The answer is attached to the server's own copy of the question and replayed with the
        // answer state, as if the teacher had replied.
        onServer.setArrayQaAnswers(new QaAnswer[]{answer});
        RTRoom.getIns().getQaEvent().OnQaQuestion(onServer, IRTEvent.IQAState.QA_STATE_ANSWER);
        RtQaMsg answered = nextListed();
        // The listed entry keeps the asked question's id and now carries every answer field. The
        // reply listener receives the answer owner's name.
        assertEquals(asked.getQuestId(), answered.getQuestId());
        assertEquals("a1", answered.getAnswerId());
        assertEquals("the network", answered.getAnswer());
        assertEquals("teacher", answered.getAnswerOwner());
        assertEquals(1700000000, answered.getAnswerTimestamp());
        assertEquals("teacher", replied.poll(30, TimeUnit.SECONDS));
        // After the answer nothing else is waiting in listed, so the answer produced no extra list
        // refresh.
        assertTrue(listed.isEmpty());
    }

    @Test
    public void otherWatchModesOpenTheLiveScreen() throws Exception {
        init("333");
        GSFastConfig config = new GSFastConfig();
        // A different watch screen mode, 2, still opens LiveActivity; the InitParam is the one
        // init stored.
        config.setWatchScreenMode(2);
        Application app = RuntimeEnvironment.getApplication();
        live.startLive(app, config, live.getInitParam());
        assertEquals(LiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLoginReachesHandlerAsError() throws Exception {
        // The join password "wrong" differs from the room's, so the server refuses the login.
        init("wrong");
        live.playerJoin();
        // BaseWatchActivity.onError shows the wrong-password text for -104
        assertEquals(PlayerLive.WHAT_ERROR + ":-104", await(PlayerLive.WHAT_ERROR + ":"));
        // A refused login leaves no self user behind.
        assertNull(live.getSelf());
    }

    @Test
    public void roomRefusalsAndLeaveReasonsUseWatchCodes() throws Exception {
        join();
        // The JoinResult and LeaveReason callbacks are invoked directly on the room. Each must
        // reach the handler as one message whose code is the one asserted beside it.
        RTRoom room = RTRoom.getIns();
        String join = PlayerLive.WHAT_JOIN + ":";
        room.OnRoomJoin(IRTEvent.IRoomEvent.JoinResult.JR_ERROR_TOO_EARLY, 0, false);
        assertEquals(join + "11", await(join));
        room.OnRoomJoin(IRTEvent.IRoomEvent.JoinResult.JR_ERROR_LICENSE, 0, false);
        assertEquals(join + "12", await(join));
        room.OnRoomJoin(IRTEvent.IRoomEvent.JoinResult.JR_ERROR_IP_DENY, 0, false);
        assertEquals(join + "17", await(join));
        room.OnRoomJoin(IRTEvent.IRoomEvent.JoinResult.JR_ERROR_LOCKED, 0, false);
        assertEquals(join + "8", await(join));

        String leave = PlayerLive.WHAT_LEAVE + ":";
        room.OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_EJECTED);
        assertEquals(leave + "2", await(leave));
        room.OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_DUPLICATE);
        assertEquals(leave + "14", await(leave));
        room.OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_TIMESUP);
        assertEquals(leave + "5", await(leave));
        // leaving when not in the room is a normal leave: the page just closes
        live.getmPlayer().leave();
        assertEquals(leave + "1", await(leave));
    }

    @Test
    public void chatMutedAndPublicChatClosed() throws Exception {
        join();
        AbsChatImpl chat = live.getChatImpl();
        assertTrue(chat.getChatEnable());
        // Mutes this viewer through the routine; after engineIdle the chat object reports chat as
        // disabled.
        RTRoom.getIns().getRoutine().chatEnable(live.getSelf().getId(), false, null);
        engineIdle();
        assertFalse(chat.getChatEnable());

        final BlockingQueue<Integer> modes = new LinkedBlockingQueue<Integer>();
        // The listener receives the new mode. Setting the room data "chat.mode" to 0 must reach it
        // and also become the value getChatMode returns.
        chat.setOnChatModeChangeListener(modes::add);
        RTRoom.getIns().OnRoomData("chat.mode", 0);
        assertEquals(Integer.valueOf(0), modes.poll(30, TimeUnit.SECONDS));
        assertEquals(0, chat.getChatMode());
    }
}
