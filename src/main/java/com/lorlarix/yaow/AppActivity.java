/*
 * Main game activity and a set of static helpers for the game engine: login reply, browser, toast,
 * dialog, push scheduling, network type, device ID and exit. onCreate stores the activity in the
 * static mContext, which most helpers go through, so they are usable only after creation. On
 * startup it records the Wi-Fi address and, when the app's version code differs from the one
 * saved, wipes the app data folder. It then initialises iplatform, which takes push scheduling and
 * removal.
 */
package com.lorlarix.yaow;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorlarix.iplatform.iplatform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity {
	private static final String TAG = "org.cocos2dx.cpp";

    public  static  Context mContext=null;

	public static WebView webView;
	private static SharedPreferences mConfigPreferences = null;	

	public static String clientid ;
	public static String tokens;
	static String hostIPAdress = "0.0.0.0";
	public BroadcastReceiver connectionReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that static helpers already have a context while the parent
		// class builds its views.
		mContext = this;
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	
		hostIPAdress = getHostIpAddress();
		
		checkSdCardData();
		iplatform.init(mContext);
	}
	
	public String getHostIpAddress(){
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		return ((ip & 0xFF)+"."+
	             ((ip >>>= 8) & 0xFF) +"."+
	             ((ip >>>= 8) & 0xFF) +"."+
	             ((ip >>>= 8) & 0xFF));
	}
	
	public static String getLocalIpAddress(){			
		return AppActivity.hostIPAdress;
	  }
	
	/**
	 * 获取SD卡路径
	 * @return
	 */
	public static String getSDCardPath() {
		 if (Environment.getExternalStorageState().equals(
		  Environment.MEDIA_MOUNTED))
		 {
		 
		  File sdcardDir = Environment.getExternalStorageDirectory();
		  return sdcardDir.getPath();
		 
		 }
		 else {
		  // Returns null when external storage isn't mounted, so callers must handle that case.
		  return null;
		 }
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	public static void openBrowser(String url){
		Log.e("openBrowser", url);
    	
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mContext.startActivity(intent);
    }
	
	public static void openUrl(String str){
		
		Log.e("openUrl", str);
    }
	
	public static boolean openLogin(String token) {
		Log.e(TAG, "openLogin!"+token);
		tokens = token;
		// Builds two endpoint strings by adding a dash and a number to a fixed host. It reports a
		// login result with account "0" and this device's ID to the engine, and returns false.
		String addr = "203.0.113.39";
		    
		String fip = addr+"-9263";
		String aip = addr+"-4100";
		String uniqueId = getUniqueID(AppActivity.mContext);
		String accountId = "0";
		Cocos2dxHelper.LoginResult(1,accountId, uniqueId, fip,aip);
		
		return false;
	
	}

	public static void  OpenPayment( int amount, int serId, int roleId, String roleName, String orderId, String callBackInfo, String extend) {

		Log.i(TAG, "showPaymentUI 2!");

		// All arguments are ignored. The toast is posted to the main looper, so it shows on the UI
		// thread whichever thread calls this.
		android.os.Handler uiThreadEventHandler = new android.os.Handler(Looper.getMainLooper());
		uiThreadEventHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "Request Success" ,Toast.LENGTH_LONG).show();

			}
		});
	}

	public static void  NoticePlatform( int eventCode, String eventString) {
			
	 }
	
	/**
	 * repeats picks the unit of delay: 3 is minutes, 2 is hours, 1 is days, and anything
	 * else is seconds. For example, 2 with repeats 2 becomes 7200 seconds. Above 24855 days the
	 * int product overflows.
	 */
	public static void pushMessage(int type,String message, int delay,int repeats,String key) {	
		Log.e(TAG, "pushMessage! message:"+message+" delay:"+delay+" repeats:"+repeats+" key:"+key);
		switch (repeats){
		case 0:
			break;
		case 3:
			delay = delay*60;
			break;
		case 2:
			delay = delay*3600;
			break;
		case 1:
			delay = delay*86400;
			break;
		}
		// The unit code has been used up by now, so delay is in seconds and the value passed on as
		// repeats is always 4.
		iplatform.pushMessage(type,message,delay,4,key);

	}
	
	public static void removePush(String key){
		iplatform.removePush(key);

	}
	
	public static void removeAllPush(){
		iplatform.removeAllPush();
	}
	
	public static boolean showAccountInfo() {
		return false;
	}
	
	public static boolean exitGame() {
		Log.e(TAG, "exitGame!");
		
		android.os.Process.killProcess(android.os.Process.myPid());
		return true;
	}
	
	public static int getChannelId(){
		// Throws NumberFormatException if the channel_id resource isn't a plain integer.
		return Integer.parseInt(AppActivity.mContext.getString(R.string.channel_id));
	}

	public static void versionError(){
		android.os.Handler uiThreadEventHandler = new android.os.Handler(Looper.getMainLooper());
    	uiThreadEventHandler.post(new Runnable() {                
            @Override
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            	// The dialog can't be dismissed by back or by an outside touch, only by its single
            	// button, whose listener does nothing.
            	builder.setMessage("游戏版本错误，请重新下载")
            		   .setCancelable(false)
            	       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	           }
            	       });
            	builder.show();
            }
        });
	}
	
	
	public static int getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (connectivityManager == null || activeNetInfo == null) {				
		    Log.e(TAG, "internet type: -1");
			return -1;
		}
		// Returns the ConnectivityManager type constant, for example TYPE_MOBILE 0 or TYPE_WIFI 1,
		// or -1 when there is no active network.
		Log.e(TAG, "internet type: " + activeNetInfo.getType());
		return activeNetInfo.getType();
	}
	

    @Override
    public boolean onTouchEvent(MotionEvent event) {
       return super.onTouchEvent(event);
    }
    
    public static void terminateProcess() {
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
    	// request a stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return glSurfaceView;
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getUniqueID(Context context) {
        String id = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // One fixed android ID value is treated like a missing one. Any other value is hashed into
        // a name-based UUID, so the same device gives the same ID on each run.
        if (null != androidId &&   !("9774d56d682e549c".compareToIgnoreCase(androidId) == 0)) {
            id = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        if (null == id) {
            //生成一个唯一标识
            id = getUUID();
        }
        return id;
    }

    /*
     * 获取设备信息标识
     * 本方法基于设备信息生成唯一标识
     */
    private static String getUUID() {
        // Because "35" is a string, each following term is appended as one digit, giving 15
        // characters. For example, a board name of 12 letters adds the digit 2.
        String szDevIDShort = "35"+
                //we make this look like a valid IMEI
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10
                + (Build.CPU_ABI != null ? Build.CPU_ABI.length() : 0) % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10; //13位
        String serial;
        // The serial part is "unknown" above Android Q, Build.SERIAL otherwise, or "serial" if
        // reading it throws. In each case the UUID packs the two string hash codes as its high and
        // low halves.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ){
        	serial = "unknown";
		}else {
        	try{
				serial = Build.SERIAL;
				return new UUID(szDevIDShort.hashCode(), serial.hashCode()).toString();
			}catch (Exception exception) {
				serial ="serial";
			}
		}

        return new UUID(szDevIDShort.hashCode(), serial.hashCode()).toString();
    }
    
    
    private String getAuthorityFromPermission(Context context, String permission){  
        String authority = null;  
        if (permission == null){
            return null;
        }
    	final PackageManager pm = context.getPackageManager();
    	List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
    	
    	if (packs == null){
            return authority;
        }
    	
    	// Returns the authority of the first provider, in installed-package order, whose read or
    	// write permission equals the given one. It returns null when none match.
    	for (PackageInfo pack : packs) {  
    		ProviderInfo[] providers = pack.providers;  
	        if (providers != null) {  
	            for (ProviderInfo provider : providers) {  
	    	        if (permission.equals(provider.readPermission)){
                        return provider.authority;  
                    }
	    	        if (permission.equals(provider.writePermission)){
                        return provider.authority;  
                    }
	            }  
            }  
        }  
        
        return authority;
    }
  
    private void addShortcut()  
    {  
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
  
        // The "duplicate" extra set to false asks the launcher not to add a second shortcut with
        // the same name.
        shortcut.putExtra("duplicate", false);  
  
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.setClassName(this, getClass().getName());  
  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);  
  
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
  
        sendBroadcast(shortcut);  
    }  
  
    private boolean hasShortcut()  
    {  
        boolean isInstallShortcut = false;  
  
        final ContentResolver cr = getContentResolver();  
        final String AUTHORITY = getAuthorityFromPermission(this, "com.android.launcher.permission.READ_SETTINGS");  
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");  
        final String SELECTION = "title=?";  
        final String[] SELECTION_ARGS = new String[] { getString(R.string.app_name).trim() };  
        // Looks in the launcher's favorites for a row titled with the trimmed app name. It counts
        // as installed if any row matches, and the cursor is closed in both outcomes.
        Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, SELECTION, SELECTION_ARGS, null);  
        if (c != null && c.getCount() > 0)  
        {  
            isInstallShortcut = true;  
        }  
        if (c != null)  
        {  
            c.close();  
        }  
        return isInstallShortcut;  
    } 

	private void checkSdCardData(){
		mConfigPreferences = getSharedPreferences(
				 getResources().getString(R.string.config_shared_pref), Context.MODE_PRIVATE);
		// The saved version reads 0 on first launch. For example, 0 against versionCode 5 deletes
		// the data folder and stores 5, and later launches with 5 skip the wipe.
		int v = mConfigPreferences.getInt(getResources().getString(R.string.version_code), 0);
		
		PackageManager pm = null;
		
		try {			
			String pkgName = getPackageName();
			String fullPath = "";
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				fullPath = Environment.getExternalStorageDirectory() + "/Android/data/" + pkgName + "/";
			}			
			
			// The folder under /data/data is used only when external storage isn't mounted.
			if(fullPath == ""){
				fullPath = "/data/data/"+pkgName+"/";
			}
			
			pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			int versioncode = pi.versionCode;

			Log.d(TAG, "versionCode:" + versioncode + " v:" + v);

			// The new version is stored only after the deletion, with commit writing it at once.
			// If the package lookup throws, nothing is deleted or stored.
			if (versioncode != v) {
				
				File externalFile = new File(fullPath);
				if (externalFile.exists() && externalFile.isDirectory()) {
					deleteFile(externalFile);
				}
				 
				SharedPreferences.Editor configEditor=mConfigPreferences.edit();
	    	    configEditor.putInt(getResources().getString(R.string.version_code), versioncode);
	    	    configEditor.commit();
			}	
		} catch (PackageManager.NameNotFoundException e) {

		}
	}
    
	/**
	 * Deletes depth-first, so a folder's contents are removed before the folder itself, because a
	 * non-empty directory can't be deleted.
	 */
	public static void deleteFile(File file){
		if (file.exists()) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++){
					deleteFile(files[i]);
				}					
			}
			file.delete();
		}
	}
}
