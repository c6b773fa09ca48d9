/*
 * Drives the slide show screens against the test PC and cached decks. Preview lists only cached
 * decks and opens SlideShow without the sync and block buttons. SlideNote shows the slide's note
 * and closes on its button or a long swipe. In sync mode the show sends paging, block and exit
 * commands and changes the ringer. SlideBoard sends pen and mouse touches as fractions of the
 * slide, and expected commands are polled from server.log with waitFor.
 */
package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsazo.pptsmart.view.ImageGallery;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SlideShowTest extends AppTest {

    /**
     * Builds an intent that opens SlideShow on the deck name plus ".pptx"; for example, "Alpha"
     * gives Alpha.pptx.
     */
    private static Intent show(String deck) {
        return new Intent(RuntimeEnvironment.getApplication(), SlideShow.class).putExtra("FileName", deck + ".pptx");
    }

    @Test
    public void previewListsCachedDecksAndShowsOneWithoutSync() throws Exception {
        // Alpha is ready and cached while Beta is not, so the preview grid must hold one deck.
        saveRecords(record("Office", "127.0.0.1", 1, file("Alpha", true) + file("Beta", false)));
        cacheDeck("Alpha");
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        GridView decks = preview.findViewById(R.id.GV_Preview);
        assertEquals(1, decks.getAdapter().getCount());
        shadowOf(decks).performItemClick(0);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals("Preview", intent.getStringExtra("Type"));
        // The click fills the static SlideShow.list before the show is built, here with two
        // entries for the cached Alpha deck.
        assertEquals(2, SlideShow.list.size());

        SlideShow show = Robolectric.buildActivity(SlideShow.class, intent).setup().get();
        assertEquals(View.GONE, show.findViewById(R.id.IB_Show_Sync).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.IB_Show_Block_Screen).getVisibility());
    }

    @Test
    public void noteOpensFromTheSlideAndClosesByButtonOrLongSwipe() throws Exception {
        cacheDeck("Alpha");
        SlideShow show = Robolectric.buildActivity(SlideShow.class, show("Alpha")).setup().get();
        // Runs the tasks posted to the main looper before the note view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        show.findViewById(R.id.TV_Big_Gallery_SlideNote).performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        assertEquals(SlideNote.class.getName(), intent.getComponent().getClassName());

        SlideNote note = Robolectric.buildActivity(SlideNote.class, intent).setup().get();
        assertEquals("First note", ((TextView) note.findViewById(R.id.TV_Slide_Note_Content)).getText().toString());
        note.findViewById(R.id.IB_Slide_Note_Close).performClick();
        assertTrue(note.isFinishing());

        note = Robolectric.buildActivity(SlideNote.class, intent).setup().get();
        long t = SystemClock.uptimeMillis();
        // A 50-pixel leftward swipe (300 to 250) leaves the note open, while a 280-pixel one (300
        // to 20) closes it, so the closing distance lies between the two.
        note.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 200, 0));
        assertEquals(false, note.isFinishing());
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 300, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 20, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
        assertTrue(note.isFinishing());
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, then runs the main looper so the tap's
     * effects land before the caller asserts.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the live threads whose class name equals the given one. Comparing the counts before
     * the show and after it is destroyed proves the show's own threads ended, whatever threads
     * other code left running.
     */
    private static long running(String threadClass) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals(threadClass)).count();
    }

    @Test
    public void syncSendsPagesStepsBlockAndExitAndAppliesRingModeAndRotation() throws Exception {
        connectThroughApp("", 1);
        cacheDeck("Alpha");
        long clocks = running(SlideShow.TimeThread.class.getName());
        long timers = running("java.util.TimerThread");
        // Silent is stored before the show starts, so sync mode must switch the ringer to silent
        // and teardown must set it back to normal.
        Global.GetPreference().edit().putInt(Global.PREFERENCE_KEY_RINGTYPE, Global.PREFERENCE_RINGTYPE_SILENT).commit();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        ActivityController<SlideShow> controller = Robolectric.buildActivity(SlideShow.class, show("Alpha")).setup();
        SlideShow show = controller.get();
        ImageGallery slide = show.findViewById(R.id.Big_Gallery);
        TextView timer = show.findViewById(R.id.TV_Show_Timer);

        show.findViewById(R.id.IB_Show_Sync).performClick();
        assertEquals(View.VISIBLE, show.findViewById(R.id.LL_Show_Hander).getVisibility());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Entering sync logs GOTO 1, and the test also waits until the timer text has moved past
        // 00:00:00.
        waitFor(() -> count("GOTO 1") == 1 && !"00:00:00".equals(timer.getText().toString()));

        // The first slide has one animation step: the first tap plays it, the second turns the page.
        tap(slide, 10, 10);
        assertEquals(0, slide.getSelectedItemPosition());
        tap(slide, 10, 10);
        assertEquals(1, slide.getSelectedItemPosition());
        // Both taps log NEXT, but only the second changes the page, so GOTO 2 appears once.
        waitFor(() -> count("NEXT") == 2 && count("GOTO 2") == 1);

        show.findViewById(R.id.IB_Show_Block_Screen).performClick();
        show.findViewById(R.id.IB_Show_Block_Screen).performClick();
        // The two clicks log one BLOCK, and GOTO 2 is logged a second time, bringing its count to
        // 2.
        waitFor(() -> count("BLOCK") == 1 && count("GOTO 2") == 2);

        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED};
        // Each click moves to the next orientation in the order landscape, portrait, then
        // unspecified.
        for (int orientation : orientations) {
            show.findViewById(R.id.IB_Show_Rotation).performClick();
            assertEquals(orientation, show.getRequestedOrientation());
        }

        // Keys other than back leave the show open.
        show.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(show.isFinishing());

        View cancel = show.findViewById(R.id.IB_Show_Cancel);
        // The top bar's buttons share its width: the last one is not cut off.
        assertEquals(show.findViewById(R.id.IB_Show_Timer).getWidth(), cancel.getWidth(), 1);
        cancel.performClick();
        assertTrue(show.isFinishing());
        // Taking the controller through pause, stop and destroy runs the teardown that restores
        // the ringer, logs EXIT_SHOW and ends the clock and timer threads.
        controller.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        waitFor(() -> count("EXIT_SHOW") == 1);
        // The clock and the timer end with the screen.
        waitFor(() -> running(SlideShow.TimeThread.class.getName()) == clocks && running("java.util.TimerThread") == timers);
    }

    @Test
    public void boardSendsPenAndMouseGesturesAsFractionsOfTheSlide() throws Exception {
        connectThroughApp("", 1);
        cacheDeck("Alpha");
        SlideShow show = Robolectric.buildActivity(SlideShow.class, show("Alpha")).setup().get();
        show.findViewById(R.id.IB_Show_Sync).performClick();
        show.findViewById(R.id.IB_Show_Hander_Pen).performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        assertEquals(SlideBoard.class.getName(), intent.getComponent().getClassName());

        SlideBoard board = Robolectric.buildActivity(SlideBoard.class, intent).setup().get();
        View photo = board.findViewById(R.id.IV_Slide_Board_Photo);
        long t = SystemClock.uptimeMillis();
        // The down at (40,15) gives 0.5 0.25, so x is divided by 80 and y by 60. The move reports
        // the start point and the current point. The up at x = 200 gives 1.0 rather than 2.5, so
        // fractions are capped at 1. The leading 2 marks pen mode and 1 marks mouse mode.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 15, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 30, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 30, 0));
        board.findViewById(R.id.IB_Slide_Board_Hander_Mouse).performClick();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 20, 60, 0));
        // containsAll ignores the order and any other log entries.
        waitFor(() -> server.log.containsAll(List.of("MOTION_DOWN 2 0.5 0.25", "MOTION_MOVE 2 0.5 0.25 0.75 0.5",
                "MOTION_UP 2 1.0 0.5", "MOTION_DOWN 1 0.25 1.0")));
    }
}
