/*
 * Shows the alerts recorded for the currently selected student on one day. The day is picked from
 * a calendar popup and defaults to today. The text of dateView is the state the parts share:
 * onCreate fills it, the popup reads it to preselect a day and writes the chosen day back, and
 * getStudentAlert is called with that same text. getStudentAlert turns the text into the request
 * date, reads the student id from preferences and looks up the student name. It then shows the
 * returned alerts in a RecyclerView, or an error message when there are none or the request fails.
 * A bottom menu restarts the main activity for the user's role, optionally asking it to open a
 * given fragment.
 */
package com.pelroria.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ExternalNotification;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.StudentAlertRecycleviewAdapter;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Description : Student Alert Activity
 */
public class StudentAlert extends AppCompatActivity {

    StudentAlertRecycleviewAdapter studentAlertRecylerviewAdapter;

    RecyclerView studentAlertReport;

    ParentEyeProgressDialog parentEyeProgressDialog;

    private TextView dateView;
    private View calenderIcon;
    private TextView errorMessage;
    View popupView;
    PopupWindow popupWindow;
    ParentEyeCalendarView calendar;
    View calendarPopup;
    /**
     * These two bound the days the calendar offers and are recomputed each time the popup opens.
     */
    Calendar previousMonth, nextMonth;
    /**
     * This is the day preselected in the calendar. It is parsed from dateView and kept between
     * popup openings.
     */
    Date selectedDate;
    /**
     * Holds the full weekday name of the last day confirmed in the popup.
     */
    String dayOfWeek;
    LinearLayout studentAlertHeading;
    /**
     * The request form of the date, yyyy-MM-dd. It falls back to the raw input text when parsing
     * fails.
     */
    String dateToSent;
    /**
     * The student's name, URI-encoded so it can sit in a URL path segment.
     */
    String studentName;

    private FrameLayout diaryMenu, homeMenu, messageMenu, notificationMenu, homeworkMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getExtras();
        setContentView(R.layout.activity_student_alert);

        // The up arrow is handled in onOptionsItemSelected, which simply finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        getSupportActionBar().setTitle("Student Alert");

        // Must run after setContentView, because it looks up the menu frames with findViewById.
        setClickListners();
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);

        studentAlertReport = (RecyclerView) findViewById(R.id.student_alert_recyclerview);
        studentAlertHeading = (LinearLayout) findViewById(R.id.student_alert_recyclerview_layout);
        errorMessage = (TextView) findViewById(R.id.error_message);
        dateView = (TextView) findViewById(R.id.student_alert_select_date);
        calenderIcon = findViewById(R.id.student_alert_icon);
        // Today's date in dd-MM-yyyy, the same pattern that getStudentAlert and the popup parse
        // back.
        dateView.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        calenderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarShowPopup(StudentAlert.this);
            }
        });
        // The first fetch uses today's date, because dateView was just set to it.
        getStudentAlert(dateView.getText().toString().trim());
    }

    // Get student alert json response from server for the given date
    private void getStudentAlert(String date) {

        dateToSent = date;
        SimpleDateFormat inputDate = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat outPutDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Reorders the date fields, so day 31, month 12 of a year Y becomes Y-12-31. If
            // parsing fails, dateToSent keeps the dd-MM-yyyy text as given.
            dateToSent = outPutDate.format(inputDate.parse(date));
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Shown on every fetch. Every callback path below hides it again.
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil;
                try {
                    jsonUtil = new JSONUtil();
                    ArrayList<ExternalNotification> externalNotifications = jsonUtil.getStudentAlertFromResponse(response);
                    // An empty result shows errorMessage and hides both the list and its heading.
                    // Any result with items reverses this.
                    if (externalNotifications.size() == 0) {
                        errorMessage.setVisibility(View.VISIBLE);
                        studentAlertReport.setVisibility(View.GONE);
                        studentAlertHeading.setVisibility(View.GONE);

                    } else {
                        errorMessage.setVisibility(View.GONE);
                        studentAlertReport.setVisibility(View.VISIBLE);
                        studentAlertHeading.setVisibility(View.VISIBLE);

                    }
                    // The adapter and layout manager are rebuilt on every response, so a new date
                    // fully replaces the previous list.
                    studentAlertRecylerviewAdapter = new StudentAlertRecycleviewAdapter(getApplicationContext(), externalNotifications);
                    studentAlertReport.setAdapter(studentAlertRecylerviewAdapter);
                    // Turns off nested scrolling for the RecyclerView, so it does not take part in
                    // scroll handling with a scrolling parent.
                    studentAlertReport.setNestedScrollingEnabled(false);
                    studentAlertReport.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    parentEyeProgressDialog.DialogHide();
                } catch (Exception e) {
                    parentEyeProgressDialog.DialogHide();
                    e.printStackTrace();
                    errorMessage.setVisibility(View.VISIBLE);
                    studentAlertReport.setVisibility(View.GONE);
                    studentAlertHeading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
                // Any request error hides the dialog and shows the same error message as an empty
                // reply.
                parentEyeProgressDialog.DialogHide();
                errorMessage.setVisibility(View.VISIBLE);
                studentAlertReport.setVisibility(View.GONE);
                studentAlertHeading.setVisibility(View.GONE);
            }
        };
        SharedPreferences parentEyePreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        // The selected student id is stored in preferences, and 0 is used when none is stored. The
        // name is then looked up by that id through JSONUtil.
        int studentId = parentEyePreferences.getInt("selected_student_id_1", 0);
        studentName = Uri.encode(new JSONUtil().getSelectedStudentFromJSON(this, studentId).getName());
        // The path segments carry the student id, the yyyy-MM-dd date and the encoded name, in
        // that order.
        String getGatePassDetailsUrl = "https://app.schoolapp.example/index.php/schoolApi/studentAlerts/studentId/" + studentId + "/fromDate/" + dateToSent + "/studentName/" + studentName;
        new ParentEyeDataProvider(parentEyeDataInterface).doGetRequest(getApplicationContext(), getGatePassDetailsUrl);
    }



    // Calendar Popup widget for displaying in student alert event
    private void calendarShowPopup(Activity context) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the PopupWindow becomes its container.
        calendarPopup = layoutInflater.inflate(R.layout.calender_popup, null, false);
        Display display = context.getWindowManager()
                .getDefaultDisplay();


        Point size = new Point();
        int width;
        int height;
        // this work for only android 4+
        if (Build.VERSION.SDK_INT > 13) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getHeight(); // deprecated
        }
        // The screen width sets both sides of the popup. On a screen 1080 pixels wide the popup is
        // 1060 wide and 1080 tall.
        popupWindow = new PopupWindow(
                calendarPopup,
                width - 20,
                width
        );
        popupWindow.setContentView(calendarPopup);
        popupWindow.setHeight(width);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(calendarPopup, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        calendar = (ParentEyeCalendarView) calendarPopup.findViewById(R.id.calendar_view);
        // The selectable range runs from ten months before now to one day after now.
        previousMonth = Calendar.getInstance();
        previousMonth.add(Calendar.MONTH, -10);
        nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.DATE, 1);
        calendar.setCustomDayView(new DefaultDayViewAdapter());

        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // The day currently shown is parsed so the calendar opens on it. If parsing fails, the
            // previous selectedDate stays. If there is none, the next line falls back to today.
            selectedDate = df.parse(dateView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedDate == null)
            selectedDate = new Date();
        // An empty decorator list means no cells get custom styling.
        calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        calendar.initializeWithSingleDate(previousMonth.getTime(), nextMonth.getTime(), selectedDate);
        final Button doneButton = (Button) calendarPopup.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = null;
                SimpleDateFormat alternateDate = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy");
                SimpleDateFormat outputDate = new SimpleDateFormat("EEEE");
                SimpleDateFormat selectedDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                // With no day picked, today is used both for the weekday name and for the date
                // text.
                date = calendar.getSelectedDate();
                dayOfWeek = outputDate.format(date != null ? date : new Date());
                String Date;
                if (date != null) {
                    Date = selectedDateFormat.format(date);
                } else
                    Date = selectedDateFormat.format(System.currentTimeMillis());
                // Writing the choice into dateView makes it the preselected day the next time the
                // popup opens.
                dateView.setText(Date);
                selectedDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    // Re-parsing the formatted text stores the chosen day without its time of day.
                    selectedDate = selectedDateFormat.parse(Date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The popup is closed before the fetch, so the progress dialog appears over the
                // activity.
                popupWindow.dismiss();
                getStudentAlert(Date);
            }
        });
    }

    /**
     * Wires the bottom menu. Each item restarts a main activity chosen by role: "Employee" maps to
     * the employee screen, "CorporateManager" to the corporate manager screen, and any other role
     * to the guardian screen. NEW_TASK together with CLEAR_TASK removes this activity and the rest
     * of the back stack. The overridePendingTransition(0, 0) call skips the transition animation.
     */
    private void setClickListners() {
        TextView defaultdiary = (TextView) findViewById(R.id.textItem2);
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        final String employeeType = userPreferences.getString("employeeType", "");
        final String userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        // Supporting staff get no diary listener, so for them tapping this item does nothing.
        if (!employeeType.equals("SupportingStaff")) {
            diaryMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (userRole.equals("Employee") && !employeeType.equals("SupportingStaff")) {
                        intent = new Intent(StudentAlert.this, EmployeeMainActivity.class);
                    } else if (userRole.equals("CorporateManager")) {
                        intent = new Intent(StudentAlert.this, CorporateManagerMainActivity.class);
                    } else {
                        intent = new Intent(StudentAlert.this, GuardianMainActivity.class);
                    }
                    intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        }
        // Home sends no fragmentName extra, so the main activity opens without a fragment request.
        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (userRole.equals("Employee")) {
                    intent = new Intent(StudentAlert.this, EmployeeMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    intent = new Intent(StudentAlert.this, CorporateManagerMainActivity.class);
                } else {
                    intent = new Intent(StudentAlert.this, GuardianMainActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (userRole.equals("Employee")) {
                    intent = new Intent(StudentAlert.this, EmployeeMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    intent = new Intent(StudentAlert.this, CorporateManagerMainActivity.class);
                } else {
                    intent = new Intent(StudentAlert.this, GuardianMainActivity.class);
                }
                intent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (userRole.equals("Employee")) {
                    intent = new Intent(StudentAlert.this, EmployeeMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    intent = new Intent(StudentAlert.this, CorporateManagerMainActivity.class);
                } else {
                    intent = new Intent(StudentAlert.this, GuardianMainActivity.class);
                }
                intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        // Like the diary item, the homework item stays inert for supporting staff.
        if (!employeeType.equals("SupportingStaff")) {
            homeworkMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (userRole.equals("Employee")) {
                        intent = new Intent(StudentAlert.this, EmployeeMainActivity.class);
                    } else if (userRole.equals("CorporateManager")) {
                        intent = new Intent(StudentAlert.this, CorporateManagerMainActivity.class);
                    } else {
                        intent = new Intent(StudentAlert.this, GuardianMainActivity.class);
                    }
                    intent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home item is handled here. Every other item is passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up button in action bar clicked; close this activity.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
