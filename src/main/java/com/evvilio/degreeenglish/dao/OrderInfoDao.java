/*
 * Calls the server's order and payment endpoints and uses no local database except the user update
 * in doOrder. Two methods place an order for an amount and a price and parse the payment data that
 * comes back, one method for each payment form. A third method reports a paid order by its number.
 * Each signs a URL carrying the user's token, sends it with HttpCommon.doGet and copies Status and
 * Message into the caller's MessageModel, where the caller reads errors while the return value is
 * null or false. SysConfig.userInfo is dereferenced directly, so it must be set first.
 */
package com.evvilio.degreeenglish.dao;

import android.text.TextUtils;

import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.JsonHelper;
import com.evvilio.degreeenglish.common.LogUtils;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.OrderInfoModel;

import org.json.JSONObject;

public class OrderInfoDao {
	
	public OrderInfoModel addOrderInfo(OrderInfoModel orderInfoModel, MessageModel messageModel) {
		OrderInfoModel returnValue = null;
		// The price is cast to int, so a price of 19.9 is sent as 19.
		String urlString = SysConfig.serverUrl
				+ "doOrder.do?Token=" + SysConfig.userInfo.getUserToken() + "&amount="+orderInfoModel.getAmount()+"&price="+(int) orderInfoModel.getOrderPrice()+ AbViewUtil.appTypeAndVER;
		urlString = UtilityCommon.urlSign(urlString);
		String httpString = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(httpString)) {
			JSONObject jString = JsonHelper.getJson(httpString);
			if (jString != null) {
				// messageModel is written only when a JSON reply arrives, so after a network or
				// parse failure it keeps whatever the caller put in it.
				messageModel.setStatus(jString.optInt("Status",
						-1));
				messageModel.setMessage(jString.optString("Message"));
				JSONObject msgObject = jString.optJSONObject("Data");
				// Success needs both Status 0 and a Data object; otherwise null is returned, even
				// when Status is 0.
				if (messageModel.getStatus() == 0&&msgObject!=null) {
					returnValue = new OrderInfoModel();
					JSONObject payObject = msgObject.optJSONObject("PayInfo");
					// PayInfo and OrderInfo are each optional; a missing one leaves its fields of
					// the result unset.
					if(payObject!=null){
						returnValue.setNotifyUrl(payObject.optString("alipay_notify_url"));
						returnValue.setPayMode(payObject.optString("alipay_pay_mode"));
					}
					JSONObject orderObject = msgObject.optJSONObject("OrderInfo");
					if(orderObject!=null){
						returnValue.setAmount(orderObject.optInt("Amount"));
						returnValue.setOrderBody(orderObject.optString("OrderBody"));
						returnValue.setOrderNo(orderObject.optString("OrderNO"));
						returnValue.setOrderPrice(orderObject.optDouble("Price"));
						returnValue.setOrderTotal(orderObject.optDouble("OrderTotal"));
						returnValue.setOrderSubject(orderObject.optString("OrderSubject"));
					}
					
				}
			}
		}
		// Logs only the endpoint base, not the signed URL with its token.
		LogUtils.logDebug("订单接口地址"+SysConfig.serverUrl+"doOrder.do");
		return returnValue;
	}

	public OrderInfoModel addWeiXinOrderInfo(OrderInfoModel orderInfoModel, MessageModel messageModel) {
		OrderInfoModel returnValue = null;
		String urlString = SysConfig.serverUrl
				+ "doWeixinOrder.do?Token=" + SysConfig.userInfo.getUserToken() + "&amount="+orderInfoModel.getAmount()+"&price="+(int) orderInfoModel.getOrderPrice()+ AbViewUtil.appTypeAndVER;
		urlString = UtilityCommon.urlSign(urlString);
		String httpString = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(httpString)) {
			JSONObject jString = JsonHelper.getJson(httpString);
			if (jString != null) {
				messageModel.setStatus(jString.optInt("Status",
						-1));
				messageModel.setMessage(jString.optString("Message"));
				JSONObject msgObject = jString.optJSONObject("Data");
				if (messageModel.getStatus() == 0&&msgObject!=null) {
					returnValue = new OrderInfoModel();
					// PayInfo is read with the same keys as in addOrderInfo.
					JSONObject payObject = msgObject.optJSONObject("PayInfo");
					if(payObject!=null){
						returnValue.setNotifyUrl(payObject.optString("alipay_notify_url"));
						returnValue.setPayMode(payObject.optString("alipay_pay_mode"));
					}
					JSONObject orderObject = msgObject.optJSONObject("OrderInfo");
					// Here OrderInfo carries the Weixin request fields (prepay id, nonce string,
					// timestamp, sign) instead of amount and price, and money is kept as a string.
					if(orderObject!=null){
						returnValue.setOutTradeNo(orderObject.optString("outTradeNo"));
						returnValue.setMoney(orderObject.optString("money"));
						returnValue.setPrepayid(orderObject.optString("prepayid"));
						returnValue.setNoncestr(orderObject.optString("noncestr"));
						returnValue.setTimestamp(orderObject.optString("timestamp"));
						returnValue.setTitle(orderObject.optString("title"));
						returnValue.setSign(orderObject.optString("sign"));
					}
					
				}
			}
		}

		LogUtils.logDebug("订单接口地址"+SysConfig.serverUrl+"doWeixinOrder.do");
		return returnValue;
	}
	
	public boolean doOrder(String orderNo, MessageModel messageModel) {
		boolean returnValue = false;
		// The user is marked active and saved locally before the server is contacted, so the local
		// flag is set even if doPayment.do fails or returns an error.
		SysConfig.userInfo.setIsActived(1);
		UserInfoDao oDao=new UserInfoDao();
		oDao.updateUserInfoByDB(SysConfig.userInfo);
		String urlString = SysConfig.serverUrl
				+ "doPayment.do?Token=" + SysConfig.userInfo.getUserToken() + "&OrderNo="+orderNo+ AbViewUtil.appTypeAndVER;
		// Only Status decides the result; any Data in the reply is ignored.
		String httpString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
		if (!TextUtils.isEmpty(httpString)) {
			JSONObject jString = JsonHelper.getJson(httpString);
			if (jString != null) {
				messageModel.setStatus(jString.optInt("Status",
						-1));
				messageModel.setMessage(jString.optString("Message"));
				if (messageModel.getStatus() == 0) {
					returnValue = true;
				}
			}
		}
		return returnValue;
	}

	
}
