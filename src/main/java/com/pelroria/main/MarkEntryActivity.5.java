package com.pelroria.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import java.util.ArrayList;

/**
 * Activity class that will show the marks of the students associated with a subject for a particular exam and will allow
 * to enter or edit the marks for a class/exam/subject.
 */
public class MarkEntryActivity extends ParentEyeMainActivity {

  private ArrayList<Student> studentList;

  private RecyclerView studentRecyclerView;

  private CommonMarkEntryAdapter commonmarkEntryAdapter;

  private Button save, publish;

  private SharedPreferences userPreferences, helperScreenPrefrence;
  private int userRoleId;
  private FirebaseAnalytics firebaseAnalytics;
  private Bundle bundle;

  static String defaultWise = "Default";
  static String genderWise = "GenderWise";

  private Spinner sortStudentSpinner, examSelectionSpinner, subjectSelectionSpinner;
  private EditText searchStudent, maxMarkEditField, ceMaxMarkEditField, teMaxMarkEditField;
  private int maxMark, totalMaxMark, teMaxMark, ceMaxMark;

  private ArrayList<Exam> examsList;
  private ArrayList<Subject> subjectList;

  private boolean isOnSwitchingPage;
  private Button confiremSwitchExmBtn, publishBtn, removeDraftOwnBtn;
  private boolean hasExtras;

  private EvaluationActivitySubject  evaluationActivitySubject;

  private TextView switchErrotTextField, publishExam;

  private ParentEyeProgressDialog progressDialog;

  private String submitBtnText, employeeType;
  private MenuItem mitem;
  private LinearLayout switcthExamsSettingbtn, maxMarkEditLayout, ceMaxMarkEditLayout, teMaxMarkEditLayout;
  private boolean performClickOnOkBtn, isMarkEntryPublishButtonEnabled;
  private boolean forClassTest; // this variable indicate class test or not
  private boolean hasTE, hasCE;

  private void updateExam(){
    // This rebinds the confirm button from loading students to updating the exam.
    progressDialog.DialogHide();
    confiremSwitchExmBtn.setText("Update Exam");
    confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        progressDialog.DialogShow();
        updateEvaluationActivitySubject(false, false, true);
      }
    });
  }

  private void getStudentsMarkEntry(int selectedClassId, final boolean forsettings){

    try{

      // A spinner with no selection returns -1, and an empty list also throws here. Either way the
      // catch only logs, and no request is sent.
      Exam selectedExam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
      Subject selectedSubject = subjectList.get(subjectSelectionSpinner.getSelectedItemPosition());

      ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
        @Override public void onResponse(final String response) {

          helperScreenPrefrence = getSharedPreferences("helper_screen_preference",
              MODE_PRIVATE);
          // The hint shows when the key is missing or false. showHelperScreenForConfirmBtn stores
          // true before the dialog opens, so later responses skip it.
          if (helperScreenPrefrence.contains("is_shown_mark_entry_confirmbtn_helper")) {
            if (!helperScreenPrefrence.getBoolean("is_shown_mark_entry_confirmbtn_helper", false)) {
              showHelperScreenForConfirmBtn();
            }
          } else {
            showHelperScreenForConfirmBtn();
          }

          JSONUtil jsonUtil = new JSONUtil();
          // This must be assigned before studentMarkEntryOKBtn and the list setup, because both
          // read max marks and status from it.
          evaluationActivitySubject = jsonUtil.getEvaluationActivitySubjectFromStudentList(response);

          studentMarkEntryOKBtn(forsettings);

          // In settings mode the list loads at once. Otherwise loading waits until the confirm
          // button is tapped, and that listener keeps this response.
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

          // This is a one-shot flag. It is cleared before performClick, and the click runs the
          // listener bound just above.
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

      // The path carries the class, exam and subject ids in that order.
      String apiUrl = "https://app.school-portal.example/index.php/schoolApi/studentEvaluationSubjectList/schoolClassId/" + selectedClassId
          + "/evaluationActivityId/" + selectedExam.getId() + "/subjectId/" + selectedSubject.getId();

      ParentEyeDataProvider provider = new ParentEyeDataProvider(parentEyeDataInterface);

      provider.doGetRequest(getApplicationContext(), apiUrl);
      Log.i("requestUrl", apiUrl);
    } catch (Exception e){
      FirebaseCrash.log("Exception while fetching exam and subject from spinners on mark entry_" + e.getMessage());
    }

  }

  private void studentMarkEntryOKBtn(final boolean forsettings){

    if(!forsettings){
      switchErrotTextField.setVisibility(View.GONE);
      confiremSwitchExmBtn.setText("OK");
      progressDialog.DialogHide();
    }

    // Continuous evaluation shows separate CE and TE fields, but never for class tests.
    if(userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest){
      ceMaxMarkEditLayout.setVisibility(View.VISIBLE);
      teMaxMarkEditLayout.setVisibility(View.VISIBLE);
      maxMarkEditLayout.setVisibility(View.GONE);

      // With neither CE nor TE, the error is shown and both confirm and publish are hidden.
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

      // If max mark is 80 and CE is 20, the total is 100. TE is then 100 - 20 = 80, which equals
      // maxMark.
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

  private void showHelperScreenForConfirmBtn(){
    try {
      // The flag is saved before the dialog is built. If showing fails in the catch below, the
      // hint is still not retried.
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
      // The dialog is anchored top-right at the confirm button's screen position, with x moved
      // left by 20 px.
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


  private void setStudentsWithMarkToRecylerView(final String response, boolean isClassTest){

    try{
      save.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {

          // Principal, manager, coordinator and school administrator clicks are logged with the
          // TP_ prefix. All other roles use T_.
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
    isOnSwitchingPage = false;
    // The progress dialog stays up until the adapter is set at the end of this method.
    progressDialog.DialogShow();
    hideSwitchingLayoutAndShowExamCard(isClassTest);
    searchStudent.setVisibility(View.VISIBLE);

    studentList = new ArrayList<>();
    if (isClassTest){
      // Class tests have no CE part.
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
    // A draft owned by this user, or a status of "edit", can be edited. A draft owned by someone
    // else, or "Active", is read-only. Any other status is treated as editable.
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

    // Class tests always allow saving. Published or read-only exams hide save and the menu item.
    // Editable exams show the draft-removal button only when publishing is enabled.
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

    // Class tests never show publish controls, whatever the branches above set.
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

  private void showSortSpinnerAndSetValues(boolean isClassTest){
    sortStudentSpinner.setVisibility(View.VISIBLE);

    final ArrayList<String> sotingOrder = new ArrayList<>();
    sotingOrder.add(defaultWise);
    sotingOrder.add(genderWise);
    // Setting the adapter fires onItemSelected once for the initial item. That first call is
    // swallowed, so setup does not sort or log. The value sits in an array so the listener can
    // change it.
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

    Log.i("SortimgOrder", order);

    if(order.equalsIgnoreCase(defaultWise)){

      // The adapter is detached before the new one is attached.
      studentRecyclerView.setAdapter(null);
      // Default order is the order of studentList as parsed from the response.
      commonmarkEntryAdapter = new CommonMarkEntryAdapter(studentList, evaluationActivitySubject);
      studentRecyclerView.setAdapter(commonmarkEntryAdapter);
    } else if(order.equalsIgnoreCase(genderWise)){

      ArrayList<Student> sortStundetList = new ArrayList<>();
      ArrayList<Student> sortGirlList = new ArrayList<>();

      // Students marked "Male" (any case) come first. Everyone else follows, including those with
      // no gender. Both groups keep their order from studentList, and studentList itself is not
      // reordered.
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


  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case android.R.id.home:
        // Home behaves like back, except that on the switching page it asks to discard instead of
        // doing nothing.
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
    // The home item still returns false after being handled.
    return false;
  }

  @Override
  public void onBackPressed() {
    // A class test asks to discard. An exam view goes back to the switching page. On the switching
    // page back is ignored.
    if(forClassTest){
      discardMessage();
    }else if (!isOnSwitchingPage) {
      switcthExamsSettingbtn.performClick();
    }
  }

  private void goBack() {
    // RESULT_OK is set only when the screen was opened with extras. The flag is cleared so the
    // result is set once.
    if (hasExtras) {
      hasExtras = false;
      new Intent();
      setResult(RESULT_OK);
      finish();
    }
    finish();
  }
}
