/*
 * Sets up process-wide state once, when the app process starts. It stores the application context
 * and a main-thread Handler, puts the server address and database helper into SysConfig, starts a
 * Volley request queue, and fills the app and version query suffixes in AbViewUtil. Other code
 * reads these statics afterwards, so they keep their defaults until onCreate has run.
 */
package com.evvilio.degreeenglish.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.DBSDHelper;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;

/**
 * 应用入口:初始化全局配置、数据库和网络队列
 */
public class AppApplication extends Application {

	/**
	 * Set in onCreate. toaskMessage builds every toast on this context.
	 */
	public static Context appContext;
	private static RequestQueue httpQueues;
	private static Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
		// 服务器地址来自资源server_url(以"/"结尾)
		SysConfig.serverUrl = getString(R.string.server_url);
		// 静态Biz/DAO加载前必须先创建数据库
		SysConfig.dbHelper = new DBSDHelper(this);
		// Volley.newRequestQueue的HurlStack队列(不引用旧版AndroidHttpClient)
		httpQueues = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		// Requests added through getHttpQueues are only dispatched once the queue has been
		// started.
		httpQueues.start();
		// With version name 2.1 this gives "app=1&ver=2.1", and the next line gives
		// "&app=1&ver=2.1".
		AbViewUtil.appTypeAndVERNo = "app=1&ver=" + UtilityCommon.getVersionName(this);
		AbViewUtil.appTypeAndVER = "&" + AbViewUtil.appTypeAndVERNo;
	}

	public static RequestQueue getHttpQueues() {
		return httpQueues;
	}

	/**
	 * 提示信息,可在后台线程调用
	 */
	public static void toaskMessage(final String message) {
		// Null or empty messages show nothing.
		if (TextUtils.isEmpty(message))
			return;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast is shown at once. From any other thread it is posted to the
		// main Handler, so the toast is created on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			mainHandler.post(show);
		}
	}
}
