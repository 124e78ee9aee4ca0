package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.gensee.media.ISurfaceHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.media.RenderMode;
import com.gensee.media.ViSoftRender;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

/**
 * 视频播放渲染使用TextureView实现的显示view
 */
public class GSVideoViewEx extends TextureView implements IVideoIndication,
        TextureView.SurfaceTextureListener, ISurfaceHolder {
    private static final String TAG = "GSVideoViewEx";
    private ViSoftRender mRender;
    private Surface mSurface;
    private boolean mAttached;
    /**
     * 此值为false时渲染才继续, 否则丢弃当前帧
     */
    private volatile boolean isRendering = false;


    public GSVideoViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSVideoViewEx(Context context) {
        this(context, null);
    }

    public GSVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化, 增加SurfaceTextureListener, 创建渲染器
     *
     * @param context
     */
    private void init(Context context) {
        setSurfaceTextureListener(this);
        mRender = new ViSoftRender(this);
    }

    /**
     * 获取当前渲染帧数据
     *
     * @return byte[]
     */
    public byte[] getData() {
        return mRender.getData();
    }

    /**
     * 获取视频宽度
     *
     * @return int
     */
    public int getVideoWidth() {
        return mRender.getVideoWidth();
    }

    /**
     * 获取视频高度
     *
     * @return int
     */
    public int getVideoHeight() {
        return mRender.getVideoHeight();
    }

    @Override
    public void onReceiveFrame(final byte[] data, final int width, final int height) {
        // Frames arrive off the UI thread; this check drops a frame while the view is detached or
        // while a previous posted frame is not yet rendered, so frames are skipped rather than
        // queued.
        if (!mAttached || isRendering) {
            GenseeLog.d(TAG, "onReceiveFrame params3 mAttached = " + mAttached + " isRendering = " + isRendering);
            return;
        }
        // Rendering is posted to the UI thread so the renderer and the surface lifecycle
        // callbacks, which also run there, never overlap.
        // The flag is set when the frame is posted and cleared on the UI thread once it is drawn.
        isRendering = true;
        post(new Runnable() {
            @Override
            public void run() {
                mRender.onReceiveFrame(data, width, height);
                isRendering = false;
            }
        });
    }

    @Override
    public void onReceiveFrame(final VideoData data) {
        // Same drop rule as the raw byte variant: a frame is discarded while detached or while a
        // posted frame is not yet rendered.
        if (!mAttached || isRendering) {
            GenseeLog.d(TAG, "onReceiveFrame params1 mAttached = " + mAttached + " isRendering = " + isRendering);
            return;
        }
        isRendering = true;
        post(new Runnable() {
            @Override
            public void run() {
                mRender.onReceiveFrame(data);
                isRendering = false;
            }
        });
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        GenseeLog.d(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height);
        // The renderer is told about creation before the Surface exists, and the size is passed
        // only after mSurface is set.
        mRender.surfaceCreated();
        mSurface = new Surface(surface);
        mRender.surfaceChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        GenseeLog.d(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
        mRender.surfaceChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GenseeLog.d(TAG, "onSurfaceTextureDestroyed ");
        // The renderer is stopped before the Surface is released, so nothing draws into a released
        // Surface.
        mRender.surfaceDestroyed();
        mSurface.release();
        mSurface = null;
        // Returning true tells TextureView that the SurfaceTexture may be released now, since no
        // further rendering uses it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 设置bitmap背景
     *
     * @param defBitmap 背景bitmap
     * @param isFillXY  是否铺满显示
     */
    public void renderDrawble(Bitmap defBitmap, boolean isFillXY) {
        mRender.renderDrawble(defBitmap, isFillXY);
    }

    /**
     * 默认背景填充
     */
    @Override
    public void renderDefault() {
        mRender.renderDefault();
    }


    @Override
    public void setBackgroundColor(int color) {
        setDefColor(color);
    }

    /**
     * 设置背景色
     *
     * @param defColor 颜色数
     */
    public void setDefColor(int defColor) {
        mRender.setDefColor(defColor);
    }

    public RenderMode getRenderMode() {
        return mRender.getRenderMode();
    }

    public void setRenderMode(RenderMode renderMode) {
        GenseeLog.d(TAG, "setRenderMode renderMode = " + renderMode);
        mRender.setRenderMode(renderMode);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Gates onReceiveFrame; frames arriving before attach or after detach are dropped.
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }
}
