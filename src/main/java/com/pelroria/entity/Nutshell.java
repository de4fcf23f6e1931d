/*
 * Carries a tabular result in serializable form: header strings, key strings, a three-level nested
 * list of mark strings and a student count, all stored and returned exactly as given.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Nutshell implements Serializable{
	private ArrayList<String> keyValues;
	private ArrayList<String> headers;
	/**
	 * This is three levels of string lists whose sizes nothing here checks. The getter returns the
	 * stored list itself, so edits made through it change this object.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> markArrayList;
	private int totalNumberofstudents;
	
	public void setHeaders(ArrayList<String> headers){
		this.headers = headers;
	}
	
	public ArrayList<String> getHeaders(){
		return headers;
	}
	
	public void setMarkArrayList(ArrayList<ArrayList<ArrayList<String>>> markArrayList){
		this.markArrayList = markArrayList;
	}
	
	public ArrayList<ArrayList<ArrayList<String>>> getMarkArrayList(){
		return markArrayList;
	}
	
	public void setKeyValues(ArrayList<String> keyValues){
		this.keyValues = keyValues;
	}
	
	public ArrayList<String> getKeyValues(){
		return keyValues;
	}
	
	public int getTotalNumberofstudents() {
		return totalNumberofstudents;
	}
	public void setTotalNumberofstudents(int totalNumberofstudents) {
		this.totalNumberofstudents = totalNumberofstudents;
	}
}
