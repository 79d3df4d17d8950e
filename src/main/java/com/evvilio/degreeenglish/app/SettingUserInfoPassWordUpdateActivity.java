/*
 * Lets a signed-in user change their password after confirming an SMS code. The send button runs
 * SendPhoneSMSAsy for the current login name. On success, a worker thread counts downTime down
 * from 90 and posts messages to oHandler, so only the UI thread updates the countdown button and
 * later brings the send button back. Submit checks the fields in order, packs them into a
 * UserInfoModel and hands it to UserInfoUpdateAsy, which calls UserInfoBiz.userUpdate off the UI
 * thread. On success the activity finishes; otherwise the filled messageModel is handed to
 * UtilityCommon.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

/**
 * 个人中心-修改密码
 */
public class SettingUserInfoPassWordUpdateActivity extends Activity {
	private ImageButton btnBack;
	private TextView tvTopTitle;
	private Button btnSubmit;
	/**
	 * UserInfoBiz.userUpdate fills this during the update task, and onPostExecute reads it back on
	 * failure; each run replaces it with a fresh instance so an earlier response is not reused.
	 */
	private MessageModel messageModel = new MessageModel();
	private CustomProgressDialog customProgressDialog;
	private EditText etNewPassWord2, etNewPassWord, etOldPassWord;
	private Button btnGetCheckNum,btnCheckTimeOut;
	private EditText etCheckNum;
	/**
	 * Seconds left before another code can be requested; the countdown worker, SendPhoneSMSAsy and
	 * onDestroy all write it, and oHandler reads it for the label.
	 */
	private int downTime = 90;
	private Handler oHandler;
	/**
	 * Passed unchanged as the second argument of UserInfoBiz.userUpdate.
	 */
	private int updateType=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_passwordupdata_layout);
		if (SysConfig.userInfo == null) {
			this.finish();
		}
		AppManager.getAppManager().addActivity(this);
		this.initView();
		this.initListener();
	}

	private void initView() {
		btnBack = (ImageButton) this
				.findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) this.findViewById(R.id.tv_common_top_title);
		tvTopTitle.setText("修改密码");
		btnCheckTimeOut=(Button)this.findViewById(R.id.btn_login_checknumdown);
		this.btnGetCheckNum = (Button) this.findViewById(R.id.btn_reg_send);
		this.etCheckNum = (EditText) this
				.findViewById(R.id.et_setting_userinfo_updatepassword_checknum);
		this.etNewPassWord = (EditText) this
				.findViewById(R.id.et_setting_userinfo_updatepassword_newpassword);
		this.etNewPassWord2 = (EditText) this
				.findViewById(R.id.et_setting_userinfo_updatepassword_newpassword2);
		this.etOldPassWord = (EditText) this
				.findViewById(R.id.et_setting_userinfo_updatepassword_oldpassword);
		btnSubmit = (Button) this
				.findViewById(R.id.btn_setting_userinfo_updatepassword_submit);
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		// Created on the UI thread, so handleMessage runs there while the worker only posts codes;
		// code 1 redraws the label with the current downTime, and code 2 hides the countdown and
		// shows the send button again.
		oHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					btnCheckTimeOut.setText("("+downTime+")秒后重获");
				}
				if(msg.what==2){
					btnCheckTimeOut.setVisibility(View.GONE);
					btnGetCheckNum.setVisibility(View.VISIBLE);
				}
			};
		};
	}

	private void initListener() {
		this.btnBack.setOnClickListener(new OnCloseInstener(
				SettingUserInfoPassWordUpdateActivity.this));
		this.btnGetCheckNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code goes to the number the user is logged in under, read from the shared
				// SysConfig.userInfo.
				new SendPhoneSMSAsy().execute(SysConfig.userInfo
						.getLoginName());
			}
		});
		this.btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etOldPassWord.getText())) {
					AppApplication.toaskMessage("请输入您的原密码!");
					return;
				}
				if (TextUtils.isEmpty(etNewPassWord.getText())) {
					AppApplication.toaskMessage("请输入您的新密码!");
					return;
				}
				// Lengths 4 to 15 inclusive pass, so "abc" (3 characters) or a 16-character entry
				// stops here with a toast.
				if(etNewPassWord.getText().toString().length()<4 || etNewPassWord.getText().toString().length()>15){
					AppApplication.toaskMessage("请输入4-15位长度的新密码!");
					return;
				}
				if (TextUtils.isEmpty(etNewPassWord2.getText())) {
					AppApplication.toaskMessage("请输入您的确认密码!");
					return;
				}
				if(etNewPassWord2.getText().toString().length()<4 || etNewPassWord2.getText().toString().length()>15){
					AppApplication.toaskMessage("请输入4-15位长度的确认密码!");
					return;
				}
				// This runs only after both entries passed the length checks, so a mismatch always
				// involves two valid-length strings.
				if (!etNewPassWord.getText().toString()
						.equals(etNewPassWord2.getText().toString())) {
					AppApplication.toaskMessage("2次密码输入不一致!");
					return;
				}
				// Only emptiness of the code is checked here, not its length.
				if (TextUtils.isEmpty(etCheckNum.getText())) {
					AppApplication.toaskMessage("请输入您的验证码!");
					return;
				}
				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setPassWord(etOldPassWord.getText().toString());
				// The new password is sent in the model's recommend-code field, while the old one
				// goes in the password field.
				userInfoModel.setRecommendCode(etNewPassWord.getText().toString());
				userInfoModel.setSecurity(etCheckNum.getText().toString());
				new UserInfoUpdateAsy().execute(userInfoModel);
			}
		});
		// Each successful send starts this worker afresh. Starting from 90 it sleeps 999 ms,
		// decrements and posts code 1 ninety times, then posts code 2 once and exits, about 90
		// seconds in all. An interrupt is caught and the outer loop resumes the countdown from the
		// remaining value; setting downTime to 0 elsewhere ends it after the current sleep.
		checkNumThread = new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						while (downTime > 0) {
							Thread.sleep(999L);
							downTime--;
							oHandler.sendEmptyMessage(1);
						}
						oHandler.sendEmptyMessage(2);
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	private Runnable checkNumThread;

	@Override
	protected void onDestroy() {
		// Ends the countdown worker, which stops once downTime is 0.
		downTime = 0;
		super.onDestroy();
	}

	/**
	 * Runs the password update in the background and shows the non-cancelable progress dialog
	 * while it runs.
	 */
	private class UserInfoUpdateAsy extends
	AsyncTask<UserInfoModel, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(UserInfoModel... params) {
			messageModel = new MessageModel();
			return UserInfoBiz.userUpdate(params[0], updateType, messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();
			if (result) {
				AppApplication.toaskMessage("修改成功!");
				SettingUserInfoPassWordUpdateActivity.this.finish();
			} else {
				// On false, the server response is handled with this activity as context, and the
				// screen stays open so the user can retry.
				UtilityCommon.checkServerMessageStatus(messageModel,
						SettingUserInfoPassWordUpdateActivity.this);
			}
		}

	}
	
	/**
	 * Requests an SMS code for the given number; the countdown begins only if this succeeds.
	 */
	private class SendPhoneSMSAsy extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return SystemBiz.sendPhoneSMS(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Resetting to 90 before starting the worker makes a repeated send start over. The
				// label is set now because the first tick arrives about a second later.
				downTime = 90;
				btnGetCheckNum.setVisibility(View.GONE);
				btnCheckTimeOut.setText("("+downTime+")秒后重获");
				btnCheckTimeOut.setVisibility(View.VISIBLE);
				new Thread(checkNumThread).start();
			}
			// The dialog is dismissed whether or not the send succeeded.
			customProgressDialog.dismiss();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 10001 that carries no data intent makes AppManager run
		// finishForIndex.
		if (requestCode == 10001 && data == null) {
			AppManager.getAppManager().finishForIndex();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
