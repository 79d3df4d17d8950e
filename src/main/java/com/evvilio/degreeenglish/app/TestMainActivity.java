/*
 * Lets the user set up and start a mock exam. Two pairs of toggle buttons choose whether a
 * specific paper is picked and whether the test is timed. Tapping the name label opens a paper
 * list, and its result fills selectTestID. The start button runs BeginTestInfoAsy, which calls
 * TestInfoBiz.beginTest off the UI thread. On a non-empty returned id it opens TestTopicActivity;
 * otherwise messageModel goes to UtilityCommon for error handling. The click handler,
 * onActivityResult and the task share isSelectTest, selectTestID and timeMode.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.TestInfoBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

/**
 * 构建考试界面
 * 
 */
public class TestMainActivity extends Activity implements
		View.OnClickListener {
	private ImageButton backButton;
	/** 未完成的考试 */
	private Button topRigthButton;
	/** 模拟考试 */
	private Button btnOpenTest;
	/** 不选择试卷 */
	private Button btnSelectTestLeft;
	/** 选择试卷 */
	private Button btnSelectTestRight;
	/** 无时间限制 */
	private Button btnSelectTimeLeft;
	/** 有时间限制 */
	private Button btnSelectTimeRight;
	/** 选择的试卷名称 */
	private TextView tvTestName;
	/** 是否选择试卷 false:无 true:有 */
	private boolean isSelectTest = false;
	/**
	 * Replaced with a fresh instance on every doInBackground run, so onPostExecute always reads
	 * the status of the latest request.
	 */
	private MessageModel messageModel = new MessageModel();
	private CustomProgressDialog customProgressDialog;
	/** 试卷id */
	private String selectTestID = "";
	/** 时间限制的模式 0:无时间限制 1:有时间限制 */
	private int timeMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test_main_layout);
		AppManager.getAppManager().addActivity(TestMainActivity.this);
		initView();
		initListener();
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.btn_common_top_back);
		topRigthButton = (Button) findViewById(R.id.btn_common_top_right);
		topRigthButton.setBackgroundResource(R.drawable.btn_test_main_topright_selector);
		topRigthButton.setVisibility(View.VISIBLE);
		btnOpenTest = (Button) findViewById(R.id.btn_test_main_opentest);
		btnSelectTestLeft = (Button) findViewById(R.id.btn_test_main_testselect_left);
		btnSelectTestRight = (Button) findViewById(R.id.btn_test_main_testselect_right);
		btnSelectTimeLeft = (Button) findViewById(R.id.btn_test_main_testtime_left);
		btnSelectTimeRight = (Button) findViewById(R.id.btn_test_main_testtime_right);
		tvTestName = (TextView) findViewById(R.id.tv_test_main_testname);
		// Not cancelable, so it stays up for the whole request; only onPostExecute dismisses it.
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_top_right:
			// 未完成的考试列表
			Intent oIntent = new Intent(this, UndoneTestActivity.class);
			this.startActivity(oIntent);
			return;
		case R.id.btn_test_main_testselect_left:
			// 不选择试卷
			AbViewUtil.selectButton(btnSelectTestLeft, btnSelectTestRight, 1);
			tvTestName.setTextColor(getResources().getColor(R.color.index_split_bgcolor));
			isSelectTest = false;
			return;
		case R.id.btn_test_main_testselect_right:
			// 选择试卷
			AbViewUtil.selectButton(btnSelectTestLeft, btnSelectTestRight, 2);
			tvTestName.setTextColor(getResources().getColor(R.color.public_black));
			isSelectTest = true;
			return;
		case R.id.btn_test_main_testtime_left:
			// 无时间限制
			AbViewUtil.selectButton(btnSelectTimeLeft, btnSelectTimeRight, 1);
			timeMode = 0;
			return;
		case R.id.btn_test_main_testtime_right:
			// 有时间限制
			AbViewUtil.selectButton(btnSelectTimeLeft, btnSelectTimeRight, 2);
			timeMode = 1;
			return;
		case R.id.tv_test_main_testname:
			// 试卷列表
			if (isSelectTest) {
				Intent oIntentList = new Intent(this, TestListActivity.class);
				// The view id doubles as the request code, so onActivityResult can match the reply
				// to this launch.
				startActivityForResult(oIntentList, R.id.tv_test_main_testname);
			}
			return;
		case R.id.btn_test_main_opentest:
			// 模拟考试
			if (isSelectTest) {
				// 选择了试卷时必须先选好试卷
				if (TextUtils.isEmpty(selectTestID)) {
					AppApplication.toaskMessage("请选择您要进行测验的试卷");
					return;
				}
			}
			new BeginTestInfoAsy().execute();
			return;
		default:
			break;
		}
	}

	private void initListener() {
		backButton.setOnClickListener(new OnCloseInstener(this));
		topRigthButton.setOnClickListener(this);
		btnOpenTest.setOnClickListener(this);
		btnSelectTestLeft.setOnClickListener(this);
		btnSelectTestRight.setOnClickListener(this);
		btnSelectTimeLeft.setOnClickListener(this);
		btnSelectTimeRight.setOnClickListener(this);
		tvTestName.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs both RESULT_OK and the matching request code; the list screen returns the PaperID
		// and PaperName extras.
		if (resultCode == RESULT_OK && requestCode == R.id.tv_test_main_testname) {
			if (data != null) {
				selectTestID = data.getStringExtra("PaperID");
				tvTestName.setText(data.getStringExtra("PaperName"));
			}
		}
		// For request code 10001, a null data intent is treated as a failed login and
		// finishForIndex is called.
		if (requestCode == 10001) {
			// 判断是否登录成功
			if (data == null) {
				AppManager.getAppManager().finishForIndex();
			}
		}
	}

	private class BeginTestInfoAsy extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			customProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			messageModel = new MessageModel();
			// 请求开始考试的数据
			return TestInfoBiz.beginTest(isSelectTest ? 1 : 2, selectTestID, timeMode, messageModel);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-empty result is the new test id, forwarded as testID with testtype 1. The
			// dialog is dismissed in both branches.
			if (!TextUtils.isEmpty(result)) {
				Intent beginTestIntent = new Intent(TestMainActivity.this, TestTopicActivity.class);
				beginTestIntent.putExtra("testID", result);
				beginTestIntent.putExtra("testtype", 1);
				startActivity(beginTestIntent);
			} else {
				UtilityCommon.checkServerMessageStatus(messageModel, TestMainActivity.this);
			}
			customProgressDialog.dismiss();
		}
	}
}
