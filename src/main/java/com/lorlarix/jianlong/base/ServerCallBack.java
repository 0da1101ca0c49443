package com.lorlarix.jianlong.base;

/**
 * Receives the server maintenance flag, title and address.
 */
public interface ServerCallBack {
	/**
	 * 维护信息回调
	 * @param stat 维护标识
	 * @param title 维护标题
	 * @param url 维护地址
	 */
	public void serverInfo(String stat,String title,String url);
}
