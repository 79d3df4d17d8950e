/*
 * Records one user answer: the topic number it belongs to, an integer answer type and the answer
 * text, all set and read through plain accessors with no checks.
 */
package com.evvilio.degreeenglish.model;

public class TopicAnswerModel {
	private int answerType;

	private String userAnswer;

	private int topicNo;

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getTopicNo() {
		return topicNo;
	}

	public void setTopicNo(int topicNo) {
		this.topicNo = topicNo;
	}
}
