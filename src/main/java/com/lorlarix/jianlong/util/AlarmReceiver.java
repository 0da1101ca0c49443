/*
 * Handles alarm broadcasts that carry message, key and type extras. When a repeating alarm's end
 * time has passed, it cancels that alarm. It then posts a notification that opens the app's launch
 * activity. onReceive stores its context in the static ctext and then calls initNotifier before
 * showNotification, because both methods use ctext and showNotification uses the nm and notif that
 * initNotifier sets. Nothing is posted while flag is false or while a process named after the
 * package is running.
 */
package com.lorlarix.jianlong.util;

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

import com.lorlarix.jianlong.R;

import java.util.List;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
	private NotificationManager nm;
	private Notification notif;
	/**
	 * Static and replaced on every broadcast; the notifier methods read it instead of taking a
	 * context.
	 */
	private static Context ctext;
	private static final Random random = new Random(System.currentTimeMillis());
	/**
	 * When false, showNotification builds and posts nothing.
	 */
	public static boolean flag = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		ctext = context;
		String msg = intent.getStringExtra("message");
		String key = intent.getStringExtra("key");
		int type = intent.getIntExtra("type", 0);
		int uniqueRequestCode = intent.getIntExtra("uniqueRequestCode", 0);
		// Carries the PendingIntent flag value the scheduler used, or 0 when the extra is absent.
		int FLAG_UPDATE_CURRENT = intent.getIntExtra("FLAG_UPDATE_CURRENT", 0);
		// In seconds since the epoch. AlarmTask sets it to the first trigger time plus repeats
		// times delay: a first trigger at 1000 s with 3 repeats of 60 s gives 1180, so any
		// broadcast at or after 1180 s cancels. When the extra is absent it is 0, so the check
		// below is always true.
		long cancelTime = intent.getLongExtra("cancelTime", 0);
		
		Log.e("receiver", "msg"+msg+"key"+key+"uniqueRequestCode:"+uniqueRequestCode+" FLAG_UPDATE_CURRENT:"+FLAG_UPDATE_CURRENT+" cancelTime:"+cancelTime);
		
		// past the last repeat: cancel the repeating alarm
		if(System.currentTimeMillis()/1000>=cancelTime){
			// PendingIntent matching ignores extras, so the same receiver class and
			// uniqueRequestCode are what identify the scheduled alarm to cancel.
			Intent cancelIntent = new Intent(ctext,AlarmReceiver.class);
			cancelIntent.putExtra("message", msg);
			cancelIntent.putExtra("type", type);
			cancelIntent.putExtra("key", key);
			cancelIntent.putExtra("uniqueRequestCode", uniqueRequestCode);
			cancelIntent.putExtra("FLAG_UPDATE_CURRENT", FLAG_UPDATE_CURRENT);
			cancelIntent.putExtra("cancelTime", cancelTime);
			PendingIntent pend = PendingIntent.getBroadcast(ctext, uniqueRequestCode, cancelIntent, FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager) ctext.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pend);
			
			
		}
		// The notification is still shown on the broadcast that cancels the alarm.
		initNotifier();
		showNotification(msg, key, type);
		Log.e("local", "<><><><><>>" + msg);
		
		
	}


	/**
	 * Builds a fresh notif on each call, so no settings carry over from an earlier broadcast.
	 */
	public void initNotifier() {
		nm = (NotificationManager) ctext.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.jur_logo;
		notif.tickerText = "\ufffd\ufffd\ufffd\ufffd";
		notif.defaults |= Notification.DEFAULT_SOUND;
		// This assignment replaces any earlier flags; with auto-cancel, the notification is
		// dismissed when tapped.
		notif.flags =Notification.FLAG_AUTO_CANCEL;
	}

	public void showNotification(String message, String key, int type) {
		notif.when = System.currentTimeMillis();
		PackageManager pm = ctext.getPackageManager();
		Bundle b = new Bundle();
		b.putString("message", message);
		b.putString("key", key);
		b.putInt("type", type);
		if (flag) {
			// The launch intent carries the alarm's message, key and type to the opened activity.
			Intent run = pm.getLaunchIntentForPackage(ctext.getPackageName());
			run.putExtras(b);
			// A random request code with FLAG_CANCEL_CURRENT gives each notification its own
			// PendingIntent, so a later notification does not overwrite the extras of an earlier
			// one.
			PendingIntent pend = PendingIntent.getActivity(ctext, random.nextInt(), run, PendingIntent.FLAG_CANCEL_CURRENT);
			// recoverBuilder starts from the icon, ticker, sound and flags set in initNotifier,
			// then adds the title, text and tap intent.
			notif = Notification.Builder.recoverBuilder(ctext, notif).setContentTitle("\ufffd\ufffd\ufffd\ufffd").setContentText("\ufffd\u03fd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7").setContentIntent(pend).build();
			if (!isRunning(ctext, ctext.getPackageName())) {
				// A random id keeps each notification separate instead of replacing the previous
				// one.
				nm.notify(random.nextInt(), notif);
			}
		}

	}
	/**
	 * Returns true when any running process has exactly the package name; a process whose name
	 * only starts with the package name does not match.
	 */
	public boolean isRunning(Context ctxt, String packName) {
		ActivityManager am = (ActivityManager) ctxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rapi : infos) {
			if (rapi.processName.equals(packName))
				return true;
		}
		return false;
	}
}
