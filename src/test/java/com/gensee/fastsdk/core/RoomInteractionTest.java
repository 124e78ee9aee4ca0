/*
 * Joins a StubSite room as the viewer "viewer" through PlayerLive, then plays the teacher and
 * server by calling RTRoom's event interfaces directly, checking what reaches the screen's
 * listeners and what the engine sends back. join() installs a room handler and a join listener,
 * then puts dynamic-proxy spies in front of the room and vote events, so each engine call lands in
 * the engine queue while handler messages and listener calls land in events. await() drains a
 * queue up to the first item with a given prefix, and engineIdle() lets a test wait behind all
 * engine work queued so far.
 */
package com.gensee.fastsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.gensee.callback.IRoomCallBack;
import com.gensee.card.Card;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.holder.card.impl.CardImpl;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.UserInfo;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Votes, answer cards, hand-up, roll-call, lottery, reward, lines and quality as the watch screen drives PlayerLive. */
@RunWith(RobolectricTestRunner.class)
public class RoomInteractionTest {
    /**
     * User id passed as the publisher of every vote the tests raise through the room's vote event.
     */
    private static final long TEACHER = 77;

    /** The watch screen, created but not shown (layouts come later); it records each payment it made. */
    public static class Screen extends BaseWatchActivity {
        /**
         * One entry per onGotoPay call: the order string, then whether the panel had been hidden
         * on the main thread by the time the call returned.
         */
        final BlockingQueue<String> payments = new LinkedBlockingQueue<String>();
        /**
         * Written by hideRewardPanel and read by the test thread, hence volatile; once true it is
         * never reset.
         */
        volatile boolean panelHidden;

        @Override
        public void onGotoPay(PayInfo payInfo) {
            // The base payment runs first, so the entry records panelHidden as it stands after
            // that call.
            super.onGotoPay(payInfo);
            payments.add(payInfo.getOrderInfo() + " hidden=" + panelHidden);
        }

        /**
         * Sets true only when called on the main looper, so a call from any other thread leaves
         * the reward test seeing false.
         */
        @Override
        protected void hideRewardPanel() { panelHidden = Looper.myLooper() == Looper.getMainLooper(); }
        /**
         * The activity is only built and never created, so no layout, title or loading views are
         * needed and these overrides do nothing.
         */
        @Override
        protected int getContentViewResId() { return 0; }
        @Override
        protected void updateTitle(String title) { }
        @Override
        protected void findViews(Bundle savedInstanceState) { }
        @Override
        protected void showLoadingView(boolean showOrHide) { }
        @Override
        protected void showReconnectView(boolean show) { }
        @Override
        protected void showReconnectText(int netClassType) { }
    }

    private StubSite site;
    private HandlerThread thread;
    private Screen screen;
    /**
     * PlayerLive is a singleton, so every test shares it; tearDown clears its listeners for that
     * reason.
     */
    private PlayerLive live;
    /**
     * Set by join() from getSelf(); the engine's argument lists are checked against it.
     */
    private long me;
    /** Room handler messages ("what:obj") and what the listeners heard. */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /** What the engine sent back to the room ("Method[args]"). */
    private final BlockingQueue<String> engine = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        // Room "12345678" with join password "333" must match what join() passes in its InitParam.
        site = new StubSite(0);
        site.addRoom("12345678").joinPwd = "333";
        site.start();
        // Room handler messages go to this thread's looper, so they reach the events queue without
        // idling the main looper.
        thread = new HandlerThread("room");
        thread.start();
        screen = Robolectric.buildActivity(Screen.class).get();
        live = PlayerLive.getIns();
    }

    @After
    public void tearDown() throws Exception {
        // Listeners are cleared before release because the PlayerLive singleton would otherwise
        // carry them into the next test.
        live.setOnLotteryListener(null);
        live.setOnRollcallListener(null);
        live.setOnRoomHandupListener(null);
        live.setOnUserLeaveListener(null);
        live.release();
        // Lets the release's engine work finish before the handler thread and the site go away.
        engineIdle();
        thread.quit();
        site.stop();
    }

    /** As startLive, then BaseWatchActivity.onCreate and join(): init, room handler, playerJoin; then spies on the engine's answers. */
    private void join() throws InterruptedException {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("viewer");
        p.setJoinPwd("333");
        // startLive and then init with the config startLive stored, the same pair of calls the
        // watch screen makes.
        live.startLive(screen, new GSFastConfig(), p);
        live.init(screen, live.getGsFastConfig(), p);
        live.setRoomHandler(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message is recorded as what:obj, e.g. a WHAT_JOIN message carrying 6
                // becomes WHAT_JOIN + ":6".
                events.add(msg.what + ":" + msg.obj);
            }
        });
        final BlockingQueue<Long> joined = new LinkedBlockingQueue<Long>();
        live.setOnUserLeaveListener(new PlayerLive.OnUserJoinLeaveListener() {
            public void onUserJoin(UserInfo user) { joined.add(user.getId()); }
            public void onUserLeave(UserInfo user) { }
        });
        live.playerJoin();
        // Any earlier messages are skipped by await; only a join message with obj 6 passes.
        assertEquals(PlayerLive.WHAT_JOIN + ":6", await(events, PlayerLive.WHAT_JOIN + ":"));
        me = live.getSelf().getId();
        // the room reports my own user after the join; release before that would leave it joined
        assertEquals(Long.valueOf(me), joined.poll(30, TimeUnit.SECONDS));
        RTRoom room = RTRoom.getIns();
        // The spies are installed only after the join, so the engine queue holds just the calls
        // made by the test's own actions.
        room.getRoutine().setRoomEvent(spy(IRTEvent.IRoomEvent.class, room));
        // The vote spy forwards to the vote event the room already had, so vote handling is
        // unchanged apart from the logging.
        room.getRoutine().setVoteEvent(spy(IRTEvent.IVoteEvent.class, room.getVoteEvent()));
    }

    /** Records each call the engine makes on the interface, then passes it on to the room. */
    @SuppressWarnings("unchecked")
    private <T> T spy(Class<T> type, final Object target) {
        // The proxy implements only the given interface; an exception thrown by the target comes
        // out of Method.invoke wrapped in InvocationTargetException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                // deepToString prints arrays by content, which is why a card answer shows as [0,
                // 1, 0]; a method without arguments is logged by name alone.
                engine.add(m.getName() + (args == null ? "" : Arrays.deepToString(args)));
                return m.invoke(target, args);
            }
        });
    }

    /** The next item starting with prefix, skipping others; fails after 30 s. */
    private static String await(BlockingQueue<String> q, String prefix) throws InterruptedException {
        // One 30 s deadline covers all skipped items, not each poll; items without the prefix are
        // taken out of the queue and lost.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each poll waits only for the time left; a zero or negative wait returns at once and
            // the loop then ends.
            String e = q.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (e != null && e.startsWith(prefix)) {
                return e;
            }
        }
        throw new AssertionError("nothing starting " + prefix);
    }

    /** Waits until the engine has sent everything asked of it so far. */
    private static void engineIdle() throws InterruptedException {
        final BlockingQueue<Boolean> done = new LinkedBlockingQueue<Boolean>();
        // The routine's own answer is the marker: when it arrives, everything queued to the engine
        // before it has been answered.
        RTRoom.getIns().getRoutine().createRTRoutine("idle", new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) {
                done.add(ret);
            }
        });
        // Only the arrival of an answer is checked, not its ret value.
        assertNotNull(done.poll(30, TimeUnit.SECONDS));
    }

    /** As LiveActivity wires them: VoteImpl on the player, CardImpl under it; shown groups land in the queue. */
    private VoteImpl votes(final BlockingQueue<VotePlayerGroup> shown) {
        VoteImpl votes = new VoteImpl() {
            @Override
            public void onVoteSubmitRet(int result) {
                // Submit results are routed into events so tests can await "submitRet:".
                events.add("submitRet:" + result);
            }
        };
        // Plain votes reach the screen through onPopVoteGroup; cards and card results through
        // CardImpl's listener; the end of a card is ignored.
        votes.setOnVoteReceiverHolderListener(new VoteImpl.OnVoteReceiverHolderListener() {
            public void onPopVoteGroup(VotePlayerGroup group) { shown.add(group); }
        });
        CardImpl cards = new CardImpl();
        cards.setOnCardHolderListener(new CardImpl.OnCardHolderListener() {
            public void onCardPublish(VotePlayerGroup group) { shown.add(group); }
            public void onCardResultPublish(VotePlayerGroup group) { shown.add(group); }
            public void onCardEnd() { }
        });
        // CardImpl hangs under VoteImpl, and only VoteImpl is registered on the player.
        votes.setOnCardImplListener(cards);
        live.setOnVoteListener(votes);
        return votes;
    }

    private static VotePlayerGroup next(BlockingQueue<VotePlayerGroup> shown) throws InterruptedException {
        // Waits up to 30 s and fails with "nothing shown" if nothing arrives.
        VotePlayerGroup g = shown.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing shown", g);
        return g;
    }

    @Test
    public void voteAndCardReachScreenAndAnswersReachEngine() throws Exception {
        join();
        BlockingQueue<VotePlayerGroup> shown = new LinkedBlockingQueue<VotePlayerGroup>();
        votes(shown);
        IRTEvent.IVoteEvent teacher = RTRoom.getIns().getVoteEvent();

        // An empty VoteGroup comes out as a group with no vote type, the plain-vote case.
        teacher.OnVotePublish(new VoteGroup(), TEACHER);
        VotePlayerGroup vote = next(shown);
        assertNull(vote.getVoteType());
        live.voteSubmit(vote);
        assertEquals("submitRet:0", await(events, "submitRet:"));
        // The engine's OnVoteSubmit call ends with my own user id.
        assertTrue(await(engine, "OnVoteSubmit").endsWith(", " + me + "]"));

        Card published = new Card();
        // Three options give three answers, A to C, on the first question.
        published.setOptionCount(3);
        teacher.onCardPublish(published);
        VotePlayerGroup card = next(shown);
        assertEquals("publish_card", card.getVoteType());
        // as CardHolder.commit leaves it: B of A-C chosen on the first question
        card.getM_questions().get(0).getM_answers().get(1).setM_bChoose(true);
        live.voteSubmit(card);
        assertEquals("submitRet:0", await(events, "submitRet:"));
        // Choosing answer index 1 of three sends one flag per option: [0, 1, 0], preceded by my
        // id.
        assertEquals("onCardSubmit[" + me + ", [0, 1, 0]]", await(engine, "onCardSubmit"));
    }

    @Test
    public void handUpAndDownReachEngine() throws Exception {
        join();
        live.setOnRoomHandupListener(new PlayerLive.OnRoomHandupListener() {
            public void onRoomHandup(boolean isHandup) { events.add("handup:" + isHandup); }
        });
        live.roomHandlUp(true);
        assertEquals("handup:true", await(events, "handup:"));
        // Hand-up sends my id and nickname; hand-down sends only the id; the shared prefix
        // "OnRoomHand" matches both.
        assertEquals("OnRoomHandup[" + me + ", viewer]", await(engine, "OnRoomHand"));
        live.roomHandlUp(false);
        assertEquals("handup:false", await(events, "handup:"));
        assertEquals("OnRoomHanddown[" + me + "]", await(engine, "OnRoomHand"));
    }

    @Test
    public void rollcallReachesListenerAndOnlyReadyIsAcknowledged() throws Exception {
        join();
        live.setOnRollcallListener(new PlayerLive.OnRollcallListener() {
            public void onRollcall(int timeout) { events.add("rollcall:" + timeout); }
        });
        // The rollcall comes in on the room itself, as from the server, with a 30 s timeout.
        RTRoom.getIns().OnRoomRollcall(30);
        assertEquals("rollcall:30", await(events, "rollcall:"));
        live.roomRollcallAck(true);
        // await has already consumed this ack, so any ack found in the scan below can only come
        // from the false call.
        assertEquals("OnRoomRollcallAck[" + me + "]", await(engine, "OnRoomRollcallAck"));

        // RollcallHolder's timeout answers false: nothing goes to the room
        live.roomRollcallAck(false);
        // Waits until whatever the false call asked of the engine has been sent before the queue
        // is scanned.
        engineIdle();
        for (String e : engine) {
            assertFalse(e, e.startsWith("OnRoomRollcallAck"));
        }
    }

    @Test
    public void lotteryBeginAndEndReachListener() throws Exception {
        join();
        live.setOnLotteryListener(new PlayerLive.OnLotteryListener() {
            public void onLottery(byte cmd, String info) { events.add("lottery:" + cmd + ":" + info); }
        });
        RTRoom.getIns().OnLottery(IRoomCallBack.LOTTERY_BEGIN, "");
        // The byte command prints in decimal: LOTTERY_BEGIN shows as 1 and LOTTERY_END as 2, with
        // the info passed through unchanged.
        assertEquals("lottery:1:", await(events, "lottery:"));
        RTRoom.getIns().OnLottery(IRoomCallBack.LOTTERY_END, "viewer");
        assertEquals("lottery:2:viewer", await(events, "lottery:"));
    }

    @Test
    public void rewardOrderGoesToPaymentAndOnlyPaidClosesPanel() throws Exception {
        join();
        // as BaseWatchActivity.startAliPay
        Reward reward = new Reward();
        // Amount 100 shows up in the order as "&amount=100&".
        reward.setMoney(100);
        reward.setComment("congratulation");
        reward.setDesc("goodluck");
        live.getmPlayer().reward(reward);
        String paid = screen.payments.poll(30, TimeUnit.SECONDS);
        assertNotNull(paid);
        // Order numbers count up per order: the first is out_trade_no=1 and the next
        // out_trade_no=2.
        assertTrue(paid, paid.startsWith("out_trade_no=1&"));
        assertTrue(paid, paid.contains("&amount=100&"));
        // Without a queued payment answer, nothing has hidden the panel on the main thread.
        assertTrue(paid, paid.endsWith(" hidden=false"));

        // Queues the answer the next payment will receive.
        PayTask.answerNext("9000");
        live.getmPlayer().reward(reward);
        paid = screen.payments.poll(30, TimeUnit.SECONDS);
        assertNotNull(paid);
        assertTrue(paid, paid.startsWith("out_trade_no=2&"));
        // paid: the panel is hidden on the UI thread
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.panelHidden);
    }

    @Test
    public void lineListComesFromLoginAndSwitches() throws Exception {
        join();
        // The line list comes from the login data; the StubSite set up here has a single line
        // named "local".
        List<IdcWhiteHolder.FastIdc> lines = live.getIdcList();
        assertEquals(1, lines.size());
        assertEquals("local", lines.get(0).name);
        // the line screen marks the line whose id is the current one
        assertEquals(lines.get(0).id, GSLive.getIns().roomIDCGetCurrent());
        // Setting the line that is already current succeeds and leaves it current.
        assertTrue(GSLive.getIns().roomIDCSetCurrent(lines.get(0).id));
        assertEquals(lines.get(0).id, GSLive.getIns().roomIDCGetCurrent());
    }

    @Test
    public void votesShowOneAtATime() throws Exception {
        join();
        BlockingQueue<VotePlayerGroup> shown = new LinkedBlockingQueue<VotePlayerGroup>();
        VoteImpl votes = votes(shown);
        IRTEvent.IVoteEvent teacher = RTRoom.getIns().getVoteEvent();
        teacher.OnVotePublish(new VoteGroup(), TEACHER);
        teacher.OnVotePublish(new VoteGroup(), TEACHER);
        // Two votes were published but only one is shown; the second waits.
        VotePlayerGroup first = next(shown);
        assertTrue(shown.isEmpty());
        // closing the shown vote (VoteReceiverHolder.close) brings the next
        votes.popNextVoteGroup(true);
        // A different group object shows that the waiting vote came next, not the first one again.
        assertTrue(first != next(shown));
        // a card does not wait behind a vote on screen
        teacher.OnVotePublish(new VoteGroup(), TEACHER);
        teacher.onCardPublish(new Card());
        // The third vote waits behind the second, still open, yet the card is shown at once.
        assertEquals("publish_card", next(shown).getVoteType());
    }

    @Test
    public void cardResultCarriesCountsAndCorrectOptions() throws Exception {
        join();
        BlockingQueue<VotePlayerGroup> shown = new LinkedBlockingQueue<VotePlayerGroup>();
        votes(shown);
        // Card 5 has total 3; the first array marks the correct options, the second holds each
        // option's count.
        RTRoom.getIns().getVoteEvent().onCardResultPublish(5, 3, new int[]{0, 1, 0}, new int[]{1, 2, 0});
        VotePlayerGroup result = next(shown);
        assertEquals("publish_cardresult", result.getVoteType());
        assertEquals("5", result.getM_strId());
        VotePlayerQuestion q = result.getM_questions().get(0);
        assertEquals(3, q.getTotal());
        assertEquals(3, q.getM_answers().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(new int[]{1, 2, 0}[i], q.getM_answers().get(i).getTotal());
            // Only index 1 is flagged in {0, 1, 0}, so only answer B is correct; its count is 2.
            assertEquals(i == 1, q.getM_answers().get(i).isM_bCorrect());
        }
    }
}
