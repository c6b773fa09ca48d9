package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * The scan probes every address of the machine's own /24, so this test runs only inside the network
 * namespace that .ci/run makes (10.77.0.1/24 and 10.77.0.20/24 on one veth end); the default test
 * run leaves it out.
 */
public class WifiScanTest extends AppTest {

    private static boolean scanning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(
                frame -> frame.getClassName().endsWith(".WifiHelper") && frame.getMethodName().equals("Scan")));
    }

    @Test
    public void scanListsThePcThatAnswersOnTheLan() throws Exception {
        startServer("1.1.4.3", "10.77.0.20");
        Connect connect = startConnect();
        connect.findViewById(R.id.Scan).performClick();
        waitFor(() -> !scanning() && !ShadowProgressDialog.getLatestDialog().isShowing());
        List<ConnectRecord> records = ConnectRecordHelper.getConnectRecordList();
        assertEquals(1, records.size());
        assertEquals("10.77.0.20", records.get(0).getIP());
        assertTrue(records.get(0).getIsAvailable());
        assertFalse(ShadowProgressDialog.getShownDialogs().get(1).isShowing());
    }
}
