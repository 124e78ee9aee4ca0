/*
 * Feeds hand-built H.264 NAL units to ViDecoder for separate user ids, with a fake "video/avc"
 * codec registered through Robolectric's ShadowMediaCodec, and checks the pictures each user's
 * OnVideoDecodeListener receives. FakeAvc logs every configure with its size and the NAL type of
 * every input, and turns each slice into an I420 picture whose luma value comes from the slice, so
 * assertPicture can tell which slice produced which picture and at what size. Pictures queues
 * results from the decoder's thread for the test thread to wait on. tearDown releases the decoder,
 * joins its thread and clears the registered codecs so the next setUp starts fresh.
 */
package com.gensee.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViDecoderTest {
    /**
     * nal writes these type values into the low five bits of the NAL header byte, where FakeAvc
     * reads them back.
     */
    private static final int SPS = ViDecoder.AVC_HEADER_FLAG1;
    private static final int IDR = ViDecoder.I_FRAME;
    private static final int P = ViDecoder.P_FRAME;

    /** What the fake "video/avc" codec saw: "cfg WxH" per configure, the NAL type per input. */
    private final List<String> codecLog = Collections.synchronizedList(new ArrayList<String>());
    private ViDecoder decoder;

    /**
     * Fake H.264 decoder (one instance behind every codec): headers give no picture; a slice gives
     * one I420 picture of the size it carries (bytes 6, 7), Y = its byte 5, U = 0x40, V = 0xC0.
     */
    private class FakeAvc implements ShadowMediaCodec.CodecConfig.Codec {
        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            codecLog.add("cfg " + format.getInteger(MediaFormat.KEY_WIDTH) + "x"
                    + format.getInteger(MediaFormat.KEY_HEIGHT));
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // Offsets are taken from the buffer's position: bytes 0 to 3 are the start code and
            // byte 4 is the NAL header, whose low five bits (mask 0x1F) give the unit type.
            int at = in.position();
            int type = in.get(at + 4) & 0x1F;
            codecLog.add("nal " + type);
            if (type == IDR || type == P) {
                // These are signed bytes, which stay positive for the sizes used here (at most
                // 32).
                int w = in.get(at + 6);
                int h = in.get(at + 7);
                // Example for 16x8: 16 * 8 * 3 / 2 = 192 bytes, with Y at 0 to 127, U at 128 to
                // 159 and V at 160 to 191.
                byte[] pic = new byte[w * h * 3 / 2];
                Arrays.fill(pic, 0, w * h, in.get(at + 5));
                Arrays.fill(pic, w * h, w * h * 5 / 4, (byte) 0x40);
                Arrays.fill(pic, w * h * 5 / 4, pic.length, (byte) 0xC0);
                out.put(pic);
            }
        }
    }

    private static class Pictures implements OnVideoDecodeListener {
        final BlockingQueue<Object[]> got = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onDecodeData(byte[] yuv, int width, int height) {
            got.add(new Object[]{yuv, width, height});
        }

        Object[] next() throws InterruptedException {
            // Waits up to 30 s because pictures come from the decoder's own thread.
            Object[] p = got.poll(30, TimeUnit.SECONDS);
            assertNotNull("no picture", p);
            return p;
        }
    }

    @Before
    public void setUp() {
        // 64 KiB input and output buffers fit every unit here; the largest picture, 32x16, needs
        // 768 bytes.
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, new FakeAvc()));
        decoder = new ViDecoder();
    }

    @After
    public void tearDown() throws Exception {
        decoder.release();
        decoder.join(30000);
        ShadowMediaCodec.clearCodecs();
    }

    /** A NAL unit after a 4-byte start code; headers are 40 bytes (ViDecoder compares 37). */
    private static byte[] nal(int type, int payload) {
        // Bytes 0 to 2 stay zero and byte 3 is 1, giving the 00 00 00 01 start code; 0x60 sets the
        // nal_ref_idc bits of the header, leaving the low five bits for the type.
        byte[] b = new byte[type == SPS ? 40 : 16];
        b[3] = 1;
        b[4] = (byte) (0x60 | type);
        // The payload byte becomes the luma value of the picture FakeAvc makes from the slice.
        b[5] = (byte) payload;
        return b;
    }

    private static byte[] slice(int type, int payload, int w, int h) {
        byte[] b = nal(type, payload);
        b[6] = (byte) w;
        b[7] = (byte) h;
        return b;
    }

    /**
     * Checks the first and last luma byte, the first U byte and the first and last V byte; for
     * 16x8 those are indices 0, 127, 128, 160 and 191.
     */
    private static void assertPicture(Object[] p, int w, int h, int y) {
        byte[] yuv = (byte[]) p[0];
        assertEquals(w, p[1]);
        assertEquals(h, p[2]);
        assertEquals(w * h * 3 / 2, yuv.length);
        assertEquals(y, yuv[0]);
        assertEquals(y, yuv[w * h - 1]);
        assertEquals(0x40, yuv[w * h]);
        // 0xC0 is cast because the array holds signed bytes, where it reads as -64; 0x40 and the
        // luma values fit without a cast.
        assertEquals((byte) 0xC0, yuv[w * h * 5 / 4]);
        assertEquals((byte) 0xC0, yuv[yuv.length - 1]);
    }

    @Test
    public void decodesEachUsersStreamToItsListener() throws Exception {
        Pictures one = new Pictures();
        Pictures two = new Pictures();
        decoder.setDecodeListener(1, one);
        decoder.setDecodeListener(2, two);

        // The two users get different sizes and interleaved units; indices 0 and 2 hold the
        // configures only when each configure is followed by exactly one logged input before the
        // other user's configure.
        decoder.decode(1, nal(SPS, 0), 16, 8, 0);
        decoder.decode(2, nal(SPS, 0), 32, 16, 0);
        decoder.decode(1, slice(IDR, 11, 16, 8), 16, 8, 0);
        decoder.decode(2, slice(IDR, 21, 32, 16), 32, 16, 0);
        decoder.decode(1, slice(P, 12, 16, 8), 16, 8, 0);

        assertPicture(one.next(), 16, 8, 11);
        assertPicture(one.next(), 16, 8, 12);
        assertPicture(two.next(), 32, 16, 21);
        assertEquals(Arrays.asList("cfg 16x8", "cfg 32x16"),
                Arrays.asList(codecLog.get(0), codecLog.get(2)));
    }

    @Test
    public void headerRulesAndRelease() throws Exception {
        Pictures pics = new Pictures();
        decoder.setDecodeListener(1, pics);

        // slices before the first header are dropped; the codec only sees the stream from the SPS on
        decoder.decode(1, slice(P, 1, 16, 8), 16, 8, 0);
        decoder.decode(1, nal(SPS, 0), 16, 8, 0);
        // The IDR after the header is the first slice the codec sees, so its payload 2 is the
        // first picture.
        decoder.decode(1, slice(IDR, 2, 16, 8), 16, 8, 0);
        assertPicture(pics.next(), 16, 8, 2);
        assertFalse(codecLog.toString(), codecLog.contains("nal 1"));

        // the same SPS again (sent before each key frame) keeps the codec
        int codecs = Collections.frequency(codecLog, "cfg 16x8");
        decoder.decode(1, nal(SPS, 0), 16, 8, 0);
        decoder.decode(1, slice(IDR, 3, 16, 8), 16, 8, 0);
        assertPicture(pics.next(), 16, 8, 3);
        assertEquals(codecs, Collections.frequency(codecLog, "cfg 16x8"));

        // a changed SPS (new size) rebuilds the codec at the new size
        byte[] sps2 = nal(SPS, 0);
        // Byte 6 lies inside the compared bytes, so this header differs from the first; after the
        // slice the log ends with cfg 32x16, then the header, then the slice, which is why the
        // configure is three from the end.
        sps2[6] = 9;
        decoder.decode(1, sps2, 32, 16, 0);
        decoder.decode(1, slice(IDR, 4, 32, 16), 32, 16, 0);
        assertPicture(pics.next(), 32, 16, 4);
        assertEquals("cfg 32x16", codecLog.get(codecLog.size() - 3));

        // after release the thread ends and frames are dropped
        decoder.release();
        // The decoder is a thread, so join waits up to 30 s for it to end before isAlive is
        // checked.
        decoder.join(30000);
        assertFalse(decoder.isAlive());
        int seen = codecLog.size();
        decoder.decode(1, slice(P, 5, 32, 16), 32, 16, 0);
        // A short 200 ms wait is enough here because no picture should arrive, and the log size
        // shows the codec got no input either.
        assertNull(pics.got.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(seen, codecLog.size());
    }

    @Test
    public void withSurfaceTheCodecDrawsAndListenerGetsOnlySize() throws Exception {
        Pictures pics = new Pictures();
        // The surface is set before the listener and before any unit arrives; the listener then
        // gets null in place of the YUV bytes and only the width and height.
        decoder.setSurface(new Surface(new SurfaceTexture(0)));
        decoder.setDecodeListener(1, pics);
        decoder.decode(1, nal(SPS, 0), 16, 8, 0);
        decoder.decode(1, slice(IDR, 2, 16, 8), 16, 8, 0);
        Object[] p = pics.next();
        assertNull(p[0]);
        assertEquals(16, p[1]);
        assertEquals(8, p[2]);
    }
}
