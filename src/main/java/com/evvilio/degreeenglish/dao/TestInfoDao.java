/*
 * Runs an exam session against the server. beginTest starts an exam and returns its id,
 * getTestInfoByTestID loads that exam's times and its sections of questions, submitQuestionAnswer
 * posts one answer at a time, and submitTest hands the exam in. The id from beginTest is what
 * getTestInfoByTestID and submitTest take. The ExamQuestionId parsed into each question is what
 * submitQuestionAnswer takes, so calls follow that order. Every request reads the user token from
 * SysConfig.userInfo. GET URLs are signed whole with UtilityCommon.urlSign, and the answer POST
 * carries its own sign.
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
import com.evvilio.degreeenglish.model.TestInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Des 该类主要是负责链接服务器，获取内部数据，通过解析json数据，生成model类 ,返回给上一层页面调用
 */
public class TestInfoDao {

	/**
	 * 开始考试
	 * 
	 * @param intTestType 1：试卷，2：随机，3：收藏，4：错题
	 * @param paperId
	 * @param time
	 * @param oMessageModel
	 * @return 考试ID，失败时为空字符串
	 */
	public String beginTest(int intTestType, String paperId, int time,
			MessageModel oMessageModel) {
		// An empty string is the failure value: the request fails, the JSON cannot be read, Status
		// is not 0, or Data is missing.
		String strResult = "";
		String urlString = SysConfig.serverUrl + "doExam.do"
				+ "?Token="
				+ SysConfig.userInfo.getUserToken()
				+ "&Time=" + time 
				+ AbViewUtil.appTypeAndVER;
		// Each mode appends its parameters before signing, so the sign covers them. For example,
		// type 4 with getErrNum() 3 and getNoAnswer() 1 appends
		// &Mode=Error&times=3&noansweraserror=1. A type outside 1 to 4 sends no Mode, and paperId
		// is used only for type 1.
		switch (intTestType) {
		case 1:
			urlString += "&Mode=Paper&PaperId=" + paperId;
			break;
		case 2:
			urlString += "&Mode=Rand";
			break;
		case 3:
			urlString += "&Mode=Favorite";
			break;
		case 4:
			urlString += "&Mode=Error&times=" + SysConfig.configModel.getErrNum();
			if (SysConfig.configModel.getNoAnswer()==1) {
				urlString +="&noansweraserror=1";
			}
			break;
		default:
			break;
		}
		urlString =UtilityCommon.urlSign(urlString);
		String result = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonObject = JsonHelper.getJson(result);
			if (jsonObject != null) {
				// Status falls back to -1 when absent, so only an explicit 0 counts as success;
				// the message is copied for the caller either way.
				oMessageModel.setStatus(jsonObject.optInt("Status", -1));
				oMessageModel.setMessage(jsonObject.optString("Message"));
				if (oMessageModel.getStatus() == 0) {
					jsonObject = jsonObject.optJSONObject("Data");
					if (jsonObject!=null) {
						strResult = jsonObject.optString("ExamId");
					}
				}
			}
		}
		return strResult;
	}

	/**
	 * 获取考试的内容及相应的题型
	 * 
	 * @param examIdString
	 * @return
	 */
	public TestInfoModel getTestInfoByTestID(String examIdString) {
		// Stays null on any failure, so a non-null result means the server answered with Status 0.
		TestInfoModel oTestInfoModel = null;
		String urlString = SysConfig.serverUrl + "getExam.do?" + "Token="
				+ SysConfig.userInfo.getUserToken() + "&ExamId=" + examIdString
				+ AbViewUtil.appTypeAndVER;
		urlString =UtilityCommon.urlSign(urlString);
		String result = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonObject = JsonHelper.getJson(result);
			if (jsonObject != null) {
				// This MessageModel is local, so the server's status and message never reach the
				// caller.
				MessageModel oMessageModel = new MessageModel();
				oMessageModel.setStatus(jsonObject.optInt("Status", -1));
				oMessageModel.setMessage(jsonObject.optString("Message"));
				if (oMessageModel.getStatus() == 0) {
					oTestInfoModel = new TestInfoModel();
					jsonObject = jsonObject.optJSONObject("Data");
					oTestInfoModel.setTestID(jsonObject.optString("ExamId"));
					// The three timestamps arrive as strings and are converted with
					// UtilityCommon.stringParseDate before being stored.
					oTestInfoModel.setBeginTime(UtilityCommon
							.stringParseDate(jsonObject.optString("BeginTime")));
					oTestInfoModel
							.setCurrentTime(UtilityCommon
									.stringParseDate(jsonObject
											.optString("CurrentTime")));
					oTestInfoModel.setEndTime(UtilityCommon
							.stringParseDate(jsonObject.optString("EndTime")));
					oTestInfoModel.setExamineeKnowed(jsonObject
							.optString("ExamineeKnowed"));
					oTestInfoModel.setPaperID(jsonObject.optInt("PaperId"));
					oTestInfoModel.setTestType(jsonObject.optString("ExamType"));
					JSONArray jsonArray = jsonObject.optJSONArray("Layouts");
					// setQuestionTypes is called only when Layouts holds at least one entry.
					if (jsonArray != null && jsonArray.length() > 0) {
						oTestInfoModel.setQuestionTypes(getTestQuestionTypesByJson(jsonArray));
					}
				}
			}
		}

		return oTestInfoModel;
	}

	/**
	 * 获取考试题型信息
	 * 
	 * @param jsonArray
	 * @return
	 */
	public List<TestQuestionTypeModel> getTestQuestionTypesByJson(
			JSONArray jsonArray) {
		// One model per Layouts entry, kept in the server's order, with each entry's questions
		// nested through getTestQuestionInfosByJson.
		List<TestQuestionTypeModel> oTestQuestionTypeModels = new ArrayList<TestQuestionTypeModel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			TestQuestionTypeModel oTestQuestionTypeModel = new TestQuestionTypeModel();
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// optInt gives 0 and optDouble gives NaN when a key is missing or not numeric, so
			// absent counts and values arrive as those.
			oTestQuestionTypeModel.setEveryQuestionSubQuestion(jsonObject
					.optInt("EveryQuestionSubQuestion"));
			oTestQuestionTypeModel.setEveryQuestionValue(jsonObject
					.optDouble("EveryQuestionValue"));
			oTestQuestionTypeModel
					.setExamLayoutID(jsonObject.optString("ExamLayoutID"));
			oTestQuestionTypeModel.setExamRequire(jsonObject.optString("ExamRequire"));
			oTestQuestionTypeModel.setQuestionAmount(jsonObject.optInt("QuestionAmount"));
			oTestQuestionTypeModel.setQuestionType(jsonObject.optInt("QuestionTypeType"));
			oTestQuestionTypeModel.setQuestionTypeID(jsonObject.optString("QuestionTypeID"));
			oTestQuestionTypeModel.setQuestionTypeName(jsonObject.optString("QuestionTypeName"));
			JSONArray questionArray = jsonObject.optJSONArray("Questions");
			// Questions are parsed only when the array is present and non-empty; otherwise
			// setQuestionInfos is not called for this section.
			if (questionArray!=null&&questionArray.length()>0) {
				oTestQuestionTypeModel.setQuestionInfos(getTestQuestionInfosByJson(questionArray));
			}
			oTestQuestionTypeModels.add(oTestQuestionTypeModel);
		}
		return oTestQuestionTypeModels;
	}
	
	/**
	 * 获取考试问题信息
	 * @param jsonArray
	 * @return
	 */
	public List<TestQuestionInfoModel> getTestQuestionInfosByJson(
			JSONArray jsonArray) {
		// One model per entry in the server's order. ExamQuestionId is kept as a string, the form
		// submitQuestionAnswer later posts back.
		List<TestQuestionInfoModel> oTestQuestionInfoModels = new ArrayList<TestQuestionInfoModel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			TestQuestionInfoModel oTestQuestionInfoModel = new TestQuestionInfoModel();
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			oTestQuestionInfoModel.setAnswer(jsonObject.optString("Answer"));
			oTestQuestionInfoModel
					.setAnswerTime(jsonObject.optInt("AnswerTime"));
			oTestQuestionInfoModel
					.setExamAnswer(jsonObject.optString("ExamAnswer"));
			oTestQuestionInfoModel
					.setExamAnswer(jsonObject.optString("ExamAnswer"));
			oTestQuestionInfoModel.setExamQuestionId(jsonObject
					.optString("ExamQuestionId"));
			oTestQuestionInfoModel.setQuestionId(jsonObject
					.optString("QuestionId"));
			oTestQuestionInfoModel.setQuestionParentSerial(jsonObject
					.optInt("QuestionParentSerial"));
			oTestQuestionInfoModel.setQuestionSerial(jsonObject
					.optInt("QuestionSerial"));
			oTestQuestionInfoModel.setQuestionValue(jsonObject
					.optDouble("QuestionValue"));
			// A missing or non-numeric Result gives -10 rather than optInt's usual 0, keeping it
			// apart from a 0 the server sends.
			oTestQuestionInfoModel.setResult(jsonObject.optInt("Result",-10));
			oTestQuestionInfoModel.setScore(jsonObject
					.optDouble("Score"));
			oTestQuestionInfoModels.add(oTestQuestionInfoModel);
		}
		return oTestQuestionInfoModels;
	}

	/**
	 * 提交题目答案
	 * 
	 * @param examQuestionID
	 * @param answerContent
	 * @param time
	 * @param messageModel
	 * @return
	 */
	public boolean submitQuestionAnswer(String examQuestionID,
			String answerContent, int time, MessageModel messageModel) {
		boolean result = false;
		String urlString = SysConfig.serverUrl + "doAnswer.do";
		HashMap<String, String> postData = new HashMap<String, String>();
		// Post keys are lowercase, while the sign string below uses capitalised names for the same
		// token, id, content and time.
		postData.put("token", SysConfig.userInfo.getUserToken());
		postData.put("examquestionid", examQuestionID);
		postData.put("time", String.valueOf(time));
		// The raw answer goes into the body before answerContent is reassigned to its URL-encoded
		// form for the sign; swapping these steps would post the encoded text.
		postData.put("content", answerContent);
		postData.put("app","1");
		postData.put("ver",AbViewUtil.getVersionName(AppApplication.appContext));
		answerContent = UtilityCommon.urlEncode(answerContent);
		// The sign string lists Token, ExamQuestionId, the encoded Content and Time in that order,
		// plus the AbViewUtil suffix; app and ver are posted but not part of it.
		String signString = "?Token=" + SysConfig.userInfo.getUserToken()
				+ "&ExamQuestionId=" + examQuestionID + "&Content="
				+ answerContent + "&Time=" + time + AbViewUtil.appTypeAndVER;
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

	/**
	 * 提交考试
	 * @param strExamId
	 * @param messageModel
	 * @return
	 */
	public boolean submitTest(String strExamId, MessageModel messageModel) {
		// True only when the hand-in reply carries Status 0; the server's message is left in
		// messageModel for the caller whenever the reply parses.
		boolean result = false;
		String urlString = SysConfig.serverUrl + "doHandIn.do?" +"Token="
				+ SysConfig.userInfo.getUserToken() + "&ExamId="+strExamId + AbViewUtil.appTypeAndVER;
		urlString =UtilityCommon.urlSign(urlString);
		String resultString = HttpCommon.doGet(urlString);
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
