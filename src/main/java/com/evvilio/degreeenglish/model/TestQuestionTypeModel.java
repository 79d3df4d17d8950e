/*
 * Describes one question type within an exam template, linked by examLayoutID and questionTypeID.
 * It records the type's name, numeric type, requirement text, question count, sub-questions per
 * question and score per question. The questions themselves are a list of TestQuestionInfoModel
 * set through setQuestionInfos. There are no table annotations, and no method computes totals or
 * checks that the list size matches questionAmount.
 */
package com.evvilio.degreeenglish.model;

import java.util.List;

public class TestQuestionTypeModel {
	private String examLayoutID;// 模板ID

	private String questionTypeID;// 题型ID

	private String questionTypeName;// 题型名称

	private int questionType;// 题型类型

	private String examRequire; // 题型要求

	private int questionAmount; // 试题数量

	private int everyQuestionSubQuestion; // 每题小题

	/**
	 * Held as a double, so a per-question score can be fractional. Nothing here multiplies it by
	 * questionAmount.
	 */
	private double everyQuestionValue;// 试题分值

	/**
	 * Null until setQuestionInfos is called; the getter returns the same list reference that was
	 * set.
	 */
	private List<TestQuestionInfoModel> questionInfos;

	public String getExamLayoutID() {
		return examLayoutID;
	}

	public void setExamLayoutID(String examLayoutID) {
		this.examLayoutID = examLayoutID;
	}

	public String getQuestionTypeID() {
		return questionTypeID;
	}

	public void setQuestionTypeID(String questionTypeID) {
		this.questionTypeID = questionTypeID;
	}

	public String getQuestionTypeName() {
		return questionTypeName;
	}

	public void setQuestionTypeName(String questionTypeName) {
		this.questionTypeName = questionTypeName;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public String getExamRequire() {
		return examRequire;
	}

	public void setExamRequire(String examRequire) {
		this.examRequire = examRequire;
	}

	public int getQuestionAmount() {
		return questionAmount;
	}

	public void setQuestionAmount(int questionAmount) {
		this.questionAmount = questionAmount;
	}

	public int getEveryQuestionSubQuestion() {
		return everyQuestionSubQuestion;
	}

	public void setEveryQuestionSubQuestion(int everyQuestionSubQuestion) {
		this.everyQuestionSubQuestion = everyQuestionSubQuestion;
	}

	public double getEveryQuestionValue() {
		return everyQuestionValue;
	}

	public void setEveryQuestionValue(double everyQuestionValue) {
		this.everyQuestionValue = everyQuestionValue;
	}

	public List<TestQuestionInfoModel> getQuestionInfos() {
		return questionInfos;
	}

	public void setQuestionInfos(List<TestQuestionInfoModel> questionInfos) {
		this.questionInfos = questionInfos;
	}

}
