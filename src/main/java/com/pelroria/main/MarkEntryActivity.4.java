package com.pelroria.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Exam;
import com.pelroria.entity.Subject;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import java.util.ArrayList;

public class MarkEntryActivity extends ParentEyeMainActivity {
    private Bundle bundle;
    private EditText ceMaxMarkEditField;
    private CheckBox ceMaxMarkcheckbox;
    private Button confiremSwitchExmBtn;
    private String employeeType;
    private EvaluationActivitySubject evaluationActivitySubject;
    private Spinner examSelectionSpinner;
    private ArrayList<Exam> examsList;
    private FirebaseAnalytics firebaseAnalytics;
    private SharedPreferences helperScreenPrefrence;
    private boolean isEnableExamCreation;
    private boolean isExamFreezed;
    private boolean isMarkEntryPublishButtonEnabled;
    private EditText maxMarkEditField;
    private ParentEyeProgressDialog progressDialog;
    private Button publish;
    private Button publishBtn;
    private TextView publishExam;
    private Button removeDraftOwnBtn;
    private RecyclerView studentRecyclerView;
    private ArrayList<Subject> subjectList;
    private Spinner subjectSelectionSpinner;
    private TextView switchErrotTextField;
    private EditText teMaxMarkEditField;
    private CheckBox teMaxMarkcheckbox;
    private SharedPreferences userPreferences;
    private int userRoleId;
    private Boolean isForcedDraft;
    private String submitBtnText;
    private boolean performClickOnOkBtn;
    private boolean hasCE;
    private boolean hasTE;
    private boolean forClassTest;

    /**
     * Loads the evaluation subject for the exam, subject and class chosen in the spinners, then
     * sets up the max mark fields, the confirm button and the publish controls. It goes by the
     * subject's status, its draft owner and the CE/TE settings. The spinner positions index
     * straight into examsList and subjectList, so both lists must match the spinner contents.
     */
    private void getExamWithStudentsMark(final int classId){
        try {
            // isForcedDraft is cleared for every request. It becomes true only when OK is pressed
            // on a subject in "Edit" status.
            isForcedDraft = false;
            Exam exam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
            final Subject subject = subjectList.get(subjectSelectionSpinner.getSelectedItemPosition());
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(final String response) {
                    // The confirm-button helper appears when its flag has never been stored or is
                    // stored as false.
                    helperScreenPrefrence=getSharedPreferences("helper_screen_preference",0);
                    if(helperScreenPrefrence.contains("is_shown_mark_entry_confirmbtn_helper")==true){
                        if(!helperScreenPrefrence.getBoolean("is_shown_mark_entry_confirmbtn_helper",false)){
                            showHelperScreenForConfirmBtn();
                        }
                    }else{
                        showHelperScreenForConfirmBtn();
                    }
                    // whether the current user may edit the selected exam subject
                    boolean isEnableForSelectedSubject = false;
                    // No evaluation subject exists yet, so the screen switches to "Add Exam" mode.
                    // The fields are cleared so values from the previously loaded subject do not
                    // carry over. CE and TE fields open only for the parts this subject has.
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
                                // The principal, manager, coordinator and school administrator
                                // types log under the TP_ event name; every other employee type
                                // uses T_.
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
                        // Lets the publish logic below treat the new exam as editable by this
                        // user.
                        isEnableForSelectedSubject = true;
                    } else {
                        switchErrotTextField.setVisibility(View.GONE);
                        switchErrotTextField.setText("");
                        confiremSwitchExmBtn.setText("OK");
                        progressDialog.DialogHide();
                        JSONUtil jsonUtil = new JSONUtil();
                        evaluationActivitySubject = jsonUtil.getEvaluationActivitySubjectFromStudentList(response);
                        // A subject is editable in four cases: a draft owned by this user, status
                        // "edit", or any status other than "draft" and "Active". So "Active" and
                        // another user's draft stay read-only. "Published" also passes this test,
                        // so the next check must lock it separately.
                        if((evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")&&evaluationActivitySubject.getDraftOwnerId()==userRoleId)||(evaluationActivitySubject.getStatus().equalsIgnoreCase("edit"))||(!evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")&&!evaluationActivitySubject.getStatus().equalsIgnoreCase("Active"))){
                            isEnableForSelectedSubject = true;
                        }
                        // "Published" is matched case-sensitively here and at the later status
                        // checks, while draft, edit and Active ignore case. A status of
                        // "published" in lower case would therefore not lock the fields here.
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
                        // This is the default OK action, which builds the student list from this
                        // same response. The plain-entry branch may replace it at 265.
                        confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progressDialog.DialogShow();
                                setStudentsWithMarkToRecylerView(response,false);
                            }
                        });
                        // The continuous evaluation branches split on which of CE and TE the
                        // subject has. They never apply to class tests. Each one hides the student
                        // list. Marks are fetched directly when both max fields end up locked;
                        // otherwise updateExam is called so the max marks can be set first.
                        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest && hasTE && hasCE) {
                            studentRecyclerView.setVisibility(View.GONE);
                            // Once TE marks are entered, the TE max mark is frozen at its stored
                            // value.
                            if (evaluationActivitySubject.isMarkEntered())
                            {
                                teMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                                teMaxMarkEditField.setEnabled(false);
                            } else {
                                // A stored max mark of zero counts as not set, so the field is
                                // left blank for entry.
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
                            // With both fields locked there is nothing to update, so student marks
                            // are loaded right away.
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
                            // Plain max mark entry is used outside continuous evaluation or for
                            // class tests. The single max mark field opens only when no marks are
                            // entered, the subject is editable and not "Published". A zero max
                            // mark shows the prompt.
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
                                // The listener set at 137 is replaced here. Opening an "Edit"
                                // subject through OK first moves its ownership back to "Draft" and
                                // sets isForcedDraft for that load.
                                studentMarkEntryOKBtn(false);
                                confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        progressDialog.DialogShow();
                                        if(evaluationActivitySubject.getStatus().equalsIgnoreCase("Edit")){
                                            isForcedDraft = true;
                                            changeOwnershipStatus("Draft",false);
                                        }
                                        setStudentsWithMarkToRecylerView(response,false);

                                    }
                                });
                                // A queued OK click fires once. The flag is cleared before
                                // performClick, so a reload triggered by the click does not repeat
                                // it.
                                if(performClickOnOkBtn){
                                    progressDialog.DialogShow();
                                    performClickOnOkBtn = false;
                                    confiremSwitchExmBtn.performClick();
                                }
                            }
                        }
                        // This runs after every branch, so it overrides any field enabled above.
                        // The checkboxes are disabled only here. It sits inside the
                        // existing-subject branch, so it never applies to the "Add Exam" state.
                        if(!isEnableExamCreation||isExamFreezed){
                            teMaxMarkEditField.setEnabled(false);
                            ceMaxMarkEditField.setEnabled(false);
                            teMaxMarkcheckbox.setEnabled(false);
                            ceMaxMarkcheckbox.setEnabled(false);
                            maxMarkEditField.setEnabled(false);
                        }
                    }

                    // The publish area is shown only when the confirm button reads "OK" and the
                    // subject is not "Published". It is never shown for class tests, and only when
                    // the publish button setting is on. In the "Add Exam" state the button text
                    // fails the first test, so the publish controls are hidden.
                    if (confiremSwitchExmBtn.getText().equals("OK") && !evaluationActivitySubject.getStatus().equals("Published") && !forClassTest && isMarkEntryPublishButtonEnabled) {
                        publishExam.setVisibility(View.VISIBLE);
                        publish.setText("Publish");
                        publishBtn.setText("Publish");
                        // Of the editable, non-edit subjects, only a draft keeps the publish
                        // button and message visible. Every other status hides them.
                        if (isEnableForSelectedSubject && !evaluationActivitySubject.getStatus().equalsIgnoreCase("edit")) {
                            publishBtn.setVisibility(View.VISIBLE);
                            if(evaluationActivitySubject.getStatus().equalsIgnoreCase("edit")||evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")){

                            }else{
                                publishBtn.setVisibility(View.GONE);
                                publishExam.setVisibility(View.GONE);
                            }
                            // The configured submit text replaces the "Publish" label set just
                            // above.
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
                            publishBtn.setVisibility(View.VISIBLE);
                            publishExam.setText(evaluationActivitySubject.getDraftStatusMessage());

                        }
                        ceMaxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                        maxMarkEditField.setText(String.valueOf(evaluationActivitySubject.getMaxMark()));
                        // Under continuous evaluation, a subject with neither CE nor TE never
                        // shows publish controls, whatever its status.
                        if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !hasTE && !hasCE) {
                            publishExam.setVisibility(View.GONE);
                            publishBtn.setVisibility(View.GONE);
                        }
                    } else {
                        publishExam.setVisibility(View.GONE);
                        publishBtn.setVisibility(View.GONE);
                        // Only a published subject shows a status message once the publish area is
                        // hidden. This check ignores case.
                        if((evaluationActivitySubject.getStatus().equalsIgnoreCase("published"))){
                            publishExam.setVisibility(View.VISIBLE);
                            publishExam.setText(evaluationActivitySubject.getDraftStatusMessage());
                        }

                    }
                    try {
                        // The listener is rebound on every response, so it always builds the list
                        // from the latest response before passing on to the publish button's own
                        // handler.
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
                }
            };
            // Path segments, in order: school class id, exam id as the evaluation activity id, and
            // subject id.
            String requestUrl = "https://app.school-portal.example/index.php/schoolApi/studentEvaluationSubjectList/schoolClassId/"+classId+"/evaluationActivityId/"+exam.getId()+"/subjectId/"+subject.getId();
            ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            dataProvider.doGetRequest(getApplicationContext(),requestUrl);

            Log.i("refuestUrl",requestUrl);
        }catch (Exception e){
            FirebaseCrash.log("Exception while fetching exam and subject from spinners on mark entry_"+e.getMessage());
        }
    }

}
