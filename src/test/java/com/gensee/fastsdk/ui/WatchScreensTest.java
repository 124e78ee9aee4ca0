/*
 * Drives the two watch screens under Robolectric. Each test opens LiveActivity (screen mode 0) or
 * WatchActivity (mode 1) through the base class's open or joined helpers, waits for the room to
 * answer, then checks what the views, dialogs and popups show and what clicks on them change.
 * Server events are injected by calling RTRoom's handlers directly. The main looper is idled
 * before views are read, because the room's answers come from background threads and are posted
 * back. Tests that rebuild the screen store the new controller in the shared field, because
 * tearDown destroys only the controller held there.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.portrait.WatchActivity;
import com.gensee.fastsdk.ui.view.CustomAmountDialog;
import com.gensee.fastsdk.ui.view.CustomCloseBtnDialog;
import com.gensee.fastsdk.ui.view.CustomInputDialog;
import com.gensee.fastsdk.ui.view.PopMore;
import com.gensee.fastsdk.ui.view.PopQuality;
import com.gensee.player.VideoRate;
import com.gensee.room.RTRoom;
import com.gensee.routine.Routine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The watch screens as the app opens them through PlayerLive.startLive, with the room joined at
 * the stub site and the Routine stand-in, and the dialogs and popups the viewer opens there.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest extends WatchTestBase {
    /**
     * isShown is true only when the view and every ancestor are VISIBLE and the view is attached
     * to a window, so a view hidden through its parent also counts as not visible.
     */
    private static boolean visible(View v) {
        return v.isShown();
    }

    /** The text of the popup's close/open video item (a row holding one TextView). */
    private static String videoItem(View menu) {
        // The txtCloseVideo id sits on the row, not on the label; the label is taken as the row's
        // first child, and the cast fails if that child is not a TextView.
        return ((TextView) ((ViewGroup) view(menu, "txtCloseVideo")).getChildAt(0)).getText().toString();
    }

    @Test
    public void liveScreenShowsTheJoinedRoom() throws Exception {
        // joined returns only after PlayerLive reports S_JOINED and the engine has drained its
        // queue, so every view checked below reflects the joined room.
        LiveActivity a = joined(watchMode(0), LiveActivity.class);
        assertTrue(visible(view(a, "titleLayout")));
        assertTrue(visible(view(a, "imgMore")));
        assertTrue(visible(view(a, "imgQuality")));
        assertTrue(visible(view(a, "videoView")));
        assertTrue(visible(view(a, "docLayout")));
        assertEquals(str("fs_doc"), text(view(a, "midTabs"), "btnTab1"));
        assertTrue(visible(view(a, "btnTab2")));
        assertTrue(visible(view(a, "btnTab3")));
        assertFalse(visible(view(a, "gs_no_content")));
        // no stream yet: the video area waits
        assertTrue(visible(view(a, "linLoadView")));

        // hostStarts hands S_RUNNING to the room's publish handler and waits for the engine; that
        // is what turns the title's state text into the in-progress string.
        hostStarts();
        assertEquals(str("gs_cast_status_ing"), text(view(a, "titleLayout"), "gs_tv_topState"));
        assertTrue(visible(view(a, "gs_tv_topState")));
        // the host speaks: the sound replaces the waiting, the video area shows the audio picture
        RTRoom.getIns().getAudioEvent().onAudioSpeakerLevel((short) 50);
        // The speaker-level callback posts its view changes to the main thread, so without this
        // idle linLoadView would still be showing when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(visible(view(a, "linLoadView")));
        assertTrue(visible(view(a, "gs_vd_audio_def")));
    }

    @Test
    public void watchScreenShowsTheJoinedRoom() throws Exception {
        WatchActivity a = joined(watchMode(1), WatchActivity.class);
        assertTrue(visible(view(a, "gs_watch_video_view")));
        // Unlike the live screen, this screen hides its loading view right after the join and
        // shows the default video picture instead.
        assertFalse(visible(view(a, "gs_linLoadView")));
        assertTrue(visible(view(a, "gs_watch_video_def")));
        // the site offers Alipay rewards
        assertTrue(visible(view(a, "gs_watch_reward_iv")));
        // The exit overlay stays hidden while the room is open; backAfterJoiningAsksBeforeLeaving
        // shows it appearing once the viewer leaves.
        assertFalse(visible(view(a, "gs_exit_rel")));

        hostStarts();
        assertEquals(str("gs_cast_status_ing"), text(a.getWindow().getDecorView(), "gs_watch_state"));
    }

    @Test
    public void restoredWatchScreenKeepsOneFragment() throws Exception {
        // The intent is copied before the controller is destroyed, so the rebuilt activity gets
        // the same extras that startLive put in.
        Intent intent = new Intent(joined(watchMode(1), WatchActivity.class).getIntent());
        Bundle state = new Bundle();
        // The bundle is filled in the order Android uses when it kills a screen: pause, stop, save
        // state, then destroy.
        controller.pause().stop().saveInstanceState(state).destroy();
        // restored on a mobile network: the screen asks before it joins again
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // setup(state) hands the saved bundle to the new activity's creation. The new controller
        // replaces the old one, so tearDown destroys the screen that is still alive.
        controller = Robolectric.buildActivity(WatchActivity.class, intent).setup(state);
        BaseWatchActivity a = controller.get();
        // Exactly one child shows that the restored fragment was not added a second time next to a
        // freshly made one.
        assertEquals(1, ((ViewGroup) view(a, "gs_main_content_ly")).getChildCount());
        // the screen's callbacks reach the fragment that is shown
        a.updateTitle("Lesson 2");
        assertEquals("Lesson 2", text(a, "gs_watch_title"));
    }

    @Test
    public void watchScreenRecreatedJoinsAgain() throws Exception {
        joined(watchMode(1), WatchActivity.class);
        // e.g. the system's dark mode switched: the screen is made anew and joins again
        controller.recreate();
        idleUntil(() -> PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED);
        // One child again shows that the remade screen did not stack a second fragment.
        assertEquals(1, ((ViewGroup) view(controller.get(), "gs_main_content_ly")).getChildCount());
    }

    @Test
    public void mobileNetworkAsksBeforeJoining() throws Exception {
        // EDGE is a 2G subtype, so the prompt's message is expected to be the gs_net_2g warning.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // "333" is the room's right password, so only the mobile-network prompt stands between the
        // screen and the join.
        LiveActivity a = open(watchMode(0), LiveActivity.class, "333");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomCloseBtnDialog);
        assertTrue(d.isShowing());
        View v = d.getWindow().getDecorView();
        assertFalse(visible(view(v, "gs_title")));
        assertFalse(visible(view(v, "gs_iv_close_dialog")));
        assertEquals(str("gs_net_2g"), text(v, "gs_message"));
        assertEquals(str("gs_exit"), text(v, "gs_negativeButton"));
        assertEquals(str("gs_continues"), text(v, "gs_positiveButton"));
        assertTrue(visible(view(v, "gs_iv_bottom_center")));
        // Nothing has joined yet: the screen holds the join back until the viewer answers the
        // prompt.
        assertEquals(PlayerLive.S_IDLE, PlayerLive.getIns().getLiveStatus());

        // Continue dismisses the prompt and lets the join go ahead, while the screen stays open.
        view(v, "gs_positiveButton").performClick();
        assertFalse(d.isShowing());
        idleUntil(() -> PlayerLive.getIns().getLiveStatus() == 3);
        assertFalse(a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsErrorThatClosesTheScreen() throws Exception {
        // "wrong" does not match the room's joinPwd "333" set in setUp, so the site refuses the
        // join.
        LiveActivity a = open(watchMode(0), LiveActivity.class, "wrong");
        // The error dialog only appears after the site's refusal arrives from a background thread,
        // so the test polls for it instead of reading it at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View v = d.getWindow().getDecorView();
        assertEquals(str("gs_join_webcast_err_password"), text(v, "gs_message"));
        assertEquals(str("gs_i_known"), text(v, "gs_positiveButton"));
        // The error takes the one-button form: the negative button and the bottom-center divider
        // are both hidden.
        assertFalse(visible(view(v, "gs_negativeButton")));
        assertFalse(visible(view(v, "gs_iv_bottom_center")));

        view(v, "gs_positiveButton").performClick();
        assertFalse(d.isShowing());
        // Acknowledging the error finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAfterJoiningAsksBeforeLeaving() throws Exception {
        WatchActivity a = joined(watchMode(1), WatchActivity.class);
        // After a join, back does not finish the screen; it shows a confirmation dialog first.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View v = d.getWindow().getDecorView();
        assertEquals(str("gs_exit_webcast"), text(v, "gs_message"));
        assertEquals(str("gs_cancel"), text(v, "gs_negativeButton"));
        assertEquals(str("gs_exit"), text(v, "gs_positiveButton"));
        view(v, "gs_negativeButton").performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // The second back press shows a new dialog, which is now the latest one ShadowDialog
        // recorded.
        v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        view(v, "gs_positiveButton").performClick();
        assertTrue(a.isFinishing());
        // While it finishes, the screen shows its exit overlay, which was hidden before leaving.
        assertTrue(visible(view(a, "gs_exit_rel")));
    }

    @Test
    public void moreMenuOpensFromTheTitleBar() throws Exception {
        LiveActivity a = joined(watchMode(0), LiveActivity.class);
        // click fails the test unless performClick reports that a click listener ran, then idles
        // the looper so the popup is shown.
        click(a, "imgMore");
        PopupWindow p = latestPopup();
        assertTrue(p instanceof PopMore);
        assertTrue(p.isShowing());
        View v = p.getContentView();
        assertEquals(str("gs_close_video"), videoItem(v));
        assertTrue(visible(view(v, "txtDiagnose")));
        // This label is compared with a literal string rather than through str, so it depends on
        // the text in the layout itself.
        assertEquals("设备诊断", text(v, "txtDiagnose"));

        // closing the video closes the menu; the next menu offers to open it again
        view(v, "txtCloseVideo").performClick();
        assertFalse(p.isShowing());
        // Each click builds a new menu; latestPopup then returns that newer instance, whose item
        // has switched to the open-video text.
        click(a, "imgMore");
        v = latestPopup().getContentView();
        assertEquals(str("gs_open_video"), videoItem(v));
    }

    @Test
    public void qualityChosenInTheMenuReachesTheEngine() throws Exception {
        LiveActivity a = joined(watchMode(0), LiveActivity.class);
        click(a, "imgQuality");
        PopupWindow p = latestPopup();
        assertTrue(p instanceof PopQuality);
        assertTrue(p.isShowing());
        View v = p.getContentView();
        assertEquals("标清", text(v, "tv_sd"));
        assertEquals("高清", text(v, "tv_hd"));

        // ll_sd is the clickable row around tv_sd; clicking it closes the popup and sets the rate.
        view(v, "ll_sd").performClick();
        assertFalse(p.isShowing());
        // imgQuality stays selected while the low rate is chosen, and the second half of the test
        // checks that choosing HD clears it again.
        assertTrue(view(a, "imgQuality").isSelected());
        Routine engine = (Routine) RTRoom.getIns().getRoutine();
        // The engine keeps the rate as a VideoRate ordinal, so ordinals are compared: sd maps to
        // RATE_LOW and hd to RATE_NORMAL.
        assertEquals(VideoRate.RATE_LOW.ordinal(), engine.getVideoRate());

        click(a, "imgQuality");
        view(latestPopup().getContentView(), "ll_hd").performClick();
        assertFalse(view(a, "imgQuality").isSelected());
        assertEquals(VideoRate.RATE_NORMAL.ordinal(), engine.getVideoRate());
    }

    @Test
    public void chatButtonOpensTheInputDialog() throws Exception {
        LiveActivity a = joined(watchMode(0), LiveActivity.class);
        // the chat button of the video's float bar
        click(a, "gs_iv_float_chat");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomInputDialog);
        assertTrue(d.isShowing());
        View v = d.getWindow().getDecorView();
        assertEquals("说点什么…", ((TextView) view(v, "gs_edt_chat")).getHint().toString());
        assertEquals("发送", text(v, "gs_tv_send"));

        ((TextView) view(v, "gs_edt_chat")).setText("hello");
        // Sending a non-empty text closes the dialog; where the message goes afterwards is not
        // checked here.
        view(v, "gs_tv_send").performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void otherAmountOpensTheAmountDialog() throws Exception {
        GSFastConfig config = watchMode(1);
        // Fixed amounts are in hundredths: 100 is shown as ¥1.00 and 500 as ¥5.00.
        config.setFixedMoneyArray(new int[]{100, 500});
        WatchActivity a = joined(config, WatchActivity.class);
        click(a, "gs_watch_reward_iv");
        assertTrue(visible(view(a, "gs_reward_root_view")));
        assertEquals("¥1.00", text(a.getWindow().getDecorView(), "gs_tv_sum1"));
        assertEquals("¥5.00", text(a.getWindow().getDecorView(), "gs_tv_sum5"));
        // With only two fixed amounts given, the third slot is hidden.
        assertFalse(visible(view(a, "gs_rl_sum10")));
        // Choosing a custom sum closes the reward panel before the amount dialog opens.
        click(a, "gs_tv_custom_sum");
        assertFalse(visible(view(a, "gs_reward_root_view")));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomAmountDialog);
        assertTrue(d.isShowing());
        View v = d.getWindow().getDecorView();
        assertEquals("请输入金额", ((TextView) view(v, "gs_edt_amount")).getHint().toString());
        assertEquals("支付宝支付", text(v, "gs_tv_amount_commit"));
    }
}
