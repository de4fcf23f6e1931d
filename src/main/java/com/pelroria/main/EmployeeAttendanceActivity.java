/*
 * Shows the attendance of a school's employees for a single day. onCreate writes today's date as
 * dd-MM-yyyy into the date label and fetches that day. The calendar icon opens a popup calendar
 * whose Done button writes the chosen date back to the label and fetches again. Each fetch
 * converts the date to yyyy-MM-dd and builds the URL with the school id from shared preferences.
 * It then fills the RecyclerView or shows an error message, and a request counter makes callbacks
 * from superseded requests do nothing. The bottom menu frames return to the main activity that
 * matches the stored user role, and the up arrow finishes this screen.
 */
package com.pelroria.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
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
import com.pelroria.entity.Employee;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.EmployeeAttendanceRecylerviewAdapter;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class EmployeeAttendanceActivity extends AppCompatActivity {
    RecyclerView employeeAttendanceReport;
    EmployeeAttendanceRecylerviewAdapter employeeAttendanceRecylerviewAdapter;
    /**
     * The yyyy-MM-dd form of the requested day that is sent to the server; it keeps the raw
     * dd-MM-yyyy text if parsing fails.
     */
    String dateToSent;
    private TextView dateView;
    private TextView errorMessage;
    private View calenderIcon;
    ParentEyeProgressDialog parentEyeProgressDialog;
    PopupWindow popupWindow;
    View popupView;
    ParentEyeCalendarView calendar;
    /**
     * The day pre-selected when the calendar opens, parsed from the label text.
     */
    Date selectedDate;
    private FrameLayout homeMenu,notificationMenu,messageMenu,homeworkMenu,diaryMenu;
    /**
     * Lower and upper bounds of the range the calendar popup offers.
     */
    Calendar previousMonth,nextMonth;
    /**
     * Set on Done to the full English weekday name of the chosen day, such as "Monday".
     */
    String dayOfWeek;
    View calendarPopup;
    LinearLayout employeeAttendanceHeading;
    /**
     * Raised by one for every request; each callback compares its own captured number with this
     * value to detect that a newer request was sent after it.
     */
    private int latestAttendanceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_attendance);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));

        getSupportActionBar().setTitle("Employee Attendance");
        // Only touches the bottom menu views and preferences, so it does not depend on the views
        // looked up below.
        setClickListners();
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);
        employeeAttendanceReport = findViewById(R.id.employee_attendance_recyclerview);
        employeeAttendanceHeading = findViewById(R.id.employee_attendance_recyclerview_layout);
        errorMessage = findViewById(R.id.error_message);
        dateView = (TextView) findViewById(R.id.employee_attendance_date);
        calenderIcon = findViewById(R.id.employee_attendance_icon);
        String date;
        // The label starts at today; day 5 of month 3 gives "05-03" followed by the four-digit
        // year.
        date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

        dateView.setText(date);
        calenderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarShowPopup(EmployeeAttendanceActivity.this);
            }
        });
        // The label text is the single source for the requested day, both here and after a
        // calendar pick.
        getEmployeeAttendance(dateView.getText().toString().trim());


    }

    /**
     * Converts the dd-MM-yyyy text to yyyy-MM-dd, shows the dialog, numbers the request and sends
     * it; the callbacks then decide between the list and the error message.
     */
    private void getEmployeeAttendance(String date) {
        dateToSent = date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // "05-03-" plus year is parsed and reformatted as year plus "-03-05"; an unparsable
            // string is sent unchanged.
            Date date1 = simpleDateFormat.parse(date);
            dateToSent = simpleDateFormat1.format(date1);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A dialog is shown for each request. Both callbacks hide it again, except for a reply to a
        // request that is no longer the latest.
        parentEyeProgressDialog.DialogShow();
        // For example, two quick picks send requests 1 and 2. If reply 1 arrives after request 2
        // was sent, 1 differs from 2, so it returns without touching the views. Reply 2 then
        // updates the screen and hides the dialog.
        final int requestNumber = ++latestAttendanceRequest;
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String dataResponse) {
                if (requestNumber != latestAttendanceRequest) {
                    return;
                }
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    ArrayList<Employee> employeeAttendanceList = jsonUtil.getEmployeeAttendanceFromResponse(dataResponse);
                    // An empty list is shown as the error message, with both the list and its
                    // heading hidden.
                    if (employeeAttendanceList.size()==0)
                    {
                        errorMessage.setVisibility(View.VISIBLE);
                        employeeAttendanceReport.setVisibility(View.GONE);
                        employeeAttendanceHeading.setVisibility(View.GONE);
                    }
                    else {
                        errorMessage.setVisibility(View.GONE);
                        employeeAttendanceReport.setVisibility(View.VISIBLE);
                        employeeAttendanceHeading.setVisibility(View.VISIBLE);
                    }
                    // A new adapter and layout manager are installed on every reply, replacing the
                    // previous day's rows completely.
                    employeeAttendanceRecylerviewAdapter = new EmployeeAttendanceRecylerviewAdapter(getApplicationContext(), employeeAttendanceList);
                    employeeAttendanceReport.setAdapter(employeeAttendanceRecylerviewAdapter);
                    employeeAttendanceReport.setNestedScrollingEnabled(false);
                    employeeAttendanceReport.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    parentEyeProgressDialog.DialogHide();
                } catch (Exception e) {
                    // A parse or UI failure is shown the same way as an empty day.
                    parentEyeProgressDialog.DialogHide();
                    e.printStackTrace();
                    errorMessage.setVisibility(View.VISIBLE);
                    employeeAttendanceReport.setVisibility(View.GONE);
                    employeeAttendanceHeading.setVisibility(View.GONE);
                }
            }


            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestNumber != latestAttendanceRequest) {
                    return;
                }
                // Any request failure shows the error message; only a reply to the latest request
                // reaches this point.
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
                parentEyeProgressDialog.DialogHide();
                errorMessage.setVisibility(View.VISIBLE);
                employeeAttendanceReport.setVisibility(View.GONE);
                employeeAttendanceHeading.setVisibility(View.GONE);

            }

        };

        SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        // Defaults to 0 when no school id has been saved.
        int schoolId = preferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);
        // The school id and date are path segments; for example, school 7 ends the path with
        // "schoolId/7/fromDate/" and the converted date.
        String attendanceUrl = "https://app.schoolapp.example/index.php/parentEyeApi/employeeAttendance/schoolId/"
                + schoolId + "/fromDate/" + dateToSent;
        new ParentEyeDataProvider(parentEyeDataInterface).doGetRequest(getApplicationContext(), attendanceUrl);

    }

    /**
     * Builds and shows the calendar popup for picking a day; on Done it updates the label and
     * starts a new fetch.
     */
    private void calendarShowPopup(final Activity context) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        calendarPopup = layoutInflater.inflate(R.layout.calender_popup, null, false);
        Display display = context.getWindowManager().getDefaultDisplay();
        int width;
        // Newer API levels read the display size through a Point.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getHeight();
        }
        // the popup is sized from the screen width in both directions
        popupWindow = new PopupWindow(
                calendarPopup, width - 20, width);
        popupWindow.setContentView(calendarPopup);
        popupWindow.setHeight(width);
        // A background drawable is set so that setOutsideTouchable lets touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(calendarPopup, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        calendar = calendarPopup.findViewById(R.id.calendar_view);

        // The selectable range runs from ten months before now to one day after now.
        previousMonth = Calendar.getInstance();
        previousMonth.add(Calendar.MONTH, -10);
        nextMonth = Calendar.getInstance();

        nextMonth.add(Calendar.DATE, 1);
        calendar.setCustomDayView(new DefaultDayViewAdapter());
        DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            selectedDate = inputFormat.parse(dateView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Guarantees a non-null initial selection when the label cannot be parsed.
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        // An empty decorator list leaves every cell with its default look.
        calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        calendar.initializeWithSingleDate(previousMonth.getTime(), nextMonth.getTime(), selectedDate);
        Button done = calendarPopup.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SimpleDateFormat sdf = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                SimpleDateFormat newSdf = new SimpleDateFormat("dd-MM-yyyy");
                // Null when nothing was picked; today is then used for both the weekday and the
                // label.
                Date d2 = calendar.getSelectedDate();
                dayOfWeek = sdf1.format(d2 != null ? d2 : new Date());
                String dd = "";
                if (d2 == null) {
                    dd = newSdf.format(System.currentTimeMillis());
                } else {
                    dd = newSdf.format(d2);
                }
                // The label is updated first, so the next popup opens on this day and the fetch
                // reads the same text.
                dateView.setText(dd.toString());
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    selectedDate = inputFormat.parse(dd);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The popup is closed before the new request shows its progress dialog.
                popupWindow.dismiss();
                getEmployeeAttendance(dd);

            }
        });
    }

    /**
     * Reads the employee type and user role once; the listeners capture these final values.
     */
    private void setClickListners() {
        TextView toolbar_title = (TextView) findViewById(R.id.textItem2);
        final SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        final String employeeType = preferences.getString("employeeType", "");
        final String userRole = preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        // Supporting staff get no diary listener, so tapping that frame does nothing for them.
        if(!employeeType.equals("SupportingStaff")){
            diaryMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open the diary tab of the main screen
                    Intent diaryIntent = null;
                    // Employees who are not supporting staff go to EmployeeMainActivity, corporate
                    // managers to CorporateManagerMainActivity, and every other role to
                    // GuardianMainActivity.
                    if(userRole.equals("Employee") &&  !employeeType.equals("SupportingStaff"))
                        diaryIntent = new Intent(EmployeeAttendanceActivity.this, EmployeeMainActivity.class);
                    else if(userRole.equals("CorporateManager"))
                        diaryIntent = new Intent(EmployeeAttendanceActivity.this, CorporateManagerMainActivity.class);
                    else
                        diaryIntent = new Intent(EmployeeAttendanceActivity.this, GuardianMainActivity.class);
                    // The fragment name extra tells the main activity which tab to open.
                    diaryIntent.putExtra("fragmentName",ParentEyeConstant.DIARY_FRAGMENT);
                    // NEW_TASK with CLEAR_TASK empties the task, so the main activity becomes its
                    // only activity; the zero transition removes the animation.
                    diaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(diaryIntent);
                    overridePendingTransition(0,0);
                }
            });
        }

        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home intent carries no fragment name extra, unlike the other menu intents.
                Intent homeIntent = null;
                if(userRole.equals("Employee"))
                    homeIntent = new Intent(EmployeeAttendanceActivity.this, EmployeeMainActivity.class);
                else if(userRole.equals("CorporateManager"))
                    homeIntent = new Intent(EmployeeAttendanceActivity.this, CorporateManagerMainActivity.class);
                else
                    homeIntent = new Intent(EmployeeAttendanceActivity.this, GuardianMainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                overridePendingTransition(0,0);

            }
        });

        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = null;
                if(userRole.equals("Employee"))
                    notificationIntent = new Intent(EmployeeAttendanceActivity.this, EmployeeMainActivity.class);
                else if(userRole.equals("CorporateManager"))
                    notificationIntent = new Intent(EmployeeAttendanceActivity.this, CorporateManagerMainActivity.class);
                else
                    notificationIntent = new Intent(EmployeeAttendanceActivity.this, GuardianMainActivity.class);
                notificationIntent.putExtra("fragmentName",ParentEyeConstant.NOTIFICATION_FRAGMENT);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(notificationIntent);
                overridePendingTransition(0,0);

            }
        });
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent;
                if(userRole.equals("Employee"))
                    messageIntent = new Intent(EmployeeAttendanceActivity.this, EmployeeMainActivity.class);
                else if(userRole.equals("CorporateManager"))
                    messageIntent = new Intent(EmployeeAttendanceActivity.this, CorporateManagerMainActivity.class);
                else
                    messageIntent = new Intent(EmployeeAttendanceActivity.this, GuardianMainActivity.class);
                messageIntent.putExtra("fragmentName",ParentEyeConstant.MESSAGE_FRAGMENT);
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(messageIntent);
                overridePendingTransition(0,0);

            }
        });
        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        // As with the diary, supporting staff get no homework listener.
        if(!employeeType.equals("SupportingStaff")){
            homeworkMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent homeworkIntent = null;
                    if (userRole.equals("Employee"))
                        homeworkIntent = new Intent(EmployeeAttendanceActivity.this, EmployeeMainActivity.class);
                    else if (userRole.equals("CorporateManager"))
                        homeworkIntent = new Intent(EmployeeAttendanceActivity.this, CorporateManagerMainActivity.class);
                    else
                        homeworkIntent = new Intent(EmployeeAttendanceActivity.this, GuardianMainActivity.class);
                    homeworkIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                    homeworkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeworkIntent);
                    overridePendingTransition(0,0);
                }
            });
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity and does not start a main activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
