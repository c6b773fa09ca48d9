/*
 * Feeds a grid with one cell per FileOpenRecord, showing the file name and an icon that marks
 * whether the file is active on the PC. It uses the same recycled-view Holder pattern as
 * ConnectRecordAdapter.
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
import com.jalsazo.pptsmart.model.FileOpenRecord;

import java.util.List;

public class FileOpenRecordAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<FileOpenRecord> DataList;
	
	public FileOpenRecordAdapter(Context pContext, List<FileOpenRecord> pLists) {
		this.mContext = pContext;
		this.DataList = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setDataList(List<FileOpenRecord> dataList) {
		DataList = dataList;
	}

	@Override
 	public int getCount() {
		// A null list yields an empty grid.
		return DataList != null ? DataList.size() : 0;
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
 		Holder _Holder;
 		
 		// Only fresh cells are inflated and looked up; recycled ones reuse the Holder kept in
 		// their tag.
 		if (convertView == null) {
 			_Holder = new Holder();
 			convertView = mLayoutInflater.inflate(R.layout.gridview_filelist_item, null);
 			_Holder.TV_Text = (TextView) convertView.findViewById(R.id.TV_FileOpenRecord_Text);
 			_Holder.IV_Image = (ImageView) convertView.findViewById(R.id.IV_FileOpenRecord_Image);
 	 		convertView.setTag(_Holder);
 		} else {
 			_Holder = (Holder) convertView.getTag();
 		}

 		FileOpenRecord fr = DataList.get(position);
 		// Both branches set the icon background, so a recycled cell's previous state is always
 		// replaced.
 		if (fr.getIsActivated()){
 			_Holder.IV_Image.setBackgroundResource(R.drawable.ppt_icon_on);
 		} else {
 			_Holder.IV_Image.setBackgroundResource(R.drawable.ppt_icon_off);
 		}
 		_Holder.TV_Text.setText(fr.getFileName());
 		
 		return convertView;
	}

 	private static class Holder {
 		TextView TV_Text;
 		ImageView IV_Image;
 	}
}
