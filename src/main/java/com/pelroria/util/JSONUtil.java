/*
 * Converts JSON text from the server, and the login response cached in shared preferences, into
 * the app's entity objects and lists, and builds a few JSON request bodies from entities. Flat
 * lookups use org.json, while responses walked by their map entries, such as date-keyed groups or
 * nested mark tables, use Gson's tree model. Most methods catch every exception and return
 * whatever they built before the failure, so a caller usually gets an empty list or a partly
 * filled object rather than an error. Most grouped list builders emit each group's items followed
 * by a divider item, flag the first item to show the date and the last to drop its left border,
 * and advance the owning fragment's currentOffset once per item. The notification parsers read a
 * type field and pass the nested object to small per-type helpers, most of which throw on bad
 * input and rely on the caller's catch.
 */
package com.pelroria.util;
import android.util.Log;
import com.pelroria.entity.Bus;
import com.pelroria.entity.School;
import com.pelroria.entity.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Context;
import android.content.SharedPreferences;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.PushNotificationConfig;
import com.pelroria.entity.Student;
import org.json.JSONException;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Employee;
import com.pelroria.entity.Group;
import com.pelroria.entity.StudentLeave;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.StudentDiaryFragment;
import com.pelroria.room.EmployeeDiaryWithAttachment;
import com.pelroria.room.StudentDiaryWithAttachment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.pelroria.entity.Notice;
import com.pelroria.entity.TransportDelay;
import com.pelroria.main.NoticeFragment;
import java.util.Iterator;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Message;
import com.pelroria.entity.UpcomingEvents;
import com.pelroria.service.CommonService;
import com.pelroria.entity.Attendance;
import com.pelroria.entity.Nutshell;
import com.pelroria.entity.Magazine;
import com.pelroria.entity.SchoolClass;
import com.pelroria.entity.Subject;
import com.pelroria.entity.TimeTable;
import com.pelroria.entity.WeekdayTimeTable;
import com.pelroria.main.HomeworkFragment;
import com.pelroria.entity.Exam;
import com.pelroria.entity.ExamMarkList;
import com.pelroria.entity.ExamSubject;
import com.pelroria.entity.TimeTableActivities;
import com.pelroria.entity.ExternalNotification;
import com.pelroria.entity.Fee;
import com.pelroria.entity.Location;
import com.pelroria.entity.Notification;
import com.pelroria.entity.ParentEyeFeed;
import android.text.TextUtils;
import com.pelroria.entity.Term;
import java.util.HashSet;
import com.pelroria.entity.Achievements;
import com.pelroria.entity.EvaluationActivity;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.EvaluationCategory;
import com.pelroria.entity.Quote;
import java.util.Map.Entry;
import com.pelroria.entity.ArrivalPick;
import com.pelroria.entity.Article;
import com.pelroria.entity.DeviceDetails;
import com.pelroria.entity.EvaluationGroup;
import com.pelroria.entity.Greeting;
import com.pelroria.entity.Quiz;
import com.pelroria.entity.QuizOption;
import com.pelroria.entity.SMS;
import com.pelroria.entity.SupportContact;
import com.pelroria.entity.Survey;

/**
 * Declares no fields, so one instance can serve any number of calls. The state its methods touch
 * lives elsewhere: the login response cached under loginResponse in the user_preference_1
 * preferences, a fragment's currentOffset counter, and static values in the shared constants
 * class. Of those constants, IS_OLD_BUS_TRACKING is written by getLatestLocationFromJson and
 * ACHIEVEMENT_STATE is read by postAchievement.
 */
public class JSONUtil {

    /**
     * Builds the signed-in User from the login response found under data.user. The common fields
     * come first, and several are read with getInt or getString, which throw when the key is
     * absent. The throw lands in the catch at the end, so the caller still gets the User with
     * every field that was set before that point. The role string then picks one of two branches:
     * Employee reads many feature switches from config_items, and CorporateManager reads its
     * school list. Any other role stops after the common fields.
     */
    public User getUserObjectFromJSON(String responseString) {
        User user = new User();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // Without a data key nothing is read, and the returned User keeps its default values,
            // exactly as if the text had failed to parse at all.
            if(jsonObject.has("data")){

                // getJSONObject throws when user is missing, so a data object without user also
                // ends in the catch with a blank User.
                JSONObject json_user = jsonObject.getJSONObject("data").getJSONObject("user");
                // id, name, user_role_id, role, profile_pic, address and mobile_no are required
                // here. The first one that is missing throws, and every field after it, including
                // all role-specific ones, stays unset.
                user.setId(json_user.getInt("id"));
                user.setName(json_user.getString("name"));
                user.setUserRoleId(json_user.getInt("user_role_id"));
                user.setUserRole(json_user.getString("role"));
                user.setImageUrl(json_user.getString("profile_pic"));
                // optBoolean returns false when password_changed is absent or cannot be read as a
                // boolean, so a response without the key counts as a password that was not
                // changed.
                user.setPasswordChanged(json_user.optBoolean("password_changed", false));
                user.setAddress(json_user.getString("address"));
                user.setMobileNo(json_user.getString("mobile_no"));
                // isNull is true both for a missing key and for an explicit JSON null, so this one
                // check covers both cases and email stays unset in either. The same rule applies
                // to support_email just below.
                if (!json_user.isNull("email"))
                    user.setEmail(json_user.getString("email"));

                if (!json_user.isNull("support_email"))
                    user.setDefaultEmail(json_user.getString("support_email"));

                // A missing can_switch means the user cannot switch. switch_as, employee_type and
                // designation that follow are each copied only when present and not null;
                // otherwise the User's own default remains.
                user.setCanSwitch(json_user.optBoolean("can_switch", false));
                if(json_user.has("switch_as") && !json_user.isNull("switch_as"))
                    user.setSwitchAs(json_user.getString("switch_as"));

                if(json_user.has("employee_type") && !json_user.isNull("employee_type"))
                    user.setEmployeeType(json_user.getString("employee_type"));

                if(json_user.has("designation") && !json_user.isNull("designation"))
                    user.setEmployeeDesignation(json_user.getString("designation"));

                if(json_user.has("support_number"))
                    user.setSupportNumber(json_user.getString("support_number"));

                if (json_user.has("token") && !json_user.isNull("token")) {
                    user.setAuthToken(json_user.getString("token"));
                }


                // The polling interval for upcoming events is copied only when it is given and not
                // null; otherwise the User's default interval applies.
                if (json_user.has("upcoming_event_api_call_interval") && !json_user.isNull("upcoming_event_api_call_interval")) {
                    user.setUpcomingEventApiCallInterval(json_user.getInt("upcoming_event_api_call_interval"));
                }

                // The role comparison is exact and case-sensitive: only the text Employee enters
                // this branch, and only CorporateManager enters the next one.
                if (json_user.getString("role").equals("Employee")) {
                    // config_items is required for employees. If it is missing, getJSONObject
                    // throws, so the school and employee ids below are never set while the common
                    // fields above stay filled.
                    JSONObject config_items = json_user.getJSONObject("config_items");


                    // school_id, school_name and employee_id are required; a missing one ends the
                    // employee parsing with every switch below unset.
                    user.setSchoolId(json_user.getInt("school_id"));
                    user.setSchoolName(json_user.getString("school_name"));
                    user.setEmployeeId(json_user.getInt("employee_id"));
                    // sms_exceed_limit defaults to false, and sms_character_limit below is copied
                    // only when it is present and not null, leaving the User's default otherwise.
                    user.setSmsExceeded(config_items.optBoolean("sms_exceed_limit", false));


                    if (config_items.has("sms_character_limit") && !config_items.isNull("sms_character_limit")) {
                        user.setSmsCharacters(config_items.getInt("sms_character_limit"));
                    }

                    // The attendance scan button is off unless the config explicitly turns it on.
                    user.setShowAttendanceScanButton(config_items.optBoolean("ralvevan_teacher_attendance_app", false));



                    // When the key exists but is not a boolean, optBoolean still falls back to
                    // false, so both branches end at false unless the value reads as true.
                    if(config_items.has("enable_app_logging"))
                        user.setAppLoggingEnabled(config_items.optBoolean("enable_app_logging",false));
                    else
                        user.setAppLoggingEnabled(false);

                    // Each video limit falls back to a fixed number when the server omits it or
                    // sends null: 16 for the primary size limit here, then 20, 231026 and 180 for
                    // the next three settings. A present value must be readable as an integer, or
                    // getInt throws and the remaining employee settings are skipped.
                    if(config_items.has("primary_video_size_limit") && !config_items.isNull("primary_video_size_limit"))
                        user.setPrimaryVideoSizeLimit(config_items.getInt("primary_video_size_limit"));
                    else
                        user.setPrimaryVideoSizeLimit(16);



                    if(config_items.has("secondary_video_size_limit") && !config_items.isNull("secondary_video_size_limit"))
                        user.setSecondaryVideoSizeLimit(config_items.getInt("secondary_video_size_limit"));
                    else
                        user.setSecondaryVideoSizeLimit(20);



                    if(config_items.has("minimum_video_resolution_pixel_limit") && !config_items.isNull("minimum_video_resolution_pixel_limit"))
                        user.setMinimumVideoResolutionPixelLimit(config_items.getInt("minimum_video_resolution_pixel_limit"));
                    else
                        user.setMinimumVideoResolutionPixelLimit(231026);



                    if(config_items.has("minimum_video_duration_limit_second") && !config_items.isNull("minimum_video_duration_limit_second"))
                        user.setMinimumVideoDurationLimitSecond(config_items.getInt("minimum_video_duration_limit_second"));
                    else
                        user.setMinimumVideoDurationLimitSecond(180);



                    // show_employee_attendance lists the employee types allowed to see the
                    // attendance button. Each entry's text is compared with the user's employee
                    // type ignoring case, so ["Teacher","Driver"] with type teacher turns the
                    // button on. A list with no match sets nothing and leaves the default; only a
                    // missing or null list sets the button off explicitly.
                    if(config_items.has("show_employee_attendance") && !config_items.isNull("show_employee_attendance")){
                        JSONArray jsonArrayEmpAttendance = config_items.getJSONArray("show_employee_attendance");
                        for (int i = 0; i < jsonArrayEmpAttendance.length(); i++) {
                            if(user.getEmployeeType().equalsIgnoreCase(jsonArrayEmpAttendance.get(i).toString()))
                                user.setShowEmployeeAttendanceBtn(true);
                        }
                    } else {
                        user.setShowEmployeeAttendanceBtn(false);
                    }



                    // A missing or null show_publish_button_for_mark_entry turns the mark-entry
                    // publish button off. The same rule governs enable_audio, enable_video and
                    // due_fee_listing below, each read with a false fallback.
                    if(config_items.has("show_publish_button_for_mark_entry") && !config_items.isNull("show_publish_button_for_mark_entry"))
                        user.setMarkEntryPublishButtonEnabled(config_items.optBoolean("show_publish_button_for_mark_entry",false));
                    else user.setMarkEntryPublishButtonEnabled(false);



                    if(config_items.has("enable_audio") && !config_items.isNull("enable_audio"))
                        user.setAudioAttachmentEnabled(config_items.optBoolean("enable_audio",false));
                    else user.setAudioAttachmentEnabled(false);



                    if(config_items.has("enable_video") && !config_items.isNull("enable_video"))
                        user.setVideoAttachmentEnabled(config_items.optBoolean("enable_video",false));
                    else user.setVideoAttachmentEnabled(false);


                    if(config_items.has("due_fee_listing") && !config_items.isNull("due_fee_listing"))
                        user.setFeeDueListEnabled(config_items.optBoolean("due_fee_listing",false));
                    else user.setFeeDueListEnabled(false);


                    // The audio privilege message defaults to empty text rather than staying unset
                    // when the server sends nothing.
                    if(config_items.has("audio_privellage_message") && !config_items.isNull("audio_privellage_message"))
                        user.setAudioConfigMessage(config_items.getString("audio_privellage_message"));
                    else user.setAudioConfigMessage("");



                    // student_promotion is stored as the text SHOW or HIDE rather than a boolean.
                    // Only a value that reads as true gives SHOW; a missing, null or false value
                    // gives HIDE.
                    if(config_items.has("student_promotion") && !config_items.isNull("student_promotion")) {
                        if(config_items.optBoolean("student_promotion",false))
                            user.setStudentPromotionStatus("SHOW");
                        else user.setStudentPromotionStatus("HIDE");
                    } else user.setStudentPromotionStatus("HIDE");


                    // new_offline_fee_collection likewise becomes Yes or No. A true value gives
                    // Yes, and every other value, as well as a missing key, gives No. A present
                    // JSON null passes the has check, goes through optBoolean and also ends as No.
                    if(config_items.has("new_offline_fee_collection")) {
                        if(config_items.optBoolean("new_offline_fee_collection",false)){
                            user.setOfflineFeeCollectionStatus("Yes");
                        } else if(!config_items.optBoolean("new_offline_fee_collection",false))
                            user.setOfflineFeeCollectionStatus("No");
                    } else {
                        user.setOfflineFeeCollectionStatus("No");
                    }



                    // notice_compose, continuous_evaluation_enable and enable_create_group are
                    // checked only with has, then read by optBoolean, whose fallback turns a null
                    // or non-boolean value into false.
                    if(config_items.has("notice_compose"))
                        user.setCanComposeNotice(config_items.optBoolean("notice_compose",false));
                    else user.setCanComposeNotice(false);


                    if(config_items.has("continuous_evaluation_enable"))
                        user.setEnableContinuousEvaluation(config_items.optBoolean("continuous_evaluation_enable",false));
                    else user.setEnableContinuousEvaluation(false);


                    if(config_items.has("enable_create_group"))
                        user.setGroupCreationEnabled(config_items.optBoolean("enable_create_group",false));
                    else user.setGroupCreationEnabled(false);

                    // The switches from here to show_achievements are copied only when their keys
                    // exist. If the server omits them, the User keeps its own defaults instead of
                    // being forced to false.
                    if(config_items.has("show_pe_feed") && !config_items.isNull("show_pe_feed"))
                        user.setShowParentEyeFeed(config_items.optBoolean("show_pe_feed", false));


                    if(config_items.has("show_multiple_bus"))
                        user.setShowMultipleBus(config_items.optBoolean("show_multiple_bus", false));


                    if (config_items.has("show_arrival_pickup"))
                        user.setShowArvlPick(config_items.optBoolean("show_arrival_pickup", false));

                    if (config_items.has("show_achievements"))
                        user.setShowAchievements(config_items.optBoolean("show_achievements", false));

                    if (config_items.has("disable_notice_compose_for_employee") && !config_items.isNull("disable_notice_compose_for_employee")) {
                        JSONArray disableNCFEarray = config_items.getJSONArray("disable_notice_compose_for_employee");
                        for (int i = 0; i < disableNCFEarray.length(); i++) {
                            if (user.getEmployeeType().equalsIgnoreCase(disableNCFEarray.get(i).toString()))
                                user.setDisableNoticeComposeForEmployee(false);
                        }
                    }


                    // enable_emergency_msg is another list of employee types. A case-insensitive
                    // match turns emergency messages on, no match leaves the default, and a
                    // missing or null list turns them off.
                    if(config_items.has("enable_emergency_msg") && !config_items.isNull("enable_emergency_msg")){
                        JSONArray enable_emergency_msg_Array = config_items.getJSONArray("enable_emergency_msg");
                        for (int i = 0; i < enable_emergency_msg_Array.length(); i++) {
                            if(user.getEmployeeType().equalsIgnoreCase(enable_emergency_msg_Array.get(i).toString()))
                                user.setEmergencyMsgEnabled(true);
                        }
                    } else user.setEmergencyMsgEnabled(false);

                    // enable_compose_message is copied only when present, so its absence leaves
                    // the User's default rather than setting false.
                    if(config_items.has("enable_compose_message"))
                        user.setCanComposeMessage(config_items.optBoolean("enable_compose_message", false));


                    // Only a matching employee type turns the profile button on. There is no else
                    // branch, so a missing list leaves the default untouched.
                    if(config_items.has("show_employee_profile_button") && !config_items.isNull("show_employee_profile_button")){
                        JSONArray show_employee_profile_button = config_items.getJSONArray("show_employee_profile_button");
                        for (int i = 0; i < show_employee_profile_button.length(); i++) {
                            if(user.getEmployeeType().equalsIgnoreCase(show_employee_profile_button.get(i).toString()))
                                user.setShowEmployeeProfile(true);
                        }
                    }


                    // Unlike the other lists, this one is matched against the user's role, not the
                    // employee type. Inside this branch the role is always Employee, so the flag
                    // turns on only when the list contains Employee in any letter case.
                    if(config_items.has("show_achievement_added_by") && !config_items.isNull("show_achievement_added_by")){
                        JSONArray show_achvmnt_added_nameArray = config_items.getJSONArray("show_achievement_added_by");
                        for (int i = 0; i < show_achvmnt_added_nameArray.length(); i++) {
                            if(user.getUserRole().equalsIgnoreCase(show_achvmnt_added_nameArray.get(i).toString()))
                                user.setShowAchvmntAddedName(true);
                        }
                    }

                    // The new fee management switch and the partial fee collection switch below
                    // are copied only when present and not null.
                    if(config_items.has("new_fee_management_app") && !config_items.isNull("new_fee_management_app"))
                        user.setNewFeeManagement(config_items.optBoolean("new_fee_management_app", false));



                    if(config_items.has("individual_offline_fee_collection_app") && !config_items.isNull("individual_offline_fee_collection_app"))
                        user.setPartialFeeCollection(config_items.optBoolean("individual_offline_fee_collection_app", false));


                    // allow_exam_creation_for_employee uses the same employee-type match: a match
                    // enables exam creation, and no match or no list sets nothing.
                    if (config_items.has("allow_exam_creation_for_employee") && !config_items.isNull("allow_exam_creation_for_employee")) {
                        JSONArray allow_exam_creation_for_employeeArray = config_items.getJSONArray("allow_exam_creation_for_employee");
                        for (int i = 0; i < allow_exam_creation_for_employeeArray.length(); i++) {
                            if (user.getEmployeeType().equalsIgnoreCase(allow_exam_creation_for_employeeArray.get(i).toString()))
                                user.setExamCreationEnabled(true);
                        }
                    }



                    // isNull also covers an absent bus_obj, so a bus is attached only when the
                    // object is present. Its id, bus_name, reg_no and root are all required. A
                    // missing one throws before setBus, so no Bus is attached and the remaining
                    // employee settings below are skipped.
                    if(!json_user.isNull("bus_obj")) {
                        JSONObject json_bus = json_user.getJSONObject("bus_obj");
                        Bus bus = new Bus();
                        bus.setBusId(json_bus.getInt("id"));
                        bus.setBusName(json_bus.getString("bus_name"));
                        bus.setBusRegNo(json_bus.getString("reg_no"));
                        bus.setBusRoute(json_bus.getString("root"));
                        user.setBus(bus);
                    }

                    // The SMS balance switch, the SMS rate and the consumed-cost switch are read
                    // only when present; sms_rate is kept as text exactly as sent.
                    if(config_items.has("enable_sms_balance")){
                        user.setEnableSMSBalance(config_items.optBoolean("enable_sms_balance",false));
                    }
                    if(config_items.has("sms_rate")){
                        user.setSMSRate(config_items.getString("sms_rate"));
                    }
                    if(config_items.has("show_consumed_sms_cost")){
                        user.setShowConsumedSMSCost(config_items.optBoolean("show_consumed_sms_cost",false));
                    }

                    // Attendance taking for principal and admin, and hiding offline fee collection
                    // for teachers, both default to false when missing.
                    if(config_items.has("enable_take_attendance_for_principal_and_admin"))
                        user.setEnableTakeAttendanceForPrincipleAndAdmin(config_items.optBoolean("enable_take_attendance_for_principal_and_admin",false));
                    else user.setEnableTakeAttendanceForPrincipleAndAdmin(false);

                    if(config_items.has("hide_offline_fee_collection_for_teacher"))
                        user.setHideOfflineFeeCollectionForTeacher(config_items.optBoolean("hide_offline_fee_collection_for_teacher",false));
                    else user.setHideOfflineFeeCollectionForTeacher(false);

                    // The leave approving and viewing authorities are stored as text, or
                    // explicitly as null when the key is missing or null, replacing any value the
                    // User held before.
                    if(config_items.has("approving_authority") && !config_items.isNull("approving_authority")){
                        user.setEmployeeLeaveApproveAuthority(config_items.getString("approving_authority"));
                    } else {
                        user.setEmployeeLeaveApproveAuthority(null);
                    }

                    if(config_items.has("viewing_authority") && !config_items.isNull("viewing_authority")){
                        user.setEmployeeLeaveViewAuthority(config_items.getString("viewing_authority"));
                    } else {
                        user.setEmployeeLeaveViewAuthority(null);
                    }

                    // disable_online_class uses optBoolean without a fallback argument, which also
                    // gives false for a value that cannot be read as a boolean.
                    if (config_items.has("disable_online_class") && !config_items.isNull("disable_online_class")) {
                        user.setOnlineClassDisabled(config_items.optBoolean("disable_online_class"));
                    }

                    // hide_home_buttons_for_employee is one more employee-type list. A match hides
                    // the home buttons, and no match leaves the default.
                    if (config_items.has("hide_home_buttons_for_employee") && !config_items.isNull("hide_home_buttons_for_employee")) {
                        JSONArray disableMessageComposingForLeaveRelatedUsers = config_items.getJSONArray("hide_home_buttons_for_employee");
                        for (int i = 0; i < disableMessageComposingForLeaveRelatedUsers.length(); i++) {
                            if (user.getEmployeeType().equalsIgnoreCase(disableMessageComposingForLeaveRelatedUsers.get(i).toString()))
                                user.setHideHomeButtonsForEmployee(true);
                        }
                    }



                } else if (json_user.getString("role").equals("CorporateManager")) {
                    // A corporate manager needs corporate_id, corporate_name and school_list. Any
                    // of them missing throws, leaving the attachment switches and schools below
                    // unset.
                    user.setCorporateId(json_user.getInt("corporate_id"));
                    user.setCorporateName(json_user.getString("corporate_name"));
                    JSONArray jsonArray = json_user.getJSONArray("school_list");


                    // For this role the attachment switches are read from the user object itself,
                    // under camelCase keys, not from config_items. Missing keys give false.
                    if(json_user.has("audioAttachmentEnabled"))
                        user.setAudioAttachmentEnabled(json_user.optBoolean("audioAttachmentEnabled", false));
                    else
                        user.setAudioAttachmentEnabled(false);

                    if(json_user.has("videoAttachmentEnabled"))
                        user.setVideoAttachmentEnabled(json_user.optBoolean("videoAttachmentEnabled", false));
                    else
                        user.setVideoAttachmentEnabled(false);



                    // Each school needs school_id, school_name and school_nickName. The list is
                    // assigned only after the loop, so one bad entry means setSchools is never
                    // called and the User has no schools at all, not a partial list.
                    ArrayList<School> schoolArrayList = new ArrayList<School>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        School school = new School();
                        school.setId(jsonArray.getJSONObject(i).getInt("school_id"));
                        school.setSchoolName(jsonArray.getJSONObject(i).getString("school_name"));
                        school.setSchoolNickName(jsonArray.getJSONObject(i).getString("school_nickName"));
                        schoolArrayList.add(school);
                    }
                    user.setSchools(schoolArrayList);

                }
            }
        } catch (Exception e) {
            // The error is only logged, and the partly filled User is still returned, so a failure
            // shows up only in the log and in fields left unset.
            Log.e("Exception", "Exception in getUserObject", e);
        }
        return user;
    }


    /**
     * Builds one Student per entry of data.user.student_list in the login response, including each
     * student's feature switches from config_items. The whole loop shares one try, so the first
     * entry that throws stops the parse and only the students added before it are returned. A
     * missing list gives an empty result.
     */
    public ArrayList<Student> getStudentListFromLoginResponse(String response) {

        JSONObject jResponse;

        Student student;

        ArrayList<Student> data = new ArrayList<>();

        try {

            jResponse = new JSONObject(response);

            JSONArray list = jResponse.getJSONObject("data").getJSONObject("user").getJSONArray("student_list");

            for (int i = 0; i < list.length(); i++) {

                student = new Student();

                // id, name, class_name, class_teacher, profile_pic, admn_no and dob are required;
                // any missing key throws before the student is added.
                student.id = list.getJSONObject(i).getInt("id");
                student.name = list.getJSONObject(i).getString("name");
                student.className = list.getJSONObject(i).getString("class_name");
                student.classTeacher = list.getJSONObject(i).getString("class_teacher");
                student.profiePic = list.getJSONObject(i).getString("profile_pic");
                student.admnNo = list.getJSONObject(i).getString("admn_no");
                student.dob = list.getJSONObject(i).getString("dob");

                // serial_no becomes the roll number, or empty text when the key is absent, so the
                // roll number is never left unset.
                if (list.getJSONObject(i).has("serial_no")) {

                    student.setRollNo(list.getJSONObject(i).getString("serial_no"));

                } else {

                    student.setRollNo("");
                }

                // school_id is optional here; without it schoolId keeps the Student's default.
                if (list.getJSONObject(i).has("school_id")) {
                    student.schoolId = list.getJSONObject(i).getInt("school_id");
                }

                student.classId = list.getJSONObject(i).getInt("class_id");
                student.passportNo = list.getJSONObject(i).getString("passport_no");

                // class_id, passport_no, config_items and leave_description are required for every
                // student.
                JSONObject configItems = list.getJSONObject(i).getJSONObject("config_items");
                student.leaveDescription = configItems.getString("leave_description");

                if (configItems.has("push_config") && !configItems.isNull("push_config")) {

                    JSONObject pushConfig = configItems.getJSONObject("push_config");

                    PushNotificationConfig pushNotificationConfig = new PushNotificationConfig();

                    // This inner try lets a missing push setting fail on its own: the settings
                    // read before it stay set, and the config object is still attached to the
                    // student.
                    try {
                        pushNotificationConfig.setAlertInterval(pushConfig
                                .getInt("alert_interval"));
                        pushNotificationConfig.setRegularReminderTime(pushConfig
                                .getString("regular_reminder_time"));
                        pushNotificationConfig.setFirstOrderFrequency(pushConfig
                                .getInt("first_order_frequency"));
                        pushNotificationConfig.setSecondOrderFrequency(pushConfig
                                .getInt("second_order_frequency"));
                        pushNotificationConfig.setThirdOrderFrequency(pushConfig
                                .getInt("third_order_frequency"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    student.setPushNotificationConfig(pushNotificationConfig);
                }

                // fee_payment may arrive as a boolean or as text, so its string form is compared:
                // true gives SHOW, false gives HIDE and DISABLED gives DISABLED, all ignoring
                // case. Any other value sets nothing, while a missing or null key gives HIDE.
                if (configItems.has("fee_payment") && !configItems.isNull("fee_payment")) {
                    Log.d("---", configItems.getString("fee_payment"));
                    if (configItems.get("fee_payment").toString().equalsIgnoreCase("true")) {
                        student.setFeePayment("SHOW");
                    }
                    if (configItems.get("fee_payment").toString().equalsIgnoreCase("false")) {
                        student.setFeePayment("HIDE");
                    }
                    if (configItems.get("fee_payment").toString().equalsIgnoreCase("DISABLED")) {
                        student.setFeePayment("DISABLED");
                    }
                } else {
                    student.setFeePayment("HIDE");
                }

                if (configItems.has("show_only_progress_card") && !configItems.isNull("show_only_progress_card")) {
                    student.setShowProgressCardOnly(configItems.optBoolean("show_only_progress_card", false));
                } else {
                    student.setShowProgressCardOnly(false);
                }

                // Unlike the other switches, a missing or null can_compose_message_for_parent
                // defaults to true, so composing is allowed unless the server sends false.
                if (configItems.has("can_compose_message_for_parent") && !configItems.isNull("can_compose_message_for_parent")) {
                    student.setCanComposeMessage(configItems.optBoolean("can_compose_message_for_parent", false));
                } else {
                    student.setCanComposeMessage(true);
                }

                // The switches from here to show_pe_feed are copied only when present and not
                // null, so absent keys leave the Student's defaults.
                if (configItems.has("enable_progress_card_download_app") && !configItems.isNull("enable_progress_card_download_app")) {
                    student.setCanDownloadProgressCard(configItems.optBoolean("enable_progress_card_download_app", false));
                }

                if (configItems.has("profile_pic_edit_enable") && !configItems.isNull("profile_pic_edit_enable")) {
                    student.setCanEditProfilePic(configItems.optBoolean("profile_pic_edit_enable", false));
                }

                if (configItems.has("show_multiple_bus") && !configItems.isNull("show_multiple_bus")) {
                    student.setShowMultipleBus(configItems.optBoolean("show_multiple_bus", false));
                }

                if (configItems.has("enable_arrival_pick_guardian") && !configItems.isNull("enable_arrival_pick_guardian")) {
                    student.setShowArvlPick(configItems.optBoolean("enable_arrival_pick_guardian", false));
                }

                if (configItems.has("show_achievements") && !configItems.isNull("show_achievements")) {
                    student.setShowAchievements(configItems.optBoolean("show_achievements", false));
                }

                if (configItems.has("show_pe_feed") && !configItems.isNull("show_pe_feed")) {
                    student.setShowFeed(configItems.optBoolean("show_pe_feed", false));
                }

                // compose_message_search_enabled and the two video messages below are copied only
                // when their keys are present.
                if (configItems.has("compose_message_search_enabled")) {
                    student.setMessageComposeSearchEnabled(configItems.optBoolean("compose_message_search_enabled", false));
                }

                if (configItems.has("video_privellage_message")) {
                    student.setVideoPrivellageMessage(configItems.getString("video_privellage_message"));
                }

                if (configItems.has("video_update_message")) {
                    student.setVideoUpdateMessage(configItems.getString("video_update_message"));
                }

                // The student alert button is off unless show_student_alert reads as true.
                if (configItems.has("show_student_alert")) {
                    student.setShowStudentAlertBtn(configItems.optBoolean("show_student_alert", false));
                } else {
                    student.setShowStudentAlertBtn(false);
                }

                // The four video limits fall back to 16, 20, 231026 and 180 when their keys are
                // missing, the same defaults used for employees in getUserObjectFromJSON. Only has
                // is checked, so a present null makes getInt throw, which ends the whole student
                // list.
                if (configItems.has("primary_video_size_limit")) {
                    student.setPrimaryVideoSizeLimit(configItems.getInt("primary_video_size_limit"));
                } else {
                    student.setPrimaryVideoSizeLimit(16);
                }

                if (configItems.has("secondary_video_size_limit")) {
                    student.setSecondaryVideoSizeLimit(configItems.getInt("secondary_video_size_limit"));
                } else {
                    student.setSecondaryVideoSizeLimit(20);
                }

                if (configItems.has("minimum_video_resolution_pixel_limit")) {
                    student.setMinimumVideoResolutionPixelLimit(configItems.getInt("minimum_video_resolution_pixel_limit"));
                } else {
                    student.setMinimumVideoResolutionPixelLimit(231026);
                }

                if (configItems.has("minimum_video_duration_limit_second")) {
                    student.setMinimumVideoDurationLimitSecond(configItems.getInt("minimum_video_duration_limit_second"));
                } else {
                    student.setMinimumVideoDurationLimitSecond(180);
                }

                // App logging is off unless enable_app_logging reads as true.
                if (configItems.has("enable_app_logging")) {
                    student.setAppLoggingEnabled(configItems.optBoolean("enable_app_logging", false));
                } else {
                    student.setAppLoggingEnabled(false);
                }

                // The added-by name on achievements is shown to this student's guardian when the
                // show_achievement_added_by list contains Guardian in any letter case. The flag is
                // only ever turned on here, never cleared.
                if (configItems.has("show_achievement_added_by") && !configItems.isNull("show_achievement_added_by")) {

                    JSONArray jsonArray = configItems.getJSONArray("show_achievement_added_by");
                    for (int j = 0; j < jsonArray.length(); j++) {

                        if (jsonArray.get(j).toString().equalsIgnoreCase("Guardian")) {
                            student.setShowAchvmntAddedName(true);
                        }
                    }
                }

                // The remaining switches are copied only when present and not null, leaving
                // defaults otherwise.
                if (configItems.has("new_fee_management_app") && !configItems.isNull("new_fee_management_app")) {
                    student.setNewFeeManagement(configItems.optBoolean("new_fee_management_app", false));
                }

                if (configItems.has("individual_offline_fee_collection_app") && !configItems.isNull("individual_offline_fee_collection_app")) {
                    student.setPartialFeeCollection(configItems.optBoolean("individual_offline_fee_collection_app", false));
                }

                if (configItems.has("enable_audio_for_student") && !configItems.isNull("enable_audio_for_student")) {
                    student.setAudioAttachmentEnabled(configItems.optBoolean("enable_audio_for_student", false));
                }

                if (configItems.has("disable_online_class") && !configItems.isNull("disable_online_class")) {
                    student.setOnlineClassDisabled(configItems.optBoolean("disable_online_class", false));
                }

                if (configItems.has("enable_contact_list_for_parents") && !configItems.isNull("enable_contact_list_for_parents")) {
                    student.setEnabledContactListForParents(configItems.optBoolean("enable_contact_list_for_parents", false));
                }

                data.add(student);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Builds School entries from data.user.school_list. school_id, school_name and school_nickName
     * are all required.
     */
    public ArrayList<School> getSchoolListFromLoginResponse(String response) {

        JSONObject jResponse;

        School school;

        JSONArray list;

        ArrayList<School> data = new ArrayList<>();

        try {

            jResponse = new JSONObject(response);

            // A missing school_list, or an entry lacking one of the three keys, stops the loop;
            // the schools parsed before that point are returned.
            list = jResponse.getJSONObject("data").getJSONObject("user").getJSONArray("school_list");

            for (int i = 0; i < list.length(); i++) {

                school = new School();

                school.setId(list.getJSONObject(i).getInt("school_id"));
                school.setSchoolName(list.getJSONObject(i).getString("school_name"));
                school.setSchoolNickName(list.getJSONObject(i).getString("school_nickName"));
                data.add(school);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Builds class and subject pairs from data.user.class_subject_list for the signed-in employee.
     * One try covers the loop, so a failing entry ends the list and earlier entries are kept.
     */
    public ArrayList<ClassSubject> getClassSubjectListFromLoginResponse(String response) {

        JSONObject jResponse;

        ClassSubject student;

        ArrayList<ClassSubject> data = new ArrayList<>();

        try {

            jResponse = new JSONObject(response);

            JSONArray list = jResponse.getJSONObject("data").getJSONObject("user").getJSONArray("class_subject_list");

            for (int i = 0; i < list.length(); i++) {

                student = new ClassSubject();

                student.setClassId(list.getJSONObject(i).getInt("school_class_id"));
                student.setClassName(list.getJSONObject(i).getString("class_name"));

                // The class in charge becomes Not Assigned when the key is missing, null or an
                // empty string, so the name is always filled for display.
                if (list.getJSONObject(i).has("class_in_charge") && !list.getJSONObject(i).isNull("class_in_charge") && !list.getJSONObject(i).get("class_in_charge").equals("")) {

                    student.setClassIncharge(list.getJSONObject(i).getString("class_in_charge"));

                } else {

                    student.setClassIncharge("Not Assigned");
                }

                // The employee id is read as text and then parsed, so both 57 and "57" give 57. A
                // missing, null or empty value gives 0, and text that is not a number throws and
                // ends the list.
                if (list.getJSONObject(i).has("class_incharge_employee_id") && !list.getJSONObject(i).isNull("class_incharge_employee_id") && !list.getJSONObject(i).get("class_incharge_employee_id").equals("")) {

                    student.setClassInChargeEmployeeId(Integer.parseInt(list.getJSONObject(i).getString("class_incharge_employee_id")));

                } else {
                    student.setClassInChargeEmployeeId(0);
                }

                // subject_id and subject_name are read with getString before the null test, so
                // each key must be present; an empty string leaves that subject field unset.
                if (!list.getJSONObject(i).getString("subject_id").equals("") && !list.getJSONObject(i).isNull("subject_id")) {
                    student.setSubjectId(list.getJSONObject(i).getInt("subject_id"));
                }

                if (!list.getJSONObject(i).getString("subject_name").equals("") && !list.getJSONObject(i).isNull("subject_name")) {
                    student.setSubjectName(list.getJSONObject(i).getString("subject_name"));
                }

                data.add(student);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads the camelCase classSubjectList array; each entry needs classId, className and
     * schoolName. The subject is set only when subjectId is non-empty text, and then subjectName
     * is required too, so an entry without a subject stays a class-only pair.
     */
    public ArrayList<ClassSubject> getClassSubjectListFromResponse(String array) {

        JSONObject jResponse;

        ClassSubject student;

        ArrayList<ClassSubject> data = new ArrayList<>();

        JSONArray list;

        try {

            jResponse = new JSONObject(array);

            list = jResponse.getJSONArray("classSubjectList");

            for (int i = 0; i < list.length(); i++) {

                student = new ClassSubject();

                student.setClassId(list.getJSONObject(i).getInt("classId"));
                student.setClassName(list.getJSONObject(i).getString("className"));
                student.setSchoolName(list.getJSONObject(i).getString("schoolName"));

                if (!list.getJSONObject(i).getString("subjectId").equals("")) {

                    student.setSubjectId(list.getJSONObject(i).getInt("subjectId"));
                    student.setSubjectName(list.getJSONObject(i).getString("subjectName"));
                }

                data.add(student);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Looks up one student by id in the login response cached in shared preferences and fills a
     * Student with that child's details and switches. If nothing is cached, or no entry has the
     * id, the returned Student is blank. Parsing is split into nested try blocks so a broken
     * config section still leaves the basic fields and the profile picture set.
     */
    public Student getSelectedStudentFromJSON(Context context, int studentId) {

        Student student = new Student();

        try {

            SharedPreferences preferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

            String prefData = preferences.getString("loginResponse", "");

            if (!prefData.equals("")) {

                JSONObject jResponse = new JSONObject(prefData);

                JSONArray list = jResponse.getJSONObject("data").getJSONObject("user").getJSONArray("student_list");

                for (int i = 0; i < list.length(); i++) {

                    // Entries are compared by id in list order. school_id, school_name,
                    // parent_name and the other fields read after a match are required here,
                    // unlike getStudentListFromLoginResponse, where school_id is optional.
                    if (studentId == list.getJSONObject(i).getInt("id")) {

                        student.name = list.getJSONObject(i).getString("name");
                        student.admnNo = list.getJSONObject(i).getString("admn_no");
                        student.schoolId = list.getJSONObject(i).getInt("school_id");
                        student.schoolName = list.getJSONObject(i).getString("school_name");
                        student.className = list.getJSONObject(i).getString("class_name");
                        student.classId = list.getJSONObject(i).getInt("class_id");
                        student.setGuardian(list.getJSONObject(i).getString("parent_name"));
                        student.classTeacher = list.getJSONObject(i).getString("class_teacher");
                        student.dob = list.getJSONObject(i).getString("dob");

                        if (list.getJSONObject(i).has("serial_no")) {

                            student.setRollNo(list.getJSONObject(i).getString("serial_no"));

                        } else {

                            student.setRollNo("");
                        }

                        student.id = list.getJSONObject(i).getInt("id");
                        student.transportType = list.getJSONObject(i).getString("transport_type");

                        // Only the exact text SchoolBus fills the bus fields, each of them
                        // required. Any other transport type sets them to empty text so they are
                        // never left unset.
                        if (student.transportType.equals("SchoolBus")) {

                            student.busRegNo = list.getJSONObject(i).getString("reg_no");
                            student.busId = list.getJSONObject(i).getString("bus_id");
                            student.busName = list.getJSONObject(i).getString("bus_no");
                            student.contactNo = list.getJSONObject(i).getString("contact_no");

                        } else {

                            student.setBusRegNo("");
                            student.setContactNo("");
                            student.setBusId("");
                            student.setBusName("");
                        }

                        // The outer try guards config_items and leave_description, the inner one
                        // guards the switches. A throw in either stops only the config parsing,
                        // and control still reaches the profile picture and the break.
                        try {

                            JSONObject configItems = list.getJSONObject(i).getJSONObject("config_items");
                            student.leaveDescription = configItems.getString("leave_description");

                            try {

                                if (configItems.has("push_config") && !configItems.isNull("push_config")) {

                                    JSONObject pushConfig = configItems.getJSONObject("push_config");

                                    PushNotificationConfig pushNotificationConfig = new PushNotificationConfig();

                                    try {
                                        pushNotificationConfig.setAlertInterval(pushConfig
                                                .getInt("alert_interval"));
                                        pushNotificationConfig.setRegularReminderTime(pushConfig
                                                .getString("regular_reminder_time"));
                                        pushNotificationConfig.setFirstOrderFrequency(pushConfig
                                                .getInt("first_order_frequency"));
                                        pushNotificationConfig.setSecondOrderFrequency(pushConfig
                                                .getInt("second_order_frequency"));
                                        pushNotificationConfig.setThirdOrderFrequency(pushConfig
                                                .getInt("third_order_frequency"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    student.setPushNotificationConfig(pushNotificationConfig);
                                }

                                // fee_payment maps to SHOW, HIDE or DISABLED as in the login list,
                                // and feeApiURL is copied only when fee_payment is present. A
                                // missing or null fee_payment gives HIDE and no URL.
                                if (configItems.has("fee_payment") && !configItems.isNull("fee_payment")) {

                                    if (configItems.has("fee_payment")) {

                                        if (configItems.get("fee_payment").toString().equalsIgnoreCase("true")) {
                                            student.setFeePayment("SHOW");
                                        }
                                        if (configItems.get("fee_payment").toString().equalsIgnoreCase("false")) {
                                            student.setFeePayment("HIDE");
                                        }
                                        if (configItems.get("fee_payment").toString().equalsIgnoreCase("DISABLED")) {
                                            student.setFeePayment("DISABLED");
                                        }
                                    }
                                    if (configItems.has("feeApiURL")) {
                                        student.setFeeApiURL(configItems.get("feeApiURL").toString());
                                    }
                                } else {
                                    student.setFeePayment("HIDE");
                                }

                                if (configItems.has("show_only_progress_card") && !configItems.isNull("show_only_progress_card")) {
                                    student.setShowProgressCardOnly(configItems.optBoolean("show_only_progress_card", false));
                                } else {
                                    student.setShowProgressCardOnly(false);
                                }

                                // can_compose_message_for_parent again defaults to true when
                                // missing or null.
                                if (configItems.has("can_compose_message_for_parent") && !configItems.isNull("can_compose_message_for_parent")) {
                                    student.setCanComposeMessage(configItems.optBoolean("can_compose_message_for_parent", false));
                                } else {
                                    student.setCanComposeMessage(true);
                                }

                                if (configItems.has("enable_progress_card_download_app") && !configItems.isNull("enable_progress_card_download_app")) {
                                    student.setCanDownloadProgressCard(configItems.optBoolean("enable_progress_card_download_app", false));
                                }

                                if (configItems.has("profile_pic_edit_enable") && !configItems.isNull("profile_pic_edit_enable")) {
                                    student.setCanEditProfilePic(configItems.optBoolean("profile_pic_edit_enable", false));
                                }

                                if (configItems.has("show_multiple_bus") && !configItems.isNull("show_multiple_bus")) {
                                    student.setShowMultipleBus(configItems.optBoolean("show_multiple_bus", false));
                                }

                                if (configItems.has("enable_arrival_pick_guardian") && !configItems.isNull("enable_arrival_pick_guardian")) {
                                    student.setShowArvlPick(configItems.optBoolean("enable_arrival_pick_guardian", false));
                                }

                                if (configItems.has("compose_message_search_enabled")) {
                                    student.setMessageComposeSearchEnabled(configItems.optBoolean("compose_message_search_enabled", false));
                                }

                                // show_achievements here uses getBoolean, which throws for a value
                                // that cannot be read as a boolean and so skips every switch after
                                // it.
                                if (configItems.has("show_achievements") && !configItems.isNull("show_achievements")) {
                                    student.setShowAchievements(configItems.getBoolean("show_achievements"));
                                }

                                // Both video messages are required in this method. A missing one
                                // throws to the inner catch, and the switches below it keep their
                                // defaults.
                                student.setVideoPrivellageMessage(configItems.getString("video_privellage_message"));
                                student.setVideoUpdateMessage(configItems.getString("video_update_message"));

                                if (configItems.has("show_student_alert")) {
                                    student.setShowStudentAlertBtn(configItems.optBoolean("show_student_alert", false));
                                } else {
                                    student.setShowStudentAlertBtn(false);
                                }

                                // Same fallbacks as the login list: 16, 20, 231026 and 180 when
                                // the keys are absent.
                                if (configItems.has("primary_video_size_limit")) {
                                    student.setPrimaryVideoSizeLimit(configItems.getInt("primary_video_size_limit"));
                                } else {
                                    student.setPrimaryVideoSizeLimit(16);
                                }

                                if (configItems.has("secondary_video_size_limit")) {
                                    student.setSecondaryVideoSizeLimit(configItems.getInt("secondary_video_size_limit"));
                                } else {
                                    student.setSecondaryVideoSizeLimit(20);
                                }

                                if (configItems.has("minimum_video_resolution_pixel_limit")) {
                                    student.setMinimumVideoResolutionPixelLimit(configItems.getInt("minimum_video_resolution_pixel_limit"));
                                } else {
                                    student.setMinimumVideoResolutionPixelLimit(231026);
                                }

                                if (configItems.has("minimum_video_duration_limit_second")) {
                                    student.setMinimumVideoDurationLimitSecond(configItems.getInt("minimum_video_duration_limit_second"));
                                } else {
                                    student.setMinimumVideoDurationLimitSecond(180);
                                }

                                if (configItems.has("enable_app_logging")) {
                                    student.setAppLoggingEnabled(configItems.optBoolean("enable_app_logging", false));
                                } else {
                                    student.setAppLoggingEnabled(false);
                                }

                                // The added-by flag turns on when the list contains Guardian in
                                // any letter case.
                                if (configItems.has("show_achievement_added_by") && !configItems.isNull("show_achievement_added_by")) {

                                    JSONArray jsonArray = configItems.getJSONArray("show_achievement_added_by");
                                    for (int j = 0; j < jsonArray.length(); j++) {

                                        if (jsonArray.get(j).toString().equalsIgnoreCase("Guardian")) {
                                            student.setShowAchvmntAddedName(true);
                                        }
                                    }
                                }

                                if (configItems.has("new_fee_management_app") && !configItems.isNull("new_fee_management_app")) {
                                    student.setNewFeeManagement(configItems.optBoolean("new_fee_management_app", false));
                                }

                                if (configItems.has("disable_online_class") && !configItems.isNull("disable_online_class")) {
                                    student.setOnlineClassDisabled(configItems.optBoolean("disable_online_class", false));
                                }


                                if (configItems.has("enable_contact_list_for_parents") && !configItems.isNull("enable_contact_list_for_parents")) {
                                    student.setEnabledContactListForParents(configItems.optBoolean("enable_contact_list_for_parents", false));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The profile picture has its own try, so a missing key gives empty text
                        // rather than ending the method.
                        try {
                            student.profiePic = list.getJSONObject(i).getString("profile_pic");
                        } catch (Exception e) {
                            student.profiePic = "";
                        }

                        // Stops at the first entry with the id; later entries with the same id are
                        // never read.
                        break;

                    }
                }
            }
        } catch (JSONException e) {

            // Only JSONException is caught at this level. The inner blocks catch everything raised
            // inside the matched entry, so what reaches here is mainly a broken cached response or
            // a missing student_list.
            e.printStackTrace();
        }

        return student;
    }



    /**
     * Turns a date-grouped diary response into one flat list for display. The value under the
     * clickedOn key is an object whose keys are dates and whose values are arrays of entries. Each
     * entry becomes a Diary, and each date group ends with a divider Diary. Only the key diary
     * fills the entry fields. Whichever fragment is not null has its currentOffset raised once per
     * entry added.
     */
    public ArrayList<Diary> getGroupedDiaryList(String string, StudentDiaryFragment studentDiaryFragment, EmployeeDiaryFragment employeeDiaryFragment, String clickedOn) {
        ArrayList<Diary> groupDiariesList = new ArrayList<>();
        JsonArray jsonArray;
        try {
            JsonElement jsonElement = new JsonParser().parse(string);
            // If the value is not a JSON object, nothing is added and an empty list comes back. A
            // missing key makes get return null, which throws and gives the same empty list.
            if (jsonElement.getAsJsonObject().get(clickedOn).isJsonObject()) {
                Set<Map.Entry<String, JsonElement>> entrySet = jsonElement.getAsJsonObject().getAsJsonObject(clickedOn).entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    jsonArray = entry.getValue().getAsJsonArray();
                    int size = jsonArray.size();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        Diary diaryAdapter = new Diary();
                        // A malformed entry is logged and skipped; the rest of the list is still parsed
                        try {
                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            // For any other clickedOn value the fields stay unset and the
                            // attachment array stays empty, so each entry yields a Diary holding
                            // only its date and layout flags.
                            if (clickedOn.equals("diary")) {
                                // Gson's get returns null for a missing key, so a missing id,
                                // content, subject or from throws on the next call and the entry
                                // is skipped by the catch.
                                diaryAdapter.setId(jsonObject.get("id").getAsInt());
                                // An entry counts as deleted only when contentStatus is present,
                                // not null and equal to Deleted ignoring case. A deleted entry is
                                // still added to the list.
                                if (jsonObject.has("contentStatus") &&
                                        !jsonObject.get("contentStatus").isJsonNull() && jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                                    diaryAdapter.setDeletedStatus(true);
                                }
                                // time defaults to empty text, while addedById, status and
                                // recipientDetails below are copied only when present.
                                diaryAdapter.setContent(jsonObject.get("content").getAsString());
                                if (jsonObject.has("time")) {
                                    diaryAdapter.setTime(jsonObject.get("time").getAsString());
                                } else {
                                    diaryAdapter.setTime("");
                                }
                                diaryAdapter.setSubject(jsonObject.get("subject").getAsString());
                                diaryAdapter.setFromInfo(jsonObject.get("from").getAsString());

                                if (jsonObject.has("addedById")) {
                                    diaryAdapter.setAddedById(jsonObject.get("addedById").getAsInt());
                                }
                                // The same id fills both the diary id and the student diary id.
                                diaryAdapter.setStudentDiaryId(jsonObject.get("id").getAsInt());
                                if(jsonObject.has("status")) {
                                    diaryAdapter.setStatus(jsonObject.get("status").getAsString());
                                }
                                if(jsonObject.has("recipientDetails")) {
                                    diaryAdapter.setRecipientDetails(jsonObject.get("recipientDetails").getAsString());
                                }
                            }
                            // The date comes from the group key, not from the entry itself.
                            diaryAdapter.setDate(entry.getKey());

                            ArrayList<Attachment> attachmentList = new ArrayList<>();
                            JsonArray allAttachment = new JsonArray();
                            if (clickedOn.equals("diary")) {
                                // A diary entry must carry attachments. getAsJsonArray gives null
                                // when the key is missing, the size call then throws, and the
                                // entry is skipped by the catch.
                                allAttachment = jsonObject.getAsJsonArray("attachments");
                            }
                            if (allAttachment.size() > 0) {
                                diaryAdapter.setHasAttachment(true);
                                for (int j = 0; j < allAttachment.size(); j++) {
                                    Attachment attachment = new Attachment();
                                    attachment.setId(allAttachment.get(j).getAsJsonObject().get("id").getAsInt());
                                    attachment.setType(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                                    attachment.setResourceUrl(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                                    attachment.setCompressedResourceUrl(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                                    // fileSize is the only optional attachment field. Every other
                                    // one is required, and one missing throws and drops the whole
                                    // diary entry.
                                    if (allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").has("fileSize")) {
                                        attachment.setFileSize(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
                                    }
                                    attachment.setUniqueName(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                                    attachment.setMimeType(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                                    attachment.setFileName(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                                    attachment.setChecksum(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("checksum").getAsString());
                                    attachmentList.add(attachment);
                                }
                            } else {
                                diaryAdapter.setHasAttachment(false);
                            }
                            diaryAdapter.setAttachmentList(attachmentList);
                            // Within a date group only the first entry shows the date, and every
                            // entry but the last keeps the left border. With three entries the
                            // flags run: date and border, border only, neither; then the divider
                            // follows.
                            if (i == 0) {
                                diaryAdapter.setShowDate(true);
                            } else {
                                diaryAdapter.setShowDate(false);
                            }

                            if (i == size - 1) {
                                diaryAdapter.setShowLeftBorder(false);
                            } else {
                                diaryAdapter.setShowLeftBorder(true);
                            }
                            diaryAdapter.setDivider(false);
                            // The offset counts only entries that parsed this far; a skipped entry
                            // does not count.
                            if (studentDiaryFragment != null) {
                                studentDiaryFragment.currentOffset++;
                            } else {
                                employeeDiaryFragment.currentOffset++;
                            }
                            groupDiariesList.add(diaryAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The divider is added after every date group, even one whose entries all
                    // failed.
                    Diary nextDateDateDiary = new Diary();
                    nextDateDateDiary.setDivider(true);
                    groupDiariesList.add(nextDateDateDiary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupDiariesList;
    }

    /**
     * Rebuilds the date-grouped diary layout from rows read from the local database. Rows are
     * first gathered by date in a LinkedHashMap, which keeps dates in the order they first appear,
     * so dates A, B, A give group A with two rows, then group B. Each row and its attachments are
     * then copied into a Diary with the same flags and dividers as getGroupedDiaryList.
     */
    public ArrayList<Diary> getStudentDiaryGroupItems(List<StudentDiaryWithAttachment> allStudentDiaryList, StudentDiaryFragment studentDiaryFragment) {
        ArrayList<Diary> homeworkList = new ArrayList<>();
        try {
            LinkedHashMap<String, ArrayList<StudentDiaryWithAttachment>> diaryItems = new LinkedHashMap<>();
            for (int i = 0; i < allStudentDiaryList.size(); i++) {
                ArrayList<StudentDiaryWithAttachment> smallList = new ArrayList<>();
                // A date already seen adds the row to its existing list; putting that same list
                // back leaves the map's content unchanged.
                if (diaryItems.containsKey(allStudentDiaryList.get(i).getStudentDiaryLite().getDate())) {
                    ArrayList<StudentDiaryWithAttachment> newList = diaryItems.get(allStudentDiaryList.get(i).getStudentDiaryLite().getDate());
                    newList.add(allStudentDiaryList.get(i));
                    diaryItems.put(allStudentDiaryList.get(i).getStudentDiaryLite().getDate(), newList);
                } else {
                    smallList.add(allStudentDiaryList.get(i));
                    diaryItems.put(allStudentDiaryList.get(i).getStudentDiaryLite().getDate(), smallList);
                }
            }

            Set<Map.Entry<String, ArrayList<StudentDiaryWithAttachment>>> entrySet = diaryItems.entrySet();
            for (Map.Entry<String, ArrayList<StudentDiaryWithAttachment>> entry : entrySet) {
                ArrayList<StudentDiaryWithAttachment> attachmentLites = entry.getValue();
                int size = attachmentLites.size();
                for (int i = 0; i < size; i++) {
                    Diary diaryAdapter = new Diary();
                    diaryAdapter.setId(attachmentLites.get(i).getStudentDiaryLite().getId());
                    diaryAdapter.setStudentDiaryId(attachmentLites.get(i).getStudentDiaryLite().getId());
                    diaryAdapter.setSubject(attachmentLites.get(i).getStudentDiaryLite().getSubject());
                    diaryAdapter.setContent(attachmentLites.get(i).getStudentDiaryLite().getContent());
                    // contentStatus is compared ignoring case, and a deleted row is still listed.
                    if(attachmentLites.get(i).getStudentDiaryLite().getContentStatus().equalsIgnoreCase("Deleted")) {
                        diaryAdapter.setDeletedStatus(true);
                    }
                    diaryAdapter.setTime(attachmentLites.get(i).getStudentDiaryLite().getTime());
                    diaryAdapter.setStatus(attachmentLites.get(i).getStudentDiaryLite().getStatus());
                    diaryAdapter.setFromInfo(attachmentLites.get(i).getStudentDiaryLite().getFrom());
                    diaryAdapter.setDate(attachmentLites.get(i).getStudentDiaryLite().getDate());
                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    if (attachmentLites.get(i).getAttachmentLite().size() > 0) {
                        diaryAdapter.setHasAttachment(true);
                        for (int j = 0; j < attachmentLites.get(i).getAttachmentLite().size(); j++) {
                            Attachment imageUrls = new Attachment();
                            imageUrls.setId(attachmentLites.get(i).getAttachmentLite().get(j).getId());
                            imageUrls.setFileName(attachmentLites.get(i).getAttachmentLite().get(j).getRealName());
                            imageUrls.setChecksum(attachmentLites.get(i).getAttachmentLite().get(j).getChecksum());
                            imageUrls.setCompressedResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getCompressedUrl());
                            imageUrls.setMimeType(attachmentLites.get(i).getAttachmentLite().get(j).getMimeType());
                            imageUrls.setUniqueName(attachmentLites.get(i).getAttachmentLite().get(j).getUniqueName());
                            imageUrls.setResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getUrl());
                            imageUrls.setType(attachmentLites.get(i).getAttachmentLite().get(j).getType());
                            // A file size is copied only when positive, so zero leaves the
                            // Attachment's default.
                            if (attachmentLites.get(i).getAttachmentLite().get(j).getFileSize() > 0) {
                                imageUrls.setFileSize(attachmentLites.get(i).getAttachmentLite().get(j).getFileSize());
                            }
                            attachmentList.add(imageUrls);
                        }
                    } else {
                        diaryAdapter.setHasAttachment(false);
                    }

                    diaryAdapter.setAttachmentList(attachmentList);
                    if (i == 0) {
                        diaryAdapter.setShowDate(true);
                    } else {
                        diaryAdapter.setShowDate(false);
                    }

                    if (i == size - 1) {
                        diaryAdapter.setShowLeftBorder(false);
                    } else {
                        diaryAdapter.setShowLeftBorder(true);
                    }
                    diaryAdapter.setDivider(false);
                    // The fragment may be null here, in which case no offset is counted.
                    if (studentDiaryFragment != null) {
                        studentDiaryFragment.currentOffset++;
                    }
                    homeworkList.add(diaryAdapter);
                }
                Diary nextDateDateDiary = new Diary();
                nextDateDateDiary.setDivider(true);
                homeworkList.add(nextDateDateDiary);
            }
        } catch (Exception e) {
            // Any failure ends the build, and the rows converted so far are returned with the
            // error logged.
            Log.e("format sqlite data", "exception", e);
        }
        return homeworkList;
    }

    /**
     * Same grouping and layout as getStudentDiaryGroupItems, for the employee's own diary rows.
     * Keys are the date's text form, and each Diary carries the recipient details and the id of
     * the adding employee instead of a read status.
     */
    public ArrayList<Diary> getEmployeeDiaryGroupItems(List<EmployeeDiaryWithAttachment> allEmployeeDiaryList, EmployeeDiaryFragment employeeDiaryFragment) {
        ArrayList<Diary> homeworkList = new ArrayList<>();
        try {
            LinkedHashMap<String, ArrayList<EmployeeDiaryWithAttachment>> diaryItems = new LinkedHashMap<>();
            for (int i = 0; i < allEmployeeDiaryList.size(); i++) {
                ArrayList<EmployeeDiaryWithAttachment> smallList = new ArrayList<>();
                // Rows for a date already seen join that date's list, so a date's rows stay
                // together even when they are not adjacent in the input.
                if (diaryItems.containsKey(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate())) {
                    ArrayList<EmployeeDiaryWithAttachment> newList = diaryItems.get(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate());
                    newList.add(allEmployeeDiaryList.get(i));
                    diaryItems.put(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate().toString(), newList);
                } else {
                    smallList.add(allEmployeeDiaryList.get(i));
                    diaryItems.put(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate().toString(), smallList);
                }
            }

            Set<Map.Entry<String, ArrayList<EmployeeDiaryWithAttachment>>> entrySet = diaryItems.entrySet();
            for (Map.Entry<String, ArrayList<EmployeeDiaryWithAttachment>> entry : entrySet) {
                ArrayList<EmployeeDiaryWithAttachment> attachmentLites = entry.getValue();
                int size = attachmentLites.size();
                for (int i = 0; i < size; i++) {
                    Diary diaryAdapter = new Diary();
                    diaryAdapter.setId(attachmentLites.get(i).getEmployeeDiaryLite().getDiaryId());
                    diaryAdapter.setStudentDiaryId(attachmentLites.get(i).getEmployeeDiaryLite().getDiaryId());
                    diaryAdapter.setSubject(attachmentLites.get(i).getEmployeeDiaryLite().getSubject());
                    diaryAdapter.setContent(attachmentLites.get(i).getEmployeeDiaryLite().getContent());
                    if(attachmentLites.get(i).getEmployeeDiaryLite().getContentStatus().equalsIgnoreCase("Deleted")) {
                        diaryAdapter.setDeletedStatus(true);
                    }
                    diaryAdapter.setTime(attachmentLites.get(i).getEmployeeDiaryLite().getTime());
                    diaryAdapter.setRecipientDetails(attachmentLites.get(i).getEmployeeDiaryLite().getRecipientDetails());
                    diaryAdapter.setFromInfo(attachmentLites.get(i).getEmployeeDiaryLite().getFrom());
                    diaryAdapter.setDate(attachmentLites.get(i).getEmployeeDiaryLite().getDate().toString());
                    diaryAdapter.setAddedById(attachmentLites.get(i).getEmployeeDiaryLite().getAddedById());

                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    if (attachmentLites.get(i).getAttachmentLite().size() > 0) {
                        diaryAdapter.setHasAttachment(true);
                        for (int j = 0; j < attachmentLites.get(i).getAttachmentLite().size(); j++) {
                            Attachment imageUrls = new Attachment();
                            imageUrls.setId(attachmentLites.get(i).getAttachmentLite().get(j).getId());
                            imageUrls.setFileName(attachmentLites.get(i).getAttachmentLite().get(j).getRealName());
                            imageUrls.setChecksum(attachmentLites.get(i).getAttachmentLite().get(j).getChecksum());
                            imageUrls.setCompressedResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getCompressedUrl());
                            imageUrls.setMimeType(attachmentLites.get(i).getAttachmentLite().get(j).getMimeType());
                            imageUrls.setUniqueName(attachmentLites.get(i).getAttachmentLite().get(j).getUniqueName());
                            imageUrls.setResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getUrl());
                            imageUrls.setType(attachmentLites.get(i).getAttachmentLite().get(j).getType());
                            if (attachmentLites.get(i).getAttachmentLite().get(j).getFileSize() > 0) {
                                imageUrls.setFileSize(attachmentLites.get(i).getAttachmentLite().get(j).getFileSize());
                            }
                            attachmentList.add(imageUrls);
                        }
                    } else {
                        diaryAdapter.setHasAttachment(false);
                    }

                    diaryAdapter.setAttachmentList(attachmentList);
                    if (i == 0) {
                        diaryAdapter.setShowDate(true);
                    } else {
                        diaryAdapter.setShowDate(false);
                    }

                    if (i == size - 1) {
                        diaryAdapter.setShowLeftBorder(false);
                    } else {
                        diaryAdapter.setShowLeftBorder(true);
                    }
                    diaryAdapter.setDivider(false);
                    if (employeeDiaryFragment != null) {
                        employeeDiaryFragment.currentOffset++;
                    }
                    homeworkList.add(diaryAdapter);
                }

                Diary nextDateDateDiary = new Diary();
                nextDateDateDiary.setDivider(true);
                homeworkList.add(nextDateDateDiary);
            }
        } catch (Exception e) {
            Log.e("format_SQLite_data_empl", "exception", e);
        }
        return homeworkList;
    }

    /**
     * Reads the roles a user may send to from the recipientRoles array. name, value and id are
     * required; canEdit is copied only when present, and groupEnable defaults to true when
     * missing. A recipientRoles value that is not an array gives an empty list.
     */
    public ArrayList<Group> getallowedRecipients(String string) {
        ArrayList<Group> allowedRecipients = new ArrayList<>();

        try {
            JsonElement jsonElement = new JsonParser().parse(string);
            if (jsonElement.getAsJsonObject().get("recipientRoles").isJsonArray()) {
                JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("recipientRoles");

                for (int i = 0; i < jsonArray.size(); i++) {
                    Group group = new Group();
                    group.setGroupName(jsonArray.get(i).getAsJsonObject().get("name").getAsString());
                    group.setValue(jsonArray.get(i).getAsJsonObject().get("value").getAsString());
                    group.setId(jsonArray.get(i).getAsJsonObject().get("id").getAsInt());

                    if(jsonArray.get(i).getAsJsonObject().has("canEdit")) {
                        group.setCanEdit(jsonArray.get(i).getAsJsonObject().get("canEdit").getAsBoolean());
                    }

                    if(jsonArray.get(i).getAsJsonObject().has("groupEnable")) {
                        group.setGroupEnabled(jsonArray.get(i).getAsJsonObject().get("groupEnable").getAsBoolean());
                    }else {
                        group.setGroupEnabled(true);
                    }
                    allowedRecipients.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowedRecipients;
    }

    /**
     * Builds one Employee per usageReport entry. The diary, notice, homework and message counts
     * are read with getString, so a number such as 12 is kept as the text 12.
     */
    public ArrayList<Employee> getUsageReportFromJSON(String data) {
        ArrayList<Employee> employeeList = new ArrayList<>();
        try {
            JSONObject usageReportObject = new JSONObject(data);
            JSONArray usageReportArray = usageReportObject.getJSONArray("usageReport");
            for(int i = 0; i < usageReportArray.length(); i++) {
                Employee student = new Employee();
                student.setId(usageReportArray.getJSONObject(i).getInt("id"));
                student.setName(usageReportArray.getJSONObject(i).getString("name"));
                student.setDiaryAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfDiary"));
                student.setNoticeAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfNotice"));
                student.setHomeworkAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfHomework"));
                student.setMessageAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfMessage"));
                employeeList.add(student);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return employeeList;
    }

    /**
     * Converts studentAbsentRecord entries into leave records. date, reason, leaveStatus and
     * description are all required, and an empty description is stored as empty text.
     */
    public ArrayList<StudentLeave> getStudentLeavesFromJSON(String studentLeaveJSON) {
        ArrayList<StudentLeave> studentLeaves = new ArrayList<>();
        try {
            JSONObject eventsObject = new JSONObject(studentLeaveJSON);
            JSONArray eventArray = eventsObject.getJSONArray("studentAbsentRecord");
            for(int i = 0; i < eventArray.length(); i++) {
                StudentLeave studentLeave = new StudentLeave();
                studentLeave.setDate(eventArray.getJSONObject(i).getString("date"));
                studentLeave.setReason(eventArray.getJSONObject(i).getString("reason"));
                studentLeave.setLeaveStatus(eventArray.getJSONObject(i).getString("leaveStatus"));
                if(!eventArray.getJSONObject(i).getString("description").isEmpty()) {
                    studentLeave.setDescription(eventArray.getJSONObject(i).getString("description"));
                }else {
                    studentLeave.setDescription("");
                }
                studentLeaves.add(studentLeave);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return studentLeaves;
    }

    /**
     * Returns the leave reason options from data.enum as text.
     */
    public ArrayList<String> getReasonsForLeave(String reasonsForLeaveJSON){
        ArrayList<String> reasons = new ArrayList<>();
        try {
            JSONObject reasonsJsonObject = new JSONObject(reasonsForLeaveJSON);
            JSONArray reasonsJSONArray = reasonsJsonObject.getJSONObject("data").getJSONArray("enum");
            for(int i = 0; i < reasonsJSONArray.length(); i++) {
                reasons.add(reasonsJSONArray.get(i).toString());
            }
        } catch (Exception e) {
            // On any failure Medical and Personal are appended after whatever was already read, so
            // a list that broke halfway holds both the partial options and the two fallbacks.
            reasons.add("Medical");
            reasons.add("Personal");
            e.printStackTrace();
        }
        return reasons;
    }

/**
 * @category This class is used to perform all JSON operations like parsing,
 *           de-parsing etc
 */

	/**
	 * @category This method is used to update a student's profile pic URL into
	 *           his own list of students in sharedpref
	 * @param context
	 * @param studentId
	 * @param profilePic
	 */
	public void updateProfilePicForStudent(Context context, int studentId,
			String profilePic) {
		Student student = new Student();
		JSONArray studentList = new JSONArray();
		try {
			SharedPreferences preferences = context
					.getSharedPreferences(
							"user_preference_1",
							Context.MODE_PRIVATE);

			String loginResponse = preferences.getString(
					"loginResponse", "");
			// Nothing is written when no login response is cached. Otherwise every entry with the
			// given id gets the new profile_pic, not just the first one.
			if (!loginResponse.equals("")) {
				JSONObject loginResponseObject = new JSONObject(loginResponse);

				JSONObject dataObject = loginResponseObject.getJSONObject("data");
				JSONObject userObject = dataObject
						.getJSONObject("user");
				studentList = userObject
						.getJSONArray("student_list");
				for (int i = 0; i < studentList.length(); i++) {
					if (studentId == studentList.getJSONObject(i).getInt("id")) {
						studentList.getJSONObject(i).put("profile_pic",
								profilePic);
					}
				}

				// studentList is the same array object held by userObject, so the edits are
				// already part of loginResponseObject; putting it back leaves the structure
				// unchanged before it is serialised.
				userObject.put("student_list",
						studentList);
				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.putString(
						"loginResponse",
						loginResponseObject.toString());
				// commit writes synchronously and its result is not checked. Any exception before
				// this point leaves the stored response exactly as it was.
				preferencesEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category This method is used to update the user's profile pic url into
	 *           shared preference
	 * @param context
	 * @param profilePic
	 */
	public void updateProfilePicForUser(Context context, String profilePic) {
		try {
			SharedPreferences preferences = context
					.getSharedPreferences(
							"user_preference_1",
							Context.MODE_PRIVATE);

			String loginResponse = preferences.getString(
					"loginResponse", "");
			if (!loginResponse.equals("")) {
				JSONObject loginResponseObject = new JSONObject(loginResponse);

				JSONObject dataObject = loginResponseObject.getJSONObject("data");
				JSONObject userObject = dataObject
						.getJSONObject("user");
				// The picture is updated in two places, inside the cached login response and under
				// userProfilePicUrl, in the same commit, so both hold the same value.
				userObject.put("profile_pic", profilePic);
				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.putString(
						"loginResponse",
						loginResponseObject.toString());
				preferencesEditor.putString(
						"userProfilePicUrl",
						profilePic);
				preferencesEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category This method is used to extract a list of Student object from
	 *           the JSON that we get when we search for a student to display
	 *           for auto-suggestion list.
	 * @param studentListJSONResponse
	 * @return a list of Student object
	 */
	public ArrayList<Student> getStudentSuggestionListFromJSON(
			String studentListJSONResponse) {
		JSONObject mainJSONObject = null;
		ArrayList<Student> studentSuggestionList = new ArrayList<Student>();
		try {
			mainJSONObject = new JSONObject(studentListJSONResponse);
			JSONArray studentListArray = mainJSONObject
					.getJSONArray("studentList");
			for (int i = 0; i < studentListArray.length(); i++) {
				Student student = new Student();
				// id, admissionNo, name, profilePic, mobileNo, compressedProfilePic and
				// classNameToDisplay are required; rollNo is optional, and only a non-null value
				// is copied.
				student.id = studentListArray.getJSONObject(i).getInt(
						"id");
				student.admnNo = studentListArray.getJSONObject(i).getString(
						"admissionNo");
				student.name = studentListArray.getJSONObject(i).getString(
						"name");
				student.profiePic = studentListArray.getJSONObject(i)
						.getString("profilePic");
				student.mobileNo = studentListArray.getJSONObject(i)
						.getString("mobileNo");
				student.compressedProfilePic = studentListArray
						.getJSONObject(i).getString(
								"compressedProfilePic");
				// A null or missing roll number leaves the Student's roll number unset.
				if(!studentListArray.getJSONObject(i).isNull("rollNo")){
					student.setRollNo(studentListArray.getJSONObject(i).getString("rollNo"));
				}
				student.setClassNameToDisplay(studentListArray.getJSONObject(i)
						.getString("classNameToDisplay"));
				studentSuggestionList.add(student);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentSuggestionList;
	}

	/**
	 * @category This method is used to get a list of Students of a particular
	 *           class from the server
	 * @param jsonResponseStr
	 * @return
	 */
	public ArrayList<Student> getStudentsOfClass(String jsonResponseStr) {
		JSONObject mainJSONObject = null;
		ArrayList<Student> studentList = new ArrayList<Student>();
		try {
			mainJSONObject = new JSONObject(jsonResponseStr);
			JSONArray studentArray = mainJSONObject
					.getJSONArray("studentList");
			for (int i = 0; i < studentArray.length(); i++) {
				Student student = new Student();
				// Every field here is optional and copied only when present, so even a sparse
				// entry yields a Student.
				if(studentArray.getJSONObject(i).has("id")){
					student.setId(studentArray.getJSONObject(i).getInt(
							"id"));
				}
				if(studentArray.getJSONObject(i).has("name")){
					student.setName(studentArray.getJSONObject(i).getString(
							"name"));
				}
				if(studentArray.getJSONObject(i).has("profilePic")){
					student.setProfiePic(studentArray.getJSONObject(i).getString(
							"profilePic"));
				}
				if(studentArray.getJSONObject(i).has("compressedProfilePic")){
					student.setCompressedProfilePic(studentArray.getJSONObject(
							i).getString(
							"compressedProfilePic"));
				}
				if(studentArray.getJSONObject(i).has("mobileNo")){
					student.setMobileNo(studentArray.getJSONObject(i).getString(
							"mobileNo"));
				}
				if(studentArray.getJSONObject(i).has("isAbsent")){
					student.setIsAbsent(studentArray.getJSONObject(i)
							.getBoolean("isAbsent"));
				}
				if(studentArray.getJSONObject(i).has("admissionNo")){
					student.setAdmnNo(studentArray.getJSONObject(i).getString(
							"admissionNo"));
				}
				if(studentArray.getJSONObject(i).has("dueAmount")){
					student.setDueAmount(studentArray.getJSONObject(i)
							.getString("dueAmount"));
				}
				if(studentArray.getJSONObject(i).has("beaconId")){
					student.setBeaconId(studentArray.getJSONObject(i).getString(
							"beaconId"));
				}
				if(studentArray.getJSONObject(i).has("isAbsentMarkedByBeacon")){
					student.setAbsentByScanning(studentArray.getJSONObject(i)
							.getBoolean(
									"isAbsentMarkedByBeacon"));
				}
				// The roll number switch is kept on the first Student only: a roll number on any
				// entry turns on showRollNo of element 0, so that one flag tells whether any entry
				// in the list had a roll number. For entries [no roll, roll] the first Student's
				// flag ends up true.
				if(!studentArray.getJSONObject(i).isNull("rollNo")){
					if(i==0){
						student.setShowRollNo(true);
					}else{
						studentList.get(0).setShowRollNo(true);
					}
					student.setRollNo(studentArray.getJSONObject(i).getString("rollNo"));
				}
				
				// Both result flags are cleared first, then result is compared ignoring case with
				// the passed and failed status constants; any other text leaves both false.
				student.setFailed(false);
				student.setPassed(false);
				if(studentArray.getJSONObject(i).has("result")){
					if(studentArray.getJSONObject(i).getString("result").equalsIgnoreCase(ParentEyeConstant.STUDENT_RESULT_STATUS_PASSED)){
						student.setPassed(true);
					}else if(studentArray.getJSONObject(i).getString("result").equalsIgnoreCase(ParentEyeConstant.STUDENT_RESULT_STATUS_FAILED)){
						student.setFailed(true);
					}
				}
				
				// A null addedByAdmin gives false, while a missing key leaves the default.
				if(studentArray.getJSONObject(i).has("addedByAdmin")){
					if(studentArray.getJSONObject(i).isNull("addedByAdmin")){
						student.setPromotedByAdmin(false);
					}
					else{
						student.setPromotedByAdmin(studentArray.getJSONObject(i).getBoolean("addedByAdmin"));
					}
				}
				
				studentList.add(student);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return studentList;
	}

	/**
	 * @category This method is used to get all details of a particular student
	 *           from JSON
	 * @param studentDetailsJSONStr
	 * @return Student object
	 */
	public Student getCompleteDetailsOfStudent(String studentDetailsJSONStr) {
		// Reads the first element of studentList: its student object gives the details, and its
		// leaves array the leave history. Unlike most methods here, any failure returns null
		// instead of a partial object, and an empty studentList also ends in null.
		Student student = new Student();
		JSONObject mainJSONObject = null;
		try {
			mainJSONObject = new JSONObject(studentDetailsJSONStr);
			JSONArray studentListArray = mainJSONObject
					.getJSONArray("studentList");
			// Every field re-walks studentList[0].student, and all of them are required except
			// serialNo.
			student.setId(studentListArray.getJSONObject(0)
					.getJSONObject(
							"student")
					.getInt("id"));
			student.setName(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("name"));
			student.setClassName(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("className"));
			student.setClassId(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getInt("classId"));
			student.setClassTeacher(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("classTeacher"));
			student.setProfiePic(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("profilePic"));
			student.setCompressedProfilePic(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("compressedProfilePic"));
			student.setDob(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("dob"));
			
			// serialNo becomes the roll number, or empty text when absent.
			if(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject("student")
					.has("serialNo")){
				
				student.setRollNo(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("serialNo"));
			}else{
				student.setRollNo("");
			}
			
			student.setAdmnNo(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("AdmnNo"));
			student.setPassportNo(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("passportNo"));
			student.setTransportType(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("transportType"));
			// Only the exact text SchoolBus reads regNo, contactNo, busId and busNo; any other
			// transport type stores empty text in all four.
			if (student.getTransportType().equals(
					"SchoolBus")) {
				student.setBusRegNo(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("regNo"));
				student.setContactNo(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("contactNo"));
				student.setBusId(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("busId"));
				student.setBusName(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("busNo"));
			} else {
				student.setBusRegNo("");
				student.setContactNo("");
				student.setBusId("");
				student.setBusName("");
			}
			student.setAddress(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("address"));
			student.setMobileNo(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("mobileNo"));
			student.setGuardian(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("parentName"));
			// The delay report text is wrapped in a TransportDelay attached to the student.
			TransportDelay transportDelay = new TransportDelay();
			transportDelay.setDelayReport(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("delayReport"));
			student.setTransportDelay(transportDelay);
			// leaves sits beside student in the first element, not inside it; date, reason and
			// leaveStatus are required for each leave.
			ArrayList<StudentLeave> studentLeaves = new ArrayList<StudentLeave>();
			JSONArray studentLeavesJsonArray = mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONArray("leaves");
			for (int i = 0; i < studentLeavesJsonArray.length(); i++) {
				StudentLeave studentLeave = new StudentLeave();
				studentLeave.setDate(studentLeavesJsonArray.getJSONObject(i)
						.getString("date"));
				studentLeave.setReason(studentLeavesJsonArray.getJSONObject(i)
						.getString("reason"));
				studentLeave
						.setLeaveStatus(studentLeavesJsonArray.getJSONObject(i)
								.getString(
										"leaveStatus"));
				studentLeaves.add(studentLeave);
			}

			student.setStudentLeaves(studentLeaves);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null here, rather than the partly filled student, marks the whole result
			// as unusable.
			return null;
		}
		return student;
	}

	/**
	 * @category This method is used to get a list of Student object from the
	 *           JSON that we get when we search for a student to display for
	 *           auto-suggestion list.
	 * @param JSONResponse
	 * @return a list of Student object
	 */
	public ArrayList<Student> getSuggestionListFromJSON(String JSONResponse) {
		JSONObject mainJSONObject = null;
		ArrayList<Student> studentSuggestionList = new ArrayList<Student>();
		try {
			mainJSONObject = new JSONObject(JSONResponse);
			JSONArray studentListArray = mainJSONObject
					.getJSONArray("studentList");
			for (int i = 0; i < studentListArray.length(); i++) {
				Student student = new Student();
				// Only id and name are read, giving light Student objects for a suggestion list.
				student.setId(studentListArray.getJSONObject(i).getInt(
						"id"));
				student.setName(studentListArray.getJSONObject(i).getString(
						"name"));
				studentSuggestionList.add(student);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentSuggestionList;
	}

	/**
	 * @category This method is used to extract a list of StudentObject of
	 *           Absentees from the response
	 * @param mainJSONObject
	 * @return
	 */
	public ArrayList<Student> getAbsenteesListFromResponse(
			JSONObject mainJSONObject) {
		ArrayList<Student> absenteesList = new ArrayList<Student>();
		try {
			// The caller passes an already parsed object. Each studentAbsentRecord entry becomes a
			// Student marked absent; student, reason, profilePic, mobileNo and studentId are
			// required.
			JSONArray absenteesArray = mainJSONObject
					.getJSONArray("studentAbsentRecord");
			for (int i = 0; i < absenteesArray.length(); i++) {
				Student absentee = new Student();
				absentee.name = absenteesArray.getJSONObject(i).getString(
						"student");
				absentee.reason = absenteesArray.getJSONObject(i).getString(
						"reason");
				absentee.isAbsent = true;
				absentee.profiePic = absenteesArray.getJSONObject(i)
						.getString("profilePic");
				absentee.mobileNo = absenteesArray.getJSONObject(i).getString(
						"mobileNo");
				absentee.id = absenteesArray.getJSONObject(i).getInt(
						"studentId");
				
				// The roll number flag is gathered on the first absentee the same way as in
				// getStudentsOfClass.
				if(!absenteesArray.getJSONObject(i).isNull("rollNo")){
					if(i==0){
						absentee.setShowRollNo(true);
					}else{
						absenteesList.get(0).setShowRollNo(true);
					}
					absentee.setRollNo(absenteesArray.getJSONObject(i).getString("rollNo"));
				}
				
				absenteesList.add(absentee);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return absenteesList;
	}

	/**
	 * @category This method is used to get a TransportDelay object from the
	 *           bus delay response
	 * @param response
	 * @return
	 */
	public TransportDelay getDelayFromJSON(String response) {
		TransportDelay delay = new TransportDelay();
		try {
			JSONObject jsonResponse = new JSONObject(response);
			// The report text comes from busDelay.delayReport; on failure the TransportDelay is
			// returned empty.
			delay.setDelayReport(jsonResponse.getJSONObject("busDelay")
					.getString("delayReport"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delay;
	}

	/**
	 * @category This method is used to get Notice objects by parsing the JSON
	 *           response of the notice list
	 * @param response
	 * @param fragment
	 * @return
	 */
	public ArrayList<Notice> getNotificationListFromJSON(String response,
			NoticeFragment fragment) {
		ArrayList<Notice> noticeList = new ArrayList<Notice>();
		int i;
		try {
			// noticeList is an object whose keys are dates and whose values are arrays of notices.
			// Each notice that parses is added with the same date, border and divider flags as the
			// diary list, and the fragment's currentOffset rises for each one.
			JsonElement je = new JsonParser().parse(response);
			// also validates the response with org.json
			JSONObject jo = new JSONObject(response);
			JsonObject jsonObject = je.getAsJsonObject();
			JsonObject noticeListObject = jsonObject
					.getAsJsonObject("noticeList");
			Iterator<Map.Entry<String, JsonElement>> ite = noticeListObject
					.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, JsonElement> entry = ite.next();
				// Each value must be an array. A non-array value throws outside the per-notice try
				// and ends the whole list.
				JsonArray jsonArray = entry.getValue().getAsJsonArray();
				int size = jsonArray.size();
				for (i = 0; i < jsonArray.size(); i++) {
					Notice notice = new Notice();
					try {
						JsonObject insideObject = jsonArray.get(i)
								.getAsJsonObject();
						// id, content, addedBy, addedById, title, upcoming, lastUpdatedDate and
						// attachments are required; noticeRecipientId and time are optional.
						notice.setId(insideObject
								.get("id")
								.getAsInt());
						if(insideObject.has("contentStatus")){
							if(!insideObject.get("contentStatus").isJsonNull()){
								if(insideObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")){
									notice.setDeletedStatus(true);
								}
							}
						}
						notice.setContent(insideObject
								.get("content")
								.getAsString());
						notice.setFrom(insideObject
								.get("addedBy")
								.getAsString());
						notice.setAddedById(insideObject.get(
								"addedById")
								.getAsInt());
						if (insideObject.has("noticeRecipientId"))
							notice.setNoticeRecipientId(insideObject.get(
									"noticeRecipientId").getAsInt());
						notice.setSubject(insideObject
								.get("title")
								.getAsString());
						notice.setUpcoming(insideObject.get(
								"upcoming")
								.getAsBoolean());
						notice.setLastUpdatedOn(insideObject
								.get("lastUpdatedDate")
								.getAsString());
						// The date comes from the group key, and time defaults to empty text.
						notice.setDate(entry.getKey());
						if (insideObject.has("time"))
							notice.setTime(insideObject.get(
									"time").getAsString());
						else
							notice.setTime("");

						JsonArray attachmentsArray = insideObject
								.getAsJsonArray("attachments");
						// The attachment flag follows the array size, and attachments are read
						// only when it is non-empty. Each one needs type, url, compressedUrl,
						// realName, uniqueName, mimeType and checksum inside its attachment
						// object.
						if (attachmentsArray.size() == 0) {
							notice.setHasAttachment(false);
						} else {
							notice.setHasAttachment(true);
						}
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						if (notice.isHasAttachment()) {
							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment
										.setType(attachmentsArray.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("type")
												.getAsString());
								attachment
										.setResourceUrl(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("url")
												.getAsString());
								attachment.setCompressedResourceUrl(attachmentsArray
										.get(j)
										.getAsJsonObject()
										.getAsJsonObject(
												"attachment")
										.get("compressedUrl")
										.getAsString());
								attachment
										.setFileName(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("realName")
												.getAsString());
								attachment
										.setUniqueName(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("uniqueName")
												.getAsString());
								attachment
										.setMimeType(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("mimeType")
												.getAsString());
								attachment
										.setChecksum(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("checksum")
												.getAsString());
								attachments.add(attachment);
							}
						}
						notice.setAttachments(attachments);
						if (i == 0) {
							notice.setShowDate(true);
						} else {
							notice.setShowDate(false);
						}
						notice.setDivider(false);
						// The offset is raised before the border flag is set, once for each notice
						// that got this far; a notice that failed earlier is not counted.
						fragment.currentOffset++;
						if (i == size - 1) {
							notice.setLeftSideBorder(false);
						} else {
							notice.setLeftSideBorder(true);
						}
						noticeList.add(notice);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Notice divider = new Notice();
				divider.setDivider(true);
				noticeList.add(divider);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noticeList;
	}

	/**
	 * @category This method is used to convert the JSON response fetched from
	 *           the server into a list of Attachment object for the provided
	 *           data
	 * @param response
	 * @param attachmentList
	 *            key of the attachment array in the response
	 * @return a list of Attachment objects
	 */
	public ArrayList<Attachment> getAttachmentListFromJSON(String response,
			String attachmentList) {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		try {
			// also validates the response with org.json
			JSONObject responseJSONObject = new JSONObject(response);
			// The key of the attachment array is passed in, so this method serves any response
			// shaped this way.
			JsonElement je = new JsonParser().parse(response);
			JsonObject jo = je.getAsJsonObject();
			JsonObject data = jo.getAsJsonObject();
			// A missing key makes get return null and the call throws, giving an empty list.
			JsonArray attachmentArray = data.get(attachmentList)
					.getAsJsonArray();
			for (int i = 0; i < attachmentArray.size(); i++) {
				JsonObject attachmentJSONObject = attachmentArray.get(i)
						.getAsJsonObject();
				Attachment attachment = new Attachment();
				attachment
						.setResourceUrl(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("url")
								.getAsString());
				attachment
						.setType(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("type")
								.getAsString());

				// Each element wraps its data in an attachment object. fileSize is optional and
				// every other field required; a failing element ends the loop with earlier
				// attachments kept.
				if (attachmentJSONObject
						.get("attachment")
						.getAsJsonObject()
						.has("fileSize")) {
					attachment
							.setFileSize(attachmentJSONObject
									.get("attachment")
									.getAsJsonObject()
									.get("fileSize")
									.getAsInt());
				}

				attachment
						.setUniqueName(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("uniqueName")
								.getAsString());
				attachment
						.setMimeType(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("mimeType")
								.getAsString());
				attachment
						.setCompressedResourceUrl(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("compressedUrl")
								.getAsString());
				attachment
						.setFileName(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("realName")
								.getAsString());
				attachment
						.setChecksum(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("checksum")
								.getAsString());
				attachments.add(attachment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attachments;
	}

	/**
	 * @category This method is used to extract a list of User objects from the
	 *           response returned on click on 'Role'
	 * @param jsonResponse
	 * @return
	 */
	public ArrayList<User> getUserRolePopupListFromJSON(String jsonResponse) {
		ArrayList<User> userList = new ArrayList<User>();
		try {
			// Reads recipients for a role popup. id, name, profilePic and designation are
			// required; mobileNo and messageDeliveryStatus are copied only when not null.
			JSONObject jsonObject = new JSONObject(jsonResponse);
			JSONArray userArray = jsonObject.getJSONArray("recipients");
			for (int i = 0; i < userArray.length(); i++) {
				User user = new User();
				user.setId(userArray.getJSONObject(i).getInt("id"));
				user.setName(userArray.getJSONObject(i).getString("name"));
				user.setImageUrl(userArray.getJSONObject(i).getString(
						"profilePic"));
				if(!userArray.getJSONObject(i).isNull("mobileNo")){
					user.setMobileNo(userArray.getJSONObject(i).getString(
							"mobileNo"));
				}
				
				// compressedProfilePic is read in its own try, so a missing value is only logged
				// and the user is still added.
				try {
					user.setCompressedImageUrl(userArray.getJSONObject(i).getString("compressedProfilePic"));
				}catch(Exception e){
					e.printStackTrace();
				}
				// Commas in the designation become line breaks, so Teacher,Coordinator displays on
				// two lines.
				user.setDesignation(userArray.getJSONObject(i).getString(
						"designation").replace(',', '\n'));
				if(!userArray.getJSONObject(i).isNull("messageDeliveryStatus"))
				{
					user.setDeliveryStatus(userArray.getJSONObject(i).getString("messageDeliveryStatus"));
				}
				userList.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}

	/**
	 * @category This method is used to extract a list of USerObject from the
	 *           response returned when the user searches a User by name
	 * @param jsonResponse
	 * @return
	 */
	public ArrayList<User> getUserSuggestionListFromJSON(String jsonResponse) {
		ArrayList<User> userList = new ArrayList<User>();
		try {
			// Lighter variant for search results: only id, name and designation, with the
			// designation kept as sent.
			JSONObject jsonObject = new JSONObject(jsonResponse);
			JSONArray userArray = jsonObject.getJSONArray("recipients");
			for (int i = 0; i < userArray.length(); i++) {
				User user = new User();
				user.setId(userArray.getJSONObject(i).getInt("id"));
				user.setName(userArray.getJSONObject(i).getString("name"));
				user.setDesignation(userArray.getJSONObject(i).getString(
						"designation"));
				userList.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}


    /** Lists **/
    public ArrayList<Message> getMessageListFromJSON(String jsonString){
        // Builds the message list from the messageList array with Gson. id, fromName, designation,
        // date, subject, content, threadId, otherUserRoleId, type and profilePic are required, and
        // a missing one stops the whole loop, keeping only earlier messages. Optional fields sit
        // in their own try or behind a presence check.
        ArrayList<Message> messageList = new ArrayList<>();
        try {
            JsonArray jsonArray = null;
            JsonObject jsonObject = null;

            JsonElement jsonElement = new JsonParser().parse(jsonString);
            jsonObject = jsonElement.getAsJsonObject();
            jsonArray = jsonObject.getAsJsonArray("messageList");
            for(int i=0;i<jsonArray.size();i++){

                Message messageObj = new Message();
                JsonObject messageJSONObject = jsonArray.get(i).getAsJsonObject();

                messageObj.setMessageId(messageJSONObject.get("id").getAsInt());

                // toFromLabel and addedById are optional: a missing key throws inside its own try
                // and is only logged.
                try {
                    messageObj.setToFromLabel(messageJSONObject.get("toFromLabel").getAsString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(messageJSONObject.has("contentStatus") && !messageJSONObject.get("contentStatus").isJsonNull()) {
                    if(messageJSONObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")){
                        messageObj.setDeletedStatus(true);
                    }
                }
                messageObj.setFromName(messageJSONObject.get("fromName").getAsString());
                messageObj.setDesignation(messageJSONObject.get("designation").getAsString());
                messageObj.setDate(messageJSONObject.get("date").getAsString());
                if(messageJSONObject.has("time"))
                    messageObj.setTime(messageJSONObject.get("time").getAsString());
                else
                    messageObj.setTime("");
                messageObj.setSubject(messageJSONObject.get("subject").getAsString());
                messageObj.setContent(messageJSONObject.get("content").getAsString());
                messageObj.setThreadId(messageJSONObject.get("threadId").getAsString());
                messageObj.setOtherUserRoleId(messageJSONObject.get("otherUserRoleId").getAsString());
                messageObj.setType(messageJSONObject.get("type").getAsString());
                try {
                    messageObj.setAddedById(messageJSONObject.get("addedById").getAsInt());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // canReply and canForward fall back to false when missing or unreadable.
                try {
                    messageObj.setCanReply(messageJSONObject.get("canReply").getAsBoolean());
                }catch (Exception e){
                    messageObj.setCanReply(false);
                    e.printStackTrace();
                }
                try {
                    messageObj.setCanForward(messageJSONObject.get("canForward").getAsBoolean());
                }catch (Exception e){
                    messageObj.setCanForward(false);
                    e.printStackTrace();
                }

                // A missing attachments array counts as no attachment rather than an error.
                JsonArray attachmentJSONArray = messageJSONObject.getAsJsonArray("attachments");
                if(attachmentJSONArray != null && attachmentJSONArray.size() > 0){
                    messageObj.setHasAttachment(true);
                }else {
                    messageObj.setHasAttachment(false);
                }
                ArrayList<Attachment> messageContentList = new ArrayList<>();
                if(messageObj.isHasAttachment()){
                    for(int j=0; j<attachmentJSONArray.size(); j++){
                        Attachment attachmentObj = new Attachment();
                        attachmentObj.setId(attachmentJSONArray.get(j).getAsJsonObject().get("id").getAsInt());
                        attachmentObj.setType(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                        attachmentObj.setResourceUrl(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                        attachmentObj.setUniqueName(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                        attachmentObj.setCompressedResourceUrl(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                        attachmentObj.setMimeType(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                        attachmentObj.setFileName(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                        attachmentObj.setChecksum(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("checksum").getAsString());
                        messageContentList.add(attachmentObj);
                    }
                }
                messageObj.setAttachments(messageContentList);
                // status is optional too, while profilePic after it is required.
                try {
                    messageObj.setStatus(messageJSONObject.get("status").getAsString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Because profilePic is read last, a message missing it has every other field
                // parsed but is never added.
                messageObj.setProfilePic(messageJSONObject.get("profilePic").getAsString());

                messageList.add(messageObj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return messageList;
    }

    /**
     * Builds the diary delivery report as one Student per recipient, each carrying a Diary with
     * the added, updated and read details. Every key read in the loop is required.
     */
    public ArrayList<Student> getStudentListFromStudentDiary(String data, boolean source){
        ArrayList<Student> studentList = new ArrayList<>();
        JSONArray studentListJSONObj = null;
        try{
            JSONObject jsonObject = new JSONObject(data);
            // source true reads diary.deliveryReport; false treats diary itself as the array.
            if(source)
                studentListJSONObj = jsonObject.getJSONObject("diary").getJSONArray("deliveryReport");
            else
                studentListJSONObj = jsonObject.getJSONArray("diary");

            for(int i = 0; i<studentListJSONObj.length(); i++){
                Student studentObj = new Student();
                studentObj.setId(studentListJSONObj.getJSONObject(i).getInt("studentId"));
                studentObj.setName(studentListJSONObj.getJSONObject(i).getString("studentName"));
                studentObj.setMobileNo(studentListJSONObj.getJSONObject(i).getString("mobileNo"));
                studentObj.setClassName(studentListJSONObj.getJSONObject(i).getString("className"));
                studentObj.setProfiePic(studentListJSONObj.getJSONObject(i).getString("profilePic"));

                Diary diaryObj = new Diary();
                diaryObj.setDiaryAddedTime(studentListJSONObj.getJSONObject(i).getString("addedTime"));
                diaryObj.setDiaryAddedDate(studentListJSONObj.getJSONObject(i).getString("addedDate"));
                diaryObj.setDiaryUpdatedTime(studentListJSONObj.getJSONObject(i).getString("updatedTime"));
                diaryObj.setDiaryUpdatedDate(studentListJSONObj.getJSONObject(i).getString("updatedDate"));
                diaryObj.setStatus(studentListJSONObj.getJSONObject(i).getString("status"));
                diaryObj.setReadVia(studentListJSONObj.getJSONObject(i).getString("readVia"));
                studentObj.setDiary(diaryObj);
                studentList.add(studentObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return studentList;
    }

    public ArrayList<ClassSubject> getClassSubjectListForDiaryDeliveryReport(String data){
        ArrayList<ClassSubject> classSubjectList = new ArrayList<>();
        try{
            // Reads the classes of a diary delivery report from diary.classList; only id and name
            // are used.
            JSONObject jsonObject = new JSONObject(data);
            JSONArray classSubjectListJSONObj = jsonObject.getJSONObject("diary").getJSONArray("classList");
            for(int i = 0; i<classSubjectListJSONObj.length(); i++){
                ClassSubject classSubjectObj = new ClassSubject();
                classSubjectObj.setClassId(classSubjectListJSONObj.getJSONObject(i).getInt("id"));
                classSubjectObj.setClassName(classSubjectListJSONObj.getJSONObject(i).getString("name"));
                classSubjectList.add(classSubjectObj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return classSubjectList;
    }

    /** Custom Objects **/
    public Homework getHomeworkFromReferenceId(String jsonString){
        // Reads one homework from data.homework by taking the first group, its second element as
        // the homework array, and that array's first item. Fields go into a temporary Homework
        // that becomes the result only at the end, so any failure returns a blank Homework rather
        // than a half-filled one.
        Homework homeworkObj = new Homework();
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonArray homeworkJSONArr = jsonElement.getAsJsonObject().get("data").getAsJsonObject().getAsJsonArray("homework");
            JsonObject homeworkJSONObj = homeworkJSONArr.get(0).getAsJsonArray().get(1).getAsJsonArray().get(0).getAsJsonObject();
            Homework tempHomeworkObj = new Homework();
            tempHomeworkObj.setId(homeworkJSONObj.get("id").getAsInt());
            // Here the deleted state comes from status equal to Deleted, while the read state
            // comes from read_status and defaults to empty text.
            if(homeworkJSONObj.has("status") && !homeworkJSONObj.get("status").isJsonNull()) {
                if(homeworkJSONObj.get("status").getAsString().equalsIgnoreCase("Deleted")){
                    tempHomeworkObj.setDeletedStatus(true);
                }
            }
            tempHomeworkObj.setTitle(homeworkJSONObj.get("title").getAsString());
            tempHomeworkObj.setDescription(homeworkJSONObj.get("description").getAsString());
            tempHomeworkObj.setReference(homeworkJSONObj.get("reference").getAsString());
            tempHomeworkObj.setFrom(homeworkJSONObj.get("from").getAsString());
            tempHomeworkObj.setSubject(homeworkJSONObj.get("subject").getAsString());
            // created_on arrives as yyyy-MM-dd and is reformatted by CommonService to dd-MMM-yy,
            // while submission_date is kept as sent.
            tempHomeworkObj.setCreatedOn(new CommonService().getFormatedDateTime(homeworkJSONObj.get("created_on").getAsString(), "yyyy-MM-dd", "dd-MMM-yy"));
            tempHomeworkObj.setSubmissionDate(homeworkJSONObj.get("submission_date").getAsString());
            if(homeworkJSONObj.has("read_status") && !homeworkJSONObj.get("read_status").isJsonNull()) {
                tempHomeworkObj.setStatus(homeworkJSONObj.get("read_status").getAsString());
            }
            else{tempHomeworkObj.setStatus("");}
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            JsonArray attachmentJSONArr = homeworkJSONObj.getAsJsonArray("attachments");
            if(attachmentJSONArr.size()>0){
                tempHomeworkObj.setHasAttachment(true);
                for (int j=0;j<attachmentJSONArr.size();j++){
                    Attachment tempAttachmentObj = new Attachment();
                    JsonObject attachmentJSONObject = attachmentJSONArr.get(j).getAsJsonObject();
                    // Attachment fields sit directly on each element here. type becomes empty text
                    // when null and mime_type when missing or null; url, compressed_url and
                    // unique_name are required.
                    if(!attachmentJSONObject.get("type").isJsonNull()) {
                        tempAttachmentObj.setType(attachmentJSONObject.get("type").getAsString());
                    }else{tempAttachmentObj.setType("");}
                    tempAttachmentObj.setResourceUrl(attachmentJSONObject.get("url").getAsString());
                    tempAttachmentObj.setCompressedResourceUrl(attachmentJSONObject.get("compressed_url").getAsString());
                    tempAttachmentObj.setUniqueName(attachmentJSONObject.get("unique_name").getAsString());
                    if(attachmentJSONObject.has("mime_type") && !attachmentJSONObject.get("mime_type").isJsonNull()) {
                        tempAttachmentObj.setMimeType(attachmentJSONObject.get("mime_type").getAsString());
                    }else{tempAttachmentObj.setMimeType("");}
                    attachmentList.add(tempAttachmentObj);
                }
            }else{
                tempHomeworkObj.setHasAttachment(false);
            }
            tempHomeworkObj.setAttachments(attachmentList);

            // Assigning only now is what keeps a failed parse from returning a partly filled
            // homework.
            homeworkObj = tempHomeworkObj;
        }catch (Exception e){
            e.printStackTrace();
        }
        return homeworkObj;
    }

    public Notice getNoticeFromReferenceId(String jsonString){
        // Reads the first element of noticeList into a temporary Notice that becomes the result
        // only after everything parsed, so a failure returns a blank Notice. The event date
        // becomes the notice date and the adder's name goes to addedByName.
        Notice noticeObj = new Notice();
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonArray noticeJSONArr = jsonElement.getAsJsonObject().getAsJsonArray("noticeList");

            Notice tempNoticeObj = new Notice();
            JsonObject noticeJSONObj = noticeJSONArr.get(0).getAsJsonObject();
            tempNoticeObj.setId(noticeJSONObj.get("id").getAsInt());
            if(noticeJSONObj.has("contentStatus") && !noticeJSONObj.get("contentStatus").isJsonNull()) {
                if(noticeJSONObj.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")){
                    tempNoticeObj.setDeletedStatus(true);
                }
            }
            tempNoticeObj.setSubject(noticeJSONObj.get("title").getAsString());
            tempNoticeObj.setDate(noticeJSONObj.get("eventDate").getAsString());
            tempNoticeObj.setContent(noticeJSONObj.get("content").getAsString());
            tempNoticeObj.setLastUpdatedDate(noticeJSONObj.get("lastUpdatedDate").getAsString());
            tempNoticeObj.setAddedByName(noticeJSONObj.get("addedBy").getAsString());
            tempNoticeObj.setUpcoming(noticeJSONObj.get("upcoming").getAsBoolean());
            JsonArray attachmentJSONArr = noticeJSONObj.getAsJsonArray("attachments");
            if(attachmentJSONArr.size()==0)
                tempNoticeObj.setHasAttachment(false);
            else
                tempNoticeObj.setHasAttachment(true);
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            if(tempNoticeObj.isHasAttachment()) {
                // Each attachment needs type, url, compressedUrl, realName, uniqueName and
                // mimeType inside its attachment object.
                for (int j = 0; j < attachmentJSONArr.size(); j++) {
                    Attachment tempAttachmentObj = new Attachment();
                    tempAttachmentObj.setType(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                    tempAttachmentObj.setResourceUrl(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                    tempAttachmentObj.setCompressedResourceUrl(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                    tempAttachmentObj.setFileName(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                    tempAttachmentObj.setUniqueName(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                    tempAttachmentObj.setMimeType(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                    attachmentList.add(tempAttachmentObj);
                }
            }
            tempNoticeObj.setAttachments(attachmentList);
            noticeObj = tempNoticeObj;
        }catch (Exception e){
            e.printStackTrace();
        }
        return noticeObj;
    }

    public ArrayList<UpcomingEvents> getUpcomingListV2FromJSON(String jsonString){
        // Flat variant of the upcoming list: each entry gives name, date, type, id and
        // referenceId, with no nested notice, homework or diary. All keys are required and a
        // failure ends the list.
        ArrayList<UpcomingEvents> eventsList = new ArrayList<>();
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonArray eventsJSONArray = jsonElement.getAsJsonObject().getAsJsonArray("upcomingEventList");

            for(int i=0; i<eventsJSONArray.size(); i++){
                UpcomingEvents eventsObj = new UpcomingEvents();

                JsonObject eventJSONObj = eventsJSONArray.get(i).getAsJsonObject();
                eventsObj.setEventName(eventJSONObj.get("content").getAsString());
                eventsObj.setDate(eventJSONObj.get("submissionDate").getAsString());
                eventsObj.setType(eventJSONObj.get("type").getAsString());
                eventsObj.setId(eventJSONObj.get("id").getAsInt());
                eventsObj.setReferenceId(eventJSONObj.get("referenceId").getAsInt());

                eventsList.add(eventsObj);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return eventsList;
    }

/**
 * Turns JSON text from the server into entity objects.
 */

	public ArrayList<UpcomingEvents> getUpcomingListFromJSON(String response) {
		// Builds upcoming events from upcomingEventList. Each entry's type decides which nested
		// object is built from its object field: Notice, Homework or Diary, compared exactly. Any
		// other type keeps only name, date and type. One try covers the loop, so the first failing
		// entry ends the list.
		ArrayList<UpcomingEvents> upcomingEventslst=new ArrayList<UpcomingEvents>();
		JsonParser parser=new JsonParser();
		try {
			JsonElement jsonArr=parser.parse(response);
			JSONObject jArray=new JSONObject(response);
			JsonObject json=jsonArr.getAsJsonObject();

			JsonArray dataArray=json.getAsJsonArray("upcomingEventList");

			for (int i = 0; i < dataArray.size(); i++) {

				UpcomingEvents upcomingEvents =new UpcomingEvents();
				
				JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
				upcomingEvents.setEventName(jsonObject.get("content").getAsString());
				upcomingEvents.setDate(jsonObject.get("submissionDate").getAsString());
				upcomingEvents.setType(jsonObject.get("type").getAsString());




				if(upcomingEvents.getType().equals("Notice")){
					int length = dataArray.size();
				
					Notice notice=new Notice();
					notice.setId(jsonObject.getAsJsonObject("object").get("id").getAsInt());
					// None of these nested ifs has braces, so only the setDeletedStatus call
					// depends on them; the lines after it run for every notice whatever
					// contentStatus holds.
					if(jsonObject.getAsJsonObject("object").has("contentStatus"))
						if(!jsonObject.getAsJsonObject("object").get("contentStatus").isJsonNull())
						if(jsonObject.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
							notice.setDeletedStatus(true);
						// content, addedBy, title, upcoming, eventDate, lastUpdatedDate and
						// attachments are required, and notice attachments keep only type and url.
						notice.setContent(jsonObject.getAsJsonObject("object").get("content").getAsString());
						notice.setFrom(jsonObject.getAsJsonObject("object").get("addedBy").getAsString());
						notice.setSubject(jsonObject.getAsJsonObject("object").get("title").getAsString());
						notice.setUpcoming(jsonObject.getAsJsonObject("object").get("upcoming").getAsBoolean());
						notice.setDate(jsonObject.getAsJsonObject("object").get("eventDate").getAsString());
						notice.setLastUpdatedOn(jsonObject.getAsJsonObject("object").get("lastUpdatedDate").getAsString());

						JsonArray attachmentsArray = jsonObject.getAsJsonObject("object").getAsJsonArray("attachments");
						if(attachmentsArray.size()==0)
							notice.setHasAttachment(false);
						else notice.setHasAttachment(true);
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						if(notice.isHasAttachment()){

							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
								attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
								attachments.add(attachment);
							}

						}
						notice.setAttachments(attachments);
						upcomingEvents.setNotice(notice);
					}
					// Each type check runs on its own, but the types are distinct exact texts, so
					// an entry builds at most one nested object.
					if(upcomingEvents.getType().equals("Homework")){
						
						Homework homework=new Homework();
						homework.setId(jsonObject.getAsJsonObject("object").get("id").getAsInt());
						homework.setTitle(jsonObject.getAsJsonObject("object").get("title").getAsString());
						if(jsonObject.getAsJsonObject("object").has("contentStatus"))
							if(!jsonObject.getAsJsonObject("object").get("contentStatus").isJsonNull())
							if(jsonObject.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
								homework.setDeletedStatus(true);
						// Homework needs description, reference, from, subject, submissionDate,
						// createdOn and attachments; its attachments add compressedUrl, uniqueName
						// and mimeType to type and url.
						homework.setDescription(jsonObject.getAsJsonObject("object").get("description").getAsString());
						homework.setReference(jsonObject.getAsJsonObject("object").get("reference").getAsString());
						homework.setFrom(jsonObject.getAsJsonObject("object").get("from").getAsString());
						homework.setSubject(jsonObject.getAsJsonObject("object").get("subject").getAsString());
						homework.setSubmissionDate(jsonObject.getAsJsonObject("object").get("submissionDate").getAsString());
						homework.setCreatedOn(jsonObject.getAsJsonObject("object").get("createdOn").getAsString());
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						JsonArray jsnUiid = new JsonArray();

						JsonArray attachmentsArray = jsonObject.getAsJsonObject("object").getAsJsonArray("attachments");
						if(attachmentsArray.size()>0){
							homework.setHasAttachment(true);
							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
								attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
								attachment.setCompressedResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
								attachment.setUniqueName(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
								attachment.setMimeType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
								attachments.add(attachment);
							} 
						}
						else
						{
							homework.setHasAttachment(false);
						}
						homework.setAttachments(attachments);
						upcomingEvents.setHomework(homework);
					}
					
					if(upcomingEvents.getType().equals("Diary"))
					{
						Diary diary=new Diary();
						diary.setId(jsonObject.getAsJsonObject("object").get("id").getAsInt());
						diary.setContent(jsonObject.getAsJsonObject("object").get("content").getAsString());
						diary.setSubject(jsonObject.getAsJsonObject("object").get("subject").getAsString());
						diary.setFromInfo(jsonObject.getAsJsonObject("object").get("from").getAsString());
					    if(jsonObject.getAsJsonObject("object").has("contentStatus")){
							if(!jsonObject.getAsJsonObject("object").get("contentStatus").isJsonNull())
						   if(jsonObject.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
								diary.setDeletedStatus(true);
					    }
					    JsonArray attachmentsArray = jsonObject.getAsJsonObject("object").getAsJsonArray("attachments");
						if(attachmentsArray.size()!=0)
							diary.setHasAttachment(true);
						else
							diary.setHasAttachment(false);
						// The student diary id comes from the outer event's id, not from the
						// nested object's id.
						diary.setStudentDiaryId(jsonObject.get("id").getAsInt());
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						if(diary.isHasAttachment()){
							
							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
								attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
								// fileSize is optional for diary attachments; the other fields
								// read here are required.
								if(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").has("fileSize"))
									attachment.setFileSize(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
								attachment.setUniqueName(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
								attachment.setMimeType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
								attachments.add(attachment);
							}

						}
						diary.setAttachmentList(attachments);
						upcomingEvents.setDiary(diary);
					}
					// Every entry is added whatever its type, so unknown types still appear with
					// their basic fields.
					upcomingEventslst.add(upcomingEvents);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return upcomingEventslst;
	}
	
	/**
	 * One Attendance per class from attendanceReport. message and noOfAbsentees are optional;
	 * class, schoolClassId, totalStudents and teacherName are required.
	 */
	public ArrayList<Attendance> getAttendanceReportForPrincipal(String response) {
		ArrayList<Attendance> classAttendanceLlist = new ArrayList<Attendance>();
		JSONObject jobj;
		try {
			jobj = new JSONObject(response);

			JSONArray jArray = jobj.getJSONArray("attendanceReport");

			for (int i = 0; i < jArray.length(); i++) {
				Attendance classAttendance = new Attendance();
				classAttendance.setClassName(jArray.getJSONObject(i).getString("class"));
				classAttendance.setSchoolClassId(jArray.getJSONObject(i).getInt("schoolClassId"));
				if(jArray.getJSONObject(i).has("message"))
					classAttendance.setMessage(jArray.getJSONObject(i).getString("message"));
				if(jArray.getJSONObject(i).has("noOfAbsentees"))
					classAttendance.setNoAbsenteesClass(jArray.getJSONObject(i).getInt("noOfAbsentees"));
				classAttendance.setNoStudentsClass(jArray.getJSONObject(i).getInt("totalStudents"));
				classAttendance.setTeacherName(jArray.getJSONObject(i).getString("teacherName"));
				classAttendanceLlist.add(classAttendance);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return classAttendanceLlist;
	}
	
	/**
	 * Returns version.version as text, or empty text on any failure.
	 */
	public String getVersionFromJSON(String json) {
		String version = "";
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject result = jObject.getJSONObject("version");
			version = result.getString("version");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * forceUpdate is read only when present; a missing key or a failed parse means no forced
	 * update.
	 */
	public boolean getVersionUpdateStatusFromJSON(String json) {
		boolean force = false;
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject result = jObject.getJSONObject("version");
			if(result.has("forceUpdate"))
			force = result.getBoolean("forceUpdate");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return force;
	}
	
	/**
	 * Builds a Notice from the object field of the response; attachments keep only type and url.
	 */
	public Notice getNoticeObjectFromJSON(String response){
		Notice notice=null;
		try{
		notice= new Notice();
			JsonParser parse=new JsonParser();
			JsonElement elet=parse.parse(response);
			JsonObject main=elet.getAsJsonObject();
			notice.setId(main.getAsJsonObject("object").get("id").getAsInt());
			// The deleted check reads contentStatus at the top level, beside object, while every
			// other field comes from inside object.
			if(main.has("contentStatus"))
				if(!main.get("contentStatus").isJsonNull())
				if(main.get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
					notice.setDeletedStatus(true);
			notice.setContent(main.getAsJsonObject("object").get("content").getAsString());
			notice.setFrom(main.getAsJsonObject("object").get("addedBy").getAsString());
			notice.setSubject(main.getAsJsonObject("object").get("title").getAsString());
			notice.setUpcoming(main.getAsJsonObject("object").get("upcoming").getAsBoolean());
			notice.setDate(main.getAsJsonObject("object").get("eventDate").getAsString());
			notice.setLastUpdatedOn(main.getAsJsonObject("object").get("lastUpdatedDate").getAsString());

			JsonArray attachmentsArray = main.getAsJsonObject("object").getAsJsonArray("attachments");
			if(attachmentsArray.size()==0)
				notice.setHasAttachment(false);
			else notice.setHasAttachment(true);
			ArrayList<Attachment> attachments = new ArrayList<Attachment>();
			if(notice.isHasAttachment()){
				for (int j = 0; j < attachmentsArray.size(); j++) {
					Attachment attachment = new Attachment();
					attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
					attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
					attachments.add(attachment);
				}
			}
				notice.setAttachments(attachments);
			}
		    catch (Exception e) {
			e.printStackTrace();
		}	
		
		return notice;
	}
	
	/**
	 * Reads a single message whose fields sit at the top level. All except contentStatus are
	 * required, and a missing one leaves the fields after it unset.
	 */
	public Message getMessagefromJSON(String response){
		Message message=new Message();
		try{
			JsonParser parse=new JsonParser();
			JsonElement elet=parse.parse(response);
			JsonObject jObj=elet.getAsJsonObject();
			message.setMessageId(jObj.get("id").getAsInt());
			message.setFromName(jObj.get("fromName").getAsString());
			message.setDesignation(jObj.get("designation").getAsString());
			message.setDate(jObj.get("date").getAsString());
			message.setSubject(jObj.get("subject").getAsString());
			message.setContent(jObj.get("content").getAsString());
			if(jObj.has("contentStatus"))
				if(!jObj.get("contentStatus").isJsonNull())
				if(jObj.get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
					message.setDeletedStatus(true);
			message.setThreadId(jObj.get("threadId").getAsString());
			message.setOtherUserRoleId(jObj.get("otherUserRoleId").getAsString());
			message.setType(jObj.get("type").getAsString());
			message.setProfilePic(jObj.get("profilePic").getAsString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * Splits the nutshell object into headers, a total and mark tables. totalStudents is read as
	 * an int, headers as a list of text, and every other key as an array of rows, each row an
	 * array of values read as text. Keys and tables are added in the same order, so keyValues
	 * index i names markArrayList index i. Example: headers [Max,Min], ClassA [[40,12]],
	 * totalStudents 30 give keyValues [ClassA] and marks [[[40,12]]].
	 */
	public Nutshell getResultNutshellResponse(String result) {
		Nutshell nutshell = new Nutshell();
		ArrayList<String> keyValue = new ArrayList<String>();


		ArrayList<ArrayList<ArrayList<String>>> markArrayList = new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<String> headersList = new ArrayList<String>();
		try {
			
			JsonParser parse = new JsonParser();
			JsonElement jsonEl = parse.parse(result);
			JsonObject jobj = jsonEl.getAsJsonObject();
			JsonObject firstObj = jobj.getAsJsonObject("nutshell");
			for (Map.Entry<String, JsonElement> entry : firstObj.entrySet()) {

				ArrayList<ArrayList<String>> markList = new ArrayList<ArrayList<String>>();
				if (!entry.getKey().equals("totalStudents")) {

					JsonArray jsonArray = entry.getValue()
							.getAsJsonArray();
					int len = jsonArray.size();
                   
					// The totalStudents test repeats the outer check, so this branch is taken for
					// every key except headers.
					if (!entry.getKey().equals("headers")&&!entry.getKey().equals("totalStudents")) {
						
						keyValue.add(entry.getKey());
						for (int i = 0; i < jsonArray.size(); i++) {
							ArrayList<String> testMarks = new ArrayList<String>();
							for (int j = 0; j < jsonArray.get(i)
									.getAsJsonArray().size(); j++) {
								testMarks.add(jsonArray.get(i).getAsJsonArray()
										.get(j).getAsString());
								int sizeOfTestMark = testMarks.size();
								

							}

							markList.add(testMarks);
						}
						markArrayList.add(markList);

					} else {
						if (entry.getKey().equals("headers")) {

							for (int i = 0; i < jsonArray.size(); i++) {

								headersList.add(jsonArray.get(i).getAsString());
							}
						}
					}

				}else{
					nutshell.setTotalNumberofstudents(entry.getValue().getAsInt());
				}
			}
			
			// The three lists are attached only after the loop, so any failure leaves them all
			// unset even if parts were read; only totalStudents, set inside the loop, can survive
			// a failure.
			nutshell.setHeaders(headersList);
			nutshell.setKeyValues(keyValue);
			nutshell.setMarkArrayList(markArrayList);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("exception", e.getMessage());
		}

		return nutshell;

	}
	
	/**
	 * Copies progressCard, an array of rows, into nested lists of text. Each value goes through
	 * toString, so a number 78 becomes 78 and a JSON null becomes the text null. A failure returns
	 * the rows read so far.
	 */
	public ArrayList<ArrayList<String>> getResultProgresscardResponse(
			String result) {
		ArrayList<ArrayList<String>> progressCardList = new ArrayList<ArrayList<String>>();
		try {

			JSONObject jobj = new JSONObject(result);

			JSONArray reportCardArray = jobj.getJSONArray("progressCard");

			if (reportCardArray != null) {

				for (int i = 0; i < reportCardArray.length(); i++) {
					JSONArray reportCardArrayList = reportCardArray
							.getJSONArray(i);

					ArrayList<String> reportMarks = new ArrayList<String>();

					for (int j = 0; j < reportCardArrayList.length(); j++) {

						reportMarks.add(reportCardArrayList.get(j).toString());

					}

					progressCardList.add(reportMarks);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return progressCardList;
	}
	
	/**
	 * Reads graphAnalysis, an array of rows. The first row is copied as text. In every later row
	 * the first element is itself an array: its value at index 1 goes to one shared list, its
	 * other values start the row, and the row's remaining elements follow. Example:
	 * [[Term,Avg],[[S1,80,Sci],65]] gives [Term,Avg] and [S1,Sci,65], then the shared row [80].
	 */
	public ArrayList<ArrayList<String>> getGraphResultResponse(String result) {

		ArrayList<ArrayList<String>> graphMarksList = new ArrayList<ArrayList<String>>();
		
		ArrayList<String> graphMarks = new ArrayList<String>();

		try {

			JSONObject jobj = new JSONObject(result);

			JSONArray graphArray = jobj.getJSONArray("graphAnalysis");

			if (graphArray != null) {

				for (int i = 0; i < graphArray.length(); i++) {

					JSONArray graphArrayList = graphArray.getJSONArray(i);

					ArrayList<String> graphMarksVal = new ArrayList<String>();
					for (int j = 0; j < graphArrayList.length(); j++) {
						if (i!=0&&j==0) {

							JSONArray jsonArray = graphArrayList
									.getJSONArray(j);

							// The second value of the leading row array is collected apart; the rest stay in the row
							for (int k = 0; k < jsonArray.length(); k++) {

								if(k==1)
									graphMarks.add(jsonArray.get(1).toString());
								else
									graphMarksVal.add(jsonArray.get(k).toString());
							}
						} else

							graphMarksVal.add(graphArrayList.get(j).toString());

					}

					graphMarksList.add(graphMarksVal);

				}

				// The shared list is appended whenever parsing completes, so the result ends with
				// one extra row, empty when the input has only the first row.
				graphMarksList.add(graphMarks);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return graphMarksList;
	}


    /**
     * Builds the date-grouped homework list from the homework object, whose keys are dates and
     * values arrays of homework, with the same date, border and divider flags as the diary list.
     * The fragment's currentOffset rises by one per homework added; a homework that throws is
     * skipped, and a divider still closes its date group.
     */
    public ArrayList<Homework> getGroupedHomeworkList(String json, HomeworkFragment homeworkFragment) {
        ArrayList<Homework> items = new ArrayList<Homework>();
        try {

            JsonElement jelement = new JsonParser().parse(json);

            // A homework value that is not an object gives an empty list.
            if (jelement.getAsJsonObject().get("homework").isJsonObject()) {

                JsonObject obj1 = jelement.getAsJsonObject().getAsJsonObject("homework");
                Set<Map.Entry<String, JsonElement>> a = obj1.entrySet();

                for (Map.Entry<String, JsonElement> arr : a) {
                    // A date value that is not an array throws outside the per-homework try and
                    // ends the whole list.
                    JsonArray forKeys = arr.getValue().getAsJsonArray();
                    int maxKeyLength = forKeys.size();

                    for (int i = 0; i < forKeys.size(); i++) {
                        try {
                            Homework homework = new Homework();
                            JsonObject homeworkObj = forKeys.get(i).getAsJsonObject();
                            // id, title, description, reference, from, subject, submissionDate,
                            // createdOn and attachments are required. time defaults to empty text,
                            // addedById is optional, and status becomes empty text when missing or
                            // null.
                            homework.setId(homeworkObj.get("id").getAsInt());

                            if (homeworkObj.has("time")) {
                                homework.setTime(homeworkObj.get("time").getAsString());
                            } else {
                                homework.setTime("");
                            }

                            homework.setTitle(homeworkObj.get("title").getAsString());
                            homework.setDescription(homeworkObj.get("description").getAsString());
                            homework.setReference(homeworkObj.get("reference").getAsString());
                            homework.setFrom(homeworkObj.get("from").getAsString());

                            if (homeworkObj.has("contentStatus")
                                    && !(homeworkObj.get("contentStatus").isJsonNull())) {
                                if (homeworkObj.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                                    homework.setDeletedStatus(true);
                                }
                            }

                            if (homeworkObj.has("addedById")) {
                                homework.setAddedById(homeworkObj.get("addedById").getAsInt());
                            }

                            homework.setSubject(homeworkObj.get("subject").getAsString());
                            homework.setSubmissionDate(homeworkObj.get("submissionDate").getAsString());
                            homework.setCreatedOn(homeworkObj.get("createdOn").getAsString());

                            if (homeworkObj.has("status")
                                    && !(homeworkObj.get("status").isJsonNull())) {
                                homework.setStatus(homeworkObj.get("status").getAsString());
                            } else {
                                homework.setStatus("");
                            }

                            ArrayList<Attachment> attachmentArray = new ArrayList<Attachment>();
                            JsonArray attachmentJson = new JsonArray();
                            attachmentJson = homeworkObj.getAsJsonArray("attachments");

                            if (attachmentJson.size() > 0) {
                                homework.setHasAttachment(true);
                                for (int k = 0; k < attachmentJson.size(); k++) {
                                    Attachment attachment = new Attachment();
                                    // Each attachment's type and mimeType become empty text when
                                    // null, though both keys must exist; url, compressedUrl and
                                    // uniqueName are required.
                                    if (!attachmentJson.get(k).getAsJsonObject()
                                            .getAsJsonObject("attachment").get("type")
                                            .isJsonNull()) {
                                        attachment.setType(attachmentJson.get(k)
                                                .getAsJsonObject().getAsJsonObject("attachment")
                                                .get("type").getAsString());
                                    } else {
                                        attachment.setType("");
                                    }
                                    attachment.setResourceUrl(attachmentJson.get(k)
                                            .getAsJsonObject().getAsJsonObject("attachment")
                                            .get("url").getAsString());

                                    attachment.setCompressedResourceUrl(attachmentJson.get(k)
                                            .getAsJsonObject().getAsJsonObject("attachment")
                                            .get("compressedUrl").getAsString());

                                    attachment.setUniqueName(attachmentJson.get(k)
                                            .getAsJsonObject().getAsJsonObject("attachment")
                                            .get("uniqueName").getAsString());
                                    if (!attachmentJson.get(k).getAsJsonObject()
                                            .getAsJsonObject("attachment").get("mimeType")
                                            .isJsonNull()) {
                                        attachment.setMimeType(attachmentJson.get(k)
                                                .getAsJsonObject().getAsJsonObject("attachment")
                                                .get("mimeType").getAsString());
                                    } else {
                                        attachment.setMimeType("");
                                    }
                                    attachmentArray.add(attachment);

                                }

                            } else {
                                homework.setHasAttachment(false);
                            }
                            homework.setAttachments(attachmentArray);

                            if (i == 0) {
                                homework.setShowDate(true);
                            } else {
                                homework.setShowDate(false);
                            }

                            if (i == (maxKeyLength - 1)) {
                                homework.setShowLeftBorder(false);
                            } else {
                                homework.setShowLeftBorder(true);
                            }
                            homework.setDivider(false);
                            // The offset grows only for homework that reached this point, so
                            // skipped entries are not counted.
                            homeworkFragment.currentOffset += 1;

                            items.add(homework);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Homework homework = new Homework();
                    homework.setDivider(true);

                    items.add(homework);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;

    }
    /**
     * Builds a page of homework from data.homework, an array of groups in which index 1 of each
     * group holds the homework array. A running count covers every homework across groups, and
     * only those with currentOffset <= count < offset are kept. Unlike getGroupedHomeworkList, the
     * fragment's offset is not touched. Dates are reformatted from yyyy-MM-dd to dd-MMM-yy.
     */
    public ArrayList<Homework> getNewGroupedHomeworkList(String json, HomeworkFragment homeworkFragment, int offset, int currentOffset) {
        ArrayList<Homework> items = new ArrayList<Homework>();
        boolean addDivider=true;
        int count=0;
        try {

            JSONObject jobject = new JSONObject(json);

            if (jobject.has("data")) {

                JSONObject data = jobject.getJSONObject("data");
                JSONArray groups = data.getJSONArray("homework");

                    for (int m = 0; m < groups.length(); m++)
                    {
                        // Index 0 of each group is not read; the homework array is taken from
                        // index 1.
                        JSONArray homeworks = groups.getJSONArray(m).getJSONArray(1);
                        for (int j = 0; j < homeworks.length(); j++)
                        {
                            Homework homework = new Homework();
                            try {
                                JSONObject homeworkObj = homeworks.getJSONObject(j);

                                homework.setId(homeworkObj.getInt("id"));
                                homework.setTitle(homeworkObj.getString("title"));
                                homework.setDescription(homeworkObj.getString("description"));
                                homework.setReference(homeworkObj.getString("reference"));
                                homework.setFrom(homeworkObj.getString("from"));

                                if (homeworkObj.has("time") && !(homeworkObj.isNull("time"))) {
                                    homework.setTime(homeworkObj.getString("time"));
                                } else {
                                    homework.setTime("");
                                }

                                // The deleted state comes from status equal to Deleted, while
                                // read_status supplies the read state.
                                if (homeworkObj.has("status")
                                        && !(homeworkObj.isNull("status"))) {
                                    if (homeworkObj.getString("status").equalsIgnoreCase("Deleted")) {
                                        homework.setDeletedStatus(true);
                                    }
                                }

                                // to_details and added_by_id are optional, and submission_date
                                // becomes empty text when missing or null.
                                if (homeworkObj.has("to_details") && !homeworkObj.isNull("to_details")) {
                                    homework.setToDetails(homeworkObj.getString("to_details"));
                                }
                                if (homeworkObj.has("added_by_id")) {
                                    homework.setAddedById(homeworkObj.getInt("added_by_id"));
                                }

                                homework.setSubject(homeworkObj.getString("subject"));
                                CommonService commonService = new CommonService();
                                // created_on is required, and a value CommonService cannot
                                // reformat is handled inside that service rather than here.
                                homework.setCreatedOn(commonService.getFormatedDateTime(homeworkObj.getString("created_on"), "yyyy-MM-dd", "dd-MMM-yy"));
                                if (homeworkObj.has("submission_date") && !homeworkObj.isNull("submission_date")) {
                                    homework.setSubmissionDate(commonService.getFormatedDateTime(homeworkObj.getString("submission_date"), "yyyy-MM-dd", "dd-MMM-yy"));
                                } else {
                                    homework.setSubmissionDate("");
                                }

                                if (homeworkObj.has("read_status") && !(homeworkObj.isNull("read_status"))) {
                                    homework.setStatus(homeworkObj.getString("read_status"));
                                } else {
                                    homework.setStatus("");
                                }

                                ArrayList<Attachment> attachmentArray = new ArrayList<Attachment>();
                                JSONArray attachmentJson = new JSONArray();
                                attachmentJson = homeworkObj.getJSONArray("attachments");

                                if (attachmentJson.length() > 0) {
                                    homework.setHasAttachment(true);
                                    for (int k = 0; k < attachmentJson.length(); k++) {
                                        Attachment attachment = new Attachment();
                                        JSONObject attachmentObj = attachmentJson.getJSONObject(k);
                                        // Attachments are flat objects with snake_case keys.
                                        // real_name, url, compressed_url, unique_name and checksum
                                        // are required, while type and mime_type fall back to
                                        // empty text.
                                        if (!attachmentObj.isNull("type")) {
                                            attachment.setType(attachmentObj.getString("type"));
                                        } else {
                                            attachment.setType("");
                                        }

                                        attachment.setFileName(attachmentObj.getString("real_name"));
                                        attachment.setResourceUrl(attachmentObj.getString("url"));
                                        attachment.setCompressedResourceUrl(attachmentObj.getString("compressed_url"));
                                        attachment.setUniqueName(attachmentObj.getString("unique_name"));
                                        attachment.setChecksum(attachmentObj.getString("checksum"));

                                        if (attachmentObj.has("mime_type") && !attachmentObj.isNull("mime_type")) {
                                            attachment.setMimeType(attachmentObj.getString("mime_type"));
                                        } else {
                                            attachment.setMimeType("");
                                        }

                                        attachmentArray.add(attachment);

                                    }

                                } else {
                                    homework.setHasAttachment(false);
                                }
                                homework.setAttachments(attachmentArray);

                                if (j == 0) {
                                    homework.setShowDate(true);
                                } else {
                                    homework.setShowDate(false);
                                }

                                if (j == (homeworks.length() - 1)) {
                                    homework.setShowLeftBorder(false);
                                } else {
                                    homework.setShowLeftBorder(true);
                                }
                                homework.setDivider(false);

                               // only items in the window [currentOffset, offset) are added
                               if (count < offset) {
                                    // With currentOffset 2 and offset 5 over groups of 3 and 4
                                    // homework: counts 0 and 1 are skipped, count 2 is kept,
                                    // counts 3 and 4 from the second group are kept, and at count
                                    // 5 the loop breaks, so homework 2 to 4 are returned.
                                    if (count >= currentOffset) {
                                        items.add(homework);
                                        addDivider=true;
                                    }
                                    else
                                    {
                                        addDivider=false;
                                    }
                                    count++;
                                } else {
                                   // Reaching offset clears addDivider, so the group where the
                                   // page ends gets no closing divider, and every later group
                                   // breaks at once on its first homework.
                                   addDivider=false;
                                    break;
                                }


                            } catch (Exception e) {
                                Log.e("Exception","Exception in New Homework API Parsing ",e);
                                // A homework that fails to parse is not counted and sets
                                // addDivider, so its group can still close with a divider.
                                addDivider=true;
                            }
                        }

                    // A divider follows a group only when its last handled homework was kept or
                    // failed, the list is not empty and does not already end with a divider; a
                    // group lying wholly before currentOffset therefore adds none.
                    if (addDivider&&items.size()!=0&&!items.get(items.size()-1).isDivider()) {
                        Homework homework = new Homework();
                        homework.setDivider(true);
                         items.add(homework);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }


    public ArrayList<Subject> getSubjectsListFromJson( Context context,String json) {
        ArrayList<Subject> subejctList = new ArrayList<>();
        try {
            JSONObject jobject=new JSONObject(json);
            // Reads the subjects array; each entry needs id and subject.
            JSONArray list = jobject.getJSONArray("subjects");
            for(int u=0;u<list.length();u++) {
                Subject subject = new Subject();
                subject.setId(list.getJSONObject(u).getInt("id"));
                subject.setSubjectName(list.getJSONObject(u).getString("subject"));
                subejctList.add(subject);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return subejctList;
    }

    public ArrayList<ClassSubject> getClassFromSelectedSubjectFromLoginResponse(String json) {
        ArrayList<ClassSubject> classSubjectList = new ArrayList<>();
        try {
            JSONObject jobject=new JSONObject(json);
            // Reads classList entries with id and className into class-only pairs.
            JSONArray list = jobject.getJSONArray("classList");

            for(int u=0;u<list.length();u++) {
                ClassSubject classSubject = new ClassSubject();
                classSubject.setClassId(list.getJSONObject(u).getInt("id"));
                classSubject.setClassName(list.getJSONObject(u).getString("className"));
                classSubjectList.add(classSubject);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return classSubjectList;
    }

    public ArrayList<Magazine> getMagazineList(String json) {
        ArrayList<Magazine> magazineList=new ArrayList<>();

        try{
            JSONObject obj=new JSONObject(json);
            // One Magazine per entry; id, title, studentName, studentClass and profilePic are
            // required.
            JSONArray array=obj.getJSONArray("magazine");
            for(int i=0;i<array.length();i++)
            {
                Magazine magazine=new Magazine();
                magazine.setId(array.getJSONObject(i).getInt("id"));
                magazine.setTitle(array.getJSONObject(i).getString("title"));
                magazine.setStudentName(array.getJSONObject(i).getString("studentName"));
                magazine.setStudentClass(array.getJSONObject(i).getString("studentClass"));
                magazine.setProfilePic(array.getJSONObject(i).getString("profilePic"));
                magazineList.add(magazine);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return magazineList;
    }

    /**
     * Reads the first magazine entry in full, including its attachments. Any failure, an empty
     * magazine array included, returns null.
     */
    public Magazine getMagazineDetails(String json) {

        Magazine magazine = new Magazine();

        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("magazine");


                magazine.setId(array.getJSONObject(0).getInt("id"));
                magazine.setTitle(array.getJSONObject(0).getString("title"));
                magazine.setDetails(array.getJSONObject(0).getString("description"));
                magazine.setStudentName(array.getJSONObject(0).getString("studentName"));
                magazine.setStudentClass(array.getJSONObject(0).getString("studentClass"));
                magazine.setAddedBy(array.getJSONObject(0).getString("addedBy"));
                magazine.setType(array.getJSONObject(0).getString("type"));
                magazine.setProfilePic(array.getJSONObject(0).getString("profilePic"));
                magazine.setCompressedProfilePic(array.getJSONObject(0).getString("compressedProfilePic"));
                JSONArray attachmentArray = array.getJSONObject(0).getJSONArray("attachments");
                if (attachmentArray.length() == 0) {
                    magazine.setHasAttachment(false);
                } else {
                    magazine.setHasAttachment(true);

                }
                ArrayList<Attachment> attachmentJsons = new ArrayList<Attachment>();
                if (magazine.isHasAttachment()) {
                    // Attachments here keep type, url and compressedUrl from each attachment
                    // object.
                    for (int i = 0; i < attachmentArray.length(); i++) {
                        Attachment attachment = new Attachment();
                        attachment.setType(attachmentArray.getJSONObject(i).getJSONObject("attachment").getString("type"));
                        attachment.setResourceUrl(attachmentArray.getJSONObject(i).getJSONObject("attachment").getString("url"));
                        attachment.setCompressedResourceUrl(attachmentArray.getJSONObject(i).getJSONObject("attachment").getString("compressedUrl"));
                        attachmentJsons.add(attachment);
                    }
                }
                magazine.setAttachments(attachmentJsons);


        }
        catch (Exception e)
        {
            e.printStackTrace();

            // null, rather than the partly filled magazine, tells the caller the details could not
            // be read.
            return null;
        }

        return magazine;
    }

    /**
     * Builds a class timetable: the schoolClass object gives the class, its optional classInCharge
     * and a timeTable object keyed by weekday. Each weekday becomes a WeekdayTimeTable marked as
     * shown and as a class timetable, holding its periods in the order sent. A schoolClass that is
     * not an object returns a blank SchoolClass.
     */
    public SchoolClass getTimetablefromResponse(String json) {
        ArrayList<WeekdayTimeTable> weekdayTimeTables=new ArrayList<>();
        SchoolClass schoolClass= new SchoolClass();
        try{
            JsonElement jelement = new JsonParser().parse(json);

            if (jelement.getAsJsonObject().get("schoolClass").isJsonObject()) {

                JsonObject obj1 = jelement.getAsJsonObject().getAsJsonObject("schoolClass");
                schoolClass.setSchoolClassId(obj1.get("id").getAsInt());
                schoolClass.setSchoolClassName(obj1.get("name").getAsString());

                // When classInCharge is present, its id, mobileNo, name and profilePicUrl are all
                // required.
                if (obj1.has("classInCharge")) {

                    JsonObject classincharge = obj1.getAsJsonObject("classInCharge").getAsJsonObject();
                    schoolClass.setSchoolClassInChargeId(classincharge.get("id").getAsInt());
                    schoolClass.setSchoolClassInChargeMobileNo(classincharge.get("mobileNo").getAsString());
                    schoolClass.setSchoolClassInChargeName(classincharge.get("name").getAsString());
                    schoolClass.setSchoolClassInChargeProfilePic(classincharge.get("profilePicUrl").getAsString());

                }

                if (obj1.has("timeTable")) {

                    Set<Map.Entry<String, JsonElement>> a = obj1.getAsJsonObject()
                            .getAsJsonObject("timeTable").entrySet();
                    for (Map.Entry<String, JsonElement> arr : a) {

                        WeekdayTimeTable weekdayTimeTable = new WeekdayTimeTable();
                        weekdayTimeTable.setWeakDay(arr.getKey());
                        weekdayTimeTable.setNeedToshow(true);
                        weekdayTimeTable.setIsClassTimeTable(true);

                        ArrayList<TimeTable> timeTables = new ArrayList<>();
                        JsonArray forKeys = arr.getValue().getAsJsonArray();
                        for (int i = 0; i < forKeys.size(); i++) {
                            try {

                                TimeTable timeTable = new TimeTable();
                                JsonObject tt = forKeys.get(i).getAsJsonObject();

                                // A null period id becomes 0. className, subjectName, classId,
                                // subjectNickName, substitutionDetails and teachingFaculty must be
                                // present, the last two turning null into empty text.
                                if (tt.get("id").isJsonNull()) {
                                    timeTable.setId(0);
                                } else {
                                    timeTable.setId(tt.get("id").getAsInt());
                                }
                                timeTable.setClassName(tt.get("className").getAsString());
                                timeTable.setSubjectName(tt.get("subjectName").getAsString());
                                timeTable.setSchoolClassId(tt.get("classId").getAsInt());
                                timeTable.setNickName(tt.get("subjectNickName").getAsString());
                                boolean subDetails = tt.get("substitutionDetails").isJsonNull();

                                if (!subDetails) {

                                    timeTable.setSubstitutionDetails(tt.get("substitutionDetails").getAsString());
                                } else {
                                    timeTable.setSubstitutionDetails("");
                                }

                                if (!(tt.get("teachingFaculty").isJsonNull())) {
                                    timeTable.setEmployeeName(tt.get("teachingFaculty").getAsString());
                                } else {
                                    timeTable.setEmployeeName("");
                                }

                                timeTable.setSetColor(false);

                                timeTables.add(timeTable);
                            } catch (Exception e) {
                                // A bad period is skipped without losing the rest of the day.
                                e.printStackTrace();
                            }

                            // The list is assigned inside the loop, so a weekday with an empty
                            // array never has it assigned and keeps the WeekdayTimeTable default.
                            weekdayTimeTable.setTimeTableArrayList(timeTables);
                        }

                        weekdayTimeTables.add(weekdayTimeTable);

                    }

                    schoolClass.setWeekDaytimeTableArrayList(weekdayTimeTables);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schoolClass;
    }


// Converts JSON strings into entity lists and objects.

    public ArrayList<Employee> getEmloyeeListfromJson(String resonse) {
        // Reads employeeList entries; substituted defaults to false when missing.
        JSONObject jsonObject = null;
        ArrayList<Employee> employeeArrayList = new ArrayList<Employee>();

        try {
            jsonObject = new JSONObject(resonse);
            JSONArray jsonArray = jsonObject.getJSONArray("employeeList");
            for (int i = 0; i < jsonArray.length(); i++) {
                Employee employee = new Employee();
                employee.setId(jsonArray.getJSONObject(i).getInt("id"));
                employee.setName(jsonArray.getJSONObject(i).getString("name"));
                employee.setDesignation(jsonArray.getJSONObject(i).getString("designation"));
                employee.setClassInCharge(jsonArray.getJSONObject(i).getString("classInCharge"));
                employee.setMobileNo(jsonArray.getJSONObject(i).getString("mobileNo"));
                employee.setProfilePic(jsonArray.getJSONObject(i).getString("profilePicUrl"));
                if (jsonArray.getJSONObject(i).has("substituted")) {
                    employee.setShiftedSuccess(jsonArray.getJSONObject(i).getBoolean("substituted"));
                } else {
                    employee.setShiftedSuccess(false);
                }

                if (jsonArray.getJSONObject(i).has("freeHour")) {
                    // freeHour is cast to String, so it must arrive as JSON text; a number there
                    // throws and ends the list. A missing freeHour gives empty text.
                    employee.setNoOfFreeHours((String) jsonArray.getJSONObject(i).get("freeHour"));
                } else {
                    employee.setNoOfFreeHours("");
                }
                employeeArrayList.add(employee);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return employeeArrayList;
    }

    /**
     * Reads employees from the message array with snake_case keys; every key is required.
     */
    public ArrayList<Employee> getEmployeeListfromJson(String resonse) {
        JSONObject jsonObject = null;
        ArrayList<Employee> employeeArrayList = new ArrayList<Employee>();

        try {
            jsonObject = new JSONObject(resonse);
            JSONArray jsonArray = jsonObject.getJSONArray("message");
            for (int i = 0; i < jsonArray.length(); i++) {
                Employee employee = new Employee();
                employee.setId(jsonArray.getJSONObject(i).getInt("id"));
                employee.setName(jsonArray.getJSONObject(i).getString("name"));
                employee.setDesignation(jsonArray.getJSONObject(i).getString("designation"));

                employee.setEmail(jsonArray.getJSONObject(i).getString("email"));
                employee.setMobileNo(jsonArray.getJSONObject(i).getString("mobile_no"));
                employee.setProfilePic(jsonArray.getJSONObject(i).getString("profile_pic"));
                employee.setEmployeeType(jsonArray.getJSONObject(i).getString("employee_type"));

                employeeArrayList.add(employee);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return employeeArrayList;
    }


    /**
     * Reads schoolClass entries; id and className are each optional, so every entry yields a
     * ClassSubject.
     */
    public ArrayList<ClassSubject> getClassSubjectListfromJson(String resonse) {
        JSONObject jsonObject = null;
        ArrayList<ClassSubject> classSubjectArrayList = new ArrayList<ClassSubject>();
        try {
            jsonObject = new JSONObject(resonse);
            JSONArray jsonArray = jsonObject.getJSONArray("schoolClass");

            for (int i = 0; i < jsonArray.length(); i++) {
                ClassSubject classSubject = new ClassSubject();
                if (jsonArray.getJSONObject(i).has("id")) {
                    classSubject.setClassId(jsonArray.getJSONObject(i).getInt("id"));
                }

                if (jsonArray.getJSONObject(i).has("className")) {
                    classSubject.setClassName(jsonArray.getJSONObject(i).getString("className"));
                }

                classSubjectArrayList.add(classSubject);
            }

        } catch (Exception e) {
            Log.e("exp", e.getMessage());
            e.printStackTrace();
        }
        // The final list size is logged whether or not parsing failed.
        Log.i("sizeOFClass", String.valueOf(classSubjectArrayList.size()));
        return classSubjectArrayList;
    }

    /**
     * Reads classes from data.user.class_subject_list of the login response; no duplicates are
     * removed, so each entry gives one SchoolClass.
     */
    public ArrayList<SchoolClass> getSchoolClassListfromJson(String response) {
        JSONObject jsonObject = null;
        ArrayList<SchoolClass> schoolClassArrayList = new ArrayList<SchoolClass>();
        try {
            jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("user").getJSONArray("class_subject_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                SchoolClass classSubject = new SchoolClass();

                classSubject.setSchoolClassId(jsonArray.getJSONObject(i).getInt("school_class_id"));
                classSubject.setSchoolClassName(jsonArray.getJSONObject(i).getString("class_name"));

                schoolClassArrayList.add(classSubject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return schoolClassArrayList;
    }

    /**
     * Reads the class counts from schoolClass as text and, when activities is a non-empty array,
     * passes the whole response to getActivitiesListFromJSON, which parses it again with Gson.
     */
    public TimeTableActivities getTimeTableActivities(String response) {
        TimeTableActivities timeTableActivities = new TimeTableActivities();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            JSONObject jsonObject2 = jsonObject.getJSONObject("schoolClass");
            timeTableActivities.setTotalNoOfStudent(jsonObject2.getString("totalNoOfStudent"));
            timeTableActivities.setNoOfAbsent(jsonObject2.getString("noOfAbsent"));
            timeTableActivities.setSchoolClassId(jsonObject2.getInt("schoolClassId"));
            // A missing activities array throws here after the counts are set, so those stay
            // filled.
            if (jsonObject2.getJSONArray("activities") != null && jsonObject2.getJSONArray("activities").length() != 0) {
                timeTableActivities.setActivitiesList(getActivitiesListFromJSON(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeTableActivities;
    }

    /**
     * Builds activities from schoolClass.activities, each typed Notice, Homework or Diary with its
     * nested object, in the same shapes as getUpcomingListFromJSON. One try covers the loop, so
     * the first failing activity ends the list.
     */
    public ArrayList<UpcomingEvents> getActivitiesListFromJSON(String respone) {
        ArrayList<UpcomingEvents> upcomingEventsArrayList = new ArrayList<UpcomingEvents>();
        JsonArray jsonArray = null;

        try {
            JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(respone);
            JSONObject jsonObject = new JSONObject(respone);
            jsonArray = tradeElement.getAsJsonObject().getAsJsonObject("schoolClass").getAsJsonArray("activities");

            for (int i = 0; i < jsonArray.size(); i++) {
                UpcomingEvents upcomingEvents = new UpcomingEvents();
                JsonObject jsonObject1 = jsonArray.get(i).getAsJsonObject();
                upcomingEvents.setEventName(jsonObject1.get("content").getAsString());
                upcomingEvents.setDate(jsonObject1.get("submissionDate").getAsString());
                upcomingEvents.setType(jsonObject1.get("type").getAsString());

                if (upcomingEvents.getType().equals("Notice")) {
                    int num = jsonArray.size();
                    Notice notice = new Notice();
                    notice.setId(jsonObject1.getAsJsonObject("object").get("id").getAsInt());
                    notice.setContent(jsonObject1.getAsJsonObject("object").get("content").getAsString());
                    // The deleted state is checked only when contentStatus is present and not
                    // null.
                    if (jsonObject1.getAsJsonObject("object").has("contentStatus") && !jsonObject1.getAsJsonObject("object").get("contentStatus").isJsonNull()) {
                        if (jsonObject1.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                            notice.setDeletedStatus(true);
                        }
                    }
                    notice.setFrom(jsonObject1.getAsJsonObject("object").get("addedBy").getAsString());
                    notice.setSubject(jsonObject1.getAsJsonObject("object").get("title").getAsString());
                    notice.setUpcoming(jsonObject1.getAsJsonObject("object").get("upcoming").getAsBoolean());
                    notice.setDate(jsonObject1.getAsJsonObject("object").get("eventDate").getAsString());
                    notice.setLastUpdatedOn(jsonObject1.getAsJsonObject("object").get("lastUpdatedDate").getAsString());
                    JsonArray jsonArray1 = jsonObject1.getAsJsonObject("object").getAsJsonArray("attachments");
                    if (jsonArray1.size() == 0) {
                        notice.setHasAttachment(false);
                    } else {
                        notice.setHasAttachment(true);
                    }
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    if (notice.isHasAttachment()) {
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            Attachment attachment = new Attachment();
                            attachment.setType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                            attachment.setResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                            attachments.add(attachment);
                        }
                    }
                    notice.setAttachments(attachments);
                    upcomingEvents.setNotice(notice);
                }

                if (upcomingEvents.getType().equals("Homework")) {
                    Homework homework = new Homework();
                    homework.setId(jsonObject1.getAsJsonObject("object").get("id").getAsInt());
                    homework.setTitle(jsonObject1.getAsJsonObject("object").get("title").getAsString());
                    homework.setDescription(jsonObject1.getAsJsonObject("object").get("description").getAsString());
                    homework.setReference(jsonObject1.getAsJsonObject("object").get("reference").getAsString());
                    homework.setFrom(jsonObject1.getAsJsonObject("object").get("from").getAsString());
                    homework.setSubject(jsonObject1.getAsJsonObject("object").get("subject").getAsString());
                    if (jsonObject1.getAsJsonObject("object").has("contentStatus") && !jsonObject1.getAsJsonObject("object").get("contentStatus").isJsonNull()) {
                        if (jsonObject1.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                            homework.setDeletedStatus(true);
                        }
                    }
                    homework.setSubmissionDate(jsonObject1.getAsJsonObject("object").get("submissionDate").getAsString());
                    homework.setCreatedOn(jsonObject1.getAsJsonObject("object").get("createdOn").getAsString());
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    JsonArray jsonArray1 = new JsonArray();
                    jsonArray1 = jsonObject1.getAsJsonObject("object").getAsJsonArray("attachments");
                    if (jsonArray1.size() > 0) {
                        homework.setHasAttachment(true);
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            Attachment attachment = new Attachment();
                            attachment.setType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                            attachment.setResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                            attachment.setCompressedResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                            attachment.setUniqueName(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                            attachment.setMimeType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                            attachments.add(attachment);
                        }
                    } else
                        homework.setHasAttachment(false);
                    homework.setAttachments(attachments);
                    upcomingEvents.setHomework(homework);
                }

                if (upcomingEvents.getType().equals("Diary")) {
                    Diary diary = new Diary();
                    diary.setId(jsonObject1.getAsJsonObject("object").get("id").getAsInt());
                    diary.setContent(jsonObject1.getAsJsonObject("object").get("content").getAsString());
                    diary.setSubject(jsonObject1.getAsJsonObject("object").get("subject").getAsString());
                    diary.setFromInfo(jsonObject1.getAsJsonObject("object").get("from").getAsString());
                    if (jsonObject1.getAsJsonObject("object").has("contentStatus") && !jsonObject1.getAsJsonObject("object").get("contentStatus").isJsonNull()) {
                        if (jsonObject1.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                            diary.setDeletedStatus(true);
                        }
                    }
                    JsonArray jsonArray1 = jsonObject1.getAsJsonObject("object").getAsJsonArray("attachments");
                    if (jsonArray1.size() != 0) {
                        diary.setHasAttachment(true);
                    } else {
                        diary.setHasAttachment(false);
                    }
                    // As in the upcoming list, the diary's student diary id comes from the
                    // activity's own id, not the nested object's.
                    diary.setStudentDiaryId(jsonObject1.get("id").getAsInt());
                    ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
                    if (diary.isHasAttachment()) {
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            Attachment attachment = new Attachment();
                            attachment.setType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                            attachment.setResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                            if (jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").has("fileSize")) {
                                attachment.setFileSize(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
                            }
                            attachment.setUniqueName(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                            attachment.setMimeType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                            attachmentList.add(attachment);
                        }
                    }
                    diary.setAttachmentList(attachmentList);
                    upcomingEvents.setDiary(diary);
                }
                upcomingEventsArrayList.add(upcomingEvents);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upcomingEventsArrayList;
    }


    /**
     * Each examList entry needs id and name.
     */
    public ArrayList<Exam> getExamListFromJSON(String response) {
        ArrayList<Exam> examArrayList = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.getJSONArray("examList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Exam exam = new Exam();
                exam.setId(jsonObject1.getInt("id"));
                exam.setName(jsonObject1.getString("name"));
                examArrayList.add(exam);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return examArrayList;
    }

    /**
     * Reads subjects from studentExamList.subjectList, each field optional.
     */
    public ArrayList<ExamSubject> getExamSubjectListForMarkEntry(String response) {
        ArrayList<ExamSubject> examSubjectArrayList = new ArrayList<ExamSubject>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.getJSONObject("studentExamList").getJSONArray("subjectList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                ExamSubject examSubject = new ExamSubject();
                if (jsonObject1.has("examSubjectId")) {
                    examSubject.setId(jsonObject1.getInt("examSubjectId"));
                }
                if (jsonObject1.has("subjectName")) {
                    examSubject.setExamSubjectName(jsonObject1.getString("subjectName"));
                }

                if (jsonObject1.has("subjectId")) {
                    examSubject.setSubjectId(jsonObject1.getInt("subjectId"));
                }
                if (jsonObject1.has("maxMark")) {
                    examSubject.setMaxMark(jsonObject1.getInt("maxMark"));
                }
                // A subject whose maxMark is above zero, say 50, is marked both selected and
                // disabled; zero leaves both flags unchanged.
                if (examSubject.getMaxMark() > 0) {
                    examSubject.setSelected(true);
                    examSubject.setDisabled(true);
                }


                examSubjectArrayList.add(examSubject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return examSubjectArrayList;
    }

    /**
     * Each studentList entry gives a Student whose fields are each optional.
     */
    public ArrayList<Student> getStudentListForMarkEntry(String response) {
        ArrayList<Student> studentArrayList = new ArrayList<Student>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONObject("studentExamList").getJSONArray("studentList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Student student = new Student();
                if (jsonObject1.has("studentId")) {
                    student.setId(jsonObject1.getInt("studentId"));

                }
                if (jsonObject1.has("studentName")) {
                    student.setName(jsonObject1.getString("studentName"));
                }
                if (jsonObject1.has("examSubjectId")) {
                    student.setExamSubjectId(jsonObject1.getInt("examSubjectId"));
                }

                if (jsonObject1.has("subjectName")) {
                    student.setSubjectName(jsonObject1.getString("subjectName"));
                }
                if (jsonObject1.has("maxMark")) {
                    student.setMaxMark(jsonObject1.getInt("maxMark"));
                }
                if (jsonObject1.has("subjectId")) {
                    student.setSubjectId(jsonObject1.getInt("subjectId"));
                }
                if (jsonObject1.has("mark")) {
                    // The mark is turned into text by concatenation, so 45 gives 45, 45.5 gives
                    // 45.5 and a JSON null gives the text null.
                    student.setMark(jsonObject1.get("mark") + "");
                }


                studentArrayList.add(student);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentArrayList;
    }

    /**
     * Returns studentExamList.maxMark as text by the same concatenation, or empty text when it is
     * absent or the parse fails.
     */
    public String getMaxMark(String response) {
        String maxMark = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("studentExamList").has("maxMark")) {
                maxMark = jsonObject.getJSONObject("studentExamList").get("maxMark") + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxMark;
    }

    /**
     * The id is read only when studentDetails exists.
     */
    public Student getStudentFromJSONForMarkEntry(String response) {
        Student student = new Student();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("studentExamList").has("studentDetails")) {

                student.setId(jsonObject.getJSONObject("studentExamList").getJSONObject("studentDetails").getInt("id"));
            }
            // name and offset are read without that check, so a missing studentDetails throws here
            // and returns a blank Student.
            student.setName(jsonObject.getJSONObject("studentExamList").getJSONObject("studentDetails").getString("name"));
            student.setOffset(jsonObject.getJSONObject("studentExamList").getJSONObject("studentDetails").getInt("offset"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return student;
    }

    /**
     * Builds a teacher's week from the timeTable object keyed by weekday, each day marked as shown
     * and not as a class timetable. A timeTable that is not an object gives an empty list.
     */
    public ArrayList<WeekdayTimeTable> getTeacherWeektimeTable(String response) {
        ArrayList<WeekdayTimeTable> weekdayTimetableArrayList = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(response);

            if (tradeElement.getAsJsonObject().get("timeTable").isJsonObject()) {
                Set<Map.Entry<String, JsonElement>> entries = tradeElement.getAsJsonObject().getAsJsonObject("timeTable").entrySet();

                for (Map.Entry<String, JsonElement> entry : entries) {
                    WeekdayTimeTable weekdayTimetable = new WeekdayTimeTable();
                    weekdayTimetable.setWeakDay(entry.getKey());
                    weekdayTimetable.setNeedToshow(true);
                    weekdayTimetable.setIsClassTimeTable(false);
                    ArrayList<TimeTable> timeTableArrayList = new ArrayList<TimeTable>();
                    JsonArray jsonArray = entry.getValue().getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        TimeTable timeTable = new TimeTable();
                        try {

                            JsonObject jsonObject1 = jsonArray.get(i).getAsJsonObject();
                            // A null period id becomes 0.
                            if (jsonObject1.get("id").isJsonNull()) {
                                timeTable.setId(0);
                            } else timeTable.setId(jsonObject1.get("id").getAsInt());
                            // classId arrives as text: empty text leaves the class id unset, and
                            // other text is parsed, so a non-number throws and skips only that
                            // period.
                            String temString = jsonObject1.get("classId").getAsString();
                            if (!temString.equals(""))
                                timeTable.setSchoolClassId(Integer.parseInt(temString));

                            if (!jsonObject1.get("substitutionDetails").isJsonNull()) {
                                timeTable.setSubstitutionDetails(jsonObject1.get("substitutionDetails").getAsString());
                            } else timeTable.setSubstitutionDetails("");
                            timeTable.setSetColor(false);
                            timeTable.setNickName(jsonObject1.get("subjectNickName").getAsString());

                            timeTable.setClassName(jsonObject1.get("className").getAsString());
                            timeTable.setSubjectName(jsonObject1.get("subjectName").getAsString());

                            timeTableArrayList.add(timeTable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // As in the class timetable, the list is assigned per period, so a day
                        // with no periods keeps the default.
                        weekdayTimetable.setTimeTableArrayList(timeTableArrayList);
                    }

                    weekdayTimetableArrayList.add(weekdayTimetable);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return weekdayTimetableArrayList;
    }

    /**
     * Reads progressCard: headers gives the exam names, and markList maps subject names to either
     * a mark array or an object of sub-subjects.
     */
    public ExamMarkList getStudentProgressCard(String response) {

        ExamMarkList examMarkList = new ExamMarkList();
        ArrayList<ExamSubject> examSubjectsList = new ArrayList<>();

        try {
            JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(response);
            JsonObject jsonObject1 = tradeElement.getAsJsonObject().getAsJsonObject("progressCard");
            JsonArray jsonArray = jsonObject1.getAsJsonArray("headers");
            ArrayList<String> examNames = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                examNames.add(jsonArray.get(i).getAsString());
            }
            JsonObject jsonObject2 = jsonObject1.getAsJsonObject("markList");


            for (Map.Entry<String, JsonElement> entry : jsonObject2.entrySet()) {
                ExamSubject examSubject = new ExamSubject();
                examSubject.setExamSubjectName(entry.getKey());
                // An object makes the subject branched and is walked by
                // getInnerSubjectForProgressCard; an array gives a plain subject with its marks as
                // text. A value of any other kind gives a subject with only its name.
                if (jsonObject2.get(entry.getKey()).isJsonObject()) {
                    examSubject.setBranched(true);
                    JsonObject jsonObject3 = jsonObject2.getAsJsonObject(entry.getKey());
                    ArrayList<ExamSubject> examsubjectList = new ArrayList<>();
                    examSubject.setExamSubjectsList(getInnerSubjectForProgressCard(jsonObject3));

                } else if (jsonObject2.get(entry.getKey()).isJsonArray()) {
                    JsonArray jsonArray1 = jsonObject2.getAsJsonArray(entry.getKey());
                    examSubject.setBranched(false);
                    ArrayList<String> examSubjectMarkList = new ArrayList<>();
                    for (int i = 0; i < jsonArray1.size(); i++) {
                        examSubjectMarkList.add(jsonArray1.get(i).getAsString());
                    }
                    examSubject.setExamSubjectMarkList(examSubjectMarkList);
                }


                examSubjectsList.add(examSubject);
            }
            examMarkList.setExamSubjectsList(examSubjectsList);
            examMarkList.setExamNames(examNames);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return examMarkList;

    }


    /**
     * Walks one level of a branched subject and calls itself for each nested object, so the result
     * mirrors the JSON depth. Example: Reading [A,B] and Writing {Oral [C]} give Reading as a
     * plain subject with A and B, and Writing branched, holding Oral with C. A failure returns the
     * sub-subjects read so far at that level.
     */
    public ArrayList<ExamSubject> getInnerSubjectForProgressCard(JsonObject obj) {
        ArrayList<ExamSubject> examSubjectsList=new ArrayList<ExamSubject>();
        try{
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {

                ExamSubject examSubject= new ExamSubject();
                examSubject.setExamSubjectName(entry.getKey());
                if(obj.get(entry.getKey()).isJsonObject()){
                    examSubject.setBranched(true);
                    examSubject.setExamSubjectsList(getInnerSubjectForProgressCard(obj.getAsJsonObject(entry.getKey())));
                }
                else if(obj.get(entry.getKey()).isJsonArray()){
                    JsonArray list=obj.getAsJsonArray(entry.getKey());
                    examSubject.setBranched(false);
                    ArrayList<String> examSubjectMarkList= new ArrayList<>();
                    for(int i=0;i<list.size();i++) {
                        examSubjectMarkList.add(list.get(i).getAsString());
                    }
                    examSubject.setExamSubjectMarkList(examSubjectMarkList);
                }
                examSubjectsList.add(examSubject);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return examSubjectsList;
    }

    /**
     * Reads the bus location. If location is an object carrying errorMessage, only that message is
     * kept. Otherwise location is an array, and each element overwrites the main position fields,
     * so the last element wins. A location object without errorMessage fails at getJSONArray and
     * returns a blank Location.
     */
    public Location getLatestLocationFromJson(String response) {
        Location location =new Location();
        try {
            JSONObject mainobj = new JSONObject(response);
            if(mainobj.get("location") instanceof JSONObject && mainobj.getJSONObject("location").has("errorMessage")){
                location.setErrorMessage(mainobj.getJSONObject("location").getString("errorMessage")) ;
            }else {

                JSONArray location_array = mainobj.getJSONArray("location");
                for (int i = 0; i < location_array.length(); i++) {
                    // Any element with a boarding key sets the shared IS_OLD_BUS_TRACKING value to
                    // False. It is never set back here, so the change stays for later calls.
                    if(location_array.getJSONObject(i).has("boarding")){
                        ParentEyeConstant.IS_OLD_BUS_TRACKING = "False";
                    }
                    location.setId(location_array.getJSONObject(i).getInt("id"));
                    location.setLatitude(location_array.getJSONObject(i).getDouble("latitude"));
                    location.setLongitude(location_array.getJSONObject(i).getDouble("longitude"));
                    location.setLastUpdatedTime(location_array.getJSONObject(i).getString("lastUpdatedOn"));
                    location.setAccuracy(location_array.getJSONObject(i).getString("accuracy"));

                    // boarding 1 fills the entry fields and boarding 0 the exit fields; a null or
                    // missing boarding fills neither.
                    if (location_array.getJSONObject(i).has("boarding") && location_array.getJSONObject(i).isNull("boarding") == false) {
                        if (location_array.getJSONObject(i).getInt("boarding") == 1) {
                            location.setEntryId(location_array.getJSONObject(i).getInt("id"));
                            location.setEntryLatitude(location_array.getJSONObject(i).getDouble("latitude"));
                            location.setEntryLongitude(location_array.getJSONObject(i).getDouble("longitude"));
                            location.setEntryLastUpdatedTime(location_array.getJSONObject(i).getString("lastUpdatedOn"));
                            location.setEntryAccuracy(location_array.getJSONObject(i).getString("accuracy"));
                        }
                    }
                    if (location_array.getJSONObject(i).has("boarding") && location_array.getJSONObject(i).isNull("boarding") == false) {
                        if (location_array.getJSONObject(i).getInt("boarding") == 0) {
                            location.setExitId(location_array.getJSONObject(i).getInt("id"));
                            location.setExitLatitude(location_array.getJSONObject(i).getDouble("latitude"));
                            location.setExitLongitude(location_array.getJSONObject(i).getDouble("longitude"));
                            location.setExitLastUpdatedTime(location_array.getJSONObject(i).getString("lastUpdatedOn"));
                            location.setExitAccuracy(location_array.getJSONObject(i).getString("accuracy"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
    /**
     * Reads bus details for a student from the same location array. busName goes into the bus id
     * for every element in turn, so the last one wins. boarding 1 fills the main bus fields.
     */
    public Student getBusDetailsFromJson(String response) {
        Student student = new Student();
        try {
            JSONObject busobj = new JSONObject(response);
            if (busobj.get("location") instanceof JSONObject && busobj.getJSONObject("location").has("errorMessage")) {
                  student.setErrorMessage(busobj.getJSONObject("location").getString("errorMessage"));
            } else {
                JSONArray bus_array = busobj.getJSONArray("location");
                for (int i = 0; i < bus_array.length(); i++) {
                     student.setBusId(bus_array.getJSONObject(i).getString("busName"));
                    if (bus_array.getJSONObject(i).has("boarding") && bus_array.getJSONObject(i).isNull("boarding") == false) {
                        if (bus_array.getJSONObject(i).getInt("boarding") == 1) {
                             student.setBusRegNo(bus_array.getJSONObject(i).getString("reg_no"));
                             student.setContactNo(bus_array.getJSONObject(i).getString("mobile_no"));
                             student.setBusName(bus_array.getJSONObject(i).getString("bus_name"));
                        }
                    }
                    if (bus_array.getJSONObject(i).has("boarding") && bus_array.getJSONObject(i).isNull("boarding") == false
                            && bus_array.getJSONObject(i).getInt("boarding") == 0) {
                        // For boarding 0 the exit bus fields are filled, and the result is marked
                        // as two buses when the array has more than one element, or as Dropping
                        // when it has just one.
                        if (bus_array.length() > 1) {
                            student.setHasTwoBus(true);
                        } else {
                            student.setBusState("Dropping");
                        }
                        student.setExitBusId(bus_array.getJSONObject(i).getString("busName"));
                        student.setExitRegNO(bus_array.getJSONObject(i).getString("reg_no"));
                        student.setExitContactNo(bus_array.getJSONObject(i).getString("mobile_no"));
                        student.setExitBusName(bus_array.getJSONObject(i).getString("bus_name"));
                    } else {
                        // Every element that is not boarding 0 sets hasTwoBus to false, so order
                        // matters: boarding values [1, 0] end with two buses, while [0, 1] have
                        // the later element clear it.
                        student.setHasTwoBus(false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TransportActivity", "Busdetails", e);
        }
        return student;
    }
    /**
     * Parses a push notification held in notificationDetails. The common fields come first; then a
     * type of exactly location builds a Location, and any other type reads the user ids and hands
     * the nested object to the matching helper, compared ignoring case. The helper's content
     * becomes the title, and an unknown type keeps only the common fields.
     */
    public Notification getNotifiactionFromResponse(String response) {
        Notification notification = new Notification();
        JsonParser parser = new JsonParser();
        try{

            JsonObject jobj = parser.parse(response).getAsJsonObject().getAsJsonObject("notificationDetails");
            String type = jobj.get("type").getAsString();
            // title is stored as the school name, or empty text when missing.
            if(jobj.has("title") && jobj.get("title")!= null) {
                notification.setSchoolName(jobj.get("title").getAsString());
            }else{notification.setSchoolName("");}

            if(jobj.has("from") && jobj.get("from")!= null) {
                notification.setFrom(jobj.get("from").getAsString());
            }else{notification.setFrom("");}

            if(jobj.has("notificationId") && jobj.get("notificationId")!= null) {
                notification.setNotificationId(jobj.get("notificationId").getAsInt());
            }
            notification.setType(type);
            // Only the exact lower-case text location takes this branch; the other types are
            // matched ignoring case.
            if(notification.getType().equals("location")) {
                Location location=new Location();
                location.setLatitude(jobj.get("latitude").getAsDouble());
                location.setLongitude(jobj.get("longitude").getAsDouble());
                location.setLastUpdatedTime(jobj.get("lastUpdatedOn").getAsString());
                location.setAccuracy(jobj.get("accuracy").getAsString());
                notification.setLocation(location);
            }else {
                // userId is required; userRoleId and studentId are copied only when not JSON null.
                notification.setUserId(jobj.get("userId").getAsInt());
                if (!jobj.get("userRoleId").isJsonNull())
                    notification.setUserRoleId(jobj.get("userRoleId").getAsInt());

                if(!jobj.get("studentId").isJsonNull())
                    notification.setStudentId(jobj.get("studentId").getAsInt());


                JsonObject jobject = jobj.getAsJsonObject("object");
                // The helpers have no try of their own, so a bad nested object throws to this
                // method's catch and the notification keeps only what was set before.
                if(type.equalsIgnoreCase("notice")) {
                    Notice notice = getNotifiedNotice(jobject);
                    notification.setNotice(notice);
                    notification.setTitle(notice.getContent());
                } else if(type.equalsIgnoreCase("diary")) {
                    Diary diary=getDiaryFromJson(jobject);
                    notification.setDiary(diary);
                    notification.setTitle(diary.getContent());
                }else if(type.equalsIgnoreCase("message")) {
                    Message message = getNotifiedMessage(jobject);
                    notification.setMessage(message);
                    notification.setTitle(message.getContent());
                }else if(type.equalsIgnoreCase("homework")) {
                    Homework homework = getNotifiedHomework(jobject);
                    notification.setHomework(homework);
                    notification.setTitle(homework.getDescription());
                }else if(type.equalsIgnoreCase("StudentLeaveRecord")) {
                    // StudentLeaveRecord and StudentLeaveSubmit share one helper, and both use the
                    // leave reason as title.
                    StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                    notification.setStudentLeave(studentLeave);
                    notification.setTitle(studentLeave.getReason());
                }else if(type.equalsIgnoreCase("StudentLeaveSubmit")) {
                    StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                    notification.setStudentLeave(studentLeave);
                    notification.setTitle(studentLeave.getReason());
                }else if(type.equalsIgnoreCase("FeeReminder")) {
                    Fee fee = getNotifiedFeePayment(jobject);
                    notification.setFee(fee);
                    notification.setTitle(fee.getMessageToDisplay());
                    // For fee reminders studentId is read again with getAsInt, so a null studentId
                    // throws here while the fee and title set just before are kept.
                    notification.setStudentId(jobj.get("studentId").getAsInt());
                }
                else if(type.equalsIgnoreCase("EmployeeAttendance")){
                    Employee employee= getNotifiedEmployeeAttendance(jobject);
                    notification.setEmployeeAttendance(employee);
                    notification.setTitle(employee.getNotificationContent());
                }
                else if(type.equalsIgnoreCase("ExternalNotification")){
                    ExternalNotification externalNotification= getExternalNotification(jobject);
                    notification.setExternalNotification(externalNotification);
                    notification.setTitle(externalNotification.getContent());
                }
                else if(type.equalsIgnoreCase("Article")){
                    ParentEyeFeed parentEyeFeed= getNotifiedFeed(jobject);
                    notification.setParenteyeFeed(parentEyeFeed);
                    notification.setTitle(parentEyeFeed.getLabel());
                }
                else if(type.equalsIgnoreCase("Greetings")){
                    ParentEyeFeed parentEyeFeed= getNotifiedFeed(jobject);
                    notification.setParenteyeFeed(parentEyeFeed);
                    notification.setTitle(parentEyeFeed.getLabel());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return notification;
    }
    /**
     * Variant for a response wrapped with a status. Only status success continues, and the fields
     * then come from the data object. A different status returns a Notification with nothing set.
     */
    public Notification grabNotificationFromResponse(String response) {
        Notification notification = new Notification();
        JsonParser parser = new JsonParser();
        try {

            JsonObject jobj = parser.parse(response).getAsJsonObject().getAsJsonObject("notificationDetails");
            // status is required; without it the parse throws and the Notification is returned
            // blank.
            if(jobj.get("status").getAsString().equals("success")){
                notification.setSuccess(true);
            }
            if (notification.getSuccess()) {
                JsonObject jobject = jobj.getAsJsonObject("data");
                String type = jobject.get("type").getAsString();
                if (jobject.has("title") && jobject.get("title") != null) {
                    notification.setSchoolName(jobject.get("title").getAsString());
                } else {
                    notification.setSchoolName("");
                }

                if (jobject.has("from") && jobject.get("from") != null) {
                    notification.setFrom(jobject.get("from").getAsString());
                } else {
                    notification.setFrom("");
                }

                // notificationId is still read from notificationDetails itself, not from data.
                if (jobj.has("notificationId") && jobj.get("notificationId") != null) {
                    notification.setNotificationId(jobj.get("notificationId").getAsInt());
                }
                notification.setType(type);
                if (notification.getType().equals("location")) {
                    Location location = new Location();
                    // For location the coordinates are read from notificationDetails, not from
                    // data.
                    location.setLatitude(jobj.get("latitude").getAsDouble());
                    location.setLongitude(jobj.get("longitude").getAsDouble());
                    location.setLastUpdatedTime(jobj.get("lastUpdatedOn").getAsString());
                    location.setAccuracy(jobj.get("accuracy").getAsString());
                    notification.setLocation(location);
                } else {
                    notification.setUserId(jobject.get("userId").getAsInt());
                    if (!jobject.get("userRoleId").isJsonNull()) {
                        notification.setUserRoleId(jobject.get("userRoleId").getAsInt());
                    }
                    if (!jobject.get("studentId").isJsonNull()) {
                        notification.setStudentId(jobject.get("studentId").getAsInt());
                    }
                    if (type.equalsIgnoreCase("notice")) {
                        Notice notice = getNotifiedNotice(jobject);
                        notification.setNotice(notice);
                        notification.setTitle(notice.getContent());
                    } else if (type.equalsIgnoreCase("diary")) {
                        Diary diary = getDiaryFromJson(jobject);
                        notification.setDiary(diary);
                        notification.setTitle(diary.getContent());
                    } else if (type.equalsIgnoreCase("message")) {
                        Message message = getNotifiedMessage(jobject);
                        notification.setMessage(message);
                        notification.setTitle(message.getContent());
                    } else if (type.equalsIgnoreCase("homework")) {
                        Homework homework = getNotifiedHomework(jobject);
                        notification.setHomework(homework);
                        notification.setTitle(homework.getDescription());
                    } else if (type.equalsIgnoreCase("StudentLeaveRecord")) {
                        StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                        notification.setStudentLeave(studentLeave);
                        notification.setTitle(studentLeave.getReason());
                    } else if (type.equalsIgnoreCase("StudentLeaveSubmit")) {
                        StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                        notification.setStudentLeave(studentLeave);
                        notification.setTitle(studentLeave.getReason());
                    } else if (type.equalsIgnoreCase("FeeReminder")) {
                        Fee fee = getNotifiedFeePayment(jobject);
                        notification.setFee(fee);
                        notification.setTitle(fee.getMessageToDisplay());
                        // As in getNotifiactionFromResponse, the fee reminder's studentId is read
                        // again, here from notificationDetails, while the earlier studentId came
                        // from data.
                        notification.setStudentId(jobj.get("studentId").getAsInt());
                    } else if (type.equalsIgnoreCase("EmployeeAttendance")) {
                        Employee employee = getNotifiedEmployeeAttendance(jobject);
                        notification.setEmployeeAttendance(employee);
                        notification.setTitle(employee.getNotificationContent());
                    } else if (type.equalsIgnoreCase("ExternalNotification")) {
                        ExternalNotification externalNotification = getExternalNotification(jobject);
                        notification.setExternalNotification(externalNotification);
                        notification.setTitle(externalNotification.getContent());
                    } else if (type.equalsIgnoreCase("Article")) {
                        ParentEyeFeed parentEyeFeed = getNotifiedFeed(jobject);
                        notification.setParenteyeFeed(parentEyeFeed);
                        notification.setTitle(parentEyeFeed.getLabel());
                    } else if (type.equalsIgnoreCase("Greetings")) {
                        ParentEyeFeed parentEyeFeed = getNotifiedFeed(jobject);
                        notification.setParenteyeFeed(parentEyeFeed);
                        notification.setTitle(parentEyeFeed.getLabel());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Fee reminders carry only content, used as the display message.
     */
    private Fee getNotifiedFeePayment(JsonObject jsonObject){
        Fee fee=new Fee();
        fee.setMessageToDisplay(jsonObject.get("content").getAsString());
        return fee;
    }

    /**
     * Employee attendance notifications likewise carry only content.
     */
    private Employee getNotifiedEmployeeAttendance(JsonObject jsonObject){
        Employee employee=new Employee();
        employee.setNotificationContent(jsonObject.get("content").getAsString());
        return employee;
    }

    /**
     * Builds a Homework from a notification object. It has no try, so a missing required field
     * throws to the calling notification parser. Attachment fields sit directly on each element,
     * without the attachment wrapper the list responses use.
     */
    public Homework getNotifiedHomework(JsonObject jsonObject) {
        Homework homework =new Homework();
        homework.setId(jsonObject.get("id").getAsInt());
        homework.setTitle(jsonObject.get("title").getAsString());
        homework.setDescription(jsonObject.get("description").getAsString());
        homework.setReference(jsonObject.get("reference").getAsString());
        homework.setFrom(jsonObject.get("from").getAsString());

        if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull()) {
            if (jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                homework.setDeletedStatus(true);
            }
        }
        homework.setSubject(jsonObject.get("subject").getAsString());
        homework.setCreatedOn(jsonObject.get("createdOn").getAsString());
        homework.setSubmissionDate(jsonObject.get("submissionDate").getAsString());
        homework.setStatus(jsonObject.get("status").getAsString());
        // Any attachments array, even an empty one, marks the homework as having attachments; the
        // key itself must exist.
        if (jsonObject.get("attachments").isJsonArray() && !jsonObject.get("attachments").isJsonNull()) {
            homework.setHasAttachment(true);

            ArrayList<Attachment> attachment = new ArrayList<>();
            JsonArray jsonArray = jsonObject.get("attachments").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                Attachment attachment1=new Attachment();
                jsonArray.get(i).getAsJsonObject();
                attachment1.setType(jsonArray.get(i).getAsJsonObject().get("type").getAsString());
                attachment1.setResourceUrl(jsonArray.get(i).getAsJsonObject().get("url").getAsString());
                attachment1.setCompressedResourceUrl(jsonArray.get(i).getAsJsonObject().get("compressedUrl").getAsString());
                attachment1.setUniqueName(jsonArray.get(i).getAsJsonObject().get("uniqueName").getAsString());
                attachment1.setMimeType(jsonArray.get(i).getAsJsonObject().get("mimeType").getAsString());
                attachment1.setChecksum(jsonArray.get(i).getAsJsonObject().get("checksum").getAsString());
                attachment.add(attachment1);
            }

           homework.setAttachments(attachment);
        } else {
            homework.setHasAttachment(false);
        }

        return homework;
    }

/**
 * Reads a leave record from a notification; schoolClassId is optional, and failures reach the
 * caller.
 */
public StudentLeave getNotifiedStudentLeaveRecord(JsonObject jsonObject){
         StudentLeave studentLeave =new StudentLeave();
         studentLeave.setDate(jsonObject.get("date").getAsString());
         studentLeave.setReason(jsonObject.get("reason").getAsString());
         studentLeave.setLeaveStatus(jsonObject.get("leaveStatus").getAsString());
         if(jsonObject.has("schoolClassId"))
              studentLeave.setClassId(jsonObject.get("schoolClassId").getAsInt());

        return studentLeave;
}

  /**
   * Builds a Diary from a notification object; id, subject, content, from, recipientDetails and
   * studentDiaryId are required, and failures reach the caller. When attachments is present each
   * flat element needs id, type, url, checksum, compressedUrl, uniqueName and mimeType, with
   * fileSize optional; without the key the attachment list is never set.
   */
  public Diary getDiaryFromJson(JsonObject jsonObject) {
      Diary diary=new Diary();
      ArrayList<Attachment> attachmentList;
      diary.setId(jsonObject.get("id").getAsInt());
      diary.setSubject(jsonObject.get("subject").getAsString());
      diary.setContent(jsonObject.get("content").getAsString());
      diary.setFromInfo(jsonObject.get("from").getAsString());
      if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull()) {
          if (jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
              diary.setDeletedStatus(true);
          }
      }
      diary.setRecipientDetails(jsonObject.get("recipientDetails").getAsString());
      diary.setStudentDiaryId(jsonObject.get("studentDiaryId").getAsInt());
      if(jsonObject.has("attachments") && !jsonObject.get("attachments").getAsJsonArray().isJsonNull()) {
          attachmentList=new ArrayList<>();
          JsonArray jsonArray=jsonObject.get("attachments").getAsJsonArray();
          for (int i=0;i<jsonArray.size();i++) {
              Attachment attachment =new Attachment();
              attachment.setId(jsonArray.get(i).getAsJsonObject().get("id").getAsInt());
              attachment.setType(jsonArray.get(i).getAsJsonObject().get("type").getAsString());
              attachment.setResourceUrl(jsonArray.get(i).getAsJsonObject().get("url").getAsString());
              attachment.setChecksum(jsonArray.get(i).getAsJsonObject().get("checksum").getAsString());
              attachment.setCompressedResourceUrl(jsonArray.get(i).getAsJsonObject().get("compressedUrl").getAsString());
              if (jsonArray.get(i).getAsJsonObject().has("fileSize") ) {
                  attachment.setFileSize(jsonArray.get(i).getAsJsonObject().get("fileSize").getAsInt());
              }
              attachment.setUniqueName(jsonArray.get(i).getAsJsonObject().get("uniqueName").getAsString());
              attachment.setMimeType(jsonArray.get(i).getAsJsonObject().get("mimeType").getAsString());
              attachmentList.add(attachment);
          }
          diary.setAttachmentList(attachmentList);
      }
      return diary;
        
    }



    /**
     * Builds a Notice from a notification object. Failures reach the caller, and attachments are
     * flat and keep only type and url.
     */
    public Notice getNotifiedNotice(JsonObject jsonObject) {
        Notice notice = new Notice();

        notice.setId(jsonObject.get("id").getAsInt());
        notice.setContent(jsonObject.get("content").getAsString());
        notice.setFrom(jsonObject.get("addedBy").getAsString());
        if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull() && jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
            notice.setDeletedStatus(true);
        }

        // The subject comes from noticeTitle here, not from the title key used by the list
        // responses.
        notice.setSubject(jsonObject.get("noticeTitle").getAsString());

        notice.setUpcoming(jsonObject.get("upcoming").getAsBoolean());

        notice.setDate(jsonObject.get("eventDate").getAsString());

        notice.setLastUpdatedOn(jsonObject.get("lastUpdatedDate").getAsString());


        JsonArray attachmentJsonArray = jsonObject.getAsJsonArray("attachments");


        // Attachment
        if (attachmentJsonArray.size() == 0) {
            notice.setHasAttachment(false);
        } else if (attachmentJsonArray.size() > 0) {
            notice.setHasAttachment(true);
        }

        ArrayList<Attachment> attachmentlist;
        Attachment modelAttachment;
        attachmentlist = new ArrayList<Attachment>();
        //Attachments
        if (notice.isHasAttachment()) {
            for (int istack = 0; istack < attachmentJsonArray.size(); istack++) {
                modelAttachment = new Attachment();
                modelAttachment.setType(attachmentJsonArray.get(istack)
                        .getAsJsonObject().get("type").getAsString());
                modelAttachment.setResourceUrl(attachmentJsonArray.get(istack)
                        .getAsJsonObject().get("url").getAsString());
                attachmentlist.add(modelAttachment);
            }
        }
        notice.setAttachments(attachmentlist);
        return notice;
    }

    /**
     * Only id, content, threadId and the deleted state are read; failures reach the caller.
     */
    public Message getNotifiedMessage(JsonObject jsonObject) {
        Message message = new Message();

        message.setMessageId(jsonObject.get("id").getAsInt());
       if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull() && jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
            message.setDeletedStatus(true);
       }

        message.setContent(jsonObject.get("content").getAsString());

        message.setThreadId(jsonObject.get("threadId").getAsString());
        // The sender's addedById is stored as the other user's role id.
        message.setOtherUserRoleId(jsonObject.get("addedById").getAsString());
        return message;
    }

    /**
     * All three fields are required and read as text, including the student id.
     */
    public ExternalNotification getExternalNotification(JsonObject jsonObject) {

        ExternalNotification externalNotification = new ExternalNotification();


        externalNotification.setExternalSystemId(jsonObject.get("externalSystemId").getAsString());
        externalNotification.setStudentId(jsonObject.get("studentId").getAsString());
        externalNotification.setContent(jsonObject.get("content").getAsString());
        return externalNotification;
    }

    /**
     * id, type and label are required; the label becomes the notification title.
     */
    public ParentEyeFeed getNotifiedFeed(JsonObject jsonObject) {

        ParentEyeFeed parentEyeFeed = new ParentEyeFeed();

        parentEyeFeed.setId(jsonObject.get("id").getAsInt());
        parentEyeFeed.setType(jsonObject.get("type").getAsString());
        parentEyeFeed.setLabel(jsonObject.get("label").getAsString());

        return parentEyeFeed;
    }
    /**
     * Reads only the first delayReport entry's id and createdTime; an empty array returns a blank
     * TransportDelay.
     */
    public TransportDelay getLatestDelayReport(String responsestringTransport) {
        TransportDelay transportDelay = new TransportDelay();
        try {
            JSONObject obj = new JSONObject(responsestringTransport);
            JSONArray jsonArr = obj.getJSONArray("delayReport");
            JSONObject explrObject = jsonArr.getJSONObject(0);
            transportDelay.setId(explrObject.getInt("id"));
            transportDelay.setCreatedTime(explrObject.getString("createdTime"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return transportDelay;
    }

    /**
     * recipientRoles here is an array of plain role names, not the objects read by
     * getallowedRecipients.
     */
    public ArrayList<String> getallowedRoles(String s) {
        ArrayList<String> userRoleList = new ArrayList<>();

        try {

            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(s);
            if (element.getAsJsonObject().get("recipientRoles").isJsonArray()) {
                JsonArray jsonarray2 = element.getAsJsonObject().getAsJsonArray("recipientRoles");
                for (int i = 0; i < jsonarray2.size(); i++) {
                    userRoleList.add(jsonarray2.get(i).getAsString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userRoleList;
    }

    /**
     * Each evaluationActivitySubject entry gives an Exam named by evaluationActivityName; date and
     * topic are optional.
     */
    public ArrayList<Exam> getExamTimeTableListFromJSON(String response) {
        ArrayList<Exam> examModelslist = new ArrayList<>();
        try {

            JSONObject obj = new JSONObject(response);

            JSONArray jsonArr = obj.getJSONArray("evaluationActivitySubject");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject explrObject = jsonArr.getJSONObject(i);
                Exam exam = new Exam();
                exam.setId(explrObject.getInt("id"));
                exam.setName(explrObject.getString("evaluationActivityName"));
                if (explrObject.has("date"))
                    exam.setDate(explrObject.getString("date"));
                if (explrObject.has("topic"))
                    exam.setTopic(explrObject.getString("topic"));
                examModelslist.add(exam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return examModelslist;
    }

    /**
     * Builds the fee invoice list from feePaymentDetails.invoiceList. Paid invoices go to a second
     * list, the rest keep their order. Each non-empty list gets a header Term at its front, the
     * paid list is appended after the due one, and a convenienceCharge, when present, goes last as
     * a selected item. Example: due A, paid B, due C give Due header, A, C, Paid header, B.
     */
    public ArrayList<Term> getTermListFromResponse(String response) {
        ArrayList<Term> termList = new ArrayList<>();
        ArrayList<Term> paidTermList = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(response);
            JsonArray jsonarray2 = element.getAsJsonObject()
                    .getAsJsonObject("feePaymentDetails")
                    .getAsJsonArray("invoiceList");
            
            for (int i = 0; i < jsonarray2.size(); i++) {
                Term term = new Term();
                term.setId(jsonarray2.get(i).getAsJsonObject().get("id").getAsString());
                term.setName(jsonarray2.get(i).getAsJsonObject().get("name").getAsString());
                term.setDueDate(jsonarray2.get(i).getAsJsonObject().get("dueDate").getAsString());
                term.setInvoiceDate(jsonarray2.get(i).getAsJsonObject().get("date").getAsString());
                term.setStatus(jsonarray2.get(i).getAsJsonObject().get("status").getAsString());
                term.setTotalAmount(jsonarray2.get(i).getAsJsonObject().get("amount").getAsString());
                term.setSchoolId(jsonarray2.get(i).getAsJsonObject().get("schoolId").getAsInt());
                term.setSchoolName(jsonarray2.get(i).getAsJsonObject().get("schoolName").getAsString());
                term.setSchoolAddress(jsonarray2.get(i).getAsJsonObject().get("schoolAddress").getAsString());
                term.setPayButtonStatus(jsonarray2.get(i).getAsJsonObject().get("payButton").getAsString());
                term.setCanDownloadReceipt(jsonarray2.get(i).getAsJsonObject().get("canDownloadReceipt").getAsBoolean());
                term.setPaymentGateway(jsonarray2.get(i).getAsJsonObject().get("paymentGateway").getAsString());
                if(jsonarray2.get(i).getAsJsonObject().has("feePaymentMessage")){
                    term.setFeePaymentMessage(jsonarray2.get(i).getAsJsonObject().get("feePaymentMessage").getAsString());
                }

                Student student = new Student();
                student.setName(jsonarray2.get(i).getAsJsonObject().get("studentName").getAsString());
                student.setId(jsonarray2.get(i).getAsJsonObject().get("studentId").getAsInt());
                term.setStudent(student);
                JsonArray jsonarrayFee = jsonarray2.get(i).getAsJsonObject().getAsJsonArray("feeList");
                ArrayList<Fee> feeList = new ArrayList<>();
                for (int j = 0; j < jsonarrayFee.size(); j++) {
                    Fee fee = new Fee();
                    fee.setName(jsonarrayFee.get(j).getAsJsonObject().get("name").getAsString());
                    fee.setAmount(jsonarrayFee.get(j).getAsJsonObject().get("amount").getAsString());
                    fee.setType("Fee");
                    feeList.add(fee);
                }
                term.setFeeList(feeList);
                // The status must be exactly Paid; any other text, including a different letter
                // case, keeps the invoice in the due list.
                if (term.getStatus().equals("Paid")) {
                    // For paid invoices paymentId is kept only when not null, and paidOn becomes
                    // empty text when null; both keys must exist.
                    if (!jsonarray2.get(i).getAsJsonObject().get("paymentId").isJsonNull()) {
                        term.setPaymentId(jsonarray2.get(i).getAsJsonObject().get("paymentId").getAsString());
                    }
                    if (!jsonarray2.get(i).getAsJsonObject().get("paidOn").isJsonNull()) {
                        term.setPaidOn(jsonarray2.get(i).getAsJsonObject().get("paidOn").getAsString());
                    } else {
                        term.setPaidOn("");
                    }
                    paidTermList.add(term);
                } else {
                    termList.add(term);

                }
            }
            // Headers are inserted only after every invoice parsed, so a failure leaves the
            // partial list without them.
            if(termList.size() > 0){
                termList.add(0, new Term("Due", "Header"));
            }
            if(paidTermList.size() > 0){
                paidTermList.add(0, new Term("Paid", "Header"));
            }
            termList.addAll(paidTermList);

            // The convenience charge is marked selected and typed ConvenienceCharge so it can be
            // told apart from invoices in the same list.
            if (element.getAsJsonObject().getAsJsonObject("feePaymentDetails").has("convenienceCharge")) {
                Term filterTerm = new Term();
                filterTerm.setName(element.getAsJsonObject().getAsJsonObject("feePaymentDetails").getAsJsonObject("convenienceCharge").get("label").getAsString());
                filterTerm.setTotalAmount(element.getAsJsonObject().getAsJsonObject("feePaymentDetails").getAsJsonObject("convenienceCharge").get("amount").getAsString());
                filterTerm.setType("ConvenienceCharge");
                filterTerm.setSelected(true);
                termList.add(termList.size(), filterTerm);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return termList;
    }

    /**
     * Builds the newer fee list from data.student_fee. Each due_list student yields one Term per
     * term entry, holding its fees, a total and an id made of its fee ids; each paid_list entry
     * yields one paid Term. Header Terms go in front of each non-empty list, and the paid ones
     * follow the due ones. A failure anywhere skips the header step.
     */
    public ArrayList<Term> getNewTermListFromResponse(String strJson) {
        ArrayList<Term> termList = new ArrayList<>();
        ArrayList<Term> paidTermList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONObject jsonFees = jsonData.getJSONObject("student_fee");
            JSONArray jsonDueArray = jsonFees.getJSONArray("due_list");
            JSONArray jsonPaidArray = jsonFees.getJSONArray("paid_list");



            for (int i = 0; i < jsonDueArray.length(); i++) {
                Student student = new Student();
                student.setGuardian(jsonDueArray.getJSONObject(i).getString("guardian_name"));
                student.setName(jsonDueArray.getJSONObject(i).getString("student_name"));
                student.setId(jsonDueArray.getJSONObject(i).getInt("student_id"));

                // The invoice date is the student entry's current_date, shared by all of that
                // student's terms and fees.
                String invoiceDate = jsonDueArray.getJSONObject(i).getString("current_date");
                JSONArray jsonDueTermArray = jsonDueArray.getJSONObject(i).getJSONArray("terms");
                for (int j = 0; j < jsonDueTermArray.length(); j++) {
                    Term term = new Term();
                    term.setName(jsonDueTermArray.getJSONObject(j).getString("term_name"));
                    term.setDueDate(jsonDueTermArray.getJSONObject(j).getString("due_date"));
                    // Only "In Progress" (any case) is kept as the term status, as "InProgress", the
                    // status the list and its taps know. Every other value, and a missing status,
                    // becomes "Due".
                    if(jsonDueTermArray.getJSONObject(j).has("status") && jsonDueTermArray.getJSONObject(j).getString("status").equalsIgnoreCase("In Progress"))
                        term.setStatus("InProgress");
                    else
                        term.setStatus("Due");
                    // The invoice date, school details and payment gateway come from the student
                    // entry and are copied onto each of its terms.
                    term.setInvoiceDate(invoiceDate);
                    term.setStudent(student);
                    term.setSchoolName(jsonDueArray.getJSONObject(i).getString("school_name"));
                    term.setSchoolAddress(jsonDueArray.getJSONObject(i).getString("school_address"));
                    // optInt gives 0 when school_id is absent or not a number.
                    term.setSchoolId(jsonDueArray.getJSONObject(i).optInt("school_id"));
                    term.setPaymentGateway(jsonDueArray.getJSONObject(i).getString("payment_gateway"));

                    // monthly_fee is copied only when present, onto the term here and onto each
                    // fee below.
                    if(jsonDueTermArray.getJSONObject(j).has("monthly_fee")){
                        term.setMonthlyPayment(jsonDueTermArray.getJSONObject(j).optBoolean("monthly_fee"));
                    }

                    JSONArray jsonFeeArray = jsonDueTermArray.getJSONObject(j).getJSONArray("fees");
                    ArrayList<Fee> feeList = new ArrayList<>();
                    float amount = 0.00f;
                    List<String> feeIds = new ArrayList<>();
                    for (int k = 0; k < jsonFeeArray.length(); k++) {
                        Fee fee = new Fee();
                        fee.setFeeId(jsonFeeArray.getJSONObject(k).getInt("student_fee_id"));
                        fee.setName(jsonFeeArray.getJSONObject(k).getString("fee_name"));
                        fee.setAmount(jsonFeeArray.getJSONObject(k).getString("due_amount"));
                        fee.setStudentName(jsonDueArray.getJSONObject(i).getString("student_name"));
                        fee.setFeeTermName(jsonDueTermArray.getJSONObject(j).getString("term_name"));

                        if(jsonFeeArray.getJSONObject(k).has("due_date"))
                            fee.setDueDate(jsonFeeArray.getJSONObject(k).getString("due_date"));

                        fee.setInvoiceDate(invoiceDate);

                        if(jsonDueTermArray.getJSONObject(j).has("monthly_fee")){
                            fee.setMonthlyPayment(jsonDueTermArray.getJSONObject(j).optBoolean("monthly_fee"));
                        }

                        // The total is a running float sum stored as text after each fee, so fees
                        // of 100.5 and 200 leave 300.5. A term without fees never gets a total,
                        // and a due_amount that is not a number throws and ends the whole parse.
                        amount += Float.parseFloat(jsonFeeArray.getJSONObject(k).getString("due_amount"));
                        term.setTotalAmount(amount + "");
                        feeIds.add(jsonFeeArray.getJSONObject(k).getString("student_fee_id"));
                        fee.setType("Fee");
                        feeList.add(fee);
                    }
                    // The term id joins the student_fee_id values with commas: fees 11 and 12 give
                    // 11,12.
                    String feeIdString = TextUtils.join(",", feeIds);
                    term.setId(feeIdString);
                    term.setFeeList(feeList);
                    termList.add(term);
                }
            }

            List<String> paidTerm = new ArrayList<>();
            for (int i = 0; i < jsonPaidArray.length(); i++) {
                Term term = new Term();
                String invoiceDate = jsonPaidArray.getJSONObject(i).getString("current_date");
                // reciept_sequence, spelled as sent, is stored as the payment id.
                term.setPaymentId(jsonPaidArray.getJSONObject(i).getString("reciept_sequence"));
                term.setPaymentMethod(jsonPaidArray.getJSONObject(i).getString("payment_method"));
                term.setStatus("Paid");
                term.setPaidOn(jsonPaidArray.getJSONObject(i).getString("paid_on"));
                term.setSchoolName(jsonPaidArray.getJSONObject(i).getString("school_name"));
                term.setSchoolAddress(jsonPaidArray.getJSONObject(i).getString("school_address"));
                term.setInvoiceDate(invoiceDate);
                JSONArray jsonFeeArray = jsonPaidArray.getJSONObject(i).getJSONArray("fees");
                ArrayList<Fee> feeList = new ArrayList<>();
                float amount = 0.00f;
                for (int j = 0; j < jsonFeeArray.length(); j++) {
                    Fee fee = new Fee();
                    fee.setName(jsonFeeArray.getJSONObject(j).getString("fee_name"));
                    fee.setAmount(jsonFeeArray.getJSONObject(j).getString("paid_amount"));
                    fee.setFeeTermName(jsonFeeArray.getJSONObject(j).getString("term_name"));
                    fee.setStudentName(jsonFeeArray.getJSONObject(j).getString("student_name"));
                    // Each fee sets the term's student again, so a paid Term ends with the student
                    // of its last fee.
                    Student student = new Student();
                    student.setName(jsonFeeArray.getJSONObject(j).getString("student_name"));
                    student.setId(jsonFeeArray.getJSONObject(j).getInt("student_id"));
                    paidTerm.add(jsonFeeArray.getJSONObject(j).getString("term_name"));
                    term.setStudent(student);
                    amount += Float.parseFloat(jsonFeeArray.getJSONObject(j).getString("paid_amount"));
                    term.setTotalAmount(amount + "");
                    fee.setType("Fee");
                    feeList.add(fee);
                }

                // Distinct term names of this payment
                HashSet<String> set = new HashSet<>(paidTerm);
                // A HashSet does not keep order, so the joined names need not follow the order of
                // the fees; paidTerm is cleared again afterwards so the next payment starts empty.
                paidTerm.clear();
                paidTerm.addAll(set);
                String separator = ", ";
                String names = TextUtils.join(separator, paidTerm);
                
                term.setName(names);
                term.setFeeList(feeList);
                paidTerm.clear();
                paidTermList.add(term);
            }
            // Headers are added only when each list has entries, so an empty group gets no header.
            if(termList.size() > 0){
                termList.add(0, new Term("Due", "Header"));
            }
            if(paidTermList.size() > 0){
                paidTermList.add(0, new Term("Paid", "Header"));
            }
            termList.addAll(paidTermList);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("errorOnPArseDAta",e.getMessage());
        }
        return termList;
    }

    /**
     * Flattens the same student_fee data into one Fee row per fee: due rows carry their term name
     * and status, paid rows the status Paid.
     */
    public ArrayList<Fee> getNewTermListFromResponseForListing(String strJson) {
        ArrayList<Fee> feeList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONObject jsonFees = jsonData.getJSONObject("student_fee");
            JSONArray jsonDueArray = jsonFees.getJSONArray("due_list");
            JSONArray jsonPaidArray = jsonFees.getJSONArray("paid_list");

            for (int i = 0; i < jsonDueArray.length(); i++) {
                JSONArray jsonDueTermArray = jsonDueArray.getJSONObject(i).getJSONArray("terms");
                for (int j = 0; j < jsonDueTermArray.length(); j++) {
                    JSONArray jsonFeeArray = jsonDueTermArray.getJSONObject(j).getJSONArray("fees");
                    for (int k = 0; k < jsonFeeArray.length(); k++) {
                        Fee fee = new Fee();
                        fee.setHeaderName(jsonDueTermArray.getJSONObject(j).getString("term_name"));
                        // Unlike getNewTermListFromResponse, an In Progress status keeps its
                        // original text, so In progress stays In progress rather than becoming
                        // InProgress.
                        if(jsonDueTermArray.getJSONObject(j).has("status") && jsonDueTermArray.getJSONObject(j).getString("status").equalsIgnoreCase("In Progress"))
                            fee.setStatus(jsonDueTermArray.getJSONObject(j).getString("status"));
                        else
                            fee.setStatus("Due");
                        fee.setTypeName(jsonFeeArray.getJSONObject(k).getString("fee_name"));
                        fee.setAmount(jsonFeeArray.getJSONObject(k).getString("due_amount"));
                        feeList.add(fee);
                    }
                }
            }

            for (int i = 0; i < jsonPaidArray.length(); i++) {
                JSONArray jsonFeeArray = jsonPaidArray.getJSONObject(i).getJSONArray("fees");
                for (int j = 0; j < jsonFeeArray.length(); j++) {
                    Fee fee = new Fee();
                    fee.setHeaderName(jsonFeeArray.getJSONObject(j).getString("term_name"));
                    fee.setStatus("Paid");
                    fee.setTypeName(jsonFeeArray.getJSONObject(j).getString("fee_name"));
                    fee.setAmount(jsonFeeArray.getJSONObject(j).getString("paid_amount"));
                    feeList.add(fee);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("errorOnPArseDAta",e.getMessage());
        }
        return feeList;
    }


    /**
     * Reads the admission form from StudentAdmission.admissionDetails, each field optional. Only
     * JSONException is caught.
     */
    public Student getStudentFromAdmissionDetails(String response) {
        Student student = new Student();
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject admissionObject = obj.getJSONObject("StudentAdmission");
            JSONObject object = admissionObject.getJSONObject("admissionDetails");
            if (object.has("studentName"))
                student.setName(object.getString("studentName"));
            if (object.has("className"))
                student.setClassName(object.getString("className"));
            if (object.has("fatherName"))
                student.setFatherName(object.getString("fatherName"));
            if (object.has("motherName"))
                student.setMotherName(object.getString("motherName"));
            if (object.has("emailId"))
                student.setEmailId(object.getString("emailId"));
            if (object.has("mobileNo"))
                student.setMobileNo(object.getString("mobileNo"));
            if (object.has("id"))
                student.setStudentRefernceId(object.getInt("id"));
            if (object.has("address"))
                student.setAddress(object.getString("address"));
            if (object.has("dateOfBirth"))
                student.setDob(object.getString("dateOfBirth"));
            // id is read again without a check, so a missing id throws here after the fields above
            // are set, and no fee is attached.
            student.setStudentRefernceId(object.getInt("id"));
            // A fee is attached only when feepaymentDetails is a JSON object; a null or any other
            // kind leaves the student without one. Its amount, type and message are each optional.
            if (admissionObject.has("feepaymentDetails") && admissionObject.get("feepaymentDetails") instanceof JSONObject) {
                JSONObject feePaymentDetails = admissionObject.getJSONObject("feepaymentDetails");
                student.setNeedToPayFee(true);
                Fee fee = new Fee();
                if (feePaymentDetails.has("amount")) {
                    fee.setAmount(feePaymentDetails.getString("amount"));
                }
                if (feePaymentDetails.has("feeType")) {
                    fee.setType(feePaymentDetails.getString("feeType"));
                }
                if (feePaymentDetails.has("messageToDisplay")) {
                    fee.setMessageToDisplay(feePaymentDetails.getString("messageToDisplay"));
                }

                student.setUtiltityFee(fee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return student;
    }

    /**
     * paymentId defaults to the text 0 when absent.
     */
    public Fee getFeeFromresponse(String response) {
        Fee fee = new Fee();
        try {
            JSONObject jsonobject = new JSONObject(response);
            JSONObject explrObject = jsonobject.getJSONObject("feeDetails");
            if (explrObject.has("paymentId")) {
                fee.setFeePaymentId(explrObject.getString("paymentId"));
            }else{
                fee.setFeePaymentId(String.valueOf(0));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return fee;
    }

    /**
     * Reads evaluationActivity into Exam entries.
     */
    public ArrayList<Exam> getEvaluationListFromRespone(String responseString) {
        ArrayList<Exam> examsList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(responseString);
            JSONArray jsonArr = obj.getJSONArray("evaluationActivity");
            // The top-level freeze flag, false when missing or null, is copied onto every exam; id
            // is cast to Integer, so it must arrive as a JSON integer.
            boolean isFreezed = obj.has("freeze") && !obj.isNull("freeze") ? obj.optBoolean("freeze", false) : false;
            for (int i = 0; i < jsonArr.length(); i++) {
                Exam examModel = new Exam();
                JSONObject explrObject = jsonArr.getJSONObject(i);
                if (explrObject.has("id"))
                    examModel.setId((Integer) explrObject.get("id"));
                if (explrObject.has("name"))
                    examModel.setName(explrObject.getString("name"));
                examModel.setFreezed(isFreezed);
                examsList.add(examModel);
            }
        } catch (Exception jsone) {

            jsone.printStackTrace();

        }
        return examsList;
    }

    /**
     * id and name are cast, so they must arrive as a JSON integer and a JSON string; a mismatch
     * throws and ends the list.
     */
    public ArrayList<Subject> getSubjectsListFromResponse(String response) {
        ArrayList<Subject> subjectsList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray subjArr = obj.getJSONArray("subjects");
            for (int istack = 0; istack < subjArr.length(); istack++) {
                Subject subject = new Subject();
                if (subjArr.getJSONObject(istack).has("id"))
                    subject.setId((Integer) subjArr.getJSONObject(istack).get("id"));
                if (subjArr.getJSONObject(istack).has("name"))
                    subject.setSubjectName(
                            (String) subjArr.getJSONObject(istack).get("name")
                    );
                subjectsList.add(subject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subjectsList;
    }

	/**
	 * Reads data.subject_list; id and name are copied only when present and not null.
	 */
	public ArrayList<Subject> getNewSubjectsListFromResponse(String response) {
		ArrayList<Subject> subjectList = new ArrayList<Subject>();
		try {

			JSONObject jsonObject = new JSONObject(response);

			JSONObject dataObject = jsonObject.getJSONObject("data");
			JSONArray array = dataObject.getJSONArray("subject_list");
			for (int i = 0; i < array.length(); i++) {

				Subject subject = new Subject();

				if (array.getJSONObject(i).has("id")
						&& !array.getJSONObject(i).isNull("id")) {
					subject.setId(array.getJSONObject(i).getInt("id"));
				}

				if (array.getJSONObject(i).has("name")
						&& !array.getJSONObject(i).isNull("name")) {
					subject.setSubjectName(array.getJSONObject(i).getString(
							"name"));
				}

				subjectList.add(subject);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return subjectList;
	}

	/**
	 * studentEvaluationSubjectList.studentList is an object keyed by student id, so each student
	 * is read by its key.
	 */
	public ArrayList<Student> getStudentListWithMarkFromResponse(String response) {

		ArrayList<Student> studentList = new ArrayList<Student>();
		try {
				
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(response);
			JsonObject rootObject = element.getAsJsonObject();

			rootObject = rootObject.getAsJsonObject("studentEvaluationSubjectList");
			rootObject = rootObject.getAsJsonObject("studentList");
			Set<Entry<String, JsonElement>> entries = rootObject.entrySet();// will return members of your object
			Iterator<Entry<String, JsonElement>> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Student student = new Student();
				Map.Entry<String, JsonElement> mEntry = iterator.next();

				JsonObject studentDetails = rootObject.getAsJsonObject(mEntry.getKey());
				// The id is parsed from the key: 1024 gives 1024, and a key that is not a number
				// throws and ends the list.
				student.setId(Integer.parseInt(mEntry.getKey()));
				student.setName(studentDetails.get("studentName").getAsString());
				student.setMark(studentDetails.get("mark").getAsString());
				// studentName, mark and rollNo are required, gender optional, and a missing ceMark
				// is stored as null.
				if (studentDetails.has("ceMark"))
					student.setCeMark(studentDetails.get("ceMark").getAsString());
				else
					student.setCeMark(null);
				student.setRollNo(studentDetails.get("rollNo").getAsString());
				if (studentDetails.has("gender"))
					student.setGender(studentDetails.get("gender").getAsString());

				studentList.add(student);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentList;
	}

	/**
	 * Builds class tests from classTestListing and logs the full response. id is required; most
	 * other fields are optional.
	 */
	public ArrayList<EvaluationActivitySubject> getClassTestList(String response) {
		ArrayList<EvaluationActivitySubject> testList = new ArrayList<EvaluationActivitySubject>();
		Log.i("evaluation__:",response);
		try {
		JSONObject rootObject = new JSONObject(response);
			JSONArray classTestListing = rootObject.getJSONArray("classTestListing");
			for (int i = 0; i < classTestListing.length(); i++) {
				JSONObject classTestDetails = classTestListing.getJSONObject(i);
				EvaluationActivitySubject testDetails = new EvaluationActivitySubject();
				testDetails.setId(classTestDetails.getInt("id"));
				if (classTestDetails.has("name"))
					testDetails.setName(classTestDetails.getString("name"));
				
				if (classTestDetails.has("maxMark") && !classTestDetails.isNull("maxMark"))
					testDetails.setMaxMark(classTestDetails.getInt("maxMark"));
				
				if (classTestDetails.has("markEntered") && !classTestDetails.isNull("markEntered"))
					testDetails.setMarkEntered(classTestDetails.getBoolean("markEntered"));
				else
					testDetails.setMarkEntered(false);
				// The subject is built in its own try so a bad subjectId loses only the subject,
				// not the test; subjectId is cast to Integer and skipped when it is empty text.
				try {
					if (classTestDetails.has("subject")) {
						Subject subject = new Subject();
						subject.setSubjectName(classTestDetails.getString("subject"));
						if (classTestDetails.has("subjectId")&& !classTestDetails.get("subjectId").equals(""))
							subject.setId((Integer) classTestDetails
									.get("subjectId"));
						testDetails.setSubject(subject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				if (classTestDetails.has("date"))
					testDetails.setDate(classTestDetails.getString("date"));
				if (classTestDetails.has("time"))
					testDetails.setTime(classTestDetails.getString("time"));
				if (classTestDetails.has("topic"))
					testDetails.setTopic(classTestDetails .getString("topic"));
				if (classTestDetails.has("mark"))
					testDetails.setStudentMark(classTestDetails .getString("mark"));
				// addedBy is cast to Integer and skipped when it is empty text.
				if (classTestDetails.has("addedBy") && !classTestDetails.get("addedBy").equals(""))
					testDetails.setAddedById((Integer) classTestDetails.get("addedBy"));
				if (classTestDetails.has("addedByName"))
					testDetails.setAddedByName(classTestDetails .getString("addedByName"));
				// The upcoming value becomes the status, or empty text when absent.
				if (classTestDetails.has("upcoming"))
					testDetails.setStatus(classTestDetails.getString("upcoming"));
				else 
					testDetails.setStatus("");
				if(classTestDetails.has("examType") && classTestDetails.get("examType")!=null)
					testDetails.setExamType(classTestDetails.getString("examType"));
				testList.add(testDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return testList;
	}

	
	/**
	 * classTestMarkList is an object whose values are student objects. Each field is copied only
	 * when present and not null, every student starts with its result unchanged, and each key is
	 * logged.
	 */
	public ArrayList<Student> getStudentListForClassTestMarkEntry(String json) {
		ArrayList<Student> studentList = new ArrayList<Student>();
		try {	
			JsonParser parser = new JsonParser();
	        JsonElement element = parser.parse(json);
	        
	        JsonObject root=element.getAsJsonObject();
			JsonObject classTestMarkList = root.getAsJsonObject("classTestMarkList");
			Set<Entry<String, JsonElement>> entries = classTestMarkList.entrySet();//will return members of your object
			
			for (Entry<String, JsonElement> entry: entries) {	
				JsonObject studentDetail = entry.getValue().getAsJsonObject();
				Student student = new Student();
					if(studentDetail.has("id") && !studentDetail.get("id").isJsonNull())
					student.setId(studentDetail.get("id").getAsInt());
					
					
					if(studentDetail.has("name") && !studentDetail.get("name").isJsonNull())
					student.setName(studentDetail.get("name").getAsString());
					
					if(studentDetail.has("sex") && !studentDetail.get("sex").isJsonNull())
					student.setGender(studentDetail.get("sex").getAsString());
					
					if(studentDetail.has("mark") && !studentDetail.get("mark").isJsonNull())
					student.setMark(studentDetail.get("mark").getAsString());
					
					student.setStudentResultChanged(false);
				studentList.add(student);
				Log.i("keryy", entry.getKey());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentList;
	}
	
	
	/**
	 * Each studentAcademicEvaluation entry has its own try, so a bad entry is skipped and the
	 * others kept. studentId is cast to Integer, and mark goes through toString, so a null mark
	 * becomes the text null.
	 */
	public ArrayList<Student> getStudentListFromMarkEntryResponse(String response){
		ArrayList<Student> studentList = new ArrayList<Student>();
		try {
			JSONObject rootObject = new JSONObject(response);
			JSONArray array = rootObject.getJSONArray("studentAcademicEvaluation");
		
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				try {
				Student stud = new Student();
					stud.setId((Integer) jsonObject.get("studentId"));
					stud.setName(jsonObject.get("studentName").toString());
					stud.setMark(jsonObject.get("mark").toString());
					studentList.add(stud);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentList;
	}
	
	/**
	 * Fills one EvaluationActivitySubject from the evaluationActivitySubject array. There is no
	 * try, so parse errors reach the caller, and an empty array returns a blank object.
	 */
	public EvaluationActivitySubject getEvaluationActivitySubjectFromResponse(String response) {
		EvaluationActivitySubject cet = new EvaluationActivitySubject();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject obj = element.getAsJsonObject();
		JsonArray testArray = obj.getAsJsonArray("evaluationActivitySubject");
		// Every element writes into the same object, so the last element's fields win, and any
		// field it lacks keeps an earlier element's value.
		for (int i = 0; i < testArray.size(); i++) {
			JsonObject details = testArray.get(i).getAsJsonObject();
			cet.setId(details.get("id").getAsInt());
			// A JSON null prints as null, so matching that text skips it; a string holding null
			// prints with quotes and is not skipped.
			if (details.has("maxMark") && !details.get("maxMark").toString().matches("null"))
				cet.setMaxMark(details.get("maxMark").getAsInt());
			if (details.has("ceMaxMark") && !details.get("ceMaxMark").toString().matches("null"))
				cet.setCeMaxMark(details.get("ceMaxMark").getAsInt());
			if (details.has("name") && !details.get("name").toString().matches("null"))
				cet.setName(details.get("name").getAsString());
			if (details.has("date"))
				cet.setDate(details.get("date").getAsString());
		}
		return cet;
	}
	
	
	/**
	 * Reads studentEvaluationSubjectList.examDetails with no try, so errors reach the caller.
	 * maxMark, ceEnabled, markEntered and ceMarkEntered fall back to 0 or false; ceMaxMark, date,
	 * status, draftOwner and statusMsg are copied only when given.
	 */
	public EvaluationActivitySubject getEvaluationActivitySubjectFromStudentList(String response){
		EvaluationActivitySubject cet = new EvaluationActivitySubject();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject obj = element.getAsJsonObject();
		obj = obj.getAsJsonObject("studentEvaluationSubjectList");
		
		JsonObject details = obj.getAsJsonObject("examDetails");
		cet.setId(details.get("id").getAsInt());
		if (details.has("maxMark") && !details.get("maxMark").isJsonNull())
			cet.setMaxMark(details.get("maxMark").getAsInt());
		else 
			cet.setMaxMark(0);
		if (details.has("ceMaxMark") && !details.get("ceMaxMark").isJsonNull())
			cet.setCeMaxMark(details.get("ceMaxMark").getAsInt());
		
		
		if(details.has("ceEnabled") && !details.get("ceEnabled").isJsonNull())
			cet.setCeEnabled(details.get("ceEnabled").getAsBoolean());
		else
			cet.setCeEnabled(false);
		if(details.has("markEntered") && !details.get("markEntered").isJsonNull())
			cet.setMarkEntered(details.get("markEntered").getAsBoolean());
		else
			cet.setMarkEntered(false);
		if(details.has("ceMarkEntered") && !details.get("ceMarkEntered").isJsonNull())
			cet.setCeMarkEntered(details.get("ceMarkEntered").getAsBoolean());
		else
			cet.setCeMarkEntered(false);
		if (details.has("date"))
			cet.setDate(details.get("date").getAsString());
			
		if(details.has("status"))
			cet.setStatus(details.get("status").getAsString());
		if(details.has("draftOwner") && !details.get("draftOwner").isJsonNull())
			cet.setDraftOwnerId(details.get("draftOwner").getAsInt());
		if(details.has("statusMsg") && !details.get("statusMsg").isJsonNull())
			cet.setDraftStatusMessage(details.get("statusMsg").getAsString());
		
		return cet;
	}
	
	
	/**
	 * Lists the group names of studentProgressCard in JSON order, leaving out the progressCardType
	 * switch. A non-object value gives an empty list; there is no try.
	 */
	public ArrayList<String> getGroupListFromRespone(String response){

		ArrayList<String> groupList = new ArrayList<String>();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		if(element.getAsJsonObject().get("studentProgressCard").isJsonObject()){
			Set<Entry<String, JsonElement>> entries = element.getAsJsonObject().getAsJsonObject("studentProgressCard").entrySet();
			for (Entry<String, JsonElement> entry: entries) {
				if(!entry.getKey().equalsIgnoreCase("progressCardType"))
					groupList.add(entry.getKey());
			}
		}
		return groupList;
	}

	/**
	 * Builds the categories of one group from studentProgressCard. Each category holds a header
	 * and subjects; the header is an array of exam names or an object mapping short names to full
	 * names. When the root progressCardType is true, object subjects are branched and walked by
	 * getInnerSubjectForProgressCard; when false, each subject maps activity names to marks. There
	 * is no try.
	 */
	public ArrayList<EvaluationCategory> getEvalautionCategoryListForSelectedGroupFromResponse(String groupName,String response){

		ArrayList<EvaluationCategory> eCategoryList = new ArrayList<EvaluationCategory>();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject rootObject = element.getAsJsonObject().getAsJsonObject("studentProgressCard");

		// groupName must name an object inside studentProgressCard, or the call throws to the
		// caller.
		JsonObject groupObject = rootObject.get(groupName).getAsJsonObject();
		Set<Entry<String, JsonElement>> entries = groupObject.entrySet();
		for (Entry<String, JsonElement> entry: entries) {
			EvaluationCategory eCategory= new EvaluationCategory();
			eCategory.setEvaluationCategoryName(entry.getKey());

			//set exam list

			JsonObject examObject = groupObject.get(entry.getKey()).getAsJsonObject();
			ExamMarkList eList = new ExamMarkList();
			ArrayList<ExamSubject> subjectsList= new ArrayList<ExamSubject>();
			Set<Entry<String, JsonElement>> entries1 = examObject.entrySet();
			for (Entry<String, JsonElement> entry1: entries1) {
				Log.i("key", entry1.getKey());
				if(entry1.getKey().equalsIgnoreCase("header") && examObject.get(entry1.getKey()).isJsonArray()){
					//exam list is an array
					ArrayList<String> headerList = new ArrayList<String>();
					JsonArray arr = examObject.get("header").getAsJsonArray();
					for (int i = 0; i < arr.size(); i++) {
						headerList.add(arr.get(i).getAsString());
					}
					eList.setExamNames(headerList);
				}else if(entry1.getKey().equalsIgnoreCase("header") && examObject.get(entry1.getKey()).isJsonObject()){
					//exam list is an object
					ArrayList<String> headerList = new ArrayList<String>();
					ArrayList<String> headerFullNameList = new ArrayList<String>();
					Set<Entry<String, JsonElement>> headerMapEntries = examObject.get("header").getAsJsonObject().entrySet();
					for (Entry<String, JsonElement> headerMapEntry: headerMapEntries) {
						//setting shortname and fullname for header map
						headerList.add(headerMapEntry.getKey());
						headerFullNameList.add(headerMapEntry.getValue().getAsString());
					}
					eList.setExamNames(headerList);
					eList.setExamHeaderNames(headerFullNameList);
				}else{
					//set actual subjects list
					ExamSubject exSub = new ExamSubject();
					exSub.setExamSubjectName(entry1.getKey());

					// With progressCardType true, a subject value that is not an object yields a
					// subject holding only its name.
					if(examObject.get(entry1.getKey()).isJsonObject() && !entry1.getKey().equalsIgnoreCase("header") && rootObject.get("progressCardType").getAsBoolean()){
						//subObject is an object
						exSub.setBranched(true);
						JsonObject subObject = examObject.getAsJsonObject(entry1.getKey());
						ArrayList<ExamSubject> innerSubList = new ArrayList<ExamSubject>();
						exSub.setExamSubjectsList(getInnerSubjectForProgressCard(subObject));
					}else if(!entry1.getKey().equalsIgnoreCase("header") && !rootObject.get("progressCardType").getAsBoolean()){
						// not a progress card type
						exSub.setBranched(false);
						// With progressCardType false, every non-header value must be an object of
						// activities, each mapped to an array.
						JsonObject subObject = examObject.get(entry1.getKey()).getAsJsonObject();
						ArrayList<EvaluationActivity> eActivityList = new ArrayList<EvaluationActivity>();
						Set<Entry<String, JsonElement>> entries2 = subObject.entrySet();
						for (Entry<String, JsonElement> entry2: entries2) {
							EvaluationActivity activity = new EvaluationActivity();
							activity.setName(entry2.getKey());
							//set grade mark te ce
							JsonObject inMarkObject = subObject.get(entry2.getKey()).getAsJsonArray().get(0).getAsJsonObject();
							// Only the first object of each activity's array is read; Grade, Mark
							// and the TE and CE values under Exams are each optional.
							if(inMarkObject.has("Grade"))
								activity.setGrade(inMarkObject.get("Grade").getAsString());
							if(inMarkObject.has("Mark"))
								activity.setMark(inMarkObject.get("Mark").getAsString());
							if(inMarkObject.has("Exams")){
								JsonObject examsobject = inMarkObject.get("Exams").getAsJsonObject();
								if(examsobject.has("TE"))
									activity.setTeMark(examsobject.get("TE").getAsString());
								if(examsobject.has("CE"))
									activity.setCeMark(examsobject.get("CE").getAsString());
							}
							eActivityList.add(activity);
						}
						exSub.setEvaluationActivityList(eActivityList);
					}
					subjectsList.add(exSub);			
				}
			}
			eList.setExamSubjectsList(subjectsList);
			eCategory.setExamMarkList(eList);
			eCategoryList.add(eCategory);
		}
		return eCategoryList;
	}
	

	/**
	 * Flattens invoiceList into one Fee per fee line, each carrying its invoice's name and status
	 * as the header. A missing feePaymentDetails or invoiceList gives an empty list.
	 */
	public ArrayList<Fee> getDueFeesFromJSON(String response) {
		ArrayList<Fee> feesList = new ArrayList<Fee>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("feePaymentDetails")) {
				jsonObject = jsonObject.getJSONObject("feePaymentDetails");
				if(jsonObject.has("invoiceList")){
					JSONArray array = jsonObject.getJSONArray("invoiceList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject headerObject = array.getJSONObject(i);
						JSONArray feeListArray = headerObject.getJSONArray("feeList");
						for (int j = 0; j < feeListArray.length(); j++) {
							JSONObject jsonObject2 = feeListArray.getJSONObject(j);
							Fee fee = new Fee();
							if(headerObject.has("name"))
								fee.setHeaderName(headerObject.getString("name"));
							if(headerObject.has("status"))
								fee.setStatus(headerObject.getString("status"));
						
							if(jsonObject2.has("name"))
								fee.setTypeName(jsonObject2.getString("name"));
							if(jsonObject2.has("amount"))
								fee.setAmount(jsonObject2.getString("amount"));
							feesList.add(fee);
						}
					}
				}
				

				

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feesList;
	}


	/**
	 * The keys here are case-sensitive as sent, with Id and Profile capitalised; only
	 * JSONException is caught.
	 */
	public ArrayList<User> getFrequentlyUsedRecipients(String responseString){
		ArrayList<User> recipients = new ArrayList<User>();
		try {
			JSONObject rootObject = new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("recipientDetails");
			for (int i = 0; i < array.length(); i++) {
				User user = new User();

				JSONObject jsonObject = array.getJSONObject(i);
				user.setId(jsonObject.getInt("Id"));
				user.setName(jsonObject.getString("name"));
				user.setDesignation(jsonObject.getString("designation"));
                user.setEmployeeInCharge(jsonObject.getString("class"));
				user.setImageUrl(jsonObject.getString("Profile"));
				try {
					user.setUserRole(jsonObject.getString("relation"));
					
				} catch (Exception e) {
					// A missing relation gives the employee role constant.
					user.setUserRole(ParentEyeConstant.EMPLOYEE);
				}
				recipients.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recipients;
	}

	/**
	 * Each employeeAttendance entry needs all its fields, with late and early read as booleans.
	 */
	public ArrayList<Employee> getEmployeeAttendanceFromResponse(
			String responseString) {
		ArrayList<Employee> employeeList = new ArrayList<Employee>();
		try {
			JSONObject rootObject=new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("employeeAttendance");
			for (int i = 0; i < array.length(); i++) {
				Employee employee = new Employee();
				JSONObject jsonObject = array.getJSONObject(i);
				employee.setName(jsonObject.getString("empName"));
				employee.setDesignation(jsonObject.getString("designation"));
				employee.setMobileNo(jsonObject.getString("mobileNo"));
				employee.setInTime(jsonObject.getString("entryTime"));
				employee.setOutTime(jsonObject.getString("exitTime"));
				employee.setLateEntry(jsonObject.getBoolean("late"));
				employee.setEarlyExit(jsonObject.getBoolean("early"));
				employeeList.add(employee);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return employeeList;
	}

	/**
	 * Each studentAlerts entry becomes a notification with its message template, date and time.
	 */
	public ArrayList<ExternalNotification> getStudentAlertFromResponse(
			String responseString) {
		ArrayList<ExternalNotification> notificationList = new ArrayList<ExternalNotification>();
		try {
			JSONObject rootObject= new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("studentAlerts");
			for (int i = 0; i < array.length(); i++) {
				ExternalNotification notification = new ExternalNotification();
				JSONObject jsonObject  = array.getJSONObject(i);
				notification.setMessage(jsonObject.getString(
						"messageTemplate"));
				notification.setDate(jsonObject.getString("alertDate"));
				notification.setTime(jsonObject.getString("alertTime"));
				notificationList.add(notification);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notificationList;
	}

	/**
	 * Reads the Quotes array; author, id and quote are required.
	 */
	public ArrayList<Quote> getQuoteFromResponse(String responseString) {
		ArrayList<Quote> quoteList = new ArrayList<Quote>();
		try {
			JSONObject rootObject= new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("Quotes");
			for (int i = 0; i < array.length(); i++) {
				Quote quote = new Quote();
				JSONObject jsonObject  = array.getJSONObject(i);
				quote.setAuthor(jsonObject.getString(
						"author"));
				quote.setId(jsonObject.getInt("id"));
				quote.setQuote(jsonObject.getString("quote"));
				quoteList.add(quote);
			}
		} catch (Exception e) {			e.printStackTrace();		}
		return quoteList;
	}
	/**
	 * Achievement types come from data.appraisal_def with id, appraisal and colour.
	 */
	public ArrayList<Achievements> getAchievementsTypeListfromJson(String response){
		ArrayList<Achievements> achievementsList = new ArrayList<Achievements>();
		try{
			JSONObject rootObject =new JSONObject(response);
			JSONObject dataObject=rootObject.getJSONObject("data");
			JSONArray array=dataObject.getJSONArray("appraisal_def");
			for (int i = 0; i < array.length(); i++) {
				Achievements achievements=new Achievements();
				achievements.setAchievementTypeId(array.getJSONObject(i).getInt("id"));
				achievements.setAchievementType(array.getJSONObject(i).getString("appraisal"));
				achievements.setColour(array.getJSONObject(i).getString("colour"));
				achievementsList.add(achievements);
			}
		}catch(Exception e){e.printStackTrace();}
		return achievementsList;
	}

/**
 * Parses server responses into entity objects and builds JSON payloads for
 * achievements, devices, logs, app versions, notifications, SMS usage and
 * employee lists.
 */

    public ArrayList<Achievements> getAchievementsDefListfromJson(String response) {
        // Achievement definitions come from data.achivement_def, spelled as sent; is_for_student
        // is a required boolean.
        ArrayList<Achievements> achievementDefs = new ArrayList<Achievements>();
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
            JSONArray jsonArray = jsonObject2.getJSONArray("achivement_def");

            for (int i = 0; i < jsonArray.length(); i++) {
                Achievements achievementDef = new Achievements();
                achievementDef.setAchievementDefId(jsonArray.getJSONObject(i).getInt("id"));
                achievementDef.setAchievementDef(jsonArray.getJSONObject(i).getString("name"));
                achievementDef.setAppraisalForStudent(jsonArray.getJSONObject(i).getBoolean("is_for_student"));
                achievementDefs.add(achievementDef);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return achievementDefs;
    }

    /**
     * convert the given response from the server into a list of
     * EvaluationGroup
     *
     * @param response
     * @return
     */
    public ArrayList<EvaluationGroup> getTermAndExamFromResponse(String response) {
        ArrayList<EvaluationGroup> evaluationgroup = new ArrayList<>();
        JSONArray evaluationgroupList;
        try {
            JSONObject object = new JSONObject(response);
            evaluationgroupList = object.
                    getJSONArray("EvaluationGroup");

            // An All group with id 0 is added first, so a response with an empty EvaluationGroup
            // array still gives a list of one.
            EvaluationGroup groupAll = new EvaluationGroup();
            groupAll.setName("All");
            groupAll.setId(0);
            evaluationgroup.add(groupAll);

            for (int i = 0; i < evaluationgroupList.length(); i++) {
                EvaluationGroup evaluation = new EvaluationGroup();
                JSONObject jsonObject = evaluationgroupList.getJSONObject(i);
                evaluation.setId(jsonObject.getInt("id"));
                evaluation.setName(jsonObject.getString("groupName"));
                // A group gets the exam spinner only when examList is non-empty, and then an All
                // activity heads its exams. Only JSONException is caught, so a partial list is
                // returned on a bad group.
                if (jsonObject.has("examList"))
                    if (jsonObject.getJSONArray("examList").length() > 0) {
                        evaluation.setExamSpinnerShow(true);
                        ArrayList<EvaluationActivity> evaluationactivityList = new ArrayList<>();

                        EvaluationActivity examAll = new EvaluationActivity();
                        examAll.setName("All");
                        evaluationactivityList.add(examAll);

                        JSONArray jsonArray = jsonObject
                                .getJSONArray("examList");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            EvaluationActivity examch = new EvaluationActivity();
                            JSONObject jsonarray = jsonArray.getJSONObject(j);
                            examch.setId(jsonarray.getInt("id"));
                            examch.setName(jsonarray.getString("name"));
                            evaluationactivityList.add(examch);
                        }
                        evaluation.setEvaluationActivities(evaluationactivityList);
                    }
                evaluationgroup.add(evaluation);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return evaluationgroup;
    }

    /**
     * Reads the feed array in two stages: a missing array returns the empty list at once,
     * otherwise each feed is built and a failure ends the loop with earlier feeds kept.
     */
    public ArrayList<ParentEyeFeed> getFeedsFromResponse(String response) {

        // received array of Feeds from server
        ArrayList<ParentEyeFeed> feeds = new ArrayList<ParentEyeFeed>();
        JSONArray jsonFeeds;
        ParentEyeFeed feed;
        try {
            // id, type, feed_label and status are required for each feed.
            jsonFeeds = new JSONObject(response).getJSONArray("ParentEyeFeed");
        } catch (Exception e) {

            e.printStackTrace();
            return feeds;
        }

        // Parse JSON Array Response
        try {
            for (int i = 0; i < jsonFeeds.length(); i++) {
                feed = new ParentEyeFeed();
                JSONObject currentFeed = jsonFeeds.getJSONObject(i);

                feed.setId(currentFeed.getInt("id"));
                feed.setType(currentFeed.getString("type"));
                feed.setLabel(currentFeed.getString("feed_label"));
                feed.setStatus(currentFeed.getString("status"));

                // For an Image attachment the url and type are kept, for any other type only the
                // type; a missing attachment_url is caught here and leaves the feed without one.
                if (feed.getAttachement() == null) {
                    Attachment a = new Attachment();
                    try {
                        if (currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("type").equals("Image")) {
                            a.setResourceUrl(currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("url"));
                            a.setType(currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("type"));
                            feed.setAttachement(a);
                        } else {
                            a.setType(currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("type"));
                            feed.setAttachement(a);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                try {
                    // isPublic 0 keeps the feed private, any other number makes it public, and a
                    // missing value is only logged.
                    if (currentFeed.getInt("isPublic") == 0) {
                        // Private feed
                    } else {
                        // Public Feed
                        feed.setPublic(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                feeds.add(feed);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return feeds;
    }

    /**
     * Reads the quiz object: Id and Question first, then the options.
     */
    public Quiz getQuizDetailsfromResponse(String response) {

        Quiz quiz = new Quiz();
        ArrayList<QuizOption> options = new ArrayList<QuizOption>();
        JSONArray AnswerOptions;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject object2 = object.getJSONObject("ParenteyeFeedQuiz");

            quiz.setId(object2.getInt("Id"));
            quiz.setQuestion(object2.getString("Question"));
            // The options have their own try, so a broken option list keeps the options read so
            // far and still reaches attachment_url.
            try {
                AnswerOptions = object2.getJSONArray("Option");
                int size = AnswerOptions.length();

                for (int i = 0; i < size; i++) {

                    JSONObject jsonObject = AnswerOptions.getJSONObject(i);
                    QuizOption option = new QuizOption();

                    option.setId(jsonObject.getInt("optionId"));
                    option.setOptions(jsonObject.getString("optionName"));
                    options.add(option);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            quiz.setQuizOptions(options);
            quiz.setAttachment_url(object2.getString("attachment_url"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return quiz;
    }

    /**
     * Each article needs Id and Text; attachment_url is optional.
     */
    public ArrayList<Article> getArticlesFromRespnse(String response) {
        ArrayList<Article> artcleslist = new ArrayList<>();
        JSONArray jsonArray;
        try {
            JSONObject object = new JSONObject(response);
            jsonArray = object.getJSONArray("ParenteyeFeedArticle");

            int size = jsonArray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Article article = new Article();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    article.setId(jsonObject.getInt("Id"));
                    article.setContent(jsonObject.getString("Text"));
                    try {
                        article.setattachment_url(jsonObject.getString("attachment_url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    artcleslist.add(article);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artcleslist;
    }

    /**
     * Each survey needs Id, Question and an Option array, whose entries give optionId and
     * optionName.
     */
    public ArrayList<Survey> getSurveyFromResponse(String response) {

        ArrayList<Survey> survey = new ArrayList<>();
        JSONArray jsonarray;
        try {
            JSONObject object = new JSONObject(response);
            jsonarray = object.getJSONArray("ParenteyeFeedSurvey");

            int size = jsonarray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Survey survey2 = new Survey();
                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    survey2.setId(jsonObject.getInt("Id"));
                    survey2.setSurvey_question(jsonObject.getString("Question"));

                    ArrayList<QuizOption> surveyoptionsList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("Option");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        QuizOption option = new QuizOption();
                        JSONObject optionObject = jsonArray.getJSONObject(j);

                        option.setId(optionObject.getInt("optionId"));
                        option.setOptions(optionObject.getString("optionName"));

                        surveyoptionsList.add(option);

                    }

                    survey2.setSurveyOptions(surveyoptionsList);
                    survey.add(survey2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return survey;
    }

    /**
     * Reads the first greeting. Its attachement_url, spelled as sent, is optional, while
     * attachments and addedOnDate are required; fields set before a failure stay on the returned
     * Greeting.
     */
    public Greeting getGreetingsFromResponse(String response) {
        Greeting greeting = new Greeting();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray jsonarray = object.getJSONArray("ParenteyeFeedGreetings");
            JSONObject jsonObject = jsonarray.getJSONObject(0);

            greeting.setId(jsonObject.getInt("Id"));
            greeting.setContent(jsonObject.getString("content"));
            greeting.setTitle(jsonObject.getString("title"));
            try {
                greeting.setattachment_url(jsonObject.getString("attachement_url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray attachments = jsonObject.getJSONArray("attachments");

            // The attachment flag follows the array size, and attachments are read only when there
            // are some.
            if (attachments.length() == 0) {
                // no attachement for this feed
                greeting.setHasAttachment(false);
            } else {
                // has attachements for the feed
                greeting.setHasAttachment(true);
            }
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            if (greeting.isHasAttachment()) {

                for (int i = 0; i < attachments.length(); i++) {
                    Attachment attachment = new Attachment();
                    attachment.setType(attachments.getJSONObject(i).getJSONObject("attachment").getString("type"));
                    attachment.setResourceUrl(attachments.getJSONObject(i).getJSONObject("attachment").getString("url"));
                    attachment.setCompressedResourceUrl(attachments.getJSONObject(i).getJSONObject("attachment").getString("compressedUrl"));
                    attachment.setFileName(attachments.getJSONObject(i).getJSONObject("attachment").getString("realName"));
                    attachment.setUniqueName(attachments.getJSONObject(i).getJSONObject("attachment").getString("uniqueName"));
                    attachment.setMimeType(attachments.getJSONObject(i).getJSONObject("attachment").getString("mimeType"));
                    attachmentList.add(attachment);
                }
            }
            greeting.setAttachments(attachmentList);

            greeting.setaddedOnDate((jsonObject.getString("addedOnDate")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return greeting;
    }

    /**
     * Reads SupportContact.contactNumber; the contact is returned empty on failure.
     */
    public SupportContact getSupportContact(String res) {
        SupportContact contact = new SupportContact();
        try {
            JSONObject object = new JSONObject(res);
            object = object.getJSONObject("SupportContact");
            contact.setSupportNumber(object.getString("contactNumber"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Reads data.appraisal into achievements; every key is required except the two definition
     * fields.
     */
    public ArrayList<Achievements> getAchievementsListfromJson(String response) {
        ArrayList<Achievements> achievementsModels = new ArrayList<Achievements>();
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
            JSONArray jsonArray = jsonObject2.getJSONArray("appraisal");

            for (int i = 0; i < jsonArray.length(); i++) {
                Achievements achievementsModel = new Achievements();
                achievementsModel.setId(jsonArray.getJSONObject(i).getInt("id"));
                achievementsModel.setAchievementType(jsonArray.getJSONObject(i).getString("appraisal"));
                achievementsModel.setAchievementTypeId(jsonArray.getJSONObject(i).getInt("appraisal_id"));
                achievementsModel.setPrivate(jsonArray.getJSONObject(i).getBoolean("internal_view"));
                achievementsModel.setRating(jsonArray.getJSONObject(i).getString("rating"));
                achievementsModel.setDate(jsonArray.getJSONObject(i).getString("added_on"));
                achievementsModel.setAddedById(jsonArray.getJSONObject(i).getInt("added_by_id"));
                achievementsModel.setAddedBy(jsonArray.getJSONObject(i).getString("added_by_name"));
                // A null achievement_def is stored as the text null, and a null achievement_def_id
                // as 0.
                if (jsonArray.getJSONObject(i).isNull("achievement_def")) {
                    achievementsModel.setAchievementDef("null");
                } else {
                    achievementsModel.setAchievementDef(jsonArray.getJSONObject(i).getString("achievement_def"));
                }
                if (jsonArray.getJSONObject(i).isNull("achievement_def_id")) {
                    achievementsModel.setAchievementDefId(0);
                } else {
                    achievementsModel.setAchievementDefId(jsonArray.getJSONObject(i).getInt("achievement_def_id"));
                }
                achievementsModel.setColour(jsonArray.getJSONObject(i).getString("colour"));
                achievementsModel.setAchievementDescr(jsonArray.getJSONObject(i).getString("description"));
                achievementsModel.setAdded(jsonArray.getJSONObject(i).getBoolean("is_added"));
                achievementsModel.setUpdatedDate(jsonArray.getJSONObject(i).getString("updated_date"));
                achievementsModels.add(achievementsModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return achievementsModels;
    }


    /**
     * Builds the body {achievements:[{...}]} for a new achievement. The shared ACHIEVEMENT_STATE
     * value, compared ignoring case, decides whether profileId goes under student_id or
     * employee_id; any other state sends neither.
     */
    public JSONObject postAchievement(Achievements achievements, Integer profileId, Integer instituteId) {
        JSONObject mainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONArray postAchievementsJson = new JSONArray();
        try {
            jsonObject.put("achievement_def_id", achievements.getAchievementDefId());
            jsonObject.put("description", achievements.getAchievementDescr());
            jsonObject.put("appraisal_id", achievements.getAchievementTypeId());
            jsonObject.put("rating", achievements.getRating());
            if (ParentEyeConstant.ACHIEVEMENT_STATE.equalsIgnoreCase("Student")) {
                jsonObject.put("student_id", profileId);
            } else if (ParentEyeConstant.ACHIEVEMENT_STATE.equalsIgnoreCase("Employee")) {
                jsonObject.put("employee_id", profileId);
            }
            jsonObject.put("internal_view", achievements.isPrivate());
            postAchievementsJson.put(jsonObject);
            mainObject.put("achievements", postAchievementsJson);
        } catch (Exception e) {
        }
        return mainObject;
    }

    /**
     * PATCH body: the same fields flat, without the array wrapper or an owner id.
     */
    public JSONObject patchAchievement(Achievements achievements) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("achievement_def_id", achievements.getAchievementDefId());
            jsonObject.put("description", achievements.getAchievementDescr());
            jsonObject.put("appraisal_id", achievements.getAchievementTypeId());
            jsonObject.put("rating", achievements.getRating());
            jsonObject.put("internal_view", achievements.isPrivate());
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Body {achievement_def:[{name, is_for_student}]} for a new definition.
     */
    public JSONObject postAchievementDef(String achievementDef, Boolean isForStudent) {
        JSONObject mainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONArray postAchievementsJson = new JSONArray();
        try {
            jsonObject.put("name", achievementDef);
            jsonObject.put("is_for_student", isForStudent);
            postAchievementsJson.put(jsonObject);
            mainObject.put("achievement_def", postAchievementsJson);
        } catch (Exception e) {
        }
        return mainObject;
    }

    /**
     * convert object of DeviceDetails to JSONObject
     *
     * @param parentid
     * @param deviceDetails
     * @return
     */
    public JSONObject deviceDetailsPost(int parentid,
                                        DeviceDetails deviceDetails) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A parentid of 0 sends only the device token and id; any other value adds the user id
            // and the full device description.
            if (parentid == 0) {
                jsonObject.put("device_token", deviceDetails.getDeviceToken());
                jsonObject.put("device_id", deviceDetails.getDeviceId());

            } else {
                jsonObject.put("user_id", parentid);
                jsonObject
                        .put("device_token", deviceDetails.getDeviceToken());
                jsonObject.put("device_name", deviceDetails.getDeviceName());
                jsonObject.put("app_version", deviceDetails.getAppVersion());
                jsonObject.put("device_os", deviceDetails.getDeviceOS());
                jsonObject.put("package_name", deviceDetails.getPackageName());
                jsonObject.put("device_type", deviceDetails.getDeviceType());
                jsonObject.put("device_id", deviceDetails.getDeviceId());
            }

        } catch (Exception e) {
            Log.e("DeviceDetails", "deviceDetailsPost: JSONUtil", e);
        }
        return jsonObject;
    }

    /**
     * Wraps a log entry for upload: user identity, time, device and source, with the caller's data
     * nested under datas. The keys loging_source and datas are sent exactly as spelled.
     */
    public JSONObject logDetailsPost(DeviceDetails dd, User user,
                                     String loggingSource, String dateTime, JSONObject dataObj) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("user_id", user.getId());
            jsonObject.put("user_role_id", user.getUserRoleId());
            jsonObject.put("user_type", user.getUserRole());
            jsonObject.put("username", user.getUsername());
            jsonObject.put("date_time", dateTime);
            jsonObject.put("device_id", dd.getDeviceId());
            jsonObject.put("device_name", dd.getDeviceName());
            jsonObject.put("loging_source", loggingSource);
            jsonObject.put("device_model", dd.getDeviceModel());
            jsonObject.put("datas", dataObj);

        } catch (Exception e) {
            Log.e("LogDetails", "LogDetailsPost: JSONUtil", e);
        }
        return jsonObject;
    }

    public JSONObject exceptionLogData(Exception e, String activityName) {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

    /**
     * Reads arrival and pickup records from the first message entry's arrival_pickup array; date,
     * status and time are required.
     */
    public ArrayList<ArrivalPick> getStudentArvlPickFromJSON(String response) {

        ArrayList<ArrivalPick> studPickList = new ArrayList<>();
        try {
            JSONObject object1 = new JSONObject(response);
            JSONArray jsonArray = object1.getJSONArray("message");
            JSONArray jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("arrival_pickup");

            int i;
            for (i = 0; i < jsonArray1.length(); i++) {
                ArrivalPick pickDetails = new ArrivalPick();
                pickDetails.setDate(jsonArray1.getJSONObject(i).getString("date"));
                pickDetails.setStatus(jsonArray1.getJSONObject(i).getString("status"));
                pickDetails.setTime(jsonArray1.getJSONObject(i).getString("time"));
                studPickList.add(pickDetails);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return studPickList;
    }

    /**
     * Returns data.version[type], or an empty object when type is absent or parsing fails.
     */
    public JSONObject getAppVersionDetails(String response, String type) {

        JSONObject apk_object = new JSONObject();
        try {
            JSONObject object1 = new JSONObject(response);
            JSONObject jsonArray = object1.getJSONObject("data");
            JSONObject jsonArray1 = jsonArray.getJSONObject("version");

            if (jsonArray1.has(type)) {
                apk_object = jsonArray1.getJSONObject(type);
            }
        } catch (Exception e) {
            Log.e("JSONUtil", "getAppVersionDetails: ", e);
        }
        return apk_object;
    }

    /**
     * Parses a notification passed as a serialized object whose fields sit under nameValuePairs.
     */
    public Notification grabOtherNotificationFromResponse(String rawResponse, String actionType) {

        Notification notification = new Notification();
        try {
            // success and the action type are set before parsing, so even a failed parse returns a
            // Notification with both set.
            notification.setSuccess(true);
            notification.setType(actionType);

            JSONObject jsonResponse_contents = new JSONObject(rawResponse);
            jsonResponse_contents = jsonResponse_contents.getJSONObject("nameValuePairs");

            // 0. School Name
            if (jsonResponse_contents.has("title") && jsonResponse_contents.get("title") != null) {
                notification.setSchoolName(jsonResponse_contents.getString("title"));
            } else {
                notification.setSchoolName("");
            }

            // 1. Student ID
            if (jsonResponse_contents.has("studentId") && jsonResponse_contents.get("studentId") != null) {
                // A missing studentId gives 0.
                notification.setStudentId(jsonResponse_contents.getInt("studentId"));
            } else {
                notification.setStudentId(0);
            }

            // 2. Title / content
            if (jsonResponse_contents.has("content") && jsonResponse_contents.get("content") != null) {
                notification.setTitle(jsonResponse_contents.getString("content"));
            } else {
                notification.setTitle("");
            }

            // 3. From
            if (jsonResponse_contents.has("from") && jsonResponse_contents.get("from") != null) {
                notification.setFrom(jsonResponse_contents.getString("from"));
            } else {
                notification.setFrom("");
            }

            // 4. Image URL
            if (jsonResponse_contents.has("imageUrl")) {
                // imageUrl is optional and has no default.
                notification.setImageURL(jsonResponse_contents.getString("imageUrl"));
            }

            // 5. If it is article
            if (actionType.equalsIgnoreCase("Article")) {
                notification.setParenteyeFeed(getNotifiedArticle(jsonResponse_contents));
            }

        } catch (Exception e) {
            Log.e("Exception", "other_notification_content", e);
        }

        return notification;
    }

    /**
     * Reads id and type; a failure is logged and the partly filled feed returned.
     */
    private ParentEyeFeed getNotifiedArticle(JSONObject nameValuePairs) {

        ParentEyeFeed parentEyeFeed = new ParentEyeFeed();
        try {
            parentEyeFeed.setId(nameValuePairs.getInt("id"));
            parentEyeFeed.setType(nameValuePairs.getString("type"));
        } catch (Exception e) {
            Log.e("pushNotification", "article", e);
        }
        return parentEyeFeed;
    }

    /**
     * data.usage_data is keyed by school id as text, so school 42 reads usage_data[42].
     */
    public SMS getLatestSMSReport(String response, int schoolId) {
        SMS sms = new SMS();
        try {
            JSONObject object = new JSONObject(response);
            JSONObject jsonObject_data = object.getJSONObject("data");
            JSONObject jsonObject_usage_data = jsonObject_data.getJSONObject("usage_data");

            // All five usage fields are required; the SMS object is returned empty on failure.
            jsonObject_usage_data = jsonObject_usage_data.getJSONObject(Integer.toString(schoolId));
            sms.setTotalSmsQuota(jsonObject_usage_data.getInt("totalSmsQuota"));
            sms.setSmsConsumed(jsonObject_usage_data.getInt("smsConsumed"));
            sms.setSmsQuotaAvailable(jsonObject_usage_data.getInt("smsQuotaAvailable"));
            sms.setSmscolour(jsonObject_usage_data.getString("colour"));
            sms.setInfo(jsonObject_usage_data.getString("user_tip"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sms;
    }

    /**
     * employee_list is optional in the login response; each entry needs id, profile_pic and
     * school_name.
     */
    public ArrayList<Employee> getEmployeeListFromLoginResponse(String response) {
        ArrayList<Employee> employeeList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject object2 = jsonObject.getJSONObject("data").getJSONObject("user");
            if (object2.has("employee_list")) {
                JSONArray employeeData = object2.getJSONArray("employee_list");
                for (int i = 0; i < employeeData.length(); i++) {

                    Employee employee = new Employee();
                    employee.setId(employeeData.getJSONObject(i).getInt("id"));
                    employee.setProfilePic(employeeData.getJSONObject(i).getString("profile_pic"));
                    employee.setSchoolName(employeeData.getJSONObject(i).getString("school_name"));
                    employeeList.add(employee);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return employeeList;
    }
}
