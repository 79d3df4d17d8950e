/*
 * Drives the purchase and activation screens against the test server, checking both what the
 * screen shows and what the server stored. The helpers read the server's JSON users and orders
 * arrays, matching users by mobile number. orderScreen opens the order page from the home screen's
 * user panel. The tests place Alipay and WeChat orders that stay unpaid, and check the activation
 * page's reload control and a refused activation code. They also cover the 请先激活 gate on home and
 * settings entries, and orders blocked by a changed or zero card price.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.alipay.sdk.pay.PayDemoActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.SettingMainActivity;
import com.evvilio.degreeenglish.app.UserInfoActivationActivity;
import com.evvilio.degreeenglish.app.UserInfoShareActivity;
import com.evvilio.degreeenglish.app.UserOrderInfoActivity;
import com.evvilio.degreeenglish.app.wxapi.WXPayEntryActivity;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.OrderInfoModel;
import com.evvilio.degreeenglish.model.UserInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying an activation, the activation code, and the activation gate. */
public class PurchaseJobsTest extends AppTestBase {

	/** The user's orders in the stand-in's store. */
	private static JSONArray orders(String mobile) throws Exception {
		// Two passes: first the user's Id is found by Mobile, then the orders whose User equals
		// that Id are collected in stored order.
		JSONObject s = server.state();
		// If no user has this mobile, id stays null and no order's User equals it, so the result
		// is empty; with duplicate mobiles the last match wins.
		String id = null;
		for (int i = 0; i < s.getJSONArray("users").length(); i++) {
			JSONObject u = s.getJSONArray("users").getJSONObject(i);
			if (u.getString("Mobile").equals(mobile)) id = u.getString("Id");
		}
		JSONArray r = new JSONArray();
		for (int i = 0; i < s.getJSONArray("orders").length(); i++)
			if (s.getJSONArray("orders").getJSONObject(i).getString("User").equals(id)) r.put(s.getJSONArray("orders").get(i));
		return r;
	}

	/**
	 * Gives IsActive of the first user with this mobile, or -1 when none matches, so a missing
	 * user is told apart from an inactive one (0).
	 */
	private static int active(String mobile) throws Exception {
		JSONArray a = server.state().getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("Mobile").equals(mobile)) return a.getJSONObject(i).getInt("IsActive");
		return -1;
	}

	/** Home → more → 激活: the order screen. */
	private static Activity orderScreen() {
		Activity main = start(MainActivity.class, null);
		// The user panel is opened first so the activation entry inside it can be clicked.
		main.findViewById(R.id.ll_index_userinfo).performClick();
		main.findViewById(R.id.tv_index_more_actived).performClick();
		Activity order = next(main);
		assertTrue(order instanceof UserOrderInfoActivity);
		return order;
	}

	/**
	 * Polls until the user has exactly n orders; a failing server read counts as not yet, so it
	 * delays the wait rather than throwing.
	 */
	private static void waitOrders(final String mobile, final int n) {
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				try {
					return orders(mobile).length() == n;
				} catch (Exception e) {
					return false;
				}
			}
		}));
	}

	@Test
	public void buyActivationWithAlipayOrWeChatStaysUnpaid() throws Exception {
		final String mobile = loggedInUser(false).getLoginName();
		// Alipay (the default choice)
		Activity order = orderScreen();
		order.findViewById(R.id.order_alipay).performClick();
		order.findViewById(R.id.btn_userinfo_orderinfo_submit).performClick();
		waitOrders(mobile, 1);
		JSONObject o = orders(mobile).getJSONObject(0);
		// The stored order has price 98 and Paid 0: submitting only records the order, it does not
		// mark it paid.
		assertEquals(98, o.getInt("Price"));
		assertEquals("alipay", o.getString("PayType"));
		assertEquals(0, o.getInt("Paid"));
		final Activity ali = order;
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return ali.isFinishing();
			}
		}));
		// The order the app cached under "orderinfo" must carry the same number as the server's
		// OrderNO.
		OrderInfoModel cached = DataCatch.getCatch("orderinfo");
		assertEquals(o.getString("OrderNO"), cached.getOrderNo());
		Activity pay = next(order);
		assertTrue(pay instanceof PayDemoActivity);
		// The toast names that same order number and reports it unpaid.
		assertEquals("订单" + o.getString("OrderNO") + "未支付", toast());

		// WeChat
		order = orderScreen();
		order.findViewById(R.id.order_weixin).performClick();
		order.findViewById(R.id.btn_userinfo_orderinfo_submit).performClick();
		waitOrders(mobile, 2);
		o = orders(mobile).getJSONObject(1);
		assertEquals(98, o.getInt("Price"));
		assertEquals("weixin", o.getString("PayType"));
		final Activity wx = order;
		// A one-slot array lets the anonymous Check hand out the screen it finds; the check
		// assigns and tests in one step, retrying until next(wx) is non-null.
		final Activity[] res = new Activity[1];
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return (res[0] = next(wx)) != null;
			}
		}));
		// The WeChat result screen reports failure and finishes itself, while the order screen
		// stays open, unlike the Alipay path where it finished.
		assertTrue(res[0] instanceof WXPayEntryActivity);
		assertEquals("支付失败", toast());
		assertTrue(res[0].isFinishing());
		assertFalse(order.isFinishing());

		// Neither payment path activates the user, on the server or in the cached
		// SysConfig.userInfo.
		assertEquals(0, active(mobile));
		assertEquals(0, SysConfig.userInfo.getIsActived());
	}

	/** The activation page failing after a good load shows its reload control again. */
	@Test
	public void activationPageFailingAfterALoadOffersReload() {
		loggedInUser(false);
		Activity act = start(UserInfoActivationActivity.class, null);
		WebView wv = (WebView) act.findViewById(R.id.wv_common_info);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The client's callbacks are called directly: a finish with no error first leaves the
		// reload panel hidden.
		client.onPageFinished(wv, "");
		assertEquals(View.GONE, act.findViewById(R.id.ll_common_err_reload).getVisibility());
		// An error followed by a finish must bring back both the reload panel and its icon, so the
		// error state still shows after an earlier good load.
		client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "offline", "");
		client.onPageFinished(wv, "");
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_common_err_reload).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.iv_common_err_reload).getVisibility());
	}

	@Test
	public void activationCodeIsRefusedAndEmptyCodeAsked() throws Exception {
		UserInfoModel user = loggedInUser(false);
		Activity share = start(UserInfoShareActivity.class, null);
		share.findViewById(R.id.btn_userinfo_share_activation).performClick();
		Activity act = next(share);
		assertTrue(act instanceof UserInfoActivationActivity);
		act.findViewById(R.id.btn_userinfo_activation_avtiv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText code = (EditText) d.findViewById(R.id.et_userinfo_activation_code);
		// Submitting with the field empty is answered at once with a prompt, without waiting.
		d.findViewById(R.id.tv_userinfo_activation_submit).performClick();
		assertEquals("请输入您的激活码!", toast());
		code.setText("XW-2024-7731");
		d.findViewById(R.id.tv_userinfo_activation_submit).performClick();
		// A filled-in code needs the server's reply, so the refusal toast is awaited; afterwards
		// the user is still inactive and no new screen has opened.
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return "激活码无效!".equals(toast());
			}
		}));
		assertEquals(0, active(user.getLoginName()));
		assertEquals(0, SysConfig.userInfo.getIsActived());
		assertNull(next(act));
	}
	/** Taps the control; the user gets "请先激活" and the order screen. */
	private static void gated(Activity from, int id) {
		// Toasts are cleared first so the check reads the toast from this tap, not one left from
		// an earlier gated entry.
		ShadowToast.reset();
		from.findViewById(id).performClick();
		assertEquals("请先激活", toast());
		assertTrue(next(from) instanceof UserOrderInfoActivity);
	}

	@Test
	public void unactivatedUserIsSentToOrderScreenFromEachGatedEntry() throws Exception {
		String mobile = loggedInUser(false).getLoginName();
		Activity main = start(MainActivity.class, null);
		gated(main, R.id.btn_index_topics);
		gated(main, R.id.btn_index_test);
		// Settings are reached through the user panel; its notification row must be gated the same
		// way as the home tiles.
		main.findViewById(R.id.ll_index_userinfo).performClick();
		main.findViewById(R.id.tv_index_more_setting).performClick();
		Activity settings = next(main);
		assertTrue(settings instanceof SettingMainActivity);
		gated(settings, R.id.ll_setting_main_notification);
		assertEquals(0, active(mobile));
	}

	@Test
	public void refusedOrderShowsServerMessageAndZeroPricePlacesNone() throws Exception {
		final String mobile = loggedInUser(false).getLoginName();
		// the price changed on the server after login: the stand-in refuses the order
		server.setCardPrice(mobile, 120);
		// The server now expects 120, so this submit is refused with the server's message, and the
		// screen stays open with nothing launched.
		Activity order = start(UserOrderInfoActivity.class, null);
		order.findViewById(R.id.btn_userinfo_orderinfo_submit).performClick();
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return "商品价格有误!".equals(toast());
			}
		}));
		assertNull(next(order));
		assertFalse(order.isFinishing());

		// a card price of 0 (read by the home screen's refresh) places no order
		server.setCardPrice(mobile, 0);
		order = orderScreen();
		// Waits until the cached user shows card price 0, so the submit below runs with the new
		// price.
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return SysConfig.userInfo.getCardPrice() == 0;
			}
		}));
		// Equal dialog counts before and after, no next screen and no stored order together show
		// that a zero price places nothing.
		int dialogs = ShadowDialog.getShownDialogs().size();
		order.findViewById(R.id.btn_userinfo_orderinfo_submit).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(next(order));
		assertEquals(0, orders(mobile).length());
	}
}
