/*
 * AlertDialog with OK and Cancel buttons whose clicks go to an optional OnDialogClickListener. The
 * shared click handler reads the listener field when a click happens, so the listener can be set
 * or replaced after construction.
 */
package com.evvilio.degreeenglish.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认 / 取消两个按钮的对话框。标题为空时不显示标题，按钮文字为空时用"确定""取消"。
 */
public class CustomDialog extends AlertDialog {

	private OnDialogClickListener onDialogClickListener;

	private final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With no listener set, a click only closes the dialog.
			if (onDialogClickListener == null) {
				return;
			}
			if (which == BUTTON_POSITIVE) {
				onDialogClickListener.onCustomDialogOKClick();
			} else {
				onDialogClickListener.onCustomDialogCancelClick();
			}
		}
	};

	public CustomDialog(Context context, String title, String message, String okText, String cancelText) {
		super(context);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		setMessage(message);
		setButton(BUTTON_POSITIVE, TextUtils.isEmpty(okText) ? "确定" : okText, clickListener);
		setButton(BUTTON_NEGATIVE, TextUtils.isEmpty(cancelText) ? "取消" : cancelText, clickListener);
	}

	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public interface OnDialogClickListener {
		void onCustomDialogOKClick();

		void onCustomDialogCancelClick();
	}
}
