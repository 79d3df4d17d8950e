/*
 * Builder that fills the title, message and buttons from a Bundle. It reports any button click to
 * one MyDialogInterface callback, passing the platform's button constant. Callers still call
 * create() or show() on it.
 */
package com.evvilio.degreeenglish.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 由 Bundle 生成的提示框：键 "title"、"message"、"ok"（默认"确定"）、"cancel"（有此键才显示取消按钮）。
 * 点击的按钮（DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE）经 MyDialogInterface 回报。
 */
public class CustomAlertDialog extends AlertDialog.Builder {

	public CustomAlertDialog(Context context, Bundle bundle, MyDialogInterface dialogInterface) {
		super(context);
		init(bundle, dialogInterface);
	}

	public CustomAlertDialog(Context context, Bundle bundle, MyDialogInterface dialogInterface, int themeResId) {
		super(context, themeResId);
		init(bundle, dialogInterface);
	}

	private void init(Bundle bundle, final MyDialogInterface dialogInterface) {
		// One listener serves both buttons. With a null callback, a click only closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogInterface != null) {
					dialogInterface.onClick(which);
				}
			}
		};
		setTitle(bundle.getString("title"));
		setMessage(bundle.getString("message"));
		// The default "确定" is used when the key is missing or its value is null.
		setPositiveButton(bundle.getString("ok", "确定"), listener);
		// Only the presence of the key is checked, not its value.
		if (bundle.containsKey("cancel")) {
			setNegativeButton(bundle.getString("cancel"), listener);
		}
	}

	public interface MyDialogInterface {
		void onClick(int which);
	}
}
