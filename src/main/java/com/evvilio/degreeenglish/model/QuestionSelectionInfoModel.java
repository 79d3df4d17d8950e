/*
 * Holds one answer option mapped to the QuestionSelectionInfo table. The QuestionID column names
 * the question the option belongs to; the option also has a title, content and an integer sort
 * number.
 */
package com.evvilio.degreeenglish.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Table;

/**
 * 问题选项。
 */
@Table(name = "QuestionSelectionInfo")
public class QuestionSelectionInfoModel {
	@Column(name = "QuestionID")
	private String questionID;

	@Column(name = "SelectionTitle")
	private String selectionTitle;

	@Column(name = "SelectionContent")
	private String selectionContent;

	/**
	 * The field is spelled SortNumber, so the setter assigns it without this; the parameter
	 * sortNumber differs only in case.
	 */
	@Column(name = "SortNumber", type = "INTEGER")
	private int SortNumber;

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getSelectionTitle() {
		return selectionTitle;
	}

	public void setSelectionTitle(String selectionTitle) {
		this.selectionTitle = selectionTitle;
	}

	public String getSelectionContent() {
		return selectionContent;
	}

	public void setSelectionContent(String selectionContent) {
		this.selectionContent = selectionContent;
	}

	public int getSortNumber() {
		return SortNumber;
	}

	public void setSortNumber(int sortNumber) {
		SortNumber = sortNumber;
	}
}
