/*
 * Shows a saved admission applicant's details, takes the admission fee through an external payment
 * screen and then offers the fee invoice as a PDF. State lives in the "admission_preference_1"
 * preferences: the applicant JSON, the last payment id and a paid flag, read in onCreate and
 * written around the payment. A tap on pay opens a confirmation dialog, which calls createOrder.
 * Its server reply feeds startPaymentActivity, whose result comes back in onActivityResult, which
 * reports the outcome through updatePaymentStatus and, on success, switches the screen to invoice
 * mode. The labels of the two buttons act as the screen's mode, so the click, back and home
 * handlers compare against them.
 */
package com.pelroria.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.gateway.payment.PaymentActivity;
import com.pelroria.entity.Fee;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UtilityFeeActivity extends AppCompatActivity {

    /**
     * Applicant parsed from the saved admission JSON. It stays null when the preference key is
     * missing, and then none of the details, the pay listener or the new-admission listener are
     * set.
     */
    private Student student;
    private TextView nameField, classFiled, fatherName, motherName, mobileNo, emailId, address, dateOfBirth, newAdmission;
    private Button payNowBtn, canelBtn;
    /**
     * Contact details sent to the payment screen. They are seeded from the student in onCreate and
     * overwritten by the values accepted in the confirmation dialog.
     */
    private String email, mobileNumber;
    /**
     * Shown while createOrder waits for the server and dismissed on every path of both of its
     * callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Fee whose payment id builds the invoice download. It is set from the stored id when the fee
     * is already paid, or from the status-update reply after a successful payment.
     */
    private Fee utilityFee;
    private TextView messageWithFee;
    ParentEyeProgressDialog parentEyeProgressDialog;
    private Intent homeIntent;
    /**
     * Payment id and paid-on value read from the order reply in createOrder; the id is also
     * written to the admission preferences by startPaymentActivity.
     */
    private String defaultEmail, paidOn, parentEyePaymentId;
    /**
     * Outcome of the latest payment result. On a reply code other than the two handled ones it
     * keeps its earlier value.
     */
    private boolean paymentDone = false;
    private TextView termAndCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_fee);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Admission");
        nameField = (TextView) findViewById(R.id.student_name_in_utility_fee);
        classFiled = (TextView) findViewById(R.id.class_name_in_utility_fee);
        fatherName = (TextView) findViewById(R.id.father_name_in_utility_fee);
        motherName = (TextView) findViewById(R.id.mother_name_utility_fee);
        mobileNo = (TextView) findViewById(R.id.mobile_no_utility_fee);
        emailId = (TextView) findViewById(R.id.email_in_utlity_fee);
        address = (TextView) findViewById(R.id.address_in_utlity_fee);
        dateOfBirth = (TextView) findViewById(R.id.student_dob_in_utility_fee);
        messageWithFee = (TextView) findViewById(R.id.text_for_messsge_show_in_utlity);
        payNowBtn = (Button) findViewById(R.id.pay_now_button_utilty_fee);
        canelBtn = (Button) findViewById(R.id.canel_button_utility_fee);
        newAdmission = (TextView) findViewById(R.id.new_admission);
        newAdmission.setVisibility(View.VISIBLE);
        progressDialog = new ProgressDialog(this);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);

        // These preferences hold the applicant JSON, the paid flag and the payment id; the
        // new-admission handler clears all of them.
        final SharedPreferences admissionPreference = getSharedPreferences("admission_preference_1", MODE_PRIVATE);
        if (admissionPreference.contains("student_with_admission")) {
            student = new JSONUtil().getStudentFromAdmissionDetails(admissionPreference.getString("student_with_admission", ""));
            // A set paid flag rebuilds a Fee holding only the stored payment id, which is all that
            // showDownloadInvoiceOptions and the later invoice download read from it.
            if (admissionPreference.getBoolean("admission_fee_paid", false)) {
                utilityFee = new Fee();
                utilityFee.setFeePaymentId(admissionPreference.getString("admission_fee_payment_id", ""));
                showDownloadInvoiceOptions(utilityFee);

            } else {
                payNowBtn.setText(getResources().getString(R.string.pay_now_btn));

            }
        }

        if (student != null) {
            nameField.setText(student.getName());
            classFiled.setText(student.getClassName());
            fatherName.setText(student.getFatherName());
            motherName.setText(student.getMotherName());
            mobileNo.setText(student.getMobileNo());
            mobileNumber = student.getMobileNo();
            emailId.setText(student.getEmailId());
            email = student.getEmailId();

            address.setText(student.getAddress());
            dateOfBirth.setText(student.getDob());
            defaultEmail = getSharedPreferences("user_preference_1", MODE_PRIVATE).getString("defaultEmail", ParentEyeConstant.DEFAULT_EMAIL);


            // Unpaid state labels the buttons for payment and shows the fee's own message. In paid
            // state the labels and message were already set by showDownloadInvoiceOptions and are
            // left alone.
            if (!admissionPreference.contains("student_with_admission") || !admissionPreference.getBoolean("admission_fee_paid", false)) {
                payNowBtn.setText(getResources().getString(R.string.pay_now_btn));
                canelBtn.setText(getResources().getString(R.string.cancel_btn));
                messageWithFee.setText(student.getUtiltityFee().getMessageToDisplay());

            }


            payNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button label decides the action: the pay label opens the confirmation
                    // dialog and the download label fetches the invoice. Any other label does
                    // nothing.
                    if (payNowBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.pay_now_btn))) {
                        showPaymentConfirmationPopup(student);


                    } else if (payNowBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.downlaod_btn_text))) {
                        // From API 23 storage access is a runtime permission. The download runs
                        // only if both read and write are already granted; otherwise this tap only
                        // asks for them with request code 1 and does not download.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(UtilityFeeActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(UtilityFeeActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                downloadInvoiceAsPdf(utilityFee);
                            } else {
                                ActivityCompat.requestPermissions(UtilityFeeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            downloadInvoiceAsPdf(utilityFee);
                        }
                    }


                }
            });
            newAdmission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every admission preference, so a later visit to this screen finds no
                    // applicant. It then restarts the school suggestion flow in a fresh task,
                    // marked for admission.
                    SharedPreferences.Editor editor = admissionPreference.edit();
                    editor.clear();
                    editor.apply();
                    Intent admissionIntent = new Intent(UtilityFeeActivity.this, SuggestYourSchoolActivity.class);
                    admissionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    admissionIntent.putExtra("forWhat", "admission");
                    startActivity(admissionIntent);
                }
            });


        }
        canelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cancel label means the fee is still unpaid and warns that the admission is
                // not valid yet. The "exit" label set by showDownloadInvoiceOptions means paid, so
                // the home intent also carries the after-payment extra.
                if (canelBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.cancel_btn))) {
                    discardPopup(getString(R.string.admission_valid_only_after_fee_paymnet), false);
                } else if (canelBtn.getText().toString().equalsIgnoreCase("exit")) {

                    discardPopup(getString(R.string.download_invoice_later), true);
                }
            }
        });


    }

    /**
     * Builds the contact and payment-method dialog. Its confirm handler validates the input,
     * copies the contact values into the activity fields and picks the method and card-type codes
     * passed to createOrder.
     */
    private void showPaymentConfirmationPopup(final Student student) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_email_phone_popup);
        // The dialog is six sevenths of the screen width with integer division: 1080 px gives 6480
        // / 7 = 925 px.
        int width = getResources().getDisplayMetrics().widthPixels * 6 / 7;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText mobileNoTextView = (EditText) dialog.findViewById(R.id.mobile_no_verification);
        final EditText emailTextView = (EditText) dialog.findViewById(R.id.email_verification);
        final RadioGroup paymentMethodRadioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group_payment_method);
        final RadioGroup cardTypeRadioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group_card_type);
        final RadioButton netBankingradioButton = (RadioButton) dialog.findViewById(R.id.radio_btn_netbanking);
        final RadioButton cardPaymentradioButton = (RadioButton) dialog.findViewById(R.id.radio_btn_card);
        termAndCondition = (TextView) dialog.findViewById(R.id.terms_and_condition_textview);
        termAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
        Drawable phone = ResourcesCompat.getDrawable(getResources(), (com.pelroria.main.R.drawable.ic_phone), null);
        // Icons are bounded to 30% of their intrinsic size, truncated toward zero: a 48 px icon
        // becomes 14 px, because 14.4 is cast to int.
        phone.setBounds(0, 0, (int) (phone.getIntrinsicWidth() * 0.3), (int) (phone.getIntrinsicHeight() * 0.3));
        Drawable email = ResourcesCompat.getDrawable(getResources(), (R.drawable.ic_email), null);
        email.setBounds(0, 0, (int) (email.getIntrinsicWidth() * 0.3), (int) (email.getIntrinsicHeight() * 0.3));
        ScaleDrawable emailScaleDrawable = new ScaleDrawable(email, 0, 25.0f, 25.0f);
        ScaleDrawable phoneScaleDrawable = new ScaleDrawable(phone, 0, 25.0f, 25.0f);
        // getDrawable on a ScaleDrawable returns the wrapped drawable, so the fields show the
        // icons with the 30% bounds set above. setCompoundDrawables uses those bounds as given.
        mobileNoTextView.setCompoundDrawables(phoneScaleDrawable.getDrawable(), null, null, null);
        emailTextView.setCompoundDrawables(emailScaleDrawable.getDrawable(), null, null, null);
        if (mobileNumber != null && !mobileNumber.equals("")) {
            mobileNoTextView.setText(mobileNumber);
        }
        // The email is prefilled only when it is non-empty and not the text "null".
        if (this.email != null && !this.email.equals("") && !this.email.equals("null")) {
            emailTextView.setText(this.email);
        }
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_confirm_payment);
        // Shows the rupee sign with the fee amount, e.g. "Confirm ₹ 500" for an amount of 500.
        confirmButton.setText("Confirm \u20b9 " + student.getUtiltityFee().getAmount());
        final TextView cardTypeText = (TextView) dialog.findViewById(R.id.card_selection_text);

        paymentMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Card-type choices only matter for card payments, so they are shown for the card
                // option and hidden for net banking.
                if (i == R.id.radio_btn_card) {
                    cardTypeText.setVisibility(View.VISIBLE);
                    cardTypeRadioGroup.setVisibility(View.VISIBLE);
                } else if (i == R.id.radio_btn_netbanking) {
                    cardTypeText.setVisibility(View.GONE);
                    cardTypeRadioGroup.setVisibility(View.GONE);
                }

            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonService commonService = new CommonService();
                String mobileNo = mobileNoTextView.getText().toString();
                // The mobile number is required. An invalid one flags the field and returns, which
                // keeps the dialog open.
                if (!commonService.isValidMobile(mobileNo)) {
                    mobileNoTextView.setError("Mobile Number is mandatory");
                    return;
                } else {
                    mobileNumber = mobileNoTextView.getText().toString();
                    mobileNoTextView.setError(null);
                }

                // Email is optional and is only validated when non-empty. The trimmed text,
                // possibly empty, replaces the stored email either way.
                if (emailTextView.getText() != null && !emailTextView.getText().toString().equals("")) {
                    String email = emailTextView.getText().toString();
                    if (!commonService.isValidEmail(email.trim())) {
                        emailTextView.setError("Please enter valid email");
                        return;
                    }
                }
                UtilityFeeActivity.this.email = emailTextView.getText().toString().trim();
                emailTextView.setError(null);


                // The dialog closes before the method is read. With no method checked, or card
                // chosen without a card type, no case matches and no order is created.
                dialog.dismiss();


                int selectedPaymentMethod = paymentMethodRadioGroup.getCheckedRadioButtonId();
                // Methods map to gateway codes: credit card "CC", debit card "DC", net banking
                // "NB". The method string later picks which client code and transaction id
                // startPaymentActivity forwards.
                switch (selectedPaymentMethod) {
                    case R.id.radio_btn_card:
                        int selectedCardType = cardTypeRadioGroup.getCheckedRadioButtonId();
                        switch (selectedCardType) {
                            case R.id.radio_btn_credit_card:
                                createOrder(ParentEyeConstant.PAYMENT_METHODS.CARDPAYMENT.toString(), "CC", student);
                                break;
                            case R.id.radio_btn_debit_card:
                                createOrder(ParentEyeConstant.PAYMENT_METHODS.CARDPAYMENT.toString(), "DC", student);
                                break;
                        }
                        break;
                    case R.id.radio_btn_netbanking:
                        createOrder(ParentEyeConstant.PAYMENT_METHODS.NETBANKING.toString(), "NB", student);
                }


            }
        });

        dialog.show();
    }

    /**
     * Posts the school code, fee type and student reference id to obtain an order. The reply
     * either starts the gateway screen or asks for an app update, and a failure offers a retry.
     */
    private void createOrder(final String paymentMethod, final String cardType, final Student student) {

        progressDialog.setMessage("Creating order...");
        progressDialog.show();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                payNowBtn.setEnabled(true);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Proceeds when feeDetails has no needToUpdateMessage, or has one whose
                    // currentFeeVersion equals CURRENT_FEE_PAYMENT_VERSION_NUMBER. Only a message
                    // with a different version shows the update popup. Note that !x == true reads
                    // as (!x) == true.
                    if (jsonObj.getJSONObject("feeDetails").isNull("needToUpdateMessage") == true || (!jsonObj.getJSONObject("feeDetails").isNull("needToUpdateMessage") == true && ParentEyeConstant.CURRENT_FEE_PAYMENT_VERSION_NUMBER.equals(jsonObj.getJSONObject("feeDetails").getString("currentFeeVersion")))) {
                        // Every key here is read with getString, so a missing one throws
                        // JSONException and lands in the retry path before the payment screen
                        // opens.
                        String merchantId = jsonObj.getJSONObject("feeDetails").getString("merchantId");
                        String displayName = jsonObj.getJSONObject("feeDetails").getString("displayName");
                        String loginId = jsonObj.getJSONObject("feeDetails").getString("loginid");
                        String password = jsonObj.getJSONObject("feeDetails").getString("password");
                        String prodId = jsonObj.getJSONObject("feeDetails").getString("prodid");
                        String txnCurrency = jsonObj.getJSONObject("feeDetails").getString("txncurr");
                        String custAccount = jsonObj.getJSONObject("feeDetails").getString("custacc");
                        String redirectUrl = jsonObj.getJSONObject("feeDetails").getString("ru");
                        String clientCodeNetBanking = jsonObj.getJSONObject("feeDetails").getString("clientcodeForNetBanking");
                        String clientCodeCard = jsonObj.getJSONObject("feeDetails").getString("clientcodeForCard");
                        String txnIdNetBanking = jsonObj.getJSONObject("feeDetails").getString("txnidForNetBanking");
                        String txnIdCard = jsonObj.getJSONObject("feeDetails").getString("txnidForCard");
                        String discriminator = jsonObj.getJSONObject("feeDetails").getString("discriminator");
                        String channelId = jsonObj.getJSONObject("feeDetails").getString("channelid");
                        String surcharge = jsonObj.getJSONObject("feeDetails").getString("surcharge");
                        parentEyePaymentId = jsonObj.getJSONObject("feeDetails").getString("paymentId");
                        paidOn = jsonObj.getJSONObject("feeDetails").getString("paidOn");
                        progressDialog.dismiss();

                        startPaymentActivity(student, parentEyePaymentId, merchantId, displayName, paymentMethod, cardType, loginId, password, prodId, txnCurrency, custAccount, redirectUrl, clientCodeNetBanking, clientCodeCard, txnIdNetBanking, txnIdCard, discriminator, channelId, surcharge);
                    } else {
                        showAppUpdatePopup(jsonObj.getJSONObject("feeDetails").getString("needToUpdateMessage"));
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    // Any parse failure, including malformed JSON or a missing feeDetails object,
                    // is logged and turned into a retry offer that reopens the confirmation
                    // dialog.
                    Log.e("exceprion", String.valueOf(e));
                    progressDialog.dismiss();
                    showRetryPopup();

                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server errors go to the same retry popup. The return value of
                // isNetworkAvailable is ignored here.
                progressDialog.dismiss();
                new CommonService().isNetworkAvailable(getApplicationContext());
                payNowBtn.setEnabled(true);
                showRetryPopup();
            }
        };
        // Form fields use UtilityFee[...] names. updatePaymentStatus posts to the same endpoint
        // with the payment id and status instead.
        Map<String, String> paymentDetail = new HashMap<>();
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        paymentDetail.put("UtilityFee[schoolCode]", getResources().getString(R.string.school_code));
        paymentDetail.put("UtilityFee[feeType]", student.getUtiltityFee().getType());
        paymentDetail.put("UtilityFee[studentRefernceId]", String.valueOf(student.getStudentRefernceId()));
        parentEyeDataProvider.doPostRequest(this, "https://app.schoolfees.example/index.php/parentEyeApi/utilityFee", paymentDetail);


    }


    /**
     * This popup will be show when payment will fail due to unnkown reason
     */
    private void showRetryPopup() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.fee_payment_failed_header)
                .setMessage(R.string.fee_payment_failed_message)
                .setPositiveButton(R.string.try_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Try again starts over from the confirmation dialog, so contact
                                // details and method are chosen again and a new order is
                                // requested.
                                showPaymentConfirmationPopup(student);

                            }
                        })
                .setNegativeButton(R.string.cancel_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setIcon(R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Hands the order values to the gateway's PaymentActivity as extras. The result comes back to
     * onActivityResult under request code 1.
     */
    private void startPaymentActivity(Student student, String paymentId, String merchantId, String displayName, String paymentMethod, String cardType, String loginId, String password, String prodId, String txnCurrency, String custAccount, String redirectUrl, String clientCodeNetBanking, String clientCodeCard, String txnIdNetBanking, String txnIdCard, String discriminator, String channelId, String surchage) {
        // The payment id is saved before launch because onActivityResult reads it back from
        // preferences, not from a field, to report the outcome.
        getSharedPreferences("admission_preference_1", MODE_PRIVATE).edit().putString("admission_fee_payment_id", paymentId).apply();
        // Net banking and card payments have separate client codes and transaction ids in the
        // reply. This flag picks one pair, and both CC and DC use the card pair.
        boolean netBanking = paymentMethod.equals(ParentEyeConstant.PAYMENT_METHODS.NETBANKING.toString());
        Intent paymentIntent = new Intent(this, PaymentActivity.class);
        paymentIntent.putExtra("merchantId", merchantId);
        paymentIntent.putExtra("displayName", displayName);
        paymentIntent.putExtra("loginid", loginId);
        paymentIntent.putExtra("password", password);
        paymentIntent.putExtra("prodid", prodId);
        paymentIntent.putExtra("txncurr", txnCurrency);
        paymentIntent.putExtra("custacc", custAccount);
        paymentIntent.putExtra("ru", redirectUrl);
        paymentIntent.putExtra("clientcode", netBanking ? clientCodeNetBanking : clientCodeCard);
        paymentIntent.putExtra("txnid", netBanking ? txnIdNetBanking : txnIdCard);
        paymentIntent.putExtra("discriminator", discriminator);
        paymentIntent.putExtra("channelid", channelId);
        paymentIntent.putExtra("surcharge", surchage);
        paymentIntent.putExtra("cardtype", cardType);
        paymentIntent.putExtra("amt", student.getUtiltityFee().getAmount());
        // Email and mobile are the values accepted in the confirmation dialog, which may differ
        // from the student record.
        paymentIntent.putExtra("customerEmailID", email);
        paymentIntent.putExtra("customerMobileNo", mobileNumber);
        startActivityForResult(paymentIntent, 1);
    }


    /**
     * Non-cancelable dialog showing the server's message. Update Now opens the store page from
     * R.string.play_store_url, and Update Later closes it; neither creates an order.
     */
    private void showAppUpdatePopup(String messageToDisplay) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Update " + getResources().getString(R.string.app_name));
        builder.setMessage(messageToDisplay)
                .setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_url)));
                        startActivity(intent);


                    }
                })
                .setNegativeButton("Update Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back does not call super, so it never leaves the screen directly. Like the cancel button and
     * the home arrow, it goes through discardPopup, chosen by the cancel button's label.
     */
    public void onBackPressed() {
        if (canelBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.cancel_btn))) {
            discardPopup(getString(R.string.admission_valid_only_after_fee_paymnet), false);
        } else if (canelBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.exit))) {

            discardPopup(getString(R.string.download_invoice_later), true);
        }

    }

    /**
     * Handles the gateway result under request code 1. It reads the reply code, updates the paid
     * flag and sends the status to the server, keyed by the payment id saved in
     * startPaymentActivity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Map<String, String> updatePaymentDetails = new HashMap<String, String>();
        if (requestCode == 1) {
            final SharedPreferences admissionPreference = getSharedPreferences("admission_preference_1", MODE_PRIVATE);
            SharedPreferences.Editor editor = admissionPreference.edit();
            // The paid flag is staged as false first and only replaced by true on success. The
            // apply at the end writes whichever value is pending.
            editor.putBoolean("admission_fee_paid", false);
            Log.i("feePaymentId", admissionPreference.getString("admission_fee_payment_id", ""));
            updatePaymentDetails.put("UtilityFee[paymentId]", admissionPreference.getString("admission_fee_payment_id", ""));
            if (data != null) {
                try {
                    Log.i("data", String.valueOf(data));

                    // Reply fields arrive as two parallel arrays, with the value for a key at the
                    // same index. For example, keys ["f_code", ...] with values ["success_00",
                    // ...] are treated as success.
                    String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");
                    String[] responseValueArray = data.getStringArrayExtra("responseValueArray");
                    // If f_code is absent, indexOf gives -1 and the array access throws. That
                    // case, like null arrays, lands in the catch as an unknown failure with a
                    // retry popup.
                    int indexOfResponseCode = Arrays.asList(responseKeyArray).indexOf("f_code");
                    Log.i("resposnes", responseValueArray[indexOfResponseCode]);
                    // success_00 counts as success and F_05 as failure. Any other code adds no
                    // status entry and keeps paymentDone from before, but the update is still
                    // sent.
                    if (responseValueArray[indexOfResponseCode].equals("success_00")) {
                        editor.putBoolean("admission_fee_paid", true);
                        editor.apply();
                        paymentDone = true;
                        updatePaymentDetails.put("UtilityFee[paymentStatus]", ParentEyeConstant.PAYMENT_SUCCESS);
                    } else if (responseValueArray[indexOfResponseCode].equals("F_05")) {
                        paymentDone = false;
                        updatePaymentDetails.put("UtilityFee[paymentStatus]", ParentEyeConstant.PAYMENT_FAILED);
                    }
                    updatePaymentStatus(updatePaymentDetails, paymentDone);

                } catch (Exception e) {
                    paymentDone = false;
                    updatePaymentDetails.put("UtilityFee[paymentStatus]", ParentEyeConstant.PAYMENT_FAILED_UNKNOWN);
                    updatePaymentStatus(updatePaymentDetails, paymentDone);
                    showRetryPopup();
                }
            } else {
                // A result without an intent is reported as an unknown failure, and no retry popup
                // is shown.
                paymentDone = false;
                updatePaymentDetails.put("UtilityFee[paymentStatus]", ParentEyeConstant.PAYMENT_FAILED_UNKNOWN);
                updatePaymentStatus(updatePaymentDetails, paymentDone);

            }

            // The success popup appears at once. The switch to invoice mode waits for the
            // status-update reply.
            if (paymentDone) {
                showPaymentSucessPopup();
            }
            Log.i("admission_fee_paid", String.valueOf(admissionPreference.getBoolean("admission_fee_paid", false)));
            editor.apply();
        }
    }

    /**
     * Posts the payment id and status. Only when paymentDone is true is the reply parsed into a
     * Fee, which puts the screen in invoice mode. Errors are only logged and leave the screen as
     * it is.
     */
    private void updatePaymentStatus(final Map<String, String> updatePaymentDetails, final boolean paymentDone) {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                if (paymentDone) {
                    JSONUtil jsonUtil = new JSONUtil();
                    utilityFee = null;
                    utilityFee = jsonUtil.getFeeFromresponse(response);
                    showDownloadInvoiceOptions(utilityFee);
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", String.valueOf(error.getMessage()));


            }
        };
        ParentEyeDataProvider parentEyeProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeProvider.doPostRequest(this, "https://app.schoolfees.example/index.php/parentEyeApi/utilityFee", updatePaymentDetails);

    }

    /**
     * Switches to invoice mode when the fee's payment id is neither null nor "0". Pay becomes
     * download, cancel becomes "Exit" and the message reports the payment. These labels are what
     * the click, back and home handlers test.
     */
    private void showDownloadInvoiceOptions(Fee utilityFee) {
        if (utilityFee.getFeePaymentId() != null && !utilityFee.getFeePaymentId().equalsIgnoreCase(String.valueOf(0))) {
            payNowBtn.setText(R.string.downlaod_btn_text);
            payNowBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            canelBtn.setText("Exit");
            messageWithFee.setText(R.string.payment_was_succufull_downoad_invoice);
        }
    }

    private void showPaymentSucessPopup() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.fee_payment_sucess_header)
                .setMessage(R.string.fee_payment_sucess_message)
                .setPositiveButton(R.string.btn_payment_success,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        })
                .setIcon(R.drawable.tontime_icon)
                .show();
    }

    /**
     * For a non-null fee, requests the invoice for its payment id, saved as AdmissionFee.pdf, then
     * returns to MainActivity in a cleared task with from set to signOut. A null fee does nothing.
     */
    private void downloadInvoiceAsPdf(Fee utilityFee) {
        if (utilityFee != null) {
            new CommonService().downloadPdf(this, "https://app.schoolfees.example/index.php/parentEyeApi/utilityFeeInvoiceDownload/paymentId/" + utilityFee.getFeePaymentId(), "AdmissionFee.pdf");
            homeIntent = new Intent(this, MainActivity.class);
            homeIntent.putExtra("from", "signOut");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
        }
    }

    /**
     * Leave-confirmation dialog shared by cancel, back and home. OK opens MainActivity in a
     * cleared task, and the other button only closes the dialog.
     */
    public void discardPopup(String message, final boolean isAfterPayment) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
        TextView discardText = (TextView) dialog
                .findViewById(R.id.dialog_info);
        discardText.setText(message);
        Button cancel_ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel_can = (Button) dialog
                .findViewById(R.id.dialog_cancel);
        cancel_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeIntent = new Intent(
                        UtilityFeeActivity.this,
                        MainActivity.class);
                homeIntent.putExtra("from", "signOut");
                homeIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // isAfterPayment is true only when called for the "exit" label, that is, once
                // invoice mode is on.
                if (isAfterPayment) {
                    homeIntent.putExtra("PaymentWithAdmissionDone", "PaymentWithAdmissionDone");
                }

                startActivity(homeIntent);
            }
        });
        cancel_can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same label check as the cancel button. It is consumed,
        // returning true, even when neither label matches.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (canelBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.cancel_btn))) {
                discardPopup(getString(R.string.admission_valid_only_after_fee_paymnet), false);
            } else if (canelBtn.getText().toString().equalsIgnoreCase("exit")) {

                discardPopup(getString(R.string.download_invoice_later), true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
