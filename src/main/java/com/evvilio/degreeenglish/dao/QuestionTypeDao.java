/*
 * Downloads the list of question types from the server, sending neither a token nor a local cache
 * lookup. The URL is signed and fetched with GET, and an object in the reply is treated as success
 * only when its Status is 0. Each Data entry becomes a QuestionTypeModel with its category, ID,
 * name, type and requirement text, and a failure message is shown as a toast.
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
import com.evvilio.degreeenglish.model.QuestionTypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试类型获取
 */
public class QuestionTypeDao {

	public List<QuestionTypeModel> getTypeModels() {
		// Returns null when the request fails, the reply is not JSON, Status is not 0, or Data is
		// empty.
		List<QuestionTypeModel> dataList = null;
		// The URL already ends with "?", so the appTypeAndVERNo variant is appended directly after
		// it.
		String urlString = SysConfig.serverUrl + "getQuestionTypes.do?" + AbViewUtil.appTypeAndVERNo;
		String resultString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				MessageModel messageModel = new MessageModel();
				// A missing Status defaults to -1, so it is handled as a failure.
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {// 操作成功
					JSONArray dataArray = jsonObject.optJSONArray("Data");
					if (dataArray != null && dataArray.length() > 0) {
						dataList = new ArrayList<QuestionTypeModel>();
						for (int i = 0; i < dataArray.length(); i++) {
							QuestionTypeModel questionType = new QuestionTypeModel();
							JSONObject dataObject = dataArray.optJSONObject(i);
							// Missing numeric fields become 0 and missing strings become empty
							// strings.
							questionType.setQuestionTypeCategory(dataObject.optInt("QuestionTypeCategory"));
							questionType.setQuestionTypeId(dataObject.optString("QuestionTypeId"));
							questionType.setQuestionTypeName(dataObject.optString("QuestionTypeName"));
							questionType.setQuestionTypeType(dataObject.optInt("QuestionTypeType"));
							questionType.setQuestionTypeRequire(dataObject.optString("QuestionTypeRequire"));
							dataList.add(questionType);
						}
					}
				} else {// 操作失败
					// The error is only toasted; the caller just sees null.
					if (!TextUtils.isEmpty(messageModel.getMessage())) {
						AppApplication.toaskMessage(messageModel.getMessage());
					}
				}
			}
		}
		return dataList;
	}
}
