/*
 * Groups two lists of names with a list of ExamSubject rows. The class keeps no link between the
 * three list sizes, and the getters return the stored lists, not copies.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamMarkList implements Serializable {
	
	private ArrayList<String> examNames;
	private ArrayList<String> examHeaderNames;
	private ArrayList<ExamSubject> examSubjectsList;
	public ArrayList<ExamSubject> getExamSubjectsList() {
		return examSubjectsList;
	}

	public void setExamSubjectsList(ArrayList<ExamSubject> examSubjectsList) {
		this.examSubjectsList = examSubjectsList;
	}

	public ArrayList<String> getExamNames() {
		return examNames;
	}

	public ArrayList<String> getExamHeaderNames() {
		return examHeaderNames;
	}
	
	public void setExamNames(ArrayList<String> examNames) {
		this.examNames = examNames;
	}

	public void setExamHeaderNames(ArrayList<String> examHeaderNames) {
		this.examHeaderNames = examHeaderNames;
	}
	
}
