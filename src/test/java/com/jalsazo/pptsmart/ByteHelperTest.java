/*
 * Checks ByteHelper's byte conversions with fixed values. Its stream reading is tested with a
 * stream that hands out one byte per read, which exercises both the skip and the loop over short
 * reads. Progress messages are collected by a main-looper handler and checked after the looper is
 * idled.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalsazo.pptsmart.logic.ByteHelper;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The wire format is little-endian; the slide count comes in 2 bytes. */
public class ByteHelperTest extends AppTest {

    @Test
    public void encodesAndDecodesLittleEndian() {
        assertArrayEquals(new byte[]{4, 3, 2, 1}, ByteHelper.IntToByte(0x01020304));
        assertArrayEquals(new byte[]{0x10, 0x27}, ByteHelper.CharToByte('\u2710'));
        assertEquals('\u2718', ByteHelper.byteToChar(new byte[]{0x18, 0x27}));
        assertEquals(0x01020304, ByteHelper.ByteArrayToInt(new byte[]{4, 3, 2, 1}));
        // -2 is FE FF FF FF. The four-byte path shifts the top byte into the sign bit, so the
        // value comes back negative.
        assertEquals(-2, ByteHelper.ByteArrayToInt(ByteHelper.IntToByte(-2)));
        // The two bytes E8 FD read as 0xFDE8 = 65000, not as a negative short.
        assertEquals(65000, ByteHelper.ByteArrayToInt(new byte[]{(byte) 0xe8, (byte) 0xfd}));
        assertArrayEquals(ByteHelper.IntToByte(Float.floatToIntBits(0.25f)), ByteHelper.FloatToByteArray(0.25f));
        assertArrayEquals(new byte[]{1, 2, 3, 9}, ByteHelper.arraycat(new byte[]{1, 2}, new byte[]{3, 9}));
        // A short Data leaves the rest of Buffer zero, while a long one is cut to Buffer's length.
        assertArrayEquals(new byte[]{7, 8, 0, 0}, ByteHelper.PutIn(new byte[4], new byte[]{7, 8}));
        assertArrayEquals(new byte[]{7, 8}, ByteHelper.PutIn(new byte[2], new byte[]{7, 8, 9}));
    }

    @Test
    public void readsExactlyTheSizeAfterTheSkipAndReportsProgress() throws Exception {
        // A stream that gives one byte per read, as a slow socket can.
        InputStream slow = new FilterInputStream(new ByteArrayInputStream(new byte[]{9, 9, 1, 2, 3, 4, 5})) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        final List<Integer> percents = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(FileList.HANDLER_MSG_FILE_PROCESS, msg.what);
                percents.add(msg.arg1);
            }
        };
        // Skipping 2 leaves 1, 2, 3, 4. With one byte per read, Total goes 1, 2, 3, 4 of 4, giving
        // 25, 50, 75 and 100 percent.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteHelper.ReadToByteArray(slow, 2, 4, handler));
        // The messages sit in the main looper's queue and reach handleMessage only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(25, 50, 75, 100), percents);
        // Only byte 5 remains, so asking for 3 returns the single byte read before the stream
        // ended. With no handler, no progress is sent.
        assertArrayEquals(new byte[]{5}, ByteHelper.ReadToByteArray(slow, 0, 3, null));
    }
}
