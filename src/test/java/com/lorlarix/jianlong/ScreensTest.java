/*
 * Opens each SDK screen under Robolectric and checks that the views its code looks up exist with
 * the expected widget types, then clicks the rows and icons that open popups and dialogs and
 * checks those as well. Before every test, reset resets the app through TestSupport and puts a
 * fresh user callback on the shared LorlarixServiceHelper singleton, because the screens are built
 * without any login. Popups and dialogs are taken as the latest ones the shadows recorded, so each
 * check has to come straight after the click that opened it. The float icon test polls, because
 * the icon and its menu appear only after createFloatView returns.
 */
package com.lorlarix.jianlong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.lorlarix.TestSupport;
import com.lorlarix.jianlong.activity.LoginService;
import com.lorlarix.jianlong.activity.LorlarixActivity;
import com.lorlarix.jianlong.activity.LorlarixRegisterActivity;
import com.lorlarix.jianlong.activity.UserCenterActivity;
import com.lorlarix.jianlong.activity.UserDetailActivity;
import com.lorlarix.jianlong.activity.UserFeedbackActivity;
import com.lorlarix.jianlong.activity.UserModifyActivity;
import com.lorlarix.jianlong.activity.WebViewActivity;
import com.lorlarix.jianlong.entity.UserCallBack;
import com.lorlarix.jianlong.util.FeedBackGroupAdapter;
import com.lorlarix.jianlong.util.LoginAutoActivity;
import com.lorlarix.jianlong.util.UserConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Every SDK screen opens with the controls that its code binds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Runs before each test so that no state left by an earlier screen, such as a float icon,
	 * saved users or a popup, leaks into the next one. The callback is replaced each time rather
	 * than kept from one test to the next.
	 */
	@Before
	public void reset() throws Exception {
		TestSupport.resetApp();
		LorlarixServiceHelper.getInstants().setUback(new UserCallBack("session"));
	}

	@Test
	public void loginScreenAndItsSavedUserPopup() throws Exception {
		// The login screen must still build, and its saved-user popup still open, after
		// TestSupport.writeUnreadableSavedUsers has run.
		TestSupport.writeUnreadableSavedUsers();
		LorlarixActivity login = Robolectric.buildActivity(LorlarixActivity.class).setup().get();
		((EditText) login.findViewById(R.id.jur_user_text)).setText("p");
		// The login, register and one-key buttons are all ImageButtons, so a layout change to a
		// plain Button would fail here.
		for (int id : new int[] { R.id.jur_login_btn, R.id.jur_reg_btn, R.id.jur_onekey_btn }) {
			assertTrue(login.findViewById(id) instanceof ImageButton);
		}
		assertTrue(login.findViewById(R.id.jur_check) instanceof CheckBox);
		assertTrue(login.findViewById(R.id.jur_user_text) instanceof EditText);
		assertTrue(login.findViewById(R.id.jur_pwd_text) instanceof EditText);
		for (int id : new int[] { R.id.jur_forget_pwd, R.id.jur_check_user, R.id.jur_remove_name, R.id.jur_remove_pwd }) {
			assertTrue(login.findViewById(id) instanceof ImageView);
		}

		// Clicking the check-user icon shows the saved-user popup, which the application shadow
		// records as its latest popup window.
		login.findViewById(R.id.jur_check_user).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(R.id.lvGroup) instanceof ListView);
		// The row layout is inflated on its own, so its two views are checked whether or not the
		// popup list holds any rows.
		View row = View.inflate(login, R.layout.jur_select_text, null);
		assertTrue(row.findViewById(R.id.groupItem) instanceof TextView);
		assertTrue(row.findViewById(R.id.groupClear) instanceof ImageView);

		// getDialog shows the store's loading dialog, and the test expects it to be showing with
		// its progress bar in place.
		UserConfigStore.getInstant(login).getDialog();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertNotNull(loading.findViewById(R.id.loading_process_dialog_progressBar));
	}

	/**
	 * Builds the register screen plainly, and the one-key screen from an Intent whose "user"
	 * Bundle holds the generated name and password.
	 */
	@Test
	public void registerAndOneKeyScreens() {
		Activity register = Robolectric.buildActivity(LorlarixRegisterActivity.class).setup().get();
		assertTrue(register.findViewById(R.id.jur_reg_ok) instanceof ImageButton);
		for (int id : new int[] { R.id.jur_user_reg_text, R.id.jur_pwd_reg_text, R.id.jur_pwd_regconfirm_text, R.id.jur_email_text }) {
			assertTrue(register.findViewById(id) instanceof EditText);
		}
		for (int id : new int[] { R.id.jur_check_reg_user, R.id.jur_remove_reg_pwd, R.id.jur_remove_reg2_pwd, R.id.jur_remave_email }) {
			assertTrue(register.findViewById(id) instanceof ImageView);
		}

		Bundle user = new Bundle();
		user.putString("userName", "a12345678");
		user.putString("userPass", "123456");
		// The extras use the same shape Helper.getUser produces: a letter and eight digits for the
		// name, six digits for the password.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginService.class).putExtra("user", user);
		Activity oneKey = Robolectric.buildActivity(LoginService.class, intent).setup().get();
		assertTrue(oneKey.findViewById(R.id.jur_onekey_register) instanceof ImageButton);
		// The one-key screen copies the Bundle values into its two fields unchanged.
		assertEquals("a12345678", ((EditText) oneKey.findViewById(R.id.jur_user_onereg_text)).getText().toString());
		assertEquals("123456", ((EditText) oneKey.findViewById(R.id.jur_pwd_onereg_text)).getText().toString());
	}

	/**
	 * The centre, detail and modify screens are each built with setup(), which runs them through
	 * create, start and resume.
	 */
	@Test
	public void userCentreDetailAndModifyScreens() {
		Activity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		for (int id : new int[] { R.id.layout_view_user, R.id.layout_modifyPwd, R.id.layout_logout, R.id.layout_feedback }) {
			assertTrue(centre.findViewById(id) instanceof RelativeLayout);
		}
		assertTrue(centre.findViewById(R.id.txt_nick) instanceof TextView);
		// The centre screen shows its own action bar.
		assertTrue(centre.findViewById(R.id.jur_action_bar).getVisibility() == View.VISIBLE);

		Activity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		for (int id : new int[] { R.id.txt_nick, R.id.txt_sex, R.id.txt_birthday, R.id.txt_email, R.id.txt_phone }) {
			assertTrue(detail.findViewById(id) instanceof TextView);
		}
		// The birthday row opens an AlertDialog built from a custom view that holds a DatePicker
		// and an OK button.
		detail.findViewById(R.id.layout_birthday).performClick();
		AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(birthday.findViewById(R.id.datepicker_dp) instanceof DatePicker);
		assertTrue(birthday.findViewById(R.id.btn_ok) instanceof Button);
		detail.findViewById(R.id.layout_sex).performClick();
		// The sex dialog puts its two choices on the neutral and negative buttons, and
		// UserCentreTest clicks the negative one to pick the second choice.
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("男", sex.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("女", sex.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		Activity modify = Robolectric.buildActivity(UserModifyActivity.class).setup().get();
		for (int id : new int[] { R.id.oldPwd_et, R.id.newPwd_et, R.id.confirmPwd_et }) {
			assertTrue(modify.findViewById(id) instanceof EditText);
		}
		assertTrue(modify.findViewById(R.id.submit) instanceof Button);
	}

	/**
	 * Clicking the problem-type row shows a popup whose list is backed by the static
	 * FeedBackGroupAdapter.args array.
	 */
	@Test
	public void feedbackScreenWithItsTypePopup() {
		Activity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		assertTrue(feedback.findViewById(R.id.jur_fb_problem) instanceof EditText);
		assertTrue(feedback.findViewById(R.id.jur_my_phone) instanceof EditText);
		assertTrue(feedback.findViewById(R.id.jur_feedback_submit) instanceof Button);

		feedback.findViewById(R.id.jur_fb_problem_type_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup is given a fixed width, and this assertion pins it to the value set in code.
		assertEquals(470, popup.getWidth());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.jur_feedback_list);
		// The adapter has one row per entry in args, and each row's view is a TextView showing
		// that entry, as checked here for position 1.
		assertEquals(FeedBackGroupAdapter.args.length, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals(FeedBackGroupAdapter.args[1], row.getText().toString());
	}

	@Test
	public void webViewAndAutoLoginScreens() {
		// The page path arrives in the "path" extra, and the error layout stays hidden until a
		// load fails.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("path", "http://127.0.0.1/forum");
		Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertTrue(web.findViewById(R.id.webView) instanceof WebView);
		assertTrue(web.findViewById(R.id.progressBar_top) instanceof ProgressBar);
		assertEquals(View.GONE, web.findViewById(R.id.errorLay).getVisibility());

		// The auto-login screen has a name TextView and a LinearLayout that acts as its button.
		Activity auto = Robolectric.buildActivity(LoginAutoActivity.class).setup().get();
		assertTrue(auto.findViewById(R.id.dk_user_auto_login_name) instanceof TextView);
		assertTrue(auto.findViewById(R.id.dk_user_auto_login_btn) instanceof LinearLayout);
	}

	/**
	 * createFloatView needs the game activity to attach to. The icon and its popup menu are polled
	 * for, since they are not checked right after the call returns.
	 */
	@Test
	public void floatIconAndItsMenu() throws Exception {
		Activity game = Robolectric.buildActivity(com.lorlarix.yaow.AppActivity.class).setup().get();
		LorlarixServiceHelper.getInstants().createFloatView(game);
		TestSupport.waitFor("float icon", () -> FloaticonMgr.instance != null && FloaticonMgr.instance.mPopupWindow != null);
		View menu = FloaticonMgr.instance.mPopupWindow.getContentView();
		// The menu labels are compared with the string resources looked up by name, so renaming
		// those resources breaks this test.
		assertEquals(getString("jur_personal_text"), ((TextView) menu.findViewById(R.id.jur_imagetxt_01)).getText());
		assertEquals(getString("jur_forum_text"), ((TextView) menu.findViewById(R.id.jur_imagetxt_03)).getText());
		assertTrue(menu.findViewById(R.id.image_1) instanceof ImageView);

		// Removing the icon clears FloaticonMgr.instance, and the test waits for that before it
		// creates the icon again.
		LorlarixServiceHelper.getInstants().removeFloatView(game);
		TestSupport.waitFor("float icon removed", () -> FloaticonMgr.instance == null);
		// With the element codes set to three entries, the icon and its menu must still be built.
		GetlayoutCfg.getIntance().setElementCode("personal,forum,gift");
		LorlarixServiceHelper.getInstants().createFloatView(game);
		TestSupport.waitFor("float icon, three codes", () -> FloaticonMgr.instance != null && FloaticonMgr.instance.mPopupWindow != null);
	}

	/**
	 * Looks up a string resource by its name through getIdentifier. An unknown name yields id 0,
	 * and getString then throws Resources.NotFoundException.
	 */
	private static String getString(String name) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}
}
