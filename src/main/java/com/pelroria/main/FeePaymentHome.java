/*
 * Shows a list of fee terms for one or more students, lets the user pick payable terms from a
 * single school, then checks with the server before opening the invoice screen. The flow starts
 * with loadInvoiceList, which fills termList and builds the adapter. Row taps, caught by the touch
 * listener, toggle selection and keep termsSelected, totalAmount and selectedTermsSchoolId in
 * step. The Next button collects the selected terms and, depending on isNewFeeManagement, either
 * posts per-student term lists or calls paymentCheckApiCall. Only after a positive check does it
 * start FeeInvoiceActivity with the selected terms and the separated convenience charge.
 */
package com.pelroria.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Student;
import com.pelroria.entity.Term;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.TermListAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Selection state lives in the Term objects' selected flag and in the counters below. The counters
 * are only reset by the retry paths that reload the list, because a reload builds fresh Term
 * objects.
 */
public class FeePaymentHome extends ParentEyeMainActivity {

    TextView feePaymentMessage;
    RecyclerView termListRecyclerView;
    TermListAdapter termListAdapter;
    ArrayList<Term> termList;
    TextView totalAmountTextView;
    LinearLayoutCompat mainLayout;
    TextView errorTextView;
    ParentEyeProgressDialog progressDialog;
    Button nextBtn;
    /**
     * Number of currently selected terms; when it returns to 0 the school lock in
     * selectedTermsSchoolId is released.
     */
    int termsSelected = 0;
    /**
     * Running sum of getTotalAmount() of the selected terms, added on select and subtracted on
     * deselect rather than recomputed.
     */
    double totalAmount = 0.0;
    /**
     * School of the first selected term; 0 means no school is fixed yet, so any payable term may
     * be picked.
     */
    int selectedTermsSchoolId = 0;
    /**
     * True when a non-guardian user opened this screen for a specific student passed in the
     * intent; it changes which students are queried and which extras are forwarded.
     */
    boolean isForOfflineFeeCollection = false;
    boolean isNewFeeManagement = false;
    int studentId;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Last entry of the old-format term list when its type is "ConvenienceCharge", removed from
     * termList and forwarded separately; null otherwise and in the new fee format.
     */
    private Term convenienceCharge;
    /**
     * Comma-joined student ids used in the new-format invoice list query.
     */
    String idList = "";
    /**
     * Student ids collected from the stored login response, rebuilt on each loadInvoiceList call.
     */
    List<String> list = new ArrayList<>();
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so other code
     * can reach this screen while it exists.
     */
    public static Activity feePaymentHomeActivity;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else so the static handle refers to this instance as soon as it
        // is created.
        feePaymentHomeActivity = this;
        setContentView(R.layout.fee_payment_home_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Fee Payment");
        feePaymentMessage = findViewById(R.id.fee_payment_message);
        termListRecyclerView = findViewById(R.id.term_fee_recycler_view);
        mainLayout = findViewById(R.id.fee_payment_main_layout);
        errorTextView = findViewById(R.id.fee_payment_error_text);
        progressDialog = new ParentEyeProgressDialog();
        progressDialog.CreateDialog(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Both the user type and the fee-format switch come from the same private preferences file
        // that loadInvoiceList later reads the login response from.
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String loginResponse = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        isNewFeeManagement = userPreferences.getBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP,false);
        // Offline collection needs two conditions: the stored user type must not be "Guardian",
        // and the intent must carry a "studentId" extra. Otherwise studentId stays 0 and the
        // logged-in guardian's own students are used.
        if (!loginResponse.equals("Guardian") && getIntent().getExtras() != null && getIntent().getExtras().containsKey("studentId")) {
            isForOfflineFeeCollection = true;
            studentId = getIntent().getExtras().getInt("studentId");
        } else {
            isForOfflineFeeCollection = false;
        }
        // Starts the request right away; termList and totalAmountTextView stay null until the
        // response arrives, so taps before then find no rows to act on.
        loadInvoiceList();
        nextBtn = findViewById(R.id.next_button_for_fee);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new fee format skips the per-student grouping below and only runs the
                // version and can-proceed check.
                if(isNewFeeManagement){
                   paymentCheckApiCall();
                }else {
                    Bundle params = new Bundle();

                    firebaseAnalytics.logEvent("P_feePaymentHome_nextBtn", params);

                    // termMap groups the selected terms by student id, while selectedTermList
                    // keeps the full Term objects in display order for the next screen.
                    Map<String, Term> termMap = new HashMap<>();
                    ArrayList<Term> selectedTermList = new ArrayList<>();
                    if (termList != null) {
                        for (int i = 0; i < termList.size(); i++) {
                            if (termList.get(i).isSelected()) {
                                selectedTermList.add(termList.get(i));
                                // A second term for the same student is merged into that student's
                                // summary Term by appending its due date, name and id with commas.
                                // For example, terms "Term 1" (id 11) and "Term 2" (id 12) of
                                // student 7 give name "Term 1,Term 2" and id "11,12".
                                if (termMap.keySet().contains("" + termList.get(i).getStudent().getId())) {
                                    Term term = termMap.get("" + termList.get(i).getStudent().getId());
                                    String dueDate = term.getDueDate() + "," + termList.get(i).getDueDate();
                                    String name = term.getName() + "," + termList.get(i).getName();
                                    String id = term.getId() + "," + termList.get(i).getId();
                                    term.setDueDate(dueDate);
                                    term.setName(name);
                                    term.setId(id);
                                    termMap.put("" + termList.get(i).getStudent().getId(), term);
    
                                } else {
                                    // The first term for a student gets a new summary Term copy,
                                    // so the merge above never alters the Term objects shown in
                                    // the list.
                                    Term term = new Term();
                                    term.setDueDate(termList.get(i).getDueDate());
                                    term.setName(termList.get(i).getName());
                                    term.setId(termList.get(i).getId());
                                    termMap.put("" + termList.get(i).getStudent().getId(), term);
                                }
                            }
                        }
    
                        // With nothing selected the button does nothing; no request is made and no
                        // message is shown.
                        if (selectedTermList.size() > 0) {
                            progressDialog.DialogShow();
                            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                                @Override
                                public void onResponse(String result) {
                                    progressDialog.DialogHide();
                                    Intent feeInvoiceActivityIntent = new Intent(FeePaymentHome.this, FeeInvoiceActivity.class);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // The update popup wins over everything else. It is shown
                                        // when the server sends a non-null needToUpdateMessage and
                                        // its currentFeeVersion differs from the app's constant;
                                        // otherwise canProceed decides between opening the invoice
                                        // and showing the server's message.
                                        if (jsonObject.getJSONObject("checkInvoice").has("needToUpdateMessage") &&
                                                !jsonObject.getJSONObject("checkInvoice").isNull("needToUpdateMessage") &&
                                                !ParentEyeConstant.CURRENT_FEE_PAYMENT_VERSION_NUMBER.equals(jsonObject.getJSONObject("checkInvoice").getString("currentFeeVersion"))) {
                                            showAppUpdatePopup(jsonObject.getJSONObject("checkInvoice").getString("needToUpdateMessage"));
                                        } else if (jsonObject.getJSONObject("checkInvoice").getBoolean("canProceed")) {
                                            // The whole selected Term list travels as an extra,
                                            // together with the convenience charge found while
                                            // loading; the discount is always sent as "0" from
                                            // here.
                                            feeInvoiceActivityIntent.putExtra("termList", selectedTermList);
                                            feeInvoiceActivityIntent.putExtra("convenienceCharge", convenienceCharge);
                                            feeInvoiceActivityIntent.putExtra("currencySymbol", jsonObject.getJSONObject("checkInvoice").getString("currencySymbol"));
                                            feeInvoiceActivityIntent.putExtra("discountForPayment", "0");
                                            feeInvoiceActivityIntent.putExtra("seletedTermCount", "" + selectedTermList.size());
                                            // The offline flag and student id are added only in
                                            // offline mode, so the invoice screen sees them as
                                            // absent for a guardian.
                                            if (isForOfflineFeeCollection) {
                                                feeInvoiceActivityIntent.putExtra("isForOfflineFeeCollection", isForOfflineFeeCollection);
                                                feeInvoiceActivityIntent.putExtra("studentId", studentId);
                                            }
                                            feeInvoiceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(feeInvoiceActivityIntent);
                                        } else {
                                            new AlertDialog.Builder(FeePaymentHome.this)
                                                    .setTitle(R.string.invoice_listing_failed_head)
                                                    .setMessage(jsonObject.getJSONObject("checkInvoice").getString("message"))
                                                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setIcon(R.drawable.ic_dialog_alert)
                                                    .show();
                                        }
    
                                    } catch (Exception e) {
                                        // Any JSON problem, such as a missing checkInvoice key, is
                                        // only logged; the progress dialog is already hidden and
                                        // no screen or message follows.
                                        e.printStackTrace();
                                    }
                                }
    
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.DialogHide();
                                    // The returned value is not used; the call is made only for
                                    // whatever it does on its own before the retry dialog appears.
                                    new CommonService().isNetworkAvailable(FeePaymentHome.this);
                                    new AlertDialog.Builder(FeePaymentHome.this)
                                            .setTitle(R.string.invoice_listing_failed_head)
                                            .setMessage(R.string.invoice_listing_failed)
                                            .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The counters are reset before reloading because
                                                    // loadInvoiceList replaces termList with unselected
                                                    // terms; stale counts would otherwise lock a school
                                                    // or show an old total.
                                                    totalAmount = 0;
                                                    termsSelected = 0;
                                                    selectedTermsSchoolId = 0;
                                                    loadInvoiceList();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setIcon(R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            };
                            // Parameters are indexed per student as studentId[n], dueDateList[n],
                            // feeNameList[n] and studentFeeIdList[n]. Here n follows HashMap
                            // iteration order, not the order of the list, but the four keys for
                            // one student always share the same n.
                            Map<String, String> params2 = new HashMap<>();
                            int studentIndex = 0;
                            for (String studentId : termMap.keySet()) {
                                params2.put("studentId[" + studentIndex + "]", studentId);
                                params2.put("dueDateList[" + studentIndex + "]", termMap.get(studentId).getDueDate());
                                params2.put("feeNameList[" + studentIndex + "]", termMap.get(studentId).getName());
                                params2.put("studentFeeIdList[" + studentIndex + "]", termMap.get(studentId).getId());
                                studentIndex++;
                            }
                            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                            parentEyeDataProvider.doPostRequest(FeePaymentHome.this,
                                    "https://app.school-fees.example/index.php/parentEyeApi/checkInvoice", params2);
                        }
                    }
                }
            }
        });

        // The detector reports true only for a completed single tap, so scrolls and long presses
        // fall through to the RecyclerView.
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        // Selection is handled by intercepting touches on the whole list instead of per-row click
        // listeners; returning true consumes the tap.
        termListRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                View child = termListRecyclerView.findChildViewUnder(e.getX(), e.getY());

                int position = termListRecyclerView.getChildLayoutPosition(child);

                // The detector is fed only when the touch lands on a row. Position indexes
                // termList directly because the adapter is built from the same list object.
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    Term currentSelectedTerm = termList.get(position);
                    // Only "Due" and "Late" terms can be selected. "InProgress" only flashes the
                    // payment id, "Paid" opens the invoice for that one term, and any other status
                    // is ignored but still consumed.
                    if (currentSelectedTerm.getStatus() != null && (currentSelectedTerm.getStatus().equals("Due") || currentSelectedTerm.getStatus().equals("Late"))) {
                        if (!termList.get(position).isSelected()) {
                            // Selecting is refused when another school is already fixed. For
                            // example, with a term from school 3 selected, tapping a term from
                            // school 5 shows the toast and changes no state.
                            if (selectedTermsSchoolId == 0 || selectedTermsSchoolId == termList.get(position).getSchoolId()) {
                                selectedTermsSchoolId = termList.get(position).getSchoolId();
                                termsSelected++;
                                // Amounts arrive as strings and are parsed here. Selecting
                                // "1200.50" and then "300" gives 1500.5, which is displayed as
                                // "1500.50".
                                totalAmount = totalAmount + Double.parseDouble(termList.get(position).getTotalAmount());

                            } else {
                                Toast.makeText(FeePaymentHome.this, getResources().getString(R.string.cant_select_invoice_message), Toast.LENGTH_SHORT).show();
                                // A refused row stays unselected.
                                return true;
                            }

                        } else {
                            // Deselecting undoes exactly what selecting added, so total and count
                            // stay consistent with the selected flags.
                            termsSelected--;
                            totalAmount = totalAmount - Double.parseDouble(termList.get(position).getTotalAmount());
                            // With nothing selected, no school is fixed any more.
                            if (termsSelected == 0) {
                                selectedTermsSchoolId = 0;
                            }
                        }

                        // The flag is flipped only after the counters are updated, and the whole
                        // adapter is refreshed so the row redraws its selected look.
                        termList.get(position).setSelected(!termList.get(position).isSelected());
                        termListAdapter.notifyDataSetChanged();
                        totalAmountTextView.setText(String.format("%.2f", totalAmount));
                        // The button colour is the only visual hint of whether Next will do
                        // anything.
                        if (termsSelected > 0) {
                            nextBtn.setBackgroundColor(getResources().getColor(R.color.greenBtnBgMain));
                        } else {
                            nextBtn.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                        }
                    } else if (currentSelectedTerm.getStatus() != null && currentSelectedTerm.getStatus().equals("InProgress")) {
                        // Briefly highlight the payment id of an invoice whose payment is still in progress
                        ((TextView) child.findViewById(R.id.payment_id_for_paid_invoice)).setTextColor(getResources().getColor(R.color.colorPrimary));
                        // The colour is restored after 500 ms on the same row view; it is looked
                        // up again inside the Runnable.
                        child.findViewById(R.id.payment_id_for_paid_invoice).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) child.findViewById(R.id.payment_id_for_paid_invoice)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            }
                        }, 500);

                    } else if (currentSelectedTerm.getStatus() != null && currentSelectedTerm.getStatus().equals("Paid")) {
                        // A paid term opens the invoice screen in single-term mode via
                        // "selectedTerm". Unlike the Next path, it sends the offline flag and
                        // student id even when not offline.
                        Intent feeInvoiceActivityIntent = new Intent(FeePaymentHome.this, FeeInvoiceActivity.class);
                        feeInvoiceActivityIntent.putExtra("selectedTerm", currentSelectedTerm);
                        feeInvoiceActivityIntent.putExtra("convenienceCharge", convenienceCharge);
                        feeInvoiceActivityIntent.putExtra("seletedTermCount", "1");
                        feeInvoiceActivityIntent.putExtra("isForOfflineFeeCollection", isForOfflineFeeCollection);
                        // In guardian mode studentId is still its default 0 here.
                        feeInvoiceActivityIntent.putExtra("studentId", studentId);
                        feeInvoiceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(feeInvoiceActivityIntent);
                    }
                    // Any tap on a row is consumed, including refused or ignored ones, so no
                    // further handling reaches the row.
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
    }


    @Override
    protected void onDestroy() {
        // The static handle is cleared only if it still points at this instance, so a newer
        // instance registered later is not wiped when an older one is destroyed.
        if (feePaymentHomeActivity == this) {
            feePaymentHomeActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply closes the screen; returning false leaves the event unhandled
            // for callers, although finish has already been called.
            case android.R.id.home:

                if (isForOfflineFeeCollection) {

                }
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used only in the new fee format. It gathers the selected terms and asks the server whether
     * payment may go ahead; no student or term data is sent with the request.
     */
    public void paymentCheckApiCall(){
        Map<String, Term> termMap = new HashMap<>();
        ArrayList<Term> selectedTermList = new ArrayList<>();
        if (termList != null) {
            for (int i = 0; i < termList.size(); i++) {
                if (termList.get(i).isSelected()) {
                    selectedTermList.add(termList.get(i));
                    }
                }
        // With no selection the method returns without showing progress or any message.
        if (selectedTermList.size() > 0) {
            try {
                progressDialog.DialogShow();
                ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String result) {
                        progressDialog.DialogHide();
                        Intent feeInvoiceActivityIntent = new Intent(FeePaymentHome.this, FeeInvoiceActivity.class);
                        try {
                            // The new format wraps the result in "data" and uses snake_case keys.
                            // A version mismatch shows the local update_is_available text instead
                            // of a server message.
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("data");

                            if (jsonObject.getJSONObject("check_invoice").has("fee_version") &&
                                    !jsonObject.getJSONObject("check_invoice").isNull("fee_version") &&
                                    !ParentEyeConstant.CURRENT_FEE_PAYMENT_VERSION_NUMBER.equals(jsonObject.getJSONObject("check_invoice").getString("fee_version"))) {
                                showAppUpdatePopup(getResources().getString(R.string.update_is_available));
                            } else if (jsonObject.getJSONObject("check_invoice").getBoolean("can_proceed")) {
                                // The same extras as the old path, read from currency_symbol, so
                                // FeeInvoiceActivity receives identical keys from both formats.
                                feeInvoiceActivityIntent.putExtra("termList", selectedTermList);
                                feeInvoiceActivityIntent.putExtra("convenienceCharge", convenienceCharge);
                                feeInvoiceActivityIntent.putExtra("currencySymbol", jsonObject.getJSONObject("check_invoice").getString("currency_symbol"));
                                feeInvoiceActivityIntent.putExtra("discountForPayment", "0");
                                feeInvoiceActivityIntent.putExtra("seletedTermCount", "" + selectedTermList.size());
                                if (isForOfflineFeeCollection) {
                                    feeInvoiceActivityIntent.putExtra("isForOfflineFeeCollection", isForOfflineFeeCollection);
                                    feeInvoiceActivityIntent.putExtra("studentId", studentId);
                                }
                                feeInvoiceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(feeInvoiceActivityIntent);
                            } else {
                                // When can_proceed is false, the dialog text is the same
                                // update_is_available resource as the version branch.
                                new AlertDialog.Builder(FeePaymentHome.this)
                                        .setTitle(R.string.invoice_listing_failed_head)
                                        .setMessage(getResources().getString(R.string.update_is_available))
                                        .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setIcon(R.drawable.ic_dialog_alert)
                                        .show();
                            }

                        } catch (Exception e) {
                            // Parsing failures are only logged, leaving the user on this screen
                            // with the dialog already hidden.
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.DialogHide();
                        new CommonService().isNetworkAvailable(FeePaymentHome.this);
                        new AlertDialog.Builder(FeePaymentHome.this)
                                .setTitle(R.string.invoice_listing_failed_head)
                                .setMessage(R.string.invoice_listing_failed)
                                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same reset as the old path: the counters must match the
                                        // unselected terms that the reload will produce.
                                        totalAmount = 0;
                                        termsSelected = 0;
                                        selectedTermsSchoolId = 0;
                                        loadInvoiceList();
                                    }
                                })
                                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setIcon(R.drawable.ic_dialog_alert)
                                .show();
                    }
                };
                // The application context is passed here, while the other requests pass the
                // activity.
                ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                parentEyeDataProvider.doGetRequest(getApplicationContext(),
                        "https://secure.school-fees.example/api/enums/apk_check_invoice");
            } catch (Exception e) {
                e.printStackTrace();
            }
              }
            }
    }

    /**
     * Shows progress, builds the request parameters from either the intent's student or all
     * students in the stored login response, then sends a GET or a POST depending on the fee
     * format. The callback parses the terms, separates the convenience charge and rebuilds the
     * adapter.
     */
    public void loadInvoiceList() {
        progressDialog.DialogShow();
        JSONUtil jsonUtil = new JSONUtil();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String result) {
                progressDialog.DialogHide();
                try {
                    // Each format has its own parser; only the old format carries a convenience
                    // charge and a fee payment message.
                    if(isNewFeeManagement){
                        termList = jsonUtil.getNewTermListFromResponse(result);
                    }else {
                        termList = jsonUtil.getTermListFromResponse(result);
                        if (termList.size() > 0) {
                            // The convenience charge, if any, is expected as the last element. For
                            // example, a parsed list of 3 whose last type is "ConvenienceCharge"
                            // leaves 2 terms, and the message is then taken from the new last
                            // term.
                            convenienceCharge = termList.get(termList.size() - 1);
                            if (convenienceCharge.getType() != null && convenienceCharge.getType().equals("ConvenienceCharge")) {
                                termList.remove(convenienceCharge);
                            } else {
                                convenienceCharge = null;
                            }
                            // The size is rechecked because removing the charge may empty the
                            // list.
                            if (termList.size() > 0) {
                                feePaymentMessage.setText(termList.get(termList.size() - 1).getFeePaymentMessage());
                            }
                        }
                    }

                    // The view is looked up here rather than in onCreate; the tap handler depends
                    // on this assignment having happened.
                    totalAmountTextView = findViewById(R.id.total_amount_text_view);
                    totalAmountTextView.setText("" + totalAmount);
                    termListRecyclerView.setVisibility(View.VISIBLE);
                    termListAdapter = new TermListAdapter(termList, FeePaymentHome.this);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FeePaymentHome.this, LinearLayoutManager.VERTICAL, false);
                    termListRecyclerView.setLayoutManager(mLayoutManager);
                    termListRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    termListRecyclerView.setAdapter(termListAdapter);
                    termListRecyclerView.setVisibility(View.VISIBLE);
                    // An empty list hides the main layout and shows a fixed message instead, while
                    // the empty adapter stays attached.
                    if (termList.size() == 0) {
                        mainLayout.setVisibility(View.GONE);
                        errorTextView.setText("No Due or Paid Fees");
                        errorTextView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing failures reuse the network-error path, so the user gets the same
                    // retry or cancel choice; error is null in that case.
                    onErrorResponse(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.DialogHide();
                new CommonService().isNetworkAvailable(FeePaymentHome.this);
                new AlertDialog.Builder(FeePaymentHome.this)
                        .setTitle(R.string.invoice_listing_failed_head)
                        .setMessage(R.string.invoice_listing_failed)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the check-call retries, this retry does not reset the
                                // selection counters.
                                loadInvoiceList();
                            }
                        })
                        .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setIcon(R.drawable.ic_dialog_alert)
                        .show();
            }
        };

        // Parameters are used only by the old-format POST; in offline mode the single student from
        // the intent is sent as studentId[0].
        Map<String, String> params = new HashMap<>();
        if (isForOfflineFeeCollection) {
            params.put("studentId[0]", "" + studentId);
        } else {
            SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            // Student ids come from the login response kept in preferences, reading its
            // "loginResponse" key rather than the user-type key used in onCreate.
            String loginResponse = userPreferences.getString("loginResponse", "");
            ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(loginResponse);
            // Cleared first so a retry does not append the same ids twice.
            list.clear();
            for (int i = 0; i < studentList.size(); i++) {
                params.put("studentId[" + i + "]", "" + studentList.get(i).getId());
                if(!isForOfflineFeeCollection && isNewFeeManagement){
                    list.add(""+studentList.get(i).getId());
                }
            }
        }
        // The new format sends ids in the query string instead. For example, students 7 and 9 give
        // "student_ids=7,9", and offline mode sends only the intent's studentId.
        String URL="";
        if(isNewFeeManagement){
            if(isForOfflineFeeCollection){
                URL = "https://secure.school-fees.example/api/student_fee/?student_ids="+studentId;
            }else {
                idList = TextUtils.join(",", list);
                URL = "https://secure.school-fees.example/api/student_fee/?student_ids="+idList;
                }
                ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                parentEyeDataProvider.doGetRequest(this, URL);
            }else {
                ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                parentEyeDataProvider.doPostRequest(this, "https://app.school-fees.example/index.php/parentEyeApi/invoice", params);
            }
    }

    /**
     * Non-cancellable prompt: "Update Now" opens the URL held in the play_store_url string
     * resource with ACTION_VIEW, and "Update Later" just closes the dialog, leaving the user on
     * this screen.
     */
    private void showAppUpdatePopup(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Update parentEye");
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.play_store_url)));
                        startActivity(i);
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




}
