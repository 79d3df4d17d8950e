/*
 * Signs a user in with a phone number and password, and asks for a six-digit SMS code as well once
 * the server answers with status -2. The submit and code-request clicks run their network calls in
 * AsyncTasks that share one non-cancelable progress dialog. The login task fills requsetMessage,
 * and its status then decides both the submit checks and whether the code row is shown. A
 * successful SMS send starts a background countdown thread that posts to oHandler each second
 * until downTime reaches 0. The caller gets its own launching intent back with an islogin extra.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

public class LoginActivity extends Activity {
    private ImageButton btnBack;// 返回按钮
    private TextView tvTopTitle;// 头部标题
    private TextView tvNowRegster;// 立即注册
    private TextView tvForGetPassword;//忘记密码
    private EditText etLoginName;// 登录名
    private EditText etPassWord;// 密码
    private EditText etCheckNum;// 验证码
    private Button btnSubmit;// 提交按钮
    private Button btnCheckTimeOut;// 验证码发送倒计时按钮
    private Button btnGetCheckNum;// 获取验证码按钮
    private CustomProgressDialog customProgressDialog;
    private RelativeLayout rlCheckNum;//验证码容器

    /**
     * The intent that started this activity, reused as result data so the islogin extra travels
     * back on it.
     */
    private Intent parentIntent;

    private Handler oHandler;
    private Runnable checkNumThread;
    /**
     * Holds the status and message of the last login attempt; status -2 makes the code field
     * required on later submits.
     */
    private MessageModel requsetMessage = new MessageModel();

    /**
     * Seconds left before a new code may be requested; the countdown thread writes it and the UI
     * thread reads it.
     */
    private int downTime = 90;// 倒计时时钟

    /**
     * Request code for the registration screen, matched in onActivityResult.
     */
    private final int GET_USER_REGISTER_CODE=10011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initView();
        initListener();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        tvNowRegster = (TextView) findViewById(R.id.tv_login_nowreg);
        tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
        tvTopTitle.setText("登录");
        btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
        rlCheckNum=(RelativeLayout)findViewById(R.id.rl_login_checknum);

        etLoginName = (EditText) findViewById(R.id.et_login_phone);
        etPassWord = (EditText) findViewById(R.id.et_login_psd);
        etCheckNum = (EditText) findViewById(R.id.et_login_checknum);
        btnSubmit = (Button) findViewById(R.id.btn_login_submit);
        btnCheckTimeOut = (Button) findViewById(R.id.btn_login_checknumdown);
        btnGetCheckNum = (Button) findViewById(R.id.btn_reg_send);
        tvForGetPassword=(TextView)findViewById(R.id.tv_login_forgetpsd);

        tvForGetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForGetPassword.getPaint().setAntiAlias(true);
        tvNowRegster.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNowRegster.getPaint().setAntiAlias(true);

        // Prefills name and password from the locally stored user, if one exists.
        UserInfoModel localModel =UserInfoBiz.getLocalUserInfo();
        if(localModel!=null){
            etLoginName.setText(localModel.getLoginName());
            etPassWord.setText(localModel.getPassWord());
        }

        customProgressDialog = CustomProgressDialog.createDialog(this);
        // The dialog can't be cancelled by the user, so it stays until a task's onPostExecute
        // dismisses it.
        customProgressDialog.setCancelable(false);

        // Built on the UI thread, so messages posted by the countdown thread are handled where
        // views may be touched: what 1 redraws the remaining seconds and what 2 swaps the request
        // button back in.
        oHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    btnCheckTimeOut.setText("(" + downTime + ")秒后重获");
                }
                if (msg.what == 2) {
                    btnCheckTimeOut.setVisibility(View.GONE);
                    btnGetCheckNum.setVisibility(View.VISIBLE);
                }
            }

            ;
        };
        parentIntent=this.getIntent();
    }

    /**
     * 初始监听器
     */
    private void initListener() {
        btnBack.setOnClickListener(new OnCloseInstener(this));

        tvNowRegster.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Started for a result so that a finished registration can close this screen as
                // logged in.
                startActivityForResult(registerIntent, GET_USER_REGISTER_CODE);// 跳转到注册页面
            }
        });

        tvForGetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgetPsdIntent=new Intent(LoginActivity.this,UserInfoForgetPasswordActivity.class);
                startActivity(forgetPsdIntent);
            }
        });

        // 登录按钮事件
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etLoginName.getText())) {
                    AppApplication.toaskMessage("请输入您的手机号码!");
                } else if (TextUtils.isEmpty(etPassWord.getText())) {
                    AppApplication.toaskMessage("请输入您的密码!");
                } else if (requsetMessage.getStatus() == -2 && TextUtils.isEmpty(etCheckNum.getText())) {
                    AppApplication.toaskMessage("请输入验证码!");
                } else if (requsetMessage.getStatus() == -2 && etCheckNum.getText().toString().length() != 6) {
                    AppApplication.toaskMessage("请输入6位有效验证码!");
                } else {
                    UserInfoModel userInfoModel = new UserInfoModel();
                    userInfoModel.setLoginName(etLoginName.getText().toString());
                    userInfoModel.setPassWord(etPassWord.getText().toString());
                    // The code field's text is always sent, even when its row is hidden and it is
                    // empty.
                    userInfoModel.setSecurity(etCheckNum.getText().toString());
                    new UserLoginAsy().execute(userInfoModel);
                }
            }
        });

        btnGetCheckNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etLoginName.getText())) {
                    AppApplication.toaskMessage("请输入您的手机号码!");
                } else if (!AbStrUtil.isMobileNo(etLoginName.getText().toString())) {
                    AppApplication.toaskMessage("请输入正确的手机号码!");
                } else {
                    new SendPhoneSMSAsy().execute(etLoginName.getText().toString());
                }
            }
        });

        etLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the login name hides the code row again, and the checks stop asking for a code.
                rlCheckNum.setVisibility(View.GONE);
                requsetMessage.setStatus(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each pass sleeps 999 ms, decrements downTime and posts message 1, so from 90 the label
        // counts down to "(0)" before message 2 restores the button. An interrupt is only logged,
        // and the outer loop resumes counting from the current value.
        checkNumThread = new Runnable() {
            public void run() {
                while (true) {
                    try {
                        while (downTime > 0) {
                            Thread.sleep(999);
                            downTime--;
                            oHandler.sendEmptyMessage(1);
                        }
                        oHandler.sendEmptyMessage(2);
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private class SendPhoneSMSAsy extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the UI thread; the result is whatever SystemBiz reports for the send.
            return SystemBiz.sendPhoneSMS(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the request button stays visible and no countdown starts. The dialog is
            // closed in both cases.
            if (result) {
                downTime = 90;
                btnGetCheckNum.setVisibility(View.GONE);
                btnCheckTimeOut.setText("(" + downTime + ")秒后重获");
                btnCheckTimeOut.setVisibility(View.VISIBLE);
                // Each successful send starts a new thread running the same Runnable.
                new Thread(checkNumThread).start();
            }
            customProgressDialog.dismiss();
        }
    }

    private class UserLoginAsy extends AsyncTask<UserInfoModel, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(UserInfoModel... params) {
            // A fresh MessageModel is assigned before userLogin fills it, so onPostExecute reads
            // the status of this attempt only. The SIM ICCID and device ID from UtilityCommon go
            // along with the credentials.
            requsetMessage = new MessageModel();
            return UserInfoBiz.userLogin(params[0], UtilityCommon.getTelePhoneICCID(LoginActivity.this), UtilityCommon.getTelePhoneDeviceID(LoginActivity.this), requsetMessage);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The caller receives RESULT_OK with islogin true, and this screen closes.
                parentIntent.putExtra("islogin", true);
                setResult(Activity.RESULT_OK, parentIntent);
                finish();
            } else {
                // Status -2 shows a wrong-credentials toast and reveals the code row, so later
                // submits must include a six-digit code. Any other failure shows the server's
                // message, if there is one.
                if (requsetMessage.getStatus() == -2) {
                    AppApplication.toaskMessage("用户名或密码有误!");
                    rlCheckNum.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(requsetMessage.getMessage()))
                        AppApplication.toaskMessage(requsetMessage.getMessage());
                }
            }
            customProgressDialog.dismiss();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_USER_REGISTER_CODE && resultCode == Activity.RESULT_OK&&data!=null) {
            // The registration screen reports success through isregister; when it is true, the
            // user counts as logged in without a separate login.
            boolean isRegister=data.getBooleanExtra("isregister",false);
            if(isRegister){
                parentIntent.putExtra("islogin", true);
                setResult(Activity.RESULT_OK, parentIntent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onDestroy() {
        // Ends the countdown worker, which stops once downTime is 0.
        downTime = 0;
        // Puts islogin false on the same parent intent as the destroy-time result.
        parentIntent.putExtra("islogin", false);
        setResult(Activity.RESULT_OK, parentIntent);
        super.onDestroy();
    }
}
