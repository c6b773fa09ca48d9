/*
 * Drives Connect under Robolectric's shadow Bluetooth adapter in four cases: no adapter, adapter
 * off, a found device, and the double back press. Each test starts Connect through startConnect.
 * The first three tap the Bluetooth button, then idle the main looper until the scan thread's
 * posts arrive before checking dialogs, toasts, the record list and the saved XML. The
 * found-device test then connects a PcServer to the shadow Bluetooth socket, so the app's greeting
 * and the server's replies travel through it.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalsazo.pptsmart.logic.BlueToothHelper;
import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.model.ConnectRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

public class BluetoothTest extends AppTest {

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void withoutAdapterScanShowsError() throws Exception {
        // With Bluetooth reported unsupported, the app gets no default adapter, so the scan has to
        // end in the error dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Connect connect = startConnect();
        connect.findViewById(R.id.BlueTooth).performClick();
        waitFor(() -> "蓝牙设备不可用，请检查设备是否支持或者禁用蓝牙设备！".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The second progress dialog shown, the one after startConnect's rescan, must be closed
        // once the error appears.
        assertFalse(ShadowProgressDialog.getShownDialogs().get(1).isShowing());
    }

    @Test
    public void adapterOffAsksToEnableAndRefusalIsToasted() throws Exception {
        shadowOf(adapter()).setEnabled(false);
        Connect connect = startConnect();
        connect.findViewById(R.id.BlueTooth).performClick();
        // Scan runs on a background thread; the request code is recorded after the intent.
        waitFor(() -> shadowOf(connect).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(connect).peekNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Returns RESULT_CANCELED for the enable request as the user's refusal, so the scan must
        // close its dialog and show the refusal toast.
        shadowOf(connect).receiveResult(request, Activity.RESULT_CANCELED, null);
        waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("不允许蓝牙开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foundDeviceIsSavedAndConnectsOverRfcomm() throws Exception {
        shadowOf(adapter()).setEnabled(true);
        Connect connect = startConnect();
        connect.findViewById(R.id.BlueTooth).performClick();
        // Waiting until discovery is running makes sure the app is already scanning before the
        // found and finished broadcasts below are sent.
        waitFor(() -> adapter().isDiscovering());
        BluetoothDevice device = adapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Desk");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The finished broadcast ends the scan. The device found before it must then be stored
        // with type 2 and marked available.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
        ConnectRecord found = ConnectRecordHelper.getConnectRecordList().get(0);
        assertEquals("Desk", found.getPCName());
        assertEquals(2, found.getType());
        assertTrue(found.getIsAvailable());
        // A Bluetooth record keeps the device address in the IP element.
        assertTrue(savedXml().contains("<PCName>Desk</PCName><IP>00:11:22:33:44:55</IP>"));

        // Cleared first so that the wait below can only be satisfied by the socket this tap
        // creates.
        BlueToothHelper.Socket_BlueTooth = null;
        shadowOf((ListView) connect.findViewById(R.id.LV_ConnectRecord)).performItemClick(0);
        waitFor(() -> BlueToothHelper.Socket_BlueTooth != null);
        final ShadowBluetoothSocket socket = shadowOf(BlueToothHelper.Socket_BlueTooth);
        final PcServer pc = new PcServer("1.1.4.3", decks());
        new Thread(() -> {
            try {
                // The server reads what the app writes into the socket's sink and writes its
                // replies into the feeder the app reads from. The thread ends with an exception
                // when the pipe is torn down.
                pc.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
            } catch (Exception e) {
                // the pipe ends with the test
            }
        }).start();
        assertEquals(FileList.class.getName(), started(connect).getComponent().getClassName());
        assertTrue(pc.log.contains("HELLO"));
    }

    @Test
    public void doubleBackClosesBluetoothOnlyWhenSettingSaysSo() throws Exception {
        shadowOf(adapter()).setEnabled(true);
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        CheckBox close = setting.findViewById(R.id.CB_Setting_IsCloseBluetooth);
        // The box starts checked, so this click unchecks it. The second half of the test clicks it
        // again to turn closing on.
        close.performClick();
        assertFalse(close.isChecked());
        Connect connect = startConnect();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only arms the exit. The second one ends the process, which exits()
        // intercepts and reports as true.
        assertFalse(exits(() -> connect.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(exits(() -> connect.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        // With the setting off, exiting leaves the adapter enabled.
        assertTrue(adapter().isEnabled());

        close.performClick();
        Connect again = startConnect();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(exits(() -> again.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        // With the setting back on, the exiting back press also switches Bluetooth off.
        assertFalse(adapter().isEnabled());
    }
}
