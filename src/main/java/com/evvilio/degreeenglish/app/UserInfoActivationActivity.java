/*
 * Lets the user activate their account. A WebView shows the server's activation page, a pay button
 * opens UserOrderInfoActivity, and a dialog takes an activation code. loadData runs on every
 * onResume: it builds the page URL from SysConfig.versionModel plus the user's token, and hides
 * the code and pay controls once the user is activated. The WebViewClient tracks isloadErr across
 * a page load so onPageFinished can show or hide the reload layer. Codes are submitted through
 * DoActivationAsy and UserInfoBiz, and a success runs loadData again.
 */
package com.evvilio.degreeenglish.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

/**
 * @name 用户激活页面
 */
public class UserInfoActivationActivity extends FragmentActivity {

	private ImageButton btnBack;// 返回
	private TextView tvTopTitle;// 标题

	private WebView wvCommonView;// WebView网页
	private Button btnPay;// 支付

	private Button btnShowActivation;// 激活按钮
	private String webUrl;// 激活页面Url（带用户token）
	private MessageModel messageModel = new MessageModel();
	private CustomProgressDialog oDialog;

	/**
	 * Set by onReceivedError and cleared before each new load; onPageFinished reads it to choose
	 * between the error layer and the page.
	 */
	private boolean isloadErr = false;
	private ImageView ivErrReload; // 错误重载图片
	private LinearLayout llErrReload;// 错误层

	private LinearLayout llCode;// 激活码

	/**
	 * 活动创建事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activation_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListener();
	}

	// 初始化控件
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		tvTopTitle.setText("激活");
		wvCommonView = (WebView) findViewById(R.id.wv_common_info);
		btnPay = (Button) findViewById(R.id.btn_userinfo_activation_pay);
		btnShowActivation = (Button) findViewById(R.id.btn_userinfo_activation_avtiv);
		llErrReload = (LinearLayout) findViewById(R.id.ll_common_err_reload); //错误层显示
		ivErrReload = (ImageView) findViewById(R.id.iv_common_err_reload); //错误刷新
		btnShowActivation = (Button) findViewById(R.id.btn_userinfo_activation_avtiv);
		// JavaScript is enabled for the activation page loaded into this WebView.
		wvCommonView.getSettings().setJavaScriptEnabled(true); // JS
		oDialog = CustomProgressDialog.createDialog(this);// 加载框
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		// For an activation address A and token T the URL becomes A?token=T. Without a
		// versionModel no page loads and no dialog shows, but the activation check below still
		// runs.
		if (SysConfig.versionModel != null) {
			webUrl = SysConfig.versionModel.getVersionActivation() + "?token=" + SysConfig.userInfo.getUserToken();
			wvCommonView.loadUrl(webUrl);// 加载激活网页
			oDialog.show();
		}
		// Looked up on every call. The views are only ever hidden here, so once IsActived is 1 the
		// code row and pay button stay hidden.
		llCode = (LinearLayout) findViewById(R.id.ll_userinfo_activation_code);
		if (SysConfig.userInfo.getIsActived() == 1) {
			llCode.setVisibility(View.GONE);
			btnPay.setVisibility(View.GONE);
		}
	}

	/*
	 * 显示激活码输入框
	 */
	private void loadDloig() {
		View oView = getLayoutInflater().inflate(R.layout.userinfo_activation_dioag_show_layout, null);

		final EditText etCode = (EditText) oView.findViewById(R.id.et_userinfo_activation_code);
		Button btnSubmit = (Button) oView.findViewById(R.id.tv_userinfo_activation_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isEmpty is applied to the Editable, so blank input shows the toast, while
				// whitespace-only text is still submitted.
				if (TextUtils.isEmpty(etCode.getText())) {
					AppApplication.toaskMessage("请输入您的激活码!");
				} else {
					// 启动异步提交激活码
					new DoActivationAsy().execute(etCode.getText().toString());
				}
			}
		});
		Button btnCancel = (Button) oView.findViewById(R.id.btn_user_alertdioalg_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(UserInfoActivationActivity.this);
			}
		});
		// The dialog stays open until cancel removes it or a successful activation removes it in
		// onPostExecute.
		AbDialogUtil.showAlertDialog(oView, true);
	}
	
	/**
	 * 页面恢复时加载数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * 事件响应处理
	 */
	private void initListener() {
		btnBack.setOnClickListener(new OnCloseInstener(this)); //返回按钮
		wvCommonView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each followed link loads inside the WebView, and the error flag is cleared so an
				// earlier failure does not show the reload layer for the new page.
				isloadErr = false;
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// Runs after error pages too, so the dialog always closes and the layer follows
				// whatever the flag collected during the load.
				oDialog.dismiss();
				loadEnd(isloadErr);
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only records the error; the layer itself appears when onPageFinished calls
				// loadEnd.
				isloadErr = true;
			}
		});
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent payIntent = new Intent(UserInfoActivationActivity.this, UserOrderInfoActivity.class);
				startActivity(payIntent);
			}
		});

		// 错误时，点击重新加载
		ivErrReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before the retry so that a successful reload hides the error layer in
				// onPageFinished.
				isloadErr = false;// 设置初始化值不能注销
				oDialog.show();

				wvCommonView.loadUrl(webUrl);// 加载激活网页
			}
		});
		btnShowActivation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDloig();
			}
		});

	}

	/**
	 * 如果加载数据异常 则进行显示相关错误提示.
	 * 
	 * @param isLoadError
	 *            true 加载异常 false 数据正常.
	 */
	private void loadEnd(boolean isLoadError) {
		if (isLoadError) {// 出现错误时
			llErrReload.setVisibility(View.VISIBLE);
			ivErrReload.setVisibility(View.VISIBLE); // 显示错误刷新页
		} else {
			ivErrReload.setVisibility(View.GONE);
			llErrReload.setVisibility(View.GONE);
		}
	}

	/**
	 * activity返回结果处理函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断用户是否登录，如果data有数据说明用户登录了
		if (requestCode == 10001 && (resultCode != RESULT_OK || data == null)) {//如果登录框退出，则本页面也退出
			AppManager.getAppManager().finishForIndex();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class DoActivationAsy extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			oDialog.show(); // 展示提示框
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A fresh model for each submission, so checkServerMessageStatus never sees the status
			// of an earlier attempt.
			messageModel = new MessageModel();
			return UserInfoBiz.userActivation(params[0], messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			oDialog.dismiss(); // 取消提示框

			if (result) {
				AbDialogUtil.removeDialog(UserInfoActivationActivity.this);
				AppApplication.toaskMessage("激活成功!");
				// Reloads the activation page and reapplies the IsActived check to the code row
				// and pay button.
				loadData();
			} else {
				UtilityCommon.checkServerMessageStatus(messageModel, UserInfoActivationActivity.this);
			}
		}
	}

}
