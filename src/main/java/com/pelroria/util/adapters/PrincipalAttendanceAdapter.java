/*
 * Lists one row per attendance record, showing the class name, the teacher name and either a
 * message or an absentees-over-total count. Each row's absentees area opens a dialog that lists
 * that class's absent students for the adapter's date. Rows are inflated fresh on every getView
 * call. A tap builds a non-cancelable AlertDialog from the message-compose popup layout, hides its
 * search and select-all controls and shows it. Only then does it send a GET request, whose
 * listener fills in the header, the count and either the student list or an error text. The
 * constructor's date stays fixed for the adapter's lifetime and feeds both the request and the
 * dialog header.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attendance;
import com.pelroria.entity.Student;
import com.pelroria.main.PrincipalAttendance;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrincipalAttendanceAdapter extends BaseAdapter {

    /**
     * The adapter keeps the caller's list reference rather than a copy, so changes the caller
     * makes are seen on the next redraw.
     */
    ArrayList<Attendance> attendances;
    Context context;
    private PrincipalAttendance principalAttendace;
    /**
     * Inserted as-is into the request path and shown after "Date: " in the dialog header; no
     * formatting is applied here.
     */
    String date;

    public PrincipalAttendanceAdapter(ArrayList<Attendance> attendances, String date, Context context) {
        this.attendances = attendances;
        this.context = context;
        this.date = date;
        principalAttendace = new PrincipalAttendance();
    }

    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Attendance getItem(int i) {
        return attendances.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return i;
    }

    /**
     * Inflates a new row on every call instead of reusing the view argument; attachToRoot is
     * false, so viewGroup only supplies layout params.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Attendance attendance = getItem(i);

        final LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = null;
        row = mInflater.inflate(R.layout.principal_attendance_item, viewGroup, false);

        TextView className             = (TextView)row.findViewById(R.id.class_name);

        TextView noOfAbsent            = (TextView)row.findViewById(R.id.no_of_absent);
        TextView teacherName           = (TextView)row.findViewById(R.id.teacher_name);
        LinearLayout absenteesInfo     = (LinearLayout)row.findViewById(R.id.absentees_info_button);
        className.setText(attendance.getClassName());
        String absent = "";
        if(attendance.getTeacherName()!= null){
            teacherName.setText(attendance.getTeacherName());
        }else{
            teacherName.setText(attendance.getTeacherName());
        }
        // A non-null message takes priority and is shown in the primary color; otherwise the count
        // reads, for example, 3/40 (absentees over class size) in fadeBlack.
        if(attendance.getMessage() != null){
            absent = attendance.getMessage();
            noOfAbsent.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else {
            absent = attendance.getNoAbsenteesClass()+"/"+attendance.getNoStudentsClass();
            noOfAbsent.setTextColor(context.getResources().getColor(R.color.fadeBlack));
        }
        noOfAbsent.setText(absent);
        // Each tap builds a new dialog and sends a new request; nothing is cached between taps.
        absenteesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View attendanceOfDaySubmit = null;
                // Inflated with a null parent because the view is handed to a dialog, not to a
                // view group.
                attendanceOfDaySubmit = mInflater.inflate(R.layout.message_compose_popup, null);
                // The root and the outer layout both get a fully transparent color (alpha 00).
                attendanceOfDaySubmit.setBackgroundColor(Color.parseColor("#00000000"));
                // Built from the tapped view's root context rather than from the adapter's stored
                // context.
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getRootView()
                        .getContext());

                LinearLayout removeWholeLayout = (LinearLayout) attendanceOfDaySubmit.findViewById(R.id.message_compose_popup_relative);
                removeWholeLayout.setBackgroundColor(Color.parseColor("#00000000"));
                LinearLayout removemiddleLayout = (LinearLayout) attendanceOfDaySubmit.findViewById(R.id.message_compose_popup_linear);


                LinearLayout classAndDateTextLayout = (LinearLayout) attendanceOfDaySubmit.findViewById(R.id.class_and_date_layout);
                final TextView classText = (TextView) attendanceOfDaySubmit.findViewById(R.id.class_text);
                final TextView dateText = (TextView) attendanceOfDaySubmit.findViewById(R.id.date_text);

                classAndDateTextLayout.setVisibility(View.VISIBLE);


                EditText names = (EditText) attendanceOfDaySubmit
                        .findViewById(R.id.search_from_popup);
                TextView popup_error = (TextView) attendanceOfDaySubmit
                        .findViewById(R.id.pop_up_error_message);
                ListView popupList = (ListView) attendanceOfDaySubmit
                        .findViewById(R.id.message_compose_popup_listview);


                TextView popup_date = (TextView) attendanceOfDaySubmit
                        .findViewById(R.id.date_text);

                Button selectAll = (Button) attendanceOfDaySubmit
                        .findViewById(R.id.message_compose_popup_selectall);
                Button done = (Button) attendanceOfDaySubmit
                        .findViewById(R.id.message_compose_popup_done);
                final TextView studentsAdded = (TextView) attendanceOfDaySubmit
                        .findViewById(R.id.message_compose_popup_added);

                // The compose popup is used read-only: the count label starts empty, the done
                // button reads Back, and search and select-all are hidden.
                studentsAdded.setText("");
                studentsAdded.setTextColor(context.getResources().getColor(R.color.fadeBlack));
                done.setText("Back");
                names.setVisibility(View.GONE);
                selectAll.setVisibility(View.GONE);
                removemiddleLayout.setVisibility(View.VISIBLE);

                final AlertDialog alertbox = alert.create();
                names.setHint("");
                alertbox.setView(attendanceOfDaySubmit);
                // Back-press and outside taps don't close the dialog, so the Back button's dismiss
                // below is how this code closes it.
                alertbox.setCancelable(false);

                // Shown before the request is sent, so the header, count and list keep their
                // initial contents until the listener updates them.
                alertbox.show();

                done.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertbox.dismiss();
                    }
                });

                // Runs after the dialog is already visible. Any parse failure is printed and an
                // error message is shown in place of the list.
                ParentEyeDataInterface listner = new ParentEyeDataInterface() {

                    // Parses the body as a JSON object and takes the absentee students from
                    // JSONUtil; a malformed body throws into the catch below.
                    @Override
                    public void onResponse(String response) {
                        try {
                            dateText.setTextColor(context.getResources().getColor(R.color.fadeBlack));
                            classText.setTextColor(context.getResources().getColor(R.color.fadeBlack));
                            dateText.setText("Date: " + date);
                            classText.setText("Class: " + attendance.getClassName());
                            ArrayList<Student> tempStudentList = new JSONUtil()
                                    .getAbsenteesListFromResponse(new JSONObject(response));
                            // For a non-empty result the label is the count followed directly by
                            // the absent-list string, for example 4 students gives "4" plus that
                            // text with no space added, and the list gets one
                            // StudentProfileAdapter row per student.
                            if (tempStudentList.size() != 0 && tempStudentList != null) {
                                studentsAdded.setText(tempStudentList.size() + context.getResources()
                                        .getString(R.string.absent_list_text));
                                popup_date.setTextColor(context.getResources().getColor(R.color.fadeBlack)
                                        );
                                // The first student's flag decides whether roll numbers are shown
                                // for the whole list.
                                boolean showRollNo = (tempStudentList.size() > 0) ? tempStudentList.get(0).isShowRollNo() : false;
                                StudentProfileAdapter studentAdapter = new StudentProfileAdapter(
                                        tempStudentList, context,
                                        "PricipalActivity", showRollNo);
                                popupList.setVisibility(View.VISIBLE);
                                popupList.setAdapter(studentAdapter);

                            } else {

                                // An empty result still writes the count (0 followed by the
                                // absent-list text), then swaps the list for the no-absentees
                                // message.
                                studentsAdded.setText(tempStudentList.size() + context.getResources()
                                        .getString(R.string.absent_list_text));
                                popupList.setVisibility(View.GONE);
                                popup_error.setVisibility(View.VISIBLE);
                                popup_error.setText(context.getResources()
                                        .getString(R.string.no_absent_list_text));


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            popupList.setVisibility(View.GONE);
                            popup_error.setVisibility(View.VISIBLE);
                            popup_error.setText(context.getResources().getString(R.string.error_for_exception));
                        }
                    }

                    // On a request error the listener only calls CommonService.isNetworkAvailable
                    // with the context and drops its result; the dialog is not updated, and Back
                    // still closes it.
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        CommonService commonService = new CommonService();
                        commonService.isNetworkAvailable(context);

                    }
                };
                // The request path carries the adapter's date, this row's class id, and a filter
                // that leaves out records whose leave status is Submitted.
                String getUrl="https://attendance.example/index.php/schoolApi/studentLeaveRecord"+ "/date/"+date+"/schoolClassId/"+attendance.getSchoolClassId()+"/leaveStatusNotEquals/Submitted";
                // The provider reports back through the listener above; Back is already wired by
                // now, so the dialog can be closed even if no reply arrives.
                ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(listner);
                parentEyeDataProvider.doGetRequest(context,getUrl);
            }
        });

        return row;
    }
}
