package com.evvilio.degreeenglish;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserInfoModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against one backend stand-in shared by all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		// a background task left by the last test could still fill the shared cache and database
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		if (server == null) {
			server = BackendServer.start(0);
		}
		SysConfig.serverUrl = server.url();
		// the Biz classes' DAOs keep one database for the whole run: no test starts logged in
		while ((SysConfig.userInfo = UserInfoBiz.getLoginUserInfo()) != null) {
			UserInfoBiz.userOutLogin();
		}
		DataCatch.clearCatch();
	}

	private static int users;

	/**
	 * Registers a new user through the app's own Biz layer (SMS code from the stand-in's outbox)
	 * and leaves it logged in. active marks it active in the stand-in's store first: that is the
	 * only way past the activation gate, and only tests take it.
	 */
	protected static UserInfoModel loggedInUser(boolean active) {
		String mobile = "139" + (10000000 + (int) (System.nanoTime() % 80000000L) + users++);
		SystemBiz.sendPhoneSMS(mobile);
		UserInfoModel user = new UserInfoModel();
		user.setLoginName(mobile);
		user.setPassWord(PASSWORD);
		user.setSecurity(server.lastSmsCode(mobile));
		user.setRecommendCode("S01");
		if (!UserInfoBiz.userRegister(user)) {
			throw new AssertionError("register failed");
		}
		if (active) {
			server.setActive(mobile, true);
			user.setSecurity("");
			UserInfoBiz.userLogin(user, "", "", new MessageModel());
		}
		return SysConfig.userInfo;
	}

	protected static final String PASSWORD = "pass1234";

	/** Lets background threads finish and delivers their results on the main thread, until the check holds. */
	protected static boolean waitFor(Check check) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.ok()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public interface Check {
		boolean ok();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** The activity the given one started last, created and shown. */
	protected static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(cls, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The intro or guide pages: the last one shown and tapped, as a user ends them. Returns the page count. */
	protected static int tapLastPage(Activity pages) {
		ViewPager pager = (ViewPager) pages.findViewById(R.id.version_contentshow_list);
		int count = pager.getAdapter().getCount();
		pager.setCurrentItem(count - 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		return count;
	}

	/** Detaches and attaches the screen's last fragment, so its view is built again as after a trip through the back stack. */
	protected static void rebuildFragmentView(Activity a) {
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		Fragment f = fm.getFragments().get(fm.getFragments().size() - 1);
		fm.beginTransaction().detach(f).commitNow();
		fm.beginTransaction().attach(f).commitNow();
	}

	protected static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return a;
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every shown text on the screen, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
