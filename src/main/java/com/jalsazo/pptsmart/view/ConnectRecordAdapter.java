/*
 * Feeds a ListView with one row per ConnectRecord, showing the PC name with its last connect time
 * and icons for availability and connection type. getView reuses recycled rows through the Holder
 * stored as the view tag, and setDataList replaces the backing list that getCount and getView
 * read.
 */
package com.jalsazo.pptsmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.R;
import com.jalsazo.pptsmart.model.ConnectRecord;

import java.util.List;

public class ConnectRecordAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<ConnectRecord> DataList;
	
	public ConnectRecordAdapter(Context pContext, List<ConnectRecord> pLists) {
		this.mContext = pContext;
		this.DataList = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setDataList(List<ConnectRecord> dataList) {
		DataList = dataList;
	}

	@Override
 	public int getCount() {
		// A null list counts as zero rows instead of throwing.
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
 		
 		// Row views and their child lookups are created only when no recycled view is passed;
 		// otherwise the Holder saved in the tag avoids repeated findViewById calls.
 		if (convertView == null) {
 			_Holder = new Holder();
 			convertView = mLayoutInflater.inflate(R.layout.listview_connectrecord_item, null);
 			
 			_Holder.IV_PC = (ImageView) convertView.findViewById(R.id.IV_ConnectRecord_PC);
 	 		_Holder.TV_Text = (TextView) convertView.findViewById(R.id.TV_ConnectRecord_Text);
 	 		_Holder.IV_Type = (ImageView) convertView.findViewById(R.id.IV_ConnectRecord_Type);
 	 		
 			convertView.setTag(_Holder);
 		} else {
 			_Holder = (Holder) convertView.getTag();
 		}
 		
 		ConnectRecord cr = DataList.get(position);
 		// Every branch sets both the background colour and both icons, so a recycled row never
 		// keeps the look of the record it showed before.
 		if (cr.getIsAvailable()) {
 			_Holder.IV_PC.setImageResource(R.drawable.ic_action_computer_on);
 			
 			//Type = 1 表示Wifi
 			//其他表示BlueTooth
 			if (cr.getType() == Global.CONNECT_TYPE_WIFI) {
 				convertView.setBackgroundResource(R.color.Wifi);
 	 			_Holder.IV_Type.setImageResource(R.drawable.ic_action_network_wifi_on);
 			} else {
 				convertView.setBackgroundResource(R.color.BlueTooth);
 	 			_Holder.IV_Type.setImageResource(R.drawable.ic_action_bluetooth_on);
 			}
		} else {
			_Holder.IV_PC.setImageResource(R.drawable.ic_action_computer_off);
			
 			if (cr.getType() == Global.CONNECT_TYPE_WIFI) {
 				convertView.setBackgroundResource(R.color.Wifi);
	 			_Holder.IV_Type.setImageResource(R.drawable.ic_action_network_wifi_off);
 			} else {
 				convertView.setBackgroundResource(R.color.BlueTooth);
	 			_Holder.IV_Type.setImageResource(R.drawable.ic_action_bluetooth_off);
 			}
		}
 		
 		// Shows, for example, "PC1(" + time + ")"; a null name or time is printed as the text null
 		// by string concatenation.
 		_Holder.TV_Text.setText(cr.getPCName() + "(" + cr.getLastTime() + ")");
 	
 		return convertView;
	}

 	private static class Holder {
 		ImageView IV_PC;
 		TextView TV_Text;
 		ImageView IV_Type;
 	}
}
