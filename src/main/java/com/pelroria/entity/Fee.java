/*
 * Holds one fee line for a student, with amount, type, status, term, due and invoice dates and a
 * checked flag. Values are stored as given, mostly as strings, and nothing is computed from them.
 * It can be built empty or with a name and amount, then filled through setters, and it is
 * Serializable.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class Fee implements Serializable {

	private String name;
	/**
	 * Kept as text, so any arithmetic needs the caller to parse it; a non-numeric string is stored
	 * unchanged.
	 */
	private String amount;
	private String type;
	private String headerName;
	private String studentName;
	private String messageToDisplay;
	private String status;
	private String feePaymentId;
	private String typeName;
	/**
	 * studentId and feePaymentId are strings while feeId is an int, so each must be compared with
	 * values of its own type.
	 */
	private String studentId;
	private String feeTermName;
	private int feeId;
	private String dueDate;
	private boolean isMonthlyPayment = false;
	private String invoiceDate;
	/**
	 * Starts as "" rather than null, so it stays non-null unless setDueStatus(null) is called; the
	 * other string fields start null.
	 */
	private String dueStatus = "";
	private boolean isCheckedBoolean = false;

	/**
	 * Leaves every field at its default: strings null except dueStatus, feeId 0 and both flags
	 * false.
	 */
	public Fee() {
	}

	/**
	 * Sets only name and amount; every other field keeps the defaults of the no-argument form.
	 */
	public Fee(String name, String amount) {
		this.name = name;
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeaderName() {
		return headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getMessageToDisplay() {
		return messageToDisplay;
	}

	public void setMessageToDisplay(String messageToDisplay) {
		this.messageToDisplay = messageToDisplay;
	}

	public String getFeePaymentId() {
		return feePaymentId;
	}

	public void setFeePaymentId(String feePaymentId) {
		this.feePaymentId = feePaymentId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getFeeTermName() {
		return feeTermName;
	}

	public void setFeeTermName(String feeTermName) {
		this.feeTermName = feeTermName;
	}

	public int getFeeId() {
		return feeId;
	}

	public void setFeeId(int feeId) {
		this.feeId = feeId;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public boolean isMonthlyPayment() {
		return isMonthlyPayment;
	}

	public void setMonthlyPayment(boolean isMonthlyPayment) {
		this.isMonthlyPayment = isMonthlyPayment;
	}

	public String getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public String getDueStatus() {
		return dueStatus;
	}

	public void setDueStatus(String dueStatus) {
		this.dueStatus = dueStatus;
	}

	public boolean isCheckedBoolean() {
		return isCheckedBoolean;
	}

	public void setCheckedBoolean(boolean isCheckedBoolean) {
		this.isCheckedBoolean = isCheckedBoolean;
	}
}
