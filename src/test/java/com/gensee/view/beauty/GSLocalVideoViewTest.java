/*
 * Exercises the local camera view from end to end. This covers opening the camera on the main
 * looper, and frames from the preview callback passing through the beauty filter pipeline to the
 * video core. It also covers camera switching, the logo overlay, hardware encoding, tap-to-focus,
 * and how the preview follows its texture. Most tests make the texture available, call open, and
 * then idle the main looper, because the camera opens only there. Frames are pushed through the
 * camera shadow's preview callback and collected with core.next, which waits up to a timeout.
 * Filter state is read by reflection along the field path that renderer() walks.
 */
package com.gensee.view.beauty;

import static com.gensee.beauty.FilterDataTest.assertChain;
import static com.gensee.beauty.FilterDataTest.assertPlanes;
import static com.gensee.beauty.FilterDataTest.filterOf;
import static com.gensee.beauty.FilterDataTest.logo;
import static com.gensee.beauty.FilterDataTest.yv12;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.filter.advanced.GPUImageNormalBlendFilter;
import com.gensee.beauty.filter.advanced.MagicBeautyFilter;
import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ConnectedCameraShadow;
import com.gensee.view.VideoCameraCaptureTest.Core;
import com.gensee.view.VideoCameraCaptureTest.Sent;
import com.gensee.view.ILocalVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * GSLocalVideoView in an activity's layout, as the publisher uses it: 480x360 video from a phone
 * with a back camera (id 0, mounted at 90) and a front camera (id 1, mounted at 270), which
 * previews at 640x480 for that size. The test plays the system: the preview texture becomes
 * available, the camera delivers frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectedCameraShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GSLocalVideoViewTest {
    private static final int BACK = 0;
    private static final int FRONT = 1;
    /**
     * A uniform frame at the 640x480 preview size. Its samples are constant, so scaling to 480x360
     * must keep the same plane values.
     */
    private static final byte[] GREY = yv12(640, 480, 150, 128, 128);

    /**
     * Collects what the view sends to the video core. next(ms) gives null when nothing arrives in
     * time, and cameraId records the last camera id it was told.
     */
    private final Core core = new Core();
    private GSLocalVideoView view;

    @Before
    public void setUp() {
        // Camera info lives in the shadow rather than in the test, so it is cleared here.
        // Otherwise cameras from an earlier test would remain.
        ShadowCamera.clearCameraInfo();
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GSLocalVideoView(activity);
        activity.setContentView(view);
        // The sent frames must have this size, not the 640x480 preview size.
        view.setVideoSize(480, 360);
    }

    @After
    public void tearDown() {
        // Releases the camera after each test, so no camera stays open into the next one.
        view.release();
    }

    @Test
    public void opensPreviewsAndSendsFilteredFramesAtTheVideoSize() {
        // The view starts hidden to show that open makes both it and its texture child visible.
        view.setVisibility(View.GONE);
        textureAvailable();
        // open returns false while the camera is still pending. With a null camera id, the front
        // camera (id 1) is the one opened once the looper runs.
        assertFalse(view.open(null, core));
        assertNull(view.getCamera()); // the camera opens on the UI thread
        idle();

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        Camera camera = view.getCamera();
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        Sent sent = send(camera, GREY);
        assertEquals(480, sent.width);
        assertEquals(360, sent.height);
        // The front camera, mounted at 270, sends with rotate 90. The back camera, mounted at 90,
        // sends with rotate 270, as the switch test checks.
        assertEquals(90, sent.rotate);
        // 640x480 scaled down to 480x360 keeps the uniform planes, so every sample must still read
        // 150, 128, 128.
        assertPlanes(sent.data, 480, 360, 150, 128, 128);

        // close returns true, releases the camera and clears getCamera.
        assertTrue(view.close());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(view.getCamera());
    }

    @Test
    public void switchCameraSendsFromTheBackCamera() {
        open();
        Camera front = view.getCamera();
        assertTrue(view.isCameraSwitchEnable());
        // The switch is enabled because two cameras are registered. It releases the front camera,
        // opens the back one and reports id 0 to the core.
        view.doCameraSwitch();

        assertTrue(shadowOf(front).isReleased());
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(BACK, core.cameraId);
        Sent sent = send(view.getCamera(), GREY);
        assertEquals(270, sent.rotate);
        assertEquals(480, sent.width);
    }

    @Test
    public void beautyAndLogoSetTheFilterChain() {
        open();
        send(view.getCamera(), GREY);
        // With no logo set, the chain holds only the beauty filter.
        assertChain(filterOf(renderer()), MagicBeautyFilter.class);

        // The logo's width follows the video height: 360 / 5 = 72. It sits 20 pixels from the
        // right edge and 10 from the top, so its left edge is at 480 - 72 - 20 = 388. One pixel
        // inside that edge is red, and two pixels outside it is 0, which is transparent.
        view.setVideoDataPng(logo(100, 50, 160), 5, 5, 10, 20);
        List<GPUImageFilter> chain = assertChain(filterOf(renderer()), MagicBeautyFilter.class,
                GPUImageNormalBlendFilter.class);
        Bitmap overlay = ReflectionHelpers.getField(chain.get(1), "mBitmap");
        assertEquals(480, overlay.getWidth()); // placed in the sent video, by its margins
        assertEquals(Color.RED, overlay.getPixel(480 - 72 - 20 + 1, 10 + 1)); // 72 = 360 / 5
        assertEquals(0, overlay.getPixel(480 - 72 - 20 - 2, 10 + 1));

        view.switchBeauty(false);
        // Turning beauty off makes the same blend filter instance the renderer's whole filter, so
        // the overlay is kept as it is.
        assertSame(chain.get(1), filterOf(renderer()));
        view.switchBeauty(true);
        assertChain(filterOf(renderer()), MagicBeautyFilter.class, GPUImageNormalBlendFilter.class);

        // the next camera's pipeline keeps the logo
        view.doCameraSwitch();
        send(view.getCamera(), GREY);
        // renderer() follows the fields afresh, so this reads the new camera's pipeline.
        assertChain(filterOf(renderer()), MagicBeautyFilter.class, GPUImageNormalBlendFilter.class);
    }

    @Test
    public void hardEncodeSendsTheEncoderOutputInsteadOfRawFrames() throws Exception {
        // the device's AVC encoder hands its input straight back
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                480 * 360 * 3 / 2, 480 * 360 * 3 / 2, new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        // A blocking queue lets the test wait with poll for output that the encoder callback
        // delivers.
        final LinkedBlockingQueue<Sent> encoded = new LinkedBlockingQueue<Sent>();
        view.setHardEncode(true);
        assertTrue(view.isVideoHardEncode());
        view.setHardEncodeDataCallback(new OnVideoHardEncodeDataCallback() {
            @Override
            public void onVideoHardEncodeData(byte[] data, int width, int height, int rotate, boolean isKeyFrame) {
                encoded.offer(new Sent(data, width, height, rotate));
            }
        });
        open();

        // the encoder reports its output format first, so its output comes out with the next frame
        byte[] red = yv12(640, 480, 81, 90, 240);
        shadowOf(view.getCamera()).invokePreviewCallback(red);
        shadowOf(view.getCamera()).invokePreviewCallback(red);
        Sent sent = encoded.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing encoded", sent);
        assertEquals(480, sent.width);
        assertEquals(360, sent.height);
        assertEquals(90, sent.rotate);
        assertPlanes(sent.data, 480, 360, 81, 239, 90); // the encoder takes I420: U before V
        // While hard encoding is on, no raw frame reaches the core within 300 ms.
        assertNull(core.next(300));
    }

    @Test
    public void focusOnTouchFocusesOnTheTappedArea() {
        open();
        Camera camera = view.getCamera();
        final boolean[] focused = new boolean[1];
        view.setOnCameraInfoListener(new ILocalVideoView.OnCameraInfoListener() {
            @Override
            public void onCameraInfo(Camera c, Camera.CameraInfo info, int displayRotation) {
            }

            @Override
            public void onPreviewSize(int width, int height) {
            }

            @Override
            public void onCameraOpen(boolean success) {
            }

            @Override
            public void onManualFocus(boolean success) {
                focused[0] = success;
            }
        });
        assertTrue(view.isSupportFocusAuto());

        // The middle of the view maps to the centre (0, 0) of the camera's -1000..1000 area
        // coordinates. There the focus area is 100 wide and the metering area is 1.5 times wider,
        // 150.
        view.focusOnTouch(540, 960, 100, 100, 1080, 1920); // the middle of a 1080x1920 view
        Camera.Parameters p = camera.getParameters();
        assertEquals(new Rect(-50, -50, 50, 50), p.getFocusAreas().get(0).rect);
        assertEquals(1000, p.getFocusAreas().get(0).weight);
        assertEquals(new Rect(-75, -75, 75, 75), p.getMeteringAreas().get(0).rect);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, p.getFlashMode());
        // Flash is set off and an autofocus is requested. The result of that autofocus goes to
        // onManualFocus.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // The shadow reports success, and the view passes it on to the listener.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(focused[0]);
    }

    @Test
    public void previewFollowsTheTextureAndEndsWithRelease() {
        open();
        Camera first = view.getCamera();
        GSTextureView texture = (GSTextureView) view.getChildAt(0);

        // Destroying the texture releases the camera. A new texture then reopens it and starts the
        // preview without another open call.
        texture.onSurfaceTextureDestroyed(null);
        assertTrue(shadowOf(first).isReleased());
        assertNull(view.getCamera());
        textureAvailable();
        assertTrue(shadowOf(view.getCamera()).isPreviewing());
        assertEquals(480, send(view.getCamera(), GREY).width);

        Camera second = view.getCamera();
        // release frees the current camera. A texture that arrives afterwards must not open it
        // again.
        view.release();
        assertTrue(shadowOf(second).isReleased());
        // a texture that comes after the release is let go
        textureAvailable();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Plays the system handing the texture child, which must be a GSTextureView at index 0, a
     * 640x480 surface.
     */
    private void textureAvailable() {
        ((GSTextureView) view.getChildAt(0)).onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
    }

    /**
     * The usual opening sequence: texture first, then open with no camera id, then run the looper
     * so the camera actually opens.
     */
    private void open() {
        textureAvailable();
        view.open(null, core);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The renderer of the current camera's filter pipeline. */
    private GPUImageRenderer renderer() {
        // Each step reads a private field by name, so renaming mVideoCapture, mBeauty,
        // mFilterDataRead or mGpuImageRenderer breaks these tests.
        Object capture = ReflectionHelpers.getField(view, "mVideoCapture");
        Object beauty = ReflectionHelpers.getField(capture, "mBeauty");
        Object read = ReflectionHelpers.getField(beauty, "mFilterDataRead");
        return ReflectionHelpers.getField(read, "mGpuImageRenderer");
    }

    private Sent send(Camera camera, byte[] frame) {
        shadowOf(camera).invokePreviewCallback(frame);
        // Waits up to 30 seconds for the frame to come out at the core.
        Sent sent = core.next(30000);
        assertNotNull("no frame reached the video core", sent);
        return sent;
    }
}
