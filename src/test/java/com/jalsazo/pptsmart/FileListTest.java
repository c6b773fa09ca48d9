/*
 * Exercises the FileList screen against the connection set up by connectThroughApp. Tapping a file
 * that is not ready has the PC open it, fetches its slides once and starts SlideShow, and a later
 * tap skips the fetch. A file the PC cannot open is removed from the list. The context menu's
 * delete, fetch-again and clear items, refresh and discard are checked on both the grid and the
 * saved XML.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.model.FileOpenRecord;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FileListTest extends AppTest {

    private FileList files;
    private GridView grid;

    /**
     * Builds FileList from the intent that connectThroughApp returns for the given saved files and
     * count, and keeps the activity and its grid for the assertions.
     */
    private void openFileList(String savedFiles, int count) throws Exception {
        files = Robolectric.buildActivity(FileList.class, connectThroughApp(savedFiles, count)).setup().get();
        grid = files.findViewById(R.id.GV_FileOpenRecord);
    }

    /**
     * Reads the first connect record's file list from ConnectRecordHelper's shared list, so it
     * reflects any removal made by the screen.
     */
    private static List<FileOpenRecord> fileList() {
        return ConnectRecordHelper.getConnectRecordList().get(0).getFileList();
    }

    /**
     * Returns the index of the file with this name, or -1 when it is absent; the result feeds item
     * clicks and context items.
     */
    private int position(String name) {
        for (int i = 0; i < fileList().size(); i++) {
            if (fileList().get(i).getFileName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void fileNotOpenOnPcIsOpenedFetchedThenShownAndLaterShownWithoutFetching() throws Exception {
        openFileList(file("Beta", false), 2);
        shadowOf(grid).performItemClick(position("Beta.pptx"));
        Intent show = started(files);
        assertEquals(SlideShow.class.getName(), show.getComponent().getClassName());
        assertEquals("Beta.pptx", show.getStringExtra("FileName"));
        assertTrue(server.log.contains("OPEN C:\\Slides\\Beta.pptx"));
        // One fetch so far; the second tap below must leave this count at 1 because the file is
        // now ready.
        assertEquals(1, count("SEND_SLIDES 320 470"));
        boolean progress = false;
        // Any progress dialog shown whose message reached the 100 percent text satisfies the
        // check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress |= d instanceof ProgressDialog && "已经获取100%，请稍后……".equals(shadowOf((ProgressDialog) d).getMessage().toString());
        }
        assertTrue(progress);
        assertTrue(fileList().get(position("Beta.pptx")).getIsReady());
        assertTrue(savedXml().matches(".*<FileName>Beta.pptx</FileName>.*<IsReady>true</IsReady>.*"));
        assertEquals(1, SlideInfoCount(show));

        shadowOf(grid).performItemClick(position("Beta.pptx"));
        assertEquals("Beta.pptx", started(files).getStringExtra("FileName"));
        assertEquals(1, count("SEND_SLIDES 320 470"));
    }

    /**
     * Building a SlideShow from the intent fills the static SlideShow.list, whose size is
     * returned.
     */
    private static int SlideInfoCount(Intent show) {
        Robolectric.buildActivity(SlideShow.class, show).setup();
        return SlideShow.list.size();
    }

    @Test
    public void fileThePcCannotOpenIsDropped() throws Exception {
        openFileList(file("Gamma", false), 2);
        shadowOf(grid).performItemClick(position("Gamma.pptx"));
        // The list shrinks only after the click returns, so the test polls until one file is left.
        waitFor(() -> fileList().size() == 1);
        assertEquals("该文件不存在或位置已改变，请重新在电脑端打开!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(-1, position("Gamma.pptx"));
    }

    @Test
    public void contextMenuDeletesFetchesAgainAndClearsAndRefreshReconnects() throws Exception {
        openFileList(file("Beta", false), 2);
        files.onContextItemSelected(contextItem(0, position("Beta.pptx")));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());

        files.onContextItemSelected(contextItem(1, 0));
        assertEquals("Alpha.pptx", started(files).getStringExtra("FileName"));
        assertEquals(1, count("SEND_SLIDES 320 470"));

        files.onContextItemSelected(contextItem(2, 0));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());

        files.findViewById(R.id.IB_FileList_Refresh).performClick();
        // HELLO reaches 2 because the first connection already logged one; the grid then holds one
        // file again.
        waitFor(() -> count("HELLO") == 2 && grid.getAdapter().getCount() == 1);

        files.findViewById(R.id.IB_FileList_Discard).performClick();
        // Discard asks first; only the positive button empties the grid and removes every
        // FileOpenRecord element from the saved XML.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(savedXml().contains("FileOpenRecord>"));
    }
}
