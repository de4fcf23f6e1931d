package com.pelroria.entity;

import java.io.Serializable;

/**
 * A staff member as listed, tracked for attendance or counted in analytics. id and name are public
 * and read directly by adapters; getId and getName return those same fields. The analytics counts
 * stay Strings and are parsed by the callers. equals is Object's, so a list finds an Employee only
 * through the same instance. toString returns name, which is null until set.
 */
public class Employee implements Serializable {

    public int id;
    public String name;
    private String designation;
    private String email;
    private String employeeType;
    private String classInCharge;
    private String mobileNo;
    private String profilePic;
    private String schoolName;
    private String inTime;
    private String outTime;
    /**
     * Attendance flags with get-prefixed readers: getLateEntry, getEarlyExit.
     */
    private boolean lateEntry;
    private boolean earlyExit;
    /**
     * Text, not a number, so setText shows it rather than taking it for a resource id.
     */
    private String noOfFreeHours;
    private boolean shiftedSuccess;
    private String diaryAnalyticsCount;
    private String noticeAnalyticsCount;
    private String messageAnalyticsCount;
    private String homeworkAnalyticsCount;
    /**
     * Text of the push notification that carried this Employee.
     */
    private String notificationContent;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setClassInCharge(String classInCharge) {
        this.classInCharge = classInCharge;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public boolean getLateEntry() {
        return lateEntry;
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }

    public boolean getEarlyExit() {
        return earlyExit;
    }

    public void setEarlyExit(boolean earlyExit) {
        this.earlyExit = earlyExit;
    }

    public String getNoOfFreeHours() {
        return noOfFreeHours;
    }

    public void setNoOfFreeHours(String noOfFreeHours) {
        this.noOfFreeHours = noOfFreeHours;
    }

    public boolean getShiftedSuccess() {
        return shiftedSuccess;
    }

    public void setShiftedSuccess(boolean shiftedSuccess) {
        this.shiftedSuccess = shiftedSuccess;
    }

    public String getDiaryAnalyticsCount() {
        return diaryAnalyticsCount;
    }

    public void setDiaryAnalyticsCount(String diaryAnalyticsCount) {
        this.diaryAnalyticsCount = diaryAnalyticsCount;
    }

    public String getNoticeAnalyticsCount() {
        return noticeAnalyticsCount;
    }

    public void setNoticeAnalyticsCount(String noticeAnalyticsCount) {
        this.noticeAnalyticsCount = noticeAnalyticsCount;
    }

    public String getMessageAnalyticsCount() {
        return messageAnalyticsCount;
    }

    public void setMessageAnalyticsCount(String messageAnalyticsCount) {
        this.messageAnalyticsCount = messageAnalyticsCount;
    }

    public String getHomeworkAnalyticsCount() {
        return homeworkAnalyticsCount;
    }

    public void setHomeworkAnalyticsCount(String homeworkAnalyticsCount) {
        this.homeworkAnalyticsCount = homeworkAnalyticsCount;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name;
    }
}
