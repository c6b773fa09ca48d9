/*
 * Binds the side menu's list rows to MenuItem objects, showing each item's icon resource and
 * title. Rows handed back by the list are reused.
 */
package com.jalsazo.pptsmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsazo.pptsmart.R;
import com.jalsazo.pptsmart.model.MenuItem;

import java.util.List;

/**
 * Rows of the side menu; one row per MenuItem, its icon and its title.
 */
public class MenuAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<MenuItem> DataList;

	public MenuAdapter(Context pContext, List<MenuItem> pLists) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, the inflater drops the root's layout attributes from
			// listview_menu_item, and the list gives the row default ones.
			convertView = mLayoutInflater.inflate(R.layout.listview_menu_item, null);
		}
		MenuItem item = DataList.get(position);
		((ImageView) convertView.findViewById(R.id.setting_image_icon)).setImageResource(item.getIconId());
		((TextView) convertView.findViewById(R.id.commom_or_more_text_item)).setText(item.getTitle());
		return convertView;
	}
}
