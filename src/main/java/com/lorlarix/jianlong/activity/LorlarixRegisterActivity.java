/*
 * Registration screen. Pressing the confirm button builds a User from the name, password,
 * confirmation and e-mail fields, using the app id and key read from the manifest meta-data. It
 * then checks the User with Helper.userReg and, if the check passes, starts ReTask with it. The
 * small icons next to each field clear that field and move focus to it. Views are stored in the
 * static Info fields, including userName and userPass, which the login screen also uses.
 */
package com.lorlarix.jianlong.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.R;
import com.lorlarix.jianlong.base.ReTask;
import com.lorlarix.jianlong.entity.Info;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.util.ExitUtil;
import com.lorlarix.jianlong.util.UserConfigStore;

public class LorlarixRegisterActivity extends Activity implements View.OnClickListener{
	
	private static NetClient netClinet;
	private static User    user;
	/**
	 * Holds this activity for getDevice and the store call inside the posted runnable.
	 */
	private static  Activity ac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ac = LorlarixRegisterActivity.this;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.jur_user_register);
			initView();
			ExitUtil.getInstance().addActivity(LorlarixRegisterActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化控件
	 */
	public void initView(){
		Info.regOk = (ImageButton) findViewById(R.id.jur_reg_ok);
		Info.regOk.setOnClickListener(this);
		
		Info.userName = (EditText) findViewById(R.id.jur_user_reg_text);
		Info.userPass = (EditText) findViewById(R.id.jur_pwd_reg_text);
		Info.userRePass = (EditText) findViewById(R.id.jur_pwd_regconfirm_text);
		
		Info.regReName = (ImageView) findViewById(R.id.jur_check_reg_user);
		Info.regRepwd = (ImageView) findViewById(R.id.jur_remove_reg_pwd);
		Info.regRegiterpwd = (ImageView) findViewById(R.id.jur_remove_reg2_pwd);
		Info.regEmailText = (EditText)findViewById(R.id.jur_email_text);
		
		Info.regEmail = (ImageView) findViewById(R.id.jur_remave_email);
		Info.regEmail.setOnClickListener(this);
		
		Info.regReName.setOnClickListener(this);
		Info.regRepwd.setOnClickListener(this);
		Info.regRegiterpwd.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		try {
			if(v.getId() == Info.regOk.getId()){
				// The new thread only posts a runnable to the main looper, so building, checking
				// and sending the user all happen on the UI thread.
				new Thread(){
					@Override
					public void run() {
						super.run();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								ApplicationInfo appInfo;
								try {
									appInfo = getPackageManager().getApplicationInfo(
											getPackageName(),PackageManager.GET_META_DATA);
									// The app id and key come from the manifest meta-data keys
									// "appId" and "appkey", not from Helper's meta string.
									user = new User(Info.userName.getText().toString(),Info.userPass.getText().toString(),appInfo.metaData.getString("appId"),appInfo.metaData.getString("appkey"));
									user.setEmail((Info.regEmailText.getText().toString()==null)?"":Info.regEmailText.getText().toString());
									user.setUserRePass(Info.userRePass.getText().toString());
									user.setToken(LorlarixServiceHelper.token);
									user.setAutoLogin(true);
									user.setDevice(LorlarixServiceHelper.getInstants().getDevice(ac));
									// userReg returns an empty string when the fields pass; any
									// other value is shown as a toast and no task starts.
									String flag = Helper.getInstant(getApplicationContext()).userReg(user);
 									if(!flag.equals("")){
 										Helper.getInstant(getApplicationContext()).Toast(flag);
									}else{
										ReTask myAsync = new ReTask(getApplicationContext());
										myAsync.execute(new User[]{user});
										// getDialog is called right after ReTask starts; the
										// matching closeDialog runs in onDestroy.
										UserConfigStore.getInstant(ac).getDialog();
									}	
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								
							}
						});
					}
				}.start();
			}else if(v.getId() == Info.regReName.getId()){
				// Each clear icon empties its own field and moves the focus there so the user can
				// retype.
				Info.userName.setText("");
				Info.userName.requestFocus();
			}else if(v.getId() == Info.regRepwd.getId()){
				Info.userPass.setText("");
				Info.userPass.requestFocus();
			}else if(v.getId() == Info.regRegiterpwd.getId()){
				Info.userRePass.setText("");
				Info.userRePass.requestFocus();
			}else if(v.getId() == Info.regEmail.getId()){
				Info.regEmailText.setText("");
				Info.regEmailText.requestFocus();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// closeDialog is called before super.onDestroy, so it runs while the activity is still
		// being torn down.
		UserConfigStore.closeDialog();
		super.onDestroy();
	}
}
