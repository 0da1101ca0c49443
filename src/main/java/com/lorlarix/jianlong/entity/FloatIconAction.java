package com.lorlarix.jianlong.entity;

import android.content.Context;
import android.content.Intent;

import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.activity.WebViewActivity;

import java.util.Properties;

public class FloatIconAction {
	private Context context;
	private final int forum = 1;
	private final int gift = 2;
	private final int personal = 3;

	private Properties props;
	private String TAG = "examplevendor";

	public FloatIconAction(Context context) {
		this.context = context;
	 
	}

	/**
	 * Type 1 opens the web view at LorlarixServiceHelper.openUrl and type 3 shows the user info.
	 * Type 2 and any other value do nothing.
	 */
	public void action(int type) {
		Intent intent;
		switch (type) {
		case forum:
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("path", LorlarixServiceHelper.openUrl);
			context.startActivity(intent);
			break;
		case gift:

			break;
		case personal:
			 LorlarixServiceHelper.getInstants().viewUserInfo(context);
			break;
		}
	}

}
