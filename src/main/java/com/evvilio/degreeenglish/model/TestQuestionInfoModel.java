/*
 * Holds one question inside a test: its two ids, the user's answer and the correct answer, the
 * answer time, three serial numbers placing it in the paper, and its value, earned score and
 * result code. The correct answer and answer time can be set but not read here.
 */
package com.evvilio.degreeenglish.model;

/**
 * 考试中的一道题及其作答情况（不存数据库）。
 */
public class TestQuestionInfoModel {
	private String questionId;
	private String examQuestionId;
	private String examAnswer; // 用户答案
	private String answer; // 正确答案
	private int answerTime;
	/**
	 * The three serial fields are plain ints that stay 0 until set.
	 */
	private int questionSerial;
	private int questionParentSerial;
	private int lastQuestionSerial;
	/**
	 * Value and score are doubles, so partial points such as 0.5 fit.
	 */
	private double questionValue; // 分值
	private double score; // 得分
	/**
	 * A new object starts with result 0, which by the codes means wrong, not unanswered. Set -1
	 * explicitly for an unanswered question.
	 */
	private int result; // 1 正确 0 错误 -1 未答 -10 无

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getExamQuestionId() {
		return examQuestionId;
	}

	public void setExamQuestionId(String examQuestionId) {
		this.examQuestionId = examQuestionId;
	}

	public String getExamAnswer() {
		return examAnswer;
	}

	public void setExamAnswer(String examAnswer) {
		this.examAnswer = examAnswer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswerTime(int answerTime) {
		this.answerTime = answerTime;
	}

	public int getQuestionSerial() {
		return questionSerial;
	}

	public void setQuestionSerial(int questionSerial) {
		this.questionSerial = questionSerial;
	}

	public int getQuestionParentSerial() {
		return questionParentSerial;
	}

	public void setQuestionParentSerial(int questionParentSerial) {
		this.questionParentSerial = questionParentSerial;
	}

	public int getLastQuestionSerial() {
		return lastQuestionSerial;
	}

	public void setLastQuestionSerial(int lastQuestionSerial) {
		this.lastQuestionSerial = lastQuestionSerial;
	}

	public double getQuestionValue() {
		return questionValue;
	}

	public void setQuestionValue(double questionValue) {
		this.questionValue = questionValue;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
