/*
 * Holds one achievement record as plain mutable state: each private field has a public getter and
 * setter that read or write it directly, with no validation, conversion or derived values. The
 * class is Serializable, so a whole record can be written and read back through Java object
 * serialization.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class Achievements implements Serializable {

	private String achievementDef;
	private int achievementDefId;
	private String achievementType;
	private int achievementTypeId;
	/**
	 * Dates are kept as strings exactly as set; nothing here parses them or checks their format.
	 */
	private String date;
	private String rating;
	/**
	 * The accessors are isPrivate/setPrivate, so bean-style tools that drop the "is" prefix see a
	 * property called "private".
	 */
	private boolean isPrivate;
	/**
	 * Set to false explicitly, which matches Java's default, so a new instance reports false until
	 * setAdded(true) is called.
	 */
	private boolean isAdded = false;
	private String colour;
	private String achievementDescr;
	private String addedBy;
	private int addedById;
	/**
	 * Int ids default to 0 when never set, so this class alone cannot tell a 0 id from an unset
	 * one.
	 */
	private int id;
	private boolean progressDialog;
	private boolean isAppraisalForStudent;
	private String UpdatedDate;

	public String getAddedBy() {
		return addedBy;
	}

	public void setAddedBy(String addedBy) {
		this.addedBy = addedBy;
	}

	public String getAchievementDescr() {
		return achievementDescr;
	}

	public void setAchievementDescr(String achievementDescr) {
		this.achievementDescr = achievementDescr;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public int getAddedById() {
		return addedById;
	}

	public void setAddedById(int addedById) {
		this.addedById = addedById;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(boolean progressDialog) {
		this.progressDialog = progressDialog;
	}

	public String getAchievementType() {
		return achievementType;
	}

	public void setAchievementType(String achievementType) {
		this.achievementType = achievementType;
	}

	public int getAchievementTypeId() {
		return achievementTypeId;
	}

	public void setAchievementTypeId(int achievementTypeId) {
		this.achievementTypeId = achievementTypeId;
	}

	public String getAchievementDef() {
		return achievementDef;
	}

	public int getAchievementDefId() {
		return achievementDefId;
	}

	public void setAchievementDefId(int achievementDefId) {
		this.achievementDefId = achievementDefId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setAchievementDef(String achievementDef) {
		this.achievementDef = achievementDef;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public boolean isAppraisalForStudent() {
		return isAppraisalForStudent;
	}

	public void setAppraisalForStudent(boolean isAppraisalForStudent) {
		this.isAppraisalForStudent = isAppraisalForStudent;
	}

	public String getUpdatedDate() {
		return UpdatedDate;
	}

	/**
	 * The field is spelled UpdatedDate, so the assignment needs no this. prefix: the parameter
	 * updatedDate differs in case and does not shadow the field.
	 */
	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}
}
