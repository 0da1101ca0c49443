package com.lorlarix.jianlong.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the SDK's own screens so that a finished login can close them all at once; the game's
 * activity is never added, so exit leaves it running.
 */
public class ExitUtil {
	private static ExitUtil instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public synchronized static ExitUtil getInstance() {
		if (instance == null) {
			instance = new ExitUtil();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every held screen and forgets them.
	 */
	public synchronized void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
