/*
 * Loads a student's arrival and pick-up records over HTTP and shows them in a list, an empty-state
 * message or an offline message. onCreate builds the progress dialog. onCreateView inflates the
 * views, shows the dialog and sends a GET request. The request's callback either parses the JSON
 * into ArrivalPick items for StudentArvlPickAdapter or, on an error, checks connectivity to choose
 * a message. The views found in onCreateView are kept in fields so the callbacks can change their
 * visibility once the response arrives.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.ArrivalPick;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.StudentArvlPickAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class StudentArvlPickFragment extends Fragment {

    FrameLayout studentLeaveLayout;
    TextView totalRecords;
    LinearLayout noConnectionLayout;
    ImageView noConnection;
    TextView noConnectionText;
    ListView listView;
    TextView noArvlPickRecord;
    ArrayList<ArrivalPick> studentArvlPickList;
    StudentArvlPickAdapter studentArvlPickAdapter;
    ParentEyeProgressDialog parentEyeProgressDialog;
    int selectedStudentId;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created here so it exists before onCreateView calls DialogShow. Every path
        // through the response callback calls DialogHide on it, and so does the error callback.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_arvl_pick_fragment, container, false);

        // studentLeaveLayout holds the record content. It is made visible when a response arrives
        // and hidden when an offline message replaces it.
        studentLeaveLayout = (FrameLayout) view.findViewById(R.id.student_arvl_pick_layout);
        totalRecords = (TextView) view.findViewById(R.id.total_arvl_pick_records);

        // These are final so the anonymous callback below can hide the heading when no records
        // come back.
        final LinearLayout arvlPickHeading = (LinearLayout)  view.findViewById(R.id.arvl_pick_heading);
        final LinearLayout totalRecordsLayout = (LinearLayout)  view.findViewById(R.id.total_records_layout);

        listView = (ListView) view.findViewById(R.id.student_arvl_pick_list);

        noArvlPickRecord = (TextView) view.findViewById(R.id.no_arvl_pick);

        noConnectionLayout = (LinearLayout) view.findViewById(R.id.student_leave_no_connection_layout);
        // Both offline views start hidden, and only the error callback shows them.
        noConnectionLayout.setVisibility(View.GONE);
        noConnection = (ImageView) view.findViewById(R.id.student_leave_no_connection_image);
        noConnectionText = (TextView) view.findViewById(R.id.student_leave_no_connection_text);
        noConnection.setVisibility(View.GONE);

        Student student = new Student();
        // The request URL is built from this Student's id, so the arguments must hold a Student
        // under "studentDetails". If the arguments or that key are missing, the code fails here or
        // at getId.
        student = (Student) getArguments().getSerializable("studentDetails");

        SharedPreferences studentPref = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE); // 0 - for private mode
        // Falls back to 0 when nothing has been stored under this key.
        selectedStudentId = studentPref.getInt("selected_student_id_1", 0);

        parentEyeProgressDialog.DialogShow();

        ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    studentLeaveLayout.setVisibility(View.VISIBLE);
                    // Parses the raw response body. A parse exception is handled by the catch
                    // block below.
                    studentArvlPickList = jsonUtil.getStudentArvlPickFromJSON(response);

                    parentEyeProgressDialog.DialogHide();
                    // A null list and an empty list both show the no-records message and hide the
                    // list and its heading.
                    if (studentArvlPickList == null || studentArvlPickList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        arvlPickHeading.setVisibility(View.GONE);
                        noArvlPickRecord.setVisibility(View.VISIBLE);
                        noArvlPickRecord.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        int count = studentArvlPickList.size();
                        // Adding an empty string turns the count into text, so three records
                        // display as "3".
                        totalRecords.setText(count+"");
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is built from the parsed list each time a response
                        // arrives.
                        studentArvlPickAdapter = new StudentArvlPickAdapter(getContext(), studentArvlPickList);
                        listView.setAdapter(studentArvlPickAdapter);
                    }
                } catch (Exception e) {
                    // Any exception in this block, including one from parsing, shows the same
                    // no-records state as an empty result, but the message keeps its default text
                    // color.
                    e.printStackTrace();
                    parentEyeProgressDialog.DialogHide();
                    listView.setVisibility(View.GONE);
                    arvlPickHeading.setVisibility(View.GONE);
                    noArvlPickRecord.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonService service = new CommonService();
                parentEyeProgressDialog.DialogHide();
                // Two checks choose the message. When no network is available, the no-internet
                // text is shown. When a network is available but isOnline fails, the no-network
                // text is shown. When both checks pass, only the dialog is hidden and the other
                // views stay as they were.
                boolean networkAvailable = service.isNetworkAvailableorNot(getContext());
                if (!networkAvailable) {
                    studentLeaveLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    boolean connectedToNetwork = service.isOnline(getContext());
                    if (!connectedToNetwork) {
                        studentLeaveLayout.setVisibility(View.GONE);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noConnection.setVisibility(View.VISIBLE);
                        noConnection.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            }
        };
        String url = "https://secure.school-portal.example/api/arrival_pickup/" + student.getId();
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(dataInterface);
        // Results come back only through dataInterface's two callbacks, which work on the view
        // fields set above.
        parentEyeDataProvider.doGetRequest(getContext(), url);

        return view;
    }
}
