package com.lorlarix.jianlong.service;

import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.entity.Constant;
import com.lorlarix.jianlong.entity.FeedBack;
import com.lorlarix.jianlong.entity.Server;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.entity.UserCallBack;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.util.LoginWaitThread;
import com.lorlarix.jianlong.util.ResponseParser;
import com.lorlarix.jianlong.util.SoapHelper;

import org.json.JSONObject;

public class NetClientImpl implements NetClient {

	/**
	 * A null reply returns null, so no login is taken for a success. Otherwise the result is the
	 * parsed reply, or null if any exception is thrown.
	 */
	public User login(User user) {
		User result = null;

		try {
			JSONObject rejson = SoapHelper.getWebServce(Constant.NAMEPACE,
					LorlarixServiceHelper.getInstants().loginUrl,
					"user_login", user);
			if (rejson == null) {
				return null;
			} else if (rejson != null && !rejson.equals("")) {

				result = ResponseParser.getUser(rejson.toString());
				if (!result.getStatus().equals("1")) {
					LorlarixServiceHelper.getInstants().setUback(new UserCallBack(result.getToken()));
					LorlarixServiceHelper.getInstants().getUser().setUsername(user.getUsername());
					LoginWaitThread.responseSuccess(LorlarixServiceHelper.getInstants().getUback());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null reply from the service, or any exception, returns null.
	 */
	public User register(User user) {

		User result = null;
		try {
			JSONObject json = SoapHelper.getWebServce(Constant.NAMEPACE,
					LorlarixServiceHelper.getInstants().loginUrl,
					"user_register", user);

			result = ResponseParser.getUser(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The returned user is built from the arguments. The service reply is ignored, so the result
	 * does not show whether registration succeeded.
	 */
	public User oneKeyRegister(String userName, String pwd, String appid,
			String appkey) {
		User result = new User();
		result.setUsername(userName);
		result.setPassword(pwd);
		SoapHelper.getWebServce(Constant.NAMEPACE,
				LorlarixServiceHelper.getInstants().loginUrl,
				"user_register", new User(userName, pwd, appid, appkey));
		return result;
	}

	/**
	 * The keys aip, fip and token must all be present. A missing key or a null reply throws, and
	 * the method then returns null.
	 */
	public Server getServer() {

		Server s = null;
		try {
			JSONObject json = SoapHelper.getWebServce(Constant.NAMEPACE,
					LorlarixServiceHelper.getInstants().loginUrl,
					"get_server", null);
			s = new Server();
			s.setAip(json.getString("aip"));
			s.setFip(json.getString("fip"));
			s.setToken(json.getString("token"));

		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}

		return s;
	}

	/**
	 * A null user skips the call and returns null, as does a null reply.
	 */
	public User modifyUser(User user) {
		JSONObject json;
		User result = null;
		try {
			if (user != null) {
				json = SoapHelper.getWebServce(Constant.NAMEPACE,
						LorlarixServiceHelper.getInstants().loginUrl,
						"user_update", user);
				result = ResponseParser.getUser(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Any exception, including one from a null reply, is printed and returns null.
	 */
	public FeedBack addSug(FeedBack fb) {
		JSONObject json;
		FeedBack result = null;
		try {
			if (fb != null) {
				json = SoapHelper.getWebServce(Constant.NAMEPACE,
						LorlarixServiceHelper.getInstants().loginUrl,
						"feedback", fb);
				result = ResponseParser.getFeedBack(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A null user skips the call and returns null, as does a null reply.
	 */
	public User queryUser(User user) {
		User result = null;
		JSONObject json;
		try {
			if (user != null) {
				json = SoapHelper.getWebServce(Constant.NAMEPACE,
						LorlarixServiceHelper.getInstants().loginUrl,
						"user_info", user);
				result = ResponseParser.getUser(json.toString());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
