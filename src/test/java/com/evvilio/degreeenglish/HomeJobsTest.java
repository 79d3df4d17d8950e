/*
 * Checks the home-screen jobs end to end with Robolectric against the test server: version checks
 * on the splash and About screens, a launch carrying a title and link, the web page's error cover
 * and reload, the ad banner, notifications, the results page and leaving the app. Tests change the
 * served version through server.version(); noVersionYet clears the stored version model before
 * each test, and serveOwnVersionLoggedOut serves version 1 again afterwards. Unlike the exam
 * tests, started here removes each intent it reads, so successive calls see successive screens.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvilio.degreeenglish.app.CommonWebViewActivity;
import com.evvilio.degreeenglish.app.LoadingActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.UserOrderInfoActivity;
import com.evvilio.degreeenglish.biz.AdsInfoBiz;
import com.evvilio.degreeenglish.biz.NotificationBiz;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.dao.AdsInfoDao;
import com.evvilio.degreeenglish.view.ScrollImage;
import com.evvilio.degreeenglish.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Version update, pushed link, ad banner, notifications, results page and exit. */
public class HomeJobsTest extends AppTestBase {
	@Before
	public void noVersionYet() {
		// Each test's version check starts from nothing;
		// aboutClosedBeforeVersionArrivesOffersNothing waits for this to become non-null.
		SysConfig.versionModel = null;
	}

	@After
	public void serveOwnVersionLoggedOut() throws Exception {
		// Version 1 with no forced update and no download link is what the splash test treats as
		// the app's own, equal version.
		server.version().put("Version", 1).put("Name", "1.0").put("ForceUpdate", 0).put("Download", "");
	}

	/** The class of the next activity started, or null; drops it from the queue. */
	static Class<?> started() {
		// Returns null when no screen was started, which tests use to prove nothing opened.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return i == null ? null : Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses a button of the alert dialog once it shows. */
	static void answer(int button) {
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper lets the work started by the button run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_common_top_title)).getText().toString();
	}

	private Activity home() {
		// Starts the home screen and taps its user-info area, returning the home activity whose
		// more entries are tapped next.
		return click(start(MainActivity.class, null), R.id.ll_index_userinfo);
	}

	/** About → 版本检查 offers the newer version; 下载 opens its download link. */
	@Test
	public void aboutOffersNewerVersionForDownload() throws Exception {
		// The server offers version 2 with a download link on the test server.
		server.version().put("Version", 2).put("Name", "2.0").put("Download", server.url() + "web/app.apk");
		loggedInUser(false);
		Activity about = next(click(home(), R.id.tv_index_more_about));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("可更新到：2.0", ((TextView) about.findViewById(R.id.tv_about_main_versiontitle)).getText().toString());
		// The download is handed off as an ACTION_VIEW intent for the link, and About stays open.
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "web/app.apk", view.getDataString());
		assertFalse(about.isFinishing());
	}

	/** About closed before the newer version arrives offers no update on the closed screen. */
	@Test
	public void aboutClosedBeforeVersionArrivesOffersNothing() throws Exception {
		server.version().put("Version", 2).put("Name", "2.0");
		loggedInUser(false);
		Activity main = home();
		// About is opened and finished while the test holds the server's monitor, so server work
		// synchronized on it waits until the screen is gone.
		synchronized (server) {
			next(click(main, R.id.tv_index_more_about)).finish();
		}
		assertTrue(waitFor(() -> SysConfig.versionModel != null));
		// The short sleep and looper idle give a late reply time to post a dialog; none may show.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** An equal version is not offered; a forced one declined closes the splash, or every screen from About. */
	@Test
	public void equalVersionNotOfferedAndForcedDeclineCloses() throws Exception {
		// With an equal version the splash finishes and starts the next screen without any dialog.
		final Activity loading = start(LoadingActivity.class, null);
		assertTrue(waitFor(loading::isFinishing));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(started());

		server.version().put("Version", 2).put("ForceUpdate", 1);
		// DataCatch is cleared so the second splash does not reuse what the first run stored.
		DataCatch.clearCatch();
		final Activity forced = start(LoadingActivity.class, null);
		// Declining a forced update finishes the splash and starts no other screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(forced.isFinishing());
		assertNull(started());

		loggedInUser(false);
		Activity main = home();
		Activity about = next(click(main, R.id.tv_index_more_about));
		// Resetting the dialog shadow makes answer wait for the dialog of the version check, not
		// one shown earlier.
		ShadowAlertDialog.reset();
		click(about, R.id.rl_about_versioncheck);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining a forced update from About closes About and the home screen too.
		assertTrue(about.isFinishing() && main.isFinishing());
	}

	/** A launch with a title and link opens that page in the web view. */
	@Test
	public void launchWithTitleAndLinkOpensIt() {
		// Marks this version as already loaded in the userSystem preferences, so the launch goes
		// straight to home and then to the link.
		RuntimeEnvironment.getApplication().getSharedPreferences("userSystem", 0).edit()
				.putInt("isload" + UtilityCommon.getVersionCode(RuntimeEnvironment.getApplication()), 1).commit();
		Intent push = new Intent().putExtra("title", "报名通知").putExtra("weburl", server.url() + "web/info.html");
		final Activity loading = start(LoadingActivity.class, push);
		assertTrue(waitFor(loading::isFinishing));
		Activity main = next(loading);
		assertTrue(main instanceof MainActivity);
		Activity page = next(main);
		assertTrue(page instanceof CommonWebViewActivity);
		assertEquals("报名通知", title(page));
		assertEquals(server.url() + "web/info.html", shadowOf((WebView) page.findViewById(R.id.wv_common_info)).getLastLoadedUrl());
	}

	/** A failed page offers reload; a reload that loads clears the error; a later failed link offers it again; an unopenable download is ignored. */
	@Test
	public void webPageReloadClearsErrorAndLaterFailureOffersItAgain() {
		String url = server.url() + "web/info.html";
		Activity page = start(CommonWebViewActivity.class, new Intent().putExtra("title", "查看通知").putExtra("weburl", url));
		WebView wv = (WebView) page.findViewById(R.id.wv_common_info);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		View cover = page.findViewById(R.id.ll_common_err_reload), reload = page.findViewById(R.id.iv_common_err_reload);
		// An error then a finished load shows the reload button; a reload that finishes without
		// error hides the cover.
		client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "offline", url);
		client.onPageFinished(wv, url);
		assertEquals(View.VISIBLE, reload.getVisibility());
		reload.performClick();
		client.onPageFinished(wv, url);
		assertEquals(View.GONE, cover.getVisibility());
		// A new link load followed by an error must show the cover again, so the error state is
		// tracked per load.
		client.shouldOverrideUrlLoading(wv, url);
		client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "offline", url);
		client.onPageFinished(wv, url);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(View.VISIBLE, reload.getVisibility());
		// With checkActivities on, starting an intent no screen can handle throws, so the page
		// must survive the zip download it cannot open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(wv).getDownloadListener().onDownloadStart(server.url() + "web/form.zip", "", "", "application/zip", 1);
		assertFalse(page.isFinishing());
	}

	/** The banner shows the server's ads, turns every 3 s, and a tap opens the ad's link. */
	@Test
	public void adBannerTurnsAndOpensLink() {
		final Activity main = start(MainActivity.class, null);
		final ScrollImage banner = (ScrollImage) main.findViewById(R.id.simage);
		// Ads arrive in the background, so the banner is tapped on each poll until a tap starts
		// the ad's page.
		assertTrue(waitFor(() -> {
			banner.performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		}));
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals("激活卡限时优惠", ad.getStringExtra("title"));
		assertEquals(server.url() + "web/jh.html", ad.getStringExtra("weburl"));
		// After three seconds of main-looper time the banner has turned to position 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, banner.getPosition());
	}

	/** Without ads from the server the two built-in images show, and a tap on them opens nothing. */
	@Test
	public void builtInBannerWithoutAdsOpensNothing() throws Exception {
		// Port 1 on localhost is unreachable, so every server call fails.
		SysConfig.serverUrl = "http://localhost:1/";
		// As on a first run offline: empties the banner cache that the static Biz DAO kept from an earlier test.
		Field cache = AdsInfoBiz.class.getDeclaredField("oDao");
		cache.setAccessible(true);
		((AdsInfoDao) cache.get(null)).deleteAll();
		final Activity main = start(MainActivity.class, null);
		ScrollImage banner = (ScrollImage) main.findViewById(R.id.simage);
		final ListView ticker = (ListView) main.findViewById(R.id.lv_index_notificationlist);
		// The ticker having rows shows the home screen's loading has run.
		assertTrue(waitFor(() -> ticker.getAdapter().getCount() > 0));
		assertEquals(R.drawable.index_ads1, shadowOf(banner.getDrawable()).getCreatedFromResId());
		banner.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.index_ads2, shadowOf(banner.getDrawable()).getCreatedFromResId());
		banner.performClick();
		assertNull(started());
	}

	private static ListView list(Activity a, int id, final int rows) {
		final ListView lv = (ListView) a.findViewById(id);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == rows));
		return lv;
	}

	private static int indicator(ListView lv, int row) {
		View v = lv.getAdapter().getView(row, null, lv);
		// Read and unread rows differ only in the indicator drawable, compared by its resource id.
		return shadowOf(((ImageView) v.findViewById(R.id.iv_notification_indicator)).getDrawable()).getCreatedFromResId();
	}

	private static void confirmClear(Activity notes) {
		notes.findViewById(R.id.btn_common_top_right).performClick();
		// The dialog's root view is reached from its message view so its affirm button can be
		// found.
		View d = ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_alertdioalg_message).getRootView();
		assertEquals("是否删除所有通知?", ((TextView) d.findViewById(R.id.tv_user_alertdioalg_message)).getText().toString());
		d.findViewById(R.id.btn_user_alertdioalg_affirm).performClick();
	}

	/** The ticker and 我的通知 list the notifications; a tap marks one read and opens it; 清空 clears them. */
	@Test
	public void notificationsListedReadAndCleared() {
		// Clears notifications stored by earlier tests so exactly the server's two are listed.
		NotificationBiz.clearAll();
		loggedInUser(true);
		Activity main = home();
		ListView ticker = list(main, R.id.lv_index_notificationlist, 2);
		assertEquals("2024年上半年学位英语考试报名通知", ((Map<?, ?>) ticker.getAdapter().getItem(0)).get("nttitle"));
		// A null view is passed because only the row position matters to the click.
		ticker.performItemClick(null, 0, 0);
		assertEquals("查看通知", title(next(main)));
		Activity notes = next(click(main, R.id.tv_index_more_notification));
		assertEquals("我的通知", title(notes));
		ListView lv = list(notes, R.id.lv_notification_list, 2);
		assertEquals(R.drawable.page_indicator_unread, indicator(lv, 1));
		// The tap marks the row read at once, before the page it opens is checked.
		lv.performItemClick(null, 1, 1);
		assertEquals(R.drawable.page_indicator, indicator(lv, 1));
		Activity page = next(notes);
		assertEquals("查看通知", title(page));
		assertEquals(server.url() + "web/jh.html", shadowOf((WebView) page.findViewById(R.id.wv_common_info)).getLastLoadedUrl());
		confirmClear(notes);
		// After clearing, the no-data panel shows and the list is hidden.
		assertEquals(View.VISIBLE, notes.findViewById(R.id.ll_notification_nodata).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
	}

	/** The ticker's turning thread ends with the home screen. */
	@Test
	public void tickerThreadEndsWithHomeScreen() throws Exception {
		loggedInUser(true);
		// A controller is used so the test can destroy the home screen itself.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView ticker = (ListView) home.get().findViewById(R.id.lv_index_notificationlist);
		assertTrue(waitFor(() -> ticker.getAdapter().getCount() > 0));
		Field field = MainActivity.class.getDeclaredField("notificationThread");
		field.setAccessible(true);
		Thread thread = (Thread) field.get(home.get());
		assertTrue(thread.isAlive());
		home.destroy();
		// Waits up to two seconds for the ticker thread to end after destroy.
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	/** Only notifications newer than the last fetch come in; read state stays; after clearing the list stays empty. */
	@Test
	public void onlyNewerNotificationsFetchedReadKeptClearedStaysEmpty() {
		NotificationBiz.clearAll();
		loggedInUser(true);
		Activity notes = next(click(home(), R.id.tv_index_more_notification));
		// Row 0 is read on the first visit; after DataCatch is cleared the second visit still has
		// two rows, row 0 still read.
		list(notes, R.id.lv_notification_list, 2).performItemClick(null, 0, 0);
		DataCatch.clearCatch();
		notes = next(click(home(), R.id.tv_index_more_notification));
		ListView lv = list(notes, R.id.lv_notification_list, 2);
		assertEquals(R.drawable.page_indicator, indicator(lv, 0));
		assertEquals(R.drawable.page_indicator_unread, indicator(lv, 1));
		confirmClear(notes);
		Activity main = home();
		// After clearing, the home ticker shows a single placeholder row, 暂无相关通知.
		assertEquals("暂无相关通知", ((Map<?, ?>) list(main, R.id.lv_index_notificationlist, 1).getAdapter().getItem(0)).get("nttitle"));
		notes = next(click(main, R.id.tv_index_more_notification));
		list(notes, R.id.lv_notification_list, 1);
		assertEquals(View.VISIBLE, notes.findViewById(R.id.ll_notification_nodata).getVisibility());
		Dialog shown = ShadowDialog.getLatestDialog();
		notes.findViewById(R.id.btn_common_top_right).performClick();
		// With nothing to clear, the clear button opens no new dialog.
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	/** Notifications need activation: an inactive user gets only the order screen, from the more menu and from Settings. */
	@Test
	public void inactiveUserGetsOrderScreenNotNotifications() {
		loggedInUser(false);
		Activity main = click(home(), R.id.tv_index_more_notification);
		assertEquals("请先激活", toast());
		// The order screen opens once; the following started call must find nothing more.
		assertEquals(UserOrderInfoActivity.class, started());
		assertNull(started());
		Activity settings = next(click(click(main, R.id.ll_index_userinfo), R.id.tv_index_more_setting));
		click(settings, R.id.ll_setting_main_notification);
		assertEquals(UserOrderInfoActivity.class, started());
		assertNull(started());
	}

	/** 成绩查询 opens the stand-in's results page. */
	@Test
	public void resultsPageOpens() {
		loggedInUser(false);
		Activity page = next(click(start(MainActivity.class, null), R.id.btn_index_share));
		assertTrue(page instanceof WebViewActivity);
		assertEquals("成绩查询", title(page));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The page is the server URL plus /web/cjcx.html, and fetching it directly must return the
		// results page text.
		assertEquals(SysConfig.serverUrl + "/web/cjcx.html", url);
		assertTrue(HttpCommon.doGet(url).contains("学位英语成绩查询"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView wv = (WebView) page.findViewById(R.id.webView);
		// A .doc link that no screen can open must not close the page while checkActivities is on.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, server.url() + "web/form.doc");
		assertFalse(page.isFinishing());
	}

	/**
	 * One back press only warns; a second one exits and clears the cache. Settings 退出登录 closes every screen
	 * but keeps the login.
	 */
	@Test
	public void backTwiceExitsAndSettingsExitClosesAll() {
		Activity main = start(MainActivity.class, null);
		DataCatch.addCatch("k", 1);
		// The first back press only shows a toast and keeps the cached entry; the second finishes
		// home and empties DataCatch.
		main.onBackPressed();
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
		assertNotNull(DataCatch.getCatch("k"));
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertNull(DataCatch.getCatch("k"));

		loggedInUser(false);
		main = home();
		Activity settings = next(click(main, R.id.tv_index_more_setting));
		// Settings logout closes settings and home, yet SysConfig.userInfo stays set.
		click(settings, R.id.ll_setting_outlogin);
		assertTrue(settings.isFinishing() && main.isFinishing());
		assertNotNull(SysConfig.userInfo);
	}
}
