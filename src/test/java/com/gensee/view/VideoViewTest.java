/*
 * Checks that the SurfaceView-based and TextureView-based video views draw decoded I420 frames,
 * paint a default colour when asked, and place a frame according to the render mode. Each test
 * sends frames through onReceiveFrame, either as raw bytes with a size or as a VideoData whose
 * payload starts at an offset. It then reads pixels from a bitmap that the view paints into. The
 * SurfaceView is driven by calling its SurfaceHolder callbacks directly. The TextureView draws
 * only after the main looper is idled.
 */
package com.gensee.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.gensee.media.RenderMode;
import com.gensee.media.VideoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoViewTest {
    /**
     * These are opaque ARGB red and blue. The YUV triples the tests pass to i420 for red (81, 90,
     * 240) and blue (41, 240, 110) must decode to exactly these values.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private Activity activity;

    @Before
    public void setUp() {
        // Each test gets a new, resumed activity, so a view can be set as its content and attached
        // to a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** One-colour I420 frame (w*h*3/2 bytes) after 'offset' bytes of other data. */
    private static byte[] i420(int offset, int w, int h, int y, int u, int v) {
        // I420 stores a full-size Y plane first, then a U plane and a V plane of a quarter size
        // each. For 16x16 that is 256 + 64 + 64 = 384 bytes after the offset. The leading offset
        // bytes stay zero.
        byte[] b = new byte[offset + w * h * 3 / 2];
        Arrays.fill(b, offset, offset + w * h, (byte) y);
        // U fills [w*h, w*h*5/4) and V fills the rest. w and h should be even so that each chroma
        // plane is exactly w/2 by h/2.
        Arrays.fill(b, offset + w * h, offset + w * h * 5 / 4, (byte) u);
        Arrays.fill(b, offset + w * h * 5 / 4, b.length, (byte) v);
        return b;
    }

    private static byte[] red(int w, int h) {
        return i420(0, w, h, 81, 90, 240);
    }

    /** The surface the system hands a SurfaceView: here a canvas over a bitmap. */
    private static class BitmapHolder implements SurfaceHolder {
        /**
         * The bitmap starts magenta, a colour no test expects, so any pixel the view never touched
         * fails its assertion.
         */
        final Bitmap screen;

        BitmapHolder(int w, int h) {
            screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            screen.eraseColor(Color.MAGENTA);
        }

        /**
         * Each lock wraps the same bitmap in a new canvas, so whatever the view draws lands in
         * screen, and unlocking has nothing to post.
         */
        public Canvas lockCanvas() { return new Canvas(screen); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
        public Surface getSurface() { return null; }
    }

    /**
     * Replays what the system does when a SurfaceView's surface appears: surfaceCreated, then
     * surfaceChanged with its size.
     */
    private static BitmapHolder surface(GSVideoViewExs view, int w, int h) {
        BitmapHolder holder = new BitmapHolder(w, h);
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGB_565, w, h);
        return holder;
    }

    /** TextureView's native window is not there under Robolectric: the texture draws into a bitmap. */
    private static class BitmapTextureView extends GSVideoViewEx {
        /**
         * The bitmap is 100x100 to match the size later given to onSurfaceTextureAvailable.
         */
        final Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        BitmapTextureView(Context context) {
            super(context);
            screen.eraseColor(Color.MAGENTA);
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    @Test
    public void surfaceViewShowsFramesAndDefault() {
        GSVideoViewExs view = new GSVideoViewExs(activity);
        activity.setContentView(view);
        BitmapHolder holder = surface(view, 100, 100);
        // A new surface with no frame yet is painted black, because no background colour has been
        // set.
        assertEquals(Color.BLACK, holder.screen.getPixel(50, 50));

        view.onReceiveFrame(red(16, 16), 16, 16);
        assertEquals(RED, holder.screen.getPixel(50, 50));
        // The view reports the width of the last frame it received.
        assertEquals(16, view.getVideoWidth());

        byte[] blue = i420(7, 16, 16, 41, 240, 110);
        // The payload length is blue.length - 7 = 384 and the offset is 7. Only a view that skips
        // the 7 zero bytes before the frame shows blue.
        view.onReceiveFrame(new VideoData(blue, 16, 16, 1, blue.length - 7, 7, 0));
        assertEquals(BLUE, holder.screen.getPixel(50, 50));

        view.setBackgroundColor(Color.GREEN);
        // renderDefault replaces the blue frame with the background colour set just before it.
        view.renderDefault();
        assertEquals(Color.GREEN, holder.screen.getPixel(50, 50));

        // no surface: frames are kept, not drawn; a new surface shows the last frame
        view.surfaceDestroyed(holder);
        view.onReceiveFrame(red(16, 16), 16, 16);
        assertEquals(Color.GREEN, holder.screen.getPixel(50, 50));
        BitmapHolder again = surface(view, 100, 100);
        // The new holder starts magenta, so red here proves that the kept frame was drawn when the
        // new surface arrived.
        assertEquals(RED, again.screen.getPixel(50, 50));
    }

    @Test
    public void textureViewShowsFramesOnUiThreadWhileAttached() {
        BitmapTextureView view = new BitmapTextureView(activity);
        view.onReceiveFrame(red(16, 16), 16, 16);
        shadowOf(Looper.getMainLooper()).idle();
        // A frame received while the view is detached is not taken, even after the looper runs:
        // the width stays 0.
        assertEquals(0, view.getVideoWidth());

        activity.setContentView(view);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // When the texture becomes available it is painted black at once, without idling the
        // looper.
        assertEquals(Color.BLACK, view.screen.getPixel(50, 50));

        view.onReceiveFrame(red(16, 16), 16, 16);
        // Drawing is posted to the UI thread, so the screen is unchanged until the main looper
        // runs.
        assertEquals(Color.BLACK, view.screen.getPixel(50, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RED, view.screen.getPixel(50, 50));

        byte[] blue = i420(3, 16, 16, 41, 240, 110);
        view.onReceiveFrame(new VideoData(blue, 16, 16, 1, blue.length - 3, 3, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BLUE, view.screen.getPixel(50, 50));

        // a frame that comes while the last one waits for the UI thread is dropped, not queued
        view.onReceiveFrame(red(16, 16), 16, 16);
        view.onReceiveFrame(new VideoData(blue, 16, 16, 1, blue.length - 3, 3, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RED, view.screen.getPixel(50, 50));

        // setDefColor sets the colour that renderDefault paints.
        view.setDefColor(Color.GREEN);
        view.renderDefault();
        assertEquals(Color.GREEN, view.screen.getPixel(50, 50));
    }

    @Test
    public void renderModePlacesFrame() {
        // 40x20 frame of four 10-pixel bands, white/black/white/black, on a 100x100 surface
        byte[] bands = i420(0, 40, 20, 0, 128, 128);
        for (int j = 0; j < 20; j++) {
            for (int i = 0; i < 40; i++) {
                // Luma 235 is studio-range white and 16 is studio-range black, with neutral chroma
                // 128. i / 10 picks the band, so x 0-9 and 20-29 are white.
                bands[j * 40 + i] = (byte) ((i / 10) % 2 == 0 ? 235 : 16);
            }
        }
        GSVideoViewExs view = new GSVideoViewExs(activity);
        view.setDefColor(Color.GREEN);
        BitmapHolder holder = surface(view, 100, 100);

        // fit (default): whole frame 100x50 centred, bars above and below
        view.onReceiveFrame(bands, 40, 20);
        assertEquals(RenderMode.RENDER_MODE_FIT, view.getRenderMode());
        // Fit scales 40x20 by 100 / 40 = 2.5 to 100x50 at y 25..75. So y 10 falls in the green
        // bar, and x 12 maps to frame x 4.8, which is white band 0.
        assertEquals(Color.GREEN, holder.screen.getPixel(12, 10));
        assertEquals(Color.WHITE, holder.screen.getPixel(12, 50));

        // fill: 200x100 centred, the sides are cut, so band 1 is at the left edge
        view.setRenderMode(RenderMode.RENDER_MODE_FILL);
        view.onReceiveFrame(bands, 40, 20);
        // Fill scales by 100 / 20 = 5 to 200x100, shifted 50 to the left. x 12 maps to frame x (12
        // + 50) / 5 = 12.4, which is black band 1 at every height.
        assertEquals(Color.BLACK, holder.screen.getPixel(12, 10));
        assertEquals(Color.BLACK, holder.screen.getPixel(12, 50));

        // stretch: 100x100
        view.setRenderMode(RenderMode.RENDER_MODE_STRETCH);
        view.onReceiveFrame(bands, 40, 20);
        // Stretch scales x by 2.5 and y by 5. So (12, 10) maps to frame x 4.8, which is white band
        // 0, and there is no bar at y 10.
        assertEquals(Color.WHITE, holder.screen.getPixel(12, 10));
    }
}
