/*
 * Shows the user's exam scores as a list, fetched off the main thread through UserScoreBiz and
 * drawn by the inner UserScoreAdapter. initView builds the views and starts TopScoreAsy. The task
 * shows a non-cancelable dialog and fetches into a fresh MessageModel seeded with status -333. On
 * the main thread it then either refills the shared dataList and refreshes the adapter, or picks
 * between the reload layer, a "no scores" toast and the shared server status handler. The adapter
 * reads dataList directly, so the list is only changed in onPostExecute and each change is
 * followed by notifyDataSetChanged.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.UserScoreBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserScoreModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：考试成绩榜
 */
public class TopScoreAcvtivity extends Activity {

	private ImageButton btnBack;// 返回
	private TextView tvTopTitle;// 标题
	private ImageView ivErrReload;// 错误重载图片
	private CustomProgressDialog customProgressDialog;// 加载框
	private LinearLayout llErrReload;// 网络错误层

	private UserScoreAdapter userScoreAdapter;
	private ListView lvScoreList;// 成绩列表
	/**
	 * Shared by the task and the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same list object.
	 */
	private List<UserScoreModel> dataList = new ArrayList<UserScoreModel>();
	/**
	 * Replaced on every run in doInBackground; onPostExecute reads its status after the call to
	 * tell the failure cases apart.
	 */
	private MessageModel messageModel = new MessageModel();

	/**
	 * 页面创建初始函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topscore_layout);
		// Registers with AppManager, the same manager whose finishForIndex closes this screen when
		// a login result is not accepted.
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	/**
	 * 控件实例化及一些初始操作
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		btnBack.setOnClickListener(new OnCloseInstener(this));
		tvTopTitle.setText("我的成绩");

		lvScoreList = (ListView) findViewById(R.id.lv_topscrore_scorelist);
		userScoreAdapter = new UserScoreAdapter();
		lvScoreList.setAdapter(userScoreAdapter);

		llErrReload = (LinearLayout) findViewById(R.id.ll_common_err_reload);
		ivErrReload = (ImageView) findViewById(R.id.iv_common_err_reload);

		customProgressDialog = CustomProgressDialog.createDialog(this);
		// Not cancelable, so it stays up for the whole request; onPostExecute dismisses it after
		// every branch.
		customProgressDialog.setCancelable(false);
		// 数据异步请求
		new TopScoreAsy().execute();

		// 重新加载按钮
		ivErrReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created for each tap because an AsyncTask instance can only be
				// executed once.
				new TopScoreAsy().execute();
			}
		});
	}

	/**
	 * 如果加载数据异常 则进行显示相关错误提示.
	 * 
	 * @param isLoadError
	 *            true 加载异常 false 数据正常.
	 */
	private void loadEnd(boolean isLoadError) {
		// On error the reload image and llErrReload are made visible. On success both are hidden.
		if (isLoadError) {
			llErrReload.setVisibility(View.VISIBLE);
			ivErrReload.setVisibility(View.VISIBLE);
		} else {
			ivErrReload.setVisibility(View.GONE);
			llErrReload.setVisibility(View.GONE);
		}
	}

	/**
	 * activity返回结果处理函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 判断用户是否登录，如果data有数据说明用户登录了
		if (requestCode == 10001) {
			// Any non-null data with RESULT_OK counts as a login here; no islogin extra is
			// checked, unlike UndoneTestActivity.
			if (resultCode == RESULT_OK && data != null) {
				// 考试排行榜加载
				new TopScoreAsy().execute();
			} else {
				AppManager.getAppManager().finishForIndex();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 考试排行榜 线程异步请求
	 */
	private class TopScoreAsy extends AsyncTask<Void, Void, List<UserScoreModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected List<UserScoreModel> doInBackground(Void... params) {
			messageModel = new MessageModel();
			// If the biz call leaves the status at -333, an empty result is treated as a load
			// error and the reload layer is shown. Status 0 means there are no scores, and any
			// other value goes to checkServerMessageStatus.
			messageModel.setStatus(-333);// 设置默认的初始状态
			return UserScoreBiz.getUserScoreModels(messageModel);
		}

		@Override
		protected void onPostExecute(List<UserScoreModel> result) {
			super.onPostExecute(result);
			// A null and an empty result both fall through to the status check, and dataList keeps
			// its previous rows in that case.
			if (result != null && result.size() > 0) {
				loadEnd(false);
				dataList.clear();
				dataList.addAll(result);
				userScoreAdapter.notifyDataSetChanged();
			} else {
				if (messageModel.getStatus() == -333) {
					loadEnd(true);
				} else if (messageModel.getStatus() == 0) {//如果暂无排行榜，请提示
					AppApplication.toaskMessage("暂无排行成绩！");
				} else {
					UtilityCommon.checkServerMessageStatus(messageModel, TopScoreAcvtivity.this);
				}
			}
			customProgressDialog.dismiss();

		}
	}

	/*
	 * 考试排行榜适配器
	 */
	private class UserScoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row ID is just the position, not a field of the score model.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.topscore_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_order = (TextView) convertView.findViewById(R.id.tv_topscore_item_order);// 数字名次
				viewHolder.iv_ScoreImage = (ImageView) convertView.findViewById(R.id.iv_topscore_item_order);// 图片名次
				viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_topscore_item_score);
				viewHolder.tv_testTime = (TextView) convertView.findViewById(R.id.tv_topscore_item_time);
				viewHolder.ll_Layout = (LinearLayout) convertView.findViewById(R.id.ll_topscore_item_layout);
				convertView.setTag(viewHolder);
			} else {
				// Recycled rows reuse the holder stored in the tag, so every state set below must
				// be set again on each bind. That is why the default case hides the image and both
				// parity branches set a background.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final UserScoreModel userScoreModel = dataList.get(position);
			if (userScoreModel != null) {
				// For example, order 3 with score 85 shows "3." and "85分".
				viewHolder.tv_order.setText(userScoreModel.getScoreOrder() + ".");
				viewHolder.tv_score.setText(userScoreModel.getScore() + "分");
				viewHolder.tv_testTime.setText(UtilityCommon.dataFormt(userScoreModel.getTestTime()));

				// Orders 1 to 3 get a medal icon. Any other order makes the image INVISIBLE, which
				// keeps its space in the row, where GONE would remove it.
				switch (userScoreModel.getScoreOrder()) {
				case 1:
					viewHolder.iv_ScoreImage.setVisibility(View.VISIBLE);
					viewHolder.iv_ScoreImage.setImageResource(R.drawable.icon_topscore_top1);
					break;
				case 2:
					viewHolder.iv_ScoreImage.setVisibility(View.VISIBLE);
					viewHolder.iv_ScoreImage.setImageResource(R.drawable.icon_topscore_top2);
					break;
				case 3:
					viewHolder.iv_ScoreImage.setVisibility(View.VISIBLE);
					viewHolder.iv_ScoreImage.setImageResource(R.drawable.icon_topscore_top3);
					break;
				default:
					viewHolder.iv_ScoreImage.setVisibility(View.INVISIBLE);
					break;
				}

				// 偶数背景颜色
				if (position % 2 != 0) {
					viewHolder.ll_Layout.setBackgroundColor(getResources().getColor(R.color.index_split_bgcolor));
				} else {
					viewHolder.ll_Layout.setBackgroundColor(getResources().getColor(R.color.public_while));
				}

				// 查看考试报告
				viewHolder.ll_Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent reportIntent = new Intent(TopScoreAcvtivity.this, TestReportActivity.class);
						reportIntent.putExtra("testID", userScoreModel.getTestID());
						startActivity(reportIntent);
					}
				});
			}
			return convertView;
		}

		/*
		 * 临时保存控件类
		 */
		class ViewHolder {
			TextView tv_order;
			TextView tv_score;
			TextView tv_testTime;
			ImageView iv_ScoreImage;
			LinearLayout ll_Layout;
		}
	}
}
