/*
 * Supplies the large slides for SlideShow's gallery. Each row inflates big_gallery_item, then
 * shows the slide image and note from the caller's list. A tap on the note opens SlideNote.
 */
package com.jalsazo.pptsmart.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsazo.pptsmart.R;
import com.jalsazo.pptsmart.SlideNote;
import com.jalsazo.pptsmart.model.SlideInfo;

import java.util.List;

/**
 * The big slides of SlideShow: the slide's full image and its note. Tapping the note opens
 * SlideNote, which shows the note of SlideShow.SlideIndex, the slide on screen.
 */
public class ImageGalleryAdapter extends BaseAdapter {

	/**
	 * Used both to get the inflater and, later, to start SlideNote when a note is tapped.
	 */
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<SlideInfo> DataList;

	public ImageGalleryAdapter(Context pContext, List<SlideInfo> pLists) {
		this.mContext = pContext;
		this.DataList = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return DataList.size();
	}

	@Override
	public Object getItem(int position) {
		return DataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.big_gallery_item, parent, false);
		}
		SlideInfo si = DataList.get(position);
		((ImageView) convertView.findViewById(R.id.IV_species_gallery_item_photo)).setImageBitmap(si.getImage());
		TextView TV_Note = (TextView) convertView.findViewById(R.id.TV_Big_Gallery_SlideNote);
		TV_Note.setText(si.getNote());
		// The listener is set again on every bind, replacing the one from a recycled view. The
		// intent carries no extras, so this row's position is never passed on.
		TV_Note.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SlideNote.class));
			}
		});
		return convertView;
	}
}
