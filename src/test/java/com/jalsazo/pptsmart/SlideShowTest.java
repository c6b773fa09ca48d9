package com.jalsazo.pptsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SlideShowTest extends AppTest {

    private static Intent show(String deck) {
        return new Intent(RuntimeEnvironment.getApplication(), SlideShow.class).putExtra("FileName", deck + ".pptx");
    }

    @Test
    public void previewListsCachedDecksAndShowsOneWithoutSync() throws Exception {
        saveRecords(record("Office", "127.0.0.1", 1, file("Alpha", true) + file("Beta", false)));
        cacheDeck("Alpha");
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        GridView decks = preview.findViewById(R.id.GV_Preview);
        assertEquals(1, decks.getAdapter().getCount());
        shadowOf(decks).performItemClick(0);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals("Preview", intent.getStringExtra("Type"));
        assertEquals(2, SlideShow.list.size());

        SlideShow show = Robolectric.buildActivity(SlideShow.class, intent).setup().get();
        assertEquals(View.GONE, show.findViewById(R.id.IB_Show_Sync).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.IB_Show_Block_Screen).getVisibility());
    }

    @Test
    public void noteOpensFromTheSlideAndClosesByButtonOrLongSwipe() throws Exception {
        cacheDeck("Alpha");
        SlideShow show = Robolectric.buildActivity(SlideShow.class, show("Alpha")).setup().get();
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
        note.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 200, 0));
        assertEquals(false, note.isFinishing());
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 300, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 20, 200, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
        assertTrue(note.isFinishing());
    }
}
