// Stand-in for the ksoap2 library, which is not served: a small SOAP 1.1 client over
// HttpURLConnection. It posts the envelope's bodyOut (the method element in its namespace, each
// property a child element) and parses the reply's body element into envelope.bodyIn.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject out = (SoapObject) envelope.bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
		sb.append("<n0:").append(out.getName()).append(" xmlns:n0=\"").append(escape(out.getNamespace())).append("\">");
		for (int i = 0; i < out.getPropertyCount(); i++) {
			String name = out.getPropertyName(i);
			sb.append('<').append(name).append('>').append(escape(String.valueOf(out.getProperty(i))))
					.append("</").append(name).append('>');
		}
		sb.append("</n0:").append(out.getName()).append("></v:Body></v:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		OutputStream os = conn.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR) {
			conn.disconnect();
			throw new HttpResponseException("HTTP request failed, HTTP status: " + code, code);
		}
		InputStream is = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
		try {
			envelope.bodyIn = parseBody(is);
		} finally {
			is.close();
			conn.disconnect();
		}
	}

	/** Reads the first element inside Body; a child with no text becomes an empty "anyType". */
	private static SoapObject parseBody(InputStream is) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(is, "UTF-8");
		while (!(p.next() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace()) && "Body".equals(p.getName()))) {
			if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body in the reply");
			}
		}
		p.nextTag();
		SoapObject result = new SoapObject(p.getNamespace(), p.getName());
		while (p.nextTag() == XmlPullParser.START_TAG) {
			String name = p.getName();
			String text = p.nextText();
			// Each child's text is stored as a plain String, and a child that holds elements of
			// its own makes nextText throw; ksoap2 instead builds nested SoapObjects and wraps
			// text values in SoapPrimitive.
			result.addProperty(name, text.length() == 0 ? new SoapObject(null, "anyType") : text);
		}
		// This stub throws a plain IOException from call on a Fault, whereas ksoap2 stores a
		// SoapFault in bodyIn and throws it from getResponse.
		if ("Fault".equals(result.getName())) {
			throw new IOException("SOAP fault: " + result);
		}
		return result;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
