/*
 * Describes one exam subject that may contain child ExamSubject entries, forming a tree of any
 * depth, together with mark strings, evaluation activities, a maximum mark, a subject id and three
 * boolean flags. All access goes through plain getters and setters, with no checks.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamSubject implements Serializable {
	
	private int id;
	private String examSubjectName;

	//For branched subjects
	private Boolean isBranched;
	/**
	 * Children use the same type, so each child carries its own marks and flags and may hold
	 * further children.
	 */
	private ArrayList<ExamSubject> examSubjectsList;
	/**
	 * Marks are strings, so non-numeric entries are kept exactly as given.
	 */
	private ArrayList<String> examSubjectMarkList;

	//Evaluation
	private ArrayList<EvaluationActivity> evaluationActivityList;

	/**
	 * Defaults to 0; maxMarkError is a separate flag that this class never sets from maxMark
	 * itself.
	 */
	private int maxMark;
	private int subjectId;
	private boolean selected = false;
	private boolean disabled = false;
	private boolean maxMarkError = false;



	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getExamSubjectName() {
		return examSubjectName;
	}

	public void setExamSubjectName(String examSubjectName) {
		this.examSubjectName = examSubjectName;
	}

	/**
	 * Returns the boxed Boolean, which is null until setBranched is called; assigning it straight
	 * to a boolean then throws NullPointerException on unboxing.
	 */
	public Boolean getBranched() {
		return isBranched;
	}

	public void setBranched(Boolean branched) {
		isBranched = branched;
	}

	public ArrayList<ExamSubject> getExamSubjectsList() {
		return examSubjectsList;
	}

	public void setExamSubjectsList(ArrayList<ExamSubject> examSubjectsList) {
		this.examSubjectsList = examSubjectsList;
	}

	public ArrayList<String> getExamSubjectMarkList() {
		return examSubjectMarkList;
	}

	public void setExamSubjectMarkList(ArrayList<String> examSubjectMarkList) {
		this.examSubjectMarkList = examSubjectMarkList;
	}

	public ArrayList<EvaluationActivity> getEvaluationActivityList() {
		return evaluationActivityList;
	}

	public void setEvaluationActivityList(ArrayList<EvaluationActivity> evaluationActivityList) {
		this.evaluationActivityList = evaluationActivityList;
	}

	public int getMaxMark() {
		return maxMark;
	}

	public void setMaxMark(int maxMark) {
		this.maxMark = maxMark;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isMaxMarkError() {
		return maxMarkError;
	}

	public void setMaxMarkError(boolean maxMarkError) {
		this.maxMarkError = maxMarkError;
	}
}
