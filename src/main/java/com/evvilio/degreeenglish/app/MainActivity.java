/*
 * Drives the home screen: it wires the feature buttons and the pop-up "more" menu to other
 * activities, and gates most of them on a logged-in user in SysConfig.userInfo, some also on
 * activation. Two AsyncTasks fetch ads and notifications off the UI thread and refill shared
 * lists: adsInfoList feeds the ScrollImage carousel and notificationDataList feeds a
 * SimpleAdapter-backed ListView. A worker thread advances notificationIndex every three seconds
 * and posts to oHandler, which scrolls the list on the UI thread. onResume re-reads user state and
 * refetches notifications after NotificationActivity was opened, and finish needs two back presses
 * within three seconds.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evvilio.degreeenglish.biz.AdsInfoBiz;
import com.evvilio.degreeenglish.biz.NotificationBiz;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.AdsInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.ScrollImage;
import com.evvilio.degreeenglish.view.ToastMessage;
import com.evvilio.degreeenglish.webview.WebViewActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the login button; onActivityResult reacts only to this code, while the
	 * login prompts from gated features pass view ids instead.
	 */
	public final static int USER_LOGIN_CODE = 10001;
	private Button btnLogin;
	private ImageButton btnErrorTopic,btnMyFov,btnTopScore;
	private ImageButton btnTopics;
	private ImageButton btnShare;
	private ImageButton btnTestButton;
	private Context context;
	
	private TextView tvNickName;
	private TextView tvSetting;
	private TextView tvAbout;
	private TextView tvActived;
	private TextView tvNotification;
	private ImageView ivActivation;
	private TextView tvOutLogin;
	private LinearLayout llUserInfo;
	private ImageView ivMore;
	private LinearLayout llMoreList;
	private TextView tv_index_more_kefu;
	private ScrollImage scrollImage;
	
	// 加载对话框
	private CustomProgressDialog customProgressDialog;
	/**
	 * Starts with the two local entries added in initView and is replaced as a whole by
	 * GetAdsInfosAsy when the server returns a non-empty list; the carousel click handler indexes
	 * into it by carousel position.
	 */
	private List<AdsInfoModel> adsInfoList = new ArrayList<AdsInfoModel>();
	
	private ListView lvNotification;

	/**
	 * Backing list of notificationAdapter; each map needs "nttitle" for display and "ntlink" for
	 * the click handler. It is refilled in place with clear and addAll so the adapter keeps the
	 * same list reference.
	 */
	private List<HashMap<String, Object>> notificationDataList = new ArrayList<HashMap<String, Object>>();

	private SimpleAdapter notificationAdapter;

	private Thread notificationThread;

	private Handler oHandler;

	/**
	 * Shared between the carousel thread, which advances it, and oHandler, which scrolls to it;
	 * reset to 0 on each successful reload.
	 */
	private int notificationIndex = 0;
	
	/**
	 * Set to 1 just before NotificationActivity is opened and back to 0 on any onClick, so
	 * onResume refetches notifications only when returning from that screen.
	 */
	private int isOpenNotification = 0 ;
	
	private TextView tv_index_share_setting;
	// 再按一次退出识别
	public static int closeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		this.context = this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		initView();

		initListener();
		
		// Creates the IWXAPI and registers the app under the same id string; the api object is not
		// kept after onCreate.
		IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	private void initView() {
		closeCount=0;
		btnTestButton = (ImageButton) findViewById(R.id.btn_index_test);
		btnErrorTopic = (ImageButton) findViewById(R.id.btn_index_errortopic);

		btnMyFov = (ImageButton) findViewById(R.id.btn_index_myfov);
		btnTopScore= (ImageButton) findViewById(R.id.btn_index_topscore);
		
		btnLogin = (Button) findViewById(R.id.btn_index_login);
		btnTopics = (ImageButton) findViewById(R.id.btn_index_topics);
		btnShare = (ImageButton) findViewById(R.id.btn_index_share);
		
		scrollImage = (ScrollImage) findViewById(R.id.simage);
		
		llMoreList = (LinearLayout) findViewById(R.id.ll_index_more_list);
		llUserInfo = (LinearLayout) findViewById(R.id.ll_index_userinfo);
		tvNickName=(TextView) findViewById(R.id.tv_index_nikename);

		tvSetting = (TextView) findViewById(R.id.tv_index_more_setting);
		tvAbout = (TextView) findViewById(R.id.tv_index_more_about);
		tvActived = (TextView) findViewById(R.id.tv_index_more_actived);
		tvNotification=(TextView) findViewById(R.id.tv_index_more_notification);
		tvOutLogin = (TextView) findViewById(R.id.tv_index_more_outlogin);
		ivMore = (ImageView) findViewById(R.id.btn_index_more);
		ivActivation = (ImageView) findViewById(R.id.iv_index_noactivation);
		tv_index_more_kefu=(TextView) findViewById(R.id.tv_index_more_kefu);
		
		tv_index_more_kefu.setOnClickListener(this);
		
		tv_index_share_setting=(TextView) findViewById(R.id.tv_index_share_setting);
		tv_index_share_setting.setOnClickListener(this);
		
		customProgressDialog = CustomProgressDialog.createDialog(this);
		// With cancel turned off, back cannot close the loading dialog; it goes away only when
		// dismiss is called.
		customProgressDialog.setCancelable(false);

		lvNotification = (ListView) findViewById(R.id.lv_index_notificationlist);
		// Maps the "nttitle" key of each notificationDataList entry onto the title TextView of
		// index_notification_item.
		notificationAdapter = new SimpleAdapter(getApplicationContext(),
				notificationDataList, R.layout.index_notification_item,
				new String[] { "nttitle" },
				new int[] { R.id.tv_index_notification_title });
		lvNotification.setAdapter(notificationAdapter);

		// Must run after the views above are looked up, since it changes the user panel, the menu
		// and the login button.
		checkUserLayout();
		
		// 轮播通知列表
		notificationThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs until onDestroy interrupts it. It is created here but started only after the
				// first non-empty notification load, so oHandler below is assigned before any
				// message is sent.
				while (true) {

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						return;
					}

					// Wraps around: with three items the index goes 0, 1, 2, 0; with one item it
					// stays 0.
					notificationIndex = (notificationIndex == (notificationDataList
							.size() - 1) ? 0 : (notificationIndex + 1));
					oHandler.sendEmptyMessage(1);
				}

			}
		});

		// Created during onCreate on the main thread, so handleMessage runs there and may touch
		// the ListView; the worker thread only sends what == 1.
		oHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					lvNotification.setSelection(notificationIndex);
				}
			}
		};
		
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		// Cancels the status-bar notification with id 0 posted by this app, if one is showing.
		manager.cancel(0);
		
		AdsInfoModel adsInfosModel=new AdsInfoModel();
		// The drawable resource id is stored as a string in the image-url field; the links are
		// empty, so the carousel click handler ignores these two entries.
		adsInfosModel.setAdsImageUrl(String.valueOf(R.drawable.index_ads1));
		adsInfosModel.setAdsLink("");
		adsInfoList.add(adsInfosModel);
		
		AdsInfoModel adsInfoModel1=new AdsInfoModel();
		adsInfoModel1.setAdsImageUrl(String.valueOf(R.drawable.index_ads2));
		adsInfoModel1.setAdsLink("");
		adsInfoList.add(adsInfoModel1);
		
		loadAdsViewData();
		
		// If the launching intent carries a non-empty "title" extra, the home screen opens
		// CommonWebViewActivity at once with the same "title" and "weburl".
		if(getIntent()!=null){
			if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
				Intent intent=new Intent(this,CommonWebViewActivity.class);
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("weburl", getIntent().getStringExtra("weburl"));
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Both branches hide the more list, so every call after login, logout or onResume collapses
	 * the menu. Logged out, only the login button shows; logged in, the user panel shows the
	 * nickname and the activation marker is hidden.
	 */
	public void checkUserLayout(){
		if(SysConfig.userInfo==null){
    		llMoreList.setVisibility(View.GONE);
    		llUserInfo.setVisibility(View.GONE);
    		btnLogin.setVisibility(View.VISIBLE);
    	}else{
    		ivMore.setBackgroundResource(R.drawable.btn_common_more);
			ivActivation.setVisibility(View.GONE);
			tvActived.setPadding(0, 0, 0, 0);
			
    		llMoreList.setVisibility(View.GONE);
    		llUserInfo.setVisibility(View.VISIBLE);
    		btnLogin.setVisibility(View.GONE);
    		tvNickName.setText(SysConfig.userInfo.getNickName());
    	}
	}
	
	private void loadAdsViewData(){
		
		// Runs once with the local entries and again after each successful server load; stop is
		// called before start(3000) so each reload restarts the rotation.
		scrollImage.setImgList(adsInfoList, this);
		scrollImage.stop();
		scrollImage.start(3000);
		
		scrollImage.setVisibility(View.VISIBLE);
		scrollImage.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only entries with a non-empty link open a page, titled from the entry and
				// loading its link.
				int adsIndex = scrollImage.getPosition();
				if (!TextUtils.isEmpty(adsInfoList.get(adsIndex).getAdsLink())) {
					AdsInfoModel item = adsInfoList.get(adsIndex);
					Intent intent = new Intent(getApplicationContext(),
							CommonWebViewActivity.class);
					intent.putExtra("title", item.getAdsTitle());
					intent.putExtra("weburl", item.getAdsLink());
					startActivity(intent);
				}
			}
		});
		
	}

	private void initListener() {
		btnTestButton.setOnClickListener(this);
		btnErrorTopic.setOnClickListener(this);
		btnMyFov.setOnClickListener(this);
		btnTopScore.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnTopics.setOnClickListener(this);
		llUserInfo.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
		tvNotification.setOnClickListener(this);
		tvOutLogin.setOnClickListener(this);
		tvActived.setOnClickListener(this);
		llMoreList.setOnClickListener(this);
		btnShare.setOnClickListener(this);

		lvNotification
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						Intent loginintent = new Intent(MainActivity.this, LoginActivity.class);
						
						if (SysConfig.userInfo == null) {
							AppApplication.toaskMessage("请先登录");
							// This request code is not handled in onActivityResult; the layout is
							// refreshed by onResume when the login screen returns.
							startActivityForResult(loginintent, R.id.btn_index_errortopic);
						} else {
							
							// SimpleAdapter reports each row's position as its id, so the id
							// indexes notificationDataList directly.
							HashMap<String, Object> hashMap = notificationDataList
									.get((int) id);

							// A notification with a link opens in the web view; one without goes
							// to NotificationActivity and sets isOpenNotification so the list is
							// refetched on return.
							if (hashMap != null
									&& !TextUtils.isEmpty(hashMap.get("ntlink")
											.toString())) {
								Intent intent = new Intent(MainActivity.this,
										CommonWebViewActivity.class);
								intent.putExtra("title", "查看通知");
								intent.putExtra("weburl", String.valueOf(hashMap
										.get("ntlink")));
								startActivity(intent);
							} else {
								
								isOpenNotification = 1 ;
								
								Intent intent = new Intent(MainActivity.this,
										NotificationActivity.class);
								
								startActivity(intent);
								
							}

						}

					}
				});
		
		
		// Both tasks start together and share customProgressDialog; GetNotification shows it only
		// if it is not already showing and dismisses it when done.
		new GetAdsInfosAsy().execute();
		new GetNotification().execute();
		
		
	}
	
	

	@Override
	public void onClick(View v) {
		// Cleared on every click, so only the notification menu entry below leaves it set.
		isOpenNotification = 0 ;
		
		Intent intent;
		// Shared by the login-gated cases; their request codes are view ids, which
		// onActivityResult ignores, so onResume does the layout refresh after login.
		Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
		
		switch (v.getId()) {
		case R.id.btn_index_login:
			intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivityForResult(intent, USER_LOGIN_CODE);
			break;
		case R.id.ll_index_userinfo:
			llMoreList.setVisibility(llMoreList.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.btn_index_topics:
			
			
			// Topics, test and notifications need both login and getIsActived() == 1, and users
			// who are not activated go to UserOrderInfoActivity; top score, error book, favourites
			// and share need login only.
			if (SysConfig.userInfo == null) {
				AppApplication.toaskMessage("请先登录!");
				startActivityForResult(loginIntent, R.id.btn_index_test);
				break;
			}
			
			if(SysConfig.userInfo.getIsActived()!=1){
				ToastMessage.getInstance().showToast(context, "请先激活");
				intent=new Intent(MainActivity.this, UserOrderInfoActivity.class);
				startActivity(intent);
				break;
			}
			
			intent = new Intent(MainActivity.this, BrowseTopicActivity.class);
			intent.putExtra("loadtype", 1);
			startActivity(intent);

			break;
		case R.id.btn_index_test:

			if (SysConfig.userInfo == null) {
				AppApplication.toaskMessage("请先登录!");
				startActivityForResult(loginIntent, R.id.btn_index_test);
				break;
			}
			
			
			if(SysConfig.userInfo.getIsActived()!=1){
				ToastMessage.getInstance().showToast(context, "请先激活");
				intent=new Intent(MainActivity.this, UserOrderInfoActivity.class);
				startActivity(intent);
				break;
			}

			
			intent = new Intent(MainActivity.this, TestMainActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_index_topscore:  //查看排名
			
			if (SysConfig.userInfo == null) {
				AppApplication.toaskMessage("请先登录!");
				startActivityForResult(loginIntent, R.id.btn_index_test);
				break;
			}

			intent = new Intent(MainActivity.this,TopScoreAcvtivity.class);
			startActivity(intent);
			break;
		case R.id.btn_index_errortopic: //错题本

			if (SysConfig.userInfo == null) {
				AppApplication.toaskMessage("请先登录");
				startActivityForResult(loginIntent, R.id.btn_index_errortopic);
				break;
			}
			
			intent = new Intent(MainActivity.this, MyErrorTopicActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_index_myfov://我的收藏
			
			if (SysConfig.userInfo == null) {
				AppApplication.toaskMessage("请先登录!");
				startActivityForResult(loginIntent, R.id.btn_index_test);
				break;
			}
			
			intent = new Intent(MainActivity.this, MyFovTopicAcvitity.class);
			startActivity(intent);
			break;
		case R.id.btn_index_share:
			if (SysConfig.userInfo == null) {
				AppApplication.toaskMessage("请先登录!");
				startActivityForResult(loginIntent, R.id.btn_index_test);
				break;
			}
			
			intent = new Intent(MainActivity.this, WebViewActivity.class);
			// Opens a page under SysConfig.serverUrl in WebViewActivity with an empty "content"
			// extra.
			intent.putExtra("url", SysConfig.serverUrl + "/web/cjcx.html");
			intent.putExtra("content", "");
			startActivity(intent);
			break;

		case R.id.ll_index_more_list:
			llMoreList.setVisibility(View.GONE);
			break;
		case R.id.tv_index_more_notification:     //消息通知
			
            if (SysConfig.userInfo == null) {
            	AppApplication.toaskMessage("请先登录!");
            	startActivityForResult(loginIntent, R.id.btn_index_test);
            	break;
			}
            
			if(SysConfig.userInfo.getIsActived()!=1){
				ToastMessage.getInstance().showToast(context, "请先激活");
				intent = new Intent(MainActivity.this, UserOrderInfoActivity.class);
				startActivity(intent);
				break;
			}
			
			isOpenNotification = 1 ;
			
			intent = new Intent(MainActivity.this, NotificationActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_index_share_setting:
			intent = new Intent(MainActivity.this, UserInfoShareActivity.class);
			// The same activity is opened with type 0 here and type 1 for tv_index_more_kefu.
			intent.putExtra("type",0);
			startActivity(intent);
			break;
			
		case R.id.tv_index_more_actived://激活
			intent = new Intent(MainActivity.this, UserOrderInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_index_more_about://关于
			intent = new Intent(MainActivity.this, AboutMainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_index_more_kefu://客服
			intent = new Intent(MainActivity.this, UserInfoShareActivity.class);
			intent.putExtra("type",1);
			startActivity(intent);
			break;
		case R.id.tv_index_more_setting:
			intent = new Intent(MainActivity.this, SettingMainActivity.class);
			startActivityForResult(intent, R.id.tv_index_more_setting);
			break;
		case R.id.tv_index_more_outlogin:
			// Local user state is cleared only when UserInfoBiz.userOutLogin() returns true;
			// otherwise the screen stays in its logged-in layout.
			if (UserInfoBiz.userOutLogin()) {
				SysConfig.userInfo = null;
				checkUserLayout();
			}
			break;
		default:
			break;
		}
	}

	// 返回页面时更新用户信息
	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes user details only when someone is logged in, then rebuilds the layout from
		// SysConfig.userInfo either way.
		if (SysConfig.userInfo != null) {
			UserInfoBiz.upDateUserInfo();
		}
		
		checkUserLayout();
		if(isOpenNotification==1){
			new GetNotification().execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes the sleeping carousel thread return; if it was never started,
		// interrupting a new thread has no effect.
		notificationThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Goes through the overridden finish so the two-press check applies to back.
		finish();
	}

	// 退出程序,再按一次退出
	@Override
	public void finish() {
		// The first press shows a toast and schedules a Timer to reset the count after 3000 ms; a
		// second press inside that window clears DataCatch and really finishes. Example: a press
		// at 0 s toasts, a press at 2 s exits, but a second press at 4 s would only toast again.
		closeCount++;
		if (closeCount == 1) {
			Toast.makeText(getApplicationContext(), "再按一次退出",
					Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					closeCount = 0;
				}
			}, 3000);
		} else {

			DataCatch.clearCatch();// 清空缓存

			super.finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the login button's request is handled, and the layout refreshes only when the
		// result carries islogin set to true.
		if (requestCode == USER_LOGIN_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				boolean isLogin = data.getBooleanExtra("islogin", false);
				if (isLogin) {
					checkUserLayout();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetNotification extends
			AsyncTask<Void, Void, List<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!customProgressDialog.isShowing()){
				customProgressDialog.show();
			}
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(Void... params) {
			// Runs off the UI thread and passes the fetched models through getNotificationHashMaps
			// to get the rows the adapter shows.
			return NotificationBiz.getNotificationHashMaps(NotificationBiz
					.getNotificationModels());
		}

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();
			// A null or empty result keeps the current list and leaves the carousel thread
			// unstarted.
			if (result != null && result.size() > 0) {
				notificationIndex = 0;
				notificationDataList.clear();
				notificationDataList.addAll(result);
				notificationAdapter.notifyDataSetChanged();

				// A Thread can be started only once, so later reloads from onResume just refill
				// the list the running thread already reads.
				if (notificationThread.getState() == Thread.State.NEW) {
					notificationThread.start();
				}
			}

		}
	}
	
	
	private class GetAdsInfosAsy extends AsyncTask<Void,Void, List<AdsInfoModel>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}
		
		@Override
		protected List<AdsInfoModel> doInBackground(Void... params) {
			return AdsInfoBiz.getAdsInfoModels();
		}
	
		@Override
		protected void onPostExecute(List<AdsInfoModel> result) {
			super.onPostExecute(result);
			
			// A null or empty result keeps the current entries, at first the two local ones.
			if(result!=null && result.size()>0){
				adsInfoList.clear();
				adsInfoList.addAll(result);
				loadAdsViewData();
			}
			
		}
		
		
	}
	
	

}
