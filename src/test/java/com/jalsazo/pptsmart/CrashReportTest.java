/*
 * Checks that at startup the crash reporter is the default uncaught-exception handler, in dialog
 * mode with the expected mail address. It then shows that the Setting screen's exception checkbox
 * toggles the reporter's private enabled flag, which is read through reflection.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Alone in its class: ACRA starts once a process and listens to the first test's preferences. */
public class CrashReportTest extends AppTest {

    /**
     * Reads the private boolean enabled field of the given reporter by reflection; if the field is
     * renamed, getDeclaredField throws NoSuchFieldException.
     */
    private static boolean enabled(ErrorReporter reporter) throws Exception {
        Field enabled = ErrorReporter.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        return enabled.getBoolean(reporter);
    }

    @Test
    public void acraRunsInDialogModeAndSettingSwitchesItOff() throws Exception {
        ErrorReporter reporter = ACRA.getErrorReporter();
        assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
        assertEquals("feedback@mail.example", ACRA.getConfig().mailTo());
        assertTrue(enabled(reporter));

        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Each click flips the checkbox, so the first click must disable reporting and the second
        // must restore it.
        setting.findViewById(R.id.CB_Setting_IsSendException).performClick();
        assertFalse(enabled(reporter));
        setting.findViewById(R.id.CB_Setting_IsSendException).performClick();
        assertTrue(enabled(reporter));
    }
}
