/*
 * Shows a dialog announcing a newer version, with its name as title and its description as
 * message. The download button opens the download address in whatever app handles ACTION_VIEW, and
 * both buttons pass the user's choice to the optional UpdateLoadCall. That callback must be set
 * with setUpdateCall before a button is pressed, or the choice is dropped.
 */
package com.evvilio.degreeenglish.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evvilio.degreeenglish.model.SystemVersionModel;

/**
 * 版本更新提示。调用方已比较过版本号；这里只弹框，"下载"用浏览器打开下载地址，
 * 用户的选择经 UpdateLoadCall 回报（强制更新时拒绝由调用方关闭应用）。
 */
public class UpdateManager {

	private Context context;
	private UpdateLoadCall updateCall;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void setUpdateCall(UpdateLoadCall updateCall) {
		this.updateCall = updateCall;
	}

	public void checkUpdateInfo(final SystemVersionModel versionModel) {
		// Not cancelable, so back or an outside tap cannot close it; only the two buttons can, and
		// each reports to the callback.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本：" + versionModel.getVersionName())
				.setMessage(versionModel.getVersionDesc())
				.setCancelable(false)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = versionModel.getVersionDownUrl();
						// A null or empty address skips opening anything but still reports true,
						// so the caller sees a download choice even when no page opened.
						if (!TextUtils.isEmpty(url)) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						callBack(true);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack(false);
					}
				})
				.show();
	}

	private void callBack(boolean isUpdate) {
		if (updateCall != null) {
			updateCall.updateCall(isUpdate);
		}
	}

	/**
	 * isUpdate：true 选择下载，false 暂不更新
	 */
	public interface UpdateLoadCall {
		void updateCall(boolean isUpdate);
	}
}
