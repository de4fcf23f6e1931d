/*
 * Drives the screen for recording a new achievement for an employee, or editing an existing one,
 * and sends it to a REST endpoint. onCreateView starts two GET requests that fill the type and
 * definition spinners. It then reads the launching intent's "from" extra and the stored employee
 * type to pick the target: a passed Employee, the logged-in user's own employee id, or one picked
 * from a popup list. Save validates the form, then POSTs a new record or PUTs to the selected
 * achievement's id. Success opens an employee activity; failure offers a retry dialog that re-runs
 * the same call. Fields such as typeId, defId, employeeId and rating carry state from the
 * listeners to the request builders.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.Achievements;
import com.pelroria.entity.Employee;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.pelroria.util.EmployeeCompletionView;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.EmployeePopupAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment whose fields act as shared state between the view listeners, the network callbacks and
 * the methods that build the JSON payloads.
 */
public class AddEmployeeAchievementFragment extends Fragment {

    /**
     * Used for three requests: POSTing a new achievement, POSTing a new definition, and, with an
     * achievement id appended, the PUT for an edit.
     */
    private static final String achievementUrl = "https://api.schoolapp.example/api/achievement/";
    /**
     * Query that returns achievement types for the type spinner.
     */
    private static final String achievementTypeUrl = "https://api.schoolapp.example/api/achievement/?apprisal_def=True";
    /**
     * Query that returns achievement definitions; student-only entries are filtered out before
     * display.
     */
    private static final String achievementDefUrl = "https://api.schoolapp.example/api/achievement/?achivement_def=True";
    private static final String employeesListUrl = "https://api.schoolapp.example/api/employee/";

    View fragmentView;

    EditText descriptionEditText;
    TextView addedText, empName, descriptionLabel, achievementDefinition, selectEmployeeLabel;
    Spinner typeSpinner, achievementDefSpinner;
    Button addAchievement, saveAchievement;
    PopupWindow popupWindow, employeePopup;
    RatingBar achievementRating;
    /**
     * achievementDef starts as an empty string and later holds the chosen definition's label.
     * defString holds the same row's definition text and is the value compared with "Other" at
     * save time.
     */
    String where, appraisalColor, employeeType, achievementDef = "", defString;
    SharedPreferences userPreferences;
    /**
     * Boxed ids that stay null until a spinner selection or the edit prefill sets them; they go
     * into the payload unchanged.
     */
    Integer typeId, defId;

    ProgressDialog progressDialog;
    EmployeeCompletionView employeeSelection;
    LinearLayout employeeSelectionLayout;

    /**
     * Each list is kept in the same order as its spinner's adapter, so a spinner position indexes
     * straight into the list.
     */
    ArrayList<Achievements> typeArrayList, achievementDefList;
    View popupView;
    ListView popupListView;
    TextView popup_error;
    /**
     * Employees fetched for the picker popup; replaced on every popup load.
     */
    ArrayList<Employee> employeeList;
    ProgressBar spinner;
    EmployeePopupAdapter EmployeeAdapter;
    String rating, achievementDescr, from;
    /**
     * employeeId is the employee the achievement is saved for; userId is the logged-in user's id
     * and is sent alongside it.
     */
    int userId, employeeId, addedbyId, userRoleId;
    String loginResponse, userType;
    Employee employeeDetails;
    Achievements selectedAchievements;
    /**
     * Chained assignment: isprivate is set to false first, then isForStudent takes that value, so
     * both start false; the rest of this class only reads them.
     */
    Boolean isprivate, isForStudent = isprivate = false;
    private FirebaseAnalytics firebaseAnalytics;
    private ParentEyeProgressDialog parentEyeProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize the firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    /**
     * Builds the form, starts loading the spinners, sets the target employee for the flow given by
     * "from", and wires every listener, including the save flow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.add_achievement_employee, container, false);

        selectEmployeeLabel = (TextView)fragmentView.findViewById(R.id.select_teacher_label);
        employeeSelection = (EmployeeCompletionView) fragmentView.findViewById(R.id.achievement_compose_teacher_list_autocomplete);
        progressDialog = new ProgressDialog(getActivity());
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        // Shared non-cancelable loading dialog; populateachievementSpinner shows it and the
        // callbacks of both spinner requests hide it.
        parentEyeProgressDialog.CreateDialog(getContext(),false);
        typeSpinner = (Spinner) fragmentView.findViewById(R.id.type_spinner);
        achievementDefinition = (TextView) fragmentView.findViewById(R.id.Achievement_definition_label);
        achievementRating = (RatingBar) fragmentView.findViewById(R.id.achievement_rating_bar);
        achievementDefSpinner = (Spinner) fragmentView.findViewById(R.id.achievement_spinner);
        addAchievement = (Button) fragmentView.findViewById(R.id.addachievement_def_btn);
        saveAchievement = (Button) fragmentView.findViewById(R.id.achievement_compose_add);
        employeeSelectionLayout = (LinearLayout) fragmentView.findViewById(R.id.teacher_selection);
        descriptionLabel = (TextView) fragmentView.findViewById(R.id.descr);
        empName = (TextView) fragmentView.findViewById(R.id.emp_name);
        descriptionEditText = (EditText) fragmentView.findViewById(R.id.achievement_compose_description);
        typeArrayList = new ArrayList<Achievements>();
        // This private preferences file supplies the login response, user type, employee type,
        // user id and display name used below.
        userPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        loginResponse = userPreferences.getString("loginResponse", null);
        selectedAchievements = new Achievements();

        // Optional controls start hidden. Choosing a type reveals the definition controls, and
        // choosing a definition reveals the description.
        descriptionEditText.setVisibility(View.GONE);
        descriptionLabel.setVisibility(View.GONE);
        selectEmployeeLabel.setVisibility(View.GONE);
        employeeSelection.setVisibility(View.GONE);
        achievementDefinition.setVisibility(View.GONE);
        achievementDefSpinner.setVisibility(View.GONE);
        addAchievement.setVisibility(View.GONE);

        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        employeeType = userPreferences.getString("employeeType", "");
        // Both requests are started here, but their callbacks read from and selectedAchievements,
        // which are assigned further down in this method.
        populateTypeSpinner();
        populateachievementSpinner();

        // Defaults to an empty string so the later equalsIgnoreCase("home") checks always have a
        // value to compare.
        if (getActivity().getIntent().getStringExtra("where") != null)
            where = getActivity().getIntent().getStringExtra("where");
        else
            where = "";

        // The rest of the screen branches on this value; the cases checked are "from teacher",
        // "empMain" and "from editemployee".
        from = getActivity().getIntent().getStringExtra("from");

        // Opened for a specific employee: the target comes from the fragment arguments and the
        // picker is hidden. An employee id of 0 falls back to the employee id parsed from the
        // stored login response and to the stored display name.
        if (from.equalsIgnoreCase("from teacher")) {
            employeeDetails = (Employee) getArguments().getSerializable("employeeDetails");
            selectEmployeeLabel.setTextColor(getActivity().getResources().getColor(R.color.calendar_text_highlighted));
            employeeSelectionLayout.setVisibility(View.GONE);
            empName.setText(employeeDetails.getName());
            employeeId = employeeDetails.getId();
            if (employeeDetails.getId() == 0) {
                loginResponse = userPreferences.getString("loginResponse", null);
                JSONUtil jsonUtil = new JSONUtil();
                User user = new User();
                user = jsonUtil.getUserObjectFromJSON(loginResponse);
                employeeId = user.getEmployeeId();
                // Width and height wrap the content; the margins 15, 10, 0, 0 are in pixels, as
                // LayoutParams margins are.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(15, 10, 0, 0);
                empName.setLayoutParams(lp);
                empName.setText(userPreferences.getString("name", ""));
            }
        }
        // Only these three employee types get the employee picker. Other users arriving from
        // "empMain" record for themselves, using the employee id from the login response.
        if (employeeType.equalsIgnoreCase("Principal") || employeeType.equalsIgnoreCase("Coordinator") || employeeType.equalsIgnoreCase("SchoolAdministrator")) {
            selectEmployeeLabel.setVisibility(View.VISIBLE);
            employeeSelection.setVisibility(View.VISIBLE);
        } else if (from.equalsIgnoreCase("empMain")) {
            loginResponse = userPreferences.getString("loginResponse", null);
            JSONUtil jsonUtil = new JSONUtil();
            User user = new User();
            user = jsonUtil.getUserObjectFromJSON(loginResponse);
            employeeId = user.getEmployeeId();
            empName.setVisibility(View.GONE);
            empName.setVisibility(View.GONE);
        }

        // Edit flow: same target resolution as the teacher flow, plus prefilling the rating and
        // description from the achievement passed in the arguments.
        if(from.equalsIgnoreCase("from editemployee")){
            Bundle extras = this.getArguments();
            employeeDetails = (Employee) getArguments().getSerializable("employeeDetails");
            selectedAchievements = (Achievements) extras.getSerializable("selectedAchievement");
            selectEmployeeLabel.setTextColor(getActivity().getResources().getColor(R.color.calendar_text_highlighted));
            employeeId = employeeDetails.getId();
            empName.setText(employeeDetails.getName());
            employeeSelectionLayout.setVisibility(View.GONE);
            if (employeeDetails.getId() == 0) {
                loginResponse = userPreferences.getString("loginResponse", null);
                JSONUtil jsonUtil = new JSONUtil();
                User user = new User();
                user = jsonUtil.getUserObjectFromJSON(loginResponse);
                employeeId = user.getEmployeeId();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(15, 10, 0, 0);
                empName.setLayoutParams(lp);
                empName.setText(userPreferences.getString("name", ""));
            }
            // The rating is stored as text, so "3.5" becomes a 3.5-star bar; Float.parseFloat
            // throws on null or non-numeric text.
            Float r = Float.parseFloat(selectedAchievements.getRating());
            achievementRating.setRating(r);
            descriptionEditText.setVisibility(View.VISIBLE);
            descriptionEditText.setText(selectedAchievements.getAchievementDescr());
        }

        // Collects the ids of the employees already in the picker and passes them to the popup so
        // it can mark them selected.
        employeeSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeeSelection.setError(null);
                List<Employee> employeeObject = employeeSelection.getObjects();
                ArrayList<Integer> employee = new ArrayList<>();
                for (int i = 0; i < employeeObject.size(); i++) {
                    employee.add(employeeObject.get(i).getId());
                }
                loadEmployeeListPopup(employee);
            }
        });

        // Fires whenever the adapter is set or the user picks a type. The size check skips the
        // work while no types are loaded, and the position is used as an index into typeArrayList
        // because the adapter was built in that list's order.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (typeArrayList.size() != 0) {
                    achievementDefinition.setVisibility(View.VISIBLE);
                    achievementDefSpinner.setVisibility(View.VISIBLE);
                    addAchievement.setVisibility(View.VISIBLE);
                    typeId = typeArrayList.get(position).getAchievementTypeId();
                    String teacherAppraisalType = typeSpinner.getSelectedItem().toString();
                    achievementDefinition.setText(teacherAppraisalType);
                    appraisalColor = typeArrayList.get(position).getColour();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Records the chosen definition and shows the description field. defId and defString come
        // from the filtered achievementDefList, which lines up with the spinner positions.
        achievementDefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                achievementDef = achievementDefSpinner.getSelectedItem().toString();
                descriptionEditText.setVisibility(View.VISIBLE);
                descriptionLabel.setVisibility(View.VISIBLE);
                if (achievementDefList.size() != 0) {
                    defId = achievementDefList.get(position).getAchievementDefId();
                    defString = achievementDefList.get(position).getAchievementDef();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDefinition();
            }
        });

        // Save flow: read the form, validate, then call the edit or add request depending on from.
        saveAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean cancel = false;

                // Both branches read the same field, so achievementDescr always ends up as the
                // current text of the description box.
                if (achievementDescr == null || achievementDescr.equalsIgnoreCase(""))
                    achievementDescr = descriptionEditText.getText().toString();
                else
                    achievementDescr = descriptionEditText.getText().toString();

                // Defaults to 0 when no user id is stored.
                userId = userPreferences.getInt("id", 0);
                // The float is turned into text, so four stars becomes "4.0".
                rating = achievementRating.getRating() + "";

                // A picked employee is required only for Principal, Coordinator and
                // SchoolAdministrator users outside the teacher and edit flows, since those flows
                // already fix the target. Focusability is switched on just long enough for
                // requestFocus to reach the otherwise non-focusable picker.
                if (employeeSelection.length() == 0 && !from.equalsIgnoreCase("from editemployee") && !from.equalsIgnoreCase("from teacher") && (employeeType.equalsIgnoreCase("Principal") || employeeType.equalsIgnoreCase("Coordinator") || employeeType.equalsIgnoreCase("SchoolAdministrator"))) {
                    employeeSelection.setFocusable(true);
                    employeeSelection.setFocusableInTouchMode(true);
                    employeeSelection.requestFocus();
                    employeeSelection.setFocusableInTouchMode(false);
                    employeeSelection.setFocusable(false);
                    employeeSelection.setError("Please select employee");
                    cancel = true;
                    employeeSelection.requestFocus();
                } else if ("Other".equalsIgnoreCase(defString)) {
                    if (achievementDescr.equalsIgnoreCase("")) {
                        descriptionEditText.setError("Description can not be blank");
                        descriptionEditText.setFocusable(true);
                        descriptionEditText.setFocusableInTouchMode(true);
                        descriptionEditText.requestFocus();
                        cancel = true;
                        descriptionEditText.requestFocus();
                    }
                }
                if (!cancel) {
                    if(from.equalsIgnoreCase("from editemployee")){
                        editEmployeeAchievememt();
                    }
                    else {
                        addEmployeeAchievement();
                    }
                }
            }
        });

        return fragmentView;
    }

    /**
     * Builds an Achievements payload from the shared fields and POSTs it with the target
     * employeeId and the userId. A blocking progress dialog stays up until a response arrives.
     */
    public void addEmployeeAchievement() {
        try {
            progressDialog.setMessage("Saving Achievement...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    // The type label names the record in the success toast, for example "Award
                    // Saved Successfully".
                    String typeString = typeSpinner.getSelectedItem().toString();
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(getActivity(), typeString + " Saved Successfully", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Users from "empMain" return to the main employee screen. Everyone else goes
                    // to the employee profile, with the employee object, a "from" tag of
                    // "addemployee", and "home" passed through when it was given.
                    Intent intent = new Intent();
                    if (from.equalsIgnoreCase("empMain")) {
                        intent = new Intent(getContext(), EmployeeMainActivity.class);
                    } else {
                        intent = new Intent(getContext(), EmployeeProfileActivity.class);
                        intent.putExtra("employeeObject", employeeDetails);
                        intent.putExtra("from", "addemployee");
                        if (where.equalsIgnoreCase("home")) {
                            intent.putExtra("where", "home");
                        }
                    }
                    startActivity(intent);
                }

                // Checks connectivity through CommonService, closes the progress dialog, and
                // offers a retry that calls this method again through the "achievement" tag.
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonService commonService = new CommonService();
                    commonService.isNetworkAvailable(getContext());
                    progressDialog.dismiss();
                    onErrorDialog("achievement");
                }
            };
            JSONUtil jsonUtil = new JSONUtil();
            Achievements achievements = new Achievements();

            achievements.setAchievementDefId(defId);
            achievements.setAchievementTypeId(typeId);
            achievements.setRating(rating);
            achievements.setPrivate(isprivate);
            achievements.setAchievementDescr(achievementDescr);
            // Sets a shared static flag to "Employee" before the payload is built.
            ParentEyeConstant.ACHIEVEMENT_STATE = "Employee";

            // The target employee and the user id are passed next to the Achievements object
            // rather than inside it.
            JSONObject object = jsonUtil.postAchievement(achievements, employeeId, userId);
            ParentEyeDataProvider achievementDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            achievementDataProvider.doPostJSONObj(getActivity(), achievementUrl, object);
            Log.d("json", "" + object);
        }
        catch (Exception e) {
            FirebaseCrash.log("Exception while posting achievement data on Add employee achievement_" + e.getMessage());
            progressDialog.dismiss();
            onErrorDialog("achievement");
        }
    }

    /**
     * Same payload fields as the add flow, but sent as a PUT to the existing achievement. The
     * target employee is not in the body; the record is identified by the URL.
     */
    public void editEmployeeAchievememt() {
        try {
            progressDialog.setMessage("Saving Changes...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    String typeString = typeSpinner.getSelectedItem().toString();
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(getActivity(), typeString + " Edited Successfully", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Intent intent = new Intent();
                    intent = new Intent(getContext(), EmployeeProfileActivity.class);
                    intent.putExtra("employeeObject", employeeDetails);
                    // Tags the profile launch as coming from an edit, and passes through "home"
                    // when it was given.
                    intent.putExtra("from", "from editemployee");
                    if (where.equalsIgnoreCase("home")) {
                        intent.putExtra("where", "home");
                    }
                    startActivity(intent);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonService commonService = new CommonService();
                    commonService.isNetworkAvailable(getContext());
                    progressDialog.dismiss();
                    onErrorDialog("achievementedit");
                }
            };
            JSONUtil jsonUtil = new JSONUtil();
            Achievements achievements = new Achievements();

            achievements.setAchievementDefId(defId);
            achievements.setAchievementTypeId(typeId);
            achievements.setRating(rating);
            achievements.setPrivate(isprivate);
            achievements.setAchievementDescr(achievementDescr);

            JSONObject object = jsonUtil.patchAchievement(achievements);
            // The achievement id is appended to the base path, so an id of 42 gives a path ending
            // in achievement/42.
            String url = achievementUrl + selectedAchievements.getId();
            ParentEyeDataProvider achievementDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            achievementDataProvider.doPutJSONObj(getActivity(), url, object);
            Log.d("json", "" + object);
            Log.d("achievementid", ""+selectedAchievements.getId());

        } catch (Exception e) {
            FirebaseCrash.log("Exception while editing achievement data on Add student achievement_" + e.getMessage());
            progressDialog.dismiss();
            onErrorDialog("achievementedit");
        }
    }

    /**
     * Fetches the achievement types, fills the type spinner with their names in response order,
     * and in the edit flow preselects the achievement's current type.
     */
    public void populateTypeSpinner() {
        try {
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    JSONUtil jsonUtil = new JSONUtil();
                    typeArrayList = jsonUtil.getAchievementsTypeListfromJson(response);
                    ArrayList<String> typeList = new ArrayList<>();
                    for (int i = 0; i < typeArrayList.size(); i++) {
                        typeList.add(typeArrayList.get(i).getAchievementType());
                    }
                    ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, typeList);
                    adp1.setDropDownViewResource(R.layout.spinner_text);
                    typeSpinner.setAdapter(adp1);

                    // In the edit flow, finds the row whose type id matches the edited
                    // achievement. Because typeId is assigned on each pass, it is left at the last
                    // entry's id if nothing matches.
                    if (from.equalsIgnoreCase("from editemployee") && typeArrayList.size() != 0) {
                        int singleId = selectedAchievements.getAchievementTypeId();
                        for (int i = 0; i < typeArrayList.size(); i++) {
                            typeId = typeArrayList.get(i).getAchievementTypeId();
                            // typeId is an Integer and singleId an int, so the Integer is unboxed
                            // and the values are compared by number.
                            if (typeId==singleId){
                                typeSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                    // Hides the shared loading dialog; whichever of the two spinner requests
                    // finishes first hides it.
                    parentEyeProgressDialog.DialogHide();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    parentEyeProgressDialog.DialogHide();
                }
            };
            ParentEyeDataProvider appraisalListDataprovider = new ParentEyeDataProvider(parentEyeDataInterface);
            appraisalListDataprovider.doGetRequest(getActivity(), achievementTypeUrl);
        } catch (Exception e) {
            FirebaseCrash.log("Exception while fetching appraisal data to spinners on Add employee achievement_" + e.getMessage());
        }
    }

    /**
     * Fetches definitions and keeps only those not marked for students. It also runs again after a
     * new definition is saved so the spinner picks the new one up.
     */
    public void populateachievementSpinner() {
        try {
            // Shows the shared loading dialog; both spinner callbacks hide it on success and on
            // error.
            parentEyeProgressDialog.DialogShow();
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    JSONUtil jsonUtil = new JSONUtil();
                    achievementDefList = jsonUtil.getAchievementsDefListfromJson(response);
                    ArrayList<Achievements> finalList = new ArrayList<>();
                    for (int i = 0; i < achievementDefList.size(); i++) {
                        // Filtering keeps response order; for example, five definitions with two
                        // marked for students leave three in the spinner.
                        if (!achievementDefList.get(i).isAppraisalForStudent()) {
                            finalList.add(achievementDefList.get(i));
                        }
                    }
                    achievementDefList = finalList;

                    ArrayList<String> defList = new ArrayList<>();
                    for (int i = 0; i < achievementDefList.size(); i++) {
                        defList.add(achievementDefList.get(i).getAchievementDef());
                    }
                    ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, defList);
                    adp2.setDropDownViewResource(R.layout.spinner_text);
                    achievementDefSpinner.setAdapter(adp2);
                    // Same matching as the type spinner: defId is set on each pass and keeps the
                    // last entry's id when no definition matches.
                    if (from.equalsIgnoreCase("from editemployee") && achievementDefList.size() != 0) {
                        for (int i = 0; i < achievementDefList.size(); i++) {
                            defId = achievementDefList.get(i).getAchievementDefId();
                            int singleID = selectedAchievements.getAchievementDefId();
                            if (defId==singleID){
                                achievementDefSpinner.setSelection(i);
                                break;
                            }
                        }
                        // When the edited achievement has a description and its definition is the
                        // literal text "null", the description is put back into the field.
                        if(!selectedAchievements.getAchievementDescr().equalsIgnoreCase("") && selectedAchievements.getAchievementDef().equalsIgnoreCase("null")){
                            descriptionEditText.setText(selectedAchievements.getAchievementDescr());
                        }
                    }

                    parentEyeProgressDialog.DialogHide();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    parentEyeProgressDialog.DialogHide();
                }
            };
            ParentEyeDataProvider appraisalDefDataprovider = new ParentEyeDataProvider(parentEyeDataInterface);
            appraisalDefDataprovider.doGetRequest(getActivity(), achievementDefUrl);
        } catch (Exception e) {
            FirebaseCrash.log("Exception while fetching achievement definition data to spinners on Add employee achievement_" + e.getMessage());
        }
    }

    /**
     * Shows a failure dialog whose Retry button re-runs the request named by the tag. The
     * parameter hides the from field, so the tag, not the screen's launch source, picks the
     * action.
     */
    public void onErrorDialog(final String from) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_publish);
        TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
        ImageView dialog_image = (ImageView) dialog.findViewById(R.id.dialog_image);
        dialog_info.setText("Sorry Failed");
        dialog_image.setImageResource(R.drawable.error_icon);
        dialog.show();

        Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialog_ok.setText(R.string.retry_btn);
        dialog_cancel.setText(R.string.cancel_btn);

        // "achievement" resends the add, "definition" opens a fresh definition dialog, and
        // "achievementedit" resends the edit; any other tag just closes the dialog.
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from.equalsIgnoreCase("achievement")) {
                    addEmployeeAchievement();
                } else if (from.equalsIgnoreCase("definition")) {
                    addDefinition();
                } else if (from.equalsIgnoreCase("achievementedit")) {
                    editEmployeeAchievememt();
                }
                dialog.dismiss();
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a centered popup and fills it with the employee list from a GET request. The ids
     * passed in mark which rows start selected.
     */
    public void loadEmployeeListPopup(final ArrayList<Integer> employeeIdList) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.message_compose_popup, (ViewGroup)fragmentView.findViewById(R.id.message_compose_popup_relative));
        employeePopup = new PopupWindow(
                popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        employeePopup.showAtLocation((View) fragmentView.findViewById(R.id.teacher_relative), Gravity.CENTER, 0, 0);

        // Focusability changed while a PopupWindow is showing takes effect only after update(),
        // which is why update() follows.
        employeePopup.setFocusable(true);
        employeePopup.update();
        final EditText searchEmployee = (EditText) popupView.findViewById(R.id.search_from_popup);
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);

        addedText = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
        popup_error = (TextView) popupView.findViewById(R.id.pop_up_error_message);
        Button done = (Button) popupView.findViewById(R.id.message_compose_popup_done);
        final Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        // Hidden because the picker allows a single employee.
        selectAll.setVisibility(View.INVISIBLE);
        done.setText("Done");

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeePopup.dismiss();
                employeePopup = null;
            }
        });

        ArrayList<Employee> prefilledEmployee = (ArrayList<Employee>) employeeSelection.getObjects();
        final ArrayList<Integer> prefilledEmployeeIdList = new ArrayList<>();
        final HashMap<Integer, Employee> prefilledEmployeeObjectList = new HashMap<>();
        for (int i = 0; i < prefilledEmployee.size(); i++) {
            prefilledEmployeeIdList.add(prefilledEmployee.get(i).getId());
            prefilledEmployeeObjectList.put(prefilledEmployee.get(i).getId(), prefilledEmployee.get(i));
        }

        // Cleared before the request so the popup never shows a list left over from a previous
        // load.
        employeeList = new ArrayList<>();
        addedText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                employeeList = jsonUtil.getEmployeeListfromJson(response);
                setEmployeeListToPopup(selectAll, employeeIdList, searchEmployee);

            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays empty and only the progress bar is hidden.
                employeeList = new ArrayList<>();
                spinner.setVisibility(View.GONE);
            }
        };
        ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        dataProvider.doGetRequest(getContext(), employeesListUrl);
    }

    /**
     * Marks the employees whose ids were passed in, orders the selected ones first, and attaches a
     * filterable adapter with single-selection click handling.
     */
    private void setEmployeeListToPopup(Button selectAll, ArrayList<Integer> employeeIds, EditText searchEmployee) {
        int count = 0;
        for (int i = 0; i < employeeList.size(); i++) {
            // A list holding only the id 0 selects every employee. For example, [7] selects
            // employee 7 and gives a count of 1, while [0] selects everyone. employeeIds.get(0) is
            // unboxed before the comparison with 0.
            if (employeeIds.contains(employeeList.get(i).getId()) || (employeeIds.size() == 1 && employeeIds.get(0) == 0)) {
                employeeList.get(i).setSelected(true);
                count++;
            }
        }

        // An empty list shows the popup's error text and attaches no new adapter.
        if (employeeList.size() == 0) {
            popup_error.setVisibility(View.VISIBLE);
        } else {
            ArrayList<Employee> selectedEmployee = new ArrayList<>();
            ArrayList<Employee> remaining = new ArrayList<>();
            ArrayList<Employee> list = new ArrayList<>();
            // Stable split: selected employees first, then the rest, each group in server order.
            for (int i = 0; i < employeeList.size(); i++) {
                if (employeeList.get(i).isSelected()) {
                    selectedEmployee.add(employeeList.get(i));
                } else {
                    remaining.add(employeeList.get(i));
                }
            }
            list.addAll(selectedEmployee);
            list.addAll(remaining);

            final int finalCount = count;
            // The adapter gets the popup, the picker and the count of preselected rows along with
            // the ordered list.
            EmployeeAdapter = new EmployeePopupAdapter(getContext(), popupView, employeeSelection, employeePopup, list, finalCount);
            popupListView.setTextFilterEnabled(true);
            popupListView.setAdapter(EmployeeAdapter);
            spinner.setVisibility(View.GONE);

            searchEmployee.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Filters the adapter on the search text, then detaches and re-attaches it so
                    // the list view redraws.
                    EmployeeAdapter.getFilter().filter(s);
                    popupListView.setAdapter(null);
                    popupListView.setAdapter(EmployeeAdapter);
                }
            });
        }

        // Enforces one employee. With the picker empty, a tap selects that row, adds it and sets
        // employeeId. Tapping the selected row deselects it and clears the picker. Any other tap
        // shows a toast.
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (EmployeeAdapter != null) {
                    final Employee object = EmployeeAdapter.getItem(position);
                    if (((ArrayList<Employee>) employeeSelection.getObjects()).isEmpty()) {
                        employeeId = EmployeeAdapter.getItem(position).getId();
                        EmployeeAdapter.getItem(position).setSelected(true);
                        employeeSelection.addObject(object);

                    } else if ((object.isSelected())) {
                        EmployeeAdapter.getItem(position).setSelected(false);
                        employeeSelection.clear();
                    } else {
                        Toast.makeText(getContext(), "Can't select more than one employee", Toast.LENGTH_SHORT).show();
                    }
                    EmployeeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens a non-cancelable dialog for a new definition. A non-empty entry is POSTed, marked as
     * not for students through isForStudent, and on success the definition spinner reloads.
     */
    public void addDefinition() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.achievement_def_dialog);
        final EditText definitionEdittext = (EditText) dialog.findViewById(R.id.editTextDialogUserInput);
        final Button save_button = (Button) dialog.findViewById(R.id.save_button);
        final Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Boolean cancel = false;
                    String def = definitionEdittext.getText().toString();

                    // An empty definition shows an error on the field and sends nothing.
                    if (def.equalsIgnoreCase("")) {
                        definitionEdittext.setError("Definition can not be blank");
                        definitionEdittext.setFocusable(true);
                        definitionEdittext.setFocusableInTouchMode(true);
                        definitionEdittext.requestFocus();
                        cancel = true;
                        definitionEdittext.requestFocus();
                    }

                    if (!cancel) {
                        progressDialog.setMessage("Saving Definition...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(getActivity(), "Definition Added Successfully", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Reloads the definition spinner so the new entry appears, then
                                // closes the dialog.
                                populateachievementSpinner();
                                dialog.cancel();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CommonService commonService = new CommonService();
                                commonService.isNetworkAvailable(getContext());
                                progressDialog.dismiss();
                                // A retry opens a new, empty definition dialog instead of
                                // resending the text already typed.
                                onErrorDialog("definition");

                            }
                        };
                        JSONUtil jsonUtil = new JSONUtil();
                        JSONObject object = jsonUtil.postAchievementDef(def, isForStudent);
                        ParentEyeDataProvider detailsDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                        detailsDataProvider.doPostJSONObj(getActivity(), achievementUrl, object);
                        Log.d("json", "" + object);
                    }
                }
                catch (Exception e) {
                    FirebaseCrash.log("Exception while posting achievement definition on add employee achievement_" + e.getMessage());
                }
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With back-press and outside taps disabled, the dialog closes only through Cancel or a
        // successful save.
        dialog.setCancelable(false);
        dialog.show();
    }
}
