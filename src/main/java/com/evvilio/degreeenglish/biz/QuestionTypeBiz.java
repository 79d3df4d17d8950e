/*
 * Provides question types, caching the DAO's non-empty list in DataCatch under "QuestionTypeList"
 * so later calls skip the DAO. It also maps each type to a HashMap for list binding.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.dao.QuestionTypeDao;
import com.evvilio.degreeenglish.model.QuestionTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionTypeBiz
{
	private static QuestionTypeDao oDao = new QuestionTypeDao();

	public static List<QuestionTypeModel> getTypeModels()
	{
		List<QuestionTypeModel> dataList;
		String catchName = "QuestionTypeList";
		dataList = DataCatch.getCatch(catchName);
		if (dataList == null || dataList.size() <= 0)
		{
			dataList = oDao.getTypeModels();
			// A null or empty DAO result is returned as is without caching, so a later call tries
			// the DAO again.
			if (dataList!=null&&dataList.size()>0)
			{
				DataCatch.addCatch(catchName, dataList);
			}
		}
		return dataList;
	}

	public static List<HashMap<String, Object>> getQuestionTypeToHashMap(List<QuestionTypeModel> questionTypeModels)
	{
		// Null or empty input gives null; each map has the keys "TypeID", "TypeName" and
		// "TypeNum", the last taken from getQuestionTypeType.
		List<HashMap<String, Object>> dataList = null;
		if (questionTypeModels != null && questionTypeModels.size() > 0)
		{
			dataList = new ArrayList<HashMap<String, Object>>();
			for (QuestionTypeModel model : questionTypeModels)
			{
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("TypeID", model.getQuestionTypeId());
				dataMap.put("TypeName", model.getQuestionTypeName());
				dataMap.put("TypeNum", model.getQuestionTypeType());
				dataList.add(dataMap);
			}
		}
		return dataList;
	}
}
