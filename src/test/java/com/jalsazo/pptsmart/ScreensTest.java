/*
 * Checks the simpler screens one at a time. Help and About show the version. Setting writes each
 * control to the shared preferences as soon as it changes and restores the defaults after
 * confirmation. The Connect screen's sliding menu opens other screens and quits on a second exit
 * press. The Setting test also shows that a preview SlideShow follows the saved orientation.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    /**
     * Returns the text of the TextView with the given id; a view of any other type makes the cast
     * throw ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpShowsVersionAndCloses() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        assertEquals("版本：1.0", text(help, R.id.TV_Help_Version));
        assertTrue(text(help, R.id.TV_Help_Title).length() > 0);
        help.findViewById(R.id.imgbtn_top_left).performClick();
        assertTrue(help.getSlidingMenu().isMenuShowing());
        help.findViewById(R.id.IB_Help_Back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndChangeLogDecodedFromGbk() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("版本：1.0", text(about, R.id.TV_Help_Version));
        // Finding this phrase shows the change log text was decoded into readable characters.
        assertTrue(text(about, R.id.TV_About_ChangeLog).contains("蓝牙扫描"));
    }

    @Test
    public void settingWritesEachControlAndRestoresDefaults() {
        SharedPreferences config = Global.GetPreference();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        EditText port = setting.findViewById(R.id.ET_Setting_Port);
        assertEquals("52555", port.getText().toString());
        port.setText("6000");
        // Text that is not a number leaves the last stored port, 6000, in place, as the next
        // assertion checks.
        port.setText("60x");
        assertEquals(6000, config.getInt(Global.PREFERENCE_KEY_PORT, 0));
        setting.findViewById(R.id.CB_Setting_IsCloseBluetooth).performClick();
        setting.findViewById(R.id.CB_Setting_IsSendException).performClick();
        assertFalse(config.getBoolean(Global.PREFERENCE_KEY_ISCLOSEBLUETOOTH, true));
        assertFalse(config.getBoolean(Global.PREFERENCE_KEY_IS_SEND_EXCEPTION, true));
        int[] rings = {R.id.RB_Setting_RingMode_Vibrate, R.id.RB_Setting_RingMode_Silent, R.id.RB_Setting_RingMode_Normal};
        // Clicking Vibrate, Silent and Normal in turn stores 2, 1 and 0; for example, for i = 0
        // the expected value is 2 - 0 = 2.
        for (int i = 0; i < 3; i++) {
            setting.findViewById(rings[i]).performClick();
            assertEquals(2 - i, config.getInt(Global.PREFERENCE_KEY_RINGTYPE, -1));
        }
        setting.findViewById(R.id.RB_Setting_ShowType_Landscape).performClick();
        // The show type is stored as the radio button's own resource id, not as an index.
        assertEquals(R.id.RB_Setting_ShowType_Landscape, config.getInt(Global.PREFERENCE_KEY_SHOWTYPE, 0));

        // A preview SlideShow opened after this reads the stored landscape choice and sets both
        // its orientation and its rotation icon to match.
        SlideShow show = Robolectric.buildActivity(SlideShow.class,
                new Intent(setting, SlideShow.class).putExtra("Type", "Preview")).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, show.getRequestedOrientation());
        assertEquals(R.drawable.ic_action_screen_locked_to_landscape,
                shadowOf(((ImageButton) show.findViewById(R.id.IB_Show_Rotation)).getDrawable()).getCreatedFromResId());

        setting.findViewById(R.id.TV_Setting_SetDefault).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the reset clears every preference, finishes this screen and starts a new
        // Setting. That new screen must then show the defaults: port 52555, exception reporting
        // on, adaptive show type and normal ring mode.
        assertTrue(config.getAll().isEmpty());
        assertTrue(setting.isFinishing());
        Setting again = Robolectric.buildActivity(Setting.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("52555", ((EditText) again.findViewById(R.id.ET_Setting_Port)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.CB_Setting_IsSendException)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.RB_Setting_ShowType_Adaptation)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.RB_Setting_RingMode_Normal)).isChecked());
    }

    @Test
    public void topLeftButtonOpensMenuWhoseEntriesOpenScreensAndQuit() {
        Connect connect = Robolectric.buildActivity(Connect.class).setup().get();
        assertFalse(connect.getSlidingMenu().isMenuShowing());
        connect.findViewById(R.id.imgbtn_top_left).performClick();
        assertTrue(connect.getSlidingMenu().isMenuShowing());

        ListView entries = connect.findViewById(R.id.listview_setting);
        // The menu has seven entries; entry 3 opens Setting and entry 6 is the exit entry.
        assertEquals(7, entries.getAdapter().getCount());
        shadowOf(entries).performItemClick(3);
        assertEquals(Setting.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());

        shadowOf(entries).performItemClick(6);
        // The first exit press only warns with a toast and leaves the screen open. The second
        // press is wrapped in exits(), which must report true, and it must finish the screen.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(connect.isFinishing());
        assertTrue(exits(() -> shadowOf(entries).performItemClick(6)));
        assertTrue(connect.isFinishing());
    }
}
