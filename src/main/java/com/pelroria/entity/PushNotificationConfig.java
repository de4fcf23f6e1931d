/*
 * Holds one push notification setting as a serializable bean. It keeps numeric ids for the row,
 * user, school class and school, an alert interval, three order frequencies, a reminder time
 * stored as a String, and an isUser flag. Every field has a plain getter and setter with no
 * checks, so the class enforces no link between the ids and the flag.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class PushNotificationConfig implements Serializable{
	/**
	 * All eight ints share this one declaration and start at 0 until set.
	 */
	private int id, userId, schoolClassId, schoolId, alertInterval, firstOrderFrequency, secondOrderFrequency, thirdOrderFrequency;
	/**
	 * The reminder time is a String rather than a time type, so no format is checked here, and it
	 * is null until set.
	 */
	private String regularReminderTime;
	private boolean isUser;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The pair isUser/setUser exposes the isUser field as the bean property user.
	 */
	public boolean isUser() {
		return isUser;
	}
	public void setUser(boolean isUser) {
		this.isUser = isUser;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getSchoolClassId() {
		return schoolClassId;
	}
	public void setSchoolClassId(int schoolClassId) {
		this.schoolClassId = schoolClassId;
	}
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	public int getAlertInterval() {
		return alertInterval;
	}
	public void setAlertInterval(int alertInterval) {
		this.alertInterval = alertInterval;
	}
	public String getRegularReminderTime() {
		return regularReminderTime;
	}
	public void setRegularReminderTime(String regularReminderTime) {
		this.regularReminderTime = regularReminderTime;
	}
	public int getFirstOrderFrequency() {
		return firstOrderFrequency;
	}
	public void setFirstOrderFrequency(int firstOrderFrequency) {
		this.firstOrderFrequency = firstOrderFrequency;
	}
	public int getSecondOrderFrequency() {
		return secondOrderFrequency;
	}
	public void setSecondOrderFrequency(int secondOrderFrequency) {
		this.secondOrderFrequency = secondOrderFrequency;
	}
	public int getThirdOrderFrequency() {
		return thirdOrderFrequency;
	}
	public void setThirdOrderFrequency(int thirdOrderFrequency) {
		this.thirdOrderFrequency = thirdOrderFrequency;
	}
	
	
}
