/*
 * Robolectric tests that drive the account screens with taps and typed text against the shared
 * backend server, then check both the screens and the server's stored state. The static helpers
 * here are also used by AccountRulesTest. They start screens, follow the intents those screens
 * start, wait on the main looper, read SMS codes and look up stored users. code and tidyUp work as
 * a pair: code records every activity whose SMS countdown it starts, and tidyUp, run after each
 * test, ends those countdowns.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ab.view.wheel.AbWheelView;
import com.evvilio.degreeenglish.app.LoadingActivity;
import com.evvilio.degreeenglish.app.LoginActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.VersionContentShowActivity;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.UserInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs (stored login, log in and out, registration, password reset, profile, password and phone changes, referral, recommending, calling service), each started from its screen with the stand-in running. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Leave no running 90 s SMS countdown, whose ticks would reach the next test's main looper: cut
	 * it short and let it end.
	 */
	@After
	public void tidy() throws Exception {
		tidyUp();
	}

	/**
	 * Holds the activities whose countdown code started. It is static because AccountRulesTest's
	 * tidy drains it too, and tidyUp empties it.
	 */
	private static final List<Activity> counting = new ArrayList<Activity>();

	/**
	 * For each recorded activity, sets its private downTime field to zero by reflection. It then
	 * waits until the send button is visible again, which marks the end of the countdown. The test
	 * fails if that does not happen within waitFor's limit of 200 rounds of about 50 ms each.
	 */
	static void tidyUp() throws Exception {
		for (final Activity a : counting) {
			// getDeclaredField searches only the activity's own class, so downTime must be
			// declared there and not inherited.
			Field f = a.getClass().getDeclaredField("downTime");
			f.setAccessible(true);
			f.setInt(a, 0);
			assertTrue(waitFor(() -> a.findViewById(R.id.btn_reg_send).getVisibility() == View.VISIBLE));
		}
		counting.clear();
	}

	static void finished(final Activity a) {
		// Fails unless the activity has called finish before waitFor gives up.
		assertTrue(waitFor(() -> a.isFinishing()));
	}

	static void toastIs(final String s) {
		// The failure message shows the toast text that was actually seen.
		assertTrue("toast " + s + " but " + toast(), waitFor(() -> s.equals(toast())));
	}

	static String newMobile() {
		// Builds an 11-digit number from 136 and an eight-digit value based on nanoTime, so
		// numbers differ between calls. For example, nanoTime mod 89999999 = 12345 gives 10012345,
		// which yields 13610012345.
		return "136" + (10000000 + (int) (System.nanoTime() % 89999999L));
	}

	/**
	 * Waits for the home screen's refresh of the logged-in user (doLogin), so that no late answer
	 * rewrites the stored user after the test.
	 */
	static void refreshed(final UserInfoModel before) {
		// A null value means nobody was logged in, so there is no refresh to wait for. Otherwise
		// the wait ends when SysConfig.userInfo refers to a different object; the objects are
		// compared by identity, not by content.
		if (before != null) {
			assertTrue(waitFor(() -> SysConfig.userInfo != before));
		}
	}

	static Activity home() {
		// Captured before start, because starting the screen is what triggers the refresh.
		UserInfoModel before = SysConfig.userInfo;
		Activity main = start(MainActivity.class, null);
		refreshed(before);
		return main;
	}

	/** The launcher, through to the screen it opens. */
	static Activity launch() {
		Activity loading = start(LoadingActivity.class, null);
		// The loading screen finishes itself after starting the next screen; next then builds that
		// screen.
		finished(loading);
		// Read only after loading has finished, so a change made while loading is not mistaken for
		// the home screen's refresh.
		UserInfoModel before = SysConfig.userInfo;
		Activity screen = next(loading);
		// Only the home screen is waited for here. The first-run intro returned instead goes to
		// pastIntro, which waits after its tap.
		if (screen instanceof MainActivity) {
			refreshed(before);
		}
		return screen;
	}

	/** The intro pages of a first run: a tap on the last one opens the next screen. */
	static Activity pastIntro(Activity intro) {
		assertTrue(intro instanceof VersionContentShowActivity);
		tapLastPage(intro);
		// Read after the tap but before the home screen is built, so the awaited change is the
		// refresh that screen starts.
		UserInfoModel before = SysConfig.userInfo;
		Activity main = next(intro);
		refreshed(before);
		return main;
	}

	/** The screen the given one started last, with its controller (to resume it later). */
	static ActivityController<? extends Activity> open(Activity from) throws Exception {
		// Unlike next, this returns the controller, so a test can pause and resume the screen to
		// make it reload. getNextStartedActivity consumes the intent, so each started screen can
		// be opened only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	/** home, more, 设置, 我的资料 */
	static ActivityController<? extends Activity> profile() throws Exception {
		Activity main = home();
		// The user area is shown only when someone is logged in, so a logged-in user must exist
		// before this path is taken.
		click(main, R.id.ll_index_userinfo);
		click(main, R.id.tv_index_more_setting);
		Activity settings = next(main);
		click(settings, R.id.ll_setting_myuserinfo);
		return open(settings);
	}

	/** Taps 获取验证码 and returns the code the stand-in sent to the mobile, once the countdown shows. */
	static String code(Activity a, int countdown, String mobile) {
		click(a, R.id.btn_reg_send);
		// Recorded before any wait, so tidyUp still ends the countdown if an assertion below
		// fails.
		counting.add(a);
		final TextView down = (TextView) a.findViewById(countdown);
		assertTrue(waitFor(() -> down.getVisibility() == View.VISIBLE));
		// The countdown may have ticked already, so any value from 90 down to 80 is accepted, for
		// example (87)秒后重获.
		assertTrue(down.getText().toString().matches("\\((90|8\\d)\\)秒后重获"));
		// The send button stays hidden while the countdown runs; tidyUp depends on that to detect
		// the end.
		assertEquals(View.GONE, a.findViewById(R.id.btn_reg_send).getVisibility());
		// Returns the newest code the server holds for this mobile, so the send request must
		// already have reached the server.
		return server.lastSmsCode(mobile);
	}

	static JSONObject stored(String mobile) throws Exception {
		// Searches the server's users array in order by Mobile and returns null when no row
		// matches. Tests use that null to show a number is gone or was never registered.
		JSONArray users = server.state().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("Mobile").equals(mobile)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	static String md5(String pw) {
		// Appends a fixed suffix before hashing, so the result can be compared directly with the
		// Pwd field the server stores.
		return UtilityCommon.md5(pw + "mt111");
	}

	/** The school wheel: picks the given row and confirms. */
	static void pickSchool(Activity reg, int row) {
		click(reg, R.id.et_reg_school);
		// Waits for a dialog that has an okBtn, so an earlier, different dialog is not taken for
		// the wheel.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null));
		Dialog d = ShadowDialog.getLatestDialog();
		((AbWheelView) d.findViewById(R.id.wheelView1)).setCurrentItem(row);
		// Row 1 picks the school after the one the wheel opens on.
		d.findViewById(R.id.okBtn).performClick();
	}

	@Test
	public void launchRestoresStoredLogin() {
		// Registers and logs in a user, so a stored login row exists. Clearing SysConfig.userInfo
		// afterwards leaves that row as the only source to restore from.
		UserInfoModel u = loggedInUser(false);
		SysConfig.userInfo = null;
		assertTrue(pastIntro(launch()) instanceof MainActivity);
		assertEquals(u.getLoginName(), SysConfig.userInfo.getLoginName());
		// the intro pages come once per version: the next launch opens the home screen, logged in
		SysConfig.userInfo = null;
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertEquals(u.getLoginName(), SysConfig.userInfo.getLoginName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_index_userinfo).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_index_login).getVisibility());
		assertEquals(u.getNickName(), text(main, R.id.tv_index_nikename));
	}

	@Test
	public void logInFromHome() throws Exception {
		UserInfoModel u = loggedInUser(false);
		SysConfig.userInfo = null;
		Activity main = home();
		click(main, R.id.btn_index_login);
		// Peeked rather than consumed, so next can still build the login screen; the intent is
		// kept so its result can be handed back to home.
		Intent request = shadowOf(main).peekNextStartedActivity();
		Activity login = next(main);
		type(login, R.id.et_login_phone, u.getLoginName());
		type(login, R.id.et_login_psd, PASSWORD);
		click(login, R.id.btn_login_submit);
		finished(login);
		Intent result = shadowOf(login).getResultIntent();
		assertTrue(result.getBooleanExtra("islogin", false));
		// Robolectric does not return the result on its own, so it is delivered to home by hand;
		// only then does home show the user.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_index_userinfo).getVisibility());
		assertEquals(u.getNickName(), text(main, R.id.tv_index_nikename));
		// The app must hold the token the server issued at this login.
		assertEquals(stored(u.getLoginName()).getString("Token"), SysConfig.userInfo.getUserToken());
	}

	@Test
	public void registerWithSchoolLogsIn() throws Exception {
		Activity login = start(LoginActivity.class, new Intent());
		click(login, R.id.tv_login_nowreg);
		// Kept so the registration result can be passed back to login later.
		Intent request = shadowOf(login).peekNextStartedActivity();
		Activity reg = next(login);
		String mobile = newMobile();
		type(reg, R.id.et_reg_phone, mobile);
		type(reg, R.id.et_reg_checknum, code(reg, R.id.btn_reg_checknumdown, mobile));
		type(reg, R.id.et_reg_psd, "abcd");
		pickSchool(reg, 1);
		assertEquals("西南师范大学网络教育学院", text(reg, R.id.et_reg_school));
		CheckBox agree = (CheckBox) reg.findViewById(R.id.cb_reg);
		// The submit button follows the agreement box: unchecking it disables the button and
		// checking it enables the button again.
		agree.setChecked(false);
		assertFalse(reg.findViewById(R.id.btn_reg_submit).isEnabled());
		agree.setChecked(true);
		assertTrue(reg.findViewById(R.id.btn_reg_submit).isEnabled());
		click(reg, R.id.btn_reg_submit);
		finished(reg);
		toastIs("注册成功!");
		JSONObject user = stored(mobile);
		// The chosen school is stored by its code, S02, not by its name.
		assertEquals("S02", user.getString("School"));
		assertEquals(md5("abcd"), user.getString("Pwd"));
		assertEquals(user.getString("Token"), SysConfig.userInfo.getUserToken());
		// Passing the registration result to login makes login finish as well and report islogin
		// true to its own caller.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("islogin", false));
	}

	@Test
	public void forgottenPasswordIsResetBySms() throws Exception {
		String mobile = loggedInUser(false).getLoginName();
		SysConfig.userInfo = null;
		Activity login = start(LoginActivity.class, new Intent());
		click(login, R.id.tv_login_forgetpsd);
		Activity forgot = next(login);
		// The forgotten-password screen reuses view ids from the phone-change and password-change
		// screens.
		type(forgot, R.id.et_setting_userinfo_updatephone_newphone, mobile);
		type(forgot, R.id.et_setting_userinfo_updatepassword_checknum, code(forgot, R.id.btn_login_checknumdown, mobile));
		click(forgot, R.id.btn_setting_userinfo_updatepassword_submit);
		finished(forgot);
		toastIs("重置成功!新密码将以短信方式发送到您的手机");
		JSONArray outbox = server.state().getJSONArray("outbox");
		// The newest entry in the server's outbox carries the new password.
		String sms = outbox.getJSONObject(outbox.length() - 1).getString("Text");
		assertTrue(sms.startsWith("您的新密码是"));
		// The text after the six-character prefix 您的新密码是 is the new password; its salted md5 must
		// equal the stored Pwd.
		assertEquals(md5(sms.substring(6)), stored(mobile).getString("Pwd"));
	}

	@Test
	public void logOutFromMoreMenu() {
		UserInfoModel u = loggedInUser(false);
		Activity main = home();
		click(main, R.id.ll_index_userinfo);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_index_more_list).getVisibility());
		click(main, R.id.tv_index_more_outlogin);
		// Logging out clears the session and the logged-in row, but the local user row keeps its
		// login name.
		assertNull(SysConfig.userInfo);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_index_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_index_userinfo).getVisibility());
		assertNull(UserInfoBiz.getLoginUserInfo());
		assertEquals(u.getLoginName(), UserInfoBiz.getLocalUserInfo().getLoginName());
	}

	@Test
	public void changeNickname() throws Exception {
		UserInfoModel u = loggedInUser(false);
		ActivityController<? extends Activity> profile = profile();
		click(profile.get(), R.id.ll_setting_userinfo_nicknameupdate);
		Activity edit = next(profile.get());
		assertEquals(u.getNickName(), text(edit, R.id.et_setting_userinfo_userupdate));
		type(edit, R.id.et_setting_userinfo_userupdate, "小明");
		click(edit, R.id.btn_setting_userinfo_updatepassword_submit);
		finished(edit);
		toastIs("修改成功!");
		assertEquals("小明", stored(u.getLoginName()).getString("UserName"));
		// Pausing and resuming makes the profile screen read the user again, as it would after
		// returning from the edit screen.
		profile.pause().resume();
		assertEquals("小明", text(profile.get(), R.id.tv_setting_userinfo_nickname));
		assertEquals("小明", UserInfoBiz.getLoginUserInfo().getNickName());
	}

	@Test
	public void changePasswordWithSmsCode() throws Exception {
		String mobile = loggedInUser(false).getLoginName();
		Activity profile = profile().get();
		click(profile, R.id.rl_setting_userinfo_updatepsd);
		Activity edit = next(profile);
		type(edit, R.id.et_setting_userinfo_updatepassword_oldpassword, PASSWORD);
		type(edit, R.id.et_setting_userinfo_updatepassword_newpassword, "newpw1");
		type(edit, R.id.et_setting_userinfo_updatepassword_newpassword2, "newpw1");
		type(edit, R.id.et_setting_userinfo_updatepassword_checknum, code(edit, R.id.btn_login_checknumdown, mobile));
		click(edit, R.id.btn_setting_userinfo_updatepassword_submit);
		finished(edit);
		toastIs("修改成功!");
		assertEquals(md5("newpw1"), stored(mobile).getString("Pwd"));
		// the local user is kept but marked logged out, so the next launch does not restore it
		assertNull(UserInfoBiz.getLoginUserInfo());
		assertEquals(mobile, UserInfoBiz.getLocalUserInfo().getLoginName());
		// The stored local password is blanked to an empty string.
		assertEquals("", UserInfoBiz.getLocalUserInfo().getPassWord());
	}

	@Test
	public void changePhoneWithCodeToNewNumber() throws Exception {
		String mobile = loggedInUser(false).getLoginName(), fresh = newMobile();
		ActivityController<? extends Activity> profile = profile();
		click(profile.get(), R.id.ll_setting_userinfo_phoneupdate);
		Activity edit = next(profile.get());
		type(edit, R.id.et_setting_userinfo_updatephone_newphone, fresh);
		// The code is sent to the new number, not the current one.
		type(edit, R.id.et_setting_userinfo_updatepassword_checknum, code(edit, R.id.btn_login_checknumdown, fresh));
		type(edit, R.id.et_setting_userinfo_updatephone_password, PASSWORD);
		click(edit, R.id.btn_setting_userinfo_updatepassword_submit);
		finished(edit);
		toastIs("修改成功!");
		// The server moves the user: no row has the old mobile left, and one row has the new
		// mobile.
		assertNull(stored(mobile));
		assertNotNull(stored(fresh));
		assertEquals(fresh, UserInfoBiz.getLoginUserInfo().getLoginName());
		profile.pause().resume();
		assertEquals(fresh, text(profile.get(), R.id.tv_setting_userinfo_phone));
	}

	@Test
	public void referralCodeBySmsOrCopy() throws Exception {
		UserInfoModel u = loggedInUser(false);
		Activity profile = profile().get();
		assertEquals(u.getRecommendCode(), text(profile, R.id.tv_setting_userinfo_recommend));
		click(profile, R.id.ll_setting_userinfo_recommend);
		Activity share = next(profile);
		click(share, R.id.btn_setting_userinfo_recommend_message);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("推荐码：" + u.getRecommendCode() + "，"));
		// Sending by SMS closes the share screen, so a second share screen is opened to test
		// copying.
		assertTrue(share.isFinishing());
		click(profile, R.id.ll_setting_userinfo_recommend);
		share = next(profile);
		click(share, R.id.btn_setting_userinfo_recommend_copy);
		toastIs("推荐码已经复制到粘贴板！");
		ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(u.getRecommendCode(), clip.getText().toString());
	}

	@Test
	public void recommendAppBySms() {
		UserInfoModel u = loggedInUser(false);
		Activity main = home();
		click(main, R.id.ll_index_userinfo);
		click(main, R.id.tv_index_share_setting);
		Activity share = next(main);
		assertEquals("分享", text(share, R.id.tv_common_top_title));
		click(share, R.id.btn_userinfo_share_message);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: carries no number, so the user chooses the recipient.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("推荐码：" + u.getRecommendCode()));
	}

	@Test
	public void callCustomerServiceAfterDialog() {
		loggedInUser(false);
		Activity main = home();
		click(main, R.id.ll_index_userinfo);
		click(main, R.id.tv_index_more_kefu);
		Activity kefu = next(main);
		assertEquals("客服", text(kefu, R.id.tv_common_top_title));
		String number = text(kefu, R.id.kefu_number);
		click(kefu, R.id.ll_setting_kefu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定呼叫" + number + "吗?", shadowOf(dialog).getMessage().toString());
		// The negative button starts nothing. The looper is idled first so that any started intent
		// would be recorded before the check.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(kefu).getNextStartedActivity());
		click(kefu, R.id.ll_setting_kefu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the positive button dials, with a tel: address built from the number shown on the
		// screen.
		Intent call = shadowOf(kefu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}
}
