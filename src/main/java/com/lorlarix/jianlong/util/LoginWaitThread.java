/*
 * Runs a delayed auto login on a background thread and watches for its answer. After a 2.5 s pause
 * the thread starts the login, then polls every 1.8 s. When responseSuccess, called from another
 * thread, clears the shared static flag, the poll removes the waiting view on the main thread.
 * When the timeout is reached first, it also opens LorlarixActivity. All this state is static, so
 * each new instance resets it for whichever thread runs next.
 */
package com.lorlarix.jianlong.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.activity.LorlarixActivity;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.entity.UserCallBack;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;

public class LoginWaitThread extends Thread{
	
	public User user;
	private static Activity activity;
	private static View view;
	/**
	 * When true before the pause ends, the login is skipped; when true later, the view is left in
	 * place.
	 */
	public static boolean flg=false;
	private static boolean responseStatus=true;
	public LoginWaitThread(User user,Activity context,View v){
		this.user=user;
		activity=context;
		view=v;
		flg=false;
		responseStatus=true;
	}
		
	public void run() {
		super.run();
		try {
			 sleep(2500);
			 if(!flg){
				NetClient net = new NetClientImpl();
				net.login(user);		
				int i=0;
			 while(true){
				 Thread.sleep(1800);
				 // Timeout: i reaches 5 on the sixth poll, about 2.5 + 6 × 1.8 = 13.3 s after
				 // start, while no success has been reported.
				 if(i==5&&responseStatus){
					 Handler mainThread = new Handler(Looper
								.getMainLooper());
	                 // View and activity changes must run on the main looper, so they are posted
	                 // from this worker thread.
	                 mainThread.post(new Runnable() {
	                 public void run() {
	                	 ViewGroup parent  = (ViewGroup) view.getParent();
	                	 ExitUtil.getInstance().exit();
	                	 if(view!=null&&!flg){
			                  parent.removeView(view);
	                	 }
	                	 Intent intent =new Intent(activity,LorlarixActivity.class);
	                	 activity.startActivity(intent);
	                	
	                }
	             });
					 break;
				 }
				 if(!responseStatus){
					 Handler mainThread = new Handler(Looper
								.getMainLooper());
	                 mainThread.post(new Runnable() {
	                 public void run() {
	                	 ViewGroup parent  = (ViewGroup) view.getParent();
	                	 ExitUtil.getInstance().exit();
	                	 if(view!=null&&!flg){
			                  parent.removeView(view);
	                	 }
	                }
	             });
					 break;
				 }
				i++;
			 }
			 }
		} catch (Exception e) {
			Log.i("lorlarixSDK","\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3"+e.getMessage());
		}
	}
	
	/*
	 * auto login response success status 
	 */
public static void responseSuccess(UserCallBack user){
	// The 500 ms sleep runs on the caller's thread before the success callback fires with code 1.
	responseStatus=false;
	try {
		sleep(500);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	LorlarixServiceHelper.getInstants().callBack.onSuccess(1,user);
}
}
