/*
 * Edits one field of the user's profile, either the nickname (update type 1) or the email (update
 * type 2), as chosen by the "updatetype" extra, with the "content" extra pre-filling the text box.
 * The submit handler validates the text and copies it into the matching setter of a new
 * UserInfoModel. It then hands the model to UserInfoUpdateAsy, which calls UserInfoBiz.userUpdate
 * off the main thread with a progress dialog shown. On success the screen closes. On failure the
 * server status gathered in messageModel is passed to UtilityCommon.checkServerMessageStatus.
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

import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

public class SettingUserInfoUpdateActivity extends Activity {

	private EditText etUserInfo;
	private Button btnSubmit;
	private ImageButton btnBack;
	private TextView tvTopTitle, tvLabel;
	private CustomProgressDialog customProgressDialog;

	/**
	 * Holds 1 for nickname or 2 for email. It picks the label, the hint, the checks and the
	 * setter, and it is also sent to the server call.
	 */
	private int updateType = 0;
	private Intent parentIntent;
	/**
	 * Filled by the background call and read in onPostExecute to explain a failure.
	 */
	private MessageModel messageModel = new MessageModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_userupdata_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListener();
	}

	private void initView() {
		parentIntent = getIntent();
		updateType = parentIntent.getIntExtra("updatetype", -1);
		// Any value below 1, including the -1 default used when the extra is absent, closes the
		// screen.
		if (updateType < 1) {
			finish();
		}

		tvLabel = (TextView) findViewById(R.id.tv_label);
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		etUserInfo = (EditText) findViewById(R.id.et_setting_userinfo_userupdate);
		btnSubmit = (Button) findViewById(R.id.btn_setting_userinfo_updatepassword_submit);

		String content = parentIntent.getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			etUserInfo.setText(content);
		}

		String titleString = "资料修改";
		// Only the label and hint change per type; the title is the same text for both types.
		switch (updateType) {
		case 1:
			tvLabel.setText("您的昵称:");
			etUserInfo.setHint("请输入您的新昵称");
			break;
		case 2:
			tvLabel.setText("您的邮箱:");
			etUserInfo.setHint("请输入您的新邮箱");
			break;
		}

		tvTopTitle.setText(titleString);
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
	}

	private void initListener() {
		btnBack.setOnClickListener(new OnCloseInstener(this));
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box only shows a toast whose text depends on the type, and no request
				// is sent.
				if (TextUtils.isEmpty(etUserInfo.getText())) {
					AppApplication.toaskMessage(updateType == 1 ? "请输入您的新昵称"
							: "请输入您的新邮箱");
				} else {
					// For emails the format check runs before the length check, so a malformed
					// address is reported as invalid even when it is also too long.
					if (updateType == 2) {
						if (!UtilityCommon.emailFormat(etUserInfo.getText()
								.toString())) {
							AppApplication.toaskMessage("请输入有效的邮箱！");
							return;
						}
					}

					UserInfoModel userInfoModel = new UserInfoModel();
					switch (updateType) {
					case 1:
						// Limit is 11 characters: a 12-character nickname shows a toast and
						// returns before any request starts.
						if (etUserInfo.getText().length() > 11) {
							AppApplication.toaskMessage("昵称不能超过11位长度！");
							return;
						}

						userInfoModel.setNickName(etUserInfo.getText()
								.toString());
						break;
					case 2:
						// Emails may be up to 50 characters; longer ones are rejected here with a
						// toast.
						if (etUserInfo.getText().length() > 50) {
							AppApplication.toaskMessage("邮箱不能超过50位长度！");
							return;
						}

						userInfoModel.setUserEmail(etUserInfo.getText()
								.toString());
						break;
					}

					// Only the field for the current type is set on the model; the rest are left
					// at their defaults.
					new UserInfoUpdateAsy().execute(userInfoModel);
				}

			}
		});
	}

	/**
	 * 获取资料更新结果
	 */
	private class UserInfoUpdateAsy extends AsyncTask<UserInfoModel, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(UserInfoModel... params) {
			// A fresh MessageModel per run keeps the status from an earlier failed attempt from
			// being reported for this one.
			messageModel = new MessageModel();
			return UserInfoBiz.userUpdate(params[0], updateType, messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();

			// Success shows a toast and closes the screen without returning a result to the
			// caller.
			if (result) {
				AppApplication.toaskMessage("修改成功!");
				finish();
			} else {
				UtilityCommon.checkServerMessageStatus(messageModel,
						SettingUserInfoUpdateActivity.this);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10001 is the code used for the login screen elsewhere in this package; a result
		// that arrives with no data makes AppManager.finishForIndex run.
		if (requestCode == 10001 && data == null) {
			AppManager.getAppManager().finishForIndex();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
