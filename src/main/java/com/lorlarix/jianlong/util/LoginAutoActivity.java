/*
 * Screen that shows the automatic-login layout and hides the action bar. It posts a runnable with
 * a 3 ms delay that does nothing. It draws no view of its own in createView, gives no action
 * title, and ignores handler messages.
 */
package com.lorlarix.jianlong.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorlarix.jianlong.R;
import com.lorlarix.jianlong.base.BaseActivity;

public class LoginAutoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jur_user_auto_login);
		// postDelayed takes milliseconds, so the 3 makes the empty runnable run about 3 ms after
		// onCreate.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
			}
		}, 3);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View createView() {
		setActionVisibility(false);
		return null;
	}

	@Override
	public String getActionTitle() {
		return null;
	}

	@Override
	public void onHandlerMessage(Message msg) {
	}
}
