/*
 * Holds one notification record as a mutable serializable bean with a type string, identifying
 * ints, display strings and a set of Object-typed payload slots. Each field has a plain getter and
 * setter that neither reads another field nor checks its input. Callers decide which payload slot
 * to fill, and whoever reads it back must know its concrete type and cast it. There is no
 * cross-field rule beyond the initial values of isSuccess and notificationNo.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class Notification implements Serializable{
	private String type;
	private int notificationId;
	private String title, from;
	private String schoolName;
	private String imageURL;
	/**
	 * Payload slots are typed Object, so any value can be stored in them, and each stays null
	 * until its setter is called.
	 */
	private Object diary;
	private Object notice;
	/**
	 * Location begins with a capital letter. Its setter assigns without this because the parameter
	 * name differs from the field name in case.
	 */
	private Object homework, Location;
	private Object studentLeave;
	private Object fee;
	private Object employeeAttendance;
	private Object externalNotification;
	private Object message;
	private Object parenteyeFeed;
	/**
	 * This is a boxed Boolean that starts at false, not null. setSuccess accepts null, after which
	 * getSuccess returns null, and unboxing that result would throw NullPointerException.
	 */
	private Boolean isSuccess = false;
	

	/**
	 * Only notificationNo gets the initializer -1. userId, userRoleId and studentId start at the
	 * int default 0, so a reader seeing -1 knows setNotificationNo has stored nothing else, unless
	 * -1 was set explicitly.
	 */
	private int userId, userRoleId, studentId, notificationNo =-1;
	private boolean isRead;
	
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getUserRoleId() {
		return userRoleId;
	}
	public void setUserRoleId(int userRoleId) {
		this.userRoleId = userRoleId;
	}
	public int getStudentId() {
		return studentId;
	}
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public Object getMessage() {
		return message;
	}
	public void setMessage(Object message) {
		this.message = message;
	}
	public Object getNotice() {
		return notice;
	}
	public void setNotice(Object notice) {
		this.notice = notice;
	}
	public Object getDiary() {
		return diary;
	}
	public void setDiary(Object diary) {
		this.diary = diary;
	}
	public Object getHomework() {
		return homework;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setHomework(Object homework) {
		this.homework = homework;
	}
	public Object getLocation() {
		return Location;
	}
	public void setLocation(Object location) {
		Location = location;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public Object getStudentLeave() {
		return studentLeave;
	}
	public void setStudentLeave(Object studentLeave) {
		this.studentLeave = studentLeave;
	}
	public Object getExternalNotification() {
		return externalNotification;
	}
	public void setExternalNotification(Object externalNotification) {
		this.externalNotification = externalNotification;
	}
	public Object getFee() {
		return fee;
	}
	public void setFee(Object fee) {
		this.fee = fee;
	}
	public Object getEmployeeAttendance() {
		return employeeAttendance;
	}
	public void setEmployeeAttendance(Object employeeAttendance) {
		this.employeeAttendance = employeeAttendance;
	}
	/**
	 * The pair isRead/setRead exposes the isRead field under the bean property name read.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public int getNotificationNo() {
		return notificationNo;
	}
	public void setNotificationNo(int notificationNo) {
		this.notificationNo = notificationNo;
	}
	
	/**
	 * quote is one more Object payload slot, declared among the accessors rather than with the
	 * other fields. It is null until setQuote is called.
	 */
	private Object quote;
	public Object getQuote() {
		return quote;
	}
	public void setQuote(Object quote) {
		this.quote = quote;
	}
	public Boolean getSuccess() {
		return isSuccess;
	}
	public void setSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public Object getParenteyeFeed() {
		return parenteyeFeed;
	}
	public void setParenteyeFeed(Object parenteyeFeed) {
		this.parenteyeFeed = parenteyeFeed;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
