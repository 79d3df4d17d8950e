/*
 * Fetches the signed-in user's exam scores, an exam report and subjective-question marks from the
 * remote service, mapping responses into models without storing anything locally. Each of the
 * three methods builds a URL with the token from SysConfig.userInfo, signs it, fetches it
 * synchronously, and copies Status and Message into the caller's MessageModel. Data is parsed only
 * when Status is 0, so SysConfig.userInfo must be set before any call.
 */
package com.evvilio.degreeenglish.dao;

import android.text.TextUtils;

import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.JsonHelper;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestInfoModel;
import com.evvilio.degreeenglish.model.TestReportModel;
import com.evvilio.degreeenglish.model.UserScoreModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserScoreDao {

    /**
     * Returns null rather than an empty list when the response is empty or unparsable, when Status
     * is non-zero, or when Data is missing or empty.
     */
    public List<UserScoreModel> getTopUserScore(MessageModel messageModel) {
        List<UserScoreModel> usml = null;
        String serviceUrl = SysConfig.serverUrl + "getMyScores.do?token=" + SysConfig.userInfo.getUserToken()
                + AbViewUtil.appTypeAndVER;
        // dir=0 is added only when the configured score order is 0; otherwise no dir parameter is
        // sent.
        if (SysConfig.configModel.getOrderScore() == 0)
            serviceUrl += "&dir=0";
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                if (messageModel.getStatus() == 0) {
                    JSONArray ja = oJson.optJSONArray("Data");
                    if (ja != null && ja.length() > 0) {
                        JSONObject joo;
                        usml = new ArrayList<UserScoreModel>();
                        for (int i = 0; i < ja.length(); i++) {
                            joo = ja.optJSONObject(i);
                            UserScoreModel usm = new UserScoreModel();
                            usm.setObjectiveQuestionScore(joo.optDouble("ObjectiveQuestionScore"));
                            // Score is also filled from ObjectiveQuestionScore, so the two fields
                            // always hold the same value.
                            usm.setScore(joo.optDouble("ObjectiveQuestionScore"));
                            // The rank is the 1-based position in the server's array, so the third
                            // entry gets 3; it follows whatever order the server returned.
                            usm.setScoreOrder(i + 1);
                            usm.setTestID(joo.optString("ExamId"));
                            // CreateDate is converted by UtilityCommon.stringParseDate.
                            usm.setTestTime(UtilityCommon.stringParseDate(joo.optString("CreateDate")));
                            usml.add(usm);
                        }
                    }
                }
            }
        }
        return usml;
    }

    /**
     * Returns null when the request fails, Status is non-zero or Data is missing. Missing numeric
     * fields become NaN through optDouble, and missing strings become "".
     */
    public TestReportModel getUserReportByTestID(String testID, MessageModel messageModel) {
        TestReportModel trm = null;
        JSONObject joo;
        String serviceUrl = SysConfig.serverUrl + "getExamReport.do?token=" + SysConfig.userInfo.getUserToken()
                + "&examId=" + testID
                + AbViewUtil.appTypeAndVER;
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                if (messageModel.getStatus() == 0) {
                    joo = oJson.optJSONObject("Data");
                    if (joo != null) {
                        trm = new TestReportModel();
                        TestInfoModel tim = new TestInfoModel();
                        trm.setAccuracyRate(joo.optString("AccuracyRate"));
                        trm.setAverageScore(joo.optString("AverageScore"));
                        trm.setDefeatRate(joo.optString("DefeatRate"));
                        trm.setDifficulty(joo.optString("Difficulty"));
                        trm.setEscapeTime(joo.optString("EscapeTime"));
                        trm.setObjectiveQuestionScore(joo.optDouble("ObjectiveQuestionScore"));
                        trm.setPaperPoint(joo.optDouble("PaperPoint"));
                        trm.setSubjectiveQuestionScore(joo.optDouble("SubjectiveQuestionScore"));
                        trm.setUsedTime(joo.optString("UsedTime"));
                        // The test info keeps the caller's testID and uses the report's Name as
                        // its test type.
                        tim.setTestID(testID);
                        tim.setTestType(joo.optString("Name"));
                        JSONArray ja = joo.optJSONArray("Layouts");
                        // Question types are parsed by TestInfoDao only when Layouts is non-empty;
                        // otherwise they stay unset.
                        if (ja != null && ja.length() > 0) {
                            TestInfoDao oDao = new TestInfoDao();
                            tim.setQuestionTypes(oDao.getTestQuestionTypesByJson(ja));
                        }
                        trm.setTestInfoModel(tim);
                    }
                }
            }
        }
        return trm;
    }

    /**
     * The score is appended with Java's default double formatting, so 5 is sent as "5.0". Returns
     * true only for Status 0.
     */
    public boolean markUserScore(String questionID, double questionScore, MessageModel messageModel) {
        boolean isMarked = false;
        String serviceUrl = SysConfig.serverUrl + "doExamSubjectiveQuestionScore.do?Token=" + SysConfig.userInfo.getUserToken()
                + "&ExamQuestionId=" + questionID + "&Score=" + questionScore
                + AbViewUtil.appTypeAndVER;
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                if (messageModel.getStatus() == 0) {
                    isMarked = true;
                }
            }
        }
        return isMarked;
    }

}
