/*
 * Shows the web page named by the "weburl" extra under the "title" extra, with JavaScript on and
 * every followed link kept in the same WebView. A progress dialog covers each load until
 * onPageFinished. onReceivedError sets isloadErr, and onPageFinished passes it to loadEnd to show
 * or hide the reload panel. Tapping the reload icon clears the flag and loads the starting URL
 * again. Downloads are handed to whatever app can view the file's URL.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

public class CommonWebViewActivity extends Activity {
    private ImageButton btnBack;
    private WebView wvCommonView;
    private CustomProgressDialog oDialog;
    private TextView tvTopTitle;
    private String mTitle, mWebUrl;
    private LinearLayout llErrReload;
    private ImageView ivErrReload;
    /**
     * Set by onReceivedError during a load and read when that load finishes. Each new navigation
     * or reload clears it first, so one failure does not mark later pages as failed.
     */
    private boolean isloadErr = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview_layout);
        initView();
        initListener();
    }

    private void initView() {
        mTitle = getIntent().getStringExtra("title");
        mWebUrl = getIntent().getStringExtra("weburl");
        tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
        tvTopTitle.setText(mTitle);
        btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
        wvCommonView = (WebView) findViewById(R.id.wv_common_info);
        llErrReload = (LinearLayout) findViewById(R.id.ll_common_err_reload);
        ivErrReload = (ImageView) findViewById(R.id.iv_common_err_reload);
        wvCommonView.getSettings().setJavaScriptEnabled(true);
        this.oDialog = CustomProgressDialog.createDialog(this);
        // Shown before loadUrl and dismissed only in onPageFinished, so it stays up for the whole
        // first load.
        this.oDialog.show();
        this.wvCommonView.loadUrl(mWebUrl);
    }

    private void initListener() {
        btnBack.setOnClickListener(new OnCloseInstener(this));
        wvCommonView.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps links inside this view instead of
            // passing them to a browser. The error flag is cleared because a new page is starting.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                isloadErr = false;
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                CommonWebViewActivity.this.oDialog.dismiss();
                // The flag passed here is whatever onReceivedError left during this load, so a
                // failed page shows the reload panel and a good one hides it.
                CommonWebViewActivity.this.loadEnd(isloadErr);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isloadErr = true;
            }
        });
        this.wvCommonView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                try {
                    // Turns the download into a view request, so the system picks an app for the
                    // file's URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this file type; the page stays as it is.
                }
            }
        });
        this.ivErrReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reload is a new load, so an earlier failure must not mark it as failed.
                isloadErr = false;
                CommonWebViewActivity.this.oDialog.show();
                // Reloads mWebUrl, the starting address, not the page that failed.
                CommonWebViewActivity.this.wvCommonView.loadUrl(CommonWebViewActivity.this.mWebUrl);
            }
        });
    }

    /**
     * On error the container and its reload icon are shown. On success both are hidden.
     */
    private void loadEnd(boolean isLoadError) {
        if (isLoadError) {
            this.llErrReload.setVisibility(View.VISIBLE);
            this.ivErrReload.setVisibility(View.VISIBLE);
            return;
        }
        this.ivErrReload.setVisibility(View.GONE);
        this.llErrReload.setVisibility(View.GONE);
    }
}
