/*
 * Builds the side menu: a list of seven icon-and-label entries plus the version text, and a
 * top-right button that calls toggle() on the host when it is Connect. Tapping an entry either
 * calls toggle() when the host activity already is the target screen or starts that screen; the
 * last entry exits after a second tap within two seconds. The inflated view is kept in mView so
 * setup runs once per fragment instance.
 */
package com.jalsazo.pptsmart.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsazo.pptsmart.About;
import com.jalsazo.pptsmart.Connect;
import com.jalsazo.pptsmart.Feedback;
import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.Help;
import com.jalsazo.pptsmart.Preview;
import com.jalsazo.pptsmart.R;
import com.jalsazo.pptsmart.Setting;
import com.jalsazo.pptsmart.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

 /**
  * 主页左侧 Fragment
  * 
  */
public class LeftBottomFragment extends Fragment {

	/**
	 * Context
	 */
	private Context mContext;
	
	/**
	 * 连续按两次退出菜单项退出
	 */
	private long exitTime = 0;
	
	/**
	 * View
	 */
	private View mView;
	
	/**
	 * ListView
	 */
	private ListView listview_setting;
	
	/**
	 * 版本号
	 */
	private TextView TV_Version;
	
	/**
	 * Adapter 需要显示的 Models
	 */
	private List<MenuItem> settingModels;

	//Button
	private ImageButton IB_Top_Right;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing mView stops the list, adapter and listeners being rebuilt when the view is
		// requested again; the order matters, since initValidata writes TV_Version found by
		// initView and bindData needs the context and models set by initValidata.
		if (mView == null) {
			mView = inflater.inflate(R.layout.menu, container, false);
			initView();
			initValidata();
			bindData();
			
			//按钮事件
			IB_Top_Right = (ImageButton)mView.findViewById(R.id.IB_Menu_Top_Right);
			IB_Top_Right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() instanceof Connect){
						((Connect)getActivity()).toggle();
					}
				}
			});
		}
		return mView;
	}
	
	/**
	 * 初始化方法
	 */
	private void initView(){
		listview_setting = (ListView)mView.findViewById(R.id.listview_setting);
		
		TV_Version = (TextView)mView.findViewById(R.id.TV_Menu_Version);
	}
	
	/**
	 * 初始化方法2
	 */
	private void initValidata(){
		mContext = mView.getContext();
		
		settingModels = new ArrayList<MenuItem>();
		
		int[] setting_icon_id = {
				R.drawable.ic_action_search,
				R.drawable.ic_action_picture_light,
				R.drawable.ic_action_help, 
				R.drawable.ic_action_settings,
				R.drawable.ic_action_email,
			    R.drawable.ic_action_about,
			    R.drawable.ic_action_quit};
		
		String[] arrays_setting = mContext.getResources().getStringArray(R.array.arrays_setting);
		
		// The seven icon ids set the item count, so R.array.arrays_setting needs at least seven
		// labels, in the same order as the positions handled in bindData.
		for (int i = 0; i < setting_icon_id.length; i++) {
			MenuItem setting = new MenuItem(setting_icon_id[i], arrays_setting[i]);
			settingModels.add(setting);
		}
		
		TV_Version.setText("版本号：" + Global.getVersionName());
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData(){
		listview_setting.setAdapter(new MenuAdapter(mContext, settingModels));
		
		listview_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> lv, View v, int position,
					long id) {

				// Positions 0 to 5 open Connect, Preview, Help, Setting, Feedback and About; if
				// the host already is that activity, toggle() is called on it instead of starting
				// another.
				switch (position) {
				case 0: 
						if (getActivity() instanceof Connect){
							((Connect)getActivity()).toggle();
						} else{
							Intent intent = new Intent(getActivity().getApplicationContext(), Connect.class);
							// CLEAR_TOP finishes any activities above an existing instance of the
							// target in the task instead of stacking another copy on top.
							intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						break;
						
				case 1: 
						if (getActivity() instanceof Preview){
							((Preview)getActivity()).toggle();
						} else{
							Intent intent = new Intent(getActivity().getApplicationContext(), Preview.class);
							intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						break;
					
				case 2: 
						if (getActivity() instanceof Help){
							((Help)getActivity()).toggle();
						} else{
							Intent intent = new Intent(getActivity().getApplicationContext(), Help.class);
							intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						break;
					
				case 3:
						if (getActivity() instanceof Setting){
							((Setting)getActivity()).toggle();
						} else{
							Intent intent = new Intent(getActivity().getApplicationContext(), Setting.class);
							intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						break;
						
				case 4:
						if (getActivity() instanceof Feedback){
							((Feedback)getActivity()).toggle();
						} else{
							Intent intent = new Intent(getActivity().getApplicationContext(), Feedback.class);
							intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						break;
						
				case 5:
						if (getActivity() instanceof About){
							((About)getActivity()).toggle();
						} else{
							Intent intent = new Intent(getActivity().getApplicationContext(), About.class);
							intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						break;
					
				case 6:
						// exitTime starts at 0, so the first tap always shows the hint: a tap at
						// 10000 ms sets exitTime, a second at 11500 ms (1500 ≤ 2000) finishes and
						// exits, and one at 12500 ms shows the hint again and restarts the window.
						if ((System.currentTimeMillis()-exitTime) > 2000){  
				            Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				            exitTime = System.currentTimeMillis();
				        } else {
				        	getActivity().finish();
				        	// System.exit ends the whole process, not just the current activity.
				        	System.exit(0);
				        }
						
						break;
				default:
					break;
				}
				
			}
		});
	}
}
