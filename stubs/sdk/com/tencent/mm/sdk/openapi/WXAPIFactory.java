// Stand-in for the WeChat SDK's WXAPIFactory (outside SDK that no registry serves).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 没有微信客户端：sendReq 直接打开本应用的 <包名>.wxapi.WXPayEntryActivity，
 * handleIntent 回调一个"支付失败"结果(type 5, errCode -1)，即永不支付成功。
 */
public class WXAPIFactory {

	private static final String EXTRA_PAY = "_wxapi_stub_pay";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Always true, appId ignored; the WeChat SDK's registerApp registers the app with
				// the installed WeChat client and can return false.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_PAY, true);
				if (!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.getBooleanExtra(EXTRA_PAY, false))
					return false;
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return 5;
					}
				};
				resp.errCode = -1;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
