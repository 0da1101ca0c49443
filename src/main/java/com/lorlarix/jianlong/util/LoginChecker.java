/*
 * Asks the login web service for the status of one username, sending a User with only its name set
 * through SoapHelper and returning the reply's "status" value.
 */
package com.lorlarix.jianlong.util;

import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.entity.Constant;
import com.lorlarix.jianlong.entity.User;

import org.json.JSONObject;

public class LoginChecker {
	

	public String uname;
	
	public LoginChecker(String uname){
		this.uname=uname;
	}
	

  //check uername is valid
	public String getUser() {
		JSONObject json;
		String status="";
		try {
			User user=new User();
			user.setUsername(uname);
			json = SoapHelper.getWebServce(Constant.NAMEPACE,LorlarixServiceHelper.getInstants().loginUrl,"user_login",user );
		    status=json.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays empty when the call fails, the reply is null or has no status, because each of
		// these exceptions is caught above.
		return status;

	}

}
