/*
 * Resets a forgotten password using an SMS code sent to the user's phone. Tapping the send button
 * checks the phone field, then SendPhoneSMSAsy calls SystemBiz.sendPhoneSMS off the main thread.
 * On success, a worker thread counts down from 90 and posts messages to oHandler, which updates
 * the countdown label and finally brings back the send button. Submit checks the phone and code
 * fields, then ForgetPassWordAsy calls UserInfoBiz.userForgetPassword. downTime is shared by the
 * worker thread, the handler, the send task and onDestroy.
 */
package com.evvilio.degreeenglish.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

/**
 * 类描述：忘记密码，通过手机验证码重置密码
 */
public class UserInfoForgetPasswordActivity extends Activity{

	//返回按钮
	private ImageButton btnBack;
	//顶部标题
	private TextView tvTopTitle;
	//顶部超时重新获取短信按钮
	private Button btnCheckTimeOut;
	//顶部获取短信按钮
	private Button btnGetCheckNum;
	//输入的验证码
	private EditText etCheckNum;
	//新手机号码
	private EditText etNewPhone;
	//下一步按钮
	private Button btnSubmit;
	//自定义加载条
	private CustomProgressDialog customProgressDialog;
	//验证码倒计时
	@SuppressLint("HandlerLeak")
	private Handler oHandler;
	//验证码倒计时
	private int downTime = 90;
	
	//验证码倒计时线程
	private Runnable checkNumThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_forget_password_layout);
		// The layout must be set before initView looks up views, and initListener must run after
		// initView because it attaches listeners to those views.
		initView();
		initListener();
	}
	
	private void initView()
	{
		//返回按钮
		btnBack = (ImageButton)this.findViewById(R.id.btn_common_top_back);
		//顶部标题
		tvTopTitle = (TextView)this.findViewById(R.id.tv_common_top_title);
		tvTopTitle.setText("忘记密码");
		//超时重新获取验证码按钮
		btnCheckTimeOut = (Button)this.findViewById(R.id.btn_login_checknumdown);
		//获取验证码按钮
		btnGetCheckNum = (Button)this.findViewById(R.id.btn_reg_send);
		//验证码输入框
		etCheckNum = (EditText)this.findViewById(R.id.et_setting_userinfo_updatepassword_checknum);
		//新手机号输入框
		etNewPhone = (EditText)this.findViewById(R.id.et_setting_userinfo_updatephone_newphone);
		//下一步提交按钮
		btnSubmit = (Button)this.findViewById(R.id.btn_setting_userinfo_updatepassword_submit);
		//自定义提交加载进度显示事件
		customProgressDialog = CustomProgressDialog.createDialog(this);
		// The dialog cannot be cancelled by the user, so it stays up until the running task's
		// onPostExecute dismisses it.
		customProgressDialog.setCancelable(false);
		
		//倒计时处理事件
		oHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The handler is created on the main thread, so its messages run there. The
				// countdown worker cannot touch views itself, so it sends 1 to refresh the label
				// with the current downTime and 2 to swap the buttons back.
				if(msg.what == 1){
					btnCheckTimeOut.setText("("+downTime+")秒后重获");
				}
				if(msg.what == 2){
					btnCheckTimeOut.setVisibility(View.GONE);
					btnGetCheckNum.setVisibility(View.VISIBLE);
				}
				
			}
			
		};
	}
	
	private void initListener()
	{
		//返回按钮
		btnBack.setOnClickListener(new OnCloseInstener(UserInfoForgetPasswordActivity.this));
		//获取验证码按钮
		btnGetCheckNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断值是否为空
				if(TextUtils.isEmpty(etNewPhone.getText()))
				{
					AppApplication.toaskMessage("请输入您的手机号码!");
				}
				else{
					// The empty check runs first, so isMobileNo only ever sees non-empty text.
					if(!AbStrUtil.isMobileNo(etNewPhone.getText().toString()))
					{
						AppApplication.toaskMessage("请输入正确的手机号码!");
					}
					else{
						//发送短信
						new SendPhoneSMSAsy().execute(etNewPhone.getText().toString());
					}
				}
			}
		});
		//提交按钮
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断值是否为空
				if(TextUtils.isEmpty(etNewPhone.getText())){
					AppApplication.toaskMessage("请输入您的手机号码!");
				}
				else{
					if(!AbStrUtil.isMobileNo(etNewPhone.getText().toString()))
					{
						AppApplication.toaskMessage("请输入有效的手机号码!");
					}
					else{
						// The fields are checked in order (phone, then phone format, then code),
						// so each tap shows only the first failing message.
						if(TextUtils.isEmpty(etCheckNum.getText())){
							AppApplication.toaskMessage("请输入您的验证码!");
						}
						else{
							//提交到服务器判断验证码正确性
							new ForgetPassWordAsy().execute(etNewPhone.getText().toString(),etCheckNum.getText().toString());
						}
					}
				}
				
			}
		});
		
		checkNumThread = new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps 999 ms, decrements, then posts a label update. Starting from
				// 90, that is 90 passes (about 90 s) before message 2. An interrupt skips that
				// pass's decrement. Setting downTime to 0 from outside ends the loop after the
				// current sleep.
				while(downTime > 0)
				{
					try {
						Thread.sleep(999);
						downTime--;
						oHandler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				oHandler.sendEmptyMessage(2);
			}
		};
	}
	
	/**
	 * 发送短信任务
	 */
	private class SendPhoneSMSAsy extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// params[0] is the phone number passed to execute by the send button.
			return SystemBiz.sendPhoneSMS(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// downTime is reset before the thread starts, so each successful send restarts the
				// count at 90. The label is set here because the worker's first update arrives
				// only after about a second. Hiding the send button stops another send until
				// message 2 shows it again.
				downTime = 90;
				btnGetCheckNum.setVisibility(View.GONE);
				btnCheckTimeOut.setText("("+downTime+")秒后重获");
				btnCheckTimeOut.setVisibility(View.VISIBLE);
				new Thread(checkNumThread).start();
				
			}
			// The dialog is dismissed on both outcomes. On failure the send button was never
			// hidden, so the user can retry at once.
			customProgressDialog.dismiss();
		}
		
	}
	
	private class ForgetPassWordAsy extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// The order of the arguments matches the execute call: phone number first, then the
			// entered code.
			return UserInfoBiz.userForgetPassword(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();
			// On a false result the screen stays open and nothing is shown here.
			if(result)
			{
				AppApplication.toaskMessage("重置成功!新密码将以短信方式发送到您的手机");
				finish();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown worker, which stops once downTime is 0.
		downTime = 0;
		super.onDestroy();
	}
}
