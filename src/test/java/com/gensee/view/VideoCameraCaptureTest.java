/*
 * Drives VideoCameraCapture the way a local preview view does, against Robolectric's camera table.
 * setUp registers the two cameras, and ConnectedCameraShadow from @Config makes each opened camera
 * look usable. newCapture builds a capture whose callback hands out one SurfaceTexture and a
 * chosen context. Each test then calls open with the Core fake and surfaceAvailable to start the
 * preview. send pushes the fixed frame through the camera's preview callback and reads it back
 * from Core's queue, so each assertion sees exactly what the capture passed on. tearDown releases
 * whatever capture the test left.
 */
package com.gensee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.gensee.videoparam.IVideoCoreInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * VideoCameraCapture as the local preview views drive it (open with the video core, surface
 * available), on a phone with a back camera (id 0, mounted at 90) and a front camera (id 1,
 * mounted at 270); the test plays the system and feeds preview frames through the camera's
 * preview callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectedCameraShadow.class)
public class VideoCameraCaptureTest {
    /**
     * These ids are also the values expected from getLastOpenedCameraId and from Core.cameraId.
     */
    private static final int BACK = 0;
    private static final int FRONT = 1;

    private final Core core = new Core();
    /**
     * 640 × 480 × 3 / 2 = 460800 bytes, the size of one 640×480 YV12 frame at 12 bits per pixel.
     */
    private final byte[] frame = new byte[640 * 480 * 3 / 2];
    /**
     * One texture for every capture in the test; onSetPreviewHolder attaches it to each camera
     * that opens.
     */
    private final SurfaceTexture texture = new SurfaceTexture(0);
    private VideoCameraCapture capture;

    @Before
    public void setUp() {
        // ShadowCamera keeps its camera table in static state, so it is cleared before the two
        // cameras are added again.
        ShadowCamera.clearCameraInfo();
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @After
    public void tearDown() {
        // capture is null when a test built none; a test that released its own capture and built
        // another leaves only the later one for this step.
        if (null != capture) {
            capture.release();
        }
    }

    @Test
    public void opensTheFrontCameraPreviewsAndSendsFramesToTheVideoCore() {
        newCapture(activity());
        assertTrue(capture.open(null, core));
        capture.surfaceAvailable();

        Camera camera = capture.getCamera();
        assertNotNull(camera);
        // With both cameras present, the front one is opened first.
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(capture.isPreviewing());
        assertTrue(shadowOf(camera).isPreviewing());
        // With the display at 0, (360 − 270) % 360 = 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation()); // front at 270, mirrored
        assertEquals(ImageFormat.YV12, camera.getParameters().getPreviewFormat());
        assertEquals(640, camera.getParameters().getPreviewSize().width);

        Sent sent = send(camera);
        // assertSame: the capture passes the camera's buffer on as is, with the preview size and
        // rotation alongside.
        assertSame(frame, sent.data);
        assertEquals(640, sent.width);
        assertEquals(480, sent.height);
        assertEquals(90, sent.rotate);

        // close releases the camera and clears the reference getCamera returns.
        assertTrue(capture.close());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(capture.getCamera());
    }

    @Test
    public void switchGoesToTheOtherCameraAndTellsTheVideoCore() {
        // An activity context, so the capture reads the activity's display rotation, here 0.
        openIn(activity());
        Camera front = capture.getCamera();
        assertTrue(capture.isCameraSwitchEnable());

        // Switching releases the front camera, opens the back one and reports its id to the core
        // through saveCameraId.
        capture.doCameraSwitch();
        assertTrue(shadowOf(front).isReleased());
        Camera back = capture.getCamera();
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(BACK, core.cameraId);
        assertTrue(shadowOf(back).isPreviewing());
        assertEquals(270, send(back).rotate); // portrait on the back camera: 90 + 180

        // A second switch goes back to the front camera, with its rotation of 90 again.
        capture.doCameraSwitch();
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(FRONT, core.cameraId);
        assertEquals(90, send(capture.getCamera()).rotate);
    }

    @Test
    public void turningToLandscapeRotatesPreviewAndFrames() {
        openIn(activity());
        Camera camera = capture.getCamera();
        // The display is turned before setOrientation, so the rotation read while applying
        // landscape is 90.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        capture.setOrientation(ILocalVideoView.ORIENTATION_LANDSCAPE);

        assertEquals(ILocalVideoView.ORIENTATION_LANDSCAPE, capture.getOrientation());
        assertEquals(0, shadowOf(camera).getDisplayOrientation()); // (270 + 90) mirrored
        // The frame rotation follows the new orientation as well, at 0.
        assertEquals(0, send(camera).rotate);
    }

    @Test
    public void rotationSentPerOrientationAndFacing() {
        openIn(activity()); // display at 0: both cameras preview at 90
        // The three arrays are read together by index: orientations[3] = 11 must give 92 on the
        // front camera and 272 on the back.
        int[] orientations = { 1, 2, 10, 11, 12, 13 };
        int[] front = { 90, 90, 91, 92, 91, 92 };
        int[] back = { 270, 90, 271, 272, 91, 272 };
        for (int i = 0; i < orientations.length; i++) {
            capture.setOrientation(orientations[i]);
            assertEquals("front " + orientations[i], front[i], send(capture.getCamera()).rotate);
        }
        // Switches while orientation 13 is still set; the second loop then sets each orientation
        // again on the back camera.
        capture.doCameraSwitch();
        for (int i = 0; i < orientations.length; i++) {
            capture.setOrientation(orientations[i]);
            assertEquals("back " + orientations[i], back[i], send(capture.getCamera()).rotate);
        }
        capture.setOrientation(3); // not a known orientation: the last rotation stays
        // 272 is back[5], the value for orientation 13, the last orientation that was accepted.
        assertEquals(272, send(capture.getCamera()).rotate);
        // Released here, before a second capture is built on the application context; tearDown
        // releases that one.
        capture.release();

        // Without an activity there is no display rotation to read: 0 in landscape, 90 otherwise.
        newCapture(RuntimeEnvironment.getApplication());
        // Orientation is set before open here, and still applies once the camera starts.
        capture.setOrientation(ILocalVideoView.ORIENTATION_LANDSCAPE);
        capture.open(null, core);
        capture.surfaceAvailable();
        assertEquals(0, send(capture.getCamera()).rotate);
        capture.setOrientation(ILocalVideoView.ORIENTATION_PORTRAIT);
        // Changing orientation on a running preview changes the next frame's rotation without
        // reopening the camera.
        assertEquals(90, send(capture.getCamera()).rotate);
    }

    @Test
    public void cameraChoiceAndSwitchRules() {
        Context app = RuntimeEnvironment.getApplication();
        newCapture(app);
        capture.open(null, core);
        // There has been no surfaceAvailable yet, so the switch has no camera to move away from.
        capture.doCameraSwitch(); // before any preview: nothing opens
        assertNull(capture.getCamera());
        capture.release();

        // one camera: it is used whatever it faces, and there is nothing to switch to
        ShadowCamera.clearCameraInfo();
        // Only the back camera is registered, so it is used even though the front one is
        // preferred.
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        openIn(app);
        Camera only = capture.getCamera();
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertFalse(capture.isCameraSwitchEnable());
        capture.doCameraSwitch();
        // Switching with a single camera keeps the same object, and it is still previewing.
        assertSame(only, capture.getCamera());
        assertTrue(shadowOf(only).isPreviewing());
        capture.release();

        // two cameras but no front one: no camera, and the app is told it cannot use one
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        newCapture(app);
        // A one-element array so the anonymous listener can count refusals.
        final int[] refused = new int[1];
        capture.setOnCameraPermissionListener(new ILocalVideoView.OnCameraPermissionListener() {
            @Override
            public void onCameraPermission() {
                refused[0]++;
            }

            @Override
            public int onCameraPermissionCheck(Context context, String permission) {
                // Grants the permission, so the refusal counted below comes from the missing front
                // camera.
                return PackageManager.PERMISSION_GRANTED;
            }
        });
        capture.open(null, core);
        capture.surfaceAvailable();
        assertNull(capture.getCamera());
        // The app is told exactly once.
        assertEquals(1, refused[0]);

        // a front camera that opens but is refused to the app: it is released, and the app told
        final Camera[] opened = new Camera[1];
        capture.setOnCameraInfoListener(new ILocalVideoView.OnCameraInfoListener() {
            public void onCameraInfo(Camera camera, Camera.CameraInfo cameraInfo, int displayRotation) {
                opened[0] = camera;
                // Puts the native handle back to 0 after ConnectedCameraShadow set it to 1, so the
                // capture reads this camera as refused.
                ReflectionHelpers.setField(camera, "mNativeContext", 0L);
            }

            public void onPreviewSize(int width, int height) { }
            public void onCameraOpen(boolean success) { }
            public void onManualFocus(boolean success) { }
        });
        // A front camera now exists under id 2, so the next surfaceAvailable opens it on the same
        // capture.
        addCamera(2, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        capture.surfaceAvailable();
        assertNull(capture.getCamera());
        assertTrue(shadowOf(opened[0]).isReleased());
        // Two refusals in all: one for the missing front camera and one for this refused camera.
        assertEquals(2, refused[0]);
    }

    @Test
    public void framesWaitForAVideoCoreAndPreviewFollowsTheSurface() {
        newCapture(RuntimeEnvironment.getApplication());
        // Opened without a video core; frames have nowhere to go until setVideoCore.
        capture.open(null, null);
        // cameraOpen without a surface opens nothing; the camera waits for surfaceAvailable.
        capture.cameraOpen();
        assertNull(capture.getCamera()); // no surface yet
        capture.surfaceAvailable();
        Camera camera = capture.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame); // preview only: nowhere to send
        // Waits 300 ms to be sure no frame arrived, not the 30 s that send allows.
        assertNull(core.next(300));
        capture.setVideoCore(core);
        // A core attached later gets the next frame, at 90 for the front camera in portrait.
        assertEquals(90, send(camera).rotate);

        // the surface goes away: the camera is released, and comes back with the next surface
        capture.surfaceDestroyed();
        // Losing the surface releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(capture.getCamera());
        capture.surfaceAvailable();
        // A new surface opens a new camera, and its frames reach the same core.
        assertTrue(shadowOf(capture.getCamera()).isPreviewing());
        assertEquals(90, send(capture.getCamera()).rotate);
    }

    /**
     * Registers a camera under the given id with its facing and mounting angle.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Activity activity() {
        // setup() takes the activity through its lifecycle, so it has a display whose rotation
        // tests can change.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The context chosen here decides whether a display rotation can be read: an activity has one,
     * the application does not.
     */
    private void newCapture(final Context context) {
        capture = new VideoCameraCapture();
        capture.setOnCaptureCallBack(new VideoCapture.OnCaptureCallBack() {
            @Override
            public boolean onSetPreviewHolder(Camera camera) throws IOException {
                // Attaches the shared texture to whichever camera the capture opens; returning
                // true reports success.
                camera.setPreviewTexture(texture);
                return true;
            }

            @Override
            public SurfaceTexture getSurfaceTexTure() {
                return texture;
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
    }

    private void openIn(Context context) {
        newCapture(context);
        // Opens with the Core fake, then the surface makes the capture open a camera and start
        // previewing.
        capture.open(null, core);
        capture.surfaceAvailable();
    }

    /** One preview frame from the camera, as the video core gets it. */
    private Sent send(Camera camera) {
        // One frame in and one out: a frame left over in Core's queue would be read here in place
        // of this one.
        shadowOf(camera).invokePreviewCallback(frame);
        // Up to 30 s, as the frame may be handed on from another thread.
        Sent sent = core.next(30000);
        assertNotNull("no frame reached the video core", sent);
        return sent;
    }
    /** A frame as the video core gets it; also used by the beauty preview's tests. */
    public static class Sent {
        public final byte[] data;
        public final int width;
        public final int height;
        public final int rotate;

        public Sent(byte[] data, int width, int height, int rotate) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.rotate = rotate;
        }
    }

    /** The video core: keeps the frames it gets and the camera id it is told. */
    public static class Core implements IVideoCoreInterface {
        /**
         * Frames pile up in order until next takes them.
         */
        final LinkedBlockingQueue<Sent> frames = new LinkedBlockingQueue<Sent>();
        /**
         * -1 until saveCameraId is called, so a match with BACK or FRONT shows the capture
         * reported the switch.
         */
        public volatile int cameraId = -1;

        @Override
        public void saveCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        @Override
        public void onVideoCaptureData(byte[] data, int width, int height, int rotate) {
            // offer does not block on this queue, so the capture is never held up by the test.
            frames.offer(new Sent(data, width, height, rotate));
        }

        public Sent next(long ms) {
            try {
                // Returns null after the given time with no frame.
                return frames.poll(ms, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so tests need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }
}
