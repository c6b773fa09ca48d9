/*
 * Reads framed replies from the PC on a background thread and turns them into shared state and UI
 * messages. Each frame starts with a 2-byte marker and a 2-byte action code, then a payload whose
 * fixed layout depends on the action. Results go into SocketHelper's static fields and
 * FileOpenRecordHelper, and SocketHelper.handler is told what happened. The loop runs only while
 * SocketHelper.IsConnect is true, so connect code must set that flag before starting the thread.
 * It ends on end of stream or on any exception, and the link is then dropped unless a newer
 * connection has replaced the stream.
 */
package com.jalsazo.pptsmart.logic;

import com.jalsazo.pptsmart.Connect;
import com.jalsazo.pptsmart.FileList;
import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.model.FileOpenRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 监听放映端口数据的处理类            
 */
public class ListenThread implements Runnable {


    /**
     * One shared instance handed out by getInstance; it has no fields, so each thread started on
     * it keeps its own stream as a local in run.
     */
    private static ListenThread Instance = null;

    private ListenThread() {

    }

    /**
     * Synchronized so that two first calls made at the same moment cannot each create an instance.
     */
    public static synchronized ListenThread getInstance() {
        if (null == Instance) {
            Instance = new ListenThread();
        }
        return Instance;
    }

    @Override
    public void run() {
        // The stream this thread was started for; a later connection puts another one in SocketHelper.
        InputStream input = SocketHelper.input;
        try {
            // One frame is handled per pass, and the flag is checked again between frames, so
            // clearing it elsewhere stops the loop after the current frame.
            while (SocketHelper.IsConnect) {
                if (SocketHelper.IsConnect) {
                    // The same 2-byte buffer is reused for the marker and then for the action
                    // code.
                    byte[] charbuffer = new byte[2];
                    byte[] FileData;
                    //读取服务端返回的数据
                    //读取数据帧头 2位，放映协议的总是以放映帧开头
                    int flag = ByteHelper.ReadFully(SocketHelper.input, charbuffer);
                    // The PC closed the connection.
                    if (flag < 0) break;
                    char frame = ByteHelper.byteToChar(charbuffer);
                    if (flag > 0) {
                        // Anything not starting with the marker is dropped two bytes at a time:
                        // the next pass reads the following 2 bytes as a new marker, which lets
                        // the reader fall back into step.
                        if (frame == '\u2710') {
                            //读取成功，继续读取放映的操作标志位 2位
                            ByteHelper.ReadFully(SocketHelper.input, charbuffer);
                            // Widened to int so it can be switched on against the Global message
                            // constants.
                            int ActionFlag = ByteHelper.byteToChar(charbuffer);
                            //根据放映标志位执行相应的操作
                            switch (ActionFlag) {
                                //服务端返回PPT放映信息
                                case Global.MSG_PPTINFO: {
                                    // The payload is 256 path bytes, 2 count bytes and 30 time
                                    // bytes, 288 in all; trim strips padding of spaces or control
                                    // characters from the text fields.
                                    byte[] PPTPathByte = new byte[256];//PPT绝对路径
                                    byte[] PPTSlidesCountData = new byte[2];//PPT的总页数
                                    byte[] FileUpdateTimeData = new byte[30];//文件最后一次更新的时间
                                    String PPTPath = "";
                                    String FileUpdateTime = "";
                                    if (ByteHelper.ReadFully(SocketHelper.input, PPTPathByte) > 0) {
                                        PPTPath = new String(PPTPathByte, "UTF-8").trim();
                                    }
                                    if (ByteHelper.ReadFully(SocketHelper.input, PPTSlidesCountData) > 0) {
                                        // This count is the bound used by SocketHelper.Next and
                                        // GoTo.
                                        SocketHelper.SlidesCount = ByteHelper.ByteArrayToInt(PPTSlidesCountData);
                                    }
                                    if (ByteHelper.ReadFully(SocketHelper.input, FileUpdateTimeData) > 0) {
                                        FileUpdateTime = new String(FileUpdateTimeData, "UTF-8").trim();
                                    }
                                    FileOpenRecord fr = new FileOpenRecord();
                                    // Keeps the part after the last backslash, so
                                    // C:\talks\deck.pptx gives deck.pptx; a path with no backslash
                                    // has lastIndexOf -1 and is kept whole.
                                    fr.setFileName(PPTPath.substring(PPTPath.lastIndexOf("\\") + 1));
                                    fr.setFilePath(PPTPath);
                                    fr.setLastTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                    fr.setShowType(Global.SHOW_TYPE_ALL);
                                    fr.setIsActivated(true);
                                    fr.setFileUpdateTime(FileUpdateTime);
                                    fr.setIsReady(FileOpenRecordHelper.IsFileReady(fr.getFileName(), fr.getFileUpdateTime()));
                                    //清除原有文件打开记录，只保留当前播放的
                                    String PCName = SocketHelper.Current_Connect.getPCName();
                                    // Clear runs before Add, so the list for this PC ends up
                                    // holding only the file now showing.
                                    FileOpenRecordHelper.Clear(PCName);
                                    FileOpenRecordHelper.Add(PCName, fr);
                                    SocketHelper.handler.sendEmptyMessage(FileList.HANDLER_MSG_REFRESH);
                                }
                                break;
                                //服务端返回版本信息
                                case Global.MSG_CONNECTED: {
                                    SocketHelper.IsConnect = true;
                                    byte[] VersionData = new byte[32];//PPT码版本名称,例如1.1.4.1
                                    if (ByteHelper.ReadFully(SocketHelper.input, VersionData) > 0) {
                                        SocketHelper.ServerVersionName = new String(VersionData, "UTF-8").trim();
                                        SocketHelper.ServerVersionCode = Integer.parseInt(SocketHelper.ServerVersionName.split("\\.")[3]);
                                    }
                                    SocketHelper.handler.sendEmptyMessage(Connect.CONNECT_RESULT_SUCCESS);
                                }
                                break;
                                //接收PPT文件
                                case Global.MSG_SLIDES_ALL: {
                                    byte[] PPTNameByte = new byte[256];//PPT文件名
                                    String PPTName = "";
                                    //读取PPT名称
                                    if (ByteHelper.ReadFully(SocketHelper.input, PPTNameByte) > 0) PPTName = new String(PPTNameByte, "UTF-8").trim();
                                    // The payload is a 256-byte name, a 4-byte size, then exactly
                                    // that many bytes of file content.
                                    byte[] FileSizeData = new byte[4];//PPT文件大小
                                    int FileSize = 0;
                                    //读取PPT文件大小
                                    if (ByteHelper.ReadFully(SocketHelper.input, FileSizeData) > 0) FileSize = ByteHelper.ByteArrayToInt(FileSizeData);
                                    //读取PPT文件内容
                                    FileData = ByteHelper.ReadToByteArray(SocketHelper.input, 0, FileSize, SocketHelper.handler);
                                    // Empty content writes no file and sends no message.
                                    if (FileData.length > 0) {
                                        // Keeps the name up to its first dot, so "deck.v2.pptx"
                                        // becomes "deck" under the temp folder.
                                        String FileName = Global.GetTempFilePath() + PPTName.split("\\.")[0];
                                        File PPTFile = new File(FileName);
                                        try {
                                            // A failed createNewFile is only logged;
                                            // FileOutputStream below still creates the file when
                                            // it can.
                                            if (!PPTFile.exists()) {
                                                PPTFile.createNewFile();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        //生成PPT文件
                                        try (FileOutputStream fos = new FileOutputStream(PPTFile)) {
                                            fos.write(FileData);
                                            fos.flush();
                                            fos.close();
                                            // The ready message goes out only after the bytes were
                                            // written and flushed without error.
                                            SocketHelper.handler.sendEmptyMessage(FileList.HANDLER_MSG_FILE_READY);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                                //打开文件失败
                                case Global.MSG_OPEN_FILE_FAIL: {
                                    SocketHelper.handler.sendEmptyMessage(FileList.HANDLER_MSG_OPEN_FAIL);
                                }
                                break;
                                //打开文件成功
                                case Global.MSG_OPEN_FILE_SUCCESS: {
                                    SocketHelper.handler.sendEmptyMessage(FileList.HANDLER_MSG_OPEN_SUCCESS);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Read errors, a closed socket and parse failures all land here, and listening stops.
            ex.printStackTrace();
        }
        // The link is closed or unreadable, so the app stops counting on it, unless it has connected again.
        if (input == SocketHelper.input) SocketHelper.DisConnect();
    }
}
