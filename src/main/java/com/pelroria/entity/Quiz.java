/*
 * Represents one quiz question as a serializable bean: ids, question text, an attachment URL, a
 * marked flag and a list of QuizOption entries, each set and read through plain accessors.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Quiz implements Serializable{
	
	/**
	 * right_answer_id is reached only through getCorrect_answer and setCorrect_answer, whose names
	 * differ from the field name.
	 */
	private int id, feed_id, right_answer_id;
	private boolean isMarked;
	private String question, attachment_url;
	/**
	 * This is null until setQuizOptions is called. The getter returns the stored list itself, so
	 * changes made through it show up in this object.
	 */
	private ArrayList<QuizOption> quizOptions;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFeed_id() {
		return feed_id;
	}
	public void setFeed_id(int feed_id) {
		this.feed_id = feed_id;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public int getCorrect_answer() {
		return right_answer_id;
	}
	public void setCorrect_answer(int correct_answer) {
		this.right_answer_id = correct_answer;
	}
	public ArrayList<QuizOption> getQuizOptions() {
		return quizOptions;
	}
	public void setQuizOptions(ArrayList<QuizOption> quizOptions) {
		this.quizOptions = quizOptions;
	}
	public String getAttachment_url() {
		return attachment_url;
	}
	public void setAttachment_url(String attachment_url) {
		this.attachment_url = attachment_url;
	}
	public boolean isMarked() {
		return isMarked;
	}
	public void setMarked(boolean isMarked) {
		this.isMarked = isMarked;
	}
	
}
