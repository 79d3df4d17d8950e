/*
 * Runs a feedback form with a title and a content field. A submission is sent only when the title
 * is non-empty. SubmitQuestionAsy shows a non-cancelable progress dialog, posts the title, the
 * content and the local version code through SystemBiz.submitQuestion, and on success shows a
 * thank-you toast and closes the screen. On failure it passes the filled messageModel to
 * UtilityCommon.checkServerMessageStatus.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

/**
 * @描述 提交问题页面
 */
public class AboutSubmitQuestionActivity extends Activity {

	private EditText etTitle, etContent;
	private Button btnSubmit;
	private ImageButton btnBack;
	private TextView tvTopTitle;
	private CustomProgressDialog customProgressDialog;
	private MessageModel messageModel = new MessageModel();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_submitquestion_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListener();

	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		tvTopTitle.setText("问题反馈");
		etTitle = (EditText) findViewById(R.id.et_about_submitquestion_title);
		etContent = (EditText) findViewById(R.id.et_about_submitquestion_content);
		btnSubmit = (Button) findViewById(R.id.btn_about_submitquestion_submit);

		customProgressDialog = CustomProgressDialog.createDialog(this);
		// Being non-cancelable, the dialog stays up until onPostExecute dismisses it, whichever
		// way the request ends.
		customProgressDialog.setCancelable(false);
	}

	private void initListener() {
		this.btnBack.setOnClickListener(new OnCloseInstener(this));
		// 点击提交
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a zero-length title is rejected; a whitespace-only title passes, and the
				// content may be empty.
				if (TextUtils.isEmpty(etTitle.getText())) {
					AppApplication.toaskMessage("请输入反馈问题的标题!");
				} else {
					// 提交问题
					String[] paramsStrings = { etTitle.getText().toString(), etContent.getText().toString(),
							String.valueOf(UtilityCommon.getVersionCode(getApplicationContext())) };
					SubmitQuestionAsy submitQuestionAsy = new SubmitQuestionAsy();
					submitQuestionAsy.execute(paramsStrings);
				}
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
	 * @描述 提交问题到服务器
	 */
	private class SubmitQuestionAsy extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 打开对话框
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A fresh model is created for each run so that no error details carry over from a
			// previous attempt.
			messageModel = new MessageModel();
			// The version code string built in the click handler is parsed back to an int here.
			return SystemBiz.submitQuestion(params[0], params[1], UtilityCommon.parseInt(params[2]), messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the screen is closed through AppManager, and the dialog is still
			// dismissed below.
			if (result) {
				AppApplication.toaskMessage("谢谢您的反馈,我们将为您提供更好的服务！!");
				// 关闭当前页面
				AppManager.getAppManager().finishActivity();

			} else {
				UtilityCommon.checkServerMessageStatus(messageModel, AboutSubmitQuestionActivity.this);
			}
			// 关闭对话框
			customProgressDialog.dismiss();
		}
	}

}
