package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {

    @Test
    public void helpShowsVersionAndCloses() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        assertEquals("版本：1.0", ((TextView) help.findViewById(R.id.TV_Help_Version)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.TV_Help_Title)).getText().length() > 0);
        help.findViewById(R.id.imgbtn_top_left).performClick();
        assertTrue(help.getSlidingMenu().isMenuShowing());
        help.findViewById(R.id.IB_Help_Back).performClick();
        assertTrue(help.isFinishing());
    }
}
