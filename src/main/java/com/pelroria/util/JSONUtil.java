package com.pelroria.util;
import android.util.Log;
import com.pelroria.entity.Bus;
import com.pelroria.entity.School;
import com.pelroria.entity.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Builds a User from a login-style response and never throws. Any parse error is logged and
     * the User is returned with only the fields set before the failing key, so callers can get a
     * partly filled object.
     */
    public User getUserObjectFromJSON(String responseString) {
        User user = new User();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if(jsonObject.has("data")){

                // A missing "data.user" path throws here and the User comes back with nothing set.
                JSONObject json_user = jsonObject.getJSONObject("data").getJSONObject("user");
                // The keys from here to mobile_no are required. getInt and getString throw on a
                // missing key, which skips everything below.
                user.setId(json_user.getInt("id"));
                user.setName(json_user.getString("name"));
                user.setUserRoleId(json_user.getInt("user_role_id"));
                user.setUserRole(json_user.getString("role"));
                user.setImageUrl(json_user.getString("profile_pic"));
                // A missing or non-boolean password_changed counts as false.
                user.setPasswordChanged(json_user.optBoolean("password_changed", false));
                user.setAddress(json_user.getString("address"));
                user.setMobileNo(json_user.getString("mobile_no"));
                // isNull is true both for a JSON null and for an absent key, so email may be
                // missing or null.
                if (!json_user.isNull("email"))
                    user.setEmail(json_user.getString("email"));

                if (!json_user.isNull("support_email"))
                    user.setDefaultEmail(json_user.getString("support_email"));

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


                // getInt also accepts numeric strings and doubles, truncating 30.7 to 30.
                if (json_user.has("upcoming_event_api_call_interval") && !json_user.isNull("upcoming_event_api_call_interval")) {
                    user.setUpcomingEventApiCallInterval(json_user.getInt("upcoming_event_api_call_interval"));
                }

                // This is an exact, case-sensitive match. Roles other than "Employee" and
                // "CorporateManager" get only the common fields above.
                if (json_user.getString("role").equals("Employee")) {
                    // config_items is required for employees. Without it, none of the school or
                    // config fields below are set.
                    JSONObject config_items = json_user.getJSONObject("config_items");


                    user.setSchoolId(json_user.getInt("school_id"));
                    user.setSchoolName(json_user.getString("school_name"));
                    user.setEmployeeId(json_user.getInt("employee_id"));
                    // A missing sms_exceed_limit counts as false.
                    user.setSmsExceeded(config_items.optBoolean("sms_exceed_limit", false));


                    // With no else branch, an absent or null limit keeps the User's default.
                    if (config_items.has("sms_character_limit") && !config_items.isNull("sms_character_limit")) {
                        user.setSmsCharacters(config_items.getInt("sms_character_limit"));
                    }

                    user.setShowAttendanceScanButton(config_items.optBoolean("ralvevan_teacher_attendance_app", false));



                    if(config_items.has("enable_app_logging"))
                        user.setAppLoggingEnabled(config_items.optBoolean("enable_app_logging",false));
                    else
                        user.setAppLoggingEnabled(false);

                    // This falls back to 16 when the key is absent or null. The secondary limit
                    // falls back to 20.
                    if(config_items.has("primary_video_size_limit") && !config_items.isNull("primary_video_size_limit"))
                        user.setPrimaryVideoSizeLimit(config_items.getInt("primary_video_size_limit"));
                    else
                        user.setPrimaryVideoSizeLimit(16);



                    if(config_items.has("secondary_video_size_limit") && !config_items.isNull("secondary_video_size_limit"))
                        user.setSecondaryVideoSizeLimit(config_items.getInt("secondary_video_size_limit"));
                    else
                        user.setSecondaryVideoSizeLimit(20);



                    // This falls back to 231026 when the key is absent or null.
                    if(config_items.has("minimum_video_resolution_pixel_limit") && !config_items.isNull("minimum_video_resolution_pixel_limit"))
                        user.setMinimumVideoResolutionPixelLimit(config_items.getInt("minimum_video_resolution_pixel_limit"));
                    else
                        user.setMinimumVideoResolutionPixelLimit(231026);



                    // This falls back to 180 when the key is absent or null; the key name gives
                    // the unit as seconds.
                    if(config_items.has("minimum_video_duration_limit_second") && !config_items.isNull("minimum_video_duration_limit_second"))
                        user.setMinimumVideoDurationLimitSecond(config_items.getInt("minimum_video_duration_limit_second"));
                    else
                        user.setMinimumVideoDurationLimitSecond(180);



                    if(config_items.has("show_employee_attendance") && !config_items.isNull("show_employee_attendance")){
                        JSONArray jsonArrayEmpAttendance = config_items.getJSONArray("show_employee_attendance");
                        for (int i = 0; i < jsonArrayEmpAttendance.length(); i++) {
                            // A match only ever sets true. No match, or an empty array, leaves the
                            // User's existing value, as do the other employee-type array loops
                            // below.
                            if(user.getEmployeeType().equalsIgnoreCase(jsonArrayEmpAttendance.get(i).toString()))
                                user.setShowEmployeeAttendanceBtn(true);
                        }
                    } else {
                        user.setShowEmployeeAttendanceBtn(false);
                    }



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


                    if(config_items.has("audio_privellage_message") && !config_items.isNull("audio_privellage_message"))
                        user.setAudioConfigMessage(config_items.getString("audio_privellage_message"));
                    else user.setAudioConfigMessage("");



                    if(config_items.has("student_promotion") && !config_items.isNull("student_promotion")) {
                        // The boolean is stored as the string "SHOW" or "HIDE". An absent or null
                        // key gives "HIDE".
                        if(config_items.optBoolean("student_promotion",false))
                            user.setStudentPromotionStatus("SHOW");
                        else user.setStudentPromotionStatus("HIDE");
                    } else user.setStudentPromotionStatus("HIDE");


                    // The boolean is stored as the string "Yes" or "No". optBoolean also accepts
                    // the strings "true" and "false", and any other value reads as false.
                    if(config_items.has("new_offline_fee_collection")) {
                        if(config_items.optBoolean("new_offline_fee_collection",false)){
                            user.setOfflineFeeCollectionStatus("Yes");
                        } else if(!config_items.optBoolean("new_offline_fee_collection",false))
                            user.setOfflineFeeCollectionStatus("No");
                    } else {
                        user.setOfflineFeeCollectionStatus("No");
                    }



                    if(config_items.has("notice_compose"))
                        user.setCanComposeNotice(config_items.optBoolean("notice_compose",false));
                    else user.setCanComposeNotice(false);


                    if(config_items.has("continuous_evaluation_enable"))
                        user.setEnableContinuousEvaluation(config_items.optBoolean("continuous_evaluation_enable",false));
                    else user.setEnableContinuousEvaluation(false);


                    if(config_items.has("enable_create_group"))
                        user.setGroupCreationEnabled(config_items.optBoolean("enable_create_group",false));
                    else user.setGroupCreationEnabled(false);

                    // With no else branch, an absent key leaves the User's default rather than
                    // forcing false. The same holds for show_multiple_bus, show_arrival_pickup,
                    // show_achievements, enable_compose_message and the fee flags below.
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


                    if(config_items.has("enable_emergency_msg") && !config_items.isNull("enable_emergency_msg")){
                        JSONArray enable_emergency_msg_Array = config_items.getJSONArray("enable_emergency_msg");
                        for (int i = 0; i < enable_emergency_msg_Array.length(); i++) {
                            if(user.getEmployeeType().equalsIgnoreCase(enable_emergency_msg_Array.get(i).toString()))
                                user.setEmergencyMsgEnabled(true);
                        }
                    } else user.setEmergencyMsgEnabled(false);

                    if(config_items.has("enable_compose_message"))
                        user.setCanComposeMessage(config_items.optBoolean("enable_compose_message", false));


                    if(config_items.has("show_employee_profile_button") && !config_items.isNull("show_employee_profile_button")){
                        JSONArray show_employee_profile_button = config_items.getJSONArray("show_employee_profile_button");
                        for (int i = 0; i < show_employee_profile_button.length(); i++) {
                            if(user.getEmployeeType().equalsIgnoreCase(show_employee_profile_button.get(i).toString()))
                                user.setShowEmployeeProfile(true);
                        }
                    }


                    if(config_items.has("show_achievement_added_by") && !config_items.isNull("show_achievement_added_by")){
                        JSONArray show_achvmnt_added_nameArray = config_items.getJSONArray("show_achievement_added_by");
                        for (int i = 0; i < show_achvmnt_added_nameArray.length(); i++) {
                            // This compares the role, not the employee type. Inside this branch
                            // the role is always "Employee".
                            if(user.getUserRole().equalsIgnoreCase(show_achvmnt_added_nameArray.get(i).toString()))
                                user.setShowAchvmntAddedName(true);
                        }
                    }

                    if(config_items.has("new_fee_management_app") && !config_items.isNull("new_fee_management_app"))
                        user.setNewFeeManagement(config_items.optBoolean("new_fee_management_app", false));



                    if(config_items.has("individual_offline_fee_collection_app") && !config_items.isNull("individual_offline_fee_collection_app"))
                        user.setPartialFeeCollection(config_items.optBoolean("individual_offline_fee_collection_app", false));


                    if (config_items.has("allow_exam_creation_for_employee") && !config_items.isNull("allow_exam_creation_for_employee")) {
                        JSONArray allow_exam_creation_for_employeeArray = config_items.getJSONArray("allow_exam_creation_for_employee");
                        for (int i = 0; i < allow_exam_creation_for_employeeArray.length(); i++) {
                            if (user.getEmployeeType().equalsIgnoreCase(allow_exam_creation_for_employeeArray.get(i).toString()))
                                user.setExamCreationEnabled(true);
                        }
                    }



                    // An absent bus_obj also counts as null here, so no Bus is attached. The route
                    // comes from the key "root".
                    if(!json_user.isNull("bus_obj")) {
                        JSONObject json_bus = json_user.getJSONObject("bus_obj");
                        Bus bus = new Bus();
                        bus.setBusId(json_bus.getInt("id"));
                        bus.setBusName(json_bus.getString("bus_name"));
                        bus.setBusRegNo(json_bus.getString("reg_no"));
                        bus.setBusRoute(json_bus.getString("root"));
                        user.setBus(bus);
                    }

                    if(config_items.has("enable_sms_balance")){
                        user.setEnableSMSBalance(config_items.optBoolean("enable_sms_balance",false));
                    }
                    if(config_items.has("sms_rate")){
                        // getString turns a numeric rate into its text form, for example 0.25
                        // becomes "0.25".
                        user.setSMSRate(config_items.getString("sms_rate"));
                    }
                    if(config_items.has("show_consumed_sms_cost")){
                        user.setShowConsumedSMSCost(config_items.optBoolean("show_consumed_sms_cost",false));
                    }

                    if(config_items.has("enable_take_attendance_for_principal_and_admin"))
                        user.setEnableTakeAttendanceForPrincipleAndAdmin(config_items.optBoolean("enable_take_attendance_for_principal_and_admin",false));
                    else user.setEnableTakeAttendanceForPrincipleAndAdmin(false);

                    if(config_items.has("hide_offline_fee_collection_for_teacher"))
                        user.setHideOfflineFeeCollectionForTeacher(config_items.optBoolean("hide_offline_fee_collection_for_teacher",false));
                    else user.setHideOfflineFeeCollectionForTeacher(false);

                    if(config_items.has("approving_authority") && !config_items.isNull("approving_authority")){
                        user.setEmployeeLeaveApproveAuthority(config_items.getString("approving_authority"));
                    } else {
                        // An explicit null clears any earlier value when the key is absent or
                        // null. The viewing authority below follows the same rule.
                        user.setEmployeeLeaveApproveAuthority(null);
                    }

                    if(config_items.has("viewing_authority") && !config_items.isNull("viewing_authority")){
                        user.setEmployeeLeaveViewAuthority(config_items.getString("viewing_authority"));
                    } else {
                        user.setEmployeeLeaveViewAuthority(null);
                    }

                    if (config_items.has("disable_online_class") && !config_items.isNull("disable_online_class")) {
                        // Without a default, optBoolean yields false for a value that is not a
                        // boolean.
                        user.setOnlineClassDisabled(config_items.optBoolean("disable_online_class"));
                    }

                    if (config_items.has("hide_home_buttons_for_employee") && !config_items.isNull("hide_home_buttons_for_employee")) {
                        JSONArray disableMessageComposingForLeaveRelatedUsers = config_items.getJSONArray("hide_home_buttons_for_employee");
                        for (int i = 0; i < disableMessageComposingForLeaveRelatedUsers.length(); i++) {
                            if (user.getEmployeeType().equalsIgnoreCase(disableMessageComposingForLeaveRelatedUsers.get(i).toString()))
                                user.setHideHomeButtonsForEmployee(true);
                        }
                    }



                } else if (json_user.getString("role").equals("CorporateManager")) {
                    // corporate_id, corporate_name and school_list are all required. If any is
                    // missing, the attachment flags and school list are never set.
                    user.setCorporateId(json_user.getInt("corporate_id"));
                    user.setCorporateName(json_user.getString("corporate_name"));
                    JSONArray jsonArray = json_user.getJSONArray("school_list");


                    // Corporate attachment flags are read from the user object with camelCase
                    // keys, not from config_items.
                    if(json_user.has("audioAttachmentEnabled"))
                        user.setAudioAttachmentEnabled(json_user.optBoolean("audioAttachmentEnabled", false));
                    else
                        user.setAudioAttachmentEnabled(false);

                    if(json_user.has("videoAttachmentEnabled"))
                        user.setVideoAttachmentEnabled(json_user.optBoolean("videoAttachmentEnabled", false));
                    else
                        user.setVideoAttachmentEnabled(false);



                    // The list is built in full before it is stored. A bad entry aborts the loop
                    // and leaves schools unset, and an empty school_list gives an empty list.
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
            // This catches every exception, not only JSONException, so a failure anywhere in the
            // Employee block silently drops all later settings.
            Log.e("Exception", "Exception in getUserObject", e);
        }
        return user;
    }

}
