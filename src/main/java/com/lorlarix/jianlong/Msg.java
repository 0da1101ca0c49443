/*
 * Holds fixed Chinese prompt texts for login and registration errors, such as a wrong password, an
 * unknown or existing user, or repeated passwords that differ.
 */
package com.lorlarix.jianlong;

/**
 * 系统提示信息定义类
 */
public class Msg {
	public static final String PASSMSG="密码不正确";
	public static final String NAMEMSG="用户名不正确";
	public static final String USERMSG="用户名或者密码不正确";
	public static final String USERNAMEEL="用户名不正确";
	public static final String USERPASSEL="密码不正确";
	public static final String  USEREMAIL = "Email格式不正确 ";
	public static final String USEREXISTS = "用户不存在";
	public static final String USEREXISTSED = "用户已经存在";
	public static final String USERREPASSEL = "请再次输入密码";
	public static final String USERERROREL="两次输入密码不一致";
}
