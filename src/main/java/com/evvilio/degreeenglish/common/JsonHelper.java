/*
 * Thin wrappers over org.json. getJson turns text into a JSONObject or null, and the getters use
 * opt lookups, which return defaults instead of throwing.
 */
package com.evvilio.degreeenglish.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读取
 */
public class JsonHelper {

	/**
	 * 解析JSON文本,无法解析时返回null
	 */
	public static JSONObject getJson(String json) {
		try {
			// Valid JSON that is not an object, such as an array, also ends in null.
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}

	public static int getInt(JSONObject json, String key) {
		// A missing or non-numeric value gives 0.
		return json.optInt(key);
	}

	public static String getString(JSONObject json, String key) {
		return json.optString(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json.optJSONObject(key);
	}
}
