/*
 * Robolectric tests of the static calls the engine makes into AppActivity and iplatform: login,
 * payment, the back-key and version dialogs, device and network queries, the connectivity listener
 * and the cocos2dx device-info helpers. Each test resets app state with TestSupport.resetApp and
 * builds a fresh AppActivity first. Results are read from shadows: toasts, dialogs, started
 * activities, the LoginResult arguments recorded by Cocos2dxHelper, and ShadowLog lines that
 * messages() gathers per tag.
 */
package com.lorlarix.yaow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorlarix.TestSupport;
import com.lorlarix.iplatform.iplatform;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxDeviceInfo;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.DeviceUuidFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The calls the game's engine makes into AppActivity and iplatform, and the device queries. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	private AppActivity activity;

	@Before
	public void startGame() throws Exception {
		TestSupport.resetApp();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void guestLoginReportsToTheEngine() {
		// A guest login must return false and must store the game's token in AppActivity.tokens.
		assertFalse(AppActivity.openLogin("game-token"));

		assertEquals("game-token", AppActivity.tokens);
		// The engine must get result 1, account "0", the device's unique id as its token, and the
		// two ip-port strings exactly as written here.
		assertArrayEquals(new Object[] { 1, "0", AppActivity.getUniqueID(activity), "203.0.113.39-9263", "203.0.113.39-4100" },
				Cocos2dxHelper.lastLoginResult);
	}

	@Test
	public void paymentToastsRequestSuccess() {
		AppActivity.OpenPayment(600, 1, 2, "role", "order-1", "info", "");
		// The toast is posted to the main looper, so it shows only after idle.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Request Success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyOpensTheExitDialogUnlessTheWebViewIsShown() {
		LuaGLSurfaceView game = (LuaGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The static field may still hold a view from an earlier test; null means no page is
		// shown.
		AppActivity.webView = null;
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出游戏吗？", shadowOf(exit).getTitle());
		assertEquals("确定", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());

		WebView web = new WebView(activity);
		activity.addContentView(web, new FrameLayout.LayoutParams(100, 100));
		AppActivity.webView = web;
		// With a page shown, the MENU key must be consumed, the web view detached from its parent
		// and isView cleared.
		iplatform.isView = true;
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertNull(web.getParent());
		assertFalse(iplatform.isView);
		// Cleared so this static view does not reach later tests.
		AppActivity.webView = null;
	}

	@Test
	public void versionErrorShowsADialogThatStays() {
		AppActivity.versionError();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏版本错误，请重新下载", shadowOf(dialog).getMessage());
		// Not cancelable, so back cannot close it; only its button is left.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void queriesAnswerFromTheDevice() {
		assertEquals(1001, AppActivity.getChannelId());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network must give -1, and a Wi-Fi network must give TYPE_WIFI.
		assertEquals(-1, AppActivity.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, AppActivity.getNetworkType());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted external storage must give null rather than a path.
		assertNull(AppActivity.getSDCardPath());

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		String id = AppActivity.getUniqueID(activity);
		// Two calls must agree, and the id must be the name-based UUID of the ANDROID_ID bytes.
		assertEquals(id, AppActivity.getUniqueID(activity));
		assertEquals(UUID.nameUUIDFromBytes("0123456789abcdef".getBytes()).toString(), id);
		// The emulator's well-known ANDROID_ID counts as none: the id comes from the build instead.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString(), AppActivity.getUniqueID(activity));

		AppActivity.openBrowser("http://127.0.0.1/news");
		// The URL must be opened with an ACTION_VIEW intent that carries it unchanged as its data.
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1/news", browse.getDataString());
	}

	@Test
	public void networkListenerLogsConnectivityChanges() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is down and mobile is up; the listener must log exactly one line, "mobile
		// connected", under the org.cocos2dx.cpp tag.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Cleared so only the lines logged for this broadcast are compared.
		ShadowLog.clear();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("mobile connected"), messages("org.cocos2dx.cpp"));
	}

	@Test
	public void deviceInfoSnapshotsTheDevice() {
		// Granted before the info object is built and the country codes are read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimCountryIso("fr");
		shadowOf(phone).setNetworkCountryIso("de");
		Cocos2dxDeviceInfo info = new Cocos2dxDeviceInfo(activity);

		assertEquals("Android", info.getmSystemName());
		assertEquals(android.os.Build.VERSION.RELEASE + "(35)", info.getmSystemVersion());
		assertTrue(Cocos2dxDeviceInfo.getMemorySize() > 0);
		assertTrue(Cocos2dxDeviceInfo.getScreensize().x > 0);
		// The type stays unknown until the shadow reports one; LTE must then map to
		// cellnetwork_type_lte.
		assertEquals(Cocos2dxDeviceInfo.cellnetwork_type_unknown, Cocos2dxDeviceInfo.getCellNetworkType());
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(Cocos2dxDeviceInfo.cellnetwork_type_lte, Cocos2dxDeviceInfo.getCellNetworkType());
		assertEquals("fr", info.getmSimCountryCode());
		assertEquals("de", Cocos2dxDeviceInfo.getNetCountrycode());
		UUID uuid = new DeviceUuidFactory(activity).getDeviceUuid();
		// DeviceUuidFactory must yield the same id as getUniqueID, and the MAC address string must
		// end with it.
		assertEquals(AppActivity.getUniqueID(activity), uuid.toString());
		assertTrue(Cocos2dxDeviceInfo.getMacAddress(activity).endsWith(uuid.toString()));
	}

	@Test
	public void platformCallsLogAndFollowTheLatestContext() {
		ShadowLog.clear();
		iplatform.openPayment(1, 2, 3, "role", "order", "info", "");
		iplatform.showAccountInfo();
		iplatform.noticePlatform(1, "event");
		iplatform.share(1, "content", "");
		iplatform.showAd(1);
		iplatform.hideAd();
		// Each call must log its name followed by "!" under com.lorlarix, in call order, with
		// nothing else under that tag in between.
		assertEquals(List.of("openPayment!", "showAccountInfo!", "noticePlatform!", "share!", "showAd!", "hideAd!"),
				messages("com.lorlarix"));

		AppActivity other = Robolectric.buildActivity(AppActivity.class).setup().get();
		// A second activity must get an iplatform instance equal to the first one's.
		assertEquals(iplatform.getInstance(activity), iplatform.getInstance(other));
		iplatform.removeAllPush();
		// Checked with contains, so other lines logged under the tag do not fail it.
		assertTrue(messages("com.lorlarix").contains("removeAllPush!"));
	}

	/**
	 * Message texts logged under one tag, in the order ShadowLog holds them.
	 */
	static List<String> messages(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}
}
