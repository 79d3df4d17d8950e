/*
 * Holds one score record for a test: a numeric score ID, the test's string ID, an order number,
 * the total score, the objective-question score and the time the test was taken. It has no table
 * annotations, and no method relates score to objectiveQuestionScore.
 */
package com.evvilio.degreeenglish.model;

import java.util.Date;

public class UserScoreModel {
	private int scoreID;// ID

	private String testID;// 试卷标识
	private int scoreOrder; // 成绩序号

	private double score;// 学生成绩

	private double objectiveQuestionScore;

	/**
	 * Null until setTestTime is called.
	 */
	private Date testTime;// 考试时间

	public double getObjectiveQuestionScore() {
		return objectiveQuestionScore;
	}

	public void setObjectiveQuestionScore(double objectiveQuestionScore) {
		this.objectiveQuestionScore = objectiveQuestionScore;
	}

	public int getScoreID() {
		return scoreID;
	}

	public void setScoreID(int scoreID) {
		this.scoreID = scoreID;
	}

	public String getTestID() {
		return testID;
	}

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public Date getTestTime() {
		return testTime;
	}

	public void setTestTime(Date testTime) {
		this.testTime = testTime;
	}

	public int getScoreOrder() {
		return scoreOrder;
	}

	public void setScoreOrder(int scoreOrder) {
		this.scoreOrder = scoreOrder;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
