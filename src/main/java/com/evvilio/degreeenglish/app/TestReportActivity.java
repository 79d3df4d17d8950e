/*
 * Shows the score report for one test, identified by the testID intent extra; a missing id
 * finishes the screen at once. GetTestReportAsy fetches a TestReportModel through UserScoreBiz and
 * stores it in reportModel. loadData then fills the summary fields and builds one answer-sheet
 * grid per question type, counting right, wrong and unanswered questions. Two links run
 * GetErrorOrSubQuestionAsy with loadType 4 or 5, cache the returned question types in DataCatch
 * under testID, and open CommonTopicBrowseActivity; isreload then makes onResume fetch the report
 * again. On failure a reload icon is shown and messageModel is passed to UtilityCommon, with login
 * replies arriving in onActivityResult.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.adapter.TestAnswerSheetAdapter;
import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.biz.UserScoreBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;
import com.evvilio.degreeenglish.model.TestReportModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;
import com.evvilio.degreeenglish.view.ScrollGridView;

import java.util.List;

/**
 * 考试或练习报告
 * 
 */
public class TestReportActivity extends Activity {
	// 返回
	private ImageButton btnBack;
	private Button btnRight;
	/**
	 * 是否重新请求条目 1:不请求 2请求
	 */
	private int isreload = 1;
	private TextView tvTopTitle;
	/** 考试名称 */
	private TextView tvTestName;
	/** 用时 */
	private TextView tvTestTime;
	/** 总分 */
	private TextView tvSumScore;
	/** 客观题得分 */
	private TextView tvObjectiveQuestionScore;
	/** 主观题得分 */
	private TextView tvSubjectiveQuestionScore;
	/** 难度 */
	private TextView tvDifficulty;
	/** 准确率 */
	private TextView tvAccuracyRate;
	/** 平均分 */
	private TextView tvAvgScore;
	/** 击败率 */
	private TextView tvDefeatRate;
	/** 动态加载type */
	private LinearLayout llType;
	/** 题目情况 */
	private TextView tvQuestionInfo;
	/** 查看主观题评分 */
	private TextView tvOpenSubjectiveScore;
	/** 查看错题 */
	private TextView tvOpenErrorTopic;
	/** 查看同分排名 */
	private LinearLayout llSelectTop;
	/** 测验ID */
	private String testID;
	private MessageModel messageModel = new MessageModel();
	/** loadtype 4:错题 5主观题 */
	private int loadType = 4;
	private TestReportModel reportModel;
	/** 请求错误的重载 */
	private LinearLayout llErrReload;
	/** 重载按钮 */
	private ImageView ivErrReload;
	/**
	 * Request code passed to checkServerMessageStatus by the error/subjective task, so a
	 * successful login reruns that task rather than the report fetch.
	 */
	private int GETERRLOGIN = 10005;
	private CustomProgressDialog customProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test_report_layout);
		AppManager.getAppManager().addActivity(TestReportActivity.this);
		initView();
		// initView finishes the activity when testID is missing and returns before any view is
		// found. Skipping initListener here avoids calling setOnClickListener on null fields.
		if (isFinishing()) {
			return;
		}
		initListener();
	}

	private void initView() {
		testID = getIntent().getStringExtra("testID");
		if (TextUtils.isEmpty(testID)) {
			AppApplication.toaskMessage("数据有误!");
			finish();
			return;
		}
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		btnRight = (Button) findViewById(R.id.btn_common_top_right);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_common_share);
		tvTopTitle.setText("练习报告");
		tvTestName = (TextView) findViewById(R.id.tv_test_report_testname);
		tvTestTime = (TextView) findViewById(R.id.tv_test_report_testtime);
		tvSumScore = (TextView) findViewById(R.id.tv_test_report_testsumscore);
		tvObjectiveQuestionScore = (TextView) findViewById(R.id.tv_test_report_objectivequestionscore);
		tvSubjectiveQuestionScore = (TextView) findViewById(R.id.tv_test_report_subjectivityscore);
		tvDifficulty = (TextView) findViewById(R.id.tv_test_report_difficulty);
		tvAccuracyRate = (TextView) findViewById(R.id.tv_test_report_accuracy);
		tvAvgScore = (TextView) findViewById(R.id.tv_test_report_avgscore);
		tvDefeatRate = (TextView) findViewById(R.id.tv_test_report_defeat);
		llType = (LinearLayout) findViewById(R.id.ll_test_report_type);
		tvQuestionInfo = (TextView) findViewById(R.id.tv_test_report_questioninfo);
		tvOpenSubjectiveScore = (TextView) findViewById(R.id.tv_test_report_opensubjectivescore);
		tvOpenErrorTopic = (TextView) findViewById(R.id.tv_test_report_openerrortopic);
		llSelectTop = (LinearLayout) findViewById(R.id.ll_test_report_selecttop);
		llErrReload = (LinearLayout) findViewById(R.id.ll_common_err_reload);
		ivErrReload = (ImageView) findViewById(R.id.iv_common_err_reload);
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		// Started only after the dialog is created, because onPreExecute shows it.
		new GetTestReportAsy().execute();
	}

	private void initListener() {
		btnBack.setOnClickListener(new OnCloseInstener(this));
		tvOpenErrorTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadType = 4;// 错题
				new GetErrorOrSubQuestionAsy().execute();
			}
		});
		tvOpenSubjectiveScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadType = 5;// 主观题
				new GetErrorOrSubQuestionAsy().execute();
			}
		});
		llSelectTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any TopScoreAcvtivity already tracked by AppManager is finished before a fresh
				// one is started.
				if (AppManager.getAppManager().getActivity(TopScoreAcvtivity.class) != null) {
					AppManager.getAppManager().finishActivity(TopScoreAcvtivity.class);
				}
				Intent selectTopIntent = new Intent(TestReportActivity.this, TopScoreAcvtivity.class);
				startActivity(selectTopIntent);
				AppManager.getAppManager().finishActivity();
			}
		});

		ivErrReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refetches only while no report has been loaded yet.
				if (reportModel == null) {
					new GetTestReportAsy().execute();
				}
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbViewUtil.showShare(TestReportActivity.this);
			}
		});
	}

	private void loadData() {
		if (reportModel != null) {
			// Cleared first, so a reload from onResume replaces the type sections instead of
			// adding a second copy.
			llType.removeAllViews();
			tvTestName.setText(reportModel.getTestInfoModel().getTestType());
			tvTestTime.setText(reportModel.getUsedTime());
			// The total is summed before string concatenation and is not cast, while the two parts
			// below are truncated to int. For example, objective 62.5 and subjective 20.0 show
			// "82.5分", "62" and "+20".
			tvSumScore.setText((reportModel.getSubjectiveQuestionScore() + reportModel.getObjectiveQuestionScore()) + "分");
			tvObjectiveQuestionScore.setText(String.valueOf((int) reportModel.getObjectiveQuestionScore()));
			tvSubjectiveQuestionScore.setText("+" + String.valueOf((int) reportModel.getSubjectiveQuestionScore()));
			tvDifficulty.setText(reportModel.getDifficulty());
			tvAccuracyRate.setText(reportModel.getAccuracyRate());
			tvAvgScore.setText(reportModel.getAverageScore() + "分");
			tvDefeatRate.setText(reportModel.getDefeatRate());
			final TestInfoModel testInfoModel = reportModel.getTestInfoModel();
			int sumCount = 0;
			int errorCount = 0;
			int notOpenCount = 0;
			int successCount = 0;
			if (testInfoModel.getQuestionTypes() != null && testInfoModel.getQuestionTypes().size() > 0) {
				for (int i = 0; i < testInfoModel.getQuestionTypes().size(); i++) {
					TestQuestionTypeModel typeModel = testInfoModel.getQuestionTypes().get(i);
					View oView = getLayoutInflater().inflate(R.layout.test_answersheet_type_item, null);
					TextView tvTypeName = (TextView) oView.findViewById(R.id.tv_test_answersheet_type_item_typename);
					ScrollGridView sheetGridView = (ScrollGridView) oView.findViewById(R.id.gv_test_answersheet);
					tvTypeName.setText(typeModel.getQuestionTypeName());
					if (typeModel.getQuestionInfos() != null) {
						TestAnswerSheetAdapter sheetAdapter = new TestAnswerSheetAdapter(getApplicationContext(),
								typeModel.getQuestionInfos(), 2);
						sheetGridView.setAdapter(sheetAdapter);
						// Final copy of the loop index, so each grid's listener passes its own
						// type position along with the tapped position.
						final int typeIndex = i;
						sheetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent browseIntent = new Intent(TestReportActivity.this, CommonTopicBrowseActivity.class);
								browseIntent.putExtra("typeIndex", typeIndex);
								browseIntent.putExtra("questionIndex", position);
								browseIntent.putExtra("testID", testID);
								browseIntent.putExtra("loadtype", 1);
								// The full type list is cached under testID on each tap, so the
								// browser, opened with loadtype 1, can read it.
								DataCatch.addCatch(testID, testInfoModel.getQuestionTypes());
								startActivity(browseIntent);
							}
						});
						// Only types with a non-null question list add to the counts; a type with
						// a null list still gets its header row.
						sumCount += typeModel.getQuestionInfos().size();
						for (int j = 0; j < typeModel.getQuestionInfos().size(); j++) {
							TestQuestionInfoModel questionModel = typeModel.getQuestionInfos().get(j);
							// Result 0 is wrong, 1 is right and -1 is unanswered. Any other value
							// counts only toward sumCount. For example, 10 questions with 6 right,
							// 3 wrong and one result of 2 report a total of 10 but parts summing
							// to 9.
							switch (questionModel.getResult()) {
							// 做错了
							case 0:
								errorCount++;
								break;
							// 做对了
							case 1:
								successCount++;
								break;
							// 没做
							case -1:
								notOpenCount++;
								break;
							default:
								break;
							}
						}
					}
					llType.addView(oView);
				}
			}
			tvQuestionInfo
					.setText("共" + sumCount + "道题,答对" + successCount + "题,答错" + errorCount + "题,未答" + notOpenCount + "题!");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isreload == 2) {
			new GetTestReportAsy().execute();
			isreload = 1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login reply with RESULT_OK and data fetches the report again; any other reply calls
		// finishForIndex.
		if (requestCode == 10001) {
			// 判断是否登录成功
			if (resultCode == RESULT_OK && data != null) {
				new GetTestReportAsy().execute();
			} else {
				AppManager.getAppManager().finishForIndex();
			}
		}
		if (requestCode == GETERRLOGIN) {
			// 判断是否登录成功
			if (resultCode == RESULT_OK && data != null) {
				new GetErrorOrSubQuestionAsy().execute();
			} else {
				AppManager.getAppManager().finishForIndex();
			}
		}
	}

	private class GetErrorOrSubQuestionAsy extends AsyncTask<Void, Void, List<TestQuestionTypeModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected List<TestQuestionTypeModel> doInBackground(Void... params) {
			// 根据type类型 加载错题或主观题
			// type: 1:错题 2:主观题
			int type = 2;
			if (loadType == 4) {
				type = 1;
			}
			return QuestionInfoBiz.getQuestionTypeByErrorOrSubjective(testID, type, messageModel);
		}

		@Override
		protected void onPostExecute(List<TestQuestionTypeModel> result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();
			// A null list and an empty list both take the failure path.
			if (result != null && result.size() > 0) {
				// Set before the browser is launched, so that returning to this screen refreshes
				// the report in onResume.
				isreload = 2;
				Intent browseIntent = new Intent(TestReportActivity.this, CommonTopicBrowseActivity.class);
				browseIntent.putExtra("testID", testID);
				browseIntent.putExtra("loadtype", loadType);
				DataCatch.addCatch(testID, result);
				startActivity(browseIntent);
			} else {
				// With status 0 and no questions, the message is replaced with text saying there
				// is nothing to show for the chosen kind.
				if (messageModel.getStatus() == 0) {
					messageModel.setMessage(loadType == 4 ? "该次考试没有错题!" : "该次考试没有可以打分的主观题!");
				}
				UtilityCommon.checkServerMessageStatus(messageModel, TestReportActivity.this, GETERRLOGIN);
			}
		}
	}

	/**
	 * 加载试卷报告
	 */
	private class GetTestReportAsy extends AsyncTask<Void, Void, TestReportModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected TestReportModel doInBackground(Void... params) {
			return UserScoreBiz.getUserReportByTestID(testID, messageModel);
		}

		@Override
		protected void onPostExecute(TestReportModel result) {
			super.onPostExecute(result);
			customProgressDialog.dismiss();
			if (result != null) {
				// Hides the reload UI before storing the report and rendering it.
				loadEnd(false);
				reportModel = result;
				loadData();
			} else {
				loadEnd(true);
				UtilityCommon.checkServerMessageStatus(messageModel, TestReportActivity.this);
			}
		}
	}

	/**
	 * Shows or hides the reload container and its icon together.
	 */
	private void loadEnd(boolean isLoadError) {
		if (isLoadError) {
			llErrReload.setVisibility(View.VISIBLE);
			ivErrReload.setVisibility(View.VISIBLE);
		} else {
			ivErrReload.setVisibility(View.GONE);
			llErrReload.setVisibility(View.GONE);
		}
	}
}
