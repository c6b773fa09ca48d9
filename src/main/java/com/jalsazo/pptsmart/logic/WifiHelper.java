/*
 * Finds PCs running the server on the local network and opens the Wi-Fi link to one. Scan takes
 * the first three parts of the device's IPv4 address and probes hosts 1 to 253 of that range in
 * parallel with ScanThread, while ScanRecord probes the saved Wi-Fi records. Both wait for every
 * probe and then post SCAN_RESULT_DONE, the hosts found having already been recorded by the
 * probes. The two Connect overloads open a socket, publish its streams and state into
 * SocketHelper, start ListenThread and then send an opening command; success is reported only when
 * ListenThread receives a MSG_CONNECTED frame.
 */
package com.jalsazo.pptsmart.logic;

import android.os.Handler;
import android.util.Log;

import com.jalsazo.pptsmart.Connect;
import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * @Description WIFI通信操作帮助类        
 */

public class WifiHelper {

    /**
     * Socket of the current Wi-Fi link, replaced by each Connect and closed by
     * SocketHelper.DisConnect.
     */
    public static Socket Socket_Wifi;

    /**
     * @param handler
     * @Description 扫描当前网络环境下的PPT码PC端，使用多线程快速完成
     */
    public static void Scan(Handler handler) {
        //清除原有记录
        ConnectRecordHelper.Reset();
        //获取本机IP地址
        String str = getLocAddrIndex();
        // Empty when no non-loopback IPv4 address was found.
        if (str.equals("")) {
            handler.sendEmptyMessage(Connect.SCAN_RESULT_NO_WIFI);
            return;
        }
        //新建线程池
        ExecutorService mExecutorService = Executors.newCachedThreadPool();
        List<Future<Boolean>> resultList = new ArrayList<Future<Boolean>>();
        for (int i = 1; i < 254; i++) {
            //执行任务
            Future<Boolean> future = mExecutorService.submit(new ScanThread(str + String.valueOf(i), handler));
            //将任务执行结果存储到List中
            resultList.add(future);
        }
        //遍历任务的结果
        for (Future<Boolean> fs : resultList) {
            try {
                // Blocks until that probe ends; the value is not needed because hits are recorded
                // inside ScanThread. shutdown refuses new tasks but lets submitted ones finish, so
                // later get calls still return.
                fs.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                //关闭线程池
                mExecutorService.shutdown();
            }
        }
        handler.sendEmptyMessage(Connect.SCAN_RESULT_DONE);
    }

    /**
     * @param handler
     * @Description 扫描历史连接记录中的ip，以便重连
     */
    public static void ScanRecord(Handler handler) {
        //清除原有记录
        ConnectRecordHelper.Reset();
        //获取本机IP地址
        String str = getLocAddrIndex();
        if (str.equals("")) {
            handler.sendEmptyMessage(Connect.SCAN_RESULT_NO_WIFI);
        }
        //新建线程池
        ExecutorService mExecutorService = Executors.newCachedThreadPool();
        List<Future<Boolean>> resultList = new ArrayList<Future<Boolean>>();
        List<ConnectRecord> list = ConnectRecordHelper.getConnectRecordList();
        for (int i = 0; i < list.size(); i++) {
            // Only Wi-Fi records are probed, at their saved IP.
            if (Global.CONNECT_TYPE_WIFI == list.get(i).getType()) {
                //执行任务
                Future<Boolean> future = mExecutorService.submit(new ScanThread(list.get(i).getIP(), handler));
                //将任务执行结果存储到List中
                resultList.add(future);
            }
        }
        //遍历任务的结果
        for (Future<Boolean> fs : resultList) {
            try {
                fs.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                //关闭线程池
                mExecutorService.shutdown();
            }
        }
        handler.sendEmptyMessage(Connect.SCAN_RESULT_DONE);
    }

    /**
     * @param handler
     * @param cr
     * @Description WIFI连接
     */
    public static void Connect(Handler handler, ConnectRecord cr) {
        try {
            // 使用socket建立通信
            // 在这里使用60秒时间来等待创建，如果60秒之后仍没有链接，提示网络连接错误
            Socket_Wifi = new Socket();
            SocketAddress endpoint = new InetSocketAddress(cr.getIP(), Global.GetPort());
            // Waits up to 60000 ms; a timeout or refusal lands in the catch and posts
            // CONNECT_RESULT_FAIL.
            Socket_Wifi.connect(endpoint, 60000);
            SocketHelper.input = Socket_Wifi.getInputStream();
            SocketHelper.Out = Socket_Wifi.getOutputStream();
            // Set before the listener starts and before sending: ListenThread stops at once while
            // the flag is false, and Send writes nothing.
            SocketHelper.IsConnect = true;
            SocketHelper.Current_Connect = cr;
            SocketHelper.handler = handler;
            // A fresh thread on the shared instance each time; it captures this connection's
            // stream.
            new Thread(ListenThread.getInstance()).start();
            SocketHelper.Send('\u2718');
        } catch (IOException ex) {
            handler.sendEmptyMessage(Connect.CONNECT_RESULT_FAIL);
            ex.printStackTrace();
        }
    }

    /**
     * @param handler
     * @param IP
     * @Description 使用IP直接链接，并将其记录
     */
    public static void Connect(Handler handler, String IP) {
        try {
            // 使用socket建立通信
            // 在这里使用60秒时间来等待创建，如果60秒之后仍没有链接，提示网络连接错误
            Socket_Wifi = new Socket();
            SocketAddress endpoint = new InetSocketAddress(IP, Global.GetPort());
            Socket_Wifi.connect(endpoint, 60000);
            SocketHelper.input = Socket_Wifi.getInputStream();
            SocketHelper.Out = Socket_Wifi.getOutputStream();

            //记录这次可用的手动输入连接记录
            ConnectRecord cr = new ConnectRecord();
            cr.setIP(IP);
            cr.setPCName(Socket_Wifi.getInetAddress().getHostName());
            cr.setLastTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            cr.setIsAvailable(true);
            cr.setType(Global.CONNECT_TYPE_WIFI);
            ConnectRecordHelper.Add(cr);

            SocketHelper.IsConnect = true;
            SocketHelper.Current_Connect = cr;
            SocketHelper.handler = handler;
            new Thread(ListenThread.getInstance()).start();
            SocketHelper.Send('\u2718');
        } catch (IOException ex) {
            handler.sendEmptyMessage(Connect.CONNECT_RESULT_FAIL);
            ex.printStackTrace();
        }
    }

    /**
     * @return
     * @Description 获得本机IP地址
     */
    private static String getLocAddress() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) { // 得到每一个网络接口绑定的所有ip
                NetworkInterface networks = en.nextElement();
                Enumeration<InetAddress> address = networks.getInetAddresses(); // 遍历每一个接口绑定的所有ip
                while (address.hasMoreElements()) {
                    InetAddress ip = address.nextElement();
                    // When several interfaces match, the last address found wins.
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("", "获取本地ip地址失败");
            e.printStackTrace();
        }
        System.out.println("本机IP:" + ipaddress);
        return ipaddress;
    }

    /**
     * @return
     * @Description 获得网段小组
     */
    private static String getLocAddrIndex() {
        String str = getLocAddress();
        if (!str.equals(""))
            str = str.substring(0, str.lastIndexOf(".") + 1);
        return str;
    }

}
