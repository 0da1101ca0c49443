/*
 * Registers a User on a background thread and handles the outcome on the UI thread. Status "1"
 * toasts the server's message and reopens the register screen. Any other non-null result saves the
 * submitted user and logs it in on a new thread, then calls ExitUtil's exit.
 */
package com.lorlarix.jianlong.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.activity.LorlarixRegisterActivity;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;
import com.lorlarix.jianlong.util.ExitUtil;
import com.lorlarix.jianlong.util.UserConfigStore;

public class ReTask extends AsyncTask<User, Integer, User> {

	private static final String TAG = "com.lorlarix.shiqi";
	private AlertDialog mAlertDialog;
	private static NetClient netClient;
	private Context context;
	private User submittedUser;
	public ReTask(Context context) {
		this.context = context;
	}

	@Override
	protected User doInBackground(User... params) {
		// Kept so that onPostExecute can save and log in with the same User that was sent to
		// register, rather than the server's returned object.
		submittedUser = params[0];
		NetClient net = new NetClientImpl();
		return net.register(params[0]);
	}

	@Override
	protected void onPostExecute(User result) {

			// Status "1" shows the info text and reopens the register screen. NEW_TASK lets a
			// non-activity context start it. A null result (the request failed) does neither.
			if (result != null && result.getStatus().equals("1")) {
				Helper.getInstant(context).Toast(result.getInfo());
				Intent it = new Intent(context,LorlarixRegisterActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		else if (result != null) {
			NetClient net = new NetClientImpl();
			// Saving and logging in run on a separate thread because onPostExecute runs on the UI
			// thread, where network calls are refused; exit is called at once, without waiting for
			// that thread.
			new Thread (new Runnable() {
				@Override
				public void run() {
					UserConfigStore.saveUser(submittedUser, "i");
					net.login(submittedUser);
				}
			}).start();
			ExitUtil.getInstance().exit();
			super.onPostExecute(result);
		}
	}

}
