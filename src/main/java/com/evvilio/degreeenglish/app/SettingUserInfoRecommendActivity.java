/*
 * Offers three ways to share the recommend code passed in the "recommend" intent extra: send it in
 * a prefilled text message, copy it to the clipboard, or cancel. Every button, and a tap on the
 * llRecommend layout, closes the activity.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 个人中心-推荐界面
 */
public class SettingUserInfoRecommendActivity extends Activity {
	private Button btnMessage, btnCopy, btnCancel;
	private String recommend;
	private LinearLayout llRecommend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_userinfo_recommend_layout);
		this.initView();
		this.initListener();
	}

	private void initView() {
		// If the extra is absent this is null, and the string concatenation below would then
		// insert the text "null" into the message.
		recommend = this.getIntent().getStringExtra("recommend");
		this.btnMessage = (Button) this
				.findViewById(R.id.btn_setting_userinfo_recommend_message);
		this.btnCopy = (Button) this
				.findViewById(R.id.btn_setting_userinfo_recommend_copy);
		this.btnCancel = (Button) this
				.findViewById(R.id.btn_setting_userinfo_recommend_cancel);
		this.llRecommend = (LinearLayout) this
				.findViewById(R.id.ll_setting_userinfo_recommend);
	}

	private void initListener() {
		this.btnMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An smsto: URI with no number opens a composer with no recipient, and the
				// sms_body extra prefills the text.
				Uri uri = Uri.parse("smsto:");
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
				String sendMessage = "我正在使用《成人学外语》学习英语，官网：http://www.app.example,这是我的推荐码："
						+ recommend + "，注册时填写推荐码后有惊喜哦！";
				sendIntent.putExtra("sms_body", sendMessage);
				startActivity(sendIntent);
				finish();
			}
		});
		this.btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the android.text ClipboardManager, whose setText places the plain code
				// on the clipboard.
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(recommend);
				AppApplication.toaskMessage("推荐码已经复制到粘贴板！");
				finish();
			}
		});
		this.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the surrounding layout dismisses the screen just as the cancel button does.
		this.llRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
