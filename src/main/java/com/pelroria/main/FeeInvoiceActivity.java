/*
 * Shows an invoice for one or more fee terms and drives paying it, either online through a web
 * payment screen or as an offline collection recorded by staff, and then downloading a receipt.
 * onCreate flattens the Term extras into a fee list, computes the total and wires the pay button,
 * whose label doubles as state: while it shows the pay-now string a click opens a confirmation
 * popup, and after it is changed to Download Receipt a click fetches the PDF. The online path runs
 * showPaymentConfirmationPopup, createOrder and startPaymentWebActivity, and onActivityResult then
 * judges the gateway result and reports it through updatePaymentStatus. The offline path runs
 * showOfflinePaymentConfirmationPopup and then executeNewOfflinePayment or executeOfflinePayment,
 * chosen by the new fee management flag. InvoiceAdapter renders the rows and, through their
 * checkboxes, edits selectedFeeList and the shown total, which createOrder and the offline
 * requests read later.
 */
package com.pelroria.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelroria.entity.Fee;
import com.pelroria.entity.Term;
import com.pelroria.service.CommonService;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state lives in fields shared by the click handlers, the network callbacks and
 * onActivityResult, so a value written in one step (payment id, email field, selected fees) is
 * what a later step reads.
 */
public class FeeInvoiceActivity extends ParentEyeMainActivity {
	/**
	 * Created lazily by executeOfflinePayment from the application context and kept in a static
	 * field, so later offline requests reuse the same Volley queue instead of building a new one
	 * each time.
	 */
	private static RequestQueue sRequestQueue;
	TextView schoolName, schoolAddress, paymentId, paidOnTextView, payeeNameTextView,
			totalAmountTextView, invoiceDateTextView, dateLabel, feeDiscountAmount;

	EditText emailTextView;
	CommonService commonService;
	LinearLayout paymentDetails;
	/**
	 * Payment id returned by createOrder; onActivityResult only treats a web payment as successful
	 * when the result's paymentIdResponse equals this value.
	 */
	String parentEyePaymentId;
	/**
	 * term is set only when the screen opens an already-paid term for its receipt;
	 * convenienceCharge is an optional extra that adds one amount to the total and one row under a
	 * blank header.
	 */
	Term term, convenienceCharge;
	SharedPreferences userPreferences;
	ProgressDialog progressDialog;
	private Bundle bundle;
	private FirebaseAnalytics firebaseAnalytics;
	private ArrayList<Term> termList;
	private Button payNowBtn;
	/**
	 * seletedTermCount arrives as text and is parsed as an int in downloadInvoicePDF, where it
	 * divides the discount.
	 */
	private String payeeName, mobileNo, defaultEmail, studentIdList, seletedTermCount;
	private int userRoleId, studentId;
	/**
	 * Payment date returned by createOrder, shown after a successful gateway result.
	 */
	String paidOn;
	/**
	 * Held as text because it is parsed two ways: as a double when building the displayed total
	 * and as an int for the discount sent with receipt and offline requests; a missing extra
	 * becomes "0" in onCreate.
	 */
	private String discountForPayment = "";
	/**
	 * Becomes true only when the launching intent carries the isForOfflineFeeCollection key; it
	 * switches the pay flow to the offline popup and changes back navigation.
	 */
	private boolean isForOfflineFeeCollection = false;
	private String offlinePaymentMethod;
	private String offlinePaymentDetails;
	/**
	 * Read from preferences in onCreate; it picks the receipt source, the offline endpoint and how
	 * fee rows are drawn.
	 */
	boolean isNewFeeManagement = false;

	private String email;
	private InvoiceAdapter invoiceAdapter;
	private RecyclerView feeListRecyclerView;
	String action = "";
	/**
	 * Set after a confirmed payment; back and home then send the user to GuardianMainActivity with
	 * CLEAR_TOP instead of just finishing.
	 */
	boolean paymentDone = false;
	int FONEPAISAPG_RET_CODE = 1;
	/**
	 * Accumulated with += in calculateAndDisplayTotalFee from its starting 0, so that method gives
	 * the right figure only on its single call from onCreate.
	 */
	private double totalAmount = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult chooses its branch by them, so
	 * the three values must stay distinct.
	 */
	private int atomReqCode = 1;
	private int paystackReqCode = 2, hdfcReqCode=3;
	private String currencySymbol = "";
	private TextView termAndCondition;
	/**
	 * When true the total starts at 0.00 and the user builds the payment by ticking fee
	 * checkboxes; it is read from preferences for every launch, not just offline ones.
	 */
	boolean isPartialPayment = false;
	/**
	 * Fees the user has ticked; when non-empty, createOrder and executeNewOfflinePayment send
	 * these instead of the whole terms.
	 */
	ArrayList<Fee> selectedFeeList = new ArrayList<>();
	/**
	 * Copies of every non-monthly fee, filled by InvoiceAdapter on its first bind when partial
	 * payment is off; executeNewOfflinePayment falls back to it when nothing is selected.
	 */
	ArrayList<Fee> allFeeList = new ArrayList<>();
	/**
	 * Gateways collected on each pay click in multi-term mode; it is never cleared, but the
	 * HashSet built from it still counts distinct names only.
	 */
	ArrayList<String> paymentGatewayList = new ArrayList<>();

	/**
	 * Flattened rows for the adapter: for each term a "Header" Fee followed by that term's fees.
	 */
	ArrayList<Fee> feeList = new ArrayList<>();



	/**
	 * Writes each byte as two lowercase hex digits; Formatter treats a negative byte as unsigned,
	 * so the bytes 0x0A and -1 give "0aff" and the output is always twice the input length.
	 */
	private static String bytesToHexString(byte[] buf) {

		StringBuilder result = new StringBuilder(2 * buf.length);
		Formatter formatter = new Formatter(result);
		for (byte b : buf) {
			formatter.format("%02x", b);
		}
		formatter.close();
		return result.toString();
	}

	/**
	 * Reads the user from preferences and the invoice from intent extras, then either prepares a
	 * payable invoice (termList extra) or a paid-receipt view (selectedTerm extra), builds the
	 * list and total, and wires the button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fee_invoice_layout);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setTitle("Invoice");
		 AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		commonService = new CommonService();
		bundle = new Bundle();
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		payNowBtn = (Button) findViewById(R.id.pay_button_for_fee);
		totalAmountTextView = (TextView) findViewById(R.id.total_amount_text_view);
		dateLabel = (TextView) findViewById(R.id.date_label);
		paymentDetails = (LinearLayout) findViewById(R.id.payment_details_card_view);
		paymentId = (TextView) findViewById(R.id.payment_id_value);
		paidOnTextView = (TextView) findViewById(R.id.paid_date_value);
		schoolName = (TextView) findViewById(R.id.school_name);
		schoolAddress = (TextView) findViewById(R.id.school_address);
		payeeNameTextView = (TextView) findViewById(R.id.payee_value);
		invoiceDateTextView = (TextView) findViewById(R.id.date_value);
		feeDiscountAmount = (TextView) findViewById(R.id.fee_discount_amount);

		// The preference keys here must match those written elsewhere; the confirmation popup
		// later writes email and mobileNo back to this file.
		userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
		userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
		payeeName = userPreferences.getString("name", "");
		email = userPreferences.getString("email", null);
		defaultEmail = userPreferences.getString("defaultEmail", ParentEyeConstant.DEFAULT_EMAIL);
		mobileNo = userPreferences.getString("mobileNo", "");
		isNewFeeManagement = userPreferences.getBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP, false);
		payeeNameTextView.setText(payeeName);
		invoiceDateTextView.setText(commonService.getCurrentDate());

		convenienceCharge = (Term) getIntent().getSerializableExtra("convenienceCharge");
		currencySymbol = (String)  getIntent().getSerializableExtra("currencySymbol");
		discountForPayment = (String) getIntent().getSerializableExtra("discountForPayment");
		seletedTermCount = (String) getIntent().getSerializableExtra("seletedTermCount");

		// A missing discount becomes "0" so the parses below and in calculateAndDisplayTotalFee do
		// not receive null.
		if (discountForPayment == null){
			discountForPayment = "0";
		}

			// The discount line is shown only for a positive value; "0" leaves the view as laid
			// out.
			if(Double.parseDouble(discountForPayment) > 0){
				feeDiscountAmount.setText("Discount: "+discountForPayment);
			}

		// Only the presence of the key matters, not its value; studentId is needed later to reopen
		// FeePaymentHome on back navigation and for the old offline request.
		if(getIntent().getExtras() != null){
			if (getIntent().getExtras().containsKey("isForOfflineFeeCollection")){
				isForOfflineFeeCollection = true;
				isPartialPayment = userPreferences.getBoolean(ParentEyeConstant.INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP, false);
				studentId = getIntent().getExtras().getInt("studentId");
			}
		}
		// Runs for every launch, so isPartialPayment takes the preference value whether or not the
		// offline key was present.
		isPartialPayment = userPreferences.getBoolean(ParentEyeConstant.INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP, false);

		// A termList extra means the terms are still to be paid; the selectedTerm branch below is
		// the already-paid receipt view.
		if (getIntent().getSerializableExtra("termList") != null) {

			termList = (ArrayList<Term>) getIntent().getSerializableExtra("termList");
			if(isNewFeeManagement) {
				payNowBtn.setVisibility(View.VISIBLE);
			} else {
				// In the old flow the first term's status decides for all: a value of "SHOW" hides
				// the button and anything else makes it visible.
				if (termList.get(0).getPayButtonStatus().equals("SHOW")) {
					payNowBtn.setVisibility(View.INVISIBLE);
				} else {
					payNowBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		else if (getIntent().getSerializableExtra("selectedTerm") != null) {

			// A single paid term is wrapped in a one-item list so the code below and
			// downloadInvoicePDF can treat both modes through termList.
			term = (Term) getIntent().getSerializableExtra("selectedTerm");
			termList = new ArrayList<>();
			termList.add(term);
			paymentId.setText(term.getPaymentId());
			payNowBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			// Changing the label also switches the click handler into its download branch, because
			// that handler compares the button text with the pay-now string.
			payNowBtn.setText("Download Receipt");
			// With new fee management a receipt needs a payment id, so an empty or null id
			// disables the button; the old flow only dims it when the term is not downloadable and
			// this is not an offline collection.
			if(isNewFeeManagement) {
				if(term.getPaymentId() == null || term.getPaymentId().equalsIgnoreCase("")) {
					payNowBtn.setEnabled(false);
				}
			} else {
				if (!term.getCanDownloadReceipt() && !isForOfflineFeeCollection) {
					payNowBtn.setAlpha(0.5f);
				}
			}


			// Dates from the new fee management backend are reformatted through CommonService; the
			// old flow shows the stored strings unchanged.
			if(isNewFeeManagement) {
				paidOnTextView.setText(commonService.getFormatedDateTime(term.getPaidOn(), "yyyy-mm-dd", "dd-mm-yyyy"));
			} else {
				paidOnTextView.setText(term.getPaidOn());
			}

			if(isNewFeeManagement) {
				invoiceDateTextView.setText(commonService.getFormatedDateTime(term.getInvoiceDate(), "yyyy-mm-dd", "dd-mm-yyyy"));
			} else {
				invoiceDateTextView.setText(term.getInvoiceDate());
			}

			paymentDetails.setVisibility(View.VISIBLE);
		}

		// One of the two extras above must be present, since termList is read here without a
		// check; school name and address come from the first term only.
		schoolName.setText(termList.get(0).getSchoolName());
		schoolAddress.setText(termList.get(0).getSchoolAddress());

		// The fee list is built before the convenience rows are appended below, so those two rows
		// end up last; the total already includes the charge through the convenienceCharge field.
		feeList = getFeeListFromTermList(termList);
		calculateAndDisplayTotalFee(termList);

		// The header has empty names, so the convenience charge renders as its own unlabeled
		// section.
		if (convenienceCharge != null) {

			Fee header = new Fee();
			header.setType("Header");
			header.setHeaderName("");
			header.setStudentName("");

			Fee fee = new Fee();
			fee.setName(convenienceCharge.getName());
			fee.setAmount(convenienceCharge.getTotalAmount());
			feeList.add(header);
			feeList.add(fee);
		}
		progressDialog = new ProgressDialog(this);
		// The label on the button selects the action: pay-now text means start a payment, any
		// other text means download a receipt.
		payNowBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				firebaseAnalytics.logEvent("P_feeInvoice_payNowBtn", bundle);
				if (payNowBtn.getText().equals(getResources().getString(R.string.pay_now_btn))) {
					// A total shown as 0, 0.0 or 0.00 (for example partial payment with nothing
					// ticked) stops the flow with the no-amount popup.
					if (!totalAmountTextView.getText().equals("0")
							&& !totalAmountTextView.getText().equals("0.0") && !totalAmountTextView.getText().equals("0.00")) {
						if (isForOfflineFeeCollection){
							showOfflinePaymentConfirmationPopup();
						}else {

							// With several terms under new fee management, every term's gateway
							// must be one of the three supported constants and all must agree; for
							// example two terms on the same gateway give a set of size 1 and
							// continue, two different gateways give 2, and no recognized gateway
							// gives 0, both blocked.
							if(isNewFeeManagement && termList.size() > 1){
								for (int i = 0; i < termList.size(); i++) {
									if (termList.get(i).getPaymentGateway() != null && (termList.get(i).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.PAYSTACK.toString())
									|| termList.get(i).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.HDFC.toString()) ||
										termList.get(i).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.ATOM.toString()))) {
										paymentGatewayList.add(termList.get(i).getPaymentGateway());
									}
								}

								HashSet<String> gatewayItemList = new HashSet<>(paymentGatewayList);
								if (gatewayItemList.size() == 1) {
									showPaymentConfirmationPopup();
								} else {
									showBlockPaymentPopup();
								}

							} else {
								showPaymentConfirmationPopup();
							}

						}


					} else {
						showNoAmountPopup();
					}

				} else {
					// New fee management downloads straight away; the old flow asks for storage
					// permissions first and may refuse a term that cannot be downloaded.
					if (isNewFeeManagement){
						downloadInvoicePDF();
					} else{
						// A term marked as not downloadable can still get a receipt during offline
						// collection; otherwise an error dialog explains that the receipt can't be
						// downloaded.
						if (term != null && !term.getCanDownloadReceipt()) {
							if (isForOfflineFeeCollection){
								CommonService commonService = new CommonService();
								// Request code 12 must match the check in
								// onRequestPermissionsResult, which starts the download once
								// access is granted.
								String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
								if (commonService.hasPermissions(getApplicationContext(), permissions)) {
									downloadInvoicePDF();
								} else {
									// You don't have permission to read and write to storage.
									ActivityCompat.requestPermissions(FeeInvoiceActivity.this, permissions, 12);
								}
							}else {
								new AlertDialog.Builder(FeeInvoiceActivity.this).setTitle(R.string.invoice_listing_failed_head)
										.setMessage("Payment is not processed by FeeDesk, the receipt can't be downloaded").setPositiveButton(R.string.btn_payment_success, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).setIcon(R.drawable.error).show();
							}

						} else {
							CommonService commonService = new CommonService();
							String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
							if (commonService.hasPermissions(getApplicationContext(), permissions)) {
								downloadInvoicePDF();
							} else {
								// You don't have permission to read and write to storage.
								ActivityCompat.requestPermissions(FeeInvoiceActivity.this, permissions, 12);
							}
						}
					}



				}
			}
		});


		// The recycler starts with the flattened list in its pre-payment mode; the payment
		// handlers later replace the adapter with one in after-payment mode.
		if (termList != null) {
			feeListRecyclerView = (RecyclerView) findViewById(R.id.invoice_fee_recycler_view);
			feeListRecyclerView.setVisibility(View.VISIBLE);
			invoiceAdapter = new InvoiceAdapter(feeList, false);
			feeListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			feeListRecyclerView.setItemAnimator(new DefaultItemAnimator());
			feeListRecyclerView.setHasFixedSize(true);
			feeListRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
			feeListRecyclerView.setAdapter(invoiceAdapter);
		}

	}

	/**
	 * Flattens terms into one list: each term adds a header carrying the term name, student name
	 * and student id, followed by its fees; for terms T1 with fees a, b and T2 with fee c the
	 * result is [T1 header, a, b, T2 header, c].
	 */
	private ArrayList<Fee> getFeeListFromTermList(ArrayList<Term> termList) {
		ArrayList<Fee> feeArrayList = new ArrayList<>();

		//combine the fees of all terms, each term under its own header
		for (int j = 0; j < termList.size(); j++) {
			ArrayList<Fee> feeList = termList.get(j).getFeeList();
			Fee header = new Fee();
			header.setType("Header");
			header.setHeaderName(termList.get(j).getName());
			header.setStudentName(termList.get(j).getStudent().getName());
			header.setStudentId(String.valueOf(termList.get(j).getStudent().getId()));
			feeArrayList.add(header);
			for (int i = 0; i < feeList.size(); i++) {
				// Tags each fee in place with its student's id, so the same Fee objects inside the
				// Term are changed; createOrder later groups selected fees by term name and this
				// id.
				feeList.get(i).setStudentId(String.valueOf(termList.get(j).getStudent().getId()));
				feeArrayList.add(feeList.get(i));
			}
		}

		return feeArrayList;
	}

	/**
	 * Handles the result of the storage request made by the pay button; only the first
	 * permission's result is checked before starting the download.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		if (requestCode == 12){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downloadInvoicePDF();
			} else {
				Toast.makeText(getApplicationContext(), "FeeDesk was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
			}
		}
	}
	/*  method to generate order and make payment*/
	private void createOrder(final String paymentMethod,final String methodDetails, final String paymentGateway) {
		// Asks the server to create an order for the chosen fees and, on success, starts the
		// matching gateway screen; the progress dialog shown here is dismissed on every path of
		// both callbacks below.
		progressDialog.setMessage("Creating order...");
		progressDialog.show();
		// Callback for the order request; both methods run when ParentEyeDataProvider delivers the
		// response or error.
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(String response) {
				/*response handler*/
				payNowBtn.setEnabled(true);
				try {
					JSONObject data = new JSONObject(response);
					// When the server sends an update message and its currentFeeVersion differs
					// from the app's constant, the payment stops and an update prompt is shown
					// instead.
					if (!data.getJSONObject("feeDetails").isNull("needToUpdateMessage") &&
							!ParentEyeConstant.CURRENT_FEE_PAYMENT_VERSION_NUMBER.equals(data.getJSONObject("feeDetails").getString("currentFeeVersion"))) {
						String needToUpdate = data.getJSONObject("feeDetails").getString("needToUpdateMessage");
						showAppUpdatePopup(needToUpdate);
						progressDialog.dismiss();
					} else {
						// The gateway string passed in picks how the feeDetails fields are used;
						// each branch stores the payment id in fee_payment_preference_1 so
						// onActivityResult can report it later.
						if (paymentGateway.equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.ATOM.toString())) {

							// getString throws when a key is absent, so a response lacking
							// paymentId, url or paidOn falls into the catch and ends in the retry
							// popup.
							parentEyePaymentId = data.getJSONObject("feeDetails").getString("paymentId");
                            String atomUrl = data.getJSONObject("feeDetails").getString("url");
                            progressDialog.dismiss();
                            paidOn = data.getJSONObject("feeDetails").getString("paidOn");

                            SharedPreferences.Editor atomPreferenceEditor = getSharedPreferences("fee_payment_preference_1", MODE_PRIVATE).edit();
                            atomPreferenceEditor.putString("invoice_fee_payment_id", parentEyePaymentId);
                            atomPreferenceEditor.apply();
                            // The payment id is kept both in the field and in preferences before
                            // the web screen starts, since onActivityResult reads the two
                            // separately.
                            startPaymentWebActivity(parentEyePaymentId, atomUrl, ParentEyeConstant.PAYMENT_GATEWAY.ATOM.toString());
						} else if (paymentGateway.equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.PAYSTACK.toString())) {

							/*fee payment response for paystack*/
							data.getJSONObject("feeDetails").getString("publicKey");
							// This branch also requires publicKey and url to be present, and saves
							// both the payment id and the date to preferences, where the
							// paystackReqCode path of onActivityResult reads them back if the
							// fields are empty.
							parentEyePaymentId = data.getJSONObject("feeDetails").getString("paymentId");
							paidOn = data.getJSONObject("feeDetails").getString("paidOn");
							data.getJSONObject("feeDetails").getString("url");
							progressDialog.dismiss();
							SharedPreferences.Editor paystackPreferenceEditor = getSharedPreferences("fee_payment_preference_1", MODE_PRIVATE).edit();
							paystackPreferenceEditor.putString("invoice_fee_payment_id", parentEyePaymentId);
							paystackPreferenceEditor.putString("invoice_fee_payment_date", paidOn);
							paystackPreferenceEditor.apply();

						}else if (paymentGateway.equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.HDFC.toString())) {
                            // Same as the first gateway branch except that paidOn is not read, so
                            // the date shown after success is whatever paidOn last held.
                            parentEyePaymentId = data.getJSONObject("feeDetails").getString("paymentId");
                            String hdfcUrl = data.getJSONObject("feeDetails").getString("url");
                            progressDialog.dismiss();
                            SharedPreferences.Editor hdfcPreferenceEditor = getSharedPreferences("fee_payment_preference_1", MODE_PRIVATE).edit();
                            hdfcPreferenceEditor.putString("invoice_fee_payment_id", parentEyePaymentId);
                            hdfcPreferenceEditor.apply();
                            startPaymentWebActivity(parentEyePaymentId, hdfcUrl, ParentEyeConstant.PAYMENT_GATEWAY.HDFC.toString());

                        }
					}

				} catch (Exception e) {
					// Any failure while parsing or acting on the response is treated as a failed
					// order and offers a retry.
					progressDialog.dismiss();
					showRetryPopup();
				}
			}
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				/*error handler*/
				progressDialog.dismiss();
				// A 409 status carries an error.errorMessage body that is shown as is; if that
				// body cannot be parsed the exception is only logged and no dialog appears.
				if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 409) {
					try {
						String responseBody = new String(volleyError.networkResponse.data, "utf-8");
						JSONObject object = new JSONObject(responseBody);
						JSONObject errorData = object.getJSONObject("error");
						final AlertDialog alertDialog = new AlertDialog.Builder(FeeInvoiceActivity.this)
								.setCancelable(false)
								.setTitle("Payment Status")
								.setMessage(errorData.getString("errorMessage"))
								.setPositiveButton("OK", null)
								.setIcon(R.drawable.error_icon)
								.show();
						// Replacing the positive button's listener after show means clicking OK
						// navigates to FeePaymentHome with CLEAR_TOP and NEW_TASK instead of the
						// default dismiss.
						Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(FeeInvoiceActivity.this, FeePaymentHome.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
							}
						});
					} catch (Exception e) {
						Log.e("Exception", "payment_retry", e);
					}

				} else if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode >= 500) {
					// Any 5xx status gets a fixed server-error message with no retry.
					new AlertDialog.Builder(FeeInvoiceActivity.this).setMessage("Server error please try again later.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setIcon(R.drawable.ic_dialog_alert).show();
				} else {
					// Other errors, including no network response, run the network check and then
					// offer a retry.
					new CommonService().isNetworkAvailable(getApplicationContext());

					payNowBtn.setEnabled(true);
					showRetryPopup();
				}
			}
		};
		// With ticked fees the request is built per term and student; with none, each whole term
		// becomes one entry in the else branch below.
		if (selectedFeeList.size() > 0){
			try {
				Map<String,Object> postData = new HashMap<String,Object>();
				Double amount = 0.0;
				for (int j=0; j<selectedFeeList.size(); j++){
					// First pass groups fees by the temporary key term name plus "/" plus student
					// id: a repeated group appends the fee id to invoiceId with a comma and adds
					// the amount, a new group also records studentId, feeName and addedById.
					if (postData.containsKey("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/"+selectedFeeList.get(j).getStudentId()+"][invoiceId]")){
						Object invoiceId = postData.get("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][invoiceId]");
						// The cast is valid because new groups store amount as a Double from
						// Double.valueOf.
						amount = (Double) postData.get("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][amount]");
						postData.put("FeePaymentDetails[" + selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId() + "][invoiceId]",invoiceId + "," + selectedFeeList.get(j).getFeeId());
						postData.put("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][amount]", amount + Double.valueOf(selectedFeeList.get(j).getAmount()));
					} else {
						Object invoiceId = String.valueOf(selectedFeeList.get(j).getFeeId());
						postData.put("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][invoiceId]",invoiceId);
						amount = Double.valueOf(selectedFeeList.get(j).getAmount());
						postData.put("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][amount]",amount);
						invoiceId = String.valueOf(selectedFeeList.get(j).getStudentId());
						postData.put("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][studentId]",invoiceId);
						invoiceId = String.valueOf(selectedFeeList.get(j).getFeeTermName());
						postData.put("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][feeName]",invoiceId);
						invoiceId = userRoleId+"";
						postData.put("FeePaymentDetails["+selectedFeeList.get(j).getFeeTermName()+"/" +selectedFeeList.get(j).getStudentId()+"][addedById]", invoiceId);
					}
				}
				// Second pass renames each group's keys to the index of the first selected fee in
				// that group. Example: fees A (T1, student 5, id 11, 100), B (T1, 5, id 12, 50)
				// and C (T2, 5, id 13, 30) give FeePaymentDetails[0] with invoiceId "11,12" and
				// amount "150.0", and FeePaymentDetails[2] with invoiceId "13" and amount "30.0";
				// B finds its keys already moved.
				for (int i = 0; i < selectedFeeList.size(); i++) {
					if (postData.containsKey("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() + "][invoiceId]")) {
						postData.put("FeePaymentDetails["+i+"][invoiceId]",postData.remove("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][invoiceId]"));
					}
					if (postData.containsKey("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() + "][amount]")) {
						postData.put("FeePaymentDetails["+i+"][amount]",postData.remove("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][amount]"));
						// The summed Double is replaced by its String form, so 150 becomes
						// "150.0".
						postData.put("FeePaymentDetails["+i+"][amount]", String.valueOf(postData.get("FeePaymentDetails[" + i +"][amount]")));
					}
					if (postData.containsKey("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][studentId]")) {
						postData.put("FeePaymentDetails["+i+"][studentId]",postData.remove("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][studentId]"));
					}
					if (postData.containsKey("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][feeName]")) {
						postData.put("FeePaymentDetails["+i+"][feeName]",postData.remove("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][feeName]"));
					}
					if (postData.containsKey("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][addedById]")) {
						postData.put("FeePaymentDetails["+i+"][addedById]",postData.remove("FeePaymentDetails[" + selectedFeeList.get(i).getFeeTermName()+"/" +selectedFeeList.get(i).getStudentId() +"][addedById]"));
					}
				}
				// The total is taken from the on-screen text, so it reflects checkbox edits, the
				// discount and the convenience charge as last displayed.
				postData.put("FeePaymentDetails[totalAmount]",totalAmountTextView.getText().toString());
				// finalPostData is a raw HashMap copy of postData so it can be handed to
				// doPostRequest.
				HashMap finalPostData = new HashMap<>();
				finalPostData.putAll(postData);
				ParentEyeDataProvider beaconTaggingDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
				String url = "https://app.feedesk.example/index.php/parentEyeApi/feePaymentDetails";
				beaconTaggingDataProvider.doPostRequest(FeeInvoiceActivity.this, url, finalPostData);
			} catch (Exception e){
				e.printStackTrace();
			}		}
		else {
			// Without a selection each term is sent whole at its own index, with its id as
			// invoiceId and its total as amount.
			Map postData = new HashMap<>();
			for (int i = 0; i < termList.size(); i++) {
				postData.put("FeePaymentDetails["+i+"][addedById]", userRoleId+"");
				postData.put("FeePaymentDetails["+i+"][amount]", termList.get(i).getTotalAmount()+"");
				postData.put("FeePaymentDetails["+i+"][invoiceId]",termList.get(i).getId());
				postData.put("FeePaymentDetails["+i+"][feeName]",termList.get(i).getName());
				postData.put("FeePaymentDetails["+i+"][studentId]",termList.get(i).getStudent().getId()+"");
			}
			postData.put("FeePaymentDetails[totalAmount]",totalAmountTextView.getText().toString());
			ParentEyeDataProvider beaconTaggingDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
			String url = "https://app.feedesk.example/index.php/parentEyeApi/feePaymentDetails";
			beaconTaggingDataProvider.doPostRequest(FeeInvoiceActivity.this, url, postData);
		}
	}/*end createOrder*/

	/**
	 * Retry reopens whichever confirmation popup fits the current mode, so the user can change
	 * details before trying again.
	 */
	private void showRetryPopup() {
		new AlertDialog.Builder(FeeInvoiceActivity.this).setTitle(R.string.fee_payment_failed_header).setMessage(R.string.fee_payment_failed_message)
				.setCancelable(false).setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isForOfflineFeeCollection){
							showOfflinePaymentConfirmationPopup();
						}else {
							showPaymentConfirmationPopup();
						}

					}
				}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setIcon(R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Same dialog as above but shows the message supplied by the gateway result instead of the
	 * fixed string resource.
	 */
	private void showRetryPopup(String message) {
		new AlertDialog.Builder(FeeInvoiceActivity.this).setTitle(R.string.fee_payment_failed_header).setMessage(message)
				.setCancelable(false).setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isForOfflineFeeCollection){
							showOfflinePaymentConfirmationPopup();
						}else {
							showPaymentConfirmationPopup();
						}

					}
				}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setIcon(R.drawable.ic_dialog_alert).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation mirrors onBackPressed: offline collection reopens FeePaymentHome for the
		// same student, otherwise a confirmed payment returns to GuardianMainActivity and an
		// unpaid invoice just closes.
		switch (item.getItemId()) {
			case android.R.id.home:
				if (isForOfflineFeeCollection){
					// The static FeePaymentHome instance, if still alive, is finished first so the
					// restarted one replaces it rather than stacking on top.
					if (FeePaymentHome.feePaymentHomeActivity != null) {
						FeePaymentHome.feePaymentHomeActivity.finish();
					}
					Intent intent = new Intent(FeeInvoiceActivity.this,FeePaymentHome.class);
					intent.putExtra("studentId", studentId);
					startActivity(intent);
					FeeInvoiceActivity.this.finish();
				}else {
					if (paymentDone) {
						Intent goGuardianMain = new Intent(FeeInvoiceActivity.this, GuardianMainActivity.class);
						goGuardianMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(goGuardianMain);
					} else {
						finish();
					}
				}
				// Returns false even though the event was handled here.
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Does not call super, so every back press goes through the navigation rules below.
	 */
	@Override
	public void onBackPressed() {
		/* Back button override of activity */
		if (isForOfflineFeeCollection){
			if (FeePaymentHome.feePaymentHomeActivity != null) {
				FeePaymentHome.feePaymentHomeActivity.finish();
			}
			Intent intent = new Intent(FeeInvoiceActivity.this,FeePaymentHome.class);
			intent.putExtra("studentId", studentId);
			startActivity(intent);
			FeeInvoiceActivity.this.finish();
		}else {
			if (paymentDone) {
				Intent goGuardianMain = new Intent(FeeInvoiceActivity.this, GuardianMainActivity.class);
				goGuardianMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goGuardianMain);
			} else {
				finish();
			}
		}

	}

	/**
	 * Both branches only dismiss the dialog; the screen stays on the updated invoice.
	 */
	private void showPaymentSucessPopup() {
		new AlertDialog.Builder(FeeInvoiceActivity.this).setTitle(R.string.fee_payment_sucess_header).setMessage(R.string.fee_payment_sucess_message)
				.setPositiveButton(R.string.btn_payment_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isForOfflineFeeCollection){
							dialog.dismiss();
						}else {
							dialog.dismiss();
						}

					}
				}).setIcon(R.drawable.tontime_icon).show();
	}

	// downloads fee Invoice pdf
	private void downloadInvoicePDF() {

		// Builds a JSON description of the school, payee and each term's fees for the old receipt
		// endpoint, then starts the download through CommonService.downloadFile.
		JSONObject postData = new JSONObject();
		try {
			JSONObject school = new JSONObject();
			school.put("name", schoolName.getText());
			school.put("address", schoolAddress.getText());
			JSONObject user = new JSONObject();
			user.put("name", payeeName);
			user.put("mobileNo", mobileNo);
			user.put("id", 277);
			user.put("payedOn", paidOnTextView.getText().toString());
			user.put("paymentId", paymentId.getText().toString());

			JSONArray paymentDetails = new JSONArray();
			// One entry per term with its name, student and the name and amount of each fee; this
			// follows termList, not the ticked fees.
			for (int i = 0; i < termList.size(); i++) {

				JSONObject pd = new JSONObject();
				pd.put("termName", termList.get(i).getName());
				pd.put("studentName", termList.get(i).getStudent().getName());
				pd.put("studentId", termList.get(i).getStudent().getId());

				JSONArray feeList = new JSONArray();

				for (int j = 0; j < termList.get(i).getFeeList().size(); j++) {
					JSONObject fee = new JSONObject();
					Fee f = termList.get(i).getFeeList().get(j);
					fee.put("feeName", f.getName());
					fee.put("feeAmount", f.getAmount());
					feeList.put(fee);
				}
				pd.put("feeList", feeList);

				paymentDetails.put(pd);

			}

			postData.put("school", school);
			postData.put("paymentDetails", paymentDetails);
			// The discount added next is the integer discount divided by the selected-term count,
			// for example 100 over 3 terms gives 33; a non-numeric or missing value throws, which
			// the catch logs, leaving the fields already put.
			postData.put("payeeDetails", user);

			//Discount Amount
			postData.put("discount", Integer.parseInt(discountForPayment) / Integer.parseInt(seletedTermCount));

		} catch (Exception e) {
			e.printStackTrace();
		}

		//download file
		CommonService downloader = new CommonService();

		// New fee management fetches the receipt by payment id with an empty body; the old
		// endpoint receives the JSON built above.
		if (isNewFeeManagement){
			downloader.downloadFile("http://secure.feedesk.example/partialload/reciept/" + paymentId.getText(), FeeInvoiceActivity.this, termList.get(0).getStudent().getName() + "_Fee_Receipt_" + termList.get(0).getId() + ".pdf", "application/pdf", "");
		}else {
			// Without a payment id the file is named from the first term's student name and term
			// id, otherwise from the payment id.
			if (paymentId.getText().equals("")) {
				downloader.downloadFile("https://app.feedesk.example/index.php/site/downloadInvoice", FeeInvoiceActivity.this, termList.get(0).getStudent().getName() + "_Fee_Receipt_" + termList.get(0).getId() + ".pdf", "application/pdf", postData.toString());
			} else {
				downloader.downloadFile("https://app.feedesk.example/index.php/site/downloadInvoice", FeeInvoiceActivity.this, paymentId.getText() + ".pdf", "application/pdf", postData.toString());
			}
		}
	}

	// sums the term totals, applies discount and convenience charge, and shows the total
	private void calculateAndDisplayTotalFee(ArrayList<Term> termList) {
		// Monthly terms are skipped here; for example terms of 1200 and 800 plus a monthly 500, a
		// discount of 100 and a convenience charge of 20 give 1920.00.
		for (int i = 0; i < termList.size(); i++) {
			if (!termList.get(i).isMonthlyPayment()) {
				totalAmount += Double.parseDouble(termList.get(i).getTotalAmount());
			}
		}

		//if any discount
		totalAmount = totalAmount - Double.parseDouble(discountForPayment);
		//get convenience amount
		if (convenienceCharge != null) {
			totalAmount += Double.parseDouble(convenienceCharge.getTotalAmount());
		}
		// In partial payment the computed figure is not shown; 0.00 appears instead until
		// checkboxes set a new total.
		if (!isPartialPayment) {
			totalAmountTextView.setText(String.format("%.2f", totalAmount));
		} else {
			totalAmountTextView.setText("0.00");
		}
	}

	/* method to display the phone number and e-mail input fields */
	private void showPaymentConfirmationPopup() {

		// The online confirmation dialog: it collects mobile number and email, then starts
		// createOrder for the first term's gateway.
		final Dialog paymentConfirmationDialog = new Dialog(FeeInvoiceActivity.this);
		paymentConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		paymentConfirmationDialog.setContentView(R.layout.confirm_email_phone_popup);
		int width = getResources().getDisplayMetrics().widthPixels;
		// The dialog takes six sevenths of the screen width in integer pixels, for example 925 on
		// a 1080 pixel screen.
		paymentConfirmationDialog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);

		final EditText mobileNoTextView = (EditText) paymentConfirmationDialog.findViewById(R.id.mobile_no_verification);
		emailTextView = (EditText) paymentConfirmationDialog.findViewById(R.id.email_verification);
		RadioGroup selectPaymentMethod = (RadioGroup) paymentConfirmationDialog.findViewById(R.id.radio_group_payment_method);
		final RadioGroup cardTypeRadioGroup = (RadioGroup) paymentConfirmationDialog.findViewById(R.id.radio_group_card_type);
		RadioButton netBankingRadioButton = (RadioButton) paymentConfirmationDialog.findViewById(R.id.radio_btn_netbanking);
		RadioButton cardRadioButton = (RadioButton) paymentConfirmationDialog.findViewById(R.id.radio_btn_card);
		termAndCondition = (TextView) paymentConfirmationDialog.findViewById(R.id.terms_and_condition_textview);
		termAndCondition.setMovementMethod(LinkMovementMethod.getInstance());

		Drawable drawablePhone = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone, null);
		// The icons are sized to 30 percent of their intrinsic size through their bounds; the
		// ScaleDrawable wrappers below hand back the same drawables, so those bounds are what
		// setCompoundDrawables uses.
		drawablePhone.setBounds(0, 0, (int) (drawablePhone.getIntrinsicWidth() * 0.3),
				(int) (drawablePhone.getIntrinsicHeight() * 0.3));
		Drawable drawableEmail = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_email, null);
		drawableEmail.setBounds(0, 0, (int) (drawableEmail.getIntrinsicWidth() * 0.3),
				(int) (drawableEmail.getIntrinsicHeight() * 0.3));

		ScaleDrawable scalePhone = new ScaleDrawable(drawablePhone, 0, 25.00f, 25.00f);
		ScaleDrawable scaleEmail = new ScaleDrawable(drawableEmail, 0, 25.00f, 25.00f);

		mobileNoTextView.setCompoundDrawables(scalePhone.getDrawable(), null, null, null);
		emailTextView.setCompoundDrawables(scaleEmail.getDrawable(), null, null, null);

		if (mobileNo != null && !mobileNo.equals("")) {
			mobileNoTextView.setText(mobileNo);
		}
		// A stored email of the literal text "null" counts as missing, like an empty one.
		if (email != null && !email.equals("") && !email.equals("null")) {
			emailTextView.setText(email);
		}

		Button btnConfirmPayment = (Button) paymentConfirmationDialog.findViewById(R.id.btn_confirm_payment);
		// The button repeats the currency symbol and the total as displayed, so the user confirms
		// the exact figure that createOrder sends.
		btnConfirmPayment.setText("Confirm "+currencySymbol+" "+totalAmountTextView.getText().toString());

		final TextView cardSelectionTextView = (TextView) paymentConfirmationDialog.findViewById(R.id.card_selection_text);
        LinearLayout paymentTypeLayout = (LinearLayout) paymentConfirmationDialog.findViewById(R.id.payment_type_selection_layout);

		// For the three supported gateway constants the method selection is hidden; otherwise the
		// radio groups are shown and the card-type group appears only while the card option is
		// checked.
		if (termList.get(0).getPaymentGateway() != null
				&& (termList.get(0).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.PAYSTACK.toString()
		)
				|| termList.get(0).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.HDFC.toString())
				|| termList.get(0).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.ATOM.toString()))) {

            paymentTypeLayout.setVisibility(View.GONE);

		} else {
            paymentTypeLayout.setVisibility(View.VISIBLE);

            selectPaymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_btn_card) {
                        cardSelectionTextView.setVisibility(View.VISIBLE);
                        cardTypeRadioGroup.setVisibility(View.VISIBLE);
                    } else if (checkedId == R.id.radio_btn_netbanking) {
                        cardSelectionTextView.setVisibility(View.GONE);
                        cardTypeRadioGroup.setVisibility(View.GONE);
                    }
                }
            });
        }

		btnConfirmPayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firebaseAnalytics.logEvent("P_feeInvoice_paynowConfirm", bundle);

				// Validation stops at the first failing field and leaves an error on it; the
				// dialog stays open until every check passes.
				if(!commonService.isValidMobile(mobileNoTextView.getText().toString())) {
					mobileNoTextView.setError("Mobile Number is mandatory");
					return;
				}else {
					mobileNo = mobileNoTextView.getText().toString();
					mobileNoTextView.setError(null);
				}
				// Only the PAYSTACK gateway constant makes email mandatory; for other gateways an
				// empty email is allowed but a non-empty one must still be valid.
				if (termList.get(0).getPaymentGateway() != null && termList.get(0).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.PAYSTACK.toString())){
					if(emailTextView.getText() == null || emailTextView.getText().toString().equals("")){
						emailTextView.setError("Please enter email");
						return;
					}
				}
				if(emailTextView.getText() != null && !emailTextView.getText().toString().equals("")) {
					if(!commonService.isValidEmail(emailTextView.getText().toString().trim())) {
						emailTextView.setError("Please enter valid email");
						return;
					}
				}

				// The trimmed email is kept in the field, while the untrimmed text is written to
				// preferences below.
				email = emailTextView.getText().toString().trim();
				emailTextView.setError(null);

				paymentConfirmationDialog.dismiss();
				SharedPreferences.Editor prefferenceEditor = userPreferences.edit();
				prefferenceEditor.putString("email", emailTextView.getText().toString());
				prefferenceEditor.putString("mobileNo", mobileNoTextView.getText().toString());
				// commit writes synchronously, so the saved contact details are in place before
				// the order request starts.
				prefferenceEditor.commit();
				// The first term's gateway picks the order; a value matching none of the three
				// constants leads to no createOrder call after the dialog closes.
				if (termList.get(0).getPaymentGateway() != null && termList.get(0).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.PAYSTACK.toString())){

					createOrder(ParentEyeConstant.PAYMENT_METHODS.CARDPAYMENT.toString(),"",ParentEyeConstant.PAYMENT_GATEWAY.PAYSTACK.toString());

				}else if (termList.get(0).getPaymentGateway() != null && termList.get(0).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.HDFC.toString())){

                    createOrder(ParentEyeConstant.PAYMENT_METHODS.CARDPAYMENT.toString(),"",ParentEyeConstant.PAYMENT_GATEWAY.HDFC.toString());

                } else if (termList.get(0).getPaymentGateway() != null && termList.get(0).getPaymentGateway().equalsIgnoreCase(ParentEyeConstant.PAYMENT_GATEWAY.ATOM.toString())){

                    createOrder(ParentEyeConstant.PAYMENT_METHODS.CARDPAYMENT.toString(),"",ParentEyeConstant.PAYMENT_GATEWAY.ATOM.toString());

                }

			}
		});

		paymentConfirmationDialog.show();
	}

	/* method to display the payment confirmation pop up for offline payment method */
	private void showOfflinePaymentConfirmationPopup() {

		// The offline confirmation dialog: staff pick a payment mode and enter details, then the
		// matching offline request runs.
		final Dialog paymentConfirmationDialog = new Dialog(FeeInvoiceActivity.this);
		paymentConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		paymentConfirmationDialog.setContentView(R.layout.confirm_offline_payment_pay_mode_popup);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Seven sevenths, so the dialog spans the full screen width.
		paymentConfirmationDialog.getWindow().setLayout(width * 7 / 7, WindowManager.LayoutParams.WRAP_CONTENT);

		final EditText paymentDetailsEditText = (EditText) paymentConfirmationDialog.findViewById(R.id.payment_details_edit_text);
		RadioGroup selectPaymentModeOfflinePayment = (RadioGroup) paymentConfirmationDialog.findViewById(R.id.radio_group_payment_mode);

		Button btnConfirmOfflinePayment = (Button) paymentConfirmationDialog.findViewById(R.id.btn_confirm_offline_payment);

        RadioButton btnCash = (RadioButton) paymentConfirmationDialog.findViewById(R.id.radio_btn_cash);
		// The cash option's label is the default mode, so confirming without touching the radio
		// group still sends a payment mode.
		offlinePaymentMethod = btnCash.getText().toString();

		selectPaymentModeOfflinePayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The mode sent is the label text of the checked radio button.
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				offlinePaymentMethod = radioButton.getText().toString();
			}
		});

		btnConfirmOfflinePayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The details text is captured before the dialog closes; both offline methods read
				// it from this field.
				offlinePaymentDetails = paymentDetailsEditText.getText().toString();
				paymentConfirmationDialog.dismiss();
				if(isNewFeeManagement) {
					executeNewOfflinePayment();
				} else {
					executeOfflinePayment();
				}

			}
		});

		paymentConfirmationDialog.show();
	}

	/**
	 * Records an offline payment for new fee management with a PUT of JSON, then switches the
	 * screen to its paid state and redraws the list with only the paid fees.
	 */
	private void executeNewOfflinePayment() {

		JSONObject postData = new JSONObject();
		try {
			JSONArray studentFeeArray = new JSONArray();
			// Ticked fees are paid when there are any; otherwise every non-monthly fee in
			// allFeeList is paid.
			if (selectedFeeList.size()>0){
				for (int j = 0; j < selectedFeeList.size(); j++) {

					JSONObject fee = new JSONObject();
					fee.put("student_fee_id", selectedFeeList.get(j).getFeeId());
					fee.put("amount_pay", Float.valueOf(selectedFeeList.get(j).getAmount()));

					studentFeeArray.put(fee);

				}

			} else {
				for (int j = 0; j < allFeeList.size(); j++) {

					JSONObject fee = new JSONObject();
					fee.put("student_fee_id", allFeeList.get(j).getFeeId());
					fee.put("amount_pay", Float.valueOf(allFeeList.get(j).getAmount()));

					studentFeeArray.put(fee);

				}
			}

			postData.put("payment_mode", offlinePaymentMethod);
			postData.put("payment_details", offlinePaymentDetails);
			// The total is parsed from the displayed text, so it matches what the user confirmed.
			postData.put("total", Float.valueOf(totalAmountTextView.getText().toString()));
			postData.put("details", studentFeeArray);

            Log.i("POSTDATA", postData.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			progressDialog.setMessage("Making Payment");
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The progress dialog was made non-cancelable above, so it stays until one of these
			// callbacks dismisses it.
			ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
				@Override
				public void onResponse(String response) {

					progressDialog.dismiss();
					try {
						JSONObject responseObject = new JSONObject(response);
						// A response without a "data" object changes nothing on screen; a status
						// other than success offers a retry.
						if(responseObject.has("data"))
						{
							JSONObject object = responseObject.getJSONObject("data");
							if(responseObject.getString("status").equalsIgnoreCase("success")) {
								//perform changes on payment success
								if (!object.getString("reciept_id").equalsIgnoreCase("") && object.getString("reciept_id") != null) {
									paymentId.setText(object.getString("reciept_id"));
								} else {
									paymentId.setText("");
								}

								payNowBtn.setText("Download Receipt");
								payNowBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
								paymentDetails.setVisibility(View.VISIBLE);
								// The payment date shown is the invoice date already on screen,
								// not a value from the server.
								paidOnTextView.setText(invoiceDateTextView.getText().toString());
								paymentDone = true;
								feeListRecyclerView = (RecyclerView) findViewById(R.id.invoice_fee_recycler_view);
								feeListRecyclerView.setVisibility(View.VISIBLE);
								ArrayList<Fee> finalList =new ArrayList<>();
								String termName = "";

								// Headers are inserted whenever the term name differs from the
								// previous fee's, so fees of T1, T1, T2 become [T1 header, fee,
								// fee, T2 header, fee]; fees of one term must be consecutive to
								// share one header.
								for (int i = 0; i < selectedFeeList.size(); i++) {

									if (termName.equalsIgnoreCase("")) {
										Fee header = new Fee();
										header.setType("Header");
										header.setHeaderName(selectedFeeList.get(i).getFeeTermName());
										header.setStudentName(selectedFeeList.get(i).getStudentName());
										finalList.add(header);
										termName = selectedFeeList.get(i).getFeeTermName();
									} else {
										if (!termName.equalsIgnoreCase(selectedFeeList.get(i).getFeeTermName())) {
											Fee header = new Fee();
											header.setType("Header");
											header.setHeaderName(selectedFeeList.get(i).getFeeTermName());
											header.setStudentName(selectedFeeList.get(i).getStudentName());
											finalList.add(header);
											termName = selectedFeeList.get(i).getFeeTermName();
										}
									}

									Fee f = new Fee();
									f.setName(selectedFeeList.get(i).getName());
									f.setAmount(selectedFeeList.get(i).getAmount());
									f.setFeeId(selectedFeeList.get(i).getFeeId());
									finalList.add(f);
								}

								// With no selection the whole flattened list is reused, now in
								// after-payment mode so checkboxes are hidden under partial
								// payment.
								if (selectedFeeList.size()>0){
									invoiceAdapter = new InvoiceAdapter(finalList, true);
								} else {
									invoiceAdapter = new InvoiceAdapter(feeList, true);
								}

								feeListRecyclerView.setLayoutManager(new LinearLayoutManager(FeeInvoiceActivity.this, LinearLayoutManager.VERTICAL, false));
								feeListRecyclerView.setItemAnimator(new DefaultItemAnimator());
								feeListRecyclerView.setHasFixedSize(true);
								feeListRecyclerView.addItemDecoration(new DividerItemDecoration(FeeInvoiceActivity.this, DividerItemDecoration.VERTICAL));
								feeListRecyclerView.setAdapter(invoiceAdapter);

								showPaymentSucessPopup();
							}else {
								showRetryPopup();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					new CommonService().isNetworkAvailable(getApplicationContext());
					progressDialog.dismiss();
					showRetryPopup();
				}
			};


			String url = "http://secure.feedesk.example/api/student_fee/";
			ParentEyeDataProvider beaconTaggingDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
			// The request is sent with the application context rather than the activity.
			beaconTaggingDataProvider.doPutJSONObj(getApplicationContext(),url,postData);
		} catch (Exception e) {
			Log.e("Exception", "Exception in executeNewOfflineFee",e);
		}
	}

	/**
	 * Records an offline payment in the old flow by POSTing every term in termList with its full
	 * amount, the displayed total, the mode and details, the user role, the student and the
	 * discount.
	 */
	private void executeOfflinePayment() {

		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		RequestQueue queue = sRequestQueue;
		JSONObject postData = new JSONObject();
		try {
			JSONArray studentFeeArray = new JSONArray();
			// Each term is sent whole with its id and total, whatever checkboxes are ticked.
			for (int i = 0; i < termList.size(); i++) {

				JSONObject fee = new JSONObject();
				fee.put("invoiceId", termList.get(i).getId());
				fee.put("amount", termList.get(i).getTotalAmount());

				studentFeeArray.put(fee);

			}
			JSONObject paymentDetailsJSON = new JSONObject();
			paymentDetailsJSON.put("paymentType", offlinePaymentMethod);
			paymentDetailsJSON.put("paymentDetails", offlinePaymentDetails);

			postData.put("studentFeeList", studentFeeArray);
			// Float.parseFloat and Integer.parseInt can throw on unexpected text; the catch only
			// logs, and the request is still sent with whatever fields were put before the
			// failure.
			postData.put("totalAmount", Float.parseFloat(totalAmountTextView.getText().toString()));
			postData.put("paymentDetails", paymentDetailsJSON);
			postData.put("userRoleId", userRoleId);
			postData.put("studentId", studentId);
			//Adding offline Discount payment
			postData.put("discount", Integer.parseInt(discountForPayment));

			Log.i("POSTDATA", postData.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}


		// The response is expected as a JSON object; any Volley error only offers a retry.
		try {
			/*
				POST REQUEST TO SERVER
			 */
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.feedesk.example/index.php/feeManagement/api/offlinePaidInvoices",
					postData, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The formatted date is not used; the shown payment date is taken from the
					// invoice date below.
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yy");
					sdf.format(cal.getTime());
					//perform changes on payment success
					payNowBtn.setText("Download Receipt");
					payNowBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					paymentDetails.setVisibility(View.VISIBLE);
					try {
						// getString throws if paymentId is missing, which is caught and logged
						// while the rest of the success handling continues.
						if (!response.getString("paymentId").equals("") && response.getString("paymentId") != null) {
							paymentId.setText(response.getString("paymentId"));
						} else {
							paymentId.setText("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					paidOnTextView.setText(invoiceDateTextView.getText().toString());
					paymentDone = true;

					showPaymentSucessPopup();

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showRetryPopup();
				}
			}) {
				// Adds an explicit JSON content type header to the request.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<>();
					headers.put("Content-Type", "application/json; charset=utf-8");
					return headers;
				}
			};
        /*
			Add JsonObjectRequest to Queue
		*/
			queue.add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*	method to post the payment status to the server */
	private void updatePaymentStatus(Map<String,String> postData) {

		// Posts the final payment status to the server; both callbacks are empty, so the outcome
		// of this report is not acted on.
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

			@Override
			public void onResponse(String response) {

			}

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		ParentEyeDataProvider beaconTaggingDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		String url = "https://app.feedesk.example/index.php/parentEyeApi/feePaymentDetails";
		beaconTaggingDataProvider.doPostRequest(FeeInvoiceActivity.this, url, postData);
	}

	/* CallBack method for all activity started from this activity */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result from a started activity ends in updatePaymentStatus; the payment id in that
		// report comes from preferences, and resultCode is never consulted, only the returned
		// extras.
		Map<String,Object> postData = new HashMap<String,Object>();
		final SharedPreferences sharedPref = getSharedPreferences("fee_payment_preference_1", Context.MODE_PRIVATE);
		postData.put("FeePaymentDetails[paymentId]",sharedPref.getString("invoice_fee_payment_id", ""));

        // The request code tells which gateway screen returned, matching the codes chosen in
        // startPaymentWebActivity.
        if (requestCode == atomReqCode) {
			if (data != null) {
				try {
					String status = data.getStringExtra("status");
					String receivedPaymentId = data.getStringExtra("paymentIdResponse");
					String message = data.getStringExtra("message");
					String gatewayPaymentId = data.getStringExtra("gatewayPaymentId");
					// Success needs both a success status and a returned payment id equal to the
					// one from createOrder; anything else is reported as PAYMENT_FAILED and shows
					// the gateway's message.
					if (status.equalsIgnoreCase("success") && receivedPaymentId.equalsIgnoreCase(parentEyePaymentId)) {
						//perform changes on payment success
						payNowBtn.setText("Download Receipt");
						payNowBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						paymentDetails.setVisibility(View.VISIBLE);
						paymentId.setText(parentEyePaymentId);
						paidOnTextView.setText(paidOn);
						paymentDone = true;
						postData.put("FeePaymentDetails[status]", ParentEyeConstant.PAYMENT_SUCCESS);
						postData.put("FeePaymentDetails[gatewayPaymentId]",gatewayPaymentId);
						// Only with ticked fees is the list rebuilt into paid fees grouped under
						// term headers, in the same way as executeNewOfflinePayment.
						if (selectedFeeList.size()>0){
							ArrayList<Fee> finalList =new ArrayList<>();
							String termName = "";

							for (int i = 0; i < selectedFeeList.size(); i++) {

								if (termName.equalsIgnoreCase("")) {
									Fee header = new Fee();
									header.setType("Header");
									header.setHeaderName(selectedFeeList.get(i).getFeeTermName());
									header.setStudentName(selectedFeeList.get(i).getStudentName());
									finalList.add(header);
									termName = selectedFeeList.get(i).getFeeTermName();
								} else {
									if (!termName.equalsIgnoreCase(selectedFeeList.get(i).getFeeTermName())) {
										Fee header = new Fee();
										header.setType("Header");
										header.setHeaderName(selectedFeeList.get(i).getFeeTermName());
										header.setStudentName(selectedFeeList.get(i).getStudentName());
										finalList.add(header);
										termName = selectedFeeList.get(i).getFeeTermName();
									}
								}

								Fee f = new Fee();
								f.setName(selectedFeeList.get(i).getName());
								f.setAmount(selectedFeeList.get(i).getAmount());
								f.setFeeId(selectedFeeList.get(i).getFeeId());
								finalList.add(f);
							}
							invoiceAdapter = new InvoiceAdapter(finalList, true);
							feeListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
							feeListRecyclerView.setItemAnimator(new DefaultItemAnimator());
							feeListRecyclerView.setHasFixedSize(true);
							feeListRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
							feeListRecyclerView.setAdapter(invoiceAdapter);
						}
					} else {
						paymentDone = false;
						postData.put("FeePaymentDetails[status]", ParentEyeConstant.PAYMENT_FAILED);

					}
					// Exactly one popup follows: success, or a retry carrying the returned
					// message.
					if(paymentDone) {
						showPaymentSucessPopup();
					} else {
						showRetryPopup(message);
					}
				} catch (Exception e) {
					paymentDone = false;
					postData.put("FeePaymentDetails[status]", ParentEyeConstant.PAYMENT_FAILED_UNKNOWN);
					showRetryPopup();
				}
			} else {
				// No returned intent is reported as PAYMENT_FAILED_UNKNOWN with no popup, leaving
				// the invoice payable.
				paymentDone = false;
				postData.put("FeePaymentDetails[status]", ParentEyeConstant.PAYMENT_FAILED_UNKNOWN);
			}
        }else if (requestCode == paystackReqCode){
			// This gateway returns only a transaction id, and the payment is confirmed by asking
			// the server with a GET before the screen changes.
			if (data != null) {
				try {
					String transactionNo = data.getStringExtra("transactionId");
					final ParentEyeProgressDialog ppd = new ParentEyeProgressDialog();
					ppd.CreateDialog(this);
					ppd.DialogShow();

					ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
						@Override
						public void onResponse(String response) {
							ppd.DialogHide();
							try {
								JSONObject data = new JSONObject(response);

								// Only the text "success" in checkForSuccessPayment marks the
								// payment done; any other value records PAYMENT_FAILED without a
								// popup.
								if (data.getString("checkForSuccessPayment").equals("success")){
									//perform changes on payment success
									payNowBtn.setText("Download Receipt");
									payNowBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
									paymentDetails.setVisibility(View.VISIBLE);
									paymentId.setText(parentEyePaymentId);
									// When the id or date fields are empty they are filled from
									// the values createOrder saved to preferences.
									if(parentEyePaymentId == null || parentEyePaymentId == ""){
										paymentId.setText(sharedPref.getString("invoice_fee_payment_id", ""));
									}
									paidOnTextView.setText(paidOn);
									if(paidOn == null || paidOn == ""){
										paidOnTextView.setText(sharedPref.getString("invoice_fee_payment_date",""));
									}
									paymentDone = true;
									postData.put("FeePaymentDetails[status]",ParentEyeConstant.PAYMENT_SUCCESS);

								}else {
									paymentDone = false;
									postData.put("FeePaymentDetails[status]",ParentEyeConstant.PAYMENT_FAILED);
								}
								if(paymentDone) {
									showPaymentSucessPopup();
								}
							} catch (JSONException e) {
								paymentDone = false;
								postData.put("FeePaymentDetails[status]",ParentEyeConstant.PAYMENT_FAILED_UNKNOWN);
								showRetryPopup();
							}
						}
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A failed verification request runs the network check and closes the
							// screen.
							ppd.DialogHide();
							volleyError.printStackTrace();
							new CommonService().isNetworkAvailable(getApplicationContext());
							finish();
						}
					};
					String url = "https://app.feedesk.example/index.php/parentEyeApi/checkForSuccessPayment/paymentId/"+transactionNo;
					ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
					parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				/*cancelled transaction*/
				paymentDone = false;
				// A null result intent is reported as PAYMENT_FAILED_UNKNOWN with no popup.
				postData.put("FeePaymentDetails[status]",ParentEyeConstant.PAYMENT_FAILED_UNKNOWN);
			}
		}else if (requestCode == hdfcReqCode) {

			// Same checks as the first gateway branch; a null intent throws inside the try and
			// lands in the catch, which records PAYMENT_FAILED_UNKNOWN and offers a retry.
			try {
				String status = data.getStringExtra("status");
				String receivedPaymentId = data.getStringExtra("paymentIdResponse");
				String message = data.getStringExtra("message");
				String gatewayPaymentId = data.getStringExtra("gatewayPaymentId");
				if (status.equalsIgnoreCase("success") && receivedPaymentId.equalsIgnoreCase(parentEyePaymentId)) {
					//perform changes on payment success
					payNowBtn.setText("Download Receipt");
					payNowBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					paymentDetails.setVisibility(View.VISIBLE);
					paymentId.setText(parentEyePaymentId);
					paidOnTextView.setText(paidOn);
					paymentDone = true;
					postData.put("FeePaymentDetails[status]", ParentEyeConstant.PAYMENT_SUCCESS);
					postData.put("FeePaymentDetails[gatewayPaymentId]",gatewayPaymentId);
					if (selectedFeeList.size()>0){
						ArrayList<Fee> finalList =new ArrayList<>();
						String termName = "";

						for (int i = 0; i < selectedFeeList.size(); i++) {

							if (termName.equalsIgnoreCase("")) {
								Fee header = new Fee();
								header.setType("Header");
								header.setHeaderName(selectedFeeList.get(i).getFeeTermName());
								header.setStudentName(selectedFeeList.get(i).getStudentName());
								finalList.add(header);
								termName = selectedFeeList.get(i).getFeeTermName();
							} else {
								if (!termName.equalsIgnoreCase(selectedFeeList.get(i).getFeeTermName())) {
									Fee header = new Fee();
									header.setType("Header");
									header.setHeaderName(selectedFeeList.get(i).getFeeTermName());
									header.setStudentName(selectedFeeList.get(i).getStudentName());
									finalList.add(header);
									termName = selectedFeeList.get(i).getFeeTermName();
								}
							}

							Fee f = new Fee();
							f.setName(selectedFeeList.get(i).getName());
							f.setAmount(selectedFeeList.get(i).getAmount());
							f.setFeeId(selectedFeeList.get(i).getFeeId());
							finalList.add(f);
						}
						invoiceAdapter = new InvoiceAdapter(finalList, true);
						feeListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
						feeListRecyclerView.setItemAnimator(new DefaultItemAnimator());
						feeListRecyclerView.setHasFixedSize(true);
						feeListRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
						feeListRecyclerView.setAdapter(invoiceAdapter);
					}
				} else {
					paymentDone = false;
					postData.put("FeePaymentDetails[status]", ParentEyeConstant.PAYMENT_FAILED);

				}
				if(paymentDone) {
					showPaymentSucessPopup();
				} else {
					showRetryPopup(message);
				}
			} catch (Exception e) {
				paymentDone = false;
				postData.put("FeePaymentDetails[status]", ParentEyeConstant.PAYMENT_FAILED_UNKNOWN);
				showRetryPopup();
			}


		}
		// Runs for any request code, so the report always carries at least the stored payment id,
		// with a status when a branch set one.
		updatePaymentStatus((Map) postData);
	}//onActivityResult

	/**
	 * Signs the message bytes in the platform default charset with SHA512withRSA and returns the
	 * signature as lowercase hex; any failure, including a key that fails to load, returns null.
	 */
	private String getSignedMsg(String toSignMsg, String privateKey) {

		try{
			PrivateKey privKey = loadPrivateKey(privateKey);
			Signature rsa = Signature.getInstance("SHA512withRSA");
			rsa.initSign(privKey);
			rsa.update(toSignMsg.getBytes());


			byte [] signedBytes = rsa.sign();
			String finalStr = bytesToHexString(signedBytes);
			return finalStr;


		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes a Base64 PKCS#8 RSA private key with NO_WRAP, so the input must not contain line
	 * breaks; a missing algorithm or bad key spec returns null.
	 */
	private PrivateKey loadPrivateKey(String key64) throws GeneralSecurityException {
        /* NOTE: Create Private Key. */
		try {
			byte[] clear = Base64.decode(key64, Base64.NO_WRAP);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(clear);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			PrivateKey priv = fact.generatePrivate(keySpec);
			return priv;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens FeePaymentWebView with the payment id, URL and email; emailTextView is created by
	 * showPaymentConfirmationPopup, so that popup must have run first.
	 */
	private void startPaymentWebActivity(String paymentId, String paymentUrl, String paymentGateway) {

		Intent paymentWebViewIntent = new Intent(this, FeePaymentWebView.class);
		paymentWebViewIntent.putExtra("paymentId", paymentId);
		paymentWebViewIntent.putExtra("email",emailTextView.getText().toString());
		paymentWebViewIntent.putExtra("url",paymentUrl);

		// equals is case sensitive here, which works because createOrder passes the constants' own
		// toString values.
		if (paymentGateway.equals(ParentEyeConstant.PAYMENT_GATEWAY.PAYSTACK.toString())){
			startActivityForResult(paymentWebViewIntent, paystackReqCode);
		}else if(paymentGateway.equals(ParentEyeConstant.PAYMENT_GATEWAY.HDFC.toString())){
			startActivityForResult(paymentWebViewIntent,hdfcReqCode);
		}else if(paymentGateway.equals(ParentEyeConstant.PAYMENT_GATEWAY.ATOM.toString())){
			startActivityForResult(paymentWebViewIntent,atomReqCode);
		}
	}

	/**
	 * Uses the framework AlertDialog; Update Now opens the store page from the play_store_url
	 * resource, and the dialog cannot be cancelled by touching outside.
	 */
	private void showAppUpdatePopup(String needToUpdate) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Update FeeDesk");
        builder.setMessage(needToUpdate).setCancelable(false).setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent playStoreIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_url)));
                startActivity(playStoreIntent);
            }
        }).setNegativeButton("Update Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog msg = builder.create();
        msg.show();
    }

	/**
	 * Shown when the selected terms' gateways differ or none is supported, so no order is started.
	 */
	public void showBlockPaymentPopup() {
		new AlertDialog.Builder(FeeInvoiceActivity.this)
				.setTitle(R.string.invoice_listing_failed_head)
				.setMessage(R.string.block_fee_payment)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setIcon(R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Shown when the pay button is pressed with a zero total.
	 */
	public void showNoAmountPopup() {
		new AlertDialog.Builder(FeeInvoiceActivity.this)
				.setTitle(R.string.invoice_listing_failed_head)
				.setMessage(R.string.select_fee)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setIcon(R.drawable.ic_dialog_alert).show();
	}

	private void startPaymentActivity(String paymentMethod, String paymentGateway, String bankCode, String cardType,
			String cardNumber, String cardHolderName, String amount, String channel, String expiryMonth,
			String expiryYear, String email, String mobileNo, String cvv, String address, String city, String state,
			String pincode, String userRoleId, String invoiceId, String feeIds) {
	}

	/**
	 * Binds the flattened Fee list with view type 2 for "Header" rows and 1 for fees; fee row
	 * checkboxes write to the activity's selectedFeeList and totalAmountTextView.
	 */
	public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.ViewHolder> {

		private ArrayList<Fee> feeList;
		private boolean isChecked = false;
		boolean isAfterPayment = false;

		/**
		 * Fills only the fee-row fields of the shared ViewHolder; the header fields stay null in
		 * this holder.
		 */
		public class ItemRowHolder extends ViewHolder {

			public ItemRowHolder(View itemView) {
				super(itemView);
				feeName = (TextView) itemView.findViewById(R.id.term_name);
				feeAmount = (TextView) itemView.findViewById(R.id.fee_amount);
				feeCheck = (CheckBox) itemView.findViewById(R.id.check_fee);
				dueDate = (TextView) itemView.findViewById(R.id.single_fee_due_date);

			}
		}

		public class HeaderRowHolder extends ViewHolder {

			public HeaderRowHolder(View itemView) {
				super(itemView);
				termHeader = (TextView) itemView.findViewById(R.id.header_name);
				studentName = (TextView) itemView.findViewById(R.id.student_name);
			}
		}

		/**
		 * Declares every view field for both row kinds so onBindViewHolder can use one holder
		 * type, which depends on getItemViewType keeping headers and fees on their matching
		 * layouts.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView termHeader, feeName, feeAmount, dueDate, studentName;
			public CheckBox feeCheck;

			public ViewHolder(View view) {
				super(view);
			}
		}

		/**
		 * isAfterPayment hides checkboxes under partial payment once a payment is done.
		 */
		public InvoiceAdapter(ArrayList<Fee> feeList, boolean isAfterPayment) {
			this.feeList = feeList;
			this.isAfterPayment  = isAfterPayment;
		}

		@Override
		public InvoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
															int viewType) {

			// Type 1 gets the fee layout; any other type gets the header layout.
			if (viewType == 1){
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_item_for_invoice, parent, false);
				return new ItemRowHolder(view);
			}else  {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_sub_header_item, parent, false);
				return new HeaderRowHolder(view);
			}

		}


		@Override
		public void onBindViewHolder(InvoiceAdapter.ViewHolder holder, int position) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			final Fee fee = feeList.get(position);

			// Header rows set only the term and student names; everything below touches fee-only
			// views.
			if (fee.getType() != null && fee.getType().equals("Header")) {
				holder.termHeader.setText(fee.getHeaderName());
				holder.studentName.setText(fee.getStudentName());
				holder.studentName.setVisibility(View.VISIBLE);
			} else {
				if (isNewFeeManagement){
					if (isPartialPayment){

						// Before payment the checkbox appears only while the first term is not
						// "Paid"; after payment it is hidden.
						if (isAfterPayment){
							holder.feeCheck.setVisibility(View.GONE);
						}else {
							if (!termList.get(0).getStatus().equalsIgnoreCase("Paid")) {
								holder.feeCheck.setVisibility(View.VISIBLE);
							}
						}
					}
					// Monthly fees always show a checkbox and their due date, and the name takes
					// layout weight 5 to leave room for the date.
					if (fee.isMonthlyPayment()){
						holder.dueDate.setVisibility(View.VISIBLE);
						holder.dueDate.setText(commonService.getFormatedDateTime(fee.getDueDate(), "yyyy-mm-dd", "dd-mm-yyyy"));
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 5);
						holder.feeName.setLayoutParams(params);

						holder.feeCheck.setVisibility(View.VISIBLE);

						try {
							// Due and invoice dates are both parsed as yyyy-MM-dd; a due date
							// earlier than the invoice date colors the row and marks the fee
							// "Late", equal or later marks it "Due".
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
							Date selectedDueDate = simpleDateFormat.parse(fee.getDueDate());
							Date currentDate = simpleDateFormat.parse(fee.getInvoiceDate());

							final int result = selectedDueDate.compareTo(currentDate);

							// due date before the invoice date: mark the fee as late
							if (result < 0){
								holder.feeName.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
								holder.feeAmount.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
								holder.dueDate.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
								fee.setDueStatus("Late");
							}else {
								fee.setDueStatus("Due");
							}

						} catch (ParseException exception) {
							Log.e("Exception", "fee_due_date_compare", exception);
						}
					}else {
						holder.dueDate.setVisibility(View.GONE);
					}

					// Paid invoices append the term name to each fee name, since the paid list may
					// mix terms.
					if (termList.get(0).getStatus().equalsIgnoreCase("Paid")){
						holder.feeName.setText(fee.getName()+" - "+fee.getFeeTermName());
					} else {
						holder.feeName.setText(fee.getName());
					}

					if (!fee.isMonthlyPayment()){
						holder.feeName.setTextColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
						holder.feeAmount.setTextColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
					}

				}else {
					holder.feeName.setText(fee.getName());
				}

				holder.feeAmount.setText(fee.getAmount());


				// Without partial payment only monthly fees can be ticked; other fees are paid as
				// a whole.
				if (!isPartialPayment){
					if (!fee.isMonthlyPayment()){
						holder.feeCheck.setVisibility(View.GONE);
					}
				}

				// Filled once, on the first bind while allFeeList is empty, from every non-header
				// non-monthly fee of this adapter's list as copies carrying id, amount, names and
				// student id.
				if (!isPartialPayment && allFeeList.size()==0) {
					for (int i = 0; i < feeList.size(); i++) {
						if (!feeList.get(i).getType().equalsIgnoreCase("Header")){
							if (!feeList.get(i).isMonthlyPayment()){
								Fee selectedFee = new Fee();
								selectedFee.setFeeId(feeList.get(i).getFeeId());
								selectedFee.setAmount(feeList.get(i).getAmount());
								selectedFee.setName(feeList.get(i).getName());
								selectedFee.setStudentName(feeList.get(i).getStudentName());
								selectedFee.setFeeTermName(feeList.get(i).getFeeTermName());
								selectedFee.setStudentId(feeList.get(i).getStudentId());
								allFeeList.add(selectedFee);
							}
						}
					}
				}

				// The old listener is removed before the checked state is restored, so recycling a
				// holder does not fire a stale listener and change selectedFeeList.
				holder.feeCheck.setOnCheckedChangeListener(null);

				if (fee.isCheckedBoolean()){
					holder.feeCheck.setChecked(true);
				}else {
					holder.feeCheck.setChecked(false);
				}

				holder.feeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tick is stored on the Fee itself, so a recycled row shows the right
						// state when it is bound again.
						fee.setCheckedBoolean(isChecked);
						if (holder.feeCheck.isChecked() && isPartialPayment){
							Fee selectedFee = new Fee();
							selectedFee.setFeeId(fee.getFeeId());
							selectedFee.setAmount(fee.getAmount());
							selectedFee.setName(fee.getName());
							selectedFee.setStudentName(fee.getStudentName());
							selectedFee.setFeeTermName(fee.getFeeTermName());
							selectedFee.setStudentId(fee.getStudentId());
							selectedFeeList.add(selectedFee);
						}else if (holder.feeCheck.isChecked() && !isPartialPayment) {
							// Without partial payment selectedFeeList becomes the same list object
							// as allFeeList, so the ticked fee is added to that shared list and
							// later payments include it.
							selectedFeeList = allFeeList;
							Fee selectedFee = new Fee();
							selectedFee.setFeeId(fee.getFeeId());
							selectedFee.setAmount(fee.getAmount());
							selectedFee.setName(fee.getName());
							selectedFee.setStudentName(fee.getStudentName());
							selectedFee.setFeeTermName(fee.getFeeTermName());
							selectedFee.setStudentId(fee.getStudentId());
							selectedFeeList.add(selectedFee);
						}else {
							// Unticking removes the selected entries whose fee id equals this
							// fee's id.
							for (int i = 0; i < selectedFeeList.size(); i++) {
								if (selectedFeeList.get(i).getFeeId() == fee.getFeeId()){
									selectedFeeList.remove(i);
								}
							}
						}
						// The new total is the plain sum of the selected amounts, without the
						// discount or convenience charge added by calculateAndDisplayTotalFee; for
						// example 100 and 50.5 show as 150.50.
						float totalAmount=0;
						for (int i=0; i< selectedFeeList.size(); i++){
							totalAmount = totalAmount + Float.parseFloat(selectedFeeList.get(i).getAmount());
						}
						totalAmountTextView.setText(String.format("%.2f", totalAmount));
					}
				});

			}

		}

		@Override
		public int getItemCount() {
			return feeList.size();
		}

		@Override
		public int getItemViewType(int position) {

			// A type of "Header" gives 2 and anything else, including a null type, gives 1,
			// matching onCreateViewHolder.
			if (feeList.get(position).getType() != null && feeList.get(position).getType().equals("Header")) {
				return 2;
			} else {
				return 1;
			}

		}
	}

}
