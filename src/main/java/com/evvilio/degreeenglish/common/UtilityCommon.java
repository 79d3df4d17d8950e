/*
 * Shared helpers used across the app: request signing with MD5, URL encoding, tolerant number and
 * date parsing, version and device lookups, email checks, and handling of the status in server
 * replies. urlSign builds on getUrlSignMD5 and md5. checkServerMessageStatus ties together
 * SysConfig, UserInfoBiz and the login screen when a reply carries status -800. Most helpers
 * return 0, an empty string or null instead of throwing when input or lookups fail.
 */
package com.evvilio.degreeenglish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.evvilio.degreeenglish.app.AppApplication;
import com.evvilio.degreeenglish.app.LoginActivity;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.model.MessageModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共工具方法
 */
public class UtilityCommon {

	// 签名密钥
	private static final String SIGN_KEY = "degreeenglish-sign";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 给完整的GET地址加上签名参数sign
	 */
	public static String urlSign(String url) {
		// The signed part runs from '?' to the end, including the '?'. So "a/b?x=1" signs "?x=1"
		// and returns "a/b?x=1&sign=...". Without a '?', an empty query is signed and "?sign=" is
		// appended.
		int index = url.indexOf('?');
		String query = index < 0 ? "" : url.substring(index);
		return url + (index < 0 ? "?" : "&") + "sign=" + getUrlSignMD5(query);
	}

	/**
	 * 签名:"?"开始的参数串加密钥的md5(小写)
	 */
	public static String getUrlSignMD5(String query) {
		// The key is appended after the query text before hashing, so the order of the two parts
		// changes the result.
		return md5(query + SIGN_KEY);
	}

	/**
	 * md5,小写十六进制
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 so that every byte prints as two hex
				// digits. Byte -1 becomes "ff" and byte 10 becomes "0a", giving 32 characters in
				// all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform supports MD5 and UTF-8, so these catches only turn checked
			// exceptions into unchecked ones.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * URL编码(UTF-8),null编码为空串
	 */
	public static String urlEncode(String text) {
		if (text == null)
			return "";
		try {
			// Uses form encoding: a space becomes "+" and "a&b" becomes "a%26b".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 转为int,为空或不是数字时返回0
	 */
	public static int parseInt(Object value) {
		if (value == null)
			return 0;
		try {
			// Surrounding spaces are trimmed first, so " 42 " gives 42. "4.5", "abc" and values
			// beyond int range give 0.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 解析"yyyy-MM-dd HH:mm:ss"格式的时间,失败返回null
	 */
	public static Date stringParseDate(String text) {
		try {
			// A new formatter is created on each call, so no SimpleDateFormat instance is shared.
			// Null or badly formed text falls into the catch and gives null.
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses the same pattern that stringParseDate reads, so the two round-trip to the second.
	 */
	public static String dataFormt(Date date) {
		return dataFormt(date, DATE_FORMAT);
	}

	public static String dataFormt(Date date, String pattern) {
		// A null date formats as an empty string.
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 当前Unix时间(秒)
	 */
	public static int getUnixDateTime() {
		// Milliseconds are divided by 1000 and truncated, so 1700000000999 ms gives 1700000000.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static int getVersionCode(Context context) {
		try {
			// Reads versionCode of the installed package, or returns 0 if the package is not
			// found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备型号
	 */
	public static String getDeviceNO() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/**
	 * SIM卡序列号,取不到返回""
	 */
	public static String getTelePhoneICCID(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone permission the call throws SecurityException, which is turned into
			// an empty string, and a null serial is turned into one too.
			String iccid = tm.getSimSerialNumber();
			return iccid == null ? "" : iccid;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 设备号,取不到返回""
	 */
	public static String getTelePhoneDeviceID(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			return deviceId == null ? "" : deviceId;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static boolean emailFormat(String email) {
		// Null is rejected before matching. The whole text must match the platform's email
		// pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 处理服务器返回状态:-800(账号在别处登录)时清除用户并打开登录页(请求码10001),否则提示信息
	 */
	public static void checkServerMessageStatus(MessageModel messageModel, Activity activity) {
		checkServerMessageStatus(messageModel, activity, 10001);
	}

	public static void checkServerMessageStatus(MessageModel messageModel, Activity activity, int requestCode) {
		if (messageModel.getStatus() == -800) {
			AppApplication.toaskMessage(TextUtils.isEmpty(messageModel.getMessage())
					? "您的账号已经在另外一台机器登录!" : messageModel.getMessage());
			// Saves the login name into lastLoginName and marks the local record as logged out,
			// but only when a user was logged in.
			if (SysConfig.userInfo != null) {
				SysConfig.lastLoginName = SysConfig.userInfo.getLoginName();
				// 本地用户标记为未登录
				UserInfoBiz.userOutLogin();
			}
			// Cleared even if it is already null, so later checks always see no user.
			SysConfig.userInfo = null;
			// The caller's activity receives the login result under requestCode, which is 10001 in
			// the two-argument form.
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
		} else if (!TextUtils.isEmpty(messageModel.getMessage())) {
			AppApplication.toaskMessage(messageModel.getMessage());
		}
	}
}
