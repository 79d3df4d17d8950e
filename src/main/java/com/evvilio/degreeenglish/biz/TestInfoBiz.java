/*
 * Passes test operations straight to TestInfoDao: starting a test from a mode, paper id and time
 * mode; fetching a test by id; submitting a single answer with its time value; and submitting a
 * whole test. Nothing is cached or checked here.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.dao.TestInfoDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestInfoModel;

public class TestInfoBiz
{
	private static TestInfoDao oDao = new TestInfoDao();

	public static String beginTest(int mode, String paperID, int timeMode, MessageModel messageModel)
	{
		return oDao.beginTest(mode,paperID,timeMode,messageModel);
	}

	public static TestInfoModel getTestInfoByTestID(String testID)
	{
		return oDao.getTestInfoByTestID(testID);
	}

	public static boolean submitQuestionAnswer(String examQuestionID,String answerContent,int time, MessageModel messageModel)
	{
		return oDao.submitQuestionAnswer(examQuestionID,answerContent,time,messageModel);
	}

	public static boolean submitTest(String testID, MessageModel messageModel)
	{
		return oDao.submitTest(testID,messageModel);
	}
}
