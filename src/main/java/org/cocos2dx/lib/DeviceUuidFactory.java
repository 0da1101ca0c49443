package org.cocos2dx.lib;

import android.content.Context;

import com.lorlarix.yaow.AppActivity;

import java.util.UUID;

/**
 * The device's id as a UUID: the one AppActivity.getUniqueID computes, name-based on ANDROID_ID.
 */
public class DeviceUuidFactory {
	private Context context;

	public DeviceUuidFactory(Context context) {
		this.context = context;
	}

	public UUID getDeviceUuid() {
		return UUID.fromString(AppActivity.getUniqueID(context));
	}
}
