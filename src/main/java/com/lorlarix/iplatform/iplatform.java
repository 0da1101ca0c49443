/*
 * Keeps one static context, set by init or getInstance, and uses it for the account SDK's login
 * call and for scheduling and cancelling alarm tasks. openLogin packs the token and the two URL
 * fields into a JSON string and passes it, with the shared listener, to the SDK. pushMessage
 * starts an AlarmTask on a new thread, and removePush and removeAllPush stop tasks through the
 * same context. init or getInstance must run before any of these calls, because they read the
 * stored context.
 */
package com.lorlarix.iplatform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.base.CallbackListener;
import com.lorlarix.jianlong.entity.UserCallBack;
import com.lorlarix.meizi.AlarmTask;

import org.json.JSONException;
import org.json.JSONObject;

public class iplatform {
	private static iplatform _instance;
	/**
	 * Every static method here reads this context. It is null until init runs and is replaced on
	 * each later init or getInstance call.
	 */
	private static Context activity;

	public static boolean isView = true;
	public static WebView webview;

	private static final String TAG = "com.lorlarix";

	public static String openUrl = "http://203.0.113.10:8080/";
	public static String loginUrl = "http://203.0.113.11:8080/exampleWeb/userWeb?wsdl";

	// The account SDK's answers, logged as the platform calls are.
	private static final CallbackListener listener = new CallbackListener() {
		public void onSuccess(int code, UserCallBack userCallBack) {
			Log.e(TAG, "onSuccess! code:" + code + " token:" + userCallBack.getToken());
		}

		public void onError(int etype) {
			Log.e(TAG, "onError! " + etype);
		}

		public void changeUser() {
			Log.e(TAG, "changeUser!");
		}
	};

	/**
	 * Stores the context and returns true on every call.
	 */
	public static boolean init(Context act) {
		activity = act;
		return true;
	}

	/**
	 * Each call rebinds the static context to the argument, even when the instance already exists,
	 * so the most recent caller's context is the one used.
	 */
	public static iplatform getInstance(Context activity) {
		init(activity);

		if (_instance == null) {
			_instance = new iplatform();
		}
		return _instance;
	}

	// 打开登录
	public void openLogin(String token) {
		Log.e(TAG, "openLogin!");
		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("url", loginUrl);
			json.put("openUrl", openUrl);
			// The stored context is cast to Activity, so init must have been given an Activity or
			// this call throws ClassCastException.
			LorlarixServiceHelper.getInstants().login((Activity) activity, listener, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 支付
	public static void openPayment(int amount, int serId, int roleId,
			String roleName, String orderId, String callBackInfo, String extend) {
		Log.e(TAG, "openPayment!");
	}

	// 展示账户信息
	public static void showAccountInfo() {
		Log.e(TAG, "showAccountInfo!");
	}

	// 通知平台
	public static void noticePlatform(int eventCode, String eventString) {
		Log.e(TAG, "noticePlatform!");
	}

	// 分享
	public static void share(int toWhere, String content, String extend) {
		Log.e(TAG, "share!");
	}

	// 展示广告
	public static void showAd(int pos) {
		Log.e(TAG, "showAd!");
	}

	// 隐藏广告
	public static void hideAd() {
		Log.e(TAG, "hideAd!");
	}

	// 推送消息
	public static void pushMessage(final int type, final String message,
			final long delay, final int repeats, final String key) {
		Log.e(TAG, "pushMessage!");
		// The task reads the static context when the thread runs, not when pushMessage is called,
		// so an init in between changes which context AlarmTask gets.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AlarmTask alarm = new AlarmTask();
				alarm.startTask(activity, type, message, delay, repeats, key);
			}
		}).start();

	}

	// 删除消息推送
	public static void removePush(String key) {
		Log.e(TAG, "removePush!");

		AlarmTask.stopTask(activity, key);
	}

	// 删除所有消息推送
	public static void removeAllPush() {
		Log.e(TAG, "removeAllPush!");
		AlarmTask.stopAllTask(activity);
	}

}
