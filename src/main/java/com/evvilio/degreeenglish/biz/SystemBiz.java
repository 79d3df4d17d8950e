/*
 * Passes system requests (SMS sending, feedback and satisfaction submissions) to SystemDao, and
 * serves the version record from DataCatch once it has been loaded.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.dao.SystemDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.SystemVersionModel;

public class SystemBiz
{
	public static SystemDao oDao = new SystemDao();

	public static boolean sendPhoneSMS(String phone)
	{

		return oDao.sendPhoneSMS(phone);
	}

	public static SystemVersionModel getSystemVersion()
	{
		String catchName = "versionModel";
		SystemVersionModel model = DataCatch.getCatch(catchName);
		if (model == null)
		{
			model = oDao.getSystemVersion();
			// Only a non-null result is cached; nothing in this class removes the "versionModel"
			// entry, so once stored it is returned without asking the DAO again.
			if (model != null)
			{
				DataCatch.addCatch(catchName, model);
			}
		}
		return model;
	}

	public static boolean submitQuestion(String title,String content,int version, MessageModel messageModel)
	{
		return oDao.submitQuestion(title, content,version,messageModel);
	}

	public static boolean userSatisfaction(int score,String Reason, int version, MessageModel messageModel)
	{
		 return oDao.userSatisfaction(score, Reason,version,messageModel);
	}
}
