/*
 * Serializable record of one question's progress: its id, a step counter, the answers given and a
 * log of tile numbers.
 */
package com.jaldelio.lucky_draw.db.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerLogs implements Serializable {
	
	private String questionId;
	private int step;
	private List<String> answers;
	private List<Integer> tilesLog;
	
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	/**
	 * Copies the given list into a new ArrayList, so later changes to the caller's list do not
	 * reach this object. A null argument throws NullPointerException.
	 */
	public void setAnswers(List<String> answers) {
		this.answers = new ArrayList<String>();
		for (int i = 0; i < answers.size(); i++) {
			this.answers.add(answers.get(i));
		}
	}
	/**
	 * Returns the internal list itself, so edits made through it change this object; the same
	 * holds for getTilesLog.
	 */
	public List<String> getAnswers() {
		return answers;
	}
	public void setTilesLog(List<Integer> tilesLog) {
		this.tilesLog = new ArrayList<Integer>();
		for (int i = 0; i < tilesLog.size(); i++) {
			this.tilesLog.add(tilesLog.get(i));
		}
	}
	public List<Integer> getTilesLog() {
		return tilesLog;
	}

}
