package com.pelrovio.domain;

/**
 * 题目的一个选项：文字、是否被选中、是否为正确答案。
 */
public class QuestionAns {
	String answer;
	boolean isSelected;
	boolean isRight;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isRight() {
		return isRight;
	}

	public void setIsRight(boolean isRight) {
		this.isRight = isRight;
	}

}
