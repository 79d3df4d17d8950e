/*
 * Profile screen that shows the signed-in user's fields from SysConfig.userInfo and links each row
 * to an editing screen. onCreate binds the views and click listeners. onResume calls initData,
 * which refills the texts every time the screen comes to the front, so edits made in the child
 * screens appear on return. If userInfo is null, initData calls AppManager.finishActivity()
 * instead of filling the views. The nickname and email rows pass the current value as "content"
 * and an "updatetype" of 1 or 2. The recommend row opens its screen only when a recommend code
 * exists.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.view.OnCloseInstener;

/**
 * 个人信息编辑页
 */
public class SettingUserInfoActivity extends Activity {
	private ImageButton btnBack;
	private TextView tvTopTitle, tvNickName, tvEmail, tvRecommend, tvPhone,
			tvRecommendUser;

	private LinearLayout llNickeName, llEmail, llUserPhone, llRecommend;

	private RelativeLayout rlUpdatePsd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListener();

	}

	/**
	 * Only looks up views and sets the title. The field texts are filled later by initData in
	 * onResume.
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		tvNickName = (TextView) findViewById(R.id.tv_setting_userinfo_nickname);
		tvEmail = (TextView) findViewById(R.id.tv_setting_userinfo_eamil);
		tvRecommend = (TextView) findViewById(R.id.tv_setting_userinfo_recommend);
		tvRecommendUser = (TextView) findViewById(R.id.tv_setting_userinfo_recommenduser);
		tvPhone = (TextView) findViewById(R.id.tv_setting_userinfo_phone);

		llNickeName = (LinearLayout) findViewById(R.id.ll_setting_userinfo_nicknameupdate);
		llEmail = (LinearLayout) findViewById(R.id.ll_setting_userinfo_emailupdate);
		rlUpdatePsd = (RelativeLayout) findViewById(R.id.rl_setting_userinfo_updatepsd);
		llUserPhone = (LinearLayout) findViewById(R.id.ll_setting_userinfo_phoneupdate);
		tvTopTitle.setText("我的资料");
		llRecommend = (LinearLayout) findViewById(R.id.ll_setting_userinfo_recommend);
	}

	/**
	 * Each listener reads SysConfig.userInfo when it is clicked, so it always uses the latest
	 * values rather than the ones present when the listener was created.
	 */
	private void initListener() {
		btnBack.setOnClickListener(new OnCloseInstener(this));
		llNickeName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(SettingUserInfoActivity.this,
						SettingUserInfoUpdateActivity.class);
				updateIntent.putExtra("content", SysConfig.userInfo
						.getNickName());
				// updatetype 1 goes with the nickname here and 2 with the email below. Both open
				// the same update screen, which receives the value to edit in "content".
				updateIntent.putExtra("updatetype", 1);
				startActivity(updateIntent);
			}
		});
		llEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(SettingUserInfoActivity.this,
						SettingUserInfoUpdateActivity.class);
				updateIntent.putExtra("updatetype", 2);
				updateIntent.putExtra("content", SysConfig.userInfo
						.getUserEmail());
				startActivity(updateIntent);
			}
		});
		rlUpdatePsd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(SettingUserInfoActivity.this,
						SettingUserInfoPassWordUpdateActivity.class);
				startActivity(updateIntent);
			}
		});
		llUserPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(SettingUserInfoActivity.this,
						SettingUserInfoPhoneUpdateActivity.class);
				startActivity(updateIntent);
			}
		});
		llRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty is true for both null and "", so a user without a recommend
				// code gets no response to this tap.
				if (!TextUtils.isEmpty(SysConfig.userInfo.getRecommendCode())) {
					Intent recommendIntent = new Intent(
							SettingUserInfoActivity.this,
							SettingUserInfoRecommendActivity.class);
					recommendIntent.putExtra("recommend",
							SysConfig.userInfo.getRecommendCode());
					startActivity(recommendIntent);
				}

			}
		});

	}

	/**
	 * All five texts come straight from userInfo. Because this runs in onResume rather than
	 * onCreate, changes saved by the child screens are shown on return.
	 */
	private void initData() {
		if (SysConfig.userInfo != null) {
			tvNickName.setText(SysConfig.userInfo.getNickName());
			tvEmail.setText(SysConfig.userInfo.getUserEmail());
			tvRecommend.setText(SysConfig.userInfo.getRecommendCode());
			tvRecommendUser.setText(SysConfig.userInfo.getSponsor());
			tvPhone.setText(SysConfig.userInfo.getLoginName());
		} else {
			AppManager.getAppManager().finishActivity();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

}
