/*
 * Runs one of two forms, picked by the "forWhat" intent extra: a school suggestion form or a
 * new-admission form. The admission path fills the class spinner from a server request, checks the
 * fields one at a time in a fixed order, and posts them. When the reply says a fee is due, it
 * saves that reply in shared preferences and opens UtilityFeeActivity, and any later admission
 * launch that finds the saved entry goes straight there. The suggestion path posts four fields
 * once the school name is present, and logs Firebase Analytics events on the way. Back and the
 * action-bar home button both go through a confirmation dialog that finishes with RESULT_CANCELED.
 */
package com.pelroria.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestYourSchoolActivity extends AppCompatActivity{

    /**
     * Assigned in onCreate for both forms, but only the suggestion path logs events with it.
     */
    private FirebaseAnalytics firebaseAnalytics;
    TextView schoolName;
    TextView location;
    TextView contactNo;
    Button submitBtn;
    TextView message;
    /**
     * The activity itself, used for resource lookups, dialogs and the class-list request.
     */
    Context context = this;
    /**
     * Created by whichever setup method runs, shown while a form is being posted, and dismissed in
     * both the success and error callbacks.
     */
    ProgressDialog progressDialog;
    private LinearLayout radioLayout;
    private RadioGroup radiogroup;
    private RadioButton yesRadioButton, noRadioButton;
    TextView contactUs, exploreMore;
    private PopupWindow popupWindow;
    private PopupWindow popup;
    private View popupView;
    private EditText studentName, fatherName, mothername, parentMobileNumber, parentEmail, addressLine1, addressLine2, addressCity, pincode;
    private Spinner studentClass;
    private EditText studentDob;
    /**
     * Holds the last birth date picked, starting at the current time, so reopening the picker
     * shows the previous choice.
     */
    private Calendar myCalendar;
    private Date DatetoDisplay;
    private LinearLayout noConnectionLayout;
    private ImageView noConnectionImage;
    private TextView noConnectionText;
    /**
     * Loading indicator for the class-list request only; submissions use progressDialog instead.
     */
    private ParentEyeProgressDialog parentEyeProgressDialog;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        String forWhatString = getIntent().getStringExtra("forWhat");
        // The match ignores case, so "SchoolSuggestion" selects this branch as well.
        if (forWhatString.equalsIgnoreCase("schoolSuggestion")) {
            setContentView(R.layout.suggest_your_school_layout);
            getSupportActionBar().setTitle("Suggest Your School");
            setLayoutAndClickListnersForSchoolSuggestion();
        } else if (forWhatString.equalsIgnoreCase("admission")) {
            SharedPreferences preferences = getSharedPreferences(
                    "admission_preference_1", Context.MODE_PRIVATE);
            // saveAdmission writes this key only when a fee is due; having the key is enough to
            // skip the form, whatever it holds.
            if (preferences.contains("student_with_admission")) {
                Intent intent = new Intent(SuggestYourSchoolActivity.this, UtilityFeeActivity.class);
                startActivity(intent);
                // Finishing here keeps this activity from being left on the back stack beneath the
                // fee screen.
                finish();
            } else {
                setContentView(R.layout.new_registration_layout);
                getSupportActionBar().setTitle("New Admission");
                setLayoutAndClickListnersForAdmission();
            }
        }
    }

    /**
     * Binds the admission views, starts loading the class list, chains keyboard Next actions
     * through the fields, opens a date picker for the birth date, and routes submit to
     * verifyAndSendAdmissionDetails.
     */
    private void setLayoutAndClickListnersForAdmission() {
        scrollView = (ScrollView) findViewById(R.id.scrollview_for_registration);
        studentName = (EditText) findViewById(R.id.student_name_for_admission);
        studentClass = (Spinner) findViewById(R.id.student_class_for_admission);
        // Starts the request for class names; until its reply arrives the spinner has no adapter
        // and getSelectedItem returns null.
        setClassesToSpinner();
        studentDob = (EditText) findViewById(R.id.student_dob_for_admission);
        fatherName = (EditText) findViewById(R.id.student_father_name_admission);
        mothername = (EditText) findViewById(R.id.student_mother_name_admission);
        parentMobileNumber = (EditText) findViewById(R.id.student_parent_mobile_number_admission);
        parentEmail = (EditText) findViewById(R.id.student_parent_email_admission);
        addressLine1 = (EditText) findViewById(R.id.address_line1_for_admission);
        addressLine2 = (EditText) findViewById(R.id.address_line2_for_admission);
        addressCity = (EditText) findViewById(R.id.address_city_for_admission);
        pincode = (EditText) findViewById(R.id.address_pincode_for_admission);
        radiogroup = (RadioGroup) findViewById(R.id.radio_group_for_admission);
        yesRadioButton = (RadioButton) findViewById(R.id.radio_button_yes_admission);
        noRadioButton = (RadioButton) findViewById(R.id.radio_button_no_admission);
        submitBtn = (Button) findViewById(R.id.submit_admission);
        radioLayout = (LinearLayout) findViewById(R.id.radio_group_layout);
        noConnectionLayout = (LinearLayout) findViewById(R.id.admission_no_connection_layout);
        noConnectionImage = (ImageView) findViewById(R.id.admission_no_connection_image);
        noConnectionText = (TextView) findViewById(R.id.admission_no_connection_text);
        noConnectionLayout.setVisibility(View.GONE);
        // The yes/no question is shown only when the app name equals EXCEL_APP_NAME; the same name
        // check decides whether an answer is required and whether nativeResident is posted.
        if (!context.getResources().getString(R.string.app_name).equals(ParentEyeConstant.EXCEL_APP_NAME)) {
            radioLayout.setVisibility(View.GONE);
        } else {
            radioLayout.setVisibility(View.VISIBLE);
        }
        progressDialog = new ProgressDialog(this);
        studentName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    // A Spinner does not take keyboard input, so Next on the name field opens its
                    // dropdown instead of moving focus.
                    studentClass.performClick();
                    return true;
                }
                return false;
            }
        });
        parentEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    addressLine1.requestFocus();
                    return true;
                }
                return false;
            }
        });
        addressLine1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    addressLine2.requestFocus();
                    return true;
                }
                return false;
            }
        });
        addressLine2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    addressCity.requestFocus();
                    return true;
                }
                return false;
            }
        });
        addressCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The city field may end with either Next or Done; both move focus to the pincode
                // field.
                if (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_DONE) {
                    pincode.requestFocus();
                    return true;
                }
                return false;
            }
        });
        myCalendar = Calendar.getInstance();
        // The picker's month is zero-based, the same as Calendar.MONTH, so the three values are
        // stored unchanged before the label is redrawn.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        studentDob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
                // The picker opens only when focus arrives, not when it leaves.
                if (b) {
                    DatePickerDialog datep = new DatePickerDialog(SuggestYourSchoolActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Latest selectable birth date is four years before today
                    Calendar minDateCalendar = Calendar.getInstance();
                    minDateCalendar.set(Calendar.DAY_OF_MONTH, minDateCalendar.get(Calendar.DAY_OF_MONTH));
                    minDateCalendar.set(Calendar.MONTH, minDateCalendar.get(Calendar.MONTH));
                    minDateCalendar.set(Calendar.YEAR, minDateCalendar.get(Calendar.YEAR) - 4);
                    long startDate = minDateCalendar.getTimeInMillis();
                    // Because the newest allowed date is set as the maximum, older dates stay
                    // selectable and later ones are greyed out.
                    datep.getDatePicker().setMaxDate(startDate);
                    datep.show();
                    // Moving focus away means the next tap on the birth date field gains focus
                    // again and reopens the picker; if the field kept focus, no further focus
                    // change would fire.
                    fatherName.requestFocus();
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before anything is sent; only a form that passes every check
                // reaches saveAdmission.
                verifyAndSendAdmissionDetails();
            }
        });
    }

    /**
     * Shows a loading dialog, then requests the class list and fills the spinner from the reply;
     * on failure it hides the form behind a no-connection panel.
     */
    private void setClassesToSpinner() {
        parentEyeProgressDialog.CreateDialog(SuggestYourSchoolActivity.this);
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface classLevelInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String result) {
                // The form is made visible only once a reply has arrived.
                scrollView.setVisibility(View.VISIBLE);
                List<String> classNames = new ArrayList<String>();
                // Position 0 is a placeholder, and verifyAndSendAdmissionDetails rejects it by
                // this exact text. A reply of {"classLevel":["A","B"]} gives the list "Student
                // Class", "A", "B".
                classNames.add("Student Class");
                try {
                    JSONObject classObject = new JSONObject(result);
                    JSONArray classArray = classObject.getJSONArray("classLevel");
                    for (int i = 0; i < classArray.length(); i++) {
                        // Each array element is turned into its string form, so numeric class
                        // levels appear as their digits.
                        String className = classArray.get(i).toString();
                        classNames.add(className);
                    }
                    // Uses one layout for the closed spinner and another for the rows of the
                    // dropdown.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.class_spinner_dropdown, classNames);
                    dataAdapter.setDropDownViewResource(R.layout.subject_spinner_text);
                    studentClass.setAdapter(dataAdapter);
                    parentEyeProgressDialog.DialogHide();
                } catch (JSONException e) {
                    parentEyeProgressDialog.DialogHide();
                    e.printStackTrace();
                    scrollView.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(R.string.couldnot_complete_process);
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline checks run in order. A missing network shows the no-internet text; a
                // network with no connectivity shows the no-network text. If both checks pass,
                // only the dialog is hidden and the views keep their current visibility.
                error.printStackTrace();
                CommonService cs = new CommonService();
                if (!(cs.isNetworkAvailableorNot(SuggestYourSchoolActivity.this))) {
                    scrollView.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (!(cs.isOnline(SuggestYourSchoolActivity.this))) {
                    scrollView.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                parentEyeProgressDialog.DialogHide();
            }
        };
        ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(classLevelInterface);
        String classLevelUrl = "https://app.schoolportal.example/index.php/portalApi/classLevel";
        // The app name picks the endpoint: one variant for EXCEL_APP_NAME, another for
        // SREEMAHARSHI_APP_NAME, and the generic class-level path for any other name.
        if (context.getResources().getString(R.string.app_name).equals(ParentEyeConstant.EXCEL_APP_NAME)) {
            classLevelUrl =  "https://app.schoolportal.example/index.php/portalApi/classLevel/schoolOne/1";
        } else if (context.getResources().getString(R.string.app_name).equals(ParentEyeConstant.SREEMAHARSHI_APP_NAME)) {
            classLevelUrl =  "https://app.schoolportal.example/index.php/portalApi/classLevel/schoolTwo/1";
        }
        dataProvider.doGetRequest(context, classLevelUrl);
    }

    /**
     * Writes the picked date as day/month/two-digit year. Day and month are zero-padded, so month
     * index 5 shows as 06, and only the last two digits of the year appear.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        studentDob.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Checks each field in a fixed order and stops at the first failure, putting an error and
     * focus on that field, so only one error shows at a time; saveAdmission runs only when all
     * checks pass.
     */
    private void verifyAndSendAdmissionDetails() {
        CommonService cs = new CommonService();
        if (studentName.getText().toString().equals("")) {
            studentName.setError(getString(R.string.enter_valid_name_erro));
            studentName.requestFocus();
        } else if (studentClass.getSelectedItem() == null || studentClass.getSelectedItem().toString().equals("Student Class")) {
            // The selected view can be null when the spinner has no adapter, so the error is set
            // only when a row view exists.
            if (studentClass.getSelectedView() != null) {
                ((TextView) studentClass.getSelectedView()).setError("Select any Class");
            }
            studentClass.requestFocus();
        } else if (studentDob.getText().toString().equals("")) {
            studentDob.requestFocus();
            studentDob.setError(getString(R.string.student_dob_valid_error));
        } else if (fatherName.getText().toString().equals("")) {
            fatherName.setError(getString(R.string.valid_name_error));
            fatherName.requestFocus();
        } else if (mothername.getText().toString().equals("")) {
            mothername.setError(getString(R.string.valid_name_error));
            mothername.requestFocus();
        } else if (parentMobileNumber.getText().toString().equals("") || !cs.isValidMobile(parentMobileNumber.getText().toString())) {
            parentMobileNumber.setError(getString(R.string.enter_valid_number_error));
            parentMobileNumber.requestFocus();
        } else if (!parentEmail.getText().toString().equals("") && !cs.isValidEmail(parentEmail.getText().toString())) {
            // E-mail is optional, but must be valid when given
            parentEmail.setError(getString(R.string.enter_valid_email_error));
            parentEmail.requestFocus();
        } else if (addressLine1.getText().toString().equals("")) {
            addressLine1.setError(getString(R.string.enter_valid_address_error));
            addressLine1.requestFocus();
        } else if (addressLine2.getText().toString().equals("")) {
            addressLine2.setError(getString(R.string.enter_valid_address_error));
            addressLine2.requestFocus();
        } else if (addressCity.getText().toString().equals("")) {
            addressCity.setError(getString(R.string.enter_valid_city_error));
            addressCity.requestFocus();
        } else if (pincode.getText().toString().equals("") || !cs.isValidpinCode(pincode.getText().toString())) {
            pincode.setError(getString(R.string.enter_valid_pincode_error));
            pincode.requestFocus();
        } else if (getResources().getString(R.string.app_name).equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME)
                && radiogroup.getCheckedRadioButtonId() < 0) {
            // The error is set on the "no" button because a RadioGroup has no error text of its
            // own.
            noRadioButton.setError(getString(R.string.choose_any_one_error));
            noRadioButton.requestFocus();
        } else {
            saveAdmission();
        }
    }

    /**
     * Shows the sending dialog and posts the admission fields. If the reply says a fee is due, it
     * saves the reply and opens the fee screen; otherwise it returns RESULT_OK. Either way the
     * activity then finishes.
     */
    private void saveAdmission() {
        Log.i("save", "saving....");
        progressDialog.setMessage("Sending Information...");
        progressDialog.show();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

            @Override
            public void onResponse(String result) {
                submitBtn.setEnabled(true);
                JSONUtil jsonUtil = new JSONUtil();
                // The reply is parsed into a Student whose isNeedToPayFee decides which branch is
                // taken.
                Student student = jsonUtil.getStudentFromAdmissionDetails(result);
                if (student.isNeedToPayFee()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("admission_preference_1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Saving the raw reply under this key is what makes onCreate skip the form
                    // next time. The reference id is saved next to it, and the fee is marked
                    // unpaid.
                    editor.putString("student_with_admission", result);
                    editor.putInt("student_with_admission_id", student.getStudentRefernceId());
                    editor.putBoolean("admission_fee_paid", false);
                    editor.apply();
                    progressDialog.dismiss();
                    Intent intent = new Intent(SuggestYourSchoolActivity.this, UtilityFeeActivity.class);
                    startActivity(intent);
                } else {
                    progressDialog.dismiss();
                    Intent intent = new Intent();
                    // With no fee due, the caller receives RESULT_OK and no further screen is
                    // opened.
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
                submitBtn.setEnabled(true);
            }
        };
        // Field keys use the bracketed StudentAdmission[...] form. An empty e-mail is still sent,
        // as an empty string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("StudentAdmission[studentName]", studentName.getText().toString());
        params.put("StudentAdmission[className]", studentClass.getSelectedItem().toString());
        params.put("StudentAdmission[strDob]", studentDob.getText().toString());
        params.put("StudentAdmission[fatherName]", fatherName.getText().toString());
        params.put("StudentAdmission[mobileNo]", parentMobileNumber.getText().toString());
        params.put("StudentAdmission[emailId]", parentEmail.getText().toString());
        params.put("StudentAdmission[motherName]", mothername.getText().toString());
        // The four address fields are joined into one value with a comma and a space between each:
        // line1, line2, city, pincode.
        params.put("StudentAdmission[address]", (addressLine1.getText().toString() + ", " + addressLine2.getText().toString() + ", " + addressCity.getText().toString() + ", " + pincode.getText().toString()));
        // The school code comes from string resources, so each app build posts its own code.
        params.put("StudentAdmission[schoolCode]", getResources().getString(R.string.school_code));
        // nativeResident is "1" for yes and "0" for no, and is sent only for EXCEL_APP_NAME;
        // validation has already ensured one of the two is checked.
        if (getResources().getString(R.string.app_name).equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME)) {
            if (radiogroup.getCheckedRadioButtonId() == R.id.radio_button_yes_admission) {
                params.put("StudentAdmission[nativeResident]", "1");
            } else if (radiogroup.getCheckedRadioButtonId() == R.id.radio_button_no_admission) {
                params.put("StudentAdmission[nativeResident]", "0");
            }
        }
        ParentEyeDataProvider eyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        String requestURL = "https://app.schoolportal.example/index.php/portalApi/studentAdmission";
        eyeDataProvider.doPostRequest(getApplicationContext(), requestURL, params);

    }

    /**
     * Binds the suggestion form. Submit logs an event and then validates and posts; the contact
     * and explore links each log their own event before handing off to another app.
     */
    private void setLayoutAndClickListnersForSchoolSuggestion() {
        submitBtn = (Button) findViewById(R.id.submit_school_suggession_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                // This event is logged on every tap of submit, valid or not; saveSuggession logs a
                // separate event only after validation passes.
                firebaseAnalytics.logEvent("GuestUser_SubmitUser", params);
                saveSuggession();
            }
        });
        schoolName = (TextView) findViewById(R.id.school_name);
        location = (TextView) findViewById(R.id.location);
        contactNo = (TextView) findViewById(R.id.contact_no);
        message = (TextView) findViewById(R.id.message);
        contactUs = (TextView) findViewById(R.id.contact_parenteye);
        exploreMore = (TextView) findViewById(R.id.explore_parenteye);
        progressDialog = new ProgressDialog(this);
        contactUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent("GuestUser_Contactus", params);
                // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
                // calling permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:5550100200"));
                startActivity(callIntent);
            }
        });
        exploreMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent("GuestUser_Explore", params);
                // ACTION_VIEW with a web address hands the page to whatever app handles browsing.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.schoolportal.example"));
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a confirmation dialog used by both back and the home button; cancelling only closes
     * the dialog and leaves the form as it was.
     */
    public void discardMessage() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
        Button ok, cancel;
        ok = (Button) dialog.findViewById(R.id.dialog_ok);
        cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

        // Confirming discards the form and closes the activity
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intentCancel = new Intent();
                // The caller sees RESULT_CANCELED, unlike the RESULT_OK given after a successful
                // submission.
                setResult(RESULT_CANCELED, intentCancel);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the school name is required; location, contact number and message are posted as typed,
     * including when empty. An empty name focuses that field and returns before anything is sent.
     */
    private void saveSuggession() {
        String schoolNameString = schoolName.getText().toString();
        String locationString = location.getText().toString();
        String contactNoString = contactNo.getText().toString();
        String messageString = message.getText().toString();
        if (schoolNameString.equals("")) {
            schoolName.requestFocus();
            schoolName.setError("School Name is mandatory");
            return;
        } else {
            // Clears any error left by an earlier empty submit now that the name is present.
            schoolName.setError(null);
        }
        Bundle eventParams = new Bundle();
        firebaseAnalytics.logEvent("GuestUser_SubmitUser_ValidReq", eventParams);
        progressDialog.setMessage("Sending Information...");
        progressDialog.show();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

            @Override
            public void onResponse(String result) {
                // Any successful reply, whatever its content, finishes the activity with
                // RESULT_OK.
                progressDialog.dismiss();
                submitBtn.setEnabled(true);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes and the form stays as typed so it can be sent
                // again.
                progressDialog.dismiss();
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
                submitBtn.setEnabled(true);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // Keys use the bracketed SchoolSuggestion[...] form, with one entry per text field.
        params.put("SchoolSuggestion[name]", schoolNameString);
        params.put("SchoolSuggestion[location]", locationString);
        params.put("SchoolSuggestion[contactNo]", contactNoString);
        params.put("SchoolSuggestion[message]", messageString);
        ParentEyeDataProvider eyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        String requestURL = "https://app.schoolportal.example/index.php/portalApi/schoolSuggestion";
        eyeDataProvider.doPostRequest(getApplicationContext(), requestURL, params);
    }

    @Override
    public void onBackPressed() {
        discardMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow enabled in onCreate arrives with this id and is handled the
            // same way as back.
            case android.R.id.home:
                discardMessage();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
