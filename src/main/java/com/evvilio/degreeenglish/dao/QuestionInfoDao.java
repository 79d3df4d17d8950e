/*
 * Fetches exam questions from the server and keeps question details and their selections in the
 * local database. Each server call builds a URL from SysConfig.serverUrl, adds the user token when
 * one exists, and sends a GET or POST. It then reads a JSON reply whose Status, Message and Data
 * fields are handled the same way every time, with only Status 0 taken as success.
 * getQuestionInfoByID checks the local table first and, on a miss, downloads the question and
 * inserts it together with its selections through QuestionSelectionInfoDao. The favorite, note and
 * list methods report the server's status through a MessageModel the caller passes in.
 */
package com.evvilio.degreeenglish.dao;

import android.text.TextUtils;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.evvilio.degreeenglish.app.AppApplication;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.JsonHelper;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.QuestionSelectionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试问题信息
 */
public class QuestionInfoDao extends AbDBDaoImpl<QuestionInfoModel> {

	public QuestionInfoDao() {
		super(SysConfig.dbHelper);
	}

	/**
	 * 获取问题列表
	 * 
	 * @param typeID
	 * @return
	 */
	public List<String> getQuestionIdByTypeID(String typeID) {
		// Stays null when the body is empty or unparsable, Status is not 0, or Data is missing or
		// empty, so callers get null rather than an empty list.
		List<String> dataList = null;
		String urlString = SysConfig.serverUrl + "getNextQuestion.do?QuestionTypeId=" + typeID
				+ AbViewUtil.appTypeAndVER;
		// The token is optional here; without a logged-in user the request is sent anonymously.
		if (SysConfig.userInfo != null) {
			urlString += "&Token=" + SysConfig.userInfo.getUserToken();
		}
		String resultString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				MessageModel messageModel = new MessageModel();
				// A missing Status falls back to -1, so a reply without it counts as a failure.
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {// 操作成功
					JSONArray dataArray = jsonObject.optJSONArray("Data");
					if (dataArray != null && dataArray.length() > 0) {
						dataList = new ArrayList<String>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject object = dataArray.optJSONObject(i);
							// A missing QuestionId becomes an empty string and is still added to
							// the list.
							String dataString = object.optString("QuestionId");
							dataList.add(dataString);
						}
					}
				} else {// 操作失败
					// Failures are shown as a toast and not returned; an empty message shows
					// nothing.
					if (!TextUtils.isEmpty(messageModel.getMessage())) {
						AppApplication.toaskMessage(messageModel.getMessage());
					}
				}
			}
		}
		return dataList;
	}

	/**
	 * 获取问题详细信息
	 * 
	 * @param questionID
	 * @return
	 */
	public QuestionInfoModel getQuestionInfoByID(String questionID) {
		QuestionInfoModel questionInfoModel = null;

		QuestionSelectionInfoDao questionSelectionInfoDao = new QuestionSelectionInfoDao();
		// The database opened here stays open through the local lookup and the server path until
		// closeDatabase below, which every branch reaches.
		startWritableDatabase(false);
		// Only the first matching row is used if the table holds more than one row for the ID.
		List<QuestionInfoModel> dbList = queryList("QuestionID=?", new String[] { questionID });
		if (dbList != null && dbList.size() > 0) {// 本地数据库已存在该问题
			questionInfoModel = dbList.get(0);
			// 如果是选择题，则需要获取选项信息
			if (questionInfoModel.getQuestionType() == 0 || questionInfoModel.getQuestionType() == 1
					|| questionInfoModel.getQuestionType() == 2) {
				// Question types 0, 1 and 2 keep their selections in a separate table, so they are
				// read back by question ID in SortNumber order.
				questionInfoModel.setSelections(questionSelectionInfoDao
						.getSelectionsByQuestionID(questionInfoModel.getQuestionId()));
			}
		} else {// 该问题不是本地数据库，则需要从服务器获取
			String urlString = SysConfig.serverUrl + "getQuestion.do?QuestionId=" + questionID
					+ AbViewUtil.appTypeAndVER;
			if (SysConfig.userInfo != null) {
				urlString += "&Token=" + SysConfig.userInfo.getUserToken();
			}
			// The cache missed, so the question is downloaded and built from the reply's Data
			// object.
			String resultString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
			if (!TextUtils.isEmpty(resultString)) {
				JSONObject jsonObject = JsonHelper.getJson(resultString);
				if (jsonObject != null) {
					MessageModel messageModel = new MessageModel();
					messageModel.setStatus(jsonObject.optInt("Status", -1));
					messageModel.setMessage(jsonObject.optString("Message"));
					if (messageModel.getStatus() == 0) {// 操作成功
						JSONObject dataJsonObject = jsonObject.optJSONObject("Data");
						if (dataJsonObject != null) {
							questionInfoModel = new QuestionInfoModel();
							questionInfoModel.setAnswer(dataJsonObject.optString("Answer"));
							questionInfoModel.setNote(dataJsonObject.optString("Note"));
							questionInfoModel.setQuestionAnalyse(dataJsonObject.optString("QuestionAnalyse"));
							// The server sends line breaks as a backslash followed by n; for
							// example the text "A\nB", with a literal backslash, becomes "A", a
							// real newline, then "B".
							questionInfoModel.setQuestionContent(dataJsonObject.optString("QuestionContent", "").replace(
									"\\n", "\n"));
							questionInfoModel.setQuestionId(dataJsonObject.optString("QuestionId"));
							questionInfoModel.setQuestionParentContent(dataJsonObject.optString(
									"QuestionParentContent", "").replace("\\n", "\n"));
							questionInfoModel.setQuestionParentId(dataJsonObject.optString("QuestionParentId"));
							questionInfoModel.setQuestionParentSerial(dataJsonObject.optString("QuestionParentSerial"));
							// The server's QuestionParentRemark and QuestionRemark fields fill the
							// translate properties.
							questionInfoModel.setQuestionParentTranslate(dataJsonObject
									.optString("QuestionParentRemark"));
							questionInfoModel.setQuestionSerial(dataJsonObject.optString("QuestionSerial"));
							questionInfoModel.setQuestionTranslate(dataJsonObject.optString("QuestionRemark"));
							// QuestionTypeType decides below whether selections are read from this
							// reply.
							questionInfoModel.setQuestionType(dataJsonObject.optInt("QuestionTypeType"));
							questionInfoModel.setQuestionTypeID(dataJsonObject.optString("QuestionTypeId"));
							// 新问题，存储到本地
							if (!TextUtils.isEmpty(questionInfoModel.getQuestionId())) {
								insert(questionInfoModel);
							} else {
								questionInfoModel = null;
							}
							// QuestionInfoModel中没有选项，需要单独处理
							if (questionInfoModel != null && (questionInfoModel.getQuestionType() == 0 || questionInfoModel.getQuestionType() == 1 || questionInfoModel.getQuestionType() == 2)) {

								// Selections come in the same reply and are tagged with the parent
								// question ID, so a later cache hit can load them through
								// getSelectionsByQuestionID.
								JSONArray selectionArray = dataJsonObject.optJSONArray("Selections");

								if (selectionArray != null && selectionArray.length() > 0) {
									List<QuestionSelectionInfoModel> selectionInfoModels = new ArrayList<QuestionSelectionInfoModel>();
									for (int i = 0; i < selectionArray.length(); i++) {
										JSONObject object = selectionArray.optJSONObject(i);
										QuestionSelectionInfoModel questionSelectionInfoModel = new QuestionSelectionInfoModel();
										questionSelectionInfoModel.setQuestionID(questionInfoModel.getQuestionId());
										questionSelectionInfoModel.setSelectionContent(object
												.optString("SelectionContent"));
										questionSelectionInfoModel.setSelectionTitle(object.optString("SelectionTitle"));
										questionSelectionInfoModel.setSortNumber(object.optInt("SortNumber"));
										selectionInfoModels.add(questionSelectionInfoModel);
									}
									questionInfoModel.setSelections(selectionInfoModels);
									// Selections are saved after the question row; a missing or
									// empty Selections array leaves the selections unset and saves
									// nothing.
									questionSelectionInfoDao.insertModels(selectionInfoModels);
								}
							}
						}
					} else {// 操作失败
						if (!TextUtils.isEmpty(messageModel.getMessage())) {
							AppApplication.toaskMessage(messageModel.getMessage());
						}
					}
				}
			}
		}
		closeDatabase();
		return questionInfoModel;
	}

	/**
	 * 收藏问题
	 * 
	 * @param questionID
	 * @param isDelete
	 * @param messageModel
	 * @return
	 */
	public boolean favQuestion(String questionID, boolean isDelete, MessageModel messageModel) {
		// SysConfig.userInfo is read without a null check, so a logged-in user is required.
		String urlString = SysConfig.serverUrl + "doFavorite.do?Token=" + SysConfig.userInfo.getUserToken()
				+ "&QuestionId=" + questionID + AbViewUtil.appTypeAndVER;

		if (isDelete) {
			// delete=1 asks the server to remove the favorite instead of adding it.
			urlString += "&delete=1";
		}
		boolean result = false;
		String resultString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				// The caller's messageModel is filled only when a JSON reply arrives; otherwise it
				// is left as passed and false is returned.
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {// 操作成功
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 保存笔记
	 * 
	 * @param questionID
	 * @param note
	 * @param messageModel
	 * @return
	 */
	public boolean addQuestionNote(String questionID, String note, MessageModel messageModel) {
		String urlString = SysConfig.serverUrl + "doNote.do";
		boolean result = false;
		HashMap<String, String> postData = new HashMap<String, String>();
		// The fields go in the POST body, and the signature below is computed separately because
		// urlSign is not used on this path.
		postData.put("token", SysConfig.userInfo.getUserToken());
		postData.put("questionid", questionID);
		postData.put("note", note);
		postData.put("app", "1");
		postData.put("ver", AbViewUtil.getVersionName(AppApplication.appContext));

		// The signed string repeats the token, question ID and URL-encoded note in query form,
		// followed by AbViewUtil.appTypeAndVER; the posted note itself stays unencoded.
		String signString = "?token=" + SysConfig.userInfo.getUserToken() + "&questionid=" + questionID + "&note="
				+ UtilityCommon.urlEncode(note) + AbViewUtil.appTypeAndVER;
		String mdSignString = UtilityCommon.getUrlSignMD5(signString);
		postData.put("sign", mdSignString);

		String resultString = HttpCommon.doPost(urlString, postData);
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {// 操作成功
					result = true;
					// The local copy is updated only after the server accepts the note, and only
					// if the question is already cached; otherwise the method still returns true.
					startWritableDatabase(false);
					List<QuestionInfoModel> dbList = queryList("QuestionID=?", new String[] { questionID });
					if (dbList != null && dbList.size() > 0) {// 本地数据库已存在该问题
						QuestionInfoModel questionInfoModel = dbList.get(0);
						questionInfoModel.setNote(note);

						update(questionInfoModel);
					}

					closeDatabase();

				}
			}
		}
		return result;
	}

	/**
	 * 获取收藏错误问题信息
	 * 
	 * @param getType
	 *            1-错题集，其他-收藏集
	 * @param messageModel
	 * @return
	 */
	public List<TestQuestionTypeModel> getQuestionFavErrInfoModel(int getType, MessageModel messageModel) {
		// Stays null on any failure or empty Data; nothing is toasted here, so callers read
		// messageModel instead.
		List<TestQuestionTypeModel> dataList = null;
		String urlString = SysConfig.serverUrl + "getMyQuestions.do?token=" + SysConfig.userInfo.getUserToken()
				+ AbViewUtil.appTypeAndVER;

		if (getType == 1) {// 错题集
			// Error mode passes the error count setting from SysConfig.configModel as Times.
			urlString = urlString + "&Mode=error&Times=" + SysConfig.configModel.getErrNum();

			// With NoAnswer set to 1 the request asks for unanswered questions to count as errors.
			if (SysConfig.configModel.getNoAnswer() == 1) {// 未做题计为错题
				urlString += "&noansweraserror=1";
			}
		} else {// 收藏集
			// Any getType other than 1 selects the favorites set.
			urlString += "&Mode=favorite";
		}

		String resultString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {// 操作成功
					JSONArray dataArray = jsonObject.optJSONArray("Data");
					if (dataArray != null && dataArray.length() > 0) {
						dataList = new ArrayList<TestQuestionTypeModel>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataJsonObject = dataArray.optJSONObject(i);
							TestQuestionTypeModel questionType = new TestQuestionTypeModel();
							questionType.setQuestionAmount(dataJsonObject.optInt("QuestionCount"));
							questionType.setQuestionTypeName(dataJsonObject.optString("QuestionTypeName"));
							// This reply labels the type as QuestionTypeType, unlike the exam
							// reply below, which uses QuestionType.
							questionType.setQuestionType(dataJsonObject.optInt("QuestionTypeType"));
							questionType.setExamRequire(dataJsonObject.optString("QuestionTypeRequire"));
							JSONArray questionIDArray = dataJsonObject.optJSONArray("Questions");
							if (questionIDArray != null && questionIDArray.length() > 0) {
								List<TestQuestionInfoModel> questionIDList = new ArrayList<TestQuestionInfoModel>();
								for (int j = 0; j < questionIDArray.length(); j++) {
									TestQuestionInfoModel questionInfoModel = new TestQuestionInfoModel();
									questionInfoModel.setExamAnswer(questionIDArray.optJSONObject(j).optString(
											"ExamAnswer"));
									questionInfoModel.setQuestionId(questionIDArray.optJSONObject(j).optString(
											"QuestionId"));
									// This reply has no separate exam question ID, so the question
									// ID fills that field too.
									questionInfoModel.setExamQuestionId(questionInfoModel.getQuestionId());
									questionIDList.add(questionInfoModel);
								}
								questionType.setQuestionInfos(questionIDList);
							}
							dataList.add(questionType);
						}
					}
				}
			}
		}
		return dataList;
	}

	/**
	 * 获取考试中的错题/主观题问题
	 * 
	 * @param testID
	 *            考试ID
	 * @param mode
	 *            1-获取错题，其他-获取主观题
	 * @param messageModel
	 * @return
	 */
	public List<TestQuestionTypeModel> getQuestionTypeByErrorOrSubjective(String testID, int mode,
			MessageModel messageModel) {
		List<TestQuestionTypeModel> dataList = null;

		String urlString = SysConfig.serverUrl + "getExamSpecialQuestions.do?token=" + SysConfig.userInfo.getUserToken()
				+ "&ExamId=" + testID + AbViewUtil.appTypeAndVER;

		// Mode 1 asks for the exam's wrong answers; any other value asks for its subjective
		// questions.
		if (mode == 1) {// 错题
			urlString += "&Mode=Error";
		} else {// 主观题
			urlString += "&Mode=Subjective";
		}

		String resultString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
		if (!TextUtils.isEmpty(resultString)) {
			JSONObject jsonObject = JsonHelper.getJson(resultString);
			if (jsonObject != null) {
				messageModel.setStatus(jsonObject.optInt("Status", -1));
				messageModel.setMessage(jsonObject.optString("Message"));
				if (messageModel.getStatus() == 0) {// 操作成功
					JSONArray dataArray = jsonObject.optJSONArray("Data");
					if (dataArray != null && dataArray.length() > 0) {
						dataList = new ArrayList<TestQuestionTypeModel>();
						for (int j = 0; j < dataArray.length(); j++) {
							JSONObject typeObject = dataArray.optJSONObject(j);
							TestQuestionTypeModel model = new TestQuestionTypeModel();
							model.setQuestionAmount(typeObject.optInt("QuestionCount"));
							model.setQuestionTypeName(typeObject.optString("QuestionTypeName"));
							// Here the type is read from QuestionType rather than
							// QuestionTypeType.
							model.setQuestionType(typeObject.optInt("QuestionType"));
							model.setExamRequire(typeObject.optString("QuestionTypeRequire"));

							JSONArray infoArray = typeObject.optJSONArray("Questions");
							if (infoArray != null && infoArray.length() > 0) {
								List<TestQuestionInfoModel> questionIDList = new ArrayList<TestQuestionInfoModel>();
								for (int i = 0; i < infoArray.length(); i++) {
									JSONObject dataObject = infoArray.optJSONObject(i);
									TestQuestionInfoModel questionInfoModel = new TestQuestionInfoModel();
									questionInfoModel.setExamAnswer(dataObject.optString("ExamAnswer"));
									questionInfoModel.setQuestionId(dataObject.optString("QuestionId"));
									questionInfoModel.setExamQuestionId(dataObject.optString("ExamQuestionId"));
									// optDouble gives NaN when QuestionValue or Score is missing,
									// while the optInt serials below give 0.
									questionInfoModel.setQuestionValue(dataObject.optDouble("QuestionValue"));
									questionInfoModel.setScore(dataObject.optDouble("Score"));
									questionInfoModel.setQuestionSerial(dataObject.optInt("QuestionSerial"));
									questionInfoModel.setQuestionParentSerial(dataObject.optInt("QuestionParentSerial"));
									questionInfoModel.setLastQuestionSerial(dataObject.optInt("LastQuestionSerial"));

									questionIDList.add(questionInfoModel);
								}
								model.setQuestionInfos(questionIDList);
							}
							dataList.add(model);
						}
					}
				}
			}
		}
		return dataList;
	}
}
