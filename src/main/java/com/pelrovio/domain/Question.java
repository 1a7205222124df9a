/*
 * Holds one quiz question: its text, its list of QuestionAns answers, and a right flag written by
 * setIsRight and read by isRight.
 */
package com.pelrovio.domain;

import java.util.List;

public class Question {
	String question;
	List<QuestionAns> answers;
	boolean isRight;

	public List<QuestionAns> getAnswers() {
		return answers;
	}

	public void setAnswers(List<QuestionAns> answers) {
		this.answers = answers;
	}

	public boolean isRight() {
		return isRight;
	}

	public void setIsRight(boolean isRight) {
		this.isRight = isRight;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

}
