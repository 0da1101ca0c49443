/*
 * Logs a User in on AsyncTask's background thread through NetClientImpl and handles the result on
 * the UI thread. Status "1" shows the server's info text as a toast; any other status saves the
 * user under "i" and runs ExitUtil's exit. The class also builds a two-button dialog whose
 * negative button kills the current process.
 */
package com.lorlarix.jianlong.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;
import com.lorlarix.jianlong.util.ExitUtil;
import com.lorlarix.jianlong.util.UserConfigStore;

public  class MyAsyncTask extends AsyncTask<User, Integer, User> {

	private static final String TAG = "com.lorlarix.shiqi";
	private AlertDialog mAlertDialog;
	private static NetClient netClient;
	private Context context;
	public MyAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected User doInBackground(User... params) {
		NetClient net = new NetClientImpl();
		// Only the first User passed to execute is sent.
		return net.login(params[0]);
	}

	@Override
	protected void onPostExecute(User user) {
		try {
			// If user is null, the resulting NullPointerException is caught and printed, and
			// nothing is shown.
			if (user.getStatus().equals("1")) {
				Helper.getInstant(context).Toast(user.getInfo());
				return;
			} else {
				UserConfigStore.saveUser(user, "i");
				ExitUtil.getInstance().exit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(user);
	}

	void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("\u9422\u3126\u57db\u935a\u5d86\u57a8\u9470\u546d\u7611\u942e\u4f80\u654a\u7487\ue224\u7d1d\u93c4\ue21a\u60c1\u95b2\u5d86\u67ca\u9427\u8bf2\u7d8d?");
		builder.setTitle("\u9427\u5a5a\u6ab0\u6fb6\u8fab\u89e6");
		builder.setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("\u9359\u6828\u79f7", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// killProcess ends this process at once, so the dismiss call after it is not
				// reached in practice.
				android.os.Process.killProcess(android.os.Process.myPid());
				dialog.dismiss();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private native static void checkLogin(String s, String h, String i);

}
