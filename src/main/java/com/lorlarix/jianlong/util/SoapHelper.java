package com.lorlarix.jianlong.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class SoapHelper {

	// static callback json
	public static JSONObject getWebServce(String namepace, String url,
			String methodName, Object clazz) {
		org.ksoap2.transport.HttpTransportSE ht = new org.ksoap2.transport.HttpTransportSE(
				url);
		// webservice method message
		org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(
				110);
		org.ksoap2.serialization.SoapObject soapObject = new org.ksoap2.serialization.SoapObject(
				namepace, methodName);
		if (clazz != null) {
			String data = SoapHelper.getJson(clazz).toString();
			soapObject.addProperty("arg0", data);
		}
		envelope.bodyOut = soapObject;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(soapObject);
		SoapObject result = null;
		JSONObject callBack = null;
		try {
			// call webservice and send method complete
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				result = (SoapObject) envelope.bodyIn;
				if (!result.getProperty(0).toString()
						.equalsIgnoreCase("anyType{}")) {
					callBack = new JSONObject(result.getProperty(0).toString());
				}
			}
		} catch (org.ksoap2.transport.HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return (callBack == null ? null : callBack);

	}

	private static JSONObject getJson(Object clazz) {
		JSONObject jsonObject = new JSONObject();
		try {
			Class clz = clazz.getClass();
			Field[] fields = clz.getDeclaredFields();
			for (Field field : fields) {
				if (!field.getName().equalsIgnoreCase("mImageHeader")) {
					Method method = clz.getMethod("get"
							+ getMethodName(field.getName()));
					Object ob = method.invoke(clazz);
					jsonObject.put(field.getName(), ob);
				}
			}
			jsonObject.put("sid", "android");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	private static String getMethodName(String fildeName) throws Exception {

		byte[] items = fildeName.getBytes();
		items[0] = (byte) ((char) items[0] - 'a' + 'A');
		return new String(items);
	}
}
