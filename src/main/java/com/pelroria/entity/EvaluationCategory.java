/*
 * Pairs a category name with one ExamMarkList; both are set and read directly, and serializing a
 * category also serializes the mark list it holds.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class EvaluationCategory implements Serializable {
	
	private String evaluationCategoryName;
	private ExamMarkList examMarkList;

	public ExamMarkList getExamMarkList() {
		return examMarkList;
	}

	public void setExamMarkList(ExamMarkList examMarkList) {
		this.examMarkList = examMarkList;
	}

	public String getEvaluationCategoryName() {
		return evaluationCategoryName;
	}

	public void setEvaluationCategoryName(String evaluationCategoryName) {
		this.evaluationCategoryName = evaluationCategoryName;
	}

}
