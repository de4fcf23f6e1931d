package com.pelroria.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.ArrayList;

public class MarkEntryActivity extends ParentEyeMainActivity {
	private int userRoleId;
	private int employeeId;
	private SharedPreferences userPreferences;
	 private Spinner examSelectionSpinner;
	 private Spinner subjectSelectionSpinner;
	private Button confiremSwitchExmBtn;
	private TextView switchErrotTextField;
	private TextView publishExam;
	private Button publishBtn;
	private ArrayList<Subject> subjectList;
	private ArrayList<EvaluationActivitySubject> classTestList;
	private EditText examNameFiled;
	private Bundle bundle;
	private int classId;
	private boolean isExamFreezed;
	private ParentEyeProgressDialog progressDialog;
	private boolean performClickOnOkBtn;
	private boolean forClassTest;
	private EvaluationActivitySubject evaluationActivitySubject;
	private boolean isEnableExamCreation;
	private int positionForClassTest;
	private LinearLayout maxMarkEditLayout;
	private EditText maxMarkEditField;
	private int createdClassTestId;
	private ArrayList<Exam> examsList;
	private LinearLayout ceMaxMarkEditLayout;
	private LinearLayout teMaxMarkEditLayout;
	private String employeeType;
	private boolean hasExtras;
	private FirebaseAnalytics firebaseAnalytics;
	private boolean hasTE;

	/**
	 * Loads the class's class tests into the subject spinner; a true isCreateExam loads the
	 * selected test's marks at once instead of waiting for the OK button.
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
				ArrayList<String> classList = new ArrayList<>();
				for(int i=0;i<classTestList.size();i++){
					classList.add(classTestList.get(i).getName());
				}
				// Appended last, so the add entry's position always equals classTestList.size(),
				// one past the last real test.
				classList.add("+ Add New");
				ArrayAdapter<String> adapter = new ArrayAdapter<>
						(MarkEntryActivity.this,
								android.R.layout.simple_spinner_item,
								classList);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(R.layout.spinner_text);
				subjectSelectionSpinner.setAdapter(adapter);
				// Restores the earlier position first; a test just created (createdClassTestId
				// non-zero) overrides it below.
				subjectSelectionSpinner.setSelection(positionForClassTest);
				examNameFiled.setVisibility(View.GONE);
				// examsList indexes must line up with the exam spinner's items, since the exam is
				// found by spinner position.
				final Exam exam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
				if (createdClassTestId!=0){
					// Select the class test that was just created
					for (int i=0;i<classTestList.size();i++){
						// If several tests share the id, the last match wins.
						if (classTestList.get(i).getId()==createdClassTestId){
							evaluationActivitySubject = classTestList.get(i);
							subjectSelectionSpinner.setSelection(i);
						}
					}
				}
				// Creating, already-marked or no-TE tests get a fixed max mark; only the else
				// branch lets the user edit it.
				if (isCreateExam || evaluationActivitySubject.isMarkEntered() || !hasTE){
					progressDialog.DialogHide();
					confiremSwitchExmBtn.setText("OK");
					if (exam!=null && evaluationActivitySubject!=null){
					// Without creation the marks load only when OK is pressed; right after
					// creation they load straight away.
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
					confiremSwitchExmBtn.setText("Update Exam");
					maxMarkEditField.setEnabled(true);
					// A max mark of 0 or less shows as an empty field with a hint rather than "0".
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
			}
		};
		String url = "https://app.schoolportal.example/index.php/schoolApi/classTestListing/schoolClassId/"+classId;
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
		Log.i("clastestUrl", url);
	}

	/**
	 * Fills the subject spinner for a class; isAfterExamCreation preselects postion and switches
	 * the button to OK.
	 */
	private void setUpSubjectSelectionSpinner(final int classId, final int postion, final boolean isAfterExamCreation, int selectedExamID)
	{
		progressDialog.DialogShow();
		// Cleared so a later class test listing does not reselect a test made earlier.
		createdClassTestId = 0;
		employeeId = userPreferences.getInt(ParentEyeConstant.EMPLOYEE_ID,0);
		isExamFreezed = false;
		// isExamFreezed stays false when no exam in examsList has selectedExamID.
		for (Exam exam: examsList){
			if (exam.getId()==selectedExamID){
				isExamFreezed = exam.isFreezed();
			}
		}
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

			@Override
			public void onResponse(String response) {
				JSONUtil jsonUtil = new JSONUtil();
				// Must match the condition that picks the URL below: each endpoint's response
				// needs its own parser.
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
					// With continuous evaluation on (and not for class tests), separate CE and TE
					// max mark fields replace the single one.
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

					subjectSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Every subject pick reloads the exam with students' marks for this
							// class.
							Exam exam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
							Subject subject= subjectList.get(position);
							if (exam!=null && subject!=null){
								progressDialog.DialogShow();
								// Staff roles are logged under a separate analytics event from
								// plain teachers.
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
					if (isAfterExamCreation){
						Log.i("Positonon",postion+"");
						confiremSwitchExmBtn.setText("OK");
						// Set before the selection, so it is already true when the selection
						// handler runs.
						performClickOnOkBtn = true;
						subjectSelectionSpinner.setSelection(postion);
					}
					
					
				}
				else
				{
					// No subject means no selection-driven load follows, so the dialog is hidden
					// here.
					progressDialog.DialogHide();
					subjectSelectionSpinner.setVisibility(View.GONE);
					switchErrotTextField.setVisibility(View.VISIBLE);
					publishExam.setVisibility(View.GONE);
					// The message follows which endpoint was queried: class subjects versus exams
					// for the evaluation.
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
	 * Fetches marks for one class test; needtoSend shows them at once by clicking the confirm
	 * button.
	 */
	private void getStudentWihtmarkForClassTest(final EvaluationActivitySubject evaluationActivitySubject, final boolean needtoSend)
	{
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(final String response) {
				Log.i("ClassTestMarkList", response);
				// With extras the list renders immediately; only this branch hides the progress
				// dialog.
				if (hasExtras) {
					setStudentsWithMarkToRecylerView(response,true);
					progressDialog.DialogHide();
				}
				else {
					// Keeps the field pointing at the test whose marks this response holds.
					MarkEntryActivity.this.evaluationActivitySubject = evaluationActivitySubject;
					// Replaces any earlier confirm listener, so OK always shows the latest
					// response.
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
			}
		};
		String url = "https://app.schoolportal.example/index.php/schoolApi/classTestMarkList/id/"+evaluationActivitySubject.getId();
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(this, url);
		Log.i("url", url);
	}

}
