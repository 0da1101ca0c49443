/*
 * Static slots for the views of the login and registration screens, so other classes can reach
 * those views without a lookup. Each field stays null until some code assigns it. GroupAdapter
 * hides selectUser when the last saved user is removed.
 */
package com.lorlarix.jianlong.entity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

public class Info {
	public static ImageButton register;
	public static ImageButton regOk;
	public static ImageButton login;
	public static ImageView selectUser;
	public static ImageButton oneKey;
	public static ImageView regRepwd;
	public static ImageView regReName;
	public static ImageView regRegiterpwd;
	public static ImageView regEmail;

	public static EditText userName;
	public static EditText userPass;

	public static EditText authCode;

	public static ImageView forgetPass;

	public static CheckBox autoLogin;

	public static ImageView removeName;
	public static ImageView removepwd;

	public static EditText regName;
	public static EditText regPass;

	public static EditText userEmail;

	public static EditText userRePass;
	public static EditText regEmailText;

}
