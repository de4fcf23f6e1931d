package com.pelroria.main;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Exam;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

/**
 * Mark entry screen for a staff member: pick a class, then an exam, then a subject or class test,
 * with a separate path for creating class tests. Analytics events use a "TP_" prefix for
 * principal, manager, coordinator and school administrator, and "T_" for everyone else.
 */
public class MarkEntryActivity extends ParentEyeMainActivity {

    /**
     * This is the activity which is fired when mark entry is clicked
     */
    private EditText maxMarkEditField, examNameFiled;
    private LinearLayout switcthExamsSettingbtn, maxMarkEditLayout, ceMaxMarkEditLayout, teMaxMarkEditLayout;
    private RecyclerView classRecyclerView, studentRecyclerView;
    private TextView publishExam, errotTextField;
    private Button publishBtn;
    private View swtichingLayout, examCardLayout, examCeCardLayout;
    private Spinner examSelectionSpinner,
            subjectSelectionSpinner;
    /**
     * classId of 0 means no class is chosen yet. positionForClassTest is the class test spinner
     * position to select again after a class test is created.
     */
    private int classId, positionForClassTest;
    private ArrayList<ClassSubject> classList;
    private ArrayList<Exam> examsList;
    private TextView switchErrotTextField;
    private Button confiremSwitchExmBtn;
    private RecyclerViewDataAdapter classRecylerViewAdapter;
    private EvaluationActivitySubject evaluationActivitySubject;
    private boolean hasTE, forClassTest;
    private ParentEyeProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;
    private String employeeType, className;
    private Bundle bundle;
    private ArrayList<EvaluationActivitySubject> classTestList;
    private int createdClassTestId;

    /**
     * Builds the class picker in three ways by list size: a horizontal strip for several classes,
     * no strip for one class, and an error message for none.
     */
    private void setUpValuesAndAdapterToClassRecylerview(ArrayList<ClassSubject> classList) {
        progressDialog.DialogShow();
        swtichingLayout.setVisibility(View.VISIBLE);
        if (classList.size() > 1) {
            // A nonzero classId keeps the class chosen earlier, so the first class is only the
            // default on first load. The same id is highlighted when the adapter is rebuilt below.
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
            // onSingleTapUp returning true makes the detector report only taps. Scroll and fling
            // gestures then fall through to the RecyclerView.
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
                    // child is null when the touch lands between items, and that touch is ignored.
                    if (child != null && mGestureDetector.onTouchEvent(e)) {

                        if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                            firebaseAnalytics.logEvent("TP_markEntry_classSelect", bundle);
                        } else {
                            firebaseAnalytics.logEvent("T_markEntry_classSelect", bundle);
                        }

                        // The child's position indexes classList directly, so the adapter must
                        // keep classList in the same order.
                        classId = classList.get(classRecyclerView.getChildPosition(child)).getClassId();
                        className = classList.get(classRecyclerView.getChildPosition(child)).getClassName();
                        setUpExamSelectionSpinner(classId);
                        classRecylerViewAdapter.setClassIdAsSelected(classId);
                        classRecylerViewAdapter.notifyDataSetChanged();
                        getSupportActionBar().setTitle("Mark Entry " + className);
                        // Returning true takes the tap from the item's own views so it is handled
                        // once, here.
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
            // With one class there is nothing to choose, so the strip is hidden and that class is
            // used.
            classRecyclerView.setVisibility(View.GONE);
            classId = classList.get(0).getClassId();
            className = classList.get(0).getClassName();
            setUpExamSelectionSpinner(classId);
            getSupportActionBar().setTitle("Mark Entry " + className);
        } else {
            // An empty list hides every entry control and leaves only the message.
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
     * Loads the exams for the class. The progress dialog is hidden here only on an empty result or
     * an error. When exams are found, hiding it is left to the later selection handlers.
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
                    // Spinner entries follow examsList order, so a spinner position indexes
                    // examsList directly.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MarkEntryActivity.this, android.R.layout.simple_spinner_item, examsListInString);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_text);
                    examSelectionSpinner.setAdapter(dataAdapter);
                    // Spinner reports its first selection once it is laid out, so the first exam's
                    // subjects load without a tap.
                    examSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            examNameFiled.setVisibility(View.GONE);
                            // Class tests are recognised by exam name, ignoring case, and take
                            // their own path instead of the exam id lookup.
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
                                ceMaxMarkEditLayout.setVisibility(View.GONE);
                                teMaxMarkEditLayout.setVisibility(View.GONE);
                                setUpSubjectSelectionSpinnerForClasstest(false);
                            } else {
                                forClassTest = false;
                                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                    firebaseAnalytics.logEvent("TP_markEntry_examFromSpnr", bundle);
                                } else {
                                    firebaseAnalytics.logEvent("TP_markEntry_examFromSpnr", bundle);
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
     * Loads the class tests for the current classId. With isAfterClassTestCreation true, the
     * spinner is moved to positionForClassTest after it is rebuilt.
     */
    private void setUpSubjectSelectionSpinnerForClasstest(final boolean isAfterClassTestCreation) {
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
                // "+ Add New" is always last, so positions 0 to size-1 match classTestList. For
                // example, with 3 class tests the add entry is at position 3.
                evaluatioSubjectListInString.add("+ Add New");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MarkEntryActivity.this, android.R.layout.simple_spinner_item, evaluatioSubjectListInString);
                dataAdapter.setDropDownViewResource(R.layout.spinner_text);
                subjectSelectionSpinner.setAdapter(dataAdapter);
                // The add entry is selected by default, so the create form shows first unless a
                // later selection replaces it.
                subjectSelectionSpinner.setSelection(evaluatioSubjectListInString.size() - 1);
                publishExam.setVisibility(View.GONE);
                subjectSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The add entry is recognised by its text. A selection right after
                        // creation is always treated as an existing class test.
                        if (!subjectSelectionSpinner.getSelectedItem().equals("+ Add New") || isAfterClassTestCreation) {
                            examNameFiled.setVisibility(View.GONE);
                            // The exam spinner position indexes examsList because both share one
                            // order.
                            Exam selectedExam = examsList.get(examSelectionSpinner.getSelectedItemPosition());
                            evaluationActivitySubject = classTestList.get(position);
                            if (selectedExam != null && evaluationActivitySubject != null) {

                                // "Update Exam" appears only when hasTE is set and no marks are
                                // entered yet. In every other case the button reads "OK".
                                if (evaluationActivitySubject.isMarkEntered() || !hasTE) {
                                    confiremSwitchExmBtn.setText("OK");
                                } else {
                                    confiremSwitchExmBtn.setText("Update Exam");
                                }
                                if (!evaluationActivitySubject.isMarkEntered() && hasTE) {
                                    // A max mark of 0 or less counts as unset, so the field is
                                    // cleared and the user is asked to enter one.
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
                                    // Marks already exist or hasTE is unset, so the max mark is
                                    // shown read-only and student marks are loaded.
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
                            // The field may have been disabled by an earlier selection, so it is
                            // enabled again for a new class test.
                            maxMarkEditField.setEnabled(true);
                            maxMarkEditField.setText("");
                            maxMarkEditField.setHint("Mark");
                            examNameFiled.setVisibility(View.VISIBLE);
                            examNameFiled.setText("");
                            examNameFiled.setHint("Class Test Name");
                            confiremSwitchExmBtn.setText("Add Class Test");
                            confiremSwitchExmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Max mark is required only while its field is visible, but a
                                    // name is always required. Either gap sets a field error and
                                    // sends nothing.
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

                // This runs after the default selection at the add entry, so it moves the spinner
                // to the class test just created.
                if (isAfterClassTestCreation) {
                    Log.d("Sizeof Classtest", String.valueOf(classTestList.size()));
                    Log.d("SizeclasstestListString", String.valueOf(evaluatioSubjectListInString.size()));
                    Log.i("Position", "" + subjectSelectionSpinner.getSelectedItemPosition());
                    subjectSelectionSpinner.setSelection(positionForClassTest);
                    Log.i("seldcted item", subjectSelectionSpinner.getSelectedItem().toString());
                }
            }


            // Failures are ignored, so the spinner keeps its previous entries and listener.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        final String requestUrl = "https://app.school-portal.example/index.php/schoolApi/classTestListing/schoolClassId/" + classId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getApplicationContext(), requestUrl);
        Log.i("clastestUrl", requestUrl);
    }


}
