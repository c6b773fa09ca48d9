/*
 * Probes one IP address on the app's port, as one task of a WifiHelper scan. A connection within 5
 * seconds counts as a find: the host is saved as an available Wi-Fi ConnectRecord, message 1 is
 * posted to the handler, and true is returned. Refused, unreachable or timed-out addresses give
 * false.
 */
package com.jalsazo.pptsmart.logic;

import android.os.Handler;

import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * @Description 局域网搜索PC线程类    
 */
class ScanThread implements Callable<Boolean> {

    private String _IP;

    private Handler _handler;

    public ScanThread(String IP, Handler handler) {
        _IP = IP;
        _handler = handler;
    }

    @Override
    public Boolean call() throws Exception {
        Boolean result = false;
        try {
            System.out.println(_IP);
            Socket connect = new Socket();
            connect.connect(new InetSocketAddress(_IP, Global.GetPort()), 5000);
            if (connect.isConnected()) {
                //添加连接记录
                ConnectRecord cr = new ConnectRecord();
                cr.setIP(_IP);
                // Reverse lookup of the address; when no name is found this is the address text.
                cr.setPCName(connect.getInetAddress().getHostName());
                cr.setLastTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                cr.setIsAvailable(true);
                cr.setType(Global.CONNECT_TYPE_WIFI);
                ConnectRecordHelper.Add(cr);
                _handler.sendEmptyMessage(1);
                result = true;
            }
            // Closed right away, so only reachability is tested and no protocol frame is
            // exchanged.
            connect.close();
        } catch (UnknownHostException e) {
            //地址不可用，视为未找到
        } catch (IOException e) {
            //连接失败，视为未找到
        }
        return result;
    }
}
