package com.lorlarix.jianlong.entity;

/**
 * What a successful login hands on to the game: the session token from the account service.
 */
public class UserCallBack {
	private String token;

	public UserCallBack(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
