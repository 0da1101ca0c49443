/*
 * Service that builds one reusable notification when it is created and posts it on each
 * showNotification call. Tapping the notification opens LorlarixActivity. Random ids mean repeated
 * calls usually add new notifications instead of replacing the old one.
 */
package com.lorlarix.jianlong.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorlarix.jianlong.R;
import com.lorlarix.jianlong.activity.LorlarixActivity;

import java.util.Random;

public class LocalPushService extends Service {

	private NotificationManager nodifyMg;

	private Notification nodify;

	/**
	 * Seeded once per process; it supplies both the PendingIntent request code and the
	 * notification id.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	@Override
	public IBinder onBind(Intent intent) {
		String message = intent.getStringExtra("message");
		return null;
	}

	@Override
	public void onCreate() {
		initNotifier();
		Log.e("local", System.currentTimeMillis() + ">>>>>>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		super.onCreate();
	}

	/**
	 * 初始化通知
	 */
	public void initNotifier() {
		nodifyMg = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		nodify = new Notification();
		nodify.icon = R.drawable.jur_logo;
		nodify.tickerText = "\ufffd\ufffd\ufffd\ufffd";
		nodify.defaults |= Notification.DEFAULT_SOUND;
		// This assignment replaces any earlier flags; auto-cancel makes a tap dismiss the
		// notification.
		nodify.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 显示一条通知
	 */
	public void showNotification() {
		nodify.when = System.currentTimeMillis();

		Intent intent = new Intent(LocalPushService.this, LorlarixActivity.class);
		// A fresh random request code with FLAG_CANCEL_CURRENT gives each notification its own
		// PendingIntent.
		PendingIntent pend = PendingIntent.getActivity(this, random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// recoverBuilder carries over the icon, ticker, sound default, flags and time set earlier,
		// and the built result replaces nodify for the next call.
		nodify = Notification.Builder.recoverBuilder(this, nodify).setContentTitle("\ufffd\ufffd\ufffd\ufffd").setContentText("\ufffd\u03fd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7").setContentIntent(pend).build();
		nodifyMg.notify(random.nextInt(), nodify);

	}
}
