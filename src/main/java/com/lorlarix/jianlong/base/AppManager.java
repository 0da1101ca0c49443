package com.lorlarix.jianlong.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open SDK screens built on BaseActivity.
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public synchronized static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Takes the screen off the stack and finishes it unless it is finishing already.
	 */
	public void finishActivity(Activity activity) {
		if (activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
