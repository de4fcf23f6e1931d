/*
 * Lets staff pick a class, an exam and a subject (or a class test), set the maximum marks, and
 * then enter, save, submit or publish student marks through remote calls. onCreate reads the
 * stored preferences and the cached login response. It then either loads a class test passed in
 * the intent extras or fills the class list. Picking a class loads the exams, picking an exam
 * loads the subjects or class tests, and picking a subject runs getExamWithStudentsMark. That call
 * rewires the confirm button, so the last response to arrive decides what the button does.
 * Confirming runs setStudentsWithMarkToRecylerView, which swaps the selection panel for the exam
 * card and a CommonMarkEntryAdapter list. Every step reads and writes shared fields such as
 * evaluationActivitySubject, studentList, hasCE, hasTE, forClassTest, classId and the spinner
 * positions.
 */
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.firebase.crash.FirebaseCrash;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import androidx.core.view.MenuItemCompat;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.widget.ImageView;
import com.google.android.material.snackbar.Snackbar;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import java.util.Map;

public class MarkEntryActivity extends ParentEyeMainActivity {

    /**
     * Preferences file read in onCreate for the role id, employee type, feature flags and login
     * response, and read again in many methods for the continuous-evaluation flag, so a change to
     * that flag takes effect on the next check.
     */
    private SharedPreferences userPreferences;

    /**
     * publish is assigned only in onCreateOptionsMenu, from the action view of the switch_guardian
     * menu item. Its text is compared with submitBtnText in several places to choose between
     * submitting and publishing.
     */
    private Button confiremSwitchExmBtn, publish, cancelSwitchExmBtn, infoSettingButton;
    private Button save;
    /**
     * Compared with the draft owner id to decide whether marks are editable, and sent as the
     * userRoleId and addedById parameters. It reads as 0 when the preference is missing.
     */
    private int userRoleId;
    private int employeeId;       //stores employeeId
    private String employeeType;  //stores employeeType
    /**
     * Text views on the exam card, filled by hideSwitchingLayoutAndShowExamCard and by the
     * adapter's bind step (max-mark headers).
     */
    private TextView examDate, examName, examTimeNMonth, subjectName, abMaxMarkSection, ceMaxMarkSection, teMaxMarkSection;

    private EditText maxMarkEditField;

    private Spinner examSelectionSpinner, subjectSelectionSpinner, sortStudentSpinner;

    private TextView maxMarkSection, classNameField, errotTextField, switchErrotTextField;

    private EditText examNameFiled;

    private RecyclerView classRecyclerView, studentRecyclerView;

    private Button removeDraftOwnBtn, saveBtn, publishBtn, infoButton;

    /**
     * swtichingLayout is the class, exam and subject selection panel. examCardLayout and
     * examCeCardLayout are shown once a marks list has been confirmed.
     */
    private View examCardLayout, examCeCardLayout, swtichingLayout;

    /**
     * switcthExamsSettingbtn takes the user from the marks list back to the selection panel. The
     * three edit layouts hold the single, CE and TE max-mark inputs.
     */
    private LinearLayout switcthExamsSettingbtn, maxMarkEditLayout, ceMaxMarkEditLayout, teMaxMarkEditLayout;

    /**
     * The two checkboxes toggle hasCE and hasTE. Each toggle reloads the selected subject, so the
     * fields and buttons match the new choice.
     */
    private CheckBox ceMaxMarkcheckbox, teMaxMarkcheckbox;

    private ParentEyeProgressDialog progressDialog;

    private SharedPreferences helperScreenPrefrence;

    /**
     * Rebuilt on every list load and sort. The search watcher and the save button both call into
     * whichever instance is current.
     */
    private CommonMarkEntryAdapter commonmarkEntryAdapter;

    private EditText searchStudent;
    private String loginResponse;
    /**
     * Parsed from the cached login response, so the class list needs no network call. It drives
     * the horizontal class selector.
     */
    private ArrayList<ClassSubject> classList;
    private Bundle bundle;
    private ArrayList<Exam> examsList;
    private RecyclerViewDataAdapter classRecylerViewAdapter;
    /**
     * Set in setUpSubjectSelectionSpinner from the exam whose id matches the selection. It picks
     * the subject endpoint and parser, and it locks all max-mark fields in
     * getExamWithStudentsMark.
     */
    private boolean isExamFreezed;
    /**
     * Feature flag from preferences. It controls the publish styling, the publish banner and
     * button, the release-ownership button, and whether a successful publish-save prompts to
     * publish.
     */
    private boolean isMarkEntryPublishButtonEnabled;
    /**
     * Feature flag from preferences. When false, or when the exam is frozen, subjects come from
     * the evaluation endpoint and max marks cannot be edited.
     */
    private boolean isEnableExamCreation;
    /**
     * Stays 0 until a class is chosen. setUpValuesAndAdapterToClassRecylerview treats 0 as
     * "nothing chosen yet" and picks the first class.
     */
    private int classId;
    /**
     * Filled by studentMarkEntryOKBtn and read by the adapter for the card headers. With maxMark
     * 80 and ceMaxMark 20, totalMaxMark becomes 100 and teMaxMark becomes 100 - 20 = 80.
     */
    private int ceMaxMark, totalMaxMark, teMaxMark, maxMark;
    private EditText ceMaxMarkEditField, teMaxMarkEditField;
    /**
     * These texts are stored as a student's save status and compared with equalsIgnoreCase when a
     * row is bound, so changing one here changes which branch matches.
     */
    String MAX_MARK_ERROR = "Mark is More than max";
    String TE_MAX_MARK_ERROR = "Mark is More than TE max";
    String CE_MAX_MARK_ERROR = "CE Mark is More than CE max";
    String SAVED = "Saved";
    String ERROR_OCCURED = "Error Occured";
    private Boolean hasShownError = false;
    private String className = " ";
    /**
     * True once this user has forced the subject's status to Draft, either through Update Exam or
     * by confirming a subject whose status is Edit. Leaving the list then calls
     * changeOwnershipStatus("Edit", true). getExamWithStudentsMark and a successful save clear it.
     */
    private Boolean isForcedDraft = false;
    private ArrayList<Subject> subjectList;
    private ArrayList<Student> studentList;
    /**
     * positionForClassTest keeps the class-test spinner index across a reload of the class-test
     * list, so markEntryForClasstest can select it again.
     */
    private int postion, positionForClassTest;
    /**
     * Menu item whose action view is the publish button. It is assigned in onCreateOptionsMenu and
     * shown or hidden as the subject's status allows.
     */
    private MenuItem mitem;
    private FirebaseAnalytics firebaseAnalytics;
    private MenuItem infoItem;
    private MenuItem publishItem;
    private TextView publishExam;
    /**
     * When the publish button shows this text, publishing becomes submitting: the status sent is
     * Active instead of Published, and every student must have a mark.
     */
    private String submitBtnText = "Submit";
    private FrameLayout searchlayout;
    /**
     * Entries of the sort spinner, in order. Position 0 is the default order and position 1 groups
     * by gender.
     */
    static String defaultWise = "Default";
    static String genderWise = "GenderWise";
    private ArrayList<EvaluationActivitySubject> classTestList;
    /**
     * Id read from the create response after a new class test is added. markEntryForClasstest
     * selects the test with this id. Spinner setup and returning to the selection panel reset it
     * to 0.
     */
    private int createdClassTestId;

    //evaluationActivitySubject object is used to store class test data
    private EvaluationActivitySubject evaluationActivitySubject;
    /**
     * True when the activity opened with a class test in its extras. In that mode there is no
     * selection panel, the marks list loads at once, and leaving sets RESULT_OK.
     */
    private boolean hasExtras = false;
    /**
     * Set when the subject spinner is preselected after an exam is created. The next marks
     * response then clicks confirm itself and clears the flag.
     */
    private boolean performClickOnOkBtn = false;
    /**
     * examSelectionPosition and subjectSelectionPosition keep the spinner choices when the user
     * returns from the list, so the same exam and subject are loaded again.
     */
    private int examSelectionPosition;
    /**
     * showPublish and checkMaxPublish hold the results of the two checks run by the publish
     * button: whether at least one mark is entered, and whether any mark is above its maximum.
     */
    private boolean showPublish = false;
    private boolean checkMaxPublish;
    /**
     * True while the selection panel is visible. Back and home use it to choose between returning
     * to the selection panel and exiting.
     */
    private boolean isOnSwitchingPage = true;
    /**
     * Which parts of a mark are entered: CE for continuous evaluation, TE for the term exam.
     * Without continuous evaluation only hasTE is set, and it then stands for the single plain
     * mark.
     */
    private boolean hasCE = false, hasTE = false;
    // this variable indicate class test or not
    private boolean forClassTest = false;
    private int subjectSelectionPosition = 0;
    /**
     * Set by checkIsTextFieldEmpty. Creating or updating stops when it is true and shows the
     * message that check put in switchErrotTextField.
     */
    private boolean showError = false;


    /**
     * Binds the views, reads the role and feature flags, and picks the CE/TE layout. It then
     * either loads a class test passed in the extras straight away or starts the class, exam and
     * subject selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mark_entry);

        // Lets vector drawables be loaded from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mark Entry ");
        getSupportActionBar().setLogo(getResources().getDrawable(R.mipmap.back_arrow));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle = new Bundle();

        publishBtn = (Button) findViewById(R.id.publishing_exam);

        studentRecyclerView = findViewById(R.id.recylerview_for_student_mark_entry);
        // The student list stays hidden until confirm is pressed and
        // setStudentsWithMarkToRecylerView fills it.
        studentRecyclerView.setVisibility(View.GONE);

        save = (Button) findViewById(R.id.save_exam);

        searchStudent = (EditText) findViewById(R.id.search_student_from_mark_entry_list);
        setListnerToSearchText();
        sortStudentSpinner = (Spinner) findViewById(R.id.student_sorting_spinner);

        removeDraftOwnBtn = (Button) findViewById(R.id.draft_ownership_btn_mark_entry);

        errotTextField = (TextView) findViewById(R.id.error_text_view_for_mark_entry);

        publishExam = (TextView) findViewById(R.id.for_not_publishedExam);

        // The search box, sort spinner and release-ownership button are hidden until a marks list
        // is shown. setStudentsWithMarkToRecylerView and showSortSpinnerAndSetValues make them
        // visible again.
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
        swtichingLayout = findViewById(R.id.exam_class_subject_selection_layout);
        switchErrotTextField = (TextView) findViewById(R.id.error_info_while_switching_Exams);

        switchErrotTextField.setVisibility(View.GONE);

        maxMarkEditLayout = (LinearLayout) findViewById(R.id.max_mark_layout);
        ceMaxMarkEditLayout = (LinearLayout) findViewById(R.id.ce_max_mark_edit_layout);
        teMaxMarkEditLayout = (LinearLayout) findViewById(R.id.te_max_mark_edit_layout);

        ceMaxMarkcheckbox = (CheckBox) findViewById(R.id.ce_max_mark_checkbox);
        teMaxMarkcheckbox = (CheckBox) findViewById(R.id.te_max_mark_checbox);

        ceMaxMarkEditField = (EditText) findViewById(R.id.ce_max_mark_edit_field);
        teMaxMarkEditField = (EditText) findViewById(R.id.te_max_mark_edit_field);

        examCardLayout = findViewById(R.id.card_layout_for_markentry);
        examCeCardLayout = findViewById(R.id.card_ce_layout_for_markentry);

        examDate = (TextView) findViewById(R.id.exam_date);
        examTimeNMonth = (TextView) findViewById(R.id.exam_month_year);
        examName = (TextView) findViewById(R.id.exam_name_text_view);
        subjectName = (TextView) findViewById(R.id.subject_name_text_view);

        maxMarkSection = (TextView) findViewById(R.id.max_mark_field);
        classNameField = (TextView) findViewById(R.id.class_field);

        switcthExamsSettingbtn = (LinearLayout) findViewById(R.id.settings_btn);

        examCardLayout.setVisibility(View.GONE);
        examCeCardLayout.setVisibility(View.GONE);

        ceMaxMarkSection = (TextView) findViewById(R.id.ce_mark);
       teMaxMarkSection = (TextView) findViewById(R.id.te_mark);
       abMaxMarkSection = (TextView) findViewById(R.id.ab_mark);

        // Missing keys fall back to 0 and "". An empty employeeType matches none of the staff
        // constants, so the analytics calls take the plain teacher branch.
        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
        employeeType = userPreferences.getString("employeeType", "");

        isMarkEntryPublishButtonEnabled = userPreferences.getBoolean("markEntryPublishButtonEnabled", false);
        isEnableExamCreation = userPreferences.getBoolean(ParentEyeConstant.EXAM_CREATION_FOR_EMPLOYEE, false);


        /*Making layout visibility on the basis of continuous evaluation is enabled for institute*/
        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false)) {
            // With continuous evaluation, CE and TE both start enabled and two max-mark fields
            // replace the single one. Otherwise only TE is enabled and the single max-mark field
            // is used.
            hasCE = true;
            hasTE = true;
            ceMaxMarkEditLayout.setVisibility(View.VISIBLE);
            teMaxMarkEditLayout.setVisibility(View.VISIBLE);
            maxMarkEditLayout.setVisibility(View.GONE);
        } else {
            ceMaxMarkEditLayout.setVisibility(View.GONE);
            teMaxMarkEditLayout.setVisibility(View.GONE);
            maxMarkEditLayout.setVisibility(View.VISIBLE);
            hasTE = true;
        }

        loginResponse = userPreferences.getString("loginResponse", "");
        // The classes come from the login response cached at sign-in, so this list does not change
        // until the user logs in again.
        classList = new JSONUtil().getClassSubjectListFromLoginResponse(loginResponse);

        progressDialog = new ParentEyeProgressDialog();
        // One progress dialog is created here and shared by every request. Each loader shows it
        // and its callbacks hide it.
        progressDialog.CreateDialog(this);


        // A "classTest" extra skips selection. The class id and name come from the extras,
        // forClassTest and hasExtras are set, and the marks load at once. With hasExtras true,
        // getStudentWihtmarkForClassTest fills the list directly instead of waiting for confirm.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("classTest")) {
            progressDialog.DialogShow();

            evaluationActivitySubject = (EvaluationActivitySubject) getIntent().getExtras().getSerializable("classTest");
            // The cast to int needs the extra to be stored as an Integer; any other type throws
            // here.
            classId = (int) getIntent().getExtras().get("schoolClassId");
            className = (String) getIntent().getExtras().get("schoolClassName");

            hasExtras = true;
            forClassTest = true;

            getSupportActionBar().setTitle("Mark Entry " + className);
            getStudentWihtmarkForClassTest(evaluationActivitySubject, false);

        } else {
            // Normal entry: the label reads SAVE AS DRAFT and the class list starts the class →
            // exam → subject chain.
            save.setText("SAVE AS DRAFT");
            hasExtras = false;
            setUpValuesAndAdapterToClassRecylerview(classList);
        }

        // matches("") is true only for empty text and matches("0") only for exactly "0". A blank
        // or zero TE maximum is cleared and enabled so the user can type one.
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

                // Asks before giving up draft ownership. The stronger warning appears when any row
                // has unsaved changes, and "Yes" sets the status back to Edit and returns to the
                // selection panel.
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
                // studentList is set before this button becomes visible, because only
                // setStudentsWithMarkToRecylerView shows it. The loop stops at the first changed
                // row.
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

        // Unchecking CE disables its field. If both CE and TE are then off, an error replaces the
        // confirm and publish controls. Otherwise the current subject is reloaded so the fields,
        // labels and listeners follow the new combination.
        ceMaxMarkcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // compoundButton.isChecked() gives the same value as b, the new checked state.
                if (compoundButton.isChecked()) {
                    hasCE = true;
                    confiremSwitchExmBtn.setVisibility(View.VISIBLE);
                } else {
                    hasCE = false;
                    ceMaxMarkEditField.setEnabled(false);
                }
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

        // Same logic as the CE checkbox, applied to TE and its field.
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


        // Sends a PUT that sets the status of the current evaluation subject for this role. It is
        // called with "Draft" to take ownership and with "Edit" to release it. When redirect is
        // true, a successful reply returns to the selection panel, which reloads the subject. A
        // failure shows only a toast.
        HashMap<String, String> params = new HashMap<>();

        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                if (redirect) {
                    hideExamCardAndShowSwitchingLayout();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MarkEntryActivity.this, "Error While Changing Draft Ownership", Toast.LENGTH_SHORT).show();

            }
        };
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);

        // evaluationActivitySubject must already be loaded, because its id names the subject whose
        // status changes.
        params.put("EvaluationActivitySubject[evaluationActivitySubjectIdList]", String.valueOf(evaluationActivitySubject.getId()));
        params.put("EvaluationActivitySubject[status]", status);
        params.put("EvaluationActivitySubject[userRoleId]", String.valueOf(userRoleId));
        parentEyeDataProvider.doPutRequest(this, "https://school-portal.example/index.php/api/evaluationActivitySubject", params);
    }

    /*End Method*/


    /**
     * This is the activity which is fired when mark entry is clicked
     */

    private void setUpValuesAndAdapterToClassRecylerview(ArrayList<ClassSubject> classList) {
        // Handles three cases. With more than one class, a horizontal tappable list is shown and
        // the first class is chosen if none is yet. With exactly one class, the list is hidden and
        // that class is used. With none, everything is hidden and an error is shown. Every chosen
        // class goes to setUpExamSelectionSpinner.
        progressDialog.DialogShow();
        swtichingLayout.setVisibility(View.VISIBLE);
        if (classList.size() > 1) {
            // A classId that is not 0 means a class was already chosen, so it stays selected
            // rather than being reset to the first one.
            if (classId == 0) {
                classId = classList.get(0).getClassId();
                className = classList.get(0).getClassName();
                setUpExamSelectionSpinner(classId);
                getSupportActionBar().setTitle("Mark Entry " + className);
            }
            classRecylerViewAdapter = new RecyclerViewDataAdapter(classList);
            classRecylerViewAdapter.setClassIdAsSelected(classId);

            classRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            classRecyclerView.setAdapter(classRecylerViewAdapter);
            // The detector reports only single taps, so scrolls and flings pass through to the
            // list. onInterceptTouchEvent consumes an event only when it is a tap on a child.
            final GestureDetector mGestureDetector = new GestureDetector(MarkEntryActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            classRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    View child = classRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mGestureDetector.onTouchEvent(e)) {

                        if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                            firebaseAnalytics.logEvent("TP_markEntry_classSelect", bundle);
                        } else {
                            firebaseAnalytics.logEvent("T_markEntry_classSelect", bundle);
                        }

                        // The tapped view's adapter position indexes classList, because the
                        // adapter was built from that same list.
                        classId = classList.get(classRecyclerView.getChildPosition(child)).getClassId();
                        className = classList.get(classRecyclerView.getChildPosition(child)).getClassName();
                        setUpExamSelectionSpinner(classId);
                        // Moves the highlight to the new class and redraws the list so the old
                        // highlight goes away.
                        classRecylerViewAdapter.setClassIdAsSelected(classId);
                        classRecylerViewAdapter.notifyDataSetChanged();
                        getSupportActionBar().setTitle("Mark Entry " + className);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        } else if (classList.size() == 1) {
            classRecyclerView.setVisibility(View.GONE);
            classId = classList.get(0).getClassId();
            className = classList.get(0).getClassName();
            setUpExamSelectionSpinner(classId);
            getSupportActionBar().setTitle("Mark Entry " + className);
        } else {
            switcthExamsSettingbtn.setVisibility(View.GONE);
            examCardLayout.setVisibility(View.GONE);
            examCeCardLayout.setVisibility(View.GONE);
            studentRecyclerView.setVisibility(View.GONE);
            errotTextField.setVisibility(View.VISIBLE);
            publishExam.setVisibility(View.GONE);
            publishBtn.setVisibility(View.GONE);
            errotTextField.setText("Sorry no classes are assigned to you. Please assign any class");
            getSupportActionBar().setTitle("Mark Entry ");
        }
        Log.i("ClassName", className);
    }

    /**
     * Fetches the exams for the class (marked for mark entry) and puts their names in the exam
     * spinner. Choosing an exam named "Class Test" (any case) switches to the class-test flow; any
     * other exam loads its subjects by id. An empty list hides both spinners and shows an error.
     * The progress dialog is hidden here on error or empty, and by the subject loaders otherwise.
     */
    private void setUpExamSelectionSpinner(final int classId) {
        progressDialog.DialogShow();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String responseObject) {
                Log.i("response", responseObject);
                JSONUtil jsonUtil = new JSONUtil();
                examsList = jsonUtil.getEvaluationListFromRespone(responseObject);
                if (examsList.size() > 0) {
                    errotTextField.setVisibility(View.GONE);
                    examSelectionSpinner.setVisibility(View.VISIBLE);
                    ArrayList<String> examsListInString = new ArrayList<>();
                    for (int i = 0; i < examsList.size(); i++) {
                        examsListInString.add(examsList.get(i).getName());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MarkEntryActivity.this, android.R.layout.simple_spinner_item, examsListInString);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_text);
                    examSelectionSpinner.setAdapter(dataAdapter);
                    // Spinner calls onItemSelected for its first position once it lays out a new
                    // adapter, so the first exam's subjects load without any tap.
                    examSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            examNameFiled.setVisibility(View.GONE);
                            // The class-test flow is chosen by the exam's name, not its id.
                            if (examsList.get(position).getName().equalsIgnoreCase("Class Test")) {
                                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                    firebaseAnalytics.logEvent("TP_markEntry_classTestFromSpnr", bundle);
                                } else {
                                    firebaseAnalytics.logEvent("T_markEntry_classTestFromSpnr", bundle);
                                }
                                forClassTest = true;
                                publishBtn.setVisibility(View.GONE);
                                publishExam.setVisibility(View.GONE);
                                // Class tests use only the single max-mark field, so the CE and TE
                                // layouts are hidden.
                                ceMaxMarkEditLayout.setVisibility(View.GONE);
                                teMaxMarkEditLayout.setVisibility(View.GONE);
                                setUpSubjectSelectionSpinnerForClasstest(false);
                            } else {
                                forClassTest = false;
                                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                    firebaseAnalytics.logEvent("TP_markEntry_examFromSpnr", bundle);
                                } else {
                                    firebaseAnalytics.logEvent("T_markEntry_examFromSpnr", bundle);
                                }
                                int examId = examsList.get(position).getId();
                                setUpSubjectSelectionSpinner(classId, 0, false, examId);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    progressDialog.DialogHide();
                    examSelectionSpinner.setVisibility(View.GONE);
                    subjectSelectionSpinner.setVisibility(View.GONE);
                    switchErrotTextField.setVisibility(View.VISIBLE);
                    switchErrotTextField.setText("Sorry No Exams Found .Please contact support \n ");
                    confiremSwitchExmBtn.setVisibility(View.GONE);
                    publishExam.setVisibility(View.GONE);
                    publishBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.DialogHide();
            }
        };
        final String requestUrl = "https://app.school-portal.example/index.php/schoolApi/evaluationActivity/schoolClassId/" + classId + "/forMarkEntry/1";
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getApplicationContext(), requestUrl);
        Log.i("requestUrl", requestUrl);
    }

    /**
     * Fetches the class tests of the class into the subject spinner, adds "+ Add New" as the last
     * entry and selects it, so the first screen offers to create a test. An existing test shows
     * either a max-mark update (no marks yet and TE on) or its marks. "+ Add New" turns confirm
     * into the create action.
     */
    private void setUpSubjectSelectionSpinnerForClasstest(final boolean isAfterClassTestCreation) {
        // Clears the id of a just-created test so a later reload does not select a stale test.
        createdClassTestId = 0;
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String responseObject) {
                Log.i("responseclassSubject", responseObject);
                examNameFiled.setVisibility(View.GONE);

                JSONUtil jsonUtil = new JSONUtil();
                classTestList = new ArrayList<>();
                classTestList = jsonUtil.getClassTestList(responseObject);
                subjectSelectionSpinner.setVisibility(View.VISIBLE);
                switchErrotTextField.setVisibility(View.GONE);
                confiremSwitchExmBtn.setVisibility(View.VISIBLE);
                maxMarkEditLayout.setVisibility(View.VISIBLE);
                ArrayList<String> evaluatioSubjectListInString = new ArrayList<>();
                for (int i = 0; i < classTestList.size(); i++) {
                    evaluatioSubjectListInString.add(classTestList.get(i).getName());
                }
                evaluatioSubjectListInString.add("+ Add New");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MarkEntryActivity.this, android.R.layout.simple_spinner_item, evaluatioSubjectListInString);
                dataAdapter.setDropDownViewResource(R.layout.spinner_text);
                subjectSelectionSpinner.setAdapter(dataAdapter);
                // The last index is always "+ Add New". With three tests the list has four entries
                // and index 3 is selected.
                subjectSelectionSpinner.setSelection(evaluatioSubjectListInString.size() - 1);
                publishExam.setVisibility(View.GONE);
                subjectSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // isAfterClassTestCreation lets the existing-test branch run even while "+
                        // Add New" is the selected entry.
                        if (!subjectSelectionSpinner.getSelectedItem().equals("+ Add New") || isAfterClassTestCreation) {
                            examNameFiled.setVisibility(View.GONE);
                            Exam selectedExam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
                            // Spinner positions line up with classTestList, because the names were
                            // added in list order before "+ Add New".
                            evaluationActivitySubject = classTestList.get(position);
                            if (selectedExam != null && evaluationActivitySubject != null) {

                                // The confirm label is "OK" when the test already has marks or TE
                                // is off. Otherwise it is "Update Exam", since the maximum can
                                // still change.
                                if (evaluationActivitySubject.isMarkEntered() || !hasTE) {
                                    confiremSwitchExmBtn.setText("OK");
                                } else {
                                    confiremSwitchExmBtn.setText("Update Exam");
                                }
                                // With no marks yet and TE on, the maximum stays editable and
                                // confirm is wired by updateForEvaluationActivitySubject.
                                // Otherwise the maximum is locked and the marks are fetched; that
                                // fetch wires confirm to show them.
                                if (!evaluationActivitySubject.isMarkEntered() && hasTE) {
                                    if (evaluationActivitySubject.getMaxMark() > 0) {
                                        switchErrotTextField.setVisibility(View.GONE);
                                        switchErrotTextField.setText("");
                                        maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                                    } else {
                                        switchErrotTextField.setVisibility(View.VISIBLE);
                                        switchErrotTextField.setText("It seems max mark is not added for this subject. You can set it by entering  max mark");
                                        maxMarkEditField.setText("");
                                        maxMarkEditField.setHint("Mark");
                                    }
                                    updateForEvaluationActivitySubject();
                                } else {
                                    progressDialog.DialogHide();
                                    maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                                    maxMarkEditField.setEnabled(false);
                                    getStudentWihtmarkForClassTest(evaluationActivitySubject, isAfterClassTestCreation);
                                }
                            }
                        } else {
                            Log.i("String", subjectSelectionSpinner.getSelectedItem().toString());
                            progressDialog.DialogHide();
                            studentRecyclerView.setVisibility(View.GONE);
                            switchErrotTextField.setVisibility(View.VISIBLE);
                            switchErrotTextField.setText("You can add it by entering  max mark and class test name");
                            maxMarkEditField.setEnabled(true);
                            maxMarkEditField.setText("");
                            maxMarkEditField.setHint("Mark");
                            examNameFiled.setVisibility(View.VISIBLE);
                            examNameFiled.setText("");
                            examNameFiled.setHint("Class Test Name");
                            confiremSwitchExmBtn.setText("Add Class Test");
                            // In create mode, confirm requires a max mark when that field is
                            // visible, then a non-empty name, before it posts the new class test.
                            confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (maxMarkEditField.getVisibility() == View.VISIBLE && maxMarkEditField.getText().toString().equals("")) {
                                        maxMarkEditField.setError("Please enter a max mark");
                                    } else if (examNameFiled.getText().toString().equals("")) {
                                        examNameFiled.setError("Please enter a name for class test");
                                    } else {
                                        if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                                employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                            firebaseAnalytics.logEvent("TP_markEntry_createClasstest", bundle);
                                        } else {
                                            firebaseAnalytics.logEvent("T_markEntry_createClasstest", bundle);
                                        }
                                        createNewEvalautionSubject(true);
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // After a test has been created, the saved index is selected again so the spinner
                // lands on the entry the user had.
                if (isAfterClassTestCreation) {
                    Log.d("Sizeof Classtest", String.valueOf(classTestList.size()));
                    Log.d("SizeclasstestListString", String.valueOf(evaluatioSubjectListInString.size()));
                    Log.i("Position", "" + subjectSelectionSpinner.getSelectedItemPosition());
                    subjectSelectionSpinner.setSelection(positionForClassTest);
                    Log.i("seldcted item", subjectSelectionSpinner.getSelectedItem().toString());
                }
            }


            // A failure leaves the spinner with its previous entries and listener.
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.DialogHide();
                Toast.makeText(MarkEntryActivity.this, "Error While Loading Class Tests", Toast.LENGTH_SHORT).show();
            }
        };
        final String requestUrl = "https://app.school-portal.example/index.php/schoolApi/classTestListing/schoolClassId/" + classId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getApplicationContext(), requestUrl);
        Log.i("clastestUrl", requestUrl);
    }


	/**
	 * Reloads the class tests after one is created or when the user returns from its marks. It
	 * selects positionForClassTest again and, if createdClassTestId is set, the test with that id.
	 * A new test, a test with marks, or TE off gives an OK state; a new test's marks load at once.
	 * Otherwise the maximum stays editable behind Update Exam.
	 */
	private void markEntryForClasstest(final boolean isCreateExam){
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(String response) {
				Log.i("responseclassSubject", response);
				examNameFiled.setVisibility(View.GONE);
				JSONUtil jsonUtil = new JSONUtil();
				classTestList = new ArrayList<>();
				classTestList = jsonUtil.getClassTestList(response);
				subjectSelectionSpinner.setVisibility(View.VISIBLE);
				switchErrotTextField.setVisibility(View.GONE);
				confiremSwitchExmBtn.setVisibility(View.VISIBLE);
				maxMarkEditLayout.setVisibility(View.VISIBLE);
				// This local list holds class-test names for the spinner. It hides the class-list
				// field of the same name.
				ArrayList<String> classList = new ArrayList<>();
				for(int i=0;i<classTestList.size();i++){
					classList.add(classTestList.get(i).getName());
				}
				classList.add("+ Add New");
				ArrayAdapter<String> adapter = new ArrayAdapter<>
						(MarkEntryActivity.this,
								android.R.layout.simple_spinner_item,
								classList);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(R.layout.spinner_text);
				subjectSelectionSpinner.setAdapter(adapter);
				// positionForClassTest is saved by the caller just before this request, so the
				// list returns to the entry the user left.
				subjectSelectionSpinner.setSelection(positionForClassTest);
				examNameFiled.setVisibility(View.GONE);
				final Exam exam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
				if (createdClassTestId!=0){
					// Select the class test that was just created
					for (int i=0;i<classTestList.size();i++){
						if (classTestList.get(i).getId()==createdClassTestId){
							evaluationActivitySubject = classTestList.get(i);
							subjectSelectionSpinner.setSelection(i);
						}
					}
				}
				// evaluationActivitySubject here is either the newly created test picked by id
				// above or the test that was current before the reload.
				if (isCreateExam || evaluationActivitySubject.isMarkEntered() || !hasTE){
					progressDialog.DialogHide();
					confiremSwitchExmBtn.setText("OK");
					if (exam!=null && evaluationActivitySubject!=null){
					// When returning from the list, confirm is wired to reload the marks. After a
					// creation, the marks load immediately and needtoSend makes that load press
					// confirm, so the new test's list opens without a tap.
					if (!isCreateExam) {
						confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
								maxMarkEditField.setEnabled(false);
								getStudentWihtmarkForClassTest(evaluationActivitySubject,true);
							}
						});
					}
					else {
						maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
						maxMarkEditField.setEnabled(false);
						getStudentWihtmarkForClassTest(evaluationActivitySubject,true);
					}
					}
				}
				else{
					// A test without marks stays editable: the maximum is filled when it is above
					// 0, and confirm PUTs the new maximum through
					// updateForEvaluationActivitySubject.
					confiremSwitchExmBtn.setText("Update Exam");
					maxMarkEditField.setEnabled(true);
					if (evaluationActivitySubject.getMaxMark()>0){
						maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
					}
					else{
						maxMarkEditField.setText("");
						maxMarkEditField.setHint("Mark");
					}
					updateForEvaluationActivitySubject();
				}

			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.DialogHide();
				Toast.makeText(MarkEntryActivity.this, "Error While Loading Class Tests", Toast.LENGTH_SHORT).show();
			}
		};
		String url = "https://app.schoolportal.example/index.php/schoolApi/classTestListing/schoolClassId/"+classId;
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
		Log.i("clastestUrl", url);
	}

	/**
	 * Loads the subjects for the chosen exam. It first finds the exam by id to read its frozen
	 * flag, which picks both endpoint and parser. When exams may be created and the exam is not
	 * frozen, it loads the class's subjects for this role; otherwise only subjects of this exam
	 * for this employee. Choosing a subject loads its marks.
	 */
	private void setUpSubjectSelectionSpinner(final int classId, final int postion, final boolean isAfterExamCreation, int selectedExamID)
	{
		progressDialog.DialogShow();
		createdClassTestId = 0;
		// employeeId is read here because only the evaluation endpoint below uses it.
		employeeId = userPreferences.getInt(ParentEyeConstant.EMPLOYEE_ID,0);
		isExamFreezed = false;
		// If no exam has the id, isExamFreezed stays false. If several match, the last one wins.
		for (Exam exam: examsList){
			if (exam.getId()==selectedExamID){
				isExamFreezed = exam.isFreezed();
			}
		}
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

			@Override
			public void onResponse(String response) {
				JSONUtil jsonUtil = new JSONUtil();
				if (isEnableExamCreation && !isExamFreezed) {
					subjectList = jsonUtil.getSubjectsListFromResponse(response);
				}
				else{
					subjectList = jsonUtil.getNewSubjectsListFromResponse(response);
				}
				if(subjectList.size() > 0)
				{
					subjectSelectionSpinner.setVisibility(View.VISIBLE);
					switchErrotTextField.setVisibility(View.GONE);
					switchErrotTextField.setText("");
					confiremSwitchExmBtn.setVisibility(View.VISIBLE);
					// The split CE/TE fields apply only to regular exams; class tests always use
					// the single field.
					if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION,false) && !forClassTest){
						ceMaxMarkEditLayout.setVisibility(View.VISIBLE);
						teMaxMarkEditLayout.setVisibility(View.VISIBLE);
						maxMarkEditLayout.setVisibility(View.GONE);
					}
					else{
						ceMaxMarkEditLayout.setVisibility(View.GONE);
						teMaxMarkEditLayout.setVisibility(View.GONE);
						maxMarkEditLayout.setVisibility(View.VISIBLE);
					}
					// This local list holds subject names and hides the class-list field of the
					// same name.
					ArrayList<String> classList = new ArrayList<String>();
					for(int i=0;i<subjectList.size();i++)
					{
						classList.add(subjectList.get(i).getSubjectName());
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>
					(MarkEntryActivity.this,
							 android.R.layout.simple_spinner_item,
							 classList);
					// Specify the layout to use when the list of choices appears
					adapter.setDropDownViewResource(R.layout.spinner_text);
					// Apply the adapter to the spinner
					subjectSelectionSpinner.setAdapter(adapter);

					// Every selection, including the automatic first one after setAdapter, fetches
					// the selected subject's marks via getExamWithStudentsMark.
					subjectSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Both lists are indexed by spinner position, so the spinners must
							// still hold adapters built from examsList and subjectList.
							Exam exam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
							Subject subject= subjectList.get(position);
							if (exam!=null && subject!=null){
								progressDialog.DialogShow();
								if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)  || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
									firebaseAnalytics.logEvent("TP_markEntry_subjetFrmSpnr", bundle);
								}else{
									firebaseAnalytics.logEvent("T_markEntry_subjetFrmSpnr", bundle);
								}
								getExamWithStudentsMark(classId);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					// After an exam is created, the same subject is selected again and
					// performClickOnOkBtn is set, so the marks response opens the list by itself.
					if (isAfterExamCreation){
						Log.i("Positonon",postion+"");
						confiremSwitchExmBtn.setText("OK");
						performClickOnOkBtn = true;
						subjectSelectionSpinner.setSelection(postion);
					}
					
					
				}
				else
				{
					progressDialog.DialogHide();
					subjectSelectionSpinner.setVisibility(View.GONE);
					switchErrotTextField.setVisibility(View.VISIBLE);
					publishExam.setVisibility(View.GONE);
					// The empty-list message depends on which endpoint answered: no subjects
					// assigned, or no exams created for this evaluation.
					if (isEnableExamCreation && !isExamFreezed) {
						switchErrotTextField.setText("Sorry No subject assigned. please contact support\n");
					}
					else{
						switchErrotTextField.setText("Sorry No exams created for this Evaluation.");
					}
					publishBtn.setVisibility(View.GONE);
					confiremSwitchExmBtn.setVisibility(View.GONE);
					ceMaxMarkEditLayout.setVisibility(View.GONE);
					teMaxMarkEditLayout.setVisibility(View.GONE);
					maxMarkEditLayout.setVisibility(View.GONE);
				}

			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
				progressDialog.DialogHide();
				Toast.makeText(MarkEntryActivity.this, "Error While Loading Subjects", Toast.LENGTH_SHORT).show();
			}
		};
		String url;
		if (isEnableExamCreation && !isExamFreezed) {
			url = "https://app.schoolportal.example/index.php/schoolApi/classSubject/schoolClassId/"+classId+"/userRoleId/"+userRoleId;
		}
		else{
			url = "https://secure.schoolportal.example/api/evaluation?exam_id="+selectedExamID+"&class_id="+classId+"&employee_id="+employeeId;
		}
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
		Log.i("classSubjecturl", url);
	}

	/**
	 * Fetches the students and marks of one class test. In extras mode the list is shown at once.
	 * Otherwise the response is kept in the confirm button's listener, and the test becomes the
	 * activity's current subject. needtoSend presses confirm straight away so the list opens
	 * without a tap.
	 */
	private void getStudentWihtmarkForClassTest(final EvaluationActivitySubject evaluationActivitySubject, final boolean needtoSend)
	{
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(final String response) {
				Log.i("ClassTestMarkList", response);
				if (hasExtras) {
					setStudentsWithMarkToRecylerView(response,true);
					progressDialog.DialogHide();
				}
				else {
					// The parameter has the same name as the field, so the activity's field is
					// named through MarkEntryActivity.this.
					MarkEntryActivity.this.evaluationActivitySubject = evaluationActivitySubject;
					confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setStudentsWithMarkToRecylerView(response, true);
						}
					});
					if (needtoSend){
						confiremSwitchExmBtn.performClick();
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.DialogHide();
				Toast.makeText(MarkEntryActivity.this, "Error While Loading Marks", Toast.LENGTH_SHORT).show();
			}
		};
		String url = "https://app.schoolportal.example/index.php/schoolApi/classTestMarkList/id/"+evaluationActivitySubject.getId();
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(this, url);
		Log.i("url", url);
	}

    /**
     * Main loader for an exam subject. It fetches the student list with exam details, then either
     * sets up creation (no exam yet) or parses the subject, decides who may edit, sets the
     * max-mark fields for the CE/TE combination, wires confirm, and sets the publish banner and
     * button. Any exception, such as a spinner with no selection, is logged to crash reporting and
     * hides the dialog.
     */
    private void getExamWithStudentsMark(final int classId){
        try {
            // Cleared for each load. The "Edit" branch below sets it again once this user takes
            // ownership.
            isForcedDraft = false;
            // getSelectedItemPosition returns -1 when nothing is selected, so get() throws and the
            // catch at the end runs instead of sending a request.
            Exam exam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
            final Subject subject = subjectList.get(subjectSelectionSpinner.getSelectedItemPosition());
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(final String response) {
                    // The confirm-button help appears when its flag is missing or false.
                    // showHelperScreenForConfirmBtn writes the flag as true, so it appears once
                    // per install.
                    helperScreenPrefrence=getSharedPreferences("helper_screen_preference",Context.MODE_PRIVATE);
                    if(helperScreenPrefrence.contains("is_shown_mark_entry_confirmbtn_helper")==true){
                        if(!helperScreenPrefrence.getBoolean("is_shown_mark_entry_confirmbtn_helper",false)){
                            showHelperScreenForConfirmBtn();
                        }
                    }else{
                        showHelperScreenForConfirmBtn();
                    }
                    // whether the current user may edit the selected exam subject
                    boolean isEnableForSelectedSubject = false;
                    // No exam details in the response means the exam has not been created for this
                    // subject. Confirm becomes "Add Exam" and posts it with the typed maximums.
                    if (!checkIsEvaluationActivitySubjectAddedOrNot(response)) {
                        progressDialog.DialogHide();
                        studentRecyclerView.setVisibility(View.GONE);
                        switchErrotTextField.setVisibility(View.VISIBLE);
                        removeDraftOwnBtn.setVisibility(View.GONE);
                        switchErrotTextField.setText("It seems  exam is not added for this subject. You can add it by entering  max mark");
                        ceMaxMarkEditField.setText("");
                        teMaxMarkEditField.setText("");
                        maxMarkEditField.setText("");
                        if (hasCE) {
                            ceMaxMarkEditField.setEnabled(true);
                        }
                        if (hasTE) {
                            teMaxMarkEditField.setEnabled(true);
                        }
                        maxMarkEditField.setEnabled(true);
                        confiremSwitchExmBtn.setText("Add Exam");
                        confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
                                    firebaseAnalytics.logEvent("TP_markEntry_createExam",
                                            bundle);
                                }else{
                                    firebaseAnalytics.logEvent("T_markEntry_createExam",
                                            bundle);
                                }
                               createNewEvalautionSubject(false);
                            }
                        });
                        // The user is creating the exam, so later checks treat the subject as
                        // editable.
                        isEnableForSelectedSubject = true;
                    } else {
                        switchErrotTextField.setVisibility(View.GONE);
                        switchErrotTextField.setText("");
                        confiremSwitchExmBtn.setText("OK");
                        progressDialog.DialogHide();
                        JSONUtil jsonUtil = new JSONUtil();
                        evaluationActivitySubject = jsonUtil.getEvaluationActivitySubjectFromStudentList(response);
                        // Editable when it is a draft owned by this role, when its status is edit,
                        // or when its status is neither draft nor active. A draft owned by someone
                        // else gives false, Active gives false, Published gives true; the next
                        // check still locks Published.
                        if((evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")&&evaluationActivitySubject.getDraftOwnerId()==userRoleId)||(evaluationActivitySubject.getStatus().equalsIgnoreCase("edit"))||(!evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")&&!evaluationActivitySubject.getStatus().equalsIgnoreCase("Active"))){
                            isEnableForSelectedSubject = true;
                        }
                        // Published or not editable: every max field is locked and confirm only
                        // opens the read-only list.
                        if ((evaluationActivitySubject.getStatus().equals("Published"))||!isEnableForSelectedSubject){
                            confiremSwitchExmBtn.setText("OK");
                            maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                            maxMarkEditField.setEnabled(false);
                            ceMaxMarkEditField.setEnabled(false);
                            teMaxMarkEditField.setEnabled(false);
                        }else{
                            maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                            maxMarkEditField.setEnabled(true);
                            ceMaxMarkEditField.setEnabled(true);
                            teMaxMarkEditField.setEnabled(true);
                        }
                        // The response is kept in the closure, so confirm shows exactly these
                        // students without another request.
                        confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progressDialog.DialogShow();
                                setStudentsWithMarkToRecylerView(response,false);
                            }
                        });
                        // With continuous evaluation on a regular exam, four CE/TE combinations
                        // follow: both, TE only, CE only, neither. Anything else falls to the
                        // single max-mark branch at the end.
                        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest && hasTE && hasCE) {
                            studentRecyclerView.setVisibility(View.GONE);
                            // Once TE marks exist, the TE maximum is locked; otherwise the stored
                            // value is shown and a 0 leaves the field blank.
                            if (evaluationActivitySubject.isMarkEntered())
                            {
                                teMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                                teMaxMarkEditField.setEnabled(false);
                            } else {
                                if (String.valueOf(evaluationActivitySubject.getMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getMaxMark()).isEmpty() || evaluationActivitySubject.getMaxMark() == 0) {
                                    teMaxMarkEditField.setText("");
                                } else {
                                    teMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                                }
                            }
                            if (evaluationActivitySubject.isCeMarkEntered()) {
                                ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getCeMaxMark()));
                                ceMaxMarkEditField.setEnabled(false);
                            } else {
                                if (String.valueOf(evaluationActivitySubject.getCeMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getCeMaxMark()).isEmpty() || evaluationActivitySubject.getCeMaxMark() == 0) {
                                    ceMaxMarkEditField.setText("");
                                } else {
                                    ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getCeMaxMark()));
                                }
                            }
                            // When both maximums are locked, the marks are reloaded with an OK
                            // label. If either can still change, confirm becomes Update Exam so
                            // the new maximum is saved first.
                            if (!ceMaxMarkEditField.isEnabled() && !teMaxMarkEditField.isEnabled()) {
                                getStudentsMarkEntry(classId, false);
                            } else {
                                updateExam();
                            }
                        } else if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest && hasTE && !hasCE) {
                            studentRecyclerView.setVisibility(View.GONE);
                            if (String.valueOf(evaluationActivitySubject.getMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getMaxMark()).isEmpty() || evaluationActivitySubject.getMaxMark() == 0) {
                                teMaxMarkEditField.setText("");
                                switchErrotTextField.setVisibility(View.VISIBLE);
                                switchErrotTextField.setText("It seems TE max mark is not added for this subject. You can set it by entering max mark");
                            } else {
                                teMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                                switchErrotTextField.setVisibility(View.GONE);
                            }
                            if (String.valueOf(evaluationActivitySubject.getCeMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getCeMaxMark()).isEmpty() || evaluationActivitySubject.getCeMaxMark() == 0) {
                                ceMaxMarkEditField.setText("");
                            } else {
                                ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getCeMaxMark()));
                            }
                            if(evaluationActivitySubject.isMarkEntered()){
                                teMaxMarkEditField.setEnabled(false);
                            }else{
                                teMaxMarkEditField.setEnabled(true);
                            }
                            ceMaxMarkEditField.setEnabled(false);
                            if (teMaxMarkEditField.isEnabled()) {
                                updateExam();
                            } else {
                                getStudentsMarkEntry(classId, false);
                            }
                        }
                        else if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest && hasCE && !hasTE) {
                            studentRecyclerView.setVisibility(View.GONE);
                            if (String.valueOf(evaluationActivitySubject.getMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getMaxMark()).isEmpty() || evaluationActivitySubject.getMaxMark() == 0) {
                                teMaxMarkEditField.setText("");
                            } else {
                                teMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                            }
                            if (String.valueOf(evaluationActivitySubject.getCeMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getCeMaxMark()).isEmpty() || evaluationActivitySubject.getCeMaxMark() == 0) {
                                ceMaxMarkEditField.setText("");
                                switchErrotTextField.setText("It seems  CE max mark is not added for this subject. You can set it by entering max mark");
                                switchErrotTextField.setVisibility(View.VISIBLE);
                            } else {
                                ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getCeMaxMark()));
                                switchErrotTextField.setVisibility(View.GONE);
                            }
                            teMaxMarkEditField.setEnabled(false);
                            if(evaluationActivitySubject.isCeMarkEntered()) {
                                ceMaxMarkEditField.setEnabled(false);
                            }else {
                                if (evaluationActivitySubject.getStatus().equals("Published")||evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")) {
                                    ceMaxMarkEditField.setEnabled(false);
                                    teMaxMarkEditField.setEnabled(false);
                                } else {
                                    ceMaxMarkEditField.setEnabled(true);
                                }
                            }
                            if (ceMaxMarkEditField.isEnabled()) {
                                updateExam();
                            } else {
                                getStudentsMarkEntry(classId, false);
                            }

                        } else if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest && !hasCE && !hasTE) {
                            studentRecyclerView.setVisibility(View.GONE);
                            if (String.valueOf(evaluationActivitySubject.getMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getMaxMark()).isEmpty() || evaluationActivitySubject.getMaxMark() == 0) {
                                teMaxMarkEditField.setText("");
                            } else {
                                teMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                            }
                            if (String.valueOf(evaluationActivitySubject.getCeMaxMark()).equals("") || String.valueOf(evaluationActivitySubject.getCeMaxMark()).isEmpty() || evaluationActivitySubject.getCeMaxMark() == 0) {
                                ceMaxMarkEditField.setText("");
                            } else {
                                ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getCeMaxMark()));
                            }
                            teMaxMarkEditField.setEnabled(false);
                            ceMaxMarkEditField.setEnabled(false);
                            confiremSwitchExmBtn.setVisibility(View.GONE);
                            switchErrotTextField.setText("Please select CE or TE");
                            switchErrotTextField.setVisibility(View.VISIBLE);
                            progressDialog.DialogHide();
                        }
                        else {
                            // Single max mark: a subject without marks, editable and not
                            // published, offers Update Exam with the maximum (blank and hinted
                            // when 0). Otherwise the OK path loads the fields and confirm shows
                            // the list.
                            if (!evaluationActivitySubject.isMarkEntered() && isEnableForSelectedSubject && !evaluationActivitySubject.getStatus().equals("Published")) {
                                studentRecyclerView.setVisibility(View.GONE);
                                maxMarkEditField.setEnabled(true);
                                if (evaluationActivitySubject.getMaxMark() == 0) {
                                    maxMarkEditField.setText("");
                                    switchErrotTextField.setText("It seems max mark is not added for this subject. You can set it by entering max mark");
                                    switchErrotTextField.setVisibility(View.VISIBLE);
                                } else {
                                    maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                                    switchErrotTextField.setVisibility(View.GONE);
                                }
                                updateExam();
                            } else {
                                studentMarkEntryOKBtn(false);
                                confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        progressDialog.DialogShow();
                                        // Confirming a subject in Edit status takes draft
                                        // ownership for this role and sets isForcedDraft, so
                                        // leaving later releases it back to Edit.
                                        if(evaluationActivitySubject.getStatus().equalsIgnoreCase("Edit")){
                                            isForcedDraft = true;
                                            changeOwnershipStatus("Draft",false);
                                        }
                                        setStudentsWithMarkToRecylerView(response,false);

                                    }
                                });
                                // Set when the subject was preselected after exam creation. The
                                // stored click opens the list without a tap and the flag is
                                // cleared so it happens once.
                                if(performClickOnOkBtn){
                                    progressDialog.DialogShow();
                                    performClickOnOkBtn = false;
                                    confiremSwitchExmBtn.performClick();
                                }
                            }
                        }
                        // Without exam-creation permission, or with a frozen exam, every max field
                        // and both CE/TE checkboxes are locked, whatever the branches above did.
                        if(!isEnableExamCreation||isExamFreezed){
                            teMaxMarkEditField.setEnabled(false);
                            ceMaxMarkEditField.setEnabled(false);
                            teMaxMarkcheckbox.setEnabled(false);
                            ceMaxMarkcheckbox.setEnabled(false);
                            maxMarkEditField.setEnabled(false);
                        }
                    }

                    // The banner and publish button appear only in the OK state, for a subject
                    // that is not published, not a class test, with publishing enabled. An
                    // editable subject not in edit status gets the Submit label, and its button
                    // stays only while the status is draft.
                    if (confiremSwitchExmBtn.getText().equals("OK") && !evaluationActivitySubject.getStatus().equals("Published") && !forClassTest && isMarkEntryPublishButtonEnabled) {
                        publishExam.setVisibility(View.VISIBLE);
                        publish.setText("Publish");
                        publishBtn.setText("Publish");
                        if (isEnableForSelectedSubject && !evaluationActivitySubject.getStatus().equalsIgnoreCase("edit")) {
                            publishBtn.setVisibility(View.VISIBLE);
                            if(evaluationActivitySubject.getStatus().equalsIgnoreCase("edit")||evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")){

                            }else{
                                publishBtn.setVisibility(View.GONE);
                                publishExam.setVisibility(View.GONE);
                            }
                            publishBtn.setText(submitBtnText);
                            publish.setText(submitBtnText);
                            publishExam.setText("You are currently entering the mark for this subject.");
                        }
                        else if(evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")&&(evaluationActivitySubject.getDraftOwnerId()!=userRoleId)){
                            publishBtn.setVisibility(View.GONE);
                            publishExam.setText(evaluationActivitySubject.getDraftStatusMessage());
                        }
                        else  if(evaluationActivitySubject.getStatus().equalsIgnoreCase("edit")){
                            publishBtn.setVisibility(View.GONE);
                            publishExam.setText(evaluationActivitySubject.getDraftStatusMessage());
                        }
                        else
                        {
                            // The remaining statuses, such as Active, get the button and the
                            // server's status message.
                            publishBtn.setVisibility(View.VISIBLE);
                            publishExam.setText(evaluationActivitySubject.getDraftStatusMessage());

                        }
                        ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getCeMaxMark()));
                        maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                        // With continuous evaluation and neither CE nor TE selected, there is
                        // nothing to publish, so both controls are hidden.
                        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !hasTE && !hasCE) {
                            publishExam.setVisibility(View.GONE);
                            publishBtn.setVisibility(View.GONE);
                        }
                    } else {
                        publishExam.setVisibility(View.GONE);
                        publishBtn.setVisibility(View.GONE);
                        // A published subject still shows its status message, without a button.
                        if(evaluationActivitySubject != null && (evaluationActivitySubject.getStatus().equalsIgnoreCase("published"))){
                            publishExam.setVisibility(View.VISIBLE);
                            publishExam.setText(evaluationActivitySubject.getDraftStatusMessage());
                        }

                    }
                    try {
                        // The bottom button first shows the list from this response, then presses
                        // the action-bar publish button, which runs the mark checks before any
                        // dialog appears.
                        publishBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
                                    firebaseAnalytics.logEvent("TP_markEntry_saveBtnClk",
                                            bundle);
                                }else{
                                    firebaseAnalytics.logEvent("T_markEntry_saveBtnClk",
                                            bundle);
                                }
                                setStudentsWithMarkToRecylerView(response,false);
                                publish.performClick();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    volleyError.printStackTrace();
                    progressDialog.DialogHide();
                    Toast.makeText(MarkEntryActivity.this, "Error While Loading Marks", Toast.LENGTH_SHORT).show();
                }
            };
            String requestUrl = "https://app.school-portal.example/index.php/schoolApi/studentEvaluationSubjectList/schoolClassId/"+classId+"/evaluationActivityId/"+exam.getId()+"/subjectId/"+subject.getId();
            ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            dataProvider.doGetRequest(getApplicationContext(),requestUrl);

            Log.i("refuestUrl",requestUrl);
        }catch (Exception e){
            FirebaseCrash.log("Exception while fetching exam and subject from spinners on mark entry_"+e.getMessage());
            progressDialog.DialogHide();
        }
    }

/**
 * Activity class that will show the marks of the students associated with a subject for a particular exam and will allow
 * to enter or edit the marks for a class/exam/subject.
 */

  private void updateExam(){
    progressDialog.DialogHide();
    confiremSwitchExmBtn.setText("Update Exam");
    confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        progressDialog.DialogShow();
        updateEvaluationActivitySubject(false, false, true);
      }
    });
  }

  /**
   * Fetches the student list again for the selected exam and subject, parses the subject and fills
   * the locked max fields through studentMarkEntryOKBtn. With forsettings true (after a create or
   * update) the list opens at once; otherwise confirm is wired to open it. A stored auto-click is
   * honored the same way as in getExamWithStudentsMark.
   */
  private void getStudentsMarkEntry(int selectedClassId, final boolean forsettings){

    try{

      Exam selectedExam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
      Subject selectedSubject = subjectList.get(subjectSelectionSpinner.getSelectedItemPosition());

      ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
        @Override public void onResponse(final String response) {

          helperScreenPrefrence = getSharedPreferences("helper_screen_preference",
              MODE_PRIVATE);
          if (helperScreenPrefrence.contains("is_shown_mark_entry_confirmbtn_helper")) {
            if (!helperScreenPrefrence.getBoolean("is_shown_mark_entry_confirmbtn_helper", false)) {
              showHelperScreenForConfirmBtn();
            }
          } else {
            showHelperScreenForConfirmBtn();
          }

          JSONUtil jsonUtil = new JSONUtil();
          evaluationActivitySubject = jsonUtil.getEvaluationActivitySubjectFromStudentList(response);

          studentMarkEntryOKBtn(forsettings);

          // forsettings is true when the call follows a successful create or update, so the user
          // goes straight to the list.
          if(forsettings){
            progressDialog.DialogShow();
            setStudentsWithMarkToRecylerView(response, false);
          }else{
            confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                progressDialog.DialogShow();
                setStudentsWithMarkToRecylerView(response, false);
              }
            });
          }

          if(performClickOnOkBtn){
            progressDialog.DialogShow();
            performClickOnOkBtn= false;
            confiremSwitchExmBtn.performClick();
          }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
      };

      String apiUrl = "https://app.school-portal.example/index.php/schoolApi/studentEvaluationSubjectList/schoolClassId/" + selectedClassId
          + "/evaluationActivityId/" + selectedExam.getId() + "/subjectId/" + selectedSubject.getId();

      ParentEyeDataProvider provider = new ParentEyeDataProvider(parentEyeDataInterface);

      provider.doGetRequest(getApplicationContext(), apiUrl);
      Log.i("requestUrl", apiUrl);
    } catch (Exception e){
      FirebaseCrash.log("Exception while fetching exam and subject from spinners on mark entry_" + e.getMessage());
    }

  }

  /**
   * Fills and locks the max-mark fields from the current subject and sets the totals the adapter
   * shows. With forsettings false it also sets the OK label and hides the dialog; with true the
   * caller keeps the dialog while the list is built.
   */
  private void studentMarkEntryOKBtn(final boolean forsettings){

    if(!forsettings){
      switchErrotTextField.setVisibility(View.GONE);
      confiremSwitchExmBtn.setText("OK");
      progressDialog.DialogHide();
    }

    if(userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest){
      ceMaxMarkEditLayout.setVisibility(View.VISIBLE);
      teMaxMarkEditLayout.setVisibility(View.VISIBLE);
      maxMarkEditLayout.setVisibility(View.GONE);

      if(!hasTE && !hasCE){
        switchErrotTextField.setVisibility(View.VISIBLE);
        switchErrotTextField.setText("Please select CE or TE");
        confiremSwitchExmBtn.setVisibility(View.GONE);
        publishBtn.setVisibility(View.GONE);
      }else{
        switchErrotTextField.setVisibility(View.GONE);
      }

      if (!String.valueOf(evaluationActivitySubject.getCeMaxMark()).isEmpty()) {
        ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getCeMaxMark()));
      }
      ceMaxMark = evaluationActivitySubject.getCeMaxMark();

      if (!String.valueOf(evaluationActivitySubject.getMaxMark()).isEmpty()) {
        teMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
      }
      maxMark = evaluationActivitySubject.getMaxMark();

      ceMaxMarkEditField.setEnabled(false);
      teMaxMarkEditField.setEnabled(false);

      // Example: maxMark 80 and ceMaxMark 20 give totalMaxMark 100 and teMaxMark 80, shown as "TE
      // Max:80", "CE Max:20" and "Max Mark:100".
      totalMaxMark = (maxMark + ceMaxMark);
      teMaxMark = totalMaxMark - ceMaxMark;

    } else{

      ceMaxMarkEditLayout.setVisibility(View.GONE);
      teMaxMarkEditLayout.setVisibility(View.GONE);
      maxMarkEditLayout.setVisibility(View.VISIBLE);

      if (!String.valueOf(evaluationActivitySubject.getMaxMark()).isEmpty()) {
        maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
      }
      maxMarkEditField.setEnabled(false);
      totalMaxMark = maxMark;
    }
  }

  /**
   * Records the help as shown first, then shows a floating tip near the confirm button, using its
   * on-screen position and top-right gravity. The text depends on whether publishing is enabled.
   * Any exception is ignored so the loading flow that called it continues.
   */
  private void showHelperScreenForConfirmBtn(){
    try {
      helperScreenPrefrence = getSharedPreferences("helper_screen_preference", MODE_PRIVATE);
      SharedPreferences.Editor editor = helperScreenPrefrence.edit();
      editor.putBoolean("is_shown_mark_entry_confirmbtn_helper", true);
      editor.apply();
      int[] location = new int[2];
      confiremSwitchExmBtn.getLocationOnScreen(location);
      AlertDialog.Builder builder = new AlertDialog.Builder(MarkEntryActivity.this);
      View helperView = getLayoutInflater().inflate(R.layout.markentrysettings_helper_popup, null);
      TextView warningText = (TextView) helperView.findViewById(R.id.message_warning);
      if(isMarkEntryPublishButtonEnabled){
        warningText.setText(R.string.helper_text_for_confirmbtn);
      }else{
        warningText.setText(R.string.helper_text_for_confirmbtn_for_publish_button_not_enable);
      }

      warningText.setGravity(Gravity.LEFT);
      builder.setView(helperView);
      final Button gotitBtn = (Button) helperView.findViewById(R.id.got_it_button);
      final AlertDialog dialog = builder.create();
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      params.gravity = Gravity.TOP |Gravity.RIGHT;
      params.x = location[0] - 20;
      params.y = location[1];
      dialog.getWindow().getAttributes().windowAnimations = R.style.Animation;
      dialog.show();

      gotitBtn.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dialog.dismiss();
        }
      });
    }catch (Exception e){

    }
  }


  /**
   * Opens the marks list. It wires the save button, swaps the selection panel for the exam card,
   * and parses the students with the class-test or regular parser. It then decides editability
   * from the status and owner, sets the save, release and publish controls, and builds the adapter
   * and sort spinner. The response string is the one captured when confirm was wired.
   */
  private void setStudentsWithMarkToRecylerView(final String response, boolean isClassTest){

    try{
      save.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {

          if( employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
            firebaseAnalytics.logEvent("TP_markEntry_saveBtnClk", bundle);
          }else{
            firebaseAnalytics.logEvent("T_markEntry_saveBtnClk", bundle);
          }
          commonmarkEntryAdapter.saveAllStudentsMark(false);
        }
      });
    } catch (Exception e){
      e.printStackTrace();
      FirebaseCrash.log("ClassTest_error_" + e.getMessage());
    }
    // Back and home now return to the selection panel instead of exiting.
    isOnSwitchingPage = false;
    progressDialog.DialogShow();
    hideSwitchingLayoutAndShowExamCard(isClassTest);
    searchStudent.setVisibility(View.VISIBLE);

    studentList = new ArrayList<>();
    if (isClassTest){
      // Class tests carry no CE part, so hasCE is cleared before the rows are bound.
      hasCE = false;
      JSONUtil jsonUtil = new JSONUtil();
      ArrayList<Student> classTestStudentEntryList = jsonUtil.getStudentListForClassTestMarkEntry(response);
      studentList = classTestStudentEntryList;
    } else {
      JSONUtil jsonUtil = new JSONUtil();
      studentList = jsonUtil.getStudentListWithMarkFromResponse(response);
    }
    studentRecyclerView.setVisibility(View.VISIBLE);
    studentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    final boolean editable;
    // Own draft or edit status means editable, labeled Submit. Someone else's draft or Active
    // means read-only. Any other status counts as editable, but the Published check below still
    // hides the save controls.
    if(((evaluationActivitySubject.getStatus().equalsIgnoreCase("draft") && evaluationActivitySubject.getDraftOwnerId() == userRoleId )
        || evaluationActivitySubject.getStatus().equalsIgnoreCase("edit"))){
      editable = true;
      publish.setText(submitBtnText);
    }else if(evaluationActivitySubject.getStatus().equalsIgnoreCase("draft") || evaluationActivitySubject.getStatus().equalsIgnoreCase("Active")){
      editable = false;
    }else {
      editable = true;
    }

    studentRecyclerView.setHasFixedSize(true);

    // Class tests can always be saved but never released, since draft ownership is not used for
    // them.
    if(isClassTest){
      removeDraftOwnBtn.setVisibility(View.GONE);
      save.setVisibility(View.VISIBLE);
      mitem.setVisible(true);

    }else if(!isClassTest && (evaluationActivitySubject.getStatus().equals("Published") || editable == false)){
      mitem.setVisible(false);
      removeDraftOwnBtn.setVisibility(View.GONE);
      save.setVisibility(View.GONE);

    }else if(!isClassTest && evaluationActivitySubject.getStatus().equals("Published") == false  && editable == true && isMarkEntryPublishButtonEnabled){
      mitem.setVisible(true);
      removeDraftOwnBtn.setVisibility(View.VISIBLE);
      save.setVisibility(View.VISIBLE);

    }else {
      removeDraftOwnBtn.setVisibility(View.GONE);
      save.setVisibility(View.VISIBLE);
      mitem.setVisible(false);
    }

    // For class tests this overrides the choice above: the publish item, banner and button are
    // always hidden.
    if(forClassTest){
      mitem.setVisible(false);
      publishExam.setVisibility(View.GONE);
      publishBtn.setVisibility(View.GONE);
    }
    commonmarkEntryAdapter = new CommonMarkEntryAdapter(studentList, evaluationActivitySubject);
    studentRecyclerView.setAdapter(commonmarkEntryAdapter);

    showSortSpinnerAndSetValues(isClassTest);
    progressDialog.DialogHide();
  }

  /**
   * isfirst skips the selection the spinner reports when its adapter is first set, so the list is
   * not rebuilt right after it is shown. A one-element array is used because the anonymous
   * listener can change only an effectively final variable's contents.
   */
  private void showSortSpinnerAndSetValues(boolean isClassTest){
    sortStudentSpinner.setVisibility(View.VISIBLE);

    final ArrayList<String> sotingOrder = new ArrayList<>();
    sotingOrder.add(defaultWise);
    sotingOrder.add(genderWise);
    final boolean[] isfirst = {true};

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sotingOrder);
    adapter.setDropDownViewResource(R.layout.spinner_text);
    sortStudentSpinner.setAdapter(adapter);

    sortStudentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!isfirst[0]) {
          if( employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
            firebaseAnalytics.logEvent("TP_markEntry_sortSpiner", bundle);
          }else{
            firebaseAnalytics.logEvent("T_markEntry_sortSpiner", bundle);
          }
          progressDialog.DialogShow();
          // The selected position indexes sotingOrder, so 0 restores the default order and 1
          // groups by gender.
          sortStudentListAccordingToOrder(sotingOrder.get(sortStudentSpinner.getSelectedItemPosition()));
        } else {
          isfirst[0] = false;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  // Function to sort student according to order : Default and Gender wise
  private void sortStudentListAccordingToOrder(String order){

    // Default rebuilds the adapter over studentList in its loaded order. GenderWise puts students
    // whose gender is "Male" (any case) first and everyone else, including a null gender, after;
    // each group keeps its order. Example: [F1, M1, null, M2] becomes [M1, M2, F1, null]. The rows
    // are the same Student objects, so edits still reach studentList.
    Log.i("SortimgOrder", order);

    if(order.equalsIgnoreCase(defaultWise)){

      // Clearing the adapter before setting the new one makes the list rebind every row.
      studentRecyclerView.setAdapter(null);
      commonmarkEntryAdapter = new CommonMarkEntryAdapter(studentList, evaluationActivitySubject);
      studentRecyclerView.setAdapter(commonmarkEntryAdapter);
    } else if(order.equalsIgnoreCase(genderWise)){

      ArrayList<Student> sortStundetList = new ArrayList<>();
      ArrayList<Student> sortGirlList = new ArrayList<>();

      for (int i = 0; i < studentList.size(); i++) {
        if(studentList.get(i).getGender() != null) {
          if (studentList.get(i).getGender().equalsIgnoreCase("Male")) {
            sortStundetList.add(studentList.get(i));
          } else {
            sortGirlList.add(studentList.get(i));
          }
        } else {
          sortGirlList.add(studentList.get(i));
        }
      }
      sortStundetList.addAll(sortGirlList);
      studentRecyclerView.setAdapter(null);
      commonmarkEntryAdapter = new CommonMarkEntryAdapter(sortStundetList, evaluationActivitySubject);
      studentRecyclerView.setAdapter(commonmarkEntryAdapter);
    }
    progressDialog.DialogHide();
  }


  /**
   * Home behaves like back. A class test, or the selection page, asks before exiting. From a
   * regular marks list it presses the settings button, which returns to the selection panel with
   * the unsaved-marks warning.
   */
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case android.R.id.home:
        if(forClassTest){
          discardMessage();
        }else if (!isOnSwitchingPage) {
          switcthExamsSettingbtn.performClick();
        } else {
          discardMessage();
        }
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return false;
  }

  /**
   * On the selection page of a regular exam, back is consumed and the activity stays open; exit
   * then goes through home and its confirmation.
   */
  @Override
  public void onBackPressed() {
    if(forClassTest){
      discardMessage();
    }else if (!isOnSwitchingPage) {
      switcthExamsSettingbtn.performClick();
    }
  }

  /**
   * When opened with a class test, RESULT_OK is set before finishing so the caller can refresh.
   */
  private void goBack() {
    if (hasExtras) {
      hasExtras = false;
      new Intent();
      setResult(RESULT_OK);
      finish();
    }
    finish();
  }

    /**
     * Inflates the menu. The info item becomes an 80×80 pixel help button, and the hidden
     * switch_guardian item supplies the publish button. Publish requires at least one entered
     * mark, counting CE or TE as they are enabled, and no mark above its maximum; it then shows
     * the confirmation, the invalid-mark dialog or a "No marks entered" toast.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);

        infoItem = actionBarMenu.findItem(R.id.info_actionBar);
        infoItem.setVisible(true);
        infoSettingButton = (Button) MenuItemCompat.getActionView(infoItem);


        infoSettingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, 80);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        infoSettingButton.setLayoutParams(layoutParams);


        mitem = actionBarMenu.findItem(R.id.switch_guardian);
        mitem.setVisible(false);
        publish = (Button) MenuItemCompat.getActionView(mitem);
        // Without the publishing feature the button keeps its layout styling, while its listener
        // is still attached below.
        if (isMarkEntryPublishButtonEnabled) {
            publish.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            publish.setText("Publish");
            publish.setTextSize(18f);
            publish.setTextColor(getResources().getColor(R.color.colorWhite));

        }
        try {
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                        firebaseAnalytics.logEvent("TP_markEntry_saveBtnClk", bundle);
                    } else {
                        firebaseAnalytics.logEvent("T_markEntry_saveBtnClk", bundle);
                    }

                    // Publishing is offered only when at least one mark is entered
                    for (int i = 0; i < studentList.size(); i++) {
                        showPublish = false;
                        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false)) {
                            if (hasCE && !TextUtils.isEmpty(studentList.get(i).getCeMark())) {
                                showPublish = true;
                                break;
                            } else if (hasTE && !TextUtils.isEmpty(studentList.get(i).getMark())) {
                                showPublish = true;
                                break;
                            }
                        } else {
                            if (!TextUtils.isEmpty(studentList.get(i).getMark())) {
                                showPublish = true;
                                break;
                            }
                        }
                    }

                    // Any mark above the maximum blocks publishing
                    checkMaxPublish = false;
                    for (int i = 0; i < studentList.size(); i++) {
                        // convertMarkTtoFlaot gives 0 for "AB", "NA" and blanks, so those never
                        // exceed a maximum. With a CE maximum of 20, a CE mark of "25" blocks
                        // publishing.
                        if (hasCE && convertMarkTtoFlaot(studentList.get(i).getCeMark()) > evaluationActivitySubject.getCeMaxMark()) {
                            studentList.get(i).getName();
                            showPublish = false;
                            checkMaxPublish = true;
                            break;
                        }
                        if (hasTE && convertMarkTtoFlaot(studentList.get(i).getMark()) > evaluationActivitySubject.getMaxMark()) {
                            studentList.get(i).getName();
                            showPublish = false;
                            checkMaxPublish = true;
                            break;
                        }
                    }
                    if (showPublish) {
                        // Both flags false selects the confirmation form of showAlertDialog, which
                        // for Submit also requires every student to have a mark.
                        showAlertDialog(false, false);
                    } else if (checkMaxPublish) {
                        showAlertDialog("One or more marks entered are invalid");
                    } else {
                        Toast toast = Toast.makeText(MarkEntryActivity.this, "No marks entered.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log("ClassTest" + "_error_" + e.getMessage());
        }


        infoSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                    firebaseAnalytics.logEvent("TP_markEntry_helpBtnClk", bundle);
                } else {
                    firebaseAnalytics.logEvent("T_markEntry_helpBtnClk", bundle);
                }

                // The help button shows the tip for whichever screen is visible: the settings tip
                // on the list, the confirm tip on the selection panel.
                if (studentRecyclerView.getVisibility() == View.VISIBLE) {
                    showHelperScreenForSettingButton();
                } else {
                    showHelperScreenForConfirmBtn();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);


    }


    /**
     * Warns that unsaved marks will be lost. Confirming returns to the selection panel and, if
     * this user forced the draft, first releases ownership back to Edit.
     */
    public void alertMessage() {
        final Dialog dialog = new Dialog(MarkEntryActivity.this);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));

        dialog.show();

        Button btndismiss = (Button) dialog.findViewById(R.id.dialog_ok);
        Button btncancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        TextView infoView = (TextView) dialog.findViewById(R.id.dialog_info);
        infoView.setText("Unsaved marks will be discarded. Are you sure want to exit?");


        btndismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForcedDraft) {
                    changeOwnershipStatus("Edit", true);
                } else {
                    hideExamCardAndShowSwitchingLayout();
                }
                dialog.dismiss();

            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks before leaving. Confirming ends the activity through goBack, which also returns
     * RESULT_OK in extras mode.
     */
    public void discardMessage() {
        final Dialog dialog = new Dialog(MarkEntryActivity.this);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));

        dialog.show();

        Button btndismiss = (Button) dialog.findViewById(R.id.dialog_ok);
        Button btncancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        TextView infoView = (TextView) dialog.findViewById(R.id.dialog_info);
        infoView.setText("Are you sure want to exit?");


        btndismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }


    /**
     * Fills the exam card with date, class, exam and subject, and wires the settings button back
     * to the selection panel. The date is parsed as "yyyy-MM-dd" and shown as the day number and a
     * "MMM-yyyy" month; if parsing fails both views become invisible.
     */
    private void hideSwitchingLayoutAndShowExamCard(boolean isForClassTest) {
        switcthExamsSettingbtn.setVisibility(View.VISIBLE);
        swtichingLayout.setVisibility(View.GONE);
        examCardLayout.setVisibility(View.VISIBLE);
        examCeCardLayout.setVisibility(View.VISIBLE);

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(evaluationActivitySubject.getDate());
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        if (date != null) {
            examDate.setText(DateFormat.format("dd", date));
            examTimeNMonth.setText(DateFormat.format("MMM-yyyy", date));
        } else {
            examDate.setVisibility(View.INVISIBLE);
            examTimeNMonth.setVisibility(View.INVISIBLE);
        }
        classNameField.setText("Class : " + className);

        if (isForClassTest) {
            hasCE = false;
            // In extras mode the test's name is the subject line and the exam line reads "Class
            // Test". Otherwise the exam line shows the test name and the subject line shows the
            // spinner's text.
            if (hasExtras) {
                subjectName.setText(evaluationActivitySubject.getName());
                examName.setText("Exam : Class Test");
            } else {
                examName.setText("Exam : " + evaluationActivitySubject.getName());
                subjectName.setText(subjectSelectionSpinner.getSelectedItem().toString());
            }
        } else {
            subjectName.setText("Subject : " + subjectSelectionSpinner.getSelectedItem());
            examName.setText("Exam : " + examSelectionSpinner.getSelectedItem());
        }

        maxMarkSection.setText("Max mark: " + evaluationActivitySubject.getMaxMark());

        // In extras mode there is no selection panel, so the settings button is hidden instead of
        // wired.
        if (hasExtras) {
            switcthExamsSettingbtn.setVisibility(View.GONE);
        } else {
            // The settings tip appears when its flag is missing or false;
            // showHelperScreenForSettingButton sets it, so it shows once.
            helperScreenPrefrence = getSharedPreferences("helper_screen_preference", Context.MODE_PRIVATE);
            if (helperScreenPrefrence.contains("is_shown_mark_entry_settings_helper")) {
                if (!helperScreenPrefrence.getBoolean("is_shown_mark_entry_settings_helper", false)) {
                    showHelperScreenForSettingButton();

                }
            } else {
                showHelperScreenForSettingButton();
            }
            switcthExamsSettingbtn.setVisibility(View.VISIBLE);
            switcthExamsSettingbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                        firebaseAnalytics.logEvent("TP_markEntry_setngBtnClk", bundle);
                    } else {
                        firebaseAnalytics.logEvent("T_markEntry_setngBtnClk", bundle);
                    }
                    boolean checkAlertBoxNeedToShow = false;
                    progressDialog.DialogShow();
                    // Any row edited but not yet saved leads to the discard warning; otherwise the
                    // user goes straight back, releasing ownership first when this user forced the
                    // draft.
                    for (int i = 0; i < studentList.size(); i++) {
                        Log.d(studentList.get(i).getName(), "" + studentList.get(i).isStudentResultChanged());
                        if (studentList.get(i).isStudentResultChanged()) {
                            checkAlertBoxNeedToShow = true;
                            break;
                        }
                    }
                    if (checkAlertBoxNeedToShow) {
                        progressDialog.DialogHide();
                        alertMessage();
                    } else {
                        progressDialog.DialogHide();
                        if (isForcedDraft) {
                            changeOwnershipStatus("Edit", true);
                        } else {
                            hideExamCardAndShowSwitchingLayout();
                        }
                    }
                }
            });
        }
    }

    /**
     * Records the settings tip as shown, then shows it near the settings button with top-right
     * gravity; the text depends on whether publishing is enabled.
     */
    private void showHelperScreenForSettingButton() {
        helperScreenPrefrence = getSharedPreferences("helper_screen_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = helperScreenPrefrence.edit();
        editor.putBoolean("is_shown_mark_entry_settings_helper", true);
        editor.apply();
        int[] location = new int[2];
        switcthExamsSettingbtn.getLocationOnScreen(location);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.markentrysettings_helper_popup, null);
        alertDialogBuilder.setView(dialogView);
        final TextView infoText = (TextView) dialogView.findViewById(R.id.message_warning);
        if (isMarkEntryPublishButtonEnabled) {
            infoText.setText(R.string.helper_text_for_settingBtn);
        } else {
            infoText.setText(R.string.helper_text_for_settingBtn_for_publish_button_not_enable);
        }

        infoText.setGravity(Gravity.LEFT);
        Button gotIt = (Button) dialogView.findViewById(R.id.got_it_button);
        final AlertDialog alert = alertDialogBuilder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wmlp.x = location[0] + 10;
        wmlp.y = location[1];
        alert.getWindow().getAttributes().windowAnimations = R.style.Animation;
        alert.show();
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }


    /**
     * Shows the selection panel again and reloads the current choice. Under continuous evaluation
     * hasCE and hasTE are reset from the checkboxes, because the class-test path clears hasCE. A
     * regular exam is reloaded through getExamWithStudentsMark; a class test through
     * markEntryForClasstest with its saved index.
     */
    private void hideExamCardAndShowSwitchingLayout() {
        progressDialog.DialogShow();
        isOnSwitchingPage = true;
        switchErrotTextField.setText("");
        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false)) {
            if (ceMaxMarkcheckbox.isChecked()) {
                hasCE = true;
            } else {
                hasCE = false;
            }
            if (teMaxMarkcheckbox.isChecked()) {
                hasTE = true;
            } else {
                hasTE = false;
            }
        }
        mitem.setVisible(false);
        swtichingLayout.setVisibility(View.VISIBLE);
        examCardLayout.setVisibility(View.GONE);
        examCeCardLayout.setVisibility(View.GONE);
        studentRecyclerView.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        sortStudentSpinner.setVisibility(View.GONE);
        removeDraftOwnBtn.setVisibility(View.GONE);
        Log.i("examPosition", "" + examSelectionSpinner.getSelectedItemPosition());
        examSelectionPosition = examSelectionSpinner.getSelectedItemPosition();
        Log.i("subjPosition", "" + subjectSelectionSpinner.getSelectedItemPosition());
        createdClassTestId = 0;
        if (!forClassTest) {
            subjectSelectionPosition = subjectSelectionSpinner.getSelectedItemPosition();
            // The current positions are selected again so the reload below reads the same exam and
            // subject.
            examSelectionSpinner.setSelection(examSelectionPosition);
            subjectSelectionSpinner.setSelection(subjectSelectionPosition);
            getExamWithStudentsMark(classId);
        } else {
            positionForClassTest = subjectSelectionSpinner.getSelectedItemPosition();
            markEntryForClasstest(false);
        }
    }


    /**
     * Each edit runs the adapter's filter, which matches names and replaces the adapter's list
     * when it finishes. Setting the adapter again makes the list redraw with the new rows.
     */
    private void setListnerToSearchText() {
        searchStudent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                commonmarkEntryAdapter.getFilter().filter(editable);
                studentRecyclerView.setAdapter(null);
                studentRecyclerView.setAdapter(commonmarkEntryAdapter);
                commonmarkEntryAdapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * this method is used to add an evaluation subject as DRAFT
     */
    //creating evaluation subjects
    private void createNewEvalautionSubject(final boolean isClassTestCreation) {
        // Validates the max fields, then POSTs a new evaluation subject with its maximums (CE and
        // TE or single), class, role and mark-entry flag. A class test adds its name and flag; an
        // exam adds the exam and subject ids. On success a class test records its id and reloads
        // the test list. An exam takes draft ownership and opens the list. Failure only hides the
        // dialog.
        checkIsTextFieldEmpty(isClassTestCreation);
        if (!showError) {
            progressDialog.DialogShow();
            HashMap<String, String> params = new HashMap<String, String>();

            if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                // A maximum is sent only when its field has text and its part is enabled; the CE
                // part is also marked enabled with no marks entered yet.
                if (!ceMaxMarkEditField.getText().toString().matches("") && hasCE) {
                    //http parametes for CE max mark
                    params.put("EvaluationActivitySubject[ceMaxMark]", ceMaxMarkEditField.getText().toString());
                    params.put("EvaluationActivitySubject[ceEnabled]", "1");
                    params.put("EvaluationActivitySubject[ceMarkEntered]", "0");
                }
                if (!teMaxMarkEditField.getText().toString().matches("") && hasTE) {
                    //http parametes for TE max mark
                    params.put("EvaluationActivitySubject[maxMark]", teMaxMarkEditField.getText().toString());
                }
            } else {
                //http parametes for max mark
                params.put("EvaluationActivitySubject[maxMark]", maxMarkEditField.getText().toString());
                params.put("EvaluationActivitySubject[ceEnabled]", "0");
            }

            //http parameters added by school class
            params.put("EvaluationActivitySubject[schoolClassId]", String.valueOf(classId));
            //http parameters added by user role id
            params.put("EvaluationActivitySubject[addedById]", String.valueOf(userRoleId));
            //http parameters for mark entry
            params.put("EvaluationActivitySubject[forMarkEntry]", "1");

            if (isClassTestCreation) {
                //http parametes for exam name
                params.put("EvaluationActivitySubject[name]", examNameFiled.getText().toString().equalsIgnoreCase("") ? "Class Test" : examNameFiled.getText().toString());
                //http parametes for class test
                params.put("EvaluationActivitySubject[forClassTest]", "1");

            } else {
                //http parameters added by evaluation activity
                params.put("EvaluationActivitySubject[evaluationActivityId]", String.valueOf(examsList.get(examSelectionSpinner.getSelectedItemPosition()).getId()));
                //http parameters added by subject id
                params.put("EvaluationActivitySubject[subjectId]", String.valueOf(subjectList.get(subjectSelectionSpinner.getSelectedItemPosition()).getId()));

            }
            ParentEyeDataInterface responseInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String result) {
                    Log.i("createExam", result);
                    if (isClassTestCreation) {
                        try {
                            JSONObject response = new JSONObject(result);
                            JSONObject evaluationActivityObject = response.getJSONObject("evaluationActivitySubject");
                            // The id is read from evaluationActivitySubject.id in the reply. If
                            // parsing fails it stays 0, so markEntryForClasstest keeps the saved
                            // spinner index instead of selecting by id.
                            createdClassTestId = evaluationActivityObject.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("Position", "" + subjectSelectionSpinner.getSelectedItemPosition());
                        positionForClassTest = subjectSelectionSpinner.getSelectedItemPosition();
                        markEntryForClasstest(true);
                    } else {
                        evaluationActivitySubject = new JSONUtil().getEvaluationActivitySubjectFromResponse(result);
                        Log.i("Position", "" + subjectSelectionSpinner.getSelectedItemPosition());
                        // Selecting the current position again keeps the spinner on the subject
                        // that was just created.
                        subjectSelectionSpinner.setSelection(subjectSelectionSpinner.getSelectedItemPosition());
                        changeOwnershipStatus("Draft", false);
                        getStudentsMarkEntry(classId, true);
                    }
                    progressDialog.DialogHide();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.DialogHide();
                }
            };
            ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(responseInterface);
            dataProvider.doPostRequest(this, "https://app.school.example/index.php/schoolApi/evaluationActivitySubject", params);
        } else {
            switchErrotTextField.setVisibility(View.VISIBLE);
            progressDialog.DialogHide();
        }
    }

    /**
     * Sets showError and a matching message when a needed maximum is blank. Under continuous
     * evaluation, outside class-test creation, the checks run in order: both blank with both parts
     * on, TE blank, CE blank or "0". Otherwise only the single field is checked. Callers make the
     * message visible.
     */
    private void checkIsTextFieldEmpty(boolean isClassTestCreation) {
        showError = false;

        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !isClassTestCreation) {
            if (teMaxMarkEditField.getText().toString().matches("") && ceMaxMarkEditField.getText().toString().matches("") && hasCE && hasTE) {

                switchErrotTextField.setText("It seems TE &CE max mark is not added for this subject. You can set it by entering max mark");
                showError = true;
            } else if (teMaxMarkEditField.getText().toString().matches("") && hasTE) {
                switchErrotTextField.setText("It seems TE max mark is not added for this subject. You can set it by entering max mark");
                showError = true;
            } else if ((ceMaxMarkEditField.getText().toString().matches("") || ceMaxMarkEditField.getText().toString().matches("0") || String.valueOf(ceMaxMarkEditField.getText()).isEmpty()) && hasCE) {
                switchErrotTextField.setText("It seems CE max mark is not added for this subject. You can set it by entering max mark");
                showError = true;
            }
        } else {
            if (maxMarkEditField.getText().toString().matches("")) {
                switchErrotTextField.setText("it seems max mark is not added for this subject. You can set it by entering max mark");
                showError = true;
            }
        }
    }


    /**
     * This method is used to update the max marks or the status of the evaluation subject
     * @param isClassTestUpdation whether the subject being updated is a class test
     * @param status whether the status is to be changed (publish or submit)
     * @param isFromUpdateExm whether the subject is also forced back to draft
     */

    private void updateEvaluationActivitySubject(final boolean isClassTestUpdation, final boolean status, final boolean isFromUpdateExm) {
        // Builds a PUT for the current evaluation subject. With status true it sends only the new
        // status; otherwise it sends the typed maximums. Any enabled maximum that is not a
        // positive integer clears the request and shows "Invalid maximum marks entered". On
        // success a class test reloads its marks and an exam reopens its list.
        checkIsTextFieldEmpty(isClassTestUpdation);
        if (!showError) {
            //http query parameters
            HashMap<String, String> params = new HashMap<String, String>();
            // Published is sent unless the button reads Submit. Then Active is sent together with
            // the role id.
            String statusText = "Published";
            if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                statusText = "Active";
                //http parameters to get userRoleIds
                params.put("EvaluationActivitySubject[userRoleId]", String.valueOf(userRoleId));
            }
            if (status) {
                //http parameters to get the status id
                params.put("EvaluationActivitySubject[status]", statusText);
            } else {
                if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                    if (!ceMaxMarkEditField.getText().toString().matches("") && hasCE) {
                        //http parametes for CE max mark
                        params.put("EvaluationActivitySubject[ceMaxMark]", ceMaxMarkEditField.getText().toString());

                        params.put("EvaluationActivitySubject[ceEnabled]", "1");
                    }
                    if (!teMaxMarkEditField.getText().toString().matches("") && hasTE) {
                        //http parametes for TE max mark
                        params.put("EvaluationActivitySubject[maxMark]", teMaxMarkEditField.getText().toString());

                    }

                } else {
                    params.put("EvaluationActivitySubject[ceEnabled]", "0");
                    //http parameters to get the maxmark
                    params.put("EvaluationActivitySubject[maxMark]", maxMarkEditField.getText().toString());
                }
            }

            params.put("EvaluationActivitySubject[evaluationActivitySubjectIdList]", String.valueOf(evaluationActivitySubject.getId()));

            // convertMarkToInt gives 0 for text that is not an integer, such as "12.5" or a blank,
            // so such a maximum clears the parameters. These checks also run when only the status
            // changes, against whatever the fields show.
            if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                if (convertMarkToInt(ceMaxMarkEditField.getText().toString()) <= 0 && hasCE) {
                    params.clear();
                }
                if (convertMarkToInt(teMaxMarkEditField.getText().toString()) <= 0 && hasTE) {
                    params.clear();
                }

            } else {
                if (convertMarkToInt(maxMarkEditField.getText().toString()) <= 0) {
                    params.clear();
                }
            }

            if ((params.size() != 0)) {
                // Update Exam forces the subject back to Draft for this role, so isForcedDraft is
                // set and leaving will release it.
                if (isFromUpdateExm) {
                    params.put("EvaluationActivitySubject[subjectsToChangeStatus]", String.valueOf(evaluationActivitySubject.getId()));

                    //http parameters to get the status id
                    params.put("EvaluationActivitySubject[status]", "Draft");
                    //http parameters to get userRoleIds
                    params.put("EvaluationActivitySubject[userRoleId]", String.valueOf(userRoleId));
                    isForcedDraft = true;
                }

                ParentEyeDataInterface responseInterface = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String result) {
                        switchErrotTextField.setText("");
                        progressDialog.DialogHide();
                        Log.i("Updaterespon", result);
                        if (publish.getText().toString().equalsIgnoreCase(submitBtnText) && status) {

                            showSnackbarMessage("Exam Submitted Successfully");
                        } else if (status) {

                            showSnackbarMessage("Exam Published Successfully");
                        }

                        // A class-test update locks the new maximum and reloads the marks with an
                        // automatic confirm. An exam update selects the subject again and opens
                        // its list directly.
                        if (isClassTestUpdation) {
                            evaluationActivitySubject = new JSONUtil().getEvaluationActivitySubjectFromResponse(result);
                            progressDialog.DialogHide();
                            maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                            maxMarkEditField.setEnabled(false);
                            getStudentWihtmarkForClassTest(evaluationActivitySubject, true);

                        } else {
                            evaluationActivitySubject = new JSONUtil().getEvaluationActivitySubjectFromResponse(result);
                            Log.i("Position", "" + subjectSelectionSpinner.getSelectedItemPosition());
                            subjectSelectionSpinner.setSelection(subjectSelectionSpinner.getSelectedItemPosition());
                            getStudentsMarkEntry(classId, true);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.DialogHide();
                        showSnackbarMessage("Problem while Publishing/Submitting Exam. Try Again");
                        // The retry dialog appears only for publish and submit requests; a failed
                        // Update Exam gets just the snackbar.
                        if (!isFromUpdateExm) {
                            showSaveErrorDialog(false);
                        }

                    }
                };
                ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(responseInterface);
                dataProvider.doPutRequest(this, "https://app.school.example/index.php/schoolApi/evaluationActivitySubject", params);
            } else {
                progressDialog.DialogHide();
                showSnackbarMessage("Invalid maximum marks entered");
            }
        } else {
            switchErrotTextField.setVisibility(View.VISIBLE);
            progressDialog.DialogHide();
        }
    }


    /**
     * this method is used to check if examDetails key is an error or an already added json object
     * @param response the server response
     * @return true if examDetails is a json object
     */
    private boolean checkIsEvaluationActivitySubjectAddedOrNot(String response) {
        // A reply that cannot be parsed, or whose examDetails is not an object, counts as "not
        // added", which sends the caller down the Add Exam path.
        JSONObject rootObject = null;
        boolean isExamAdded = false;
        try {
            rootObject = new JSONObject(response);
            JSONObject studentListObject = rootObject.getJSONObject("studentEvaluationSubjectList");
            Object jsonObject = studentListObject.get("examDetails");
            if (jsonObject instanceof JSONObject)
                isExamAdded = true;
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrash.log("Execption while parsing json in mark entry for cheking exam added or not _" + e.getMessage());
        }

        return isExamAdded;
    }

    //lets the class test max mark be edited and saved again

    private void updateForEvaluationActivitySubject() {
        // The maximum becomes editable and confirm sends a class-test update of only the max mark.
        // The reply reloads the test's marks with needtoSend true.
        studentRecyclerView.setVisibility(View.GONE);
        maxMarkEditField.setEnabled(true);
        progressDialog.DialogHide();

        confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.DialogShow();
                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                    firebaseAnalytics.logEvent("TP_markEntry_updtClassTest", bundle);
                } else {
                    firebaseAnalytics.logEvent("T_markEntry_updtClassTest", bundle);
                }
                updateEvaluationActivitySubject(true, false, false);
            }
        });
    }

    /**
     * this method is used to convert the mark to float
     */
    public float convertMarkTtoFlaot(String maxMark) {
        // Returns 0 for null, blank, "AB", "NA" or any other text Float cannot parse, so such
        // marks pass every "above maximum" check in this class.
        float floatValue = 0;
        try {
            floatValue = Float.parseFloat(maxMark);
        } catch (Exception e) {
            FirebaseCrash.log("Crash while converting mark to float in class test mark entry_" + e.getMessage());

        }
        return floatValue;
    }

    /**
     * this method is used to convert the mark to integer
     */
    public int convertMarkToInt(String maxMark) {
        // Returns 0 for text Integer cannot parse, such as "12.5" or a blank, which
        // updateEvaluationActivitySubject treats as an invalid maximum.
        int intValue = 0;
        try {
            intValue = Integer.parseInt(maxMark);
        } catch (Exception e) {
            FirebaseCrash.log("Crash while converting mark to integer in class test mark entry_" + e.getMessage());

        }
        return intValue;
    }

    //checks and return true if all marks are entered else false
    private boolean checkIfAllMarksAreEntered() {
        // "AB" and "NA" count as entered, since only empty text fails. Used before submitting,
        // which requires a mark for every student.
        for (Student student : studentList) {
            if (student.getMark().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // this method will show dialog to prompt user to publish exam or submit from user
    public void showAlertDialog(boolean isPublishOrSubmit, boolean isEnterAllMarks) {

        // After a save (isPublishOrSubmit true) a snackbar reports the result. With
        // isEnterAllMarks it also shows a dialog that cannot be cancelled, offering to publish or
        // submit, which sends the status PUT. Otherwise it confirms publishing; submitting first
        // requires every mark, and proceeding saves all marks before the status change.
        if (isPublishOrSubmit) {
            String message;
            if (isEnterAllMarks) {
                message = "Mark Saved Successfully";
            } else {
                message = "Error in Saving Mark. Try Again";
            }

            final Snackbar snackbar = Snackbar.make(findViewById(R.id.linear_layout_for_mark_entry), message, 0)
                    .setAction("Exit", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    });

            View snackbarView = snackbar.getView();

            snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));//change Snackbar's background color;
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));

            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.greenText));// change Snackbar text color
            if (isEnterAllMarks) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                dialogInfo.setText("Do you want to publish the mark");
                dialogInfo.setGravity(Gravity.CENTER);
                dialogInfo.setTextSize(18);
                dialogInfo.setTextColor(getResources().getColor(R.color.greenText));
                TextView okDialogBtn = dialog.findViewById(R.id.dialog_ok);
                okDialogBtn.setText("PUBLISH");
                TextView cancelDialogBtn = dialog.findViewById(R.id.dialog_cancel);
                cancelDialogBtn.setText("CANCEL");
                // The dialog's wording follows the publish button's label, so a Submit label asks
                // to submit.
                if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                    okDialogBtn.setText("SUBMIT");
                    cancelDialogBtn.setText("CANCEL");
                    dialogInfo.setText("Do you want to submit the mark?");
                }
                cancelDialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.show();
                        dialog.dismiss();
                        progressDialog.DialogHide();
                    }
                });
                okDialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateEvaluationActivitySubject(false, true, false);
                        publish.getText().toString().equalsIgnoreCase(submitBtnText);
                        dialog.dismiss();
                    }
                });
            } else {
                snackbar.show();
            }

        } else {
            boolean allMarksEntered = true;
            String message = "Are you sure you want to publish the subject?";
            if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                allMarksEntered = checkIfAllMarksAreEntered();
                message = "Once you submit the exam your draft ownership will be removed and you won't be able to edit the marks";
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_publish);
            dialog.setCanceledOnTouchOutside(false);
            // When a mark is missing before submitting, the dialog is built but never shown and
            // the missing-marks message appears instead.
            if (allMarksEntered) {
                dialog.show();
            } else {
                showAlertDialog("Please enter marks for all students inorder to submit");
            }

            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
            dialogInfo.setTextSize(18);
            dialogInfo.setTextColor(getResources().getColor(R.color.mainBg_for_excel));
            dialogInfo.setText(message);
            ImageView errorIcon = dialog.findViewById(R.id.dialog_image);
            errorIcon.setImageResource(R.drawable.error_icon);
            TextView okDialogBtn = dialog.findViewById(R.id.dialog_ok);
            okDialogBtn.setText("PROCEED");
            TextView cancelDialogBtn = dialog.findViewById(R.id.dialog_cancel);
            cancelDialogBtn.setText("CANCEL");
            cancelDialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okDialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit saves every mark first; that save then calls showAlertDialog(true,
                    // true), whose dialog sends the status. Publish sends the status straight
                    // away.
                    if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                        commonmarkEntryAdapter.saveAllStudentsMark(true);
                    } else {
                        updateEvaluationActivitySubject(false, true, false);
                    }

                    dialog.dismiss();

                }
            });
        }

    }

    /**
     * Shows a message whose Exit action leaves the activity through goBack.
     */
    public void showSnackbarMessage(String message) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.linear_layout_for_mark_entry), message, 0)
                .setAction("Exit", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));//change Snackbar's background color;
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));

        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.greenText));// change Snackbar text color

        snackbar.show();

    }

    /**
     * Shows a message only: the OK button is hidden and the cancel button, relabeled EXIT and
     * moved by a 140-pixel left margin, closes it.
     */
    public void showAlertDialog(String message) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_publish);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
        dialogInfo.setTextSize(18);
        dialogInfo.setTextColor(getResources().getColor(R.color.mainBg_for_excel));
        dialogInfo.setText(message);
        ImageView errorIcon = dialog.findViewById(R.id.dialog_image);
        errorIcon.setImageResource(R.drawable.error_icon);
        TextView okDialogBtn = dialog.findViewById(R.id.dialog_ok);
        okDialogBtn.setVisibility(View.GONE);
        TextView cancelDialogBtn = dialog.findViewById(R.id.dialog_cancel);
        cancelDialogBtn.setText("EXIT");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelDialogBtn.getLayoutParams();
        layoutParams.setMargins(140, 0, 0, 0);
        cancelDialogBtn.setLayoutParams(layoutParams);
        cancelDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Warns that published marks cannot be edited. Proceeding saves all marks with the publish
     * flag set, which leads to the publish prompt.
     */
    public void showPublishAlert() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_publish);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView dialog_text1 = dialog.findViewById(R.id.dialog_info);
        dialog_text1.setTextSize(18);
        dialog_text1.setTextColor(getResources().getColor(R.color.mainBg_for_excel));
        dialog_text1.setText("Once you publish the exam you can't edit the marks");


        ImageView infoIcon = dialog.findViewById(R.id.dialog_image);
        infoIcon.setImageResource(R.drawable.error_icon);

        TextView ok = dialog.findViewById(R.id.dialog_ok);
        ok.setText("PROCEED");

        TextView cancel = dialog.findViewById(R.id.dialog_cancel);
        cancel.setText("EXIT");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonmarkEntryAdapter.saveAllStudentsMark(true);
                dialog.dismiss();
            }
        });

    }


    /**
     * Shows one row per student with TE and CE inputs and status selectors. Edits write into the
     * Student objects shared with studentList, and saveAllStudentsMark reads them there. The
     * filter swaps only the displayed list, while mOriginalValues keeps the full one.
     */
    private class CommonMarkEntryAdapter extends RecyclerView.Adapter<CommonMarkEntryAdapter.ViewHolder> implements Filterable {
        private ArrayList<Student> studentListWithMark;
        // Original Values
        private ArrayList<Student> mOriginalValues;
        private EvaluationActivitySubject evaluationActivitySubject;
        private Filter fRecords;
        private boolean isFocused = false;


        String MAX_MARK_ERROR="Mark is More than max";
        String TE_MAX_MARK_ERROR="Mark is More than TE max";
        String CE_MAX_MARK_ERROR="CE Mark is More than CE max";
        String SAVED="Saved";
        String ERROR_OCCURED="Error Occured";

        private Boolean textFieldChanged = false;

        /**
         * mOriginalValues points to the same list, so an empty search restores every student.
         */
        CommonMarkEntryAdapter(ArrayList<Student> studentListWithMark, EvaluationActivitySubject evaluationActivitySubject) {
            this.studentListWithMark = studentListWithMark;
            this.evaluationActivitySubject = evaluationActivitySubject;
            mOriginalValues = studentListWithMark;
        }

        @Override
        public CommonMarkEntryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mark_entry_student_list_item, parent, false);
            return new CommonMarkEntryAdapter.ViewHolder(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull final CommonMarkEntryAdapter.ViewHolder holder, final int position) {
            boolean isRoleAccessMark = false;

            if (evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")) {
                if (evaluationActivitySubject.getDraftOwnerId() == userRoleId) {
                    isRoleAccessMark = true;
                } else {
                    isRoleAccessMark = false;
                }
            } else if (evaluationActivitySubject.getStatus().equalsIgnoreCase("edit")) {
                isRoleAccessMark = true;
            } else if (!evaluationActivitySubject.getStatus().equalsIgnoreCase("draft") && !evaluationActivitySubject.getStatus().equalsIgnoreCase("Active")) {
                isRoleAccessMark = true;

            }

            Student student = studentListWithMark.get(position);
            Log.i("Studentname.." + student.getName(), student.isStudentResultChanged() + "");
            holder.mView.setId(student.getId());
            holder.studentName.setText(student.getName());
            holder.saveStatus.setText("");
            if (student.getSaveStatus().equalsIgnoreCase(SAVED)) {
                holder.saveStatus.setText(student.getSaveStatus());
                holder.saveStatus.setTextColor(getResources().getColor(R.color.greenText));
            } else if (student.getSaveStatus().equalsIgnoreCase(ERROR_OCCURED)) {
                holder.saveStatus.setText(ERROR_OCCURED);
                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else if (student.getSaveStatus().equalsIgnoreCase(MAX_MARK_ERROR)) {
                if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest)
                    holder.saveStatus.setText(TE_MAX_MARK_ERROR);
                else
                    holder.saveStatus.setText(MAX_MARK_ERROR);
                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else if (student.getSaveStatus().equalsIgnoreCase(CE_MAX_MARK_ERROR)) {
                holder.saveStatus.setText(CE_MAX_MARK_ERROR);
                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            // The watchers are removed before setText, so filling a recycled row with this
            // student's marks does not run the previous student's watcher or flag a change.
            holder.mEditText.removeTextChangedListener(holder.markWatcher);
            holder.ceEditText.removeTextChangedListener(holder.ceMarkWatcher);
            holder.mEditText.setText(student.getMark());
            holder.ceEditText.setText(student.getCeMark());

            // Class-test rows are always editable. Regular rows lock when published or not
            // accessible to this role, which also hides the status selector.
            if (forClassTest) {
                holder.mEditText.setEnabled(true);
                holder.ceEditText.setEnabled(true);
                studentRecyclerView.setEnabled(true);
            } else if (!forClassTest && (evaluationActivitySubject.getStatus().equals("Published") || !isRoleAccessMark)) {
                holder.statusSelector.setVisibility(View.GONE);
                holder.mEditText.setEnabled(false);
                holder.ceEditText.setEnabled(false);
                studentRecyclerView.setEnabled(false);
            } else {
                holder.mEditText.setEnabled(true);
                holder.ceEditText.setEnabled(true);
                studentRecyclerView.setEnabled(true);
            }

            if (forClassTest) {
                publishExam.setVisibility(View.GONE);
                publishBtn.setVisibility(View.GONE);
                mitem.setVisible(false);
            }

            /** to hide the keyboard when we scroll the recycler view**/
            studentRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.mEditText.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(holder.ceEditText.getWindowToken(), 0);
                    return false;
                }
            });

            if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                if (!hasCE) {
                    holder.ceEditText.setVisibility(View.GONE);
                    holder.ceStatusSelector.setVisibility(View.GONE);
                    ceMaxMarkSection.setText("");
                } else {
                    holder.ceEditText.setVisibility(View.VISIBLE);
                    ceMaxMarkSection.setVisibility(View.VISIBLE);
                    holder.statusSelector.setVisibility(View.GONE);
                    abMaxMarkSection.setVisibility(View.GONE);
                    ceMaxMarkSection.setText("CE Max:" + String.valueOf(ceMaxMark));
                }

                if (!hasTE) {
                    holder.mEditText.setVisibility(View.GONE);
                    teMaxMarkSection.setVisibility(View.GONE);
                } else {
                    holder.mEditText.setHint("TE");
                    holder.mEditText.setVisibility(View.VISIBLE);
                    teMaxMarkSection.setVisibility(View.VISIBLE);
                    holder.statusSelector.setVisibility(View.VISIBLE);
                    abMaxMarkSection.setVisibility(View.VISIBLE);
                    teMaxMarkSection.setText("TE Max:" + String.valueOf(teMaxMark));
                }
                maxMarkSection.setText("Max Mark:" + String.valueOf(totalMaxMark));
            } else {
                maxMarkSection.setText("Max Mark:" + String.valueOf(evaluationActivitySubject.getMaxMark()));
                holder.ceEditText.setVisibility(View.GONE);
                holder.ceStatusSelector.setVisibility(View.GONE);
                holder.mEditText.setVisibility(View.VISIBLE);
                examCeCardLayout.setVisibility(View.GONE);
            }

            // With both parts on, the keyboard's action key moves to the next field, so TE and CE
            // can be typed in turn.
            if (hasCE && hasTE) {
                holder.mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                holder.ceEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            }

            if (holder.mEditText.getVisibility() == View.VISIBLE) {
                holder.mEditText.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter validates the TE mark. "AB" and "NA" are skipped. A valid mark is
                        // stored through Float, so typing "45" stores "45.0". A mark above the
                        // maximum only shows the error.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                            if(!holder.mEditText.getText().toString().equalsIgnoreCase("AB") &&
                                    !holder.mEditText.getText().toString().equalsIgnoreCase("NA")) {
                                float enteredMarked = convertMarkTtoFlaot(holder.mEditText.getText().toString());
                                if (enteredMarked > evaluationActivitySubject.getMaxMark()) {
                                    if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                                        holder.saveStatus.setText(TE_MAX_MARK_ERROR);
                                    } else {
                                        holder.saveStatus.setText(MAX_MARK_ERROR);
                                    }
                                    holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    holder.saveStatus.setText("");
                                    student.setMark(String.valueOf(enteredMarked));
                                }
                            }
                        }
                        return false;
                    }
                });


                holder.mEditText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            student.setFocused(true);
                            // On the last row, Next closes the keyboard and consumes the action;
                            // the last row is found by comparing student ids.
                            holder.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                        if (studentListWithMark.get(position).getId() == studentListWithMark.get(getItemCount() - 1).getId()) {
                                            InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(holder.mEditText.getWindowToken(), 0);
                                            return true;
                                        } else {
                                            return false;
                                        }

                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });


                holder.mEditText.addTextChangedListener(holder.markWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Only a field that has had focus marks the result as changed. Text set
                        // programmatically also fires this watcher, and without this check such
                        // rows would count as edited.
                        if (student.isFocused()) {
                            student.setStudentResultChanged(true);
                        }

                        // The watcher keeps typed text as the mark even when it is above the
                        // maximum and shows the error; saving rejects it later. "AB" and "NA" are
                        // left to the status menu.
                        if(!holder.mEditText.getText().toString().equalsIgnoreCase("AB") &&
                                !holder.mEditText.getText().toString().equalsIgnoreCase("NA")) {
                            if (convertMarkTtoFlaot(holder.mEditText.getText().toString()) > evaluationActivitySubject.getMaxMark()) {
                                if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                                    holder.saveStatus.setText(TE_MAX_MARK_ERROR);
                                } else {
                                    holder.saveStatus.setText(MAX_MARK_ERROR);
                                }

                                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.saveStatus.setText("");

                            }
                            student.setMark(holder.mEditText.getText().toString());
                        }



                    }
                });
            }


            if (holder.ceEditText.getVisibility() == View.VISIBLE) {
                holder.ceEditText.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // CE has no absent value; only "NA" skips validation.
                            if(!holder.ceEditText.getText().toString().equalsIgnoreCase("NA")) {
                                float enteredCeMark = convertMarkTtoFlaot(holder.ceEditText.getText().toString());
                                if (enteredCeMark > evaluationActivitySubject.getCeMaxMark()) {
                                    holder.saveStatus.setText(CE_MAX_MARK_ERROR);
                                    holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    holder.saveStatus.setText("");

                                    student.setCeMark(String.valueOf(enteredCeMark));
                                }
                            }
                        }
                        return false;
                    }
                });


                holder.ceEditText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            student.setFocused(true);
                            holder.ceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                        if (studentListWithMark.get(position).getId() == studentListWithMark.get(getItemCount() - 1).getId() && !hasTE) {
                                            InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(holder.ceEditText.getWindowToken(), 0);
                                            return true;
                                        } else {
                                            return false;
                                        }

                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });

                holder.ceEditText.addTextChangedListener(holder.ceMarkWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Stores CE text on every change and flags a change only when the field
                        // has had focus.
                        if(!holder.ceEditText.getText().toString().equalsIgnoreCase("NA")) {
                            if (convertMarkTtoFlaot(holder.ceEditText.getText().toString()) > evaluationActivitySubject.getCeMaxMark()) {
                                holder.saveStatus.setText(CE_MAX_MARK_ERROR);
                                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.saveStatus.setText("");
                            }
                            student.setCeMark(holder.ceEditText.getText().toString());
                        }
                        if (student.isFocused()) {
                            student.setStudentResultChanged(true);
                        }

                    }
                });
            }


            holder.ceStatusSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu menu = new PopupMenu(MarkEntryActivity.this, view);
                    menu.getMenuInflater().inflate(R.menu.mark_entry_status_selection_menu, menu.getMenu());
                    // The CE menu hides the item with id one. Only the item titled "NA" changes
                    // the mark, though any pick flags the row as changed.
                    menu.getMenu().findItem(R.id.one).setVisible(false);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuitem) {
                            if (menuitem.getTitle().equals("NA")) {
                                holder.ceEditText.setText("NA");
                                student.setCeMark("NA");
                            }
                            student.setStudentResultChanged(true);

                            return true;
                        }
                    });
                    menu.show();
                }
            });

            holder.statusSelector.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    final PopupMenu menu = new PopupMenu(MarkEntryActivity.this, v);
                    menu.getMenuInflater().inflate(R.menu.mark_entry_status_selection_menu, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuitem) {
                            // The TE menu maps "Absent" to "AB" and every other item to "NA",
                            // writing both the field and the student, and flags the row as
                            // changed.
                            if (menuitem.getTitle().equals("Absent")) {
                                holder.mEditText.setText("AB");
                                student.setMark("AB");
                            } else {
                                holder.mEditText.setText("NA");
                                student.setMark("NA");
                            }
                            student.setStudentResultChanged(true);
                            return true;
                        }
                    });
                    menu.show();
                }
            });

            // The status text shown on the row is written back to the student, so a later bind or
            // save sees the same message.
            student.setSaveStatus(holder.saveStatus.getText().toString());
        }

        @Override
        public int getItemCount() {
            return studentListWithMark.size();
        }

		/**
		 * Sends marks only for students flagged as changed. Each changed student gets index keys
		 * from propertyIndex, which advances once per changed student. Any mark above its maximum
		 * sets an error status. Any row with an error empties the whole request. An empty request
		 * ends with the publish prompt, an error dialog or a "No changes made" toast. A success
		 * merges the returned marks and clears the flags.
		 */
		void saveAllStudentsMark(boolean isforPublish) {
			progressDialog.DialogShow();
			Map<String, String> map = new HashMap<>();
			int propertyIndex = 0;
			for (int i = 0; i < studentList.size(); i++) {
				if (studentList.get(i).isStudentResultChanged) {
					if (hasCE && hasTE && !studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB")) {
						// When both parts are on and both marks are above their maximums, the TE
						// error is recorded first and the row is skipped.
						if ((convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark() &&
								convertMarkTtoFlaot(studentList.get(i).getCeMark()) > evaluationActivitySubject.getCeMaxMark() && !studentList.get(i).getCeMark().equalsIgnoreCase("NA")) {

							if (!studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB") && (convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark()) {
								if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false)) {
									if (!forClassTest) {
										studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
										continue;
									}
								}
								studentList.get(i).setSaveStatus(MAX_MARK_ERROR);
								continue;
							}
							if (!studentList.get(i).getCeMark().equalsIgnoreCase("NA") && (convertMarkTtoFlaot(studentList.get(i).getCeMark())) > evaluationActivitySubject.getCeMaxMark()) {
								studentList.get(i).setSaveStatus(CE_MAX_MARK_ERROR);
								continue;
							}
							if (!studentList.get(i).getMark().equalsIgnoreCase("NA") && (convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark()) {
								studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
							}
							continue;
						}
					}
					// A TE mark above the maximum is rejected in every mode; "AB" is not checked
					// here, but it converts to 0, so it passes.
					if (!studentList.get(i).getMark().equalsIgnoreCase("NA")
							&& (convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark()) {
						studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
						continue;
					}

					if (hasCE && !hasTE &&
							convertMarkTtoFlaot(studentList.get(i).getCeMark()) > evaluationActivitySubject.getCeMaxMark() && !studentList.get(i).getCeMark().equalsIgnoreCase("NA")) {
						studentList.get(i).setSaveStatus(CE_MAX_MARK_ERROR);
						continue;
					}
					if (!hasCE && hasTE && !studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB")
							&& convertMarkTtoFlaot(studentList.get(i).getMark()) > evaluationActivitySubject.getMaxMark()) {
						if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest){
							studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
							continue;
						}
						studentList.get(i).setSaveStatus(MAX_MARK_ERROR);
						continue;
					}

					if (hasTE && !studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB") && convertMarkTtoFlaot(studentList.get(i).getMark()) > evaluationActivitySubject.getMaxMark()) {
						if(userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest){
							studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
						} else {
							studentList.get(i).setSaveStatus(MAX_MARK_ERROR);
						}

					} else {
						// A valid TE mark clears the row's status and adds its mark under the
						// student's index.
						if (hasTE) {
							studentList.get(i).setSaveStatus("");
							map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][mark]", studentList.get(i).getMark());
						}

					}

					// The CE mark is checked after TE, so a CE error replaces a TE status set just
					// above.
					if (hasCE && convertMarkTtoFlaot(studentList.get(i).getCeMark()) > evaluationActivitySubject.getCeMaxMark()) {
						studentList.get(i).setSaveStatus(CE_MAX_MARK_ERROR);
					} else {
						if (hasCE) {
							studentList.get(i).setSaveStatus("");
							map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][ceMark]", studentList.get(i).getCeMark());
						}

					}

					if (studentList.get(i).getSaveStatus() == "") {
						// The subject, student, class and editor ids go under the same index as
						// that student's marks.
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][evaluationActivitySubjectId]", String.valueOf(evaluationActivitySubject.getId()));
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][studentId]", String.valueOf(studentList.get(i).getId()));
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][schoolClassId]", String.valueOf(classId));
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][lastUpdatedById]", String.valueOf(userRoleId));
					}

				    propertyIndex = propertyIndex + 1;
				}
			}


			// any invalid mark blocks the whole save
			for(int i = 0; i < studentList.size(); i++){
				if(studentList.get(i).getSaveStatus() != ""){
					map.clear();
				}
			}

			// Nothing to send: a publish request still reaches the publish prompt; a plain save
			// reports invalid marks or no changes.
			if (map.isEmpty()) {
				progressDialog.DialogHide();
				boolean exist = false;
				String studentname = "";
				for (int i = 0; i < studentList.size(); i++) {
					if (studentList.get(i).getSaveStatus() != "") {
						exist = true;
						studentname = studentList.get(i).getName();
						break;
					}
				}
				if (isforPublish) {
					showAlertDialog(true, true);
				} else {
					if (exist) {
						showAlertDialog("One or more marks entered are invalid");
					} else {
						Toast toast = Toast.makeText(MarkEntryActivity.this, "No changes made to be saved.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				return;
			}

			ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
				@Override
				public void onResponse(String response) {
					isForcedDraft = false;
					JSONUtil jsonUtil = new JSONUtil();
					// Returned marks are matched to studentList by student id. A null mark or CE
					// mark in the reply leaves the local value.
					ArrayList<Student> tmpStudentList = jsonUtil.getStudentListFromMarkEntryResponse(response);
					if (tmpStudentList.size() > 0) {
						for (int i = 0; i < studentList.size(); i++) {
							studentList.get(i).setStudentResultChanged(false);
							studentList.get(i).setFocused(false);
							for (int j = 0; j < tmpStudentList.size(); j++) {
								if (tmpStudentList.get(j).getId() == studentList.get(i).getId()) {
									if(tmpStudentList.get(j).getMark() != null) {
										studentList.get(i).setMark(tmpStudentList.get(j).getMark());
									}
									if(tmpStudentList.get(j).getCeMark() != null) {
										studentList.get(i).setCeMark(tmpStudentList.get(j).getCeMark());
									}
									studentList.get(i).setStudentResultChanged(false);
									studentList.get(i).setFocused(false);
								}
							}
							Log.i(studentList.get(i).getName(), studentList.get(i).isStudentResultChanged() + "");
						}
						notifyDataSetChanged();
						// A save meant for publishing opens the publish or submit prompt; any
						// other save shows a snackbar.
						if (!forClassTest && isforPublish && isMarkEntryPublishButtonEnabled) {
							showAlertDialog(true, true);
						} else {
							progressDialog.DialogShow();
							showSnackbarMessage("Marks Saved Successfully");
							progressDialog.DialogHide();
						}
					} else {
						progressDialog.DialogHide();
					}

				}

				@Override
				public void onErrorResponse(VolleyError error) {
					FirebaseCrash.log("CrashFromMarkEntryAdapter_" + error.getMessage());
					// The error dialog's retry repeats the publish path or the plain save,
					// matching what failed.
					if (!forClassTest && isforPublish && isMarkEntryPublishButtonEnabled) {
						showSaveErrorDialog(false);
					} else {
						progressDialog.DialogShow();
						showSaveErrorDialog(true);
					}
					progressDialog.DialogHide();
					progressDialog.DialogHide();
				}
			};
			ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
			parentEyeDataProvider.doPostRequest(MarkEntryActivity.this, "https://app.markbook.example/index.php/schoolApi/studentAcademicEvaluationV1", map);
			Log.i("url", "https://app.markbook.example/index.php/schoolApi/studentAcademicEvaluationV1");

		}

		@Override
		public int getItemViewType(int position) {
			// Each position gets its own view type, so RecyclerView only reuses a row holder for
			// the same position.
			return position;
		}

		@Override
		public Filter getFilter() {
			// Matches names containing the query, case-insensitively. "an" matches any name with
			// those two letters in a row. An empty query returns the full original list.
			return new Filter() {
				@Override
				protected void publishResults(CharSequence constraint,
											  FilterResults results) {
					studentListWithMark = (ArrayList<Student>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();

					ArrayList<Student> FilteredArrList = new ArrayList<>();

					// mOriginalValues is set by the constructor, so this copy is made only when
					// the adapter was built with null.
					if (mOriginalValues == null) {
						mOriginalValues = new ArrayList<>(studentListWithMark);
					}

					if (constraint == null || constraint.length() == 0) {
						results.count = mOriginalValues.size();
						results.values = mOriginalValues;
					} else {
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < mOriginalValues.size(); i++) {
							String data = mOriginalValues.get(i).getName();
							if (data.toLowerCase().contains(constraint.toString())) {
								FilteredArrList.add(mOriginalValues.get(i));
							}
						}
						// set the Filtered result to return
						results.count = FilteredArrList.size();
						results.values = FilteredArrList;
					}
					return results;
				}
			};
		}

		/**
		 * Holds a row's views and its current TE and CE watchers, so the next bind can remove them
		 * before it changes the text.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			private final EditText mEditText;
			private final EditText ceEditText;
			TextView studentName;
			private final ImageView statusSelector;
			private final ImageView ceStatusSelector;
			private final TextView saveStatus;
			public Student student;
			private TextWatcher markWatcher;
			private TextWatcher ceMarkWatcher;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				mEditText = (EditText) mView.findViewById(R.id.student_mark_mark_entry);
				ceEditText = (EditText) mView.findViewById(R.id.student_ce_mark_mark_entry);
				studentName = (TextView) mView.findViewById(R.id.student_name_mark_entry);
				statusSelector = (ImageView) mView.findViewById(R.id.mark_entry_status_selector);
				ceStatusSelector = (ImageView) mView.findViewById(R.id.ce_mark_entry_status_selector);
				saveStatus = (TextView) mView.findViewById(R.id.mark_entry_saving_message);
				saveStatus.setText("");
			}
		}
    }

    /**
     * Shows a save or publish error, chosen by isSave. Try again repeats the action by pressing
     * the save button or the bottom publish button. Help opens the dialer with the support number
     * stored in preferences.
     */
    public void showSaveErrorDialog(boolean isSave) {

        hasShownError = true;
        final String supportNumber = userPreferences.getString(ParentEyeConstant.SUPPORT_NUMBER, "");
        String message = isSave ? getResources().getString(R.string.mark_save_error_dialog_message) : getResources().getString(R.string.mark_publish_error_dialog_message);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_error);
        final TextView titleTV = dialog.findViewById(R.id.dialog_info);
        final TextView messageTV = dialog.findViewById(R.id.dialog_message);
        final TextView okCallBackBtn = dialog.findViewById(R.id.dialog_try_again);
        final TextView cancelBtn = dialog.findViewById(R.id.dialog_cancel);
        final View help = dialog.findViewById(R.id.call_support);
        dialog.setTitle(getResources().getString(R.string.mark_save_error_dialog_title));
        messageTV.setText(message);
        titleTV.setText(R.string.mark_save_error_dialog_title);
        dialog.show();


        okCallBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isSave) {
                    hasShownError = true;
                    save.performClick();
                } else {
                    hasShownError = false;
                    publishBtn.performClick();
                }

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportNumber));
                startActivity(intent);
            }
        });

    }
}
