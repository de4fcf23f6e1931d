package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A fee term or invoice of one student, or a section header row built with Term(name, "Header").
 * The term id, amounts and dates are text; nothing here parses them. equals is Object's, so a
 * term is removed from a list only as the same instance.
 */
public class Term implements Serializable {

    private String id;
    private String name;
    /**
     * "Header" marks a section header row; null for a real term.
     */
    private String type;
    private String status;
    private String dueDate;
    private String invoiceDate;
    private String paidOn;
    private String totalAmount;
    private String paymentId;
    private String paymentMethod;
    private String paymentGateway;
    private String payButtonStatus;
    private String feePaymentMessage;
    private int schoolId;
    private String schoolName;
    private String schoolAddress;
    private boolean canDownloadReceipt;
    private boolean monthlyPayment;
    private boolean selected;
    private Student student;
    private ArrayList<Fee> feeList;

    public Term() {
    }

    public Term(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getPaidOn() {
        return paidOn;
    }

    public void setPaidOn(String paidOn) {
        this.paidOn = paidOn;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public String getPayButtonStatus() {
        return payButtonStatus;
    }

    public void setPayButtonStatus(String payButtonStatus) {
        this.payButtonStatus = payButtonStatus;
    }

    public String getFeePaymentMessage() {
        return feePaymentMessage;
    }

    public void setFeePaymentMessage(String feePaymentMessage) {
        this.feePaymentMessage = feePaymentMessage;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public boolean getCanDownloadReceipt() {
        return canDownloadReceipt;
    }

    public void setCanDownloadReceipt(boolean canDownloadReceipt) {
        this.canDownloadReceipt = canDownloadReceipt;
    }

    public boolean isMonthlyPayment() {
        return monthlyPayment;
    }

    public void setMonthlyPayment(boolean monthlyPayment) {
        this.monthlyPayment = monthlyPayment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public ArrayList<Fee> getFeeList() {
        return feeList;
    }

    public void setFeeList(ArrayList<Fee> feeList) {
        this.feeList = feeList;
    }
}
