package com.pelroria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Student;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MarkEntryActivity extends ParentEyeMainActivity {

    private SharedPreferences userPreferences, helperScreenPrefrence;
    private MenuItem infoItem;
    private Spinner subjectSelectionSpinner, examSelectionSpinner, sortStudentSpinner;
    private RecyclerView studentRecyclerView;
    private LinearLayout switcthExamsSettingbtn;
    private boolean isOnSwitchingPage = false, checkMaxPublish = false, forClassTest;
    private View swtichingLayout, examCardLayout, examCeCardLayout;
    private ArrayList<Student> studentList;
    private Button publish, save, removeDraftOwnBtn, infoSettingButton;
    private MenuItem mitem;
    private boolean isMarkEntryPublishButtonEnabled;

    private boolean showPublish;

    private TextView switchErrotTextField, subjectName, examName, examDate, examTimeNMonth,
            maxMarkSection, classNameField;
    private CommonMarkEntryAdapter commonmarkEntryAdapter;
    private EditText searchStudent;
    private ParentEyeProgressDialog progressDialog;
    private int classId, positionForClassTest, subjectSelectionPosition, examSelectionPosition, createdClassTestId;
    private EvaluationActivitySubject evaluationActivitySubject;
    private String className, employeeType;
    private boolean hasCE, hasTE, hasExtras;
    private Boolean isForcedDraft;
    private FirebaseAnalytics firebaseAnalytics;
    private Bundle bundle;
    private CheckBox ceMaxMarkcheckbox, teMaxMarkcheckbox;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);

        infoItem = actionBarMenu.findItem(R.id.info_actionBar);
        infoItem.setVisible(true);
        infoSettingButton = (Button) MenuItemCompat.getActionView(infoItem);


        infoSettingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help));
        // These sizes are raw pixels, not density-independent units: an 80 by 80 button with 20
        // pixel margins on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, 80);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        infoSettingButton.setLayoutParams(layoutParams);


        mitem = actionBarMenu.findItem(R.id.switch_guardian);
        // The publish item starts hidden, and hideExamCardAndShowSwitchingLayout hides it again on
        // the switching page.
        mitem.setVisible(false);
        publish = (Button) MenuItemCompat.getActionView(mitem);
        if (isMarkEntryPublishButtonEnabled) {
            publish.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            publish.setText("Publish");
            publish.setTextSize(18f);
            publish.setTextColor(getResources().getColor(R.color.colorWhite));

        }
        // The try only covers attaching the listener; exceptions thrown later inside onClick are
        // not caught here.
        try {
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // employeeType must be set before this listener runs. Management roles log
                    // under the TP_ prefix and every other role logs under T_.
                    if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                        firebaseAnalytics.logEvent("TP_markEntry_saveBtnClk", bundle);
                    } else {
                        firebaseAnalytics.logEvent("T_markEntry_saveBtnClk", bundle);
                    }

                    // Publishing is offered only when at least one mark is entered
                    for (int i = 0; i < studentList.size(); i++) {
                        // The flag is reset for each student, so it ends true only when the loop
                        // breaks on a student who has a mark.
                        showPublish = false;
                        // With continuous evaluation on, a CE mark counts only when hasCE is set
                        // and a TE mark only when hasTE is set. Without it, only the plain mark
                        // counts.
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
                    for (int i = 0; i < studentList.size(); i++) {
                        // The hasCE and hasTE guards keep a component that is not in use from
                        // being compared against its maximum.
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
                    // The order matters: valid marks open the confirmation, an over-maximum mark
                    // shows the error, and anything else means nothing was entered.
                    if (showPublish) {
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

                // With the student list visible the help button explains the settings button,
                // otherwise the confirm button.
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
     * Asks before unsaved marks are thrown away. On confirm, a forced draft goes through
     * changeOwnershipStatus("Edit", true), and anything else returns to the switching layout.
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
                // isForcedDraft is a Boolean and is unboxed here, so it must be assigned before
                // this dialog can be confirmed.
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
     * Asks before leaving the screen. Confirming calls goBack.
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
     * Shows the exam card for the current evaluationActivitySubject and wires the settings button
     * that leads back to the switching layout.
     */
    private void hideSwitchingLayoutAndShowExamCard(boolean isForClassTest) {
        switcthExamsSettingbtn.setVisibility(View.VISIBLE);
        swtichingLayout.setVisibility(View.GONE);
        examCardLayout.setVisibility(View.VISIBLE);
        examCeCardLayout.setVisibility(View.VISIBLE);

        // The exam date is expected as yyyy-MM-dd. It is shown split into the day of month and an
        // abbreviated month with the year.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(evaluationActivitySubject.getDate());
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        // If parsing fails, date stays null and both date fields are made invisible while keeping
        // their space in the layout.
        if (date != null) {
            examDate.setText(DateFormat.format("dd", date));
            examTimeNMonth.setText(DateFormat.format("MMM-yyyy", date));
        } else {
            examDate.setVisibility(View.INVISIBLE);
            examTimeNMonth.setVisibility(View.INVISIBLE);
        }
        classNameField.setText("Class : " + className);

        // Class tests have no CE component, so hasCE is cleared and the publish checks ignore CE
        // marks.
        if (isForClassTest) {
            hasCE = false;
            // With extras, the subject name comes from evaluationActivitySubject and the exam is
            // labelled Class Test. Otherwise the subject comes from the spinner and the exam label
            // uses the subject name.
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

        // Screens opened with extras cannot switch exams, so the settings button is hidden and no
        // helper is shown.
        if (hasExtras) {
            switcthExamsSettingbtn.setVisibility(View.GONE);
        } else {
            helperScreenPrefrence = getSharedPreferences("helper_screen_preference", Context.MODE_PRIVATE);
            // The helper appears when the flag is missing or false.
            // showHelperScreenForSettingButton stores true, so it appears once.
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
                    // The progress dialog is hidden on both branches below before any dialog or
                    // reload starts.
                    progressDialog.DialogShow();
                    for (int i = 0; i < studentList.size(); i++) {
                        Log.d(studentList.get(i).getName(), "" + studentList.get(i).isStudentResultChanged());
                        // Any student whose result changed means there are unsaved marks, so the
                        // user is asked before they are discarded.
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
     * Shows the settings helper popup near the settings button, with text that depends on whether
     * publishing is enabled.
     */
    private void showHelperScreenForSettingButton() {
        helperScreenPrefrence = getSharedPreferences("helper_screen_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = helperScreenPrefrence.edit();
        // The flag is stored before the popup is shown, so the helper counts as seen however the
        // popup is closed.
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
        // The window animation is set before show so that it applies when the popup appears.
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
     * Returns to the exam and subject selection and reloads data for the current selection.
     */
    private void hideExamCardAndShowSwitchingLayout() {
        progressDialog.DialogShow();
        isOnSwitchingPage = true;
        switchErrotTextField.setText("");
        // With continuous evaluation on, hasCE and hasTE follow the checkboxes; otherwise they
        // keep their values.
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
        // The spinner positions are captured before the reload and set again afterwards, so the
        // same exam and subject stay selected.
        examSelectionPosition = examSelectionSpinner.getSelectedItemPosition();
        Log.i("subjPosition", "" + subjectSelectionSpinner.getSelectedItemPosition());
        // This clears any class test created earlier so that the reload starts without one.
        createdClassTestId = 0;
        if (!forClassTest) {
            subjectSelectionPosition = subjectSelectionSpinner.getSelectedItemPosition();
            examSelectionSpinner.setSelection(examSelectionPosition);
            subjectSelectionSpinner.setSelection(subjectSelectionPosition);
            getExamWithStudentsMark(classId);
        } else {
            // For class tests, only the subject spinner position is kept, and it is stored in
            // positionForClassTest.
            positionForClassTest = subjectSelectionSpinner.getSelectedItemPosition();
            markEntryForClasstest(false);
        }
    }


    /**
     * Filters the student list as the search text changes.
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
                // The adapter is detached and attached again so that the recycler rebinds every
                // row after filtering.
                studentRecyclerView.setAdapter(null);
                studentRecyclerView.setAdapter(commonmarkEntryAdapter);
                commonmarkEntryAdapter.notifyDataSetChanged();
            }
        });
    }


}
