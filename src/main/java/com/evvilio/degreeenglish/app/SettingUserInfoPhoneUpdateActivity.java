/*
 * Lets a signed-in user move their account to a new mobile number. The number must pass
 * AbStrUtil.isMobileNo, both before a code is sent to it and again on submit. After a successful
 * send, a worker thread decrements downTime once per second and posts codes to oHandler. The
 * handler redraws the countdown button and finally brings back the send button. Submit packs
 * number, password and code into a UserInfoModel for UserInfoUpdateAsy. That task calls
 * UserInfoBiz.userUpdate in the background, then either closes the screen or passes the filled
 * messageModel to UtilityCommon.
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

import com.ab.util.AbStrUtil;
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
 * 个人中心-修改手机号
 */
public class SettingUserInfoPhoneUpdateActivity extends Activity {
	private ImageButton btnBack;
	private TextView tvTopTitle;
	private Button btnSubmit;
	/**
	 * UserInfoBiz.userUpdate writes the failure details here, and onPostExecute reads them; each
	 * run starts with a new instance.
	 */
	private MessageModel messageModel = new MessageModel();
	private CustomProgressDialog customProgressDialog;
	private EditText etNewPhone, etPassWord;
	private Button btnGetCheckNum,btnCheckTimeOut;
	private EditText etCheckNum;
	/**
	 * Countdown value shared by the worker thread, the SMS task, oHandler and onDestroy.
	 */
	private int downTime = 90;
	private Handler oHandler;
	/**
	 * Passed unchanged as the second argument of UserInfoBiz.userUpdate.
	 */
	private int updateType=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_phoneupdata_layout);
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
		tvTopTitle.setText("更换手机号");
		btnCheckTimeOut=(Button)this.findViewById(R.id.btn_login_checknumdown);
		this.btnGetCheckNum = (Button) this.findViewById(R.id.btn_reg_send);
		this.etCheckNum = (EditText) this
				.findViewById(R.id.et_setting_userinfo_updatepassword_checknum);
		this.etNewPhone = (EditText) this
				.findViewById(R.id.et_setting_userinfo_updatephone_newphone);
		this.etPassWord = (EditText) this
				.findViewById(R.id.et_setting_userinfo_updatephone_password);
		btnSubmit = (Button) this
				.findViewById(R.id.btn_setting_userinfo_updatepassword_submit);
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		// This handler belongs to the UI thread, so view changes happen here; code 1 shows the
		// remaining seconds, and code 2 swaps the countdown button back to the send button.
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
				SettingUserInfoPhoneUpdateActivity.this));
		this.btnGetCheckNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the password screen, the code is sent to the new number typed here, so
				// that number is checked first.
				if (TextUtils.isEmpty(etNewPhone.getText())) {
					AppApplication.toaskMessage("请输入您的新手机号码!");
					return;
				}
				if(!AbStrUtil.isMobileNo(etNewPhone.getText().toString())){
					AppApplication.toaskMessage("请输入正确的新手机号码!");
					return;
				}
				new SendPhoneSMSAsy()
						.execute(etNewPhone.getText().toString());
			}
		});
		this.btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is checked again because it may have been edited after the code was
				// sent.
				if (TextUtils.isEmpty(etNewPhone.getText())) {
					AppApplication.toaskMessage("请输入您的新手机号码!");
					return;
				}
				if(!AbStrUtil.isMobileNo(etNewPhone.getText().toString())){
					AppApplication.toaskMessage("请输入有效的新手机号码!");
					return;
				}
				if (TextUtils.isEmpty(etPassWord.getText())) {
					AppApplication.toaskMessage("请输入您的密码!");
					return;
				}
				// Password lengths of 4 to 15 characters inclusive are accepted.
				if(etPassWord.getText().toString().length()<4 || etPassWord.getText().toString().length()>15){
					AppApplication.toaskMessage("请输入4-15位长度的密码!");
					return;
				}
				if (TextUtils.isEmpty(etCheckNum.getText())) {
					AppApplication.toaskMessage("请输入您的验证码!");
					return;
				}
				// The code must be exactly 6 characters, so "12345" or "1234567" is rejected
				// before any request is made.
				if(etCheckNum.getText().toString().length()!=6){
					AppApplication.toaskMessage("请输入6位有效验证码!");
					return;
				}
				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setPassWord(etPassWord.getText().toString());
				// The new number goes to the server as the model's login name, along with the
				// current password and the code.
				userInfoModel.setLoginName(etNewPhone.getText().toString());
				userInfoModel.setSecurity(etCheckNum.getText().toString());
				new UserInfoUpdateAsy().execute(userInfoModel);
			}
		});
		// Starting from 90, this loop sleeps 999 ms and posts code 1 after each decrement, so the
		// label reads 89, 88 and so on down to 0. It then posts code 2 once and ends. An interrupt
		// does not stop it, because the outer loop re-enters the countdown.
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

	/**
	 * Runs the update in the background behind the non-cancelable progress dialog.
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
				SettingUserInfoPhoneUpdateActivity.this.finish();
			} else {
				// On failure the activity stays open and the server response is handled with it as
				// context.
				UtilityCommon.checkServerMessageStatus(messageModel,
						SettingUserInfoPhoneUpdateActivity.this);
			}
		}

	}
	
	/**
	 * Sends a code to the given number; only a true result starts the countdown.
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
				// Resets the counter and sets the label right away, since the worker's first
				// update comes about a second later.
				downTime = 90;
				btnGetCheckNum.setVisibility(View.GONE);
				btnCheckTimeOut.setText("("+downTime+")秒后重获");
				btnCheckTimeOut.setVisibility(View.VISIBLE);
				new Thread(checkNumThread).start();
			}
			customProgressDialog.dismiss();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If request 10001 returns without a data intent, AppManager.finishForIndex is called.
		if (requestCode == 10001 && data == null) {
			AppManager.getAppManager().finishForIndex();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown worker, which stops once downTime is 0.
		downTime = 0;
		super.onDestroy();
	}
}
