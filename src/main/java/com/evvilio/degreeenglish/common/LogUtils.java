/*
 * Writes debug messages under one fixed tag. A null message is logged as the text "null".
 */
package com.evvilio.degreeenglish.common;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtils {

	private static final String TAG = "DegreeEnglish";

	public static void logDebug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
