/*
 * Provides a screen for recording a star-rated achievement against one student, and for editing an
 * existing one. onCreateView reads cached login data and preferences, starts two GET requests that
 * fill the type and definition spinners, and wires the listeners. Spinner selections, the privacy
 * checkbox and the rating bar fill the shared fields typeId, defId, defString, isprivate and
 * rating. The save button validates according to the "from" intent extra and then POSTs a new
 * achievement or PUTs changes to an existing one. On success it opens another activity; on failure
 * it offers a retry dialog. The class and student popups reuse the same popup widget fields, so
 * only the most recently opened popup's widgets are held at a time.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.CommonCompletionView;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.StudentCompletionView;
import com.pelroria.util.adapters.CommonPopupAdapter;
import com.pelroria.util.adapters.StudentPopupAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * All screen state lives in package-private fields that the listeners and network callbacks read
 * and write after onCreateView has run. The fields hold nothing useful before onCreateView.
 */
public class AddStudentAchievementFragment extends Fragment{

    View fragmentView,popupView;
    EditText descriptionEditText;
    LinearLayout studentLayout,classLayout;
    /**
     * remarkDefText holds the label of the selected type, which is shown as the definition heading
     * and reused in the success toasts. defString holds the text of the selected definition and
     * decides whether a description is required on save.
     */
    String from,remarkDefText="...",appraisalColor,achievementDef="",userType,defString ;
    Spinner typeSpinner,achievementDefSpinner;
    /**
     * These boxed ids stay null until a spinner selection or an edit-mode matching loop sets them.
     * They are copied into the outgoing achievement exactly as they are.
     */
    Integer typeId,defId;
    Button addAchievement, saveAchievement, addAllClass;
    TextView achievementDefinition,descriptionLabel, className, stdName,selectClassLabel,selectStudentLabel,addedText,popup_error;
    CheckBox privacySetting;
    /**
     * Mirrors the internal-only checkbox. It is updated by the checkbox click handler and, in edit
     * mode, initialised from the saved achievement.
     */
    Boolean isprivate=false;
    /**
     * Reused by two paths: the class popup fills it from the login response, and the student-field
     * handler overwrites it when the "All" placeholder is the chosen class.
     */
    ArrayList<ClassSubject> classList=null;
    ClassSubject classsubject;
    RatingBar achievementRating;
    /**
     * studentId is the student the achievement is saved against. It comes from the passed Student
     * in the "from student" and "from editstudent" modes, or from the student tapped in the
     * student popup.
     */
    int addedbyId, studentId, userId,userRoleId;
    ArrayList<Achievements> typeArrayList,achievementDefList;
    ArrayList<Student> studentList;
    CommonPopupAdapter classAdapter;
    CommonCompletionView classSelection;
    StudentCompletionView studentSelection;
    SharedPreferences userPreferences;
    String loginResponse;
    PopupWindow classPopUp,studentPopUp,popupWindow;
    ProgressBar spinner;
    StudentPopupAdapter adapter;
    ListView popupListView;
    /**
     * Holds the comma-joined ids of every class when "All" is chosen. The class-field click
     * handler declares a local list with the same name, which hides this field inside that
     * handler.
     */
    String classIdList="";
    /**
     * selectedAllClass makes a reopened class popup label its select-all button "None". Both flags
     * are set when a popup preselects rows.
     */
    boolean selectedAll = false,selectedAllClass=false;
    ProgressDialog progressDialog;
    Student studentDetails;
    String achievementDescr,rating;
    Achievements selectAchievements;
    private ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Passed to postAchievementDef with every definition saved from the add-definition dialog.
     */
    Boolean isForStudent = true;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics instance is fetched in onCreate, before any view exists.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        fragmentView =inflater.inflate(R.layout.add_achievement_student,container,false);

        selectClassLabel = (TextView) fragmentView.findViewById(R.id.select_class_label);
        selectStudentLabel = (TextView) fragmentView.findViewById(R.id.select_student_label);
        classSelection = (CommonCompletionView) fragmentView.findViewById(R.id.achievement_compose_autocomplete);
        studentSelection = (StudentCompletionView) fragmentView.findViewById(R.id.achievement_compose_student_list_autocomplete);
        addAllClass    = (Button) fragmentView.findViewById(R.id.add_all_class_btn);
        // progressDialog covers the save, edit and add-definition requests.
        // parentEyeProgressDialog covers the requests that load the spinners.
        progressDialog = new ProgressDialog(getActivity());
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getContext(), false);
        typeSpinner   = (Spinner) fragmentView.findViewById(R.id.type_spinner);
        privacySetting = (CheckBox) fragmentView.findViewById(R.id.internal_only_checkbox);
        achievementRating = (RatingBar) fragmentView.findViewById(R.id.achievement_rating_bar);
        achievementDefinition = (TextView) fragmentView.findViewById(R.id.Achievement_definition_label);
        achievementDefSpinner = (Spinner) fragmentView.findViewById(R.id.achievement_spinner);
        addAchievement = (Button) fragmentView.findViewById(R.id.addachievement_def_btn);
        saveAchievement = (Button) fragmentView.findViewById(R.id.achievement_compose_add);
        descriptionLabel = (TextView) fragmentView.findViewById(R.id.descr);
        className = (TextView) fragmentView.findViewById(R.id.class_name);
        stdName = (TextView) fragmentView.findViewById(R.id.std_name);
        classLayout = (LinearLayout) fragmentView.findViewById(R.id.class_selection_layout);
        studentLayout = (LinearLayout) fragmentView.findViewById(R.id.student_selection_layout);
        descriptionEditText = (EditText) fragmentView.findViewById(R.id.achievement_compose_description);
        // The cached login response is parsed later to list the user's classes. getString returns
        // null when the key is absent.
        userPreferences = getActivity().getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);
        loginResponse = userPreferences.getString("loginResponse",null);
        selectAchievements = new Achievements();
        // The definition controls and the description start hidden. The first type selection
        // reveals the definition controls, and a definition selection reveals the description.
        descriptionEditText.setVisibility(View.GONE);
        descriptionLabel.setVisibility(View.GONE);
        achievementDefinition.setVisibility(View.GONE);
        achievementDefSpinner.setVisibility(View.GONE);
        addAchievement.setVisibility(View.GONE);
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        userRoleId = userPreferences.getInt("current_userrole_id_1",0);

        // Both spinner requests start before from is read. Volley delivers their responses on the
        // main thread only after this method returns, so their callbacks see from already set and
        // use it to preselect the edited achievement. from must be present in the launching
        // intent, because equalsIgnoreCase is called on it directly.
        populateTypeSpinner(); populateachievementSpinner (); from = getActivity().getIntent().getStringExtra("from");

        // "from student" mode: a Student comes in the arguments, so the class and student pickers
        // are hidden and that student's fixed class and name are shown instead.
        if (from.equalsIgnoreCase("from student")) {
            selectClassLabel.setTextColor(getActivity().getResources().getColor(R.color.calendar_text_highlighted));
            selectStudentLabel.setTextColor(getActivity().getResources().getColor(R.color.calendar_text_highlighted));
            classLayout.setVisibility(View.GONE); studentLayout.setVisibility(View.GONE);
            studentDetails = (Student) getArguments().getSerializable("studentDetails");
            studentId = studentDetails.getId();className.setText(studentDetails.getClassName());stdName.setText(studentDetails.getName());
        }
        // "from editstudent" mode: the achievement being edited also comes in the arguments.
        // Privacy, rating and description are restored here; type and definition are restored
        // later by the spinner callbacks.
        if (from.equalsIgnoreCase("from editstudent")) {
            studentDetails = (Student) getArguments().getSerializable("studentDetails");
            selectAchievements = (Achievements) getArguments().getSerializable("selectedAchievements");
            studentId = studentDetails.getId();selectClassLabel.setTextColor(getActivity().getResources().getColor(R.color.calendar_text_highlighted));
            selectStudentLabel.setTextColor(getActivity().getResources().getColor(R.color.calendar_text_highlighted));
            stdName.setText(studentDetails.getName());studentLayout.setVisibility(View.GONE);
            className.setText(studentDetails.getClassName());classLayout.setVisibility(View.GONE);
            if (selectAchievements.isPrivate())privacySetting.setChecked(true);else privacySetting.setChecked(false);
            isprivate = selectAchievements.isPrivate();
            // The rating is stored as a string, so "3.5" parses to 3.5f. A non-numeric string
            // would throw NumberFormatException here.
            Float savedRating= Float.parseFloat(selectAchievements.getRating());achievementRating.setRating(savedRating);
            descriptionEditText.setVisibility(View.VISIBLE);descriptionEditText.setText(selectAchievements.getAchievementDescr());
        }

           /* For Class selection on Achievement*/
        classSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classSelection.setError(null);
                List<ClassSubject> selectedClass = classSelection.getObjects();
                ArrayList<Integer> classIdList = new ArrayList<>();
                for(int i = 0; i < selectedClass.size(); i++) {
                    ClassSubject subject = selectedClass.get(i);
                    classIdList.add(subject.getClassId());
                }
                loadClassListPopup(classIdList);
            }
        });
            /* For All class selection on Achievement*/
        addAllClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ClassSubject> selectedClass = (ArrayList<ClassSubject>) classSelection.getObjects();
                for(int i = 0; i < selectedClass.size(); i++) {
                    ClassSubject subjectToRemove = selectedClass.get(i);
                    classSelection.removeObject(subjectToRemove);
                }
                ClassSubject classSub = new ClassSubject(0,"All");
                classSelection.addObject(classSub);selectedAllClass = true;
            }
        });
            /* For student selection on Achievement*/
        studentSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentSelection.setError(null);
                List<Student> studentList = studentSelection.getObjects();
                ArrayList<Integer> studenIdList = new ArrayList<Integer>();
                for (int i = 0; i < studentList.size(); i++) {
                    Student student = studentList.get(i);
                    studenIdList.add(student.getId());
                }
                // length() is the text length of the completion view, so zero means no class chip
                // is present.
                if(classSelection.length() == 0){
                    Toast.makeText(getActivity(),"Select any class",Toast.LENGTH_SHORT).show();
                } else {
                    ClassSubject classSub = classSelection.getObjects().get(0);
                    // Id 0 on the first chip is the "All" placeholder, so every class in the login
                    // response is queried instead of the chips.
                    if(classSub.getClassId() == 0) {
                        JSONUtil jsonUtil = new JSONUtil();
                        classList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
                        classIdList = "";
                        // Each id is added with a leading comma, then substring(1) removes the
                        // first one. For example, classes 3, 5 and 9 give ",3,5,9" and then
                        // "3,5,9". An empty class list leaves "", and substring(1) on "" throws.
                        for(int i=0; i<classList.size(); i++) {
                            classIdList = classIdList+","+classList.get(i).getClassId();
                        }
                        classIdList = classIdList.substring(1);
                        loadStudentListPopup(studenIdList,classIdList);
                    } else {
                        // Otherwise the chip ids are joined the same way, so chips 4 and 7 give
                        // "4,7".
                        List<ClassSubject> clasList = classSelection.getObjects();
                        String classIdSetString="";
                        for (int i = 0; i < clasList.size(); i++) {
                            ClassSubject clas = clasList.get(i);
                            classIdSetString = classIdSetString+","+clas.getClassId();
                        }
                        classIdSetString = classIdSetString.substring(1);
                        loadStudentListPopup(studenIdList,classIdSetString);
                    }
                }
            }
        });

        // A type selection sets typeId, the definition heading and appraisalColor, and reveals the
        // definition controls. The size check skips all of this while the type list is empty.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                if(typeArrayList.size()!=0) {
                    achievementDefinition.setVisibility(View.VISIBLE);
                    achievementDefSpinner.setVisibility(View.VISIBLE);
                    addAchievement.setVisibility(View.VISIBLE);

                    // position can index typeArrayList directly because the adapter's strings were
                    // built from that list in the same order.
                    typeId=typeArrayList.get(position).getAchievementTypeId();
                    remarkDefText=typeSpinner.getSelectedItem().toString();
                    achievementDefinition.setText(remarkDefText);
                    appraisalColor = typeArrayList.get(position).getColour();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        achievementDefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                // This label is read before the size check, so the description is shown even when
                // the definition list is empty.
                achievementDef=achievementDefSpinner.getSelectedItem().toString();
                descriptionEditText.setVisibility(View.VISIBLE);
                descriptionLabel.setVisibility(View.VISIBLE);

                if (achievementDefList.size()!=0) {
                    // achievementDefList was replaced with its filtered copy before the adapter
                    // was built, so spinner positions line up with it.
                    defId = achievementDefList.get(position).getAchievementDefId();
                    defString=achievementDefList.get(position).getAchievementDef();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Keeps isprivate in step with the checkbox on every tap.
        privacySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacySetting.isChecked())
                    isprivate = true;
                else
                    isprivate = false;
            }
        });

        addAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDefinition();
            }
        });
        // Save reads the current description and rating, checks the required inputs in order, and
        // sends the request only when every check passed.
        saveAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean s=true;
                // Both branches read the field the same way, so achievementDescr always ends up as
                // the current text.
                if ((achievementDescr!=null) && (!achievementDescr.equalsIgnoreCase("")))
                    achievementDescr=descriptionEditText.getText().toString();
                else
                    achievementDescr=descriptionEditText.getText().toString();
                // userId is read fresh from preferences at save time and defaults to 0.
                userId = userPreferences.getInt("id",0);
                // The float rating becomes a string, so 4 stars gives "4.0".
                rating = achievementRating.getRating()+"";
                // The class and student pickers are checked only in the free-selection mode. The
                // other two modes hide the pickers and take studentId from the passed Student.
                if (classSelection.length() == 0 && !from.equalsIgnoreCase("from editstudent") && !from.equalsIgnoreCase("from student")){
                    // The view is made focusable just long enough for requestFocus to move focus
                    // to it. It is then made non-focusable again before the error is set.
                    classSelection.setFocusable(true);
                    classSelection.setFocusableInTouchMode(true);
                    classSelection.requestFocus();
                    classSelection.setFocusableInTouchMode(false);
                    classSelection.setFocusable(false);
                    classSelection.setError("Please select class");
                    classSelection.requestFocus();
                    s = false;
                }
                else if(studentSelection.length() == 0 && !from.equalsIgnoreCase("from editstudent") && !from.equalsIgnoreCase("from student")){
                    studentSelection.setFocusable(true);
                    studentSelection.setFocusableInTouchMode(true);
                    studentSelection.requestFocus();
                    studentSelection.setFocusableInTouchMode(false);
                    studentSelection.setFocusable(false);
                    studentSelection.setError("Please select student");
                    studentSelection.requestFocus();
                    s = false;
                }

                else if (("Other".equalsIgnoreCase(defString))&&(achievementDescr.equalsIgnoreCase(""))){
                    descriptionEditText.setError("Description can not be blank");
                    descriptionEditText.setFocusable(true);
                    descriptionEditText.setFocusableInTouchMode(true);
                    descriptionEditText.requestFocus();
                    descriptionEditText.requestFocus();
                    s = false;
                }
                // Only the "from editstudent" mode updates an existing achievement; every other
                // mode posts a new one.
                if (s){
                    if (from.equalsIgnoreCase("from editstudent"))                             /* For editing achievement*/
                        editStudentAchievememt();
                    else
                        addStudentAchievement();                                             /* For adding achievement*/
                }
            }
        });
        return fragmentView;
    }
    /**
     * Fetches the achievement types, shows their names in the type spinner and, in edit mode,
     * selects the saved type.
     */
    public void populateTypeSpinner(){
        try {
            // setting data on spinner
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    JSONUtil jsonUtil = new JSONUtil();
                    typeArrayList = jsonUtil.getAchievementsTypeListfromJson(response);
                    ArrayList<String> ObjectInStringList = new ArrayList<String>();
                    for (int i = 0; i < typeArrayList.size(); i++) {
                        ObjectInStringList.add(typeArrayList.get(i).getAchievementType());
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ObjectInStringList);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                    typeSpinner.setAdapter(spinnerArrayAdapter);

                    if (from.equalsIgnoreCase("from editstudent")) {
                        if (typeArrayList.size()!= 0) {
                            // The loop writes each candidate into typeId while searching.
                            // setSelection then triggers the selection listener, which sets typeId
                            // again from the chosen position.
                            int selctedTypeId = selectAchievements.getAchievementTypeId();
                            for (int i = 0; i < typeArrayList.size(); i++) {
                                typeId = typeArrayList.get(i).getAchievementTypeId();
                                // typeId is an Integer and selctedTypeId an int, so == unboxes and
                                // compares the values.
                                if (typeId == selctedTypeId) {
                                    typeSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                    // Both spinner requests hide the same dialog, which populateachievementSpinner
                    // showed. Whichever response arrives first closes it.
                    parentEyeProgressDialog.DialogHide();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    parentEyeProgressDialog.DialogHide();
                }
            };
            ParentEyeDataProvider appraisalTypeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            String url = "https://secure.school-portal.example/api/achievement/?apprisal_def=True";
            appraisalTypeDataProvider.doGetRequest(getActivity(), url);
        }
        catch (Exception ex){
            FirebaseCrash.log("Exception while fetching appraisal data to spinners on Add student achievement_"+ex.getMessage());
        }
    }
    /**
     * Fetches the achievement definitions, keeps the student ones and rebuilds the definition
     * spinner. It runs again after a new definition is saved, so the spinner reloads with that
     * definition included.
     */
    public void populateachievementSpinner (){
        try {
            parentEyeProgressDialog.DialogShow();
            // setting data on spinner
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    JSONUtil jsonUtil = new JSONUtil();
                    achievementDefList = jsonUtil.getAchievementsDefListfromJson(response);
                    // keep only the definitions meant for students
                    ArrayList<Achievements> achivementDef = new ArrayList<Achievements>();
                    for (int i = 0; i < achievementDefList.size(); i++) {
                        if(achievementDefList.get(i).isAppraisalForStudent()){
                            achivementDef.add(achievementDefList.get(i));
                        }
                    }
                    // Replacing the list with the filtered copy keeps spinner positions aligned
                    // with achievementDefList when the selection listener reads it.
                    achievementDefList = achivementDef;

                    ArrayList<String> ObjectInStringList = new ArrayList<String>();
                    for (int i = 0; i < achievementDefList.size(); i++) {
                        ObjectInStringList.add(achievementDefList.get(i).getAchievementDef());
                    }

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ObjectInStringList);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                    achievementDefSpinner.setAdapter(spinnerArrayAdapter);

                    if (from.equalsIgnoreCase("from editstudent")) {
                        if (achievementDefList.size()!= 0) {
                            for (int i = 0; i < achievementDefList.size(); i++) {
                                // defId takes each candidate's id while searching. After the loop
                                // it holds the matched id, or the last item's id if nothing
                                // matched, until the selection listener sets it.
                                defId = achievementDefList.get(i).getAchievementDefId();
                                int selEctedDId = selectAchievements.getAchievementDefId();
                                if (defId == selEctedDId) {
                                    achievementDefSpinner.setSelection(i);
                                    break;
                                }
                            }
                            // When the saved definition is "other" in any case, the saved
                            // description is written back into the field after the reload.
                            if (selectAchievements.getAchievementDescr() != null) {
                                if(selectAchievements.getAchievementDef().equalsIgnoreCase("other"))
                                    descriptionEditText.setText(selectAchievements.getAchievementDescr());
                            }
                        }
                    }
                    parentEyeProgressDialog.DialogHide();
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    parentEyeProgressDialog.DialogHide();
                }
            };
            ParentEyeDataProvider achievementTypeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            String url = "https://secure.school-portal.example/api/achievement/?achivement_def=True";
            achievementTypeDataProvider.doGetRequest(getActivity(), url);
        }
        catch (Exception ex){
            FirebaseCrash.log("Exception while fetching achievement definition data to spinners on Add student achievement_"+ex.getMessage());
        }
    }
    /**
     * Builds an Achievements object from the current fields and POSTs it together with studentId
     * and userId. A success shows a toast and opens the next activity; a failure opens the retry
     * dialog.
     */
    public void addStudentAchievement() {
        try {
            progressDialog.setMessage("Saving Achievement...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    // The type label is read again when the response arrives, so the toast names
                    // the type selected at that moment.
                    remarkDefText = typeSpinner.getSelectedItem().toString();
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(getActivity(), remarkDefText + " Saved Successfully", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Intent i = new Intent();
                    // "empMain" mode returns to the employee main screen; every other mode opens
                    // the student profile. In free-selection mode studentDetails is null, so the
                    // extra carries null.
                    if(from.equalsIgnoreCase("empMain")){
                        i = new Intent(getContext(),EmployeeMainActivity.class);
                    }else{
                        i = new Intent(getContext(),StudentProfileActivity.class);
                    }
                    i.putExtra("studentFromSpinner", studentDetails);
                    i.putExtra("from", "addstudent");
                    startActivity(i);
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonService commonService=new CommonService();
                    // A network check through CommonService runs before the failure dialog is
                    // shown.
                    commonService.isNetworkAvailable(getContext());
                    progressDialog.dismiss();
                    // The "achievement" tag makes Retry call addStudentAchievement again with
                    // whatever the fields hold at that moment.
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
            // ACHIEVEMENT_STATE is a static field, so setting it to "Student" here stays in effect
            // for any other code that reads it later.
            ParentEyeConstant.ACHIEVEMENT_STATE = "Student";
            JSONObject json = jsonUtil.postAchievement(achievements, studentId, userId);
            ParentEyeDataProvider appraisalAddDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            String url = "https://secure.school-portal.example/api/achievement/";
            appraisalAddDataProvider.doPostJSONObj(getActivity(), url, json);
            Log.d("json", json + "");
        }
        catch (Exception ex){
            // The dialog is dismissed on exception so a failed build does not leave the
            // non-cancelable progress dialog blocking the screen.
            FirebaseCrash.log("Exception while posting achievement data on Add student achievement_"+ex.getMessage());
            progressDialog.dismiss();
        }
    }
    /**
     * Sends the same fields as a PUT to the edited achievement's own path. Success returns to the
     * student profile; failure offers a retry tagged "achievementedit".
     */
    public void editStudentAchievememt() {
        try {
            progressDialog.setMessage("Saving Changes...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    remarkDefText = typeSpinner.getSelectedItem().toString();
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(getActivity(), remarkDefText + " Edited Successfully", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Intent i = new Intent();
                    i = new Intent(getContext(),StudentProfileActivity.class);
                    i.putExtra("studentFromSpinner", studentDetails);
                    i.putExtra("from", "editstudent");
                    startActivity(i);
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonService commonService=new CommonService();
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
            // The body is built from the achievement fields only; studentId and userId are not
            // passed in.
            JSONObject json = jsonUtil.patchAchievement(achievements);
            ParentEyeDataProvider appraisalAddDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            // The edited achievement's id is appended directly to the base path, so an id of 42
            // adds "42" with no separator.
            String url = "https://secure.school-portal.example/api/achievement/" + selectAchievements.getId();
            appraisalAddDataProvider.doPutJSONObj(getActivity(), url, json);
            Log.d("json", json + "");
        }
        catch (Exception ex){
            FirebaseCrash.log("Exception while editing achievement data on Add student achievement_"+ex.getMessage());
        }
    }
    /**
     * Inflates and shows a centred class picker and collects its widgets. It wires Done to replace
     * the chips with the selection, then fills the list synchronously from the login response.
     */
    public void loadClassListPopup(final ArrayList<Integer> alreadySelectedClassIdList) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.message_compose_popup, (ViewGroup) fragmentView.findViewById(R.id.message_compose_popup_relative));
        classPopUp = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        classPopUp.showAtLocation((View) fragmentView.findViewById(R.id.student_achievement_relative), Gravity.CENTER, 0, 0);
        classPopUp.setFocusable(true);
        classPopUp.update();
        final EditText inputSearch = (EditText) popupView.findViewById(R.id.search_from_popup);
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        spinner = (ProgressBar)popupView.findViewById(R.id.progressBar_popup);
        addedText= (TextView)popupView.findViewById(R.id.message_compose_popup_added);
        popup_error= (TextView) popupView.findViewById(R.id.pop_up_error_message);
        final Button done = (Button) popupView.findViewById(R.id.message_compose_popup_done);
        final Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        selectAll.setVisibility(View.VISIBLE);
        if(selectedAllClass){
            selectAll.setText("None");
        }
        // Records the current chips' ids, and the chips keyed by class id, as they were when the
        // popup opened.
        ArrayList<ClassSubject> snapShotList = (ArrayList<ClassSubject>) classSelection.getObjects();
        final ArrayList<Integer> snapClassList = new ArrayList<Integer>();
        final HashMap<Integer, ClassSubject> snapMap = new HashMap<>();
        for(int i = 0; i < snapShotList.size(); i++) {
            ClassSubject track = snapShotList.get(i);
            snapClassList.add(track.getClassId());
            snapMap.put(track.getClassId(), track);
        }
        // classList starts empty, so Done finds nothing to add when no list is loaded below.
        classList= new ArrayList<ClassSubject>();

        /* Done button applies the selection and closes the popup */
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done first removes every chip, then adds back either a single "All" chip or each
                // selected class.
                ArrayList<ClassSubject> selectedClass = (ArrayList<ClassSubject>)classSelection.getObjects();
                for(int i = 0; i < selectedClass.size(); i++) {
                    ClassSubject subjectToRemove = selectedClass.get(i);
                    classSelection.removeObject(subjectToRemove);
                }
                // When more than one class exists and all of them are selected, the selection
                // collapses to one "All" chip with id 0. For example, 5 of 5 selected gives an
                // "All" chip, while 1 of 1 gives that class's own chip.
                if (classAdapter != null && classAdapter.count>1 && classAdapter.count == classList.size()){
                    ClassSubject classSub = new ClassSubject(0,"All");
                    classSelection.addObject(classSub);
                }
                else
                    for (int i=0;i<classList.size();i++){
                        if (classList.get(i).isSelected())
                            classSelection.addObject(classList.get(i));
                    }
                // The field is nulled after dismissal so no later code keeps a reference to a
                // closed popup.
                classPopUp.dismiss();classPopUp=null;
            }
        });
        addedText.setVisibility(View.GONE);spinner.setVisibility(View.VISIBLE);
        final JSONUtil jsonUtil = new JSONUtil();
        // For "CorporateManager" users no classes are loaded, so the popup keeps its progress bar
        // and shows no rows.
        if(!userType.equals("CorporateManager")) {
            classList= jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
            setClassListToPopup(selectAll,alreadySelectedClassIdList,inputSearch);
        }
    }

    /**
     * Marks the preselected classes, lists them first, and attaches the adapter and search filter.
     * It then wires row taps and the All/None button, which all act on the ClassSubject objects in
     * classList that Done reads.
     */
    private void setClassListToPopup(final Button selectAll, ArrayList<Integer> alreadySelectedClassIdList, EditText inputSearch) {
        int initCount=0;
        for (int i=0;i<classList.size();i++){
            // A class is preselected when its id was already chosen, or when the only chosen id is
            // 0, which preselects every class. For example, [0] with 6 classes gives an initCount
            // of 6.
            if (alreadySelectedClassIdList.contains(classList.get(i).getClassId())||
                    (alreadySelectedClassIdList.size()==1 && alreadySelectedClassIdList.get(0)==0)) {
                classList.get(i).setSelected(true);
                initCount =initCount+1; selectedAllClass = true;
            }
        }
        if(classList.size() == 0 )
            popup_error.setVisibility(View.VISIBLE);
        else {
            ArrayList<ClassSubject> selectedClassList = new ArrayList<ClassSubject>();
            ArrayList<ClassSubject> dublicateClassList = new ArrayList<ClassSubject>();
            ArrayList<ClassSubject> outerClassList = new ArrayList<ClassSubject>();
            // Selected classes go first and unselected ones after, keeping the original order
            // within each group.
            for (int i = 0; i < classList.size(); i++) {
                if (classList.get(i).isSelected()) {
                    selectedClassList.add(classList.get(i));
                } else {
                    dublicateClassList.add(classList.get(i));
                }
            }
            outerClassList.addAll(selectedClassList);
            outerClassList.addAll(dublicateClassList);
            // initCount becomes the adapter's starting count, which row taps and the select-all
            // button then adjust.
            classAdapter = new CommonPopupAdapter(getContext(), popupView, classSelection, classPopUp, outerClassList, initCount);
            popupListView.setTextFilterEnabled(true);
            popupListView.setAdapter(classAdapter);
            addedText.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // After the filter is applied, the adapter is detached and reattached so the
                    // list redraws.
                    classAdapter.getFilter().filter(s);
                    popupListView.setAdapter(null);
                    popupListView.setAdapter(classAdapter);
                }
            });
        }
        /* set click listener to the each class row*/
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label shows count followed by "Added" with no space, and it is written
                // before this tap changes count.
                TextView textshow = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
                if (classAdapter != null) {
                    textshow.setText(String.valueOf(classAdapter.count)+"Added");
                    // Toggles the row and keeps count, senddata and removedata in step. A deselect
                    // lowers count and moves the item to removedata; a select raises count and
                    // moves it to senddata.
                    classAdapter.getItem(position).setSelected(!classAdapter.getItem(position).isSelected());
                    if (!classAdapter.getItem(position).isSelected()) {
                        classAdapter.count = classAdapter.count - 1;
                        classAdapter.senddata.remove(classAdapter.getItem(position));
                        classAdapter.removedata.add(classAdapter.getItem(position));
                    } else {
                        classAdapter.count = classAdapter.count + 1;
                        classAdapter.senddata.add(classAdapter.getItem(position));
                        classAdapter.removedata.remove(classAdapter.getItem(position));
                    }
                    classAdapter.notifyDataSetChanged();
                }
                // The button label follows count: every class selected shows "None", fewer shows
                // "All".
                if (classAdapter != null&&classAdapter.count==classList.size())
                    selectAll.setText("None");
                if (classAdapter != null&&classAdapter.count<classList.size())
                    selectAll.setText("All");
            }

        });

        /* For select all or none functionality for class*/
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classAdapter != null) {
                    // The current label decides the action. "All" selects every class and sets
                    // count to the list size; "None" clears every class and sets count to 0.
                    if (selectAll.getText().equals("All")) {
                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(true);
                        }
                        classAdapter.count = classList.size();selectAll.setText("None");
                        selectedAllClass = true;
                    } else {
                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(false);
                        }
                        selectAll.setText("All");
                        for (int i = 0; i < classList.size(); i++)
                            classList.get(i).setSelected(false);
                        classAdapter.count = 0;selectedAllClass = false;
                    }
                    classAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows a centred student picker and GETs the students of the given comma-joined class ids for
     * this user role. Row taps then allow at most one student in studentSelection.
     */
    public void loadStudentListPopup(final ArrayList<Integer> alreadySelectedStudentIdList,final String selectedClassIds) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.message_compose_popup, (ViewGroup) fragmentView.findViewById(R.id.message_compose_popup_relative));
        studentPopUp = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        studentPopUp.showAtLocation((View) fragmentView.findViewById(R.id.student_achievement_relative), Gravity.CENTER, 0, 0);
        studentPopUp.setFocusable(true);
        studentPopUp.update();
        studentPopUp.setBackgroundDrawable(new ShapeDrawable());
        // The second background replaces the first, so the popup ends with a white background.
        studentPopUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        final EditText inputSearch = (EditText) popupView.findViewById(R.id.search_from_popup);
        popupListView = (ListView)popupView.findViewById(R.id.message_compose_popup_listview);
        popup_error=(TextView)popupView.findViewById(R.id.pop_up_error_message);
        spinner = (ProgressBar)popupView.findViewById(R.id.progressBar_popup);
        addedText= (TextView)popupView.findViewById(R.id.message_compose_popup_added);
        // The counter and the select-all button are hidden because only one student can be chosen.
        addedText.setVisibility(View.INVISIBLE);
        final Button done = (Button) popupView.findViewById(R.id.message_compose_popup_done);
        final Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        selectAll.setVisibility(View.INVISIBLE);
        done.setText("Done");
        ArrayList<Student> snapShotList = (ArrayList<Student>) studentSelection.getObjects();
        final ArrayList<Integer> snapStudentList = new ArrayList<Integer>();
        final HashMap<Integer, Student> snapMap = new HashMap<>();
        for(int i = 0; i < snapShotList.size(); i++) {
            Student track = snapShotList.get(i);
            snapStudentList.add(track.getId());
            snapMap.put(track.getId(), track);
        }
        studentList= new ArrayList<Student>();

        /* Done button closes the popup */
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    studentPopUp.dismiss();studentPopUp=null;
            }
        });

        spinner.setVisibility(View.VISIBLE);
        ParentEyeDataInterface studentByIdInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                studentList = jsonUtil.getStudentSuggestionListFromJSON(response);
                int initCount=0;
                for (int i=0;i<studentList.size();i++){
                            // A student is preselected under the same rule as classes: its id was
                            // already chosen, or the only chosen id is 0.
                            if (alreadySelectedStudentIdList.contains(studentList.get(i).getId())||
                                    (alreadySelectedStudentIdList.size()==1&&alreadySelectedStudentIdList.get(0)==0)) {
                                studentList.get(i).setSelected(true);
                                initCount++;selectedAll = true;
                            }
                        }
                        // An empty result shows the popup's error text instead of building an
                        // adapter.
                        if (studentList.size()==0){
                            popup_error.setVisibility(View.VISIBLE);
                            spinner.setVisibility(View.GONE);
                        }

                        else {
                            adapter = new StudentPopupAdapter(getContext(), popupView, studentSelection, studentPopUp, studentList, initCount);
                            popupListView.setTextFilterEnabled(true);
                            popupListView.setAdapter(adapter);
                            spinner.setVisibility(View.INVISIBLE);
                            inputSearch.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    adapter.getFilter().filter(s);
                                    popupListView.setAdapter(null);
                                    popupListView.setAdapter(adapter);
                                }
                            });
                        }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is reset and the progress bar hidden, with no
                // message shown.
                studentList=new ArrayList<Student>();
                spinner.setVisibility(View.GONE);
            }
        };
        // The class id list and userRoleId become path segments of the request, for example
        // "3,5,9" followed by role 2.
        String url = "https://app.school-portal.example/index.php/schoolApi/student/schoolClassIdList/" + selectedClassIds + "/userRoleId/" + userRoleId;

        ParentEyeDataProvider studentByIdDataProvider = new ParentEyeDataProvider(studentByIdInterface);
        studentByIdDataProvider.doGetRequest(getContext(), url);

        /*set click listener to the each student row*/
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null) {
                    Student studentObj = adapter.getItem(position);
                    if(((ArrayList<Student>) studentSelection.getObjects()).isEmpty()){
                        studentId = adapter.getItem(position).getId();
                        adapter.getItem(position).setSelected(true);
                        studentSelection.addObject(studentObj);
                    }else{
                        if (studentObj.isSelected()) {
                            adapter.getItem(position).setSelected(false);
                            studentSelection.clear();
                        }else{
                            Toast.makeText(getContext(),"Can't select more than one student",Toast.LENGTH_SHORT).show();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * The tag decides what Retry repeats: "achievement" posts again, "definition" reopens the
     * definition dialog, and "achievementedit" resends the edit. Any other tag only closes the
     * dialog.
     */
    public void onErrorDialog(final String from){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_publish);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_info);
        dialogText.setText("Sorry Failed");
        ImageView img=(ImageView)dialog.findViewById(R.id.dialog_image);
        img.setImageResource(R.drawable.error_icon);
        dialog.show();
        Button yesBtn = (Button) dialog.findViewById(R.id.dialog_ok);
        Button noBtn = (Button) dialog.findViewById(R.id.dialog_cancel);
        yesBtn.setText(R.string.retry_btn);
        noBtn.setText(R.string.cancel_btn);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns the request with the fields as they are now, not as they were when
                // the failure happened.
                if(from.equalsIgnoreCase("achievement"))
                    addStudentAchievement();
                else if(from.equalsIgnoreCase("definition"))
                    addDefinition();
                else if(from.equalsIgnoreCase("achievementedit"))
                    editStudentAchievememt();
                dialog.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

    }
    /**
     * Opens a non-cancelable dialog for a new definition name. Save POSTs the name and, on
     * success, reloads the definition spinner.
     */
    public void addDefinition(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.achievement_def_dialog);
        final EditText definitionEdittext = (EditText) dialog.findViewById(R.id.editTextDialogUserInput);
        Button save_button = (Button) dialog.findViewById(R.id.save_button);
        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean s = true;
                    // This local variable hides the field achievementDef inside the click handler.
                    String achievementDef = definitionEdittext.getText().toString();
                    // Only an exactly empty name is rejected; a name made only of spaces passes.
                    if (achievementDef.equalsIgnoreCase("")) {
                        definitionEdittext.setError("Definition can not be blank");
                        definitionEdittext.setFocusable(true);
                        definitionEdittext.setFocusableInTouchMode(true);
                        definitionEdittext.requestFocus();
                        definitionEdittext.requestFocus();
                        s = false;
                    }
                    if (s) {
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
                                // Reloading the spinner makes the new definition selectable. It
                                // also shows the shared progress dialog until that request
                                // returns.
                                populateachievementSpinner();
                                dialog.cancel();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CommonService commonService = new CommonService();
                                commonService.isNetworkAvailable(getContext());
                                progressDialog.dismiss();
                                // Retry for "definition" opens a fresh, empty definition dialog,
                                // and this dialog stays open behind it.
                                onErrorDialog("definition");
                            }
                        };
                        JSONUtil jsonUtil = new JSONUtil();
                        JSONObject json = jsonUtil.postAchievementDef(achievementDef, isForStudent);
                        ParentEyeDataProvider appraisalAddDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                        String url = "https://secure.school-portal.example/api/achievement/";
                        appraisalAddDataProvider.doPostJSONObj(getActivity(), url, json);
                        Log.d("json", json + "");
                    }
                }catch (Exception e){
                    FirebaseCrash.log("Exception while posting achievement definition on add student achievement_"+e.getMessage());
                }
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With cancel disabled, only the dialog's two buttons and a successful save close it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
