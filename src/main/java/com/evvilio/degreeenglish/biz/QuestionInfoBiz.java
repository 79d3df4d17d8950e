/*
 * Passes question operations to QuestionInfoDao and adds two helpers. One looks up the question
 * ids for a type in a cached favourite/error list. The other turns question type summaries into
 * maps for list binding.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.dao.QuestionInfoDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.QuestionFavErrInfoModel;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionInfoBiz
{
	private static QuestionInfoDao oDao = new QuestionInfoDao();

	public static List<String> getQuestionIdByTypeID(String typeID)
	{
		return oDao.getQuestionIdByTypeID(typeID);
	}

	public static QuestionInfoModel getQuestionInfoByID(String questionID)
	{
		return oDao.getQuestionInfoByID(questionID);
	}

	public static boolean favQuestion(String questionID, boolean isDelete, MessageModel messageModel)
	{
		return oDao.favQuestion(questionID, isDelete, messageModel);
	}

	public static boolean addQuestionNote(String questionID, String note, MessageModel messageModel)
	{
		return oDao.addQuestionNote(questionID, note, messageModel);
	}

	public static List<TestQuestionTypeModel> getQuestionFavErrInfoModel(int getType, MessageModel messageModel)
	{
		return oDao.getQuestionFavErrInfoModel(getType, messageModel);
	}

	public static List<String> getQuestionFavErrInfoModelByType(int getType, int typeID)
	{
		List<String> questionID = null;
		// The cache name includes getType, so getType 2 reads "QuestionFavErrInfo-2". This method
		// only reads that entry and never fills it, so it returns null until some other code has
		// stored a list there.
		String catchName = "QuestionFavErrInfo-" + getType;
		List<QuestionFavErrInfoModel> dataList = DataCatch.getCatch(catchName);
		if (dataList != null && dataList.size() > 0)
		{
			// The loop has no break, so if several entries share typeID the last one's ids win; no
			// match leaves the result null.
			for (QuestionFavErrInfoModel questionFavErrInfoModel : dataList)
			{
				if (questionFavErrInfoModel.getQuestionType() == typeID)
				{
					questionID = questionFavErrInfoModel.getQuestion();
				}
			}
		}
		return questionID;
	}

	public static List<HashMap<String, Object>> getQuestionFavErrInfoToHashMap(List<TestQuestionTypeModel> dataList)
	{
		// Returns null for null or empty input.
		List<HashMap<String, Object>> hashMaps = null;
		if (dataList != null && dataList.size() > 0)
		{
			hashMaps = new ArrayList<HashMap<String, Object>>();
			for (TestQuestionTypeModel model : dataList)
			{
				HashMap<String, Object> oMap = new HashMap<String, Object>();
				oMap.put("type", model.getQuestionType());
				oMap.put("typename", model.getQuestionTypeName());
				// The count is shown with the suffix "道", so an amount of 12 becomes "12道".
				oMap.put("typecount", model.getQuestionAmount() + "道");
				hashMaps.add(oMap);
			}
		}
		return hashMaps;
	}

	public static List<TestQuestionTypeModel> getQuestionTypeByErrorOrSubjective(String testID, int mode, MessageModel messageModel)
	{
		return oDao.getQuestionTypeByErrorOrSubjective(testID, mode, messageModel);
	}
}
