/*
 * Reads and stores the answer selections of exam questions in the local QuestionSelectionInfo
 * table. Each method opens the database through SysConfig.dbHelper, does its work and closes it
 * again, so calls do not depend on each other's order.
 */
package com.evvilio.degreeenglish.dao;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.QuestionSelectionInfoModel;

import java.util.List;

/**
 * 考试问题的选项信息
 */
public class QuestionSelectionInfoDao extends AbDBDaoImpl<QuestionSelectionInfoModel> {

	public QuestionSelectionInfoDao() {
		super(SysConfig.dbHelper);
	}

	/**
	 * 根据考试问题ID获取选项列表
	 * 
	 * @param QuestionID
	 * @return
	 */
	public List<QuestionSelectionInfoModel> getSelectionsByQuestionID(String QuestionID) {
		startWritableDatabase(false);
		// Ascending SortNumber returns the selections in the order given by the server's
		// SortNumber values.
		String sql = "select * from QuestionSelectionInfo where QuestionID=? order by SortNumber asc";
		List<QuestionSelectionInfoModel> dataList = rawQuery(sql, new String[] { QuestionID },
				QuestionSelectionInfoModel.class);
		closeDatabase();
		return dataList;
	}

	/**
	 * 保存选项列表
	 * 
	 * @param dataList
	 * @return
	 */
	public boolean insertModels(List<QuestionSelectionInfoModel> dataList) {
		boolean result = false;
		startWritableDatabase(false);
		// A non-null result from insertList is taken as success; an exception or null leaves the
		// result false.
		if (insertList(dataList, false) != null) {
			result = true;
		}
		closeDatabase();
		return result;
	}
}
