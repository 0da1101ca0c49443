/*
 * Calls a SOAP web service with one JSON string argument and turns the reply back into JSON. The
 * entity is flattened into a JSONObject by reflection over its getters and sent as property "arg0"
 * in a SOAP 1.1 envelope. The first property of the response body is then parsed as JSON, and null
 * comes back when there is no usable reply.
 */
package com.lorlarix.jianlong.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapHelper {

	// static callback json
	public static JSONObject getWebServce(String namepace, String url,
			String methodName, Object entity) {
		HttpTransportSE ht = new HttpTransportSE(
				url);
		// webservice method message
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		SoapObject soapObject = new SoapObject(
				namepace, methodName);
		if (entity != null) {
			String data = SoapHelper.getJson(entity).toString();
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
				// ksoap2 renders an empty complex value as "anyType{}", which is not JSON, so that
				// reply leaves the result null.
				if (!result.getProperty(0).toString()
						.equalsIgnoreCase("anyType{}")) {
					callBack = new JSONObject(result.getProperty(0).toString());
				}
			}
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return callBack;

	}

	private static JSONObject getJson(Object entity) {
		JSONObject jsonObject = new JSONObject();
		try {
			Class<?> clz = entity.getClass();
			Field[] fields = clz.getDeclaredFields();
			for (Field field : fields) {
				// Every other declared field needs a public no-argument getter named get plus the
				// capitalised field name; a missing one throws and ends the loop, keeping only the
				// fields added so far.
				if (!field.getName().equalsIgnoreCase("mImageHeader")) {
					Method method = clz.getMethod("get"
							+ getMethodName(field.getName()));
					Object ob = method.invoke(entity);
					// org.json drops the key when the getter returns null, so null fields are
					// absent from the request.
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

	private static String getMethodName(String fieldName) throws Exception {

		byte[] items = fieldName.getBytes();
		// Subtracting 32 upper-cases a lowercase ASCII first letter, e.g. "create_time" becomes
		// "Create_time" for getCreate_time; any other first character is shifted the same way.
		items[0] = (byte) ((char) items[0] - 'a' + 'A');
		return new String(items);
	}
}
