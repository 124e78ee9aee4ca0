/*
 * Checks that PlayerLive.startLive, given a publish config, opens the publish activity matching
 * the configured screen mode, joins the stub site's room as host and previews from the front
 * camera. setUp registers a back camera (id 0) and a front camera (id 1) with the shadow camera
 * and starts a StubSite with one room whose number and credentials match the InitParam built in
 * open. open builds the activity from the intent startLive queued on the application, hands the
 * preview a surface texture and pumps the main looper until the start button shows.
 * assertPreviewing then checks layout, title, join state and camera. tearDown destroys the
 * activity and waits on the engine before stopping the site.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.landscape.LandscapePubActivity;
import com.gensee.fastsdk.ui.landscape.LandscapePubFragment;
import com.gensee.fastsdk.ui.portrait.PublishActivity;
import com.gensee.fastsdk.ui.portrait.PublishFragment;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.room.RTRoom;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.ConnectedCameraShadow;
import com.gensee.view.beauty.GSLocalVideoView;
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The publish screens as the host opens them through PlayerLive.startLive on a phone with two cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectedCameraShadow.class)
public class PublishScreensTest {
    private StubSite site;
    /**
     * Activity of the current test, kept so tearDown can run it through pause, stop and destroy;
     * it stays null if open failed before buildActivity.
     */
    private ActivityController<? extends BasePubLiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Cleared first so only the two cameras registered below are known to the shadow.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // The front camera gets id 1, which assertPreviewing expects as the last opened camera.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        site = new StubSite(0);
        // Room number, account and password must match the InitParam built in open, and the
        // subject is the title assertPreviewing reads.
        StubSite.Room room = site.addRoom("12345678");
        room.account = "host";
        room.accountPwd = "888";
        room.subject = "Optics";
        site.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the leave runs on the engine thread and queues the room's release there; wait until both have run
        engineIdle();
        engineIdle();
        site.stop();
    }

    /**
     * Queues an empty routine on the engine and blocks until its callback reports, so it can serve
     * as a barrier behind engine work queued before it; fails if nothing arrives within 30
     * seconds.
     */
    private static void engineIdle() throws InterruptedException {
        // Hands the callback's result from the engine's thread to the test thread.
        final BlockingQueue<Boolean> idle = new LinkedBlockingQueue<Boolean>();
        RTRoom.getIns().getRoutine().createRTRoutine("", new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) { idle.add(ret); }
        });
        // poll returns null on timeout, which fails the test instead of letting it hang.
        assertNotNull(idle.poll(30, TimeUnit.SECONDS));
    }

    /**
     * Registers a camera under this id with the shadow, so the camera count and getCameraInfo
     * report it with this facing and orientation.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens the publish screen of this mode from startLive and waits until the host is in and the camera previews. */
    private BasePubFragment open(int publishScreenMode, Class<? extends BasePubLiveActivity> cls)
            throws InterruptedException {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("teacher");
        p.setLoginAccount("host");
        p.setLoginPwd("888");
        // Publish mode plus the screen mode decide which activity startLive starts; the intent's
        // class is checked right after.
        GSFastConfig config = new GSFastConfig().setPublish(true);
        config.setPublishScreenMode(publishScreenMode);
        Application app = RuntimeEnvironment.getApplication();
        PlayerLive.getIns().startLive(app, config, p);
        // Under Robolectric the start is only recorded on the shadow application, so the activity
        // is built by hand from this intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());

        // setup runs the activity through create, start and resume, so the fragment and its views
        // exist when read next.
        controller = Robolectric.buildActivity(cls, intent).setup();
        BasePubFragment fragment = controller.get().basePubFragment;
        // the system: the preview's texture is ready once the screen is drawn
        ((GSTextureView) fragment.getLocalVideoView().getChildAt(0))
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Polls for up to 30 seconds, idling the main looper each round so posted callbacks run,
        // until the start-live button is visible, the sign used here that joining and camera setup
        // are done.
        long end = System.currentTimeMillis() + 30000;
        while (fragment.btn_start_live.getVisibility() != View.VISIBLE) {
            assertTrue("the host's camera never got ready", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return fragment;
    }

    /** The fragment's layout is in the activity, titled with the room's subject, previewing from the front camera. */
    private static void assertPreviewing(BasePubLiveActivity activity, BasePubFragment fragment) {
        assertTrue(RTLive.getIns().isJoin());
        assertTrue(RTLive.getIns().getSelf().IsHost());
        assertEquals("Optics", ((TextView) activity.findViewById(ResManager.getId("gs_tv_room_title"))).getText().toString());
        GSLocalVideoView preview = fragment.getLocalVideoView();
        // The fragment's preview must be the very view under this id in the activity's layout.
        assertSame(preview, activity.findViewById(ResManager.getId("gs_localvideoview")));
        ViewGroup content = (ViewGroup) activity.findViewById(ResManager.getId("gs_main_content_ly"));
        // The fragment's root view must be the first child of the main content container.
        assertSame(fragment.getView(), content.getChildAt(0));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getCamera());
        // Id 1 is the front camera registered in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());
        assertTrue(RTLive.getIns().isVideoCameraOpen());
    }

    @Test
    public void portraitPublishScreen() throws Exception {
        // Portrait mode must open PublishActivity holding a PublishFragment.
        BasePubFragment fragment = open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, PublishActivity.class);
        assertTrue(fragment instanceof PublishFragment);
        assertPreviewing(controller.get(), fragment);
    }

    @Test
    public void landscapePublishScreen() throws Exception {
        // Landscape mode must open LandscapePubActivity holding a LandscapePubFragment.
        BasePubFragment fragment = open(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE, LandscapePubActivity.class);
        assertTrue(fragment instanceof LandscapePubFragment);
        assertPreviewing(controller.get(), fragment);
    }
}
