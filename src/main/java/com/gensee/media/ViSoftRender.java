/*
 * Keeps the last decoded frame as an ARGB bitmap so it can be drawn again when the surface size
 * changes. Frames come in through onReceiveFrame and go to render. render converts them with
 * yuv420ToArgb into a reused pixel buffer and bitmap, then drawFrame draws the bitmap into the
 * rectangle given by place(). lock() returns null until surfaceChanged sets surfaceReady, and
 * again after surfaceDestroyed, so every draw path skips silently in those periods. render and the
 * surface methods are synchronized on the instance, and drawFrame and lock are reached only from
 * them.
 */
package com.gensee.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.gensee.utils.GenseeLog;

/**
 * Software video renderer: turns YUV 4:2:0 planar frames (Y, U, V planes) into RGB and draws them
 * on the holder's canvas, placed per RenderMode over the default colour. It draws only between
 * surfaceChanged and surfaceDestroyed; drawing and the surface calls are serialised.
 */
public class ViSoftRender {
    private static final String TAG = "ViSoftRender";

    private final ISurfaceHolder holder;
    /**
     * FILTER_BITMAP_FLAG makes scaled frames draw with bilinear filtering rather than
     * nearest-pixel sampling.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RenderMode renderMode = RenderMode.RENDER_MODE_FIT;
    private int defColor = Color.BLACK;
    /**
     * Set by surfaceChanged and cleared by surfaceDestroyed; lock checks it before each lockCanvas
     * call.
     */
    private boolean surfaceReady;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * The array last passed to render, held by reference and not copied; getData returns it.
     */
    private byte[] data;
    private int videoWidth;
    private int videoHeight;
    /**
     * Reused for every frame of the same size; it holds width*height ints, one per pixel.
     */
    private int[] argb;
    private Bitmap frame;

    public ViSoftRender(ISurfaceHolder holder) {
        this.holder = holder;
    }

    public byte[] getData() {
        return data;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public void setDefColor(int defColor) {
        this.defColor = defColor;
    }

    public void onReceiveFrame(byte[] yuv, int width, int height) {
        // The frame's planes are read from index 0 of yuv.
        render(yuv, 0, width, height);
    }

    public void onReceiveFrame(VideoData videoData) {
        render(videoData.data, videoData.offset, videoData.width, videoData.height);
    }

    public synchronized void surfaceCreated() {
        GenseeLog.d(TAG, "surfaceCreated");
    }

    /**
     * The surface has its size: the last frame (or the default colour) is drawn again.
     */
    public synchronized void surfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceReady = true;
        if (null != frame) {
            drawFrame();
        } else {
            renderDefault();
        }
    }

    public synchronized void surfaceDestroyed() {
        surfaceReady = false;
    }

    public synchronized void renderDefault() {
        Canvas canvas = lock();
        if (null != canvas) {
            canvas.drawColor(defColor);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draws a bitmap over the default colour, stretched to the surface when fillXY, else centred
     * with its aspect kept.
     */
    public synchronized void renderDrawble(Bitmap bitmap, boolean fillXY) {
        Canvas canvas = lock();
        if (null == canvas) {
            return;
        }
        canvas.drawColor(defColor);
        if (null != bitmap) {
            RectF dst = place(bitmap.getWidth(), bitmap.getHeight(),
                    fillXY ? RenderMode.RENDER_MODE_STRETCH : RenderMode.RENDER_MODE_FIT);
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    private synchronized void render(byte[] yuv, int offset, int width, int height) {
        data = yuv;
        // Buffers are reallocated only on the first frame or a size change. For example, two
        // 640x360 frames share one 230400-int buffer, and a switch to 1280x720 allocates new ones.
        if (width != videoWidth || height != videoHeight || null == frame) {
            videoWidth = width;
            videoHeight = height;
            argb = new int[width * height];
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Conversion runs even while the surface is down, so the cached bitmap is current when
        // surfaceChanged draws it.
        yuv420ToArgb(yuv, offset, width, height, argb);
        frame.setPixels(argb, 0, width, 0, 0, width, height);
        drawFrame();
    }

    private void drawFrame() {
        Canvas canvas = lock();
        if (null == canvas) {
            return;
        }
        // Clearing first fills the side bars that FIT leaves uncovered.
        canvas.drawColor(defColor);
        canvas.drawBitmap(frame, null, place(videoWidth, videoHeight, renderMode), paint);
        holder.unlockCanvasAndPost(canvas);
    }

    private Canvas lock() {
        // The holder is not asked for a canvas while the surface is down; its lockCanvas can still
        // return null on its own.
        return surfaceReady ? holder.lockCanvas() : null;
    }

    /**
     * The rectangle a w x h picture takes on the surface, centred.
     */
    private RectF place(int w, int h, RenderMode mode) {
        // STRETCH, and a zero or negative picture size (which would give an infinite scale), both
        // cover the whole surface.
        if (mode == RenderMode.RENDER_MODE_STRETCH || w <= 0 || h <= 0) {
            return new RectF(0, 0, surfaceWidth, surfaceHeight);
        }
        float sx = (float) surfaceWidth / w;
        float sy = (float) surfaceHeight / h;
        // Example: a 1280x720 frame on a 1000x1000 surface gives sx 0.78125 and sy about 1.389.
        // FIT takes 0.78125, giving 1000x562.5 at top 218.75. FILL takes 1.389, giving about
        // 1777.8x1000 at left -388.9, with the overflow cut.
        float scale = mode == RenderMode.RENDER_MODE_FILL ? Math.max(sx, sy) : Math.min(sx, sy);
        float dw = w * scale;
        float dh = h * scale;
        float left = (surfaceWidth - dw) / 2;
        float top = (surfaceHeight - dh) / 2;
        return new RectF(left, top, left + dw, top + dh);
    }

    /**
     * BT.601 video-range YUV 4:2:0 planar (Y, then U, then V) to ARGB.
     */
    static void yuv420ToArgb(byte[] yuv, int offset, int width, int height, int[] out) {
        // Y is followed by U and then V, each a quarter of Y's size. Example: a 4x2 frame at
        // offset 0 has ySize 8, U at 8 and V at 10. yuv must hold at least offset +
        // width*height*3/2 bytes.
        int ySize = width * height;
        int uBase = offset + ySize;
        int vBase = uBase + ySize / 4;
        int cw = width / 2;
        for (int j = 0; j < height; j++) {
            // One chroma sample covers a 2x2 luma block, so row j reads chroma row j/2 and column
            // i reads column i/2.
            int cRow = (j / 2) * cw;
            for (int i = 0; i < width; i++) {
                // & 0xFF reads the bytes as unsigned 0..255. Luma is shifted down by 16 and chroma
                // by 128 to centre it, and negative luma is clamped to 0.
                int c = (yuv[offset + j * width + i] & 0xFF) - 16;
                int d = (yuv[uBase + cRow + i / 2] & 0xFF) - 128;
                int e = (yuv[vBase + cRow + i / 2] & 0xFF) - 128;
                if (c < 0) {
                    c = 0;
                }
                // The coefficients are fixed point, scaled by 256 (298/256 is about 1.164), and
                // +128 rounds before the shift. Example: Y 235 with U and V at 128 gives c 219 and
                // r = (65262 + 128) >> 8 = 255.
                int r = clip((298 * c + 409 * e + 128) >> 8);
                int g = clip((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clip((298 * c + 516 * d + 128) >> 8);
                // Alpha is forced to opaque, and the channels are packed as 0xAARRGGBB to suit
                // ARGB_8888 setPixels.
                out[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clip(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
