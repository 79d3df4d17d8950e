/*
 * Keeps one lazily created Toast on the application context; later calls only swap its text and
 * show it again, so messages replace each other instead of queueing.
 */
package com.evvilio.degreeenglish.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 单例提示：连续调用时复用同一个 Toast，只替换文字。
 */
public class ToastMessage {

	private static ToastMessage instance;
	private Toast toast;

	public static ToastMessage getInstance() {
		if (instance == null) {
			instance = new ToastMessage();
		}
		return instance;
	}

	public void showToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
}
