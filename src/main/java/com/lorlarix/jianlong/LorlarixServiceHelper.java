/*
 * Runs a login SDK's entry points from one shared instance. login copies the app id and key from
 * metadata into the shared User, reads URLs and a token from a JSON string, and makes sure a
 * device ID is stored in the "PushService" preferences. It then starts the push service and either
 * shows an auto-login bar or opens LorlarixActivity. The other methods open the user center, add
 * or remove the floating view through GetlayoutCfg, fetch server info, and hold state that other
 * screens read back. Call login or setUser first, or getUser lacks appid and appkey.
 */
package com.lorlarix.jianlong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlarix.jianlong.activity.LorlarixActivity;
import com.lorlarix.jianlong.activity.UserCenterActivity;
import com.lorlarix.jianlong.base.CallbackListener;
import com.lorlarix.jianlong.base.ServerCallBack;
import com.lorlarix.jianlong.base.UserBackListener;
import com.lorlarix.jianlong.entity.CPInfo;
import com.lorlarix.jianlong.entity.Server;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.entity.UserCallBack;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;
import com.lorlarix.jianlong.util.LoginWaitThread;
import com.lorlarix.jianlong.util.PushService;
import com.lorlarix.jianlong.util.UserConfigStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class LorlarixServiceHelper {
	private static LorlarixServiceHelper serviceHelper;
	/**
	 * When true, login ignores stored accounts and always opens LorlarixActivity.
	 */
	public static boolean changeUsers=false;
	private CPInfo cpInfo;
	private UserCallBack uback;
	private Bitmap mBmpHeader;

	public UserBackListener userBack;
	public String loginUrl;
	public static String openUrl;
	public CallbackListener callBack;
	/**
	 * Private and not reassigned in this class, so getActivityOrientation returns portrait.
	 */
	private int activityOrientation=Configuration.ORIENTATION_PORTRAIT;
	private User user=new User();
	private boolean isGetlayoutCfg=true;
	 public static String token; 
	/**
	 * Creates the instance on the first call; synchronized so that concurrent first calls share
	 * one object.
	 */
	public synchronized static LorlarixServiceHelper  getInstants(){
			

		if(serviceHelper==null)
		{
			serviceHelper=new LorlarixServiceHelper();
			
		}
		
			
		return serviceHelper;
	}
    
	
  /**
   * extend must be JSON with string fields "url" and "openUrl". If either is missing, getString
   * throws, the catch at the end prints it, and nothing after it runs: no device ID, no push
   * service and no screen. "token" is optional and becomes empty when absent.
   */
  public void login(final Activity activity,CallbackListener callListener,String  extend){
	try {
        this.callBack = callListener;
        
        //加载客户信息
        this.setUser(activity);
        final JSONObject  extendJson = new JSONObject(extend);
        loginUrl=extendJson.getString("url");
        openUrl=extendJson.getString("openUrl");
        token=extendJson.optString("token");
       
        // A device ID is created when none is stored, or when the stored value is empty or the
        // literal text "null".
        if(this.getDevice(activity)==null||this.getDevice(activity).equals("")||this.getDevice(activity).equals("null"))
        {
        	create_client(activity);
        	
        }
       
        PushService.actionStart(activity);
		 UserConfigStore.getInstant(activity);
		 // Only the first stored account is used.
		 List<User> users = UserConfigStore.readUsers();
         if(users!=null&&users.size()>0 &&!changeUsers )
         {
         final User user=users.get(0);
         
         this.user.setUsername(user.getUsername());
        
         //判断是否存在用户登录信息和是否自动登录
         if(user!=null&&user.getAutoLogin())
         {

          //自动登录情况
      	 final LayoutInflater inflater=LayoutInflater.from(activity);
      	 final View autoLoginLayout=inflater.inflate(R.layout.jur_user_auto_login, null);
             TextView tname=(TextView) autoLoginLayout.findViewById(R.id.dk_user_auto_login_name);
             tname.setText(user.getUsername());
             final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                     LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

             // The bar is added from the main looper, so login works the same from any thread.
             new Handler(Looper.getMainLooper()).post(new Runnable(){
                 @Override
                 public void run() {
                      activity.addContentView(autoLoginLayout,params);
                      //自动登录信息初始化
                      LinearLayout autoLoginBtn=(LinearLayout)activity.findViewById(R.id.dk_user_auto_login_btn);
                      final User  userinfo = getUser();
                      // The stored account takes appid and appkey from the singleton's user, which
                      // setUser filled at the start of login.
                      user.setAppid(userinfo.getAppid());
                      user.setAppkey(userinfo.getAppkey());
					try {
						// Unlike optString above, get throws when "token" is absent; the exception
						// is only printed and the token is not set on the stored account.
						user.setToken(extendJson.get("token").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					 user.setDevice(LorlarixServiceHelper.this.getDevice(activity));
                      autoLoginBtn.setOnClickListener(new View.OnClickListener(){
                          @Override
                          public void onClick(View v) {
                        	 // A tap sets the shared LoginWaitThread.flg, detaches the bar from
                        	 // its parent and opens the login screen; any exception is only
                        	 // printed.
                        	 LoginWaitThread.flg = true;
                        	
                        	  try{
                              
                              ViewGroup parent=(ViewGroup) autoLoginLayout.getParent();
                             if(autoLoginLayout!=null)
                                  parent.removeView(autoLoginLayout);
                            Intent i=new Intent();
                             i.setClass(activity,LorlarixActivity.class);
                             activity.startActivity(i);
                      }catch (Exception e) {
                          e.printStackTrace();
                      }

      }});

             // Started on the main thread after the click listener is attached, with the stored
             // account, the activity and the bar.
             Thread waitThread=new LoginWaitThread(user,activity,autoLoginLayout);
             waitThread.start();
             }});
             
         }
         else
         {
              Intent intent = new Intent();
              intent.setClass(activity, LorlarixActivity.class);
              activity.startActivity(intent);
         }
			

		}
         else
         {
           Intent intent = new Intent();
           intent.setClass(activity, LorlarixActivity.class);
           activity.startActivity(intent);
         }
	} catch (JSONException e) {
		e.printStackTrace();
	}
          
	
	
}
  
 
  public void createFloatView(Activity activity)
  {
	  GetlayoutCfg.getIntance().Createview(activity);
  }
  public void removeFloatView(Activity activity)
  {
    
	  GetlayoutCfg.getIntance().removeView(activity);
  }
  public void userCenter(Activity activity)
  {
	
	  Intent intent=new Intent(activity,UserCenterActivity.class);
	  activity.startActivity(intent);
  }
	public boolean isGetlayoutCfg() {
		return isGetlayoutCfg;
	}


	public void setGetlayoutCfg(boolean isGetlayoutCfg) {
		this.isGetlayoutCfg = isGetlayoutCfg;
	}
	
	
	
	
	
	public final synchronized void viewUserInfo(Context context){

		Intent intent=new Intent(context,UserCenterActivity.class);
		context.startActivity(intent);
	}
	public int  getActivityOrientation(){
		return activityOrientation;
	}


	/**
	 * Returns null when no device ID has been stored yet.
	 */
	public String  getDevice(Activity ac){
		SharedPreferences sPref=ac.getSharedPreferences("PushService", Context.MODE_PRIVATE);
		String did=sPref.getString("deviceID", null);
		return did;
	}
	
	/**
	 * Builds the ID as "1", then the hex CRC32 of ANDROID_ID, then the hex of the millisecond time
	 * from its eighth digit on, then a random number from 0 to 10. For example, time
	 * "1700000123456" gives "123456", which is "1e240" in hex. The method returns the raw
	 * ANDROID_ID, not the built ID.
	 */
	public String   create_client(Activity ac){
		
		StringBuffer sb=new StringBuffer("1");
		CRC32 crc32=new CRC32();
		String device=Settings.Secure.getString(ac.getContentResolver(), Settings.Secure.ANDROID_ID);
		crc32.update(device.getBytes());
		// Hex has no leading zeros, so the length of this part varies.
		String crcHex=Long.toHexString(crc32.getValue());
		sb.append(crcHex);
		Random random=new Random();
		String time=System.currentTimeMillis()+"";
		if(time.startsWith("0"))
		{
			sb.append(Integer.toHexString(Integer.parseInt(time.substring(7).replaceFirst("0", "1")))+""+random.nextInt(11));
		}
		else
		{
			sb.append(Integer.toHexString(Integer.parseInt(time.substring(7)))+""+random.nextInt(11));
		}
		
		SharedPreferences sPref=ac.getSharedPreferences("PushService", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sPref.edit();
		editor.putString("deviceID", sb.toString());
		// commit writes synchronously, so a getDevice call right after sees the new ID.
		editor.commit();
		return device;
	
	}
	
	/**
	 * Gets the server through NetClientImpl on the calling thread and passes fip, aip and token
	 * straight to the callback.
	 */
	public void  getServerInfo(String operatorType,ServerCallBack callbck){
		NetClient client=new NetClientImpl();
		Server server=client.getServer();
		callbck.serverInfo(server.getFip(),server.getAip(),server.getToken());
	}
	
	public User getUser() {
		return this.user;
	}

	/**
	 * The metadata is comma-separated: appid is the text before the first comma and appkey the
	 * text after the last one, so "A,B,C" gives "A" and "C". With no comma, substring(0, -1)
	 * throws StringIndexOutOfBoundsException.
	 */
	public void setUser(Activity activity) {
		String meta=Helper.getInstant(activity.getApplicationContext()).getMeta();
		user.setAppid(meta.substring(0,meta.indexOf(",")));
		user.setAppkey(meta.substring(meta.lastIndexOf(",")+1));
	}

	public Bitmap  getmBmpHeader() {
		return mBmpHeader;
	}

	public void setmBmpHeader(Bitmap mBmpHeader) {
		this.mBmpHeader = mBmpHeader;
	}

	public CPInfo getCpInfo() {
		return cpInfo;
	}

	public void setCpInfo(CPInfo cpInfo) {
		this.cpInfo = cpInfo;
	}
	/**
	 * Fourteen digits, year to second, in the device's default time zone.
	 */
	public String  createTime()
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String time=sdf.format(new Date(System.currentTimeMillis()));
		return time;
	}
	public UserCallBack getUback() {
		return uback;
	}

	public void setUback(UserCallBack uback) {
		this.uback = uback;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
}
