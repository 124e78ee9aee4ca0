/*
 * Drives the recording playback screen as a user would: each test starts a recording through
 * GenseeVod.startVod from a plain host activity, builds VodActivity from the intent that call
 * queued, then clicks, taps the seek bar, sends keys or changes the lifecycle while polling the
 * main looper. A StubSite serves one recording, number 87654321 with password 555, whose chapters,
 * chat, Q&A, duration and looping a test sets before playback starts. Progress is read from the
 * position text in hh:mm:ss and from the play button's selected state, and helpers wait on these
 * for at most 30 seconds. The listener built by config records start, stop and exit into told,
 * which tests compare in order.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.VODPlayer;
import com.gensee.stub.site.StubSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The jobs of the recording screen, driven on VodActivity as GenseeVod.startVod opens it. */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {
    /**
     * Holds the downloaded recording for offline playback and the root under which a missing
     * folder is named.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private StubSite site;
    /**
     * Recording the tests shape before starting playback.
     */
    private StubSite.Recording rec;
    /**
     * Plain activity that calls startVod; its shadow records the intents started from it.
     */
    private ActivityController<Activity> host;
    private ActivityController<VodActivity> controller;
    /**
     * Screen under test, replaced by each open and after recreate.
     */
    private VodActivity a;
    /**
     * Synchronized so the test thread can read it while listener callbacks add to it, whatever
     * thread they arrive on.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        rec = site.addRecording("87654321");
        rec.vodPwd = "555";
        rec.subject = "Optics, lesson 1";
        site.start();
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        close();
        host.pause().stop().destroy();
        site.stop();
        // gsFastConfig is static, so it is cleared to keep one test's config out of the next.
        GenseeVod.gsFastConfig = null;
    }

    /**
     * Skips a screen already destroyed, as after hostClosesTheScreen... destroys it itself, so no
     * controller is destroyed twice.
     */
    private void close() {
        if (controller != null && !a.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * "555" matches the recording's password, while any other value, such as "wrong", makes the
     * site refuse the join.
     */
    private InitParam param(String pwd) {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("87654321");
        p.setNickName("viewer");
        p.setJoinPwd(pwd);
        return p;
    }

    /**
     * Each listener callback appends one word to told, so tests compare the order of events as a
     * list.
     */
    private GSFastConfig config() {
        GSFastConfig c = new GSFastConfig();
        c.setFastSdkVodStatusListener(new GSFastConfig.FastSdkVodStatusListener() {
            public void onUserExit() {
                told.add("exit");
            }

            public void onVodStart() {
                told.add("start");
            }

            public void onVodStop() {
                told.add("stop");
            }
        });
        return c;
    }

    /** Builds the screen startVod started. */
    private VodActivity open() {
        // Tears down any earlier screen so a second startVod in the same test gets a fresh
        // controller.
        close();
        // Takes the intent of the latest startVod; with none queued the build below fails.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(VodActivity.class, intent).setup();
        return a = controller.get();
    }

    /** Starts the recording of the site and waits until it has played its first second. */
    private VodActivity playing() throws Exception {
        GenseeVod.startVod(host.get(), param("555"));
        open();
        // Waiting for the first second proves playback really runs before the test acts.
        at("00:00:01");
        return a;
    }

    /**
     * Waits until the position text equals position exactly, for example "00:00:31".
     */
    private void at(String position) throws Exception {
        idleUntil(() -> position.equals(text("gs_vod_position_tv")));
    }

    /**
     * Checks the condition after each idle, so a condition already true returns without sleeping;
     * fails once 30 seconds pass.
     */
    private static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets the player run for ms while the main looper runs. */
    private static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    private View view(String id) {
        return a.findViewById(ResManager.getId(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(String id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The play button's selected state stands for playing throughout these tests.
     */
    private boolean playOn() {
        return view("gs_vod_play_iv").isSelected();
    }

    /** Taps the seek bar at fraction of its length, as a finger does. */
    private void seek(float fraction) {
        SeekBar bar = (SeekBar) view("gs_vod_seekbar");
        // Maps the fraction onto the track between the paddings: with width 200 and paddings 10,
        // fraction 0.5 gives x = 10 + 0.5 × 180 = 100. On the sixty-second recording 0.5 lands at
        // 00:00:30.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time act as a tap at mid-height of the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads every adapter item as a string, in order, not just the rows on screen.
     */
    private List<String> rows(String listId) {
        ListView lv = (ListView) view(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getCount(); i++) {
            rows.add((String) lv.getItemAtPosition(i));
        }
        return rows;
    }

    private String str(String name) {
        return a.getString(ResManager.getStringId(name));
    }

    /**
     * Message text of the dialog shown last.
     */
    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(ResManager.getId("gs_message"))).getText().toString();
    }

    // ---------------- jobs ----------------

    @Test
    public void pauseAndResume() throws Exception {
        playing();
        // While paused the position must hold for 1.5 seconds, then resume and reach the next
        // second.
        click("gs_vod_play_iv");
        assertFalse(playOn());
        String pos = text("gs_vod_position_tv");
        runFor(1500);
        assertEquals(pos, text("gs_vod_position_tv"));
        click("gs_vod_play_iv");
        assertTrue(playOn());
        at("00:00:02");
    }

    @Test
    public void seekWithTheBarGoesOnPlayingFromThere() throws Exception {
        playing();
        // Seeking while paused must put playback back on and continue from the target.
        click("gs_vod_play_iv");
        seek(0.5f);
        assertEquals("00:00:30", text("gs_vod_position_tv"));
        assertTrue(playOn());
        at("00:00:31");
    }

    @Test
    public void speedButtonStepsThroughTheSpeeds() throws Exception {
        playing();
        // The speed steps 1.0X, 1.25X, then 1.5X, then 2.0X on successive clicks.
        assertEquals("1.0X", text("gs_vod_speed_tv"));
        click("gs_vod_speed_tv");
        assertEquals("1.25X", text("gs_vod_speed_tv"));
        click("gs_vod_speed_tv");
        click("gs_vod_speed_tv");
        assertEquals("2.0X", text("gs_vod_speed_tv"));
        seek(0.5f);
        at("00:00:32");
    }

    @Test
    public void chaptersAreListedAndOneIsJumpedTo() throws Exception {
        // Chapter times are in milliseconds; the null page leaves the chapter without a document
        // image.
        rec.addChapter("Intro", 0, null);
        rec.addChapter("Mirrors", 20000, null);
        rec.addChapter("Lenses", 40000, null);
        playing();
        assertEquals(Arrays.asList("Intro", "Mirrors", "Lenses"), rows("gs_vod_chapter_lv"));
        ListView lv = (ListView) view("gs_vod_chapter_lv");
        // Row 2 is Lenses at 40000 ms, so the position jumps to 00:00:40.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals("00:00:40", text("gs_vod_position_tv"));
        at("00:00:41");
    }

    @Test
    public void chatIsShownAsPlaybackReachesIt() throws Exception {
        // At 60 seconds the recording never plays long enough here for the 50000 ms line to
        // appear.
        rec.addChat("teacher", "welcome", 1000);
        rec.addChat("student", "hello", 2000);
        rec.addChat("teacher", "bye", 50000);
        playing();
        // The chat tab shows the chat list and hides the chapter list.
        click("gs_vod_tab_chat");
        assertEquals(View.VISIBLE, view("gs_vod_chat_lv").getVisibility());
        assertEquals(View.GONE, view("gs_vod_chapter_lv").getVisibility());
        assertEquals(Arrays.asList("teacher: welcome"), rows("gs_vod_chat_lv"));
        at("00:00:02");
        assertEquals(Arrays.asList("teacher: welcome", "student: hello"), rows("gs_vod_chat_lv"));
    }

    @Test
    public void chatAfterASeekHoldsTheLinesUpToTheNewPositionOnce() throws Exception {
        rec.addChat("teacher", "welcome", 2000);
        rec.addChat("student", "hello", 3000);
        rec.addChat("teacher", "bye", 40000);
        playing();
        click("gs_vod_tab_chat");
        at("00:00:03");
        assertEquals(Arrays.asList("teacher: welcome", "student: hello"), rows("gs_vod_chat_lv"));
        // Seeking to the start empties the list, which refills only as playback reaches each line.
        seek(0f);
        assertEquals(Collections.emptyList(), rows("gs_vod_chat_lv"));
        at("00:00:02");
        assertEquals(Arrays.asList("teacher: welcome"), rows("gs_vod_chat_lv"));
        // 0.75 of sixty seconds is 45 seconds, past all three lines, so all show at once and none
        // repeats at 00:00:46.
        seek(0.75f);
        assertEquals(Arrays.asList("teacher: welcome", "student: hello", "teacher: bye"), rows("gs_vod_chat_lv"));
        at("00:00:46");
        assertEquals(Arrays.asList("teacher: welcome", "student: hello", "teacher: bye"), rows("gs_vod_chat_lv"));
    }

    @Test
    public void chatOfARecordingPlayedAgainListsEachLineReachedOnce() throws Exception {
        // A three-second recording ends on its own and turns play off.
        rec.duration = 3000;
        rec.addChat("teacher", "welcome", 1000);
        rec.addChat("student", "hello", 2000);
        playing();
        idleUntil(() -> !playOn());
        assertEquals(Arrays.asList("teacher: welcome", "student: hello"), rows("gs_vod_chat_lv"));
        // Playing again lists only the lines up to the new position, not the ones from the first
        // run a second time.
        click("gs_vod_play_iv");
        at("00:00:01");
        assertEquals(Arrays.asList("teacher: welcome"), rows("gs_vod_chat_lv"));
        at("00:00:02");
        assertEquals(Arrays.asList("teacher: welcome", "student: hello"), rows("gs_vod_chat_lv"));
    }

    @Test
    public void qaHistoryIsShownPageAfterPage() throws Exception {
        // Two entries more than one page force the list to load a second page; every even entry
        // carries an answer.
        for (int i = 1; i <= StubSite.QA_PAGE_SIZE + 2; i++) {
            rec.addQa("q" + i, "s" + i, i, i % 2 == 0 ? "a" + i : "", "teacher", i);
        }
        playing();
        click("gs_vod_tab_qa");
        assertEquals(View.VISIBLE, view("gs_vod_qa_lv").getVisibility());
        idleUntil(() -> rows("gs_vod_qa_lv").size() == StubSite.QA_PAGE_SIZE + 2);
        List<String> rows = rows("gs_vod_qa_lv");
        assertEquals("s1: q1", rows.get(0));
        // Row 11 is entry 12, which is even, so its answer follows on a second line.
        assertEquals("s12: q12\nteacher: a12", rows.get(11));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void docViewShowsThePageOfEachChapter() throws Exception {
        rec.addChapter("Intro", 0, page(Color.RED));
        rec.addChapter("Mirrors", 2000, page(Color.BLUE));
        playing();
        ListView lv = (ListView) view("gs_vod_chapter_lv");
        // The checked chapter row follows playback, moving to Mirrors at 2000 ms.
        assertEquals(0, lv.getCheckedItemPosition());
        idleUntil(() -> docColor() == Color.RED);
        at("00:00:02");
        assertEquals(1, lv.getCheckedItemPosition());
        idleUntil(() -> docColor() == Color.BLUE);
    }

    /**
     * Encodes a solid 40×30 bitmap of this colour as PNG bytes to serve as a chapter's page.
     */
    private static byte[] page(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour the doc view draws at its centre. */
    private int docColor() {
        View doc = view("gs_vod_doc_view");
        Bitmap b = Bitmap.createBitmap(doc.getWidth(), doc.getHeight(), Bitmap.Config.ARGB_8888);
        doc.draw(new Canvas(b));
        return b.getPixel(doc.getWidth() / 2, doc.getHeight() / 2);
    }

    @Test
    public void errorsOfTheSiteAndThePlayerAreShown() throws Exception {
        // A wrong password shows the site's password error, and its positive button finishes the
        // screen.
        GenseeVod.startVod(host.get(), param("wrong"));
        open();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(str("gs_join_webcast_err_password"), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(ResManager.getId("gs_positiveButton")).performClick();
        assertTrue(a.isFinishing());

        // A player error code shows the unknown-error text with the code in parentheses, and
        // dismissing it keeps the screen open.
        playing();
        VODPlayer.error(3);
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(str("gs_join_webcast_err_unknown") + "(3)", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(ResManager.getId("gs_positiveButton")).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void hostClosesTheScreenAndItsListenerHearsStartStopAndExit() throws Exception {
        // A two-second recording ends by itself, so the listener hears start then stop and play is
        // off; finishVod then closes the screen.
        rec.duration = 2000;
        GSFastConfig c = config();
        GenseeVod.startVod(host.get(), param("555"), c);
        open();
        idleUntil(() -> told.size() == 2);
        assertEquals(Arrays.asList("start", "stop"), told);
        assertFalse(playOn());
        c.finishVod();
        assertTrue(a.isFinishing());

        // Back before the end reports exit at once, stop arrives only on destroy, and the config's
        // context is cleared then.
        rec.duration = 60 * 1000;
        told.clear();
        GenseeVod.startVod(host.get(), param("555"), c);
        open();
        idleUntil(() -> told.size() == 1);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("start", "exit"), told);
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "exit", "stop"), told);
        assertNull(c.context);
    }

    @Test
    public void configCopiedWhileTheScreenIsOpenLeavesTheScreenOut() throws Exception {
        // While the screen is open the config's context is that screen; a serialized copy of the
        // config carries no context.
        GSFastConfig c = new GSFastConfig();
        GenseeVod.startVod(host.get(), param("555"), c);
        assertSame(open(), c.context);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(c);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertNull(((GSFastConfig) copy).context);
    }

    @Test
    public void downloadedRecordingPlaysWithTheSameControls() throws Exception {
        // The download plays offline; 0.5 of twenty seconds is 00:00:10, so the next second
        // reached is 00:00:11.
        rec.duration = 20 * 1000;
        File folder = dir.newFolder("vod87654321");
        rec.download(folder);
        GenseeVod.startVod(host.get(), new OfflinePlayParam(folder.getPath()));
        open();
        at("00:00:01");
        click("gs_vod_play_iv");
        assertFalse(playOn());
        click("gs_vod_play_iv");
        assertTrue(playOn());
        click("gs_vod_speed_tv");
        assertEquals("1.25X", text("gs_vod_speed_tv"));
        seek(0.5f);
        at("00:00:11");
    }

    @Test
    public void invalidInputStartsNothing() throws Exception {
        // An empty number, a null host, a null param, a missing folder and a null offline param
        // must each start nothing and leave the static config of an earlier start as it was.
        GSFastConfig earlier = config();
        GenseeVod.gsFastConfig = earlier;
        InitParam noNumber = param("555");
        noNumber.setNumber("");
        GenseeVod.startVod(host.get(), noNumber, config());
        GenseeVod.startVod(null, param("555"), config());
        GenseeVod.startVod(host.get(), (InitParam) null);
        GenseeVod.startVod(host.get(), new OfflinePlayParam(dir.getRoot().getPath() + "/missing"));
        GenseeVod.startVod(host.get(), (OfflinePlayParam) null);
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        assertSame(earlier, GenseeVod.gsFastConfig);
        // a valid start without a config drops the one of an earlier start
        GenseeVod.startVod(host.get(), param("555"));
        assertNull(GenseeVod.gsFastConfig);
    }

    // ---------------- rules the jobs rest on ----------------

    @Test
    public void recreatedScreenRestoresPausedPositionAndSpeed() throws Exception {
        playing();
        // Leaves the screen paused at 00:00:30 with speed 1.5X after two clicks.
        seek(0.5f);
        click("gs_vod_speed_tv");
        click("gs_vod_speed_tv");
        click("gs_vod_play_iv");
        controller.recreate();
        a = controller.get();
        // After recreation, position and speed come back and playback stays paused.
        idleUntil(() -> "00:00:30".equals(text("gs_vod_position_tv")) && "1.5X".equals(text("gs_vod_speed_tv")));
        runFor(1500);
        assertFalse(playOn());
        assertEquals("00:00:30", text("gs_vod_position_tv"));
    }

    @Test
    public void leavingTheScreenPausesOnlyWhatPlays() throws Exception {
        // Leaving pauses the playing recording and returning resumes it; one paused before leaving
        // stays paused.
        playing();
        controller.pause().stop();
        assertFalse(playOn());
        controller.restart().resume();
        assertTrue(playOn());

        click("gs_vod_play_iv");
        controller.pause().stop().restart().resume();
        assertFalse(playOn());
    }

    @Test
    public void stoppedRecordingRestartsFromStartOrTheSeekTarget() throws Exception {
        playing();
        // Seeking to the end stops the recording and resets the position to 00:00:00; play then
        // starts again from the beginning.
        seek(1f);
        idleUntil(() -> !playOn());
        assertEquals("00:00:00", text("gs_vod_position_tv"));
        click("gs_vod_play_iv");
        idleUntil(this::playOn);
        at("00:00:01");

        seek(1f);
        idleUntil(() -> !playOn());
        // Seeking while stopped starts playback from the seek target.
        seek(0.5f);
        idleUntil(this::playOn);
        at("00:00:31");
    }

    @Test
    public void loopingRecordingStartsAgainInsteadOfStopping() throws Exception {
        // A looping recording reports start again at its end instead of stop, and play stays on.
        rec.loop = true;
        rec.duration = 2000;
        GenseeVod.startVod(host.get(), param("555"), config());
        open();
        idleUntil(() -> told.size() == 2);
        assertEquals(Arrays.asList("start", "start"), told);
        assertTrue(playOn());
    }

    @Test
    public void readError5SeeksBackToTheLastSeekTarget() throws Exception {
        playing();
        // Read error 5 shows no dialog; after a seek to 00:00:30 another such error puts the
        // position back at 00:00:30.
        VODPlayer.error(5);
        at("00:00:02");
        seek(0.5f);
        at("00:00:31");
        VODPlayer.error(5);
        assertEquals("00:00:30", text("gs_vod_position_tv"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
