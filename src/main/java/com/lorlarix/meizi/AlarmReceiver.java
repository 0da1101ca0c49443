/*
 * Handles an alarm broadcast set up by AlarmTask. onReceive first cancels a repeating alarm once
 * its cancel time has passed, then builds and posts a notification. It stores the received context
 * in a static field that initNotifier and showNotification read, so they only work after
 * onReceive. The notification is posted only when the public flag is set and isRunning finds no
 * process named after the package.
 */
package com.lorlarix.meizi;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lorlarix.yaow.R;

import java.util.List;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
	
    private final static Random random = new Random(System.currentTimeMillis()); 
    private NotificationManager nodifyMg;
    private Notification nodify ;
    private static Context ctext;
    public static boolean flag = true;
	@Override
	public void onReceive(Context context, Intent intent) {
	

	    ctext = context;
		String msg  = intent.getStringExtra("message");
		String key  = intent.getStringExtra("key");
		int type = intent.getIntExtra("type", 0);
		int uniqueRequestCode = intent.getIntExtra("uniqueRequestCode", 0);
		int FLAG_UPDATE_CURRENT = intent.getIntExtra("FLAG_UPDATE_CURRENT", 0);
		// cancelTime is in seconds. Alarms set with no repeats carry no such extra, so it reads 0
		// and the cancel branch below always runs for them.
		long cancelTime = intent.getLongExtra("cancelTime", 0);
		Log.e("receiver", "msg"+msg+"key"+key+"uniqueRequestCode:"+uniqueRequestCode+" FLAG_UPDATE_CURRENT:"+FLAG_UPDATE_CURRENT+" cancelTime:"+cancelTime);
		// For example, a first fire at second T with delay 60 and repeats 3 gives cancelTime
		// T+180. The first receipt at or after T+180 cancels the alarm and still shows its
		// notification.
		if( System.currentTimeMillis()/1000 >= cancelTime ){
			Intent cancelIntent = new Intent(ctext, AlarmReceiver.class);
			cancelIntent.putExtra("message", msg);
			cancelIntent.putExtra("type", type);	
			cancelIntent.putExtra("key", key);
			cancelIntent.putExtra("uniqueRequestCode", uniqueRequestCode);
			cancelIntent.putExtra("FLAG_UPDATE_CURRENT", FLAG_UPDATE_CURRENT);
			cancelIntent.putExtra("cancelTime", cancelTime);
			// The request code and target class match those AlarmTask used, so AlarmManager.cancel
			// finds that alarm. Extras play no part in the match.
			PendingIntent pend = PendingIntent.getBroadcast(ctext, uniqueRequestCode, cancelIntent, FLAG_UPDATE_CURRENT);
	        AlarmManager alarm = (AlarmManager) ctext.getSystemService(Context.ALARM_SERVICE);
	        alarm.cancel(pend);

		}
	
		
		
		
		initNotifier();
		 
		showNotification(msg,key,type);
		Log.e("local", "<><><><><>>"+msg);
	
	}
	 /**
	  * Builds a new Notification on every call, with the default sound and auto-cancel on tap. It
	  * must run before showNotification, which reads both fields.
	  */
	 public void initNotifier() {  
		 nodifyMg = (NotificationManager) ctext.getSystemService(Context.NOTIFICATION_SERVICE);
			nodify = new Notification();
			nodify.icon= R.drawable.jur__gray_button__focused;
			nodify.tickerText="妹子";
			nodify.defaults |=Notification.DEFAULT_SOUND;
			nodify.flags=Notification.FLAG_AUTO_CANCEL;
		   
		    }  
	 
	 public void showNotification(String msg,String key,int type) { 
		 nodify.when=System.currentTimeMillis();  
		 PackageManager packageManager=ctext.getPackageManager();
			Bundle bundle=new Bundle();
			bundle.putString("message", msg);
			bundle.putString("key", key);
			bundle.putInt("type", type);
		 if( flag ){
		 
		Intent intent=packageManager.getLaunchIntentForPackage(ctext.getPackageName());
		 intent.putExtras(bundle);
		// A random request code with FLAG_CANCEL_CURRENT gives each notification its own
		// PendingIntent carrying its own message, key and type.
		PendingIntent pend = PendingIntent.getActivity(ctext, random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		nodify = Notification.Builder.recoverBuilder(ctext, nodify).setContentTitle("妹子").setContentText("赶紧进入游戏").setContentIntent(pend).build();
		 if (!isRunning(ctext, ctext.getPackageName()) )  
		nodifyMg.notify(random.nextInt(),  nodify);  
		 }   
	    }  
	  
	  public boolean isRunning(Context ctxt, String packName) {  
		    ActivityManager am = (ActivityManager) ctxt  
		            .getSystemService(Context.ACTIVITY_SERVICE);  
		    List<ActivityManager.RunningAppProcessInfo> infos = am  
		            .getRunningAppProcesses();  
		    for (ActivityManager.RunningAppProcessInfo rapi : infos) {  
		        // Only an exact process-name match counts.
		        if (rapi.processName.equals(packName))  
		            return true;  
		    }  
		    return false;  
		} 
	 
	 
		
}
