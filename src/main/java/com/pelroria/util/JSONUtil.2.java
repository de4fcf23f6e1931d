package com.pelroria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.PushNotificationConfig;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers that turn server JSON into entity objects. The list parsers always return a
 * list, possibly empty or cut short. Errors are printed, never thrown to the caller.
 */
public class JSONUtil {

    /**
     * Builds one Student per entry of data.user.student_list, applying config_items flags with
     * their fallbacks.
     */
    public ArrayList<Student> getStudentListFromLoginResponse(String response) {

        JSONObject jResponse;

        Student student;

        ArrayList<Student> data = new ArrayList<>();

        // Any exception inside this try ends the whole parse, not just the current entry. Students
        // added before the failing entry stay in the list, so the caller may get a partial list
        // rather than an empty one.
        try {

            jResponse = new JSONObject(response);

            JSONArray list = jResponse.getJSONObject("data").getJSONObject("user").getJSONArray("student_list");

            for (int i = 0; i < list.length(); i++) {

                student = new Student();

                // These keys are required. A missing key, or a value that cannot be coerced,
                // throws a JSONException. That stops the loop and drops this student and every
                // later one.
                student.id = list.getJSONObject(i).getInt("id");
                student.name = list.getJSONObject(i).getString("name");
                student.className = list.getJSONObject(i).getString("class_name");
                student.classTeacher = list.getJSONObject(i).getString("class_teacher");
                student.profiePic = list.getJSONObject(i).getString("profile_pic");
                student.admnNo = list.getJSONObject(i).getString("admn_no");
                student.dob = list.getJSONObject(i).getString("dob");

                // serial_no is optional. Without it the roll number is an empty string, never
                // null.
                if (list.getJSONObject(i).has("serial_no")) {

                    student.setRollNo(list.getJSONObject(i).getString("serial_no"));

                } else {

                    student.setRollNo("");
                }

                // school_id is optional in this parser. When absent, schoolId keeps its default.
                if (list.getJSONObject(i).has("school_id")) {
                    student.schoolId = list.getJSONObject(i).getInt("school_id");
                }

                student.classId = list.getJSONObject(i).getInt("class_id");
                student.passportNo = list.getJSONObject(i).getString("passport_no");

                // config_items and its leave_description are required. Without them the list parse
                // stops at this student.
                JSONObject configItems = list.getJSONObject(i).getJSONObject("config_items");
                student.leaveDescription = configItems.getString("leave_description");

                if (configItems.has("push_config") && !configItems.isNull("push_config")) {

                    JSONObject pushConfig = configItems.getJSONObject("push_config");

                    PushNotificationConfig pushNotificationConfig = new PushNotificationConfig();

                    // Fields are read in order. If one is missing, the ones before it are kept and
                    // the rest stay unset. The config object is still attached to the student
                    // below.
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

                // A missing or null fee_payment gives "HIDE".
                if (configItems.has("fee_payment") && !configItems.isNull("fee_payment")) {
                    Log.d("---", configItems.getString("fee_payment"));
                    // The value is compared through toString(), so a JSON boolean true and the
                    // string "TRUE" both map to "SHOW". Only true, false and "DISABLED" (any case)
                    // are recognised. Any other non-null value leaves feePayment unset here.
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

                // optBoolean also accepts the strings "true" and "false" in any case. Anything
                // else gives the false fallback.
                if (configItems.has("show_only_progress_card") && !configItems.isNull("show_only_progress_card")) {
                    student.setShowProgressCardOnly(configItems.optBoolean("show_only_progress_card", false));
                } else {
                    student.setShowProgressCardOnly(false);
                }

                // Unlike the neighbouring flags, an absent or null key defaults to true. A present
                // value that optBoolean cannot read as a boolean still gives false.
                if (configItems.has("can_compose_message_for_parent") && !configItems.isNull("can_compose_message_for_parent")) {
                    student.setCanComposeMessage(configItems.optBoolean("can_compose_message_for_parent", false));
                } else {
                    student.setCanComposeMessage(true);
                }

                // With no else branch, an absent or null key leaves this and the following flags
                // at whatever Student defaults to.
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

                // There is no isNull check here. A JSON null reaches optBoolean, which returns the
                // false fallback.
                if (configItems.has("compose_message_search_enabled")) {
                    student.setMessageComposeSearchEnabled(configItems.optBoolean("compose_message_search_enabled", false));
                }

                if (configItems.has("video_privellage_message")) {
                    student.setVideoPrivellageMessage(configItems.getString("video_privellage_message"));
                }

                if (configItems.has("video_update_message")) {
                    student.setVideoUpdateMessage(configItems.getString("video_update_message"));
                }

                // An absent key, a null value and an unreadable value all give false.
                if (configItems.has("show_student_alert")) {
                    student.setShowStudentAlertBtn(configItems.optBoolean("show_student_alert", false));
                } else {
                    student.setShowStudentAlertBtn(false);
                }

                // Only an absent key falls back to the built-in default. A JSON null or a
                // non-numeric value makes getInt throw, which ends the whole list parse.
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

                // The flag is set to true if any entry equals "Guardian", ignoring case. It is
                // never set to false here, so without such an entry it keeps its default.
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
     * Builds School entries from user.schoolList. schoolId, schoolName and schoolNickName are all
     * required.
     */
    public ArrayList<School> getSchoolListFromLoginResponse(String response) {

        JSONObject jResponse;

        School school;

        JSONArray list;

        ArrayList<School> data = new ArrayList<>();

        try {

            jResponse = new JSONObject(response);

            // This reads "user" at the top level with camelCase keys, unlike the other parsers,
            // which read data.user with snake_case keys. It expects a differently shaped response.
            list = jResponse.getJSONObject("user").getJSONArray("schoolList");

            for (int i = 0; i < list.length(); i++) {

                school = new School();

                school.setId(list.getJSONObject(i).getInt("schoolId"));
                school.setSchoolName(list.getJSONObject(i).getString("schoolName"));
                school.setSchoolNickName(list.getJSONObject(i).getString("schoolNickName"));
                data.add(school);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Builds ClassSubject entries from data.user.class_subject_list in the login response.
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

                // A missing key, a JSON null and an empty string all fall back to "Not Assigned".
                if (list.getJSONObject(i).has("class_in_charge") && !list.getJSONObject(i).isNull("class_in_charge") && !list.getJSONObject(i).get("class_in_charge").equals("")) {

                    student.setClassIncharge(list.getJSONObject(i).getString("class_in_charge"));

                } else {

                    student.setClassIncharge("Not Assigned");
                }

                // A missing, null or empty id gives 0.
                if (list.getJSONObject(i).has("class_incharge_employee_id") && !list.getJSONObject(i).isNull("class_incharge_employee_id") && !list.getJSONObject(i).get("class_incharge_employee_id").equals("")) {

                    // The id may arrive as a number or a numeric string, since it is read with
                    // getString and then parsed. A non-numeric value throws NumberFormatException,
                    // which the catch below turns into an early end of the list.
                    student.setClassInChargeEmployeeId(Integer.parseInt(list.getJSONObject(i).getString("class_incharge_employee_id")));

                } else {
                    student.setClassInChargeEmployeeId(0);
                }

                // subject_id must be present, because getString throws on a missing key and that
                // ends the list. An empty string leaves subjectId unset on this entry.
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
     * The argument is a JSON object, not an array, and the list is read from its classSubjectList
     * key.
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

                // An empty subjectId leaves both subjectId and subjectName unset. subjectName is
                // only read, and so only required, when subjectId is non-empty.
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
     * Looks up one student by id in the login response cached in SharedPreferences and fills more
     * fields than the list parser does, including school name, guardian and bus details. Keys not
     * read here, such as passport_no, show_pe_feed, enable_audio_for_student and
     * individual_offline_fee_collection_app, stay at the Student defaults.
     */
    public Student getSelectedStudentFromJSON(Context context, int studentId) {

        Student student = new Student();

        try {

            SharedPreferences preferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

            String prefData = preferences.getString("loginResponse", "");

            // With no stored login response, nothing is parsed and a blank Student is returned.
            if (!prefData.equals("")) {

                JSONObject jResponse = new JSONObject(prefData);

                JSONArray list = jResponse.getJSONObject("data").getJSONObject("user").getJSONArray("student_list");

                for (int i = 0; i < list.length(); i++) {

                    if (studentId == list.getJSONObject(i).getInt("id")) {

                        student.name = list.getJSONObject(i).getString("name");
                        student.admnNo = list.getJSONObject(i).getString("admn_no");
                        // school_id is required here, although the list parser treats it as
                        // optional. If it is missing, the outer catch returns a Student with only
                        // name and admnNo filled.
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

                        // The comparison is case-sensitive. Only "SchoolBus" makes reg_no, bus_id,
                        // bus_no and contact_no required. Every other transport type gets empty
                        // strings for all four.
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

                        // This try is nested inside the match branch. A failure while parsing
                        // config_items does not skip the profile_pic read or the break below, so
                        // the matched student is still returned.
                        try {

                            JSONObject configItems = list.getJSONObject(i).getJSONObject("config_items");
                            student.leaveDescription = configItems.getString("leave_description");

                            // Flags are applied in order. A throw partway through, for example
                            // from a missing video message or a non-boolean show_achievements,
                            // keeps the flags already set and skips all later ones.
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
                                    // feeApiURL is read only when fee_payment is present and
                                    // non-null. Otherwise it stays unset.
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

                                if (configItems.has("show_achievements") && !configItems.isNull("show_achievements")) {
                                    // This uses getBoolean, not optBoolean as the list parser
                                    // does. A value that cannot be read as a boolean throws and
                                    // ends the config parse here.
                                    student.setShowAchievements(configItems.getBoolean("show_achievements"));
                                }

                                // Both messages are required here, while the list parser reads
                                // them only when present. A missing key skips every flag after
                                // this point.
                                student.setVideoPrivellageMessage(configItems.getString("video_privellage_message"));
                                student.setVideoUpdateMessage(configItems.getString("video_update_message"));

                                if (configItems.has("show_student_alert")) {
                                    student.setShowStudentAlertBtn(configItems.optBoolean("show_student_alert", false));
                                } else {
                                    student.setShowStudentAlertBtn(false);
                                }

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

                        // profile_pic is optional here. Any failure to read it leaves an empty
                        // string instead of ending the parse.
                        try {
                            student.profiePic = list.getJSONObject(i).getString("profile_pic");
                        } catch (Exception e) {
                            student.profiePic = "";
                        }

                        // The first entry whose id matches wins, and later duplicates are never
                        // read.
                        break;

                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // This never returns null. No stored response, no matching id, or a parse failure before
        // the match all yield a Student with whatever defaults its constructor sets.
        return student;
    }


}
