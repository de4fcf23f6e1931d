/*
 * Lets a user set a new password, and in one mode requires the current one as well, then sends the
 * new password with the username and a token in a JSON PUT. onCreate reads intent extras to pick
 * one of three modes: forgot-password, arrival from MainActivity (which adds a SKIP action), or an
 * in-app change. The mode fields (username, passToken, fromWhere, ChangePassword) are shared with
 * the button handler, the menu and passwordchangeApi. When the server accepts, the response
 * handler saves the returned user data and the credentials, then opens a home screen chosen by the
 * stored user type.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.User;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.SharedPreferenceUtil;

import org.json.JSONObject;

public class PasswordChangeActivity extends ParentEyeMainActivity {

    EditText enterPassword, enterPasswordAgain, enterOldPassword;
    Button changePassword;
    /**
     * password holds the value actually sent by passwordchangeApi and written to login
     * preferences; it is set only after every check in the button handler passes.
     */
    String username, password, oneTimePassword, newPassword, confirmationPassword, passToken, existingPassword;
    ProgressDialog progressDialog;
    /**
     * fromWhere selects the mode. It is read by onCreateOptionsMenu to show SKIP and by the
     * response handler to decide on the success toast.
     */
    String fromWhere, currentUserType;
    public Menu actionBarMenu;
    Context context = this;
    Button skip;
    /**
     * When true, the old-password field is shown and validated; it starts true, so that is the
     * mode used when no extras are read.
     */
    Boolean ChangePassword = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.passwordchangeactivity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts empty so the equals checks on fromWhere in onCreateOptionsMenu and onResponse
        // have a non-null value when no branch below assigns it.
        fromWhere = "";
        progressDialog = new ProgressDialog(this);

        SharedPreferences settings = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        currentUserType = settings.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        // If the intent has no extras, the first call on extras throws, the catch swallows it, and
        // the defaults set above stay in place.
        try{
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("FromWhere") && extras.getString("FromWhere").equals("ForgotPasswordActivity")) {
                username     = extras.getString("UserMobileNo");
                oneTimePassword = extras.getString("otp");
                fromWhere    = extras.getString("FromWhere");
                passToken    = extras.getString("PassToken");
                // Forgot-password mode hides the old-password field unless the sender passes
                // changePassword as true.
                ChangePassword = extras.getBoolean("changePassword",false);
            }
            else if(extras.containsKey("FromWhere") && extras.getString("FromWhere").equals("MainActivity")){
                username = extras.getString("UserMobileNo");
                fromWhere = extras.getString("FromWhere");
                ChangePassword = false;
            }
            else{
                username = extras.getString("UserMobileNo");
                // getBoolean without a default yields false when the key is absent.
                ChangePassword = extras.getBoolean("changePassword");
                // In-app changes authenticate with the stored auth token rather than one passed in
                // the intent.
                passToken = settings.getString("userAuthToken", "");
            }

        }
        catch(Exception e){e.printStackTrace();}

        // enterOldPassword is bound only in this mode, and the click handler touches it only under
        // the same flag.
        if(ChangePassword){
            enterOldPassword = (EditText) findViewById(R.id.password_old);
            enterOldPassword.setVisibility(View.VISIBLE);
            Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.password_icon, null);
            // Bounds are 30% of the intrinsic size, e.g. a 100x100 icon becomes 30x30.
            // setCompoundDrawables uses these bounds, and sd.getDrawable returns this same wrapped
            // drawable.
            img.setBounds(0, 0, (int)(img.getIntrinsicWidth()*0.3), (int)(img.getIntrinsicHeight()*0.3));
            ScaleDrawable sd = new ScaleDrawable(img, 0, 25, 25);
            Drawable drawable = sd.getDrawable();
            enterOldPassword.setCompoundDrawables(drawable, null, null, null);
            enterOldPassword.setTypeface(Typeface.SERIF);
        }
        enterPassword = (EditText) findViewById(R.id.password_change_pass);
        Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.password_icon, null);
        img.setBounds(0, 0, (int)(img.getIntrinsicWidth()*0.3), (int)(img.getIntrinsicHeight()*0.3));
        ScaleDrawable sd = new ScaleDrawable(img, 0, 25, 25);
        Drawable drawable = sd.getDrawable();
        enterPassword.setCompoundDrawables(drawable, null, null, null);
        enterPassword.setTypeface(Typeface.SERIF);

        enterPasswordAgain = (EditText) findViewById(R.id.password_change_pass_again);
        Drawable img2 = ResourcesCompat.getDrawable(getResources(), R.drawable.password_icon, null);
        img2.setBounds(0, 0, (int)(img2.getIntrinsicWidth()*0.3), (int)(img2.getIntrinsicHeight()*0.3));
        ScaleDrawable sd2 = new ScaleDrawable(img2, 0, 25, 25);
        Drawable drawable2 = sd2.getDrawable();
        enterPasswordAgain.setCompoundDrawables(drawable2, null, null, null);
        enterPasswordAgain.setTypeface(Typeface.SERIF);

        changePassword = (Button) findViewById(R.id.password_change_pass_button);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPassword = enterPassword.getText().toString();
                confirmationPassword = enterPasswordAgain.getText().toString();
                boolean status = true;
                // The old password is compared with the one saved under login_preference_1 by the
                // response handler after an earlier successful change.
                if (ChangePassword) {
                    SharedPreferences settings = context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
                    String UserPassword = settings.getString("password", "");
                    existingPassword = enterOldPassword.getText().toString();
                    if (enterOldPassword.getText() == null || enterOldPassword.getText().toString().isEmpty() || enterOldPassword.getText().toString().equals("null")) {
                        enterOldPassword.setError("please enter existing password");
                        status = false;
                    } else if (enterOldPassword.length() < 6) {
                        enterOldPassword.setError("password length should be greater than 6");
                        status = false;
                    } else if (!UserPassword.equals("")) {
                        if (!existingPassword.equals(UserPassword)) {
                            enterOldPassword.setError("password entered is not correct");
                            status = false;
                        }
                    }
                }
                // The old-password result is kept while the new-password checks still run, so
                // errors can show on several fields at once; the request is sent only when this
                // value is 1.
                int ExistingPasswordValue = status == true ? 1 : 0;
                if (enterPassword.getText() == null || enterPassword.getText().toString().isEmpty() || enterPassword.getText().toString().equals("null")) {
                    enterPassword.setError("please enter new password");

                } else if (enterPassword.length() < 6) {
                    enterPassword.setError("password length should be greater than 6");

                } else if (enterPasswordAgain.getText() == null || enterPasswordAgain.getText().toString().isEmpty() || enterPasswordAgain.getText().toString().equals("null")) {
                    enterPasswordAgain.setError("please re-enter password");

                } else if (enterPasswordAgain.length() < 6) {
                    enterPasswordAgain.setError("password length should be greater than 6");

                } else if (!newPassword.equals(confirmationPassword)) {
                    // On a mismatch both new-password fields are cleared so the user retypes them.
                    Toast.makeText(PasswordChangeActivity.this, "password combination does not match", Toast.LENGTH_SHORT).show();
                    enterPassword.setText("");
                    enterPasswordAgain.setText("");

                } else {
                    if (ExistingPasswordValue != 0) {
                        password = newPassword;
                        progressDialog.setMessage("Changing Password....");
                        progressDialog.show();
                        passwordchangeApi();
                    }
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow closes this screen instead of navigating to a parent.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu,actionBarMenu);
        // The switch_guardian item is reused as the SKIP button; its action view is cast to
        // Button, so that item's layout must supply one.
        MenuItem item = actionBarMenu.findItem(R.id.switch_guardian);
        item.setVisible(true);
        View count = MenuItemCompat.getActionView(item);
        skip = (Button) count;
        // SKIP is visible only when the screen was opened from MainActivity.
        if(!fromWhere.equals("MainActivity")) {
            item.setVisible(false);
        }
        else{
            item.setVisible(true);
            skip.setBackgroundDrawable(null);
            skip.setText("SKIP");
            skip.setTextColor(getResources().getColor(R.color.colorWhite));
            try {
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPasswordChangePopup();
                    }
                });
            }
            catch(Exception e) {e.printStackTrace();}
        }


        return super.onCreateOptionsMenu(actionBarMenu);
    }

    /**
     * Shows a confirmation dialog whose text is popup_text followed by the username. OK submits
     * the request and moves to a home screen; Cancel only closes the dialog.
     */
    public void confirmPasswordChangePopup(){
        /** Creating a dialog */
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        TextView dialogTextView = (TextView) dialog.findViewById(R.id.dialog_info);
        dialogTextView.setText(getResources().getText(R.string.popup_text) + username);
        dialog.setTitle(getResources().getString(R.string.app_name));

        Button ok = (Button)dialog.findViewById(R.id.dialog_ok);
        ok.setText("OK");
        Button cancel = (Button)dialog.findViewById(R.id.dialog_cancel);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this before the request makes the response handler skip its success
                // toast for this path.
                fromWhere = "PasswordChangeActivity";
                passwordchangeApi();
                // Navigation is started right after passwordchangeApi is called, without waiting
                // for its response handler.
                gotoHomefragment();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a response callback, then sends username, password and pass_token to the login
     * endpoint with a PUT; every result is handled in the callback.
     */
    public void passwordchangeApi() {

        ParentEyeDataInterface parentEyeDataProvider = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject resultJsonObj = new JSONObject(data);
                    // A status of failure in any letter case shows the server's message and saves
                    // nothing.
                    if (resultJsonObj.getString("status").equalsIgnoreCase("failure")) {
                        Toast.makeText(context, resultJsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        User user = new JSONUtil().getUserObjectFromJSON(data);
                        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil();
                        // Saving must succeed before credentials are stored and navigation
                        // happens; otherwise only an error toast is shown.
                        boolean isSaved = sharedPreferenceUtil.saveUserAssets(user, data, context);
                        if (isSaved) {
                            SharedPreferences settings = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                            // The user type is read again here, after saving, so navigation uses
                            // the value stored at this point.
                            currentUserType = settings.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
                            if (!fromWhere.equals("PasswordChangeActivity")) {
                                Toast.makeText(getApplication(), "password changed successfully", Toast.LENGTH_SHORT).show();
                            }

                            SharedPreferences.Editor passwordEditor = getSharedPreferences("login_preference_1", Context.MODE_PRIVATE).edit();
                            // These saved values are what the click handler later compares against
                            // as the existing password.
                            passwordEditor.putString("password", password);
                            passwordEditor.putString("username", username);
                            passwordEditor.commit();
                            // Guardians go to GuardianMainActivity; any other type gets the class
                            // returned by homeOf.
                            if (currentUserType.equals("Guardian")) {
                                Intent startGuardianMainActivityIntent = new Intent(getApplication(), GuardianMainActivity.class);
                                startActivity(startGuardianMainActivityIntent);
                            } else {
                                Intent startEmployeeMainActivityIntent = new Intent(getApplication(), homeOf(currentUserType));
                                startActivity(startEmployeeMainActivityIntent);
                            }
                        } else {
                            Toast.makeText(context, "Error saving user data", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("PasswordChangeAct", "onResponse: ", e);
                    Toast.makeText(context, "Error occured.", Toast.LENGTH_SHORT).show();
                }
                // Reached after the success, failure and caught-exception paths, so the progress
                // dialog closes in each of them.
                progressDialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context, "Error occured.", Toast.LENGTH_SHORT).show();
            }
        };


        JSONObject postData = new JSONObject();

        try {
            postData.put("username", username);
            postData.put("password", password);
            postData.put("pass_token", passToken);

        } catch (Exception e) {
            Log.e("OTP", "onClick: ", e);
        }
        // doPutJSONObj sends postData with the application context; its outcome arrives through
        // the callback built above.
        new ParentEyeDataProvider(parentEyeDataProvider).
                doPutJSONObj(getApplicationContext(), "https://secure.school-portal.example/api/login", postData);

    }

    /**
     * Guardian home is chosen when both the selected student id and the role id are nonzero;
     * otherwise the Employee type opens the employee home, and in any other case nothing is
     * started.
     */
    public void gotoHomefragment(){
        SharedPreferences settings = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        if(settings.getInt("selected_student_id_1", 0) != 0 && settings.getInt("current_userrole_id_1", 0) != 0 ) {
            Intent iMain = new Intent(this, GuardianMainActivity.class);
            iMain.putExtra("selectedStudentId", settings.getInt("selectedStudentId", 0));
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot return to
            // this screen.
            iMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(iMain);
            overridePendingTransition(0, 0); //to remove transition while returning to main activity
        }
        else if(settings.getString(ParentEyeConstant.CURRENT_USER_TYPE, "").equals("Employee")){
            Intent employeeMainActivity = new Intent(this,EmployeeMainActivity.class);
            // The employee screen receives the stored id, or 0 when none is saved.
            employeeMainActivity.putExtra(ParentEyeConstant.CURRENT_USER_ID, settings.getInt("id", 0));
            employeeMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(employeeMainActivity);
            overridePendingTransition(0, 0); //to remove transition while returning to main activity
        }
    }

}
