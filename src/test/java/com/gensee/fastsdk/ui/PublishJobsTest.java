/*
 * Robolectric tests of the host's publish screens, opened from PlayerLive.startLive as account
 * "host" against a StubSite room that carries an extra line "north", with a front and a back
 * camera registered in ShadowCamera. start() launches the activity from the intent startLive
 * fires; open() also delivers the preview texture and waits until the engine and the room's user
 * thread have finished the join's own work. Tests press views through click() and the dialog
 * helpers, while other users and the server are played by calling RTRoom's event interfaces
 * directly. Because the engine answers on its own thread, until() keeps idling the main looper
 * until a condition holds.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.landscape.LandscapePubActivity;
import com.gensee.fastsdk.ui.portrait.PublishActivity;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.hongbao.TipInfo;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.UserInfo;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.ConnectedCameraShadow;
import com.gensee.view.beauty.GSTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The host's jobs on the publish screens, driven through the views; the other people in the room
 * and the server are played through the IRTEvent interfaces of RTRoom's modules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectedCameraShadow.class)
public class PublishJobsTest {
    /**
     * Camera ids, used both to register the cameras and to compare against the last camera opened.
     */
    private static final int BACK = 0;
    private static final int FRONT = 1;
    private StubSite site;
    /**
     * Null until start() runs; tearDown uses that to tell whether a screen was opened.
     */
    private ActivityController<? extends BasePubLiveActivity> controller;
    private BasePubLiveActivity activity;
    /**
     * The publish fragment that holds every view the tests press and read.
     */
    private BasePubFragment f;

    @Before
    public void setUp() throws Exception {
        // Clears cameras registered by earlier tests before adding the two used here.
        ShadowCamera.clearCameraInfo();
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        site = new StubSite(0);
        StubSite.Room room = site.addRoom("12345678");
        room.account = "host";
        room.accountPwd = "888";
        // The extra line gives the line switch tests a second entry beside the site's own.
        site.lines.add("north");
        site.start();
        // a new device: nothing remembered from other tests
        ReflectionHelpers.setStaticField(PreferUtil.class, "ins", null);
    }

    @After
    public void tearDown() throws Exception {
        // Tests that have already destroyed the screen are skipped here, since the activity would
        // otherwise be destroyed twice.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // the leave runs on the engine thread and queues the room's release there
        engineIdle();
        engineIdle();
        site.stop();
    }

    /**
     * Same marker-routine idea as in the room tests: the routine's answer arrives only after
     * earlier engine work, and only its arrival is checked.
     */
    private static void engineIdle() throws InterruptedException {
        final BlockingQueue<Boolean> idle = new LinkedBlockingQueue<Boolean>();
        RTRoom.getIns().getRoutine().createRTRoutine("", new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) { idle.add(ret); }
        });
        assertNotNull(idle.poll(30, TimeUnit.SECONDS));
    }

    private static void addCamera(int id, int facing, int orientation) {
        // The orientation values let each camera's preview rotate the way a real front or back
        // camera would.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void idle() {
        // Runs tasks due now without advancing the clock; timed tests use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the engine answers on its own thread). */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Idles once before the first check so pending UI work is applied first; each retry sleeps
        // 10 ms to give the engine thread time to post.
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** Opens the publish screen from startLive as the host and waits for the camera preview. */
    private void open(int mode, Class<? extends BasePubLiveActivity> cls) throws InterruptedException {
        // Password "888" matches the room's accountPwd, so the host login succeeds.
        start(mode, cls, "888");
        textureAvailable();
        // The start button appears only once the camera preview is ready.
        until("the host's camera never got ready", () -> f.btn_start_live.getVisibility() == View.VISIBLE);
        // the join's own requests (mic, tip total) are answered, and my own user is handled on the
        // room's user thread, before the test plays the room
        engineIdle();
        final BlockingQueue<Boolean> users = new LinkedBlockingQueue<Boolean>();
        // A marker task on the room's pool; when it runs, the user work queued before it has been
        // handled.
        RTRoom.getIns().postPool(() -> users.add(true));
        assertNotNull(users.poll(30, TimeUnit.SECONDS));
        // Lets the UI posts from that work run before the test continues.
        idle();
    }

    /**
     * The password is a parameter so the refused-join test can pass a wrong one.
     */
    private void start(int mode, Class<? extends BasePubLiveActivity> cls, String pwd) {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("teacher");
        p.setLoginAccount("host");
        p.setLoginPwd(pwd);
        // Publish mode turns startLive toward the publish screen; the screen mode picks portrait
        // or landscape.
        GSFastConfig config = new GSFastConfig().setPublish(true);
        config.setPublishScreenMode(mode);
        Application app = RuntimeEnvironment.getApplication();
        PlayerLive.getIns().startLive(app, config, p);
        // startLive is given the Application, so the screen is built from the intent it started;
        // setup() runs it through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        f = activity.basePubFragment;
    }

    private void portrait() throws InterruptedException {
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, PublishActivity.class);
    }

    /** The system: the preview's texture is ready once the view is on the screen. */
    private void textureAvailable() {
        ((GSTextureView) f.getLocalVideoView().getChildAt(0)).onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
    }

    private View view(String id) {
        // Ids are looked up by resource name through ResManager inside the fragment's view.
        return f.getView().findViewById(ResManager.getId(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String str(String name) {
        return activity.getString(ResManager.getStringId(name));
    }

    private static void click(View v) {
        // performClick would also fire on a hidden view, so visibility is asserted first; a true
        // return shows a click listener is set.
        assertEquals(View.VISIBLE, v.getVisibility());
        assertTrue(v.performClick());
        idle();
    }

    /** The dialog on the screen, its message and a tap on one of its buttons. */
    private static Dialog dialog() {
        // getLatestDialog can return a dialog that has been dismissed, so the showing check makes
        // the helpers fail on a stale one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String dialogText(String id) {
        return ((TextView) dialog().findViewById(ResManager.getId(id))).getText().toString();
    }

    private static void clickDialog(String button) {
        click(dialog().findViewById(ResManager.getId(button)));
    }

    private static String toast() {
        // Reads the latest toast's view as a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The rows of the chat list as the screen shows them. */
    private List<String> chatRows() {
        ListView lv = f.mChatHolder.getLvChat();
        // The chat list has header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // counts only the message rows.
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) lv.getAdapter();
        ListAdapter adapter = wrapper.getWrappedAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated afresh from the adapter rather than read from the screen, so
            // rows scrolled out of view count too.
            View row = adapter.getView(i, null, lv);
            rows.add(((TextView) row.findViewById(ResManager.getId("gs_tv_msg_content"))).getText().toString());
        }
        return rows;
    }

    private void untilRow(final String row) throws InterruptedException {
        // Rows read like "student hello": the sender's name, a space, then the text, for users
        // other than me.
        until("no chat row " + row, () -> chatRows().contains(row));
    }

    /** Another user joins the room and says something in the public chat. */
    private static void studentSays(String text) {
        UserInfo student = new UserInfo();
        // User 2000 joins before speaking so the chat has a known sender; the message id "m-" plus
        // the text keeps different texts apart.
        student.setId(2000);
        student.setName("student");
        RTRoom.getIns().OnRoomUserJoin(student);
        RTRoom.getIns().getChatEvent().onChatMessage(2000, IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal(), text, 0,
                "student", "0", "m-" + text);
    }

    private static IRTEvent.ITipInfoEvent tipServer() {
        // The hongbao event is cast to ITipInfoEvent so tests can play the tip server.
        return (IRTEvent.ITipInfoEvent) RTRoom.getIns().getHongbaoEvent();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void startLivePublishesRecordsAndAnnouncesTheHost() throws Exception {
        portrait();
        // Before the start button is pressed the host is joined and previewing but not yet live.
        assertTrue(RTLive.getIns().getSelf().IsHost());
        assertTrue(shadowOf(f.getLocalVideoView().getCamera()).isPreviewing());
        assertFalse(RTLive.getIns().isLiveStart());

        click(f.btn_start_live);
        assertEquals(View.GONE, f.btn_start_live.getVisibility());
        until("not live", () -> RTLive.getIns().isLiveStart());
        // Going live adds a chat row: the host's name followed by the host-join notice.
        untilRow("teacher" + str("gs_chat_host_join"));
    }

    @Test
    public void publishTimerShowsTheLiveTime() throws Exception {
        portrait();
        // Before the live starts, a second of UI time still shows a zero clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:00", text("gs_live_started_time"));
        // Wall time is taken before the click, so the shown seconds can never exceed the real
        // seconds passed; e.g. 00:00:02 needs at least 2 s.
        long start = System.currentTimeMillis();
        click(f.btn_start_live);
        until("not live", () -> RTLive.getIns().isLiveStart());
        // the engine counts the live's seconds (real time); the screen asks it once a second
        until("the timer stood still", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !"00:00:00".equals(text("gs_live_started_time"));
        });
        String shown = text("gs_live_started_time");
        // substring(6) is the seconds field; this holds while the wait stays under a minute.
        assertTrue(shown, shown.startsWith("00:00:")
                && Integer.parseInt(shown.substring(6)) <= (System.currentTimeMillis() - start) / 1000);
    }

    @Test
    public void leavingTheScreenPausesThePreviewAndReturningResumesIt() throws Exception {
        portrait();
        GSTextureView texture = (GSTextureView) f.getLocalVideoView().getChildAt(0);
        Camera front = f.getLocalVideoView().getCamera();

        controller.pause().stop();
        // Stopping takes the preview view off the screen.
        assertEquals(0, f.localvideoview_rl.getChildCount());
        // the system: the texture goes with the detached view, and the camera with it
        texture.onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        assertTrue(shadowOf(front).isReleased());

        controller.restart().resume();
        assertEquals(f.getLocalVideoView(), f.localvideoview_rl.getChildAt(0));
        textureAvailable();
        until("the preview did not come back", () -> f.getLocalVideoView().getCamera() != null
                && shadowOf(f.getLocalVideoView().getCamera()).isPreviewing());
        // Returning opens a new camera object rather than reusing the released one.
        assertNotSame(front, f.getLocalVideoView().getCamera());
    }

    @Test
    public void fiveMinutesInTheBackgroundCloseTheScreen() throws Exception {
        portrait();
        controller.pause().stop();
        CountDownTimer timer = f.backgroudCount;
        // The background timer runs for 300000 ms, five minutes.
        assertEquals(5 * 60 * 1000, shadowOf(timer).getMillisInFuture());
        controller.restart().resume();
        // back in time: the timer is off, and an end already on its way is ignored
        assertTrue(shadowOf(timer).isCancelled());
        // invokeFinish calls onFinish even on a cancelled timer; the screen must ignore it and
        // stay open.
        shadowOf(timer).invokeFinish();
        assertFalse(activity.isFinishing());

        controller.pause().stop();
        // A second stop sets a new timer in backgroudCount, so it is read again here.
        shadowOf(f.backgroudCount).invokeFinish();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the screen leaves the room.
        assertFalse(RTLive.getIns().isJoin());
    }

    @Test
    public void micButtonClosesAndOpensTheMic() throws Exception {
        portrait();
        // the first join opens the mic; the engine's answer is remembered for the next join
        until("mic not opened at the join", () -> PreferUtil.getIns().getInt("MIC_STATUS") == 1);
        // A selected mic button means the mic is closed.
        assertFalse(f.iv_mic.isSelected());
        click(f.iv_mic);
        until("mic not closed", () -> f.iv_mic.isSelected());
        assertEquals(str("gs_audio_closed"), toast());
        click(f.iv_mic);
        until("mic not opened", () -> !f.iv_mic.isSelected());
        assertEquals(str("gs_audio_opened"), toast());
        assertEquals(1, PreferUtil.getIns().getInt("MIC_STATUS"));
    }

    @Test
    public void cameraButtonSwitchesToTheBackCamera() throws Exception {
        portrait();
        Camera front = f.getLocalVideoView().getCamera();
        click(f.iv_switch);
        // The front camera is the one opened first, so a last-opened id of BACK shows the switch
        // happened.
        until("no back camera", () -> ShadowCamera.getLastOpenedCameraId() == BACK);
        assertTrue(shadowOf(front).isReleased());
        assertTrue(shadowOf(f.getLocalVideoView().getCamera()).isPreviewing());
    }

    @Test
    public void tapOnThePreviewFocusesTheCamera() throws Exception {
        portrait();
        Camera camera = f.getLocalVideoView().getCamera();
        Camera.Parameters params = camera.getParameters();
        // Allows one focus area and auto focus, so a tap has something to focus with.
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);

        // A tap at (100, 100): a down and an up 10 ms later, sent to the preview's container.
        f.localvideoview_rl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        f.localvideoview_rl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        assertEquals(1, camera.getParameters().getFocusAreas().size());
    }

    @Test
    public void beautyButtonSwitchesTheBeautyFilter() throws Exception {
        portrait();
        // The beauty flag is reached by reflection through mVideoCapture and mBeauty.
        Object beauty = ReflectionHelpers.getField(ReflectionHelpers.getField(f.getLocalVideoView(), "mVideoCapture"), "mBeauty");
        assertTrue((Boolean) ReflectionHelpers.getField(beauty, "bBeautyOpen"));
        click(f.iv_beauty);
        // A selected button means the filter is off; it starts on.
        assertTrue(f.iv_beauty.isSelected());
        assertFalse((Boolean) ReflectionHelpers.getField(beauty, "bBeautyOpen"));
        click(f.iv_beauty);
        assertTrue((Boolean) ReflectionHelpers.getField(beauty, "bBeautyOpen"));
    }

    @Test
    public void userCountFollowsTheRoom() throws Exception {
        portrait();
        // The host alone counts 1 right after the join.
        until("no count", () -> "1".equals(f.tv_room_users.getText().toString()));
        // The room's "user.real.count" setting replaces the shown count.
        RTRoom.getIns().OnSettingSet("user.real.count", 42);
        until("count not shown", () -> "42".equals(f.tv_room_users.getText().toString()));
    }

    @Test
    public void portraitChatShowsTheRoomAndSendsTheHostsMessage() throws Exception {
        portrait();
        studentSays("hello");
        untilRow("student hello");

        click(f.iv_chat);
        ((EditText) dialog().findViewById(ResManager.getId("gs_edt_chat"))).setText("hi all");
        Dialog input = dialog();
        clickDialog("gs_tv_send");
        assertFalse(input.isShowing());
        // My own rows carry the gs_chat_me label in place of a name.
        untilRow(str("gs_chat_me") + " hi all");
    }

    @Test
    public void landscapeChatShowsTheRoomAndHides() throws Exception {
        open(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE, LandscapePubActivity.class);
        // The landscape screen asks for the user's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        studentSays("hello");
        untilRow("student hello");
        ListView lv = f.mChatHolder.getLvChat();
        // The close button toggles both the chat list and the chat button; a second tap brings
        // both back.
        click(f.iv_close_chat);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(View.GONE, f.iv_chat.getVisibility());
        click(f.iv_close_chat);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.VISIBLE, f.iv_chat.getVisibility());
    }

    @Test
    public void hostMutesAndEjectsAUserWithBroadcastNotices() throws Exception {
        portrait();
        studentSays("hello");
        untilRow("student hello");
        ListView lv = f.mChatHolder.getLvChat();
        // The first message row sits right after the header views.
        int row = lv.getHeaderViewsCount();

        lv.performItemClick(null, row, 0);
        assertEquals(str("gs_role_normal_user"), dialogText("gs_message"));
        assertEquals("student", dialogText("gs_message_2"));
        // For a normal user the negative button mutes; a confirm dialog follows, then a notice row
        // reaches the chat.
        clickDialog("gs_negativeButton"); // mute
        assertEquals(str("gs_disable_somebody_chat"), dialogText("gs_message"));
        clickDialog("gs_positiveButton");
        untilRow("student" + str("gs_chat_is_disable_to_chat"));

        lv.performItemClick(null, row, 0);
        // The positive button ejects, again behind a confirm dialog.
        clickDialog("gs_positiveButton"); // eject
        assertEquals(str("gs_remove_somebody"), dialogText("gs_message"));
        clickDialog("gs_positiveButton");
        untilRow("student" + str("gs_chat_is_kicked_out"));
    }

    @Test
    public void tipTotalComesFromTheServer() throws Exception {
        portrait();
        // The tip entry is visible right after the join in this setup.
        assertEquals(View.VISIBLE, f.gs_ly_tip_mount.getVisibility());
        tipServer().onTipQueryTotalAmount(0, 12345);
        // Amounts are in hundredths: 12345 shows as 123.45.
        until("no total", () -> "123.45".equals(text("gs_tv_out_total")));
    }

    @Test
    public void tipBoardListsTheTopTippers() throws Exception {
        portrait();
        click(f.gs_ly_tip_mount);
        View board = view("gs_tipboard_view");
        assertEquals(View.VISIBLE, board.getVisibility());
        tipServer().onTipQueryTopList(0, new TipInfo[]{tip(7, "ann", 300), tip(8, "bob", 1000), tip(7, "ann", 900)});
        // ListView.getCount includes header views, so this only checks that rows have arrived.
        until("no rows", () -> ((ListView) view("gs_lv_tip_board")).getCount() > 2);
        ListView lv = (ListView) view("gs_lv_tip_board");
        View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals("ann", ((TextView) first.findViewById(ResManager.getId("gs_tv_tip_name"))).getText().toString());
        // Ann's two tips, 300 + 900 = 1200, show as one row at 12.00, above bob's 1000 (10.00).
        assertEquals("12.00", ((TextView) first.findViewById(ResManager.getId("gs_tv_tip_mount"))).getText().toString());
        // The loading view is gone once the list has arrived.
        assertEquals(View.GONE, view("rl_tip_loading").getVisibility());
        click(view("gs_tip_borad_back"));
        assertEquals(View.GONE, board.getVisibility());
    }

    private static TipInfo tip(long userId, String name, int total) {
        TipInfo t = new TipInfo();
        t.setUserId(userId);
        t.setUserName(name);
        t.setTotal(total);
        return t;
    }

    @Test
    public void aTipIsAnnouncedInTheChatAndAsRewardDanmaku() throws Exception {
        portrait();
        RewardResult tip = new RewardResult();
        tip.setName("ann");
        tip.setTotal(10000);
        // The displayed total comes from the notify's second argument: 25000 shows as 250.00.
        tipServer().onTipNotify(tip, 25000);
        untilRow("ann" + str("gs_tip_tiped"));
        until("no total", () -> "250.00".equals(text("gs_tv_out_total")));
        DanmakuView danmaku = (DanmakuView) view("gs_danmukuView");
        // The same announcement appears once in the chat and once as a danmaku item.
        until("no danmaku", () -> danmaku.getDanmakus().size() == 1);
        assertEquals("ann" + str("gs_tip_tiped"), danmaku.getDanmakus().get(0).text.toString());
    }

    @Test
    public void portraitLineSwitch() throws Exception {
        portrait();
        click(f.iv_more);
        click(f.iv_change_line);
        View panel = view("gs_ly_idc");
        assertEquals(View.VISIBLE, panel.getVisibility());
        android.view.ViewGroup lines = (android.view.ViewGroup) panel.findViewById(ResManager.getId("gs_idc_content_ly"));
        // The site's added line "north" is the last entry in the panel.
        TextView north = (TextView) lines.getChildAt(lines.getChildCount() - 1);
        assertEquals("north", north.getText().toString());
        // In portrait, tapping a line switches at once and closes the panel.
        click(north);
        assertEquals("north", GSLive.getIns().roomIDCGetCurrent());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void landscapeLineSwitch() throws Exception {
        open(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE, LandscapePubActivity.class);
        click(f.iv_more);
        click(f.iv_change_line_land);
        View panel = view("gs_idc_ly");
        assertEquals(View.VISIBLE, panel.getVisibility());
        android.view.ViewGroup lines = (android.view.ViewGroup) panel.findViewById(ResManager.getId("gs_idc_content_ly"));
        // Two lines are listed, and the current one is pre-selected.
        assertEquals(2, lines.getChildCount());
        assertTrue(lines.getChildAt(0).isSelected());
        click(lines.getChildAt(1));
        // In landscape the tap only selects; the switch happens on the confirm button.
        click(panel.findViewById(ResManager.getId("gs_idc_sure_btn")));
        assertEquals("north", GSLive.getIns().roomIDCGetCurrent());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void reportBugSendsTheLogToTheSite() throws Exception {
        portrait();
        click(f.iv_more);
        click(f.iv_report_bug);
        // The report sends one upload to the site, carrying a zip.
        until("no upload", () -> site.getUploads().size() == 1);
        assertNotNull(site.getUploads().get(0).zip);
    }

    @Test
    public void anotherUsersAppShareIsEndedAfterACountdown() throws Exception {
        portrait();
        // User 2000, not the host, begins an app share; the host is asked what to do.
        RTRoom.getIns().getAsEvent().onAsBegin(2000);
        until("no dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(str("gs_as_other_begin"), dialogText("gs_message"));
        // The negative button lets the share run and shows the share banner.
        clickDialog("gs_negativeButton"); // let it run
        assertEquals(View.VISIBLE, f.gs_ly_have_an_as_on.getVisibility());

        click(f.gs_tv_stop_as);
        clickDialog("gs_positiveButton"); // end it
        assertEquals(View.GONE, f.gs_ly_have_an_as_on.getVisibility());
        // After 300 ms the countdown shows 3; two more seconds bring 1; one more second hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, f.gs_ly_counter_down.getVisibility());
        assertEquals("3", f.tv_counter_down.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", f.tv_counter_down.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, f.gs_ly_counter_down.getVisibility());
        // the engine's end comes back to the screen
        engineIdle();
        idle();
        // The engine's end-of-share reply does not bring the banner back.
        assertEquals(View.GONE, f.gs_ly_have_an_as_on.getVisibility());
    }

    @Test
    public void exitAsksAndLeaves() throws Exception {
        portrait();
        click(view("gs_gs_iv_exit"));
        assertEquals(str("gs_exit_webcast"), dialogText("gs_message"));
        // The negative button cancels the exit and the screen stays open.
        clickDialog("gs_negativeButton");
        assertFalse(activity.isFinishing());

        click(view("gs_gs_iv_exit"));
        clickDialog("gs_positiveButton");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(RTLive.getIns().isJoin());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aRefusedJoinAndTheHostsEjectionEndTheScreenAfterTheirMessage() throws Exception {
        // A wrong password makes the join fail; its error dialog ends the screen when confirmed.
        start(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, PublishActivity.class, "wrong");
        until("no error", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(str("gs_join_webcast_err_password"), dialogText("gs_message"));
        clickDialog("gs_positiveButton");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // The same test then reopens as the host to check the ejection notice.
        portrait();
        // A leave with reason LR_EJECTED shows the ejection notice, and confirming it ends the
        // screen.
        RTRoom.getIns().OnRoomLeave(IRTEvent.IRoomEvent.LeaveReason.LR_EJECTED);
        until("no notice", () -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(str("gs_leave_err_eject_tip"), dialogText("gs_message"));
        clickDialog("gs_positiveButton");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reconnectingToALiveRoomPublishesAgainWithoutTheStart() throws Exception {
        portrait();
        click(f.btn_start_live);
        untilRow("teacher" + str("gs_chat_host_join"));
        // Reconnecting drops the joined state until the room reports the join again.
        RTRoom.getIns().OnRoomReconnecting();
        until("still joined", () -> !RTLive.getIns().isJoin());
        // The rejoin, with my own id, is reported to the room as from the server.
        RTRoom.getIns().OnRoomJoin(0, RTLive.getIns().getSelf().getId(), false);
        until("no second notice", () -> chatRows().size() == 2);
        // The rejoin adds a second, identical host-join row.
        assertEquals(chatRows().get(0), chatRows().get(1));
        engineIdle();
        idle();
        // The screen publishes again on its own: the start button stays hidden and the live is on.
        assertEquals(View.GONE, f.btn_start_live.getVisibility());
        assertTrue(RTLive.getIns().isLiveStart());
    }

    @Test
    public void theUserDialogFollowsTheUsersRoleAndMute() throws Exception {
        portrait();
        UserInfo muted = new UserInfo();
        muted.setId(3000);
        muted.setName("quiet");
        muted.setChatMute(true);
        UserInfo presenter = new UserInfo();
        presenter.setId(4000);
        presenter.setName("guest");
        presenter.setRole(UserInfo.RT_ROLE_PRESENTOR);
        // Each user joins before speaking; the role string sent with the chat is the user's own
        // role.
        for (UserInfo u : new UserInfo[]{muted, presenter}) {
            RTRoom.getIns().OnRoomUserJoin(u);
            RTRoom.getIns().getChatEvent().onChatMessage(u.getId(), IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal(),
                    "hi", 0, u.getName(), String.valueOf(u.getRole()), "m" + u.getId());
        }
        untilRow("guest hi");
        ListView lv = f.mChatHolder.getLvChat();
        // Rows in order: quiet, guest, the notice that quiet may chat again, then my own message.
        int row = lv.getHeaderViewsCount();

        // a muted user is let speak again at once
        lv.performItemClick(null, row, 0);
        // For a muted user the negative button reads enable-chat and unmutes at once, with no
        // confirm.
        assertEquals(str("gs_user_enable_chat"), dialogText("gs_negativeButton"));
        clickDialog("gs_negativeButton");
        untilRow("quiet" + str("gs_chat_is_alowed_to_chat"));

        // a presenter is not muted from here
        lv.performItemClick(null, row + 1, 0);
        assertEquals(str("gs_role_panelist_webcast"), dialogText("gs_message"));
        // A presenter's dialog hides the mute button.
        assertEquals(View.GONE, dialog().findViewById(ResManager.getId("gs_negativeButton")).getVisibility());
        dialog().dismiss();

        // the host's own row opens nothing
        RTRoom.getIns().getChatEvent().onChatMessage(RTLive.getIns().getSelf().getId(),
                IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal(), "mine", 0, "teacher", "1", "m-mine");
        untilRow(str("gs_chat_me") + " mine");
        // The latest dialog is still the dismissed presenter dialog, so not showing means my own
        // row opened nothing new.
        lv.performItemClick(null, row + 3, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theTipEntryShowsOnceTheRoomTakesRewards() throws Exception {
        // With rewards off at the site, the tip entry starts hidden.
        site.aliPaySupport = false;
        portrait();
        assertEquals(View.GONE, f.gs_ly_tip_mount.getVisibility());
        RTRoom.getIns().OnSettingSet("alipay.enable", 1);
        until("no tip entry", () -> f.gs_ly_tip_mount.getVisibility() == View.VISIBLE);
        // Turning rewards off again does not hide the entry.
        RTRoom.getIns().OnSettingSet("alipay.enable", 0);
        idle();
        assertEquals(View.VISIBLE, f.gs_ly_tip_mount.getVisibility());
    }
}
