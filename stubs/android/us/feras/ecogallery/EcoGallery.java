/*
 * Stand-in for EcoGallery of the EcoGallery library (us.feras.ecogallery), which no registry
 * serves. A gallery over a SpinnerAdapter that shows one position at a time, moves one position on
 * a horizontal swipe and reports a tap as an item click. It holds only the members that the app
 * calls.
 */
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SpinnerAdapter;

public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter> {

	private final GestureDetector mGestureDetector;

	public EcoGallery(Context context) {
		this(context, null);
	}

	public EcoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = getSelectedItemPosition();
				if (position != INVALID_POSITION) {
					performItemClick(getSelectedView(), position, getAdapter().getItemId(position));
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					// A swipe to the left shows the next position, to the right the previous one.
					setSelection(getSelectedItemPosition() + (velocityX < 0 ? 1 : -1));
				}
				return true;
			}
		});
	}

	public void setSelection(int position, boolean animate) {
		setSelection(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
