package com.jalsazo.pptsmart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.logic.SocketHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowProgressDialog;

import pcserver.PcServer;

/** Shared set-up: the app's static state is reset, and the PC stand-in listens on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected PcServer server;
    private ServerSocket serverSocket;

    @Before
    public void resetStatics() throws Exception {
        // The app's statics outlive a test; the files folder is new for each one.
        Field path = Global.class.getDeclaredField("TempRootPath");
        path.setAccessible(true);
        path.set(null, "");
        ConnectRecordHelper.DeleteAll();
        Global.ShowRotation = -1;
        SlideShow.SlideIndex = 0;
    }

    @After
    public void disconnect() throws Exception {
        SocketHelper.DisConnect();
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    protected PcServer startServer(String version) throws Exception {
        return startServer(version, "127.0.0.1");
    }

    /** Starts the stand-in at a free port of the address and saves that port as the Port preference. */
    protected PcServer startServer(String version, String address) throws Exception {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(address, 0));
        Global.GetPreference().edit().putInt(Global.PREFERENCE_KEY_PORT, serverSocket.getLocalPort()).commit();
        server = new PcServer(version, decks());
        new Thread(new Runnable() {
            public void run() {
                server.listen(serverSocket);
            }
        }).start();
        return server;
    }

    /**
     * Starts the stand-in, saves it as a PC with the given files, and connects to it by tapping it in
     * Connect. Returns the intent that opens its FileList, once the PC's reply is read.
     */
    protected Intent connectThroughApp(String savedFiles, int fileCount) throws Exception {
        startServer("1.1.4.3");
        saveRecords(record(localName(), "127.0.0.1", 1, savedFiles));
        Connect connect = startConnect();
        shadowOf((ListView) connect.findViewById(R.id.LV_ConnectRecord)).performItemClick(0);
        Intent intent = started(connect);
        waitFor(() -> ConnectRecordHelper.getConnectRecordList().get(0).getFileList().size() == fileCount);
        return intent;
    }

    /** Starts the launcher screen and waits for its rescan of the saved PCs. */
    protected static Connect startConnect() throws Exception {
        Connect connect = Robolectric.buildActivity(Connect.class).setup().get();
        waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
        return connect;
    }

    /** The saved PCs' XML file as the app wrote it, or "" when there is none. */
    protected static String savedXml() throws Exception {
        File xml = new File(Global.GetConnectRecordPath());
        return xml.exists() ? new String(Files.readAllBytes(xml.toPath()), "UTF-8") : "";
    }

    /** How often the stand-in printed the line. */
    protected long count(String line) {
        return Collections.frequency(server.log, line);
    }

    protected static File decks() throws Exception {
        return new File(AppTest.class.getResource("/decks").toURI());
    }

    /** Stores a deck's slides in the app's cache, as a finished fetch leaves them. */
    protected static void cacheDeck(String deck) throws Exception {
        FileOutputStream out = new FileOutputStream(Global.GetTempFilePath() + deck);
        out.write(new PcServer("1.1.4.3", decks()).cache(deck));
        out.close();
    }

    protected static String localName() throws Exception {
        return InetAddress.getByName("127.0.0.1").getHostName();
    }

    /** A saved PC record as the app writes it; files are FileOpenRecord elements. */
    protected static String record(String name, String ip, int type, String files) {
        return "<ConnectRecord><PCName>" + name + "</PCName><IP>" + ip + "</IP><LastTime>2026-01-01 10:00:00</LastTime><Type>"
                + type + "</Type><FileOpenRecords>" + files + "</FileOpenRecords></ConnectRecord>";
    }

    protected static String file(String deck, boolean ready) {
        return "<FileOpenRecord><FileName>" + deck + ".pptx</FileName><FilePath>C:\\Slides\\" + deck
                + ".pptx</FilePath><LastTime>2026-01-01 10:00:00</LastTime><ShowType>0</ShowType><FileUpdateTime>old</FileUpdateTime><IsReady>"
                + ready + "</IsReady></FileOpenRecord>";
    }

    protected static void saveRecords(String... records) throws Exception {
        ConnectRecordHelper.DeleteAll();
        FileOutputStream out = new FileOutputStream(Global.GetConnectRecordPath());
        out.write(("<ConnectRecords>" + String.join("", records) + "</ConnectRecords>").getBytes("UTF-8"));
        out.close();
    }

    /** A context menu choice made on the row at position. */
    protected static MenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Presses a dialog button; the dialog handles it on the main looper. */
    protected static void click(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent started(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs an action that ends the process; the exit is stopped and reported as true. */
    @SuppressWarnings("removal")
    protected static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Whether some thread is inside the method now. */
    protected static boolean inStack(Class<?> type, String method) {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(
                frame -> frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method)));
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
