/*
 * Carries one question as plain strings: the question text, five option texts in unserA through
 * unserE, and rightQuestion, each with a getter and setter that do no checks.
 */
package com.pelrovio.domain;

public class QuestionBean {
	String question;
	String unserA;
	String unserB;
	String unserC;
	String unserD;
	/**
	 * A plain String; nothing in this class ties its value to one of the five options.
	 */
	String rightQuestion;
	String unserE;
	

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getUnserA() {
		return unserA;
	}

	public void setUnserA(String unserA) {
		this.unserA = unserA;
	}

	public String getUnserB() {
		return unserB;
	}

	public void setUnserB(String unserB) {
		this.unserB = unserB;
	}

	public String getUnserC() {
		return unserC;
	}

	public void setUnserC(String unserC) {
		this.unserC = unserC;
	}

	public String getUnserD() {
		return unserD;
	}

	public void setUnserD(String unserD) {
		this.unserD = unserD;
	}

	public String getRightQuestion() {
		return rightQuestion;
	}

	public void setRightQuestion(String rightQuestion) {
		this.rightQuestion = rightQuestion;
	}

	public String getUnserE() {
		return unserE;
	}

	public void setUnserE(String unserE) {
		this.unserE = unserE;
	}

}
