package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.logic.WifiHelper;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * The scan probes every address of the machine's own /24, so this test runs only inside the network
 * namespaces that .ci/run makes: the first test in one with 10.77.0.1/24 and 10.77.0.20/24 on one
 * veth end, the second in one with loopback alone. The default test run leaves it out.
 */
public class WifiScanTest extends AppTest {

    @Test
    public void scanListsThePcThatAnswersOnTheLan() throws Exception {
        startServer("1.1.4.3", "10.77.0.20");
        Connect connect = startConnect();
        connect.findViewById(R.id.Scan).performClick();
        waitFor(() -> !inStack(WifiHelper.class, "Scan") && !ShadowProgressDialog.getLatestDialog().isShowing());
        List<ConnectRecord> records = ConnectRecordHelper.getConnectRecordList();
        assertEquals(1, records.size());
        assertEquals("10.77.0.20", records.get(0).getIP());
        assertTrue(records.get(0).getIsAvailable());
        assertFalse(ShadowProgressDialog.getShownDialogs().get(1).isShowing());
    }

    @Test
    public void withoutAnAddressTheScanOnlySaysSo() throws Exception {
        final List<Integer> messages = new ArrayList<Integer>();
        WifiHelper.Scan(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Connect.SCAN_RESULT_NO_WIFI), messages);
    }
}
