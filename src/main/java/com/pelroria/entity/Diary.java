/*
 * Holds one diary entry with its subject and content, separate added and updated date and time
 * strings, a status, several display flags and an optional attachment list. Every accessor simply
 * returns or replaces a field, so formatting and consistency between fields are left to callers.
 * Being Serializable, a whole entry, attachment list included, can be written out by Java
 * serialization.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Diary implements Serializable{
	
	private int id;
	private String subject;
	private String content;
	/**
	 * Date and time are separate strings, as are the added and updated pairs; nothing here
	 * combines or parses them.
	 */
	private String date;
	private String time;
	private String diaryAddedTime;
	private String diaryAddedDate;
	private String diaryUpdatedTime;
	private String diaryUpdatedDate;
	private String status;
	private boolean divider;
	private boolean showDate;
	private boolean showLeftBorder;
	private int studentDiaryId;
	/**
	 * Independent of attachmentList: setting one does not change the other, so a true flag with a
	 * null or empty list, or the reverse, is kept as set.
	 */
	private boolean hasAttachment;
	/**
	 * Serializing a Diary while this list is non-null needs each Attachment in it to be
	 * Serializable, otherwise writeObject throws NotSerializableException.
	 */
	private ArrayList<Attachment> attachmentList;
	private boolean progressDialog;
	private String recipientDetails;
	private String readVia;
	private int addedById;
	private String fromInfo;
	/**
	 * Starts false explicitly and is read back through isDeleted().
	 */
	private boolean deletedStatus = false;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getFromInfo() {
		return fromInfo;
	}
	public void setFromInfo(String fromInfo) {
		this.fromInfo = fromInfo;
	}
	public String getDate() {
		return date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDiaryAddedTime() {
		return diaryAddedTime;
	}
	public void setDiaryAddedTime(String diaryAddedTime) {
		this.diaryAddedTime = diaryAddedTime;
	}
	public String getDiaryAddedDate() {
		return diaryAddedDate;
	}
	public void setDiaryAddedDate(String diaryAddedDate) {
		this.diaryAddedDate = diaryAddedDate;
	}
	public String getDiaryUpdatedTime() {
		return diaryUpdatedTime;
	}
	public void setDiaryUpdatedTime(String diaryUpdatedTime) {
		this.diaryUpdatedTime = diaryUpdatedTime;
	}
	public String getDiaryUpdatedDate() {
		return diaryUpdatedDate;
	}
	public void setDiaryUpdatedDate(String diaryUpdatedDate) {
		this.diaryUpdatedDate = diaryUpdatedDate;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isDivider() {
		return divider;
	}
	public void setDivider(boolean divider) {
		this.divider = divider;
	}
	public boolean isShowDate() {
		return showDate;
	}
	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
	public int getStudentDiaryId() {
		return studentDiaryId;
	}
	public void setStudentDiaryId(int studentDiaryId) {
		this.studentDiaryId = studentDiaryId;
	}
	public boolean isHasAttachment() {
		return hasAttachment;
	}
	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean isShowLeftBorder() {
		return showLeftBorder;
	}
	public void setShowLeftBorder(boolean showLeftBorder) {
		this.showLeftBorder = showLeftBorder;
	}
	/**
	 * Returns the stored list itself, so adding or removing items through the result changes this
	 * entry.
	 */
	public ArrayList<Attachment> getAttachmentList() {
		return attachmentList;
	}
	/**
	 * Keeps the caller's list by reference; later changes the caller makes to that list show up
	 * here.
	 */
	public void setAttachmentList(ArrayList<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}
	public boolean isProgressDialog() {
		return progressDialog;
	}
	public void setProgressDialog(boolean progressDialog) {
		this.progressDialog = progressDialog;
	}
	public String getRecipientDetails() {
		return recipientDetails;
	}
	public void setRecipientDetails(String recipientDetails) {
		this.recipientDetails = recipientDetails;
	}
	public String getReadVia() {
		return readVia;
	}
	public void setReadVia(String readVia) {
		this.readVia = readVia;
	}
	public int getAddedById() {
		return addedById;
	}
	public void setAddedById(int addedById) {
		this.addedById = addedById;
	}

	/**
	 * Reads deletedStatus; because the getter and setter names differ, bean-based tools see a
	 * read-only "deleted" and a write-only "deletedStatus".
	 */
	public boolean isDeleted() {
		return deletedStatus;
	}

	public void setDeletedStatus(boolean deletedStatus) {
		this.deletedStatus = deletedStatus;
	}
}
