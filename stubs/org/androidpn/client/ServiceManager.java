// Stand-in for the androidpn push client, which is not served: it keeps the notification icon
// and starts no connection.
package org.androidpn.client;

import android.content.Context;
import android.util.Log;

public class ServiceManager {
	private int notificationIcon;

	public ServiceManager(Context context) {
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public void startService() {
		Log.i("ServiceManager", "androidpn stand-in: no push connection, icon " + notificationIcon);
	}
}
