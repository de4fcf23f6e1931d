/*
 * Holds one student's record as a mutable, serializable bean. It covers profile and family
 * details, school and class, one or two bus assignments with delay reports, mark entry for one
 * subject, leave data, fee settings and a set of app feature flags. Most fields are public and
 * also have getters and setters, so a direct field write and a setter call change the same state.
 * The only logic is in toString, which returns just the name. Defaults come from field
 * initializers, which run under every constructor. Writing a Student with Java serialization also
 * writes every object it refers to, such as Diary, Fee, TransportDelay, PushNotificationConfig and
 * the StudentLeave list, so each of those must be serializable as well.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Student implements Serializable {
	/**
	 * Fixed stream version id. If this value changes, objects serialized with the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -222864131214757024L;
	/**
	 * Private, so it is reached only through getPushNotificationConfig and
	 * setPushNotificationConfig; it is null until set.
	 */
	private PushNotificationConfig pushNotificationConfig;

	/**
	 * Set by the two-argument constructor or by setId. It stays 0 when the no-argument or
	 * name-only constructor is used.
	 */
	public int id;
	public String name;

	public String admnNo;

	public String className;
	public String dob;
	public String profiePic;
	public String rollNo;
	public int schoolId;
	public String schoolName;

	public String date;
	public String time;
	public String fatherName;
	public String motherName;
	public String gender;
	public String mobileNo;

	public boolean selected;
	/**
	 * Guardian and Address start with capitals, so their setters assign them without "this."
	 * because the lowercase parameter names do not shadow them.
	 */
	public String Guardian;
	public String emailId;
	public String Address;
	public String classTeacher;
	public String busName;

	public String passportNo;

	/**
	 * Package-private, so code in com.pelroria.entity can read it directly, while other code goes
	 * through getTransportDelay.
	 */
	TransportDelay transportDelay;
	public String busRegNo;
	//tracking
	public String busId;
	/**
	 * Starts as the literal text "busState", so getBusState returns that text rather than null
	 * until setBusState replaces it.
	 */
	public String busState="busState";
	public String ceMark;
	public String dueAmount;
	/**
	 * Written by both setIsAbsent and setAbsent, which assign it the same way; isAbsent() reads
	 * it. It is separate from isAbsentByScanning.
	 */
	public boolean isAbsent;
	public Fee utiltityFee;
	public String transportType;
	public String contactNo;
	public String reason;
	public int classId;
	public boolean promotedByAdmin;

	/**
	 * Package-private like transportDelay, so same-package code can reach it without getDiary.
	 */
	Diary diary;
	public ArrayList<StudentLeave> studentLeaves;
	public ArrayList<String> leaveReasonList;
	public String leaveDescription;

	/**
	 * The fields from here to saveStatus hold one mark, one subject and its limits at a time, not
	 * a list per subject. The mark is kept as a String, so callers must parse it before comparing
	 * it with the int maxMark.
	 */
	private String mark;
	private String errorMessage;
	private String subjectName;
	private int examSubjectId;
	/**
	 * Starts true, so a new student counts as saved until setSaved(false) is called.
	 */
	private boolean saved = true;
	private int maxMark;
	private int subjectId;
	private int offset;
	/**
	 * Starts as an empty string, so getSaveStatus returns "" rather than null until it is set.
	 */
	private String saveStatus="";
	private String classNameToDisplay;
	private boolean showAdmissionNumberAsSub = false;
	private boolean showMobileNumberAsSub = false;
	private boolean showRollNo = false;
	/**
	 * Defaults to "HIDE"; calling setFeePayment(null) makes getFeePayment return null instead of
	 * that default.
	 */
	private String feePayment="HIDE";
	private String feeData;
	private String feeApiURL;
	/**
	 * isStudentResultChanged, isPassed and isFailed each share a name with an accessor method,
	 * which Java allows because fields and methods live in separate namespaces. isPassed and
	 * isFailed are independent flags, and nothing in this class keeps them exclusive.
	 */
	public boolean isStudentResultChanged;
	public boolean isPassed;
	public boolean isFailed;
	public boolean isFocused=false;
	public int studentRefernceId;
	public boolean needToPayFee=false;
	public String leaveStatus;
	private String beaconId;
	/**
	 * The exit bus fields describe a second bus alongside busId, busName, busRegNo and contactNo.
	 * hasTwoBus is set on its own and is not derived from whether these fields are filled.
	 */
	public String	exitBusId;

	public String	exitDelayReport;

    public String entryDelayReport;

	public String	exitBusName;

	public String	exitContactNo;

	public String	exitRegNO;

	public	boolean hasTwoBus;

	public boolean showProgressCardOnly=false;

	/**
	 * The flags from here down have fixed starting values. canComposeMessage,
	 * canDownloadProgressCard, canEditProfilePic and isMessageComposeSearchEnabled start true. The
	 * others start false, including showAchvmntAddedName, which gets Java's default false.
	 */
	private boolean isAbsentByScanning=false;

	private boolean canComposeMessage=true;

	private boolean canDownloadProgressCard=true;

	private boolean canEditProfilePic=true;

	private boolean showMultipleBus=false;

	private boolean showArvlPick=false;

	private boolean showAchievements=false;

	private boolean isAppLoggingEnabled=false;

	private boolean isMessageComposeSearchEnabled = true;
	/**
	 * These four limits are package-private ints with no initializer, so their getters return 0
	 * until a setter runs.
	 */
	int primaryVideoSizeLimit;
	int secondaryVideoSizeLimit;
	int minimumVideoResolutionPixelLimit;
	int minimumVideoDurationLimitSecond;
	private boolean showStudentAlertBtn=false;
	private String videoPrivellageMessage;
	private String videoUpdateMessage;
	private boolean showFeed = false;
	private boolean showAchvmntAddedName;
	private boolean isNewFeeManagement;
	private boolean isPartialFeeCollection;

    private boolean isAudioAttachmentEnabled = false;

	/**
	 * The sense is negative: the default false means online classes are not turned off.
	 */
	private boolean isOnlineClassDisabled = false;

	private boolean isEnabledContactListForParents = false;

	/**
	 * Leaves every field at its initializer or at Java's default value.
	 */
	public Student() {

	}

	/**
	 * Sets only id and name; every other field keeps its default.
	 */
	public Student(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Sets only name, so id stays 0 and toString returns this name.
	 */
	public Student(String name) {
		this.name = name;
	}

	public boolean isPartialFeeCollection() {
		return isPartialFeeCollection;
	}

	public void setPartialFeeCollection(boolean partialFeeCollection) {
		isPartialFeeCollection = partialFeeCollection;
	}

	public String getExitBusId() {
		return exitBusId;
	}
	public String getExitDelayReport() {
		return exitDelayReport;
	}
	public String getEntryDelayReport() {return entryDelayReport;}
	public String getExitBusName() {
		return exitBusName;
	}
	public String getExitContactNo() {
		return exitContactNo;
	}
	public String getExitRegNO() {
		return exitRegNO;
	}
	public void setExitBusId(String exitBusId) {
		this.exitBusId = exitBusId;
	}
	public void setExitDelayReport(String exitDelayReport) {
		this.exitDelayReport = exitDelayReport;
	}
	public void setEntryDelayReport(String entryDelayReport) {this.entryDelayReport = entryDelayReport;}
	public void setExitBusName(String exitBusName) {
		this.exitBusName = exitBusName;
	}
	public void setExitContactNo(String exitContactNo) {
		this.exitContactNo = exitContactNo;
	}
	public void setExitRegNO(String exitRegNO) {
		this.exitRegNO = exitRegNO;
	}
	public void setHasTwoBus(boolean hasTwoBus) {
		this.hasTwoBus = hasTwoBus;
	}
	/**
	 * Reads the stored flag only; it does not check whether any exit bus fields are set.
	 */
	public boolean isHasTwoBus() {
		return hasTwoBus;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		// Returns the capitalised Address field; the bean property name seen through the getter is
		// still "address".
		return Address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		Address = address;
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	public String getBusRegNo() {
		return busRegNo;
	}

	public void setBusRegNo(String busRegNo) {
		this.busRegNo = busRegNo;
	}

	public String getContactNo() {
		return contactNo;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public Diary getDiary() {
		return diary;
	}

	public void setDiary(Diary diary) {
		this.diary = diary;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public String getBusName() {
		return busName;
	}

	public void setBusName(String busName) {
		this.busName = busName;
	}

	public String getBusId() {
		return busId;
	}

	public String compressedProfilePic;

	public String getCompressedProfilePic() {
		return compressedProfilePic;
	}

	public void setCompressedProfilePic(String compressedProfilePic) {
		this.compressedProfilePic = compressedProfilePic;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public TransportDelay getTransportDelay() {
		return transportDelay;
	}

	public void setTransportDelay(TransportDelay transportDelay) {
		this.transportDelay = transportDelay;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this student's leaves. It returns null until setStudentLeaves runs.
	 */
	public ArrayList<StudentLeave> getStudentLeaves() {
		return studentLeaves;
	}

	public void setStudentLeaves(ArrayList<StudentLeave> studentLeaves) {
		this.studentLeaves = studentLeaves;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	/**
	 * Reads the field that both setIsAbsent and setAbsent write.
	 */
	public boolean isAbsent() {
		return isAbsent;
	}

	/**
	 * One of two setters for isAbsent; setAbsent further down has the same effect.
	 */
	public void setIsAbsent(boolean isAbsent) {
		this.isAbsent = isAbsent;
	}

	public String getRollNo() {
		return rollNo;
	}

	public void setRollNo(String rollNo) {
		this.rollNo = rollNo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAdmnNo() {
		return admnNo;
	}

	public void setAdmnNo(String admnNo) {
		this.admnNo = admnNo;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getProfiePic() {
		return profiePic;
	}

	public void setProfiePic(String profiePic) {
		this.profiePic = profiePic;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getClassTeacher() {
		return classTeacher;
	}

	public void setClassTeacher(String classTeacher) {
		this.classTeacher = classTeacher;
	}

	public String getPassportNo() {
		return passportNo;
	}

	public void setPassportNo(String passportNo) {
		this.passportNo = passportNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getGuardian() {
		return Guardian;
	}

	/**
	 * @param guardian
	 *            the guardian to set
	 */
	public void setGuardian(String guardian) {
		Guardian = guardian;
	}

	/**
	 * Returns only the name, so anything that turns a Student into a string shows the name. On an
	 * instance built without a name, this returns null.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLeaveDescription() {
		return leaveDescription;
	}

	public void setLeaveDescription(String leaveDescription) {
		this.leaveDescription = leaveDescription;
	}

	/**
	 * Like getStudentLeaves, this hands out the stored list itself, so a caller's changes alter
	 * this student's reasons.
	 */
	public ArrayList<String> getLeaveReasonList() {
		return leaveReasonList;
	}

	public void setLeaveReasonList(ArrayList<String> leaveReasonList) {
		this.leaveReasonList = leaveReasonList;
	}

	public int getExamSubjectId() {
		return examSubjectId;
	}

	public void setExamSubjectId(int examSubjectId) {
		this.examSubjectId = examSubjectId;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Reports true on a fresh instance because of saved's initializer.
	 */
	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public int getMaxMark() {
		return maxMark;
	}

	public void setMaxMark(int maxMark) {
		this.maxMark = maxMark;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getSaveStatus() {
		return saveStatus;
	}

	public void setSaveStatus(String saveStatus) {
		this.saveStatus = saveStatus;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassNameToDisplay() {
		return classNameToDisplay;
	}

	public void setClassNameToDisplay(String classNameToDisplay) {
		this.classNameToDisplay = classNameToDisplay;
	}

	public boolean isShowAdmissionNumberAsSub() {
		return showAdmissionNumberAsSub;
	}

	public void setShowAdmissionNumberAsSub(boolean showAdmissionNumberAsSub) {
		this.showAdmissionNumberAsSub = showAdmissionNumberAsSub;
	}

	public boolean isStudentResultChanged() {
		return isStudentResultChanged;
	}

	public void setStudentResultChanged(boolean isStudentResultChanged) {
		this.isStudentResultChanged = isStudentResultChanged;
	}

	public boolean isShowMobileNumberAsSub() {
		return showMobileNumberAsSub;
	}

	public void setShowMobileNumberAsSub(boolean showMobileNumberAsSub) {
		this.showMobileNumberAsSub = showMobileNumberAsSub;
	}

	public boolean isShowRollNo() {
		return showRollNo;
	}

	public void setShowRollNo(boolean showRollNo) {
		this.showRollNo = showRollNo;
	}

	public String getFeePayment() {
		return feePayment;
	}

	public void setFeePayment(String feePayment) {
		this.feePayment = feePayment;
	}

	public String getFeeData() {
		return feeData;
	}

	public void setFeeData(String feeData) {
		this.feeData = feeData;
	}

	public String getFeeApiURL() {
		return feeApiURL;
	}

	public void setFeeApiURL(String feeApiURL) {
		this.feeApiURL = feeApiURL;
	}

	/**
	 * Assigns isAbsent exactly as setIsAbsent does.
	 */
	public void setAbsent(boolean isAbsent) {
		this.isAbsent = isAbsent;
	}
	public boolean isPassed() {
		return isPassed;
	}

	public void setPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public void setFailed(boolean isFailed) {
		this.isFailed = isFailed;
	}

	public boolean isPromotedByAdmin() {
		return promotedByAdmin;
	}

	public void setPromotedByAdmin(boolean promotedByAdmin) {
		this.promotedByAdmin = promotedByAdmin;
	}

	public String getFatherName() {
		return fatherName;
	}

	/**
	 * Returns "busState" on a fresh instance, never null unless null was set explicitly.
	 */
	public String getBusState() {
		return busState;
	}

	public void setBusState(String busState) {
		this.busState = busState;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public String getMotherName() {
		return motherName;
	}

	public void setMotherName(String motherName) {
		this.motherName = motherName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public int getStudentRefernceId() {
		return studentRefernceId;
	}

	public void setStudentRefernceId(int studentRefernceId) {
		this.studentRefernceId = studentRefernceId;
	}

	public Fee getUtiltityFee() {
		return utiltityFee;
	}

	public void setUtiltityFee(Fee utiltityFee) {
		this.utiltityFee = utiltityFee;
	}

	public boolean isNeedToPayFee() {
		return needToPayFee;
	}

	public void setNeedToPayFee(boolean needToPayFee) {
		this.needToPayFee = needToPayFee;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isShowProgressCardOnly() {
		return showProgressCardOnly;
	}

	public void setShowProgressCardOnly(boolean showProgressCardOnly) {
		this.showProgressCardOnly = showProgressCardOnly;
	}

	public String getDueAmount() {
		return dueAmount;
	}

	public void setDueAmount(String dueAmount) {
		this.dueAmount = dueAmount;
	}

	public String getCeMark() {
		return ceMark;
	}

	public void setCeMark(String ceMark) {
		this.ceMark = ceMark;
	}

	public String getLeaveStatus() {
		return leaveStatus;
	}

	public void setLeaveStatus(String leaveStatus) {
		this.leaveStatus = leaveStatus;
	}

	public String getBeaconId() {
		return beaconId;
	}

	public void setBeaconId(String beaconId) {
		this.beaconId = beaconId;
	}

	/**
	 * Separate from isAbsent, so setting one leaves the other unchanged.
	 */
	public boolean isAbsentByScanning() {
		return isAbsentByScanning;
	}

	public void setAbsentByScanning(boolean absentByScanning) {
		isAbsentByScanning = absentByScanning;
	}

	/**
	 * True by default, so composing is allowed unless it is switched off.
	 */
	public boolean isCanComposeMessage() {
		return canComposeMessage;
	}

	public void setCanComposeMessage(boolean canComposeMessage) {
		this.canComposeMessage = canComposeMessage;
	}

	public boolean isCanDownloadProgressCard() {
		return canDownloadProgressCard;
	}

	public boolean isCanEditProfilePic() {
		return canEditProfilePic;
	}

	public boolean isShowMultipleBus() {
		return showMultipleBus;
	}

	public boolean isShowArvlPick() {
		return showArvlPick;
	}

	public void setShowArvlPick(boolean showArvlPick) {
		this.showArvlPick = showArvlPick;
	}

	public void setCanDownloadProgressCard(boolean canDownloadProgressCard) {
		this.canDownloadProgressCard = canDownloadProgressCard;
	}

	public boolean isFocused() {
		return isFocused;
	}

	public void setFocused(boolean focused) {
		isFocused = focused;
	}

	public void setCanEditProfilePic(boolean canEditProfilePic) {
		this.canEditProfilePic = canEditProfilePic;
	}

	public void setShowMultipleBus(boolean showMultipleBus) {
		this.showMultipleBus = showMultipleBus;
	}

	public boolean isShowAchievements() {
		return showAchievements;
	}

	public void setShowAchievements(boolean showAchievements) {
		this.showAchievements = showAchievements;
	}

	public PushNotificationConfig getPushNotificationConfig() {
		return pushNotificationConfig;
	}

	public void setPushNotificationConfig(PushNotificationConfig pushNotificationConfig) {
		this.pushNotificationConfig = pushNotificationConfig;
	}

	public boolean isMessageComposeSearchEnabled() {
		return isMessageComposeSearchEnabled;
	}

	public void setMessageComposeSearchEnabled(boolean messageComposeSearchEnabled) {
		isMessageComposeSearchEnabled = messageComposeSearchEnabled;
	}

	public String getVideoPrivellageMessage() {
		return videoPrivellageMessage;
	}

	public void setVideoPrivellageMessage(String videoPrivellageMessage) {
		this.videoPrivellageMessage = videoPrivellageMessage;
	}

	public String getVideoUpdateMessage() {
		return videoUpdateMessage;
	}

	public void setVideoUpdateMessage(String videoUpdateMessage) {
		this.videoUpdateMessage = videoUpdateMessage;
	}

	public boolean isShowStudentAlertBtn() {
		return showStudentAlertBtn;
	}

	public void setShowStudentAlertBtn(boolean showStudentAlertBtn) {
		this.showStudentAlertBtn = showStudentAlertBtn;
	}

	public int getPrimaryVideoSizeLimit() {
		return primaryVideoSizeLimit;
	}

	public void setPrimaryVideoSizeLimit(int primaryVideoSizeLimit) {
		this.primaryVideoSizeLimit = primaryVideoSizeLimit;
	}

	public int getSecondaryVideoSizeLimit() {
		return secondaryVideoSizeLimit;
	}

	public void setSecondaryVideoSizeLimit(int secondaryVideoSizeLimit) {
		this.secondaryVideoSizeLimit = secondaryVideoSizeLimit;
	}

	public int getMinimumVideoResolutionPixelLimit() {
		return minimumVideoResolutionPixelLimit;
	}

	public void setMinimumVideoResolutionPixelLimit(int minimumVideoResolutionPixelLimit) {
		this.minimumVideoResolutionPixelLimit = minimumVideoResolutionPixelLimit;
	}

	public int getMinimumVideoDurationLimitSecond() {
		return minimumVideoDurationLimitSecond;
	}

	public void setMinimumVideoDurationLimitSecond(int minimumVideoDurationLimitSecond) {
		this.minimumVideoDurationLimitSecond = minimumVideoDurationLimitSecond;
	}

	public boolean isShowFeed() {
		return showFeed;
	}

	public void setShowFeed(boolean showFeed) {
		this.showFeed = showFeed;
	}

	public boolean isAppLoggingEnabled() {
		return isAppLoggingEnabled;
	}

	public void setAppLoggingEnabled(boolean appLoggingEnabled) {
		isAppLoggingEnabled = appLoggingEnabled;
	}

	public boolean isShowAchvmntAddedName() {
		return showAchvmntAddedName;
	}

	public void setShowAchvmntAddedName(boolean showAchvmntAddedName) {
		this.showAchvmntAddedName = showAchvmntAddedName;
	}

	public boolean isNewFeeManagement() {
		return isNewFeeManagement;
	}

	public void setNewFeeManagement(boolean newFeeManagement) {
		isNewFeeManagement = newFeeManagement;
	}

    public boolean isAudioAttachmentEnabled() {
        return isAudioAttachmentEnabled;
    }

    public void setAudioAttachmentEnabled(boolean audioAttachmentEnabled) {
        isAudioAttachmentEnabled = audioAttachmentEnabled;
    }

	/**
	 * True means online classes are off; a fresh instance returns false.
	 */
	public boolean isOnlineClassDisabled() {
		return isOnlineClassDisabled;
	}

	public void setOnlineClassDisabled(boolean onlineClassDisabled) {
		isOnlineClassDisabled = onlineClassDisabled;
	}

	public boolean isEnabledContactListForParents() {
		return isEnabledContactListForParents;
	}

	public void setEnabledContactListForParents(boolean enabledContactListForParents) {
		isEnabledContactListForParents = enabledContactListForParents;
	}

	/**
	 * Static, so it reports the class constant without needing an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
