/*
 * Loads and shows the achievements of one student, which it receives in its arguments under
 * "studentDetails". onCreateView builds the view, shows a progress dialog and sends a GET request
 * built from the student's id. The request is answered through a ParentEyeDataInterface callback.
 * A successful reply is parsed into a list, and the fragment shows either that list or an
 * empty-state text. A failed reply makes it check connectivity and show the no-connection layout.
 * The floating add button opens AddAchievementActivity for the same student and is hidden for the
 * Guardian role.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.Achievements;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.AchievementAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

public class StudentAchievementFragment extends Fragment {
    ListView studentAchievementList;
    private SharedPreferences userPreferences;
    String userRole;
    View fragmentView;
    /**
     * Because these two are static, each successful response replaces them for every instance of
     * this fragment, and any class can reach them.
     */
    public static AchievementAdapter achievementAdapater;
    public static ArrayList<Achievements> achievementList;
    private FloatingActionButton addNewAchievementFab;
    LinearLayout noConnectionLayout, achievementLayout;
    TextView noconnectionText;
    ImageView noconnectionimage;
    Student student;
    int userRoleId;
    ParentEyeProgressDialog parentEyeProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment framework, which adds
        // the returned view itself.
        fragmentView = inflater.inflate(R.layout.achievement_list_fragment, container, false);
        addNewAchievementFab = (FloatingActionButton) fragmentView.findViewById(R.id.add_new_achievement);
        studentAchievementList = (ListView) fragmentView.findViewById(R.id.achievement_listview);
        noConnectionLayout = (LinearLayout) fragmentView.findViewById(R.id.no_connection_layout);
        noconnectionimage = (ImageView) fragmentView.findViewById(R.id.no_connection_image);
        noconnectionText = (TextView) fragmentView.findViewById(R.id.no_connection_text);
        achievementLayout = (LinearLayout) fragmentView.findViewById(R.id.achievement_list);
        // The dialog is shown before the request is sent, and each callback below hides it first.
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getActivity());
        parentEyeProgressDialog.DialogShow();
        student = new Student();
        // The arguments must be present and hold a Student under "studentDetails". Its id builds
        // the URL, and the same object goes to the add screen and to the adapter.
        student = (Student) getArguments().getSerializable("studentDetails");
        userPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        // A missing role reads as an empty string, so the check below never sees null. Only
        // "Guardian", in any letter case, hides the add button.
        userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        if (userRole.equalsIgnoreCase("Guardian"))
            addNewAchievementFab.setVisibility(View.GONE);
        addNewAchievementFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), AddAchievementActivity.class);
                intent.putExtra("studentObject", student);
                intent.putExtra("from", "from student");
                startActivity(intent);
            }
        });

        try {
            // The callback runs when the request finishes and works on the views found above, so
            // those lookups must happen before the request is sent.
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    parentEyeProgressDialog.DialogHide();
                    try {
                        TextView achievementTextView = (TextView) fragmentView.findViewById(R.id.no_achievement_text);

                        // If parsing throws, the catch below only prints the trace and the list
                        // keeps whatever visibility it had before.
                        achievementList = new JSONUtil().getAchievementsListfromJson(response);
                        // A reply with zero items hides the list and shows the no_achievement_text
                        // view in its place.
                        if (achievementList.size() > 0) {
                            studentAchievementList.setVisibility(View.VISIBLE);
                            achievementTextView.setVisibility(View.GONE);
                        } else {
                            studentAchievementList.setVisibility(View.GONE);
                            achievementTextView.setVisibility(View.VISIBLE);
                        }
                        // Besides the list, the adapter receives the student and the empty-state
                        // text view, and it uses the application context instead of the activity.
                        achievementAdapater = new AchievementAdapter(getActivity().getApplicationContext(), achievementList, student, achievementTextView);
                        studentAchievementList.setAdapter(achievementAdapater);
                        // Adds a blank footer 100 pixels high below the last row. Passing false
                        // for isSelectable keeps the footer from being selected.
                        View view = new View(getActivity());
                        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                        studentAchievementList.addFooterView(view, null, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    parentEyeProgressDialog.DialogHide();
                    CommonService commonService = new CommonService();
                    error.printStackTrace();
                    // There are two checks. In the first branch no network is available at all. In
                    // the second a network exists but isOnline reports false, and that branch also
                    // hides achievementLayout. Both branches show the same no-connection image and
                    // text and hide the add button. If both checks pass, the only visible change
                    // is the hidden dialog.
                    if (!commonService.isNetworkAvailableorNot(getContext())) {
                        studentAchievementList.setVisibility(View.GONE);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noconnectionimage.setVisibility(View.VISIBLE);
                        noconnectionText.setVisibility(View.VISIBLE);
                        addNewAchievementFab.setVisibility(View.GONE);
                        noconnectionimage.setImageResource(R.drawable.no_connection);
                        noconnectionText.setText(getResources().getText(R.string.no_internet_connection));
                        noconnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    } else if (!commonService.isOnline(getContext())) {
                        achievementLayout.setVisibility(View.GONE);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        studentAchievementList.setVisibility(View.GONE);
                        noconnectionimage.setVisibility(View.VISIBLE);
                        noconnectionText.setVisibility(View.VISIBLE);
                        addNewAchievementFab.setVisibility(View.GONE);
                        noconnectionimage.setImageResource(R.drawable.no_connection);
                        noconnectionText.setText(getResources().getText(R.string.no_internet_connection));
                        noconnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            };

            Log.i("achievementurl", "");
            String url = "https://secure.schoolapp.example/api/achievement/?student_id=" + student.getId();
            new ParentEyeDataProvider(parentEyeDataInterface).doGetRequest(getContext(), url);
        } catch (Exception e) {
            // An exception while building or sending the request is only logged to Firebase Crash,
            // and the view is still returned.
            FirebaseCrash.log("Exception while fetching achievement details of student on student achievement_" + e.getMessage());
        }
        return fragmentView;
    }
}
