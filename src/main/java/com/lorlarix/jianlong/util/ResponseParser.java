package com.lorlarix.jianlong.util;

import com.lorlarix.jianlong.entity.Constant;
import com.lorlarix.jianlong.entity.FeedBack;
import com.lorlarix.jianlong.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the account service's JSON replies into entities; the reply's keys are the entities'
 * field names.
 */
public class ResponseParser {

	/**
	 * A login, register, update or user_info reply: status, info, token and the account's fields.
	 */
	public static User getUser(String json) throws JSONException {
		return Constant.getGson().fromJson(new JSONObject(json).toString(), User.class);
	}

	public static FeedBack getFeedBack(String json) throws JSONException {
		return Constant.getGson().fromJson(new JSONObject(json).toString(), FeedBack.class);
	}
}
