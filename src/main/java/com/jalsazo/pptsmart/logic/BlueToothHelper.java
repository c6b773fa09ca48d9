/*
 * Finds nearby Bluetooth devices and opens an RFCOMM connection to one of them, filling the shared
 * connection state in SocketHelper. Scan registers a broadcast receiver and then either starts
 * discovery or asks the user to turn Bluetooth on. The receiver starts discovery once the adapter
 * reports it is on. It stores each named device in ConnectRecordHelper and in BluetoothDevices,
 * and reports progress through the handler that Scan stored. connect must come after a scan,
 * because it finds the device by name in BluetoothDevices; on success it fills SocketHelper's
 * streams and handler and starts the ListenThread.
 */
package com.jalsazo.pptsmart.logic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.jalsazo.pptsmart.Connect;
import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BlueToothHelper {
  /**
   * Devices found by discovery, in the order they were found. Nothing in this class clears it
   * between scans, and GetBluetoothDevice returns the first entry with a matching name.
   */
  public static List<BluetoothDevice> BluetoothDevices = new ArrayList<BluetoothDevice>();
  /**
   * Socket of the current connection, set by connect; its input and output streams are handed to
   * SocketHelper.
   */
  public static BluetoothSocket Socket_BlueTooth;
  /**
   * Set by Scan before it registers the receiver; the receiver posts every scan result to it.
   */
  private static Handler handler;
  /**
   * Guards the one-time Looper.prepare call in getDefaultBluetoothAdapter.
   */
  private static boolean m_calledLooperAlready = false;
  public static BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Devices with no name or an empty name are skipped, since connect later looks devices up
        // by name.
        if (device != null && device.getName() != null && device.getName().length() > 0) {
          // 找到设备
          System.out.println(device.getName());
          // 添加到List
          ConnectRecord cr = new ConnectRecord();
          cr.setIP(device.getAddress());
          cr.setPCName(device.getName());
          // The record is stamped with the discovery time and marked available;
          // ConnectRecordHelper.Add replaces any stored record with the same name and keeps its
          // file history.
          cr.setLastTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
          cr.setIsAvailable(true);
          cr.setType(Global.CONNECT_TYPE_BLUETOOTH);
          ConnectRecordHelper.Add(cr);
          BluetoothDevices.add(device);
          // Tells the handler that a new device has been added.
          handler.sendEmptyMessage(1);
        }
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        // 扫描结束
        handler.sendEmptyMessage(Connect.SCAN_RESULT_DONE);
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
          case BluetoothAdapter.STATE_OFF:
            System.out.println("Bluetooth off");
            break;
          case BluetoothAdapter.STATE_TURNING_ON:
            System.out.println("Turning Bluetooth on...");
            break;
          case BluetoothAdapter.STATE_ON:
            // 蓝牙打开后开始搜索
            System.out.println("Bluetooth on");
            // When Scan had to ask for Bluetooth to be turned on, discovery begins here, once the
            // adapter is fully on.
            getDefaultBluetoothAdapter().startDiscovery();
            break;

          case BluetoothAdapter.STATE_TURNING_OFF:
            System.out.println("Turning Bluetooth off...");
            break;

          default:
            break;
        }
      }
    }
  };

  /**
   * Results arrive later through the receiver, not from this call. When Bluetooth is off, context
   * must be an Activity, because the enable request is started with startActivityForResult.
   */
  public static void Scan(Context context, Handler handler) {
    // Every known record is marked unavailable, so only devices found again in this scan show as
    // available.
    ConnectRecordHelper.Reset();
    BlueToothHelper.handler = handler;
    BluetoothAdapter adapter = getDefaultBluetoothAdapter();
    if (adapter == null) {
      // 找不到本地蓝牙
      handler.sendEmptyMessage(Connect.SCAN_RESULT_NO_BLUETOOTH);
    } else {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(BluetoothDevice.ACTION_FOUND);// 添加发现新设备被收听动作
      intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 添加扫描模式改变被收听动作
      intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 添加ACTION_STATE_CHANGED就是蓝牙模式改变被收听动作
      intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 添加搜索结束被收听动作
      // The receiver is registered again on each call to Scan.
      context.registerReceiver(receiver, intentFilter);

      // When Bluetooth is off, discovery is not started here; the receiver starts it on STATE_ON.
      if (!adapter.isEnabled()) {
        // 请求打开蓝牙
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        ((Activity) context).startActivityForResult(intent, 1);
      } else {
        // 打开了直接搜索
        adapter.startDiscovery();
      }
    }
  }

  /**
   * Turns the local adapter off if it is on, and does nothing on a device with no adapter.
   */
  public static void Close() {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
      mBluetoothAdapter.disable();
  }

  /**
   * Blocks while the socket connects. Any IOException, or a name with no matching scanned device,
   * is reported to the handler as CONNECT_RESULT_FAIL.
   */
  public static void connect(Handler handler, ConnectRecord cr) {
    try {
      //停止搜索
      if (getDefaultBluetoothAdapter().isDiscovering())
        getDefaultBluetoothAdapter().cancelDiscovery();
      UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
      // Matched by the record's name, so the device must have been found by a scan in this
      // process.
      BluetoothDevice device = GetBluetoothDevice(cr.getPCName());
      if (device != null) {
        Socket_BlueTooth = device.createRfcommSocketToServiceRecord(uuid);
        Socket_BlueTooth.connect();
        SocketHelper.input = Socket_BlueTooth.getInputStream();
        SocketHelper.Out = Socket_BlueTooth.getOutputStream();
        SocketHelper.IsConnect = true;
        SocketHelper.Current_Connect = cr;
        SocketHelper.handler = handler;
        // All SocketHelper fields are set before the listener thread starts and before the first
        // character is sent.
        new Thread(ListenThread.getInstance()).start();//开始监听
        SocketHelper.Send('\u2718');
      }else{
      	handler.sendEmptyMessage(Connect.CONNECT_RESULT_FAIL);
      }
    } catch (IOException e) {
      handler.sendEmptyMessage(Connect.CONNECT_RESULT_FAIL);
      e.printStackTrace();
    }
  }

  /**
   * Linear search that returns the first device whose name equals PCName, or null. PCName must not
   * be null.
   */
  private static BluetoothDevice GetBluetoothDevice(String PCName) {
    for (int i = 0; i < BluetoothDevices.size(); i++) {
      if (PCName.equals(BluetoothDevices.get(i).getName())) {
        return BluetoothDevices.get(i);
      }
    }
    return null;
  }

  /**
   * Looper.prepare runs at most once from here. If the calling thread already has a Looper, the
   * RuntimeException is printed and ignored, and the flag is set either way.
   */
  private static BluetoothAdapter getDefaultBluetoothAdapter() {
    // 初始化Looper
    if (!m_calledLooperAlready) {
      try {
        Looper.prepare();
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
      m_calledLooperAlready = true;
    }
    // 获取蓝牙默认适配器
    return BluetoothAdapter.getDefaultAdapter();
  }
}
