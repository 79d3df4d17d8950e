/*
 * Shows the answer sheet for a test that DataCatch holds under the "testID" extra. It adds one
 * section per question type, each with a grid of that type's questions. Tapping a grid cell
 * returns the type index and the question index to the caller through the launch intent, then
 * closes the sheet. Tapping the report row, or arriving with "isSubmit" set to 1, runs
 * SubmitTestAsy. When the submission leads to the report, the screen opens TestReportActivity,
 * resets TestTopicActivity.finshType and closes both TestTopicActivity and itself. A -800 status
 * sends the user to LoginActivity with request 10001, and a successful login retries the
 * submission.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.adapter.TestAnswerSheetAdapter;
import com.evvilio.degreeenglish.biz.TestInfoBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;
import com.evvilio.degreeenglish.view.ScrollGridView;

public class TestAnswerSheetActivity extends Activity {

	private LinearLayout llOpenReport, llType;
	private ImageButton btnBack;
	private TextView tvTopTitle, tvTestName, tvTestTime;
	private TestInfoModel testInfoModel;
	private MessageModel messageModel = new MessageModel();
	private CustomProgressDialog customProgressDialog;

	private String testID;
	private Intent parentIntent;
	/**
	 * When 1, submission starts as soon as listeners are set, and the report opens whatever the
	 * server answers.
	 */
	private int isSubmit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_answersheet_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListener();
	}

	private void initView() {
		parentIntent = getIntent();
		testID = parentIntent.getStringExtra("testID");
		testInfoModel = DataCatch.getCatch(testID);
		isSubmit = parentIntent.getIntExtra("isSubmit", 0);
		
		// A test missing from the cache closes the screen. The views are still looked up, and the
		// null check below skips loadData.
		if (testInfoModel == null) {
			AppManager.getAppManager().finishActivity();
		}

		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		tvTopTitle.setText("答题卡");
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		llOpenReport = (LinearLayout) findViewById(R.id.ll_test_answersheet_openreport);
		tvTestName = (TextView) findViewById(R.id.tv_test_answersheet_testname);
		tvTestTime = (TextView) findViewById(R.id.tv_test_answersheet_testtime);
		llType = (LinearLayout) findViewById(R.id.ll_test_answersheet_type);

		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);

		if (testInfoModel != null) {
			loadData();
		}
	}

	private void initListener() {
		btnBack.setOnClickListener(new OnCloseInstener(this));
		llOpenReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(testID)) {
					new SubmitTestAsy().execute();
				}
			}
		});
		
		if (isSubmit == 1 && !TextUtils.isEmpty(testID)) {
			new SubmitTestAsy().execute();
		}
	}

	private void loadData() {
		tvTestName.setText(testInfoModel.getTestType());
		// The elapsed time is compared in milliseconds against 1000*60*60*24 = 86,400,000. For
		// example, a begin time of 09:00 and a current time of 10:00 the next day gives 25 hours,
		// so the over-one-day label is shown instead of the HH:mm:ss use time.
		if ((testInfoModel.getCurrentTime().getTime() - testInfoModel
				.getBeginTime().getTime()) > (1000 * 60 * 60* 24)) {
			tvTestTime.setText("超过1天");
		} else {
			tvTestTime.setText("已用时："	+ UtilityCommon.dataFormt(
							testInfoModel.getUseTime(),
							"HH:mm:ss"));
		}

		if (testInfoModel.getQuestionTypes() != null
				&& testInfoModel.getQuestionTypes().size() > 0) {
			// Each question type inflates its own section view and adds it to llType in list
			// order, so section i matches type index i.
			for (int i = 0; i < testInfoModel.getQuestionTypes().size(); i++) {
				TestQuestionTypeModel typeModel = testInfoModel
						.getQuestionTypes().get(i);

				View oView = getLayoutInflater().inflate(
						R.layout.test_answersheet_type_item, null);
				TextView tvTypeName = (TextView) oView
						.findViewById(R.id.tv_test_answersheet_type_item_typename);
				ScrollGridView sheetGridView = (ScrollGridView) oView
						.findViewById(R.id.gv_test_answersheet);

				tvTypeName.setText(typeModel.getQuestionTypeName());
				// A type without question infos still gets a section heading, but its grid has no
				// adapter and no click handler.
				if (typeModel.getQuestionInfos() != null) {
					TestAnswerSheetAdapter sheetAdapter = new TestAnswerSheetAdapter(
							getApplicationContext(), typeModel
									.getQuestionInfos(), 1);
					sheetGridView.setAdapter(sheetAdapter);

					// The loop index is copied into a final local so that the anonymous listener
					// can capture it.
					final int typeIndex = i;
					sheetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Reusing the launch intent as the result means testID and isSubmit go
							// back together with the two indices.
							parentIntent.putExtra("typeIndex", typeIndex);
							parentIntent.putExtra("questionIndex", position);
							setResult(RESULT_OK, parentIntent);
							finish();
						}
					});
				}

				llType.addView(oView);
			}
		}
	}

	/**
	 * 提交试卷
	 */
	private class SubmitTestAsy extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			customProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The same messageModel is reused across submissions, so the status read afterwards
			// comes from the latest server call.
			return TestInfoBiz.submitTest(testID, messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();

			// The report opens on success, on status -4 or -3, or whenever the submission was
			// forced by isSubmit == 1, even if the call failed.
			if (result || messageModel.getStatus() == -4|| messageModel.getStatus() == -3 ||  isSubmit == 1) {
				Intent reportIntent = new Intent(TestAnswerSheetActivity.this,
						TestReportActivity.class);
				reportIntent.putExtra("testID", testID);
				startActivity(reportIntent);

				// finshType is set to 0 before TestTopicActivity is closed through AppManager. The
				// no-argument finishActivity call then follows.
				TestTopicActivity.finshType = 0;
				AppManager.getAppManager().finishActivity(
						TestTopicActivity.class);
				AppManager.getAppManager().finishActivity();
			} else {
				// Status -800 clears SysConfig.userInfo and opens login for a result; other
				// failures toast the server message only when one is present.
				if (messageModel.getStatus() == -800) {
					AppApplication.toaskMessage("您的账号已经在另外一台机器登录!");
					SysConfig.userInfo = null;
					Intent startLoginIntent = new Intent(
							TestAnswerSheetActivity.this, LoginActivity.class);
					startActivityForResult(startLoginIntent, 10001);
				} else {
					if (!TextUtils.isEmpty(messageModel.getMessage())) {
						AppApplication.toaskMessage(messageModel.getMessage());
					}
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After login, RESULT_OK with data retries the submission. Any other outcome resets
		// finshType and calls AppManager.finishForIndex.
		if (requestCode == 10001) {// 登录
			if (resultCode == RESULT_OK && data != null) {
				new SubmitTestAsy().execute();
			} else {
				TestTopicActivity.finshType = 0;
				AppManager.getAppManager().finishForIndex();
			}
		}
	}
}
