/*
 * Handles app-level requests to the server: sending a phone verification code, checking for a
 * newer app version, and posting feedback and a satisfaction score. Each method builds its request
 * from SysConfig.serverUrl and sends it with HttpCommon. GET requests are signed as whole URLs
 * with UtilityCommon.urlSign. POST requests carry a sign field computed by
 * UtilityCommon.getUrlSignMD5 over a query-style string. The JSON reply is then read, and a Status
 * of 0 means success. The only state kept is the urlString field; the user token and the
 * AbViewUtil suffix come from shared static settings.
 */
package com.evvilio.degreeenglish.dao;

import android.text.TextUtils;

import com.evvilio.degreeenglish.app.AppApplication;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.JsonHelper;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.SystemVersionModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Des 该类主要是负责链接服务器，获取内部数据，通过解析json数据，生成model类
 *      ,返回给上一层页面调用
 */
public class SystemDao {
	/**
	 * Relative endpoint for the version check. getSystemVersion reaches it through this.urlString
	 * because its local variable of the same name hides it, and the query parameters follow the
	 * trailing question mark directly.
	 */
	public String urlString = "getVersion.do?";

	/**
	 * 获取手机验证码
	 * 
	 * @param phone
	 * @return true表示验证码发送成功，false为失败
	 */
	public boolean sendPhoneSMS(String phone) {
		// Stays false unless the server answers with Status 0, so an empty reply or unreadable
		// JSON also reports failure.
		boolean result = false;
		String urlString = SysConfig.serverUrl + "doSendSecurity.do?mobile="
				+ phone + AbViewUtil.appTypeAndVER;
		// Signing runs after the whole query is assembled, so the phone number and the AbViewUtil
		// suffix are both part of what UtilityCommon.urlSign receives.
		urlString = UtilityCommon.urlSign(urlString);
		String resultString = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				MessageModel messageModel = new MessageModel();
				// optInt falls back to 0 when Status is missing, so a reply without it counts as
				// success here.
				messageModel.setStatus(jsonObject.optInt("Status"));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {
					result = true;
				}else{
					// On failure, the server's message, if any, is shown through
					// AppApplication.toaskMessage; the caller only sees false.
					if (!TextUtils.isEmpty(messageModel.getMessage())) {
						AppApplication.toaskMessage(messageModel.getMessage());
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取系统更新信息
	 * 
	 * @return 返回SystemVersionModel类型信息，空则为获取失败
	 */
	public SystemVersionModel getSystemVersion() {

		String urlString = SysConfig.serverUrl
				+ this.urlString
				+ "app="
				+ SysConfig.appType
				+ "&test="
				+ UtilityCommon.urlEncode("ds")
				+ AbViewUtil.appTypeAndVER;
		urlString = UtilityCommon.urlSign(urlString);
		String resultString = HttpCommon.doGet(urlString);
		SystemVersionModel systemVersionModel = null;
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				// Unlike sendPhoneSMS, a missing Status defaults to -1 here, so only an explicit 0
				// leads to building a model.
				int status = JsonHelper.getInt(jsonObject, "Status", -1);
				String message = JsonHelper.getString(jsonObject, "Message");
				if (status == 0) {
					JSONObject dataObject = JsonHelper.getJSONObject(
							jsonObject, "Data");
					// A successful reply without a Data object still yields null, the same result
					// as a network or parse failure.
					if (dataObject != null) {
						systemVersionModel = new SystemVersionModel();
						systemVersionModel.setVersionCode(JsonHelper.getInt(
								dataObject, "Version", -1));
						systemVersionModel.setVersionName(JsonHelper.getString(
								dataObject, "Name"));
						systemVersionModel.setIsSkip(JsonHelper.getInt(
								dataObject, "ForceUpdate"));
						systemVersionModel.setVersionDesc(JsonHelper
								.getString(dataObject, "Remark"));
						systemVersionModel.setVersionDownUrl(JsonHelper
								.getString(dataObject, "Download"));
						systemVersionModel.setVersionActivation(JsonHelper
								.getString(dataObject, "Activation"));
						systemVersionModel.setVersionMarket(JsonHelper
								.getString(dataObject, "Market"));
						// These two fields are read with optString directly, so a missing key
						// gives an empty string.
						systemVersionModel.setLincense(dataObject.optString("Lincense"));
						systemVersionModel.setFaq(dataObject.optString("Faq"));
					}
				}else{
					if (!TextUtils.isEmpty(message)) {
						AppApplication.toaskMessage(message);
					}
				}
			}
		}
		return systemVersionModel;
	}

	/**
	 * 提交系统问题信息
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            问题描述内容
	 * @return true：提交成功，false失败，错误信息见messageModel
	 */
	public boolean submitQuestion(String title, String content, int version,
			MessageModel messageModel) {
		boolean result = false;
		String urlString = SysConfig.serverUrl + "doFeedback.do";
		HashMap<String, String> postData = new HashMap<String, String>();
		// The token comes from SysConfig.userInfo, so a user must be set there before this is
		// called.
		postData.put("Token", SysConfig.userInfo.getUserToken());
		postData.put("Title", title);
		postData.put("Content", content);
		postData.put("Version", String.valueOf(version));
		postData.put("App", String.valueOf(SysConfig.appType));
		postData.put("app", "1");
		postData.put("ver", AbViewUtil.getVersionName(AppApplication.appContext));
		// The sign covers the token, the URL-encoded Title and Content, and the AbViewUtil suffix.
		// Version, App, app and ver are posted but not signed, and the body carries Title and
		// Content unencoded.
		String signString = "?Token=" + SysConfig.userInfo.getUserToken()
				+ "&Title=" + UtilityCommon.urlEncode(title) + "&Content="
				+ UtilityCommon.urlEncode(content) + AbViewUtil.appTypeAndVER;
		// The digest is lowercased before it is posted, whereas userSatisfaction sends it as
		// returned.
		signString = UtilityCommon.getUrlSignMD5(signString).toLowerCase();
		postData.put("sign", signString);
		String resultString = HttpCommon.doPost(urlString, postData);
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				// Status and message go into the caller's messageModel so the caller can show the
				// reason; nothing is toasted here.
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 评分
	 * 
	 * @param score
	 *            分数
	 * @param Reason
	 *            内容
	 * @param messageModel
	 * @return true：提交成功，false失败
	 */
	public boolean userSatisfaction(int score, String Reason, int version,
			MessageModel messageModel) {
		boolean result = false;
		// Token, Score and Reason travel in the URL query string. Score appears only there and in
		// the sign, never in postData.
		String urlString = SysConfig.serverUrl + "doSatifaction.do?Token="
				+ SysConfig.userInfo.getUserToken() + "&Score=" + score
				+ "&Reason=" + UtilityCommon.urlEncode(Reason);
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("Token", SysConfig.userInfo.getUserToken());
		// Reason is posted already URL-encoded, the same encoded form that goes into the sign
		// string below.
		postData.put("Reason", UtilityCommon.urlEncode(Reason));
		postData.put("Version", String.valueOf(version));
		postData.put("App", String.valueOf(SysConfig.appType));
		postData.put("app", "1");
		postData.put("ver", AbViewUtil.getVersionName(AppApplication.appContext));
		String signString = "?Token=" + SysConfig.userInfo.getUserToken()
				+ "&Score=" + score + "&Reason="
				+ UtilityCommon.urlEncode(Reason) + AbViewUtil.appTypeAndVER;
		String mdSignString = UtilityCommon.getUrlSignMD5(signString);
		postData.put("sign", mdSignString);

		String resultString = HttpCommon.doPost(urlString, postData);
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {
					result = true;
				}
			}
		}
		return result;
	}
}
