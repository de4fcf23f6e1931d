/*
 * Loads and lists the achievements of one employee. When the view is created it shows a progress
 * dialog and works out which employee id to query. It then sends a GET request whose callback
 * fills the ListView through AchievementAdapter, or shows an empty message or a no-connection
 * panel. The employee comes from the "employeeDetail" argument when the origin is "from profile";
 * otherwise the id is read from the login response saved in shared preferences. The floating
 * button opens AddAchievementActivity with the employee object and origin extras.
 */
package com.pelroria.main;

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

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.Achievements;
import com.pelroria.entity.Employee;
import com.pelroria.entity.User;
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

public class EmployeeAchievementFragment extends Fragment {

    LinearLayout achievementLayout;
    private FloatingActionButton addNewAchievementFab;
    ParentEyeProgressDialog parentEyeProgressDialog;
    ListView employeeAchievementList;
    private SharedPreferences userPreferences;
    /**
     * Static, so it is shared by every instance of this fragment; each successful response
     * replaces it with a new adapter.
     */
    public static AchievementAdapter achievementAdapater;
    String loginResponse,userRole;
    /**
     * employeeId is the value put into the request URL; it is set from either the passed employee
     * or the login response.
     */
    int userRoleId,employeeId;
    /**
     * Static and replaced by each successful response, so it always holds the most recently parsed
     * list.
     */
    public static ArrayList<Achievements> achievementList;
    View fragmentView;
    LinearLayout noConnectionLayout;
    ImageView noconnectionimage;
    TextView noconnectionText;
    Employee employeeDetails;
    /**
     * Origin tag from the arguments: "from profile" selects the passed employee, and "from home"
     * adds a where=home extra to the add intent.
     */
    String from;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.achievement_list_fragment, container, false);
        addNewAchievementFab = fragmentView.findViewById(R.id.add_new_achievement);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getActivity());
        // The dialog stays up until one of the request callbacks hides it.
        parentEyeProgressDialog.DialogShow();
        employeeAchievementList = fragmentView.findViewById(R.id.achievement_listview);
        addNewAchievementFab = fragmentView.findViewById(R.id.add_new_achievement);
        noConnectionLayout = fragmentView.findViewById(R.id.no_connection_layout);
        noconnectionimage = fragmentView.findViewById(R.id.no_connection_image);
        noconnectionText = fragmentView.findViewById(R.id.no_connection_text);
        achievementLayout = fragmentView.findViewById(R.id.achievement_list);
        // The same preference file the attendance screen reads the school id from.
        userPreferences = getActivity().getSharedPreferences("user_preference_1", getActivity().MODE_PRIVATE);
        userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        // Kept as is when the origin is not "from profile", and then it is also the object the add
        // button passes on.
        employeeDetails = new Employee();
        from = getArguments().getString("from");
        if(from.equalsIgnoreCase("from profile"))
        {
            employeeDetails = (Employee) getArguments().getSerializable("employeeDetail");
            employeeId = employeeDetails.getId();
        }

        // fall back to the logged-in employee when no employee was passed in
        if ((employeeDetails == null)||(employeeDetails.getId() == 0)) {
            // The saved login response is parsed into a User only to read its employee id.
            loginResponse = userPreferences.getString("loginResponse", null);
            JSONUtil util = new JSONUtil();
            User userObject = util.getUserObjectFromJSON(loginResponse);
            employeeId = userObject.getEmployeeId();
        }
        addNewAchievementFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // employeeDetails goes in as a Serializable extra, matching how it is read with
                // getSerializable above.
                Intent addAchievementIntent = new Intent(getActivity(), AddAchievementActivity.class).putExtra("employeeObject", employeeDetails);
                // The "from" extra is fixed whatever this fragment's own origin was; only "where"
                // depends on it.
                addAchievementIntent.putExtra("from","from teacher");
                if (from.equalsIgnoreCase("from home"))
                {
                    addAchievementIntent.putExtra("where","home");
                }
                startActivity(addAchievementIntent);
            }

        });
        try{
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String dataResponse) {
                    // Hidden before parsing so that the dialog still closes if parsing throws.
                    parentEyeProgressDialog.DialogHide();
                    try {
                        // The empty-state text is toggled against the list and is also handed to
                        // the adapter.
                        TextView textView = fragmentView.findViewById(R.id.no_achievement_text);
                        JSONUtil jsonUtil = new JSONUtil();
                        achievementList = jsonUtil.getAchievementsListfromJson(dataResponse);
                        // For example, three parsed achievements show the list and hide the text,
                        // while zero does the reverse.
                        if (achievementList.size() > 0) {
                            employeeAchievementList.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.GONE);
                        } else {
                            employeeAchievementList.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                        }

                        achievementAdapater = new AchievementAdapter(getActivity().getApplicationContext(), achievementList,employeeDetails,textView,from);
                        employeeAchievementList.setAdapter(achievementAdapater);
                        // Adds a blank footer 100 pixels high that cannot be selected, so the list
                        // can scroll past its last row.
                        View padding = new View(getActivity());
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
                        padding.setLayoutParams(params);
                        employeeAchievementList.addFooterView(padding, null, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    parentEyeProgressDialog.DialogHide();
                    CommonService commonService = new CommonService();
                    error.printStackTrace();
                    // No network hides the list and the add button and shows the no-connection
                    // panel. The online check runs only when a network exists, and also hides the
                    // outer achievement layout. If both checks pass, only the dialog is hidden.
                    if (!commonService.isNetworkAvailableorNot(getContext())) {
                        employeeAchievementList.setVisibility(View.GONE);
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
                        employeeAchievementList.setVisibility(View.GONE);
                        noconnectionimage.setVisibility(View.VISIBLE);
                        noconnectionText.setVisibility(View.VISIBLE);
                        addNewAchievementFab.setVisibility(View.GONE);
                        noconnectionimage.setImageResource(R.drawable.no_connection);
                        noconnectionText.setText(getResources().getText(R.string.no_internet_connection));
                        noconnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));


                    }
                }
            };
            String url;

            Log.i("achievementurl", "");
            // The id is appended as a query parameter; for example, id 42 ends the URL with
            // "employee_id=42".
            url = "https://secure.schoolapp.example/api/achievement/?employee_id=" + employeeId;

            // The request is asynchronous, so this method returns the view before either callback
            // runs.
            new ParentEyeDataProvider(parentEyeDataInterface).doGetRequest(getContext(), url);
        }
        catch(Exception e){
            // This catch covers only building and sending the request; exceptions thrown later
            // inside onResponse are caught there.
            FirebaseCrash.log("Exception while fetching achievement details of employee on employee achievement_"+e.getMessage());
        }
        return fragmentView;
    }
}
