/*
 * Shows a student's leave records with a count of absent days, and lets guardian users open a
 * leave form. For a guardian, the fragment requests the records for the student id stored in
 * shared preferences and fills the screen in the response callback. For other user types it reads
 * the list already held in StudentProfileActivity's static field. Both paths count absences,
 * switch between the list and an empty-list message, set the adapter, and give the ListView a
 * fixed height from calculateHeight. Error responses replace the screen with a no-connection
 * panel, chosen by which connectivity check fails.
 */
package com.pelroria.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.pelroria.entity.StudentLeave;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.StudentLeaveListAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 *Student Leave Fragment inside StudentProfileActivity
 * for showing student all leave Record
 */
public class StudentLeaveFragment extends Fragment {
    /**
     * Root container of the leave screen; it is hidden on connection errors, and the add-leave
     * transaction replaces its content with the form.
     */
    FrameLayout studentLeaveLayout;
    TextView totalAbsentDays;
    LinearLayout noConnectionLayout;
    TextView noLeaveSubmitted;
    ParentEyeProgressDialog parentEyeProgressDialog;
    ImageView noConnection;
    TextView noConnectionText;
    StudentLeaveListAdapter studentLeaveListAdapter;
    /**
     * Comes either from the parsed server reply or from StudentProfileActivity; both the absence
     * count and the adapter are built from it.
     */
    ArrayList<StudentLeave> studentLeaveList;
    ListView listView;
    private FirebaseAnalytics firebaseAnalytics;
    //create new leave form fragment
    StudentLeaveFormFragment studentLeaveFormFragment;
    /**
     * Student whose leave records are requested; it is 0 when the preference has not been stored.
     */
    int selectedStudentId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Built in onCreate so the dialog already exists when the guardian branch of onCreateView
        // calls DialogShow.
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.student_profile_leave_fragment,container,false);

        studentLeaveLayout=(FrameLayout)view.findViewById(R.id.student_leave_fragment_layout);
        totalAbsentDays=(TextView)view.findViewById(R.id.total_number_absent);
        //create add new leave form button
        Button addNeWLeave=(Button)view.findViewById(R.id.student_add_new_leave);
        final LinearLayout leaveHeading=(LinearLayout)view.findViewById(R.id.leave_heading);
        LinearLayout addNewLeaveLayout=(LinearLayout)view.findViewById(R.id.add_new_leave_layout);

        //initialize leave list
        listView = (ListView) view.findViewById(R.id.student_leave_list);
        noLeaveSubmitted=(TextView) view.findViewById(R.id.no_leave_submitted);

        noConnectionLayout=(LinearLayout)view.findViewById(R.id.student_leave_no_connection_layout);
        // Both the no-connection panel and its image start hidden; only onErrorResponse makes them
        // visible.
        noConnectionLayout.setVisibility(View.GONE);
        noConnection=(ImageView)view.findViewById(R.id.student_leave_no_connection_image);
        noConnectionText=(TextView)view.findViewById(R.id.student_leave_no_connection_text);
        noConnection.setVisibility(View.GONE);

        //get user type
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("user_preference_1",MainActivity.MODE_PRIVATE);
        // The empty default means a missing user type takes the non-guardian branch below.
        String currentUserType=sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");

        if(currentUserType.equals("Guardian")) {
            selectedStudentId = sharedPreferences.getInt("selected_student_id_1", 0);
            // The dialog is hidden again on a successful reply, in the catch block for a failed
            // parse, and in onErrorResponse.
            parentEyeProgressDialog.DialogShow();
            ParentEyeDataInterface studentLeaveInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONUtil jsonUtil = new JSONUtil();
                        studentLeaveLayout.setVisibility(View.VISIBLE);
                        studentLeaveList = jsonUtil.getStudentLeavesFromJSON(result);
                        int absent = 0;
                        // Counts entries whose status, ignoring case, is "Not Submitted" or
                        // "Submitted and Absent"; for example, the statuses Not Submitted,
                        // Approved and SUBMITTED AND ABSENT give 2.
                        for (int i = 0; i < studentLeaveList.size(); i++) {
                            if (studentLeaveList.get(i).getLeaveStatus().equalsIgnoreCase("Not Submitted") || studentLeaveList.get(i).getLeaveStatus().equalsIgnoreCase("Submitted and Absent")) {
                                absent++;
                            }
                        }
                        // Concatenating with "" passes a String; TextView.setText(int) would treat
                        // the number as a resource id.
                        totalAbsentDays.setText("" + absent);
                        parentEyeProgressDialog.DialogHide();
                        if (studentLeaveList!=null && studentLeaveList.size()!=0) {
                            //show leave record
                            listView.setVisibility(View.VISIBLE);
                            leaveHeading.setVisibility(View.VISIBLE);
                            noLeaveSubmitted.setVisibility(View.GONE);
                            // The adapter is created only when there are records; the empty branch
                            // leaves the field unchanged.
                            studentLeaveListAdapter = new StudentLeaveListAdapter(getContext(), studentLeaveList);
                        }
                        else {
                            listView.setVisibility(View.GONE);
                            leaveHeading.setVisibility(View.GONE);
                            noLeaveSubmitted.setVisibility(View.VISIBLE);
                            noLeaveSubmitted.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                        listView.setAdapter(studentLeaveListAdapter);
                        // The ListView gets an explicit height equal to all its rows plus
                        // dividers, so every row is laid out at once; a height of 0 falls back to
                        // MATCH_PARENT.
                        int totalHeight = calculateHeight(listView);
                        if (totalHeight != 0) {
                            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));
                        } else {
                            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        }

                    } catch (Exception e) {
                        // Any exception while parsing or updating the views is printed, and the
                        // views keep whatever state they had reached.
                        e.printStackTrace();
                        parentEyeProgressDialog.DialogHide();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonService commonService=new CommonService();
                    parentEyeProgressDialog.DialogHide();
                    // Checks run in order: no available network shows the no-internet message,
                    // otherwise a failed online check shows the no-network message; if both checks
                    // pass, nothing on screen changes.
                    if(!commonService.isNetworkAvailableorNot(getContext())){
                        studentLeaveLayout.setVisibility(View.GONE);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noConnection.setVisibility(View.VISIBLE);
                        noConnection.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }else if(!commonService.isOnline(getContext())){
                        studentLeaveLayout.setVisibility(View.GONE);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noConnection.setVisibility(View.VISIBLE);
                        noConnection.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            };

            String studentLeaveUrl = "https://api.school.example/index.php/parentEyeApi/studentLeaveRecord/studentId/" + selectedStudentId;
            ParentEyeDataProvider studentLeaveProvider = new ParentEyeDataProvider(studentLeaveInterface);
            // The request returns at once; the result arrives later through the onResponse or
            // onErrorResponse callback above.
            studentLeaveProvider.doGetRequest(getContext(), studentLeaveUrl);
        }else{
            // This branch needs StudentProfileActivity's static list to be filled before the view
            // is created; it applies the same absence rule as the guardian path.
            studentLeaveList=StudentProfileActivity.studentLeaveList;
            int absent = 0;
            for (int i = 0; i < studentLeaveList.size(); i++) {
                if (studentLeaveList.get(i).getLeaveStatus().equalsIgnoreCase("Not Submitted") || studentLeaveList.get(i).getLeaveStatus().equalsIgnoreCase("Submitted and Absent")) {
                    absent++;
                }
            }
            totalAbsentDays.setText("" + absent);
            try{
                if(studentLeaveList.size()==0){
                    leaveHeading.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    noLeaveSubmitted.setVisibility(View.VISIBLE);
                    noLeaveSubmitted.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    leaveHeading.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
                // Unlike the guardian path, the adapter is created here even for an empty list.
                studentLeaveListAdapter=new StudentLeaveListAdapter(getContext(),studentLeaveList);
                listView.setAdapter(studentLeaveListAdapter);
                int totalHeight=calculateHeight(listView);
                if(totalHeight!=0){
                    listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));
                }else{
                    listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        //show add new leave button if user is Guardian
        if(currentUserType.equals("Guardian")) {
            addNewLeaveLayout.setVisibility(View.VISIBLE);
            addNeWLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Analytics for addNewLeave Button Click
                    Bundle bundle = new Bundle();
                    // Logs the add-leave click as an analytics event with an empty parameter
                    // bundle.
                    firebaseAnalytics.logEvent("P_studentprofile_addnewLeave", bundle);
                    //create new StudentLeaveFormFragment fragment
                    studentLeaveFormFragment = new StudentLeaveFormFragment();
                    // Replaces the leave layout's content with the form under the
                    // LEAVE_FORM_FRAGMENT tag; adding the transaction to the back stack lets Back
                    // return to the leave list.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    //show the leave form in the leave layout
                    fragmentTransaction.replace(R.id.student_leave_fragment_layout, studentLeaveFormFragment,ParentEyeConstant.LEAVE_FORM_FRAGMENT);
                    //add StudentLeaveFormFragment fragment to backstack
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }else{
            // Only the button is hidden; addNewLeaveLayout keeps its layout-defined visibility.
            addNeWLeave.setVisibility(View.GONE);
        }
        return view;
    }
    @SuppressWarnings("deprecation")
    private int calculateHeight(ListView listView) {
        int totalHeight = 0;
        for (int i = 0, len = listView.getCount(); i < len; i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight + (listView.getDividerHeight() * listView.getCount());
    }

}
