/*
 * Routes a tapped push notification to the screen it concerns. onCreate reads the session's user
 * type and role id from user_preference_1 and drops the notification from the stored pending list.
 * It then passes the notification to redirectNotification, which branches on the type string.
 * Depending on the type, either the role id or the user type decides whether the screen opens at
 * once. When the notification belongs to the other role and canSwitch is set, switchToParent or
 * switchToEmployee asks the server for that role, rewrites the stored session and starts the
 * screen from the response callback. The fields studentId, notification, userType and intent are
 * shared between the branch logic and those later callbacks.
 */
package com.pelroria.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Employee;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.ExternalNotification;
import com.pelroria.entity.Fee;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Notification;
import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.entity.Quote;
import com.pelroria.entity.Student;
import com.pelroria.entity.StudentLeave;
import com.pelroria.entity.TimeTable;
import com.pelroria.entity.User;
import com.pelroria.main.ClassTestListing;
import com.pelroria.main.EmployeeAttendanceActivity;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.FeePaymentHome;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.HomeworkDetailsActivity;
import com.pelroria.main.MessageDetailsActivity;
import com.pelroria.main.NoticeDetailsActivity;
import com.pelroria.main.OfflinePromptActivity;
import com.pelroria.main.ParentEyeFeedDetailsActivity;
import com.pelroria.main.ParentEyeMainActivity;
import com.pelroria.main.ProgressCardActivity;
import com.pelroria.main.R;
import com.pelroria.main.StudentAlert;
import com.pelroria.main.StudentProfileActivity;
import com.pelroria.main.TeacherAttendanceActivity;
import com.pelroria.service.CommonService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An activity whose onCreate acts on the incoming notification extra and starts the matching
 * screen, either directly or once a role-switch request returns. Its own action bar is only
 * recoloured and given an empty title.
 */
public class PushNotificationDirector extends ParentEyeMainActivity {
    /**
     * Handle on user_preference_1, the file that a role switch clears and rewrites. The routing
     * reads canSwitch, employeeType and the session values from it.
     */
    SharedPreferences userPreferences;
    int userId;
    /**
     * Current role name as stored under CURRENT_USER_TYPE, compared with "Guardian" or "Employee".
     * When nothing is stored it is empty, which takes the else side of every role test. A
     * successful switch callback overwrites it with the new role.
     */
    String userType;
    /**
     * Student the notification concerns. It is set at the start of each redirect and read again
     * later by the switch callbacks, so both paths select the same student.
     */
    int studentId;
    /**
     * Role id of the signed-in session, 0 when absent. It is compared with the notification's own
     * role id to choose between opening directly and switching roles.
     */
    int userRoleId;
    Boolean test;
    /**
     * Reassigned by every branch and by the switch callbacks before each startActivity call, so it
     * only ever holds the intent built last.
     */
    Intent intent;
    /**
     * Set only when the launching intent carries a notification extra. The consolidated and fee
     * branches of the switch callbacks read this field rather than their object argument.
     */
    Notification notification;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session values are loaded before anything else because redirectNotification, called
        // below, depends on userType and userRoleId.
        userPreferences =  getApplicationContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userId=userPreferences.getInt("id",0);
        userType=userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        userRoleId=userPreferences.getInt("current_userrole_id_1",0);

        // Without a notification extra no routing happens, and only the action bar styling and the
        // network check below run.
        if(getIntent().hasExtra("notification")){
            notification = (Notification)getIntent().getSerializableExtra("notification");

            // Refers to the same preference file as the field. notificationArray holds a JSON list
            // of notifications still pending in the app.
            SharedPreferences userPreferences = getApplicationContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // The TypeToken lets Gson rebuild a list of Notification objects rather than a list of
            // generic maps.
            ArrayList<Notification> notificationsArray = gson.fromJson(userPreferences.getString("notificationArray", ""), new TypeToken<ArrayList<Notification>>() {
            }.getType());

            // When the stored list is absent or empty, nothing is written back.
            if(notificationsArray!=null && notificationsArray.size()>=1) {
                for (int i = 0; i < notificationsArray.size(); i++) {
                    if (notificationsArray.get(i).getNotificationId() == notification.getNotificationId()) {
                        // Decrementing after the removal makes the loop test the same index again,
                        // which now holds the next element. Example with ids [5, 5, 7] and target
                        // 5: index 0 is removed, i returns to 0, the second 5 is removed, and only
                        // 7 is kept.
                        notificationsArray.remove(i--);
                    }
                }
                SharedPreferences.Editor editor = userPreferences.edit();
                editor.putString("notificationArray", gson.toJson(notificationsArray));
                // commit writes synchronously, so the pruned list is stored before routing starts.
                editor.commit();
            }
        }

        // Routing runs before the action bar is styled and before the network check. A target
        // screen or a switch request is therefore already under way when those steps run.
        if(notification != null){
            // The application context is only used to build intents and to reach preferences and
            // the data provider. Every screen is started through this activity's own
            // startActivity.
            redirectNotification(notification, PushNotificationDirector.this.getApplicationContext());
        }
        // The action bar is recoloured and its title cleared even when a redirect has already
        // started another screen.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mainBg)));
        getSupportActionBar().setTitle("");

        CommonService commonService = new CommonService();
        // When the network check fails, the offline prompt is started in addition to whatever the
        // routing above has launched.
        if(!commonService.isNetworkAvailableorNot(getApplicationContext())) {
            startActivity(new Intent(getApplicationContext(), OfflinePromptActivity.class));
        }

    }

    /**
     * Dispatches on notification.getType() with exact, case-sensitive string matches; an unknown
     * type starts nothing. Each branch opens its screen for the current session, switches roles
     * when canSwitch is true, or does nothing, leaving this activity showing. Intents flagged
     * CLEAR_TASK with NEW_TASK start the target as the root of a fresh task, so back does not
     * return here. A null type throws at the first equals call.
     */
    public void redirectNotification(Notification notification, Context context){
        JSONUtil jsonUtil = new JSONUtil();
        // Stored in the field so the switch callbacks, which run later, look up the same student.
        studentId = notification.getStudentId();
        // Notice compares the session's role id with the notification's. On a match both inner
        // branches build the same intent, so the notice screen opens whatever the user type is.
        if(notification.getType().equals("Notice")){
            Notice notice = (Notice)notification.getNotice();
            if(userRoleId == notification.getUserRoleId()) {
                if (userType.equals("Guardian")) {
                    intent = new Intent(context, NoticeDetailsActivity.class);
                    intent.putExtra("notice", notice);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);

                } else {
                    intent = new Intent(context, NoticeDetailsActivity.class);
                    intent.putExtra("notice", notice);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);

                }
            } else {
                // On a role mismatch a guardian switches to employee and any other user type to
                // guardian. Without canSwitch nothing is opened.
                if(userPreferences.getBoolean("canSwitch",false)) {
                    if (userType.equals("Guardian")) {
                        switchToEmployee(context, notice);
                    } else {
                        switchToParent(context, notice);
                    }
                }
            }

        }
        else if(notification.getType().equals("Diary")){
            Diary diary = (Diary)notification.getDiary();

            // Diaries open only in the guardian view, and an employee session is switched to
            // guardian first.
            if(userType.equals("Guardian")){
                // The student must be among those stored for this session. instanceof is false for
                // a null result, so an unknown student id opens nothing.
                if( jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student){
                    SharedPreferences.Editor editor = userPreferences.edit();
                    // The selected student is persisted before the screen opens, so
                    // GuardianMainActivity starts with this student stored as
                    // selected_student_id_1.
                    editor.putInt("selected_student_id_1", studentId);
                    editor.commit();

                    // The read-status update is sent asynchronously and not awaited. The screen
                    // opens whether or not the update succeeds.
                    updateDiaryToRead(context, diary.getStudentDiaryId());

                    intent = new Intent(context, GuardianMainActivity.class);
                    intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                    // expandThisDiary carries the diary's own id, while the read update above uses
                    // the separate student diary id.
                    intent.putExtra("expandThisDiary", diary.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                }
            }else {
                if(userPreferences.getBoolean("canSwitch",false)){
                    switchToParent(context, diary);
                }
            }

        }
        else if(notification.getType().equals("Message")){
            Message message = (Message) notification.getMessage();
            // Same role-id rule as Notice. Both user types get the same message detail intent,
            // tagged readViaPush.
            if(userRoleId == notification.getUserRoleId()) {
                if (userType.equals("Guardian")) {
                    intent = new Intent(context, MessageDetailsActivity.class);
                    intent.putExtra("selectedMessage", message);
                    intent.putExtra("readvia", "readViaPush");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                } else {
                    intent = new Intent(context, MessageDetailsActivity.class);
                    intent.putExtra("selectedMessage", message);
                    intent.putExtra("readvia", "readViaPush");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                }
            } else {
                // A mismatch switches to the other role only when canSwitch is set; the switched
                // side opens the same message screen.
                if(userPreferences.getBoolean("canSwitch",false)) {
                    if (userType.equals("Guardian")) {
                        switchToEmployee(context, message);
                    } else {
                        switchToParent(context, message);
                    }
                }
            }


        }
        else if(notification.getType().equals("Homework")){
            Homework homework = (Homework)notification.getHomework();

            // Homework follows the diary rule: guardian only, with the student checked and saved
            // first, but no read update is sent.
            if(userType.equals("Guardian")) {
                if (jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student) {
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putInt("selected_student_id_1", studentId);
                    editor.commit();

                    intent = new Intent(context, HomeworkDetailsActivity.class);
                    intent.putExtra("homework", homework);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                }
            }else {
                if(userPreferences.getBoolean("canSwitch",false)){
                    // The guardian-side switch adds a from extra of pushNotification that this
                    // direct path does not set.
                    switchToParent(context, homework);
                }
            }

        }
        else if(notification.getType().equals("StudentLeaveRecord")){

            StudentLeave  studentLeave = (StudentLeave)notification.getStudentLeave();

            if(userType.equals("Guardian")) {

                // The Student found here is passed whole to the profile screen, with needsWhat set
                // to studentLeave.
                Student student = jsonUtil.getSelectedStudentFromJSON(context, studentId);

                if (student instanceof Student) {

                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putInt("selected_student_id_1", studentId);
                    editor.commit();

                    intent = new Intent(context, StudentProfileActivity.class);
                    intent.putExtra("studentFromSpinner", student);
                    intent.putExtra("needsWhat", "studentLeave");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                }
            }else {
                if(userPreferences.getBoolean("canSwitch",false)){
                    switchToParent(context, studentLeave);
                }
            }

        }
        else if(notification.getType().equals("StudentLeaveSubmit")){
            // Leave submissions are for staff. An employee session handles them directly, and any
            // other session switches to employee.
            StudentLeave  studentLeave = (StudentLeave)notification.getStudentLeave();

            if(userType.equals("Employee")) {
                String employeeType = userPreferences.getString("employeeType", "");

                // TAKE_ATTENDANCE_GROUP lists the employee types that get the attendance screen
                // for the leave's class and date. Other types get the employee home.
                List takeAttendanceGroup = Arrays.asList(ParentEyeConstant.TAKE_ATTENDANCE_GROUP);

                if(takeAttendanceGroup.contains(employeeType)){
                    intent = new Intent(context, TeacherAttendanceActivity.class);
                    intent.putExtra("schoolClassId", studentLeave.getClassId());
                    intent.putExtra("date", studentLeave.getDate());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else {
                    // This intent gets no task flags, so the employee home is placed on the
                    // current task above this activity.
                    intent = new Intent(context, EmployeeMainActivity.class);
                }
                this.startActivity(intent);

            }else {
                if(userPreferences.getBoolean("canSwitch",false)){
                    // After the switch, the employee side opens the attendance screen for the
                    // leave without checking the employee type.
                    switchToEmployee(context, studentLeave);
                }
            }

        }
        else if(notification.getType().equals("FeeReminder")){

            if(userType.equals("Guardian")) {
                // The fee screen receives the stored Student for the notification's student id. A
                // null lookup opens nothing.
                Student student = jsonUtil.getSelectedStudentFromJSON(context,notification.getStudentId());

                if (student != null) {
                    intent = new Intent(context, FeePaymentHome.class);
                    intent.putExtra("studentFromSpinner", student);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                }
            }else {
                if(userPreferences.getBoolean("canSwitch",false)){
                    Fee fee = (Fee) notification.getFee();
                    // The student id is copied onto the Fee as a string before switching. The
                    // guardian-side fee branch still looks the student up through the notification
                    // field.
                    fee.setStudentId(String.valueOf(notification.getStudentId()));
                    switchToParent(context, fee);
                }
            }


        }
        else if(notification.getType().equals("EmployeeAttendance")){

            Employee employee = (Employee)notification.getEmployeeAttendance();
            // A guardian session is switched to the employee role here only when canSwitch is set.
            if(userType.equals("Guardian")){
                if(userPreferences.getBoolean("canSwitch",false)) {
                    switchToEmployee(context, employee);
                }
            }else {
                // Non-guardian sessions open the attendance screen directly, with no role-id
                // comparison.
                intent = new Intent(context, EmployeeAttendanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
            }

        }
        else if(notification.getType().equals("ExternalNotification")){

            ExternalNotification externalNotification = (ExternalNotification)notification.getExternalNotification();
            if(userType.equals("Guardian")) {
                 // Student alerts open only after the notification's student is found and saved as
                 // the selected student. StudentAlert is given no extras, so that stored selection
                 // is the only student information passed along.
                 if( jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student){
                     SharedPreferences.Editor editor = userPreferences.edit();
                     editor.putInt("selected_student_id_1", studentId);
                     editor.commit();

                     intent = new Intent(context, StudentAlert.class);
                     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     this.startActivity(intent);
                 }
            }else {
                if(userPreferences.getBoolean("canSwitch",false)) {
                    // The guardian side of the switch also stores showStudentAlertBtn before
                    // opening StudentAlert.
                    switchToParent(context, externalNotification);
                }
            }


        }
        else if(notification.getType().equals("MessageSentError")){

            Message message = (Message)notification.getMessage();

            // Send failures open the main screen of the session's role on its message fragment.
            // The intent carries the failed message and isSendError set to true.
            if(userRoleId == notification.getUserRoleId()) {
                if (userType.equals("Guardian")) {

                    intent = new Intent(context, GuardianMainActivity.class);
                    intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                    intent.putExtra("message", message);
                    intent.putExtra("readvia", "readViaPush");
                    intent.putExtra("isSendError", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);

                } else {
                    intent = new Intent(context, EmployeeMainActivity.class);
                    intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                    intent.putExtra("message", message);
                    intent.putExtra("readvia", "readViaPush");
                    intent.putExtra("isSendError", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);

                }
            } else {
                if(userPreferences.getBoolean("canSwitch", false)) {
                    if (userType.equals("Guardian")) {
                        switchToEmployee(context, message);
                    } else {
                        switchToParent(context, message);
                    }
                }
            }

        }
        else if(notification.getType().equals("DiarySentError")){

            Diary diary = (Diary)notification.getDiary();
            // A matching role id opens the employee main screen on its diary fragment, whatever
            // userType holds.
            if(userRoleId == notification.getUserRoleId()) {


                intent = new Intent(context, EmployeeMainActivity.class);
                intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                intent.putExtra("diary", diary);
                intent.putExtra("readvia", "readViaPush");
                intent.putExtra("isSendError", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);

            } else {
                // On a mismatch only a guardian switches. Any other user type with a mismatched
                // role gets nothing.
                if(userPreferences.getBoolean("canSwitch", false)) {
                    if (userType.equals("Guardian")) {
                        switchToEmployee(context, diary);
                    }
                }
            }

        }

        else if(notification.getType().equals("consolidated")){

            // A consolidated notification opens the main screen of the current role when the role
            // ids match.
            if(userRoleId == notification.getUserRoleId()) {
                if (userType.equals("Guardian")) {
                    intent = new Intent(context, GuardianMainActivity.class);
                } else {
                    intent = new Intent(context, EmployeeMainActivity.class);
                }
                try {
                    // The first non-null of diary, homework, message and notice, in that order,
                    // picks the fragment. When all are null, no fragmentName extra is added.
                    if (notification.getDiary() instanceof  Diary) {
                        intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                    } else if (notification.getHomework() instanceof Homework) {
                        intent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                    } else if (notification.getMessage() instanceof Message) {
                        intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                    } else if (notification.getNotice() instanceof Notice) {
                        intent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);

            }else {
                if(userPreferences.getBoolean("canSwitch",false)) {
                    if (userType.equals("Guardian")) {
                        // The whole Notification is passed so the switch callback takes its
                        // Notification branch.
                        switchToEmployee(context, notification);
                    } else {
                        switchToParent(context, notification);
                    }
                }
            }
        }

        else if(notification.getType().equals("NotificationError")){

            // A bare Object matches none of the typed branches in the switch callbacks. It reaches
            // their final branch, which opens the new role's main screen with no extras.
            Object object = new Object();
            // A matching role opens the plain main screen of the current user type, with no
            // fragment or payload.
            if(userRoleId == notification.getUserRoleId()) {

            if (userType.equals("Guardian")) {

                intent = new Intent(context, GuardianMainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);

                } else {
                intent = new Intent(context, EmployeeMainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);

                }
            } else {
                if(userPreferences.getBoolean("canSwitch", false)){
                    if (userType.equals("Guardian")) {
                        switchToEmployee(context, object);
                    } else {
                        switchToParent(context, object);
                    }
                }
            }

        }

        else if(notification.getType().equals("dailyReminder")){

            Quote quote = (Quote)notification.getQuote();

            if(userType.equals("Guardian")) {

                // The quote is shown only after the notification's student is found and saved as
                // selected.
                if( jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student){
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putInt("selected_student_id_1", studentId);
                    editor.commit();

                    intent = new Intent(context, GuardianMainActivity.class);
                    intent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);

                    // When the notification number equals 301 the quote is left out. Any other
                    // number passes the quote to the home fragment.
                    if(notification.getNotificationNo()!=301) {
                        intent.putExtra("quote", quote);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                }
            }else {
                if(userPreferences.getBoolean("canSwitch",false)) {
                    // The switch path always attaches the quote, without this number check.
                    switchToParent(context, quote);
                }
            }

        }

        else if(notification.getType().equals("Article")){
            // Feed articles open only for guardians; other sessions switch to guardian first.
            ParentEyeFeed parentEyeFeed = (ParentEyeFeed)notification.getParenteyeFeed();

            if(userType.equals("Guardian")) {

                intent = new Intent(context, ParentEyeFeedDetailsActivity.class);
                // A fresh ParentEyeFeed carrying only id and type is sent, so the details screen
                // receives just those two fields of the pushed item.
                ParentEyeFeed parentEyeFeed1 = new ParentEyeFeed();
                parentEyeFeed1.setId(parentEyeFeed.getId());
                parentEyeFeed1.setType(parentEyeFeed.getType());
                intent.putExtra("parenteyefeed", parentEyeFeed1);
                intent.putExtra("intentFrom", "PushNotification");
                // No task flags are added here, so the details screen is stacked on this
                // activity's task.
                this.startActivity(intent);

            }else {
                if(userPreferences.getBoolean("canSwitch",false)) {
                    switchToParent(context, parentEyeFeed);
                }
            }

        }

        else if(notification.getType().equals("Greetings")){
            // Handled exactly like Article, including the two-field copy of the feed item.
            ParentEyeFeed parentEyeFeed = (ParentEyeFeed)notification.getParenteyeFeed();

            if(userType.equals("Guardian")) {

                intent = new Intent(context, ParentEyeFeedDetailsActivity.class);
                ParentEyeFeed parentEyeFeed1 = new ParentEyeFeed();
                parentEyeFeed1.setId(parentEyeFeed.getId());
                parentEyeFeed1.setType(parentEyeFeed.getType());
                intent.putExtra("parenteyefeed", parentEyeFeed1);
                intent.putExtra("intentFrom", "PushNotification");
                this.startActivity(intent);

            }else {
                if(userPreferences.getBoolean("canSwitch",false)) {
                    // This hands a ParentEyeFeed to switchToParent, which opens the feed item.
                    switchToParent(context, parentEyeFeed);
                }
            }



        }

        else if(notification.getType().equals("Class_test")){
            try {
                // This object carries only a type tag. The tag lets switchToParent tell a
                // class-test redirect from a mark-entry one.
                EvaluationActivitySubject evaluationActivitySubject = new EvaluationActivitySubject();
                evaluationActivitySubject.setType(ParentEyeConstant.CLASS_TEST);


                if (userType.equals("Guardian")) {

                    if (jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student) {

                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putInt("selected_student_id_1", studentId);
                        editor.commit();

                        // The class-test listing gets no extras and relies on the selected student
                        // saved just above.
                        intent = new Intent(context, ClassTestListing.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(intent);
                    }
                }else {
                    if(userPreferences.getBoolean("canSwitch",false)) {
                        switchToParent(context, evaluationActivitySubject);
                    }
                }
            }
            catch (Exception e){
                // Any exception in this branch is logged and not rethrown, so the activity stays
                // as it is.
                Log.e("Exception","class_test_notification",e);
            }
        }
        else if(notification.getType().equals("Exam_timetable")){
            try {

                // An empty TimeTable acts only as a marker that sends switchToParent to its exam
                // timetable branch.
                TimeTable timeTable = new TimeTable();

                if (userType.equals("Guardian")) {

                    Student student = jsonUtil.getSelectedStudentFromJSON(context, studentId);

                    if (student instanceof Student) {

                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putInt("selected_student_id_1", studentId);
                        editor.commit();

                        intent = new Intent(context, StudentProfileActivity.class);
                        intent.putExtra("studentFromSpinner", student);
                        // Opens the student profile with needsWhat set to examTimetable.
                        intent.putExtra("needsWhat", "examTimetable");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(intent);
                    }
                } else {
                    if(userPreferences.getBoolean("canSwitch",false)) {
                        switchToParent(context, timeTable);
                    }
                }
            }
            catch (Exception e){
                Log.e("Exception","exam_timetable_notification",e);
            }
        }
        else if(notification.getType().equals("Mark_entry")){
            try{

                EvaluationActivitySubject evaluationActivitySubject = new EvaluationActivitySubject();
                // Tagged MARK_ENTRY so that, after a switch, the progress card is opened rather
                // than the class-test listing.
                evaluationActivitySubject.setType(ParentEyeConstant.MARK_ENTRY);

                if (userType.equals("Guardian")) {

                    Student student = jsonUtil.getSelectedStudentFromJSON(context, studentId);

                    if (student instanceof Student) {

                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putInt("selected_student_id_1", studentId);
                        editor.commit();

                        intent = new Intent(context, ProgressCardActivity.class);
                        // ProgressCardActivity receives the student under the key Student.
                        intent.putExtra("Student", student);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(intent);
                    }
                }

                else {
                    if(userPreferences.getBoolean("canSwitch",false)) {
                        switchToParent(context, evaluationActivitySubject);
                    }
                }


            }
            catch (Exception e){
                Log.e("Exception","mark_entry_notification",e);
            }
        }
    }




    // Switches the session to the guardian role, then opens the screen for the given item
    public void switchToParent(final Context context,final Object object){

        final CommonService commonService = new CommonService();
        final SharedPreferences preferencesUser = context.getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);
        final SharedPreferences preferencesLogin = context.getSharedPreferences("login_preference_1",Context.MODE_PRIVATE);

        // The dialog is modal and cannot be cancelled. Every exit of onResponse and
        // onErrorResponse dismisses it, so the user waits for the server reply.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(PushNotificationDirector.this, "Please wait", "Switching user to Guardian...", true);
        ringProgressDialog.setCancelable(false);

        //Service log switching before
        JSONObject jsonObjectBeforeSwitching = new JSONObject();
        // The current auth token is logged before the switch. A failure while building the JSON is
        // swallowed, and whatever payload was built is logged.
        try {
            jsonObjectBeforeSwitching.put("jwt_token", commonService.getUserAuthKey(context));
        }
        catch (Exception e){}
        commonService.logService(context,"PushNotificationDirector - switchToParent - Before Switching",jsonObjectBeforeSwitching,true);

        // Built before the request is sent and invoked when the GET to the switch endpoint
        // completes.
        ParentEyeDataInterface parentEyeDataListener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // Snapshot of every key in user_preference_1, taken before the clear so that
                // restorePreferences can put the old session back.
                final Map<String, ?> previousData = preferencesUser.getAll();
                boolean saveUserResult = false;
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    // The whole user_preference_1 file is emptied before the new user is saved. If
                    // parsing or saving then fails, the earlier session is restored and nothing
                    // is opened.
                    preferencesUser.edit().clear().commit();
                    User user = jsonUtil.getUserObjectFromJSON(response);

                    // saveUserAssets writes the new user's data. A false result triggers the
                    // restore below, and a parsing exception above reaches the same restore
                    // through the catch.
                    saveUserResult = new SharedPreferenceUtil().saveUserAssets(user, response, context);
                    if (saveUserResult) {
                        SharedPreferences preferences = getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);
                        // Refreshes the userType field from the newly saved preferences, so later
                        // code sees the guardian role.
                        userType = preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");

                        //Service log switching after
                        JSONObject payloadAfterSwitching = new JSONObject();
                        try {
                            payloadAfterSwitching.put("jwt_token", commonService.getUserAuthKey(context));
                        }
                        catch (Exception e){}
                        commonService.logService(context,"PushNotificationDirector - switchToParent - After Switching",payloadAfterSwitching,true);


                    } else {
                        restorePreferences(preferencesUser, previousData);
                        Toast.makeText(context, "Error saving user data", Toast.LENGTH_SHORT).show();
                        ringProgressDialog.dismiss();
                        return;
                    }

                    // One editor shared by the branches below. Each writes selected_student_id_1
                    // onto the newly saved session.
                    final SharedPreferences.Editor editor = preferencesUser.edit();


                    // Dispatch on the runtime type of the item passed by redirectNotification.
                    // object instanceof Object is true for any non-null item, so that test must
                    // stay last. A null item matches nothing and opens no screen.
                    if(object instanceof Notice) {
                        final Notice notice = (Notice) object;
                        intent = new Intent(context, NoticeDetailsActivity.class);
                        intent.putExtra("notice", notice);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PushNotificationDirector.this.startActivity(intent);

                    }
                    else if(object instanceof Message) {
                        Message message = (Message) object;
                        intent = new Intent(context, MessageDetailsActivity.class);
                        intent.putExtra("selectedMessage", message);
                        intent.putExtra("readvia", "readViaPush");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PushNotificationDirector.this.startActivity(intent);
                    }
                    else if(object instanceof Diary){

                        // The lookup now runs against the new guardian session's stored students,
                        // using the studentId field set in redirectNotification.
                        if( jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student){

                            editor.putInt("selected_student_id_1", studentId);
                            editor.commit();

                            Diary diary = (Diary) object;
                            updateDiaryToRead(context, diary.getStudentDiaryId());

                            intent = new Intent(context, GuardianMainActivity.class);
                            intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                            intent.putExtra("expandThisDiary", diary.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);
                        }

                    }
                    else if(object instanceof Homework){

                        if( jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student) {
                            editor.putInt("selected_student_id_1", studentId);
                            editor.commit();

                            Homework homework = (Homework) object;

                            intent = new Intent(context, HomeworkDetailsActivity.class);
                            intent.putExtra("homework", homework);
                            // Unlike the direct homework path, this intent marks its origin with
                            // from set to pushNotification.
                            intent.putExtra("from", "pushNotification");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);

                        }
                    }
                    else if(object instanceof StudentLeave){

                        Student student = jsonUtil.getSelectedStudentFromJSON(context, studentId);

                        if (student instanceof Student) {

                            editor.putInt("selected_student_id_1", studentId);
                            editor.commit();

                            intent = new Intent(context, StudentProfileActivity.class);
                            intent.putExtra("studentFromSpinner", student);
                            intent.putExtra("needsWhat", "studentLeave");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);

                        }
                    }
                    else if(object instanceof Fee){

                        // Looks the student up through the notification field rather than through
                        // the Fee object's string id.
                        Student student = jsonUtil.getSelectedStudentFromJSON(context,notification.getStudentId());

                        if (student != null) {
                            intent = new Intent(context, FeePaymentHome.class);
                            intent.putExtra("studentFromSpinner", student);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);
                        }
                    }
                    else if(object instanceof ExternalNotification){

                        Student student = jsonUtil.getSelectedStudentFromJSON(context, studentId);

                        if (student instanceof Student) {

                            editor.putInt("selected_student_id_1", studentId);
                            // The alert button flag is taken from the student when the new role is
                            // Guardian and from the user when it is Employee. Any other role
                            // leaves it unset.
                            if(user.getUserRole().equals("Guardian")){
                                editor.putBoolean("showStudentAlertBtn",student.isShowStudentAlertBtn());
                            }else if(user.getUserRole().equals("Employee")){
                                editor.putBoolean("showStudentAlertBtn",user.isShowStudentAlertBtn());
                            }
                            editor.commit();

                            intent = new Intent(context, StudentAlert.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);

                        }
                    }
                    else if(object instanceof Notification){

                        // Reads the notification field rather than the object argument. For the
                        // consolidated branch in redirectNotification both are the same instance.
                        intent = new Intent(context, GuardianMainActivity.class);
                        try {
                            if (notification.getDiary() instanceof  Diary) {
                                intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                            } else if (notification.getHomework() instanceof Homework) {
                                intent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                            } else if (notification.getMessage() instanceof Message) {
                                intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                            } else if (notification.getNotice() instanceof Notice) {
                                intent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PushNotificationDirector.this.startActivity(intent);
                    }
                    else if(object instanceof Quote){

                        Student student = jsonUtil.getSelectedStudentFromJSON(context,studentId);
                        Quote quote = (Quote)object;
                        if( student instanceof Student){

                            editor.putInt("selected_student_id_1", studentId);
                            editor.commit();

                            intent = new Intent(context, GuardianMainActivity.class);
                            intent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
                            // Unlike the direct dailyReminder path, the quote is always attached
                            // here.
                            intent.putExtra("quote", quote);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);
                        }
                    }

                    else if(object instanceof TimeTable) {

                        Student student = jsonUtil.getSelectedStudentFromJSON(context, studentId);

                        if (student instanceof Student) {
                            editor.putInt("selected_student_id_1", studentId);
                            editor.commit();

                            intent = new Intent(context, StudentProfileActivity.class);
                            intent.putExtra("studentFromSpinner", student);
                            intent.putExtra("needsWhat", "examTimetable");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);
                        }
                    }

                   else if (object instanceof EvaluationActivitySubject) {

                        // The type tag set in redirectNotification selects the class-test listing
                        // or the progress card. Any other tag opens nothing.
                        if(((EvaluationActivitySubject)object).getType().equals(ParentEyeConstant.CLASS_TEST)){

                            if (jsonUtil.getSelectedStudentFromJSON(context, studentId) instanceof Student) {

                                editor.putInt("selected_student_id_1", studentId);
                                editor.commit();

                                intent = new Intent(context, ClassTestListing.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PushNotificationDirector.this.startActivity(intent);
                            }
                        }

                        else if(((EvaluationActivitySubject)object).getType().equals(ParentEyeConstant.MARK_ENTRY)){

                            Student student = jsonUtil.getSelectedStudentFromJSON(context, studentId);

                            if (student instanceof Student) {

                                editor.putInt("selected_student_id_1", studentId);
                                editor.commit();

                                intent = new Intent(context, ProgressCardActivity.class);
                                intent.putExtra("Student", student);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PushNotificationDirector.this.startActivity(intent);

                            }
                        }
                    }

                    else if (object instanceof ParentEyeFeed) {
                        ParentEyeFeed parentEyeFeed = (ParentEyeFeed) object;


                        intent = new Intent(context, ParentEyeFeedDetailsActivity.class);
                        ParentEyeFeed parentEyeFeed1 = new ParentEyeFeed();
                        parentEyeFeed1.setId(parentEyeFeed.getId());
                        parentEyeFeed1.setType(parentEyeFeed.getType());
                        intent.putExtra("parenteyefeed", parentEyeFeed1);
                        intent.putExtra("intentFrom", "PushNotification");
                        PushNotificationDirector.this.startActivity(intent);
                    }

                    else if(object instanceof Object){
                        intent = new Intent(context, GuardianMainActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PushNotificationDirector.this.startActivity(intent);

                    }

                    // Reached only after routing, so the dialog stays up until the chosen activity
                    // has been started.
                    ringProgressDialog.dismiss();

                } catch (Exception e) {
                    // The restore runs only when the new session was not saved. An exception after
                    // a successful save leaves the new role in place, possibly with no screen
                    // opened.
                    if (!saveUserResult) {
                        restorePreferences(preferencesUser, previousData);
                    }
                    ringProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the preferences untouched, since they are only cleared
                // in onResponse.
                ringProgressDialog.dismiss();
                CommonService commonService1 = new CommonService();
                commonService1.isNetworkAvailable(context);

            }
        };

        String URI = "https://secure.school-portal.example/api/switch_role/Guardian";

        // When a login username is stored, it is percent-encoded and sent together with the user
        // id from user_preference_1, or 0 if none is stored. For example, the username a b becomes
        // a%20b. Otherwise the bare endpoint is requested.
        if(!preferencesLogin.getString("username","").isEmpty()) {
            URI = "https://secure.school-portal.example/api/switch_role/Guardian?username=" + Uri.encode(preferencesLogin.getString("username", ""))+"&user_id="+preferencesUser.getInt("id",0);
        }
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataListener);
        // Returns at once; routing happens later in the listener.
        parentEyeDataProvider.doGetRequest(context,URI);
    }

    // Switches the session to the employee role, then opens the screen for the given item
    public void switchToEmployee(final Context context, final Object object){

        final CommonService commonService = new CommonService();
        final SharedPreferences preferencesLogin = context.getSharedPreferences("login_preference_1",Context.MODE_PRIVATE);
        final SharedPreferences preferencesUser = context.getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);

        // Same blocking dialog pattern as switchToParent, dismissed on every callback exit.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(PushNotificationDirector.this, "Please wait", "Switching user to Employee...", true);
        ringProgressDialog.setCancelable(false);

        //Service log switching before
        JSONObject jsonObjectBeforeSwitching = new JSONObject();
        try {
            jsonObjectBeforeSwitching.put("jwt_token", commonService.getUserAuthKey(context));
        }
        catch (Exception e){}
        commonService.logService(context,"PushNotificationDirector - switchToEmployee - Before Switching",jsonObjectBeforeSwitching,true);

        ParentEyeDataInterface parentEyeDataListener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // Snapshot of the old session, kept so a failed save can be rolled back.
                final Map<String, ?> previousData = preferencesUser.getAll();
                boolean saveUserResult = false;
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    // The whole user_preference_1 file is emptied before the new user is saved. A
                    // failed save restores the earlier session, and the routing that follows is
                    // skipped.
                    preferencesUser.edit().clear().commit();

                    User user = jsonUtil.getUserObjectFromJSON(response);
                    saveUserResult = new SharedPreferenceUtil().saveUserAssets(user, response, context);
                    if (saveUserResult) {

                        SharedPreferences preferences = getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);
                        // Refreshes userType from the newly saved preferences, then logs the new
                        // token through a separate CommonService instance.
                        userType = preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");

                        //Service log switching after
                        JSONObject payloadAfterSwitching = new JSONObject();
                        CommonService commonService2 = new CommonService();
                        try {
                            payloadAfterSwitching.put("jwt_token", commonService2.getUserAuthKey(context));
                        }
                        catch (Exception e){}
                        commonService2.logService(context,"PushNotificationDirector - switchToEmployee - After Switching",payloadAfterSwitching,true);

                    } else {
                        restorePreferences(preferencesUser, previousData);
                        Toast.makeText(context, "Error saving user data", Toast.LENGTH_SHORT).show();
                        ringProgressDialog.dismiss();
                        return;
                    }

                    // This side handles only Notice, Message, StudentLeave, Employee and
                    // Notification. Any other item, such as a Diary from DiarySentError, falls to
                    // the last branch and opens
                    // EmployeeMainActivity with no fragment chosen.
                    if(object instanceof Notice){

                           final Notice notice = (Notice)object;
                            intent = new Intent(context, NoticeDetailsActivity.class);
                            intent.putExtra("notice", notice);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);

                   }
                    else if(object instanceof Message) {

                        Message message = (Message)object;

                            intent = new Intent(context, MessageDetailsActivity.class);
                            intent.putExtra("selectedMessage", message);
                            intent.putExtra("readvia", "readViaPush");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);
                    }
                    else if(object instanceof StudentLeave) {

                        // The attendance screen is opened for the leave's class and date, with no
                        // check of the employee type.
                        StudentLeave studentLeave = (StudentLeave)object;

                            intent = new Intent(context, TeacherAttendanceActivity.class);
                            intent.putExtra("schoolClassId", studentLeave.getClassId());
                            intent.putExtra("date", studentLeave.getDate());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PushNotificationDirector.this.startActivity(intent);

                    }
                    else if(object instanceof Employee){

                        // Opens the employee's own attendance screen; the Employee object itself
                        // is not passed on.
                        intent = new Intent(context, EmployeeAttendanceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PushNotificationDirector.this.startActivity(intent);
                    }
                    else if (object instanceof Notification){

                        // Same fragment choice as the guardian side, read from the notification
                        // field, but shown in EmployeeMainActivity.
                        intent = new Intent(context, EmployeeMainActivity.class);
                        try {
                            if (notification.getDiary() instanceof  Diary) {
                                intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                            } else if (notification.getHomework() instanceof Homework) {
                                intent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                            } else if (notification.getMessage() instanceof Message) {
                                intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                            } else if (notification.getNotice() instanceof Notice) {
                                intent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PushNotificationDirector.this.startActivity(intent);
                    }

                    else if(object instanceof Object){

                        intent = new Intent(context, EmployeeMainActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PushNotificationDirector.this.startActivity(intent);
                    }

                    ringProgressDialog.dismiss();
                } catch (Exception e) {
                    // The old session is restored only when the new one was never saved. After a
                    // successful save the employee role stays in place.
                    if (!saveUserResult) {
                        restorePreferences(preferencesUser, previousData);
                    }
                    ringProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the preferences untouched, since they are only cleared
                // in onResponse.
                ringProgressDialog.dismiss();
                CommonService commonService1 = new CommonService();
                commonService1.isNetworkAvailable(context);
            }
        };
        String URI = "https://secure.school-portal.example/api/switch_role/Employee";

        // A stored login username is percent-encoded and sent with the stored user id, defaulting
        // to 0. Without a username the bare endpoint is requested.
        if(!preferencesLogin.getString("username","").isEmpty()) {
            URI = "https://secure.school-portal.example/api/switch_role/Employee?username=" + Uri.encode(preferencesLogin.getString("username", ""))+"&user_id="+preferencesUser.getInt("id",0);
        }
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataListener);
        parentEyeDataProvider.doGetRequest(context,URI);
    }


    /**
     * Marks one student diary entry as read, with readViaPush set, by sending a PUT of form
     * fields. Callers do not wait for it, and any failure is ignored.
     */
    private void updateDiaryToRead(final Context context, final int studentDiaryId){
        ParentEyeDataInterface parentEyeDataListener =
                new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String response) {
                        // The unread count is refreshed only when the given context is a
                        // GuardianMainActivity. Other contexts get no refresh.
                        if (context instanceof GuardianMainActivity) {
                            ((GuardianMainActivity) context).updateUnreadCount();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                };

        // Raw map keyed by the StudentDiary[field] form names the server expects; both values are
        // sent as strings.
        Map params = new HashMap();
        params.put("StudentDiary[status]", "Read");
        params.put("StudentDiary[readViaPush]", "1");

        // The studentDiaryId is appended to the path to name the record being updated.
        String URI = "https://app.school-portal.example/index.php/schoolApi/studentDiary/"+studentDiaryId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataListener);
        parentEyeDataProvider.doPutRequest(context,URI,params);
    }

}
