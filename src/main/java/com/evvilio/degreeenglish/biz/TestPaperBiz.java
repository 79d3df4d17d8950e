/*
 * Passes paper queries to TestPaperDao and converts paper models into maps for list binding; the
 * unfinished-paper query already comes back from the DAO as maps.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.dao.TestPaperDao;
import com.evvilio.degreeenglish.model.ChooseSchoolModel;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestPaperModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestPaperBiz
{
	/**
	 * Public static, so other code can reach this DAO directly without going through these
	 * methods.
	 */
	public static TestPaperDao oDao = new TestPaperDao();

	public static List<TestPaperModel> getTestPapers(MessageModel messageModel)
	{
		return oDao.getTestPapers(messageModel);
	}

	public static List<ChooseSchoolModel> getSchoolPapers(MessageModel messageModel)
	{
		return oDao.getSchoolPapers(messageModel);
	}

	public static List<HashMap<String, Object>> getUnDoneTestPapers(MessageModel messageModel)
	{
		return oDao.getUnDoneTestPapers(messageModel);
	}

	public static List<HashMap<String, Object>> getTestPaperToHashMaps(List<TestPaperModel> dataList)
	{
		// Returns null for null or empty input; each map has the keys "PaperName", "PaperId",
		// "ExamUsedTime" and "PaperPoint", taken from the model's getters.
		List<HashMap<String, Object>> maps = null;
		if (dataList != null && dataList.size() > 0)
		{
			maps = new ArrayList<HashMap<String, Object>>();
			for (TestPaperModel model : dataList)
			{
				HashMap<String, Object> oMap = new HashMap<String, Object>();
				oMap.put("PaperName", model.getPaperName());
				oMap.put("PaperId", model.getPaperId());
				oMap.put("ExamUsedTime", model.getExamUsedTime());
				oMap.put("PaperPoint", model.getPaperPoint());
				maps.add(oMap);
			}
		}
		return maps;
	}
}
