/*
 * Mirrors a WebView's load progress onto the given ProgressBar. Each progress callback that
 * reports exactly 100 sends an empty message with code 111 to the given Handler, so the Handler's
 * owner learns when a page has finished loading.
 */
package com.evvilio.degreeenglish.webview;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 带进度条的WebChromeClient,加载完成(100%)时向handler发送消息111
 */
public class CustomHaveProssWebChromeChient extends WebChromeClient {

	private ProgressBar progressBar;
	private Handler handler;

	public CustomHaveProssWebChromeChient(Activity activity, ProgressBar progressBar, Handler handler) {
		this.progressBar = progressBar;
		this.handler = handler;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			handler.sendEmptyMessage(111);
		}
	}
}
