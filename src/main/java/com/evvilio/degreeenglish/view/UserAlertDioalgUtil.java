/*
 * Shows a two-button alert built from a custom layout through AbDialogUtil and routes each button
 * to a listener. showAlertDialog inflates the layout, fills in the title, message and button
 * labels, shows it, and then wires both buttons. Each click removes the dialog before calling the
 * listener, and with a null listener the click only closes the dialog.
 */
package com.evvilio.degreeenglish.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.evvilio.degreeenglish.app.R;

public class UserAlertDioalgUtil {

	
	/**
	 * 弹出自定义对话框
	 * @param oContext 上下文对象
	 * @param title 标题
	 * @param message 正文
	 * @param positiveString 肯定标题
	 * @param cancelString 否定标题
	 * @param isCancel 是否点击外部取消
	 * @param iDioalgListener 回调接口
	 */
	public static void showAlertDialog(final Context oContext,int icon,String title,String message,
			String positiveString,String cancelString,boolean isCancel,
			final IDioalgListener iDioalgListener) {
		
		// With a null parent, the layout_ attributes on the layout's root element are not applied,
		// so the dialog sizes the view itself.
		View view = LayoutInflater.from(oContext).inflate(R.layout.user_alertdioalg_layout, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_user_alertdioalg_title);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_user_alertdioalg_message);
		Button btnPositive = (Button) view.findViewById(R.id.btn_user_alertdioalg_affirm);
		Button btnCancel = (Button) view.findViewById(R.id.btn_user_alertdioalg_cancel);
		
		
		tvTitle.setText(title);
		tvMessage.setText(message);
		btnPositive.setText(positiveString);
		btnCancel.setText(cancelString);
		
		AbDialogUtil.showAlertDialog(view,isCancel);
		
		btnPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(oContext);
				if (iDioalgListener != null) {
					iDioalgListener.onPositiveListener();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(oContext);
				if (iDioalgListener != null) {
					iDioalgListener.onCancelListener();
				}
			}
		});
	}
	
	/**
	 * Exactly one of these runs per button click, always after the dialog has been removed.
	 */
	public interface IDioalgListener {
		public void onPositiveListener();
		public void onCancelListener();
	}
}
