/*
 * Lets the user pick a computer to connect to over Wi-Fi or Bluetooth from a list of saved
 * connection records. Scans and connection attempts run on new background threads that call
 * WifiHelper or BlueToothHelper and pass them the shared handler. That handler's handleMessage
 * reacts to the SCAN_RESULT_ and CONNECT_RESULT_ codes defined here: it dismisses the matching
 * progress dialog and either reloads the list from ConnectRecordHelper or opens FileList. A record
 * scan starts automatically on creation, and two quick back presses close Bluetooth according to a
 * preference and end the process.
 */
package com.jalsazo.pptsmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jalsazo.pptsmart.logic.BlueToothHelper;
import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.logic.SocketHelper;
import com.jalsazo.pptsmart.logic.WifiHelper;
import com.jalsazo.pptsmart.model.ConnectRecord;
import com.jalsazo.pptsmart.view.ConnectRecordAdapter;

public class Connect extends SlidingFragmentActivity {

    /**
     * Codes compared against Message.what in the handler. SCAN_RESULT_DONE is 0 and the others are
     * negative; a what value matching none of them falls into the handler's last branch, which
     * behaves like SCAN_RESULT_DONE.
     */
    public static final int SCAN_RESULT_NO_WIFI = -1;
    public static final int SCAN_RESULT_NO_BLUETOOTH = -2;
    public static final int SCAN_RESULT_DONE = 0;
    public static final int CONNECT_RESULT_SUCCESS = -4;
    public static final int CONNECT_RESULT_FAIL = -5;
    private Button btn_Scan = null;
    private Button btn_BlueTooth = null;

    /**
     * The scan dialog is dismissed by the scan-result branches and the connect dialog by the two
     * connect-result branches, so each background job must end with a code from its own group.
     */
    private ProgressDialog progressDialog_scan;
    private ProgressDialog progressDialog_connect;

    private ListView LV_ConnectRecord = null;

    /**
     * Row position of the record being connected to. It is written on the UI thread before a tap
     * or menu connect starts its thread, and read when CONNECT_RESULT_SUCCESS arrives to pass to
     * FileList as the "Index" extra.
     */
    private int SelectIndex = 0;

    // 顶 Bar
    private ImageButton imgbtn_top_left;
    private ImageButton IB_Discard;
    private ImageButton IB_ADD;
    private ImageButton IB_Preview;
    /**
     * Created in a field initializer, which runs on the main thread, so handleMessage runs there
     * too; background threads therefore touch the dialogs and the list only by posting messages to
     * it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Offers to open the system Wi-Fi settings. The scan dialog is dismissed right after
            // the alert is shown, whichever button is later chosen.
            if (msg.what == SCAN_RESULT_NO_WIFI) {
                AlertDialog.Builder b = new AlertDialog.Builder(Connect.this)
                        .setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
                progressDialog_scan.dismiss();
            } else if (msg.what == SCAN_RESULT_NO_BLUETOOTH) {
                AlertDialog.Builder b = new AlertDialog.Builder(Connect.this)
                        .setTitle("出错了！")
                        .setMessage("蓝牙设备不可用，请检查设备是否支持或者禁用蓝牙设备！");
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
                progressDialog_scan.dismiss();
            } else if (msg.what == SCAN_RESULT_DONE) {
                // Replaces the adapter's data with the current record list and redraws, so
                // availability flags set during the scan show up in the rows.
                ConnectRecordAdapter cra = (ConnectRecordAdapter) LV_ConnectRecord
                        .getAdapter();
                cra.setDataList(ConnectRecordHelper.getConnectRecordList());
                cra.notifyDataSetChanged();
                progressDialog_scan.dismiss();
            } else if (msg.what == CONNECT_RESULT_SUCCESS) {
                // A connection counts only if the server version read into
                // SocketHelper.ServerVersionCode is at least Global.SERVER_MIN_VERSION. Below that
                // a long toast asks for a newer desktop version and FileList is not opened, but
                // the connect dialog is still dismissed.
                if (SocketHelper.ServerVersionCode < Global.SERVER_MIN_VERSION) {
                    Toast.makeText(
                            Connect.this,
                            "PPT演示精灵电脑端版本过低，请下载v1.1或者更新版本!",
                            Toast.LENGTH_LONG).show();
                } else {
                    // 进入 FileList
                    Intent intent = new Intent(Connect.this, FileList.class);
                    // With CLEAR_TOP, if FileList is already in the task, the activities above it
                    // are cleared instead of a second FileList being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Index", SelectIndex);
                    startActivity(intent);
                }
                progressDialog_connect.dismiss();
            } else if (msg.what == CONNECT_RESULT_FAIL) {
                Toast.makeText(Connect.this, "连接失败，请重试!", Toast.LENGTH_SHORT)
                        .show();
                progressDialog_connect.dismiss();
            } else {
                // Unrecognised codes are handled exactly like SCAN_RESULT_DONE: the list is
                // reloaded and the scan dialog is closed.
                ConnectRecordAdapter cra = (ConnectRecordAdapter) LV_ConnectRecord
                        .getAdapter();
                cra.setDataList(ConnectRecordHelper.getConnectRecordList());
                cra.notifyDataSetChanged();
                progressDialog_scan.dismiss();
            }
        }
    };
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect);

        imgbtn_top_left = (ImageButton) this
                .findViewById(R.id.imgbtn_top_left);
        imgbtn_top_left.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Connect.this.toggle();
            }
        });

        IB_Discard = (ImageButton) this.findViewById(R.id.IB_Connect_Discard);
        IB_Discard.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Records are deleted and the list reloaded only when the user confirms; the
                // negative button just closes the dialog and leaves the data untouched.
                new AlertDialog.Builder(Connect.this)
                        .setMessage("确认要清除所有连接记录吗？")
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ConnectRecordHelper.DeleteAll();
                                        ConnectRecordAdapter cra = (ConnectRecordAdapter) LV_ConnectRecord
                                                .getAdapter();
                                        cra.setDataList(ConnectRecordHelper
                                                .getConnectRecordList());
                                        cra.notifyDataSetChanged();
                                    }
                                }).setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        Global.initSlidingMenu(this);

        // 初始化 LV_ConnectRecord
        LV_ConnectRecord = (ListView) this.findViewById(R.id.LV_ConnectRecord);
        // The adapter starts with the records as already stored; the scan started at the end of
        // onCreate refreshes them through the handler.
        ConnectRecordAdapter Adapter = new ConnectRecordAdapter(this,
                ConnectRecordHelper.getConnectRecordList());
        LV_ConnectRecord.setAdapter(Adapter);
        // While the adapter holds no rows, the list shows the empty-state view in its place.
        LV_ConnectRecord.setEmptyView(this.findViewById(R.id.TV_Connect_Empty));
        LV_ConnectRecord
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> lv, View v,
                                            int position, long id) {
                        // The tapped position is used directly as an index into
                        // ConnectRecordHelper's list. This works because every refresh in this
                        // class resets the adapter to that same list, keeping both in the same
                        // order.
                        SelectIndex = position;
                        final ConnectRecord cr = ConnectRecordHelper
                                .getConnectRecordList().get(position);
                        // Unavailable records get only a toast, with no dialog and no thread, so
                        // no CONNECT_RESULT message is expected for them.
                        if (cr.getIsAvailable()) {
                            // 显示进度 Dialog
                            progressDialog_connect = ProgressDialog.show(
                                    Connect.this, "", "正在连接，请稍后……");
                            // Back cancels the dialog but a touch outside it does not. Cancelling
                            // only hides the dialog; the connect thread keeps running and its
                            // result message still reaches the handler.
                            progressDialog_connect.setCancelable(true);
                            progressDialog_connect
                                    .setCanceledOnTouchOutside(false);

                            // Connecting blocks, so it runs off the UI thread. CONNECT_TYPE_WIFI
                            // records go to WifiHelper and every other type goes to
                            // BlueToothHelper.
                            new Thread() {
                                @Override
                                public void run() {
                                    if (cr.getType() == Global.CONNECT_TYPE_WIFI)
                                        WifiHelper.Connect(handler, cr);
                                    else
                                        BlueToothHelper.connect(handler, cr);
                                }
                            }.start();
                        } else {
                            Toast.makeText(Connect.this,
                                    "该电脑不可连接，请重新刷新查看!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

        LV_ConnectRecord
                .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        // Item ids 2, 0 and 1 are the cases onContextItemSelected switches on; the
                        // display order follows the order of the add calls, not the ids.
                        menu.add(0, 2, 0, "连接");
                        menu.add(0, 0, 0, "取消保存该记录");
                        menu.add(0, 1, 0, "清除全部");
                    }
                });

        // 扫描按钮
        btn_Scan = (Button) findViewById(R.id.Scan);
        btn_Scan.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示进度 Dialog
                progressDialog_scan = ProgressDialog.show(Connect.this, "",
                        "扫描中，请稍后……");
                progressDialog_scan.setCancelable(true);
                progressDialog_scan.setCanceledOnTouchOutside(false);

                // The scan runs on its own thread so the scan dialog can stay responsive; the
                // outcome comes back as a message to the handler.
                new Thread() {
                    @Override
                    public void run() {
                        WifiHelper.Scan(handler);
                    }
                }.start();
            }
        });

        // 蓝牙扫描按钮
        btn_BlueTooth = (Button) findViewById(R.id.BlueTooth);
        btn_BlueTooth.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示进度 Dialog
                progressDialog_scan = ProgressDialog.show(Connect.this, "",
                        "扫描中，请稍后……");
                progressDialog_scan.setCancelable(true);
                progressDialog_scan.setCanceledOnTouchOutside(false);

                new Thread() {
                    @Override
                    public void run() {
                        // Unlike the Wi-Fi scan, this call also receives the activity.
                        // onActivityResult below treats request code 1 with a cancelled result as
                        // the user refusing to turn Bluetooth on.
                        BlueToothHelper.Scan(Connect.this, handler);
                    }
                }.start();
            }
        });

        // 加号按钮
        IB_ADD = (ImageButton) this.findViewById(R.id.IB_Connect_ADD);
        IB_ADD.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                final EditText input = new EditText(Connect.this);
                new AlertDialog.Builder(Connect.this).setTitle("请输入IP地址").setIcon(android.R.drawable.ic_dialog_info).setView(input)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty entry does nothing. Any non-empty text is passed as
                                // typed to WifiHelper.Connect as the address, and the outcome
                                // reaches the same CONNECT_RESULT branches as a list tap.
                                final String value = input.getText().toString();
                                if (value.length() > 0) {
                                    // 显示进度 Dialog
                                    progressDialog_connect = ProgressDialog.show(
                                            Connect.this, "", "正在连接，请稍后……");
                                    progressDialog_connect.setCancelable(true);
                                    progressDialog_connect
                                            .setCanceledOnTouchOutside(false);

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            WifiHelper.Connect(handler, value);
                                        }
                                    }.start();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // 预览按钮
        IB_Preview = (ImageButton) this
                .findViewById(R.id.IB_Connect_Preview);
        IB_Preview.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // 进入 Preview
                Intent intent = new Intent(Connect.this, Preview.class);
                // Opens Preview with CLEAR_TOP, so an existing Preview already in the task is
                // brought forward rather than duplicated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // 显示进度 Dialog
        progressDialog_scan = ProgressDialog.show(Connect.this, "",
                "扫描中，请稍后……");
        progressDialog_scan.setCancelable(true);
        progressDialog_scan.setCanceledOnTouchOutside(false);

        new Thread() {
            @Override
            public void run() {
                WifiHelper.ScanRecord(handler);
            }
        }.start();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row and indexes ConnectRecordHelper's list in the same
        // way as a tap position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        ConnectRecordAdapter cra = (ConnectRecordAdapter) LV_ConnectRecord
                .getAdapter();
        switch (item.getItemId()) {
            case 0:
                // Removes the single record at that position, then reloads the adapter so the row
                // indexes match the helper's list again.
                ConnectRecordHelper.Delete(info.position);
                cra.setDataList(ConnectRecordHelper.getConnectRecordList());
                cra.notifyDataSetChanged();
                Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                ConnectRecordHelper.DeleteAll();
                cra.setDataList(ConnectRecordHelper.getConnectRecordList());
                cra.notifyDataSetChanged();
                Toast.makeText(this, "清除成功！", Toast.LENGTH_SHORT).show();
                break;
            // Mirrors the tap handler: it stores SelectIndex, checks availability, then connects
            // on a background thread chosen by record type.
            case 2:
                SelectIndex = info.position;
                final ConnectRecord cr = ConnectRecordHelper
                        .getConnectRecordList().get(info.position);
                if (cr.getIsAvailable()) {
                    // 显示进度 Dialog
                    progressDialog_connect = ProgressDialog.show(this, "",
                            "正在连接，请稍后……");
                    progressDialog_connect.setCancelable(true);
                    progressDialog_connect.setCanceledOnTouchOutside(false);
                    new Thread() {
                        @Override
                        public void run() {
                            if (cr.getType() == Global.CONNECT_TYPE_WIFI)
                                WifiHelper.Connect(handler, cr);
                            else
                                BlueToothHelper.connect(handler, cr);
                        }
                    }.start();
                } else
                    Toast.makeText(this, "该电脑不可连接，请重新刷新查看!",
                            Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows a one-button alert carrying the given text; the button's listener is empty, so
     * pressing it only closes the alert.
     */
    public void ShowDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("notification").setMessage(msg)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_CANCELED means Bluetooth was not switched on. Sending
        // SCAN_RESULT_DONE reuses the scan-finished branch to reload the list and close the scan
        // dialog.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(SCAN_RESULT_DONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a hint and records the time; a second press within 2000 ms
        // exits. For example, presses at t=0 ms and t=1500 ms exit, while presses at t=0 ms and
        // t=2500 ms only show the hint again and restart the window.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The close-Bluetooth preference defaults to true when it has never been set.
                if (Global.GetPreference().getBoolean(Global.PREFERENCE_KEY_ISCLOSEBLUETOOTH, true))
                    BlueToothHelper.Close();
                finish();
                // finish() is followed by System.exit(0), which ends the whole process, including
                // any other activities and running helper threads.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starting at 0 means the first back press always shows the hint, since the current time is
     * far more than 2000 ms past 0.
     */
    private long exitTime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver was never registered, for instance when no
        // Bluetooth scan ran. Catching the exception lets SocketHelper.DisConnect still run.
        try {
            unregisterReceiver(BlueToothHelper.receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SocketHelper.DisConnect();
    }
}
