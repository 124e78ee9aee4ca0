/*
 * Decodes H.264 ("video/avc") frames for several users on one background thread, with one
 * MediaCodec per user id. Producers queue VideoData through decode, decodeData or decodeCache; run
 * takes items first in, first out, waiting on the list while it is empty, and hands each to that
 * user's Decoder, created on first use. Each Decoder starts its codec on the first frame, drops
 * frames until a parameter-set frame arrives, and rebuilds the codec when the first 37 bytes of
 * such a frame change. Output is either rendered to the shared Surface or copied out and passed to
 * the listener. release stops the loop, which then releases every codec on the decode thread.
 */
package com.gensee.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(16)
public class ViDecoder extends Thread {
    /**
     * H.264 NAL unit types: 7 is SPS and 8 is PPS, the two parameter-set headers; 5 is an IDR
     * slice and 1 a non-IDR slice.
     */
    public static final int AVC_HEADER_FLAG1 = 7;
    public static final int AVC_HEADER_FLAG2 = 8;
    public static final int I_FRAME = 5;
    public static final int P_FRAME = 1;

    private static final String TAG = "ViDecoder";
    private static final String TYPE = "video/avc";
    /**
     * Set before start so the loop does not exit at once; once cleared, new items are dropped by
     * the producers.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private ArrayList<VideoData> datas = new ArrayList<VideoData>();
    /**
     * One surface shared by every user's codec; it is read when a codec is configured and for each
     * output buffer, so it has to be set before the first frame to render.
     */
    private Surface surface;
    private Map<Long, Decoder> decoderMap = new HashMap<Long, Decoder>();
    private int colorFomat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    /**
     * The thread starts in the constructor, so instances are ready to accept data at once.
     */
    public ViDecoder() {
        super("ViDecoder");
        colorFomat = 0;
        isRunning.set(true);
        start();

    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDecodeListener(long userId, OnVideoDecodeListener l) {
        // Creates the per-user decoder if absent; this touches decoderMap outside the decode
        // thread, so the map is used under its lock.
        Decoder d = getDecoder(userId);
        if (d != null) {
            d.setOnVideoDecodeListener(l);
        }
    }

    public void decode(long userId, byte[] data, int width, int height, int flag) {
        // The whole array is treated as one frame at offset 0, so data must be non-null.
        decodeData(new VideoData(data, width, height, userId, data.length, 0, flag));

    }

    /**
     * The batch is appended under one lock, so its frames stay contiguous and in order in the
     * queue.
     */
    public void decodeCache(List<VideoData> caches) {
        if (isRunning.get()) {
            synchronized (datas) {
                datas.addAll(caches);
                datas.notifyAll();
            }
        }
    }

    public void decodeData(VideoData data) {
        if (isRunning.get()) {
            synchronized (datas) {
                datas.add(data);
                datas.notifyAll();
            }
        }
    }

    /**
     * Queued frames are discarded and the waiting loop is woken; codecs are released by run after
     * it leaves the loop.
     */
    public void release() {
        isRunning.set(false);
        synchronized (datas) {
            datas.clear();
            datas.notifyAll();
        }
    }

    @Override
    public void run() {
        while (isRunning.get()) {
            VideoData data = null;
            synchronized (datas) {
                int size = datas.size();
                // A backlog above two frames is logged as a sign that decoding is falling behind.
                if (size > 2)
                    GenseeLog.d(TAG, "datassize = " + size);
                if (size > 0) {
                    // Removing index 0 keeps the queue first in, first out.
                    data = datas.remove(0);
                    datas.notifyAll();
                } else {
                    // Rechecked under the lock so a release that arrived before the wait is not
                    // missed.
                    if (!isRunning.get()) {
                        break;
                    }
                    try {
                        datas.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (data != null) {
                // Decoding runs outside the queue lock, so producers are not blocked by codec
                // calls.
                decode(data);
            }
        }
        // Held so setDecodeListener cannot add a decoder while the map is being emptied.
        synchronized (decoderMap) {
            for (Entry<Long, Decoder> entry : decoderMap.entrySet()) {
                Decoder d = entry.getValue();
                if (d != null) {
                    d.release();
                }
            }

            decoderMap.clear();
        }

    }

    /**
     * Always returns 0; codec errors are handled inside Decoder.
     */
    private int decode(VideoData vData) {
        Decoder d = getDecoder(vData.getUserId());
        d.decode(vData);
        return 0;
    }

    /**
     * Called from both the decode thread and listener setters, so lookup and insertion share the
     * map lock.
     */
    private Decoder getDecoder(long userId) {
        synchronized (decoderMap) {
            Decoder decoder = decoderMap.get(userId);
            if (decoder == null) {
                decoder = new Decoder();
                decoderMap.put(userId, decoder);
            }
            return decoder;
        }
    }

    /**
     * Per-user codec state, touched only by the decode thread apart from its listener.
     */
    private class Decoder {

        private static final String TAG = "Decoder";
        private MediaCodec decoder;
        private OnVideoDecodeListener listener;
        /**
         * True right after the codec is first created, so frames are dropped until a parameter-set
         * frame arrives.
         */
        private boolean bNeedAvc = false;
        private int mWidth;
        private int mHeight;

        public MediaCodec createDecoder(int width, int height, Surface surface, int colorFormat) {
            MediaCodec decoder = null;
            try {
                decoder = MediaCodec.createDecoderByType(TYPE);
                // Zero dimensions configure 320x240, but mWidth and mHeight keep 0, so the output
                // size is then read from the codec's output format.
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(TYPE,
                        width == 0 ? 320 : width, height == 0 ? 240 : height);
                decoder.configure(mediaFormat, surface, null, 0);
                decoder.start();
                this.decoder = decoder;

                mWidth = width;
                mHeight = height;

            } catch (Exception e) {
                // this.decoder is assigned only after start succeeds, so on failure it stays null
                // and the next frame tries again.
                GenseeLog.w(TAG, "createDecoder " + e.toString() + decoder);
                e.printStackTrace();
                if (decoder != null) {
                    decoder.release();
                }
            }
            return decoder;
        }

        /**
         * Both arrays are fixed at 37 bytes, so the comparison covers those first 37 bytes; on a
         * mismatch the new bytes become the baseline for the next call.
         */
        boolean isEqalSpsPps(byte[] newData) {
            boolean bEqaul = true;
            if (null == newData || null == preSpsPPs
                    || newData.length != preSpsPPs.length) {
                bEqaul = false;
            } else {

                for (int i = 0; i < SPSPPSLENGTH; i++) {

                    if (preSpsPPs[i] != newData[i]) {
                        bEqaul = false;
                        break;
                    }
                }
            }

            if (bEqaul == false) {
                System.arraycopy(newData, 0, preSpsPPs, 0, newData.length);
            }

            return bEqaul;
        }

        final int SPSPPSLENGTH = 37;
        byte[] preSpsPPs = new byte[SPSPPSLENGTH];
        byte[] newData = new byte[SPSPPSLENGTH];

        public int decode(VideoData vData) {

            // Takes the low 5 bits of the byte after a 4-byte start code, e.g. 0x67 & 0x1F = 7, an
            // SPS; the frame must be at least 5 bytes long.
            int frameType = vData.data[4] & 0x1F;

            if (null == decoder) {
                createDecoder(vData.width, vData.height, surface, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                bNeedAvc = true;
            } else if (frameType == AVC_HEADER_FLAG1
                    || frameType == AVC_HEADER_FLAG2) {

                // A shorter header leaves newData holding bytes from an earlier one.
                if (vData.data.length >= SPSPPSLENGTH) {
                    for (int i = 0; i < SPSPPSLENGTH; i++) {
                        newData[i] = vData.data[i];
                    }
                }

                if (false == isEqalSpsPps(newData)) {
                    GenseeLog.i(TAG, " decode avc changed");
                    // The codec is rebuilt for the new parameters, and bNeedAvc is cleared because
                    // this header frame itself is fed to the new codec.
                    release();
                    createDecoder(vData.width, vData.height, surface, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    bNeedAvc = false;
                }
            }

            if (bNeedAvc) {
                GenseeLog.d(TAG, "Decoder decode bNeedAvc frameType = " + frameType + " length = " + vData.data.length
                        + " vData= " + vData.toString());

                // Only a parameter-set frame ends the waiting; any other frame is dropped with 0.
                if (frameType == AVC_HEADER_FLAG1
                        || frameType == AVC_HEADER_FLAG2) {

                } else {
                    return 0;
                }

                // Records the first header as the baseline for later change checks.
                if (vData.data.length >= SPSPPSLENGTH) {
                    for (int i = 0; i < SPSPPSLENGTH; i++) {
                        preSpsPPs[i] = vData.data[i];
                    }
                }
                bNeedAvc = false;
            }
            int result = 0;
            try {
                // Codec exceptions are logged and the frame yields 0, so one bad frame does not
                // stop the thread.
                result = decode(vData.data, 0, vData.length, vData.flag);
            } catch (Exception e) {
                GenseeLog.w(TAG, "decode " + e.toString() + decoder);
                e.printStackTrace();
            }

            return result;
        }

        public int decode(byte[] buf, int offset, int length, int flag) throws IllegalStateException {
            if (decoder == null) {
                return 0;
            }
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();

            // Waits without a timeout for a free input buffer; the flag argument is not passed on,
            // and every buffer is queued with time 0 and no flags.
            int inputBufferIndex = decoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(buf, offset, length);
                decoder.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
            }
            ByteBuffer[] outBuffers = decoder.getOutputBuffers();
            BufferInfo bufferInfo = new BufferInfo();
            // A zero timeout drains only outputs that are ready now, so a frame's picture may come
            // out on a later call.
            int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {
                boolean bAutoDraw = null != surface;
                int w, h;
                if (mWidth == 0 || mHeight == 0) {
                    MediaFormat mediaFormat = decoder.getOutputFormat();
                    w = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    h = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                } else {
                    w = mWidth;
                    h = mHeight;
                }

                if (!bAutoDraw) {
                    ByteBuffer outputBuffer = outBuffers[outputBufferIndex];
                    // YUV 4:2:0 uses 1.5 bytes per pixel, e.g. 320x240 gives 76800 luma plus 38400
                    // chroma, 115200 bytes.
                    int size = w * h * 3 / 2;
                    try {
                        byte[] buff = new byte[size];
                        // Splits interleaved chroma pairs: the first byte of pair i goes to w*h+i
                        // and the second to w*h*5/4+i, e.g. 76800+i and 96000+i at 320x240.
                        if (colorFomat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            outputBuffer.get(buff, 0, w * h);
                            for (int i = 0; i < w * h / 4; i++) {
                                outputBuffer.get(buff, w * h + i, 1);
                                outputBuffer.get(buff, w * h * 5 / 4 + i, 1);
                            }
                        } else if (colorFomat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            // The first chroma plane from the codec is written after the second
                            // slot, so the two planes change places in buff.
                            outputBuffer.get(buff, 0, w * h); // Y
                            outputBuffer.get(buff, w * h * 5 / 4, w * h / 4); // U
                            outputBuffer.get(buff, w * h, w * h / 4); // V
                        } else {
                            // The constructor sets colorFomat to 0 and nothing else assigns it, so
                            // this branch runs: size bytes are copied as laid out by the codec.
                            outputBuffer.get(buff, 0, size);
                        }

                        // Read once into a local so a listener swapped from another thread cannot
                        // change between the check and the call.
                        OnVideoDecodeListener l = listener;
                        if (l != null) {
                            l.onDecodeData(buff, w, h);
                        }

                    } catch (Exception e) {
                        GenseeLog.d(TAG, "decode  size = " + size + " bufferInfo = " + bufferInfo.flags + " pos = "
                                + outputBuffer.position());
                    }
                } else {
                    OnVideoDecodeListener l = listener;
                    if (l != null) {
                        // With a surface the codec draws the picture itself, so the listener gets
                        // only the size.
                        l.onDecodeData(null, w, h);
                    }
                }
                // Passing true renders the buffer to the surface; without a surface it is just
                // returned to the codec.
                decoder.releaseOutputBuffer(outputBufferIndex, bAutoDraw);
                outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
            }
            return 0;
        }

        /**
         * A failing stop is ignored so the codec is still released and the field cleared.
         */
        public void release() {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decoder.release();
                decoder = null;
            }
        }

        public void setOnVideoDecodeListener(OnVideoDecodeListener l) {
            this.listener = l;
        }

    }

    private FileOutputStream streamYuv2 = null;

    /**
     * Creates the dump file when absent and opens a stream that overwrites it from the start.
     */
    private void initFile2() throws IOException {
        File f = new File("/sdcard/android-decode-yuv.yuv");
        if (!f.exists()) {
            f.createNewFile();
        }
        streamYuv2 = new FileOutputStream(f);
    }

    @SuppressWarnings("unused")
    private void close2() throws IOException {
        if (streamYuv2 != null) {
            streamYuv2.flush();
            streamYuv2.close();
        }
    }
}
