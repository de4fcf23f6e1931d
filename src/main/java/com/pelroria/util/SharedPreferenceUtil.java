/*
 * Persists a logged-in user's profile, feature flags and role-specific settings into Android
 * SharedPreferences so other screens can read them without reparsing the login response.
 * saveUserAssets clears the user preference file and stages values on editors for three files. It
 * then branches on the role string: a guardian takes settings from the first student parsed out of
 * the raw login JSON, an employee takes them from the User object plus a separate school-id file,
 * and a corporate manager takes the first listed school. The version file and the employee
 * school-id file are committed mid-way, while the user and push-notification files are committed
 * only at the end, so a thrown exception leaves the user file cleared and the push-notification
 * file unchanged. Any exception is reported through CommonService.logService and returns false.
 */
package com.pelroria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelroria.entity.Bus;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.PushNotificationConfig;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class SharedPreferenceUtil {

    /**
     * Returns true once both final commits have been called and false if any step throws; the
     * exception is not rethrown, so the boolean is the caller's only signal. user must be
     * non-null, and loginResponse is stored verbatim under "loginResponse" and also parsed again
     * for the guardian and employee roles.
     */
    public boolean saveUserAssets(User user,String loginResponse, Context context){
        // Created before the try so the catch block can use it to read the auth key and send the
        // error log.
        CommonService stticutil = new CommonService();
        try {
            // Three separate app-private files: user data, the first-open marker, and
            // push-notification reminder settings.
            SharedPreferences loginSharedPreference = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            SharedPreferences versionSharedPreference = context.getSharedPreferences("version_preference_1", Context.MODE_PRIVATE);
            SharedPreferences pNSharedPreference = context.getSharedPreferences("push_notification_preference", Context.MODE_PRIVATE);
            // Committed synchronously before anything new is staged, so keys from a previous login
            // that this run does not rewrite, such as bus or corporate entries from another role,
            // are removed rather than left behind.
            loginSharedPreference.edit().clear().commit();
            SharedPreferences.Editor loginSharedPreferenceEditor = loginSharedPreference.edit();
            SharedPreferences.Editor versionSharedPreferenceEditor = versionSharedPreference.edit();
            SharedPreferences.Editor PNSharedPreferenceEditor = pNSharedPreference.edit();
            // Fields common to every role. The showFeed, showArvlPick and voice-attachment values
            // staged here can be replaced by a role branch below, because the last put on an
            // editor before commit wins.
            loginSharedPreferenceEditor.putString("name", user.getName());
            loginSharedPreferenceEditor.putInt("id", user.getId());
            loginSharedPreferenceEditor.putInt("current_userrole_id_1",user.getUserRoleId());
            loginSharedPreferenceEditor.putString("address", user.getAddress());
            loginSharedPreferenceEditor.putString("mobileNo", user.getMobileNo());
            loginSharedPreferenceEditor.putString("userProfilePicUrl", user.getImageUrl());
            loginSharedPreferenceEditor.putString("loginResponse", loginResponse);
            loginSharedPreferenceEditor.putString("switchAs", user.getSwitchAs());
            loginSharedPreferenceEditor.putBoolean("showFeed", user.isShowParentEyeFeed());
            loginSharedPreferenceEditor.putString("email", user.getEmail());
            loginSharedPreferenceEditor.putString("defaultEmail",user.getDefaultEmail());
            loginSharedPreferenceEditor.putString("userAuthToken", user.getAuthToken());
            loginSharedPreferenceEditor.putBoolean("canSwitch", user.isCanSwitch());
            loginSharedPreferenceEditor.putString("employeeType", user.getEmployeeType());
            loginSharedPreferenceEditor.putBoolean("showMultipleBus", user.isShowMultipleBus());
            loginSharedPreferenceEditor.putBoolean("showArvlPick", user.isShowArvlPick());
            // EmployeeClassId is reset to 0 on every login instead of being taken from the user.
            loginSharedPreferenceEditor.putInt("EmployeeClassId",0);
            loginSharedPreferenceEditor.putInt(ParentEyeConstant.UPCOMING_EVENT_API_CALL_INTERVAL,user.getUpcomingEventApiCallInterval());
            loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_VIDEO_ATTACHMENT_ENABLED, user.isVideoAttachmentEnabled());
            loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_VOICE_ATTACHMENT_ENABLED, user.isAudioAttachmentEnabled());
            loginSharedPreferenceEditor.putString(ParentEyeConstant.AUDIO_CONFIG_MESSAGE, user.getAudioConfigMessage());
            loginSharedPreferenceEditor.putBoolean("isGroupCreateEnabled", user.isGroupCreationEnabled());
            //Saving that user log in is first time or not
            versionSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_USERS_FIRST_OPEN,true);
            // Committed at once and independently of the other files, so the first-open flag is
            // stored as true even if a later step throws and the method returns false.
            versionSharedPreferenceEditor.commit();
            loginSharedPreferenceEditor.putString(ParentEyeConstant.CURRENT_USER_TYPE, user.getUserRole());
            loginSharedPreferenceEditor.putString("designation", user.getEmployeeDesignation());
            loginSharedPreferenceEditor.putString(ParentEyeConstant.SUPPORT_NUMBER, user.getSupportNumber());
            // The alert interval is written only when a config object exists; otherwise the key
            // keeps whatever the push-notification file already held, since that file is never
            // cleared here.
            if (user.getPushNotificationConfig() != null){
                PushNotificationConfig _pushNotificationConfig = user.getPushNotificationConfig();
                PNSharedPreferenceEditor.putInt(ParentEyeConstant.ALERT_INTERVAL,_pushNotificationConfig.getAlertInterval());
            }

            // Reminders start disabled for every login. The guardian branch below may enable them.
            PNSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED,false);
            JSONUtil jsonUtil = new JSONUtil();


            // Reads committed values, not the pending editor, whose puts are invisible until
            // commit. The role-specific keys are written only while no selected student id is
            // stored.
            int studentIDCheck = loginSharedPreference.getInt("selected_student_id_1", 0);
            if (studentIDCheck == 0){
                // Exact, case-sensitive match on the role string. A null role throws a
                // NullPointerException that the catch turns into false, and an unmatched role
                // writes no role-specific keys.
                if (user.getUserRole().equals("Guardian")){
                    // Students come from the raw login JSON rather than the User object. An empty
                    // list writes none of the guardian keys.
                    ArrayList<Student> students = jsonUtil.getStudentListFromLoginResponse(loginResponse);
                    int childrenCount = students.size();
                    if (childrenCount != 0) {

                        // The first parsed student becomes the selected child, and the school id,
                        // messaging permissions, feature flags and video limits below all describe
                        // that child only.
                        loginSharedPreferenceEditor.putInt("selected_student_id_1", students.get(0).id);
                        loginSharedPreferenceEditor.putInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID,students.get(0).schoolId);
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_MESSAGE_COMPOSE_SEARCH_ENABLED, students.get(0).isMessageComposeSearchEnabled());
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, students.get(0).isCanComposeMessage());
                        // These two keys were already staged from the User above; staging them
                        // again on the same editor replaces those values, so for guardians the
                        // child's settings win.
                        loginSharedPreferenceEditor.putBoolean("showArvlPick", students.get(0).isShowArvlPick());
                        loginSharedPreferenceEditor.putBoolean("showFeed", students.get(0).isShowFeed());
                        loginSharedPreferenceEditor.putBoolean("showAchievements", students.get(0).isShowAchievements());
                        loginSharedPreferenceEditor.putString("videoPrivellageMessage", students.get(0).getVideoPrivellageMessage());
                        loginSharedPreferenceEditor.putString("videoUpdateMessage", students.get(0).getVideoUpdateMessage());
                        loginSharedPreferenceEditor.putBoolean("showStudentAlertBtn", students.get(0).isShowStudentAlertBtn());
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.ENABLE_APP_LOGGING,students.get(0).isAppLoggingEnabled());
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.SHOW_ACHIEVEMENT_ADDED_NAME,students.get(0).isShowAchvmntAddedName());
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP,students.get(0).isNewFeeManagement());
                        loginSharedPreferenceEditor.putInt("primaryVideoSizeLimit",students.get(0).getPrimaryVideoSizeLimit());
                        loginSharedPreferenceEditor.putInt("secondaryVideoSizeLimit",students.get(0).getSecondaryVideoSizeLimit());
                        loginSharedPreferenceEditor.putInt("minimumVideoResolutionPixelLimit",students.get(0).getMinimumVideoResolutionPixelLimit());
                        loginSharedPreferenceEditor.putInt("minimumVideoDurationLimitSecond",students.get(0).getMinimumVideoDurationLimitSecond());

                        if (students.get(0).getPushNotificationConfig() != null){
                            PushNotificationConfig _pushNotificationConfig = students.get(0).getPushNotificationConfig();
                            // Reminders are enabled only when the time is non-null, is not the
                            // literal text "null" and is not "00:00:00". For example "07:30:00"
                            // sets the flag true and stores the time and the three frequencies,
                            // while "00:00:00" leaves the flag false and writes no time or
                            // frequencies, so older values for those keys stay in the uncleared
                            // file.
                            if ((_pushNotificationConfig.getRegularReminderTime() != null) && (!_pushNotificationConfig.getRegularReminderTime().equals("null") && !_pushNotificationConfig.getRegularReminderTime().equals("00:00:00"))){
                                PNSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED,true);
                                PNSharedPreferenceEditor.putString(ParentEyeConstant.REGULAR_REMINDER_TIME,_pushNotificationConfig.getRegularReminderTime());
                                PNSharedPreferenceEditor.putInt(ParentEyeConstant.FIRST_ORDER_FREQUENCY,_pushNotificationConfig.getFirstOrderFrequency());
                                PNSharedPreferenceEditor.putInt(ParentEyeConstant.SECOND_ORDER_FREQUENCY,_pushNotificationConfig.getSecondOrderFrequency());
                                PNSharedPreferenceEditor.putInt(ParentEyeConstant.THIRD_ORDER_FREQUENCY,_pushNotificationConfig.getThirdOrderFrequency());
                            }
                            else {
                                PNSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED,false);
                            }
                        }
                        else {
                            PNSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED,false);
                        }
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP,students.get(0).isPartialFeeCollection());
                        // Replaces the user-level voice-attachment flag staged earlier with the
                        // selected child's value.
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_VOICE_ATTACHMENT_ENABLED,students.get(0).isAudioAttachmentEnabled());
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.DISABLE_ONLINE_CLASS,students.get(0).isOnlineClassDisabled());
                        loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.ENABLE_CONTACT_LIST_FOR_PARENTS,students.get(0).isEnabledContactListForParents());
                    }
                }
                else if (user.getUserRole().equals("Employee")){
                    // The employee's school id goes to its own preference file, committed at once,
                    // so it is kept even if a later step throws; the clear at the start does not
                    // touch this file.
                    SharedPreferences schoolId_shared = context.getSharedPreferences("guardian_emp_school_id", Context.MODE_PRIVATE);
                    SharedPreferences.Editor schoolId_editor = schoolId_shared.edit();
                    schoolId_editor.putInt("guardianSchoolId",user.getSchoolId());
                    schoolId_editor.commit();


                    loginSharedPreferenceEditor.putString(ParentEyeConstant.STUDENT_PROMOTION_STATUS,user.getStudentPromotionStatus());
                    loginSharedPreferenceEditor.putString(ParentEyeConstant.OFFLINE_FEE_COLLECTION,user.getOfflineFeeCollectionStatus());
                    ArrayList<ClassSubject> classSubjectList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
                    for (int i = 0; i <classSubjectList.size(); i++) {
                        Gson gson = new Gson();
                        loginSharedPreferenceEditor.putString("classSubjectObject", gson.toJson(classSubjectList.get(i)));

                    }
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.EXAM_CREATION_FOR_EMPLOYEE, user.isExamCreationEnabled());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP,user.isNewFeeManagement());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP,user.isPartialFeeCollection());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.ENABLE_APP_LOGGING,user.isAppLoggingEnabled());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.SHOW_ACHIEVEMENT_ADDED_NAME,user.isShowAchvmntAddedName());

                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.SHOW_EMPLOYEE_PROFILE,user.isShowEmployeeProfile());
                    loginSharedPreferenceEditor.putBoolean("showEmployeeAttendanceBtn", user.getShowEmployeeAttendanceBtn());
                    loginSharedPreferenceEditor.putBoolean("showArvlPick", user.isShowArvlPick());
                    loginSharedPreferenceEditor.putBoolean("showAchievements", user.isShowAchievements());
                    loginSharedPreferenceEditor.putBoolean("markEntryPublishButtonEnabled", user.isMarkEntryPublishButtonEnabled());
                    // SCHOOL_ID is the same key the corporate-manager branch writes, so either
                    // role leaves a current school under one name.
                    loginSharedPreferenceEditor.putInt(ParentEyeConstant.SCHOOL_ID, user.getSchoolId());
                    loginSharedPreferenceEditor.putInt(ParentEyeConstant.EMPLOYEE_ID, user.getEmployeeId());
                    loginSharedPreferenceEditor.putString("schoolName", user.getSchoolName());
                    loginSharedPreferenceEditor.putBoolean("smsExceeded", user.isSmsExceeded());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_FEE_DUE_LIST_ENABLED, user.isFeeDueListEnabled());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.CAN_COMPOSE_NOTICE, user.isCanComposeNotice());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, user.isEnableContinuousEvaluation());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, user.isCanComposeMessage());
                    loginSharedPreferenceEditor.putInt("smsCharacterCount",user.getSmsCharacters());
                    loginSharedPreferenceEditor.putBoolean("showFeed", user.isShowParentEyeFeed());
                    loginSharedPreferenceEditor.putInt("smsCharacterCount",user.getSmsCharacters());
                    loginSharedPreferenceEditor.putInt("primaryVideoSizeLimit",user.getPrimaryVideoSizeLimit());
                    loginSharedPreferenceEditor.putInt("secondaryVideoSizeLimit",user.getSecondaryVideoSizeLimit());
                    loginSharedPreferenceEditor.putInt("minimumVideoResolutionPixelLimit",user.getMinimumVideoResolutionPixelLimit());
                    loginSharedPreferenceEditor.putInt("minimumVideoDurationLimitSecond",user.getMinimumVideoDurationLimitSecond());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.DISABLE_NOTICE_COMPOSE_FOR_EMPLOYEE,user.isDisableNoticeComposeForEmployee());
                    // instanceof is false for null, so an employee without a bus writes no bus
                    // keys, and after the clear those keys are simply absent.
                    if(user.getBus() instanceof Bus){
                        Bus busDetail = user.getBus();
                        loginSharedPreferenceEditor.putInt("busId",busDetail.getBusId());
                        loginSharedPreferenceEditor.putString("busName",busDetail.getBusName());
                        loginSharedPreferenceEditor.putString("busRegNo",busDetail.getBusRegNo());
                        loginSharedPreferenceEditor.putString("busRoute",busDetail.getBusRoute());
                    }
                    loginSharedPreferenceEditor.putBoolean("showAttendanceScanButton",user.isShowAttendanceScanButton());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_EMERGENCY_MESSAGE_ENABLED,user.isEmergencyMsgEnabled());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.ENABLE_SMS_BALANCE,user.isEnableSMSBalance());
                    loginSharedPreferenceEditor.putString(ParentEyeConstant.SMS_RATE,user.getSMSRate());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.SHOW_CONSUMED_SMS_COST,user.isShowConsumedSMSCost());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.ENABLE_TAKE_ATTENDANCE_FOR_PRINCIPAL_AND_ADMIN,user.isEnableTakeAttendanceForPrincipleAndAdmin());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.HIDE_OFFLINE_FEE_COLLECTION_FOR_TEACHER,user.isHideOfflineFeeCollectionForTeacher());
                    loginSharedPreferenceEditor.putString(ParentEyeConstant.EMPLOYEE_LEAVE_APPROVE_AUTHORITY,user.getEmployeeLeaveApproveAuthority());
                    loginSharedPreferenceEditor.putString(ParentEyeConstant.EMPLOYEE_LEAVE_VIEW_AUTHORITY,user.getEmployeeLeaveViewAuthority());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.DISABLE_ONLINE_CLASS,user.isOnlineClassDisabled());
                    loginSharedPreferenceEditor.putBoolean(ParentEyeConstant.HIDE_HOME_BUTTONS_FOR_EMPLOYEE,user.isHideHomeButtonsForEmployee());
                }
                else if (user.getUserRole().equals("CorporateManager")){
                    loginSharedPreferenceEditor.putInt("corporateId",user.getCorporateId());
                    loginSharedPreferenceEditor.putString("corporateName",user.getCorporateName());
                    ArrayList<School> schools = user.getSchools();
                    // The first school in the list becomes both the selected and the current
                    // school. An empty or null list throws, and the method returns false with only
                    // the clear and the first-open flag committed.
                    loginSharedPreferenceEditor.putInt(ParentEyeConstant.SELECTED_SCHOOL_ID,schools.get(0).getId());
                    loginSharedPreferenceEditor.putInt(ParentEyeConstant.SCHOOL_ID, schools.get(0).getId());
                    loginSharedPreferenceEditor.putString("schoolName", schools.get(0).getSchoolName());

                }
            }

            // Reset to false on every login regardless of role.
            PNSharedPreferenceEditor.putBoolean(ParentEyeConstant.IS_PUSH_NOTIFIED,false);
            // The push-notification file is committed before the user file. commit() writes
            // synchronously, but its boolean result is not checked, so a failed write still leads
            // to true.
            PNSharedPreferenceEditor.commit();
            loginSharedPreferenceEditor.commit();
        } catch (Exception e) {
            // The error report carries the current auth key and the exception message. Anything
            // thrown while building it is swallowed, so logService and the Log line still run.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("jwt_token",stticutil.getUserAuthKey(context));
                jsonObject.put("exception",e.getMessage());
            } catch (Exception ignored){}
            stticutil.logService(context, "SharedPreferenceUtil - EXCEPTION", jsonObject, false);
            Log.e("Sharedpreferenceutil",e.getMessage());
            // False means the save did not complete, and the preferences may be partly written as
            // described above.
            return false;
        }
        return true;
    }
}
