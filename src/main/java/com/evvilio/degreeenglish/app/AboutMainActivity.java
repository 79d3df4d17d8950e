/*
 * Runs the About screen, which shows the local version name and rows for feedback, the
 * satisfaction survey, the FAQ, rating the app and checking for updates. Version info comes from
 * the shared SysConfig.versionModel when that already holds a nonzero version code. Otherwise
 * versionThread fetches it on a background thread, stores it in SysConfig (or a fallback model
 * with default links), and sends message 2 to oHandler. The handler compares the server version
 * code with the local one and, if the server's is higher, shows the target version and starts
 * UpdateManager. initView must run before initListener, because initListener may start
 * versionThread, which needs oHandler to be set.
 */
package com.evvilio.degreeenglish.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.SystemVersionModel;
import com.evvilio.degreeenglish.view.OnCloseInstener;
import com.evvilio.degreeenglish.view.UpdateManager;

// 关于
public class AboutMainActivity extends FragmentActivity {

	private TextView tvTopTitle, tvVersionName, tvVersionTitle;
	private RelativeLayout rlSubmitQuestion, rlSatisfaction, rlQuestion, rlGood, rlVersionCheck;

	private ImageButton btnBack;
	private SystemVersionModel versionModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.about_main_layout);
		initView();
		initListener();

	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);

		rlSubmitQuestion = (RelativeLayout) findViewById(R.id.rl_about_submitquestion);
		rlSatisfaction = (RelativeLayout) findViewById(R.id.rl_about_satisfaction);
		rlQuestion = (RelativeLayout) findViewById(R.id.rl_about_question);
		rlGood = (RelativeLayout) findViewById(R.id.rl_about_good);
		tvTopTitle.setText("关于");

		tvVersionName = (TextView) findViewById(R.id.tv_about_main_versionname);
		// 设置版本号
		tvVersionName.setText(UtilityCommon.getVersionName(getApplicationContext()));

		tvVersionTitle = (TextView) findViewById(R.id.tv_about_main_versiontitle);

		rlVersionCheck = (RelativeLayout) findViewById(R.id.rl_about_versioncheck);

		this.versionThread = new Runnable() {
			@Override
			public void run() {
				// Runs on the background thread; oHandler reads this field later on the UI thread.
				versionModel = SystemBiz.getSystemVersion();
				SysConfig.versionModel = versionModel;
				// On failure the field stays null, so the handler shows nothing and a later tap on
				// the version row retries. Only SysConfig gets the fallback links that the FAQ and
				// rating rows use.
				if (versionModel == null) {
					// 获取失败时使用默认链接
					SysConfig.versionModel = new SystemVersionModel();
					SysConfig.versionModel.setLincense("http://api.app-host.example/web/link.aspx?a=1");
					SysConfig.versionModel.setVersionActivation("http://api.app-host.example/web/link.aspx?a=4");
					SysConfig.versionModel.setFaq("http://api.app-host.example/web/link.aspx?a=2");
					SysConfig.versionModel.setVersionMarket("http://api.app-host.example/web/link.aspx?a=3&app=0");
				}
				// Sent on both success and failure; the handler's null check makes the failure
				// case a no-op.
				oHandler.sendEmptyMessage(2);
			}
		};
		// Created on the main thread during onCreate, so handleMessage runs on the UI thread and
		// may update views. Only message 2 is acted on, and not once the screen is closing.
		this.oHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2 && !isFinishing()) {
					// 版本分析
					if (versionModel != null) {
						// 服务器中保存的版本大于本地版本,提供下载
						// 判断是否是最新版本
						if (versionModel.getVersionCode() > UtilityCommon
								.getVersionCode(getApplicationContext())) {
							// Example: server code 12 and local code 10 make this branch run, and
							// the title shows the server's version name in red.
							tvVersionTitle.setText("可更新到：" + versionModel.getVersionName());
							tvVersionTitle.setTextColor(getResources().getColor(R.color.test_report_answer_red));
							UpdateManager updateManager = new UpdateManager(AboutMainActivity.this);
							updateManager.setUpdateCall(new UpdateManager.UpdateLoadCall() {
								@Override
								public void updateCall(boolean isUpdate) {

									// If the user declines the update and the model's isSkip
									// equals 1, every activity is finished after
									// MainActivity.closeCount is set to 2.
									if (!isUpdate && versionModel.getIsSkip() == 1) {
										MainActivity.closeCount = 2;
										AppManager.getAppManager().finishAllActivity();
									}
								}
							});
							updateManager.checkUpdateInfo(versionModel);

						}
					}

				}
				super.handleMessage(msg);
			}
		};

	}

	private void initListener() {
		this.btnBack.setOnClickListener(new OnCloseInstener(this));
		// 提交问题
		rlSubmitQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent submitIntent = new Intent(AboutMainActivity.this, AboutSubmitQuestionActivity.class);
				startActivity(submitIntent);
			}

		});
		// 满意度调查
		rlSatisfaction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent submitIntent = new Intent(AboutMainActivity.this, AboutSatisfactionActivity.class);
				startActivity(submitIntent);
			}

		});
		// 常见问题
		rlQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SysConfig.versionModel != null) {
					Intent webViewIntent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
					// The FAQ and rating rows do nothing until SysConfig.versionModel is set,
					// either by versionThread or by another screen.
					webViewIntent.putExtra("title", "常见问题");
					webViewIntent.putExtra("weburl", SysConfig.versionModel.getFaq());
					startActivity(webViewIntent);
				}
			}

		});
		// 给我好评
		rlGood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SysConfig.versionModel != null) {
					Intent webViewIntent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
					webViewIntent.putExtra("title", "给我好评");
					webViewIntent.putExtra("weburl", SysConfig.versionModel.getVersionMarket());
					startActivity(webViewIntent);
				}
			}

		});

		// With no model yet, a tap starts another fetch; taps made while a fetch is still pending
		// each start another thread. If the model is newer than the installed app, message 2 is
		// sent again so the update dialog shows again. If the app is already current, the tap does
		// nothing.
		rlVersionCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 手动点击检测版本新
				if (versionModel == null) {
					// 尚无版本信息,进行联网请求
					new Thread(versionThread).start();

				} else {
					if (versionModel.getVersionCode() > UtilityCommon.getVersionCode(getApplicationContext())) {
						oHandler.sendEmptyMessage(2);
					}

				}

			}

		});
		/** 版本检查 **/
		if (SysConfig.versionModel != null) {
			// A nonzero version code is taken as already-loaded info and reused without a network
			// call. In this path only the title is updated; the UpdateManager dialog appears only
			// after the version row is tapped.
			if (SysConfig.versionModel.getVersionCode() != 0) {
				versionModel = SysConfig.versionModel;
				// 版本分析
				if (versionModel != null) {
					// 服务器中保存的版本大于本地版本,提供下载
					// 判断是否是最新版本
					if (versionModel.getVersionCode() > UtilityCommon.getVersionCode(getApplicationContext())) {
						tvVersionTitle.setText("可更新到：" + versionModel.getVersionName());
						tvVersionTitle.setTextColor(getResources().getColor(R.color.test_report_answer_red));

					}
				}
			} else {
				// 请求版本信息
				new Thread(versionThread).start();
			}
		} else {
			// 请求版本信息
			new Thread(versionThread).start();
		}

	}

	/**
	 * Each start wraps this Runnable in a new Thread, so it never runs on the UI thread.
	 */
	private Runnable versionThread;
	private Handler oHandler;
}
