/*
 * Runs a slide show on the phone: a thumbnail strip and a large swipeable gallery show the same
 * static slide list and keep each other on the same index. While sync is on, each page change is
 * sent to SocketHelper as a 1-based GoTo and each tap on the large image as Next, and a per-slide
 * tap counter decides when a tap moves on to the next slide. A clock thread and a Timer task run
 * off the main thread and hand their text updates to mHandler. Starting sync may change the
 * ringer, which onDestroy puts back, and onDestroy also frees every bitmap in the shared list.
 */
package com.jalsazo.pptsmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsazo.pptsmart.logic.SocketHelper;
import com.jalsazo.pptsmart.model.SlideInfo;
import com.jalsazo.pptsmart.view.GalleryAdapter;
import com.jalsazo.pptsmart.view.ImageGallery;
import com.jalsazo.pptsmart.view.ImageGalleryAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.lucasr.twowayview.TwoWayView;

import us.feras.ecogallery.EcoGalleryAdapterView;

/**
 * 幻灯片放映主界面
 * 直接从上一个预览界面传过来的列表数据，读取原始图片进行放映
 */
public class SlideShow extends Activity {
	
	//放映数据列表
	public static List<SlideInfo> list = new ArrayList<SlideInfo>();
	//当前放映幻灯片索引
	public static int SlideIndex = 0;
	
	//简要预览列表
	private TwoWayView PreviewView;
	private GalleryAdapter adapter;
	
	//放映大图
	private ImageGallery Big_gallery;
	private ImageGalleryAdapter Big_adapter;
	
	//计时器相关
    private Timer timer = new Timer();
    private boolean is_pause = false;//计时器是否暂停
    private timetask mytimetask = new timetask();
    /**
     * Elapsed seconds counted by timetask; paused seconds are skipped, and the timer button sets
     * it back to zero.
     */
    private int count_time = 0;
    private TextView TV_Timer;
    private ImageButton IB_Timer;
    
    //时间相关
    private static final int MSG_HANDLER_TIME = 1;
    private static final int MSG_HANDLER_TIMER = 2; 
    private TextView TV_Time;
    private TimeThread timeThread = new TimeThread();
    /**
     * Hours, minutes and seconds of count_time, written on the Timer thread and read by mHandler
     * on the main thread to draw TV_Timer.
     */
    private int hh, mm, ss;
    
    //控制按钮
	private ImageButton IB_BlockScreen;//隐藏投影屏幕
	private ImageButton IB_Cancel;//关闭
	private ImageButton IB_Rotation;//屏幕方向
	/**
	 * Toggled only while syncing, and not reset when sync is turned off.
	 */
	private boolean IsBlockScreen = false;//是否隐藏投影屏幕
	
	//同步
	private ImageButton IB_Sync;//同步投影
	/**
	 * Every SocketHelper command in this class is sent only while this is true; in preview mode
	 * the sync button is hidden, so it stays false.
	 */
	private boolean IsSync = false;//是否放映状态
	
	//计时器
	private boolean IsTimer = false;//是否开启计时器
	
	//Whether sync has changed the ringer, so that ending puts it back
	private boolean IsRingModeSet = false;
	
	//共享操作参数
	private SharedPreferences Preference;
	
	//放映顺序计数器
	private int SequenceIndex = 0;
	
	//是否为预览界面
	private boolean IsPreview = false;
	
	//同步备注
	private SlidingUpPanelLayout SD_Note;
	
	//画笔、鼠标手柄
	private LinearLayout LL_Hander;//手柄功能集合
	private ImageButton IB_Hander_Mouse;//鼠标模式
	private ImageButton IB_Hander_Pen;//画笔模式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.slide_show);
        
		//获取传递过来的Bundle
		Intent intent = getIntent();  
        Bundle bundle = intent.getExtras(); 
        
        //获取文件名
        String FileName = bundle.getString("FileName");
        // With no file name the static list left by the earlier screen is shown as is; with one,
        // it is replaced by a freshly built list.
        if(FileName != null){
        	list = SlideInfo.GetList(FileName);
        }
        
        //画笔、鼠标手柄
        LL_Hander = (LinearLayout) this.findViewById(R.id.LL_Show_Hander);
        
        //简要预览列表
        PreviewView = (TwoWayView)findViewById(R.id.Preview_Gallery);
        //设置屏幕常亮
        PreviewView.setKeepScreenOn(true);
        adapter = new GalleryAdapter(this, list);
        PreviewView.setAdapter(adapter);
        PreviewView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
        	public void onItemSelected(AdapterView<?> parent, View view,
            	int position, long id) {        		

        		// Each gallery moves the other only when their positions differ, so a change from
        		// one side is mirrored once and the callback it causes on the other side stops
        		// there instead of bouncing back.
        		if(Big_gallery.getSelectedItemPosition() != position){
            		Big_gallery.setSelection(position, true);
            	}
        		
        		//记录索引
        		SlideIndex = position;
            }
        	
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        PreviewView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	public void onItemClick(AdapterView<?> parent, View view,
                	int position, long id) {
        		
        		// A click also makes the clicked thumbnail the selected one, then mirrors it to
        		// the large gallery the same way a selection does.
        		PreviewView.setSelection(position);
        		
        		if(Big_gallery.getSelectedItemPosition() != position){
            		Big_gallery.setSelection(position, true);
            	}
        		
        		//记录索引
        		SlideIndex = position;
            }
		});

        Big_gallery = (ImageGallery) findViewById(R.id.Big_Gallery);
        Big_adapter = new ImageGalleryAdapter( this, list );
        Big_gallery.setAdapter(Big_adapter);
        Big_gallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
        	
       	 	// position is final so the background thread below can capture it; it stays the page
       	 	// chosen by this callback, while SlideIndex may move on before the thread finishes.
       	 	public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, final int position, long id) {
       	 		 System.out.println("position--->"+position);
       		 if(PreviewView.getSelectedItemPosition() != position){
       			 PreviewView.setSelection(position);
              	 }
       		
       		// The remote side is addressed 1-based: the slide at position 0 is sent as GoTo(1).
       		if(IsSync){
       			//同步每页信息
       			SocketHelper.GoTo(position + 1);
       		}
       		
       		//记录索引
       		SlideIndex = position;
        	//重置放映顺序计数器
        	SequenceIndex = 0;
       		// This background pass keeps only the current slide and its two neighbours loaded. The
       		// neighbours are fetched ahead of time and every other full image, unless it is near the
       		// slide current by then, is recycled and cleared.
       		new Thread(){
       			public void run(){
       				// Example with 10 slides and position 5: slides 4 and 6 get getImage, 5 is
       				// skipped, and 0 to 3 and 7 to 9 are freed if they are still more than one
       				// away from SlideIndex.
       				for(int i=0;i<list.size();i++){//释放其它的图片,防止过多内存占用

       					if(position != i){
       						
       						if(position+1 == i){
	        					list.get(position+1).getImage();
	        				}else if(position-1 == i){
	        					list.get(position-1).getImage();
	        				}else if(Math.abs(SlideIndex - i) > 1){
	        					// A later selection may have made this slide current or a neighbour again.
	        					if(list.get(i).Image != null && !list.get(i).Image.isRecycled()){
									list.get(i).Image.recycle();
									list.get(i).Image = null;
						        }
	        				}
       					}
		       		} 
	        	    System.gc();
            	} 
        	}.start();
        }

		public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
		}});
        Big_gallery.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
			public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {

				// SequenceIndex counts taps on the current slide and goes back to 0 whenever the
				// large gallery selects a page. Example: with getShowSequence() of 2, taps one and
				// two stay on the slide and tap three (3 > 2) moves on; on the last slide the
				// count just keeps rising.
				SequenceIndex++;
				if(SequenceIndex > list.get(position).getShowSequence()){
					//滑动到下一页
					if(position + 1 < list.size()){
						Big_gallery.setSelection(position + 1);
					}
				}
				
				// Next is sent on every tap while syncing, including the tap that moves to the
				// next page.
				if(IsSync){
					//播放下一步过度
					SocketHelper.Next();
				}
			}
		});

        //时间
        TV_Time = (TextView) findViewById(R.id.TV_Show_Time);
        // The clock runs for the whole life of the activity; onDestroy interrupts it.
        timeThread.start();
        
        //计时器
        TV_Timer = (TextView) findViewById(R.id.TV_Show_Timer);
        IB_Timer = (ImageButton) findViewById(R.id.IB_Show_Timer);
        IB_Timer.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				// When already running, the button restarts the count from zero and redraws at
				// once; the task keeps its schedule, so the next tick shows 00:00:01.
				if(IsTimer){
					count_time = hh = mm = ss = 0;
					mHandler.sendEmptyMessage(MSG_HANDLER_TIMER);
				}else{
					((ImageButton) v).setImageResource(R.drawable.ic_action_rotate_right);
		    		//每隔1s执行一次
		    		timer.scheduleAtFixedRate(mytimetask, 0, 1000);
		    		// Set right after scheduling because mytimetask is one TimerTask and a
		    		// TimerTask can be scheduled only once; all three start paths check this flag
		    		// first.
		    		IsTimer = true;
				}
				
			}
        });
        TV_Timer.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				if(IsTimer){
					// Once the timer runs, tapping the label pauses or resumes counting; before
					// that, it starts the timer just like the button.
					is_pause = !is_pause;
		    		
		    		if(is_pause){
		    			((TextView) v).setTextColor(Color.RED);
		    		}
		    		else{
		    			((TextView) v).setTextColor(getResources().getColor(R.color.Black));
		    		}
				}else{
					IB_Timer.setImageResource(R.drawable.ic_action_rotate_right);
		    		//每隔1s执行一次
		    		timer.scheduleAtFixedRate(mytimetask, 0, 1000);
		    		IsTimer = true;
				}
				
			}
        });
        
        //控制按钮
        IB_BlockScreen = (ImageButton) findViewById(R.id.IB_Show_Block_Screen);
        IB_BlockScreen.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The block-screen button does nothing unless syncing. Showing the screen again
				// goes to SocketHelper's own SlideIndex, not to this activity's 0-based
				// SlideIndex.
				if(IsSync){
					IsBlockScreen = !IsBlockScreen;
	        		//判断是关闭还是开启投影
	        		if(IsBlockScreen){
	        			SocketHelper.BlockScreen();
	        			((ImageButton) v).setImageResource(R.drawable.ic_action_full_screen);
	        			Toast.makeText(SlideShow.this, "隐藏投影屏幕!", Toast.LENGTH_SHORT).show();
	        		}else{
	        			SocketHelper.GoTo(SocketHelper.SlideIndex);
	        			((ImageButton) v).setImageResource(R.drawable.ic_action_return_from_full_screen);
	        			Toast.makeText(SlideShow.this, "投影屏幕打开!", Toast.LENGTH_SHORT).show();
	        		}
				}
			}
        });
        
        //同步按钮
        IB_Sync = (ImageButton) findViewById(R.id.IB_Show_Sync);
        IB_Sync.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {

        		// Turning sync on jumps the projector to the current slide, starts the timer if
        		// needed, shows the pen and mouse bar and applies the saved ringer choice. Turning
        		// it off sends nothing and leaves the ringer as it is until onDestroy.
        		IsSync = !IsSync;
        		
        		if(IsSync){
        			
	        		SocketHelper.GoTo(SlideIndex + 1);
	        		((ImageButton) v).setImageResource(R.drawable.ic_action_stop);
	        		
	        		if(!IsTimer){
	        			IB_Timer.setImageResource(R.drawable.ic_action_rotate_right);
	            		//每隔1s执行一次
	            		timer.scheduleAtFixedRate(mytimetask, 0, 1000);
	            		IsTimer = true;
        			}
	        		
        			//显示鼠标画笔工具条            	
            		LL_Hander.setVisibility(View.VISIBLE);
            		
            		//开启静音
            		SetRingMode(true, Global.GetPreference().getInt(Global.PREFERENCE_KEY_RINGTYPE, Global.PREFERENCE_RINGTYPE_NORMAL));
        			
	        		Toast.makeText(SlideShow.this, "开始放映!", Toast.LENGTH_SHORT).show();
        		}else{
        			//隐藏鼠标画笔工具条
            		LL_Hander.setVisibility(View.INVISIBLE);
        			((ImageButton) v).setImageResource(R.drawable.ic_action_slideshow);
        			Toast.makeText(SlideShow.this, "暂停放映，在手机上预览幻灯片将不会同步到投影器!", Toast.LENGTH_SHORT).show();
        		}
        	}
        });
        
        //取消按钮
        IB_Cancel = (ImageButton) findViewById(R.id.IB_Show_Cancel);
        IB_Cancel.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		// ShowExit is sent only while syncing, before the activity finishes; the back key
        		// does the same.
        		if(IsSync){
        			SocketHelper.ShowExit();
        		}
        		SlideShow.this.finish();
        	}
        });
        
      //获取共享设置
        Preference = this.getSharedPreferences(Global.PREFERENCE_FILE_NAME, Activity.MODE_PRIVATE);
        
        //屏幕方向
        IB_Rotation = (ImageButton) findViewById(R.id.IB_Show_Rotation);
        // -1 marks Global.ShowRotation as unread, so the saved setting is loaded once and later
        // instances reuse Global's value, including changes made with the rotation button. The
        // values are settings-screen radio button ids used as mode codes, with adaptation as the
        // default.
        if(Global.ShowRotation == -1){
        	Global.ShowRotation = Preference.getInt(Global.PREFERENCE_KEY_SHOWTYPE, R.id.RB_Setting_ShowType_Adaptation);
        }
        switch(Global.ShowRotation){
    	case R.id.RB_Setting_ShowType_Adaptation:
    		IB_Rotation.setImageResource(R.drawable.ic_action_screen_rotation);
    		break;
    	case R.id.RB_Setting_ShowType_Portrait:
    			
    		IB_Rotation.setImageResource(R.drawable.ic_action_screen_locked_to_portrait);
    		break;
    	case R.id.RB_Setting_ShowType_Landscape:
    		IB_Rotation.setImageResource(R.drawable.ic_action_screen_locked_to_landscape);
    		break;
        }
        IB_Rotation.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		// Each tap moves one step in the cycle adaptation, landscape, portrait,
        		// adaptation, setting the icon, Global.ShowRotation and the requested orientation
        		// together.
        		switch(Global.ShowRotation){
        	    	case R.id.RB_Setting_ShowType_Adaptation:
        	    		
        	    		((ImageButton) v).setImageResource(R.drawable.ic_action_screen_locked_to_landscape);
            			Global.ShowRotation = R.id.RB_Setting_ShowType_Landscape;
            			SlideShow.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
        	    		break;
        	    	case R.id.RB_Setting_ShowType_Portrait:

        	    		((ImageButton) v).setImageResource(R.drawable.ic_action_screen_rotation);
            			Global.ShowRotation = R.id.RB_Setting_ShowType_Adaptation;
            			SlideShow.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  
        	    		break;
        	    	case R.id.RB_Setting_ShowType_Landscape:
            			
            			((ImageButton) v).setImageResource(R.drawable.ic_action_screen_locked_to_portrait);
            			Global.ShowRotation = R.id.RB_Setting_ShowType_Portrait;
            			SlideShow.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        	    		break;
        	    }
        	}
        });
        
        //显示鼠标模式
        IB_Hander_Mouse = (ImageButton) findViewById(R.id.IB_Show_Hander_Mouse);
        IB_Hander_Mouse.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		if(IsSync){
        			// Mouse and pen modes open SlideBoard only while syncing, passing the mode in
        			// the HanderType extra.
        			Intent intent = new Intent(SlideShow.this, SlideBoard.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				intent.putExtra("HanderType", SlideBoard.HANDER_TYPE_MOUSE);
    				SlideShow.this.startActivity(intent);
        		}
        	}
        });
        
        //显示画笔模式
        IB_Hander_Pen = (ImageButton) findViewById(R.id.IB_Show_Hander_Pen);
        IB_Hander_Pen.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		if(IsSync){
        			Intent intent = new Intent(SlideShow.this, SlideBoard.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				intent.putExtra("HanderType", SlideBoard.HANDER_TYPE_PEN);
    				SlideShow.this.startActivity(intent);
        		}
        	}
        });
        
        //判断是否为预览界面
        String Type = bundle.getString("Type");
        // Preview hides the sync and block buttons, so IsSync never becomes true and the pen,
        // mouse and block buttons stay inert.
        if(Type != null && "Preview".equals(Type)){
        	IsPreview = true;
        	IB_Sync.setEnabled(false);
        	IB_Sync.setVisibility(View.GONE);
        	IB_BlockScreen.setEnabled(false);
        	IB_BlockScreen.setVisibility(View.GONE);
        }
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(IsSync){
    			SocketHelper.ShowExit();
    		}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//恢复时应用屏幕方向设置
    protected void onResume(){
    	// Only the locked modes are requested again here; in adaptation mode no orientation is
    	// requested on resume.
    	if(Global.ShowRotation == R.id.RB_Setting_ShowType_Landscape){
			SlideShow.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(Global.ShowRotation == R.id.RB_Setting_ShowType_Portrait){
			SlideShow.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	
    	super.onResume(); 
    }
    
    protected void onDestroy(){
    	super.onDestroy();
    	// Interrupting the clock ends its loop through the InterruptedException thrown by sleep;
    	// cancel stops the Timer and the elapsed-time task with it.
    	timeThread.interrupt();
    	timer.cancel();
    	
    	//恢复正常铃声
    	SetRingMode(false, Global.GetPreference().getInt(Global.PREFERENCE_KEY_RINGTYPE, Global.PREFERENCE_RINGTYPE_NORMAL));
    	
    	// The list is static and stays referenced after the activity ends, so the preview and full
    	// bitmaps of every slide are recycled and nulled here.
    	for(int i=0;i<list.size();i++)//释放所有图片,防止过多内存占用
        {
			if(list.get(i).getPreviewImage() != null && !list.get(i).getPreviewImage().isRecycled()){
				list.get(i).getPreviewImage().recycle();
				list.get(i).setPreviewImage(null);
	        }
			if(list.get(i).Image != null && !list.get(i).Image.isRecycled()){
				list.get(i).Image.recycle();
				list.get(i).Image = null;
	        }
        }
        System.gc();
    }
    
    //设置铃声模式
    private void SetRingMode(boolean IsPlay, int RingMode){
    	//RingMode为0时不修改铃声模式
    	if(RingMode != Global.PREFERENCE_RINGTYPE_NORMAL && (IsPlay || IsRingModeSet)){
    		// IsRingModeSet lets a restore happen only after a start with a non-normal setting.
    		// Example with the silent setting: sync on sets it true and silences the ringer;
    		// onDestroy then passes the check, sets it false and restores the normal ringer.
    		// Without a sync start, onDestroy changes nothing.
    		IsRingModeSet = IsPlay;
    		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // RingMode 1 silences the ringer and 2 sets vibrate. Any other nonzero value changes
            // nothing on start, but ending after a start always sets the normal ringer.
            if(IsPlay){
            	if(RingMode == Global.PREFERENCE_RINGTYPE_SILENT){
            		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            	}else if(RingMode == Global.PREFERENCE_RINGTYPE_VIBRATE){
            		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            	}
            }else{
            	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
    	}
    }
    
    /**
     * Posts a clock tick to mHandler, then sleeps one second, repeating until interrupted.
     */
    public class TimeThread extends Thread {   
        @Override   
        public void run() {   
            do {   
                    try {   
                        Message msg = new Message();   
                        msg.what = MSG_HANDLER_TIME;   
                        mHandler.sendMessage(msg);   
                        Thread.sleep(1000);   
                    } catch (InterruptedException e) {
                        // onDestroy ends the clock
                        return;
                    }
               } while (true);
        }   
   }  
    
    /**
     * Built on the main thread as a field of the activity, this Handler runs handleMessage there,
     * which lets the clock thread and the Timer thread update TextViews through it.
     */
    private Handler mHandler = new Handler() {  
	    @Override  
	   	public void handleMessage(Message msg) {
	   	    super.handleMessage(msg);
	   	 
		    	switch (msg.what) {   
			    	 case MSG_HANDLER_TIME:   
				   	 {
				   	     long sysTime = System.currentTimeMillis();
				   	     CharSequence sysTimeStr = DateFormat.format("kk:mm", sysTime);
				   	     TV_Time.setText(sysTimeStr);
				   	 }
					   	 break;
		    		 case MSG_HANDLER_TIMER:{
						 // Each part is padded to two digits, so 1, 2 and 5 show as 01:02:05;
						 // hours of 100 or more print in full.
						 TV_Timer.setText(new StringBuilder(String.format("%02d", hh)).append(":")
		            		 	.append(String.format("%02d", mm)).append(":").append(String.format("%02d", ss)).toString());
		    		 }
			   		 	 break;
		    	}
	   	}
	};
    
    /**
     * Runs each second on the Timer thread and counts only while not paused. Example: count_time
     * 3725 gives hh 1, mm 125 / 60 = 2 and ss 5, then posts MSG_HANDLER_TIMER to redraw.
     */
    class timetask extends TimerTask{
    	public void run(){
    		//如果没暂停
    		if(!is_pause){
    			count_time += 1;
        		
        		//时
        		hh = count_time / 3600;
        		//分
        		mm = (count_time % 3600) / 60;
        		//秒
        		ss = (count_time % 60);
        		
        		Message msg = new Message();   
                msg.what = MSG_HANDLER_TIMER;   
                mHandler.sendMessage(msg);
    		}
    	}
    }
    
}
