/*
 * Pairs a question type number with a list of question id strings. Only getters are defined.
 */
package com.evvilio.degreeenglish.model;

import java.util.List;

/**
 * 按题型分组的收藏 / 错题题目 id。
 */
public class QuestionFavErrInfoModel {
	private int questionType;
	private List<String> question;

	public int getQuestionType() {
		return questionType;
	}

	public List<String> getQuestion() {
		return question;
	}

}
