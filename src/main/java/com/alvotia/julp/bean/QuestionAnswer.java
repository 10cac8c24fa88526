package com.alvotia.julp.bean;

import java.io.Serializable;

/**
 * One correct answer of an exam question.
 */
public class QuestionAnswer implements Serializable {

	private final String answerInfo;

	public QuestionAnswer(String answerInfo) {
		this.answerInfo = answerInfo;
	}

	public String getAnswerInfo() {
		return answerInfo;
	}
}
