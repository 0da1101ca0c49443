/*
 * Sets up a notifier when the service is created. showNotification posts a sound-playing,
 * auto-cancelling notification whose tap opens AppActivity. Binding is refused, because onBind
 * returns null.
 */
package com.lorlarix.meizi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorlarix.yaow.AppActivity;
import com.lorlarix.yaow.R;

import java.util.Random;

public class LocalPushService extends Service {

   
    private final static Random random = new Random(System.currentTimeMillis()); 
    private NotificationManager nodifyMg;
    private Notification nodify ;
	@Override
	public IBinder onBind(Intent intent) {
		intent.getStringExtra("message");
		return null;
	}

	@Override
	public void onCreate() {

		
		initNotifier();
		Log.e("local", System.currentTimeMillis()+">>>>>>本地推送");
		super.onCreate();
	}
	
	 public void initNotifier() {  
		 nodifyMg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nodify = new Notification();
			nodify.icon= R.drawable.jur__gray_button__focused;
			nodify.tickerText="妹子";
			nodify.defaults |=Notification.DEFAULT_SOUND;
			nodify.flags=Notification.FLAG_AUTO_CANCEL;
		   
		    }  
	 
	 /**
	  * Each call uses fresh random numbers for both the PendingIntent request code and the
	  * notification ID, so earlier notifications stay listed rather than being replaced.
	  * initNotifier must have run first.
	  */
	 public void showNotification() { 
		 nodify.when=System.currentTimeMillis();  
		
		Intent intent = new Intent(this, AppActivity.class);
		PendingIntent pend = PendingIntent.getActivity(this, random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		nodify = Notification.Builder.recoverBuilder(this, nodify).setContentTitle("妹子").setContentText("赶紧进入游戏").setContentIntent(pend).build();
		nodifyMg.notify(random.nextInt(),  nodify);  
		   
	    }  
	    
	
}
