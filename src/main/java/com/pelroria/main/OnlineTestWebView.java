package com.pelroria.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelroria.util.CustomWebView;

/**
 * Web view for online tests made with forms. ClassTestListing opens it in one of two modes:
 * "formUrl" (a teacher builds a form there and then saves it as an online test of the class with
 * CreateClassTest), or "responseUrl" (a link from a class test's topic, shown as it is). Both
 * modes also get "classId" and "className".
 */
public class OnlineTestWebView extends ParentEyeMainActivity {

    CustomWebView webview;
    int classId;
    String className;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_test_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.online_test));

        Bundle extras = getIntent().getExtras();
        classId = extras.getInt("classId", 0);
        className = extras.getString("className");
        final boolean isFormMode = extras.containsKey("formUrl");
        String url = isFormMode ? extras.getString("formUrl") : extras.getString("responseUrl");

        webview = (CustomWebView) findViewById(R.id.online_test_web_view);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        webview.setWebChromeClient(new WebChromeClient());
        // Links open inside this view, so the form and its editor stay on this screen.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button createOnlineTest = (Button) findViewById(R.id.online_test_create_button);
        if (isFormMode) {
            createOnlineTest.setVisibility(View.VISIBLE);
            createOnlineTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page on show when the teacher taps is the form that becomes the test's
                    // link; the dialog opens the class test listing once it is saved.
                    new CreateClassTest(OnlineTestWebView.this).createClassTest(classId, className, true, webview.getUrl());
                }
            });
        }

        webview.loadUrl(url);
    }

    /**
     * Back walks back through the pages first, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
