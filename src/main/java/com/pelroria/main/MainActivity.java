/*
 * Runs the sign-in screen and decides where a launched app goes next. When "user_preference_1" has
 * no "name", it builds the login views; otherwise it refreshes account data and sends the user to
 * a home activity chosen by role. Login takes two round trips through the inner Login task: first
 * the username alone, then, after a success reply without data, the username with a password,
 * using the same button and task with isPassword set. readLoginResponse parses each reply and
 * passes a full user payload to saveUserAssets, whose preference writes redirectToUserHome later
 * reads to pick the destination.
 */
package com.pelroria.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelroria.entity.Bus;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.PushNotificationConfig;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.entity.SupportContact;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.pelroria.service.LoginService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends ParentEyeMainActivity {
    Button loginButton, admissionButton;
    EditText usernameField, passwordField;
    RelativeLayout passwordLayout;
    TextView forgotPasswordField, responseMessage, suggestYourSchool, suggestYourSchoolLabel, supportNumber, supportNumberLabel;
    ProgressDialog progressDialog;
    /**
     * Selects which LoginService call the Login task makes. The username button sets it to false
     * and the password button sets it to true, each time before execute, because doInBackground
     * reads it on the worker thread.
     */
    boolean isPassword;
    SharedPreferences userPreferences;
    boolean forceUpdate = false;
    /**
     * Launch origin taken from the "from" extra, or empty when the extra is absent, so the
     * case-insensitive checks in onCreate never meet null.
     */
    String from;
    /**
     * Field initializers run as the activity is constructed, so this simply refers to the activity
     * itself. The anonymous listeners and the network checks use it.
     */
    Context context = MainActivity.this;
    /**
     * Starts true and turns false only when the activity is opened with a "from" value of
     * parenteyeFeed or signOut, compared ignoring case.
     */
    boolean isfeed = true;
    boolean passwordChanged;
    ImageView mainBg, loginImg; ImageView showPass;
    private TextView schoolAddress;
    private TextView schoolName;
    private String mDeviceID;
    /**
     * Static, so every instance shares one value; onCreate overwrites it with the current time on
     * each creation.
     */
    static Date lastUpdatedTime;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Sets up shared helpers before startApplication builds or skips the login layout. Order
     * matters: the analytics instance and the progress dialog must exist before any click handler
     * that uses them can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtained first because the school-suggestion click handler logs an event through this
        // instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        supportNumber=(TextView) findViewById(R.id.support_contact);
        getSupportActionBar().hide();

        // One dialog is created per activity and reused by the username, password and
        // forgot-password requests. Each of those shows it and dismisses it when its reply
        // arrives.
        progressDialog = new ProgressDialog(MainActivity.this);
        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        // Started with the base context on every creation, whether or not a user is already signed
        // in.
        Intent intent = new Intent(getBaseContext(), OnClearFromRecentService.class);
        startService(intent);
        lastUpdatedTime = new Date();

        // The update check runs only when CommonService reports a network. Offline launches skip
        // it and carry on.
        CommonService commonService = new CommonService();
        Boolean isNetworkAvailable =  commonService.isNetworkAvailableorNot(context);
        if (isNetworkAvailable) {
            commonService.checkForUpdates(MainActivity.this);
        }


        // A missing extra becomes an empty string, so the equalsIgnoreCase calls below always have
        // a non-null receiver.
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        } else {
            from = "";
        }


        if(from.equalsIgnoreCase("parenteyeFeed") || from.equalsIgnoreCase("signOut")) {
            isfeed = false;
        }

        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Firebase takes this value in milliseconds, so a session counts only after 200 seconds of
        // engagement.
        firebaseAnalytics.setMinimumSessionDuration(200000);

        // Runs last, after the analytics, dialog and launch-origin state above are in place.
        startApplication();


    }


    /**
     * Shows the login screen, or goes straight to the user's home screen
     * when a user is already saved.
     */
    public void startApplication(){

        SharedPreferences userPrefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);

        // saveUserAssets writes "name", so its presence marks a signed-in user. Without it the
        // login screen is built; with it, startApplication refreshes data and redirects.
        if (!userPrefs.contains("name")){

            // Layout choice compares the app_name string resource with a constant using exact,
            // case-sensitive equals. Later checks in this method use equalsIgnoreCase for the same
            // constant.
            if (getResources().getString(R.string.app_name).equals(ParentEyeConstant.EXCEL_APP_NAME)) {
                    setContentView(R.layout.activity_main_for_excel);
            }
            else {
                setContentView(R.layout.activity_main);
            }

            loginButton = (Button) findViewById(R.id.login_button);
            forgotPasswordField = (TextView) findViewById(R.id.login_forget_password);
            responseMessage = (TextView) findViewById(R.id.login_forget_password_message);
            mainBg  = (ImageView) findViewById(R.id.image_login_bg_main);
            supportNumber =  (TextView) findViewById(R.id.support_contact);
            supportNumberLabel = (TextView) findViewById(R.id.support_contact_label);
            loginImg = (ImageView) findViewById(R.id.image_login_icon);
            usernameField = (EditText) findViewById(R.id.username);
            // Both images are decoded from resources at full size. Only the background is then
            // reduced through getResizedBitmap; the logo is shown as decoded.
            Bitmap originalBg = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.bg_img_main);
            Bitmap originalLogo = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.logo_icon);

            // The longer side of the background becomes 500 pixels. For example, 1080 by 1920
            // becomes 281 by 500.
            Bitmap resizeBg = getResizedBitmap(originalBg, 500);

            mainBg.setImageBitmap(resizeBg);
            loginImg.setImageBitmap(originalLogo);

            Drawable mobileIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.mobile_icon, null);
            // setCompoundDrawables uses the bounds already set on a drawable, so they are set here
            // to 30% of the intrinsic size. An 80 by 80 icon is drawn at 24 by 24.
            mobileIcon.setBounds(0, 0, (int)(mobileIcon.getIntrinsicWidth()*0.3), (int)(mobileIcon.getIntrinsicHeight()*0.3));
            ScaleDrawable sd = new ScaleDrawable(mobileIcon, 0, 25.0f, 25.0f);
            // getDrawable on the ScaleDrawable returns the wrapped mobileIcon, so the field shows
            // the icon with the bounds set above, not a scaled wrapper.
            usernameField.setCompoundDrawables(sd.getDrawable(), null, null, null);
            // setTextSize with a single float argument is in scaled pixels (sp).
            usernameField.setTextSize(25);

            passwordField = (EditText) findViewById(R.id.password);
            passwordField.setTextSize(25);
            Drawable passwordIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.password_icon, null);
            // Same 30% bounds rule as the username icon, for the same setCompoundDrawables reason.
            passwordIcon.setBounds(0, 0, (int)(passwordIcon.getIntrinsicWidth()*0.3), (int)(passwordIcon.getIntrinsicHeight()*0.3));
            ScaleDrawable sdp = new ScaleDrawable(passwordIcon, 0, 25.0f, 25.0f);
            passwordField.setCompoundDrawables(sdp.getDrawable(), null, null, null);
            passwordField.setTypeface(Typeface.SERIF);
            suggestYourSchoolLabel = (TextView) findViewById(R.id.suggest_your_school_text_view_label);
            admissionButton = (Button)findViewById(R.id.admission_btn);
            showPass = (ImageView) findViewById(R.id.show_pass_btn);
            passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);

            // Only for the app name equal to PEEVEES_APP_NAME. The bundled policies PDF is copied
            // from assets into the app's private files directory on every launch that shows the
            // login screen.
            if (getResources().getString(R.string.app_name).equals(ParentEyeConstant.PEEVEES_APP_NAME)) {
                AssetManager assetManager = getAssets();

                File outFile = new File(MainActivity.this.getFilesDir(), "peevees_policies.pdf");

                InputStream in = null;
                OutputStream out = null;

                try{
                    in = assetManager.open("peevees_policies.pdf");
                    // openFileOutput takes only a file name and writes into getFilesDir(). Using
                    // outFile.getName() therefore targets the same file as outFile, and
                    // MODE_PRIVATE replaces any earlier copy.
                    out = openFileOutput(outFile.getName(), Context.MODE_PRIVATE);


                    // copyFile handles its own IOException. A failed copy ends here without
                    // reaching the catch below.
                    copyFile (in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
                catch (Exception e){
                    Log.e("tag", e.getMessage());
                }
                finally {
                    // The finally block closes the streams again so they are released even when
                    // open or copy throws before the explicit close calls. Close errors are
                    // ignored.
                    try { if (in != null) in.close(); } catch (IOException ignored) {}
                    try { if (out != null) out.close(); } catch (IOException ignored) {}
                }

            }
            // The label starts hidden. Only a parsed support-number reply in getSupportNumber
            // makes it visible.
            supportNumberLabel.setVisibility(View.GONE);
            getSupportNumber();
            // Tapping the number copies the text now shown in the view to the clipboard and
            // confirms with a short toast.
            supportNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(supportNumber.getText());

                    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();


                }
            });
            // First-stage handler: it sends the username alone. Text that is empty or is the
            // literal "null" is rejected before any request. askForpassword later replaces this
            // listener with the password handler.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(usernameField.getText() == null || usernameField.getText().toString().isEmpty() || usernameField.getText().toString().equals("null")) {

                        Toast.makeText(MainActivity.this, "Please enter username", Toast.LENGTH_SHORT).show();

                    }
                    else {

                        progressDialog.setMessage("Verifying User....");
                        progressDialog.show();
                        // Must be false before execute so doInBackground calls login rather than
                        // loginwithPassword.
                        isPassword = false;
                        User user = new User();
                        user.setUsername(usernameField.getText().toString());
                        // An AsyncTask instance can run only once, so each click builds a new
                        // Login.
                        Login login = new Login();
                        login.execute(user);
                    }
                }
            });
            // The view is looked up only for app names other than EXCEL_APP_NAME, the only case
            // where it is later made visible.
            if (!getResources().getString(R.string.app_name).equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME)) {
                suggestYourSchool = (TextView) findViewById(R.id.suggest_your_school_text_view);

                suggestYourSchool.setVisibility(View.GONE);
            }
            // Both controls start hidden and are re-shown below according to the app name. Names
            // matching neither branch keep them hidden.
            admissionButton.setVisibility(View.GONE);
            suggestYourSchoolLabel.setVisibility(View.GONE);
            if (getResources().getString(R.string.app_name).equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME)) {
                suggestYourSchoolLabel.setText("For new admission click below");
                suggestYourSchoolLabel.setVisibility(View.VISIBLE);
                admissionButton.setVisibility(View.VISIBLE);

                admissionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MainActivity.this, SuggestYourSchoolActivity.class);
                            intent.putExtra("forWhat", "admission");
                            // Request code 1 must match the check in onActivityResult, which shows
                            // a thank-you message when the result is RESULT_OK.
                            startActivityForResult(intent, 1);
                        }
                });
            }
            else if (getResources().getString(R.string.app_name).equals(ParentEyeConstant.PARENTEYE_APP_NAME)) {
                suggestYourSchool.setVisibility(View.VISIBLE);
                suggestYourSchoolLabel.setVisibility(View.VISIBLE);
                admissionButton.setVisibility(View.GONE);
                suggestYourSchool.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle b = new Bundle();
                        // Logs a named analytics event with an empty parameter bundle before
                        // opening the suggestion screen in "schoolSuggestion" mode.
                        firebaseAnalytics.logEvent("GuestUser_Suggest_School",b);
                        Intent intent = new Intent(MainActivity.this, SuggestYourSchoolActivity.class);
                        intent.putExtra("forWhat", "schoolSuggestion");
                        startActivityForResult(intent, 1);
                    }
                });
            }


        }
        else {
            // Saved-user path: user, device and academic-year updates are attempted only online.
            // redirectToUserHome runs either way, so an offline launch still reaches the stored
            // home screen.
            CommonService commonService = new CommonService();
            boolean isNetworkAvailable =  commonService.isNetworkAvailableorNot(context);
            if (isNetworkAvailable) {
                commonService.updateUserDetails(this);
                commonService.updateDeviceDetails(this);
                commonService.showAcademicYearSettingReminder(this);
            }
            redirectToUserHome();
        }
    }



    /**
     * Toggles the password between masked and plain text. It compares the field's current method
     * with the shared PasswordTransformationMethod instance and swaps the eye icon to match. The
     * cursor is then placed after the last character in either state.
     */
    public void showHidePass(View view){

           if(passwordField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
                showPass.setImageResource(R.drawable.show_pass);
               passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
               passwordField.setSelection(passwordField.getText().length());
            }
            else{
                showPass.setImageResource(R.drawable.hide_pass);
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordField.setSelection(passwordField.getText().length());
           }
    }


    /**
     * Scales so the longer side equals maxSize, keeping the aspect ratio and truncating the
     * shorter side. A 1200 by 800 image (ratio 1.5) becomes 500 by 333. An 800 by 1200 image
     * becomes 333 by 500. A square takes the else branch and becomes 500 by 500. Smaller images
     * are enlarged, so 200 by 100 becomes 500 by 250.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. An IOException stops the loop and is
     * printed, not rethrown, so the caller continues as if the copy had finished. Neither stream
     * is closed here; the caller owns both.
     */
    private void copyFile(InputStream in, OutputStream out) {
        byte[] buffer = new byte[1024];
        int read;
        try {
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the login request off the main thread. doInBackground picks the LoginService call from
     * isPassword. onPostExecute then runs on the main thread, dismisses the shared dialog and
     * passes the raw reply string to readLoginResponse.
     */
    private class Login extends AsyncTask<User, Void, String> {

        @Override
        protected String doInBackground(User... params) {
            // Only the first User is used; callers always pass exactly one.
            User user = params[0];
            LoginService loginService = new LoginService();
            String loginReponse = "";
            if(!isPassword) {
                loginReponse = loginService.login(user);
            }
            else {
                loginReponse = loginService.loginwithPassword(user);
            }
            return loginReponse;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so every reply path, error or success, leaves the dialog
            // closed.
            progressDialog.dismiss();
            readLoginResponse(result);
        }


    }

    /*
     * Processes the login response from the server: shows errors, asks for
     * the password, sends new users to OTP verification, or saves the user
     * details and opens the user's home screen.
     */
    public void readLoginResponse(String loginResponse) {
        // Any exception below, including malformed JSON, a missing key or an exception thrown
        // inside saveUserAssets, lands in the final catch and shows the generic error toast.
        try {
            // The literal "exception" marks a failed request. A fresh network check then picks
            // between the no-network message and the generic error message.
            if (loginResponse.equals("exception")) {
                if (!new CommonService().isNetworkAvailableorNot(MainActivity.this)) {
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_for_noNetwork), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_for_exception), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else {
                Log.i("loginresponse", "Login response received");
                // Parsing fails on any reply that is not a JSON object, which sends control to the
                // catch at the end.
                JSONObject jsonLoginResponse = new JSONObject(loginResponse);
                // A "status" of failure, compared ignoring case, shows the server's "message". A
                // missing "message" throws and falls to the generic error.
                if (jsonLoginResponse.has("status") && jsonLoginResponse.getString("status").equalsIgnoreCase("failure")) {
                    Toast toast = Toast.makeText(MainActivity.this, jsonLoginResponse.getString("message"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(!jsonLoginResponse.has("data") &&  jsonLoginResponse.has("status") && jsonLoginResponse.getString("status").equalsIgnoreCase("success")) {
                    askForpassword();
                } else {
                    // A "data" object holding "next" sends the typed username to
                    // ForgotPasswordActivity marked as "new_user", before any user details are
                    // saved. A reply that has neither "data" nor a success status throws here and
                    // reaches the catch.
                    if ( jsonLoginResponse.getJSONObject("data").has("next")) {
                        String userName= usernameField.getText().toString();
                        Intent intent= new Intent(MainActivity.this, ForgotPasswordActivity.class);
                        intent.putExtra("mobileNo",userName);
                        intent.putExtra("user","new_user");
                        startActivity(intent);
                    }
                    else {
                        JSONUtil jsonUtil = new JSONUtil();
                        // Only this branch builds a User and persists it. The "name" key it writes
                        // makes later launches skip the login screen.
                        User user = jsonUtil.getUserObjectFromJSON(loginResponse);
                        if (saveUserAssets(user, loginResponse)) {
                            // Releases the login bitmaps from their views before navigating away.
                            mainBg.setImageBitmap(null);
                            loginImg.setImageBitmap(null);
                            // When the server reports the password as never changed, the user goes
                            // to PasswordChangeActivity instead of home. The credentials are not
                            // written to "login_preference_1" on that path.
                            if (!user.isPasswordChanged()) {

                                redirectTochangePassword();
                            }
                            else {
                                CommonService commonService= new CommonService();
                                    String[] PERMISSIONS = {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    };

                                    // Stores the typed username and the password field's text with
                                    // commit before navigating. On a username-only success path
                                    // the password text is whatever the field holds.
                                    SharedPreferences sharedPreferences = this.getSharedPreferences("login_preference_1", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("username", usernameField.getText().toString());
                                    editor.putString("password", passwordField.getText().toString());
                                    editor.commit();


                                    // With storage permissions already granted, the user goes home
                                    // at once. Otherwise the request uses code 12, and
                                    // onRequestPermissionsResult continues the flow.
                                    if (commonService.hasPermissions(getApplicationContext(), PERMISSIONS)) {
                                        redirectToUserHome();
                                    } else {
                                        ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 12);

                                    }
                                }
                        } else {
                            Toast.makeText(MainActivity.this, "Error While Saving UserPreference", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(MainActivity.this, getResources().getString(R.string.error_for_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * API 24 and above only, as called from redirectToUserHome. It registers for all networks
     * using an empty NetworkRequest and sends an explicit broadcast to ConnectivityChangeReceiver
     * on every network gain or loss.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void createChangeConnectivityMonitor() {
        final Intent intent = new Intent(this, ConnectivityChangeReceiver.class);

        final ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getSystemService may return null; in that case no callback is registered and no
        // broadcasts are sent.
        if (connectivityManager != null)
        {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback()
            {
                @Override
                public void onAvailable(Network network)
                {
                    sendBroadcast(intent);
                }

                @Override
                public void onLost(Network network)
                {
                    sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Continues the login flow after the storage permission prompt. Only request code 12 is
     * handled, and only the first result is checked. Both granted and refused lead to
     * redirectToUserHome; a refusal just adds a long warning toast first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode)
        {
            case 12:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    redirectToUserHome();
                }
                else {
                    Toast.makeText(getApplicationContext(), "ParentEye was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();

                    redirectToUserHome();
                }
        }
    }

    /**
     * Writes the login result into three preference files. "user_preference_1" gets the profile
     * and feature flags. "version_preference_1" gets the first-open flag.
     * "push_notification_preference" gets the reminder settings. Role-specific values are written
     * only when no student is selected yet. The main and push editors are committed together at
     * the end. The shown code returns true on every path that completes.
     */
    public boolean saveUserAssets(User user, String loginResponse) {

        SharedPreferences sharedPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        SharedPreferences versionPreferences = getSharedPreferences("version_preference_1", MODE_PRIVATE);
        SharedPreferences pushNotificationPreferences = getSharedPreferences("push_notification_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SharedPreferences.Editor editors = versionPreferences.edit();
        SharedPreferences.Editor pushEditore = pushNotificationPreferences.edit();

        editor.putString("name", user.getName());
        editor.putInt("id", user.getId());
        editor.putInt("current_userrole_id_1", user.getUserRoleId());
        editor.putString("address", user.getAddress());
        editor.putString("mobileNo", user.getMobileNo());
        editor.putString("userProfilePicUrl", user.getImageUrl());
        editor.putString("loginResponse", loginResponse);
        editor.putString("switchAs", user.getSwitchAs());
        editor.putString("email", user.getEmail());
        editor.putString("defaultEmail", user.getDefaultEmail());
        editor.putString("userAuthToken", user.getAuthToken());
        editor.putBoolean("canSwitch", user.isCanSwitch());
        editor.putString("employeeType", user.getEmployeeType());
        editor.putBoolean("showMultipleBus",user.isShowMultipleBus());
        editor.putBoolean("showArvlPick",user.isShowArvlPick());
        editor.putInt("EmployeeClassId", 0);
        editor.putInt(ParentEyeConstant.UPCOMING_EVENT_API_CALL_INTERVAL, user.getUpcomingEventApiCallInterval());
        editor.putBoolean(ParentEyeConstant.IS_VIDEO_ATTACHMENT_ENABLED,user.isVideoAttachmentEnabled());
        editor.putBoolean(ParentEyeConstant.IS_VOICE_ATTACHMENT_ENABLED,user.isAudioAttachmentEnabled());
        editor.putString(ParentEyeConstant.AUDIO_CONFIG_MESSAGE, user.getAudioConfigMessage());
        editor.putBoolean("isGroupCreateEnabled",user.isGroupCreationEnabled());
        // This flag is committed straight away, so it persists even if a later step throws and the
        // main editor is never committed.
        editors.putBoolean(ParentEyeConstant.IS_USERS_FIRST_OPEN,true);
        editors.commit();
        editor.putString(ParentEyeConstant.CURRENT_USER_TYPE, user.getUserRole());
        editor.putString("designation", user.getEmployeeDesignation());
        editor.putString(ParentEyeConstant.SUPPORT_NUMBER, user.getSupportNumber());

        // The alert interval is stored only when the user carries a push configuration; otherwise
        // any stored interval stays unchanged.
        if(user.getPushNotificationConfig() != null) {
            PushNotificationConfig pushNotificationConfig = user.getPushNotificationConfig();
            pushEditore.putInt(ParentEyeConstant.ALERT_INTERVAL, pushNotificationConfig.getAlertInterval());
        }

        JSONUtil jsonUtil = new JSONUtil();

        // A missing key reads as 0. Role-specific settings are therefore written only when no
        // student selection was stored before. An existing selection keeps the earlier role
        // values, apart from the common keys written above.
        if (sharedPreferences.getInt("selected_student_id_1", 0) == 0) {
            // getUserRole is compared by exact, case-sensitive equality. Roles other than
            // Guardian, Employee and CorporateManager get no role-specific keys.
            if (user.getUserRole().equals("Guardian")) {
                ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(loginResponse);
                // Guardians default to the first student in the reply. An empty list throws here;
                // readLoginResponse's catch then shows the generic error, and nothing in the main
                // editor is committed.
                editor.putInt("selected_student_id_1", studentList.get(0).id);
                editor.putInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID,studentList.get(0).schoolId);
                editor.putBoolean(ParentEyeConstant.IS_MESSAGE_COMPOSE_SEARCH_ENABLED,studentList.get(0).isMessageComposeSearchEnabled());
                editor.putBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE,studentList.get(0).isCanComposeMessage());
                editor.putBoolean(ParentEyeConstant.EXAM_CREATION_FOR_EMPLOYEE,user.isExamCreationEnabled());
                editor.putBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP,studentList.get(0).isNewFeeManagement());
                editor.putBoolean(ParentEyeConstant.ENABLE_APP_LOGGING,studentList.get(0).isAppLoggingEnabled());
                editor.putBoolean(ParentEyeConstant.SHOW_ACHIEVEMENT_ADDED_NAME,studentList.get(0).isShowAchvmntAddedName());
                // Writing the same key again before commit replaces the user-level value written
                // earlier. Here the first student's setting wins for guardians, as does the
                // voice-attachment flag further down.
                editor.putBoolean("showArvlPick",studentList.get(0).isShowArvlPick());
                editor.putBoolean("showAchievements",studentList.get(0).isShowAchievements());
                editor.putBoolean("showFeed",studentList.get(0).isShowFeed());
                editor.putString("videoPrivellageMessage",studentList.get(0).getVideoPrivellageMessage());
                editor.putString("videoUpdateMessage",studentList.get(0).getVideoUpdateMessage());
                editor.putBoolean("showStudentAlertBtn",studentList.get(0).isShowStudentAlertBtn());
                editor.putInt("primaryVideoSizeLimit",studentList.get(0).getPrimaryVideoSizeLimit());
                editor.putInt("secondaryVideoSizeLimit",studentList.get(0).getSecondaryVideoSizeLimit());
                editor.putInt("minimumVideoResolutionPixelLimit",studentList.get(0).getMinimumVideoResolutionPixelLimit());
                editor.putInt("minimumVideoDurationLimitSecond",studentList.get(0).getMinimumVideoDurationLimitSecond());
                if(studentList.get(0).getPushNotificationConfig()!= null) {
                    PushNotificationConfig pushNotificationConfig = studentList.get(0).getPushNotificationConfig();
                    // Reminders are enabled only for a real time: non-null, not the text "null"
                    // and not "00:00:00". For example, "07:30:00" enables them and stores the time
                    // and three frequencies, while "00:00:00" disables them.
                    if(pushNotificationConfig.getRegularReminderTime() != null && !(pushNotificationConfig.getRegularReminderTime().equals("null")) && !(pushNotificationConfig.getRegularReminderTime().equals("00:00:00"))){
                        pushEditore.putBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED, true);
                        pushEditore.putString(ParentEyeConstant.REGULAR_REMINDER_TIME, pushNotificationConfig.getRegularReminderTime());
                        pushEditore.putInt(ParentEyeConstant.FIRST_ORDER_FREQUENCY, pushNotificationConfig.getFirstOrderFrequency());
                        pushEditore.putInt(ParentEyeConstant.SECOND_ORDER_FREQUENCY, pushNotificationConfig.getSecondOrderFrequency());
                        pushEditore.putInt(ParentEyeConstant.THIRD_ORDER_FREQUENCY, pushNotificationConfig.getThirdOrderFrequency());
                    }
                    else{
                        pushEditore.putBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED, false);
                    }
                }
                else{
                    pushEditore.putBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED, false);
                }
                editor.putBoolean(ParentEyeConstant.INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP,studentList.get(0).isPartialFeeCollection());
                editor.putBoolean(ParentEyeConstant.IS_VOICE_ATTACHMENT_ENABLED,studentList.get(0).isAudioAttachmentEnabled());
                editor.putBoolean(ParentEyeConstant.DISABLE_ONLINE_CLASS,studentList.get(0).isOnlineClassDisabled());
                editor.putBoolean(ParentEyeConstant.ENABLE_CONTACT_LIST_FOR_PARENTS,studentList.get(0).isEnabledContactListForParents());

            } else if (user.getUserRole().equals("Employee")) {

                // The employee's school id goes to a separate preference file, committed on its
                // own before the main editor.
                SharedPreferences guardianEmpSchoolIdPreference = context.getSharedPreferences("guardian_emp_school_id", MODE_PRIVATE);
                SharedPreferences.Editor guardian_emp_school_id = guardianEmpSchoolIdPreference.edit();
                guardian_emp_school_id.putInt("guardianSchoolId", user.getSchoolId());
                guardian_emp_school_id.commit();

                editor.putString(ParentEyeConstant.STUDENT_PROMOTION_STATUS, user.getStudentPromotionStatus());
                editor.putString(ParentEyeConstant.OFFLINE_FEE_COLLECTION, user.getOfflineFeeCollectionStatus());
                ArrayList<ClassSubject> classSubjectList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);

                Gson gson = new Gson();
                for (int i=0;i<classSubjectList.size();i++)
                {
                    String classSubject= gson.toJson(classSubjectList.get(i));
                    editor.putString("classSubjectObject",classSubject);
                }
                editor.putBoolean(ParentEyeConstant.EXAM_CREATION_FOR_EMPLOYEE,user.isExamCreationEnabled());
                editor.putBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP,user.isNewFeeManagement());
                editor.putBoolean(ParentEyeConstant.INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP,user.isPartialFeeCollection());
                editor.putBoolean(ParentEyeConstant.ENABLE_APP_LOGGING,user.isAppLoggingEnabled());
                editor.putBoolean(ParentEyeConstant.SHOW_ACHIEVEMENT_ADDED_NAME,user.isShowAchvmntAddedName());
                editor.putBoolean(ParentEyeConstant.SHOW_EMPLOYEE_PROFILE, user.isShowEmployeeProfile());
                editor.putBoolean("showEmployeeAttendanceBtn", user.getShowEmployeeAttendanceBtn());
                editor.putBoolean("showArvlPick",user.isShowArvlPick());
                editor.putBoolean("showAchievements",user.isShowAchievements());
                editor.putBoolean("markEntryPublishButtonEnabled", user.isMarkEntryPublishButtonEnabled());
                editor.putInt(ParentEyeConstant.SCHOOL_ID, user.getSchoolId());
                editor.putInt(ParentEyeConstant.EMPLOYEE_ID, user.getEmployeeId());
                editor.putString("schoolName", user.getSchoolName());
                editor.putBoolean("smsExceeded",user.isSmsExceeded());
                editor.putBoolean(ParentEyeConstant.IS_FEE_DUE_LIST_ENABLED,user.isFeeDueListEnabled());
                editor.putBoolean(ParentEyeConstant.CAN_COMPOSE_NOTICE,user.isCanComposeNotice());
                editor.putBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION,user.isEnableContinuousEvaluation());
                editor.putBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE,user.isCanComposeMessage());
                editor.putInt("smsCharacterCount", user.getSmsCharacters());
                editor.putBoolean("showFeed",user.isShowParentEyeFeed());
                editor.putInt("primaryVideoSizeLimit",user.getPrimaryVideoSizeLimit());
                editor.putInt("secondaryVideoSizeLimit",user.getSecondaryVideoSizeLimit());
                editor.putInt("minimumVideoResolutionPixelLimit",user.getMinimumVideoResolutionPixelLimit());
                editor.putInt("minimumVideoDurationLimitSecond",user.getMinimumVideoDurationLimitSecond());
                editor.putBoolean(ParentEyeConstant.DISABLE_NOTICE_COMPOSE_FOR_EMPLOYEE,user.isDisableNoticeComposeForEmployee());
                // instanceof is false for null, so the bus keys are written only when the user has
                // a bus.
                if (user.getBus() instanceof Bus) {
                    Bus bus = user.getBus();
                    editor.putInt("busId", bus.getBusId());
                    editor.putString("busName", bus.getBusName());
                    editor.putString("busRegNo", bus.getBusRegNo());
                    editor.putString("busRoute", bus.getBusRoute());
                }
                editor.putBoolean("showAttendanceScanButton", user.isShowAttendanceScanButton());
                editor.putBoolean(ParentEyeConstant.IS_EMERGENCY_MESSAGE_ENABLED, user.isEmergencyMsgEnabled());
                editor.putBoolean(ParentEyeConstant.ENABLE_SMS_BALANCE,user.isEnableSMSBalance());
                editor.putString(ParentEyeConstant.SMS_RATE,user.getSMSRate());
                editor.putBoolean(ParentEyeConstant.SHOW_CONSUMED_SMS_COST,user.isShowConsumedSMSCost());
                editor.putBoolean(ParentEyeConstant.ENABLE_TAKE_ATTENDANCE_FOR_PRINCIPAL_AND_ADMIN,user.isEnableTakeAttendanceForPrincipleAndAdmin());
                editor.putBoolean(ParentEyeConstant.HIDE_OFFLINE_FEE_COLLECTION_FOR_TEACHER,user.isHideOfflineFeeCollectionForTeacher());
                editor.putString(ParentEyeConstant.EMPLOYEE_LEAVE_APPROVE_AUTHORITY,user.getEmployeeLeaveApproveAuthority());
                editor.putString(ParentEyeConstant.EMPLOYEE_LEAVE_VIEW_AUTHORITY,user.getEmployeeLeaveViewAuthority());
                editor.putBoolean(ParentEyeConstant.DISABLE_ONLINE_CLASS,user.isOnlineClassDisabled());
                editor.putBoolean(ParentEyeConstant.HIDE_HOME_BUTTONS_FOR_EMPLOYEE, user.isHideHomeButtonsForEmployee());
            }
            else if(user.getUserRole().equals("CorporateManager"))
            {
                editor.putInt("corporateId", user.getCorporateId());
                editor.putString("corporateName", user.getCorporateName());

                // Corporate managers default to the first school, stored under both
                // SELECTED_SCHOOL_ID and SCHOOL_ID. An empty list throws, with the same outcome as
                // an empty student list.
                ArrayList<School> schools= user.getSchools();
                editor.putInt(ParentEyeConstant.SELECTED_SCHOOL_ID, schools.get(0).getId());
                editor.putInt(ParentEyeConstant.SCHOOL_ID, schools.get(0).getId());
                editor.putString("schoolName", schools.get(0).getSchoolName());
            }
        }
        // Every save resets the pushed flag to false. The push editor is committed before the main
        // editor.
        pushEditore.putBoolean(ParentEyeConstant.IS_PUSH_NOTIFIED, false);
        pushEditore.commit();
        editor.commit();
        return true;
    }


    /**
     * Registers ConnectivityChangeReceiver, then opens the home activity matching the stored role.
     * On API 24 and above the receiver listens for the custom action fed by
     * createChangeConnectivityMonitor; older versions use the system CONNECTIVITY_ACTION.
     */
    private void redirectToUserHome() {

        IntentFilter intentFilter = new IntentFilter();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            createChangeConnectivityMonitor();
            intentFilter.addAction("MY_CONNECTIVITY_CHANGE");
        } else {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        // Device details are sent only when a network is reported; navigation does not depend on
        // it.
        Boolean isNetworkAvailable =  new CommonService().isNetworkAvailableorNot(context);
        if (isNetworkAvailable) {
            new CommonService().updateDeviceDetails(this);

        }
        ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();
        registerReceiver(connectivityChangeReceiver, intentFilter);
        SharedPreferences sharedPreferences =
                getSharedPreferences("user_preference_1", MODE_PRIVATE);

        // Guardian home needs both a selected student and a role id other than 0. Otherwise
        // CURRENT_USER_TYPE picks Employee or CorporateManager. If none match, nothing is started
        // and this activity stays open.
        if (sharedPreferences.getInt("selected_student_id_1", 0) != 0
                && sharedPreferences.getInt("current_userrole_id_1", 0) != 0) {
            Intent intent =
                    new Intent(MainActivity.this, GuardianMainActivity.class);
            intent.putExtra("selectedStudentId",
                    sharedPreferences.getInt("selectedStudentId", 0));
            // NEW_TASK combined with CLEAR_TASK removes this activity from the back stack, so Back
            // from the home screen does not return to login. overridePendingTransition(0, 0) turns
            // off the switch animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "").equals("Employee")) {
            Intent intent =
                    new Intent(MainActivity.this, EmployeeMainActivity.class);
            intent.putExtra(ParentEyeConstant.CURRENT_USER_ID, sharedPreferences.getInt("id", 0));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        else if (sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "").equals("CorporateManager")) {
            Intent intent =
                    new Intent(MainActivity.this, CorporateManagerMainActivity.class);
            intent.putExtra(ParentEyeConstant.CURRENT_USER_ID, sharedPreferences.getInt("id", 0));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Opens the password change screen with the typed username as "UserMobileNo" and
     * "MainActivity" as its origin marker. It also clears the task, so login cannot be reached
     * with Back.
     */
    public void redirectTochangePassword() {
        Intent intent =
                new Intent(MainActivity.this, PasswordChangeActivity.class);
        intent.putExtra("UserMobileNo", usernameField.getText().toString());
        intent.putExtra("FromWhere", "MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Fetches the support number with a GET request through ParentEyeDataProvider. Callbacks come
     * back through the interface below, which updates the login views.
     */
    public void getSupportNumber() {
         final Context context = this;
        String getSupportNumberUrl = "https://app.schoolapp.example/index.php/schoolApi/getSupportNumber";
        // Percent-encodes any spaces in the request URL.
        getSupportNumberUrl = getSupportNumberUrl.replaceAll(" ", "%20");

        final CommonService commonService = new CommonService();
        ParentEyeDataInterface getSupportNumberInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    // A successful parse shows the label and the number, and caches the number in
                    // "supportPreferences". Any parse or view exception hides the label instead.
                    SupportContact supportContact = jsonUtil.getSupportContact(response);
                    supportNumberLabel.setVisibility(View.VISIBLE);
                    supportNumber.setText(supportContact.getSupportNumber());
                    SharedPreferences sharedPreferences = context.getSharedPreferences("supportPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(ParentEyeConstant.SUPPORT_NUMBER, supportContact.getSupportNumber());
                    editor.commit();
                } catch (Exception exception) {
                    supportNumberLabel.setVisibility(View.GONE);
                    exception.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a request error the label stays hidden and the network helper is called with
                // the application context.
                supportNumberLabel.setVisibility(View.GONE);
                commonService.isNetworkAvailable(getApplicationContext());
            }
        };

        ParentEyeDataProvider employeeParentEyeDataProvider = new ParentEyeDataProvider(getSupportNumberInterface);
        employeeParentEyeDataProvider.doGetRequest(getApplicationContext(), getSupportNumberUrl);

    }

    /**
     * Switches the screen to the password stage. The username field is hidden but keeps its text,
     * which the new login listener and the forgot-password handler still read. Both listeners are
     * attached here, and the new login listener replaces the username-only one.
     */
    public void askForpassword() {
        usernameField.setVisibility(View.GONE);
        admissionButton.setVisibility(View.GONE);
        String userNameEntered = usernameField.getText().toString();
        passwordLayout.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        passwordField.requestFocus();
        forgotPasswordField.setVisibility(View.VISIBLE);
        suggestYourSchoolLabel.setVisibility(View.GONE);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same empty or literal "null" rejection as the username check, applied to the
                // password.
                if(passwordField.getText() == null || passwordField.getText().toString().isEmpty() || passwordField.getText().toString().equals("null")) {

                    Toast.makeText(MainActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Set before execute so the worker thread calls loginwithPassword.
                    isPassword = true;
                    User user = new User();
                    user.setUsername(usernameField.getText().toString());
                    user.setPassword(passwordField.getText().toString());
                    Login login= new Login();
                    progressDialog.setMessage("Verifying User....");
                    progressDialog.show();
                    login.execute(user);
                }
            }
        });

        forgotPasswordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Checks the stage-one username, since the visible screen no longer shows it.
                if(usernameField.getText() == null || usernameField.getText().toString().isEmpty() || usernameField.getText().toString().equals("null")) {
                    Toast.makeText(MainActivity.this, "Please enter Mobile No", Toast.LENGTH_SHORT).show();
                }
                else {


                    final String mobileNo = usernameField.getText().toString();
                    progressDialog.setMessage("Verifying User....");
                    progressDialog.show();
                    ParentEyeDataInterface forgotPasswordInterface = new ParentEyeDataInterface() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean otpPage = false;
                                int otp_time = 0;
                                // When "data" is present, it must contain "next" with an integer
                                // "otp_time", or getInt throws. "otp_page" defaults to false when
                                // missing. For example, a reply whose next object has otp_page
                                // true and otp_time 60 opens ForgotPasswordActivity with otpTime
                                // 60.
                                if(jsonObject.has("data")) {
                                    JSONObject nextObject = jsonObject.getJSONObject("data").getJSONObject("next");
                                    otpPage = nextObject.optBoolean("otp_page",false);
                                    otp_time = nextObject.getInt("otp_time");
                                }

                                // "message" is required. If it is missing, the catch only
                                // dismisses the dialog, with no navigation and no toast, even when
                                // otp_page was true.
                                String message = jsonObject.getString("message");
                                if(otpPage) {
                                    Intent intent = new Intent(MainActivity.this, ForgotPasswordActivity.class);
                                    intent.putExtra("mobileNo", mobileNo);
                                    intent.putExtra("otpTime", otp_time);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                                // Both the success and the exception paths close the dialog.
                                progressDialog.dismiss();
                                progressDialog.hide();
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError newError) {
                            progressDialog.dismiss();
                            VolleyError error = newError;
                            // Only an error with a response body is parsed. The body is decoded as
                            // UTF-8 JSON with an "error" object holding "errorMessage". Without a
                            // body, the dialog is dismissed and nothing else is shown.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                try {
                                    String errorMessage = new String(error.networkResponse.data, "UTF-8");
                                    JSONObject jsonObject = new JSONObject(errorMessage);
                                    jsonObject = jsonObject.getJSONObject("error");
                                    errorMessage = jsonObject.getString("errorMessage");
                                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    // The mobile number is encoded so it cannot add extra query parameters
                    String requestUrl = "https://secure.schoolapp.example/api/forgot_pass?username=" + Uri.encode(mobileNo);
                    // The request goes through the same data provider as the support number
                    // lookup, with the application context.
                    ParentEyeDataProvider forgotPasswordDataProvider = new ParentEyeDataProvider(forgotPasswordInterface);
                    forgotPasswordDataProvider.doGetRequest(getApplicationContext(), requestUrl);
                }
            }
        });

    }

    /**
     * Handles results from the admission and suggestion screens. Only request code 1 with
     * RESULT_OK changes the label, showing a thank-you message. The text and colour depend on the
     * app name: EXCEL_APP_NAME gets white text, and the other names get green. Other results leave
     * the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (getResources().getString(R.string.app_name).equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME)
                    || getResources().getString(R.string.app_name).equalsIgnoreCase(ParentEyeConstant.SREEMAHARSHI_APP_NAME)) {
                suggestYourSchoolLabel.setText("Thank you , We will get back to you!!");
                if (getResources().getString(R.string.app_name).equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME)) {
                    suggestYourSchoolLabel.setTextColor(MainActivity.this.getResources().getColor(R.color.colorWhite));
                } else {
                    suggestYourSchoolLabel.setTextColor(MainActivity.this.getResources().getColor(R.color.greenText));
                }
            }
            else {
                suggestYourSchoolLabel.setText("Thank you for your Suggestion, We will get back to you!!");
                suggestYourSchoolLabel.setTextColor(MainActivity.this.getResources().getColor(R.color.greenText));
            }
        }
    }

}
