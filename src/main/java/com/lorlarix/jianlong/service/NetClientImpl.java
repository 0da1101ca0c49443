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
		User bu = null;

		try {
			JSONObject rejson = new JSONObject();
			rejson = SoapHelper.getWebServce(Constant.NAMEPACE,
					LorlarixServiceHelper.getInstants().loginUrl,
					"user_login", user);
			if (rejson == null) {
				return null;
			} else if (rejson != null && !rejson.equals("")) {

				bu = ResponseParser.bb(rejson.toString());
				if (!bu.getStatus().equals("1")) {
					LorlarixServiceHelper.getInstants().setUback(new UserCallBack(bu.getToken()));
					LorlarixServiceHelper.getInstants().getUser().setUsername(user.getUsername());
					LoginWaitThread.ResponseSu(LorlarixServiceHelper.getInstants().getUback());
				}
			}

		} catch (Exception jej) {
			jej.printStackTrace();
		}
		return bu;
	}

	/**
	 * A null reply from the service, or any exception, returns null.
	 */
	public User register(User user) {

		User bu = null;
		try {
			JSONObject json = new JSONObject();

			json = SoapHelper.getWebServce(Constant.NAMEPACE,
					LorlarixServiceHelper.getInstants().loginUrl,
					"user_register", user);

			bu = ResponseParser.bb(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bu;
	}

	/**
	 * The returned user is built from the arguments. The service reply is ignored, so the result
	 * does not show whether registration succeeded.
	 */
	public User oneKeyRegister(String userName, String pwd, String appid,
			String appkey) {
		User bu = new User();
		bu.setUsername(userName);
		bu.setPassword(pwd);
		SoapHelper.getWebServce(Constant.NAMEPACE,
				LorlarixServiceHelper.getInstants().loginUrl,
				"user_register", new User(userName, pwd, appid, appkey));
		return bu;
	}

	/**
	 * The keys aip, fip and token must all be present. A missing key or a null reply throws, and
	 * the method then returns null.
	 */
	public Server getServer() {

		Server s = null;
		try {
			JSONObject json = new JSONObject();

			json = SoapHelper.getWebServce(Constant.NAMEPACE,
					LorlarixServiceHelper.getInstants().loginUrl,
					"get_server", null);
			s = new Server();
			s.setAip(json.getString("aip"));
			s.setFip(json.getString("fip"));
			s.setToken(json.getString("token"));

		} catch (Exception e1) {
			e1.printStackTrace();
			s = null;
		}

		return s;
	}

	/**
	 * A null user skips the call and returns null, as does a null reply.
	 */
	public User modifyUser(User user) {
		JSONObject json = new JSONObject();
		User p = null;
		try {
			if (user != null) {
				json = SoapHelper.getWebServce(Constant.NAMEPACE,
						LorlarixServiceHelper.getInstants().loginUrl,
						"user_update", user);
				p = ResponseParser.bb(json.toString());
			}
		} catch (Exception je) {
			je.printStackTrace();
		}

		return p;
	}

	/**
	 * Any exception, including one from a null reply, is printed and returns null.
	 */
	public FeedBack addSug(FeedBack fb) {
		JSONObject json = new JSONObject();
		FeedBack fff = null;
		try {
			if (fb != null) {
				json = SoapHelper.getWebServce(Constant.NAMEPACE,
						LorlarixServiceHelper.getInstants().loginUrl,
						"feedback", fb);
				fff = ResponseParser.cc(json.toString());
			}
		} catch (Exception jej) {
			jej.printStackTrace();
		}

		return fff;
	}

	/**
	 * A null user skips the call and returns null, as does a null reply.
	 */
	public User queryUser(User user) {
		User u = null;
		JSONObject json = new JSONObject();
		try {
			if (user != null) {
				json = SoapHelper.getWebServce(Constant.NAMEPACE,
						LorlarixServiceHelper.getInstants().loginUrl,
						"user_info", user);
				u = ResponseParser.getUser(json.toString());

			}
		} catch (Exception je) {
			je.printStackTrace();
		}
		return u;
	}

}
