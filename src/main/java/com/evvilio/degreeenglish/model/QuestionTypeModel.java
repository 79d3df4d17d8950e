/*
 * Describes a question type by string id, name and requirement text, plus two integer codes. The
 * category code can be set but has no getter.
 */
package com.evvilio.degreeenglish.model;

/**
 * 题型。
 */
public class QuestionTypeModel {
	/**
	 * The id is a string, unlike the two integer codes below.
	 */
	private String questionTypeId;
	private String questionTypeName;
	private String questionTypeRequire;
	/**
	 * Integer type code read through getQuestionTypeType. It defaults to 0 until set.
	 */
	private int questionTypeType;
	private int questionTypeCategory;

	public String getQuestionTypeId() {
		return questionTypeId;
	}

	public void setQuestionTypeId(String questionTypeId) {
		this.questionTypeId = questionTypeId;
	}

	public String getQuestionTypeName() {
		return questionTypeName;
	}

	public void setQuestionTypeName(String questionTypeName) {
		this.questionTypeName = questionTypeName;
	}

	public String getQuestionTypeRequire() {
		return questionTypeRequire;
	}

	public void setQuestionTypeRequire(String questionTypeRequire) {
		this.questionTypeRequire = questionTypeRequire;
	}

	public int getQuestionTypeType() {
		return questionTypeType;
	}

	public void setQuestionTypeType(int questionTypeType) {
		this.questionTypeType = questionTypeType;
	}

	public void setQuestionTypeCategory(int questionTypeCategory) {
		this.questionTypeCategory = questionTypeCategory;
	}

}
