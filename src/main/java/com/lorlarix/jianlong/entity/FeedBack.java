package com.lorlarix.jianlong.entity;

/**
 * One feedback entry. Sent through SoapHelper.getJson, so every field has a getter named "get" +
 * the field name; status comes back in the service's reply, 0 meaning accepted.
 */
public class FeedBack {
	private String content;
	private String mobile;
	private Integer type;
	private String username;
	private String appid;
	private String appkey;
	private int status;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public int getStatus() {
		return status;
	}
}
