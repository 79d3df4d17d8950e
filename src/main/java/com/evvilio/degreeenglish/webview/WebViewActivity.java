/*
 * Shows a web page from the "url" extra or, if that is empty, HTML from the "content" extra, on a
 * titled screen with a back button and a progress bar. onCreate reads the extras, binds the views,
 * and starts a repeating timer task. It then installs a WebViewClient that opens document and
 * archive links in other apps and swaps to an error panel when loading fails, and finally starts
 * the load. webErrorCode is shared between onReceivedError and onPageFinished, with 999 meaning no
 * error has been seen.
 */
package com.evvilio.degreeenglish.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网页浏览页面，加载url或html内容
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private String url = "";
	private String content = "";
	private Context context;
	private ImageButton btnBack;
	private TextView tvTopTitle;
	private CustomWebView customWebView;
	private ProgressBar progressBar;
	private LinearLayout webViewerrTitle;
	private int webErrorCode = 999;
	/*
	 * WebView加载进度
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 111 hides the progress bar; any other code, including the timer's 666,
			// changes nothing here.
			switch (msg.what) {
			case 111:
				progressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewactivity);
		AppManager.getAppManager().addActivity(this);
		context = this;
		// Either extra may be null, and TextUtils.isEmpty below treats null and empty alike.
		url = getIntent().getStringExtra("url");
		content = getIntent().getStringExtra("content");

		initView();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 666;
				handler.sendMessage(message);
			}
		};
		// Fires after 3 s, then every 60 s, on the timer's own thread. It posts through handler
		// and stops when onPageFinished or onDestroy cancels it.
		timer.schedule(task, 3000, 60000);

		customWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the exact ending is tested, so a link like file.doc?x=1 does not match and
				// loads inside the WebView instead.
				if (url.endsWith(".apk") || url.endsWith(".zip")
						|| url.endsWith(".doc") || url.endsWith(".ppt")
						|| url.endsWith(".xls") || url.endsWith(".txt")
						|| url.endsWith(".xlsx") || url.endsWith(".docx")
						|| url.endsWith(".pptx")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// If no installed app handles the URI, the link is ignored.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true tells the WebView this method handled the URL, which is why other
				// links are loaded explicitly with loadUrl above.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any error code replaces the 999 sentinel and is only acted on when
				// onPageFinished runs.
				webErrorCode = errorCode;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				timer.cancel();
				// With an error recorded, the page is hidden behind the error panel; the code
				// stays set, so any later finished page also takes this branch.
				if (webErrorCode != 999) {
					view.setVisibility(View.GONE);
					webViewerrTitle.setVisibility(View.VISIBLE);
					customWebView.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					webViewerrTitle.setVisibility(View.GONE);
					customWebView.setVisibility(View.VISIBLE);
					webErrorCode = 999;
				}
			}
		});
		customWebView.setWebChromeClient(new CustomHaveProssWebChromeChient(
				this, progressBar, handler));

		// url takes priority over content; if both are empty, nothing is loaded and the WebView
		// stays blank.
		if (!TextUtils.isEmpty(url) && !"".equals(url)) {
			customWebView.loadUrl(url);
		} else if (!TextUtils.isEmpty(content) && !"".equals(context)) {
			customWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			// A null encoding means the data is not base64-decoded, and the UTF-8 charset in the
			// MIME type keeps non-ASCII text readable.
			customWebView.loadData(content, "text/html; charset=UTF-8", null);
		}

	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);

		btnBack.setOnClickListener(new OnCloseInstener(this));
		tvTopTitle.setText("成绩查询");

		progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
		webViewerrTitle = (LinearLayout) findViewById(R.id.webViewerrTitle);
		customWebView = (CustomWebView) findViewById(R.id.webView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Uses reflection to replace WebView's private zoom controller with one whose controls are
	 * hidden. If the field does not exist on this platform, the NoSuchFieldException is only
	 * logged and the zoom controls are left unchanged.
	 */
	public void setZoomControlGone(View view) {
		Field mField;
		try {
			mField = WebView.class.getDeclaredField("mZoomButtonsController");
			mField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				mField.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the heartbeat timer if the page never finished loading.
		timer.cancel();
		super.onDestroy();
	}
}
