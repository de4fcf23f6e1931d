package com.pelroria.util;

import com.pelroria.main.BuildConfig;

/**
 * Constants shared across the app: user roles and employee types as the server sends them,
 * SharedPreferences keys, fragment tags, request headers and codes, and server status strings.
 * Role, employee type, status and feed type values are compared with server fields, mostly with
 * equals, so their case matters. The SharedPreferences keys must not equal a literal key that the
 * same preference file stores with another type, or reading it throws ClassCastException.
 * ACHIEVEMENT_STATE and IS_OLD_BUS_TRACKING are the only members changed at run time.
 */
public class ParentEyeConstant {

    // User roles, as in the server's data.user.role and the CURRENT_USER_TYPE preference.
    public static final String GUARDIAN = "Guardian";
    public static final String EMPLOYEE = "Employee";
    public static final String CORPORATEMANAGER = "CorporateManager";

    // Employee types, as in the server's employee_type and the "employeeType" preference.
    public static final String EMPLOYEE_TYPE_PRINCIPAL = "Principal";
    public static final String EMPLOYEE_TYPE_COORDINATOR = "Coordinator";
    public static final String EMPLOYEE_TYPE_SCHOOLADMINISTRATOR = "SchoolAdministrator";
    public static final String EMPLOYEE_TYPE_MANAGER = "Manager";

    /**
     * Employee types that may view homework but not compose it. Membership is tested with
     * Arrays.asList(...).contains, which is case-sensitive.
     */
    public static final String[] HOMEWORK_VIEWONLY_GROUP = {EMPLOYEE_TYPE_MANAGER};
    /**
     * Employee types offered the "For All" / "For Staff" choice when composing a notice.
     */
    public static final String[] COMPOSE_NOTICE_WITH_ALLBUTTON_GROUP = {EMPLOYEE_TYPE_PRINCIPAL,
            EMPLOYEE_TYPE_MANAGER, EMPLOYEE_TYPE_COORDINATOR, EMPLOYEE_TYPE_SCHOOLADMINISTRATOR};
    /**
     * Employee types that a student leave notification takes to the attendance screen.
     */
    public static final String[] TAKE_ATTENDANCE_GROUP = {"Teacher", EMPLOYEE_TYPE_PRINCIPAL,
            EMPLOYEE_TYPE_COORDINATOR, EMPLOYEE_TYPE_SCHOOLADMINISTRATOR};
    /**
     * Employee types shown their own timetable with the activity panel.
     */
    public static final String[] TIMETABLE_ACTIVITIES_OPTION_GROUP = {"Teacher"};
    /**
     * Employee types shown timetables with substitution. A type in both this group and
     * TIMETABLE_ACTIVITIES_OPTION_GROUP gets the activities view, which is tested first.
     */
    public static final String[] TIMETABLE_SHIFTING_OPTION_GROUP = {EMPLOYEE_TYPE_PRINCIPAL,
            EMPLOYEE_TYPE_MANAGER, EMPLOYEE_TYPE_COORDINATOR, EMPLOYEE_TYPE_SCHOOLADMINISTRATOR};

    // Fragment tags, also passed as the "fragmentName" extra. None may equal "toProfile".
    public static final String HOME_FRAGMENT = "homeFragment";
    public static final String DIARY_FRAGMENT = "diaryFragment";
    public static final String NOTIFICATION_FRAGMENT = "notificationFragment";
    public static final String MESSAGE_FRAGMENT = "messageFragment";
    public static final String HOMEWORK_FRAGMENT = "homeworkFragment";
    public static final String LEAVE_FORM_FRAGMENT = "leaveFormFragment";

    // Intent extra key.
    public static final String CURRENT_USER_ID = "currentUserId";

    // Keys of the "user_preference_1" preferences.
    public static final String CURRENT_USER_TYPE = "currentUserType";
    /**
     * Must stay "employeeType": login code stores the employee type under that literal key.
     */
    public static final String CURRENT_EMPLOYEE_TYPE = "employeeType";
    public static final String EMPLOYEE_ID = "currentEmployeeId";
    public static final String SCHOOL_ID = "currentSchoolId";
    public static final String SELECTED_SCHOOL_ID = "selectedSchoolId";
    public static final String SELECTED_STUDENT_SCHOOL_ID = "selectedStudentSchoolId";
    /**
     * Also used as a key of the "supportPreferences" preferences.
     */
    public static final String SUPPORT_NUMBER = "supportNumber";
    public static final String BADGE_COUNT_IN_LAUNCHER = "badgeCountInLauncher";
    public static final String AUDIO_CONFIG_MESSAGE = "audioConfigMessage";
    public static final String CAN_COMPOSE_MESSAGE = "canComposeMessage";
    public static final String CAN_COMPOSE_NOTICE = "canComposeNotice";
    public static final String DISABLE_NOTICE_COMPOSE_FOR_EMPLOYEE = "disableNoticeComposeForEmployee";
    public static final String DISABLE_ONLINE_CLASS = "disableOnlineClass";
    public static final String EMPLOYEE_LEAVE_APPROVE_AUTHORITY = "employeeLeaveApproveAuthority";
    public static final String EMPLOYEE_LEAVE_VIEW_AUTHORITY = "employeeLeaveViewAuthority";
    public static final String ENABLE_APP_LOGGING = "enableAppLogging";
    public static final String ENABLE_CONTACT_LIST_FOR_PARENTS = "enableContactListForParents";
    public static final String ENABLE_SMS_BALANCE = "enableSmsBalance";
    public static final String ENABLE_TAKE_ATTENDANCE_FOR_PRINCIPAL_AND_ADMIN = "enableTakeAttendanceForPrincipalAndAdmin";
    public static final String EXAM_CREATION_FOR_EMPLOYEE = "examCreationForEmployee";
    public static final String HIDE_HOME_BUTTONS_FOR_EMPLOYEE = "hideHomeButtonsForEmployee";
    public static final String HIDE_OFFLINE_FEE_COLLECTION_FOR_TEACHER = "hideOfflineFeeCollectionForTeacher";
    public static final String INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP = "individualOfflineFeeCollectionApp";
    public static final String IS_EMERGENCY_MESSAGE_ENABLED = "isEmergencyMessageEnabled";
    public static final String IS_ENABLE_CONTINUOUS_EVALUATION = "isEnableContinuousEvaluation";
    public static final String IS_FEE_DUE_LIST_ENABLED = "isFeeDueListEnabled";
    public static final String IS_MESSAGE_COMPOSE_SEARCH_ENABLED = "isMessageComposeSearchEnabled";
    public static final String IS_VIDEO_ATTACHMENT_ENABLED = "isVideoAttachmentEnabled";
    public static final String IS_VOICE_ATTACHMENT_ENABLED = "isVoiceAttachmentEnabled";
    public static final String NEW_FEE_MANAGEMENT_APP = "newFeeManagementApp";
    public static final String OFFLINE_FEE_COLLECTION = "offlineFeeCollection";
    public static final String SHOW_ACHIEVEMENT_ADDED_NAME = "showAchievementAddedName";
    public static final String SHOW_CONSUMED_SMS_COST = "showConsumedSmsCost";
    public static final String SHOW_EMPLOYEE_PROFILE = "showEmployeeProfile";
    public static final String SMS_RATE = "smsRate";
    public static final String STUDENT_PROMOTION_STATUS = "studentPromotionStatus";
    public static final String UPCOMING_EVENT_API_CALL_INTERVAL = "upcomingEventApiCallInterval";

    // Keys of the "push_notification_preference" preferences.
    /**
     * Seconds between repeated alerts of an unread notification.
     */
    public static final String ALERT_INTERVAL = "alertInterval";
    public static final String REGULAR_REMINDER_TIME = "regularReminderTime";
    public static final String FIRST_ORDER_FREQUENCY = "firstOrderFrequency";
    public static final String SECOND_ORDER_FREQUENCY = "secondOrderFrequency";
    public static final String THIRD_ORDER_FREQUENCY = "thirdOrderFrequency";
    public static final String IS_PUSHNOTIFICATION_CONFIG_ENABLED = "isPushNotificationConfigEnabled";
    public static final String IS_PUSH_NOTIFIED = "isPushNotified";

    // Key of the "version_preference_1" preferences.
    public static final String IS_USERS_FIRST_OPEN = "isUsersFirstOpen";

    // Key of the "helper_screen_preference" preferences.
    public static final String IS_SHOWN_COMPOSE_MESSAGE_HELP_INFO = "isShownComposeMessageHelpInfo";

    /**
     * Notification ids of the daily reminders. They lie outside 0 to 20, the ids push
     * notifications cycle through, and differ from 0, which the progress card download uses.
     */
    public static final int DAILY_NOTIFICATION_ID = 100;
    public static final int FIXED_DAILY_NOTIFICATION_ID = 101;
    /**
     * PendingIntent request codes of the two alarm receivers.
     */
    public static final int ALARM_BROAD_CAST_REQUEST_CODE = 200;
    public static final int DAILY_REPEATING_BROAD_CAST_REQUEST_CODE = 201;
    /**
     * HTTP status of a request whose token has expired or is invalid. ParentEyeDataProvider then
     * logs in again and repeats the request.
     */
    public static final int INVALID_TOKEN_STATUS_CODE = 401;

    /**
     * Header put on every request. It must not be Content-Type: Volley keeps a Content-Type given
     * in the headers, which would mislabel the form and JSON bodies.
     */
    public static final String REQUEST_HEADER_KEY = "Accept";
    public static final String REQUEST_HEADER_VALUE = "application/json";
    /**
     * Header that carries the login token, as stored by CommonService.setUserAuthKey.
     */
    public static final String REQUEST_HEADER_AUTH_KEY = "Authorization";

    public static final String CURRENT_APP_VERSION = BuildConfig.VERSION_NAME;
    /**
     * Version of the fee payment flow this build implements. When the server reports another
     * version along with an update message, the fee screens ask for an app update.
     */
    public static final String CURRENT_FEE_PAYMENT_VERSION_NUMBER = "1";
    /**
     * Fallback when the server gave no support e-mail.
     */
    public static final String DEFAULT_EMAIL = "support@pelroria.example";

    /**
     * Markers carried in EvaluationActivitySubject.type from a push notification, named after the
     * push types "Class_test" and "Mark_entry".
     */
    public static final String CLASS_TEST = "Class_test";
    public static final String MARK_ENTRY = "Mark_entry";

    // Feed entry types, as in the server's feed type; QUIZ and SURVEY are also shown as titles.
    public static final String FEED_TYPE_ARTICLE = "Article";
    public static final String FEED_TYPE_GREETINGS = "Greetings";
    public static final String FEED_TYPE_QUIZ = "Quiz";
    public static final String FEED_TYPE_SURVEY = "Survey";

    /**
     * Leave status of a day with no leave request; the same server value is compared as a literal
     * elsewhere.
     */
    public static final String LEAVE_NOT_SUBMITTED = "Not Submitted";
    /**
     * Transport type of a student who does not use the school bus (the other type is
     * "SchoolBus").
     */
    public static final String SELF_CONVEYANCE = "SelfConveyance";
    public static final String STUDENT_RESULT_STATUS_PASSED = "Passed";
    public static final String STUDENT_RESULT_STATUS_FAILED = "Failed";

    // Payment outcomes posted to the server after a fee or utility payment.
    public static final String PAYMENT_SUCCESS = "Success";
    public static final String PAYMENT_FAILED = "Failed";
    public static final String PAYMENT_FAILED_UNKNOWN = "Unknown";

    /**
     * App names of the builds of this code, compared with R.string.app_name to pick icons and
     * features. PARENTEYE_APP_NAME is this build's app_name.
     */
    public static final String PARENTEYE_APP_NAME = "Pelroria School";
    public static final String EXCEL_APP_NAME = "Pelroria School B";
    public static final String IPS_POONOOR_APP_NAME = "Pelroria School C";
    public static final String PEEVEES_APP_NAME = "Pelroria School D";
    public static final String RAJAH_APP_NAME = "Pelroria School E";
    public static final String SREEMAHARSHI_APP_NAME = "Pelroria School F";
    public static final String TIME_DIARY_APP_NAME = "Pelroria School G";
    public static final String VIDYACOUNCIL_APP_NAME = "Pelroria School H";

    /**
     * Labels of the other result screens a result screen can switch to. CommonService
     * .setFloatinButtonToFlaotingMenu turns each label into a button for its screen.
     */
    public static final String[] RESULT_TYPES_FOR_SWITCHING_FOR_Graph = {"Class Test", "Progress Card", "Nutshell"};
    public static final String[] RESULT_TYPES_FOR_SWITCHING_FOR_NUTSHELL = {"Class Test", "Progress Card", "Graph"};
    public static final String[] RESULT_TYPES_FOR_SWITCHING_FOR_PROGRESSCARD = {"Class Test", "Nutshell", "Graph"};

    /**
     * Which kind of achievement is being added, "Employee" or "Student"; set by the add screens
     * and read while building the request.
     */
    public static String ACHIEVEMENT_STATE = "";
    /**
     * "True" until a location response with a "boarding" key sets it to "False".
     */
    public static String IS_OLD_BUS_TRACKING = "True";

    /**
     * Shape ParentEyeImageView gives an image.
     */
    public enum SHAPES {
        CIRCLE, SQUARE
    }

    /**
     * Payment gateways. Their names are compared ignoring case with the term's payment gateway.
     */
    public enum PAYMENT_GATEWAY {
        ATOM, HDFC, PAYSTACK
    }

    public enum PAYMENT_METHODS {
        CARDPAYMENT, NETBANKING
    }

    /**
     * Names are posted as the user's network status.
     */
    public enum NETWORK_STATUS {
        ONLINE, OFFLINE
    }
}
