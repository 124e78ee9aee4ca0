/*
 * Shared base of the local camera captures. Subclasses open the camera and push frames in through
 * addData, and one send thread drains a small queue, passing each frame with the current
 * videoParam.rotate either to a MediaCodec AVC encoder, whose output goes to the hard-encode
 * callback, or to the video core. open must come first: cameraOpen and surfaceAvailable do nothing
 * on a capture that is not opened. surfaceDestroyed and close release the camera, and release also
 * drops both sinks. Apart from the two synchronized send-thread methods, the fields the send
 * thread reads are set from other threads without a lock.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Base of the local camera captures. It keeps the capture state the camera classes share and
 * runs the send thread: captured frames are queued by addData and handed, with videoParam.rotate,
 * to the hardware encoder (then the hard encode callback) or to the video core.
 */
public abstract class VideoCapture {
    private static final String TAG = "VideoCapture";
    /**
     * addData keeps the queue at this size by dropping the oldest frames, so when sending falls
     * behind the backlog stays at three frames.
     */
    private static final int MAX_QUEUED_FRAMES = 3;

    /**
     * The target the capture draws its preview on; implemented by the view that owns the capture.
     */
    public interface OnCaptureCallBack {
        boolean onSetPreviewHolder(Camera camera) throws IOException;

        SurfaceTexture getSurfaceTexTure();

        /**
         * The Camera2 capture reads the display rotation from this context, but only when it is an
         * Activity.
         */
        Context getContext();
    }

    /**
     * Preview only while there is nowhere to send the frames.
     */
    public class Configer {
        /**
         * For example, with hard encoding switched on, no callback set and no video core, this is
         * true. The Camera2 capture hands frames to the filters only while this is false.
         */
        public boolean isOnlyPreview() {
            return null == iVideoCoreInterface && (!isHardEncoded || null == hardEncodeDataCallback);
        }
    }

    protected final Configer configer = new Configer();
    protected final Object cameraLock = new Object();
    protected final VideoParam videoParam = new VideoParam();
    /**
     * The wanted capture size, 640x480 until setVideoSize; the Camera2 capture overwrites these
     * with the size it actually chooses.
     */
    protected int mWidth = 640;
    protected int mHeight = 480;
    /**
     * -1 means no camera has been chosen yet; the Camera2 capture then picks the first front
     * camera.
     */
    protected int cameraIndex = -1;
    protected int orientation = ILocalVideoView.ORIENTATION_PORTRAIT;
    /**
     * Holds the result of the last doCameraOpen, that is, whether an open was started; camera
     * switching refuses to run while it is false.
     */
    protected boolean mBeginPreviewRunning;
    /**
     * Set by the subclass once preview frames flow, and cleared by close and by the subclass's
     * releaseCamera.
     */
    protected boolean mPreviewRunning;
    protected boolean isHardEncoded;
    protected IVideoCoreInterface iVideoCoreInterface;
    protected OnVideoHardEncodeDataCallback hardEncodeDataCallback;
    protected ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener;
    protected ILocalVideoView.OnCameraInfoListener onCameraInfoListener;
    protected OnCaptureCallBack captureCallBack;

    private boolean holderCreated;
    /**
     * Gates cameraOpen and surfaceAvailable: set by open and cleared by close, so a surface that
     * comes back after close does not reopen the camera.
     */
    private boolean opened;
    /**
     * fps and bitRate are read only when the encoder is created, so a change takes effect with the
     * next encoder, which is built after a frame-size change or an encode failure.
     */
    private int fps = 15;
    private int bitRate = 500 * 1000;

    private SendThread sendThread;

    /**
     * videoParam starts out with the 640x480 default size; setVideoSize keeps the two in step
     * afterwards.
     */
    public VideoCapture() {
        videoParam.width = mWidth;
        videoParam.height = mHeight;
    }

    /**
     * The Camera2 capture is not used; the legacy camera path serves every device.
     */
    public static boolean isUseCamera2() {
        return false;
    }

    public void setOnCaptureCallBack(OnCaptureCallBack captureCallBack) {
        this.captureCallBack = captureCallBack;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isHolderCreated() {
        return holderCreated;
    }

    public boolean isPreviewing() {
        // Needs both the running flag and a Camera1 object, so a capture whose getCamera returns
        // null never counts as previewing here.
        return mPreviewRunning && null != getCamera();
    }

    /**
     * Only stores the core and arms the capture; the camera itself is opened later by cameraOpen
     * or surfaceAvailable. The result is always true.
     */
    public boolean open(Object holder, IVideoCoreInterface videoCore) {
        GenseeLog.d(TAG, "open holder = " + holder + " videoCore = " + videoCore);
        this.iVideoCoreInterface = videoCore;
        opened = true;
        return true;
    }

    public void cameraOpen() {
        if (!opened) {
            return;
        }
        mBeginPreviewRunning = doCameraOpen();
        GenseeLog.d(TAG, "cameraOpen result = " + mBeginPreviewRunning);
    }

    /**
     * The preview surface exists (again): an opened capture starts or restarts its preview.
     */
    public void surfaceAvailable() {
        holderCreated = true;
        if (!opened) {
            return;
        }
        // A preview that is already running is restarted by rePreView; otherwise the camera is
        // opened afresh.
        if (isPreviewing()) {
            rePreView();
        } else {
            cameraOpen();
        }
    }

    /**
     * The preview surface is gone; the camera is released until it comes back.
     */
    public void surfaceDestroyed() {
        holderCreated = false;
        releaseCamera();
    }

    public boolean close() {
        // opened is cleared before the camera is released, so a surfaceAvailable that arrives
        // later leaves the camera closed.
        opened = false;
        releaseCamera();
        mBeginPreviewRunning = false;
        mPreviewRunning = false;
        return true;
    }

    public void release() {
        close();
        // Dropping both sinks makes isOnlyPreview true, so a reopened capture previews without
        // sending until a core or callback is set again.
        iVideoCoreInterface = null;
        hardEncodeDataCallback = null;
    }

    public void setVideoCore(IVideoCoreInterface videoCore) {
        this.iVideoCoreInterface = videoCore;
    }

    public void setHardEncode(boolean hardEncode) {
        this.isHardEncoded = hardEncode;
    }

    public boolean isVideoHardEncode() {
        return isHardEncoded;
    }

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        this.hardEncodeDataCallback = callback;
    }

    /**
     * The wanted capture size; the camera picks the closest preview size when preview starts.
     */
    public void setVideoSize(Context context, int width, int height) {
        mWidth = width;
        mHeight = height;
        videoParam.width = width;
        videoParam.height = height;
    }

    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener listener) {
        this.onCameraPermissionListener = listener;
    }

    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener) {
        this.onCameraInfoListener = listener;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Asks the hardware encoder for a key frame next.
     */
    public void forceKeyFrame() {
        // Both are copied into locals because releaseSendThread can clear the field, and the
        // thread can drop its encoder, from another thread.
        SendThread thread = sendThread;
        MediaCodec codec = null != thread ? thread.encoder : null;
        if (null != codec) {
            Bundle b = new Bundle();
            b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                codec.setParameters(b);
            } catch (IllegalStateException e) {
                GenseeLog.w(TAG, "forceKeyFrame " + e.toString());
            }
        }
    }

    protected void notifyPreviewSize() {
        if (null != onCameraInfoListener) {
            onCameraInfoListener.onPreviewSize(mWidth, mHeight);
        }
    }

    /**
     * Queues a captured frame for the send thread; the oldest frame is dropped when it falls
     * behind. Frames are dropped while the send thread is not running.
     */
    protected void addData(byte[] data, int width, int height) {
        // The field is read once, so a concurrent releaseSendThread cannot null it between the
        // check and the use.
        SendThread t = sendThread;
        if (null == t) {
            return;
        }
        // With three frames queued, one poll removes the oldest and the offer brings the count
        // back to three.
        while (t.frames.size() >= MAX_QUEUED_FRAMES) {
            t.frames.poll();
        }
        t.frames.offer(new Frame(data, width, height));
    }

    protected synchronized void startSendThread() {
        // A second start while a thread exists does nothing, so each capture has at most one send
        // thread.
        if (null != sendThread) {
            return;
        }
        sendThread = new SendThread();
        sendThread.start();
    }

    protected synchronized void releaseSendThread() {
        if (null != sendThread) {
            // The thread stops at its next loop check or wake-up and releases its encoder itself
            // at the end of run; this method does not wait for it.
            sendThread.running = false;
            sendThread.interrupt();
            sendThread = null;
        }
    }

    protected abstract void caculateRotate();

    protected abstract void rePreView();

    /**
     * Returns whether an open was started; cameraOpen stores the result in mBeginPreviewRunning.
     */
    protected abstract boolean doCameraOpen();

    public abstract boolean releaseCamera();

    public abstract Camera getCamera();

    public abstract void doCameraSwitch();

    public abstract boolean isCameraSwitchEnable();

    public abstract boolean isSupportFlashOnOrOff();

    public abstract void switchFlashOnOrOff(boolean bOpen);

    public abstract void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight);

    public abstract boolean isSupportFocusAuto();

    /**
     * Camera YV12 (Y, V, U) or NV21 (Y, interleaved VU) to the I420 (Y, U, V) the encoder takes.
     */
    private static byte[] toI420(byte[] src, int width, int height) {
        // For 640x480 this gives ySize 307200 and cSize 76800, so the output holds 460800 bytes;
        // the Y plane is copied unchanged.
        int ySize = width * height;
        int cSize = ySize / 4;
        byte[] dst = new byte[ySize + cSize * 2];
        System.arraycopy(src, 0, dst, 0, ySize);
        // Interleaved VU source: byte 2i after the Y plane is V and byte 2i+1 is U, and the U byte
        // is written first because I420 puts the U plane before V.
        if (GenseeConfig.isTV) {
            for (int i = 0; i < cSize; i++) {
                dst[ySize + i] = src[ySize + 2 * i + 1];
                dst[ySize + cSize + i] = src[ySize + 2 * i];
            }
        } else {
            // Planar source with V before U: the second chroma plane (U) is moved to the front and
            // the first (V) goes after it.
            System.arraycopy(src, ySize + cSize, dst, ySize, cSize);
            System.arraycopy(src, ySize, dst, ySize + cSize, cSize);
        }
        return dst;
    }

    private static class Frame {
        final byte[] data;
        final int width;
        final int height;

        Frame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    private class SendThread extends Thread {
        // each thread has its own queue: a stopped thread that is still waking up takes no frame
        // meant for the next one
        final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<Frame>();
        /**
         * running and encoder are volatile because releaseSendThread and forceKeyFrame touch them
         * from other threads.
         */
        volatile boolean running = true;
        volatile MediaCodec encoder;
        private int encWidth;
        private int encHeight;

        SendThread() {
            super("VideoCaptureSend");
        }

        @Override
        public void run() {
            while (running) {
                Frame f;
                try {
                    // The 100 ms timeout makes the loop recheck running even when no frames
                    // arrive.
                    f = frames.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                // Running is checked again so that a frame taken just after a stop is not sent.
                if (null != f && running) {
                    send(f);
                }
            }
            // The encoder is released on the thread that created and used it, after the loop ends
            // for any reason.
            releaseEncoder();
        }

        private void send(Frame f) {
            // Rotation and callback are read for each frame, so orientation changes and sink
            // changes apply from the next frame on.
            int rotate = videoParam.rotate;
            OnVideoHardEncodeDataCallback callback = hardEncodeDataCallback;
            // If the encoder cannot be built, the frame falls through to the video core, when
            // there is one.
            if (isHardEncoded && null != callback && prepareEncoder(f.width, f.height)) {
                encode(f, rotate, callback);
                return;
            }
            IVideoCoreInterface core = iVideoCoreInterface;
            if (null != core) {
                core.onVideoCaptureData(f.data, f.width, f.height, rotate);
            }
        }

        private boolean prepareEncoder(int width, int height) {
            // An encoder is reused only for the same frame size; a new size tears it down and
            // builds a new one.
            if (null != encoder && encWidth == width && encHeight == height) {
                return true;
            }
            releaseEncoder();
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                // Asks for a key frame every 2 seconds, besides those requested by forceKeyFrame.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
                MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                encoder = codec;
                encWidth = width;
                encHeight = height;
                GenseeLog.i(TAG, "hard encoder " + width + "x" + height + " fps = " + fps + " bitRate = " + bitRate);
                return true;
            } catch (Exception e) {
                GenseeLog.e(TAG, "hard encoder fail " + e.toString());
                return false;
            }
        }

        private void encode(Frame f, int rotate, OnVideoHardEncodeDataCallback callback) {
            try {
                // Waits up to 10 ms for an input buffer; when none is free the frame is skipped,
                // but pending output is still drained below.
                int in = encoder.dequeueInputBuffer(10000);
                if (in >= 0) {
                    byte[] i420 = toI420(f.data, f.width, f.height);
                    ByteBuffer buf = encoder.getInputBuffer(in);
                    buf.clear();
                    buf.put(i420);
                    // The presentation time is given in microseconds, taken from the nanosecond
                    // clock.
                    encoder.queueInputBuffer(in, 0, i420.length, System.nanoTime() / 1000, 0);
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int out;
                // A timeout of 0 drains only output that is already ready; any negative code,
                // including a format change, ends the loop until the next frame.
                while ((out = encoder.dequeueOutputBuffer(info, 0)) >= 0) {
                    ByteBuffer ob = encoder.getOutputBuffer(out);
                    // The encoded bytes are copied out before the buffer goes back to the codec,
                    // because the codec may reuse that buffer.
                    byte[] nal = new byte[info.size];
                    ob.position(info.offset);
                    ob.get(nal);
                    encoder.releaseOutputBuffer(out, false);
                    callback.onVideoHardEncodeData(nal, f.width, f.height, rotate,
                            (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                }
            } catch (Exception e) {
                GenseeLog.e(TAG, "hard encode fail " + e.toString());
                // After a failure the encoder is dropped, and the next frame builds a new one
                // through prepareEncoder.
                releaseEncoder();
            }
        }

        private void releaseEncoder() {
            if (null != encoder) {
                try {
                    // stop can throw on a codec in an error state; release still runs afterwards.
                    encoder.stop();
                } catch (Exception e) {
                    GenseeLog.w(TAG, "encoder stop " + e.toString());
                }
                encoder.release();
                encoder = null;
            }
        }
    }
}
