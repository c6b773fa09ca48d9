/*
 * Presses the Feedback screen's send button twice. The first press sends plain text and is checked
 * through the chooser it starts. Before the second press a pending crash report file is put in the
 * files folder and the debug box is checked, so that send must also mail the report and delete the
 * file.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Alone in its class: ACRA starts once a process, with the files folder of the first test. */
public class FeedbackTest extends AppTest {

    @Test
    public void sendMailsTheTextAndWithDebugFirstSendsPendingReports() throws Exception {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ET_Feedback_Content)).setText("Works well");
        feedback.findViewById(R.id.IB_Feedback_Send).performClick();
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, so the text and subject
        // are read from that inner intent.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("PPT演示精灵反馈意见", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A crash report that the user approved in the crash dialog but that was not sent yet.
        Application app = RuntimeEnvironment.getApplication();
        File report = new File(app.getFilesDir(), "1700000000000-approved.stacktrace");
        // Closing the stream at once leaves an empty file; only its name and presence matter to
        // the check below.
        new FileOutputStream(report).close();
        ((CheckBox) feedback.findViewById(R.id.CB_Feedback_IsDebug)).setChecked(true);
        feedback.findViewById(R.id.IB_Feedback_Send).performClick();
        // The test polls until the report file is deleted before it reads the started activities.
        waitFor(() -> !report.exists());
        boolean[] mailed = new boolean[2];
        // Drains the application's queue of started activities, not the screen's, until it is
        // empty. Each flag is set once any intent matches, so the order and any extra entries do
        // not matter.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            mailed[0] |= Intent.ACTION_CHOOSER.equals(i.getAction());
            mailed[1] |= Intent.ACTION_SEND.equals(i.getAction())
                    && "feedback@mail.example".equals(i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
        assertArrayEquals(new boolean[]{true, true}, mailed);
    }
}
