/*
 * Draws a draggable floating icon on the activity's window and a popup menu with up to two
 * entries, built from the comma-separated strings in GetlayoutCfg. createFloatView must run first:
 * it stores the context, builds window params at the left middle of the screen, adds the inflated
 * layout and builds the popup once. onTouch tells taps from drags by comparing the squared
 * distance moved with the squared layout width. Drags move the window, a release snaps it to the
 * left or right edge, and a tap toggles the popup with scale animations. Clicking a menu entry
 * posts message 2 with an id to iHandler, which runs FloatIconAction; every resource is looked up
 * by name at run time.
 */
package com.lorlarix.jianlong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlarix.jianlong.entity.FloatIconAction;

/**
 * Singleton; removeView clears instance so the next getInstance builds a fresh manager.
 */
public class FloaticonMgr implements View.OnTouchListener {

	private static final String TAG = "lorlarix";
	
	public static FloaticonMgr instance;
	private Context context;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	public PopupWindow mPopupWindow;
	private RelativeLayout image;
	private LinearLayout ll_popup_window;
	private View contentView;
	private ScaleAnimation animation;
	private LinearLayout mFloatLayout;
	private TextView mFlaotTxt;               //每个图标右上角的消息数目
	private TextView[] message_txt;
	private int elementCount;                   //用于板块个数
	/**
	 * Half the display width, set in initWmParams. showPopWindow compares the icon's x with it to
	 * choose which side the popup opens on.
	 */
	private int midscreenWidth;

	/**
	 * Index-aligned with the two menu slots. In paiban it decides whether each slot's
	 * message-count text, and mFlaotTxt, become visible.
	 */
	private boolean[] isshow = new boolean[2];
	public static final String PERSONAL = "personal";
	public static final String FORUM = "forum";
	private String pagename;

	/**
	 * pagename is what getImageResourceId resolves drawables against, so this must run before any
	 * image lookup.
	 */
	public void setContext(Context context) {
		this.context = context;
		pagename = this.context.getPackageName();
	}

	public static FloaticonMgr getInstance() {
		if (instance == null) {
			instance = new FloaticonMgr();
		}
		return instance;
	}

	/**
	 * Order matters: the context is needed for resource lookups, and wmParams must exist before
	 * initLayout adds the view and initFloatMenu reads wmParams.x.
	 */
	public void createFloatView(Activity activity) {
		setContext(activity);
		initWmParams(activity);
		initLayout(activity);
	}

	public void removeView() {
		try{
			// The popup is dismissed, and it and the singleton cleared, only when the layout was
			// actually added; any exception from removeView is swallowed.
			if(mWindowManager != null && mFloatLayout!=null){
				mWindowManager.removeView(mFloatLayout);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				mPopupWindow = null;
				instance = null;
			}
		}catch(Exception e){
			
		}
	}

	private void initLayout(Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with no parent because the layout is added straight to the window manager
		// rather than to a view tree.
		mFloatLayout = (LinearLayout) inflater.inflate(getLayoutId("jur_float_layout"), null);
		mWindowManager.addView(mFloatLayout, wmParams);
		mFlaotTxt = (TextView) findViewByName(mFloatLayout,"txt0");
		image = (RelativeLayout) findViewByName(mFloatLayout,"jur_logo");

		image.setOnTouchListener(this);

		// The popup is built once per instance. After removeView clears the singleton, the next
		// manager builds a new popup.
		if (mPopupWindow == null) {
			initFloatMenu();
		}
	}

	private void initWmParams(Activity activity) {

		wmParams = new WindowManager.LayoutParams();
		mWindowManager = activity.getWindowManager();
		wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		wmParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE keeps key input going to the activity underneath the icon.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗口至左侧中间
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		// For example, a 1080x1920 display gives y = 960, putting the icon's top edge at the
		// vertical middle, and midscreenWidth = 540.
		wmParams.y = mWindowManager.getDefaultDisplay().getHeight() / 2;
		midscreenWidth = mWindowManager.getDefaultDisplay().getWidth() / 2;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

	}

	public int getScreenWidth() {
		if (mWindowManager != null) {
			return mWindowManager.getDefaultDisplay().getWidth();
		} else {
			return 0;
		}
	}

	/**
	 * 获取PopupWindow实例
	 */
	@SuppressLint("NewApi")
	public void initFloatMenu() {
		contentView = View.inflate(context, getLayoutId("jur_float_menu"), null);
		// contentView is reassigned to the inner ll_popup_window, so the popup hosts that inner
		// layout rather than the inflated root.
		contentView = ll_popup_window = (LinearLayout) findViewByName(contentView,"ll_popup_window");
		// 判断中间布局是在左边还是在右边
		if (wmParams.x < 30) {
			ll_popup_window.setBackgroundResource(
					getImageResourceId("jur_sdk_btn_back_right"));
		} else {
			ll_popup_window.setBackgroundResource(
					getImageResourceId("jur_sdk_btn_back_light"));
		}
		paiban(contentView);
		mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is not focusable, so the activity keeps focus while the menu is open.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setTouchable(true);
	}

	public void dismissFloaticon() {
		if( mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		if (image != null) {
			image.setVisibility(View.INVISIBLE);
		}
	}

	public void showFloaticon() {
		if (image != null) {
			image.setVisibility(View.VISIBLE);
		}
	}

	private void paiban(View contentView) {
		GetlayoutCfg lCfg = GetlayoutCfg.getIntance();
		String elementCodeValue = lCfg.getElementCode();
		// The default "personal,forum" splits into 2 elements: slot 0 becomes personal and slot 1
		// forum. The name and display strings are indexed by the same i, so each needs at least
		// elementCount entries.
		String elementID[] = elementCodeValue.split(",");
		elementCount = elementID.length;
		// More elements than the slot tables below hold returns early, leaving message_txt from any
		// earlier call.
		if (elementCount > isshow.length) {
			return;
		}
		
		LinearLayout ll[] = new LinearLayout[elementCount];
		RelativeLayout rl[] = new RelativeLayout[elementCount];
		ImageView image[] = new ImageView[elementCount];
		message_txt = new TextView[elementCount];

		String elementName = lCfg.getElementName();
		String name[] = elementName.split(",");
		String displayFlag = lCfg.getDisplayFlg();
		String display[] = displayFlag.split(",");

		// These slot tables and isshow hold two entries; elementCount is at most 2 here.
		String ll_name[] = { "linear_1", "linear_3" };
		String message_txta[] = { "message_txt_1", "message_txt_3" };
		String jur_image[] = { "jur_image_01", "jur_image_03" };
		String image_name[] = { "image_1", "image_3" };
		String jur_imagetxt[] = { "jur_imagetxt_01", "jur_imagetxt_03" };
		// Images are looked up first because Elementorder receives each one to set its icon and
		// its pressed state.
		for (int i = 0; i < elementCount; i++) {// 获取image
			image[i] = (ImageView) findViewByName(contentView, image_name[i]);
		}
		for (int i = 0; i < elementCount; i++) {
			// 是否显示
			Displayview(ll[i], contentView, display[i], ll_name[i]);
			// // 控件顺序
			Elementorder(rl[i], contentView, jur_image[i], elementID[i],
					image_name[i], image[i]);
			// 控件名字
			setTextview(contentView, jur_imagetxt[i], name[i]);
			message_txt[i] = (TextView) findViewByName(contentView,message_txta[i]);

			// mFlaotTxt is only ever made visible here. Nothing in this class hides it again.
			if (isshow[i] == true && message_txt[i] != null) {
				message_txt[i].setVisibility(View.VISIBLE);
				mFlaotTxt.setVisibility(View.VISIBLE);
			} else {
				if(message_txt[i] != null){
					message_txt[i].setVisibility(View.INVISIBLE);
				}
				
			}
		}

	}
	
	/**
	 * The same edge test as initFloatMenu, rerun before each show because the icon may have been
	 * snapped to the other side since.
	 */
	private void setbackground() {
		if (wmParams.x < 30) {
			ll_popup_window.setBackgroundResource(
					getImageResourceId("jur_sdk_btn_back_right"));
		} else {
			ll_popup_window.setBackgroundResource(
					getImageResourceId("jur_sdk_btn_back_light"));
		}
	}

	/**
	 * Only the exact string "0" hides a slot. Any other value leaves it as inflated.
	 */
	private void Displayview(LinearLayout ll, View contentView,String display, String ll_name) {
		LinearLayout ll1 = (LinearLayout) findViewByName(contentView,ll_name);
		if (display != null && display.equals("0")) {
			ll1.setVisibility(View.GONE);
		}
	}

	private void setTextview(View contentView, String jur_imagetxt, String name) {
		if (jur_imagetxt != null && name != null) {
			TextView txt1 = (TextView) findViewByName(contentView,jur_imagetxt);
			txt1.setText(name);
		}
	}

	private void Elementorder(RelativeLayout rl, View contentView,
			String jur_image, final String elementID, final String imageElement,
			final ImageView imageView) {
		RelativeLayout imageLayout = (RelativeLayout) findViewByName(contentView,jur_image);
		// res returns -1 for codes other than forum and personal, and then the layout's own
		// background stays.
		int res = res(elementID);

		if (res != -1) {
			imageView.setBackgroundResource(res);
		}
		// Returning false from this listener leaves the event unconsumed, so the click listener
		// below still fires. This listener only swaps the pressed image.
		imageLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageView.setImageResource(getImageResourceId("jur_float_pssed"));
					break;

				case MotionEvent.ACTION_UP:
					imageView.setImageResource(getImageResourceId("jur_float_passing"));
					break;
				case MotionEvent.ACTION_MOVE:
					imageView.setImageResource(getImageResourceId("jur_float_pssed"));
					break;

				default:
					break;
				}

				return false;
			}
		});
		imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses without the shrink animation, then posts message 2 with the id from
				// getnameID: forum gives 1, personal gives 3, anything else gives -1.
				mPopupWindow.dismiss();
				sendMessage(2,
						getnameID(elementID));
			}
		});
	}

	private void sendMessage(int what, int id) {
		// The id is boxed into an Integer as msg.obj and unboxed again in handleMessage.
		iHandler.obtainMessage(what, id).sendToTarget();
	}

	private void sendMessage(int what) {
		iHandler.obtainMessage(what).sendToTarget();
	}

	private int getnameID(String elementID) {
		int id = -1;
		if (elementID != null) {
			if (elementID.equals(FORUM)) {
				id = 1;
			} else if (elementID.equals(PERSONAL)) {
				id = 3;
			}
		}

		return id;
	}

	private int res(String elementID) {
		int resId = -1;
		if (elementID != null) {
			if (elementID.equals(FORUM)) {
				resId = getImageResourceId("jur_forum");
			} else if (elementID.equals(PERSONAL)) {
				resId = getImageResourceId("jur_personal");
			}
		}

		return resId;
	}

	/**
	 * With a 1080-px screen, x = 500 becomes 30 and x = 600 becomes 1080. wmParams and
	 * mWindowManager exist only after createFloatView.
	 */
	public void setFloatIconPostion(int x) {
		if (x <= getScreenWidth() / 2) {
			x = 30;
		} else if (x >= getScreenWidth() / 2) {
			x = getScreenWidth();
		}
		wmParams.x = x;
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}
	
	/**
	 * Rounds half away from zero. At density 3, 60 dip gives 180.5, which becomes 180; at density
	 * 1.5, -3 dip gives -4.5 - 0.5 = -5.
	 */
	public int convertDIP2PX( int dip) { 
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1)); } 
	
	public static int convertPX2DIP(Context context, int px) { 
		float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (px / scale + 0.5f * (px >= 0 ? 1 : -1)); }
	
	protected int getLayoutId(String resName) {
		return getResourceId("layout",resName);
	}

	protected View findViewByName(View v,String vid) {
		return v.findViewById(getResourceId("id",vid));
	}
	
	/**
	 * Resolves drawables in the package stored by setContext. getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	protected int getImageResourceId(String resName) {
		int id;
		PackageManager pm = context.getPackageManager();
		try{
			Resources resources = pm.getResourcesForApplication(pagename);
			id = resources.getIdentifier(resName, "drawable", pagename);
		}catch(Exception e){
			id = elementCount;
		}
		return id;
	}
	
	/**
	 * getIdentifier returns 0 when the name is not found, and findViewById(0) then yields null.
	 */
	protected int getResourceId(String type,String resName) {
		return  context.getResources().getIdentifier(resName, type, context.getPackageName());
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the manager. Via
	 * GetlayoutCfg.Createview that is the UI thread, so FloatIconAction runs there.
	 */
	private Handler iHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				int id = (Integer) msg.obj;
				FloatIconAction floatIconAction = new FloatIconAction(context);
				floatIconAction.action(id);
				break;
			case 7:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public int GetscreenWidth(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	public static int GetscreenHigth(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		int high = wm.getDefaultDisplay().getHeight();
		return high;
	}

	public long getTime() {
		return System.currentTimeMillis();
	}

	public void dismissPopupWindow() {
		// The scale pivots at x = 0 for an icon in the left half and at x = 1 for the right, so
		// the menu collapses toward the icon.
		if (wmParams.x < getScreenWidth() / 2) {
			// Shrinks height to 0 around the vertical middle, pivoting on the edge the icon sits at.
			animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.5f);
		} else {
			animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
					0.5f);
		}
		animation.setDuration(200);
		ll_popup_window.startAnimation(animation);
		// The popup is dismissed only when the 200 ms animation ends, so the shrink stays visible.
		// The icon background resets at once.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPopupWindow.dismiss();
			}
		});
		image.setBackgroundResource(
		getImageResourceId("jur_back_float_norma"));
	}

	public void showPopWindow() {
		// An icon in the left half of the screen opens the popup on the left.
		if (wmParams.x <= midscreenWidth) {
			setbackground();
			animation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.5f);
			animation.setDuration(300);
			ll_popup_window.startAnimation(animation);
			// The 60 dp horizontal offset is measured from the chosen screen edge, so the popup
			// opens beside the icon rather than over it.
			mPopupWindow.showAtLocation(image, Gravity.LEFT
					| Gravity.CENTER_VERTICAL, convertDIP2PX(60), 0);
		} else {
			setbackground();
			animation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
					0.5f);
			animation.setDuration(300);
			ll_popup_window.startAnimation(animation);
			mPopupWindow.showAtLocation(image, Gravity.RIGHT
					| Gravity.CENTER_VERTICAL, convertDIP2PX(60), 0);
		}
		image.setBackgroundResource(
				getImageResourceId("jur_back_float_ed"));
	}

	/**
	 * The window position captured on ACTION_DOWN. Later move and up events measure distance from
	 * it.
	 */
	int first_x = 0;
	int first_y = 0;
	private boolean checkMove = false;

	/**
	 * 图标触摸监听事件 按下，抬起，移动事件
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		image.setBackgroundResource(getImageResourceId("jur_back_float_ed"));
		// The drag threshold is one layout width, squared to match the squared distances below.
		// For a 120-px icon, RANG is 14400, so a 100-px move (10000) still counts as a tap.
		int RANG = mFloatLayout.getWidth()*mFloatLayout.getWidth();
		Rect r = new Rect();    
		mFloatLayout.getRootView().getWindowVisibleDisplayFrame(r); 
		// The visible frame's top is the status bar height. It is subtracted so raw screen Y lines
		// up with the window's y coordinate.
		int statusBarHeight = r.top;    
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			checkMove = false;
			first_x = wmParams.x;
			first_y = wmParams.y;
			break;
		case MotionEvent.ACTION_UP:
			// Snaps to the nearer edge: on a 1080-px screen, a release at x = 400 gives 0 and one
			// at x = 700 gives 1080.
			wmParams.x = wmParams.x <= getScreenWidth() / 2 ? 0 : getScreenWidth();
			updateView(true);
			
			if( mPopupWindow.isShowing()){
				image.setBackgroundResource(getImageResourceId("jur_back_float_ed"));
			}else{
				image.setBackgroundResource(getImageResourceId("jur_back_float_norma"));
			}
			// Distance from the down position to the release point, offset by half the layout
			// width depending on the side the icon snapped to. It is the tap test paired with
			// checkMove.
			int rang_x = 0;
			if(wmParams.x < getScreenWidth() / 2){
				rang_x = (int) event.getRawX() - mFloatLayout.getWidth()/2  - first_x;
			}else{
				rang_x =(int) event.getRawX()+ mFloatLayout.getWidth()/2  - first_x;
			}
			int rang_y = (int) event.getRawY()-mFloatLayout.getMeasuredHeight()/2-statusBarHeight- first_y;
			int move_rang = rang_x * rang_x + rang_y * rang_y;
			// The popup toggles only when the SDK reports the layout config as loaded, the release
			// stayed within RANG, and no drag started.
			if(LorlarixServiceHelper.getInstants().isGetlayoutCfg() && move_rang < RANG && !checkMove){
				if (mPopupWindow.isShowing()) {
					dismissPopupWindow();
				} else {
					showPopWindow();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Dragging is disabled while the popup is showing, so the icon cannot leave the menu
			// behind.
			if( !mPopupWindow.isShowing()){
				int move_x = (int) event.getRawX() - mFloatLayout.getMeasuredWidth()/2;
				int move_y = (int) event.getRawY()-mFloatLayout.getMeasuredHeight()/2-statusBarHeight;
				int rang = (move_x - first_x) * (move_x - first_x) + (move_y - first_y) * (move_y - first_y);
				// Once the threshold is passed, checkMove stays true until the next ACTION_DOWN,
				// so later small moves keep dragging.
				if(rang > RANG && !checkMove ){    
					checkMove = true;
				}
				if (checkMove) {
					wmParams.x = move_x;
					wmParams.y = move_y;
					updateView(false);
				}
				image.setBackgroundResource(getImageResourceId("jur_back_float_ed"));
			}
			
			break;
		}
		
		// Consuming every event ensures this listener keeps receiving the move and up events that
		// follow a down.
		return true;
	}
	
	private void updateView(boolean isUp){
		if(isUp){        
			mWindowManager.updateViewLayout(mFloatLayout,wmParams);
		}else{
			mWindowManager.updateViewLayout(mFloatLayout,wmParams);
		}
		
	}
}
