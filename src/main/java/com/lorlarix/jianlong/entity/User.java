/*
 * Carries an account between the SDK's forms, the account service and the saved-users store. The
 * forms fill it before a request, and ResponseParser fills it from a reply's JSON. The
 * constructors chain: the four-argument one adds the app's id and key to a name and password.
 */
package com.lorlarix.jianlong.entity;

/**
 * An account as the SDK sends it to the account service and reads it back. SoapHelper.getJson
 * sends every declared field through its getter named "get" + the field name, so each field
 * needs one, and the class holds no static field.
 */
public class User {

	private String username;
	private String password;
	/**
	 * The confirm field that Helper's checks compare with password, ignoring case; null or "login"
	 * means the form has no confirm.
	 */
	private String userRePass;
	/**
	 * Primitive, so it is false until set; it is stored with the saved user, and the saved-users
	 * file shows it as "autoLogin":true when on.
	 */
	private boolean autoLogin;
	/**
	 * Boxed, so it stays null when a reply omits it.
	 */
	private Long create_time;
	private String appid;
	private String appkey;
	/**
	 * Session token that the service returns on login.
	 */
	private String token;
	private String device;
	/**
	 * The service's result code as text; a successful register carries "0".
	 */
	private String status;
	/**
	 * Message text from the service's reply. It has no setter, so it is filled when a reply is
	 * parsed.
	 */
	private String info;
	private String email;
	private String nickname;
	private String gender;
	private String birthday;
	private String mobile;
	private String newpassword;

	public User() {
	}

	/**
	 * Leaves every other field null and autoLogin false.
	 */
	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public User(String username, String password, String appid, String appkey) {
		this(username, password);
		this.appid = appid;
		this.appkey = appkey;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserRePass() {
		return userRePass;
	}

	public void setUserRePass(String userRePass) {
		this.userRePass = userRePass;
	}

	public boolean getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}
}
