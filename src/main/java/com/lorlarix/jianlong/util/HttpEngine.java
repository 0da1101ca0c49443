/*
 * Sends HTTP POSTs and image GETs from one shared instance, using the Apache HttpClient bundled
 * with Android. Both executePost overloads build a fresh request and client for each attempt. Each
 * client has 10-second connect and read timeouts and, on mobile data, the system proxy set by
 * detectProxy. They return the body of the first 200 response, or null. Their attempts draw on one
 * retry budget, mRetryCount, which only getInstance refills to 3, so a post made without a fresh
 * getInstance call may get fewer attempts or none. downloadImage prefers a bitmap decoded from a
 * cache file on external storage and otherwise decodes the response body.
 */
package com.lorlarix.jianlong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.text.TextUtils;

import com.lorlarix.jianlong.LorlarixServiceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpEngine{
	private static final String TAG = "HttpEngine";// Log tag
	/**
	 * Also used as the read (socket) timeout; both are multiplied by 1000 because
	 * HttpConnectionParams takes milliseconds, so 10 becomes 10000 ms.
	 */
	private static final int TIMEOUT = 10;// connect timeout in seconds
	public static final String MAIN_URL = "";
	public static final String ALIPAY_URL = "";
	/**
	 * Created by the first getInstance call and kept for the life of the process, so the context
	 * of that first call is the one detectProxy uses.
	 */
	private static HttpEngine sInstance;
	/**
	 * Shared by both executePost overloads and only decremented by them; a successful post leaves
	 * it unchanged, while three failures bring it to 0 until getInstance resets it.
	 */
	private int mRetryCount = 3;
	private Context mContext;

	private HttpEngine(Context context) {
		mContext = context;
	}

	/**
	 * Get the instance
	 * @return HttpEngine
	 */
	public synchronized static HttpEngine getInstance(Context context) {
		// Later calls pass a context that is ignored, because the existing instance keeps its own.
		if (sInstance == null) {
			sInstance = new HttpEngine(context);
		}
		// Refilling here on every call, not only on creation, gives each post that follows a full
		// budget of 3 attempts.
		sInstance.mRetryCount = 3;
		return sInstance;
	}

	/**
	 * Post the encrypted information to the server
	 * @param nPostBody post the content 
	 * @param appKey value of the appkey header
	 * @param desKey key for encryption
	 * @param url post url
	 * @return the response from the server. if return null means request failed
	 */
	public String executePost(String nPostBody, String appKey,String desKey, String url) {
		LogUtils.v(TAG, "appkey =================>> " + appKey);
		HttpPost httppost;
		String response = null;
		HttpResponse httpResponse;
		// A connect exception, a null response or status line, a non-200 status or a failed read of
		// the body each use one attempt. With the budget at 3, at most three posts go out.
		while (mRetryCount > 0) {
			// A new HttpPost and entity are built each pass, so a retry re-encrypts and re-sends
			// the whole body.
			httppost = new HttpPost(url);
			httppost.addHeader("appkey", appKey);
			StringEntity se;
			String requestStr = null;
			LogUtils.v(TAG, "request URL==================>> " + url);
			LogUtils.v(TAG, "request ===================>> " + nPostBody);
			try {
				// The body is 3DES-encrypted with desKey before sending; an
				// UnsupportedEncodingException ends the call with null at once, without spending
				// an attempt.
				requestStr = Des3Util.encrypt(nPostBody,desKey);
				LogUtils.e(TAG, "request================>"+requestStr);
				se = new StringEntity(requestStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, e);
				return null;
			}
			httppost.setEntity(se);
			HttpParams httpParams = new BasicHttpParams();
			// Stale-connection checking is turned off; this does not matter much here, because
			// each attempt gets its own new client and its own connection.
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT * 1000);
			// Automatic detection need to use proxy
			detectProxy(httpParams);
			HttpClient hc = new DefaultHttpClient(httpParams);
			// A placeholder that is overwritten at 113 before it is read.
			int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
			try {
				// Any exception, including a timeout after 10 s, is caught below and counts as one
				// failed attempt.
				httpResponse = hc.execute(httppost);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				mRetryCount--;
				LogUtils.e(TAG, "connect fail retry to request");
				continue;
			}
			if (null == httpResponse || null == httpResponse.getStatusLine()) {
				mRetryCount--;
				LogUtils.e(TAG, "response/getStatusLine() is null retry to request");
				continue;
			}
			
			statusCode = httpResponse.getStatusLine().getStatusCode();
			LogUtils.e(TAG, "httpCode = "+statusCode+", url = "+url);
			LogUtils.e(TAG, "httpCode = " + statusCode);
			// Only exactly 200 counts as success; for example, a 204 or a 500 spends an attempt
			// and sends the post again.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// normal
				try {
					// Decodes with the charset from the Content-Type header, or ISO-8859-1 when
					// none is given.
					response = EntityUtils.toString(httpResponse.getEntity());

					LogUtils.v(TAG, "response =================>> " + url);
					LogUtils.v(TAG, "response.Entity" + response);
					LogUtils.v(TAG, "response <<================= " + url);
					return response;
				} catch (ParseException e) {
					LogUtils.e(TAG, e);
				} catch (IOException e) {
					LogUtils.e(TAG, e);
				}
				// A body that fails to read also spends an attempt, and the next pass repeats the
				// whole post.
				mRetryCount--;
			} else {
				mRetryCount--;
				LogUtils.e(TAG, "Retry to request!");
			}
		}

		// Reached only once the shared budget is used up, so null means every allowed attempt
		// failed.
		return null;
	}
	/**
	 * executePost
	 * @param nPostBody post the request body
	 * @param url post url
	 * @return the response. if return null means request failed
	 */
	public String executePost(String nPostBody, String url) {
		HttpPost httppost;
		String response = null;
		HttpResponse httpResponse;
		while (mRetryCount > 0) {
			httppost = new HttpPost(url);
			StringEntity se;
			String requestStr = null;
			LogUtils.v(TAG, "request =================>> " + url);
			try {
				requestStr = nPostBody;
				LogUtils.v(TAG, requestStr);
				LogUtils.v(TAG, "URL="+url);
				LogUtils.v(TAG, "request <<================= " + url);
				se = new StringEntity(nPostBody, "UTF-8");
			} catch (UnsupportedCharsetException e) {
				LogUtils.e(TAG, e);
				return null;
			}
			httppost.setEntity(se);
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT * 1000);
			// Each attempt asks again whether to use the proxy, so a switch between Wi-Fi and
			// mobile data between retries is picked up.
			detectProxy(httpParams);
			// Create http client object
			HttpClient hc = new DefaultHttpClient(httpParams);

			int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;

			try {
				httpResponse = hc.execute(httppost);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				mRetryCount--;
				LogUtils.e(TAG, "connect fail retry to request");
				continue;
			}
			if (null == httpResponse || null == httpResponse.getStatusLine()) {
				mRetryCount--;
				LogUtils.e(TAG, "response/getStatusLine() is null retry to request");
				continue;
			}
			statusCode = httpResponse.getStatusLine().getStatusCode();
			LogUtils.e(TAG, "httpCode = "+statusCode+", url = "+url);
			LogUtils.e(TAG, "httpCode = " + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// normal
				try {
					response = EntityUtils.toString(httpResponse.getEntity());

					LogUtils.v(TAG, "response =================>> " + url);
					LogUtils.v(TAG, "" + response);
					LogUtils.v(TAG, "response <<================= " + url);
					return response;
				} catch (ParseException e) {
					LogUtils.e(TAG, e);
				} catch (IOException e) {
					LogUtils.e(TAG, e);
				}
				mRetryCount--;
			} else {
				mRetryCount--;
				LogUtils.e(TAG, "Retry to request!");
			}
		}

		return null;
	}
	/**
	 * Detect proxy
	 */
	private void detectProxy(HttpParams httpParams) {
		// Only an available mobile connection gets a proxy; Wi-Fi, other network types, or no
		// active network leave the route direct.
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();

			// Proxy.getDefaultHost returns null when no system proxy is configured, and then the
			// port is not used either.
			if (proxyHost != null) {
				final HttpHost httpHost = new HttpHost(proxyHost, port);
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
				LogUtils.e(TAG, "Use proxy host= " + proxyHost + " port= " + port);
			}
		}
	}

	/**
	 * download the photo from server, preferring the local cache file
	 * @param httpUrl image url
	 * @return the bitmap, or null if none could be loaded
	 */
	public Bitmap downloadImage(String httpUrl) {
		// Stays null on an empty URL, a non-200 status, a decode failure or any exception, so
		// callers must handle null.
		Bitmap bmp = null;
		LogUtils.e(TAG, "downloadImage:" + httpUrl);
		InputStream is = null;
		if (TextUtils.isEmpty(httpUrl)) {
			return null;
		}
		HttpGet request = new HttpGet(httpUrl);
		// Unlike the post methods, this client has the library's default timeouts and no proxy
		// detection.
		HttpClient client = new DefaultHttpClient();
		try {
			
			HttpResponse response = client.execute(request);
			
			if (response != null && response.getStatusLine() != null) {
				
				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					is = response.getEntity().getContent();
					String path = Environment.getExternalStorageDirectory().getAbsolutePath();
					String file = path+"/ucenter_cache";
					// The cache file wins even though the request has already succeeded; when it
					// decodes, that bitmap is returned and the downloaded body is never read.
					bmp = BitmapFactory.decodeFile(file);
					if(bmp==null){
						bmp = BitmapFactory.decodeStream(is);
						// Only a bitmap freshly decoded from the network is handed to the service
						// helper; the cached one is not, and nothing here writes the cache file.
						LorlarixServiceHelper.getInstants().setmBmpHeader(bmp);
					}
				}
			}

		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		return bmp;
	}
}
