/*
 * Shared helpers for the SDK's account screens. A lazily built singleton keeps the first Context
 * it is given and uses it to check typed names and passwords, toast the resulting message, keep
 * one user in the "USERINFO" preferences, and read manifest metadata and the raw androidpn
 * properties. Every preference method, and the static loadProperties, goes through that stored
 * Context, so getInstant must have run first. The checks return an empty string for valid input,
 * and Toast skips empty text, so a check's result can be passed straight to Toast.
 */
package com.lorlarix.jianlong;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.lorlarix.jianlong.entity.User;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {

	private static Helper helper;
	/**
	 * Set only when the singleton is first built; a later getInstant call with another Context
	 * leaves it unchanged.
	 */
	private static Context context;
	/**
	 * Preferences file name shared by editShared, queryShared and removeUser.
	 */
	private static String preFer="USERINFO";	
	private static SharedPreferences shared;
		
	
	/**
	 * Synchronized so that two concurrent first calls still build a single instance.
	 */
	public synchronized static Helper getInstant(Context context)
	{
		
		if(helper==null)
		{

			helper=new Helper();
			Helper.context=context; 
		}
		return helper;
	}
	
	/**
	 * Runs the checks in order and returns the first failing message, or "" when all pass. For
	 * example, name "abc" with password "secret1" gives NAMEMSG, because the name is under 6
	 * characters. A userRePass of null or "login" (any case) skips the confirm check, which lets a
	 * login form reuse this method. Otherwise a confirm that differs from the password, ignoring
	 * case, gives USERERROREL.
	 */
	public String userIsNull(User user)
	{

		String text="";
		if (user!=null)
		{			
			if (user.getUsername().equals("") && user.getPassword().equals(""))
			{
				text=Msg.USERMSG;
			} 
			else if (user.getUsername().equals(""))
			{
				text = Msg.NAMEMSG;
			} 
			else if (user.getPassword().equals(""))
			{
				text = Msg.PASSMSG;
			} 
			else if(user.getUsername().length()<6)
			{
				text=Msg.NAMEMSG;
			}
			else if (user.getPassword().length()<6)
			{
				text=Msg.PASSMSG;
			}
			else if(user.getUserRePass()!=null &&!user.getUserRePass().equalsIgnoreCase("login"))
			{
				if (!user.getUserRePass().equalsIgnoreCase(user.getPassword()))
				{
					text=Msg.USERERROREL;
				}
			}
				
		}
		
		return text;
	}

	/**
	 * Same order of checks as userIsNull, except that a password shorter than 6 characters yields
	 * USERREPASSEL rather than PASSMSG.
	 */
	public String userReg(User user)
	{
		String text = "";

		if (user != null) {
			if (user.getUsername().equals("") && user.getPassword().equals("")) {
				text = Msg.USERMSG;
			} else if (user.getUsername().equals("")) {
				text = Msg.NAMEMSG;
			} else if (user.getPassword().equals("")) {
				text = Msg.PASSMSG;
			} else if (user.getUsername().length() < 6) {
				text = Msg.NAMEMSG;
			} else if (user.getPassword().length() < 6) {
				text = Msg.USERREPASSEL;

			} else if(user.getUserRePass()!=null &&!user.getUserRePass().equalsIgnoreCase("login")){
				if (!user.getUserRePass().equalsIgnoreCase(user.getPassword()))
				{
					text = Msg.USERERROREL;
				}
			}
		}
		return text;

	}
	
	/**
	 * Shows nothing for "", so an empty validation result stays silent; otherwise shows a long
	 * toast on the stored Context.
	 */
	public void Toast(String str)
	{if(!str.equals(""))
		{
		Toast.makeText(context,str,Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * dst[0] is the text and dst[1] the regex, each taken through toString. find() succeeds if the
	 * pattern matches anywhere, so ("ab12", "\\d") is true; anchor with ^ and $ to test the whole
	 * text.
	 */
	public boolean ElValidate(Object... dst)
	{
		Pattern pat=Pattern.compile(dst[1].toString());
		Matcher mat=pat.matcher(dst[0].toString());
	
		return mat.find();
		
	}
	
	/**
	 * Overwrites the single stored user; commit writes before returning.
	 */
	public void editShared(User user)
	{
		shared=context.getSharedPreferences(preFer,Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor=shared.edit();
		editor.putString("USERNAME",user.getUsername());
		editor.putString("USERPASS",user.getPassword());
		editor.putBoolean("autoLogin",user.getAutoLogin());
		editor.commit();
		}
	/**
	 * Returns null unless both name and password are stored; autoLogin defaults to false when
	 * absent.
	 */
	public User queryShared()
	{
		User user=null;
		shared=context.getSharedPreferences(preFer,Context.MODE_PRIVATE); 
		 
		if(shared.getString("USERNAME",null)!=null&&shared.getString("USERPASS", null)!=null)
		{
			user=new User(shared.getString("USERNAME",null),shared.getString("USERPASS",null));
			user.setAutoLogin(shared.getBoolean("autoLogin",false));
		}
		return user;
	}
	
	/**
	 * Clears name and password but keeps autoLogin, and never reads its argument; queryShared
	 * returns null afterwards because it needs both keys.
	 */
	public void removeUser(User user)
	{

		shared=context.getSharedPreferences(preFer,Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor=shared.edit();
		editor.remove("USERNAME");
		editor.remove("USERPASS");
		editor.commit();
		
	}
	/**
	 * Reads appId and appkey from the application's meta-data and joins them as "appId,appkey".
	 * Returns null if the package lookup fails. A missing key appears as "null" in the joined
	 * string.
	 */
	public String getMeta()
	{
		ApplicationInfo appInfo;
		String meta=null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
			        PackageManager.GET_META_DATA);
			String appid=appInfo.metaData.getString("appId");
			String  appkey=appInfo.metaData.getString("appkey");
			meta = appid+","+appkey;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return meta;
	}
	
	/**
	 * Random one-key account. The name is a lowercase letter plus 10000000 +
	 * nextDouble()*89999999, truncated, which gives 10000000..99999998; for example 0.5 gives
	 * 54999999. The password is 6 digits, 100000..999998, and autoLogin is on.
	 */
	public static User getUser(){
		SecureRandom random = new SecureRandom();
		Long userId = (long)(10000000+random.nextDouble()*(99999999-10000000));
		Character firstLetter =  (char) (random.nextInt(26)+ 'a');
		String zeroName = firstLetter.toString()+userId;
		Long zerosPass = (long)(100000+random.nextDouble()*(999999-100000));
		User user = new User();
		user.setUsername(zeroName);
		user.setPassword(zerosPass.toString());
		user.setAutoLogin(true);
		return user;
	}
	//读取raw/androidpn配置
	public static Properties loadProperties() {

        // On any failure, including a missing raw resource, this logs and returns the empty
        // Properties instead of throwing.
        Properties props = new Properties();

        try {
            int id = context.getResources().getIdentifier("androidpn", "raw", context.getPackageName());
            InputStream in = context.getResources().openRawResource(id);
            try {
                props.load(in);
            } finally {
                // Closing in finally releases the stream even when load throws.
                in.close();
            }
        } catch (Exception e) {
            Log.e("raw/properties", "Could not find the properties file.", e);
        }

        return props;
    }
	
	
}
