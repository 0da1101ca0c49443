package com.lorlarix.jianlong.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's push service. Its preferences ("PushService") hold the device id that the login
 * sends; login() starts it through actionStart.
 */
public class PushService extends Service {
	public static void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
