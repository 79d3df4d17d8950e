// Stand-in for the com.ab utility library's AbDialogUtil (outside SDK that no registry serves).
package com.ab.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * 用对话框显示一个View；同一时间只显示一个
 */
public class AbDialogUtil {

	private static Dialog dialog;

	/** 按gravity位置显示view，点外部可关闭 */
	public static void showDialog(View view, int gravity) {
		show(view, gravity, true);
	}

	/** 居中显示view，cancelable决定点外部/返回键能否关闭 */
	public static void showAlertDialog(View view, boolean cancelable) {
		show(view, Gravity.CENTER, cancelable);
	}

	private static void show(View view, int gravity, boolean cancelable) {
		removeDialog(view.getContext());
		Dialog d = new Dialog(view.getContext());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(view);
		d.setCancelable(cancelable);
		d.setCanceledOnTouchOutside(cancelable);
		Window w = d.getWindow();
		w.setBackgroundDrawable(new ColorDrawable(0));
		w.setGravity(gravity);
		d.show();
		dialog = d;
	}

	/** 关闭当前对话框 */
	public static void removeDialog(Context context) {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}
}
