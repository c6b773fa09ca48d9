package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SideMenuTest extends AppTest {

    @Test
    public void topLeftButtonOpensMenuWhoseEntriesOpenScreensAndQuit() {
        Connect connect = Robolectric.buildActivity(Connect.class).setup().get();
        assertFalse(connect.getSlidingMenu().isMenuShowing());
        connect.findViewById(R.id.imgbtn_top_left).performClick();
        assertTrue(connect.getSlidingMenu().isMenuShowing());

        ListView entries = connect.findViewById(R.id.listview_setting);
        assertEquals(7, entries.getAdapter().getCount());
        shadowOf(entries).performItemClick(3);
        assertEquals(Setting.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());

        shadowOf(entries).performItemClick(6);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(connect.isFinishing());
        assertTrue(exits(() -> shadowOf(entries).performItemClick(6)));
        assertTrue(connect.isFinishing());
    }
}
