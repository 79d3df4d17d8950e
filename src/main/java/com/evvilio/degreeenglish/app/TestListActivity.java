/*
 * Lets the user pick a test paper. On start it fetches the papers in the background through
 * TestPaperBiz and lists them by their "PaperName". Tapping an entry copies "PaperName" and
 * "PaperId" onto the launch intent as the "PaperName" and "PaperID" extras. It then sets RESULT_OK
 * and closes through AppManager. An empty or failed fetch is handed to
 * UtilityCommon.checkServerMessageStatus. A later result for request 10001 either reloads the list
 * or closes screens.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evvilio.degreeenglish.biz.TestPaperBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestListActivity extends Activity {

	private ImageButton btnClose;
	private ListView lvTestList;
	private SimpleAdapter simpleAdapter;
	/**
	 * The adapter keeps this exact list, so it is changed in place with clear and addAll and never
	 * replaced.
	 */
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private MessageModel messageModel = new MessageModel();
	private CustomProgressDialog customProgressDialog;

	private Intent parentIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main_testlist_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListener();
	}

	private void initView() {
		btnClose = (ImageButton) findViewById(R.id.btn_browse_topic_note_close);
		lvTestList = (ListView) findViewById(R.id.lv_test_main_testlist);

		simpleAdapter = new SimpleAdapter(getApplicationContext(), dataList,
				R.layout.test_main_testlist_item, new String[] { "PaperName" },
				new int[] { R.id.tv_test_main_testlist_item_testname });
		lvTestList.setAdapter(simpleAdapter);

		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		parentIntent = getIntent();
	}

	private void initListener() {
		btnClose.setOnClickListener(new OnCloseInstener(this));

		// The fetch starts here, after initView has created the adapter and the progress dialog
		// that the task uses.
		new GetTestListAsy().execute();

		lvTestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With SimpleAdapter the row id equals the position, so it indexes dataList
				// directly. Note the map key "PaperId" differs from the extra name "PaperID".
				HashMap<String, Object> oMap = dataList.get((int) id);
				if (oMap != null) {
					parentIntent.putExtra("PaperName", oMap.get("PaperName").toString());
					parentIntent.putExtra("PaperID", oMap.get("PaperId").toString());
					setResult(RESULT_OK, parentIntent);
					AppManager.getAppManager().finishActivity();
				}
			}
		});

	}

	private class GetTestListAsy extends
			AsyncTask<Void, Void, List<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(Void... params) {
			// A new MessageModel per fetch keeps a previous failure status from being reported
			// again.
			messageModel = new MessageModel();
			return TestPaperBiz.getTestPaperToHashMaps(TestPaperBiz
					.getTestPapers(messageModel));
		}

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);

			// A null or empty result leaves any rows already shown in place and lets the shared
			// status handler react instead.
			if (result != null && result.size() > 0) {
				dataList.clear();
				dataList.addAll(result);
				simpleAdapter.notifyDataSetChanged();
			} else {
				UtilityCommon.checkServerMessageStatus(messageModel,
						TestListActivity.this);
			}
			// The dialog is dismissed after both branches, so it closes even when the status
			// handler runs.
			customProgressDialog.dismiss();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10001) {// 登录
			// The list reloads only when login returns RESULT_OK with an "islogin" extra of true.
			// Every other result for 10001 calls finishForIndex.
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("islogin", false)) {
				new GetTestListAsy().execute();
			} else {
				AppManager.getAppManager().finishForIndex();
			}
		}
	}
}
