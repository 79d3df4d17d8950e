/*
 * WebView inflated from layout XML, with JavaScript turned on for every page it loads.
 */
package com.evvilio.degreeenglish.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 布局中使用的WebView,开启JavaScript
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
