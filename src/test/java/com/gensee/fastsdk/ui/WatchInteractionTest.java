/*
 * Drives the live and portrait watch screens as a user would, feeding room events in through
 * RTRoom and its routine's IRTEvent interfaces and reading the outcome from views, dialogs, toasts
 * and danmaku views. Screens and helpers such as live, joined, click, view, text, str, me,
 * engineIdle and idleUntil come from WatchTestBase. To see what the screen sends back, a test
 * swaps one of the routine's event interfaces for spy, which forwards each call to the real
 * handler and queues the call's name and arguments in engine. heard then waits on that queue for a
 * named call, dropping any others before it. Assertions that engine is empty therefore only cover
 * calls made after the spy was installed or after the last heard.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gensee.callback.IRoomCallBack;
import com.gensee.card.Card;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.portrait.WatchActivity;
import com.gensee.fastsdk.ui.view.CustomAmountDialog;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.ThreadPool;
import com.gensee.view.ConnectedCameraShadow;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The viewer's interactions on the watch screens, as a user drives them, with the room played
 * through RTRoom's IRTEvent interfaces: chat, Q&A, votes and cards, lottery, roll-call, hand-up,
 * invitations and rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchInteractionTest extends WatchTestBase {
    /**
     * Id the room sees as the teacher's; it is also passed as the publisher of votes.
     */
    private static final long TEACHER = 77;

    /** Types into the input bar and taps send. */
    private static void send(Activity a, String text) throws InterruptedException {
        // append keeps what is already in the box, such as an emotion code picked before, so the
        // sent text is that code followed by the typed words.
        TextView edt = (TextView) view(a, "gs_edt_chat");
        edt.append(text);
        click(a, "gs_tv_send");
        // Lets the send finish before callers read the lists.
        engineIdle();
    }

    /** The rows a list shows, each bound as the list binds it (header and footer rows left out). */
    private static List<View> rows(ListView lv) {
        // Idles first so that adapter updates posted by earlier events are bound before reading.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter ad = lv.getAdapter();
        List<View> rows = new ArrayList<View>();
        // getAdapter counts header and footer rows when the list has them, so the loop skips both
        // ends. For example, 1 header, 3 lines and 1 footer give a count of 5 and positions 1 to
        // 3. Each row is bound fresh with a null convertView, so the views returned are not the
        // ones on screen.
        for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(ad.getView(i, null, lv));
        }
        return rows;
    }

    /** Lets the window lay out (the lists tell their scroll position then). */
    private static void layout() {
        // Advances the main looper clock by 100 ms and runs whatever falls due, so setSelection
        // and scroll listeners take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ListView list(View root) {
        return (ListView) view(root, "gs_chat_lv");
    }

    private static void otherSays(long id, String name, IRTEvent.CHAT_TYPE type, String text, long to) throws Exception {
        // The chat type is passed as its ordinal, the receiver narrowed to int, and the last
        // argument is built from the text, so two lines with equal text carry an equal value
        // there.
        RTRoom.getIns().getChatEvent().onChatMessage(id, type.ordinal(), text, (int) to, name, "0", "m" + text);
        engineIdle();
    }

    /** The engine's answers to the room, recorded by spy: method name, then the arguments. */
    private final BlockingQueue<Object[]> engine = new LinkedBlockingQueue<Object[]>();

    /** Passes each call the engine makes on the interface on, then records it. */
    @SuppressWarnings("unchecked")
    private <T> T spy(Class<T> type, final Object target) {
        // The proxy builds an array of the method name followed by the arguments (only the name
        // for no-argument calls). It invokes the real target first and queues the record only
        // afterwards, so a call that throws is never recorded, and heard sees a call only once the
        // target has handled it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            Object[] call = new Object[args == null ? 1 : args.length + 1];
            call[0] = m.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            Object ret = m.invoke(target, args);
            engine.add(call);
            return ret;
        });
    }

    /** The arguments of the engine's next call of that name (others are skipped); fails after 30 s. */
    private Object[] heard(String name) throws InterruptedException {
        // Each poll waits for the time still left, and calls of other names are discarded on the
        // way. A negative wait near the deadline returns null and ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Object[] call = engine.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (call != null && name.equals(call[0])) {
                // Once the call is found, idling runs the UI posts the handler made in response,
                // so callers can assert on the screen right away.
                shadowOf(Looper.getMainLooper()).idle();
                // Drops the name, so index 0 of the result is the call's first argument.
                return Arrays.copyOfRange(call, 1, call.length);
            }
        }
        throw new AssertionError("engine never called " + name);
    }

    /** Turns the device (the watch screen takes the rotation itself). */
    private void fullScreen(boolean landscape) {
        // Copies the application's current configuration, so that only the orientation differs
        // from it.
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        c.orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publicChatWithEmotionSentAndShown() throws Exception {
        LiveActivity a = live();
        click(a, "lyTab2");
        assertTrue(view(a, "public_chat_ly").isShown());
        // the emotion panel: the first emotion goes into the input
        click(a, "gs_chat_avatar_iv");
        assertTrue(view(a, "gs_viewpageexpressionlinear").isShown());
        AdapterView<?> grid = (AdapterView<?>) view(a, "gs_allexpressionGrid");
        // The adapter's first item is the emotion's text code, which the sent line must start
        // with.
        String code = (String) grid.getAdapter().getItem(0);
        // Clicking a freshly bound cell, not the one on screen, still runs its click listener,
        // which puts the code into the input.
        grid.getAdapter().getView(0, null, grid).performClick();
        send(a, "hello");

        List<View> rows = rows(list(view(a, "public_chat_view_root")));
        assertEquals(1, rows.size());
        assertEquals(str("gs_chat_me"), text(rows.get(0), "title_tv"));
        CharSequence shown = ((TextView) view(rows.get(0), "content_tv")).getText();
        // The content keeps the code as text, with exactly one ImageSpan over it, so the emotion
        // renders as an image while "hello" stays plain.
        assertEquals(code + "hello", shown.toString());
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void broadcastInTopTipAndNewMessagesTip() throws Exception {
        LiveActivity a = live();
        click(a, "lyTab2");
        // The broadcast goes to the room directly, not through the chat event, and shows both in
        // the top tip and as the first chat row under the system title.
        RTRoom.getIns().OnRoomBroadcastMsg("class begins");
        engineIdle();
        assertTrue(view(a, "sys_msg_tip_ly").isShown());
        ListView lv = list(view(a, "public_chat_view_root"));
        View row = rows(lv).get(0);
        assertEquals(str("gs_chat_sys"), text(row, "title_tv"));
        assertEquals("class begins", text(row, "content_tv"));

        // the viewer has scrolled up: what comes now is counted in the tip, which takes them down
        for (int i = 0; i < 30; i++) {
            // Thirty lines give the list enough rows that selecting the first one moves it away
            // from its end.
            otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, "line " + i, 0);
        }
        lv.setSelection(0);
        layout();
        // Only lines that arrive after the scroll are counted, so the tip reads 1 for this single
        // line.
        otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, "one more", 0);
        assertTrue(view(a, "new_msg_ly").isShown());
        // new_msg_tip is a format with one number, filled with 1.
        assertEquals(String.format(str("new_msg_tip"), 1), text(a.getWindow().getDecorView(), "new_msg_tv"));
        // Tapping the tip brings the list back down and, once laid out, hides the tip.
        click(a, "new_msg_ly");
        layout();
        assertFalse(view(a, "new_msg_ly").isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topTipsDrawBeforeAnyTextAndStopScrollingWhenTheScreenCloses() throws Exception {
        LiveActivity a = live();
        // A small bitmap-backed canvas. Under native graphics the two tips really draw, and
        // drawing them before any message has arrived must not throw.
        Canvas c = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        view(a, "sys_msg_content_tv").draw(c);
        view(a, "qa_msg_content_tv").draw(c);
        // a broadcast scrolls on a timer thread of its own, which ends with the screen
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RTRoom.getIns().OnRoomBroadcastMsg("class begins");
        engineIdle();
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        // Exactly one new timer thread for one broadcast.
        assertEquals(1, timers.size());
        // Destroying the screen must end the timer thread: join waits up to 5 s, and a thread
        // still alive after that fails the test.
        controller.pause().stop().destroy();
        controller = null;
        engineIdle();
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void privateChatWithAUser() throws Exception {
        LiveActivity a = live();
        click(a, "lyTab2");
        otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, "ask me", 0);
        ListView lv = list(view(a, "public_chat_view_root"));
        // tapping the teacher's line opens the private chat with them
        lv.performItemClick(rows(lv).get(0), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View priv = view(a, "private_chat_ly");
        assertTrue(priv.isShown());
        // chat_to_user_tip is a format filled with the other user's name.
        assertEquals(String.format(str("chat_to_user_tip"), "teacher"), text(priv, "private_chat_to_title_tv"));
        send(a, "a question");
        // Addressed to me(), so the reply lands in the private chat with the teacher.
        otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_PRIVATE, "an answer", me());
        List<View> rows = rows(list(priv));
        // Rows keep arrival order: the viewer's line first, then the teacher's reply, each in its
        // own layout with its own ids.
        assertEquals(2, rows.size());
        assertEquals("a question", text(rows.get(0), "private_chat_me_content_tv"));
        assertEquals("teacher", text(rows.get(1), "privat_chat_to_name_tv"));
        assertEquals("an answer", text(rows.get(1), "private_chat_to_content_tv"));
        // the public list shows them as the private lines of the conversation
        assertEquals(str("gs_chat_me") + " " + str("gs_chat_to") + " teacher " + str("gs_chat_say") + " ",
                text(rows(lv).get(1), "title_tv"));

        click(priv, "private_chat_close");
        assertFalse(priv.isShown());
    }

    @Test
    public void privateChatClosedBeforeTheSentLineLoads() throws Exception {
        LiveActivity a = live();
        click(a, "lyTab2");
        otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, "ask me", 0);
        ListView lv = list(view(a, "public_chat_view_root"));
        lv.performItemClick(rows(lv).get(0), 1, 0);
        View priv = view(a, "private_chat_ly");
        // Thirty private lines make the private list long enough to be scrolled off its end, as in
        // the broadcast test.
        for (int i = 0; i < 30; i++) {
            otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_PRIVATE, "line " + i, me());
        }
        list(priv).setSelection(0);
        layout();
        // scrolled up, the viewer sends and closes the chat while the background pool is still busy
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        CountDownLatch busy = new CountDownLatch(1);
        // A pool task blocked on the latch keeps at least one pool thread busy while the send and
        // the close happen.
        ThreadPool.getInstance().execute(() -> await(busy));
        try {
            send(a, "bye");
            click(priv, "private_chat_close");
            // Releases the latch, then queues a marker task and waits up to 30 s for it to run,
            // which the test takes as the sign that the pool has caught up.
            busy.countDown();
            final BlockingQueue<Boolean> done = new LinkedBlockingQueue<Boolean>();
            ThreadPool.getInstance().execute(() -> done.add(true));
            assertNotNull(done.poll(30, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        // Compared with an empty list, so a failure prints the collected crashes.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertFalse(priv.isShown());
    }

    /**
     * Latch wait usable inside a Runnable lambda: an interrupt becomes false, and the caller
     * ignores the result either way.
     */
    private static boolean await(CountDownLatch l) {
        try {
            return l.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Test
    public void danmakuSwitchShowsChatAsDanmaku() throws Exception {
        LiveActivity a = live();
        DanmakuView dv = (DanmakuView) view(a, "gs_danmukuView");
        // With danmaku off, chat lines never reach the danmaku view.
        otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, "unseen", 0);
        assertEquals(0, dv.getDanmakus().size());
        click(a, "imgDanmaku");
        assertTrue(view(a, "gs_ly_danmakuView").isShown());
        // The markup is stripped: the danmaku carries the plain "hi all".
        otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, "<span>hi all</span>", 0);
        assertEquals(1, dv.getDanmakus().size());
        assertEquals("hi all", dv.getDanmakus().get(0).text.toString());
        // After switching off, the view holds nothing, neither the earlier line nor the one sent
        // now.
        click(a, "imgDanmaku");
        assertFalse(view(a, "gs_ly_danmakuView").isShown());
        otherSays(TEACHER, "teacher", IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, "hidden", 0);
        assertEquals(0, dv.getDanmakus().size());
    }

    @Test
    public void questionAskedAnsweredAndListed() throws Exception {
        LiveActivity a = live();
        // The real Q&A handler is kept as client while the routine gets a spy over it. Outgoing
        // calls are recorded this way, and the test can still feed replies straight to the real
        // handler.
        final IRTEvent.IQaEvent client = RTRoom.getIns().getQaEvent();
        RTRoom.getIns().getRoutine().setQaEvent(spy(IRTEvent.IQaEvent.class, client));
        // from the chat tab: Q&A takes the chat's place
        click(a, "lyTab2");
        click(a, "lyTab3");
        assertTrue(view(a, "qa_ly").isShown());
        assertFalse(view(a, "public_chat_ly").isShown());
        send(a, "why so slow?");
        ListView lv = (ListView) view(a, "gs_qa_lv");
        // The row appears asynchronously, so idleUntil repeats until the list has exactly one row.
        idleUntil(() -> rows(lv).size() == 1);
        View row = rows(lv).get(0);
        assertEquals(str("gs_chat_me") + " " + str("qa_wen"), text(row, "qa_only_question_tip_tv"));
        assertEquals("why so slow?", text(row, "qa_only_question_content_tv"));

        // The question object the screen handed the engine is reused, so the answer goes back on
        // that same question.
        QaQuestion q = (QaQuestion) heard("OnQaQuestion")[0];
        QaAnswer answer = new QaAnswer();
        answer.setStrAnswerId("a1");
        answer.setStrAnswerContent("the network");
        answer.setStrAnswerOwnerName("teacher");
        q.setArrayQaAnswers(new QaAnswer[]{answer});
        // QA_STATE_ANSWER with one answer attached adds a second row under the question.
        client.OnQaQuestion(q, IRTEvent.IQAState.QA_STATE_ANSWER);
        // the answer comes as a row of its own under the question
        idleUntil(() -> rows(lv).size() == 2);
        row = rows(lv).get(1);
        assertTrue(view(row, "qa_answer_ly").getVisibility() == View.VISIBLE);
        // The tip reads the answerer, the reply word, then the viewer's own label.
        assertEquals("teacher " + str("qa_reply") + " " + str("gs_chat_me"), text(row, "qa_answer_tip_tv"));
        assertEquals("the network", text(row, "qa_answer_content_tv"));
        assertTrue(text(row, "qa_answer_question_content_tv").contains("why so slow?"));
    }

    /** A vote of one single-choice question with the given counts per option (all 0 while open). */
    private static VoteGroup vote(int... counts) {
        // Each count becomes one option and is added to the question's total; vote(1, 2, 0) gives
        // three options and a total of 3. The options carry no text because the screen letters
        // them A, B, C.
        VoteGroup v = new VoteGroup();
        v.setM_strId("v1");
        VotePlayerQuestion q = new VotePlayerQuestion();
        q.setM_strType("single");
        for (int c : counts) {
            VotePlayerAnswer ans = new VotePlayerAnswer();
            ans.setTotal(c);
            q.setTotal(q.getTotal() + c);
            q.getM_answers().add(ans);
        }
        v.getM_questions().add(q);
        return v;
    }

    /** The texts of the children of a layout, depth first. */
    private static String texts(View v) {
        // A TextView, buttons included, contributes its text plus a bar and is not looked into.
        // Other views contribute nothing unless they are groups, whose children are read in order.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void votePublishedChosenSubmittedAndResultShown() throws Exception {
        GSFastConfig config = new GSFastConfig();
        final List<Object> committed = new ArrayList<Object>();
        // The listener gets its arguments as an array, whose first element is the player's vote
        // group the host app is told of.
        config.setOnPlayerVoteCommitListener(p -> committed.add(p[0]));
        LiveActivity a = joined(config, LiveActivity.class);
        final IRTEvent.IVoteEvent client = RTRoom.getIns().getVoteEvent();
        RTRoom.getIns().getRoutine().setVoteEvent(spy(IRTEvent.IVoteEvent.class, client));

        // Published with every count at zero, so the panel opens titled as a vote.
        client.OnVotePublish(vote(0, 0, 0), TEACHER);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = view(a, "vote_ly");
        assertTrue(panel.isShown());
        assertEquals(str("gs_vote_title"), text(panel, "gs_vote_title_tv"));
        ViewGroup content = (ViewGroup) view(panel, "gs_vote_content_ly");
        // Content children are the question line first and then one per option, so child 2 below
        // is option B.
        assertEquals("1. " + str("gs_vote_single") + "|A|B|C|", texts(content));
        content.getChildAt(2).performClick();
        click(panel, "gs_vote_submit_btn");
        // Submitting hides the panel and reaches the engine as OnVoteSubmit, carrying the same id
        // and only B chosen.
        assertFalse(panel.isShown());
        VoteGroup sent = (VoteGroup) heard("OnVoteSubmit")[0];
        assertEquals("v1", sent.getM_strId());
        List<VotePlayerAnswer> chosen = sent.getM_questions().get(0).getM_answers();
        assertEquals("[false, true, false]", "[" + chosen.get(0).isM_bChoose() + ", " + chosen.get(1).isM_bChoose()
                + ", " + chosen.get(2).isM_bChoose() + "]");
        // the host app hears of the commit too
        assertEquals(1, committed.size());
        assertEquals("v1", ((VotePlayerGroup) committed.get(0)).getM_strId());

        // Results for counts 1, 2, 0 out of 3: one third shows as 33% and two thirds as 66%, so
        // the percentage is cut off, not rounded to 67. The submit button goes away.
        client.OnVotePublishResult(vote(1, 2, 0), TEACHER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isShown());
        assertEquals(str("gs_vote_result_title"), text(panel, "gs_vote_title_tv"));
        assertEquals("1. " + str("gs_vote_single") + "|A|1 (33%)|B|2 (66%)|C|0 (0%)|", texts(content));
        assertFalse(view(panel, "gs_vote_submit_btn").isShown());
    }

    @Test
    public void cardPublishedAnsweredAndResultShown() throws Exception {
        LiveActivity a = live();
        final IRTEvent.IVoteEvent client = RTRoom.getIns().getVoteEvent();
        RTRoom.getIns().getRoutine().setVoteEvent(spy(IRTEvent.IVoteEvent.class, client));
        // A multi card with id 5 and three options, lettered A to C.
        Card card = new Card();
        card.setId(5);
        card.setType("multi");
        card.setOptionCount(3);
        client.onCardPublish(card);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = view(a, "card_ly");
        assertTrue(panel.isShown());
        ViewGroup options = (ViewGroup) view(panel, "card_publish_option_ly");
        assertEquals("A|B|C|", texts(options));
        // Commit stays disabled until an option is chosen.
        assertFalse(view(panel, "card_publish_commit_btn").isEnabled());
        // Child 1 is the second option, B.
        options.getChildAt(1).performClick();
        assertTrue(options.getChildAt(1).isSelected());
        click(panel, "card_publish_commit_btn");
        assertFalse(panel.isShown());
        // onCardSubmit's second argument holds one flag per option, here set for B only.
        assertEquals("[0, 1, 0]", Arrays.toString((int[]) heard("onCardSubmit")[1]));

        // Arguments are card id 5, 3 answering, the correct option as flags and the counts per
        // option. B is the answer of both the viewer and the teacher, which gives the success
        // line.
        client.onCardResultPublish(5, 3, new int[]{0, 1, 0}, new int[]{1, 2, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(panel, "card_result_publish_ly").isShown());
        assertEquals(String.format(str("card_attent_count"), 3), text(panel, "card_result_publish_total_tv"));
        assertEquals(str("card_result_publish_my") + " B", text(panel, "card_result_publish_my_tv"));
        assertEquals(str("card_result_publish_teach") + " B", text(panel, "card_result_publish_teach_tv"));
        assertEquals(str("card_result_success"), text(panel, "card_result_publish_bottom_tv"));
        View second = ((ViewGroup) view(panel, "card_result_publish_options_ly")).getChildAt(1);
        // Two of three again reads 66%.
        assertEquals("2 (66%)", text(second, "card_result_count_tv"));

        // a true/false card: a second tap on the chosen answer takes it back
        card.setId(6);
        // The same Card object is published again with id 6 and two options; the panel then shows
        // judgment buttons instead of lettered options.
        card.setType("single");
        card.setOptionCount(2);
        client.onCardPublish(card);
        shadowOf(Looper.getMainLooper()).idle();
        View sure = view(panel, "card_judgment_sure_tv");
        sure.performClick();
        assertTrue(view(panel, "card_publish_commit_btn").isEnabled());
        sure.performClick();
        assertFalse(sure.isSelected());
        assertFalse(view(panel, "card_publish_commit_btn").isEnabled());
    }

    @Test
    public void lotteryBeginAndResult() throws Exception {
        LiveActivity a = live();
        View panel = view(a, "lottery_ly");
        assertFalse(panel.isShown());
        // The begin event carries an empty payload.
        RTRoom.getIns().OnLottery(IRoomCallBack.LOTTERY_BEGIN, "");
        engineIdle();
        assertTrue(panel.isShown());
        assertEquals(str("lottery_going"), text(panel, "lottery_title_tv"));
        assertTrue(view(panel, "lottery_going_ly").isShown());
        // The end payload lists winners separated by CRLF, shown one row each in that order.
        RTRoom.getIns().OnLottery(IRoomCallBack.LOTTERY_END, "viewer\r\nalice");
        engineIdle();
        assertEquals(str("lottery_name_list"), text(panel, "lottery_title_tv"));
        assertFalse(view(panel, "lottery_going_ly").isShown());
        List<View> rows = rows((ListView) view(panel, "lottery_finish_lv"));
        assertEquals("viewer", ((TextView) rows.get(0)).getText().toString());
        assertEquals("alice", ((TextView) rows.get(1)).getText().toString());
        click(panel, "lottery_close_iv");
        assertFalse(panel.isShown());
        // a cancelled lottery opens the panel again to say so
        RTRoom.getIns().OnLottery(IRoomCallBack.LOTTERY_CANCEL, "");
        engineIdle();
        assertTrue(panel.isShown());
        assertEquals(str("lottery_pause_tip"), text(panel, "lottery_abort_tv"));
    }

    @Test
    public void rollcallAnswered() throws Exception {
        LiveActivity a = live();
        // RTRoom itself is the routine's room event handler; a spy over it records the
        // acknowledgement.
        RTRoom.getIns().getRoutine().setRoomEvent(spy(IRTEvent.IRoomEvent.class, RTRoom.getIns()));
        // 75 seconds shows as 01 : 15, with minutes and seconds padded to two digits.
        RTRoom.getIns().OnRoomRollcall(75);
        engineIdle();
        View panel = view(a, "rollcall_ly");
        assertTrue(panel.isShown());
        assertEquals(str("rollcall_going"), text(panel, "rollcall_title_tv"));
        assertEquals("01 : 15", text(panel, "rollcall_goint_time_tv"));
        click(panel, "rollcall_poging_roll_btn");
        assertFalse(panel.isShown());
        assertEquals(me(), heard("OnRoomRollcallAck")[0]);
    }

    @Test
    public void handUpCountsDownInFullScreen() throws Exception {
        LiveActivity a = live();
        RTRoom.getIns().getRoutine().setRoomEvent(spy(IRTEvent.IRoomEvent.class, RTRoom.getIns()));
        hostStarts();
        // the hand is among the float buttons of the video's full screen
        click(view(a, "videoLayout"), "gs_iv_full_screen");
        fullScreen(true);
        View hand = view(view(a, "videoLayout"), "linHand");
        assertTrue(hand.isShown());
        // performClick returns true only if a click listener ran.
        assertTrue(hand.performClick());
        assertEquals(me(), heard("OnRoomHandup")[0]);
        // The countdown starts at 60 and drops once a second, so 3.5 s of looper time leaves 57.
        assertEquals("60", text(hand, "txtHandTime"));
        assertTrue(view(hand, "imgHand").isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("57", text(hand, "txtHandTime"));
        // a second tap lowers it
        assertTrue(hand.performClick());
        assertEquals(me(), heard("OnRoomHanddown")[0]);
        assertFalse(view(hand, "txtHandTime").isShown());
        assertFalse(view(hand, "imgHand").isSelected());
    }

    /** The server tells the room someone tipped. */
    private static void tipped(String name, long total) throws Exception {
        RewardResult r = new RewardResult();
        r.setMsgType("tip");
        r.setName(name);
        r.setTotal(total);
        ((IRTEvent.ITipInfoEvent) RTRoom.getIns().getHongbaoEvent()).onTipNotify(r, (int) total);
        engineIdle();
    }

    /** What a danmaku view shows. */
    private static List<String> danmakus(View v) {
        List<String> texts = new ArrayList<String>();
        for (BaseDanmaku d : ((DanmakuView) v).getDanmakus()) {
            texts.add(d.text.toString());
        }
        return texts;
    }

    /**
     * Taps pay and waits until the payment has answered: the order and the payment run on the
     * background pool, which posts the loading's end and the payment's outcome to the screen.
     */
    private static void pay(View root, String id) throws Exception {
        click(root, id);
        // The latest dialog right after the tap must be the loading one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        final BlockingQueue<Boolean> done = new LinkedBlockingQueue<Boolean>();
        // The marker task is queued behind the order and payment work, and once it runs, idling
        // delivers their posts, after which the loading must be gone.
        ThreadPool.getInstance().execute(() -> done.add(true));
        assertNotNull(done.poll(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void rewardNotPaidThenPaidOnPortraitScreen() throws Exception {
        GSFastConfig config = new GSFastConfig();
        // Screen mode 1 is set together with WatchActivity, the portrait screen of this test.
        config.setWatchScreenMode(1);
        // Amounts are in hundredths: 29 shows on gs_tv_sum5 as ¥0.29, and the order carries 29.
        config.setFixedMoneyArray(new int[]{100, 29});
        WatchActivity a = joined(config, WatchActivity.class);
        click(a, "gs_watch_reward_iv");
        View panel = view(a, "gs_reward_root_view");
        assertTrue(panel.isShown());
        click(panel, "gs_tv_sum5");
        assertTrue(view(panel, "gs_tv_sum5").isSelected());
        assertFalse(view(panel, "gs_tv_sum1").isSelected());
        // the order of the amount shown goes to the site, the payment answers not paid: the panel
        // stays for another try
        assertEquals("¥0.29", text(panel, "gs_tv_sum5"));
        pay(panel, "gs_tv_alipay_commit");
        // The order the site received records the same hundredths value.
        assertEquals("29", site.getOrders().get(0).get("amount"));
        // With no answer preset, the payment leaves the panel open.
        assertTrue(panel.isShown());

        // another amount of one's own, and this time the payment goes through
        click(panel, "gs_tv_custom_sum");
        Dialog amount = ShadowDialog.getLatestDialog();
        View v = amount.getWindow().getDecorView();
        ((TextView) view(v, "gs_edt_amount")).setText("3.5");
        // Sets the answer the next payment returns; with it the amount dialog and the panel both
        // close.
        PayTask.answerNext("9000");
        pay(v, "gs_tv_amount_commit");
        assertFalse(amount.isShowing());
        assertFalse(panel.isShown());
        tipped("viewer", 350);
        // On the portrait screen the tip shows as a single danmaku: the name followed by
        // gs_tip_tiped.
        assertEquals(Arrays.asList("viewer" + str("gs_tip_tiped")), danmakus(view(a, "gs_reward_danmukuView")));
    }

    @Test
    public void rewardButtonAndTipNoticeOnLiveScreen() throws Exception {
        LiveActivity a = live();
        click(view(a, "videoLayout"), "gs_iv_full_screen");
        fullScreen(true);
        View button = view(view(a, "videoLayout"), "gs_iv_float_reward");
        assertTrue(button.isShown());
        // no fixed amounts configured: the reward asks for an amount of one's own
        assertTrue(button.performClick());
        Dialog amount = ShadowDialog.getLatestDialog();
        assertTrue(amount instanceof CustomAmountDialog);
        assertTrue(amount.isShowing());
        // Tapping the blank area around the amount box dismisses the dialog.
        click(amount.getWindow().getDecorView(), "gs_amount_blank_area");
        assertFalse(amount.isShowing());
        // Back to portrait so that the chat tab can be reached.
        fullScreen(false);

        click(a, "lyTab2");
        // On the live screen one tip shows twice: as a chat row, and as a danmaku with a different
        // string.
        tipped("alice", 1000);
        View row = rows(list(view(a, "public_chat_view_root"))).get(0);
        assertEquals("alice" + str("gs_tip_tiped"), text(row, "hb_msg_tv_tip"));
        assertEquals(Arrays.asList("alice" + str("fs_gs_tip_tiped")), danmakus(view(a, "gs_reward_danmukuView")));
    }

    /** A finger's short tap at a point of the screen, given to the view. */
    private static void tap(View v, int x, int y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, well under the long-press timeout,
        // so it counts as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on screen, its message checked; taps one of its buttons. */
    private static void answer(String message, boolean accept) {
        // Idles first so the dialog posted by the invitation is showing. The message is matched by
        // its id, one button is tapped, and the tap must close the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View v = d.getWindow().getDecorView();
        assertEquals(message, text(v, "gs_message"));
        click(v, accept ? "gs_positiveButton" : "gs_negativeButton");
        assertFalse(d.isShowing());
    }

    @Test
    public void micInvitationRefusedThenAccepted() throws Exception {
        LiveActivity a = live();
        // The routine's audio handler is swapped for a spy so that mic opens and closes are
        // recorded.
        RTRoom.getIns().getRoutine().setAuidoEvent(spy(IRTEvent.IAudioEvent.class, RTRoom.getIns().getAudioEvent()));
        View micBar = view(a, "gs_linMicBar");
        // the host invites, the viewer refuses: the mic stays closed
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, true);
        answer(str("gs_reminder_open_mic_normal"), false);
        // A refusal must leave the audio handler untouched, so the queue stays empty.
        engineIdle();
        assertTrue(engine.isEmpty());
        assertFalse(micBar.isShown());
        // invited again, the viewer accepts: the mic opens and the bar says so
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, true);
        answer(str("gs_reminder_open_mic_normal"), true);
        // Waits for the open to reach the handler, so the bar and the toast are checked after the
        // mic has opened.
        heard("onAudioMicOpened");
        assertTrue(micBar.isShown());
        assertEquals(str("gs_audio_opened"), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // the host ends it
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, false);
        heard("onAudioMicClosed");
        assertFalse(micBar.isShown());
    }

    @Test
    public void leavingWithTheMicOpenClosesItAndReleasesTheDanmaku() throws Exception {
        LiveActivity a = live();
        RTRoom.getIns().getRoutine().setAuidoEvent(spy(IRTEvent.IAudioEvent.class, RTRoom.getIns().getAudioEvent()));
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, true);
        answer(str("gs_reminder_open_mic_normal"), true);
        heard("onAudioMicOpened");
        DanmakuView reward = (DanmakuView) view(a, "gs_reward_danmukuView");
        // The reward danmaku view is prepared while the screen lives; destroying the screen with
        // the mic open must close the mic and release that view.
        assertTrue(reward.isPrepared());
        controller.pause().stop().destroy();
        controller = null;
        heard("onAudioMicClosed");
        assertFalse(reward.isPrepared());
        engineIdle();
    }

    @Test
    public void micInvitationOnPortraitScreen() throws Exception {
        GSFastConfig config = new GSFastConfig();
        config.setWatchScreenMode(1);
        WatchActivity a = joined(config, WatchActivity.class);
        RTRoom.getIns().getRoutine().setAuidoEvent(spy(IRTEvent.IAudioEvent.class, RTRoom.getIns().getAudioEvent()));
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, true);
        // The portrait screen asks with a different message than the live one.
        answer(str("gs_reminder_open_mic"), true);
        heard("onAudioMicOpened");
        assertTrue(view(a, "gs_watch_mic_iv").isShown());
        // withdrawn while asked: the question goes away
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, false);
        heard("onAudioMicClosed");
        assertFalse(view(a, "gs_watch_mic_iv").isShown());
        // A withdrawal that comes before the viewer answers dismisses the pending dialog.
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(asked.isShowing());
    }

    @Test
    @Config(shadows = ConnectedCameraShadow.class)
    public void cameraInvitationShowsLocalPreview() throws Exception {
        // One front camera at 270 degrees is registered, and the shadow named in Config applies to
        // this test, so the invitation can open a camera.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        LiveActivity a = live();
        RTRoom.getIns().getRoutine().setVideoEvent(spy(IRTEvent.IVideoEvent.class, RTRoom.getIns().getVideoEvent()));
        View preview = view(a, "receiver_mode_localvideo_rl");
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_VIDEO, true);
        answer(str("fs_gs_reminder_open_camera_normal"), false);
        engineIdle();
        // with the camera closed the preview stays in place, one pixel large
        assertEquals(1, preview.getLayoutParams().width);

        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_VIDEO, true);
        answer(str("fs_gs_reminder_open_camera_normal"), true);
        heard("onVideoCameraOpened");
        assertTrue(preview.isShown());
        // Once open, the preview grows past one pixel.
        assertTrue(preview.getLayoutParams().width > 1);
        // the viewer taps the preview, then the close mark of the border it shows
        layout();
        int[] at = new int[2];
        preview.getLocationOnScreen(at);
        // A tap inside the preview shows its border with the close mark.
        tap(preview, at[0] + 10, at[1] + 10);
        assertTrue(view(preview, "border_rl").isShown());
        layout();
        // The close mark's position is read after another layout; a tap there closes the camera
        // and hides the preview.
        view(preview, "receiverLocalVideoCloseIv").getLocationOnScreen(at);
        tap(preview, at[0] + 1, at[1] + 1);
        heard("onVideoCameraClosed");
        assertFalse(preview.isShown());
    }

    // rules the jobs rest on

    @Test
    public void raisedHandGoesDownAfterAMinute() throws Exception {
        LiveActivity a = live();
        RTRoom.getIns().getRoutine().setRoomEvent(spy(IRTEvent.IRoomEvent.class, RTRoom.getIns()));
        hostStarts();
        click(view(a, "videoLayout"), "gs_iv_full_screen");
        fullScreen(true);
        View hand = view(view(a, "videoLayout"), "linHand");
        assertTrue(hand.performClick());
        heard("OnRoomHandup");
        // After 59.5 s the counter shows 1, since 60 minus 59 whole seconds leaves 1, and nothing
        // has gone out yet. One more second reaches 60, and the hand goes down by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59500));
        assertEquals("1", text(hand, "txtHandTime"));
        engineIdle();
        assertTrue(engine.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(me(), heard("OnRoomHanddown")[0]);
        assertFalse(view(hand, "txtHandTime").isShown());
        assertFalse(view(hand, "imgHand").isSelected());
    }

    @Test
    public void closedOrMutedChatIsNotSent() throws Exception {
        LiveActivity a = live();
        RTRoom.getIns().getRoutine().setChatEvent(spy(IRTEvent.IChatEvent.class, RTRoom.getIns().getChatEvent()));
        click(a, "lyTab2");
        // the host closes public chat: the bar says so and sends nothing
        RTRoom.getIns().OnRoomData("chat.mode", 0);
        send(a, "anyone?");
        assertEquals(str("chat_public_disable"), text(a.getWindow().getDecorView(), "gs_tv_msg_bottom"));
        // the float chat of the video says the same
        click(a, "gs_iv_float_chat");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) view(dialog, "gs_edt_chat")).setText("anyone?");
        click(dialog, "gs_tv_send");
        assertEquals(str("chat_public_disable"), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // open again, but this viewer is muted
        RTRoom.getIns().OnRoomData("chat.mode", 1);
        RTRoom.getIns().getRoutine().chatEnable(me(), false, null);
        heard("OnChatMyselfEnable");
        // The muted send shows its own toast. No chat call follows the mute, and the public list
        // stays empty, so neither attempt was shown as sent.
        click(dialog, "gs_tv_send");
        assertEquals(str("gs_chat_self_disable"), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        engineIdle();
        assertTrue(engine.isEmpty());
        assertEquals(0, rows(list(view(a, "public_chat_view_root"))).size());
    }

    @Test
    public void unansweredRollcallEndsWithoutAcknowledging() throws Exception {
        LiveActivity a = live();
        RTRoom.getIns().getRoutine().setRoomEvent(spy(IRTEvent.IRoomEvent.class, RTRoom.getIns()));
        // A one-second roll-call runs out quickly; idleUntil waits for the finish layout.
        RTRoom.getIns().OnRoomRollcall(1);
        engineIdle();
        View panel = view(a, "rollcall_ly");
        idleUntil(() -> view(panel, "rollcall_finish_ly").isShown());
        assertEquals(str("rollcall_finish"), text(panel, "rollcall_title_tv"));
        assertFalse(view(panel, "rollcall_going_rl").isShown());
        // Running out sends no acknowledgement.
        engineIdle();
        assertTrue(engine.isEmpty());
    }

    @Test
    public void secondInvitationWaitsForTheFirstAnswer() throws Exception {
        live();
        RTRoom.getIns().getRoutine().setAuidoEvent(spy(IRTEvent.IAudioEvent.class, RTRoom.getIns().getAudioEvent()));
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_AUDIO, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog mic = ShadowDialog.getLatestDialog();
        // the camera invitation takes the screen; the mic question comes back once it is answered
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_VIDEO, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mic.isShowing());
        answer(str("fs_gs_reminder_open_camera_normal"), false);
        answer(str("gs_reminder_open_mic_normal"), true);
        heard("onAudioMicOpened");
        // the same invitation twice asks once
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_VIDEO, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog camera = ShadowDialog.getLatestDialog();
        // A repeated camera invitation while its dialog shows leaves that same dialog as the
        // latest one, so no second dialog was made.
        PlayerLive.getIns().onInvite(PlayerLive.INVITE_TYPE_VIDEO, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera == ShadowDialog.getLatestDialog());
    }
}
