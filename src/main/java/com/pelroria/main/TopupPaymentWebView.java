/*
 * Opens a web payment page in a WebView, using the "url" and "paymentId" extras, and shows a
 * loading dialog until a page finishes loading. The activity registers itself with the page's
 * JavaScript as "android". The page ends the flow by calling success, onFailure or
 * webTransactionStatus, and each sets RESULT_OK with its data and finishes. Back asks for
 * confirmation first and, on yes, takes the onFailure path. An analytics event without parameters
 * is logged each time the screen opens.
 */
package com.pelroria.main;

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

import com.google.firebase.analytics.FirebaseAnalytics;

public class TopupPaymentWebView extends ParentEyeMainActivity {

	String url;
	WebView webview;
	String paymentId;
	ProgressDialog progressDialog;
	private static final String TAG = "FeePaymentWebView";
    private FirebaseAnalytics firebaseAnalytics;
    private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_payment_web_view);
		webview = (WebView) findViewById(R.id.fee_payment_web_view);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        bundle = new Bundle();
        firebaseAnalytics.logEvent("Topup_Webview",bundle);

		webview.getSettings().setJavaScriptEnabled(true);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		WebSettings settings = webview.getSettings();
		settings.setBuiltInZoomControls(true);

		Bundle extras = getIntent().getExtras();
		// The caller must supply extras, since getExtras returns null when there are none.
		paymentId = extras.getString("paymentId");
		url = extras.getString("url");
		Log.d(TAG, "URL: "+url);
		webview.requestFocusFromTouch();
		// The loaded page reports its result through the methods below
		webview.addJavascriptInterface(this, "android");
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
	           @Override
	           public void onPageFinished(WebView view, String url) {
	        	   try {
	        		   // onPageFinished can fire for every page and redirect. Nulling the field
	        		   // means the dialog is dismissed only the first time.
	        		   if (progressDialog != null) {
	        			   progressDialog.dismiss();
	        			   progressDialog = null;
	        		   }
				   } catch (Exception e) {
						  e.printStackTrace();
					   
				   } 
	               
	           }
		});
		// The path is the "url" extra, a slash, then the payment id; for example, "pay" and "42"
		// load ".../pay/42".
		webview.loadUrl("https://secure.topup-portal.example/"+url + "/" + paymentId);

	}
	
	/**
	 * The annotation is what lets page script call android.success(id). Such calls arrive on a
	 * WebView thread, not the UI thread.
	 */
	@JavascriptInterface
	public void success(final String transactionId){
      	Intent intent = new Intent();
      	intent.putExtra("transactionId", transactionId);
      	setResult(RESULT_OK, intent);
      	finish();
    }

	/**
	 * Gives the same RESULT_OK as success but with no extras, so the caller can only tell the two
	 * apart by the missing transactionId.
	 */
	@JavascriptInterface
	public void onFailure(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Passes all four strings from the page back to the caller unchanged.
	 */
	@JavascriptInterface
	public void webTransactionStatus(final String status, final String paymentIdResponse, final String message, final String gatewayPaymentId){
		Intent intent = new Intent();
      	intent.putExtra("status", status);
      	intent.putExtra("paymentIdResponse", paymentIdResponse);
      	intent.putExtra("message", message);
      	intent.putExtra("gatewayPaymentId", gatewayPaymentId);
      	setResult(RESULT_OK, intent);
      	finish();
	}

    @Override
    public void onBackPressed() {
        // Yes ends through onFailure, while No only closes the dialog and leaves the payment page
        // open.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cancel_transaction))
                .setMessage(getString(R.string.payment_progress))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onFailure();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setIcon(R.drawable.ic_dialog_alert)
                .show();
    }

}
