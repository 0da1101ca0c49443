/*
 * Main login screen, which also starts the push notification service. The login button copies the
 * typed name and password into one shared static User, adds the app id, key, token and device, and
 * passes it to MyAsyncTask once Helper's check returns an empty string. The one-key button
 * registers a preset user on a worker thread and then opens LoginService with that name and
 * password. A drop-down built from the users read from UserConfigStore lets the user pick a saved
 * account, which fills both fields and the auto-login box. All views are held in the static Info
 * fields, which other screens overwrite.
 */
package com.lorlarix.jianlong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.R;
import com.lorlarix.jianlong.base.CallbackListener;
import com.lorlarix.jianlong.base.MyAsyncTask;
import com.lorlarix.jianlong.entity.Info;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;
import com.lorlarix.jianlong.util.ExitUtil;
import com.lorlarix.jianlong.util.GroupAdapter;
import com.lorlarix.jianlong.util.UserConfigStore;

import java.util.List;

import org.androidpn.client.ServiceManager;
import org.json.JSONException;

public class LorlarixActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private	static NetClient netClient;
	/**
	 * One User is reused for every attempt: the checkbox listener sets its auto-login flag, and
	 * login() overwrites the other fields each time.
	 */
	private	static User user = new User();
    private static CallbackListener    callBack;
    private static SharedPreferences   shared;

    private PopupWindow 			popupWindow;
    private ListView 				lv_group;
    private View 					view;
    /**
     * Holds this activity so the one-key worker thread can pass it to getDevice.
     */
    private static Context 			ctx;
    private List<String> 			groups;
	List<User> 		remoteWindowItem; 		//本地用户数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ctx = LorlarixActivity.this;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(com.lorlarix.jianlong.R.layout.jur_user_login);
 
			ExitUtil.getInstance().addActivity(LorlarixActivity.this);
			initView();
			// The push service starts only after initView; any exception from either step is
			// printed and swallowed, so onCreate still returns.
			ServiceManager serviceManager = new ServiceManager(
					LorlarixActivity.this);
			serviceManager.setNotificationIcon(com.lorlarix.jianlong.R.drawable.jur_logo);
			serviceManager.startService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化控件
	 */
	public void initView(){
		Info.login = (ImageButton)findViewById(R.id.jur_login_btn);
		Info.login.setOnClickListener(this);
		
		Info.register = (ImageButton)findViewById(R.id.jur_reg_btn);
		Info.register.setOnClickListener(this);
		
		Info.autoLogin = (CheckBox)findViewById(R.id.jur_check);
		Info.autoLogin.setOnCheckedChangeListener(this);
		
		Info.forgetPass = (ImageView) findViewById(R.id.jur_forget_pwd);
		Info.forgetPass.setOnClickListener(this);
		
		Info.oneKey = (ImageButton) findViewById(R.id.jur_onekey_btn);
		Info.oneKey.setOnClickListener(this);
		
		Info.userName = (EditText)findViewById(R.id.jur_user_text);
		
		Info.selectUser = (ImageView)findViewById(R.id.jur_check_user);
		Info.selectUser.setOnClickListener(this);
		
		Info.removeName =(ImageView) findViewById(R.id.jur_remove_name);
		Info.removeName.setOnClickListener(this);
		
		Info.removepwd =(ImageView) findViewById(R.id.jur_remove_pwd);
		Info.removepwd.setOnClickListener(this);
		try {
			// The store is given this activity before readUsers runs; on a JSONException the trace
			// is printed and remoteWindowItem stays unassigned.
			UserConfigStore.getInstant(this);
			remoteWindowItem = UserConfigStore.readUsers();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Info.userName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("a");
				// With saved users, each edit shows the picker icon and drops the popup, so the
				// next showWindow builds a fresh one; with none, the clear-name icon is shown
				// instead.
				if(remoteWindowItem.size()>0){
					Info.selectUser.setVisibility(View.VISIBLE);
					if(popupWindow != null){
						popupWindow.dismiss();
						popupWindow = null;
					}
				}else{
					Info.removeName.setVisibility(View.VISIBLE);
				}
			}
		});
		
		Info.userPass = (EditText)findViewById(R.id.jur_pwd_text);
	}

	@Override
	public void onClick(View v) {
		
		// Clicks are told apart by comparing ids with the views stored in Info by initView.
		if(v.getId() == Info.login.getId()){
			login();
		}else if(v.getId() == Info.register.getId()){
			Intent intent = new Intent(getApplicationContext(), LorlarixRegisterActivity.class);
			startActivity(intent);
		}else if(v.getId() == Info.oneKey.getId()){
			// Registration and the start of LoginService run on a new thread, while getDialog
			// below is called on the UI thread straight away, without waiting for that thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					/** 获取应用预装数据 */
					String up =     Helper.getUser().getUsername();
					String ps =     Helper.getUser().getPassword();
					netClient =     new NetClientImpl();
					String meta =  Helper.getInstant(getApplicationContext()).getMeta();
					// The preset name and password come from Helper.getUser, and the meta string
					// is split as in login(): "a,b,c" gives app id "a" and key "c".
					User oneKeyUser = new User(up, ps, meta.substring(0,meta.indexOf(",")), meta.substring(meta.lastIndexOf(",") + 1));
					oneKeyUser.setToken(LorlarixServiceHelper.token);
					oneKeyUser.setAutoLogin(true);
					oneKeyUser.setDevice(LorlarixServiceHelper.getInstants().getDevice((Activity) ctx));
					netClient.register(oneKeyUser);
					//跳转登录activity
					Intent intent 	= new Intent(getApplicationContext(), LoginService.class);
					// LoginService reads userName and userPass from this bundle to fill its
					// fields.
					Bundle bd		= new Bundle();
					bd.putString("userName",up);
					bd.putString("userPass",ps);
					bd.putString("appid", meta.substring(0,meta.indexOf(",")));
					
					intent.putExtra("user", bd);
					  
					startActivity(intent);
				}
			}).start();
			UserConfigStore.getInstant(ctx).getDialog();
			
		}else if(v.getId() == Info.selectUser.getId()){
			 showWindow(v);
		}else if(v.getId() == Info.removeName.getId()){
			Info.userName.setText("");
			Info.userName.requestFocus();
			Info.removeName.setVisibility(View.GONE);
		}else if(v.getId() == Info.removepwd.getId()){
			Info.userPass.setText("");
			Info.userPass.requestFocus();
		}
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flag is read from the checkbox itself rather than from isChecked, and it stays in
		// the shared user until the next change.
		if(Info.autoLogin.isChecked()){
			user.setAutoLogin(true);
		}else{
			user.setAutoLogin(false);
		}
	}
	
	/**
     * 启用异步登录
     */
    protected void login() {
    	// Each call refreshes every field of the shared user from the current form, so values from
    	// an earlier attempt are overwritten.
    	user.setUsername(Info.userName.getText().toString());
    	user.setPassword(Info.userPass.getText().toString());
    	/** 获取应用预装数据*/
    	String meta 			= Helper.getInstant(getApplicationContext()).getMeta();
    	// The app id is the text before the first comma of the meta string and the key is the text
    	// after the last comma; a string without a comma throws here.
    	user.setAppid(meta.substring(0,meta.indexOf(",")));
    	user.setAppkey(meta.substring(meta.lastIndexOf(",") + 1));
    	user.setUserRePass("login");
    	user.setToken(LorlarixServiceHelper.token);
    	user.setDevice(LorlarixServiceHelper.getInstants().getDevice(this));
    	String flag = Helper.getInstant(getApplicationContext()).userIsNull(user);
		// An empty string from userIsNull means the user passed; otherwise the message is shown as
		// a toast and no task starts.
		if(!flag.equals("")){
			Helper.getInstant(getApplicationContext()).Toast(flag);
		}else{
			MyAsyncTask	myAsync	= new MyAsyncTask(getApplicationContext());
			myAsync.execute(new User[]{user});
		}
    }
    
    /**
     * 实现用户选择已经登录方法
     * @param v
     */
    @SuppressLint("InlinedApi") 
    private void showWindow(View v){
    	 // The popup and its adapter are built only once per popupWindow instance; the text
    	 // watcher sets popupWindow to null, which forces a rebuild with the current list.
    	 if(popupWindow == null){
 			// 加载布局
 			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 			view = layoutInflater.inflate(R.layout.jur_select_user, null);
 			lv_group = (ListView) view.findViewById(R.id.lvGroup);
 			// 创建PopupWindow实例
 			popupWindow = new PopupWindow(view, Info.userName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
 			// 设置数据
 			GroupAdapter groupAdapter = new GroupAdapter(this, this.remoteWindowItem, popupWindow);
 			lv_group.setAdapter(groupAdapter);
    	 }
		
		// 点击其它地方消失
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);  
		// 设置背景图片
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(Info.userName);
		
		// The listener is set again on every show, replacing the previous one.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Info.userName.setText(remoteWindowItem.get(position).getUsername());
				Info.userPass.setText(remoteWindowItem.get(position).getPassword());
				// Ticking the box this way fires onCheckedChanged when the state changes, which
				// copies the saved auto-login flag into the shared user.
				Info.autoLogin.setChecked(remoteWindowItem.get(position).getAutoLogin());
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
    }
    
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
  
	@Override
	protected void onPause(){
		super.onPause();
	}
    
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
