/*
 * Changes the signed-in user's password. onClick checks the three fields in order: old, new, then
 * confirm. The first failing field gets a toast, is cleared and takes focus. Old and new must be 6
 * to 12 characters long, and confirm must equal new exactly. When all checks pass, the session
 * user object from createView gets the session token and both passwords, and
 * `NetClient.modifyUser` runs on the thread pool. The reply is handled on the main looper, where
 * status "0" toasts and finishes the activity.
 */
package com.lorlarix.jianlong.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.base.BaseActivity;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;

public class UserModifyActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnSave;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText confirmPwd;

	private User user;
	private NetClient net;

	private View rootView;

	@Override
	public void onClick(View v) {
		// Only btnSave has this listener, so there is no id check. Reading the texts up front lets
		// each branch below use them.
		String oldp = oldPwd.getText().toString();
		String newp = newPwd.getText().toString();
		String confirmp = confirmPwd.getText().toString();

		if (oldp.equals("")) {
			Helper.getInstant(getApplicationContext()).Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			oldPwd.setText("");
			oldPwd.requestFocus();
		} else if (!(oldp.length() >= 6) || !(oldp.length() <= 12)) {
			Helper.getInstant(getApplicationContext()).Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd6\ufffd\ufffd12\u03bb\ufffd\ufffd\ufffd\ufffd");
			oldPwd.setText("");
			oldPwd.requestFocus();
		} else {
			if (newp.equals("")) {
				Helper.getInstant(getApplicationContext()).Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				newPwd.setText("");
				newPwd.requestFocus();
			} else if (!(newp.length() >= 6) || !(newp.length() <= 12)) {
				Helper.getInstant(getApplicationContext()).Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd6\ufffd\ufffd12\u03bb\ufffd\ufffd\ufffd\ufffd");
				newPwd.setText("");
				newPwd.requestFocus();
			} else {
				if (confirmp.equals("")) {
					Helper.getInstant(getApplicationContext()).Toast("\ufffd\ufffd\ufffd\u0674\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					confirmPwd.setText("");
					confirmPwd.requestFocus();
				} else {
					// The comparison is exact and case-sensitive, so "abc123" and "ABC123" do not
					// match.
					if (!confirmp.equals(newp)) {
						Helper.getInstant(getApplicationContext())
								.Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ubcbb\u04bb\ufffd\ufffd");
						confirmPwd.setText("");
						confirmPwd.requestFocus();
					} else {
						// The token is read from the current session at submit time, not when the
						// screen is built.
						user.setToken(LorlarixServiceHelper.getInstants()
								.getUback().getToken());
						user.setPassword(oldp);
						user.setNewpassword(newp);
						cachedThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								// The request object is replaced by the server's reply. The
								// main-thread runnable then reads the status from that shared
								// field.
								user = net.modifyUser(user);
								
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												// Here the status is a String compared with "0", and
												// any other value shows the failure toast and keeps
												// the screen open.
												if (user.getStatus().equals(
														"0")) {
													Helper.getInstant(
															getApplicationContext())
															.Toast("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");
													finish();
												}else{
													Helper.getInstant(
															getApplicationContext())
															.Toast("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");

												}

											}
										});
							}
						});

					}
				}
			}
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {

	}

	@Override
	public View createView() {
		// `user` and `net` are set here, before the button can be tapped, and onClick relies on
		// both.
		user = LorlarixServiceHelper.getInstants().getUser();
		net = new NetClientImpl();
		rootView = View.inflate(this, getLayoutId("jur_pwd_modify"), null);
		oldPwd = (EditText) findViewByName(rootView, "oldPwd_et");
		newPwd = (EditText) findViewByName(rootView, "newPwd_et");
		confirmPwd = (EditText) findViewByName(rootView, "confirmPwd_et");
		btnSave = (Button) findViewByName(rootView, "submit");
		// Only the confirm field is watched, so the button state follows confirm edits alone.
		confirmPwd.addTextChangedListener(mWatcher);
		btnSave.setOnClickListener(this);
		return rootView;
	}

	@Override
	public String getActionTitle() {
		return null;
	}

	@Override
	protected void changeButtonStatusByInput(int id, CharSequence s) {
		if (id == confirmPwd.getId()) {
			// Confirm-field edits pass btnSave, the text and 6 to the base class's
			// changeButtonStatus.
			changeButtonStatus(btnSave, s, 6);
		}
	}

}
