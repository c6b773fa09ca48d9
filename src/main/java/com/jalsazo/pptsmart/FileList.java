/*
 * Lists the files previously opened on one saved PC connection, chosen by the "Index" extra, in a
 * grid and lets the user open, re-fetch, delete or clear them. Taps and context-menu items start
 * socket requests through SocketHelper and pass this activity's handler. Replies come back as
 * messages to that handler, which moves the flow on: a record that is not activated is first
 * opened on the PC, one that is not ready has its content fetched with progress updates, and a
 * ready one starts SlideShow with its file name. Selected_fr carries the chosen record from the
 * request to its reply. Each of the three progress dialogs is shown by one step and dismissed by a
 * later one. Leaving through the back button, the back key or destruction disconnects the socket.
 */
package com.jalsazo.pptsmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jalsazo.pptsmart.logic.BlueToothHelper;
import com.jalsazo.pptsmart.logic.ConnectRecordHelper;
import com.jalsazo.pptsmart.logic.FileOpenRecordHelper;
import com.jalsazo.pptsmart.logic.SocketHelper;
import com.jalsazo.pptsmart.logic.WifiHelper;
import com.jalsazo.pptsmart.model.ConnectRecord;
import com.jalsazo.pptsmart.model.FileOpenRecord;
import com.jalsazo.pptsmart.view.FileOpenRecordAdapter;

public class FileList extends SlidingFragmentActivity {
	private ImageButton IB_File_List_Back;
	private ImageButton IB_Discard;
	private ImageButton IB_Refresh;

    private ImageButton imgbtn_top_left;

	/**
	 * Record from the latest tap or context-menu choice; handler cases read it when a reply
	 * arrives, so a reply applies to whichever record was chosen most recently, not necessarily
	 * the one whose request produced it.
	 */
	private FileOpenRecord Selected_fr = new FileOpenRecord();

	private GridView GV_FileOpenRecord = null;

	/**
	 * progressDialog_connect covers a refresh reconnect, progressDialog_getFile a content fetch
	 * and progressDialog_open a PC-side open or SlideShow launch; each is reassigned on every
	 * show, so a later dismiss reaches only the newest instance.
	 */
	private ProgressDialog progressDialog_connect;
	private ProgressDialog progressDialog_getFile;
	private ProgressDialog progressDialog_open;
	
	/**
	 * Message codes the handler below reacts to; the same switch also matches Connect's result
	 * codes, so these values must stay distinct from those.
	 */
	public static final int HANDLER_MSG_REFRESH = 1;
	public static final int HANDLER_MSG_FILE_READY=2;
	public static final int HANDLER_MSG_OPEN_SUCCESS=3;
	public static final int HANDLER_MSG_OPEN_FAIL=4;
	public static final int HANDLER_MSG_FILE_PROCESS=5;

	/**
	 * Position of this connection in ConnectRecordHelper's list; it stays -1 when the extra is
	 * absent, and every list lookup in this class uses it as the index.
	 */
	private int Index = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		
        //侧滑栏实现
        imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
        imgbtn_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Builds the sliding menu that toggle() in the listener above opens and closes.
        Global.initSlidingMenu(this);

		// Stores this activity's handler in SocketHelper's static field; field initialisers run
		// before onCreate, so handler is already built at this point.
		SocketHelper.handler = handler;

		IB_File_List_Back = (ImageButton) findViewById(R.id.IB_File_List_Back);
		IB_File_List_Back.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {						
						SocketHelper.DisConnect();
						FileList.this.finish();
					}
				});
		Intent intent = this.getIntent();
		Index = intent.getExtras().getInt("Index", -1);
		// With no valid index, no grid adapter, item listener or button listener is set up, so the
		// list and its buttons do nothing.
		if (Index != -1) {
			GV_FileOpenRecord = (GridView) findViewById(R.id.GV_FileOpenRecord);
			// Called with this connection's PC name before the adapter is built from the same
			// record's file list.
			FileOpenRecordHelper.Clear(ConnectRecordHelper
					.getConnectRecordList().get(Index).getPCName());
			FileOpenRecordAdapter Adapter = new FileOpenRecordAdapter(this,
					ConnectRecordHelper.getConnectRecordList().get(Index)
							.getFileList());
			GV_FileOpenRecord.setAdapter(Adapter);
			GV_FileOpenRecord.setEmptyView(findViewById(R.id.TV_FileList_Empty));			
			GV_FileOpenRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> lv, View v, int position,
						long id) {
					// Set before branching, because the asynchronous replies handled later read
					// Selected_fr rather than the tapped position.
					Selected_fr = ConnectRecordHelper.getConnectRecordList()
							.get(Index).getFileList().get(position);
                    // Three outcomes: an activated, ready record opens SlideShow at once; an
                    // activated record without content fetches it first, continuing in
                    // HANDLER_MSG_FILE_READY; a record not activated is opened on the PC first,
                    // continuing in HANDLER_MSG_OPEN_SUCCESS or HANDLER_MSG_OPEN_FAIL.
                    if(Selected_fr.getIsActivated()==true){                        
                        if(Selected_fr.getIsReady()==false){    						
                        	progressDialog_getFile=ProgressDialog.show(FileList.this, "", "正在获取文件内容，请稍后……");						
    						SocketHelper.GetPPTInfo(handler);
    					}
                        else{				
                        	progressDialog_open=ProgressDialog.show(FileList.this, "", "正在打开文件，请稍后……");						                                
                            Intent intent=new Intent(FileList.this,SlideShow.class);
                            intent.putExtra("FileName", Selected_fr.getFileName());    
                            startActivity(intent);
                            // The open dialog is closed by a timer, not by a reply: this thread
                            // waits 2000 ms after SlideShow is started and then dismisses it.
                            new Thread(){
                            	@Override
                            	public void run() {
                            		try {
										sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
                            		progressDialog_open.dismiss();
                            	}
                            }.start();                                                     
                        }
                    }
                    else{

                		progressDialog_open=ProgressDialog.show(FileList.this, "", "正在打开电脑文件，请稍后……");						
						SocketHelper.OpenFile(handler, Selected_fr.getFilePath());
                    }				
				}
			});
			GV_FileOpenRecord
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							// These item ids select the action in onContextItemSelected: 3 opens,
							// 0 deletes this record, 1 fetches the content again, 2 clears every
							// record.
							menu.add(0, 3, 0, "打开");
							menu.add(0, 0, 0, "取消保存该记录");
							menu.add(0, 1, 0, "重新获取文件内容");
							menu.add(0, 2, 0, "清除全部");
						}
					});
			IB_Discard = (ImageButton) findViewById(R.id.IB_FileList_Discard);
			IB_Discard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					new AlertDialog.Builder(FileList.this)
							.setMessage("确认要清除所有打开记录吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {											
											// After deletion the adapter receives the connection's
											// file list again and is told to redraw, the same
											// refresh used by context item 2 and
											// HANDLER_MSG_REFRESH.
											FileOpenRecordHelper.DeleteAll(Index);
											FileOpenRecordAdapter cra = (FileOpenRecordAdapter) GV_FileOpenRecord
													.getAdapter();
											cra.setDataList(ConnectRecordHelper
													.getConnectRecordList()
													.get(Index).getFileList());
											cra.notifyDataSetChanged();
										}
									}).setNegativeButton("否", // dialog.这个方法可以把dialog给撤销掉
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			});
			
			IB_Refresh = (ImageButton) findViewById(R.id.IB_FileList_Refresh);
			IB_Refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Back can cancel this dialog, but a touch outside cannot. Handler cases
					// CONNECT_RESULT_FAIL and CONNECT_RESULT_SUCCESS dismiss it.
					progressDialog_connect=ProgressDialog.show(FileList.this, "", "正在刷新，请稍后……");
					progressDialog_connect.setCancelable(true);
		            progressDialog_connect.setCanceledOnTouchOutside(false);
					// Connecting runs on a worker thread, and the result reaches the handler as a
					// Connect result code that dismisses the dialog; any type other than
					// CONNECT_TYPE_WIFI goes to Bluetooth.
					new Thread() {
						public void run() {
							if(ConnectRecordHelper
									.getConnectRecordList()
									.get(Index).getType()==Global.CONNECT_TYPE_WIFI){
								WifiHelper.Connect(handler,
										ConnectRecordHelper
										.getConnectRecordList()
										.get(Index));								
							}
							else
								BlueToothHelper.connect(handler,ConnectRecordHelper
									.getConnectRecordList()
									.get(Index));
						}
					}.start();
				}
			});			
			
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed grid cell; it picks the record that becomes
		// Selected_fr for every case below, including the ones finished later by the handler.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		FileOpenRecordAdapter cra = (FileOpenRecordAdapter) GV_FileOpenRecord
				.getAdapter();
		Selected_fr = ConnectRecordHelper.getConnectRecordList().get(Index)
				.getFileList().get(info.position);
		switch (item.getItemId()) {
		case 0:
			FileOpenRecordHelper.Delete(Index,Selected_fr);
			cra.setDataList(ConnectRecordHelper.getConnectRecordList()
					.get(Index).getFileList());
			cra.notifyDataSetChanged();
			Toast.makeText(FileList.this, "删除成功！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			progressDialog_getFile=ProgressDialog.show(FileList.this, "", "正在获取文件内容，请稍后……");						
			// Fetches content even when the record is already ready; the reply continues in
			// HANDLER_MSG_FILE_READY.
			SocketHelper.GetPPTInfo(handler);
			break;
		case 2:
			FileOpenRecordHelper.DeleteAll(Index);
			cra.setDataList(ConnectRecordHelper.getConnectRecordList()
					.get(Index).getFileList());
			cra.notifyDataSetChanged();
			Toast.makeText(FileList.this, "清除成功！", Toast.LENGTH_SHORT).show();
			break;
		case 3:
            // Same three-way decision as a tap on a grid cell.
            if(Selected_fr.getIsActivated()==true){                        
                if(Selected_fr.getIsReady()==false){    						
                	progressDialog_getFile=ProgressDialog.show(FileList.this, "", "正在获取文件内容，请稍后……");													
					SocketHelper.GetPPTInfo(handler);
				}
                else{				                                
                	progressDialog_open=ProgressDialog.show(FileList.this, "", "正在打开文件，请稍后……");						                                
                    Intent intent=new Intent(FileList.this,SlideShow.class);
                    intent.putExtra("FileName", Selected_fr.getFileName());    
                    startActivity(intent);
                    new Thread(){
                    	@Override
                    	public void run() {
                    		try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                    		progressDialog_open.dismiss();
                    	}
                    }.start();                                   
                }
            }
            else{
        		progressDialog_open=ProgressDialog.show(FileList.this, "", "正在打开电脑文件，请稍后……");						                		
				SocketHelper.OpenFile(handler, Selected_fr.getFilePath());
            }
			break;
		}
		// Returns the superclass result even when an item was handled here.
		return super.onContextItemSelected(item);
	}

	/**
	 * Shows a titled alert with msg; the OK listener has no body, so the button only closes the
	 * dialog.
	 */
	public void ShowDialog(String msg) {
		new AlertDialog.Builder(this).setTitle("notification").setMessage(msg)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Disconnects before the superclass handles the key; onDestroy disconnects again, so
		// DisConnect can run twice on one exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SocketHelper.DisConnect();			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketHelper.DisConnect();
	}
	
	/**
	 * Built without an explicit Looper, so messages are handled on the thread that created the
	 * activity; every flow started above finishes in one of these cases.
	 */
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){            
            case Connect.CONNECT_RESULT_FAIL:
                Toast.makeText(FileList.this, "连接失败，请重试!", Toast.LENGTH_SHORT).show();
                progressDialog_connect.dismiss();
                break;
            case Connect.CONNECT_RESULT_SUCCESS:
                // Example: a server reporting version 2 is below SERVER_MIN_VERSION 3 and gets a
                // long warning, but the dialog is dismissed and the connection kept either way.
                if(SocketHelper.ServerVersionCode < Global.SERVER_MIN_VERSION){
                    Toast.makeText(FileList.this,
                            "PPT演示精灵电脑端版本过低，请下载v1.1或者更新版本!",
                            Toast.LENGTH_LONG).show();
                }
                progressDialog_connect.dismiss();
                break;
            case HANDLER_MSG_REFRESH: 
                FileOpenRecordAdapter cra = (FileOpenRecordAdapter) GV_FileOpenRecord
                        .getAdapter();
                cra.setDataList(ConnectRecordHelper.getConnectRecordList()
                        .get(Index).getFileList());
                cra.notifyDataSetChanged();
                break;
            case HANDLER_MSG_FILE_READY:
                // Marks the record ready by file name so later taps skip the fetch, then launches
                // SlideShow as the tap path does and closes the fetch dialog.
                FileOpenRecordHelper.SetReady(Index,Selected_fr.getFileName());                
                progressDialog_open=ProgressDialog.show(FileList.this, "", "正在打开文件，请稍后……");                    
                Intent intent=new Intent(FileList.this,SlideShow.class);
                intent.putExtra("FileName", Selected_fr.getFileName());    
                startActivity(intent);
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog_open.dismiss();
                    }
                }.start();
                progressDialog_getFile.dismiss();
                break;
            case HANDLER_MSG_OPEN_SUCCESS:
                // The PC has opened the file, so the flow continues as a tap on an activated
                // record would.
                progressDialog_open.dismiss();   
                if(Selected_fr.getIsReady()==false){                                
                	progressDialog_getFile=ProgressDialog.show(FileList.this, "", "正在获取文件内容，请稍后……");													
					SocketHelper.GetPPTInfo(handler);
				}
                else{				                                
                	progressDialog_open=ProgressDialog.show(FileList.this, "", "正在打开文件，请稍后……");						                                
                    Intent intent1=new Intent(FileList.this,SlideShow.class);
                    intent1.putExtra("FileName", Selected_fr.getFileName());    
                    startActivity(intent1);
                    new Thread(){
                    	@Override
                    	public void run() {
                    		try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                    		progressDialog_open.dismiss();
                    	}
                    }.start();   
                }         		
                break;
            case HANDLER_MSG_OPEN_FAIL:
                // The PC could not open the path, so the record is removed and the grid redrawn
                // before the warning appears.
                FileOpenRecordHelper.Delete(Index, Selected_fr);
                FileOpenRecordAdapter cra1 = (FileOpenRecordAdapter) GV_FileOpenRecord
                        .getAdapter();
                cra1.setDataList(ConnectRecordHelper.getConnectRecordList()
                        .get(Index).getFileList());
                cra1.notifyDataSetChanged();
                progressDialog_open.dismiss();
                Toast.makeText(FileList.this,
                        "该文件不存在或位置已改变，请重新在电脑端打开!",
                        Toast.LENGTH_LONG).show();
                break;
                
            case HANDLER_MSG_FILE_PROCESS:
            	// arg1 carries the fetch percentage; a value of 40 is shown as 40% in the dialog
            	// text.
            	progressDialog_getFile.setMessage("已经获取"+msg.arg1+"%，请稍后……");
            	break;
            }
        }
    };
}
