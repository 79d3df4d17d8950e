/*
 * Fetches the lists shown before an exam starts: the available papers, the schools to choose from,
 * and the user's exams not yet handed in. Each method signs a GET URL with UtilityCommon.urlSign
 * and sends it through HttpCommon. It then copies Status and Message into the caller's
 * MessageModel and turns the Data array into a list. Each returns null, not an empty list, when
 * the request or parse fails, Status is not 0, or Data is empty. Callers therefore check for null
 * and read the MessageModel for the reason.
 */
package com.evvilio.degreeenglish.dao;

import android.text.TextUtils;

import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.JsonHelper;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.ChooseSchoolModel;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestPaperModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Des 该类主要是负责链接服务器，获取内部数据，通过解析json数据，生成model类
 *      ,返回给上一层页面调用
 */
public class TestPaperDao {
	/**
	 * 得到所有的试卷
	 * @param oMessageModel 
	 * 
	 * @return
	 */
	public List<TestPaperModel> getTestPapers(MessageModel oMessageModel) {
		// Remains null unless a non-empty Data array arrives with Status 0.
		List<TestPaperModel> oTestPaperModels = null;
		String urlString = SysConfig.serverUrl + "getPapers.do?" + "token="
				+ SysConfig.userInfo.getUserToken() + AbViewUtil.appTypeAndVER;
		urlString =UtilityCommon.urlSign(urlString);
		String resultString = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				// optInt gives 0 when Status is missing, so a reply without it is treated as
				// success and Data is read.
				oMessageModel.setStatus(jsonObject.optInt("Status"));
				oMessageModel.setMessage(jsonObject.optString("Message"));
				if (oMessageModel.getStatus() == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("Data");
					if (jsonArray != null && jsonArray.length() > 0) {
						oTestPaperModels = new ArrayList<TestPaperModel>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.optJSONObject(i);
							TestPaperModel oTestPaperModel = new TestPaperModel();
							// Numeric fields fall back to optInt's 0 and optDouble's NaN when
							// missing. PaperId stays a string, the form beginTest takes as
							// paperId.
							oTestPaperModel.setExamUsedTime(object
									.optInt("ExamUsedTime"));
							oTestPaperModel.setPaperDifficulty(object
									.optDouble("Difficulty"));
							oTestPaperModel.setPaperId(object
									.optString("PaperId"));
							oTestPaperModel.setPaperName(object
									.optString("PaperName"));
							oTestPaperModel.setPaperPoint(object
									.optInt("PaperPoint"));
							oTestPaperModels.add(oTestPaperModel);
						}
					}
				}
			}
		}
		return oTestPaperModels;
	}

	/**
	 * 得到所有的学校
	 * @param oMessageModel 
	 * 
	 * @return
	 */
	public List<ChooseSchoolModel> getSchoolPapers(MessageModel oMessageModel) {
		List<ChooseSchoolModel> oTestPaperModels = null;
		// No token is sent and the suffix is AbViewUtil.appTypeAndVERNo rather than appTypeAndVER,
		// so SysConfig.userInfo is not read here.
		String urlString = SysConfig.serverUrl + "getCompany.do?"+AbViewUtil.appTypeAndVERNo;
		urlString = UtilityCommon.urlSign(urlString);
		String resultString = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				oMessageModel.setStatus(jsonObject.optInt("Status"));
				oMessageModel.setMessage(jsonObject.optString("Message"));
				if (oMessageModel.getStatus() == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("Data");
					if (jsonArray != null && jsonArray.length() > 0) {
						oTestPaperModels = new ArrayList<ChooseSchoolModel>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.optJSONObject(i);
							ChooseSchoolModel oTestPaperModel = new ChooseSchoolModel();
							// Only the code and name are taken from each school entry.
							oTestPaperModel
									.setCompanyCode(object
											.optString("CompanyCode"));
							oTestPaperModel
									.setCompanyName(object
											.optString("CompanyName"));
							oTestPaperModels.add(oTestPaperModel);
						}
					}
				}
			}
		}
		return oTestPaperModels;
	}

	/**
	 * 得到所有未交卷的考试
	 * @param oMessageModel
	 * 
	 * @return
	 */
	public List<HashMap<String, Object>> getUnDoneTestPapers(MessageModel oMessageModel) {
		List<HashMap<String, Object>> oTestPaperModels = null;
		String urlString = SysConfig.serverUrl + "getMyUnHandInExams.do?" + "token="
				+ SysConfig.userInfo.getUserToken()+AbViewUtil.appTypeAndVER;
		urlString = UtilityCommon.urlSign(urlString);
		String resultString = HttpCommon.doGet(urlString);
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				oMessageModel.setStatus(jsonObject.optInt("Status"));
				oMessageModel.setMessage(jsonObject.optString("Message"));
				if (oMessageModel.getStatus() == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("Data");
					if (jsonArray != null && jsonArray.length() > 0) {
						// Entries are plain maps keyed by the JSON field names, with all five
						// values kept as strings; the times are not parsed into dates, unlike in
						// getTestInfoByTestID.
						oTestPaperModels = new ArrayList<HashMap<String,Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> oMap = new HashMap<String, Object>();
							JSONObject object = jsonArray.optJSONObject(i);
							// Entries that are not JSON objects are skipped, so the list can be
							// shorter than the Data array.
							if (object!=null) {
								oMap.put("ExamId", object.optString("ExamId"));
								oMap.put("ExamName", object.optString("ExamName"));
								oMap.put("BeginTime",object.optString("BeginTime"));
								oMap.put("EndTime", object.optString("EndTime"));
								oMap.put("CurrentTime", object.optString("CurrentTime"));
								oTestPaperModels.add(oMap);
							}
						}
					}
				}
			}
		}
		return oTestPaperModels;
	}
}
