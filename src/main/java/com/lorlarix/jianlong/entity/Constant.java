/*
 * Holds shared key names, the web service namespace, and one lazily created Gson and JsonObject
 * that every caller shares.
 */
package com.lorlarix.jianlong.entity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Constant {
	
	public static final String USERNAME = "USERNAME";

	public static final String USERPASS = "USERPASS";

	public static String NAMEPACE = "http://web.examplevendor.example/";
	private static Gson gson;
	private static JsonObject json;
	
	public static Gson getGson(){
		if(gson == null){
			gson = new Gson();
		}
		return gson;
	}
	
	/**
	 * Every caller gets the same JsonObject, so properties added by one caller stay visible to the
	 * next.
	 */
	public static JsonObject getJson(){
		if(json == null){
			json = new JsonObject();
		}
		return json;
	}
	
}
