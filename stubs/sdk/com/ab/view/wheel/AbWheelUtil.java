// Stand-in for the com.ab utility library's AbWheelUtil (outside SDK that no registry serves).
package com.ab.view.wheel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;

import java.util.Calendar;

/**
 * 滚轮初始化工具
 */
public class AbWheelUtil {

	/**
	 * 时、分两个滚轮(下标即数值)。initStart为true时从当前时间开始，否则从defaultHour:defaultMinute。
	 * 确定把 "HH:mm" 写入mText并关闭对话框，取消只关闭对话框。
	 */
	public static void initWheelTimePicker2(Context context, final TextView mText, final AbWheelView mWheelViewHH,
			final AbWheelView mWheelViewMM, Button okBtn, Button cancelBtn, int defaultHour, int defaultMinute,
			boolean initStart) {
		if (initStart) {
			Calendar c = Calendar.getInstance();
			defaultHour = c.get(Calendar.HOUR_OF_DAY);
			defaultMinute = c.get(Calendar.MINUTE);
		}
		mWheelViewHH.setAdapter(new AbNumericWheelAdapter(0, 23));
		mWheelViewHH.setCyclic(true);
		mWheelViewHH.setLabel("时");
		mWheelViewHH.setCurrentItem(defaultHour);
		mWheelViewMM.setAdapter(new AbNumericWheelAdapter(0, 59));
		mWheelViewMM.setCyclic(true);
		mWheelViewMM.setLabel("分");
		mWheelViewMM.setCurrentItem(defaultMinute);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				mText.setText(AbStrUtil.dateTimeFormat(mWheelViewHH.getCurrentItem() + ":" + mWheelViewMM.getCurrentItem()));
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}
		});
	}
}
