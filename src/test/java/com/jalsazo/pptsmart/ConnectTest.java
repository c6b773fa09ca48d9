/*
 * Tests Connect against a PcServer listening on 127.0.0.1. It covers the startup rescan that marks
 * which saved PCs answer, opening a PC's FileList, a reply split across writes, and the link
 * ending when the PC closes or resets it. It also covers a cut-off records file, the version
 * check, adding a PC by typed IP, and forgetting PCs. saveRecords writes the records as XML before
 * Connect starts, and the checks read back the helper's list, the adapter and the saved file.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.logic.ListenThread;
import com.jalsazo.pptsmart.logic.SocketHelper;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

public class ConnectTest extends AppTest {

    private Connect connect;
    private ListView list;

    /**
     * Must run after the server and records are in place, because Connect rescans the saved PCs as
     * it starts.
     */
    private void showConnect() throws Exception {
        connect = startConnect();
        list = connect.findViewById(R.id.LV_ConnectRecord);
    }

    @Test
    public void startListsSavedPcsAndMarksTheOnesThatAnswer() throws Exception {
        startServer("1.1.4.3");
        saveRecords(record(localName(), "127.0.0.1", 1, ""), record("Gone", "127.0.0.2", 1, ""));
        showConnect();
        List<ConnectRecord> records = ConnectRecordHelper.getConnectRecordList();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(records.get(0).getIsAvailable());
        assertFalse(records.get(1).getIsAvailable());
    }

    @Test
    public void tappingAnAvailablePcOpensTheFilesOpenOnIt() throws Exception {
        startServer("1.1.4.3");
        // The rescan puts the PCs that answer first.
        saveRecords(record("Gone", "127.0.0.2", 1, ""), record(localName(), "127.0.0.1", 1, ""));
        showConnect();
        shadowOf(list).performItemClick(0);
        Intent intent = started(connect);
        assertEquals(FileList.class.getName(), intent.getComponent().getClassName());
        // Index is the tapped record's place in the list, 0 for the local PC after the rescan
        // reordered it.
        assertEquals(0, intent.getIntExtra("Index", -1));
        assertTrue(server.log.contains("HELLO"));

        FileList files = Robolectric.buildActivity(FileList.class, intent).setup().get();
        GridView grid = files.findViewById(R.id.GV_FileOpenRecord);
        // The file list arrives from the PC after FileList has opened, so the grid is polled until
        // its one entry appears.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Alpha.pptx", ConnectRecordHelper.getConnectRecordList().get(0).getFileList().get(0).getFileName());
    }

    /**
     * Every accepted link, so a test can close the latest one from the PC's side. The list is
     * copy-on-write because the accept thread adds to it while the test thread reads it.
     */
    private final List<Socket> links = new CopyOnWriteArrayList<Socket>();

    /** Serves the stand-in at a new port, each of its replies sent in two halves 200 ms apart. */
    private void startSplittingServer() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is bound to loopback only, with
        // a backlog of 50.
        final ServerSocket pc = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Global.GetPreference().edit().putInt(Global.PREFERENCE_KEY_PORT, pc.getLocalPort()).commit();
        server = new PcServer("1.1.4.3", decks());
        new Thread(() -> {
            while (true) {
                try {
                    Socket link = pc.accept();
                    links.add(link);
                    new Thread(() -> {
                        try {
                            server.serve(link.getInputStream(), new FilterOutputStream(link.getOutputStream()) {
                                @Override
                                public void write(byte[] b, int off, int len) throws IOException {
                                    // Each write is cut at len / 2. For a 7-byte reply, 3 bytes go
                                    // out and are flushed, then the other 4 follow after the
                                    // pause, so the app's first read sees only part of the
                                    // message.
                                    out.write(b, off, len / 2);
                                    out.flush();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        throw new IOException(e);
                                    }
                                    out.write(b, off + len / 2, len - len / 2);
                                }
                            });
                        } catch (IOException e) {
                            // the link was closed
                        }
                    }).start();
                } catch (IOException e) {
                    // Any accept error ends the accept thread.
                    return;
                }
            }
        }).start();
    }

    @Test
    public void replyInPiecesIsReadWholeAndPcLeavingOrResettingEndsTheLink() throws Exception {
        startSplittingServer();
        saveRecords(record(localName(), "127.0.0.1", 1, ""));
        showConnect();
        shadowOf(list).performItemClick(0);
        started(connect);
        waitFor(() -> ConnectRecordHelper.getConnectRecordList().get(0).getFileList().size() == 1);
        // A count of 2 shows the reply was put back together from both halves.
        assertEquals(2, SocketHelper.SlidesCount);

        // The PC closes the link: the app stops reading and counts itself disconnected.
        links.get(links.size() - 1).close();
        // Besides clearing IsConnect, the reading thread has to leave ListenThread.run, so that no
        // reader is left on the dead socket.
        waitFor(() -> !SocketHelper.IsConnect && !inStack(ListenThread.class, "run"));

        // The link breaks off with a reset: the same.
        shadowOf(list).performItemClick(0);
        // The second HELLO shows that a new link is up before it is reset.
        waitFor(() -> SocketHelper.IsConnect && inStack(ListenThread.class, "run") && count("HELLO") == 2);
        // Linger on with a timeout of 0 makes close send a TCP reset instead of an orderly close.
        links.get(links.size() - 1).setSoLinger(true, 0);
        links.get(links.size() - 1).close();
        waitFor(() -> !SocketHelper.IsConnect && !inStack(ListenThread.class, "run"));
    }

    @Test
    public void corruptRecordFileReadsAsNoPcsAndAnEarlyAddKeepsTheSavedOnes() throws Exception {
        // The file was cut off while it was written.
        saveRecords("<ConnectRecord><PCName>A");
        showConnect();
        // A records file that does not parse yields an empty list rather than an error.
        assertEquals(0, list.getAdapter().getCount());

        saveRecords(record("A", "127.0.0.2", 1, ""));
        ConnectRecord added = new ConnectRecord();
        added.setPCName("B");
        added.setIP("127.0.0.3");
        added.setLastTime("2026-01-02 10:00:00");
        added.setType(1);
        // Add runs right after the file is replaced, with no list read in between. It must still
        // load A from the file and put B ahead of it.
        ConnectRecordHelper.Add(added);
        List<ConnectRecord> records = ConnectRecordHelper.getConnectRecordList();
        assertEquals(2, records.size());
        assertEquals("A", records.get(1).getPCName());
    }

    @Test
    public void tooOldPcAndUnavailablePcGiveToasts() throws Exception {
        startServer("1.1.4.2");
        saveRecords(record(localName(), "127.0.0.1", 1, ""), record("Gone", "127.0.0.2", 1, ""));
        showConnect();
        // Row 1 is the unavailable PC, which is refused at once with a toast.
        shadowOf(list).performItemClick(1);
        assertEquals("该电脑不可连接，请重新刷新查看!", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("版本过低"));
        // No FileList is started for the old PC.
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    @Test
    public void typedIpIsSavedAndOpened() throws Exception {
        startServer("1.1.4.3");
        showConnect();
        connect.findViewById(R.id.IB_Connect_ADD).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming before anything is typed must not start the progress dialog.
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);

        connect.findViewById(R.id.IB_Connect_ADD).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("127.0.0.1");
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(FileList.class.getName(), started(connect).getComponent().getClassName());
        assertTrue(savedXml().contains("<IP>127.0.0.1</IP>"));
        // The typed PC is also added to the list on screen.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void forgettingPcsUpdatesListAndFile() throws Exception {
        saveRecords(record("A", "127.0.0.2", 1, ""), record("B", "127.0.0.3", 1, ""), record("C", "127.0.0.4", 1, ""));
        showConnect();
        // Item id 0 on row 1 removes only B, and the rows after it move up.
        connect.onContextItemSelected(contextItem(0, 1));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("C", ((ConnectRecord) list.getAdapter().getItem(1)).getPCName());
        assertFalse(savedXml().contains("<PCName>B</PCName>"));
        assertTrue(savedXml().contains("<PCName>C</PCName>"));

        // Item id 1 clears every PC. savedXml then gives an empty string, whether the file was
        // removed or emptied.
        connect.onContextItemSelected(contextItem(1, 0));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", savedXml());
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());

        saveRecords(record("D", "127.0.0.2", 1, ""));
        // The discard button only asks for confirmation, and nothing is removed until the dialog
        // is confirmed.
        connect.findViewById(R.id.IB_Connect_Discard).performClick();
        assertEquals(1, ConnectRecordHelper.getConnectRecordList().size());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", savedXml());
    }
}
