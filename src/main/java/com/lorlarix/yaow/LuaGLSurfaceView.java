/*
 * Engine GL view for AppActivity that takes key presses first. It closes an open web view, or on
 * back asks whether to quit, and otherwise passes keys to the engine view. It shares the static
 * AppActivity.webView and iplatform.isView with other code.
 */
package com.lorlarix.yaow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lorlarix.iplatform.iplatform;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	
	
	public LuaGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		// While a web view exists, any key closes it if iplatform.isView is true. If the flag is
		// false, the key goes to the parent, even back. The exit dialog appears only when there is
		// no web view.
		if(AppActivity.webView != null){
			ViewGroup parent = (ViewGroup) AppActivity.webView.getParent();
			if(iplatform.isView == true){
				parent.removeView(AppActivity.webView);
				iplatform.isView = false;
				return true;
			}			
		}else if (pKeyCode == KeyEvent.KEYCODE_BACK){
			if(this.processKeyBack()){
				return true;
			}
		}
		
		return super.onKeyDown(pKeyCode, pKeyEvent);
		
	}
	
	/**
	 * Always returns true, so the back key is consumed. "确定" kills the process, and "返回" only
	 * closes the dialog.
	 */
	public boolean processKeyBack(){
    	new AlertDialog.Builder(AppActivity.mContext)
		.setTitle("确认退出游戏吗？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定",  
				  new DialogInterface.OnClickListener() {  
				    public void onClick(DialogInterface dialog, int which) {  
				    	// 确定按钮click事件
				    	 android.os.Process.killProcess(android.os.Process.myPid());
				    }  
				  })   
		.setNegativeButton("返回",  
				  new DialogInterface.OnClickListener() {  
				    public void onClick(DialogInterface dialog, int which) {  
				         // 取消按钮click事件
				    }  
				  })  
		.show(); 
		
		return true;
	}	
}
