/*
 * Drives the screens a player reaches after logging in: the float icon and its menu, the user
 * centre, the detail edits, the password change, feedback, the web page and its file input, plus
 * the server-info and login-check calls. Each test runs against a local account service started by
 * TestSupport, with player05 registered and logged in through NetClientImpl, and the service is
 * stopped after every test. Edits made on screen are confirmed by polling queryUser until the
 * service reports the new value, because the screens send them off the test thread. Shared
 * singletons (LorlarixServiceHelper, FloaticonMgr, iplatform) carry the login and the icon between
 * the helpers and the screens, so the setup order matters.
 */
package com.lorlarix.jianlong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlarix.TestSupport;
import com.lorlarix.iplatform.iplatform;
import com.lorlarix.jianlong.activity.UserCenterActivity;
import com.lorlarix.jianlong.activity.UserDetailActivity;
import com.lorlarix.jianlong.activity.UserFeedbackActivity;
import com.lorlarix.jianlong.activity.UserModifyActivity;
import com.lorlarix.jianlong.activity.WebViewActivity;
import com.lorlarix.jianlong.base.ServerCallBack;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.NetClientImpl;
import com.lorlarix.jianlong.util.FeedBackGroupAdapter;
import com.lorlarix.jianlong.util.LoginChecker;
import com.lorlarix.yaow.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** After a login as the SDK does it: float icon, user centre, detail, password, feedback, web page. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	private HttpServer service;
	/**
	 * The game activity that the float icon is attached to and that started activities are read
	 * from.
	 */
	private AppActivity game;

	/**
	 * Resets the app, starts the service, opens the login flow from the game activity, then
	 * registers and logs in player05 so later screens have a session.
	 */
	@Before
	public void logIn() throws Exception {
		TestSupport.resetApp();
		service = TestSupport.startAccountService();
		// The forum item of the float menu opens this URL, and the forum test compares the started
		// Intent's "path" extra with it.
		iplatform.openUrl = iplatform.loginUrl + "forum";
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		iplatform.getInstance(game).openLogin("game-token");
		// Takes the activity that openLogin started off the queue, so later getNextStartedActivity
		// calls see only what the test itself starts.
		shadowOf(game).getNextStartedActivity();
		LoginTest.register("player05", "secret5");
		// Status "0" marks a successful login here. The password test later expects "1" for a
		// rejected one.
		assertEquals("0", new NetClientImpl().login(new User("player05", "secret5")).getStatus());
		// Clearing the log limits GameLog.messages to entries written during the test itself.
		ShadowLog.clear();
	}

	/**
	 * Frees the service's port after each test, including tests that fail part way.
	 */
	@After
	public void stopService() {
		service.stop(0);
	}

	@Test
	public void floatIconOpensItsMenuMovesAndSnapsToAnEdge() throws Exception {
		LorlarixServiceHelper.getInstants().createFloatView(game);
		// Waits until the icon has been laid out with a width, since the tap and drag coordinates
		// below are worked out from its size.
		TestSupport.waitFor("float icon", () -> floatIcon() != null && floatIcon().getWidth() > 0);
		View layout = floatIcon();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layout.getLayoutParams();
		int screenWidth = game.getWindowManager().getDefaultDisplay().getWidth();
		// The icon starts at the left edge, halfway down the screen.
		assertEquals(0, lp.x);
		assertEquals(game.getWindowManager().getDefaultDisplay().getHeight() / 2, lp.y);
		FloaticonMgr icons = FloaticonMgr.instance;
		View logo = layout.findViewById(R.id.jur_logo);

		// A down and up at the icon's centre opens the menu, and no move comes between the two
		// events.
		tap(logo, layout.getWidth() / 2, lp.y + layout.getHeight() / 2);
		assertTrue(icons.mPopupWindow.isShowing());
		// Image 03 is the forum entry, the same slot whose label ScreensTest checks against the
		// forum string.
		icons.mPopupWindow.getContentView().findViewById(R.id.jur_image_03).performClick();
		TestSupport.waitFor("forum", () -> !icons.mPopupWindow.isShowing());
		Intent forum = shadowOf(game).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals(iplatform.openUrl, forum.getStringExtra("path"));

		// The menu closed after the forum click, so it is tapped open again before the personal
		// entry is clicked.
		tap(logo, layout.getWidth() / 2, lp.y + layout.getHeight() / 2);
		icons.mPopupWindow.getContentView().findViewById(R.id.jur_image_01).performClick();
		TestSupport.waitFor("personal", () -> !icons.mPopupWindow.isShowing());
		assertEquals(UserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// The drag uses one timestamp for every event, so only the positions and actions matter.
		long t = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, layout.getWidth() / 2, lp.y + layout.getHeight() / 2, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, screenWidth - 40, 100, 0));
		// While dragging, the icon is centred on the finger. For example, with a 480-wide screen
		// and a 60-wide icon, a move to x 440 sets lp.x to 440 - 30 = 410.
		assertEquals(screenWidth - 40 - layout.getWidth() / 2, lp.x);
		assertEquals(100 - layout.getHeight() / 2, lp.y);
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, screenWidth - 40, 100, 0));
		// On release near the right side the icon snaps to x equal to the screen width, and the
		// drag leaves the menu closed.
		assertEquals(screenWidth, lp.x);
		assertFalse(icons.mPopupWindow.isShowing());

		LorlarixServiceHelper.getInstants().removeFloatView(game);
		TestSupport.waitFor("float icon removed", () -> floatIcon() == null);
	}

	/**
	 * The centre shows the logged-in name, starts one activity per row, offers two header choices,
	 * and logs out with a user change.
	 */
	@Test
	public void userCentreShowsTheNameOpensItsRowsAndChangesUser() throws Exception {
		LorlarixServiceHelper.getInstants().createFloatView(game);
		TestSupport.waitFor("float icon", () -> floatIcon() != null);
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals("player05", ((TextView) centre.findViewById(R.id.txt_nick)).getText().toString());

		// Pairs each row's view id with the activity class its click must start.
		Object[][] rows = { { R.id.layout_view_user, UserDetailActivity.class }, { R.id.layout_modifyPwd, UserModifyActivity.class },
				{ R.id.layout_feedback, UserFeedbackActivity.class } };
		for (Object[] row : rows) {
			centre.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		centre.findViewById(R.id.img_header).performClick();
		AlertDialog header = ShadowAlertDialog.getLatestAlertDialog();
		// The header dialog puts camera capture on the neutral button and the gallery on the
		// negative one.
		assertEquals("拍照", header.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("从相册选择", header.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// Logging out finishes the centre, logs "changeUser!" under the com.lorlarix tag, and
		// removes the float icon.
		centre.findViewById(R.id.layout_logout).performClick();
		assertTrue(centre.isFinishing());
		assertTrue(GameLog.messages().contains("changeUser!"));
		TestSupport.waitFor("float icon removed", () -> floatIcon() == null);
	}

	/**
	 * Follows the gallery path: a pick Intent, then a crop Intent, then the cropped bitmap stored
	 * on the helper.
	 */
	@Test
	public void headerPickedFromTheGalleryIsCroppedAndShown() {
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		centre.findViewById(R.id.img_header).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog click is handled through the main looper, so it is idled before the started
		// activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Handing back a content Uri for the pick makes the screen start the crop action at once,
		// for a result.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(180, 180, android.graphics.Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra, and the helper keeps that same
		// instance as the header.
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(photo, LorlarixServiceHelper.getInstants().getmBmpHeader());
	}

	/**
	 * Sets an email through the service first, so the detail screen has a loaded value to show
	 * once its user_info request answers.
	 */
	@Test
	public void userDetailShowsTheAccountAndSendsEachEdit() throws Exception {
		User mail = user();
		mail.setEmail("p5@example.com");
		assertEquals("0", new NetClientImpl().modifyUser(mail).getStatus());
		final UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		TestSupport.waitFor("user_info", () -> "p5@example.com".equals(text(detail, R.id.txt_email)));

		// Each edit row opens a dialog titled with the field's name. Its text is then sent to the
		// service, and the test polls until queryUser returns it.
		editText(detail, R.id.layout_nick, "昵称", "Hero");
		TestSupport.waitFor("nickname", () -> "Hero".equals(query().getNickname()));
		editText(detail, R.id.layout_phone, "手机", "13800000000");
		TestSupport.waitFor("phone", () -> "13800000000".equals(query().getMobile()));
		editText(detail, R.id.layout_email, "邮箱", "hero@example.com");
		TestSupport.waitFor("email", () -> "hero@example.com".equals(query().getEmail()));
		// The later edits have not overwritten the nickname.
		assertEquals("Hero", query().getNickname());

		detail.findViewById(R.id.layout_sex).performClick();
		// The negative button chooses the second option, which the screen shows as "女" and the
		// service stores as gender "2".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("女", text(detail, R.id.txt_sex));
		TestSupport.waitFor("gender", () -> "2".equals(query().getGender()));

		detail.findViewById(R.id.layout_birthday).performClick();
		AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) birthday.findViewById(R.id.datepicker_dp)).updateDate(1990, 4, 6);
		birthday.findViewById(R.id.btn_ok).performClick();
		TestSupport.waitFor("birthday", () -> "1990-5-6".equals(query().getBirthday()));
		assertEquals("1990-5-6", text(detail, R.id.txt_birthday));
	}

	/**
	 * Each rejected row breaks one input rule (empty old password, five-character old password,
	 * empty new password, thirteen-character new password, empty confirmation, mismatched
	 * confirmation) and must raise exactly one toast before anything is sent.
	 */
	@Test
	public void modifyPasswordChecksEachRuleThenChangesIt() throws Exception {
		final UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class).setup().get();
		String[][] rejected = { { "", "newpass1", "newpass1" }, { "12345", "newpass1", "newpass1" }, { "secret5", "", "newpass1" },
				{ "secret5", "1234567890123", "x" }, { "secret5", "newpass1", "" }, { "secret5", "newpass1", "newpass2" } };
		for (String[] r : rejected) {
			int toasts = ShadowToast.shownToastCount();
			fillPasswords(modify, r);
			// This count is checked straight after the click with no waiting, so these rules must
			// be checked before any request is sent.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}

		final int toasts = ShadowToast.shownToastCount();
		// A wrong old password passes the local checks, but the service refuses it. The screen
		// then shows one toast and stays open.
		fillPasswords(modify, new String[] { "wrong55", "newpass1", "newpass1" });
		TestSupport.waitFor("failure toast", () -> ShadowToast.shownToastCount() == toasts + 1);
		assertFalse(modify.isFinishing());

		fillPasswords(modify, new String[] { "secret5", "newpass1", "newpass1" });
		TestSupport.waitFor("changed", modify::isFinishing);
		// After the change the old password is refused with status "1" and the new one accepted
		// with "0".
		assertEquals("1", new NetClientImpl().login(new User("player05", "secret5")).getStatus());
		assertEquals("0", new NetClientImpl().login(new User("player05", "newpass1")).getStatus());
	}

	/**
	 * Picks a problem type from the popup, is refused for a short description, then sends a longer
	 * one and closes.
	 */
	@Test
	public void feedbackTakesATypeAndADescriptionOfTenCharacters() throws Exception {
		final UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.jur_fb_problem_type_layout).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.jur_feedback_list);
		// Clicking list position 2 copies args[2] into the type field on the screen.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(FeedBackGroupAdapter.args[2], text(feedback, R.id.jur_fb_problem_type));

		((EditText) feedback.findViewById(R.id.jur_my_phone)).setText("13800000000");
		((EditText) feedback.findViewById(R.id.jur_fb_problem)).setText("too short");
		// "too short" has nine characters, one fewer than the test name's ten, so the submit
		// raises a toast and nothing is sent.
		int toasts = ShadowToast.shownToastCount();
		feedback.findViewById(R.id.jur_feedback_submit).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		((EditText) feedback.findViewById(R.id.jur_fb_problem)).setText("The game stops at level three.");
		feedback.findViewById(R.id.jur_feedback_submit).performClick();
		// The longer description is sent, and the screen finishes once the request completes.
		TestSupport.waitFor("sent", feedback::isFinishing);
	}

	/**
	 * Back steps the web view back while it can. On the page the screen started with it closes the
	 * screen, and a load error swaps the page for a clickable error layout.
	 */
	@Test
	public void webPageStepsBackThenClosesAndShowsLoadErrors() {
		Intent intent = new Intent(game, WebViewActivity.class).putExtra("path", iplatform.openUrl);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		// The client is told the start URL began loading, so later Back presses can compare the
		// current page with it.
		shadowOf(view).getWebViewClient().onPageStarted(view, iplatform.openUrl, null);
		view.loadUrl(iplatform.openUrl + "/topic");
		shadowOf(view).setCanGoBack(true);

		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With history available and a page other than the start one showing, Back calls goBack
		// once and keeps the screen open.
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		view.loadUrl(iplatform.openUrl);
		// Back on the start page finishes the screen even though canGoBack is still true.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());

		WebViewActivity failing = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView failingView = (WebView) failing.findViewById(R.id.webView);
		// A load error is reported through the client, and the error layout appears only after the
		// main looper has run the posted change.
		shadowOf(failingView).getWebViewClient().onReceivedError(failingView, -2, "unreachable", iplatform.openUrl);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View error = failing.findViewById(R.id.errorLay);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, failingView.getVisibility());
		// Clicking the error layout closes the screen.
		error.performClick();
		assertTrue(failing.isFinishing());
	}

	/**
	 * Offers the page's file input three gallery picks and expects only the readable image to
	 * reach the callback.
	 */
	@Test
	public void webPageFileInputGetsThePickedImageAndNoOtherFile() {
		// Registers the Gallery provider under the "gallery" authority, so the content Uris below
		// resolve through it.
		ContentProviderController.of(new Gallery()).create("gallery");
		Intent intent = new Intent(game, WebViewActivity.class).putExtra("path", iplatform.openUrl);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		for (String file : new String[] { "header.png", "notes.txt", "removed.png" }) {
			// The slot starts as Uri.EMPTY, so a null afterwards shows the callback was called
			// with null rather than never called.
			final Uri[] received = { Uri.EMPTY };
			((WebViewActivity.MyWebChromeClient) shadowOf(view).getWebChromeClient()).openFileChooser(uri -> received[0] = uri, "image/*");
			shadowOf(android.os.Looper.getMainLooper()).idle();

			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("拍照", shadowOf(choice).getItems()[0]);
			// Item 1 of the choice dialog, the one after the camera entry, starts a chooser Intent
			// for a result.
			shadowOf(choice).clickOnItem(1);
			Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Uri picked = Uri.parse("content://gallery/" + file);
			shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			// header.png resolves to an image path and is passed back unchanged. notes.txt is not
			// an image, and removed.png has no row in the provider, so both give null.
			assertEquals(file.equals("header.png") ? picked : null, received[0]);
		}
		// One of the refused picks leaves this toast as the latest one shown.
		assertEquals("只能上传图片", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * While the service runs, the helper and LoginChecker return its answers. Once it stops, each
	 * NetClientImpl call returns null and LoginChecker returns an empty string.
	 */
	@Test
	public void serverInfoAndLoginCheckerAnswerFromTheServiceAndNullWithoutIt() {
		final String[] info = new String[3];
		// The callback has filled the array by the time getServerInfo returns, so the values can
		// be checked straight after the call.
		LorlarixServiceHelper.getInstants().getServerInfo("1", new ServerCallBack() {
			public void serverInfo(String fip, String aip, String token) {
				info[0] = fip;
				info[1] = aip;
				info[2] = token;
			}
		});
		assertEquals("127.0.0.1-9263", info[0]);
		assertEquals("127.0.0.1-4100", info[1]);
		assertEquals("server-token", info[2]);

		assertEquals("1", new LoginChecker("player05").getUser());

		// Stopping the service here makes every request that follows fail to connect.
		service.stop(0);
		assertNull(new NetClientImpl().register(new User("player06", "secret6")));
		assertNull(new NetClientImpl().getServer());
		assertEquals("", new LoginChecker("player05").getUser());
		assertNull(new NetClientImpl().modifyUser(user()));
		assertNull(new NetClientImpl().queryUser(user()));
	}

	/** A gallery whose content Uris name a file of the same name under /sdcard/DCIM. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor files = new MatrixCursor(projection);
			if (!uri.getLastPathSegment().startsWith("removed")) {
				files.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() });
			}
			return files;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Sends a down and an up at the same point and time, which counts as a tap rather than a drag.
	 */
	private static void tap(View logo, int x, int y) {
		long t = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Searches the views Robolectric's window manager holds for one containing both the logo and
	 * txt0. It returns null when there is none, which is how the tests detect that the icon was
	 * removed.
	 */
	private View floatIcon() {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
		for (View v : views) {
			if (v.findViewById(R.id.jur_logo) != null && v.findViewById(R.id.txt0) != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Opens the edit dialog for a row, checks its title, types the value into the dialog's
	 * EditText view and confirms it with the positive button.
	 */
	private static void editText(Activity detail, int row, String title, String value) {
		detail.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Fills the old, new and confirmation fields in that order, then submits.
	 */
	private static void fillPasswords(Activity modify, String[] p) {
		((EditText) modify.findViewById(R.id.oldPwd_et)).setText(p[0]);
		((EditText) modify.findViewById(R.id.newPwd_et)).setText(p[1]);
		((EditText) modify.findViewById(R.id.confirmPwd_et)).setText(p[2]);
		modify.findViewById(R.id.submit).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A User carrying only the token from the helper's current callback, which is enough for the
	 * service to find the logged-in account.
	 */
	private static User user() {
		User u = new User();
		u.setToken(LorlarixServiceHelper.getInstants().getUback().getToken());
		return u;
	}

	/**
	 * Reads the account as the service stores it now, and the edit tests poll on this.
	 */
	private static User query() {
		return new NetClientImpl().queryUser(user());
	}

	/** What iplatform's listener logged. */
	static class GameLog {
		/**
		 * Collects the messages logged under the com.lorlarix tag since the last ShadowLog.clear.
		 */
		static List<String> messages() {
			List<String> out = new java.util.ArrayList<String>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.lorlarix")) {
				out.add(item.msg);
			}
			return out;
		}
	}
}
