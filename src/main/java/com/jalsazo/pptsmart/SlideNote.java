/*
 * Shows the note text of the slide at SlideShow.SlideIndex and closes on the back button or on a
 * horizontal swipe longer than a third of the screen width.
 */
package com.jalsazo.pptsmart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class SlideNote extends Activity {
	
	private ImageButton IB_Cancel;
	private TextView TV_Content;
	private float mLastx=0;
	private float x=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_note);
		
		IB_Cancel=(ImageButton)findViewById(R.id.IB_Slide_Note_Close);
		IB_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		TV_Content=(TextView)findViewById(R.id.TV_Slide_Note_Content);
		TV_Content.setText(SlideShow.list.get(SlideShow.SlideIndex).getNote());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.slide_note, menu);
		return true;
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    //把TouchEvent交给onTouchEvent做滑动识别
    {
         // Feeding every event to onTouchEvent before normal dispatch lets the swipe be seen even
         // when the note text or button consumes it.
         onTouchEvent(ev);
         super.dispatchTouchEvent(ev);
         return false;
    } 

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:    
            x=event.getX();
            mLastx=x;
            break;   
        case MotionEvent.ACTION_UP:   
            // x keeps the press position and mLastx the last MOVE position; on a 1080-pixel-wide
            // screen a swipe over 360 pixels either way closes the note.
            if (Math.abs(mLastx-x) > Global.GetScreenWidth()/3) {
                finish();
            }    
            break;   
        case MotionEvent.ACTION_MOVE:   
            mLastx=event.getX();
            break;   
        }   
        return true;   
    }

}
