/*
 * Lets the user pick one or more leave dates from a calendar popup, choose a reason fetched from a
 * server, and post a leave request, with a remark field that is hidden, optional or required.
 * onCreateView builds the form: it pre-fills any date passed in the arguments, finds the selected
 * student in the stored login response to set the remark rules, and starts the reason-list request
 * whose callback fills the spinner. The add-date button opens calendarShowPopup, whose done button
 * rewrites dateArrayList, the visible date text and selectedLeavesToSend, which the send button
 * posts. Discard and a successful send both replace this form with StudentLeaveFragment in the
 * same container. The static popupWindow is set to null when the popup is dismissed and when the
 * view is destroyed.
 */
package com.pelroria.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StudentLeaveFormFragment extends Fragment {
    EditText dateOfLeave, remark;
    View calendarPopup;
    Calendar nextMonth;
    Calendar previousMonth;
    Long initialDate;
    /**
     * selectedLeavesToSend holds the chosen dates as comma-joined dd-MM-yyyy text and stays null
     * until a date is set; leaveDescription is the student's remark setting ("Mandatory", "Show",
     * or anything else, which hides the field).
     */
    String selectedLeavesToSend, leaveDescription;
    /**
     * Dates handed to the calendar when it opens; the done button replaces the list with the
     * calendar's current selection.
     */
    ArrayList<Date> dateArrayList;
    StudentLeaveFragment studentLeaveFragment;
    ParentEyeCalendarView calendar;
    /**
     * Static, so one popup reference is shared by every instance; it is set to null once the
     * popup is dismissed or the form's view is destroyed.
     */
    static PopupWindow popupWindow;
    /**
     * Used only for the send request; the reason-list request shows parentEyeProgressDialog
     * instead.
     */
    ProgressDialog progressDialog;
    /**
     * Stays "" when leaveDescription is "Hide", so an empty description is posted in that case.
     */
    String reasonRemark = "";
    LinearLayout remarkLayout;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Set in every branch of onCreateView, and true only for "Mandatory"; the send check unboxes
     * it.
     */
    Boolean isMandatory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this dialog exists before any send click can use
        // it.
        progressDialog = new ProgressDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_new_leave_fragment, container, false);
        dateOfLeave = view.findViewById(R.id.date_leave_edit_text);
        Button addLeaveButton = view.findViewById(R.id.add_new_date_btn);
        LinearLayout linearLayout = view.findViewById(R.id.leave_form_layout);
        final Button discardButton = view.findViewById(R.id.leave_discard_btn);
        final EditText dateLeaveEditText = view.findViewById(R.id.date_leave_edit_text);
        final Button leaveSendButton = view.findViewById(R.id.leave_send_btn);
        remark = view.findViewById(R.id.remark_field_for_leaveform);
        final Spinner reasonSpinner = view.findViewById(R.id.leave_reason_spinner);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        // CreateDialog must run before the DialogShow call below, which shows the dialog while
        // reasons load.
        parentEyeProgressDialog.CreateDialog(getActivity());

        remarkLayout = view.findViewById(R.id.remark_layout);
        dateArrayList = new ArrayList<>();
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The optional "date" argument is parsed as dd-LLL-yy with the default locale, e.g.
            // "05-Mar-24" shows as "05-Mar-24", becomes "05-03-2024" for the server and is kept in
            // dateArrayList; if parsing throws, the trace is printed and nothing is pre-filled.
            String date = bundle.getString("date");
            if (date != null) {
                SimpleDateFormat oldFormate = new SimpleDateFormat("dd-LLL-yy");
                SimpleDateFormat newFormate = new SimpleDateFormat("dd-LLL-yy");
                Date date1 = null;
                try {
                    date1 = oldFormate.parse(date.toString());
                    dateOfLeave.setText(newFormate.format(date1));
                    // Sent as dd-MM-yyyy, as the calendar's dates are.
                    selectedLeavesToSend = new SimpleDateFormat("dd-MM-yyyy").format(date1);
                    dateArrayList.add(date1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The student id defaults to 0 when none is stored.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        int selectedStudentId = sharedPreferences.getInt("selected_student_id_1", 0);
        Student student = new Student();
        String response = sharedPreferences.getString("loginResponse", "");
        JSONUtil jsonUtil = new JSONUtil();
        ArrayList<Student> studentArrayList = jsonUtil.getStudentListFromLoginResponse(response);
        // The loop has no break, so the last matching student wins; with no match, student stays
        // the empty Student created above.
        for (int i = 0; i < studentArrayList.size(); i++) {
            if (studentArrayList.get(i).id == selectedStudentId) {
                student = studentArrayList.get(i);
            }
        }
        leaveDescription = student.getLeaveDescription();
        // "Mandatory" shows the remark and requires it, "Show" shows it as optional, and any other
        // value hides it.
        if (leaveDescription.equals("Mandatory")) {
            remarkLayout.setVisibility(View.VISIBLE);
            isMandatory = true;
        } else if (leaveDescription.equals("Show")) {
            remarkLayout.setVisibility(View.VISIBLE);
            isMandatory = false;
        } else {
            isMandatory = false;
            remarkLayout.setVisibility(View.GONE);
        }

        try {
            // Both callback branches hide this dialog; an exception while starting the request is
            // only logged to FirebaseCrash.
            parentEyeProgressDialog.DialogShow();

            ParentEyeDataInterface reasonListCallback = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONUtil jsonUtil = new JSONUtil();
                        ArrayList<String> reasonArrayList = jsonUtil.getReasonsForLeave(response);
                        // The parsed reasons become the spinner's items; until this callback runs
                        // the spinner is empty, and the send check then rejects the click.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, reasonArrayList.toArray(new String[reasonArrayList.size()]));
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        reasonSpinner.setAdapter(arrayAdapter);
                        parentEyeProgressDialog.DialogHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                        parentEyeProgressDialog.DialogHide();
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows at most one toast: no_internet_connection when isNetworkAvailableorNot
                    // fails, otherwise no_network_connection when isOnline fails, and none when
                    // both pass.
                    parentEyeProgressDialog.DialogHide();
                    CommonService commonService = new CommonService();
                    if (!commonService.isNetworkAvailableorNot(getActivity())){
                        Toast.makeText(getActivity(),getResources().getText(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (!commonService.isOnline(getActivity())){
                            Toast.makeText(getActivity(),getResources().getText(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(reasonListCallback);
            parentEyeDataProvider.doGetRequest(getContext(), "https://secure.schoolapp.example/api/enums/leave_status");

        } catch (Exception e) {
            FirebaseCrash.log("Exception while fetching student leave reason list_" + e.getMessage());
        }

        addLeaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new popup and calendar from the current dateArrayList.
                calendarShowPopup(getActivity());
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                studentLeaveFragment = new StudentLeaveFragment();
                // Casting getContext() needs the host activity to be a FragmentActivity; the list
                // fragment replaces this form under the tag "Leave".
                FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.student_leave_fragment_layout, studentLeaveFragment, "Leave");
                fragmentTransaction.commit();
            }
        });

        leaveSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role and student ids are read at click time and default to 0 when absent.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                final int userRoleId = sharedPreferences.getInt("current_userrole_id_1", 0);
                final int studentId = sharedPreferences.getInt("selected_student_id_1", 0);
                // The reason check comes first and returns, so the date and remark checks run only
                // once a reason is selected.
                if (reasonSpinner.getSelectedItem() == null) {
                    Toast toast = Toast.makeText(getActivity(), "please select reason", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                final String reason = reasonSpinner.getSelectedItem().toString();
                if (!leaveDescription.equals("Hide")) {
                    reasonRemark = remark.getText().toString();
                }
                // A date is required before the remark is checked; an empty string counts as no
                // date, which the done button can set.
                if (selectedLeavesToSend == null || selectedLeavesToSend.equals("")) {
                    Toast toast = Toast.makeText(getActivity(), "please select date", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (isMandatory && reasonRemark.equals("") || reasonRemark.equals(null)) {
                    Toast toast = Toast.makeText(getActivity(), "please enter any description", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    progressDialog.setMessage("Applying Leave...");
                    // The dialog stays up until one of the two callbacks below dismisses it.
                    progressDialog.show();
                    ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                // The reply must hold studentLeaveRecord.message; if parsing fails
                                // the trace is printed, and the form stays open with no toast.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("studentLeaveRecord");
                                String message = jsonObject1.getString("message");
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                studentLeaveFragment = new StudentLeaveFragment();
                                FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.student_leave_fragment_layout, studentLeaveFragment, "Leave");
                                fragmentTransaction.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommonService commonService = new CommonService();
                            progressDialog.dismiss();
                            // On error the dialog is dismissed and the network check and any
                            // message are left to CommonService.
                            commonService.isNetworkAvailable(getContext());
                        }
                    };
                    Map<String, String> params = new HashMap<>();
                    // dateList carries the comma-joined dates, e.g. "05-03-2024,06-03-2024"; the
                    // ids are sent as decimal strings.
                    params.put("StudentLeaveRecord[dateList]", selectedLeavesToSend);
                    params.put("StudentLeaveRecord[addedById]", userRoleId + "");
                    params.put("StudentLeaveRecord[reason]", reason);
                    params.put("StudentLeaveRecord[description]", reasonRemark);
                    params.put("StudentLeaveRecord[studentIdList]", studentId + "");
                    ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(dataInterface);
                    dataProvider.doPostRequest(getContext(), "https://app.schoolapp.example/index.php/schoolApi/studentLeaveRecord", params);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here removes the popup before this view goes away; the dismiss listener also
        // clears the static reference.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroyView();
    }

    private void calendarShowPopup(Activity context) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        calendarPopup = layoutInflater.inflate(R.layout.calender_popup, null, false);
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width;
        // Above API 13 the width comes from getSize; otherwise the display height is used as the
        // width.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            int height = size.y;
        } else {
            width = display.getHeight();
        }
        // The popup is 20 px narrower than the width and as tall as the width, e.g. a 1080 px wide
        // screen gives 1060 by 1080.
        popupWindow = new PopupWindow(calendarPopup, width - 20, width);
        popupWindow.setContentView(calendarPopup);
        popupWindow.setHeight(width);
        // PopupWindow needs a background on older platform versions for outside touches to dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the static reference here also covers dismissal by an outside touch.
                popupWindow = null;
            }
        });
        popupWindow.showAtLocation(calendarPopup, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        calendar = calendarPopup.findViewById(R.id.calendar_view);
        previousMonth = Calendar.getInstance();
        // Selectable range runs from two months before today to six months after, e.g. opened on
        // 15 May it spans 15 March to 15 November; picks outside it trigger the toast below.
        previousMonth.add(Calendar.MONTH, -2);
        nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 6);

        calendar.setCustomDayView(new DefaultDayViewAdapter());
        Calendar instance = Calendar.getInstance();
        calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                Toast.makeText(getActivity(), "You have selected an invalid date", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // dateArrayList is passed in, so dates chosen earlier or from the argument go back to the
        // calendar.
        calendar.initializeWithMultipleDate(previousMonth.getTime(), nextMonth.getTime(), dateArrayList);
        Button okButton = calendarPopup.findViewById(R.id.done_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selected dates are re-parsed from Date.toString() to build the display text and the server list
                SimpleDateFormat oldFormate = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy", Locale.US);
                // Display text uses dd-LLL-yy, matching the argument format; the server list uses
                // dd-MM-yyyy.
                SimpleDateFormat newFormate = new SimpleDateFormat("dd-LLL-yy");
                SimpleDateFormat newFormateforserver = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                dateArrayList = (ArrayList<Date>) calendar.getSelectedDates();
                String selectedDate = "";
                // Reset so a done click with nothing selected leaves "" and the send button then
                // asks for a date.
                selectedLeavesToSend = "";
                // Each date is appended with a leading separator; a date that fails to parse is
                // skipped without stopping the loop.
                for (int i = 0; i < dateArrayList.size(); i++) {
                    try {
                        date = oldFormate.parse(dateArrayList.get(i).toString());
                        selectedDate = selectedDate + ", " + newFormate.format(date);
                        selectedLeavesToSend = selectedLeavesToSend + "," + newFormateforserver.format(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Removes the first character of each string, e.g. ", 05-Mar-24, 06-Mar-24"
                // becomes " 05-Mar-24, 06-Mar-24" (leading space kept) and
                // ",05-03-2024,06-03-2024" becomes "05-03-2024,06-03-2024"; both grow together, so
                // checking selectedDate covers both.
                if (!selectedDate.equals("")) {
                    selectedDate = selectedDate.substring(1);
                    selectedLeavesToSend = selectedLeavesToSend.substring(1);
                }
                dateOfLeave.setText(selectedDate);
                // Closing the popup here also fires the dismiss listener.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }
}
