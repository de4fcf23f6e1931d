/*
 * Shows weekly class and teacher timetables, plus an exam timetable, inside a fragment, and picks
 * one of four setup flows from the user type and employee type stored in shared preferences.
 * onCreateView binds the views, shows the progress dialog and calls one setup method, which wires
 * the two top buttons and the spinner. Clicks and spinner selections send GET requests through
 * ParentEyeDataProvider, and the callbacks parse JSON with JSONUtil and call makeTimeTable to
 * rebuild the TableLayout rows. In teacher-view grids, tapping a period cell narrows the grid to
 * that day and opens either the day's activities or a substitute-teacher list, and picking a
 * substitute shows that teacher's same-day grid in a dialog. Fields such as classId,
 * timeTableArrayList, selectedWeekDay, isClassTimetable and isrefresh are shared by these
 * asynchronous callbacks, so the order in which they run decides what is drawn.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Employee;
import com.pelroria.entity.Exam;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Notice;
import com.pelroria.entity.SchoolClass;
import com.pelroria.entity.Student;
import com.pelroria.entity.TimeTable;
import com.pelroria.entity.TimeTableActivities;
import com.pelroria.entity.UpcomingEvents;
import com.pelroria.entity.WeekdayTimeTable;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.EmployeeListAdapter;
import com.pelroria.util.adapters.ExamListAdapter;
import com.pelroria.util.adapters.UpcomingEventsAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Implements View.OnClickListener so that teacher-view period cells can call back into onClick.
 * Implements EmployeeListAdapter.SendDataToFragment so that the substitute list built in
 * getTeachersListforswap can call setUpSubTeacherTimetable on this fragment.
 */
public class TimeTableFragment extends Fragment implements View.OnClickListener, EmployeeListAdapter.SendDataToFragment {

    /**
     * Set to true by onClick when a period cell is tapped and the grid is narrowed to one day.
     * refreshtimetable reads it to decide between restoring the full grid and finishing the host
     * activity.
     */
    public Boolean isrefresh = false;
    public String employeeType;
    /**
     * Read from preferences in onCreateView and again in getTeachersListforswap. Holds an empty
     * string when no user type is stored, and then no setup branch matches.
     */
    public String userType;
    /**
     * Id of the logged-in employee, with 0 as the default when the preference is missing. It is
     * passed to getEmployeeList so the spinner can preselect this employee.
     */
    public int employeeId;
    public Button teacherofDifferentClassBtn;
    public Button teacherofsameClassBtn;
    public SharedPreferences userPreferences;
    public LinearLayout principalShiftLayout;
    /**
     * Field loop counters for makeTimeTable. onClick declares local variables with the same names,
     * so its loops leave these fields unchanged.
     */
    int dayIndex;
    int periodIndex;
    View differentClassTeacherSelector, sameClassTeacherSelector;
    ListView shiftTeachersLsitview;
    ParentEyeImageView teacherProfilePic;
    LinearLayout timeTableLayout, noConnectionLayout, teacherNameLayout, examTimeTableLayout, subTimeTableLayout, teacherActivitiesLayout
            , totalnoStudentsLayout, totalnoAbsentsLayout;
    /**
     * Weekdays of the grid currently shown in the main table. Each load replaces it, and onClick
     * and refreshtimetable change its needToshow and setColor flags in place before redrawing.
     */
    ArrayList<WeekdayTimeTable> timeTableArrayList;
    /**
     * Weekdays of the substitute teacher chosen from the swap list. It is drawn only into the
     * dialog tables by makeTimeTable(…, false).
     */
    ArrayList<WeekdayTimeTable> subTeacherTimeTableArrayList;
    /**
     * Weekday name of the period last tapped in onClick. setUpSubTeacherTimetable uses it to keep
     * only that day in the substitute's grid.
     */
    String selectedWeekDay;
    TableLayout timeTable, timeTableHeader, subtimeTable, subtimeTableHeader;
    /**
     * classId is set by the guardian student lookup or by a class spinner selection.
     * selectedStudentId is set only in the guardian flow and otherwise stays 0, so
     * loadExamTimeTable falls back to classId.
     */
    int userSchoolId, classId, selectedStudentId;
    Spinner timeTableSpinner;
    ParentEyeProgressDialog parentEyeProgressDialog;
    TextView teacherName, teacherDesignation, subTeacherName, tv, noOfAbsents, totalNoOfStudents, activitiesText, noActivities;
    Button timeTablefirstbtn, timeTablesecondbtn, switchTimeTableButton, backButton;
    /**
     * cell and the tv field are reused as scratch references for each grid cell that makeTimeTable
     * creates. The last cell built stays referenced after drawing.
     */
    LinearLayout cell, studentTimeTableLayout;
    RecyclerView examTimeTableRecyclerView;
    View fragmentView;
    TextView noConnectionText, noTimeTableText, noTimetable;
    ImageView noConnectionImage;
    /**
     * Employee chosen by the caller through fragment arguments. It stays null when the argument is
     * absent or 0, and the principal flow then uses the logged-in employee.
     */
    Integer SelEmpId;
    ArrayList<ClassSubject> schoolClassArrayList;
    ArrayList<Employee> employeeArrayList;
    ArrayList<Exam> examList;
    /**
     * True while a class timetable is shown and false while an employee's timetable is shown.
     * makeTimeTable reads it to choose the cell text format and whether cells can be tapped.
     */
    Boolean isClassTimetable;
    /**
     * Holds the last URL built for the substitute-teacher list; the two swap buttons overwrite it
     * before each request.
     */
    String UriToSend;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set from the "needsWhat" argument. The value "examTimetable" makes the guardian flow open on
     * the exam tab instead of the weekly grid.
     */
    String examTimeTableIntent = "";
    /**
     * Holds the exam list's current touch listener so that each reload can remove the old one
     * before adding a new one.
     */
    private RecyclerView.OnItemTouchListener examTimeTableTouchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the optional fragment arguments once, before any view exists. onCreateView then
        // uses examTimeTableIntent and SelEmpId to pick the starting tab and employee.
        super.onCreate(savedInstanceState);
        FragmentActivity fragmentActivity = getActivity();
        // The analytics instance is used only in onClick, to log which tap-through path a user
        // took.
        firebaseAnalytics = FirebaseAnalytics.getInstance(fragmentActivity);

        try {
            Bundle arguments = getArguments();
            // The field keeps its "" default when the argument is missing, so the later equals
            // call on it never runs on null.
            if (arguments != null && arguments.getString("needsWhat") != null)
                examTimeTableIntent = arguments.getString("needsWhat");
            // Bundle.getInt returns 0 for a missing key, so a 0 here cannot be told apart from an
            // absent value and is treated as no selection.
            if (arguments != null && arguments.getInt("employeeId") != 0)
                SelEmpId = arguments.getInt("employeeId");
        } catch (Exception e) {
            // Problems while reading the arguments are only logged, and the fragment continues
            // with its defaults.
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        fragmentView = inflater.inflate(R.layout.time_table_fragment_layout, container, false);
        //top navigation buttons
        timeTablefirstbtn = fragmentView.findViewById(R.id.timetable_firstbutton);
        // The first button starts highlighted. Flows that call performClick restyle both buttons
        // in their listeners right away.
        timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ovel_selected));
        timeTablefirstbtn.setTextColor(getResources().getColor(R.color.colorWhite));
        timeTablesecondbtn = fragmentView.findViewById(R.id.timetable_secondbutton);
        switchTimeTableButton = fragmentView.findViewById(R.id.switch_time_table_button);
        timeTableSpinner = fragmentView.findViewById(R.id.timetable_spinner);

        //teacher name and details
        teacherName = fragmentView.findViewById(R.id.time_table_teachername);
        totalnoStudentsLayout = fragmentView.findViewById(R.id.teacher_activity_total_no_of_students);
        totalnoAbsentsLayout = fragmentView.findViewById(R.id.teacher_activity_total_no_of_absents);
        teacherDesignation = fragmentView.findViewById(R.id.time_table_teacher_details);
        teacherProfilePic = fragmentView.findViewById(R.id.time_table_teacher_fresco);

        //listview and more buttons
        principalShiftLayout = fragmentView.findViewById(R.id.pricipal_timetable_shift_layout);
        teacherofsameClassBtn = fragmentView.findViewById(R.id.alternative_teacher_of_same_class);
        teacherofDifferentClassBtn = fragmentView.findViewById(R.id.alternative_teacher_of_other_class);
        shiftTeachersLsitview = fragmentView.findViewById(R.id.shift_teachers_listview);
        sameClassTeacherSelector = fragmentView.findViewById(R.id.selector_for_alternative_teacher_of_same_class);
        differentClassTeacherSelector = fragmentView.findViewById(R.id.selector_for_alternative_teacher_of_different_class);
        noTimeTableText = fragmentView.findViewById(R.id.no_timeTable_generated);

        teacherActivitiesLayout = fragmentView.findViewById(R.id.time_table_teacher_activities_layout);
        noOfAbsents = fragmentView.findViewById(R.id.no_of_absent_students);
        noActivities = fragmentView.findViewById(R.id.no_activities_text);
        totalNoOfStudents = fragmentView.findViewById(R.id.total_no_of_students);
        activitiesText = fragmentView.findViewById(R.id.activities_heading);

        // The substitute, activities and selector panels stay hidden until a period cell is
        // tapped.
        activitiesText.setVisibility(View.GONE);
        teacherActivitiesLayout.setVisibility(View.GONE);
        sameClassTeacherSelector.setVisibility(View.GONE);
        differentClassTeacherSelector.setVisibility(View.GONE);
        shiftTeachersLsitview.setVisibility(View.GONE);
        teacherofDifferentClassBtn.setVisibility(View.GONE);
        teacherofsameClassBtn.setVisibility(View.GONE);
        principalShiftLayout.setVisibility(View.GONE);

        timeTableLayout = fragmentView.findViewById(R.id.timetable_layout);
        noConnectionLayout = fragmentView.findViewById(R.id.timetable_no_connection_layout);
        // The no-connection layout is shown only by the error callbacks, which also hide the main
        // timetable layout.
        noConnectionLayout.setVisibility(View.GONE);
        noConnectionText = fragmentView.findViewById(R.id.timetable_no_connection_text);
        noConnectionImage = fragmentView.findViewById(R.id.timetable_no_connection_image);
        noConnectionImage.setVisibility(View.GONE);
        examTimeTableRecyclerView = fragmentView.findViewById(R.id.exam_time_table_list);
        examTimeTableLayout = fragmentView.findViewById(R.id.exam_time_table_layout);
        studentTimeTableLayout = fragmentView.findViewById(R.id.student_time_table_layout);

        // Reads the preference file written at login. Every flow later parses the cached
        // "loginResponse" JSON from this same file.
        userPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");


        timeTable = fragmentView.findViewById(R.id.timeTable_table_layout);
        timeTableHeader = fragmentView.findViewById(R.id.header_timeTable);

        // The dialog is shown before any request is sent. Each response or error callback hides
        // it, and each later reload shows it again.
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getActivity());
        parentEyeProgressDialog.DialogShow();

        // Dispatches on user type. A guardian gets the class and exam tabs, an employee gets one
        // of three flows by employee type, and a corporate manager always gets the principal flow.
        if (userType.equals(ParentEyeConstant.GUARDIAN)) {
            wholeFunctionforStudentTimetable();
        } else if (userType.equals(ParentEyeConstant.EMPLOYEE)) {
            employeeType = userPreferences.getString(ParentEyeConstant.CURRENT_EMPLOYEE_TYPE, "");
            employeeId = userPreferences.getInt(ParentEyeConstant.EMPLOYEE_ID, 0);
            // The activities group is checked first, so an employee type listed in both groups
            // gets the teacher flow. A type in neither group gets the non-teaching flow.
            if (Arrays.asList(ParentEyeConstant.TIMETABLE_ACTIVITIES_OPTION_GROUP).contains(employeeType)) {
                wholeFunctionforTeacherTimetable(employeeId);
            } else if (Arrays.asList(ParentEyeConstant.TIMETABLE_SHIFTING_OPTION_GROUP).contains(employeeType)) {

                // Uses the employee passed in the fragment arguments when there is one, and
                // otherwise the logged-in employee, as the employee to preselect.
                int oSelEmpId = SelEmpId != null ? SelEmpId : employeeId;
                wholeFunctionforPrincipalTimetable(oSelEmpId);
            } else {

                wholeFunctionforNonTeachingStaff();
            }

        } else if (userType.equals(ParentEyeConstant.CORPORATEMANAGER)) {
            // Corporate managers skip the group checks and always preselect their own employee id.
            employeeType = userPreferences.getString(ParentEyeConstant.CURRENT_EMPLOYEE_TYPE, "");
            employeeId = userPreferences.getInt(ParentEyeConstant.EMPLOYEE_ID, 0);
            wholeFunctionforPrincipalTimetable(employeeId);
        }
        return fragmentView;
    }

    /**
     * Guardian flow. The first button shows the selected child's weekly class timetable and the
     * second shows the exam timetable. There is no spinner because the class is fixed by the
     * selected child.
     */
    public void wholeFunctionforStudentTimetable() {
        teacherNameLayout = fragmentView.findViewById(R.id.time_table_teachername_layout);
        timeTablefirstbtn.setText(getResources().getText(R.string.time_table_studetn_firstbtn_text));
        timeTablesecondbtn.setText(getResources().getText(R.string.time_table_studetn_secondtbtn_text));

        isClassTimetable = true;
        timeTablefirstbtn.setVisibility(View.VISIBLE);
        timeTablesecondbtn.setVisibility(View.VISIBLE);
        timeTableSpinner.setVisibility(View.GONE);

        String guardianResponse = userPreferences.getString("loginResponse", "");
        JSONUtil jsonUtil = new JSONUtil();
        // Finds the child whose id matches the stored selection and takes that child's class. If
        // no child matches, classId keeps its previous value (0 on first load), and if several
        // match, the last one wins.
        ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(guardianResponse);

        selectedStudentId = userPreferences.getInt("selected_student_id_1", 0);
        for (int i = 0; i < studentList.size(); i++) {
            Student student = studentList.get(i);
            if (student.getId() == selectedStudentId) {
                classId = student.getClassId();
            }
        }

        // Clears the designation so stale text does not show before the class in-charge name
        // arrives.
        teacherDesignation.setText("");

        // Shows the weekly grid and highlights the first button. It reloads from the server on
        // every tap.
        timeTablefirstbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examTimeTableLayout.setVisibility(View.GONE);
                studentTimeTableLayout.setVisibility(View.VISIBLE);
                timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                timeTablefirstbtn.setTextColor(getResources().getColor(R.color.colorWhite));
                timeTablesecondbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                timeTablesecondbtn.setTextColor(getResources().getColor(R.color.basicFontColor));
                getResponsearray(classId);
            }
        });
        // Shows the exam list and highlights the second button. It reloads on every tap.
        timeTablesecondbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                studentTimeTableLayout.setVisibility(View.GONE);
                examTimeTableLayout.setVisibility(View.VISIBLE);

                timeTablesecondbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                timeTablesecondbtn.setTextColor(getResources().getColor(R.color.colorWhite));
                timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                timeTablefirstbtn.setTextColor(getResources().getColor(R.color.basicFontColor));
                loadExamTimeTable();

            }
        });


        // performClick runs the exam listener so the exam tab's styling is applied too. The
        // default path only loads the grid, because the first button already got its selected look
        // in onCreateView.
        if (examTimeTableIntent.equals("examTimetable")) {
            timeTablesecondbtn.performClick();
        } else
            getResponsearray(classId);


    }

    /**
     * Non-teaching staff flow. Only the class timetable is offered: the first button is hidden and
     * the second button fills the spinner with classes from the cached login response.
     */
    public void wholeFunctionforNonTeachingStaff() {
        timeTableSpinner.setVisibility(View.GONE);
        teacherNameLayout = fragmentView.findViewById(R.id.time_table_teachername_layout);
        timeTablefirstbtn.setText(getResources().getText(R.string.time_table_teacher_firstbtn_text));
        timeTablesecondbtn.setText(getResources().getText(R.string.time_table_teacher_secondtbtn_text));

        timeTablefirstbtn.setVisibility(View.GONE);

        // Each click rebuilds the class list and adapter and sets a new selection listener, so the
        // spinner always reflects the cached login data.
        timeTablesecondbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTimeTableButton.setVisibility(View.VISIBLE);
                isClassTimetable = true;
                timeTablesecondbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                timeTablesecondbtn.setTextColor(getResources().getColor(R.color.colorWhite));
                timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                timeTablefirstbtn.setTextColor(getResources().getColor(R.color.basicFontColor));
                timeTableSpinner.setVisibility(View.VISIBLE);

                String loginResponse = userPreferences.getString("loginResponse", "");
                JSONUtil jsonUtil = new JSONUtil();
                final ArrayList<ClassSubject> classList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
                ArrayList<String> classNames = new ArrayList<String>();
                for (int i = 0; i < classList.size(); i++) {
                    classNames.add(classList.get(i).getClassName());

                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classNames);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                timeTableSpinner.setAdapter(arrayAdapter);

                // A Spinner reports its initial selection once an adapter is set and laid out, so
                // the first class loads without a tap. An empty class list selects nothing and
                // nothing loads.
                timeTableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // classList is the final local captured from this click, and spinner
                        // positions match its order because the names were added in the same loop.
                        ClassSubject classSubject = classList.get(position);
                        classId = classSubject.getClassId();
                        parentEyeProgressDialog.DialogShow();
                        getResponsearray(classId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
        // Opens the class view at once. The switch listener is attached afterwards and only takes
        // effect on user taps.
        timeTablesecondbtn.performClick();
        setUpSwitchTimetable();
    }

    /**
     * Teacher flow. The first button shows an employee's own timetable chosen from a spinner of
     * staff, and the second shows a class timetable chosen from the classes in the login response.
     * Both reuse the same spinner and swap its adapter and listener.
     */
    public void wholeFunctionforTeacherTimetable(final int employeeId) {
        timeTableSpinner.setVisibility(View.VISIBLE);
        teacherNameLayout = fragmentView.findViewById(R.id.time_table_teachername_layout);
        timeTablefirstbtn.setText(getResources().getText(R.string.time_table_teacher_firstbtn_text));
        timeTablesecondbtn.setText(getResources().getText(R.string.time_table_teacher_secondtbtn_text));

        timeTablesecondbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTimeTableButton.setVisibility(View.VISIBLE);

                // Hides the activity counters and headings left over from a tapped period in the
                // employee view.
                activitiesText.setVisibility(View.GONE);
                noActivities.setVisibility(View.GONE);
                totalnoStudentsLayout.setVisibility(View.GONE);
                totalnoAbsentsLayout.setVisibility(View.GONE);

                isClassTimetable = true;
                timeTablesecondbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                timeTablesecondbtn.setTextColor(getResources().getColor(R.color.colorWhite));
                timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                timeTablefirstbtn.setTextColor(getResources().getColor(R.color.basicFontColor));

                timeTableSpinner.setVisibility(View.VISIBLE);

                String loginResponse = userPreferences.getString("loginResponse", "");
                JSONUtil jsonUtil = new JSONUtil();
                final ArrayList<ClassSubject> classList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
                ArrayList<String> classNames = new ArrayList<String>();
                for (int i = 0; i < classList.size(); i++) {
                    classNames.add(classList.get(i).getClassName());

                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classNames);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                timeTableSpinner.setAdapter(arrayAdapter);

                timeTableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ClassSubject classSubject = classList.get(position);
                        classId = classSubject.getClassId();
                        parentEyeProgressDialog.DialogShow();
                        // Clears the designation so the previous class teacher label is not shown
                        // while the new class loads.
                        teacherDesignation.setText("");
                        getResponsearray(classId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
        timeTablefirstbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the exam and class panels and the switch button.
                // getTeacherWeekdaytimetable shows the grid again once data arrives.
                examTimeTableRecyclerView.setVisibility(View.GONE);
                noTimeTableText.setVisibility(View.GONE);
                switchTimeTableButton.setVisibility(View.GONE);
                examTimeTableLayout.setVisibility(View.GONE);studentTimeTableLayout.setVisibility(View.GONE);
                // False makes makeTimeTable show class names and free hours, and makes the cells
                // tappable.
                isClassTimetable = false;
                timeTablesecondbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                timeTablesecondbtn.setTextColor(getResources().getColor(R.color.basicFontColor));
                timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                timeTablefirstbtn.setTextColor(getResources().getColor(R.color.colorWhite));

                userSchoolId = userPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);

                // Sends the staff request. Its callback fills the spinner and selects the given
                // employee, and that selection triggers the listener below.
                getEmployeeList(userSchoolId, employeeId);

                // Set right after the request is sent, so the listener is already attached when
                // the asynchronous response sets the adapter and selection.
                timeTableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                        // Reads the field that getEmployeeList's response fills. Spinner positions
                        // match its order because the names were added in the same loop.
                        Employee employee = employeeArrayList.get(i);
                        // This local shadows the method parameter and holds the employee picked in
                        // the spinner.
                        int employeeId = employee.getId();
                        parentEyeProgressDialog.DialogShow();
                        getTeacherWeekdaytimetable(employeeId);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
        });
        // Opens on the employee view, which shows the logged-in teacher's own timetable first.
        timeTablefirstbtn.performClick();
        setUpSwitchTimetable();
    }

    /**
     * Principal and corporate manager flow. It has the same two views as the teacher flow, but
     * coordinators load the class list from the server instead of the login response. Tapping a
     * period offers substitutes instead of activities.
     */
    public void wholeFunctionforPrincipalTimetable(final int employeeId) {
        teacherNameLayout = fragmentView.findViewById(R.id.time_table_teachername_layout);
        timeTableSpinner.setVisibility(View.VISIBLE);

        timeTablesecondbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTimeTableButton.setVisibility(View.VISIBLE);

                // Hides every substitute-selection control left from a tapped period before
                // showing a class grid.
                principalShiftLayout.setVisibility(View.GONE);
                teacherofsameClassBtn.setVisibility(View.GONE);
                teacherofDifferentClassBtn.setVisibility(View.GONE);
                differentClassTeacherSelector.setVisibility(View.GONE);
                sameClassTeacherSelector.setVisibility(View.GONE);
                shiftTeachersLsitview.setVisibility(View.GONE);

                isClassTimetable = true;
                timeTablesecondbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                timeTablesecondbtn.setTextColor(getResources().getColor(R.color.colorWhite));
                timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                timeTablefirstbtn.setTextColor(getResources().getColor(R.color.basicFontColor));

                timeTableSpinner.setVisibility(View.VISIBLE);

                final JSONUtil jsonUtil = new JSONUtil();
                String loginresponse = userPreferences.getString("loginResponse", "");
                // For coordinators, getSchoolClassList fills schoolClassArrayList and the adapter
                // asynchronously. Until that response arrives, the listener below has no adapter
                // to report from.
                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)) {
                    userSchoolId = userPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);

                    getSchoolClassList(userSchoolId);

                } else {
                    // Non-coordinators fill the same field from the cached login response, so the
                    // shared listener below can index it in both cases.
                    schoolClassArrayList = jsonUtil.getClassSubjectListFromLoginResponse(loginresponse);
                    ArrayList<String> classNmaes = new ArrayList<String>();
                    for (int i = 0; i < schoolClassArrayList.size(); i++) {
                        classNmaes.add(schoolClassArrayList.get(i).getClassName());
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classNmaes);
                    arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                    timeTableSpinner.setAdapter(arrayAdapter);
                }
                timeTableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Indexes schoolClassArrayList, which either branch above has filled, by
                        // spinner position.
                        ClassSubject classSubject = schoolClassArrayList.get(i);
                        classId = classSubject.getClassId();
                        parentEyeProgressDialog.DialogShow();
                        teacherDesignation.setText("");
                        getResponsearray(classId);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
        });

        timeTablefirstbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examTimeTableRecyclerView.setVisibility(View.GONE);
                noTimeTableText.setVisibility(View.GONE);
                switchTimeTableButton.setVisibility(View.GONE);
                examTimeTableLayout.setVisibility(View.GONE);studentTimeTableLayout.setVisibility(View.GONE);
                isClassTimetable = false;
                timeTablesecondbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                timeTablesecondbtn.setTextColor(getResources().getColor(R.color.basicFontColor));
                timeTablefirstbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
                timeTablefirstbtn.setTextColor(getResources().getColor(R.color.colorWhite));
                timeTableSpinner.setVisibility(View.VISIBLE);
                // Hides the class-teacher block because an employee's own timetable has no
                // in-charge teacher.
                teacherNameLayout.setVisibility(View.GONE);
                userSchoolId = userPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);
                getEmployeeList(userSchoolId, employeeId);

                timeTableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Employee employee = employeeArrayList.get(i);
                        int employeeId = employee.getId();
                        parentEyeProgressDialog.DialogShow();
                        getTeacherWeekdaytimetable(employeeId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
        });
        timeTablefirstbtn.performClick();
        setUpSwitchTimetable();
    }

    /**
     * Requests the school's staff list. It stores the list in employeeArrayList, fills the spinner
     * with names and selects the entry whose id equals employeeId. That selection makes the
     * spinner listener load the timetable.
     */
    public void getEmployeeList(int userSchoolId, final int employeeId) {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    ArrayList<Employee> employeeArrayList = jsonUtil.getEmloyeeListfromJson(response);
                    // Stored in the field because the spinner listeners set by the flows read
                    // employees from it by position.
                    TimeTableFragment.this.employeeArrayList = employeeArrayList;
                    ArrayList<String> empName = new ArrayList<String>();
                    for (int i = 0; i < employeeArrayList.size(); i++) {
                        empName.add(employeeArrayList.get(i).getName());
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, empName);
                    arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                    timeTableSpinner.setAdapter(arrayAdapter);

                    // When no id matches, the spinner stays at its first entry. When several
                    // match, the last match is selected.
                    for (int i = 0; i < employeeArrayList.size(); i++) {
                        if (employeeArrayList.get(i).getId() == employeeId) {
                            timeTableSpinner.setSelection(i);
                        }
                    }

                } catch (Exception e) {
                    // A parse failure hides the dialog here. On success the dialog stays up until
                    // the timetable request started by the selection finishes.
                    e.printStackTrace();
                    parentEyeProgressDialog.DialogHide();
                }
            }

            // Chooses the message in two checks: with no network available it shows the
            // no-internet text, and with a network but the isOnline check failing it shows the
            // no-network text. If both checks pass, only the dialog is hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                boolean isOnline = commonService.isNetworkAvailableorNot(getContext());
                if (!isOnline) {
                    timeTableLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    boolean isOnl = commonService.isOnline(getContext());
                    if (!isOnl) {
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        timeTableLayout.setVisibility(View.GONE);
                        noConnectionImage.setVisibility(View.VISIBLE);
                        noConnectionImage.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    }

                }
            }
        };
        // The path carries the school id and a timetable flag, and the response is parsed as an
        // employee list.
        String employeeListUrl = "https://app.schoolportal.example/index.php/parentEyeApi/employee/schoolId/" + userSchoolId + "/forTimeTable/1/";
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getActivity(), employeeListUrl);
    }

    /**
     * Requests the classes of a school for the coordinator path. It replaces schoolClassArrayList
     * and the spinner adapter, and the spinner's initial selection then loads the first class.
     */
    public void getSchoolClassList(int schoolId) {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {
                    JSONUtil jsonUtil1 = new JSONUtil();
                    schoolClassArrayList = jsonUtil1.getClassSubjectListfromJson(response);
                    ArrayList<String> classname = new ArrayList<String>();
                    for (int i = 0; i < schoolClassArrayList.size(); i++) {
                        classname.add(schoolClassArrayList.get(i).getClassName());
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classname);
                    arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                    timeTableSpinner.setAdapter(arrayAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommonService commonService = new CommonService();
                boolean isOnline = commonService.isNetworkAvailableorNot(getContext());
                if (!isOnline) {
                    timeTableLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    boolean isOnl = commonService.isOnline(getContext());
                    if (!isOnl) {
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        timeTableLayout.setVisibility(View.GONE);
                        noConnectionImage.setVisibility(View.VISIBLE);
                        noConnectionImage.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                }
            }
        };
        // The response is parsed as a ClassSubject list and not taken from the login response.
        String url = "https://app.schoolportal.example/index.php/parentEyeApi/schoolClass/schoolId/" + schoolId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getActivity(), url);
    }

    /**
     * Loads a class's weekly timetable into the main grid, or the exam list when the switch button
     * is in exam mode. The "Normal TimeTable" label means exam mode because setUpSwitchTimetable
     * sets that text on entering it. In exam mode the class id argument is not used.
     */
    public void getResponsearray(final int schoolClassId_) {
        if (switchTimeTableButton.getText().equals("Normal TimeTable")) {
            studentTimeTableLayout.setVisibility(View.GONE);
            examTimeTableLayout.setVisibility(View.VISIBLE);
            loadExamTimeTable();
        } else {
            studentTimeTableLayout.setVisibility(View.VISIBLE);
            examTimeTableLayout.setVisibility(View.GONE);
            noTimeTableText.setVisibility(View.GONE);
            // Shown again here because the spinner and button callers do not all show the dialog
            // before calling.
            parentEyeProgressDialog.DialogShow();
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    try {
                        parentEyeProgressDialog.DialogHide();

                        timeTableLayout.setVisibility(View.VISIBLE);
                        examTimeTableLayout.setVisibility(View.GONE);


                        JSONUtil jsonUtil = new JSONUtil();
                        SchoolClass teacherWiseTimetableresponse = jsonUtil.getTimetablefromResponse(response);

                        // A null or empty in-charge name hides the teacher block. Otherwise the
                        // block shows the name, a class-teacher label and a round profile picture.
                        if (teacherWiseTimetableresponse.getSchoolClassInChargeName() == null || teacherWiseTimetableresponse.getSchoolClassInChargeName().equals("")) {
                            teacherNameLayout.setVisibility(View.GONE);
                        } else {
                            teacherNameLayout.setVisibility(View.VISIBLE);
                            teacherName.setText(teacherWiseTimetableresponse.getSchoolClassInChargeName());
                            teacherDesignation.setText(getResources().getText(R.string.class_teacher));
                            teacherProfilePic.setImage(teacherWiseTimetableresponse.getSchoolClassInChargeProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);
                        }

                        timeTableArrayList = teacherWiseTimetableresponse.getWeekDaytimeTableArrayList();

                        // A class with no weekdays clears both tables so no previous class's grid
                        // stays on screen, then shows the empty message.
                        if (timeTableArrayList == null || timeTableArrayList.size() == 0) {
                            timeTable.removeAllViewsInLayout();
                            timeTableHeader.removeAllViewsInLayout();
                            noTimeTableText.setVisibility(View.VISIBLE);
                            noTimeTableText.setText("No Timetable generated");
                            principalShiftLayout.setVisibility(View.GONE);
                            parentEyeProgressDialog.DialogHide();
                        } else {
                            noTimeTableText.setVisibility(View.GONE);
                            // true draws into the main tables, and isClassTimetable (set to true
                            // by the class-view paths) selects the subject and teacher cell
                            // format.
                            makeTimeTable(timeTableArrayList,true);
                            parentEyeProgressDialog.DialogHide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        parentEyeProgressDialog.DialogHide();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    parentEyeProgressDialog.DialogHide();
                    CommonService commonService = new CommonService();
                    boolean isOnline = commonService.isNetworkAvailableorNot(getContext());
                    if (!isOnline) {
                        timeTableLayout.setVisibility(View.GONE);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noConnectionImage.setVisibility(View.VISIBLE);
                        noConnectionImage.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        boolean isOnl = commonService.isOnline(getContext());
                        if (!isOnl) {
                            noConnectionLayout.setVisibility(View.VISIBLE);
                            timeTableLayout.setVisibility(View.GONE);
                            noConnectionImage.setVisibility(View.VISIBLE);
                            noConnectionImage.setImageResource(R.drawable.no_connection);
                            noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                            noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }

                    }
                }
            };
            // The class id is the last path segment, and the response is parsed as a SchoolClass
            // that carries the weekday list.
            String url = "https://app.schoolportal.example/index.php/parentEyeApi/schoolClass/" + schoolClassId_;
            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            parentEyeDataProvider.doGetRequest(getActivity(), url);
        }


    }

    /**
     * Loads one employee's weekly timetable into the main grid. It shows an empty message when the
     * parsed list has no weekdays, and otherwise draws cells that open activities or substitutes
     * when tapped.
     */
    public void getTeacherWeekdaytimetable(int employeeId) {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    timeTableLayout.setVisibility(View.VISIBLE);
                    JSONUtil jsonUtil = new JSONUtil();
                    timeTableArrayList = jsonUtil.getTeacherWeektimeTable(response);
                    // The empty case also hides the student timetable layout and clears both
                    // tables, so no previous employee's periods remain.
                    if (timeTableArrayList.size() == 0 || timeTableArrayList == null) {
                        parentEyeProgressDialog.DialogHide();
                        timeTable.removeAllViewsInLayout();
                        timeTableHeader.removeAllViewsInLayout();
                        noTimeTableText.setVisibility(View.VISIBLE);
                        noTimeTableText.setText("No Timetable generated");
                        studentTimeTableLayout.setVisibility(View.GONE);
                        principalShiftLayout.setVisibility(View.GONE);
                    } else {
                        principalShiftLayout.setVisibility(View.GONE);
                        noTimeTableText.setVisibility(View.GONE);
                        // Drawn with isClassTimetable false in the employee view, so each cell
                        // shows a class name or the free-hour label and is tapped to open details.
                        makeTimeTable(timeTableArrayList,true);
                        parentEyeProgressDialog.DialogHide();
                        timeTableLayout.setVisibility(View.VISIBLE);
                        studentTimeTableLayout.setVisibility(View.VISIBLE);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    parentEyeProgressDialog.DialogHide();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                boolean isOnline = commonService.isNetworkAvailableorNot(getContext());
                if (!isOnline) {
                    timeTableLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    boolean isOnl = commonService.isOnline(getContext());
                    if (!isOnl) {
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        timeTableLayout.setVisibility(View.GONE);
                        noConnectionImage.setVisibility(View.VISIBLE);
                        noConnectionImage.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            }
        };
        String url = "https://app.schoolportal.example/index.php/parentEyeApi/timeTable/employeeId/" + employeeId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getActivity(), url);

    }

    /**
     * Rebuilds a timetable as two parallel TableLayouts: the header table holds the weekday column
     * and the body holds one cell per period. Each row is added to both tables at the same step so
     * they line up. true targets the main grid and false the dialog tables, which
     * setUpSubTeacherTimetable must bind first. The list must not be empty because the period
     * count is read from its first day.
     */
    public void makeTimeTable(ArrayList<WeekdayTimeTable> timeTableArrayList, boolean isFrameTimeTable ) {
        if(isFrameTimeTable) {
             timeTableHeader.removeAllViews();timeTable.removeAllViews();timeTable.setStretchAllColumns(true);
        }
        else {
             subtimeTableHeader.removeAllViews();subtimeTable.removeAllViews();subtimeTable.setStretchAllColumns(true);
        }
        // tablerow becomes the row of period numbers, and rowforperiodname is its partner row in
        // the header table, which keeps the two columns aligned.
        TableRow tablerow = new TableRow(getContext()), rowforperiodname = new TableRow(getContext());
        tablerow.setBackgroundColor(getResources().getColor(R.color.circleBorder));
        tablerow.setPadding(0, 0, 0, 0);
        rowforperiodname.setBackgroundColor(getResources().getColor(R.color.circleBorder));
        rowforperiodname.setPadding(0, 0, 0, 0);
        // Small margins over the circleBorder row color leave thin visible lines between the white
        // cells.
        TableRow.LayoutParams cellparam = new TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        cellparam.setMargins(1, 2, 1, 1);

        TableRow.LayoutParams headercell = new TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        headercell.setMargins(1, 2, -1, 1);

        // The period count comes from the first day only, so every later day must have at least
        // that many entries or get(periodIndex) throws. For example, 6 periods gives column
        // headers 1 to 6.
        for (int i = 0; i < timeTableArrayList.get(0).getTimeTableArrayList().size(); i++) {
            LinearLayout cellforperiodname = new LinearLayout(getContext());
            cell = new LinearLayout(getContext());

            cellforperiodname.setLayoutParams(headercell);
            cell.setLayoutParams(cellparam);
            TextView tvforperiodname = new TextView(getContext());
            tv = new TextView(getContext());
            // Only the corner cell gets spacer text. The other header-table cells in this row are
            // empty but still added.
            if (i == 0) {
                tvforperiodname.setText("    ");
                tvforperiodname.setPadding(30, 0, 0, 0);
            }


            // Period numbers are shown starting at 1 while the list index starts at 0.
            tv.setText("" + (i + 1));
            tv.setClickable(false);
            tv.setPadding(60, 0, 0, 0);

            cellforperiodname.setBackgroundColor(Color.WHITE);
            cell.setBackgroundColor(Color.WHITE);


            cell.addView(tv);
            tablerow.addView(cell);
            cellforperiodname.addView(tvforperiodname);
            rowforperiodname.addView(cellforperiodname);

        }
        if(isFrameTimeTable) {
            timeTable.addView(tablerow);
            timeTableHeader.addView(rowforperiodname);
        }
        else {
            subtimeTable.addView(tablerow);
            subtimeTableHeader.addView(rowforperiodname);
        }

        // Days whose needToshow flag is false are skipped. onClick clears the flag for every day
        // but the tapped one, so the redraw shows a single row.
        for (dayIndex = 0; dayIndex < timeTableArrayList.size(); dayIndex++) {
            if (timeTableArrayList.get(dayIndex).getNeedToshow()) {
                TableRow tablerow1 = new TableRow(getContext()), rowforperiodname1 = new TableRow(getContext());
                tablerow1.setBackgroundColor(getResources().getColor(R.color.circleBorder));
                tablerow1.setPadding(0, 0, 0, 0);
                rowforperiodname1.setBackgroundColor(getResources().getColor(R.color.circleBorder));
                rowforperiodname1.setPadding(0, 0, 0, 0);
                TableRow.LayoutParams cellparam1 = new TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                cellparam1.setMargins(1, 2, 1, 1);

                TableRow.LayoutParams headercell1 = new TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                headercell1.setMargins(1, 2, -1, 1);

                for (periodIndex = 0; periodIndex < timeTableArrayList.get(0).getTimeTableArrayList().size(); periodIndex++) {
                    LinearLayout cellforperiodname1 = new LinearLayout(getContext());
                    cell = new LinearLayout(getContext());

                    cellforperiodname1.setLayoutParams(headercell1);
                    cell.setLayoutParams(cellparam1);
                    TextView tvforperiodname1 = new TextView(getContext());
                    tv = new TextView(getContext());

                    // Only the first pass of each day builds the weekday label. The header-table
                    // cells for later periods are added empty.
                    if (periodIndex == 0) {
                        String weekdayName = timeTableArrayList.get(dayIndex).getWeakDay();
                        // the hidden white "invis" line keeps the day cell as tall as the two-line period cells
                        String weekdayNamebefore = weekdayName.substring(0, 3) + "\ninvis";
                        SpannableString ss = new SpannableString(weekdayNamebefore);
                        ss.setSpan(new RelativeSizeSpan(0.8f), 4, weekdayNamebefore.length(), 0);
                        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 4, weekdayNamebefore.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // Employee-view cells are one line tall, so the label there uses just the
                        // three-letter day without the hidden filler line.
                        if (isClassTimetable)
                            tvforperiodname1.setText(ss);
                        else
                            tvforperiodname1.setText(weekdayName.substring(0, 3));
                        tvforperiodname1.setTypeface(Typeface.DEFAULT_BOLD);
                        tvforperiodname1.setPadding(30, 30, 30, 30);
                    }


                    String nickName = timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getNickName();
                    String employeeName = timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getEmployeeName();
                    // For example, nickName "Eng" and employeeName "T1" give "Eng\n(T1)". The 0.8
                    // size span starts at index 4, after the newline, and covers "(T1)".
                    String combinestring = nickName + "\n(" + employeeName + ")";
                    SpannableString ss = new SpannableString(combinestring);
                    ss.setSpan(new RelativeSizeSpan(0.8f), nickName.length() + 1, combinestring.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


                    String className = timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getClassName();


                   if (isClassTimetable) {
                                  // An empty nickName gives an empty period, so its text is turned
                                  // white on the white cell and does not show. A highlighted
                                  // period is recolored further down anyway.
                                  if (nickName.equals("")) {
                                     tv.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
                                     tv.setText(ss);

                                   }
                             else {
                                 tv.setText(ss);

                             }
                  } else {

                                    // An id of 0 marks a free hour, which gets the free-hour label
                                    // in the primary color. Other periods show the class name
                                    // followed by the nickname.
                                    int timeTableId = timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getId();
                                    if (timeTableId == 0) {
                                                       tv.setText(R.string.free_hour_text);
                                                       tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                                                 } else {
                                       tv.setText(className + " " + nickName);
                                 }

                                    // The tag holds the period id as an Integer, and onClick
                                    // unboxes it to find and highlight the period.
                                    tv.setTag(timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getId());

                                   // Only cells in the main grid get this fragment as click
                                   // listener. Cells in the substitute dialog stay inert.
                                   if(isFrameTimeTable) {
                                       tv.setClickable(true);
                                       tv.setOnClickListener(this);
                                }else {
                                    tv.setClickable(false);
                               }
                            }
                    tv.setPadding(30, 30, 30, 30);

                    cellforperiodname1.setBackgroundColor(Color.WHITE);

                        // A highlighted period gets a green background with white text, which
                        // overrides the colors chosen above. All other cells are reset to white.
                        if (timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getSetColor()) {
                            cell.setBackgroundColor(getResources().getColor(R.color.greenBtnBgMain));
                            tv.setTextColor(getResources().getColor(R.color.colorWhite));
                        } else {
                            cell.setBackgroundColor(Color.WHITE);
                        }

                    cell.addView(tv);
                    tablerow1.addView(cell);
                    cellforperiodname1.addView(tvforperiodname1);
                    rowforperiodname1.addView(cellforperiodname1);



                }
                // Adds the body row and its header row together, so the weekday column stays
                // aligned with its periods.
                if(isFrameTimeTable) {
                   timeTable.addView(tablerow1);
                   timeTableHeader.addView(rowforperiodname1);
                }
                else {
                   subtimeTable.addView(tablerow1);
                   subtimeTableHeader.addView(rowforperiodname1);
                }
            }


        }
    }

    /**
     * Shows the substitute panel for a tapped period, with two tabs: teachers of the same class
     * and teachers of other classes. Each tab restyles both buttons, moves the selector marker and
     * loads its list through getTeachersListforswap.
     */
    public void functionForListviewForShifttingByPrincipal(final int schoolClassId_, final int timetableid_) {
        principalShiftLayout.setVisibility(View.VISIBLE);
        teacherofsameClassBtn.setVisibility(View.VISIBLE);
        teacherofDifferentClassBtn.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the selector markers' space in the layout, so the buttons do not shift
        // when a marker appears.
        differentClassTeacherSelector.setVisibility(View.INVISIBLE);
        sameClassTeacherSelector.setVisibility(View.INVISIBLE);
        shiftTeachersLsitview.setVisibility(View.VISIBLE);

        teacherofDifferentClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentEyeProgressDialog.DialogShow();
                shiftTeachersLsitview.setVisibility(View.GONE);
                teacherofsameClassBtn.setTextColor(getContext().getResources().getColor(R.color.basicFontColor));
                teacherofsameClassBtn.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                teacherofDifferentClassBtn.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                teacherofDifferentClassBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                differentClassTeacherSelector.setVisibility(View.VISIBLE);
                sameClassTeacherSelector.setVisibility(View.INVISIBLE);
                // The other-class list is keyed by period id only. The same-class list below also
                // carries the class id.
                UriToSend = "https://app.schoolportal.example/index.php/parentEyeApi/employee/timeTableId/" + timetableid_;
                getTeachersListforswap(UriToSend, timetableid_);
            }
        });

        teacherofsameClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentEyeProgressDialog.DialogShow();
                shiftTeachersLsitview.setVisibility(View.GONE);
                teacherofDifferentClassBtn.setTextColor(getContext().getResources().getColor(R.color.basicFontColor));
                teacherofDifferentClassBtn.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                teacherofsameClassBtn.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                teacherofsameClassBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                sameClassTeacherSelector.setVisibility(View.VISIBLE);
                teacherofDifferentClassBtn.setVisibility(View.VISIBLE);
                differentClassTeacherSelector.setVisibility(View.INVISIBLE);
                UriToSend = "https://app.schoolportal.example/index.php/parentEyeApi/employee/schoolClassId/" + schoolClassId_ + "/timeTableId/" + timetableid_;
                getTeachersListforswap(UriToSend, timetableid_);
            }
        });
        // Opens on the same-class list, which runs that listener and starts its request at once.
        teacherofsameClassBtn.performClick();

    }

    /**
     * Teacher tap-through. It hides the substitute controls and shows the activities panel, which
     * reuses the same ListView that holds the substitute list. It then loads the details of the
     * tapped period.
     */
    public void functionForListviewForActivitiesForTeacher(int timeTableDetailsId) {
        principalShiftLayout.setVisibility(View.VISIBLE);
        teacherofsameClassBtn.setVisibility(View.GONE);
        teacherofDifferentClassBtn.setVisibility(View.GONE);
        differentClassTeacherSelector.setVisibility(View.GONE);
        sameClassTeacherSelector.setVisibility(View.GONE);
        shiftTeachersLsitview.setVisibility(View.VISIBLE);
        teacherActivitiesLayout.setVisibility(View.VISIBLE);
        activitiesText.setVisibility(View.VISIBLE);

        parentEyeProgressDialog.DialogShow();

        loadActivitiesForCurrentDay(timeTableDetailsId);


    }

    /**
     * Loads candidate substitute teachers into the shared ListView. The adapter receives this
     * fragment as its SendDataToFragment callback, the user role id and the tapped period id, so a
     * pick can call setUpSubTeacherTimetable.
     */
    public void getTeachersListforswap(String url, final int selectedTimeTableId) {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("resposneforurl", response);
                try {
                    // Reads the preferences again inside the callback to get the current user role
                    // id, which the adapter needs.
                    userPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
                    int currentUserRoleId = userPreferences.getInt("current_userrole_id_1", 0);

                    shiftTeachersLsitview.setVisibility(View.VISIBLE);
                    JSONUtil jsonUtil = new JSONUtil();
                    ArrayList<Employee> teacherlistofSameClassArrayList = jsonUtil.getEmloyeeListfromJson(response);

                    EmployeeListAdapter shiftTeachersadapter = new EmployeeListAdapter(TimeTableFragment.this, getContext(), teacherlistofSameClassArrayList, currentUserRoleId, selectedTimeTableId,true);
                    shiftTeachersLsitview.setAdapter(shiftTeachersadapter);

                    // Sets the list height to the sum of its row heights so all rows show at full
                    // height. A zero total, as with an empty list, falls back to MATCH_PARENT.
                    int totalHeight = calculateHeight(shiftTeachersLsitview);
                    if (totalHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, totalHeight);
                        shiftTeachersLsitview.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                        shiftTeachersLsitview.setLayoutParams(layoutParams);
                    }
                    parentEyeProgressDialog.DialogHide();

                } catch (Exception e) {
                    e.printStackTrace();
                    parentEyeProgressDialog.DialogHide();

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                // No message layout is changed here. The error only hides the dialog and calls the
                // common network check.
                commonService.isNetworkAvailable(getActivity());
            }
        };
        Log.i("log", url);
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getActivity(), url);
    }

    /**
     * Measures each row with an unconstrained spec and adds one divider per row. For example, 3
     * rows of 120 px with 2 px dividers give 360 + 6 = 366.
     */
    private int calculateHeight(ListView listView) {
        int totalHeight = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            View view = listView.getAdapter().getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }
        return totalHeight + listView.getDividerHeight() * listView.getCount();
    }

    /**
     * Undoes a tap-through: it shows every day again, clears all highlights, redraws and hides the
     * detail panels. With no tap pending, it finishes the host activity, and because the flag is
     * reset here, a second call finishes it.
     */
    public void refreshtimetable() {
        if (isrefresh) {
            isrefresh = false;
            for (int i = 0; i < timeTableArrayList.size(); i++) {
                timeTableArrayList.get(i).setNeedToshow(true);
                for (int j = 0; j < timeTableArrayList.get(i).getTimeTableArrayList().size(); j++) {
                    timeTableArrayList.get(i).getTimeTableArrayList().get(j).setSetColor(false);
                }
            }
            makeTimeTable(timeTableArrayList,true);
            teacherActivitiesLayout.setVisibility(View.GONE);
            principalShiftLayout.setVisibility(View.GONE);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares against the literal "Guardian". Only employee-view cells carry this listener,
        // because makeTimeTable attaches it only when isClassTimetable is false.
        if (!userType.equals("Guardian")) {
            timeTable.setVisibility(View.VISIBLE);
            isrefresh = true;
            // The tag was set to the period id in makeTimeTable, and 0 (a free hour) leaves the
            // grid unchanged.
            int timetableid = (int) v.getTag();
            if (timetableid != 0) {
                int currentTimetableId = 0;
                selectedWeekDay = "";
                // Highlights the matching period and keeps only its day visible. For example,
                // tapping Tuesday period 3 hides Monday, hides Tuesday during periods 1 and 2,
                // then shows Tuesday and sets selectedWeekDay at period 3. The later Tuesday
                // periods leave it shown, and every later day is hidden.
                for (int dayIndex = 0; dayIndex < timeTableArrayList.size(); dayIndex++) {
                    for (int periodIndex = 0; periodIndex < timeTableArrayList.get(dayIndex).getTimeTableArrayList().size(); periodIndex++) {
                        if (timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getId() == timetableid) {
                            timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).setSetColor(true);
                            timeTableArrayList.get(dayIndex).setNeedToshow(true);
                            // Takes the school class id of the tapped period. It is passed on as
                            // the class for the same-class substitute list.
                            currentTimetableId = timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).getSchoolClassId();
                            selectedWeekDay = timeTableArrayList.get(dayIndex).getWeakDay();
                        } else {
                            if (!timeTableArrayList.get(dayIndex).getWeakDay().equals(selectedWeekDay)) {
                                timeTableArrayList.get(dayIndex).setNeedToshow(false);

                            }
                            timeTableArrayList.get(dayIndex).getTimeTableArrayList().get(periodIndex).setSetColor(false);
                        }
                    }
                }

                makeTimeTable(timeTableArrayList,true);
                // Employees of type "Teacher" get the activities panel. Corporate managers and all
                // other employees get the substitute panel, and each case logs its own analytics
                // event.
                if (userType.equals(ParentEyeConstant.EMPLOYEE) && employeeType.equals("Teacher")) {
                    Bundle params1 = new Bundle();
                    firebaseAnalytics.logEvent("T_timeTable_clickforActivity", params1);
                    functionForListviewForActivitiesForTeacher(timetableid);
                } else if (userType.equals(ParentEyeConstant.CORPORATEMANAGER)) {
                    Bundle params1 = new Bundle();
                    firebaseAnalytics.logEvent("M_timeTable_substitution", params1);
                    functionForListviewForShifttingByPrincipal(currentTimetableId, timetableid);

                } else {
                    Bundle params1 = new Bundle();
                    firebaseAnalytics.logEvent("TP_timeTable_substitution", params1);
                    functionForListviewForShifttingByPrincipal(currentTimetableId, timetableid);
                }
            }
        }
    }


    /**
     * Loads the tapped period's details: the absent and total student counts and the list of
     * notices, diary entries and homework. The counters stay hidden until the response arrives.
     */
    public void loadActivitiesForCurrentDay(int timeTableDetailsId) {
        totalnoAbsentsLayout.setVisibility(View.GONE);
        totalnoStudentsLayout.setVisibility(View.GONE);
        final String urlforactivities = "https://app.schoolportal.example/index.php/parentEyeApi/timeTableDetails/" + timeTableDetailsId;
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                // Skips the UI update when the fragment is no longer attached, since getActivity
                // is then null and the adapter needs its context.
                if(getActivity()!=null) {
                    final JSONUtil jsonUtil = new JSONUtil();
                    final TimeTableActivities timeTableActivities = jsonUtil.getTimeTableActivities(response);

                    totalnoAbsentsLayout.setVisibility(View.VISIBLE);
                    totalnoStudentsLayout.setVisibility(View.VISIBLE);

                    noOfAbsents.setText(timeTableActivities.getNoOfAbsent());
                    totalNoOfStudents.setText(timeTableActivities.getTotalNoOfStudent());

                    final ArrayList<UpcomingEvents> upcomingActivitiesList = timeTableActivities.getActivitiesList();
                    // A null or empty activities list hides the list and shows the no-activities
                    // text instead.
                    if (upcomingActivitiesList == null || upcomingActivitiesList.size() == 0) {
                        shiftTeachersLsitview.setVisibility(View.GONE);
                        noActivities.setVisibility(View.VISIBLE);
                    } else {
                        final UpcomingEventsAdapter adapter = new UpcomingEventsAdapter(getActivity().getApplicationContext(), upcomingActivitiesList);
                        noActivities.setVisibility(View.GONE);
                        shiftTeachersLsitview.setVisibility(View.VISIBLE);
                        shiftTeachersLsitview.setAdapter(adapter);
                        // Opens a details screen by the item's type string, matched exactly to
                        // "Notice", "Diary" or "Homework". Any other type does nothing on tap.
                        // Diary also passes the class id from the response.
                        shiftTeachersLsitview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                UpcomingEvents currentEvent = adapter.getItem(position);
                                String eventName = currentEvent.getType();
                                Notice selectedNotice = currentEvent.getNotice();
                                Diary selectedDiary = currentEvent.getDiary();
                                Homework selectedHomework = currentEvent.getHomework();
                                if (eventName.equals("Notice")) {
                                    Intent intent = new Intent(getActivity(), NoticeDetailsActivity.class);
                                    intent.putExtra("notice", selectedNotice);
                                    startActivity(intent);
                                }
                                if (eventName.equals("Diary")) {
                                    Intent intent = new Intent(getActivity(), DiaryDetailsActivity.class);
                                    intent.putExtra("diary", selectedDiary);
                                    intent.putExtra("selectedClassId", timeTableActivities.getSchoolClassId());
                                    startActivity(intent);
                                }
                                if (eventName.equals("Homework")) {
                                    Intent intent = new Intent(getActivity(), HomeworkDetailsActivity.class);
                                    intent.putExtra("homework", selectedHomework);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getContext());
            }
        };
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getContext(), urlforactivities);

    }

    /**
     * Fetches the exam timetable for the selected student or class and shows it in the
     * RecyclerView. Tapping an exam row opens a popup with its name, date and topic.
     */
    private void loadExamTimeTable() {

        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                examList = jsonUtil.getExamTimeTableListFromJSON(response);
                parentEyeProgressDialog.DialogHide();
                // No exams hides the list and shows the apology text in the shared no-timetable
                // view.
                if (examList.size() == 0 || examList == null) {
                    noTimeTableText.setVisibility(View.VISIBLE);
                    noTimeTableText.setText("Sorry No Exam Timetable generated");
                    examTimeTableRecyclerView.setVisibility(View.GONE);

                } else {
                    if (examList.size() > 0) {
                        examTimeTableRecyclerView.setVisibility(View.VISIBLE);
                        noTimeTableText.setVisibility(View.GONE);
                        ExamListAdapter examListAdapter = new ExamListAdapter(examList);

                        examTimeTableRecyclerView.setAdapter(examListAdapter);
                        examTimeTableRecyclerView.setNestedScrollingEnabled(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                        examTimeTableRecyclerView.setLayoutManager(linearLayoutManager);
                        examTimeTableRecyclerView.setHasFixedSize(true);


                        // The detector reports only completed single taps, so scrolls and flings
                        // pass through without opening the popup.
                        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                return true;
                            }
                        });

                        // Removes the previous listener before adding a new one. Without this,
                        // every reload would stack another listener and one tap would open several
                        // popups.
                        examTimeTableRecyclerView.removeOnItemTouchListener(examTimeTableTouchListener);
                        examTimeTableTouchListener = new RecyclerView.OnItemTouchListener() {
                            @Override
                            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                                View child = examTimeTableRecyclerView.findChildViewUnder(e.getX(), e.getY());

                                if (child != null && mGestureDetector.onTouchEvent(e)) {
                                    // Position 0 is skipped, and the row position is shifted down
                                    // by one to index examList.
                                    if (rv.getChildAdapterPosition(child) > 0) {
                                        try {
                                            // position 0 is the header row, so exams start at position 1
                                            int currentPosition = rv.getChildAdapterPosition(child);
                                            Exam exam = examList.get(currentPosition - 1);
                                            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            // Reuses the message-compose popup layout: search and
                                            // select-all are hidden, the labels are changed to
                                            // "Date" and "Back", and the topic goes into the
                                            // error-message text view.
                                            final View view = layoutInflater.inflate(R.layout.message_compose_popup, null);
                                            view.setBackgroundColor(Color.TRANSPARENT);
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(rv.getRootView().getContext());
                                            LinearLayout main_back = (LinearLayout) view.findViewById(R.id.message_compose_popup_relative);
                                            main_back.setBackgroundColor(Color.TRANSPARENT);
                                            LinearLayout evaluaiton = (LinearLayout) view.findViewById(R.id.message_compose_popup_linear);
                                            LinearLayout subjecttype = (LinearLayout) view.findViewById(R.id.class_and_date_layout);

                                            TextView subjectet = (TextView) view.findViewById(R.id.class_text);
                                            TextView sttt = (TextView) view.findViewById(R.id.date_text);

                                            subjecttype.setVisibility(View.VISIBLE);
                                            EditText search = (EditText) view.findViewById(R.id.search_from_popup);
                                            search.setVisibility(View.GONE);

                                            TextView tv = (TextView) view.findViewById(R.id.pop_up_error_message);
                                            tv.setVisibility(View.VISIBLE);
                                            ListView listView = (ListView) view.findViewById(R.id.message_compose_popup_listview);
                                            TextView mEmergencymsg = (TextView) view.findViewById(R.id.date_text);
                                            Button selectAllBtn = (Button) view.findViewById(R.id.message_compose_popup_selectall);
                                            Button doneBtn = (Button) view.findViewById(R.id.message_compose_popup_done);
                                            TextView dateorsub = (TextView) view.findViewById(R.id.message_compose_popup_added);
                                            dateorsub.setText("Date");
                                            doneBtn.setText("Back");
                                            search.setVisibility(View.GONE);
                                            selectAllBtn.setVisibility(View.GONE);
                                            evaluaiton.setVisibility(View.VISIBLE);
                                            sttt.setText(exam.getName());
                                            subjectet.setText(exam.getDate());
                                            // A null or empty topic shows a fixed "No Topics are
                                            // added" message instead.
                                            if (exam.getTopic() != null && !exam.getTopic().equals("")) {
                                                tv.setText(exam.getTopic());
                                            } else {
                                                tv.setText("No Topics are added");
                                            }
                                            // Lets a long topic scroll inside the popup instead of
                                            // stretching it.
                                            tv.setMovementMethod(new ScrollingMovementMethod());

                                            final AlertDialog alertbox = dialog.create();
                                            search.setHint("");
                                            alertbox.setView(view);

                                            // Back-press and outside taps do not close the popup,
                                            // so the Back button is the only way out.
                                            alertbox.setCancelable(false);
                                            alertbox.show();

                                            doneBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    alertbox.dismiss();
                                                }
                                            });
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        // Consumes the tap once the popup is handled. Other
                                        // touches return false and reach the RecyclerView as
                                        // usual.
                                        return true;
                                    }
                                }
                                return false;
                            }

                            @Override
                            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                            }

                            @Override
                            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                            }
                        };
                        examTimeTableRecyclerView.addOnItemTouchListener(examTimeTableTouchListener);
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getContext());
            }

        };

        // Prefers the student id, so the guardian flow asks for the child's exams. Employee flows
        // fall back to the class id, and with neither id set an empty URL is passed.
        String examTimeTableUrl = "";
        if (selectedStudentId > 0) {
            examTimeTableUrl = "https://app.schoolportal.example/index.php/parentEyeApi/evaluationActivitySubject" +
                    "/studentId/" + selectedStudentId + "/forEvaluationActivityTimeTable/1";
        } else if (classId > 0) {
            examTimeTableUrl = "https://app.schoolportal.example/index.php/parentEyeApi/evaluationActivitySubject/schoolClassId/" + classId + "/forEvaluationActivityTimeTable/1";
        }
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getContext(), examTimeTableUrl);

    }

    /**
     * Toggles between the weekly grid and the exam list. The button label itself holds the mode:
     * "Exam TimeTable" switches to exams and relabels to "Normal TimeTable", and any other label
     * switches back. getResponsearray reads the same label.
     */
    private void setUpSwitchTimetable() {
        switchTimeTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String buttonCheckName= switchTimeTableButton.getText()+"";
                if(buttonCheckName.equals("Exam TimeTable")){
                   studentTimeTableLayout.setVisibility(View.GONE);
                   examTimeTableLayout.setVisibility(View.VISIBLE);
                   switchTimeTableButton.setText("Normal TimeTable");
                   loadExamTimeTable();
                }
                else {
                    studentTimeTableLayout.setVisibility(View.VISIBLE);
                    examTimeTableLayout.setVisibility(View.GONE);
                    switchTimeTableButton.setText("Exam TimeTable");
                    // Reloads the last class id from the spinner or the student lookup. It does
                    // not reload an employee timetable.
                    getResponsearray(classId);

                }

            }
        });
    }

    /**
     * Called through SendDataToFragment when a substitute is picked from the swap list. It fetches
     * that teacher's weekly timetable and binds the dialog's tables to the sub fields. It then
     * shows only the weekday of the tapped period, using makeTimeTable(…, false).
     */
    @Override
    public void setUpSubTeacherTimetable(Integer employeeId, final String name) {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil=new JSONUtil();
                subTeacherTimeTableArrayList = jsonUtil.getTeacherWeektimeTable(response);
                final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
                dialog.setContentView(R.layout.sub_teacher_timetable_popup);
                dialog.setCancelable(false);

                // These views must be bound before makeTimeTable is called with false, because
                // that path draws into the sub fields set here.
                subTimeTableLayout=dialog.findViewById(R.id.sub_time_table_layout);
                subtimeTable=dialog.findViewById(R.id.sub_timeTable_table_layout);
                subtimeTableHeader=dialog.findViewById(R.id.sub_header_timeTable);
                 subTeacherName=dialog.findViewById(R.id.sub_teacher_name);
                 backButton=dialog.findViewById(R.id.btn_back);
                 noTimetable=dialog.findViewById(R.id.no_timeTable_generated);

                 subTimeTableLayout.setVisibility(View.VISIBLE);
                 subTeacherName.setVisibility(View.VISIBLE);
                subTeacherName.setText(name);

                if (subTeacherTimeTableArrayList.size() == 0 || subTeacherTimeTableArrayList == null) {
                    noTimetable.setVisibility(View.VISIBLE);
                    noTimetable.setText("No Timetable generated");
                    subtimeTable.setVisibility(View.GONE);
                    subtimeTableHeader.setVisibility(View.GONE);

                } else {
                    boolean isValid=false;
                    // Sets each day's flag by comparing it with selectedWeekDay, once per period
                    // of that day. A day with no periods keeps its parsed flag and never sets
                    // isValid.
                    for (int i =0;i<subTeacherTimeTableArrayList.size();i++){
                        for(int j=0;j<subTeacherTimeTableArrayList.get(i).getTimeTableArrayList().size();j++){
                            if (subTeacherTimeTableArrayList.get(i).getWeakDay().equals(selectedWeekDay)) {
                                subTeacherTimeTableArrayList.get(i).setNeedToshow(true);
                                isValid = true;
                            } else if (!subTeacherTimeTableArrayList.get(i).getWeakDay().equals(selectedWeekDay)) {
                                subTeacherTimeTableArrayList.get(i).setNeedToshow(false);

                            }
                        }
                    }
                    // isValid is true only if some day with periods matches the tapped weekday.
                    // Otherwise the message names the weekday that has nothing scheduled.
                    if (isValid){
                        noTimetable.setVisibility(View.GONE);
                        subtimeTable.setVisibility(View.VISIBLE);
                        subtimeTableHeader.setVisibility(View.VISIBLE);
                        makeTimeTable(subTeacherTimeTableArrayList,false);
                    } else {
                        subtimeTable.setVisibility(View.GONE);
                        subtimeTableHeader.setVisibility(View.GONE);
                        noTimetable.setVisibility(View.VISIBLE);
                        noTimetable.setText("No Timetable generated for  " + selectedWeekDay);
                    }
                }
                // The dialog is shown before the back listener is attached, and Back is the only
                // way to close it because it is not cancelable.
                dialog.show();
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // The null check covers an error before any substitute dialog has been created,
                // when subTimeTableLayout has never been bound.
                if (subTimeTableLayout != null) {
                    subTimeTableLayout.setVisibility(View.GONE);
                }


            }

        };

        // The same per-employee endpoint as getTeacherWeekdaytimetable, but the result goes to the
        // dialog and not the main grid.
        String url = "https://app.schoolportal.example/index.php/parentEyeApi/timeTable/employeeId/" + employeeId;
        ParentEyeDataProvider  dataProvider=new ParentEyeDataProvider(parentEyeDataInterface);
        dataProvider.doGetRequest(getActivity(),url);

    }
}
