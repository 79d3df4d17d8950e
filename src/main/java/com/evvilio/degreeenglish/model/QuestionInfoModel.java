/*
 * Holds one question mapped to the QuestionInfo table: its text, translation, analysis, answer,
 * serial, note and type, plus the id, serial, content and translation of a parent question. The
 * integer ID is the annotated @Id column and is separate from the string QuestionID. The answer
 * options are a separate list of QuestionSelectionInfoModel objects; that list is not annotated as
 * a column and must be attached through setSelections. Every accessor simply reads or writes its
 * field, without validation.
 */
package com.evvilio.degreeenglish.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.util.List;

/**
 * 问题信息
 */
@Table(name = "QuestionInfo")
public class QuestionInfoModel {
	@Column(name = "ID", type = "INTEGER")
	@Id
	private int id;

	/**
	 * String identifier, kept apart from the numeric id. QuestionSelectionInfoModel declares a
	 * column with the same name, QuestionID.
	 */
	@Column(name = "QuestionID")
	private String questionId;

	@Column(name = "QuestionContent")
	private String questionContent;

	@Column(name = "QuestionTranslate")
	private String questionTranslate;

	@Column(name = "QuestionAnalyse")
	private String questionAnalyse;

	@Column(name = "Answer")
	private String answer;

	@Column(name = "QuestionSerial")
	private String questionSerial;

	/**
	 * The QuestionParent columns store the parent question's id, serial, content and translation
	 * on this row itself. No field refers to a parent object.
	 */
	@Column(name = "QuestionParentId")
	private String questionParentId;

	@Column(name = "QuestionParentSerial")
	private String questionParentSerial;

	@Column(name = "QuestionParentContent")
	private String questionParentContent;

	@Column(name = "QuestionParentTranslate")
	private String questionParentTranslate;

	@Column(name = "Note")
	private String note;

	@Column(name = "QuestionType", type = "INTEGER")
	private int questionType; // 题目类型

	@Column(name = "QuestionTypeID")
	private String questionTypeID; // 题目类型id

	private List<QuestionSelectionInfoModel> selections;

	public List<QuestionSelectionInfoModel> getSelections() {
		return selections;
	}

	public void setSelections(List<QuestionSelectionInfoModel> selections) {
		this.selections = selections;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getQuestionTranslate() {
		return questionTranslate;
	}

	public void setQuestionTranslate(String questionTranslate) {
		this.questionTranslate = questionTranslate;
	}

	public String getQuestionAnalyse() {
		return questionAnalyse;
	}

	public void setQuestionAnalyse(String questionAnalyse) {
		this.questionAnalyse = questionAnalyse;
	}

	public String getAnswer() {
		return answer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getQuestionSerial() {
		return questionSerial;
	}

	public void setQuestionSerial(String questionSerial) {
		this.questionSerial = questionSerial;
	}

	public String getQuestionParentId() {
		return questionParentId;
	}

	public void setQuestionParentId(String questionParentId) {
		this.questionParentId = questionParentId;
	}

	public String getQuestionParentSerial() {
		return questionParentSerial;
	}

	public void setQuestionParentSerial(String questionParentSerial) {
		this.questionParentSerial = questionParentSerial;
	}

	public String getQuestionParentContent() {
		return questionParentContent;
	}

	public void setQuestionParentContent(String questionParentContent) {
		this.questionParentContent = questionParentContent;
	}

	public String getQuestionParentTranslate() {
		return questionParentTranslate;
	}

	public void setQuestionParentTranslate(String questionParentTranslate) {
		this.questionParentTranslate = questionParentTranslate;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public String getQuestionTypeID() {
		return questionTypeID;
	}

	public void setQuestionTypeID(String questionTypeID) {
		this.questionTypeID = questionTypeID;
	}
}
