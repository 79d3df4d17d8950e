/*
 * Robolectric tests for the account rules. They cover input checks on login and registration, the
 * demand for an SMS code when the same user logs in from a second device, the handling of an
 * invalid session, and which stored row is restored at launch. The tests reuse AccountJobsTest's
 * static helpers, and tidy calls its tidyUp so no countdown started here outlives a test.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evvilio.degreeenglish.app.LoginActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.RegisterActivity;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.UserInfoModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evvilio.degreeenglish.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account rules: field checks, the -2 code row, server statuses, the stored login row. */
public class AccountRulesTest extends AppTestBase {

	@After
	public void tidy() throws Exception {
		tidyUp();
	}

	static Activity loginOn(String device, String mobile, String password) {
		Activity login = start(LoginActivity.class, new Intent());
		// Sets the device id the telephony service reports before submitting, so the server sees
		// which device logs in; callers pass an empty id where the device does not matter.
		shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		type(login, R.id.et_login_phone, mobile);
		type(login, R.id.et_login_psd, password);
		click(login, R.id.btn_login_submit);
		return login;
	}

	/** u logs in on DEV-A, then on DEV-B, where the server answers -2 and the code row shows: the DEV-B login screen. */
	static Activity askedForCode(UserInfoModel u) throws Exception {
		SysConfig.userInfo = null;
		finished(loginOn("DEV-A", u.getLoginName(), PASSWORD));
		// The first login records DEV-A as the user's device, so the second login, from DEV-B,
		// counts as another device.
		assertEquals("DEV-A", stored(u.getLoginName()).getString("Device"));
		SysConfig.userInfo = null;
		Activity login = loginOn("DEV-B", u.getLoginName(), PASSWORD);
		toastIs("用户名或密码有误!");
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_checknum).getVisibility());
		return login;
	}

	@Test
	public void loginChecksFieldsAndRefusesWrongPassword() {
		String mobile = loggedInUser(false).getLoginName();
		SysConfig.userInfo = null;
		// An empty mobile fails the local check before any request is sent, so the toast can be
		// read at once without waiting.
		Activity login = loginOn("", "", PASSWORD);
		assertEquals("请输入您的手机号码!", toast());
		final Activity wrong = loginOn("", mobile, "wrong1");
		// A wrong password is rejected only by the server, so the test waits for its answer.
		toastIs("用户名或密码错误!");
		assertFalse(wrong.isFinishing() || login.isFinishing());
		// A wrong password alone does not show the code row; only the answer for another device
		// does.
		assertEquals(View.GONE, wrong.findViewById(R.id.rl_login_checknum).getVisibility());
		assertNull(SysConfig.userInfo);
	}

	@Test
	public void registerChecksPasswordLength() throws Exception {
		Activity reg = start(RegisterActivity.class, new Intent());
		String mobile = newMobile();
		type(reg, R.id.et_reg_phone, mobile);
		// Three characters are one fewer than the 4 to 15 allowed; the length check fails even
		// though a six-digit code is filled in.
		type(reg, R.id.et_reg_psd, "abc");
		type(reg, R.id.et_reg_checknum, "123456");
		click(reg, R.id.btn_reg_submit);
		assertEquals("请输入4-15位长度的密码!", toast());
		assertFalse(reg.isFinishing());
		assertNull(stored(mobile));
	}

	/** The school wheel opens on the first school, and picking one must not change the error count the settings screen shows. */
	@Test
	public void schoolPickLeavesErrorCount() {
		// Set before the registration screen opens; after the pick, the settings screen must still
		// show 3次.
		SysConfig.configModel.setErrNum(3);
		Activity reg = start(RegisterActivity.class, new Intent());
		click(reg, R.id.et_reg_school);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null));
		// Confirming without turning the wheel keeps the row the wheel opens on.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("华东理工大学继续教育学院", text(reg, R.id.et_reg_school));
		// A logged-in user is needed so the home screen offers the user area and its settings
		// entry.
		loggedInUser(false);
		Activity main = home();
		click(main, R.id.ll_index_userinfo);
		click(main, R.id.tv_index_more_setting);
		assertEquals("3次", text(next(main), R.id.tv_setting_main_errcount));
	}

	@Test
	public void otherDeviceNeedsSmsCode() throws Exception {
		UserInfoModel u = loggedInUser(false);
		Activity login = askedForCode(u);
		// The answer for another device leaves nobody logged in.
		assertNull(SysConfig.userInfo);
		// An empty code is caught locally, so the toast is read without waiting.
		click(login, R.id.btn_login_submit);
		assertEquals("请输入验证码!", toast());
		// Five digits fail the six-digit check.
		type(login, R.id.et_login_checknum, "12345");
		click(login, R.id.btn_login_submit);
		assertEquals("请输入6位有效验证码!", toast());
		type(login, R.id.et_login_checknum, code(login, R.id.btn_login_checknumdown, u.getLoginName()));
		click(login, R.id.btn_login_submit);
		finished(login);
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("islogin", false));
		// Logging in with the right code moves the stored device to DEV-B.
		assertEquals("DEV-B", stored(u.getLoginName()).getString("Device"));
		assertEquals(stored(u.getLoginName()).getString("Token"), SysConfig.userInfo.getUserToken());
	}

	@Test
	public void phoneEditStopsAskingForCodeUntilNextMinus2() throws Exception {
		UserInfoModel u = loggedInUser(false);
		Activity login = askedForCode(u);
		// Retyping the mobile, even with the same number, hides the code row again.
		type(login, R.id.et_login_phone, u.getLoginName());
		assertEquals(View.GONE, login.findViewById(R.id.rl_login_checknum).getVisibility());
		// Cleared so that toastIs waits for the new answer instead of matching the identical
		// earlier toast.
		ShadowToast.reset();
		click(login, R.id.btn_login_submit);
		toastIs("用户名或密码有误!");
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_checknum).getVisibility());
	}

	@Test
	public void serverStatusMinus800LogsOutOthersAreShown() throws Exception {
		String mobile = loggedInUser(false).getLoginName();
		Activity profile = profile().get();
		click(profile, R.id.ll_setting_userinfo_nicknameupdate);
		Activity edit = next(profile);
		// Replacing the token makes the server reject the session.
		SysConfig.userInfo.setUserToken("expired");
		click(edit, R.id.btn_setting_userinfo_updatepassword_submit);
		toastIs("您的账号已经在另外一台机器登录或登录已失效,请重新登录!");
		// The session and the logged-in row are cleared, but the login name is kept in
		// SysConfig.lastLoginName.
		assertNull(SysConfig.userInfo);
		assertNull(UserInfoBiz.getLoginUserInfo());
		assertEquals(mobile, SysConfig.lastLoginName);
		// The login screen is started for a result, with its request code checked below.
		ShadowActivity.IntentForResult relogin = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), relogin.intent.getComponent().getClassName());
		assertEquals(10001, relogin.requestCode);
		shadowOf(edit).getNextStartedActivity();

		// Second case: a new logged-in user whose wrong old password gets an ordinary error.
		loggedInUser(false);
		profile = profile().get();
		click(profile, R.id.rl_setting_userinfo_updatepsd);
		edit = next(profile);
		type(edit, R.id.et_setting_userinfo_updatepassword_oldpassword, "wrong1");
		type(edit, R.id.et_setting_userinfo_updatepassword_newpassword, "newpw1");
		type(edit, R.id.et_setting_userinfo_updatepassword_newpassword2, "newpw1");
		type(edit, R.id.et_setting_userinfo_updatepassword_checknum, "123456");
		click(edit, R.id.btn_setting_userinfo_updatepassword_submit);
		toastIs("原密码错误!");
		// An ordinary error only shows its message: the screen stays open, the user stays logged
		// in and no login screen starts.
		assertFalse(edit.isFinishing());
		assertNotNull(SysConfig.userInfo);
		assertNotNull(UserInfoBiz.getLoginUserInfo());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void loggedOutRowIsNotRestoredButPrefillsLogin() {
		UserInfoModel u = loggedInUser(false);
		// Marks the stored row as logged out without deleting it.
		UserInfoBiz.userOutLogin();
		SysConfig.userInfo = null;
		Activity main = pastIntro(launch());
		assertTrue(main instanceof MainActivity);
		assertNull(SysConfig.userInfo);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_index_login).getVisibility());
		click(main, R.id.btn_index_login);
		Activity login = next(main);
		// The login screen is filled in from that row, including the password.
		assertEquals(u.getLoginName(), text(login, R.id.et_login_phone));
		assertEquals(PASSWORD, text(login, R.id.et_login_psd));
	}
}
