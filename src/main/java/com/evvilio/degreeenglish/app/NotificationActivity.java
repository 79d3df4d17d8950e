/*
 * Shows the user's notifications in a list and lets them open or clear them. GetNotification
 * fetches the list from NotificationBiz off the main thread and copies it into dataList, which
 * NotificationAdapter renders. Tapping an entry that has a link marks it read, saves that through
 * NotificationBiz.updateRead and opens CommonWebViewActivity with the link. The top-right button
 * asks for confirmation, then clears everything through NotificationBiz.clearAll and swaps the
 * list for the empty view. A null first entry, or a first entry without a link, is treated as
 * meaning there are no notifications.
 */
package com.evvilio.degreeenglish.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.NotificationBiz;
import com.evvilio.degreeenglish.model.NotificationModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;
import com.evvilio.degreeenglish.view.UserAlertDioalgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知页面
 */
public class NotificationActivity extends FragmentActivity
{
	private ImageButton btnBack;

	private TextView tvTopTitle;

	private CustomProgressDialog customProgressDialog;

	private ListView lvNotification;

	/**
	 * Backing list shared by the adapter, the load task and both listeners; it is only refilled in
	 * place with clear and addAll, so the adapter always reads this same list object.
	 */
	private List<NotificationModel> dataList = new ArrayList<NotificationModel>();

	private Button btnRight;

	private NotificationAdapter notificationAdapter;

	private LinearLayout llNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);
		initView();
		initListener();
	}

	private void initView()
	{
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		btnRight = (Button) findViewById(R.id.btn_common_top_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_nontification_clear_selector);
		tvTopTitle.setText("我的通知");
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		lvNotification = (ListView) findViewById(R.id.lv_notification_list);
		notificationAdapter = new NotificationAdapter();
		llNoData = (LinearLayout) findViewById(R.id.ll_notification_nodata);
		lvNotification.setAdapter(notificationAdapter);
		// The load starts only after the adapter is attached and llNoData is found, because
		// onPostExecute uses both.
		new GetNotification().execute();
	}

	private void initListener()
	{
		btnBack.setOnClickListener(new OnCloseInstener(this));
		lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The id is used as a list index, which holds because getItemId returns the
				// position itself; entries without a link ignore taps.
				NotificationModel selectedNotification = dataList.get((int) id);
				if (selectedNotification != null && !TextUtils.isEmpty(selectedNotification.getLink()))
				{
					// The read flag is set on the in-memory model before saving, so it stays 1
					// even if updateRead returns false; the row is redrawn only when the save
					// succeeds.
					selectedNotification.setReaded(1);
					if (NotificationBiz.updateRead(selectedNotification))
					{
						notificationAdapter.notifyDataSetChanged();
					}
					Intent notificationDetailIntent = new Intent(NotificationActivity.this,
							CommonWebViewActivity.class);
					notificationDetailIntent.putExtra("title", "查看通知");
					notificationDetailIntent.putExtra("weburl", String.valueOf(selectedNotification.getLink()));
					NotificationActivity.this.startActivity(notificationDetailIntent);
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is offered for deletion when the list is empty or its first entry is null or
				// has no link, which is the placeholder case.
				if (dataList != null && dataList.size() > 0 && dataList.get(0) != null && !TextUtils.isEmpty(dataList.get(0).getLink()))
					UserAlertDioalgUtil.showAlertDialog(NotificationActivity.this, 0, "温馨提示", "是否删除所有通知?", "删除",
							"取消", true, new UserAlertDioalgUtil.IDioalgListener()
							{
								@Override
								public void onPositiveListener()
								{
									customProgressDialog.show();
									// clearAll runs on the main thread between show and dismiss,
									// and the list and views change only when it returns true; on
									// false the current list stays visible.
									if (NotificationBiz.clearAll())
									{
										dataList.clear();
										notificationAdapter.notifyDataSetChanged();
										llNoData.setVisibility(View.VISIBLE);
										lvNotification.setVisibility(View.GONE);
									}
									customProgressDialog.dismiss();
								}

								@Override
								public void onCancelListener()
								{
								}
							});
			}
		});
	}

	private class GetNotification extends AsyncTask<Void, Void, List<NotificationModel>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected List<NotificationModel> doInBackground(Void... params)
		{
			return NotificationBiz.getNotificationModels();
		}

		@Override
		protected void onPostExecute(List<NotificationModel> result)
		{
			super.onPostExecute(result);
			// A null or empty result leaves dataList and both views as they were; the dialog is
			// dismissed either way.
			if (result != null && result.size() > 0)
			{
				dataList.clear();
				dataList.addAll(result);
				notificationAdapter.notifyDataSetChanged();
				/**
				 * 无数据处理
				 */
				if (result.get(0) == null || TextUtils.isEmpty(dataList.get(0).getLink()))
				{
					// The fetched entries stay in dataList, but the list is hidden behind the
					// empty view.
					llNoData.setVisibility(View.VISIBLE);
					lvNotification.setVisibility(View.GONE);
				}
			}
			customProgressDialog.dismiss();
		}
	}

	private class NotificationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call instead of reusing convertView, so each row
			// starts from the layout's default indicator.
			View oView = getLayoutInflater().inflate(R.layout.notification_list_item, null);
			NotificationModel model = dataList.get(position);
			if (oView != null && model != null)
			{
				TextView tvTitle = (TextView) oView.findViewById(R.id.tv_index_notification_title);
				tvTitle.setText(model.getTitle());
				ImageView ivIndicator = (ImageView) oView.findViewById(R.id.iv_notification_indicator);
				// Only entries with readed equal to 1 get page_indicator; every other value keeps
				// the layout's default image.
				if (model.getReaded() == 1)
				{
					ivIndicator.setImageResource(R.drawable.page_indicator);
				}
			}
			return oView;
		}
	}
}
