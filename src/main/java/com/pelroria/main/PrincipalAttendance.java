/*
 * Shows a school-wide attendance report for one chosen day: a list of classes plus a header with
 * the day label, the date, the weekday and total absentees over total students. onCreate wires the
 * views, fills the date field with today in dd-MM-yyyy form and calls showLeaves. showLeaves
 * issues a GET request and fills the list and header when the response arrives. The calendar popup
 * lets the user pick another day; its Done button writes that day back to the date field and calls
 * showLeaves again. The date field text links the popup and the request, while dayOfWeek carries
 * the weekday name into the header. The bottom menu tiles and the up and back actions route to the
 * main screen that matches the user type stored in preferences.
 */
package com.pelroria.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attendance;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.PrincipalAttendanceAdapter;
import com.pelroria.util.adapters.StudentPopupAdapterAttendance;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class PrincipalAttendance extends ParentEyeMainActivity {
    /**
     * Shared by all five menu tile listeners and reassigned on every tile click before it is
     * started.
     */
    Intent myIntent;
    LinearLayout principalAttendanceLayout, noConnectionLayout;
    TextView noConnectionText;
    FrameLayout diaryMenu, homeMenu, notificationMenu, homeworkMenu, messageMenu;
    ListView listView, popupListView;
    PopupWindow popupWindow;
    View calendarPopup;
    ParentEyeCalendarView calendar;
    /**
     * Bounds of the selectable calendar range, rebuilt each time the popup opens.
     */
    Calendar previousMonth, nextMonth;
    EditText dateFromEditText;
    /**
     * Last date parsed from the date field; it seeds the calendar's initial selection the next
     * time the popup opens.
     */
    Date selectedDate;
    RecyclerView my_recycler_view;
    Button calendarBtn;
    View popupView;
    TextView popup_error, attendanceDay, attendanceDate, attendanceCount;
    StudentPopupAdapterAttendance adapter;
    ArrayList<Attendance> attendanceArrayList;
    ImageView noConnectionImage;
    Button viewAttendanceBtn, takeAttendanceBtn;
    LinearLayout takeAttendanceLayout;
    int classId, schoolClassId;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Running sums over the report rows; reset at the start of every response so repeated loads do
     * not add up.
     */
    int totalNoOfStudents, totalNoOfAbsent;
    /**
     * Full weekday name (pattern "EEEE") shown after the date in the header. It is set to today in
     * onCreate and to the picked day by the calendar's Done button.
     */
    String dayOfWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setClickListners, because that method looks up the menu
        // tiles with findViewById.
        setContentView(R.layout.principal_attendance);
        getSupportActionBar().setTitle("Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setClickListners();
        principalAttendanceLayout = (LinearLayout) findViewById(R.id.principal_attendance_layout);
        noConnectionLayout = (LinearLayout) findViewById(R.id.attendance_no_connection_layout);
        takeAttendanceLayout = (LinearLayout) findViewById(R.id.principle_admin_take_attendance);
        viewAttendanceBtn = (Button) findViewById(R.id.view_attendance);
        takeAttendanceBtn = (Button) findViewById(R.id.take_attendance);
        noConnectionLayout.setVisibility(View.GONE);
        noConnectionText = (TextView) findViewById(R.id.attendance_no_connection_text);
        noConnectionImage = (ImageView) findViewById(R.id.attendance_no_connection_image);
        noConnectionImage.setVisibility(View.GONE);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(PrincipalAttendance.this);
        dateFromEditText = (EditText) findViewById(R.id.edit_attendence_date);
        attendanceDay = (TextView) findViewById(R.id.principal_attendance_day);
        attendanceDate = (TextView) findViewById(R.id.principal_attendance_date);
        attendanceCount = (TextView) findViewById(R.id.principal_attendance_count);
        calendarBtn = (Button) findViewById(R.id.date_picker_button);
        listView = (ListView) findViewById(R.id.principal_attendance_main_listview);
        // The same dd-MM-yyyy pattern is parsed in calendarShowPopup and compared in showLeaves,
        // so the three must stay in step.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        dateFromEditText.setText(sdf.format(new Date()));
        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarShowPopup(PrincipalAttendance.this);

            }
        });
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");
        dayOfWeek = sdf1.format(new Date());
        // The first load always uses today's date, which was just written into the field.
        showLeaves(dateFromEditText.getText().toString());
        SharedPreferences pref = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        String employeeType = pref.getString(ParentEyeConstant.CURRENT_EMPLOYEE_TYPE, "");

        // The take-attendance section appears only when this flag is true and the employee type is
        // Principal or SchoolAdministrator, compared ignoring case. Missing keys default to false
        // and "", so the section is hidden.
        Boolean isEnabled = pref.getBoolean(ParentEyeConstant.ENABLE_TAKE_ATTENDANCE_FOR_PRINCIPAL_AND_ADMIN, false);
        if (isEnabled && (employeeType.equalsIgnoreCase("Principal") || employeeType.equalsIgnoreCase("SchoolAdministrator"))) {
            takeAttendanceLayout.setVisibility(View.VISIBLE);
        } else {
            takeAttendanceLayout.setVisibility(View.GONE);
        }

        // The view button starts highlighted as the active choice; the take button's handler moves
        // the highlight before opening the teacher attendance screen.
        viewAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
        viewAttendanceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
        takeAttendanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                takeAttendanceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                viewAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                viewAttendanceBtn.setTextColor(getResources().getColor(R.color.basicFontColor));
                Intent intent = new Intent(getApplicationContext(), TeacherAttendanceActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the inherited actionBarMenu field so the base activity can reach the inflated
        // menu later.
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        SharedPreferences pref = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        String userType = pref.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        // The spinner is set up only for corporate managers; for other user types it stays as
        // inflated.
        if (userType.equals(ParentEyeConstant.CORPORATEMANAGER)) {
            setupSpinnerForCorporateManager(spinner, PrincipalAttendance.this, false);
        }
        return true;
    }

    /**
     * Loads the report for a dd-MM-yyyy date string, which is sent in the request path and also
     * used for the header label. The progress dialog shown first is hidden on success, on a caught
     * exception and on a Volley error.
     */
    private void showLeaves(String selectedDate) {
        parentEyeProgressDialog.DialogShow();
        SharedPreferences pref = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        int schoolId = pref.getInt(ParentEyeConstant.SCHOOL_ID, 0);
        // Copied into a final local so the anonymous callback can capture it.
        final String paramSelectedDate = selectedDate;
        ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    totalNoOfAbsent = 0;
                    totalNoOfStudents = 0;
                    JSONUtil jsonUtil = new JSONUtil();
                    principalAttendanceLayout.setVisibility(View.VISIBLE);
                    // The parsed rows feed both the list adapter and the totals loop below.
                    attendanceArrayList = jsonUtil.getAttendanceReportForPrincipal(response);
                    PrincipalAttendanceAdapter principalAttendanceAdapter = new PrincipalAttendanceAdapter(attendanceArrayList, paramSelectedDate, getApplicationContext());
                    listView.setAdapter(principalAttendanceAdapter);
                    // Adds each class's absentees and students; for example, rows of 3 absent out
                    // of 30 and 2 absent out of 25 give "5/55" in the count view.
                    for (int i = 0; i < attendanceArrayList.size(); i++) {
                        totalNoOfAbsent = totalNoOfAbsent + attendanceArrayList.get(i).getNoAbsenteesClass();
                        totalNoOfStudents = totalNoOfStudents + attendanceArrayList.get(i).getNoStudentsClass();
                    }
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                    String todayString = sdf1.format(new Date());
                    // The label is chosen by comparing formatted strings. It reads Today for the
                    // current day and Yesterday for the day of now minus 86,400,000 ms; for any
                    // other date it is hidden.
                    if (todayString.equals(paramSelectedDate)) {
                        attendanceDay.setVisibility(View.VISIBLE);
                        attendanceDay.setText("Today: ");
                    } else if (paramSelectedDate.equals(sdf1.format(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24))))) {
                        attendanceDay.setVisibility(View.VISIBLE);
                        attendanceDay.setText("Yesterday: ");
                    } else {
                        attendanceDay.setVisibility(View.GONE);
                    }
                    attendanceDate.setText(paramSelectedDate + " " + dayOfWeek);
                    attendanceCount.setText(totalNoOfAbsent + "/" + totalNoOfStudents);
                    parentEyeProgressDialog.DialogHide();
                } catch (Exception exception) {
                    parentEyeProgressDialog.DialogHide();
                    exception.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService cs = new CommonService();
                // No network available shows the no-internet message; otherwise, if the device is
                // not online, the no-network message is shown. When both checks pass, the error
                // only hides the dialog and the current screen stays.
                if (!cs.isNetworkAvailableorNot(PrincipalAttendance.this)) {
                    principalAttendanceLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (!cs.isOnline(PrincipalAttendance.this)) {
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    principalAttendanceLayout.setVisibility(View.GONE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        };
        // schoolId falls back to 0 when the preference is missing; the date goes into the path
        // exactly as formatted.
        String url = "https://app.school-portal.example/index.php/schoolApi/getAttendanceReport/schoolId/" + schoolId + "/date/" + selectedDate;
        new ParentEyeDataProvider(dataInterface).doGetRequest(getApplicationContext(), url);
    }

    /**
     * Builds a fresh popup on every call; the views found here are reassigned each time, so the
     * Done listener always works on the current popup.
     */
    private void calendarShowPopup(Activity context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        calendarPopup = layoutInflater.inflate(R.layout.calender_popup, null, false);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int popupWidth, popupHeight;
        // API levels above 13 read the real screen size; older ones use the display height for
        // both dimensions.
        if (Build.VERSION.SDK_INT > 13) {
            display.getSize(size);
            popupWidth = size.x;
            popupHeight = size.y;
        } else popupHeight = popupWidth = display.getHeight();
        // Width is the screen width minus 20 pixels. The height is set to the screen width, so the
        // popup is close to square.
        popupWindow = new PopupWindow(calendarPopup, popupWidth - 20, popupWidth);
        popupWindow.setContentView(calendarPopup);
        popupWindow.setHeight(popupWidth);
        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(calendarPopup, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        calendar = (ParentEyeCalendarView) calendarPopup.findViewById(R.id.calendar_view);
        previousMonth = Calendar.getInstance();
        // The selectable range runs from ten months before now to one day after now.
        previousMonth.add(Calendar.MONTH, -10);
        nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.DATE, 1);
        calendar.setCustomDayView(new DefaultDayViewAdapter());
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // If parsing fails, selectedDate keeps its previous value; only a null value falls
            // back to now.
            selectedDate = dateFormat.parse(dateFromEditText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedDate == null) {
            selectedDate = new Date();
        }

        // An empty decorator list leaves the day cells without extra styling.
        calendar.setDecorators(Collections.emptyList());
        calendar.initializeWithSingleDate(previousMonth.getTime(), nextMonth.getTime(), selectedDate);
        Button doneButton = (Button) calendarPopup.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy");
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");
                SimpleDateFormat newSdf = new SimpleDateFormat("dd-MM-yyyy");
                Date selectedDateCalendar = calendar.getSelectedDate();
                // The weekday comes from the picked date, or from now when nothing is selected.
                dayOfWeek = sdf1.format(selectedDateCalendar != null ? selectedDateCalendar : new Date());
                String formattedSelectedDate;
                if (selectedDateCalendar == null) {
                    formattedSelectedDate = newSdf.format(System.currentTimeMillis());

                } else {
                    formattedSelectedDate = newSdf.format(selectedDateCalendar);
                }
                // Writing the date back means the next popup opens on the same day and the header
                // uses the same string.
                dateFromEditText.setText(formattedSelectedDate);
                SimpleDateFormat selectedDateSdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    selectedDate = selectedDateSdf.parse(formattedSelectedDate);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The popup is dismissed before the reload starts, so the progress dialog is not
                // covered by it.
                popupWindow.dismiss();
                showLeaves(formattedSelectedDate);
            }
        });
    }

    /**
     * Wires five bottom tiles. Each one opens the employee or corporate manager main screen with a
     * fragmentName extra naming the tab to show. FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * instance of that screen to the front and drops activities above it instead of stacking a new
     * copy.
     */
    private void setClickListners() {
        SharedPreferences pref = getSharedPreferences("user_preference_1",
                MODE_PRIVATE);
        // Read once when the listeners are attached, and final so each click handler can capture
        // it.
        final String userType = pref.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(PrincipalAttendance.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(PrincipalAttendance.this, CorporateManagerMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

            }
        });

        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(PrincipalAttendance.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(PrincipalAttendance.this, CorporateManagerMainActivity.class);
                }
                // Same routing as the diary tile, asking for the home tab.
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });

        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(PrincipalAttendance.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(PrincipalAttendance.this, CorporateManagerMainActivity.class);
                }
                // Same routing, asking for the notification tab.
                myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });

        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(PrincipalAttendance.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(PrincipalAttendance.this, CorporateManagerMainActivity.class);
                }
                // Same routing, asking for the homework tab.
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });

        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(PrincipalAttendance.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(PrincipalAttendance.this, CorporateManagerMainActivity.class);
                }
                // Same routing, asking for the message tab.
                myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {

                SharedPreferences pref = getSharedPreferences("user_preference_1", MODE_PRIVATE);
                String userType = pref.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
                // For employees, NEW_TASK with CLEAR_TASK restarts the employee main screen in a
                // fresh task, which empties the back stack. Other user types just finish this
                // screen.
                if (userType.equals("Employee")) {
                    Intent intent = new Intent(this, EmployeeMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    finish();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        SharedPreferences pref = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        String userType = pref.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        // Guardians and employees are sent to their own main screen in a cleared task; any other
        // user type simply finishes this screen.
        if (userType.equals("Guardian")) {
            Intent intent = new Intent(this, GuardianMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (userType.equals("Employee")) {
            Intent intent = new Intent(this, EmployeeMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }
}
