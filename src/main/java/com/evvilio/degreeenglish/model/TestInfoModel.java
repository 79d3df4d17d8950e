/*
 * Carries one test sitting: its ids, the test name, the examineeKnowed text, four Date values and
 * the list of question-type sections. Start, current and end times and the used time all share the
 * Date type. testID, paperID and examineeKnowed can only be set here.
 */
package com.evvilio.degreeenglish.model;

import java.util.Date;
import java.util.List;

/**
 * 一次考试的信息（不存数据库，经 DataCatch 传递）。
 */
public class TestInfoModel {
	private String testID;
	private String testType; // 考试名称
	/**
	 * paperID is an int here, while TestPaperModel keeps paperId as a String.
	 */
	private int paperID;
	private String examineeKnowed;
	private Date beginTime;
	private Date currentTime;
	private Date endTime;
	private Date useTime; // 已用时
	/**
	 * The getter returns the stored list itself, so changes made through it affect this object.
	 */
	private List<TestQuestionTypeModel> questionTypes;

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public void setPaperID(int paperID) {
		this.paperID = paperID;
	}

	public void setExamineeKnowed(String examineeKnowed) {
		this.examineeKnowed = examineeKnowed;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getUseTime() {
		return useTime;
	}

	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}

	public List<TestQuestionTypeModel> getQuestionTypes() {
		return questionTypes;
	}

	public void setQuestionTypes(List<TestQuestionTypeModel> questionTypes) {
		this.questionTypes = questionTypes;
	}

}
