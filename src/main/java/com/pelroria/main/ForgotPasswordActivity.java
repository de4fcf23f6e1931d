/*
 * Checks a one-time password sent to a mobile number during password recovery or a new user's
 * first login, then opens the password change screen. onCreate reads the number and the OTP
 * lifetime in minutes from the intent, starts a countdown and shows the resend button only when
 * that lifetime ends. A receiver for incoming SMS stays registered from onCreate until the first
 * submit or onDestroy. Other code can set the OTP field through getInstace and updateTheTextView.
 * Submitting posts the number and the entered OTP; a reply with next.change_password launches
 * PasswordChangeActivity with the pass token. Resending requests a fresh OTP and restarts the
 * countdown with the server's otp_time.
 */
package com.pelroria.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.service.LoginService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ForgotPasswordActivity extends ParentEyeMainActivity {

	TextView callSupportNumber,textAboveOtp, textBelowOtp;
	EditText otpField, time;
	ImageView callsupport,topIcon;
	Button resendOtpt;
	Button submit;
	/**
	 * OTP lifetime in minutes, taken from the intent; it drives both the countdown and the delay
	 * before the resend button appears.
	 */
	public int otpTime;
	/**
	 * Set to null once it is unregistered, so that submit and onDestroy between them unregister it
	 * at most once.
	 */
	IncomingOtp rc = new IncomingOtp();
	ProgressDialog progressDialog;
	public String user_intent, oneTimePassword, mobileNo;
	boolean fromforgotPassword;
	/**
	 * Static reference to the latest instance, set in onCreate and returned by getInstace.
	 */
	private static ForgotPasswordActivity ins;
	TextView textV1,forgotPasswordText;
	Runnable mRunnable;
	/**
	 * Taken from data.next.pass_token of the verify reply and passed on to PasswordChangeActivity;
	 * it stays null if the reply lacks it.
	 */
	private String passToken;
	private boolean isNewUser = false;
	/**
	 * Used only by ResendOtp, to hide the resend button again after a delay through mRunnable.
	 */
	Handler mHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ins = this;
		SharedPreferences pref = getSharedPreferences("supportPreferences", MODE_PRIVATE);
		progressDialog = new ProgressDialog(this);
		progressDialog.getWindow().setGravity(Gravity.CENTER);

		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(rc, filter);

		setContentView(R.layout.forgot_password);
		// Extras must be present and mobileNo must be non-null, because its length is taken below.
		Bundle extras = getIntent().getExtras();
		mobileNo = extras.getString("mobileNo");
		otpTime = extras.getInt("otpTime");
		User user = new User();
		user.setUsername(mobileNo);
		// A missing extra falls back to old_user, so only an explicit new_user value (in any
		// letter case) picks the new-user titles.
		user_intent = "" + extras.getString("user","old_user");

		if(user_intent.equalsIgnoreCase("new_user")){
			isNewUser = true;
		}
		String textMobileNo = mobileNo;
		int spanTextNo = textMobileNo.length();
		getSupportActionBar().setBackgroundDrawable(new
				ColorDrawable(getResources().getColor(R.color.colorPrimary)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		forgotPasswordText = (TextView)findViewById(R.id.forgot_password_text);
		callSupportNumber = (TextView)findViewById(R.id.call_support_number);
		time = (EditText)findViewById(R.id.timer);
		topIcon = (ImageView) findViewById(R.id.forgot_password_key_image);
		textAboveOtp = (TextView)findViewById(R.id.text_above_otp);
		textBelowOtp = (TextView)findViewById(R.id.text_below_otp);
		otpField = (EditText)findViewById(R.id.otp_text_field);
		resendOtpt = (Button)findViewById(R.id.resend_otp);
		submit = (Button)findViewById(R.id.otp_submitt_btn);
		callsupport = (ImageView) findViewById(R.id.assistance_call_bt);

		resendOtpt.setVisibility(View.GONE);
		callSupportNumber.setText(pref.getString(ParentEyeConstant.SUPPORT_NUMBER, ""));

		// Uses int arithmetic: otpTime 2 gives 120000 ms, ticking once a second and showing
		// seconds counting down from about 120. Values above 35791 minutes overflow.
		new CountDownTimer(otpTime*60*1000,1000){
			@Override
			public void onTick(long millisUntilFinished){
				time.setVisibility(View.VISIBLE);
				time.setText("Time remaining: " +millisUntilFinished/1000);
			}

			@Override
			public void onFinish(){
				time.setVisibility(View.GONE);
			}

		}.start();

		// Uses the same delay as the countdown, so the resend button appears when the timer
		// disappears.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				resendOtpt.setVisibility(View.VISIBLE);
			}
		},otpTime*60*1000);

		if(isNewUser){
			getSupportActionBar().setTitle("New User");
			forgotPasswordText.setText("New User Login");
		} else {
			// fromforgotPassword is set only on this branch and stays false for new users.
			fromforgotPassword = true;
			getSupportActionBar().setTitle("Forgot Password");
		}
		textBelowOtp.setText("Problems in generating OTP? Contact \n support center for more assistance");
		String belowDummyTextLine1 = new StringBuilder().append("An OTP has been send to the registered \n").append(" mobile number ").append(mobileNo).append(" please verify\n")
				.append(" and proceed").toString();
		// The bold span is as long as mobileNo, so a 10-character number bolds 10 characters from
		// the fixed start offset.
		SpannableStringBuilder WordselectTextLine1 = new SpannableStringBuilder(belowDummyTextLine1);
		// the mobile number starts at offset 55 of the text and is shown in bold
		WordselectTextLine1.setSpan(new StyleSpan(Typeface.BOLD),55, spanTextNo +55,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textAboveOtp.setText(WordselectTextLine1);

		resendOtpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Submit stays disabled while a resend is pending; every resendOTP callback path
				// enables it again, so a verify request never overlaps a resend.
				submit.setEnabled(false);
				progressDialog.show();
				progressDialog.setMessage("Resending Otp");
				// Hidden until the resend finishes; it comes back on failure, or once the new OTP
				// lifetime has elapsed.
				resendOtpt.setVisibility(View.GONE);
				resendOTP();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unregisters on the first submit, so if that OTP is rejected, later SMS no longer
				// reach rc.
				if (rc != null) {
					unregisterReceiver(rc);
					rc = null;
				}
				oneTimePassword = otpField.getText().toString();
				submit.setEnabled(false);
				progressDialog.setMessage("Checking OTP...");
				progressDialog.show();
				ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
					@Override
					public void onResponse(String response) {
						try {
							// A status of "failure" shows the server's message. Otherwise
							// data.next must exist, and navigation happens only when
							// next.change_password is true; a false value only restores the
							// button. The button and dialog are restored on every path, including
							// parse errors in the catch.
							JSONObject root = new JSONObject(response);
							String status = root.getString("status");
							if (status.equalsIgnoreCase("failure")) {
								String message = root.getString("message");
								Toast toast = Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								JSONObject data = root.getJSONObject("data");
								if (data.has("next")) {
									JSONObject next = data.getJSONObject("next");
									if(next.has("pass_token")){
										passToken = next.getString("pass_token");
									}
									if (next.optBoolean("change_password", false)) {
										gotoActivity();
									}
								} else {
									Toast toast = Toast.makeText(ForgotPasswordActivity.this, "Error in Response", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
							submit.setEnabled(true);
							progressDialog.hide();
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.hide();
							submit.setEnabled(true);
							Toast toast = Toast.makeText(ForgotPasswordActivity.this, "Error in Response", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only an error that carries a body is parsed for error.errorMessage; an
						// error without a body only restores the button and dialog, with no
						// message.
						if(error.networkResponse != null && error.networkResponse.data!=null) {
							submit.setEnabled(true);
							progressDialog.hide();
							try {
								String res = new String(error.networkResponse.data, "UTF-8");
								JSONObject root = new JSONObject(res);
								JSONObject errorObj = root.getJSONObject("error");
								String errorMessage = errorObj.getString("errorMessage");
								Toast toast = Toast.makeText(ForgotPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
								Toast toast = Toast.makeText(ForgotPasswordActivity.this, "Exception has occured", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							submit.setEnabled(true);
							progressDialog.hide();
						}
					}
				};
				final String apiUrl = "https://secure.portal.example/api/forgot_pass";
				ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
				// The body is {"username": mobileNo, "otp": the entered text}. If building it
				// fails, the error is logged and the request is still sent.
				JSONObject postParams = new JSONObject();
				try {
					postParams.put("username", mobileNo);
					postParams.put("otp", oneTimePassword);

				} catch (Exception e) {
					Log.e("OTP", "onClick: ", e);
				}
				parentEyeDataProvider.doPostJSONObj(getApplicationContext(), apiUrl, postParams);
			}
		});
		callsupport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dials the number from the string resource, not the supportPreferences value
				// shown in callSupportNumber.
				String supportnumber = getResources().getString(R.string.support_ph_number);
				Intent callIntent= new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + supportnumber));
				startActivity(callIntent);
			}
		});

		// Hides the resend button when it runs; only ResendOtp posts it.
		mRunnable = new Runnable(){
			@Override
			public void run() {
				resendOtpt.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Sends a GET request for a new OTP. When the reply's data.next.otp_page is true, it restarts
	 * the countdown and the resend delay using next.otp_time; otherwise it shows the reply's
	 * message and shows the resend button at once. A reply without a top-level message field lands
	 * in the catch.
	 */
	private void resendOTP(){
		ParentEyeDataInterface parentEyeDataInterface=new ParentEyeDataInterface(){
			@Override
			public void onResponse(String response){
				try{
					JSONObject root=new JSONObject(response);
					boolean otpPage = false;
					// This local otpTime hides the field, so the field keeps the lifetime from the
					// intent.
					int otpTime = 0;
					if(root.has("data")) {
						JSONObject data = root.getJSONObject("data");
						JSONObject next = data.getJSONObject("next");
						otpPage = next.optBoolean("otp_page", false);
						otpTime = next.getInt("otp_time");
					}
					String message = root.getString("message");
					if(otpPage){
						new CountDownTimer(otpTime*60*1000,1000){
							@Override
							public void onTick(long millisUntilFinished){
								time.setVisibility(View.VISIBLE);
								time.setText("Time remaining: " +millisUntilFinished/1000);
							}

							@Override
							public void onFinish(){
								time.setVisibility(View.GONE);
							}

						}.start();
						// The product is worked out in int before it is widened to long, so the
						// same overflow bound as in onCreate applies.
						long delayMS = otpTime*60*1000;
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run(){
								resendOtpt.setVisibility(View.VISIBLE);
							}
						},delayMS);
					} else {
						Toast.makeText(ForgotPasswordActivity.this,message,Toast.LENGTH_SHORT).show();
						resendOtpt.setVisibility(View.VISIBLE);
					}
					submit.setEnabled(true);
					progressDialog.dismiss();
					progressDialog.hide();
				} catch(Exception e){
					progressDialog.dismiss();
					resendOtpt.setVisibility(View.VISIBLE);
					e.printStackTrace();
					submit.setEnabled(true);
				}
			}
			@Override
			public void onErrorResponse(VolleyError error){
				progressDialog.dismiss();
				submit.setEnabled(true);
				resendOtpt.setVisibility(View.VISIBLE);
				// On an error with no body, the button and resend option are already restored
				// above, and no message is shown.
				if(error.networkResponse != null && error.networkResponse.data!=null) {
					try {
						String res = new String(error.networkResponse.data, "UTF-8");
						JSONObject root = new JSONObject(res);
						JSONObject errorObj = root.getJSONObject("error");
						String errorMessage = errorObj.getString("errorMessage");
						Toast.makeText(ForgotPasswordActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
						submit.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
						submit.setEnabled(true);
					}
				}
			}
		};
		// mobileNo is added to the query string without URL encoding.
		final String apiUrl = "https://secure.portal.example/api/forgot_pass?username=" + mobileNo;
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(getApplicationContext(), apiUrl);
	}

	/**
	 * Calls LoginService.login in the background. If the reply's data has next, it shows a success
	 * toast, hides the resend button and posts mRunnable to hide it again after 100000 ms (100
	 * seconds). Any other reply, or any parse failure, shows a failure toast or logs the error and
	 * re-enables submit.
	 */
	private class ResendOtp extends AsyncTask<User, Void, String> {

		@Override
		protected void onPreExecute(){}

		@Override
		protected String doInBackground(User... params) {
			User user = params[0];

			final String response = new LoginService().login(user);

			return response;
		}

		@Override
		protected void onProgressUpdate(Void... values){}

		@Override
		protected void onPostExecute(String response) {
			progressDialog.dismiss();
			try {
				JSONObject responseObj = new JSONObject(response);
				JSONObject nextObj = responseObj.getJSONObject("data");
				if (nextObj.has("next")) {
					Toast toast = Toast.makeText(ForgotPasswordActivity.this,"OTP Sent Successfully",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					submit.setEnabled(true);
					resendOtpt.setVisibility(View.GONE);
					mHandler.postDelayed(mRunnable,100000);
				} else {
					Toast.makeText(ForgotPasswordActivity.this, "OTP Resend Failed ", Toast.LENGTH_SHORT).show();
					submit.setEnabled(true);
				}
			} catch (Exception e) {
				Log.e("Exception", "on Resend Otp",e);
				submit.setEnabled(true);
			}

			progressDialog.dismiss();
		}
	}

	/**
	 * Stores the user's profile in user_preference_1. A student or class selection is written only
	 * when the stored selected_student_id_1 is 0 or absent. A Guardian gets the first student of
	 * the login response, so that list must not be empty. An Employee loops over every
	 * ClassSubject, overwriting classSubjectObject and committing on each pass, so only the last
	 * item remains. Returns true on every completed path.
	 */
	private boolean saveUserAssets(User user,String loginResponse) {
		SharedPreferences preferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("name", user.getName());
		editor.putInt("id", user.getId());
		editor.putInt("current_userrole_id_1", user.getUserRoleId());
		editor.putString("address", user.getAddress());
		editor.putString("mobileNo", user.getMobileNo());
		editor.putString("userProfilePicUrl", user.getImageUrl());
		editor.putString("loginResponse", loginResponse);
		editor.putString("switchAs", user.getSwitchAs());
		editor.putBoolean("canSwitch", user.isCanSwitch());
		editor.putString(ParentEyeConstant.CURRENT_USER_TYPE, user.getUserRole());
		editor.putString("designation", user.getEmployeeDesignation());
		editor.putString("userAuthToken", user.getAuthToken());
		editor.putString(ParentEyeConstant.SUPPORT_NUMBER, user.getSupportNumber());

		JSONUtil jsonUtil = new JSONUtil();
		if (preferences.getInt("selected_student_id_1", 0) == 0) {
			if (user.getUserRole().equals("Guardian")) {
				ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(loginResponse);
				editor.putInt("selected_student_id_1", studentList.get(0).id);
				editor.putInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, studentList.get(0).schoolId);
			} else if (user.getUserRole().equals("Employee")) {
				ArrayList<ClassSubject> classSubjectList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
				for (int i = 0; i < classSubjectList.size(); i++) {
					ClassSubject item = classSubjectList.get(i);
					Gson gson = new Gson();
					String jsonString = gson.toJson(item);
					editor.putString("classSubjectObject", jsonString);
					editor.commit();
				}
				editor.putInt(ParentEyeConstant.SCHOOL_ID, user.getSchoolId());
				editor.putBoolean("smsExceeded", user.isSmsExceeded());
				editor.putInt("smsCharacterCount", user.getSmsCharacters());
				editor.putBoolean(ParentEyeConstant.IS_EMERGENCY_MESSAGE_ENABLED, user.isEmergencyMsgEnabled());
			}
		}
		editor.commit();
		return true;
	}
	/**
	 * The flags clear the existing task, so the password change screen becomes the only screen on
	 * the back stack and Back cannot return here.
	 */
	public void gotoActivity() {
		Intent intent = new Intent(getApplication(), PasswordChangeActivity.class);
		intent.putExtra("UserMobileNo",mobileNo);
		intent.putExtra("FromWhere","ForgotPasswordActivity");
		intent.putExtra("otp",oneTimePassword);
		intent.putExtra("PassToken",passToken);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	/**
	 * Returns null before the first onCreate; after that it returns the latest instance, even if
	 * it has finished.
	 */
	public static ForgotPasswordActivity getInstace(){
		return   ins;
	}
	/**
	 * Posts to the UI thread so it can be called from other threads; it looks up otp_text_field
	 * each time, which is the same view as otpField.
	 */
	public void updateTheTextView(final String t) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textV1 = (TextView) findViewById(R.id.otp_text_field);
				textV1.setText(t);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (rc != null) {
			unregisterReceiver(rc);
			rc = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
