/*
 * Keeps a singleton list of activities, newest last, so code can finish the top one, every
 * instance of a class, all of them, or all but MainActivity. Pages may also call finish() on
 * themselves. For that reason each list method runs clean first or last to drop entries whose
 * isFinishing() is true.
 */
package com.evvilio.degreeenglish.common;

import android.app.Activity;

import com.evvilio.degreeenglish.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity管理栈,最后加入的为当前页面
 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> activityStack = new ArrayList<Activity>();

	private AppManager() {
	}

	/**
	 * Creates the single instance lazily, on the first call.
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		clean();
		activityStack.add(activity);
	}

	/**
	 * 结束当前Activity(最后加入且未关闭的)
	 */
	public void finishActivity() {
		clean();
		if (!activityStack.isEmpty()) {
			// After clean, the last entry is the newest activity that is not finishing.
			activityStack.get(activityStack.size() - 1).finish();
		}
		clean();
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy of the list. Only the exact class matches, not its subclasses.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
		clean();
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		clean();
	}

	/**
	 * 结束除主页面外的所有Activity,回到主页面
	 */
	public void finishForIndex() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// instanceof keeps MainActivity and any subclass of it open.
			if (!(activity instanceof MainActivity)) {
				activity.finish();
			}
		}
		clean();
	}

	/**
	 * 获取指定类名的未关闭Activity,没有返回null
	 */
	public Activity getActivity(Class<?> cls) {
		// Cleaning first means an activity that is already finishing is never returned. If several
		// instances of the class exist, the oldest one is returned.
		clean();
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 移除已关闭的Activity(页面也会直接调用finish()关闭)
	 */
	private void clean() {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			// Removes through the iterator so the loop stays valid.
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
	}
}
