/*
 * Hosts a payment page in a WebView and turns the page's JavaScript callbacks into this activity's
 * result. onCreate reads the intent extras, builds the page address from them, and shows a
 * progress dialog until a page first finishes loading. Page script reaches success, onFailure or
 * webTransactionStatus through the object registered as "android"; each one sets RESULT_OK with
 * whatever extras it carries and then finishes. The back button asks for confirmation and, on yes,
 * takes the same path as onFailure, so a caller can tell outcomes apart only by which extras are
 * present.
 */
package com.pelroria.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

public class FeePaymentWebView extends ParentEyeMainActivity {

    WebView webview;
    private static final String TAG = "FeePaymentWebView";
    String amount;
    String paymentId;
    String jsonValue;
    String email;
    String customerNumber;
    String customerName;
    String key;
    String url;
    /**
     * Set to null once it is dismissed, so that later page loads skip the dismissal.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_payment_web_view);
        webview = (WebView) findViewById(R.id.fee_payment_web_view);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        webSettings.setBuiltInZoomControls(true);
        // The launching intent must carry extras, because the bundle is used below without a null
        // check.
        Bundle extras = getIntent().getExtras();
        // amount and email are read only when present and otherwise stay null; a null email still
        // goes into the URL as the text "null" through string concatenation.
        if(extras.containsKey("amount")){
            amount = extras.getString("amount");
        }
        if(extras.containsKey("email")) {
            email = extras.getString("email");
        }

        paymentId = extras.getString("paymentId");
        url = extras.getString("url");
       Log.d(TAG,"URL: "+url);
        webview.requestFocusFromTouch();
        // Exposes this activity to page script as window.android; only the methods marked
        // @JavascriptInterface can be called from the page.
        webview.addJavascriptInterface(this, "android");
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                try{
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        webview.loadUrl("https://app.portal.example/index.php/"+url+"/paymentId/"+paymentId+"/emailId/"+email);
    }

    @JavascriptInterface
    public void success(String response) {
        Intent feePaymentWebView = new Intent();
        feePaymentWebView.putExtra("transactionId", response);
        setResult(Activity.RESULT_OK,feePaymentWebView);
        finish();
    }

    @JavascriptInterface
    public void onFailure () {
        Intent feePaymentWebView = new Intent();
        setResult(Activity.RESULT_OK,feePaymentWebView);
        finish();
    }

    @JavascriptInterface
    public void webTransactionStatus(String status, String paymentIdResponse, String message, String gatewayPaymentId){
        Intent feePaymentWebView = new Intent();
        feePaymentWebView.putExtra("status", status);
        feePaymentWebView.putExtra("paymentIdResponse",paymentIdResponse);
        feePaymentWebView.putExtra("message",message);
        feePaymentWebView.putExtra("gatewayPaymentId", gatewayPaymentId);
        setResult(Activity.RESULT_OK,feePaymentWebView);
        finish();

    }

    @Override
    public void onBackPressed(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cancel_transaction))
                .setMessage(getString(R.string.payment_progress))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        onFailure();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setIcon(R.drawable.ic_dialog_alert)
                .show();
    }
}
