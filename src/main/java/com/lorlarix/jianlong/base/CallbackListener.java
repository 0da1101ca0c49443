/*
 * Callback contract for login and registration outcomes: success with a code and user data,
 * failure, and user switching.
 */
package com.lorlarix.jianlong.base;

import com.lorlarix.jianlong.entity.UserCallBack;

public interface CallbackListener {
	
	public void onSuccess(int code,UserCallBack userCallBack);
	
	/**
	 * 当注册登陆的请求失败时回调
	 * @param etype 错误类型
	 */
	public void onError(int etype);
	
	/**
	 * 切换用户时调用
	 */
	public void changeUser();
	
}
