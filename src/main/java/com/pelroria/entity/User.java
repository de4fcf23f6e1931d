/*
 * Holds one account's profile data together with a large set of per-account flags, limits, texts
 * and ids, as a mutable bean with no logic beyond storing and returning values. Each field is
 * written through its setter or, for the package-private ones, directly by code in the same
 * package, and read back through a matching getter. No method reads or changes any field other
 * than its own, so the calls can come in any order. Field initializers give a few flags and the
 * event interval non-default starting values, and these hold whichever constructor is used.
 * Because the class is Serializable, a User and the objects it references can be written and read
 * as one graph.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the Java runtime computes one from the class's shape.
 * Adding, removing or retyping a field changes that value, and a stream written before such a
 * change will not read back into the new class.
 */
public class User implements Serializable {
    /**
     * id, employeeId, schoolId, corporateId and the other int fields start at 0 when never set. A
     * caller cannot tell an unset value from a real 0 by the value alone.
     */
    private int id;

	private int employeeId;
    private int schoolId;
    /**
     * name is public and also has getName and setName, so code can change it without going through
     * the setter; toString returns it directly.
     */
    public String name;
    private String username;
    /**
     * Neither password nor authToken is transient, so both are written out with the rest of the
     * object when a User is serialized.
     */
    private String password;
    private String email;
    private String mobileNo;
    /**
     * userRole is text and userRoleId is a separate int with its own setter; nothing in this class
     * keeps the two in agreement.
     */
    private String userRole;
    private String employeeInCharge;
    private String compressedImageUrl;

    private String address;
    private String designation;
    private String employeeDesignation;
    /**
     * schoolId, schoolName and the schools list are each set on their own; nothing here checks
     * that they describe the same school.
     */
    private String schoolName;

	/**
	 * Serializing a User also serializes this Bus, the School list and the PushNotificationConfig.
	 * When any of these is non-null, its type must itself be Serializable, or writeObject fails
	 * with NotSerializableException.
	 */
	private Bus bus;
	/**
	 * Explicitly false, the same as the language default; isSelected and getSelected both read
	 * this one field.
	 */
	private boolean selected=false;
	private boolean passwordChanged;
	private int userRoleId;
	private String imageUrl;
	private String employeeType;
	/**
	 * Null until setSchools is called, so callers of getSchools must allow for null.
	 */
	private ArrayList<School> schools;
    private int corporateId;
    /**
     * Package-private, as are type and recipientGroup, so classes in com.pelroria.entity can read and
     * write them without the accessors.
     */
    String value;
    String type;
    /**
     * smsCharacters and smsExceeded are stored separately; smsExceeded is not derived from the
     * count anywhere in this class.
     */
    private int smsCharacters;
    private boolean smsExceeded;
    private String defaultEmail;
    private String corporateName;
    /**
     * Unlike the other fields, this name starts with a capital letter, while its accessors use the
     * usual getOfflineFeeCollectionStatus and setOfflineFeeCollectionStatus. A mapping that goes
     * by field name therefore sees OfflineFeeCollectionStatus, and one that goes by accessors sees
     * offlineFeeCollectionStatus.
     */
    private String OfflineFeeCollectionStatus;
    String recipientGroup;
    private boolean showMobileNumberAsSub;
    private String studentPromotionStatus;
    /**
     * Boolean fields named with an is prefix, like this one, have accessors without it. A
     * field-based mapping sees isAudioAttachmentEnabled, while a JavaBeans-based one sees the
     * property audioAttachmentEnabled.
     */
    private boolean isAudioAttachmentEnabled;
    private String deliveryStatus;
    private boolean isGroupCreationEnabled;
    private boolean showEmployeeAttendanceBtn;
    private boolean isFeeDueListEnabled;
    private boolean canComposeNotice;
    private boolean canComposeMessage;
    private boolean showAttendanceScanButton;
    private boolean isEnableContinuousEvaluation;
    /**
     * Starts true, so isMessageComposeSearchEnabled returns true on a new User until the setter is
     * called with false.
     */
    private boolean isMessageComposeSearchEnabled = true;
    private String supportNumber;
    private boolean showStudentAlertBtn;
    /**
     * Held by reference and null until set.
     */
    private PushNotificationConfig pushNotificationConfig;
    private boolean isEmergencyMsgEnabled;
    private boolean showMultipleBus;
    private String authToken;
	private boolean showEmployeeProfile;
    private boolean showParentEyeFeed;
    private boolean isAppLoggingEnabled = false;
    private boolean showAchvmntAddedName;
    
    private boolean showArvlPick;
    private String audioConfigMessage;
    
    private boolean isNewFeeManagement;
    private boolean isPartialFeeCollection;
    private boolean isExamCreationEnabled;
    /**
     * Starts true, so isDisableNoticeComposeForEmployee returns true on a new User until
     * setDisableNoticeComposeForEmployee(false) is called.
     */
    private boolean isDisableNoticeComposeForEmployee = true;
    private boolean isEnableTakeAttendanceForPrincipleAndAdmin;
    private boolean isHideOfflineFeeCollectionForTeacher;
    private boolean isEnableSMSBalance;
    /**
     * Kept as a String rather than a number, so any arithmetic on the rate needs the caller to
     * parse it first.
     */
    private String SMSRate;
    private boolean isShowConsumedSMSCost;
    /**
     * Initialized to 2, and field initializers run before the body of either constructor, so every
     * new User returns 2 here, not 0, until a setter changes it.
     */
    private int upcomingEventApiCallInterval = 2;
    private String employeeLeaveApproveAuthority;
    private String employeeLeaveViewAuthority;
    private boolean isVideoAttachmentEnabled;
    /**
     * These four video limits are package-private like value and type, so same-package code can
     * write them directly. Each starts at 0 until set.
     */
    int minimumVideoDurationLimitSecond;
    int minimumVideoResolutionPixelLimit;
    int primaryVideoSizeLimit;
    int secondaryVideoSizeLimit;
    /**
     * Explicitly false, as are isAppLoggingEnabled and hideHomeButtonsForEmployee; this matches
     * the language default for boolean, so the result is the same as leaving the initializer out.
     */
    private boolean isOnlineClassDisabled = false;
    private String videoPrivellageMessage;
    private String videoUpdateMessage;
    private int parentEyeAppVersioNumber;
    private boolean hideHomeButtonsForEmployee = false;
    private boolean showAchievements;
    private String switchAs;
    private boolean canSwitch;



    /**
     * Sets nothing itself: every field keeps its language default or its initializer. For example,
     * upcomingEventApiCallInterval is 2, isDisableNoticeComposeForEmployee is true and name is
     * null.
     */
    public User(){

    }

    /**
     * Only name and email are taken from the arguments; everything else is as with the no-argument
     * constructor, so id is 0 and userRole is null on the result.
     */
    public User(String name, String email) {
        this.name = name;
        this.email = email;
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

    public int getParentEyeAppVersioNumber() {
         return parentEyeAppVersioNumber;
    }

    public void setParentEyeAppVersioNumber(int parentEyeAppVersioNumber) {
         this.parentEyeAppVersioNumber = parentEyeAppVersioNumber;
    }

    public boolean isVideoAttachmentEnabled() {
         return isVideoAttachmentEnabled;
    }

    /**
     * Assigns without this. because the parameter name differs from the field name; the other
     * is-prefixed setters written the same way work alike.
     */
    public void setVideoAttachmentEnabled(boolean videoAttachmentEnabled) {
         isVideoAttachmentEnabled = videoAttachmentEnabled;
    }

    public int getMinimumVideoDurationLimitSecond() {
         return minimumVideoDurationLimitSecond;
    }

    public void setMinimumVideoDurationLimitSecond(int minimumVideoDurationLimitSecond) {
         this.minimumVideoDurationLimitSecond = minimumVideoDurationLimitSecond;
    }

    public int getMinimumVideoResolutionPixelLimit() {
         return minimumVideoResolutionPixelLimit;
    }

    public void setMinimumVideoResolutionPixelLimit(int minimumVideoResolutionPixelLimit) {
         this.minimumVideoResolutionPixelLimit = minimumVideoResolutionPixelLimit;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCanSwitch() {
        return canSwitch;
    }

    public void setCanSwitch(boolean canSwitch) {
        this.canSwitch = canSwitch;
    }

    public String getSwitchAs() {
        return switchAs;
    }

    public void setSwitchAs(String switchAs) {
        this.switchAs = switchAs;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getEmployeeInCharge() {
        return employeeInCharge;
    }

    public void setEmployeeInCharge(String employeeInCharge) {
        this.employeeInCharge = employeeInCharge;
    }

    public String getEmail() {
        return email;
    }

    public String getCompressedImageUrl() {
        return compressedImageUrl;
    }

    public void setCompressedImageUrl(String compressedImageUrl) {
        this.compressedImageUrl = compressedImageUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getEmployeeDesignation() {
        return employeeDesignation;
    }

    public void setEmployeeDesignation(String employeeDesignation) {
        this.employeeDesignation = employeeDesignation;
    }

    /**
     * Returns name unchanged, so the result is null when no name has been set. String
     * concatenation then shows the text null. equals and hashCode are not overridden here, so two
     * Users with the same name are still unequal unless they are the same object.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Gives the same value as isSelected, autoboxed to Boolean; the result is never null because
     * the field is a primitive.
     */
    public Boolean getSelected() {
        return selected;
    }

    public boolean isPasswordChanged() {
        return passwordChanged;
    }

    public void setPasswordChanged(boolean passwordChanged) {
        this.passwordChanged = passwordChanged;
    }

    public int getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(int userRoleId) {
        this.userRoleId = userRoleId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public Bus getBus() {
		return bus;
	}
	public void setBus(Bus bus) {
		this.bus = bus;
	}

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<School> getSchools() {
		return schools;
	}

	/**
	 * Keeps the caller's list rather than copying it, so later changes the caller makes to that
	 * list also show up through getSchools.
	 */
	public void setSchools(ArrayList<School> schools) {
		this.schools = schools;
	}

	public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getCorporateId() {
        return corporateId;
    }

    public void setCorporateId(int corporateId) {
        this.corporateId = corporateId;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public String getDefaultEmail() {
        return defaultEmail;
    }

    public void setDefaultEmail(String defaultEmail) {
        this.defaultEmail = defaultEmail;
    }

    public String getValue() {
		return value;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

    public boolean isShowMobileNumberAsSub() {
        return showMobileNumberAsSub;
    }

    public boolean isSmsExceeded() {
		return smsExceeded;
	}

	public void setSmsExceeded(boolean smsExceeded) {
		this.smsExceeded = smsExceeded;
	}

	public int getSmsCharacters() {
		return smsCharacters;
	}

	public void setSmsCharacters(int smsCharacters) {
		this.smsCharacters = smsCharacters;
	}

	public void setShowMobileNumberAsSub(boolean showMobileNumberAsSub) {
        this.showMobileNumberAsSub = showMobileNumberAsSub;
    }

    public boolean isAudioAttachmentEnabled() {
        return isAudioAttachmentEnabled;
    }

    public void setAudioAttachmentEnabled(boolean audioAttachmentEnabled) {
        this.isAudioAttachmentEnabled = audioAttachmentEnabled;
    }

    public String getStudentPromotionStatus() {
        return studentPromotionStatus;
    }

    public void setStudentPromotionStatus(String studentPromotionStatus) {
        this.studentPromotionStatus = studentPromotionStatus;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public boolean isGroupCreationEnabled() {
        return isGroupCreationEnabled;
    }

    public void setGroupCreationEnabled(boolean isGroupCreationEnabled) {
        this.isGroupCreationEnabled = isGroupCreationEnabled;
    }

    public String getAudioConfigMessage() {
        return audioConfigMessage;
    }

    public void setAudioConfigMessage(String audioConfigMessage) {
        this.audioConfigMessage = audioConfigMessage;
    }

    public boolean isFeeDueListEnabled() {
        return isFeeDueListEnabled;
    }

    public void setFeeDueListEnabled(boolean isFeeDueListEnabled) {
        this.isFeeDueListEnabled = isFeeDueListEnabled;
    }

    public boolean isCanComposeNotice() {
        return canComposeNotice;
    }

    public void setCanComposeNotice(boolean canComposeNotice) {
        this.canComposeNotice = canComposeNotice;
    }

    public boolean isShowAttendanceScanButton() {
        return showAttendanceScanButton;
    }

    public void setShowAttendanceScanButton(boolean showAttendanceScanButton) {
        this.showAttendanceScanButton = showAttendanceScanButton;
    }

    public boolean isEnableContinuousEvaluation() {
        return isEnableContinuousEvaluation;
    }

    public void setEnableContinuousEvaluation(boolean enableContinuousEvaluation) {
        this.isEnableContinuousEvaluation = enableContinuousEvaluation;
    }

    public String getRecipientGroup() {
        return recipientGroup;
    }

    public void setRecipientGroup(String recipientGroup) {
        this.recipientGroup = recipientGroup;
    }

    public String getOfflineFeeCollectionStatus() {
        return OfflineFeeCollectionStatus;
    }

    /**
     * Writes the capitalized field OfflineFeeCollectionStatus; no this. is needed because the
     * parameter starts with a lowercase letter.
     */
    public void setOfflineFeeCollectionStatus(String offlineFeeCollectionStatus) {
        OfflineFeeCollectionStatus = offlineFeeCollectionStatus;
    }

    /**
     * Uses a get prefix for a boolean. JavaBeans accepts either is or get for a primitive boolean,
     * so the property name is showEmployeeAttendanceBtn either way.
     */
    public boolean getShowEmployeeAttendanceBtn() {
        return showEmployeeAttendanceBtn;
    }

    public void setShowEmployeeAttendanceBtn(boolean showEmployeeAttendanceBtn) {
        this.showEmployeeAttendanceBtn = showEmployeeAttendanceBtn;
    }

    public boolean isCanComposeMessage() {
        return canComposeMessage;
    }

    public void setCanComposeMessage(boolean canComposeMessage) {
        this.canComposeMessage = canComposeMessage;
    }

    /**
     * Declared among the methods rather than with the other fields, but still initialized before
     * any constructor body runs, so it is false on every new User.
     */
    private boolean markEntryPublishButtonEnabled = false;

    public boolean isMarkEntryPublishButtonEnabled() {
        return markEntryPublishButtonEnabled;
    }

    public void setMarkEntryPublishButtonEnabled(boolean markEntryPublishButtonEnabled) {
        this.markEntryPublishButtonEnabled = markEntryPublishButtonEnabled;
    }

    public boolean isMessageComposeSearchEnabled() {
        return isMessageComposeSearchEnabled;
    }

    public void setMessageComposeSearchEnabled(boolean messageComposeSearchEnabled) {
        isMessageComposeSearchEnabled = messageComposeSearchEnabled;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

    public boolean isShowStudentAlertBtn() {
        return showStudentAlertBtn;
    }

    public void setShowStudentAlertBtn(boolean showStudentAlertBtn) {
        this.showStudentAlertBtn = showStudentAlertBtn;
    }

    public PushNotificationConfig getPushNotificationConfig() {
        return pushNotificationConfig;
    }

    public void setPushNotificationConfig(PushNotificationConfig pushNotificationConfig) {
        this.pushNotificationConfig = pushNotificationConfig;
    }

    public boolean isEmergencyMsgEnabled() {
        return isEmergencyMsgEnabled;
    }

    public void setEmergencyMsgEnabled(boolean emergencyMsgEnabled) {
        this.isEmergencyMsgEnabled = emergencyMsgEnabled;
    }

    public void setShowMultipleBus(boolean showMultipleBus) {
        this.showMultipleBus = showMultipleBus;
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

    public boolean isShowAchievements() {
        return showAchievements;
    }

    public void setShowAchievements(boolean showAchievements) {
        this.showAchievements = showAchievements;
    }

    /**
     * Returns the token exactly as it was set, with no copy or check; null until setAuthToken is
     * called.
     */
    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isShowEmployeeProfile() {
        return showEmployeeProfile;
    }

    public void setShowEmployeeProfile(boolean showEmployeeProfile) {
        this.showEmployeeProfile = showEmployeeProfile;
    }

    public boolean isShowParentEyeFeed() {
        return showParentEyeFeed;
    }

    public void setShowParentEyeFeed(boolean showParentEyeFeed) {
        this.showParentEyeFeed = showParentEyeFeed;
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

    public boolean isPartialFeeCollection() {
        return isPartialFeeCollection;
    }

    public void setPartialFeeCollection(boolean partialFeeCollection) {
        isPartialFeeCollection = partialFeeCollection;
    }

    public boolean isExamCreationEnabled() {
        return isExamCreationEnabled;
    }

    public void setExamCreationEnabled(boolean examCreationEnabled) {
        isExamCreationEnabled = examCreationEnabled;
    }

    public boolean isDisableNoticeComposeForEmployee() {
        return isDisableNoticeComposeForEmployee;
    }

    public void setDisableNoticeComposeForEmployee(boolean disableNoticeComposeForEmployee) {
        isDisableNoticeComposeForEmployee = disableNoticeComposeForEmployee;
    }

    public boolean isEnableTakeAttendanceForPrincipleAndAdmin() {
        return isEnableTakeAttendanceForPrincipleAndAdmin;
    }

    public void setEnableTakeAttendanceForPrincipleAndAdmin(boolean enableTakeAttendanceForPrincipleAndAdmin) {
        isEnableTakeAttendanceForPrincipleAndAdmin = enableTakeAttendanceForPrincipleAndAdmin;
    }

    public boolean isEnableSMSBalance() {
        return isEnableSMSBalance;
    }

    public void setEnableSMSBalance(boolean enableSMSBalance) {
        isEnableSMSBalance = enableSMSBalance;
    }

    /**
     * With these accessors the JavaBeans property name stays SMSRate, because a name whose first
     * two letters are capitals keeps its case when decapitalized.
     */
    public String getSMSRate() {
        return SMSRate;
    }

    public void setSMSRate(String SMSRate) {
        this.SMSRate = SMSRate;
    }

    public boolean isShowConsumedSMSCost() {
        return isShowConsumedSMSCost;
    }

    public void setShowConsumedSMSCost(boolean showConsumedSMSCost) {
        isShowConsumedSMSCost = showConsumedSMSCost;
    }

    public boolean isHideOfflineFeeCollectionForTeacher() {
        return isHideOfflineFeeCollectionForTeacher;
    }

    public void setHideOfflineFeeCollectionForTeacher(boolean hideOfflineFeeCollectionForTeacher) {
        isHideOfflineFeeCollectionForTeacher = hideOfflineFeeCollectionForTeacher;
    }

    public int getUpcomingEventApiCallInterval() {
        return upcomingEventApiCallInterval;
    }

    /**
     * Stores any int with no range check, so 0 or a negative value replaces the default 2 as
     * given.
     */
    public void setUpcomingEventApiCallInterval(int upcomingEventApiCallInterval) {
        this.upcomingEventApiCallInterval = upcomingEventApiCallInterval;
    }

    public String getEmployeeLeaveApproveAuthority() {
        return employeeLeaveApproveAuthority;
    }

    public void setEmployeeLeaveApproveAuthority(String employeeLeaveApproveAuthority) {
        this.employeeLeaveApproveAuthority = employeeLeaveApproveAuthority;
    }

    public String getEmployeeLeaveViewAuthority() {
        return employeeLeaveViewAuthority;
    }

    public void setEmployeeLeaveViewAuthority(String employeeLeaveViewAuthority) {
        this.employeeLeaveViewAuthority = employeeLeaveViewAuthority;
    }

    public boolean isOnlineClassDisabled() {
        return isOnlineClassDisabled;
    }

    public void setOnlineClassDisabled(boolean onlineClassDisabled) {
        isOnlineClassDisabled = onlineClassDisabled;
    }

    public boolean isHideHomeButtonsForEmployee() {
        return hideHomeButtonsForEmployee;
    }

    public void setHideHomeButtonsForEmployee(boolean hideHomeButtonsForEmployee) {
        this.hideHomeButtonsForEmployee = hideHomeButtonsForEmployee;
    }
 }
