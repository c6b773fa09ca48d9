package com.jalsazo.pptsmart.logic;

import android.os.Handler;

import com.jalsazo.pptsmart.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * @Description 字节操作帮助类，与放映端通信的数据都是小端字节序
 */
public class ByteHelper {

    public static byte[] arraycat(byte[] First, byte[] Second) {
        byte[] Result = Arrays.copyOf(First, First.length + Second.length);
        System.arraycopy(Second, 0, Result, First.length, Second.length);
        return Result;
    }

    public static byte[] IntToByte(int Value) {
        return new byte[]{(byte) Value, (byte) (Value >> 8), (byte) (Value >> 16), (byte) (Value >> 24)};
    }

    public static byte[] CharToByte(char Value) {
        return new byte[]{(byte) Value, (byte) (Value >> 8)};
    }

    public static char byteToChar(byte[] Data) {
        return (char) ((Data[0] & 0xff) | (Data[1] & 0xff) << 8);
    }

    /**
     * Reads a 2-byte or a 4-byte value; the 2-byte one, such as the slide count, is unsigned.
     */
    public static int ByteArrayToInt(byte[] Data) {
        int Value = 0;
        for (int i = Math.min(Data.length, 4) - 1; i >= 0; i--) {
            Value = Value << 8 | (Data[i] & 0xff);
        }
        return Value;
    }

    public static byte[] FloatToByteArray(float Value) {
        return IntToByte(Float.floatToIntBits(Value));
    }

    /**
     * Copies Data into the start of the fixed-size Buffer; what does not fit is dropped and the
     * rest of Buffer stays as it was.
     */
    public static byte[] PutIn(byte[] Buffer, byte[] Data) {
        System.arraycopy(Data, 0, Buffer, 0, Math.min(Data.length, Buffer.length));
        return Buffer;
    }

    /**
     * Reads until Data is full, fewer bytes only when the stream ends first, and returns the count;
     * -1 when the stream has already ended.
     */
    public static int ReadFully(InputStream In, byte[] Data) throws IOException {
        int Total = 0;
        while (Total < Data.length) {
            int Count = In.read(Data, Total, Data.length - Total);
            if (Count < 0) {
                return Total == 0 ? -1 : Total;
            }
            Total += Count;
        }
        return Total;
    }

    /**
     * Skips Skip bytes, then reads Size bytes, fewer only when the stream ends first. With a
     * handler, each new whole percent read is sent as FileList.HANDLER_MSG_FILE_PROCESS in arg1.
     */
    public static byte[] ReadToByteArray(InputStream In, int Skip, int Size, Handler handler) throws IOException {
        while (Skip > 0) {
            long Skipped = In.skip(Skip);
            if (Skipped <= 0) {
                if (In.read() < 0) {
                    return new byte[0];
                }
                Skipped = 1;
            }
            Skip -= Skipped;
        }
        byte[] Data = new byte[Size];
        int Total = 0;
        int Percent = -1;
        while (Total < Size) {
            int Count = In.read(Data, Total, Size - Total);
            if (Count < 0) {
                return Arrays.copyOf(Data, Total);
            }
            Total += Count;
            if (handler != null && Total * 100L / Size != Percent) {
                Percent = (int) (Total * 100L / Size);
                handler.obtainMessage(FileList.HANDLER_MSG_FILE_PROCESS, Percent, 0).sendToTarget();
            }
        }
        return Data;
    }
}
