/*
 * Singleton holding the floating menu's config as index-aligned, comma-separated strings, which
 * FloaticonMgr.paiban reads when it builds the popup. Createview and removeView hop onto a cached
 * thread pool, then post back to the activity's UI thread to create or remove the floating icon.
 * Setters only affect the menu if they run before the popup is built, because paiban reads the
 * values once.
 */
package com.lorlarix.jianlong;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lorlarix.jianlong.util.LogUtils;
import com.lorlarix.jianlong.util.ThreadPoolManager;

public class GetlayoutCfg {
	private static GetlayoutCfg getlayoutCfg;
	private String  elementName = "个人中心,论坛";
	/**
	 * Index-aligned with elementName and displayFlg. Only "personal" and "forum" get an icon and a
	 * click id in FloaticonMgr.
	 */
	private String  elementCode = "personal,forum";
	/**
	 * Per-slot visibility: "0" hides that slot's layout, and any other value leaves it shown.
	 */
	private String  displayFlg = "1,1";
	private String  timing = "0,0,300000,0,300000,0";
	private String  layoutId = "100";
	private String  persionId = null;
	protected static final String TAG = "GetlayoutCfg";
	private Activity activity;
	private SharedPreferences loadsp;
	

	public static GetlayoutCfg getIntance(){
		if(getlayoutCfg == null){
			getlayoutCfg = new GetlayoutCfg();
		}
		return getlayoutCfg;
	}
	
	public void Createview(final Activity activity){
		this.activity = activity;
		ThreadPoolManager.getCachedThreadPool().execute(new Runnable() {

			public void run() {
				try{
					// The catch only covers posting the runnable. Exceptions thrown inside
					// createFloatView occur later on the UI thread and are not caught here.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							FloaticonMgr.getInstance().createFloatView(activity);
						}
					});
				} catch (Exception e) {
					LogUtils.e(TAG, "" + e);
				}
			}
		});
	}
	
	public void removeView(final Activity activity){
		this.activity = activity;
		ThreadPoolManager.getCachedThreadPool().execute(new Runnable() {

			public void run() {
				try{
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// If no manager exists, getInstance creates a fresh one whose
							// removeView does nothing, because its window manager is still null.
							FloaticonMgr.getInstance().removeView();
						}
					});
				} catch (Exception e) {
					LogUtils.e(TAG, "" + e);
				}
			}
		});
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getElementCode() {
		return elementCode;
	}

	public void setElementCode(String elementCode) {
		this.elementCode = elementCode;
	}

	public String getDisplayFlg() {
		return displayFlg;
	}

	public void setDisplayFlg(String displayFlg) {
		this.displayFlg = displayFlg;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	public String getPersionId() {
		return persionId;
	}

	public void setPersionId(String persionId) {
		this.persionId = persionId;
	}

	
	
}
