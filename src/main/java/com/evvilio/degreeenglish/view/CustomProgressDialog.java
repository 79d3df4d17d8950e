/*
 * Factory-built dialog that shows a bare spinning ProgressBar with no title on a transparent
 * window background.
 */
package com.evvilio.degreeenglish.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载框：透明背景上的一个转圈进度条。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// requestWindowFeature has to be called before setContentView, which is why the calls come
		// in this order.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(new ProgressBar(context));
		return dialog;
	}
}
