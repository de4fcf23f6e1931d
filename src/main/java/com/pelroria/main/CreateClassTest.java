/*
 * Builds a modal dialog for creating an online test for a class, fetches the subject suggestions
 * for it, and posts the finished form to the server. createClassTest must run first: it creates
 * the dialog, reads the stored login response and user role id, sends the subject request and
 * wires every listener. The other methods are called from those listeners: calendarShowPopup fills
 * the date field, TimePickerPopup fills a start or end time field, and loadClassListPopup lets the
 * user pick classes into the chip view. Fields such as DatetoDisplay, selectedSubjectId,
 * classSubjectArrayList and selectedAllClass carry state between these handlers until the save
 * handler reads it, validates it and sends the POST request.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Subject;
import com.pelroria.service.CommonService;
import com.pelroria.util.CommonCompletionView;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.CommonPopupAdapter;
import com.pelroria.util.adapters.SubjectSuggestionAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CreateClassTest {
    private TextView classTestDate;
    String loginResponse;
    private SharedPreferences userPreferences;
    /**
     * Date the calendar opens on. createClassTest sets it to now, and each successful pick in
     * calendarShowPopup replaces it, so reopening the calendar shows the last chosen day.
     */
    Date DatetoDisplay;
    private FirebaseAnalytics firebaseAnalytics;
    private Bundle bundle;
    ParentEyeProgressDialog parentEyeProgressDialog;
    SubjectSuggestionAdapter adapterSuggession;
    /**
     * Toggle state for the subject field's click handler. False means the next tap opens the
     * suggestion list, and true means the next tap closes it. createClassTest resets it to false
     * each time the dialog is built.
     */
    Boolean isClicked;
    CommonCompletionView selectedClasses;
    View popup;
    ListView popupListView;
    PopupWindow classPopup;
    CommonPopupAdapter classAdapter;
    /**
     * Points to the same list object as classSubjectArrayList once loadClassListPopup runs.
     * Selection flags set through either name are therefore shared, and the done button reads them
     * from here.
     */
    ArrayList<ClassSubject> classList;
    /**
     * Classes parsed from the stored login response. The list is rebuilt on every tap of the class
     * chip view, so it always reflects the login response as it is stored at that moment.
     */
    ArrayList<ClassSubject> classSubjectArrayList;
    ArrayList<Subject> subjectList;
    Dialog popupView;
    int userRoleId;
    String className;
    /**
     * Id of the subject picked from the suggestion list, or null when the subject text was typed
     * freely. The save handler sends the id when it is set and the raw text as a name otherwise.
     */
    String selectedSubjectId = null;
    Boolean isOnlineTest = false;
    Context context;
    /**
     * Whether every class in the picker is currently marked. It is kept across openings of the
     * class popup and decides the select-all button's starting label.
     */
    boolean selectedAllClass = false;

    /**
     * Every dialog, popup and intent in this class uses this context, so it has to be one that can
     * host a window and start activities, such as an Activity.
     */
    CreateClassTest(Context context) {
        this.context = context;
    }

    /**
     * Shows the create dialog and wires all of its behaviour. classId selects which subjects are
     * fetched and is handed on to the listing screen together with className. isOnlineTest decides
     * whether the online-test fields are posted, and url is sent as the online form address. The
     * method returns straight after starting the subject request; the suggestions arrive later
     * through the response callback.
     */
    public void createClassTest(final int classId, String className, Boolean isOnlineTest, String url) {
        popupView = new Dialog(this.context);
        popupView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupView.setContentView(R.layout.add_online_test);
        DatetoDisplay = new Date();
        // The user cannot close the dialog by tapping outside it; only the cancel button or a
        // successful save dismisses it.
        popupView.setCanceledOnTouchOutside(false);


        Window window = popupView.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag and leaves all other window flags as they were. The next two
        // lines stretch the dialog to full width and size its height to its content.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);


        popupView.show();
        isClicked = false;
        classSubjectArrayList = new ArrayList<>();
        // Reads the login response and the current user role id from private shared preferences. A
        // missing role id falls back to 0, and that value still goes into the subject request URL.
        userPreferences = this.context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        loginResponse = userPreferences.getString("loginResponse", null);
        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this.context);
        // The progress dialog stays up until the subject request calls back, either with a
        // response or with an error.
        parentEyeProgressDialog.DialogShow();
        firebaseAnalytics = FirebaseAnalytics
                .getInstance(this.context);
        bundle = new Bundle();

        final TextView title = (TextView) popupView.findViewById(R.id.create_class_test_title);

        title.setText(this.context.getResources().getString(R.string.online_test));

        LinearLayout add_new_date_ll = (LinearLayout) popupView.findViewById(R.id.add_new_date_btn);
        final AutoCompleteTextView suggession = (AutoCompleteTextView) popupView.findViewById(R.id.subject_auto_suggession_class_test);
        // Android treats a threshold of 0 or less as 1, so suggestions appear after the first
        // typed character.
        suggession.setThreshold(0);
        classTestDate = ((TextView) popupView.findViewById(R.id.class_test_date_text_view));
        final EditText maxMark = (EditText) popupView.findViewById(R.id.class_test_max_mark);
        final TextView topics = (TextView) popupView.findViewById(R.id.class_test_topics);

        this.isOnlineTest = isOnlineTest;

        // This click handler is replaced by the one set further down, because a view keeps only
        // one click listener.
        suggession.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                suggession.showDropDown();

            }
        });

        suggession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the suggestion through the adapter rather than subjectList, because the
                // adapter may show a filtered subset and position refers to that subset.
                selectedSubjectId = String.valueOf(adapterSuggession.getItem(position).getId());
            }
        });

        suggession.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text drops the chosen subject id, so an id is only sent when
                // no edit followed the pick. The next handler clears it again and also removes the
                // error once some text is present.
                selectedSubjectId = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedSubjectId = null;
                if (suggession.getText().length() > 0) {
                    suggession.setError(null);
                }
            }
        });
        final Button save_class_test = (Button) popupView.findViewById(R.id.save_class_test);
        Button cancel_create_class_test = (Button) popupView.findViewById(R.id.cancel_class_test);

        final TextView class_test_date_label = (TextView) popupView.findViewById(R.id.class_test_date_label);
        class_test_date_label.setText(this.context.getResources().getString(R.string.submission_date_text));
        save_class_test.setText(this.context.getResources().getString(R.string.create_online_test));

        topics.setHint("Please paste the link you are copied");

        selectedClasses = (CommonCompletionView) popupView.findViewById(R.id.select_classes);
        final LinearLayout startingLayout = (LinearLayout) popupView.findViewById(R.id.startTime);
        final TextView startTimeTextView = (TextView) popupView.findViewById(R.id.startTime_textView);
        final LinearLayout endingLayout = (LinearLayout) popupView.findViewById(R.id.endingTime);
        final TextView endingTimeTextView = (TextView) popupView.findViewById(R.id.endTime_textView);

        // Handles the subject request. On success it hides the progress dialog, parses the
        // subjects and installs them as the suggestion adapter. On error it hides the dialog and
        // lets CommonService check the network.
        final ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                JSONUtil jsonUtil = new JSONUtil();
                subjectList = jsonUtil.getSubjectsListFromJson(CreateClassTest.this.context, response);
                adapterSuggession = new SubjectSuggestionAdapter(CreateClassTest.this.context, subjectList);
                suggession.setAdapter(adapterSuggession);
                // Builds a second adapter of subject names, which is never attached to any view
                // here.
                List<String> subjects_spinner_list = new ArrayList<>();
                for (int i = 0; i < subjectList.size(); i++) {
                    subjects_spinner_list.add(subjectList.get(i).getSubjectName());
                    Log.i("subjectname", subjectList.get(i).getSubjectName());
                }
                ArrayAdapter<String> subject_spinner_adapter = new ArrayAdapter<String>(CreateClassTest.this.context, R.layout.subject_spinner_dropdown, subjects_spinner_list);
                subject_spinner_adapter.setDropDownViewResource(R.layout.subject_spinner_text);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                error.printStackTrace();
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(CreateClassTest.this.context);
            }
        };
        // The GET request carries the stored user role id and the given class id as path segments.
        String apiUrl = "https://app.example/index.php/parentEyeApi/subjects/userRoleId/" + userRoleId +
                "/schoolClassId/" + classId;
        Log.i("url", apiUrl);
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(this.context, apiUrl);


        add_new_date_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears a previous "Please provide a date." error before the calendar opens.
                classTestDate.setError(null);
                calendarShowPopup(CreateClassTest.this.context);
            }
        });

        // Validates the form and, if it passes, posts the test. Only the first failing check is
        // reported, in this order: subject text, maximum mark, date, link text, class chips, equal
        // start and end times, end time without a start time, and start time after end time.
        save_class_test.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonService commonService = new CommonService();
                String startTime = startTimeTextView.getText().toString();
                String EndingTime = endingTimeTextView.getText().toString();
                String startTime24 = commonService.get24hourTime(startTime);
                String endTime24 = commonService.get24hourTime(EndingTime);
                // Starts at 1 so the later check for a negative difference passes when either time
                // is blank or cannot be parsed.
                long difference = 1;
                if (!startTime24.equals("") && !endTime24.equals("")) {
                    try {
                        // Both times are parsed on the same base day, so the difference is just
                        // the gap in milliseconds. For example, "09:30" and "08:00" give 8:00
                        // minus 9:30, which is -5,400,000 ms, and the start-after-end alert fires.
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        Date startDate = format.parse(startTime24);
                        Date endDate = format.parse(endTime24);
                        difference = endDate.getTime() - startDate.getTime();
                    } catch (Exception ex) {
                        difference = 1;
                    }
                }

                if ((suggession.getText() == null || suggession.getText().toString().trim().equals(""))) {
                    suggession.setError("Please select a subject or enter a title for Online test.");
                    suggession.requestFocus();
                } else if (maxMark.getText() == null || maxMark.getText().toString().trim().equals("")) {
                    maxMark.setError("Please provide a maximum mark");
                } else if ((classTestDate.getText() == null || classTestDate.getText().toString().trim().equals(""))) {
                    classTestDate.setError("Please provide a date.");
                } else if ((topics.getText() == null || topics.getText().toString().trim().equals(""))) {
                    topics.setError("Please paste link you are copied .");
                    topics.requestFocus();
                } else if (selectedClasses.length() == 0) {
                    selectedClasses.setError("Please select class");
                } else if (startTimeTextView.getText().toString().equalsIgnoreCase(endingTimeTextView.getText().toString()) && !startTimeTextView.getText().toString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateClassTest.this.context)
                            .setMessage("Start time and End time should be different")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_dialog_alert)
                            ;
                    AlertDialog alert = builder.show();

                } else if (startTimeTextView.getText().toString().equalsIgnoreCase("") && !endingTimeTextView.getText().toString().equalsIgnoreCase("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateClassTest.this.context)
                            .setMessage("The start time is mandatory")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_dialog_alert)
                            ;
                    AlertDialog alert = builder.show();
                } else if (!startTime24.equals("") && !endTime24.equals("") && difference < 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateClassTest.this.context)
                            .setMessage("The start time should be less than the end time")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_dialog_alert)
                            ;
                    AlertDialog alert = builder.show();
                } else {
                    // Joins the ids of the selected classes into a comma-separated list, skipping
                    // any id that is 0 or below. For example, classes 4 and 7 give "4,7," and the
                    // substring call trims this to "4,7".
                    final List<ClassSubject> selectedArrayList = selectedClasses.getObjects();
                    String classIds = "";
                    for (int x = 0; x < selectedArrayList.size(); x++) {
                        if(selectedArrayList.get(x).getClassId() > 0) {
                            classIds += selectedArrayList.get(x).getClassId() + ",";
                        }
                    }
                    // The chip view can be non-empty while holding no positive class id. In that
                    // case the error is shown again and nothing is sent.
                    if (classIds.isEmpty()) {
                        selectedClasses.setError("Please select class");
                        return;
                    }
                    final String schoolClassIdList = classIds.substring(0, classIds.length() - 1);
                    firebaseAnalytics.logEvent("T_classtestList_saveClassTest", bundle);
                    final SharedPreferences preferences = CreateClassTest.this.context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    // The role id is read from preferences again at save time rather than reusing
                    // the field, so a role change stored after the dialog opened is picked up.
                    int userRoleId = preferences.getInt("current_userrole_id_1", 0);
                    try {
                        parentEyeProgressDialog.DialogShow();
                        // On success it hides the progress dialog, opens the test listing for the
                        // original classId and className, and dismisses the create dialog. The
                        // dialog is dismissed even if starting the activity throws. On error only
                        // the progress dialog is hidden and the network check runs, so the form
                        // stays open for another try.
                        ParentEyeDataInterface parentEyeDataInterface1 = new ParentEyeDataInterface() {
                            @Override
                            public void onResponse(String response) {
                                parentEyeProgressDialog.DialogHide();
                                try {
                                    Intent intent = new Intent(CreateClassTest.this.context, ClassTestListing.class);
                                    intent.putExtra("classId", classId);
                                    intent.putExtra("className", className);
                                    CreateClassTest.this.context.startActivity(intent);
                                    popupView.dismiss();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    popupView.dismiss();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                parentEyeProgressDialog.DialogHide();
                                CommonService commonService = new CommonService();
                                commonService.isNetworkAvailable(CreateClassTest.this.context);
                            }
                        };
                        ParentEyeDataProvider parentEyeDataProvider1 = new ParentEyeDataProvider(parentEyeDataInterface1);
                        Map<String, String> myParam = new HashMap<>();
                        // Sends either the chosen subject id or the typed text as a new subject
                        // name, never both.
                        if (selectedSubjectId != null) {
                            myParam.put("EvaluationActivitySubject[subjectId]", selectedSubjectId);
                        } else {
                            myParam.put("EvaluationActivitySubject[name]", suggession.getText().toString());
                        }
                        myParam.put("EvaluationActivitySubject[addedById]", userRoleId + "");
                        myParam.put("EvaluationActivitySubject[date]", classTestDate.getText().toString());
                        myParam.put("EvaluationActivitySubject[schoolClassIdList]", schoolClassIdList);
                        // Every post is flagged as a class test. The online-test block below adds
                        // the form URL, the 24-hour start and end times and the exam type.
                        myParam.put("EvaluationActivitySubject[forClassTest]", "1");
                        myParam.put("EvaluationActivitySubject[topic]", topics.getText().toString());
                        if (isOnlineTest) {
                            myParam.put("EvaluationActivitySubject[forOnlineTest]", "1");

                            myParam.put("EvaluationActivitySubject[onlineFormUrl]", url);
                            myParam.put("EvaluationActivitySubject[startTime]", startTime24);
                            myParam.put("EvaluationActivitySubject[endTime]", endTime24);
                            myParam.put("EvaluationActivitySubject[examType]", "Online Test");
                        }
                        if (maxMark.getText() != null || maxMark.getText().toString() != "") {
                            myParam.put("EvaluationActivitySubject[maxMark]", maxMark.getText().toString());
                        }
                        // The progress dialog shown above is hidden only by one of the two
                        // callbacks. If building or sending the request throws, the exception is
                        // printed and the dialog stays visible.
                        parentEyeDataProvider1.doPostRequest(CreateClassTest.this.context, "https://app.example/index.php/parentEyeApi/evaluationActivitySubject", myParam);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        cancel_create_class_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });

        // Alternates between opening and closing the suggestion list on each tap, hiding the soft
        // keyboard when it opens. A threshold of 1000 characters keeps typing from reopening the
        // list until the next tap restores the threshold.
        suggession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClicked) {
                    InputMethodManager imm = (InputMethodManager) CreateClassTest.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(suggession.getWindowToken(), 0);

                    suggession.showDropDown();
                    suggession.setThreshold(0);
                    isClicked = true;
                } else {
                    suggession.dismissDropDown();
                    suggession.setThreshold(1000);
                    isClicked = false;
                }
            }
        });

        // Both time rows use the same picker, which writes its result into the text view it is
        // given.
        startingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerPopup(startTimeTextView);
            }
        });


        endingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerPopup(endingTimeTextView);
            }
        });


        // Rebuilds the class list from the stored login response and collects the ids already
        // shown as chips. The popup uses those ids to pre-mark classes.
        selectedClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedClasses.setError(null);
                JSONUtil jsonUtil = new JSONUtil();
                String loginResponse = userPreferences.getString("loginResponse", "");
                Log.w("loginresoonse", loginResponse);
                classSubjectArrayList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);

                final List<ClassSubject> selectedArrayList = selectedClasses.getObjects();
                ArrayList<Integer> classList = new ArrayList<>();

                for (int i = 0; i < selectedArrayList.size(); i++) {
                    classList.add(selectedArrayList.get(i).getClassId());
                }
                loadClassListPopup(classList);
            }

        });
    }

    /**
     * Shows a single-date calendar running from two months before today to twelve months after,
     * starting on DatetoDisplay. Done writes the chosen day into the date field.
     */
    private void calendarShowPopup(final Context context) {
        final Dialog calendarDialog = new Dialog(context);
        calendarDialog.setContentView(R.layout.calender_popup);
        Window window = calendarDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        LinearLayout calendar_popup_layout = (LinearLayout) calendarDialog.findViewById(R.id.calendar_popup_layout);
        // On API 16 and above the layout background is cleared so that only the dialog window's
        // background shows.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            calendar_popup_layout.setBackground(null);
        }
        calendarDialog.show();

        // Reads the screen size after showing the dialog. Nothing later in this method uses width
        // or height.
        Display display = calendarDialog.getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0, height = 0;
        if (Build.VERSION.SDK_INT > 13) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getHeight();  // deprecated
        }
        final ParentEyeCalendarView calendar = ((ParentEyeCalendarView) calendarDialog.findViewById(R.id.calendar_view));

        final Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.MONTH, -2);

        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 12);


        calendar.setCustomDayView(new DefaultDayViewAdapter());
        Calendar todayCalendar = Calendar.getInstance();
        calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        // Shows a short toast when a day outside the allowed range is tapped; the selection does
        // not change.
        calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                Toast.makeText(context, "You have selected an invalid date", Toast.LENGTH_SHORT).show();
            }
        });
        calendar.initializeWithSingleDate(lastYear.getTime(), nextYear.getTime(), DatetoDisplay);
        Button doneBtn = (Button) calendarDialog.findViewById(R.id.done_button);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String todayString = null;
                // Parses the selected date's toString text back into a Date, then formats it as a
                // two-digit day, a short English month name and a two-digit year separated by
                // dashes. If parsing throws, todayString stays null and the date field is cleared
                // while DatetoDisplay keeps its old value.
                DateFormat format = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                SimpleDateFormat onlyDateFormat = new SimpleDateFormat("dd-LLL-yy", Locale.ENGLISH);

                try {
                    Date selectedDate = format.parse(calendar.getSelectedDate().toString());
                    todayString = onlyDateFormat.format(selectedDate);
                    DatetoDisplay = selectedDate;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                classTestDate.setText(todayString);
                calendarDialog.dismiss();
            }
        });
    }

    /**
     * Opens a 12-hour time picker set to the current time and writes the choice as zero-padded
     * "hh:mm AM" or "hh:mm PM" text into timeTextView.
     */
    private void TimePickerPopup(final TextView timeTextView) {
        TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                String am_pm = "";
                // Converts from the 24-hour value the picker delivers. For example, 0 becomes 12
                // AM, 12 stays 12 PM, 15 becomes 03 PM and 9 becomes 09 AM.
                if (selectedHour == 0) {
                    selectedHour += 12;
                    am_pm = "AM";
                } else if (selectedHour == 12) {
                    am_pm = "PM";
                } else if (selectedHour > 12) {
                    selectedHour -= 12;
                    am_pm = "PM";
                } else {
                    am_pm = "AM";
                }
                String hour = String.format("%02d" + ":" + "%02d" + " %s",
                        selectedHour, selectedMinute, am_pm);
                timeTextView.setText(hour);
            }
        };
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int style = android.app.AlertDialog.THEME_HOLO_LIGHT;
        TimePickerDialog timePickerDialog = new TimePickerDialog(CreateClassTest.this.context, style, timePickerListener, hour, minute,
                false);
        timePickerDialog.setTitle("");
        timePickerDialog.show();

    }

    /**
     * Opens the class picker popup over the create dialog. classIds holds the ids already chosen
     * as chips; a single id 0 means all classes. The user toggles, searches or selects all, and
     * Done rewrites the chip view from the selection flags in classList.
     */
    private void loadClassListPopup(final ArrayList<Integer> classIds) {
        selectedClasses.setEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) CreateClassTest.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popup = layoutInflater.inflate(R.layout.message_compose_popup, (ViewGroup) popupView.findViewById(R.id.message_compose_popup_relative));
        classPopup = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        classPopup.showAtLocation((View) popupView.findViewById(R.id.class_test_relative), Gravity.CENTER, 0, 0);
        // Focus is set after showing, so update() is needed for the popup to apply it.
        classPopup.setFocusable(true);
        classPopup.update();
        final EditText searchFrom = (EditText) popup.findViewById(R.id.search_from_popup);
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        classPopup.setBackgroundDrawable(colorDrawable);
        popupListView = (ListView) popup.findViewById(R.id.message_compose_popup_listview);
        ProgressBar progressBar = (ProgressBar) popup.findViewById(R.id.progressBar_popup);
        final TextView added = (TextView) popup.findViewById(R.id.message_compose_popup_added);
        TextView errorMessageTextView = (TextView) popup.findViewById(R.id.pop_up_error_message);
        Button doneButton = (Button) popup.findViewById(R.id.message_compose_popup_done);
        final Button selectAllBtn = (Button) popup.findViewById(R.id.message_compose_popup_selectall);

        selectAllBtn.setVisibility(View.VISIBLE);
        // Gives the button the right label at once; it is set again below after the marks are
        // recomputed.
        if (selectedAllClass) {

            selectAllBtn.setText("None");
        }


        int count = 0;
        ArrayList<ClassSubject> userClasses = classSubjectArrayList;
        ArrayList<Integer> classId = new ArrayList<>();
        HashMap<Integer, ClassSubject> classMap = new HashMap<>();

        // Builds an id list and an id-to-class map from the parsed classes. A repeated id keeps
        // the later class in the map. Neither collection is read further down.
        for (int i = 0; i < userClasses.size(); i++) {
            classId.add(userClasses.get(i).getClassId());
            classMap.put(userClasses.get(i).getClassId(), userClasses.get(i));
        }


        classList = this.classSubjectArrayList;
        // Removes every chip, then adds a chip for each class in classList whose flag is set, so
        // the chip view ends up matching the popup's marks. The popup is then dismissed and its
        // reference dropped.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ClassSubject> selectedClassesList = (ArrayList<ClassSubject>) selectedClasses.getObjects();
                for (int i = 0; i < selectedClassesList.size(); i++) {
                    selectedClasses.removeObject(selectedClassesList.get(i));
                }
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).isSelected()) {
                        selectedClasses.addObject(classList.get(i));
                    }
                }
                classPopup.dismiss();
                classPopup = null;
            }
        });


        added.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Mark the already chosen classes; a single id 0 stands for all classes.
        selectedAllClass = false;
        // A class is marked when its id is among the chosen ids. When the only chosen id is 0,
        // every class is marked. count ends as the number of classes marked on this pass.
        for (int i = 0; i < classList.size(); i++) {
            if (classIds.contains(classList.get(i).getClassId()) || classIds.size() == 1 && classIds.get(0).intValue() == 0) {
                classList.get(i).setSelected(true);
                count++;
                // Becomes true only once every class is marked.
                selectedAllClass = count == classList.size();
            }
        }
        selectAllBtn.setText(selectedAllClass ? "None" : "All");

        // With no classes, only the error message is shown; no adapter is built and the progress
        // bar stays visible.
        if (classList.size() == 0) {
            errorMessageTextView.setVisibility(View.VISIBLE);

        } else {
            // Orders the list with marked classes first and unmarked ones after, keeping the
            // original order within each group. The adapter gets this copy but shares the same
            // class objects with classList.
            ArrayList<ClassSubject> classListTemp1 = new ArrayList<>();
            ArrayList<ClassSubject> classListTemp2 = new ArrayList<>();
            ArrayList<ClassSubject> classListTemp = new ArrayList<>();
            for (int i = 0; i < classList.size(); i++) {
                if (classList.get(i).isSelected()) {
                    classListTemp1.add(classList.get(i));
                } else {
                    classListTemp2.add(classList.get(i));
                }
            }
            classListTemp.addAll(classListTemp1);
            classListTemp.addAll(classListTemp2);
            classAdapter = new CommonPopupAdapter(context, popup, selectedClasses, classPopup, classListTemp, count);


            popupListView.setTextFilterEnabled(true);
            popupListView.setAdapter(classAdapter);
            added.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            searchFrom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Filters by the search text, then detaches and reattaches the adapter so that
                    // the list view redraws with the filtered rows.
                    classAdapter.getFilter().filter(s);
                    popupListView.setAdapter(null);
                    popupListView.setAdapter(classAdapter);
                }
            });

        }
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Flips the tapped row's mark and keeps the adapter's count and its two lists in
                // step. A newly marked class goes into senddata and leaves removedata; an unmarked
                // one does the reverse. The label then shows the new count.
                TextView added = (TextView) popup.findViewById(R.id.message_compose_popup_added);
                if (classAdapter != null) {
                    classAdapter.getItem(position).setSelected(!classAdapter.getItem(position).isSelected());

                    if (!classAdapter.getItem(position).isSelected()) {
                        classAdapter.count--;
                        classAdapter.senddata.remove(classAdapter.getItem(position));
                        classAdapter.removedata.add(classAdapter.getItem(position));
                    } else {
                        classAdapter.count++;
                        classAdapter.senddata.add(classAdapter.getItem(position));
                        classAdapter.removedata.remove(classAdapter.getItem(position));
                    }
                    added.setText(String.valueOf(classAdapter.count) + "Added");
                    classAdapter.notifyDataSetChanged();
                }
                // Relabels the select-all button from the count. When every class is marked it
                // reads None; otherwise it reads All.
                if (classAdapter != null && classAdapter.count == classList.size()) {

                    selectAllBtn.setText("None");
                }
                if (classAdapter != null && classAdapter.count < classList.size()) {

                    selectAllBtn.setText("All");
                }
            }
        });
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classAdapter != null) {
                    // The button's current label decides the action. With "All", every class is
                    // marked and the count equals the list size. Otherwise every mark is cleared
                    // and the count drops to zero. selectedAllClass is updated either way so the
                    // next opening starts with the right label.
                    if (selectAllBtn.getText().equals("All")) {
                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(true);
                        }
                        classAdapter.count = classList.size();
                        selectAllBtn.setText("None");
                        selectedAllClass = true;
                    } else {
                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(false);
                        }
                        selectAllBtn.setText("All");
                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(false);
                        }
                        classAdapter.count = 0;
                        selectedAllClass = false;
                    }
                    classAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
