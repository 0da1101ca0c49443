/*
 * Drives the SDK's login flows under Robolectric against an HTTP account service on localhost.
 * Each test resets the app's static state, starts the service and the game activity, then clicks
 * through screens and checks toasts, started activities, the saved-users file and the success log.
 * The app's background threads post to the main looper, so any assertion after a click goes
 * through TestSupport.waitFor or clickAndAwaitItsTask. The helpers at the end register accounts
 * directly through NetClientImpl and read results back from config.xml and ShadowLog.
 */
package com.lorlarix.jianlong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlarix.TestSupport;
import com.lorlarix.iplatform.iplatform;
import com.lorlarix.jianlong.activity.LoginService;
import com.lorlarix.jianlong.activity.LorlarixActivity;
import com.lorlarix.jianlong.activity.LorlarixRegisterActivity;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.NetClientImpl;
import com.lorlarix.jianlong.util.LoginWaitThread;
import com.lorlarix.jianlong.util.PushService;
import com.lorlarix.jianlong.util.UserConfigStore;
import com.lorlarix.yaow.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, one-key register and auto-login against the stand-in account service. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private HttpServer service;
	private AppActivity game;

	@Before
	public void startGameAndService() throws Exception {
		// Reset must come first: singletons kept in statics would otherwise carry the previous
		// test's Context and users.
		TestSupport.resetApp();
		service = TestSupport.startAccountService();
		// The service gets a new free port on each run, so the helper's URL is pointed at it
		// afresh.
		LorlarixServiceHelper.getInstants().setLoginUrl(iplatform.loginUrl);
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Cleared so that successes() counts only the onSuccess lines this test causes.
		ShadowLog.clear();
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	@Test
	public void openLoginWithNoReadableSavedUserOpensTheLoginScreen() throws Exception {
		TestSupport.writeUnreadableSavedUsers();
		iplatform.getInstance(game).openLogin("game-token");

		assertEquals(LorlarixActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(iplatform.loginUrl, LorlarixServiceHelper.getInstants().getLoginUrl());
		assertEquals("game-token", LorlarixServiceHelper.token);
		assertEquals("yaow_app", LorlarixServiceHelper.getInstants().getUser().getAppid());
		assertNotNull(LorlarixServiceHelper.getInstants().getDevice(game));
		assertEquals(PushService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loginAsARegisteredUserSavesItClosesTheScreensAndReportsTheToken() throws Exception {
		register("player01", "secret1");
		final LorlarixActivity login = openLoginScreen();

		type(login, "player01", "secret1");
		// Ticking jur_check makes the saved entry carry autoLogin true, which the assertion below
		// expects.
		login.findViewById(R.id.jur_check).performClick();
		login.findViewById(R.id.jur_login_btn).performClick();
		// Waits for both because the screen closing and the success log line arrive in separate
		// steps.
		TestSupport.waitFor("login", () -> login.isFinishing() && !successes().isEmpty());

		assertTrue(savedUsers().contains("\"username\":\"player01\",\"password\":\"secret1\",\"autoLogin\":true"));
		// Users are saved under the app's files directory, never on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.lorlarix.jl").exists());
		String token = LorlarixServiceHelper.getInstants().getUback().getToken();
		assertNotNull(token);
		// The success log line has the form "onSuccess! code:1 token:<token>", using the token
		// from the service's reply.
		assertEquals("onSuccess! code:1 token:" + token, successes().get(0));
	}

	@Test
	public void rejectedLoginsToastAndKeepTheScreen() throws Exception {
		register("player01", "secret1");
		LorlarixActivity login = openLoginScreen();

		// Both fields empty is rejected locally with USERMSG, before any request is sent.
		login.findViewById(R.id.jur_login_btn).performClick();
		assertEquals(Msg.USERMSG, ShadowToast.getTextOfLatestToast());

		type(login, "player01", "secret1");
		login.findViewById(R.id.jur_remove_name).performClick();
		login.findViewById(R.id.jur_remove_pwd).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.jur_user_text)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.jur_pwd_text)).getText().toString());

		// A wrong password reaches the service; its info text is toasted and the screen stays
		// open.
		type(login, "player01", "wrong-pass");
		login.findViewById(R.id.jur_login_btn).performClick();
		TestSupport.waitFor("the server's info", () -> "用户名或者密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// With the service stopped the request fails: the screen stays, config.xml is never
		// written, and nothing is logged as success.
		service.stop(0);
		type(login, "player01", "secret1");
		clickAndAwaitItsTask(login.findViewById(R.id.jur_login_btn));
		assertFalse(login.isFinishing());
		assertEquals("", savedUsers());
		assertTrue(successes().isEmpty());
	}

	@Test
	public void registerChecksTheConfirmLogsANewNameInAndATakenNameReopensRegister() throws Exception {
		iplatform.getInstance(game).openLogin("game-token");
		final Activity register = Robolectric.buildActivity(LorlarixRegisterActivity.class).setup().get();
		fillRegister(register, "newbie01");
		((EditText) register.findViewById(R.id.jur_pwd_regconfirm_text)).setText("secret8");
		register.findViewById(R.id.jur_reg_ok).performClick();
		TestSupport.waitFor("the confirm check", () -> Msg.USERERROREL.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());

		((EditText) register.findViewById(R.id.jur_pwd_regconfirm_text)).setText("secret9");
		register.findViewById(R.id.jur_reg_ok).performClick();
		TestSupport.waitFor("register and login", () -> register.isFinishing() && !successes().isEmpty());
		TestSupport.waitFor("saved user", () -> savedUsers().contains("\"username\":\"newbie01\""));

		// Registering the same name again toasts the service's info and reopens the register
		// screen, while the success count stays at one.
		final Activity again = Robolectric.buildActivity(LorlarixRegisterActivity.class).setup().get();
		fillRegister(again, "newbie01");
		again.findViewById(R.id.jur_reg_ok).performClick();
		TestSupport.waitFor("the server's info", () -> "用户已经存在".equals(ShadowToast.getTextOfLatestToast()));
		// Read from the application because this register activity was built directly, not started
		// by the game.
		Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LorlarixRegisterActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals(1, successes().size());
	}

	@Test
	public void registerWithNoReplyKeepsItsScreenAndSavesNothing() throws Exception {
		iplatform.getInstance(game).openLogin("game-token");
		// Stopped before register, so its AsyncTask finds no reply.
		service.stop(0);
		Activity register = Robolectric.buildActivity(LorlarixRegisterActivity.class).setup().get();
		fillRegister(register, "newbie02");
		clickAndAwaitItsTask(register.findViewById(R.id.jur_reg_ok));
		assertFalse(register.isFinishing());
		assertEquals("", savedUsers());
	}

	@Test
	public void oneKeyRegisterOpensLoginServiceWhoseAccountLogsIn() throws Exception {
		final LorlarixActivity login = openLoginScreen();
		// The one-key button generates the account and starts LoginService with it, which may
		// happen after the click returns.
		login.findViewById(R.id.jur_onekey_btn).performClick();
		final Intent[] started = new Intent[1];
		TestSupport.waitFor("LoginService", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(LoginService.class.getName(), started[0].getComponent().getClassName());

		LoginService oneKey = Robolectric.buildActivity(LoginService.class, started[0]).setup().get();
		String name = ((EditText) oneKey.findViewById(R.id.jur_user_onereg_text)).getText().toString();
		// Matches the name shape Helper.getUser produces: a letter followed by 8 digits.
		assertTrue(name.matches("[a-z]\\d{8}"));
		EditText pass = (EditText) oneKey.findViewById(R.id.jur_pwd_onereg_text);
		String generated = pass.getText().toString();
		// An emptied password is rejected locally with PASSMSG; restoring the generated one lets
		// the login go through.
		pass.setText("");
		oneKey.findViewById(R.id.jur_onekey_register).performClick();
		assertEquals(Msg.PASSMSG, ShadowToast.getTextOfLatestToast());
		pass.setText(generated);
		oneKey.findViewById(R.id.jur_onekey_register).performClick();
		TestSupport.waitFor("login", () -> !successes().isEmpty());
		assertTrue(savedUsers().contains("\"username\":\"" + name + "\""));
	}

	@Test
	public void autoLoginShowsTheOverlayWithTheNameAndRemovesItOnceLoggedIn() throws Exception {
		register("player02", "secret2");
		openLoginWithASavedAutoLoginUser();
		// Auto-login shows an overlay on the game activity with the saved name while the request
		// runs.
		TextView name = (TextView) game.findViewById(R.id.dk_user_auto_login_name);
		assertEquals("player02", name.getText().toString());

		// After a successful auto-login the overlay is removed and no login screen is started.
		TestSupport.waitFor("auto login", () -> !successes().isEmpty() && game.findViewById(R.id.dk_user_auto_login_name) == null);
		assertNull(shadowOf(game).getNextStartedActivity());

		service.stop(0); // a second auto-login that gets no reply opens the login screen once it times out
		iplatform.getInstance(game).openLogin("game-token");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(game.findViewById(R.id.dk_user_auto_login_name));
		// Joins the LoginWaitThread so its wait for a reply runs out, then idles the looper to
		// deliver the fallback.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof LoginWaitThread) {
				t.join(20000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LorlarixActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoLoginOverlayButtonOpensTheLoginScreenInstead() throws Exception {
		openLoginWithASavedAutoLoginUser();
		// The overlay's button drops the overlay and opens the login screen instead.
		game.findViewById(R.id.dk_user_auto_login_btn).performClick();

		assertNull(game.findViewById(R.id.dk_user_auto_login_name));
		assertEquals(LorlarixActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedUserPopupFillsThePickAndDeletesARow() throws Exception {
		// The store gets the Context and loads the existing users before saving, so the two saves
		// add to what it read.
		UserConfigStore.getInstant(game);
		UserConfigStore.readUsers();
		User first = new User("player03", "secret3");
		first.setAutoLogin(true);
		UserConfigStore.saveUser(first, "i");
		UserConfigStore.saveUser(new User("player04", "secret4"), "i");
		LorlarixActivity login = Robolectric.buildActivity(LorlarixActivity.class).setup().get();

		login.findViewById(R.id.jur_check_user).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvGroup);
		assertEquals(2, list.getAdapter().getCount());
		// Picking row 0 fills name and password and sets the checkbox from that user's autoLogin.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("player03", ((EditText) login.findViewById(R.id.jur_user_text)).getText().toString());
		assertEquals("secret3", ((EditText) login.findViewById(R.id.jur_pwd_text)).getText().toString());
		assertTrue(((android.widget.CheckBox) login.findViewById(R.id.jur_check)).isChecked());

		// The row's clear button deletes only that user from config.xml.
		list.getAdapter().getView(0, null, list).findViewById(R.id.groupClear).performClick();
		assertFalse(savedUsers().contains("player03"));
		assertTrue(savedUsers().contains("player04"));
	}

	/**
	 * Saves an auto-login user, then opens login and idles the looper so the overlay is in place
	 * on return.
	 */
	private void openLoginWithASavedAutoLoginUser() throws Exception {
		User saved = new User("player02", "secret2");
		saved.setAutoLogin(true);
		UserConfigStore.getInstant(game);
		UserConfigStore.readUsers();
		UserConfigStore.saveUser(saved, "i");
		iplatform.getInstance(game).openLogin("game-token");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LorlarixActivity openLoginScreen() {
		iplatform.getInstance(game).openLogin("game-token");
		// Robolectric only records the start, so the activity is built from the recorded intent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(LorlarixActivity.class, intent).setup().get();
	}

	/** Clicks a button that starts an AsyncTask, and runs the task's answer on the main looper. */
	private static void clickAndAwaitItsTask(View button) throws InterruptedException {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Snapshot of finished AsyncTasks; a higher count later means this click's task has run.
		final long done = pool.getCompletedTaskCount();
		button.performClick();
		TestSupport.waitFor("the task", () -> pool.getCompletedTaskCount() > done);
		// Delivers the task's result, which is posted back to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity login, String name, String pass) {
		((EditText) login.findViewById(R.id.jur_user_text)).setText(name);
		((EditText) login.findViewById(R.id.jur_pwd_text)).setText(pass);
	}

	private static void fillRegister(Activity register, String name) {
		((EditText) register.findViewById(R.id.jur_user_reg_text)).setText(name);
		((EditText) register.findViewById(R.id.jur_pwd_reg_text)).setText("secret9");
		((EditText) register.findViewById(R.id.jur_pwd_regconfirm_text)).setText("secret9");
		((EditText) register.findViewById(R.id.jur_email_text)).setText("newbie@example.com");
	}

	static void register(String name, String pass) {
		// A status of "0" means the service accepted the registration.
		assertEquals("0", new NetClientImpl().register(new User(name, pass, "yaow_app", "yaow_key")).getStatus());
	}

	static String savedUsers() {
		try {
			File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.lorlarix.jl/preference/config.xml");
			// "" when the file is absent, so tests can assert that nothing was saved.
			return config.exists() ? new String(Files.readAllBytes(config.toPath()), "UTF-8") : "";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static List<String> successes() {
		List<String> out = new ArrayList<String>();
		// Only lines logged under "com.lorlarix" that begin with "onSuccess!" count as a login
		// reported to the game.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.lorlarix")) {
			if (item.msg.startsWith("onSuccess!")) {
				out.add(item.msg);
			}
		}
		return out;
	}
}
