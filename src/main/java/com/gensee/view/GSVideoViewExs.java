/*
 * Shows decoded video on a SurfaceView by handing every call to a ViSoftRender, which is built
 * with this view as its surface holder. The surface callbacks tell the renderer when the surface
 * is created, resized and destroyed, and they keep the holder field in step: surfaceChanged sets
 * it and surfaceDestroyed clears it. Frame, background and render-mode calls pass straight through
 * on the caller's thread. The renderer draws through lockCanvas and unlockCanvasAndPost, which
 * return null or do nothing while no holder is stored.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gensee.media.ISurfaceHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.media.RenderMode;
import com.gensee.media.ViSoftRender;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

/**
 * 视频显示使用SurfaceView渲染的显示view
 */
public class GSVideoViewExs extends SurfaceView implements SurfaceHolder.Callback, ISurfaceHolder, IVideoIndication {

    private static final String TAG = "GSVideoViewExs";
    private ViSoftRender mRender;

    /**
     * 当前可用的SurfaceHolder, surface销毁后为null
     */
    private SurfaceHolder holder;

    public GSVideoViewExs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 获取SurfaceHolder, 添加当前holder的callback, 设置视频显示格式为RGB_565, 初始化渲染器
     */
    private void init() {
        // This local shadows the holder field. The field stays null until the first
        // surfaceChanged, so lockCanvas returns null in the gap after surfaceCreated.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGB_565);
        // The renderer takes this view as its holder, so its drawing comes back through lockCanvas
        // and unlockCanvasAndPost below.
        mRender = new ViSoftRender(this);
    }

    public GSVideoViewExs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSVideoViewExs(Context context) {
        this(context, null);
    }

    /**
     * 获取当前渲染模式
     *
     * @return 渲染模式
     */
    public RenderMode getRenderMode() {
        return mRender.getRenderMode();
    }

    /**
     * 设置渲染模式
     *
     * @param renderMode 渲染模式
     */
    public void setRenderMode(RenderMode renderMode) {
        GenseeLog.d(TAG, "setRenderMode renderMode = " + renderMode);
        mRender.setRenderMode(renderMode);
    }

    /**
     * Surface创建完成, 通知渲染器
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        GenseeLog.d(TAG, "surfaceCreated holder = " + holder.hashCode());
        mRender.surfaceCreated();
    }

    /**
     * surface状态变更, 更新holder
     *
     * @param holder
     * @param format 视频显示格式
     * @param width  宽度
     * @param height 高度
     * @see GSVideoViewExs#init()
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        GenseeLog.i(TAG, "surfaceChanged width = " + width + " height = " + height);
        // The holder is stored only here, so canvas access begins once the surface has a size and
        // the renderer has been told that size.
        this.holder = holder;
        mRender.surfaceChanged(width, height);
    }

    /**
     * surface销毁, 通知渲染器并置空holder
     *
     * @param holder
     * @see GSVideoViewExs#init()
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mRender.surfaceDestroyed();
        // The renderer is notified first and the holder is cleared afterwards, so later lockCanvas
        // calls return null.
        this.holder = null;
        GenseeLog.d(TAG, "surfaceDestroyed holder = " + holder.hashCode());
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color goes to the renderer as its default fill instead of to the View background.
        setDefColor(color);
    }

    /**
     * 设置默认背景颜色
     *
     * @param defColor 颜色
     */
    public void setDefColor(int defColor) {
        mRender.setDefColor(defColor);
    }

    @Override
    public void onReceiveFrame(byte[] data, int width, int height) {
        // Unlike GSVideoViewEx, there is no attach check, frame dropping or posting to the UI
        // thread, so the renderer runs on whichever thread delivers the frame.
        mRender.onReceiveFrame(data, width, height);
    }

    @Override
    public void onReceiveFrame(VideoData data) {
        mRender.onReceiveFrame(data);
    }

    @Override
    public void renderDefault() {
        mRender.renderDefault();
    }

    /**
     * 设置bitmap背景
     *
     * @param defBitmap
     * @param isFillXY
     */
    public void renderDrawble(Bitmap defBitmap, boolean isFillXY) {
        mRender.renderDrawble(defBitmap, isFillXY);
    }


    public byte[] getData() {
        return mRender.getData();
    }

    public int getVideoWidth() {
        return mRender.getVideoWidth();
    }

    public int getVideoHeight() {
        return mRender.getVideoHeight();
    }

    @Override
    public Canvas lockCanvas() {
        // The field is read once into a local. A surfaceDestroyed that nulls it during this call
        // cannot turn the null check and the lock into reads of two different values.
        SurfaceHolder currentHolder = holder;
        return (currentHolder == null) ? null : currentHolder.lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        SurfaceHolder currentHolder = holder;
        // A null canvas, for example the null lockCanvas returns when there is no holder, is
        // ignored instead of being posted.
        if (currentHolder != null && null != canvas) {
            currentHolder.unlockCanvasAndPost(canvas);
        }
    }
}
