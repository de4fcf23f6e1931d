/*
 * Describes one school class as a serializable bean. It holds the class id and name, the in-charge
 * person's id, name, profile picture string and mobile number, and a list of WeekdayTimeTable
 * entries. Every member is a plain getter and setter pair with no validation or derived values.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolClass implements Serializable{
	
	/**
	 * Both ints start at 0 until set.
	 */
	private int schoolClassId, schoolClassInChargeId;
	/**
	 * The mobile number is kept as a String, so leading zeros or a plus sign are preserved, and no
	 * format is checked.
	 */
	private String schoolClassName, schoolClassInChargeName, schoolClassInChargeProfilePic, schoolClassInChargeMobileNo;
	/**
	 * This is null until setWeekDaytimeTableArrayList is called. The getter returns the stored
	 * list itself, not a copy, so edits made through it change this object.
	 */
	private ArrayList<WeekdayTimeTable> weekDaytimeTableArrayList;
	
	public String getSchoolClassInChargeMobileNo() {
		return schoolClassInChargeMobileNo;
	}

	public void setSchoolClassInChargeMobileNo(String schoolClassInChargeMobileNo) {
		this.schoolClassInChargeMobileNo = schoolClassInChargeMobileNo;
	}

	public ArrayList<WeekdayTimeTable> getWeekDaytimeTableArrayList() {
		return weekDaytimeTableArrayList;
	}

	public void setWeekDaytimeTableArrayList(ArrayList<WeekdayTimeTable> weekDaytimeTableArrayList) {
		this.weekDaytimeTableArrayList = weekDaytimeTableArrayList;
	}

	public int getSchoolClassId() {
		return schoolClassId;
	}

	public void setSchoolClassId(int schoolClassId) {
		this.schoolClassId = schoolClassId;
	}

	public String getSchoolClassName() {
		return schoolClassName;
	}

	public void setSchoolClassName(String schoolClassName) {
		this.schoolClassName = schoolClassName;
	}

	public int getSchoolClassInChargeId() {
		return schoolClassInChargeId;
	}

	public void setSchoolClassInChargeId(int schoolClassInChargeId) {
		this.schoolClassInChargeId = schoolClassInChargeId;
	}

	public String getSchoolClassInChargeName() {
		return schoolClassInChargeName;
	}

	public void setSchoolClassInChargeName(String schoolClassInChargeName) {
		this.schoolClassInChargeName = schoolClassInChargeName;
	}

	public String getSchoolClassInChargeProfilePic() {
		return schoolClassInChargeProfilePic;
	}

	public void setSchoolClassInChargeProfilePic(String schoolClassInChargeProfilePic) {
		this.schoolClassInChargeProfilePic = schoolClassInChargeProfilePic;
	}
}
