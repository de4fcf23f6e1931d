package com.pelroria.main;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Exam;
import com.pelroria.entity.Student;
import com.pelroria.entity.Subject;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering and publishing marks, either for an exam subject picked from the two
 * spinners or for a class test created here. All requests go through ParentEyeDataProvider, and
 * each response updates the state held in these fields.
 */
public class MarkEntryActivity extends ParentEyeMainActivity {
    private ArrayList<Student> studentList;

    private RecyclerView studentRecyclerView;

    private int userRoleId;

    private int classId;
    private EditText examNameFiled;
    private EditText maxMarkEditField;

    private ArrayList<Exam> examsList;
    private ArrayList<Subject> subjectList;
    private TextView switchErrotTextField;
    private SharedPreferences userPreferences;

    private boolean forClassTest;
    private Spinner examSelectionSpinner;
    private Spinner subjectSelectionSpinner;
    private EvaluationActivitySubject evaluationActivitySubject;

    private EditText ceMaxMarkEditField;
    private EditText teMaxMarkEditField;

    private boolean hasCE;
    private boolean hasTE;
    private String submitBtnText;
    private String employeeType;
    private FirebaseAnalytics firebaseAnalytics;
    private Bundle bundle;
    private CommonMarkEntryAdapter commonmarkEntryAdapter;

    private Button publish;

    private int positionForClassTest;
    /**
     * Id the server returned for the last class test created. If that response cannot be parsed,
     * it keeps its previous value.
     */
    private int createdClassTestId;
    /**
     * Set to true once an update has also forced the subject back to Draft status.
     */
    private Boolean isForcedDraft;
    private Button confiremSwitchExmBtn;

    private ParentEyeProgressDialog progressDialog;

    /**
     * Written only by checkIsTextFieldEmpty, which resets it to false before checking, so it
     * reflects the latest check.
     */
    private boolean showError;

    /**
     * this method is used to add an evaluation subject as DRAFT
     */
    //creating evaluation subjects
    private void createNewEvalautionSubject(final boolean isClassTestCreation) {
        // This must run first because it sets showError and the error text that the branch below
        // depends on.
        checkIsTextFieldEmpty(isClassTestCreation);
        if (!showError) {
            progressDialog.DialogShow();
            HashMap<String, String> params = new HashMap<String, String>();

            // Separate CE and TE max marks are sent only when continuous evaluation is enabled and
            // the screen is not in class test mode. A component whose field is empty or which is
            // not enabled is left out of the request.
            if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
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
                // Without continuous evaluation, a single max mark is sent and CE is marked as
                // disabled.
                params.put("EvaluationActivitySubject[ceEnabled]", "0");
            }

            //http parameters added by school class
            params.put("EvaluationActivitySubject[schoolClassId]", String.valueOf(classId));
            //http parameters added by user role id
            params.put("EvaluationActivitySubject[addedById]", String.valueOf(userRoleId));
            //http parameters for mark entry
            params.put("EvaluationActivitySubject[forMarkEntry]", "1");

            // A class test has no exam or subject from the spinners; it is named from the text
            // field and falls back to "Class Test" when that field is blank.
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
                    // The class test reply must contain an evaluationActivitySubject object with
                    // an integer id. If parsing fails, the stack trace is printed and mark entry
                    // still continues with the old id.
                    if (isClassTestCreation) {
                        try {
                            JSONObject response = new JSONObject(result);
                            JSONObject evaluationActivityObject = response.getJSONObject("evaluationActivitySubject");
                            createdClassTestId = evaluationActivityObject.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("Position", "" + subjectSelectionSpinner.getSelectedItemPosition());
                        // Saves the subject position at the time of creation so class test mark
                        // entry can refer back to it.
                        positionForClassTest = subjectSelectionSpinner.getSelectedItemPosition();
                        markEntryForClasstest(true);
                    } else {
                        evaluationActivitySubject = new JSONUtil().getEvaluationActivitySubjectFromResponse(result);
                        Log.i("Position", "" + subjectSelectionSpinner.getSelectedItemPosition());
                        // Selecting the current position again keeps the spinner where it is after
                        // the new subject is loaded.
                        subjectSelectionSpinner.setSelection(subjectSelectionSpinner.getSelectedItemPosition());
                        // A newly created exam subject starts in Draft status before the student
                        // list is fetched.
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

    private void checkIsTextFieldEmpty(boolean isClassTestCreation) {
        // Reset here so an error from an earlier call cannot block a later request.
        showError = false;

        // The CE/TE checks apply only outside class test creation. Their order matters: when both
        // fields are empty, the combined message wins over the single TE or CE messages.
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
        checkIsTextFieldEmpty(isClassTestUpdation);
        showError = false;
        if (!showError) {
            //http query parameters
            HashMap<String, String> params = new HashMap<String, String>();
            // Clicking the publish button sends "Published". When the button shows the submit
            // label, "Active" is sent together with the user role id.
            String statusText = "Published";
            if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                statusText = "Active";
                //http parameters to get userRoleIds
                params.put("EvaluationActivitySubject[userRoleId]", String.valueOf(userRoleId));
            }
            // A status change sends only the status; max marks are sent only when status is false.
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

            // The id list carries just the one current subject id.
            params.put("EvaluationActivitySubject[evaluationActivitySubjectIdList]", String.valueOf(evaluationActivitySubject.getId()));

            // Any max mark field that is in use must parse as a positive int, or every parameter
            // is dropped. For example, "12.5", "abc" or "0" all convert to 0 and end in the
            // invalid max marks message. This check runs even for status-only updates.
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
                // A forced update adds Draft status, which replaces any status put earlier because
                // the map key is the same.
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
                        // A success message appears only for status changes; plain max mark saves
                        // show no message.
                        if (publish.getText().toString().equalsIgnoreCase(submitBtnText) && status) {

                            showSnackbarMessage("Exam Submitted Successfully");
                        } else if (status) {

                            showSnackbarMessage("Exam Published Successfully");
                        }

                        // After a class test update, the max mark field shows the saved value and
                        // is locked until updateForEvaluationActivitySubject unlocks it again.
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
                        // The save error dialog is skipped for forced-draft updates; the snackbar
                        // shows in both cases.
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
        studentRecyclerView.setVisibility(View.GONE);
        maxMarkEditField.setEnabled(true);
        progressDialog.DialogHide();

        // Setting a listener replaces any earlier one, so the confirm button performs only this
        // update from now on.
        confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.DialogShow();
                // Management roles log a separate analytics event from the one other employees
                // log; the update itself is the same for both.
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
        for (Student student : studentList) {
            if (student.getMark().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // this method will show dialog to prompt user to publish exam or submit from user
    public void showAlertDialog(boolean isPublishOrSubmit, boolean isEnterAllMarks) {

        if (isPublishOrSubmit) {
            String message;
            if (isEnterAllMarks) {
                message = "Mark Saved Successfully";
            } else {
                message = "Error in Saving Mark. Try Again";
            }

            // Duration 0 is Snackbar.LENGTH_LONG. The Exit action leaves the screen through
            // goBack.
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
                // The dialog cannot be dismissed by tapping outside or pressing back, so the user
                // has to choose one of its buttons.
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
                // In submit mode the same dialog is relabelled to ask about submitting instead of
                // publishing.
                if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                    okDialogBtn.setText("SUBMIT");
                    cancelDialogBtn.setText("CANCEL");
                    dialogInfo.setText("Do you want to submit the mark?");
                }
                cancelDialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling still shows the saved message, so the user gets feedback
                        // without publishing.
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
            // Submitting requires a mark for every student; publishing does not check this.
            if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                allMarksEntered = checkIfAllMarksAreEntered();
                message = "Once you submit the exam your draft ownership will be removed and you won't be able to edit the marks";
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_publish);
            dialog.setCanceledOnTouchOutside(false);
            if (allMarksEntered) {
                dialog.show();
            } else {
                // When marks are missing, the confirmation dialog is never shown and this message
                // appears instead. The dialog below is still built but stays hidden.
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
                    if (publish.getText().toString().equalsIgnoreCase(submitBtnText)) {
                        // In submit mode, proceeding saves all student marks through the adapter
                        // rather than sending a status update directly.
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
     * Shows a long snackbar with an Exit action in the screen's colours.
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
     * Message-only dialog: the OK button is hidden, and the cancel button becomes EXIT and just
     * closes the dialog.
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
        // The cast assumes the button sits inside a LinearLayout. The margin values are in pixels,
        // so the offset changes with screen density.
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
}
