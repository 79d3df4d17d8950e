/*
 * Runs a satisfaction survey with five star images built in code, a comment field and a submit
 * button. Tapping a star sets selectStar to a value from 1 to 5 and redraws every star. Submit
 * passes the star count, the comment and the local version code as strings to UserSatisfactionAsy.
 * That task shows a non-cancelable progress dialog, calls SystemBiz.userSatisfaction in the
 * background, and then either shows a toast and closes the screen through AppManager or passes
 * messageModel to UtilityCommon.checkServerMessageStatus.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

/**
 * @描述 用户满意度调查
 */
public class AboutSatisfactionActivity extends Activity {

	private LinearLayout llStar;
	private EditText etContent;
	private Button btnSubmit;
	/**
	 * Starts at 5 to match the initial state, in which every star is drawn pressed.
	 */
	private int selectStar = 5;
	private ImageButton btnBack;
	private TextView tvTopTitle, tvStar;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Replaced with a fresh instance on each submission; the background call fills it and
	 * onPostExecute reads it on the UI thread.
	 */
	private MessageModel messageModel = new MessageModel();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.about_satisfaction_layout);
		initView();
		initListener();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		llStar = (LinearLayout) findViewById(R.id.ll_about_satisfaction_star);
		tvStar = (TextView) findViewById(R.id.tv_about_satisfaction_star);
		etContent = (EditText) findViewById(R.id.et_about_satisfaction_content);
		btnSubmit = (Button) findViewById(R.id.btn_about_satisfaction_submit);
		tvTopTitle.setText("满意度调查");

		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		// 设置星级
		for (int i = 0; i < 5; i++) {
			ImageView starImageView = new ImageView(getApplicationContext());// 新建ImageView
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			starImageView.setImageResource(R.drawable.icon_about_star_pressed);// 给ImageView设置图片
			// 设置ImageView间距
			params.setMargins(AbViewUtil.dip2px(getApplicationContext(), 11), 0, 0, 0);
			starImageView.setLayoutParams(params);// 给ImageView设置

			// A final copy is needed for the listener to capture. Example: tapping the third star
			// (index 2) sets selectStar to 3, draws children 0 to 2 pressed and draws children 3
			// and 4 normal.
			final int index = i;
			starImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectStar = index + 1;
					tvStar.setText(selectStar + "星");
					// Each child is cast to ImageView, so llStar must hold only the star images
					// added here.
					for (int j = 0; j < llStar.getChildCount(); j++) {
						ImageView imageView = (ImageView) llStar.getChildAt(j);
						if (j <= index) {
							imageView.setImageResource(R.drawable.icon_about_star_pressed);
						} else {
							imageView.setImageResource(R.drawable.icon_about_star_nomral);
						}
					}

				}

			});

			llStar.addView(starImageView);// 给主容器添加ImageView
		}
		tvStar.setText(selectStar + "星");
	}

	private void initListener() {
		this.btnBack.setOnClickListener(new OnCloseInstener(this));
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交满意度
				String[] paramsStrings = { String.valueOf(selectStar), etContent.getText().toString(),
						String.valueOf(UtilityCommon.getVersionCode(getApplicationContext())) };
				// All values travel as strings, and doInBackground parses the numbers back with
				// UtilityCommon.parseInt.
				UserSatisfactionAsy userSatisfactionAsy = new UserSatisfactionAsy();
				userSatisfactionAsy.execute(paramsStrings);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a result with request code 10001 returns no data, AppManager.finishForIndex is
		// called.
		if (requestCode == 10001) {
			// 没有数据返回
			if (data == null) {
				AppManager.getAppManager().finishForIndex();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @描述 提交满意度调查
	 */
	private class UserSatisfactionAsy extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 打开对话框
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			messageModel = new MessageModel();
			// Index order matters: params[0] is the star count, params[1] the comment and
			// params[2] the version code.
			return SystemBiz.userSatisfaction(UtilityCommon.parseInt(params[0]), params[1],
					UtilityCommon.parseInt(params[2]), messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				AppApplication.toaskMessage("提交成功!");
				// 关闭当前页面
				AppManager.getAppManager().finishActivity();
			} else {
				UtilityCommon.checkServerMessageStatus(messageModel, AboutSatisfactionActivity.this);
			}
			// 关闭对话框
			customProgressDialog.dismiss();
		}
	}
}
