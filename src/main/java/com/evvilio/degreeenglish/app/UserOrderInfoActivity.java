/*
 * Shows a product detail web page and lets the user buy an activation card with one of two payment
 * methods. onCreate loads the server page into a CustomWebView and starts a Timer that posts
 * message 666 until the first page finishes. Tapping a payment row sets payType. Submit, or a
 * successful login return, builds a one-card order that AddOrderInfoAsy sends through
 * OrderInfoBiz. A returned order is either cached for PayDemoActivity or handed to WeiXinPay,
 * depending on payType. onResume closes the screen once the static AbViewUtil.isPaySuss flag is
 * set.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.pay.PayDemoActivity;
import com.evvilio.degreeenglish.app.wxapi.WeiXinPay;
import com.evvilio.degreeenglish.biz.OrderInfoBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.OrderInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;
import com.evvilio.degreeenglish.webview.CustomHaveProssWebChromeChient;
import com.evvilio.degreeenglish.webview.CustomWebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：商品详情，选择支付方式并提交订单
 */
public class UserOrderInfoActivity extends Activity implements OnClickListener{

	//返回按钮
	private ImageButton btnBack;
	//顶部标题
	private TextView tvTopTitle;
	//mesage模型
	private MessageModel messageModel = new MessageModel();
	//自定义加载条
	private CustomProgressDialog customProgressDialog;
	//提交按钮 
	private Button btnSubmitOrderInfo;
	
	/**
	 * Only onClick changes this. It starts at 0, so the first method is used until the user taps
	 * the other row.
	 */
	private int payType = 0;
	
	private LinearLayout order_alipay;
	private RadioButton order_alipay_check;
	
	private LinearLayout order_weixin;
	private RadioButton order_weixin_check;
	
	//自定义webview
	private CustomWebView customWebView;
	//进度条
	private ProgressBar progressBar;
	private LinearLayout webViewerrTitle;
	
	LinearLayout muserinfo_biglayout;
	//传递访问地址
	private String url = "";
	private String content ="";
	//页面错误信息
	private int webErrorCode = 999;
	
	private Context context;
	
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				// 111 hides the load progress bar. The handler is passed to
				// CustomHaveProssWebChromeChient in onCreate.
				case  111:
					progressBar.setVisibility( View.GONE );
					break;

				default:
					break;
			}
			super.handleMessage( msg );
		}
	};
	
	/**
	 * 心跳服务
	 */
	private Timer timer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_orderinfo_layout);
		// Registering with AppManager lets its finishActivity and finishForIndex calls close this
		// screen later.
		AppManager.getAppManager().addActivity(this);
		context=this;
		url=getIntent().getStringExtra("url");
		content=getIntent().getStringExtra("content");
		initView();
		initListener();
		
		
		/**
		 * 定时向handler发送心跳消息，页面加载完成后停止
		 */
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				
				Message message = new Message();
				message.what = 666;
				handler.sendMessage( message );
			}
		};
		// The first tick comes after 3000 ms, then one every 60000 ms. TimerTask runs on the
		// timer's own thread, so it only posts to the handler. The timer is cancelled in
		// onPageFinished or onDestroy.
		timer.schedule( task,3000, 60000 );
		
		customWebView.setWebViewClient(new WebViewClient()
		{

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				// The match is a case-sensitive suffix test. For example, ".../a.pdf" or
				// ".../b.APK" loads inside the WebView, while ".../c.docx" is handed to an
				// external viewer.
				if( !url.endsWith(".apk") && !url.endsWith(".zip") && !url.endsWith(".doc") && !url.endsWith(".ppt") && !url.endsWith(".xls") && !url.endsWith(".txt") && !url.endsWith(".xlsx")
						&& !url.endsWith(".docx") && !url.endsWith(".pptx"))
				{
					view.loadUrl( url );
				}else
				{
					Uri uri = Uri.parse(url);  
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,uri);
		            try {
		            	startActivity(viewIntent);
		            } catch (ActivityNotFoundException e) {
		            	// No installed app opens this file type, so the link is ignored.
		            }
				}
				// Returning true means the app handles every link itself. That is why the in-page
				// case calls view.loadUrl explicitly.
				return true;
			}

			@Override
			public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
			{
				super.onReceivedError( view, errorCode, description, failingUrl );
				// The default of 999 means no error. Any error code recorded here makes the next
				// onPageFinished show the error view.
				webErrorCode = errorCode;
			}

			@Override
			public void onPageFinished( WebView view, String url )
			{
				super.onPageFinished( view, url );
				// The heartbeat stops at the first finished page. A cancelled Timer cannot
				// schedule tasks again.
				timer.cancel();
				if(webErrorCode != 999){//如果有异常则显示错误界面
					view.setVisibility( View.GONE );
					webViewerrTitle.setVisibility( View.VISIBLE );
					customWebView.setVisibility( View.GONE );
					muserinfo_biglayout.setVisibility( View.GONE );
				}else{//没有异常则显示网页
					view.setVisibility( View.VISIBLE );
					webViewerrTitle.setVisibility( View.GONE );
					customWebView.setVisibility( View.VISIBLE );
					muserinfo_biglayout.setVisibility( View.VISIBLE );
					// Only the success branch resets the error code to its default of 999.
					webErrorCode = 999;
				}
			}

		});
		customWebView.setWebChromeClient(new CustomHaveProssWebChromeChient(
				this, progressBar, handler));
		// The page comes from the server set in SysConfig.serverUrl.
		customWebView.loadUrl(SysConfig.serverUrl + "/web/jh.html");
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing, so a single payment success closes this screen
		// only once, when it next comes to the foreground.
		if(AbViewUtil.isPaySuss)
		{
			AbViewUtil.isPaySuss = false;
			finish();
		}
	}

	private void initView()
	{
		//返回按钮
		btnBack = (ImageButton)this.findViewById(R.id.btn_common_top_back);
		//顶部标题
		tvTopTitle = (TextView)this.findViewById(R.id.tv_common_top_title);
		btnSubmitOrderInfo = (Button)this.findViewById(R.id.btn_userinfo_orderinfo_submit);
		tvTopTitle.setText("商品详情");
		//自定义提交加载进度显示事件
		customProgressDialog = CustomProgressDialog.createDialog( this );
		customProgressDialog.setCancelable(false);
		progressBar = (ProgressBar) this.findViewById( R.id.webview_progressbar );
		webViewerrTitle = (LinearLayout) this.findViewById( R.id.webViewerrTitle );
		customWebView = (CustomWebView) this.findViewById( R.id.webView );
		
		muserinfo_biglayout = (LinearLayout) this.findViewById( R.id.userinfo_biglayout );
		
		order_alipay = (LinearLayout) this.findViewById( R.id.order_alipay );
		order_alipay.setOnClickListener( this);
		
		order_weixin = (LinearLayout) this.findViewById( R.id.order_weixin );
		order_weixin.setOnClickListener( this);
		
		order_alipay_check = (RadioButton)this.findViewById( R.id.order_alipay_check );
		order_alipay_check.setOnClickListener( this);
		
		order_weixin_check = (RadioButton)this.findViewById( R.id.order_weixin_check );
		order_weixin_check.setOnClickListener( this);
		
		
	}
	
	private void initListener()
	{
		//返回按钮
		btnBack.setOnClickListener(new OnCloseInstener(UserOrderInfoActivity.this));
		
		btnSubmitOrderInfo.setOnClickListener( new OnClickListener()
		{
		
			@Override
			public void onClick( View v )
			{
				//点击购买激活卡
				if(SysConfig.userInfo.getCardPrice() > 0){
					OrderInfoModel orderInfoModel = new OrderInfoModel();
					orderInfoModel.setAmount( 1 );
					orderInfoModel.setOrderPrice( SysConfig.userInfo.getCardPrice() );
					orderInfoModel.setOrderTotal( SysConfig.userInfo.getCardPrice() * 1 );
					new AddOrderInfoAsy().execute( orderInfoModel );
				}
			}
		} );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//判断请求码正确性
		if(requestCode == 10001)
		{
			// A successful login builds the same one-card order as the submit button. Any other
			// result returns to the index screen through AppManager.finishForIndex.
			if(resultCode == RESULT_OK && data != null)//表示login页面返回
			{
				//点击购买激活卡
				if(SysConfig.userInfo.getCardPrice() > 0){
					OrderInfoModel orderInfoModel = new OrderInfoModel();
					orderInfoModel.setAmount( 1 );
					orderInfoModel.setOrderPrice( SysConfig.userInfo.getCardPrice() );
					orderInfoModel.setOrderTotal( SysConfig.userInfo.getCardPrice() * 1 );
					new AddOrderInfoAsy().execute( orderInfoModel );
				}
				
			}
			else{
				//退回到主页面
				AppManager.getAppManager().finishForIndex();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 增加订单任务
	 */
	private class AddOrderInfoAsy extends AsyncTask<OrderInfoModel, Void, OrderInfoModel>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected OrderInfoModel doInBackground(OrderInfoModel... params) {
			//判断支付类型，0=支付宝支付，1=微信支付
			return payType==0?OrderInfoBiz.addOrderInfo( params[0],messageModel ) : payType==1? OrderInfoBiz.addWeiXinOrderInfo( params[0],messageModel ):null;
		}

		@Override
		protected void onPostExecute(OrderInfoModel result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();
			if(result != null)
			{
				if(payType == 0){
					//添加session缓存数据
					DataCatch.addCatch( "orderinfo",result);
					//跳转到支付页面
					Intent payIntent = new Intent(UserOrderInfoActivity.this,PayDemoActivity.class);
					startActivity(payIntent);
					AppManager.getAppManager().finishActivity();
				}else if(payType == 1){
					// The WeChat branch passes the prepay fields from the server's reply and
					// leaves this screen open.
					WeiXinPay.getInstance().payForWX(context,result.getPrepayid(), result.getNoncestr(),result.getTimestamp()
								,result.getSign());
				}
			}
			else{
				//检查服务器回馈的信息状态码
				UtilityCommon.checkServerMessageStatus(messageModel,UserOrderInfoActivity.this);
			}
		}
		
	}
	private final String DO_WeixinOrder = "doWeixinOrder";

	@Override
	public void onClick(View v) {
		// Each payment method has a row and a radio button that map to the same state. Both radios
		// are set by hand here, so exactly one stays checked and matches payType.
		switch (v.getId()) {
		case R.id.order_alipay:
			order_alipay_check.setChecked(true);
			order_weixin_check.setChecked(false);
			payType=0;
			break;
		case R.id.order_alipay_check:
			order_alipay_check.setChecked(true);
			order_weixin_check.setChecked(false);
			payType=0;
			break;
		case R.id.order_weixin:
			order_alipay_check.setChecked(false);
			order_weixin_check.setChecked(true);
			payType=1;
			break;
		case R.id.order_weixin_check:
			order_alipay_check.setChecked(false);
			order_weixin_check.setChecked(true);
			payType=1;
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		// Stops the heartbeat timer if the page never finished loading.
		timer.cancel();
		super.onDestroy();
	}
}
