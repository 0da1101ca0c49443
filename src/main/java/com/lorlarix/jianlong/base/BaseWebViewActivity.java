/*
 * Hosts a WebView inside BaseActivity's title bar frame. createView inflates the web layout,
 * installs the WebViewClient and WebChromeClient fields and an optional JavaScript bridge.
 * onCreate then runs initIntent, clearCache and postWebView, after the base onCreate has already
 * called createView. Load errors travel as message 0 through the inherited Handler to
 * onHandlerMessage, which swaps the WebView for an error layout; tapping that layout closes the
 * activity. Back actions step through the WebView's history before leaving, and getPostData builds
 * a JSON head/body envelope from subclass-supplied msg and ext objects.
 */
package com.lorlarix.jianlong.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlarix.jianlong.LorlarixServiceHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** 此框架用于嵌套 所有加载网络页面的webview 的活动 */
public abstract class BaseWebViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "BaseWebViewActivity";
	private static final String INTERFACE_NAME = "Android";
	private static final String REQUEST_URL = "";
	private static final String SDK = "sdk";
	private static final String DEVICE_TYPE = "device_type";
	private static final String MAC = "mac";
	private static final String NET_SERVER = "net_server";
	private static final String SCREEN = "screen";
	private static final String IMSI = "imsi";
	private static final String SERVERID = "serverid";

	private static String CachePath;

	public static final String APPKEY = "appkey";
	public static final String APPVERSION = "appversion";
	public static final String OSVERSION = "os_ver";
	public static final String TEL = "tel";
	public static final String NETTYPE = "net_type";
	public static final String DEVICE = "device";
	public static final String HEADER = "head";
	public static final String BODY = "body";
	public static final String MSG = "msg";
	public static final String OS = "OS";
	public static final String EXT = "ext";

	public static final String TIME = "time";
	public static final String CHANNEL = "channel";
	public static final String SIGN = "sign";
	public static final String VERSION = "version";
	public static final String DEVICEID = "deviceid";

	public List<String> allUrl;
	/**
	 * Hides BaseActivity's Dialog field of the same name: here it means the top ProgressBar, while
	 * the inherited showProgressDialog and dismissProgress still work on the Dialog.
	 */
	protected ProgressBar mProgress;
	protected WebView mWebView;
	protected RelativeLayout mErrorLay;
	protected View mRootView;
	private String mRetryURL;
	/**
	 * Set by each getPostData call and exposed through getTime, so callers can read the exact
	 * value placed in the head.
	 */
	private String mTime;

	public String getTime() {
		return mTime;
	}

	public WebView getWebView() {
		return this.mWebView;
	}

	@Override
	public View createView() {
		View v = View.inflate(this, getLayoutId("jur_web_view"), null);
		mProgress = (ProgressBar) findViewByName(v, "progressBar_top");
		mWebView = (WebView) findViewByName(v, "webView");
		mErrorLay = (RelativeLayout) findViewByName(v, "errorLay");
		mErrorLay.setOnClickListener(this);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mChromClient);
		// The bridge object is exposed to page scripts under INTERFACE_NAME; nothing is added when
		// the subclass returns null.
		if (getJsCallJavaInterface() != null) {
			mWebView.addJavascriptInterface(getJsCallJavaInterface(), INTERFACE_NAME);
		}
		WebSettings settings = mWebView.getSettings();
		settingWeb(settings);
		// onPageStarted checks allUrl for null before adding to it.
		allUrl = new ArrayList<String>();
		return v;
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void settingWeb(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves cached content even when it has expired, and uses the
		// network only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A false result means the key was used to go back in history, so it is reported as
		// handled; otherwise BaseActivity's onKeyDown finishes the activity on back.
		boolean flag = isOnKeyDownExit(keyCode);
		if (!flag) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isOnKeyDownExit(int keyCode) {
		boolean flag = true;
		// The WebView must be visible: after a load error it is GONE, so back leaves the screen
		// instead of moving through hidden history.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
			mWebView.goBack();
			flag = false;
		}
		return flag;
	}

	@Override
	public void onNaviBack() {
		// Title bar back follows the same rule as the hardware key; unlike the base version, this
		// override does not call usebackCall.
		if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already called createView, so mWebView exists before postWebView uses
		// it.
		super.onCreate(savedInstanceState);
		initIntent(getIntent());
		clearCache();
		postWebView();
	}

	protected void clearCache() {
	}

	@SuppressLint("NewApi")
	protected void postWebView() {
		String httpUrl = getRequestURL();
		String params = "";
		if (!params.equals("")) {
			httpUrl += params;
		}
		// postUrl issues a POST rather than a GET; subclasses choose the target by overriding
		// getRequestURL.
		mWebView.postUrl(httpUrl, URLEncoder.encode("").getBytes());
	}

	protected WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page resets the view to its loading state. allUrl records every started URL
			// in order, including redirects and repeats.
			mProgress.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.VISIBLE);
			mErrorLay.setVisibility(View.GONE);
			if (allUrl != null) {
				allUrl.add(url);
			}

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		};

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Views are not changed here; redirectNotFoundPage posts message 0 with the failing
			// URL instead.
			redirectNotFoundPage(failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling aborts the load whenever the certificate check reports an error.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true stops the system from
			// handing it to another app.
			mWebView.loadUrl(url);
			return true;
		}

	};
	protected WebChromeClient mChromClient = new WebChromeClient() {

		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the bar follows the load progress; at 100 it is hidden 500 ms later
			// through the inherited Handler.
			if (newProgress < 100) {
				mProgress.setProgress(newProgress);
			} else {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						mProgress.setVisibility(View.GONE);
					}
				}, 500);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// The subclass hook returns true when it has handled the dialog itself, and then it
			// must confirm or cancel result; false falls back to the default WebChromeClient
			// behavior.
			return onJsCallConfirm(view, url, message, result) ? true : super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return onJsCallAlert(view, url, message, result) ? true : super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return onJsCallPrompt(view, url, message, defaultValue, result) ? true : super.onJsPrompt(view, url, message, defaultValue, result);
		}
	};

	public interface JsCallJavaInterface {

	}

	public abstract void initIntent(Intent intent);

	public abstract JsCallJavaInterface getJsCallJavaInterface();

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		// Message 0 comes from redirectNotFoundPage with the failing URL in obj; it shows the
		// error layout in place of the WebView and keeps the URL in mRetryURL.
		case 0 :
			mWebView.setVisibility(View.GONE);
			mErrorLay.setVisibility(View.VISIBLE);
			mRetryURL = (String) msg.obj;
			break;

		default :
			break;
		}
	}

	public String getPostData() {
		// Builds {"head":{appkey,version,sign,time},"body":{msg,device,ext}}. An exception stops
		// filling and returns what was attached so far: a failure while filling head gives "{}",
		// and one in body gives head only.
		JSONObject json = new JSONObject();
		try {
			// mTime is set before anything else, so getTime matches the head's time field.
			mTime = createTime();
			JSONObject head = new JSONObject();
			head.put(APPKEY, LorlarixServiceHelper.getInstants().getUback());
			head.put(VERSION, getVersion());
			head.put(SIGN, "");
			head.put(TIME, mTime);
			json.put(HEADER, head);

			JSONObject body = new JSONObject();
			JSONObject msg = getMSG();
			body.put(MSG, msg);
			JSONObject device = new JSONObject();
			device.put(OS, "android");
			device.put(OSVERSION, Build.VERSION.RELEASE);
			device.put(CHANNEL, "lorlarix");
			device.put(DEVICE_TYPE, Build.MODEL);
			// Build.VERSION.SDK is the API level in string form.
			device.put(SDK, Build.VERSION.SDK);
			body.put(DEVICE, device);
			JSONObject ext = getEXT();
			body.put(EXT, ext);
			json.put(BODY, body);

		} catch (Exception e) {
		}
		return json.toString();
	}

	public abstract JSONObject getMSG();

	public abstract JSONObject getEXT();

	public abstract String getInterfaceName();

	public abstract String getURL();

	public String getVersion() {
		return "1.0";
	}

	public String getRequestURL() {
		return REQUEST_URL;
	}

	private String createTime() {
		// Produces 14 digits, from year down to second, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		return time;
	}

	@Override
	public void onClick(View v) {
		// Only the error layout registers this listener in createView.
		if (v == mErrorLay) {
			finish();
		}
	}

	public boolean onJsCallConfirm(WebView view, String url, String message, JsResult result) {
		// These hooks return false by default, so the WebChromeClient falls back to its built-in
		// JavaScript dialogs.
		return false;
	}

	public boolean onJsCallAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onJsCallPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}

	protected void redirectNotFoundPage(String failingUrl) {
		// The default goes through the Handler, so the view changes run on the handler's thread;
		// subclasses can override it to handle errors differently.
		sendMessage(0, failingUrl);
	}
}
