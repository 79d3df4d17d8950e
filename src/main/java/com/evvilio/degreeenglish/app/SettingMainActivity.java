/*
 * Settings screen that shows the practice preferences held in SysConfig.configModel and saves each
 * change to the "userSystem" preferences file as soon as it is made. onCreate binds the views,
 * then the click listeners, then calls loadDate to draw the current state. onClick routes each tap
 * by view id: to another screen, to a two-button toggle write, or to a wheel dialog. The
 * error-count and reminder-time dialogs write configModel, the preference editor and the on-screen
 * text together. The time dialog's OK schedules a daily repeating broadcast to AlamrReceiver, and
 * its Clear cancels that broadcast.
 */
package com.evvilio.degreeenglish.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.receiver.AlamrReceiver;
import com.evvilio.degreeenglish.view.OnCloseInstener;
import com.evvilio.degreeenglish.view.ToastMessage;

import java.util.Calendar;

public class SettingMainActivity extends AbActivity implements OnClickListener {
	private LinearLayout llUserInfo, llAbout, llNotification, llOutLogin,
			llErrorCount;
	private ImageButton btnBack;
	private TextView tvTopTitle, tvErrorCount, tvSetTime;
	private Intent parentIntent;
	private SharedPreferences userPreferences;
	/**
	 * One editor is created in initView and shared by every handler. Each write ends with commit,
	 * which saves synchronously, so the value is on disk before the handler returns.
	 */
	private SharedPreferences.Editor oEditor;
	private Button btnNoAnswerLeft, btnNoAnswerRight, btnTranslateLeft,
			btnTranslateRight, btnOrderScoreLeft, btnOrderScoreRight;
	/**
	 * Holds the most recently inflated dialog layout; each dialog open replaces it.
	 */
	private View dioalView;
	private LinearLayout llSetTime, llClearCatch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_layout);
		AppManager.getAppManager().addActivity(this);
		// initView must run first, because initListener and loadDate both use the fields it
		// assigns.
		initView();
		initListener();
		loadDate();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		llUserInfo = (LinearLayout) findViewById(R.id.ll_setting_myuserinfo);
		llAbout = (LinearLayout) findViewById(R.id.ll_setting_main_about);
		llNotification = (LinearLayout) findViewById(R.id.ll_setting_main_notification);
		btnBack.setOnClickListener(new OnCloseInstener(this));
		tvTopTitle.setText("设置");
		llOutLogin = (LinearLayout) findViewById(R.id.ll_setting_outlogin);
		btnOrderScoreLeft = (Button) findViewById(R.id.btn_setting_main_orderscore_left);
		btnOrderScoreRight = (Button) findViewById(R.id.btn_setting_main_orderscore_right);
		btnNoAnswerLeft = (Button) findViewById(R.id.btn_setting_main_noanswer_left);
		btnNoAnswerRight = (Button) findViewById(R.id.btn_setting_main_noanswer_right);
		btnTranslateLeft = (Button) findViewById(R.id.btn_setting_main_translate_left);
		btnTranslateRight = (Button) findViewById(R.id.btn_setting_main_translate_right);

		llErrorCount = (LinearLayout) findViewById(R.id.ll_setting_main_errcount);
		tvErrorCount = (TextView) findViewById(R.id.tv_setting_main_errcount);
		llSetTime = (LinearLayout) findViewById(R.id.ll_setting_main_time);
		tvSetTime = (TextView) findViewById(R.id.tv_setting_main_time);
		llClearCatch = (LinearLayout) findViewById(R.id.ll_setting_main_clearcatch);

		parentIntent = getIntent();
		// MODE_PRIVATE keeps the file private to the app. This screen uses the keys "noanswer",
		// "translatepostion", "orderscore", "errcount" and "usertime".
		userPreferences = getSharedPreferences("userSystem", MODE_PRIVATE);
		oEditor = userPreferences.edit();
	}

	private void initListener() {
		llOutLogin.setOnClickListener(this);
		llUserInfo.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llErrorCount.setOnClickListener(this);
		llNotification.setOnClickListener(this);
		btnNoAnswerLeft.setOnClickListener(this);
		btnNoAnswerRight.setOnClickListener(this);
		btnTranslateLeft.setOnClickListener(this);
		btnTranslateRight.setOnClickListener(this);
		btnOrderScoreLeft.setOnClickListener(this);
		btnOrderScoreRight.setOnClickListener(this);
		llSetTime.setOnClickListener(this);
		llClearCatch.setOnClickListener(this);

	}

	/**
	 * Reads from configModel, not from the preferences file. Each 0/1 flag becomes a button index:
	 * 0 selects the left button (1), any other value selects the right one (2). For example,
	 * getNoAnswer() of 1 gives selectButton(..., 2), and an error count of 3 shows as "3次". The
	 * clear-cache case calls this again to redraw the defaults.
	 */
	private void loadDate() {
		AbViewUtil.selectButton(btnNoAnswerLeft, btnNoAnswerRight,
				SysConfig.configModel.getNoAnswer() == 0 ? 1 : 2);
		AbViewUtil.selectButton(btnTranslateLeft, btnTranslateRight,
				SysConfig.configModel.getTransLatePostion() == 0 ? 1 : 2);
		AbViewUtil.selectButton(btnOrderScoreLeft, btnOrderScoreRight,
				SysConfig.configModel.getOrderScore() == 0 ? 1 : 2);
		tvErrorCount.setText(SysConfig.configModel.getErrNum() + "次");
		tvSetTime.setText(SysConfig.configModel.getUseTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_outlogin:// 退出登录
			MainActivity.closeCount = 2;
			AppManager.getAppManager().finishAllActivity();
			break;
		case R.id.ll_setting_myuserinfo:
			// oIntent is declared in this case, but all switch cases share one scope, so the later
			// cases assign it without declaring it again.
			Intent oIntent = new Intent(this, SettingUserInfoActivity.class);
			startActivity(oIntent);
			break;
		case R.id.ll_setting_main_notification:// 通知
			// Only a user whose getIsActived() is 1 reaches NotificationActivity. Any other value
			// shows a toast and opens UserOrderInfoActivity instead.
			if (SysConfig.userInfo.getIsActived() == 1) {
				oIntent = new Intent(this, NotificationActivity.class);
				startActivity(oIntent);
			} else {
				ToastMessage.getInstance().showToast(this, "请先激活");
				oIntent = new Intent(this, UserOrderInfoActivity.class);
				startActivity(oIntent);
			}
			break;

		case R.id.ll_setting_main_errcount:// 点击考试错误次数
			// The layout is inflated fresh on every tap, and initWheelData1 wires its wheel and
			// buttons before showDialog displays it.
			dioalView = getLayoutInflater().inflate(R.layout.choose_one, null);
			initWheelData1(dioalView);
			AbDialogUtil.showDialog(dioalView, Gravity.CENTER_VERTICAL);
			break;
		case R.id.ll_setting_main_about:// 点击关于
			oIntent = new Intent(this, AboutMainActivity.class);
			startActivity(oIntent);
			break;
		// Every toggle case below follows the same order: set configModel, put the same 0/1 under
		// its preference key, commit, then highlight the matching button. This keeps memory, the
		// file and the screen in agreement.
		case R.id.btn_setting_main_noanswer_left:// 切换未答
			// 保存设置
			SysConfig.configModel.setNoAnswer(0);
			oEditor.putInt("noanswer", 0);
			oEditor.commit();
			AbViewUtil.selectButton(btnNoAnswerLeft, btnNoAnswerRight, 1);
			break;
		case R.id.btn_setting_main_noanswer_right:// 切换到未答
			SysConfig.configModel.setNoAnswer(1);
			oEditor.putInt("noanswer", 1);
			oEditor.commit();
			AbViewUtil.selectButton(btnNoAnswerLeft, btnNoAnswerRight, 2);
			break;
		case R.id.btn_setting_main_translate_left:// 切换译题
			// 保存设置
			SysConfig.configModel.setTransLatePostion(0);
			oEditor.putInt("translatepostion", 0);
			oEditor.commit();
			AbViewUtil.selectButton(btnTranslateLeft, btnTranslateRight, 1);
			break;
		case R.id.btn_setting_main_translate_right:// 切换译题
			SysConfig.configModel.setTransLatePostion(1);
			oEditor.putInt("translatepostion", 1);
			oEditor.commit();
			AbViewUtil.selectButton(btnTranslateLeft, btnTranslateRight, 2);
			break;
		case R.id.btn_setting_main_orderscore_left:
			// 按席位先后顺序排名
			SysConfig.configModel.setOrderScore(0);
			oEditor.putInt("orderscore", 0);
			oEditor.commit();
			AbViewUtil.selectButton(btnOrderScoreLeft, btnOrderScoreRight, 1);
			break;
		case R.id.btn_setting_main_orderscore_right:// 根据总分排名
			SysConfig.configModel.setOrderScore(1);
			oEditor.putInt("orderscore", 1);
			oEditor.commit();
			AbViewUtil.selectButton(btnOrderScoreLeft, btnOrderScoreRight, 2);
			break;
		case R.id.ll_setting_main_time:// 点击设置时间
			// tvSetTime is passed in so the wheel helper can write the chosen time into it.
			dioalView = mInflater.inflate(R.layout.choose_two, null);
			initWheelTime2(dioalView, tvSetTime);
			AbDialogUtil.showDialog(dioalView, Gravity.CENTER_VERTICAL);
			break;
		case R.id.ll_setting_main_clearcatch:
			// clear removes every key in the "userSystem" file, not only the ones this screen
			// writes. The in-memory defaults are then set by hand, and loadDate redraws them: all
			// three toggles on the right button, "3次", and "未设置".
			oEditor.clear();
			oEditor.commit();
			SysConfig.configModel.setNoAnswer(1);
			SysConfig.configModel.setTransLatePostion(1);
			SysConfig.configModel.setOrderScore(1);
			SysConfig.configModel.setErrNum(3);
			SysConfig.configModel.setUseTime("未设置");
			loadDate();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a cyclic wheel of the values 1 to 5. Adapter index 0 holds value 1, so the current
	 * item is errNum - 1; for example, errNum 3 starts the wheel at index 2. OK closes the dialog,
	 * reads the string at the selected index, parses it, and stores it in configModel and under
	 * "errcount". A choice of 4 is shown as "4次". Cancel only closes the dialog.
	 */
	public void initWheelData1(View mDataView1) {
		final AbWheelView mWheelView1 = (AbWheelView) mDataView1
				.findViewById(R.id.wheelView1);
		mWheelView1.setAdapter(new AbNumericWheelAdapter(1, 5));
		mWheelView1.setCyclic(true);
		mWheelView1.setLabel(getResources().getString(R.string.data1_unit));
		mWheelView1.setCurrentItem(SysConfig.configModel.getErrNum() - 1);

		// 可选中的字体大小
		mWheelView1.setValueTextSize(35);
		// 要显示的文字字体大小
		mWheelView1.setLabelTextSize(35);
		// 不可选中的字体颜色
		mWheelView1.setLabelTextColor(0x80000000);
		mWheelView1.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));

		Button okBtn = (Button) mDataView1.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDataView1.findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				// 获取滚轮选中内容
				int index = mWheelView1.getCurrentItem();
				// The adapter item is a string, so it is shown as is but parsed to an int for
				// storage.
				String val = mWheelView1.getAdapter().getItem(index);
				SysConfig.configModel.setErrNum(UtilityCommon.parseInt(val));
				tvErrorCount.setText(val + "次");
				oEditor.putInt("errcount", UtilityCommon.parseInt(val));
				oEditor.commit();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}
		});
	}

	/**
	 * 设置时间
	 */
	public void showTime() {
		// Opens the platform time picker in 24-hour mode, preset to the current hour and minute.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialog td = new TimePickerDialog(SettingMainActivity.this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// The formatted text is shown first, and the stored value is then read
						// back from the view, so "usertime" holds exactly what is displayed.
						String val = AbStrUtil.dateTimeFormat(hourOfDay + ":"
								+ minute);
						tvSetTime.setText(val);
						SysConfig.configModel.setUseTime(tvSetTime.getText()
								.toString());
						oEditor.putString("usertime",
								SysConfig.configModel.getUseTime());
						oEditor.commit();
						c.setTimeInMillis(System.currentTimeMillis());
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
					}
				}, hour, minute, true);
		td.show();
	}

	/**
	 * 选择时间
	 */
	public void initWheelTime2(View mTimeView, final TextView mText) {

		// 时间选择
		final AbWheelView mWheelViewHH = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView1);
		final AbWheelView mWheelViewMM = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView2);
		// These three buttons come from the choose_two layout; clearBtn is wired only in this
		// method.
		Button okBtn = (Button) mTimeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mTimeView.findViewById(R.id.cancelBtn);
		Button clearBtn = (Button) mTimeView.findViewById(R.id.clearBtn);
		mWheelViewHH.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewMM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));

		// 初始化时间选择控件
		AbWheelUtil.initWheelTimePicker2(this, mText, mWheelViewHH,
				mWheelViewMM, okBtn, cancelBtn, 1, 1, true);
		// Clear stores "未设置" and cancels the reminder. Its PendingIntent targets AlamrReceiver
		// with request code 0, the same as OK's. AlarmManager.cancel matches alarms by Intent
		// equality, so this removes the alarm set there.
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String val = "未设置";
				SysConfig.configModel.setUseTime(val);
				oEditor.putString("usertime",
						SysConfig.configModel.getUseTime());
				oEditor.commit();
				tvSetTime.setText(val);
				Intent intent = new Intent(SettingMainActivity.this,
						AlamrReceiver.class);
				PendingIntent pi = PendingIntent.getBroadcast(
						SettingMainActivity.this, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.cancel(pi);
				AbDialogUtil.removeDialog(mWheelViewHH.getContext());
			}
		});
		// setOnClickListener replaces any listener set on okBtn earlier, so this handler is the
		// one that runs.
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				// 获取滚轮的时间数
				int mmIndex = mWheelViewMM.getCurrentItem();
				// The current wheel indexes are used directly as the hour and minute. For example,
				// hour index 7 and minute index 5 give "7:5", which is then passed to
				// dateTimeFormat.
				int hhIndex = mWheelViewHH.getCurrentItem();
				String val = AbStrUtil.dateTimeFormat(hhIndex + ":" + mmIndex);
				tvSetTime.setText(val);
				SysConfig.configModel.setUseTime(tvSetTime.getText()
						.toString());
				oEditor.putString("usertime",
						SysConfig.configModel.getUseTime());
				oEditor.commit();
				// Builds today's date at the chosen hour and minute, with seconds and milliseconds
				// zeroed, as the first trigger time.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				c.set(Calendar.HOUR_OF_DAY, hhIndex);
				c.set(Calendar.MINUTE, mmIndex);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				Intent intent = new Intent(SettingMainActivity.this,
						AlamrReceiver.class);
				PendingIntent pi = PendingIntent.getBroadcast(
						SettingMainActivity.this, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				// RTC_WAKEUP uses wall-clock time and can wake the device. The interval 24 * 60 *
				// 60 * 1000 equals 86,400,000 ms, one day. Scheduling with an equal PendingIntent
				// replaces any earlier alarm for it, so pressing OK again moves the reminder
				// instead of adding a second one.
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

				// 每天的毫秒数
				am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
						24 * 60 * 60 * 1000, pi);

			}
		});

	}
}
