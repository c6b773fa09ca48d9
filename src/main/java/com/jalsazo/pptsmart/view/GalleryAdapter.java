/*
 * Feeds SlideShow's thumbnail strip from the caller's SlideInfo list. It inflates a preview_item
 * row only when no recycled view is passed in.
 */
package com.jalsazo.pptsmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsazo.pptsmart.R;
import com.jalsazo.pptsmart.model.SlideInfo;

import java.util.List;

/**
 * The thumbnail strip of SlideShow; one preview image per slide.
 */
public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Held by reference and never copied, so every call reads the caller's list as it stands at
	 * that moment.
	 */
	private List<SlideInfo> DataList;

	public GalleryAdapter(Context pContext, List<SlideInfo> pLists) {
		this.DataList = pLists;
		mLayoutInflater = LayoutInflater.from(pContext);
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
		// Ids are positions, so an id stays tied to the same slide only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old bitmap until the next line replaces it, so each bind must
		// set the image or the row would still show an earlier slide.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.preview_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.IV_species_gallery_item_photo))
				.setImageBitmap(DataList.get(position).getPreviewImage());
		return convertView;
	}
}
