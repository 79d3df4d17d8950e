/*
 * Performs blocking HTTP GET and form POST calls with HttpURLConnection and returns the body
 * decoded as UTF-8. doGet and doPost both go through request, which writes a body only when one is
 * given. Any exception is logged at debug level and turned into null.
 */
package com.evvilio.degreeenglish.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步HTTP请求(在后台线程调用),返回响应内容,失败返回null
 */
public class HttpCommon {

	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	public static String doGet(String url) {
		return request(url, null);
	}

	/**
	 * 以表单(application/x-www-form-urlencoded, UTF-8)提交
	 */
	public static String doPost(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		// Pairs are URL-encoded and joined with '&': {a=1, b=x y} gives "a=1&b=x+y". Order follows
		// the map's iteration order, and an empty map still sends a POST with an empty body.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(UtilityCommon.urlEncode(entry.getKey())).append('=')
					.append(UtilityCommon.urlEncode(entry.getValue()));
		}
		return request(url, body.toString());
	}

	private static String request(String url, String postBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A null body means GET. Even an empty string switches the request to POST.
			if (postBody != null) {
				byte[] data = postBody.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// For a status of 400 or above, getInputStream throws, so error responses also end as
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.logDebug("请求失败" + url + " " + e);
			return null;
		} finally {
			// Runs on every path, so the connection is released after failures too.
			if (conn != null)
				conn.disconnect();
		}
	}
}
