/*
 * Checks the filter chain FilterSetting gives the renderer as beauty and a logo are switched,
 * where and how large the logo lands in the overlay, and that GPUFilterDataRead sends YV12 at the
 * VideoParam size from input of any size. The private fields the asserts need (the renderer's
 * filter, a group's filter list, a blend's bitmap, the threads) are read by reflection. Frames
 * arrive on other threads, so Output queues them and next waits for each one. The tests run under
 * Robolectric with native graphics, so Bitmap pixels are real.
 */
package com.gensee.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.advanced.GPUBaseGroupFilter;
import com.gensee.beauty.filter.advanced.GPUImageNormalBlendFilter;
import com.gensee.beauty.filter.advanced.MagicBeautyFilter;
import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.videoparam.VideoParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The beauty pipeline under the local capture: FilterSetting builds the filter chain the renderer
 * draws with, GPUFilterDataRead renders camera frames off screen and hands them on as YV12.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterDataTest {

    @Test
    public void filterSettingBuildsTheChainForBeautyAndLogo() {
        FilterSetting setting = new FilterSetting();
        GPUImageRenderer renderer = new GPUImageRenderer(setting.getFilter());
        setting.setRenderer(renderer);
        // Before any logo, the starting filter is a group holding only the beauty filter, so
        // beauty starts on.
        assertChain(setting.getFilter(), MagicBeautyFilter.class);

        setting.switchBeauty(false); // no logo: frames pass through
        assertEquals(GPUImageFilter.class, filterOf(renderer).getClass());
        setting.switchBeauty(true);
        assertChain(filterOf(renderer), MagicBeautyFilter.class);

        // The blend's overlay is a bitmap of the whole 320x240 output with the logo drawn inside
        // it, not the 100x50 logo itself.
        setting.setVideoDataPng(logo(100, 50, 160), 10, 20);
        setting.resolveVideoDataPng(320, 240);
        List<GPUImageFilter> chain = assertChain(filterOf(renderer), MagicBeautyFilter.class,
                GPUImageNormalBlendFilter.class);
        GPUImageNormalBlendFilter blend = (GPUImageNormalBlendFilter) chain.get(1);
        Bitmap overlay = ReflectionHelpers.getField(blend, "mBitmap");
        assertEquals(320, overlay.getWidth());
        assertEquals(240, overlay.getHeight());

        setting.switchBeauty(false); // logo only
        // With beauty off, the renderer holds this same blend instance rather than a new one, so
        // the overlay is kept across switches.
        assertSame(blend, filterOf(renderer));
        setting.switchBeauty(true);
        assertChain(filterOf(renderer), MagicBeautyFilter.class, GPUImageNormalBlendFilter.class);

        setting.release(); // the scaled logo is gone: beauty alone
        // The overlay must not be read after this point.
        assertTrue(overlay.isRecycled());
        setting.switchBeauty(true);
        assertChain(filterOf(renderer), MagicBeautyFilter.class);
    }

    @Test
    public void logoIsAFifthOfTheReferenceWidthAtTheTopRight() {
        // density 160: reference width 360, capped at the 320 frame; the logo is 64x32
        Bitmap overlay = resolvedOverlay(logo(100, 50, 160), 320, 240, 10, 20);
        // The 64-wide logo keeps its 2:1 shape, so it is 32 high. With right margin 20 and top 10,
        // x runs 236..299 and y runs 10..41. Each probe sits at least a pixel inside an edge or
        // two outside it.
        int left = 320 - 64 - 20;
        assertEquals(Color.RED, overlay.getPixel(left + 1, 11));
        assertEquals(Color.RED, overlay.getPixel(left + 62, 10 + 30));
        assertEquals(0, overlay.getPixel(left - 2, 20));
        assertEquals(0, overlay.getPixel(left + 66, 20));
        assertEquals(0, overlay.getPixel(left + 30, 8));
        assertEquals(0, overlay.getPixel(left + 30, 10 + 34));

        // density 320: reference width 720, within the 1280 frame; the logo is 144x72
        overlay = resolvedOverlay(logo(288, 144, 320), 1280, 720, 0, 0);
        // 720 / 5 = 144 wide and 72 high, with no margins, so x runs 1136..1279 and y runs 0..71.
        assertEquals(Color.RED, overlay.getPixel(1280 - 144 + 1, 1));
        assertEquals(Color.RED, overlay.getPixel(1279, 70));
        assertEquals(0, overlay.getPixel(1280 - 144 - 2, 1));
        assertEquals(0, overlay.getPixel(1279, 74));
    }

    @Test
    public void beautyStaysOffWhenTheLogoIsPlaced() {
        FilterSetting setting = new FilterSetting();
        GPUImageRenderer renderer = new GPUImageRenderer(setting.getFilter());
        setting.setRenderer(renderer);
        setting.switchBeauty(false);
        setting.setVideoDataPng(logo(100, 50, 160));
        setting.resolveVideoDataPng(320, 240); // the output size becomes known with the first frame
        // The logo resolved while beauty is off gives the blend alone rather than a group, so the
        // off switch outlives the rebuild.
        assertEquals(GPUImageNormalBlendFilter.class, filterOf(renderer).getClass());
    }

    @Test
    public void renderedFramesGoOutAsYv12AtTheOutputSize() throws Exception {
        VideoParam param = new VideoParam();
        param.width = 320;
        param.height = 240;
        Output out = new Output();
        GPUFilterDataRead read = new GPUFilterDataRead();
        read.setVideoParam(param);
        read.setOnPrepareDataSendListener(out);
        read.startSendThread();

        // the camera reuses its buffer at once, before the frame is rendered
        byte[] buffer = yv12(640, 480, 81, 90, 240);
        // While this thread holds yuvObject, nothing else that locks it can read the buffer before
        // it is zeroed, so the red frame can arrive only if ontDataPrepare took its own copy.
        synchronized (ReflectionHelpers.getField(read, "yuvObject")) {
            read.ontDataPrepare(buffer, 640, 480, Rotation.NORMAL, false, false);
            java.util.Arrays.fill(buffer, (byte) 0);
        }
        // The 640x480 input comes out at the 320x240 VideoParam size.
        byte[] yv12 = out.next(320, 240);
        // The V plane comes out within the tolerance of 2 of the 240 given.
        assertPlanes(yv12, 320, 240, 81, 90, 239); // red: Y, then V, then U

        // release ends both threads; a new start sends again
        Thread send = ReflectionHelpers.getField(read, "sendThread");
        Thread convert = ReflectionHelpers.getField(read, "mConvertThread");
        // Both threads are captured before release, then given up to 30 seconds each to end.
        read.releaseSendThread();
        send.join(30000);
        convert.join(30000);
        assertFalse(send.isAlive() || convert.isAlive());
        read.startSendThread();
        // The 128 chroma makes this a grey frame, and its planes are expected back as given.
        read.ontDataPrepare(yv12(640, 480, 150, 128, 128), 640, 480, Rotation.NORMAL, false, false);
        assertPlanes(out.next(320, 240), 320, 240, 150, 128, 128);

        read.releaseSendThread();
    }

    @Test
    public void outputSizeAndLogoFollowTheVideoParam() throws Exception {
        VideoParam param = new VideoParam();
        param.width = 320;
        param.height = 240;
        Output out = new Output();
        GPUFilterDataRead read = new GPUFilterDataRead();
        read.setVideoParam(param);
        read.setOnPrepareDataSendListener(out);
        read.startSendThread();

        read.ontDataPrepare(yv12(640, 480, 150, 128, 128), 640, 480, Rotation.NORMAL, false, false);
        // The first frame fixes the output size that the logo below is placed at.
        out.next(320, 240);
        // another input size: still sent at the output size
        read.ontDataPrepare(yv12(1280, 720, 150, 128, 128), 1280, 720, Rotation.NORMAL, false, false);
        assertPlanes(out.next(320, 240), 320, 240, 150, 128, 128);

        // a logo set once the output size is known is placed at once, at that size
        read.setVideoDataPng(logo(100, 50, 160), 10, 20);
        GPUImageRenderer renderer = ReflectionHelpers.getField(read, "mGpuImageRenderer");
        List<GPUImageFilter> chain = assertChain(filterOf(renderer), MagicBeautyFilter.class,
                GPUImageNormalBlendFilter.class);
        Bitmap overlay = ReflectionHelpers.getField(chain.get(1), "mBitmap");
        // 320, the output width, not the 1280 of the last input.
        assertEquals(320, overlay.getWidth());
        read.switchBeauty(false);
        assertSame(chain.get(1), filterOf(renderer));

        read.releaseSendThread();
    }

    /**
     * Assumes beauty is on, so the chain is beauty then blend and the overlay is taken from the
     * second filter.
     */
    private static Bitmap resolvedOverlay(Bitmap logo, int width, int height, int top, int right) {
        FilterSetting setting = new FilterSetting();
        GPUImageRenderer renderer = new GPUImageRenderer(setting.getFilter());
        setting.setRenderer(renderer);
        setting.setVideoDataPng(logo, top, right);
        setting.resolveVideoDataPng(width, height);
        List<GPUImageFilter> chain = ReflectionHelpers.getField(filterOf(renderer), "mFilters");
        return ReflectionHelpers.getField(chain.get(1), "mBitmap");
    }

    /**
     * A solid red logo whose density sets the reference width the logo is scaled against: 360 at
     * 160 and 720 at 320.
     */
    public static Bitmap logo(int width, int height, int density) {
        Bitmap logo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        logo.setDensity(density);
        return logo;
    }

    /** A YV12 frame of one colour. */
    public static byte[] yv12(int width, int height, int y, int u, int v) {
        // Y fills width*height, then V and then U a quarter of that each. For 640x480 that is
        // 307200 + 76800 + 76800 = 460800 bytes.
        int ySize = width * height;
        byte[] frame = new byte[ySize * 3 / 2];
        java.util.Arrays.fill(frame, 0, ySize, (byte) y);
        java.util.Arrays.fill(frame, ySize, ySize + ySize / 4, (byte) v);
        java.util.Arrays.fill(frame, ySize + ySize / 4, frame.length, (byte) u);
        return frame;
    }

    /** Every sample of each YV12 plane within 2 of the colour. */
    public static void assertPlanes(byte[] yv12, int width, int height, int y, int u, int v) {
        int ySize = width * height;
        assertEquals(ySize * 3 / 2, yv12.length);
        for (int i = 0; i < yv12.length; i++) {
            int want = i < ySize ? y : (i < ySize + ySize / 4 ? v : u);
            // Masked with 0xff so bytes above 127 compare as 128..255 rather than as negatives.
            int got = yv12[i] & 0xff;
            assertTrue("sample " + i + ": " + got + " not near " + want, Math.abs(got - want) <= 2);
        }
    }

    /**
     * The renderer's current filter, which the switches and logo calls replace.
     */
    public static GPUImageFilter filterOf(GPUImageRenderer renderer) {
        return ReflectionHelpers.getField(renderer, "mFilter");
    }

    public static List<GPUImageFilter> assertChain(GPUImageFilter filter, Class<?>... kinds) {
        // An exact class match, so a subclass of the group fails; the filters are then checked in
        // order.
        assertEquals(GPUBaseGroupFilter.class, filter.getClass());
        List<GPUImageFilter> chain = ReflectionHelpers.getField(filter, "mFilters");
        assertEquals(kinds.length, chain.size());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], chain.get(i).getClass());
        }
        return chain;
    }

    static class Output implements GPUFilterDataRead.OnPrepareDataSendListener {
        private final LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onSendData(byte[] yuvData, int width, int height) {
            // Each frame is cloned, so later writes into the sent array cannot change one already
            // queued.
            frames.offer(new Object[] { yuvData.clone(), width, height });
        }

        byte[] next(int width, int height) throws InterruptedException {
            // Waits up to 30 seconds; a timeout returns null and fails with "no frame sent".
            Object[] frame = frames.poll(30, TimeUnit.SECONDS);
            assertNotNull("no frame sent", frame);
            assertEquals(width, frame[1]);
            assertEquals(height, frame[2]);
            return (byte[]) frame[0];
        }
    }
}
