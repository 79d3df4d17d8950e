/*
 * Splash screen that checks for a newer app version and the login state before opening the first
 * real screen. A background thread waits two seconds, fetches the version info into
 * SysConfig.versionModel (filling in default links when the fetch returns null) and sends message
 * 2. The handler may offer an update through UpdateManager, then starts loadUserThread, which runs
 * UserInfoBiz.checkLoginUserInfo and sends message 1. Message 1 opens MainActivity if this app
 * version's "isload" flag is 1, otherwise VersionContentShowActivity. Stored user settings are
 * copied into SysConfig.configModel during onCreate, before either message can be handled on the
 * main thread.
 */
package com.evvilio.degreeenglish.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.sharesdk.framework.ShareSDK;

import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.SystemVersionModel;
import com.evvilio.degreeenglish.view.UpdateManager;

public class LoadingActivity extends FragmentActivity {
    private Thread loadUserThread;
    private Handler oHandler;
    private SystemVersionModel versionModel;
    /**
     * Per-version flag read from preferences. It is -1 when never stored, and only the value 1
     * sends the user straight to MainActivity.
     */
    private int isLoad = 0;
    private SharedPreferences userPreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        initView();
        ShareSDK.initSDK(this);
    }

    private void initView() {
        this.userPreferences = getSharedPreferences("userSystem", MODE_PRIVATE);
        // The key includes the version code, for example "isload12" for version 12, so each new
        // version starts with the flag unset and shows VersionContentShowActivity first.
        this.isLoad = this.userPreferences.getInt("isload" + UtilityCommon.getVersionCode(getApplicationContext()), -1);
        this.oHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (LoadingActivity.this.isLoad == 1) {
                        Intent mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
                        if (!(LoadingActivity.this.getIntent() == null || LoadingActivity.this.getIntent().getExtras() == null)) {
                            // Extras that started this activity are passed on to MainActivity;
                            // nothing is copied when the intent has none.
                            mainIntent.putExtras(LoadingActivity.this.getIntent().getExtras());
                        }
                        LoadingActivity.this.startActivity(mainIntent);
                    } else {
                        LoadingActivity.this.startActivity(new Intent(LoadingActivity.this, VersionContentShowActivity.class));
                    }
                    LoadingActivity.this.finish();
                } else if (msg.what == 2) {
                    if (LoadingActivity.this.versionModel != null) {
                        // An update is offered only when the server's version code is greater than
                        // the installed one. Equal or lower codes, or no version info at all, go
                        // straight to the login check.
                        if (LoadingActivity.this.versionModel.getVersionCode() > UtilityCommon.getVersionCode(LoadingActivity.this.getApplicationContext())) {
                            UpdateManager updateManager = new UpdateManager(LoadingActivity.this);
                            updateManager.setUpdateCall(new UpdateManager.UpdateLoadCall() {
                                public void updateCall(boolean isUpdate) {
                                    if (!isUpdate) {
                                        // When the user declines and getIsSkip() returns 1, the
                                        // cached data is cleared and the app leaves without
                                        // opening any screen.
                                        if (LoadingActivity.this.versionModel.getIsSkip() == 1) {
                                            DataCatch.clearCatch();
                                            LoadingActivity.this.finish();
                                            return;
                                        }
                                        LoadingActivity.this.loadUserThread.start();
                                    } else {
                                        LoadingActivity.this.loadUserThread.start();
                                    }
                                }
                            });
                            updateManager.checkUpdateInfo(LoadingActivity.this.versionModel);
                        } else {
                            LoadingActivity.this.loadUserThread.start();
                        }
                    } else {
                        LoadingActivity.this.loadUserThread.start();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Created here but started only from the message 2 handling, so the login check never runs
        // before the update decision.
        this.loadUserThread = new Thread() {
            public void run() {
                UserInfoBiz.checkLoginUserInfo();
                LoadingActivity.this.oHandler.sendEmptyMessage(1);
            }
        };
        new Thread() {
            public void run() {
                try {
                    // Keeps the splash on screen for at least two seconds before the version
                    // request is made.
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LoadingActivity.this.versionModel = SystemBiz.getSystemVersion();
                SysConfig.versionModel = LoadingActivity.this.versionModel;
                if (LoadingActivity.this.versionModel == null) {
                    // A null fetch still leaves a usable model, with fixed license, activation,
                    // FAQ and market links for later screens.
                    SysConfig.versionModel = new SystemVersionModel();
                    SysConfig.versionModel.setLincense("http://api.app.example/web/link.aspx?a=1");
                    SysConfig.versionModel.setVersionActivation("http://api.app.example/web/link.aspx?a=4");
                    SysConfig.versionModel.setFaq("http://api.app.example/web/link.aspx?a=2");
                    SysConfig.versionModel.setVersionMarket("http://api.app.example/web/link.aspx?a=3&app=0");
                }
                LoadingActivity.this.oHandler.sendEmptyMessage(2);
            }
        }.start();
        // Absent settings take defaults: 1 for no-answer, translate position and score order, 3
        // for the error count, and the 未设置 text for use time.
        SysConfig.configModel.setNoAnswer(this.userPreferences.getInt("noanswer", 1));
        SysConfig.configModel.setTransLatePostion(this.userPreferences.getInt("translatepostion", 1));
        SysConfig.configModel.setOrderScore(this.userPreferences.getInt("orderscore", 1));
        SysConfig.configModel.setErrNum(this.userPreferences.getInt("errcount", 3));
        SysConfig.configModel.setUseTime(this.userPreferences.getString("usertime", "未设置"));
    }
}
