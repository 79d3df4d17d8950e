/*
 * One screen serves two modes, chosen by the "type" intent extra: a share mode and a
 * customer-service mode. Share mode prefills an SMS inviting others, and adds the user's recommend
 * code when SysConfig.userInfo is set. The activation button shows in both modes. It sends
 * logged-out users to LoginActivity with request code 10001, and onActivityResult continues to the
 * activation screen after a successful login. In service mode, a tap on the contact row asks for
 * confirmation before dialing the number shown.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.view.CustomDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

public class UserInfoShareActivity extends Activity{

	private ImageButton btnBack;
	private TextView tvTopTitle;
	private Button btnMessage;
	private Button btnActivation;
	private TextView tvVersionName;
	
	/**
	 * This is read from the "type" extra. A value of 1 selects the customer-service layout; any
	 * other value, including the default 0, selects the share layout.
	 */
	private int type=0;
	private LinearLayout ll_setting_kefu;
	/**
	 * The activity itself is kept so the dialog's anonymous listener can start the call.
	 */
	private Context context;
	
	private TextView kefu_number;
	private LinearLayout kefu_layout;
	private CustomDialog customDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_share_layout);
		context=this;
		// This must be read before initView, which chooses titles and visibility by it.
		type=getIntent().getIntExtra("type", 0);
		initView();
		initListener();
	}
	
	private void initView(){
		btnBack = (ImageButton)findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView)findViewById(R.id.tv_common_top_title);
		btnMessage = (Button)findViewById(R.id.btn_userinfo_share_message);
		btnActivation = (Button)findViewById(R.id.btn_userinfo_share_activation);
		tvVersionName = (TextView)findViewById(R.id.tv_userinfo_share_versionname);
		tvVersionName.setText(UtilityCommon.getVersionName(getApplicationContext()));
		
		kefu_layout = (LinearLayout)findViewById(R.id.kefu_layout);
		ll_setting_kefu = (LinearLayout)findViewById(R.id.ll_setting_kefu);
		kefu_number = (TextView)findViewById(R.id.kefu_number);
		if(type==1){
			tvTopTitle.setText("客服");
			btnMessage.setVisibility(View.GONE);
			tvVersionName.setVisibility(View.GONE);
			kefu_layout.setVisibility(View.VISIBLE);
		}else{
			tvTopTitle.setText("分享");
			btnMessage.setVisibility(View.VISIBLE);
			tvVersionName.setVisibility(View.VISIBLE);
			kefu_layout.setVisibility(View.GONE);
		}
	}
	
	private void initListener(){
		btnBack.setOnClickListener(new OnCloseInstener(UserInfoShareActivity.this));
		btnMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "smsto:" with no number leaves the recipient to the user, and the "sms_body"
				// extra prefills the text.
				Uri uri = Uri.parse("smsto:");
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
				String sendMessage = "我正在使用《成人学外语》学习，赶快来http://www.app-site.example下载《成人学外语》app学习英语吧！";
				// A logged-in user's message includes their recommend code; otherwise a generic
				// invitation is sent.
				if(SysConfig.userInfo != null){
					sendMessage="我正在使用《成人学外语》学习英语，官网：http://www.app-site.example,这是我的推荐码："+SysConfig.userInfo.getRecommendCode()+"，注册时填写推荐后有惊喜哦！";
				}
				smsIntent.putExtra("sms_body",sendMessage);  
		        startActivity(smsIntent);
			}
		});
		
		btnActivation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SysConfig.userInfo == null)
				{
					AppApplication.toaskMessage("请先登录!");
					//转跳到登录页面
					Intent loginIntent = new Intent(UserInfoShareActivity.this,LoginActivity.class);
					// 10001 is the request code onActivityResult checks to resume the activation
					// flow after login.
					startActivityForResult(loginIntent, 10001);
				}
				else{
					//跳转到激活页面
					Intent activationIntent = new Intent(UserInfoShareActivity.this,UserInfoActivationActivity.class);
					startActivity(activationIntent);
				}
			}
		});
		ll_setting_kefu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read from kefu_number at click time, so the prompt and the dialed
				// number always match what the view shows.
				customDialog=new CustomDialog(context,"", "确定呼叫"+kefu_number.getText().toString()+"吗?", "", "");
				customDialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
					@Override
					public void onCustomDialogOKClick() {
						// ACTION_CALL places the call without the dialer's own confirmation and
						// needs the CALL_PHONE permission, so the dialog above serves as the
						// confirmation step.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+kefu_number.getText().toString()));
						context.startActivity(intent);
					}
					@Override
					public void onCustomDialogCancelClick() {
						
					}
				});
				customDialog.show();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//判断请求码正确性
		if(requestCode == 10001)
		{
			// The activation screen opens only when login returns RESULT_OK with islogin true.
			// Cancelling or a missing intent leaves the user on this screen.
			if(resultCode == RESULT_OK)//表示login页面返回
			{
				if(data != null)
				{
					boolean isLogin = data.getBooleanExtra("islogin", false);
					
					if(isLogin){
						Intent activationIntent = new Intent(UserInfoShareActivity.this,UserInfoActivationActivity.class);
						startActivity(activationIntent);
					}
				}
			}
			
		}
	}
}
