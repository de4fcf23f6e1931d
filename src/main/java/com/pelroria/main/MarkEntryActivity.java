package com.pelroria.main;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Exam;
import com.pelroria.entity.Student;
import com.pelroria.entity.Subject;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for entering student marks. It is reached either from a class test passed in the intent
 * or by choosing a class, exam and subject. Marks can be split into CE and TE parts when
 * continuous evaluation is enabled.
 */
public class MarkEntryActivity extends ParentEyeMainActivity {

    private SharedPreferences userPreferences;

    private Button confiremSwitchExmBtn, publish, cancelSwitchExmBtn, infoSettingButton;
    private Button save;
    private int userRoleId;
    private int employeeId;       //stores employeeId
    private String employeeType;  //stores employeeType
    private TextView examDate, examName, examTimeNMonth, subjectName, abMaxMarkSection, ceMaxMarkSection, teMaxMarkSection;

    private EditText maxMarkEditField;

    private Spinner examSelectionSpinner, subjectSelectionSpinner, sortStudentSpinner;

    private TextView maxMarkSection, classNameField, errotTextField, switchErrotTextField;

    private EditText examNameFiled;

    private RecyclerView classRecyclerView, studentRecyclerView;

    private Button removeDraftOwnBtn, saveBtn, publishBtn, infoButton;

    private View examCardLayout, examCeCardLayout, swtichingLayout;

    private LinearLayout switcthExamsSettingbtn, maxMarkEditLayout, ceMaxMarkEditLayout, teMaxMarkEditLayout;

    private CheckBox ceMaxMarkcheckbox, teMaxMarkcheckbox;

    private ParentEyeProgressDialog progressDialog;

    private SharedPreferences helperScreenPrefrence;

    private CommonMarkEntryAdapter commonmarkEntryAdapter;

    private EditText searchStudent;
    private String loginResponse;
    private ArrayList<ClassSubject> classList;
    private Bundle bundle;
    private ArrayList<Exam> examsList;
    private RecyclerViewDataAdapter classRecylerViewAdapter;
    private boolean isExamFreezed;
    private boolean isMarkEntryPublishButtonEnabled;
    private boolean isEnableExamCreation;
    private int classId;
    private int ceMaxMark, totalMaxMark, teMaxMark, maxMark;
    private EditText ceMaxMarkEditField, teMaxMarkEditField;
    /**
     * Messages shown for a mark above its maximum and for save results.
     */
    String MAX_MARK_ERROR = "Mark is More than max";
    String TE_MAX_MARK_ERROR = "Mark is More than TE max";
    String CE_MAX_MARK_ERROR = "CE Mark is More than CE max";
    String SAVED = "Saved";
    String ERROR_OCCURED = "Error Occured";
    private Boolean hasShownError = false;
    private String className = " ";
    private Boolean isForcedDraft = false;
    private ArrayList<Subject> subjectList;
    private ArrayList<Student> studentList;
    private int postion, positionForClassTest;
    private MenuItem mitem;
    private FirebaseAnalytics firebaseAnalytics;
    private MenuItem infoItem;
    private MenuItem publishItem;
    private TextView publishExam;
    private String submitBtnText = "Submit";
    private FrameLayout searchlayout;
    /**
     * Keys for the student sort options: default order or grouped by gender.
     */
    static String defaultWise = "Default";
    static String genderWise = "GenderWise";
    private ArrayList<EvaluationActivitySubject> classTestList;
    private int createdClassTestId;

    //evaluationActivitySubject object is used to store class test data
    private EvaluationActivitySubject evaluationActivitySubject;
    private boolean hasExtras = false;
    private boolean performClickOnOkBtn = false;
    private int examSelectionPosition;
    private boolean showPublish = false;
    private boolean checkMaxPublish;
    private boolean isOnSwitchingPage = true;
    /**
     * At least one of these must stay true. The checkbox listeners show "Please select CE or TE"
     * and hide confirm and publish when both are false.
     */
    private boolean hasCE = false, hasTE = false;
    private boolean forClassTest = false;
    private int subjectSelectionPosition = 0;
    private boolean showError = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mark_entry);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // This assumes the theme provides an action bar; without one getSupportActionBar() returns
        // null and these calls throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mark Entry ");
        getSupportActionBar().setLogo(getResources().getDrawable(R.mipmap.back_arrow));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle = new Bundle();

        publishBtn = (Button) findViewById(R.id.publishing_exam);

        studentRecyclerView = findViewById(R.id.recylerview_for_student_mark_entry);
        // The student list, search, sorting and draft release controls stay hidden until marks for
        // an exam are loaded.
        studentRecyclerView.setVisibility(View.GONE);

        save = (Button) findViewById(R.id.save_exam);

        searchStudent = (EditText) findViewById(R.id.search_student_from_mark_entry_list);
        sortStudentSpinner = (Spinner) findViewById(R.id.student_sorting_spinner);

        removeDraftOwnBtn = (Button) findViewById(R.id.draft_ownership_btn_mark_entry);

        errotTextField = (TextView) findViewById(R.id.error_text_view_for_mark_entry);

        publishExam = (TextView) findViewById(R.id.for_not_publishedExam);

        sortStudentSpinner.setVisibility(View.GONE);
        searchStudent.setVisibility(View.GONE);
        sortStudentSpinner.setVisibility(View.GONE);
        removeDraftOwnBtn.setVisibility(View.GONE);

        searchlayout = (FrameLayout) findViewById(R.id.search_layout);

        //added tinting effect
        removeDraftOwnBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        removeDraftOwnBtn.setTextColor(getResources().getColor(R.color.colorWhite));

        classRecyclerView = (RecyclerView) findViewById(R.id.class_recycler_view_list);

        examSelectionSpinner = (Spinner) findViewById(R.id.spinner_for_exam_selection);
        subjectSelectionSpinner = (Spinner) findViewById(R.id.spinner_for_subject_selection);

        maxMarkEditField = (EditText) findViewById(R.id.max_mark_edit_field);
        examNameFiled = (EditText) findViewById(R.id.exam_name_edit_text);


        confiremSwitchExmBtn = (Button) findViewById(R.id.confirm_switching_exams);
        swtichingLayout = (View) findViewById(R.id.exam_class_subject_selection_layout);
        switchErrotTextField = (TextView) findViewById(R.id.error_info_while_switching_Exams);

        switchErrotTextField.setVisibility(View.GONE);

        maxMarkEditLayout = (LinearLayout) findViewById(R.id.max_mark_layout);
        ceMaxMarkEditLayout = (LinearLayout) findViewById(R.id.ce_max_mark_edit_layout);
        teMaxMarkEditLayout = (LinearLayout) findViewById(R.id.te_max_mark_edit_layout);

        ceMaxMarkcheckbox = (CheckBox) findViewById(R.id.ce_max_mark_checkbox);
        teMaxMarkcheckbox = (CheckBox) findViewById(R.id.te_max_mark_checbox);

        ceMaxMarkEditField = (EditText) findViewById(R.id.ce_max_mark_edit_field);
        teMaxMarkEditField = (EditText) findViewById(R.id.te_max_mark_edit_field);

        examCardLayout = (View) findViewById(R.id.card_layout_for_markentry);
        examCeCardLayout = (View) findViewById(R.id.card_ce_layout_for_markentry);

        examDate = (TextView) findViewById(R.id.exam_date);
        examTimeNMonth = (TextView) findViewById(R.id.exam_month_year);
        examName = (TextView) findViewById(R.id.exam_name_text_view);
        subjectName = (TextView) findViewById(R.id.subject_name_text_view);

        maxMarkSection = (TextView) findViewById(R.id.max_mark_field);
        classNameField = (TextView) findViewById(R.id.class_field);

        switcthExamsSettingbtn = (LinearLayout) findViewById(R.id.settings_btn);

        // Both exam cards start hidden, so neither the plain nor the CE layout shows before an
        // exam is chosen.
        examCardLayout.setVisibility(View.GONE);
        examCeCardLayout.setVisibility(View.GONE);

        ceMaxMarkSection = (TextView) findViewById(R.id.ce_mark);
       teMaxMarkSection = (TextView) findViewById(R.id.te_mark);
       abMaxMarkSection = (TextView) findViewById(R.id.ab_mark);

        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        // A missing role id reads as 0 and is still sent with ownership changes.
        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
        employeeType = userPreferences.getString("employeeType", "");

        isMarkEntryPublishButtonEnabled = userPreferences.getBoolean("markEntryPublishButtonEnabled", false);
        isEnableExamCreation = userPreferences.getBoolean(ParentEyeConstant.EXAM_CREATION_FOR_EMPLOYEE, false);


        /*Making layout visibility on the basis of continuous evaluation is enabled for institute*/
        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false)) {
            // With continuous evaluation, CE and TE both start enabled and only their separate max
            // mark fields are shown.
            hasCE = true;
            hasTE = true;
            ceMaxMarkEditLayout.setVisibility(View.VISIBLE);
            teMaxMarkEditLayout.setVisibility(View.VISIBLE);
            maxMarkEditLayout.setVisibility(View.GONE);
        } else {
            ceMaxMarkEditLayout.setVisibility(View.GONE);
            teMaxMarkEditLayout.setVisibility(View.GONE);
            maxMarkEditLayout.setVisibility(View.VISIBLE);
            // Without continuous evaluation only TE is in use: hasCE stays false, the CE field is
            // not reset below, and the single max mark field is shown.
            hasTE = true;
        }

        loginResponse = userPreferences.getString("loginResponse", "");
        // An absent login response is passed on as an empty string.
        classList = (ArrayList<ClassSubject>) new JSONUtil().getClassSubjectListFromLoginResponse(loginResponse);

        progressDialog = new ParentEyeProgressDialog();
        // The dialog is created once here, before either loading path can show it.
        progressDialog.CreateDialog(this);


        // A "classTest" extra opens the screen for one class test of a given class. Otherwise the
        // user picks a class from the list parsed from the stored login response.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("classTest")) {
            // The progress dialog is shown before the class test marks are requested.
            progressDialog.DialogShow();

            evaluationActivitySubject = (EvaluationActivitySubject) getIntent().getExtras().getSerializable("classTest");
            // The int cast unboxes the extra, so a class test intent that lacks "schoolClassId"
            // throws a NullPointerException here.
            classId = (int) getIntent().getExtras().get("schoolClassId");
            className = (String) getIntent().getExtras().get("schoolClassName");

            // hasExtras and forClassTest are both true only on the class test path.
            hasExtras = true;
            forClassTest = true;

            getSupportActionBar().setTitle("Mark Entry " + className);
            getStudentWihtmarkForClassTest(evaluationActivitySubject, false);

        } else {
            // Only the class selection path labels this button as a draft save.
            save.setText("SAVE AS DRAFT");
            hasExtras = false;
            setUpValuesAndAdapterToClassRecylerview(classList);
        }

        // matches() needs the whole text to match, so only an empty field or exactly "0" is
        // cleared and enabled. A value such as "00" or "10" is left as it is.
        if (hasTE && (teMaxMarkEditField.getText().toString().matches("") || teMaxMarkEditField.getText().toString().matches("0"))) {
            teMaxMarkEditField.setText("");
            teMaxMarkEditField.setEnabled(true);
        }

        if (hasCE && (ceMaxMarkEditField.getText().toString().matches("") || ceMaxMarkEditField.getText().toString().matches("0"))) {

            ceMaxMarkEditField.setText("");
            ceMaxMarkEditField.setEnabled(true);
        }


        /*Below method will perform functionality for change in draft ownership*/
        removeDraftOwnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(MarkEntryActivity.this);
                dialog.setContentView(R.layout.dialog_demo);
                dialog.setTitle(getResources().getString(R.string.app_name));
                dialog.show();
                Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                ok.setText("Yes");
                Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                cancel.setText("No");

                TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                dialogInfo.setText("This will allow others to Edit/Enter the marks for this subject. Press 'Yes' to proceed and 'No' to continue entering the marks.");
                // studentList must already be loaded when this button is tapped. The button starts
                // GONE in onCreate and must only be shown after students are fetched. The first
                // student with unsaved changes switches the text to the discard warning; the rest
                // are not checked.
                for (int i = 0; i < studentList.size(); i++) {

                    if (studentList.get(i).isStudentResultChanged()) {
                        dialogInfo.setText("There are marks that are unsaved and will be discarded. Are you sure you want to allow others to Edit/Enter the marks for this subject. Press 'Yes' to proceed and 'No' to continue entering the marks.");
                        break;
                    }
                }

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        /* Release the draft ownership and go back to the exam selection layout */
                        changeOwnershipStatus("Edit", true);
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        ceMaxMarkcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Checking a box shows the confirm button again. Unchecking only disables the
                // matching field and keeps its text.
                if (compoundButton.isChecked()) {
                    hasCE = true;
                    confiremSwitchExmBtn.setVisibility(View.VISIBLE);
                } else {
                    hasCE = false;
                    ceMaxMarkEditField.setEnabled(false);
                }
                // This reload runs on every change that leaves CE or TE selected, including
                // re-checking a box, so the progress dialog appears each time.
                if (!hasTE && !hasCE) {
                    switchErrotTextField.setVisibility(View.VISIBLE);
                    confiremSwitchExmBtn.setVisibility(View.GONE);
                    switchErrotTextField.setText("Please select CE or TE");
                    publishExam.setVisibility(View.GONE);
                    publishBtn.setVisibility(View.GONE);
                } else {
                    switchErrotTextField.setVisibility(View.GONE);
                    switchErrotTextField.setText("");
                    progressDialog.DialogShow();
                    getExamWithStudentsMark(classId);
                }
            }
        });

        teMaxMarkcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (compoundButton.isChecked()) {
                    hasTE = true;
                    confiremSwitchExmBtn.setVisibility(View.VISIBLE);
                } else {
                    hasTE = false;
                    teMaxMarkEditField.setEnabled(false);
                }
                // Same rule as the CE listener: with neither part selected, nothing is reloaded
                // and publishing is hidden.
                if (!hasTE && !hasCE) {
                    switchErrotTextField.setVisibility(View.VISIBLE);
                    confiremSwitchExmBtn.setVisibility(View.GONE);
                    switchErrotTextField.setText("Please select CE or TE");
                    publishExam.setVisibility(View.GONE);
                    publishBtn.setVisibility(View.GONE);
                } else {
                    switchErrotTextField.setVisibility(View.GONE);
                    switchErrotTextField.setText("");
                    progressDialog.DialogShow();
                    getExamWithStudentsMark(classId);
                }
            }
        });
    }

    /*change ownership status of draft on the basis of user role Id*/
    private void changeOwnershipStatus(final String status, final boolean redirect) {


        HashMap<String, String> params = new HashMap<>();

        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // With redirect false the status is sent and the current screen stays as it is.
                if (redirect) {
                    hideExamCardAndShowSwitchingLayout();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only shows a toast. The screen does not switch even when redirect is
                // true.
                Toast.makeText(MarkEntryActivity.this, "Error While Changing Draft Ownership", Toast.LENGTH_SHORT).show();

            }
        };
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);

        // The id list key carries a single id here, the current class test's, as a string.
        // evaluationActivitySubject must be non-null when this runs, or getId() throws.
        params.put("EvaluationActivitySubject[evaluationActivitySubjectIdList]", String.valueOf(evaluationActivitySubject.getId()));
        params.put("EvaluationActivitySubject[status]", status);
        params.put("EvaluationActivitySubject[userRoleId]", String.valueOf(userRoleId));
        parentEyeDataProvider.doPutRequest(this, "https://school-portal.example/index.php/api/evaluationActivitySubject", params);
    }

    /*End Method*/
}
