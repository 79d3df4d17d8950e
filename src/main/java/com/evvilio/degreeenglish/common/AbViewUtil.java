/*
 * Small UI helpers and shared flags: the version query suffixes that AppApplication fills in at
 * start, a pay-success flag, dp-to-pixel conversion, a two-button toggle and the system share
 * sheet.
 */
package com.evvilio.degreeenglish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Button;

import com.evvilio.degreeenglish.app.R;

/**
 * 界面相关工具
 */
public class AbViewUtil {

	/**
	 * 接口地址后缀,AppApplication启动时补上版本名
	 */
	public static String appTypeAndVER = "&app=1&ver=";

	/**
	 * 同appTypeAndVER,但不带开头的"&",用在"?"之后
	 */
	public static String appTypeAndVERNo = "app=1&ver=";

	/**
	 * 微信支付成功标记
	 */
	public static boolean isPaySuss = false;

	/**
	 * Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5,
	 * truncated to 15, and 3 dp at 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		return UtilityCommon.getVersionName(context);
	}

	/**
	 * 左右切换按钮,which: 1选中左边, 2选中右边
	 */
	public static void selectButton(Button left, Button right, int which) {
		// Any value other than 1 selects the right button, so 0 or 3 behave like 2.
		Button selected = which == 1 ? left : right;
		Button other = which == 1 ? right : left;
		// Colours are looked up through the selected button's resources. The selected button gets
		// the top bar colour with white text, and the other gets white with black text.
		Resources res = selected.getResources();
		selected.setSelected(true);
		selected.setBackgroundColor(res.getColor(R.color.public_top_bgcolor));
		selected.setTextColor(res.getColor(R.color.public_while));
		other.setSelected(false);
		other.setBackgroundColor(res.getColor(R.color.public_while));
		other.setTextColor(res.getColor(R.color.public_black));
	}

	/**
	 * 分享(系统分享)
	 */
	public static void showShare(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "我正在使用《" + activity.getString(R.string.app_name) + "》学习英语！");
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
