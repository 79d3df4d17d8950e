/*
 * Receives WeChat SDK callbacks, mainly the result of a payment started elsewhere, shows a toast
 * for it and closes. onCreate and onNewIntent both pass the current intent to the API object,
 * which calls back onReq or onResp on this activity. A successful payment sets the shared flag
 * AbViewUtil.isPaySuss, which other screens can read.
 */
package com.evvilio.degreeenglish.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.evvilio.degreeenglish.app.AppApplication;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.biz.OrderInfoBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.OrderInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;
	private OrderInfoModel orderInfoModel;
	private MessageModel messageModel = new MessageModel();
	private Context context;
	private CustomProgressDialog customProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Kept as the activity itself so the toasts in onResp have a context.
		context = this;
		api = WXAPIFactory.createWXAPI(this, WeiXinPay.WWEIXXIN_APPID);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery, since the activity can be
		// reused instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// 5: 微信支付结果
		if (resp.getType() == 5)
		{

			// Codes other than 0, -2 and -1 get no toast, but the activity still finishes;
			// responses of any other type leave it open.
			if (resp.errCode == 0)
			{
				Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
				// Only the success branch sets this flag; cancelled and failed payments leave it
				// at whatever value it already had.
				AbViewUtil.isPaySuss = true;
			}
			else if (resp.errCode == -2)
			{
				Toast.makeText(context, "取消支付", Toast.LENGTH_LONG).show();
			}
			else if (resp.errCode == -1)
			{
				Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	private class DoOrderInfoAsy extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			customProgressDialog = CustomProgressDialog.createDialog(WXPayEntryActivity.this);
			customProgressDialog.setCancelable(false);
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			orderInfoModel = (OrderInfoModel) DataCatch.getCatch("orderinfo");

			if (orderInfoModel == null)
			{
				AppApplication.toaskMessage("参数有误!");
				finish();
				return false;
			}
			// 清除缓存
			DataCatch.removeCatch("orderinfo");
			return OrderInfoBiz.doOrder(orderInfoModel.getOrderNo(), messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			customProgressDialog.dismiss();
		}
	}
}
