/*
 * Stand-in for EcoGalleryAdapterView of the EcoGallery library (us.feras.ecogallery), which no
 * registry serves. It shows the adapter's view for the selected position and tells its listeners
 * about selections and taps. It holds only the members that the app calls.
 */
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public abstract class EcoGalleryAdapterView<T extends Adapter> extends FrameLayout {

	public static final int INVALID_POSITION = -1;

	public interface OnItemSelectedListener {
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}

	public interface OnItemClickListener {
		void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
	}

	private T mAdapter;
	private int mSelectedPosition = INVALID_POSITION;
	private int mNotifiedPosition = INVALID_POSITION;
	private OnItemSelectedListener mOnItemSelectedListener;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Like a framework AdapterView, listeners hear of a selection after the call that made it, so a
	 * listener set after setAdapter still hears of the first position.
	 */
	private final Runnable mSelectionNotifier = new Runnable() {
		public void run() {
			if (mSelectedPosition == mNotifiedPosition || mOnItemSelectedListener == null) {
				return;
			}
			mNotifiedPosition = mSelectedPosition;
			if (mSelectedPosition == INVALID_POSITION) {
				mOnItemSelectedListener.onNothingSelected(EcoGalleryAdapterView.this);
			} else {
				mOnItemSelectedListener.onItemSelected(EcoGalleryAdapterView.this, getSelectedView(),
						mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
			}
		}
	};

	public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(T adapter) {
		mAdapter = adapter;
		mSelectedPosition = INVALID_POSITION;
		removeAllViews();
		if (adapter != null && adapter.getCount() > 0) {
			setSelection(0);
		}
	}

	public T getAdapter() {
		return mAdapter;
	}

	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()
				|| position == mSelectedPosition) {
			return;
		}
		mSelectedPosition = position;
		removeAllViews();
		addView(mAdapter.getView(position, null, this),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		post(mSelectionNotifier);
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
