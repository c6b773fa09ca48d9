/*
 * Holds the state of the one connection in static fields and encodes the commands sent to the PC.
 * Connect code fills input, Out, Current_Connect and IsConnect; ListenThread reads input and
 * writes SlidesCount and the version fields; screens call the command methods. Every frame is the
 * marker char, an action char, the payload length from IntToByte and the payload, and nothing is
 * written while IsConnect is false. SlideIndex is kept on this side and moved by the navigation
 * calls.
 */
package com.jalsazo.pptsmart.logic;

import android.os.Handler;

import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SocketHelper {

    /**
     * Receives the replies posted by ListenThread; the methods taking a handler replace it, so the
     * latest caller's screen gets the replies.
     */
    public static Handler handler;
    /**
     * 是否连接中
     */
    public static Boolean IsConnect = false;

    /**
     * 当前选中的连接
     */
    public static ConnectRecord Current_Connect = null;

    /**
     * Replaced on each connection; ListenThread compares this reference with the stream it started
     * on to tell whether a newer link exists.
     */
    public static InputStream input = null;

    public static OutputStream Out = null;

    /**
     * 当前PPT页数
     */
    public static int SlideIndex = 1;

    /**
     * PPT页数
     */
    public static int SlidesCount = 0;

    /**
     * 放映端版本名
     */
    public static String ServerVersionName = "1.0";

    /**
     * 放映端版本号
     */
    public static int ServerVersionCode = 1;


    /**
     * @param handler
     * @Description 获得远程计算机上PPT的一些基本信息，例如页数
     */
    public static void GetPPTInfo(Handler handler) {
        SocketHelper.handler = handler;
        //获取设备屏幕长度宽度
        int width = Global.GetScreenWidth();
        int height = Global.GetScreenHeight();
        // The payload is the width bytes followed by the height bytes.
        byte[] Data = ByteHelper.arraycat(ByteHelper.IntToByte(width), ByteHelper.IntToByte(height));
        Send('\u2713', Data);
    }

    /**
     * @param handler
     * @param FilePath
     * @Description 打开远程计算机上的文件
     */
    public static void OpenFile(Handler handler, String FilePath) {
        SocketHelper.handler = handler;
        // A fixed 256-byte field, the same size ListenThread uses for paths.
        byte[] Data = new byte[256];
        try {
            Data = ByteHelper.PutIn(Data, FilePath.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Send('\u271b', Data);
    }

    /**
     * @Description 放映文件
     */
    public static void ShowPPT() {
        Send('\u2714');
    }

    /**
     * @Description 前进
     */
    public static void Next() {
        Send('\u2717');
        // The command is sent either way, but the index stops at SlidesCount: with 10 slides and
        // index 10 it stays 10, and while SlidesCount is still 0 it stays 1.
        if (SlideIndex < SlidesCount) {
            SlideIndex++;
        }
    }

    /**
     * @Description 后退
     */
    public static void Previous() {
        Send('\u2716');
        // Floors at 1, the first slide.
        if (SlideIndex > 1) {
            SlideIndex--;
        }
    }

    /**
     * @param PageIndex
     * @Description 指定页数
     */
    public static void GoTo(int PageIndex) {
        // Out-of-range pages send nothing: with 10 slides, GoTo(0) and GoTo(11) are both ignored.
        if (PageIndex <= SlidesCount && PageIndex > 0) {
            byte[] Data = ByteHelper.IntToByte(PageIndex);
            Send('\u2715', Data);
            SlideIndex = PageIndex;
        }
    }

    /**
     * @Description 尝试断开与服务器的链接
     */
    public static void DisConnect() {
        // This command goes out first because Send writes only while IsConnect is still true,
        // which is why the flag is cleared last.
        Send('\u2719');
        if (Current_Connect != null && IsConnect) {
            try {
                //断开旧的连接
                if (Current_Connect.getType() == Global.CONNECT_TYPE_BLUETOOTH) {
                    BlueToothHelper.Socket_BlueTooth.close();
                } else {
                    // Closing the socket makes a read blocked in ListenThread throw, which ends
                    // that thread.
                    WifiHelper.Socket_Wifi.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when no socket was closed.
        IsConnect = false;
    }

    /**
     * @Description 显示退出界面
     */
    public static void ShowExit() {
        Send('\u271a');
    }

    /**
     * @Description 锁屏
     */
    public static void BlockScreen() {
        Send('\u271e');
    }

    /**
     * @Description 取消锁屏
     */
    public static void BlockScreenCancel() {
        Send('\u271f');
    }

    /**
     * @param DownRate_X
     * @param DownRate_Y
     * @Description 手指按下处理，发送手指按下的位置信息
     */
    public static void MotionDown(int HanderType, float DownRate_X, float DownRate_Y) {
        byte[] Data = ByteHelper.arraycat(ByteHelper.FloatToByteArray(DownRate_X), ByteHelper.FloatToByteArray(DownRate_Y));
        // Payload order is HanderType, then X, then Y.
        Data = ByteHelper.arraycat(ByteHelper.IntToByte(HanderType), Data);
        Send('\u2720', Data);
    }

    /**
     * @param DownRate_X
     * @param DownRate_Y
     * @param UpRate_X
     * @param UpRate_Y
     * @Description 手指滑动处理，发送手指滑动的位置信息
     */
    public static void MotionMove(int HanderType, float DownRate_X, float DownRate_Y, float UpRate_X, float UpRate_Y) {
        byte[] Data = ByteHelper.arraycat(ByteHelper.FloatToByteArray(DownRate_X), ByteHelper.FloatToByteArray(DownRate_Y));
        Data = ByteHelper.arraycat(Data, ByteHelper.FloatToByteArray(UpRate_X));
        Data = ByteHelper.arraycat(Data, ByteHelper.FloatToByteArray(UpRate_Y));
        // Payload order is HanderType, down X, down Y, up X, up Y.
        Data = ByteHelper.arraycat(ByteHelper.IntToByte(HanderType), Data);
        Send('\u2721', Data);
    }

    /**
     * @param UpRate_X
     * @param UpRate_Y
     * @Description 手指抬起处理，发送手指抬起的位置信息
     */
    public static void MotionUp(int HanderType, float UpRate_X, float UpRate_Y) {
        byte[] Data = ByteHelper.arraycat(ByteHelper.FloatToByteArray(UpRate_X), ByteHelper.FloatToByteArray(UpRate_Y));
        Data = ByteHelper.arraycat(ByteHelper.IntToByte(HanderType), Data);
        Send('\u2722', Data);
    }


    /**
     * @param ActionFlag 放映行为标记
     * @param Data       发送的数据内容
     */
    public static void Send(char ActionFlag, byte[] Data) {

        if (IsConnect) {
            try {
                int DataSize = Data.length;
                // Built by prepending: the length goes in front of Data, then the action, then the
                // marker, giving marker, action, length, data on the wire.
                byte[] Param = ByteHelper.arraycat(ByteHelper.IntToByte(DataSize), Data);
                Param = ByteHelper.arraycat(ByteHelper.CharToByte(ActionFlag), Param);
                Param = ByteHelper.arraycat(ByteHelper.CharToByte('\u2710'), Param);
                // A failed write is only logged, and IsConnect stays true.
                Out.write(Param);
                Out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param ActionFlag 放映行为标记
     * @Description 发送无参的放映控制命令
     */
    public static void Send(char ActionFlag) {
        if (IsConnect) {
            try {
                byte[] Data = ByteHelper.arraycat(ByteHelper.CharToByte('\u2710'), ByteHelper.CharToByte(ActionFlag));
                // A length of 0 keeps the same header layout as frames that carry a payload.
                Data = ByteHelper.arraycat(Data, ByteHelper.IntToByte(0));
                Out.write(Data);
                Out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
