package com.evvilio.degreeenglish.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.evvilio.degreeenglish.app.R;

/**
 * @Description:TODO<自定义弹出Dialog对话框>
 */
public class SystemDialog {

	private static SystemDialog systemDialog;

	/**
	 * Created lazily on the first call. The class holds no fields, so all callers share one
	 * instance.
	 */
	public static SystemDialog getInstance() {
		if (systemDialog == null) {
			systemDialog = new SystemDialog();
		}
		return systemDialog;
	}
	
	/**
	 * @Description:TODO<弹出对话框>
	 * @param context 上下文对象
	 * @param dialogBean Dialog对话框封装的消息
	 * @param dialogInterface 弹出对话框回调
	 * @return AlertDialog 返回Dialog对象
	 */
	public AlertDialog showSystemDialog(Context context, Bundle dialogBean,
			CustomAlertDialog.MyDialogInterface dialogInterface) {
		// Defaults: touching outside does not dismiss the dialog, but the back key does.
		return showSystemDialog(context, dialogBean, dialogInterface, false,
				true);
	}

	/**
	 * @Description:TODO<弹出对话框,设置对话框参数>
	 * @param context 上下文对象
	 * @param bundle Dialog对话框封装的消息
	 * @param dialogInterface 弹出对话框回调
	 * @param cancelOutside true点击对话框以外区域消失,false反之
	 * @param cancelable true可以取消对话框，false反之
	 * @return AlertDialog 返回Dialog对象
	 */
	public AlertDialog showSystemDialog(Context context, Bundle bundle,
			CustomAlertDialog.MyDialogInterface dialogInterface, boolean cancelOutside,
			boolean cancelable) {

		AlertDialog dialog;
		// The HoloLightDialog theme is applied only from API 11. Older versions get the builder's
		// default theme.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new CustomAlertDialog(context, bundle, dialogInterface,
					R.style.HoloLightDialog).create();
		} else {
			dialog = new CustomAlertDialog(context, bundle, dialogInterface)
					.create();
		}
		dialog.setCanceledOnTouchOutside(cancelOutside);
		dialog.setCancelable(cancelable);
		// Shown at once and returned so the caller can dismiss it later.
		dialog.show();
		return dialog;
	}
}
