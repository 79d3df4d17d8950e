/*
 * Lists exam papers the user started but has not submitted. Each paper is a HashMap that
 * SimpleAdapter binds by its ExamId, ExamName and BeginTime keys. GetUndoneTestAsy reloads the
 * list on every onResume, so coming back from a test refreshes it. Tapping a row opens
 * TestTopicActivity with the paper's ID and testtype 1. The task fetches through TestPaperBiz into
 * the shared messageModel, then on the main thread either replaces dataList and shows the list, or
 * uses the status to show the no-data layer or the shared server handler.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.TestPaperBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @name 我的未做试卷页面
 */
public class UndoneTestActivity extends Activity {
	private ImageButton btnBack;// 返回
	private TextView tvTopTitle;// 标题

	private ListView lvUndoneTest;
	private SimpleAdapter undoneTestAdapter;
	/**
	 * SimpleAdapter keeps this exact list reference, so it is refilled in place and never
	 * reassigned.
	 */
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private CustomProgressDialog customProgressDialog;// 加载框
	/**
	 * The same instance is passed to every fetch, and onPostExecute reads its status after the
	 * call returns.
	 */
	private MessageModel messageModel = new MessageModel();// 请求后台数据参数
	
	private LinearLayout llNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.undonetest_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListener();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		btnBack.setOnClickListener(new OnCloseInstener(this));// 给btn_common_top_back添加一个监听点击事件
		tvTopTitle.setText("未交卷试卷");
		lvUndoneTest = (ListView) findViewById(R.id.lv_undonetest_main_list);
		// The key array and the id array pair up by index: ExamId goes to the test ID view,
		// ExamName to the name view and BeginTime to the time view.
		undoneTestAdapter = new SimpleAdapter(getApplicationContext(), dataList,
				R.layout.undonetest_item, new String[] { "ExamId", "ExamName",
						"BeginTime" }, new int[] {
						R.id.tv_undonetest_item_testid,
						R.id.tv_undonetest_item_testname,
						R.id.tv_undonetest_item_testtime });

		lvUndoneTest.setAdapter(undoneTestAdapter);
	
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);

		llNoData= (LinearLayout)findViewById(R.id.ll_notification_nodata);
	}

	private void initListener() {
		// 查看试卷
		lvUndoneTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> oMap = dataList.get(position);
				// The ExamId value is turned into text with String.valueOf before the emptiness
				// test; only an empty string stops the launch.
				if (oMap != null&&!TextUtils.isEmpty(String.valueOf(oMap.get("ExamId")))){
					Intent beginTestIntent = new Intent(UndoneTestActivity.this, TestTopicActivity.class);
					beginTestIntent.putExtra("testID", String.valueOf(oMap.get("ExamId")));
					beginTestIntent.putExtra("testtype", 1);//未交卷试卷
					startActivity(beginTestIntent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is the only automatic load, and it also covers first creation. Returning from
		// TestTopicActivity therefore refetches the list.
		new GetUndoneTestAsy().execute();
	}

	// 获取当前页面状态结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10001) {
			// Login is accepted only with RESULT_OK, non-null data and an islogin extra of true;
			// every other outcome closes the screen.
			if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("islogin", false)) {
				new GetUndoneTestAsy().execute();
			} else {
				AppManager.getAppManager().finishForIndex();// 未登录时结束当前页面并返回主页面
			}
		}
	}

	// 后台线程获取数据
	private class GetUndoneTestAsy extends AsyncTask<Void, Void, List<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(Void... params) {
			return TestPaperBiz.getUnDoneTestPapers(messageModel);
		}

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// Dismissed before branching, so the dialog is gone even when checkServerMessageStatus
			// takes over.
			customProgressDialog.dismiss(); // 取消提示框
			if (result != null && result.size() > 0) {
				dataList.clear();
				dataList.addAll(result);
				undoneTestAdapter.notifyDataSetChanged();
				llNoData.setVisibility(View.GONE);
				lvUndoneTest.setVisibility(View.VISIBLE);
			} else {
				// An empty result with status 0 means there are no unsubmitted papers, so the list
				// is swapped for the no-data layer. Other statuses leave both views as they were.
				if (messageModel.getStatus() == 0) {
					llNoData.setVisibility(View.VISIBLE);
					lvUndoneTest.setVisibility(View.GONE);
				} else {
					UtilityCommon.checkServerMessageStatus(messageModel, UndoneTestActivity.this);
				}
			}
		}
	}
}
