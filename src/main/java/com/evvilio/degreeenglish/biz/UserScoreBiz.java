/*
 * Static entry points for score data: ranking, one test's report and setting a question's score.
 * Each method hands its arguments unchanged to one shared data-access object and returns its
 * result as is, so any result, error or message handling comes from that object and the
 * MessageModel the caller passes in.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.dao.UserScoreDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestReportModel;
import com.evvilio.degreeenglish.model.UserScoreModel;

import java.util.List;

/**
 * 获取分数排行
 * 
 *
 */
public class UserScoreBiz {
	
	/**
	 * Created once when the class loads and shared by every call below, so it holds no per-call
	 * state.
	 */
	private static UserScoreDao oDao = new UserScoreDao();
	
	/**
	 * 获取分数排行
	 * @param messageModel
	 * @return
	 */
	public static List<UserScoreModel> getUserScoreModels(MessageModel messageModel){
		return oDao.getTopUserScore(messageModel);
	}
	
	/**
	 * 获取测评结果详细信息
	 * @param testID
	 * @param messageModel
	 * @return
	 */
	public static TestReportModel getUserReportByTestID(String testID,MessageModel messageModel){
		return oDao.getUserReportByTestID(testID, messageModel);
	}
	
	/**
	 * 修改分数
	 * @param questionID
	 * @param score
	 * @param messageModel
	 * @return
	 */
	public static boolean markUserScore(String questionID,double score,MessageModel messageModel){
		return oDao.markUserScore(questionID, score, messageModel);
	}

}
