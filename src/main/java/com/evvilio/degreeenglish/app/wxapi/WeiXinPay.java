/*
 * Holds the WeChat payment constants and builds payment requests. getSign produces an uppercase
 * MD5 signature over the given fields plus WWEIXXIN_KEY. payForWX registers the app and sends a
 * PayReq carrying a prepay id, nonce, timestamp and a signature the caller supplies. Instances
 * come from a lazily created singleton.
 */
package com.evvilio.degreeenglish.app.wxapi;

import android.content.Context;

import com.mob.tools.utils.Data;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinPay
{
	public static final String WWEIXXIN_APPID = "YOUR_WECHAT_APP_ID";
	public static final String WWEIXXIN_SELLERCODE = "YOUR_WECHAT_MCH_ID";
	public static final String WWEIXXIN_KEY = "YOUR_WECHAT_API_KEY";
	public static final String WWEIXXIN_APPSECRET = "YOUR_WECHAT_APP_SECRET";

	private static WeiXinPay instance = null;

	/**
	 * The instance is created on the first call and returned unchanged on every later one.
	 */
	public static WeiXinPay getInstance()
	{
		if (instance == null)
		{
			instance = new WeiXinPay();
		}
		return instance;
	}
	/**
	 * 签名加密：各参数以"&"连接并附加密钥后取MD5大写
	 */
	public String getSign(String appid, String partnerid, String perid, String noncestr, String timestamp, String packages)
	{
		String s1 = "&" + partnerid;
		String s2 = "&" + perid;
		String s3 = "&" + noncestr;
		String s4 = "&" + timestamp;
		String s5 = "&" + packages;
		// Fields are joined in parameter order, so appid "a", partnerid "b", perid "c", noncestr
		// "d", timestamp "e" and packages "f" give "a&b&c&d&e&f" before the key is appended.
		String s6 = appid + s1 + s2 + s3 + s4 + s5;
		String signTemp = s6 + "&" + WWEIXXIN_KEY;
		return Data.MD5(signTemp).toUpperCase();
	}

	public void payForWX(Context con, String prepayid, String noncestr, String timestamp, String sign)
	{
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(con, WWEIXXIN_APPID); // 初始化一个API
		iwxapi.registerApp(WWEIXXIN_APPID); // 将app注册到微信中
		// 创建一个待发送的支付请求
		PayReq payreq = new PayReq();
		payreq.appId = WWEIXXIN_APPID;
		payreq.partnerId = WWEIXXIN_SELLERCODE; // 补充微信商户号
		payreq.prepayId = prepayid;
		payreq.nonceStr = noncestr;
		payreq.timeStamp = timestamp;
		payreq.packageValue = "Sign=WXPay";
		// payForWX does not call getSign; the signature is taken exactly as the caller passes it
		// in, alongside the fixed package value above.
		payreq.sign = sign;
		iwxapi.sendReq(payreq);
	}
}
