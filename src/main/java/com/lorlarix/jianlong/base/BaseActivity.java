/*
 * Provides a full-screen base activity that wraps each subclass's content in a shared title bar
 * layout. Messages sent through its Handler go to the abstract onHandlerMessage. It also offers
 * progress-dialog and name-based resource helpers. onCreate registers the activity with
 * AppManager, inflates the bar, sets the title from getActionTitle and adds createView's result to
 * the bar's container; onDestroy pairs with that registration. Resources are resolved by name at
 * runtime through getIdentifier, so every layout, style and id name used here must exist in the
 * host package.
 */
package com.lorlarix.jianlong.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.util.ThreadPoolManager;
import com.lorlarix.jianlong.util.UserConfigStore;

import java.io.File;
import java.util.concurrent.ExecutorService;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Executors for subclass background work, taken from ThreadPoolManager when the activity
	 * object is built.
	 */
	protected ExecutorService cachedThreadPool = ThreadPoolManager.getCachedThreadPool(); // 创建缓存的线程池
	protected ExecutorService singleThreadExecutor = ThreadPoolManager.getsingleThreadExecutor();
	protected Dialog mProgress; // 显示/隐藏 进度条;

	private RelativeLayout actionBar;
	private TextView tvTitle;
	private LinearLayout btnBack;
	/**
	 * Recorded in onCreate and refreshed in onNewIntent.
	 */
	private int mThreadId;
	private Bitmap bitmap;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity. After
	 * the default handling, every message is forwarded to onHandlerMessage; post, postDelayed and
	 * every sendMessage overload go through it.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			onHandlerMessage(msg);
		};
	};

	protected TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// One watcher can serve several fields, so the focused view's id tells the subclass
			// which input changed; with no focused view the change is ignored.
			View view = getCurrentFocus();
			if (view != null) {
				int done_input_id = view.getId();
				changeButtonStatusByInput(done_input_id, s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(LorlarixServiceHelper.getInstants().getActivityOrientation());
		mThreadId = android.os.Process.myTid();

		final View v = getMyActionBar();
		v.setBackgroundColor(1);
		setContentView(v);
		// These ids must exist in the inflated bar layout, because tvTitle and btnBack are used
		// right after without null checks.
		actionBar = (RelativeLayout) findViewByName(v, "jur_action_bar");
		tvTitle = (TextView) findViewByName(v, "jur_txt_title");
		btnBack = (LinearLayout) findViewByName(v, "jur_btn_back");
		String title = getActionTitle();
		// A null or empty title leaves the layout's own text in place.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNaviBack();
			}
		});
		RelativeLayout contain = (RelativeLayout) findViewByName(v, "jur_container");
		View contentView = createView();
		// createView may return null, which leaves the container empty.
		if (contentView != null) {
			contain.addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		UserConfigStore.closeDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The hardware back key finishes directly and reports the key as handled, so onNaviBack is
		// not run for it; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 设置标题栏是否可见 */
	public void setActionVisibility(boolean visible) {
		// GONE rather than INVISIBLE, so the bar also gives up its space.
		actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void backCall(Boolean check, String st) {
		if (check) {
			CallbackListener callBack = LorlarixServiceHelper.getInstants().callBack;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mThreadId = android.os.Process.myTid();
	}

	public void usebackCall() {
		backCall(false, "st");
	}

	/**
	 * Path taken by the title bar's back button: usebackCall runs first, then the activity closes.
	 */
	public void onNaviBack() {
		usebackCall();
		finish();
	}

	public abstract void onHandlerMessage(Message msg);

	public abstract String getActionTitle();

	public abstract View createView();

	/**
	 * Both post methods run the runnable on mHandler's thread.
	 */
	public void post(Runnable r) {
		mHandler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	private void showProgressDialog(int themeId) {
		// Dismissing first keeps an older dialog from staying on screen when mProgress is
		// replaced. Exceptions, such as a layout name that does not resolve, are swallowed, so no
		// dialog appears.
		dismissProgress();
		try {
			this.mProgress = new Dialog(this, themeId);
			this.mProgress.addContentView(View.inflate(this, getLayoutId("anzhi_progress_loading"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.mProgress.show();
		} catch (Exception e) {
		}
	}

	/** 显示进度条 */
	public void showProgressDialogFullScreen() {
		showProgressDialog(getThemeId("Transparent"));
	}

	/** 显示进度条*/
	public void showProgressDialogNoFullScreen() {
		showProgressDialog(getThemeId("Transparent_no_fullscreen"));
	}

	/** 隐藏进度条 */
	public void dismissProgress() {
		try {
			if (this.mProgress != null && this.mProgress.isShowing()) {
				this.mProgress.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/** 向当前线程发送消息 */
	public void sendMessage(int what, Object obj) {
		// The message is delivered to mHandler, so worker threads can use these overloads to get
		// onHandlerMessage to run on the handler's thread.
		this.mHandler.obtainMessage(what, obj).sendToTarget();
	}

	public void sendMessage(int what) {
		this.mHandler.sendEmptyMessage(what);
	}

	public void sendMessage(int what, int arg1, int arg2) {
		this.mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
	}

	/**
	 * 取得标题栏
	 */
	public View getMyActionBar() {
		return View.inflate(this, getLayoutId("jur_actionbar"), null);
	}

	protected int getLayoutId(String name) {
		return getResourceId("layout", name);
	}

	protected int getThemeId(String name) {
		return getResourceId("style", name);
	}

	protected int getResourceId(String defType, String name) {
		// getIdentifier returns 0 when this package has no resource of that type and name. For
		// example, getThemeId("Transparent") looks up the style named Transparent.
		return getResources().getIdentifier(name, defType, getPackageName());
	}

	protected View findViewByName(View v, String name) {
		return v.findViewById(getResourceId("id", name));
	}

	protected int getStringId(String name) {
		return getResourceId("string", name);
	}

	protected String getString(String name) {
		// A name that does not resolve gives id 0, and getResources().getString then throws
		// Resources.NotFoundException.
		return getResources().getString(getStringId(name));
	}

	public Bitmap getBmpFile() {
		String path = Environment.getExternalStorageDirectory() + "/ucenter_cache/user_header";
		File file = new File(path);
		if (file.exists()) {
			// The first decoded image is cached in bitmap and returned afterwards, so later
			// changes to the file are not seen by this activity; a missing file gives null.
			if (this.bitmap == null) {
				this.bitmap = BitmapFactory.decodeFile(path);
			}
			return this.bitmap;
		}
		return null;
	}

	public File getHeaderBmpFile() {
		File file = null;
		// Without mounted storage the result is a File with an empty path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File cacheDir = new File(Environment.getExternalStorageDirectory(), "ucenter_cache");
			if (!cacheDir.exists()) {
				// Creates the cache folder when absent, so callers can write the header image into
				// it.
				cacheDir.mkdir();
			}
			file = new File(cacheDir, "user_header");
		} else {
			file = new File("");
		}
		return file;
	}

	/**
	 * Called from mWatcher with the focused view's id; it does nothing here, and subclasses can
	 * override it and use changeButtonStatus.
	 */
	protected void changeButtonStatusByInput(int FocusId, CharSequence s) {
	}

	protected void changeButtonStatus(Button bt, CharSequence s, int limitLength) {
		// The button is enabled once the text reaches limitLength characters: with a limit of 6,
		// "abc" disables it and "abcdef" enables it.
		if (s.length() >= limitLength) {
			bt.setEnabled(true);
		} else {
			bt.setEnabled(false);
		}
	}

}
