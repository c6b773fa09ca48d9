/*
 * Holds the app's shared constants: connection types, preference keys and values, the default port
 * and the socket message codes. Static helpers reach the application context through
 * MyApplication. The port and preferences are read on each call. The root path and screen size are
 * worked out on the first call and cached in static fields. initSlidingMenu gives an activity the
 * left-menu setup that FileList uses.
 */
package com.jalsazo.pptsmart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jalsazo.pptsmart.view.LeftBottomFragment;

import java.io.File;

public class Global {
    public static final String APP_NAME = "PPTSmart";
    public static final int CONNECT_TYPE_WIFI = 1;
    public static final int CONNECT_TYPE_BLUETOOTH = 2;
    public static final String CONNECT_RECORD_FILENAME = "ConnectRecord";
    public static final String PREFERENCE_FILE_NAME = "config";
    public static final String PREFERENCE_KEY_SHOWTYPE = "ShowType";
    public static final String PREFERENCE_KEY_PORT = "Port";
    public static final String PREFERENCE_KEY_ISCLOSEBLUETOOTH = "IsCloseBluetooth";
    public static final String PREFERENCE_KEY_RINGTYPE = "RingType";
    public static final String PREFERENCE_KEY_IS_SEND_EXCEPTION = "acra.enable";
    public static final int PREFERENCE_RINGTYPE_NORMAL = 0;
    public static final int PREFERENCE_RINGTYPE_SILENT = 1;
    public static final int PREFERENCE_RINGTYPE_VIBRATE = 2;
    /**
     * Used by GetPort when no port is stored in preferences.
     */
    public static final int DEFAULT_PORT = 52555;
    public static final String TEMP_FOLDER_NAME = "File";
    /**
     * Socket message codes start at MSG_START and rise by one; a new code needs a number no other
     * code uses.
     */
    public static final int MSG_START = 10000;//socket通信部分开始
    public static final int MSG_PPTINFO = 10001;//返回pptinfo
    public static final int MSG_SLIDES_NOTE = 10002;//返回带有备注信息的slides
    public static final int MSG_SLIDES_ALL = 10003;//返回所有slide
    public static final int MSG_SHOWPPT = 10004;//通知进入演示页面
    public static final int MSG_GOTOPAGE = 10005;//跳转到第多少页
    public static final int MSG_PAGE_PRE = 10006;//上一步
    public static final int MSG_PAGE_NEXT = 10007;//下一步
    public static final int MSG_CONNECTED = 10008;//连接成功
    public static final int MSG_DISCONNECTED = 10009;//断开连接
    public static final int MSG_SHOW_EXIT = 10010;//退出演示页面
    public static final int MSG_OPEN_FILE=10011;//打开相应的文件
    public static final int MSG_OPEN_FILE_FAIL=10012;//打开相应的文件失败
    public static final int MSG_OPEN_FILE_SUCCESS=10013;//打开相应的文件成功
    public static final int MSG_BLOCK_SCREEN=10014;//锁屏
    public static final int MSG_BLOCK_SCREEN_CANCEL=10015;//取消锁屏
    public static final int MSG_MOTION_DOWN=10016;//mouse down
    public static final int MSG_MOTION_MOVE=10017;//mouse move
    public static final int MSG_MOTION_UP=10018;//mouse up
    /**
     * Character codes kept apart from the integer message codes above.
     */
    public static final char MSG_SCAN='?';
    public static final char MSG_SCAN_OK='!';
    public static final int SHOW_TYPE_ALL = 0;
    public static final int SHOW_TYPE_NOTE = 1;
    public static final int SHOW_TYPE_PIC = 2;
    /**
     * Connect and FileList compare SocketHelper.ServerVersionCode against this.
     * SERVER_MIN_VERSION_Name and their "v1.1" messages must name the same version.
     */
    public static final int SERVER_MIN_VERSION=3;
    public static final String SERVER_MIN_VERSION_Name="v1.1";
    
    public static int ShowRotation=-1;

    /**
     * 0 means not read yet; whichever getter runs first fills both fields.
     */
    private static int ScreenHeight=0;
    private static int ScreenWidth=0;

    public static int GetPort(){
    	// Reads the stored port on every call, falling back to DEFAULT_PORT when none is saved.
    	return GetPreference().getInt(PREFERENCE_KEY_PORT, DEFAULT_PORT);
    }
    
    private static String TempRootPath = "";
    public static String GetTempRootPath() {
        // Empty means not resolved yet; the first call builds the app's internal files directory
        // path with a trailing separator, and later calls return the cached string.
        if (TempRootPath == "") {        	        	        	    
        	TempRootPath=MyApplication.getAppContext().getFilesDir().getPath()      	
        			+ File.separator;
        }
        return TempRootPath;
    }

    public static String GetConnectRecordPath() {
        return GetTempRootPath() + CONNECT_RECORD_FILENAME;
    }

    public static String GetTempFilePath() {
        // Creates the single File subfolder under the root when missing; mkdir makes only that one
        // level and relies on the root existing. A failure is printed and the path is still
        // returned.
        File Path = new File(GetTempRootPath() + TEMP_FOLDER_NAME);
        try{
            if (!Path.exists()) {
                Path.mkdir();
            }        	
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        return GetTempRootPath() + TEMP_FOLDER_NAME + File.separator;
    }
    
    public static int GetScreenWidth(){
    	// The first call reads both width and height from the default display; later calls return
    	// the cached values without querying WindowManager.
    	if(ScreenWidth==0){
    		WindowManager wm=(WindowManager)MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    		ScreenWidth=wm.getDefaultDisplay().getWidth();
    		ScreenHeight=wm.getDefaultDisplay().getHeight();
    	}
    	return ScreenWidth;
    }

    public static int GetScreenHeight(){
        if(ScreenHeight==0){
            WindowManager wm=(WindowManager)MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            ScreenWidth=wm.getDefaultDisplay().getWidth();
            ScreenHeight=wm.getDefaultDisplay().getHeight();
        }
        return ScreenHeight;
    }
    
    public static void initSlidingMenu(SlidingFragmentActivity myActivity) {
        // Sets the view behind the content, puts a new LeftBottomFragment into menu_frame, then
        // sets shadow, offset width, a 0.35 fade and full-screen swipe to open.
        myActivity.setBehindContentView(R.layout.menu_frame);
        FragmentTransaction t = myActivity.getSupportFragmentManager()
                .beginTransaction();
        t.replace(R.id.menu_frame, new LeftBottomFragment());
        t.commit();
        SlidingMenu sm = myActivity.getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);        
        sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    public static String getVersionName() {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String version = "v1.0";
            // 获取packagemanager的实例
            try{
                PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(MyApplication.getAppContext().getPackageName(),0);
                version = packInfo.versionName;            	
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        return version;
    } 
    
    public static SharedPreferences GetPreference(){
    	// Opens the private config preferences on each call instead of keeping a reference.
    	return MyApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }
}
