/*
 * Carries one class's attendance summary: two names, two counts, an id and a message, each read
 * and written through plain accessors with no checks.
 */
package com.pelroria.entity;

/**
 * Not Serializable, unlike Achievements or Diary, so it cannot go through Java object
 * serialization as it stands.
 */
public class Attendance {

	/**
	 * Fields have package access, so classes in com.pelroria.entity can read or write them
	 * directly without going through the setters.
	 */
	String className;
	String TeacherName;
	/**
	 * Nothing links the two counts; each is stored exactly as given.
	 */
	int noAbsenteesClass;
	int noStudentsClass;
	int schoolClassId;
	String message;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTeacherName() {
		return TeacherName;
	}

	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}

	public int getNoAbsenteesClass() {
		return noAbsenteesClass;
	}

	public void setNoAbsenteesClass(int noAbsenteesClass) {
		this.noAbsenteesClass = noAbsenteesClass;
	}

	public int getNoStudentsClass() {
		return noStudentsClass;
	}

	public void setNoStudentsClass(int noStudentsClass) {
		this.noStudentsClass = noStudentsClass;
	}

	public int getSchoolClassId() {
		return schoolClassId;
	}

	public void setSchoolClassId(int schoolClassId) {
		this.schoolClassId = schoolClassId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
