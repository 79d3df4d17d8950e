/*
 * Robolectric tests for the settings screen, the daily reminder, the feedback and rating forms,
 * and the help pages, reached by clicking through MainActivity or the splash screen. freshSettings
 * installs a new SystemConfigModel and clears versionModel before each test, and keptSettings puts
 * the previous config back afterwards. The checks read the userSystem preferences and the config
 * the splash rebuilds in relaunch. They also use Robolectric's alarm, notification and WebView
 * shadows, and the last entries the server recorded, read through last.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ab.view.wheel.AbWheelView;
import com.evvilio.degreeenglish.app.LoadingActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.SystemConfigModel;
import com.evvilio.degreeenglish.receiver.AlamrReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.evvilio.degreeenglish.HomeJobsTest.click;
import static com.evvilio.degreeenglish.HomeJobsTest.title;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the daily reminder, feedback, rating and the help pages. */
public class SettingsJobsTest extends AppTestBase {
	/**
	 * The config that was in place before the test, held so keptSettings can put it back and later
	 * tests don't see the values set here.
	 */
	private SystemConfigModel kept;

	@Before
	public void freshSettings() {
		kept = SysConfig.configModel;
		SysConfig.configModel = new SystemConfigModel();
		SysConfig.versionModel = null;
	}

	@After
	public void keptSettings() {
		SysConfig.configModel = kept;
	}

	private static SharedPreferences prefs() {
		// The settings are stored in this file, opened in private mode (0).
		return RuntimeEnvironment.getApplication().getSharedPreferences("userSystem", 0);
	}

	private static Activity settings() {
		loggedInUser(false);
		// Logs a user in, opens home, then taps the user info and the settings entry. click
		// returns the activity it clicked in, and next returns the screen that click started.
		return next(click(click(start(MainActivity.class, null), R.id.ll_index_userinfo), R.id.tv_index_more_setting));
	}

	private static Activity about() {
		loggedInUser(false);
		return next(click(click(start(MainActivity.class, null), R.id.ll_index_userinfo), R.id.tv_index_more_about));
	}

	/** A new launch: the splash reads the stored settings into a fresh config. */
	private static SystemConfigModel relaunch() {
		// Starting from an empty config means the values read afterwards come from what the splash
		// loads.
		SysConfig.configModel = new SystemConfigModel();
		final Activity loading = start(LoadingActivity.class, null);
		// The assert fails if waitFor reports that the splash never finished.
		assertTrue(waitFor(loading::isFinishing));
		return SysConfig.configModel;
	}

	/** The shown wheel dialog: turn wheel 1 (and 2) to the given items, then press the button. */
	private static void wheel(int button, int... items) {
		// The dialog's root is found through okBtn, so both wheels and clearBtn are looked up in
		// that same dialog.
		View d = ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).getRootView();
		// items[0] sets wheelView1 and items[1] sets wheelView2. With no items, as in
		// wheel(R.id.clearBtn), only the button is pressed.
		for (int i = 0; i < items.length; i++) {
			((AbWheelView) d.findViewById(i == 0 ? R.id.wheelView1 : R.id.wheelView2)).setCurrentItem(items[i]);
		}
		d.findViewById(button).performClick();
	}

	private static String configs(SystemConfigModel c) {
		// Gives the five values in this order, e.g. 0,0,0,5,未设置.
		return c.getNoAnswer() + "," + c.getTransLatePostion() + "," + c.getOrderScore() + "," + c.getErrNum() + "," + c.getUseTime();
	}

	/** The left choices and an error count of 5 are stored, read back at the next launch and shown again. */
	@Test
	public void settingsStoredAndReadBackAtNextLaunch() {
		Activity s = settings();
		// The left buttons store 0 for each choice. Wheel item 4 gives an error count of 5, so
		// item i stands for i + 1 times.
		click(click(click(s, R.id.btn_setting_main_noanswer_left), R.id.btn_setting_main_translate_left), R.id.btn_setting_main_orderscore_left);
		click(s, R.id.ll_setting_main_errcount);
		wheel(R.id.okBtn, 4);
		assertEquals("5次", text(s, R.id.tv_setting_main_errcount));
		assertEquals(5, prefs().getInt("errcount", 0));
		// No time was set, so the relaunched config keeps use time at 未设置.
		assertEquals("0,0,0,5,未设置", configs(relaunch()));
		s = settings();
		assertTrue(s.findViewById(R.id.btn_setting_main_noanswer_left).isSelected());
		assertTrue(s.findViewById(R.id.btn_setting_main_translate_left).isSelected());
		assertTrue(s.findViewById(R.id.btn_setting_main_orderscore_left).isSelected());
		assertEquals("5次", text(s, R.id.tv_setting_main_errcount));
	}

	/** The right choices are stored too; 清除缓存 wipes every stored key and restores 1, 1, 1, 3, "未设置". */
	@Test
	public void rightChoicesStoredAndClearCacheRestoresDefaults() {
		Activity s = settings();
		click(click(click(s, R.id.btn_setting_main_noanswer_left), R.id.btn_setting_main_translate_left), R.id.btn_setting_main_orderscore_left);
		// The right buttons, pressed after the left ones, store 1 for each choice, and wheel item
		// 0 stores a count of 1.
		click(click(click(s, R.id.btn_setting_main_noanswer_right), R.id.btn_setting_main_translate_right), R.id.btn_setting_main_orderscore_right);
		click(s, R.id.ll_setting_main_errcount);
		wheel(R.id.okBtn, 0);
		assertEquals("1,1,1,1,未设置", configs(relaunch()));
		s = settings();
		click(s, R.id.ll_setting_main_time);
		// A time and the key isload1 are written too, so the clear-cache press is checked against
		// more than the choice keys.
		wheel(R.id.okBtn, 21, 5);
		prefs().edit().putInt("isload1", 1).commit();
		click(s, R.id.ll_setting_main_clearcatch);
		// After clearing, the file is empty and the config is 1, 1, 1, 3 with no time, even though
		// right choices, a count of 1 and a time were set.
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("1,1,1,3,未设置", configs(SysConfig.configModel));
		assertEquals("3次", text(s, R.id.tv_setting_main_errcount));
		assertEquals("未设置", text(s, R.id.tv_setting_main_time));
		assertTrue(s.findViewById(R.id.btn_setting_main_noanswer_right).isSelected());
	}

	/** The time wheel sets a daily alarm; it posts the reminder, which opens the home screen; 清除 cancels it. */
	@Test
	public void dailyReminderSetFiresAndCleared() throws Exception {
		Activity s = settings();
		click(s, R.id.ll_setting_main_time);
		// Items 7 and 30 read back as 07:30, so these items match the hour and minute shown.
		wheel(R.id.okBtn, 7, 30);
		assertEquals("07:30", text(s, R.id.tv_setting_main_time));
		assertEquals("07:30", prefs().getString("usertime", ""));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) s.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm a = alarms.getNextScheduledAlarm();
		// The expected trigger is today at 07:30:00.000 local time, whether or not that moment has
		// passed. The interval is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 7);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		assertEquals(at.getTimeInMillis(), a.triggerAtTime);
		assertEquals(24 * 60 * 60 * 1000L, a.interval);
		assertEquals(AlamrReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());

		// Sending the PendingIntent and idling the main looper lets the receiver run and post
		// notification 0.
		a.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("《成人学外语》提醒您练习时间到了", n.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Starting MainActivity with the notification's tap intent leaves no notification posted.
		start(MainActivity.class, tap);
		assertEquals(0, shadowOf(nm).size());

		click(s, R.id.ll_setting_main_time);
		// clearBtn resets the label and the stored usertime to 未设置 and leaves no alarm scheduled.
		wheel(R.id.clearBtn);
		assertEquals("未设置", text(s, R.id.tv_setting_main_time));
		assertEquals("未设置", prefs().getString("usertime", ""));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	private static JSONObject last(String list) throws Exception {
		// The last entry of a list in server.state() is the newest; null means the list is empty.
		JSONArray a = server.state().getJSONArray(list);
		return a.length() == 0 ? null : a.getJSONObject(a.length() - 1);
	}

	/** About → 提交问题; an empty title is refused, a titled report is stored with its text. */
	@Test
	public void feedbackNeedsTitleThenIsStored() throws Exception {
		final Activity q = next(click(about(), R.id.rl_about_submitquestion));
		JSONObject before = last("feedback");
		click(q, R.id.btn_about_submitquestion_submit);
		assertEquals("请输入反馈问题的标题!", toast());
		// String.valueOf turns null into "null", so the comparison also holds when no feedback
		// existed yet. Equal strings mean the refused submit recorded nothing.
		assertEquals(String.valueOf(before), String.valueOf(last("feedback")));
		((EditText) q.findViewById(R.id.et_about_submitquestion_title)).setText("听力题无声音");
		((EditText) q.findViewById(R.id.et_about_submitquestion_content)).setText("第3题播放不了");
		click(q, R.id.btn_about_submitquestion_submit);
		assertTrue(waitFor(q::isFinishing));
		assertEquals("谢谢您的反馈,我们将为您提供更好的服务！!", toast());
		JSONObject f = last("feedback");
		assertEquals("听力题无声音", f.getString("Title"));
		assertEquals("第3题播放不了", f.getString("Content"));
		// The server records the title and content as typed, with a Version of "1".
		assertEquals("1", f.getString("Version"));
	}

	/** About → 满意度调查; three stars and a reason are stored. */
	@Test
	public void satisfactionStoredWithStarsAndReason() throws Exception {
		final Activity r = next(click(about(), R.id.rl_about_satisfaction));
		assertEquals("5星", text(r, R.id.tv_about_satisfaction_star));
		((ViewGroup) r.findViewById(R.id.ll_about_satisfaction_star)).getChildAt(2).performClick();
		assertEquals("3星", text(r, R.id.tv_about_satisfaction_star));
		((EditText) r.findViewById(R.id.et_about_satisfaction_content)).setText("题目 太少&偏难");
		click(r, R.id.btn_about_satisfaction_submit);
		assertTrue(waitFor(r::isFinishing));
		assertEquals("提交成功!", toast());
		JSONObject rating = last("ratings");
		assertEquals(3, rating.getInt("Score"));
		assertEquals("题目 太少&偏难", rating.getString("Reason"));
	}

	/** About's 常见问题 and 给我好评, and Register's 用户协议, open the pages named by getVersion. */
	@Test
	public void helpPagesOpenServedLinks() {
		// isload1 is set to 1 before the splash runs. The screen the splash opens leads to login,
		// registration and its 用户协议 link.
		prefs().edit().putInt("isload1", 1).commit();
		final Activity loading = start(LoadingActivity.class, null);
		assertTrue(waitFor(loading::isFinishing));
		Activity login = next(click(next(loading), R.id.btn_index_login));
		Activity agreement = next(click(next(click(login, R.id.tv_login_nowreg)), R.id.tv_register_lincense));
		assertEquals("用户协议", title(agreement));
		// All three pages load the same address, web/info.html under server.url().
		assertEquals(server.url() + "web/info.html", url(agreement));

		Activity about = about();
		Activity faq = next(click(about, R.id.rl_about_question));
		assertEquals("常见问题", title(faq));
		assertEquals(server.url() + "web/info.html", url(faq));
		Activity market = next(click(about, R.id.rl_about_good));
		assertEquals("给我好评", title(market));
		assertEquals(server.url() + "web/info.html", url(market));
	}

	private static String url(Activity page) {
		// Reads the last URL this WebView was asked to load, through Robolectric's shadow.
		return shadowOf((WebView) page.findViewById(R.id.wv_common_info)).getLastLoadedUrl();
	}
}
