/*
 * Describes a paper by string id, name, used time, total points and difficulty. Difficulty can be
 * set but has no getter.
 */
package com.evvilio.degreeenglish.model;

/**
 * 试卷。
 */
public class TestPaperModel {
	private String paperId;
	private String paperName;
	/**
	 * Used time and points are whole numbers, while difficulty is a double.
	 */
	private int examUsedTime;
	private int paperPoint;
	private double paperDifficulty;

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public int getExamUsedTime() {
		return examUsedTime;
	}

	public void setExamUsedTime(int examUsedTime) {
		this.examUsedTime = examUsedTime;
	}

	public int getPaperPoint() {
		return paperPoint;
	}

	public void setPaperPoint(int paperPoint) {
		this.paperPoint = paperPoint;
	}

	public void setPaperDifficulty(double paperDifficulty) {
		this.paperDifficulty = paperDifficulty;
	}

}
