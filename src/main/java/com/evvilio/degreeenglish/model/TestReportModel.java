/*
 * Gathers the results of one test. It holds a TestInfoModel reference, the paper point and the
 * subjective and objective scores as doubles, and the used time, escape time, accuracy rate,
 * average score, defeat rate and difficulty as strings. Because the rates and times are stored as
 * strings, no method here computes, formats or parses them.
 */
package com.evvilio.degreeenglish.model;

public class TestReportModel {
	private TestInfoModel testInfoModel;

	/**
	 * The scores are doubles and default to 0.0, so a report built without setting them holds zero
	 * rather than null.
	 */
	private double paperPoint;
	private double subjectiveQuestionScore;
	private double objectiveQuestionScore;
	/**
	 * These text values are null until their setters run.
	 */
	private String usedTime;
	private String escapeTime;
	private String accuracyRate;
	private String averageScore;
	private String defeatRate;
	private String difficulty;
	
	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getEscapeTime() {
		return escapeTime;
	}

	public void setEscapeTime(String escapeTime) {
		this.escapeTime = escapeTime;
	}

	public double getPaperPoint() {
		return paperPoint;
	}

	public void setPaperPoint(double paperPoint) {
		this.paperPoint = paperPoint;
	}

	public double getSubjectiveQuestionScore() {
		return subjectiveQuestionScore;
	}

	public void setSubjectiveQuestionScore(double subjectiveQuestionScore) {
		this.subjectiveQuestionScore = subjectiveQuestionScore;
	}

	public double getObjectiveQuestionScore() {
		return objectiveQuestionScore;
	}

	public void setObjectiveQuestionScore(double objectiveQuestionScore) {
		this.objectiveQuestionScore = objectiveQuestionScore;
	}

	public String getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(String usedTime) {
		this.usedTime = usedTime;
	}

	public String getAccuracyRate() {
		return accuracyRate;
	}

	public void setAccuracyRate(String accuracyRate) {
		this.accuracyRate = accuracyRate;
	}

	public String getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(String averageScore) {
		this.averageScore = averageScore;
	}

	public String getDefeatRate() {
		return defeatRate;
	}

	public void setDefeatRate(String defeatRate) {
		this.defeatRate = defeatRate;
	}

	public TestInfoModel getTestInfoModel() {
		return testInfoModel;
	}

	public void setTestInfoModel(TestInfoModel testInfoModel) {
		this.testInfoModel = testInfoModel;
	}

}
