package com.lorlarix.jianlong.entity;

/**
 * The game server's addresses and token as the account service's get_server reply gives them.
 */
public class Server {
	private String fip;
	private String aip;
	private String token;

	public String getFip() {
		return fip;
	}

	public void setFip(String fip) {
		this.fip = fip;
	}

	public String getAip() {
		return aip;
	}

	public void setAip(String aip) {
		this.aip = aip;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
