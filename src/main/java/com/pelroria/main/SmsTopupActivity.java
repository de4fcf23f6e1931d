/*
 * Lets a user buy more SMS quota and pay for it in a web page. onCreate shows an invoice built
 * from stored user details and the SMSCost and SMSQuota intent extras. Pay Now opens a
 * confirmation popup that checks the mobile number before createOrder posts the cost and quota to
 * the payment API. The reply's payment id and URL open TopupPaymentWebView for a result.
 * onActivityResult reads its status, then shows a success popup that returns to the employee home
 * screen or a retry popup that reopens the confirmation.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class SmsTopupActivity extends ParentEyeMainActivity {
     TextView schoolName;
     TextView schoolAddress;
     TextView payeeNameTextView;
     TextView invoiceDateTextView;
    LinearLayout payNowBtnLayout;
    Button   payNow;
     TextView smsCost;
     TextView smsQuota;
    SharedPreferences userPreferences;
    String email;
    String mobileNo;
    CommonService commonService;
    ProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;
    private Bundle bundle;
    String SMSCost ;
    String SMSQuota;
     EditText emailTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_topup_list);
        commonService = new CommonService();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        this.bundle = new Bundle();
        progressDialog = new ProgressDialog(this);
         schoolName = (TextView) findViewById(R.id.school_name);
        schoolAddress = (TextView) findViewById(R.id.school_address);
         payeeNameTextView = (TextView) findViewById(R.id.payee_value);
        invoiceDateTextView = (TextView) findViewById(R.id.date_value);
        payNowBtnLayout=(LinearLayout)findViewById(R.id.pay_now_btn_layout);
        payNow = (Button)findViewById(R.id.pay_now_btn);
        smsCost = (TextView)findViewById(R.id.sms_cost_value);
         smsQuota = (TextView)findViewById(R.id.sms_quota_value);
        userPreferences=getSharedPreferences("user_preference_1",  MODE_PRIVATE);



        // A missing email preference stays null here, while missing name, school and address fall
        // back to empty text.
        mobileNo=userPreferences.getString("mobileNo","");
        email=userPreferences.getString("email",null);
        String name=userPreferences.getString("name","");
        payeeNameTextView.setText(name);
        schoolName.setText(userPreferences.getString("schoolName",""));
        String schoolAddressStr= userPreferences.getString("address", "");
        schoolAddress.setText(schoolAddressStr);
        invoiceDateTextView.setText(commonService.getCurrentDate());
        final Intent  intent=getIntent();
         // Both extras may be null when the caller omits them; they are shown as-is and sent
         // unchanged in createOrder.
         SMSCost = intent.getStringExtra("SMSCost");
         SMSQuota = intent.getStringExtra("SMSQuota");
        smsCost.setText(": "+SMSCost);
        smsQuota.setText(": "+SMSQuota);

        payNow.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 showPaymentConfirmationPopup();
             }
         });
    }
    /**
     * Builds a new dialog on each call, so the retry popup can reopen it after a failed payment.
     */
    private void showPaymentConfirmationPopup(){

        final Dialog confirmationPopup = new Dialog(this);
        confirmationPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmationPopup.setContentView(R.layout.confirm_payment);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The popup takes six sevenths of the screen width in integer pixels, for example 1080 * 6
        // / 7 = 925 on a 1080 px wide screen.
        confirmationPopup.getWindow().setLayout(displayMetrics.widthPixels*6/7, LinearLayout.LayoutParams.WRAP_CONTENT);

        final EditText mobileNoTextView = (EditText) confirmationPopup.findViewById(R.id.mobile_no_verification);

        TextView termsAndConditionTextView = (TextView) confirmationPopup.findViewById(R.id.terms_and_condition_textview);
        termsAndConditionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone, null);
        // Bounds are cut to 30% of the icon's own size with truncation, so a 48 x 48 icon becomes
        // 14 x 14.
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.3),
                (int) (drawable.getIntrinsicHeight() * 0.3));

        // getDrawable hands back the wrapped icon, and setCompoundDrawables uses the bounds
        // already set, so the 30% size above is what appears in the field.
        ScaleDrawable sd = new ScaleDrawable(drawable, 0, 25, 25);
        mobileNoTextView.setCompoundDrawables(sd.getDrawable(), null, null, null);

        if(mobileNo!=null&&!mobileNo.equals(""))
            mobileNoTextView.setText(mobileNo);

        Button paymentBtn = (Button) confirmationPopup.findViewById(R.id.btn_confirm_payment);
        paymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before validation, so each tap on confirm is counted,
                // including taps with an invalid number.
                firebaseAnalytics.logEvent("Topup_Confirm", bundle);

                // On an invalid number the error is set on the field and the popup stays open for
                // correction.
                if (!commonService.isValidMobile(mobileNoTextView.getText().toString()))
                { mobileNoTextView.setError("Mobile Number is mandatory");
                    return;
                }
                // The accepted number is kept in mobileNo, so reopening the popup from the retry
                // dialog fills it in again.
                mobileNo= mobileNoTextView.getText().toString();
                mobileNoTextView.setError(null);
                confirmationPopup.dismiss();
                createOrder();
            }
        });
        confirmationPopup.show();
    }
    private void createOrder(){

        progressDialog.setMessage("Creating order...");
        progressDialog.show();

        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    // The progress dialog is dismissed first, so it closes whether or not the
                    // reply parses.
                    progressDialog.dismiss();

                    JSONObject orderDetails = new JSONObject(response);



                    // The payment id and URL sit in a data object nested inside another data
                    // object; any missing key throws and is only logged, so the user sees no
                    // further screen.
                    JSONObject orderData = orderDetails.getJSONObject("data").getJSONObject("data");
                    String paymentId = orderData.getString("paymentId");
                    String url = orderData.getString("url");



                    startPaymentWebActivity(paymentId, url);

                } catch (Exception e) {
                    Log.e("Error", "exception", e);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the progress dialog and logs the error.
                progressDialog.dismiss();
                Log.e("ERROR", "error response", error);
            }
        };
        JSONObject requestData = new JSONObject();
        try {



            requestData.put("SMSCost", SMSCost);
            requestData.put("SMSQuota", SMSQuota);



        } catch (Exception e) {
            Log.e("Error", "exception_json", e);
        }
        new ParentEyeDataProvider(parentEyeDataInterface).doPostJSONObj(getApplicationContext(),"https://secure.school-portal.example/api/payment_details/",requestData);
    }

    private void startPaymentWebActivity(String paymentId, String url){
                        Intent intent = new Intent(this, TopupPaymentWebView.class);
                        intent.putExtra("paymentId", paymentId);
                        intent.putExtra("url", url);
     // Request code 1 is the value onActivityResult checks to handle the payment page's result.
     startActivityForResult(intent, 1);
     }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        String message="";
        // If the payment page returns no data or no status, the exception is caught and the retry
        // popup opens with whatever message was read, possibly empty.
        if (requestCode == 1) {
            try {
                String status = data.getStringExtra("status");
                message = data.getStringExtra("message");
                if (status.equalsIgnoreCase("success")) {
                    // Hiding the Pay Now row after a success keeps this screen from starting a
                    // second payment.
                    payNowBtnLayout.setVisibility(View.GONE);
                    showPaymentSucessPopup(message);
                } else {
                    showRetryPopup(message);
                }
            } catch (Exception e) {
                Log.e("Exception", "exception_onActivity", e);
                showRetryPopup(message);
            }
        }
    }

    private void showPaymentSucessPopup(String message) {

        // The dialog cannot be cancelled, and its button gets a new listener after show, so the
        // only way on is the button that opens the employee home screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(SmsTopupActivity.this)
                .setCancelable(false)
                .setTitle(R.string.fee_payment_sucess_header)
                .setMessage(message)
                .setPositiveButton(R.string.btn_payment_success, null)
                .setIcon(R.drawable.tontime_icon)
                .show();

        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SmsTopupActivity.this, EmployeeMainActivity.class);
                // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so Back
                // cannot return to the paid invoice.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
    private void showRetryPopup(String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(SmsTopupActivity.this)
                .setTitle(R.string.fee_payment_failed_header)
                .setMessage(message)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Try again opens a fresh confirmation popup, which leads to a new order
                        // through createOrder.
                        showPaymentConfirmationPopup();
                    }
                })
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Back simply closes this screen, leaving any open popups with it.
     */
    public void onBackPressed() {
        finish();
    }
}
