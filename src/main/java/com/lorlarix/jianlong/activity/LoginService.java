/*
 * Second login screen opened after a one-key registration. It fills the name and password fields
 * from the "user" bundle extra and builds a User with the app id and key taken from the helper's
 * meta string. When the button is pressed it copies the edited values into that User, checks them,
 * saves them and hands them to MyAsyncTask. Its view references are kept in the static Info
 * fields, so they replace whatever another screen stored there last.
 */
package com.lorlarix.jianlong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.R;
import com.lorlarix.jianlong.base.MyAsyncTask;
import com.lorlarix.jianlong.entity.Info;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.util.ExitUtil;
import com.lorlarix.jianlong.util.UserConfigStore;

public class LoginService extends Activity implements View.OnClickListener{
	
	private static User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(LoginService.this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.jur_user_onekey_register);
		
		// LorlarixActivity builds this bundle, so initView relies on the "user" extra being
		// present.
		Bundle bd = getIntent().getBundleExtra("user");
		initView(bd);
	}
	
	public void initView(Bundle bd){
		Info.login = (ImageButton) findViewById(R.id.jur_onekey_register);
		Info.login.setOnClickListener(this);
		
		Info.regName = (EditText) findViewById(R.id.jur_user_onereg_text);
		Info.regPass = (EditText) findViewById(R.id.jur_pwd_onereg_text);
		
		Info.regName.setText(bd.getString("userName"));
		Info.regPass.setText(bd.getString("userPass"));
		
		String appInfo = Helper.getInstant(getApplicationContext()).getMeta();
		// Text before the first comma is the app id and text after the last comma is the key, so
		// "a,b,c" gives "a" and "c"; a string with no comma makes substring(0, -1) throw.
		user = new User(Info.regName.getText().toString(),Info.regPass.getText().toString(),appInfo.substring(0,appInfo.indexOf(",")),appInfo.substring(appInfo.lastIndexOf(",") + 1));
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtil.getInstance().remove(LoginService.this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == Info.login.getId()){
			user.setUsername(Info.regName.getText().toString());
			user.setPassword(Info.regPass.getText().toString());
			String flag = Helper.getInstant(getApplicationContext()).userIsNull(user);
			// An empty string from userIsNull means the values passed; any other value is shown as
			// a toast, and nothing is saved or sent.
			if(!flag.equals("")){
				Helper.getInstant(getApplicationContext()).Toast(flag);
			}else{
				user.setAutoLogin(true);
				user.setToken(LorlarixServiceHelper.token);
				user.setDevice(LorlarixServiceHelper.getInstants().getDevice(LoginService.this));
				// The user is stored with auto-login on before the task starts.
				UserConfigStore.saveUser(user, "i");
				MyAsyncTask	myAsync	= new MyAsyncTask(getApplicationContext());
				myAsync.execute(new User[]{user});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
