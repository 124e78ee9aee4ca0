/*
 * Plays a live class against the two watch screens, with RTRoom's room, video, doc and audio event
 * callbacks standing in for the server. Each test opens a screen through the base class, fires
 * callbacks on the shared RTRoom and PlayerLive singletons, and then idles the main looper so that
 * posted UI work runs before views, dialogs, orientation or the room routine are checked.
 * Callbacks handled on the room's pool must drain through roomIdle or engineIdle before the main
 * looper is idled, or the screen has not changed yet. The room and site fixtures are filled in
 * before a screen opens, because it reads them at start.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.portrait.WatchActivity;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.PduPage;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSVideoViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Watching a live class on the two watch screens, job by job as the viewer drives them, with the
 * room and the server played through RTRoom's IRTEvent interfaces: joining and its states, leaving,
 * the network prompts, video, full screen and picture-in-picture, lines, the doc, the title bar and
 * the more menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest extends WatchTestBase {
    /**
     * The same id goes into host() and into the frame's user id in hostVideo, so the frame belongs
     * to the user whose video was just activated.
     */
    private static final long HOST = 77;

    /** Waits until the room has handled the user events played so far, then runs the main looper. */
    private static void roomIdle() throws InterruptedException {
        // The latch can count down only once the pool has run the posted task.
        CountDownLatch done = new CountDownLatch(1);
        RTRoom.getIns().postPool(done::countDown);
        // The 30-second limit makes a stuck pool fail the test instead of blocking it forever.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Runs the UI work the room posted back while it handled the events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device turns ("land" or "port") and tells the screen, which handles it itself. */
    private void rotate(String orientation) {
        // The leading "+" adds the qualifier on top of the current configuration rather than
        // replacing every qualifier.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // Sends the new configuration to the activity held by controller, and the looper idle
        // afterwards lets the screen's layout changes run.
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, int x, int y) {
        // Down time 0 and event time now, with no meta state. The event goes straight to v and its
        // children and skips hit-testing in v's parents.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static UserInfo host() {
        // Builds a new object on each call, always with id HOST and the host role.
        UserInfo u = new UserInfo();
        u.setId(HOST);
        u.setName("teacher");
        u.setRole(UserInfo.RT_ROLE_HOST);
        return u;
    }

    /** The host is in the room and turns the camera on: the server activates it, a frame follows. */
    private static void hostVideo(int width, int height) throws Exception {
        // The host joins first and the pool drains before the video is activated, so the
        // activation refers to a user the room already knows.
        RTRoom.getIns().OnRoomUserJoin(host());
        roomIdle();
        RTRoom.getIns().getVideoEvent().onVideoActived(host(), true);
        engineIdle();
        // The buffer is sized as a 4:2:0 frame, for example 16×16 gives 256 + 128 = 384 bytes. Its
        // content is all zeros, and callers check only the reported size, never the pixels.
        RTRoom.getIns().getVideoEvent().onVideoData4Render(HOST, 0, width, height, 0,
                new byte[width * height * 3 / 2], 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host stops the camera: the server deactivates the video. */
    private static void hostVideoStops() throws Exception {
        RTRoom.getIns().getVideoEvent().onVideoActived(host(), false);
        engineIdle();
    }

    /** The doc page the host shows arrives, an image of one colour. */
    private static void page(int color) {
        // A 40×30 image in one colour. PNG is lossless, so the quality of 100 has no effect.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Page id 1 is also the id that docFollowsThePages closes with onDocClosed(1).
        RTRoom.getIns().getDocEvent().onDocPageReady(1, new PduPage(), png.toByteArray());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour a view shows near its top centre. */
    private static int pixel(View v) {
        // The view must already be laid out: createBitmap rejects a width or height of zero.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Samples x = width/2 at y = 2, just below the top edge. This gives real colours only
        // under native graphics mode.
        return b.getPixel(v.getWidth() / 2, 2);
    }

    /** The host speaks: the first sound reaches the player. */
    private static void hostSpeaks() {
        RTRoom.getIns().getAudioEvent().onAudioSpeakerLevel((short) 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void portraitJoinReconnectAndDisconnect() throws Exception {
        // The device is on mobile LTE before the screen opens.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        WatchActivity a = open(watchMode(1), WatchActivity.class);
        // Presses the positive button of the dialog shown on opening, before the loading view is
        // checked.
        dialogButton("gs_positiveButton");
        // joining: the loading view with its progress, until the room answers
        assertTrue(shown(a, "gs_linLoadView"));
        assertTrue(shown(a, "gs_linLoadPro"));
        assertFalse(shown(a, "gs_linLoadNetDisconnected"));
        // Waits for the join, then lets the engine finish its work, and only then expects the
        // loading view gone and the default video view shown.
        idleUntil(() -> PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED);
        engineIdle();
        assertFalse(shown(a, "gs_linLoadView"));
        assertTrue(shown(a, "gs_watch_video_def"));

        // the connection drops and the engine reconnects
        RTRoom.getIns().OnRoomReconnecting();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a, "gs_lyLoadText"));
        assertEquals(str("gs_net_connecting"), text(a, "gs_loadText"));
        // A join result of 0 with this user brings the screen back, and the reconnecting text goes
        // away.
        RTRoom.getIns().OnRoomJoin(0, me(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(a, "gs_lyLoadText"));

        // the network goes away and comes back
        networkChanges(-1, 0);
        assertEquals(str("gs_net_have_disconnect"), text(a, "gs_loadText"));
        assertTrue(shown(a, "gs_lyLoadText"));
        // Wi-Fi coming back hides the text again.
        networkChanges(ConnectivityManager.TYPE_WIFI, 0);
        assertFalse(shown(a, "gs_lyLoadText"));
    }

    @Test
    public void liveScreenReconnectsUntilTheStreamIsBack() throws Exception {
        LiveActivity a = live();
        // Sound from the host hides the loading view, and the reconnect test below starts from
        // that state.
        hostSpeaks();
        assertFalse(shown(a, "linLoadView"));

        RTRoom.getIns().OnRoomReconnecting();
        shadowOf(Looper.getMainLooper()).idle();
        // While reconnecting, the loading view shows its progress bar and hides the disconnected
        // panel.
        assertTrue(shown(a, "linLoadView"));
        assertTrue(shown(a, "lyProgressBar"));
        assertFalse(shown(a, "linLoadNetDisconnected"));
        // back in the room, the picture waits for the stream
        RTRoom.getIns().OnRoomJoin(0, me(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerLive.S_JOINED, PlayerLive.getIns().getLiveStatus());
        // Even once joined, the loading view stays until sound arrives again.
        assertTrue(shown(a, "linLoadView"));
        hostSpeaks();
        assertFalse(shown(a, "linLoadView"));
        assertTrue(shown(a, "gs_vd_audio_def"));
    }

    @Test
    public void networkChangesPromptAndDisconnect() throws Exception {
        LiveActivity a = live();
        hostSpeaks();
        // A move to UMTS mobile data prompts with the 3G message.
        networkChanges(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(str("gs_net_3g"), dialogMessage());
        dialogButton("gs_positiveButton");
        assertEquals(null, dialogMessage());
        // Pressing the positive button only closes the prompt. The screen keeps running.
        assertFalse(a.isFinishing());

        networkChanges(-1, 0);
        // With no network the disconnected panel shows without the progress bar, the reverse of
        // the reconnecting case.
        assertTrue(shown(a, "linLoadView"));
        assertTrue(shown(a, "linLoadNetDisconnected"));
        assertFalse(shown(a, "lyProgressBar"));
        networkChanges(ConnectivityManager.TYPE_WIFI, 0);
        assertFalse(shown(a, "linLoadNetDisconnected"));
        // Returning to Wi-Fi clears the panel without asking anything.
        assertEquals(null, dialogMessage());
    }

    @Test
    public void exitFromTheTitleBarAsksFirst() throws Exception {
        LiveActivity a = live();
        click(a, "imgBack");
        assertEquals(str("gs_exit_webcast"), dialogMessage());
        dialogButton("gs_positiveButton");
        // Confirming finishes the screen and leaves the exit overlay shown.
        assertTrue(a.isFinishing());
        assertTrue(shown(a, "gs_exit_rel"));
    }

    @Test
    public void joinResultsShowTheirErrors() throws Exception {
        LiveActivity a = live();
        // Each code is stored as text so that it fits in one array next to its resource name, and
        // is parsed back on use. A locked room maps to the general disconnect message.
        String[][] cases = {
                {"" + IRTEvent.IRoomEvent.JoinResult.JR_ERROR_LICENSE, "gs_join_webcast_err_license"},
                {"" + IRTEvent.IRoomEvent.JoinResult.JR_ERROR_IP_DENY, "gs_join_webcast_err_ip"},
                {"" + IRTEvent.IRoomEvent.JoinResult.JR_ERROR_LOCKED, "gs_net_disconnect"},
                {"" + IRTEvent.IRoomEvent.JoinResult.JR_ERROR_TOO_EARLY, "gs_join_webcast_err_too_early"},
        };
        for (String[] c : cases) {
            RTRoom.getIns().OnRoomJoin(Integer.parseInt(c[0]), 0, false);
            shadowOf(Looper.getMainLooper()).idle();
            // The resource name serves as the assertion message, so a failure names the case.
            assertEquals(c[1], str(c[1]), dialogMessage());
        }
        // a result the screen has no case for is a failed join too
        PlayerLive.getIns().onJoin(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str("gs_join_webcast_err_unknown"), dialogMessage());
        // too early also shows the live as not started
        assertEquals(str("gs_cast_status_notstart"), text(a, "gs_tv_topState"));
        dialogButton("gs_positiveButton");
        // The positive button on a join error finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void leaveReasonsShowTheirTips() throws Exception {
        LiveActivity a = live();
        // Expected messages are string ids resolved through ResManager. A time-up leave maps to
        // the unknown-reason tip.
        int[][] cases = {
                {IRTEvent.IRoomEvent.LeaveReason.LR_EJECTED, ResManager.getStringId("gs_leave_err_eject_tip")},
                {IRTEvent.IRoomEvent.LeaveReason.LR_DUPLICATE, ResManager.getStringId("gs_leave_other_place_login")},
                {IRTEvent.IRoomEvent.LeaveReason.LR_TIMESUP, ResManager.getStringId("gs_leave_unknow_reason")},
                {IRTEvent.IRoomEvent.LeaveReason.LR_CLOSED, ResManager.getStringId("gs_leave_err_close_tip")},
        };
        for (int[] c : cases) {
            RTRoom.getIns().OnRoomLeave(c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            // Each leave replaces the dialog message with its own tip.
            assertEquals(a.getString(c[1]), dialogMessage());
        }
        // the room closed: the live shows as ended
        assertEquals(str("gs_cast_status_end"), text(a, "gs_tv_topState"));
        // None of the tip reasons closes the screen by itself.
        assertFalse(a.isFinishing());
        // a normal leave closes the screen without a tip
        RTRoom.getIns().OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_NORMAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void netTypesGiveTheirPrompts() throws Exception {
        live();
        // EDGE maps to the 2G message, HSPA to 3G and LTE to 4G.
        int[][] cases = {
                {TelephonyManager.NETWORK_TYPE_EDGE, ResManager.getStringId("gs_net_2g")},
                {TelephonyManager.NETWORK_TYPE_HSPA, ResManager.getStringId("gs_net_3g")},
                {TelephonyManager.NETWORK_TYPE_LTE, ResManager.getStringId("gs_net_4g")},
        };
        for (int[] c : cases) {
            networkChanges(ConnectivityManager.TYPE_MOBILE, c[0]);
            assertEquals(RuntimeEnvironment.getApplication().getString(c[1]), dialogMessage());
            // Each prompt is dismissed before the next change, so every check reads that change's
            // own message.
            dialogButton("gs_positiveButton");
        }
        // the same type again asks nothing
        networkChanges(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        assertEquals(null, dialogMessage());
    }

    @Test
    public void hostVideoIsShown() throws Exception {
        LiveActivity a = live();
        View video = view(a, "videoLayout");
        hostVideo(16, 16);
        assertFalse(shown(a, "linLoadView"));
        // relDef is the placeholder inside the video layout, and it is hidden once a frame has
        // arrived.
        assertFalse(view(video, "relDef").isShown());
        assertEquals(16, ((GSVideoViewEx) view(video, "videoView")).getVideoWidth());
        // When the video is deactivated the placeholder comes back, and no new frame is needed for
        // that.
        hostVideoStops();
        assertTrue(view(video, "relDef").isShown());
    }

    @Test
    public void portraitShowsTitleStateAndVideo() throws Exception {
        room.subject = "Physics lesson one";
        WatchActivity a = joined(watchMode(1), WatchActivity.class);
        // The portrait title keeps 10 characters, "Physics le", then adds "...".
        assertEquals("Physics le...", text(a, "gs_watch_title"));
        RTRoom.getIns().OnRoomPublish(State.S_RUNNING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str("gs_cast_status_ing"), text(a, "gs_watch_state"));

        hostVideo(32, 18);
        assertFalse(shown(a, "gs_watch_video_def"));
        View v = view(a, "gs_watch_video_view");
        assertEquals(32, ((GSVideoViewEx) v).getVideoWidth());
        // the picture keeps the stream's shape across the width
        assertEquals(v.getWidth() * 18 / 32, v.getLayoutParams().height);
        hostVideoStops();
        assertTrue(shown(a, "gs_watch_video_def"));
    }

    @Test
    public void fullScreenWithPictureInPictureSwapDragAndBack() throws Exception {
        LiveActivity a = live();
        View video = view(a, "videoLayout");
        View doc = view(a, "docLayout");
        click(video, "gs_iv_full_screen");
        // Requesting landscape only records the request. rotate then delivers the landscape
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate("land");
        assertFalse(shown(a, "midTabs"));
        // the video fills the screen, the doc is the small picture
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        // In full screen the doc's small-picture frame is shown.
        assertTrue(view(doc, "doc_full_screen_small_rl").isShown());

        // swap: the doc fills the screen, the video becomes the small picture
        click(doc, "iv_pip_switch");
        assertFalse(view(doc, "doc_full_screen_small_rl").isShown());
        assertTrue(view(video, "iv_pip_switch").isShown());
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) video.getLayoutParams();
        int left = p.leftMargin;
        int top = p.topMargin;
        View pip = view(video, "rlVideoView");
        // A drag from (100,100) to (120,90) is 20 right and 10 up.
        touch(pip, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pip, MotionEvent.ACTION_MOVE, 120, 90);
        // The layout params are read again after the move, and the margins must have moved by the
        // same offsets.
        p = (RelativeLayout.LayoutParams) video.getLayoutParams();
        assertEquals(left + 20, p.leftMargin);
        assertEquals(top - 10, p.topMargin);

        // back leaves full screen
        click(a, "imgBack");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        rotate("port");
        // Back in portrait the tabs show again and the video loses its switch.
        assertTrue(shown(a, "midTabs"));
        assertFalse(view(video, "iv_pip_switch").isShown());
        assertEquals(null, dialogMessage());
    }

    @Test
    public void closeVideoKeepsTheSound() throws Exception {
        LiveActivity a = live();
        View video = view(a, "videoLayout");
        // Sound comes first, so the loading view is already hidden when the video is closed.
        hostSpeaks();
        hostVideo(16, 16);
        click(a, "imgMore");
        click(latestPopup().getContentView(), "txtCloseVideo");
        engineIdle();
        // Closing the video shows the no-video panel and the placeholder, while the loading view
        // stays hidden because the sound goes on.
        assertTrue(shown(a, "ll_have_no_video"));
        assertTrue(view(video, "relDef").isShown());
        assertFalse(shown(a, "linLoadView"));

        // The same menu item again turns the video back on, hiding both the panel and the
        // placeholder.
        click(a, "imgMore");
        click(latestPopup().getContentView(), "txtCloseVideo");
        engineIdle();
        assertFalse(shown(a, "ll_have_no_video"));
        assertFalse(view(video, "relDef").isShown());
    }

    @Test
    public void lineSwitchInPortraitAndLandscape() throws Exception {
        // Adds a second line, "backup", next to "local" before the screen opens.
        site.lines.add("backup");
        LiveActivity a = live();
        click(a, "imgMore");
        click(latestPopup().getContentView(), "lyNetSwitch");
        View panel = view(a, "gs_ly_idc");
        assertTrue(panel.isShown());
        ViewGroup lines = (ViewGroup) view(panel, "gs_idc_content_ly");
        // two lines with a divider between, the one in use marked
        assertEquals(3, lines.getChildCount());
        TextView local = (TextView) lines.getChildAt(0);
        assertEquals("local", local.getText().toString());
        // The line in use is marked by the colour #e43e36.
        assertEquals(Color.parseColor("#e43e36"), local.getCurrentTextColor());
        assertEquals("backup", ((TextView) lines.getChildAt(2)).getText().toString());
        // Picking a line closes the panel and makes it current in the room routine.
        lines.getChildAt(2).performClick();
        assertFalse(panel.isShown());
        assertEquals("backup", RTRoom.getIns().getRoutine().roomIDCGetCurrent());

        // in landscape the dark panel, with the new line marked
        click(view(a, "videoLayout"), "gs_iv_full_screen");
        rotate("land");
        click(a, "imgMore");
        click(latestPopup().getContentView(), "lyNetSwitch");
        View dark = view(a, "gs_black_idc_ly");
        assertTrue(dark.isShown());
        lines = (ViewGroup) view(dark, "gs_idc_content_ly");
        // The line picked in portrait, backup, is now the marked one.
        assertEquals(Color.parseColor("#e43e36"), ((TextView) lines.getChildAt(2)).getCurrentTextColor());
        lines.getChildAt(0).performClick();
        assertFalse(dark.isShown());
        assertEquals("local", RTRoom.getIns().getRoutine().roomIDCGetCurrent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void docFollowsThePages() throws Exception {
        LiveActivity a = live();
        View doc = view(a, "docLayout");
        View docView = view(doc, "docView");
        // Before any page arrives, the doc shows its placeholder.
        assertTrue(view(doc, "relDef").isShown());
        page(Color.RED);
        assertFalse(view(doc, "relDef").isShown());
        // The whole page is one colour, so the sampled pixel equals it.
        assertEquals(Color.RED, pixel(docView));
        // the host turns the page
        page(Color.BLUE);
        assertEquals(Color.BLUE, pixel(docView));
        // and closes the doc: the placeholder is back
        RTRoom.getIns().getDocEvent().onDocClosed(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(doc, "relDef").isShown());
    }

    @Test
    public void titleLiveStateAndIntroduction() throws Exception {
        // The room fields are set before live() so the screen reads them when it opens.
        room.subject = "Physics lesson one";
        room.description = "Waves and sound";
        room.speakerInfo = "Dr. Wu";
        LiveActivity a = live();
        // The live title keeps 8 characters, "Physics ", then adds "...".
        assertEquals("Physics ...", text(a, "gs_tv_title"));
        RTRoom.getIns().OnRoomPublish(State.S_RUNNING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str("gs_cast_status_ing"), text(a, "gs_tv_topState"));
        RTRoom.getIns().OnRoomPublish(State.S_PAUSED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str("gs_cast_status_pause"), text(a, "gs_tv_topState"));
        // Pausing shows both the paused state and the pause layout.
        assertTrue(shown(a, "live_pause_ly"));

        // The fourth tab shows the introduction and hides the doc.
        click(a, "lyTab4");
        assertTrue(shown(a, "introLayout"));
        assertEquals(str("gs_intro_description_webcast"), text(a, "tv_introdution_title"));
        assertEquals("Waves and sound", text(a, "tv_introdution"));
        // The plan row stays hidden.
        assertFalse(shown(a, "ll_plan"));
        assertEquals("Dr. Wu", text(a, "tv_speaker"));
        assertFalse(shown(a, "docLayout"));
    }

    @Test
    public void moreMenuHostItemsAndDiagnose() throws Exception {
        GSFastConfig config = watchMode(0);
        final List<View> clicked = new ArrayList<View>();
        // The extra item has a label, a red icon and a click handler that records the clicked
        // view.
        config.addExtraMoreItem(new GSMoreItem("分享", new ColorDrawable(Color.RED), clicked::add));
        LiveActivity a = joined(config, LiveActivity.class);
        click(a, "imgMore");
        PopupWindow menu = latestPopup();
        ViewGroup items = (ViewGroup) menu.getContentView();
        // The extra item is the menu's last row, with its label as the row's first child.
        ViewGroup row = (ViewGroup) items.getChildAt(items.getChildCount() - 1);
        assertEquals("分享", ((TextView) row.getChildAt(0)).getText().toString());
        // performClick returns true because a listener ran; the handler is called once and the
        // menu closes.
        assertTrue(row.performClick());
        assertEquals(1, clicked.size());
        assertFalse(menu.isShowing());

        // diagnose sends the log to the site
        click(a, "imgMore");
        click(latestPopup().getContentView(), "txtDiagnose");
        // Diagnose uploads in the background, so the test waits until exactly one upload reaches
        // the site.
        idleUntil(() -> site.getUploads().size() == 1);
        assertEquals("Android FastSdk Diagnose", site.getUploads().get(0).fields.get("desc"));
    }
}
