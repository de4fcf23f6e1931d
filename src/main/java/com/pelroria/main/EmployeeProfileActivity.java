/*
 * Shows an employee's profile card (name, designation, phone, photo) and, when the stored
 * showAchievements flag is set, an achievements fragment below it. onCreate loads the employee
 * list from the intent or from JSON in the user_preference_1 preferences and feeds it to an
 * autocomplete search box. It then shows either the logged-in user's own card from preferences or
 * the employee passed in the intent. Picking a search suggestion redraws the card and swaps in a
 * new achievements fragment. A bottom menu wired by setClickListners, plus the Up and Back
 * handlers, route to the role's main activity or to the employee list, using the where and from
 * extras read in onCreate.
 */
package com.pelroria.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelroria.entity.Employee;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.EmployeeSuggestionAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EmployeeProfileActivity extends AppCompatActivity {
	ParentEyeImageView profilePic;
	TextView name, designation, contactNo;
	Button callBtn;
	Intent myIntent;
	private Button infoSettingButton;
	private MenuItem infoItem;
	public Menu actionBarMenu;
	private SharedPreferences userPreferences;
	/**
	 * Value of the where extra, or empty when absent; "home" in any case sends Up and Back through
	 * the home menu and keeps the employee out of the first achievements fragment.
	 */
	String where;
	FrameLayout diaryMenu, homeMenu, notificationMenu, homeWork,
			messageMenu;
	/**
	 * Created anew on each search pick and replacing whatever fragment is in the container;
	 * employeeFragment is the one shown at start.
	 */
	EmployeeAchievementFragment employeeFragment1;
	Employee employeeDetails;
	LinearLayout searchLayout;
	/**
	 * Read once in onCreate from the showAchievements preference; it gates both the achievements
	 * fragment and the info action-bar button, and onCreateOptionsMenu relies on it being set
	 * first.
	 */
	boolean achievementsConfig;
	AutoCompleteTextView searchEmployee;
        LinearLayout tabs;
	/**
	 * Source list for the search suggestions, taken from the intent or parsed from stored JSON.
	 */
	ArrayList<Employee> completeEmployeeArrayList;
	ParentEyeProgressDialog parentEyeProgressDialog;
	EmployeeAchievementFragment employeeFragment;
	/**
	 * Value of the from extra, or empty; only "from editemployee" and "addemployee" change
	 * behaviour, making Up and Back reopen the employee list.
	 */
	String froom;
	String userType;
	String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_profile_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Placed Back Arrow Up.
		getSupportActionBar().setTitle("Employee Profile");
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
		completeEmployeeArrayList = new ArrayList<>();
		userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
		name = (TextView) findViewById(R.id.teacher_name);
		designation = (TextView) findViewById(R.id.teacher_desig);
		contactNo = (TextView) findViewById(R.id.teacher_phone_number);
		profilePic = (ParentEyeImageView) findViewById(R.id.teacher_profile_pic);
		searchEmployee = (AutoCompleteTextView) findViewById(R.id.search_teacher_text_box);
		searchLayout = (LinearLayout) findViewById(R.id.search_recycler_layout);
                tabs=(LinearLayout)findViewById(R.id.employee_profile_tab_layout);
		employeeFragment = new EmployeeAchievementFragment();

		callBtn = (Button) findViewById(R.id.teacher_call_btn);
		// where is read before displayEmployeeAchievement runs below, since that method compares
		// it to "home".
		if(getIntent().getStringExtra("where") != null)
			where = getIntent().getStringExtra("where");
		else
			where = "";

		// Wiring the menu here assigns homeMenu, which the Up and Back handlers click later.
		setClickListners();
		if(getIntent().getStringExtra("from") != null)
			froom = getIntent().getStringExtra("from");
		else
			froom = "";
		Intent intent = getIntent();

		Type type1;

		Gson gson = new Gson();
		ArrayList<Employee> theEmployee = (ArrayList<Employee>) intent.getSerializableExtra("completeEmployee");
		// With no list in the intent, the last stored JSON copy is parsed; if that preference is
		// missing too, json is null, Gson returns null for it, and the list becomes null.
		if (theEmployee == null) {
			json = userPreferences.getString("completeEmployeeArrayList", null);
			type1 = new TypeToken<ArrayList<Employee>>() {
			}.getType();
			completeEmployeeArrayList = gson.fromJson(json, type1);
		} else {
			completeEmployeeArrayList = (ArrayList<Employee>) intent.getSerializableExtra("completeEmployee");
		}

		// employeeDetails must be set before displayEmployeeAchievement so that the first fragment
		// receives it.
		employeeDetails = (Employee) intent.getSerializableExtra("employeeObject");

		// The dialog is created here but shown only when a search suggestion is picked;
		// displaySelectedEmployee hides it again.
		parentEyeProgressDialog = new ParentEyeProgressDialog();
		parentEyeProgressDialog.CreateDialog(this);
		achievementsConfig = userPreferences.getBoolean("showAchievements", false);
               
                if(achievementsConfig){
                displayEmployeeAchievement(); // for home screen display employee
		                               // achievements of current employee.
                }else{
                // With achievements off, the tab strip is hidden and no fragment is added to the
                // container.
                tabs.setVisibility(View.GONE);
                }
		searchEmployee.setText("");
		searchEmployee.setDropDownBackgroundResource(R.color.basicFontColor);
		final EmployeeSuggestionAdapter employeeSuggestionAdapter = new EmployeeSuggestionAdapter(
				getApplicationContext(), completeEmployeeArrayList);
		searchEmployee.setAdapter(employeeSuggestionAdapter);
		searchEmployee.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-filters the suggestions using the whole current text.
				employeeSuggestionAdapter.getFilter().filter(s);
			}
		});

		searchEmployee.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The box is cleared after a pick, and the chosen employee is read from the
				// adapter by position.
				searchEmployee.setText("");
				parentEyeProgressDialog.DialogShow();
				employeeFragment1 = new EmployeeAchievementFragment();
				Employee employeeItem = (Employee) parent.getItemAtPosition(position);

				employeeDetails = employeeItem;
				displaySelectedEmployee(employeeDetails);
				Bundle args = new Bundle();
				// Same arguments as displayEmployeeAchievement but without the where check: a
				// picked employee always goes as employeeDetail with "from profile".
				if (employeeDetails != null) {
					args.putSerializable("employeeDetail", employeeDetails);
					args.putString("from", "from profile");
					employeeFragment1.setArguments(args);
				} else {
					args.putString("from", "from home");
					employeeFragment1.setArguments(args);
				}
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// replace drops the fragment already in the container, so only the last picked
				// employee's achievements remain.
				ft.replace(R.id.teacher_profile_fragment_container, employeeFragment1, "");
				ft.commit();
			}
		});

		String from = getIntent().getStringExtra("from");
		// Example: from = "from empHome", or an employee whose id is 0, shows the logged-in user's
		// own card from preferences; any other id shows the passed employee.
		if (from != null && from.equalsIgnoreCase("from empHome")) {
			displayEmployeeDetails();

		} else if (employeeDetails.id == 0) {
			displayEmployeeDetails();

		}
		// for selected employee details
		else {
			displaySelectedEmployee(employeeDetails);

		}

		callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// from = "from empHome" dials the stored mobileNo; every other case reads
				// employeeDetails at click time, so after a search pick it dials the picked
				// employee.
				if (from != null) {
					if (from.equalsIgnoreCase("from empHome")) {
						callIntent
								.setData(Uri.parse("tel:" + userPreferences.getString("mobileNo", "")));
					} else {
						callIntent.setData(Uri.parse("tel:" + employeeDetails.getMobileNo()));
					}
				} else {
					callIntent.setData(Uri.parse("tel:" + employeeDetails.getMobileNo()));
				}
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);

			}
		});

	}

	/**
	 * Fills the card from one employee; a value that is null, empty or the literal text "null"
	 * counts as missing and clears its field. Example: mobileNo "null" blanks the phone text and
	 * hides the call button. A missing picture leaves the image view as it was. Ends by hiding the
	 * progress dialog that a search pick opened.
	 */
	public void displaySelectedEmployee(Employee employee) {

		if (employee.getName() != null && !employee.getName().equals("") && !employee.getName().equals("null"))
			name.setText(employee.getName());
		else
			name.setText("");
		if (employee.getDesignation() != null && !employee.getDesignation().equals("")
				&& !employee.getDesignation().equals("null"))
			designation.setText(employee.getDesignation());
		else {
			designation.setText("");
		}
		if (employee.getMobileNo() != null && !employee.getMobileNo().equals("")
				&& !employee.getMobileNo().equals("null")) {
			contactNo.setText(employee.getMobileNo());
			callBtn.setVisibility(View.VISIBLE);
		} else {
			contactNo.setText("");
			callBtn.setVisibility(View.GONE);
		}
		if (employee.getProfilePic() != null && !employee.getProfilePic().equals(""))
			profilePic.setImage(employee.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);
		parentEyeProgressDialog.DialogHide();

	}

	/**
	 * Puts the start-up achievements fragment in the container. The employee goes in as
	 * employeeDetail with "from profile" unless there is none or where is "home", in which case
	 * only "from home" is passed. Example: where = "Home" with an employee present still yields
	 * "from home", because the comparison ignores case.
	 */
	public void displayEmployeeAchievement() {

		Bundle args = new Bundle();
		if (employeeDetails != null && !where.equalsIgnoreCase("home")) {
			args.putSerializable("employeeDetail", employeeDetails);
			args.putString("from", "from profile");
			employeeFragment.setArguments(args);
		} else {
			args.putString("from", "from home");
			employeeFragment.setArguments(args);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.teacher_profile_fragment_container, employeeFragment, "");
		ft.commit();
	}

	/**
	 * Shows the logged-in user's own card from the stored name, designation, mobileNo and
	 * userProfilePicUrl preferences, hides the search box and its layout, and hides the call
	 * button.
	 */
	public void displayEmployeeDetails() {
		searchEmployee.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		name.setText(userPreferences.getString("name", ""));
		designation.setText(userPreferences.getString("designation", ""));
		contactNo.setText(userPreferences.getString("mobileNo", ""));
		profilePic.setImage(userPreferences.getString("userProfilePicUrl", ""), ParentEyeConstant.SHAPES.CIRCLE);
		callBtn.setVisibility(View.GONE);

	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up arrow (android.R.id.home) is handled here; every other item goes to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			SharedPreferences sharedpreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
			// The role is read fresh on each press, unlike setClickListners, which captures it
			// once.
			String userTypeLocal = sharedpreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
			if (userTypeLocal.equals("Guardian")) {
				// For a Guardian, clicking the home menu starts GuardianMainActivity with a
				// cleared task, which also removes this screen.
				homeMenu.performClick();
				homeMenu.setPressed(true);

			} else {

				finish();
			}
			// These checks run after the role branch, skipping the home click a Guardian already
			// made. finish() only marks the activity to close, so the list screen can still start
			// after it.
			if (where.equalsIgnoreCase("home")) {
				if (!userTypeLocal.equals("Guardian")) {
					homeMenu.performClick();
					homeMenu.setPressed(true);
				}
			}
			else {
				// Example: from = "from editemployee" starts EmployeeProfileListActivity with from
				// = "from addpage"; any other value adds nothing after finish().
				if(froom.equalsIgnoreCase("from editemployee")||froom.equalsIgnoreCase("addemployee")){
					Intent communicationIntent = new Intent(getApplicationContext(), EmployeeProfileListActivity.class);
					communicationIntent.putExtra("from","from addpage");
					startActivity(communicationIntent);

				}

			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Binds the five bottom-menu buttons. Each starts GuardianMainActivity for the role
	 * "Guardian", CorporateManagerMainActivity for "CorporateManager", or EmployeeMainActivity for
	 * any other value including empty, passing the wanted screen as fragmentName.
	 */
	private void setClickListners() {

		final SharedPreferences sharedpreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
		// Captured once; a later change to the stored role does not reach these listeners.
		final String userRole = sharedpreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

		diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
		diaryMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Guardian")) {
					myIntent = new Intent(EmployeeProfileActivity.this, GuardianMainActivity.class);
				} else if (userRole.equals("CorporateManager")) {
					myIntent = new Intent(EmployeeProfileActivity.this, CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(EmployeeProfileActivity.this, EmployeeMainActivity.class);
				}

				myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Placed
																		// Back
																		// Arrow
																		// Up.
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				// NEW_TASK with CLEAR_TASK empties the current task before starting the main
				// activity, so this screen is closed; the zero transition suppresses the
				// animation.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);// To close the current activity and
										// start the new one.
				overridePendingTransition(0, 0);

			}
		});

		homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
		homeMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Guardian")) {
					myIntent = new Intent(EmployeeProfileActivity.this, GuardianMainActivity.class);
				} else if (userRole.equals("CorporateManager")) {
					myIntent = new Intent(EmployeeProfileActivity.this, CorporateManagerMainActivity.class);
				} else
					myIntent = new Intent(EmployeeProfileActivity.this, EmployeeMainActivity.class);

				myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Placed
																		// Back
																		// Arrow
																		// Up.
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);// To close the current activity and
										// start the new one.
				overridePendingTransition(0, 0);

			}
		});

		notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
		notificationMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Guardian")) {
					myIntent = new Intent(EmployeeProfileActivity.this, GuardianMainActivity.class);
				} else if (userRole.equals("CorporateManager")) {
					myIntent = new Intent(EmployeeProfileActivity.this, CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(EmployeeProfileActivity.this, EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Placed
																		// Back
																		// Arrow
																		// Up.
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);// To close the current activity and
										// start the new one.
				overridePendingTransition(0, 0);

			}
		});
		homeWork = (FrameLayout) findViewById(R.id.homework_menu_parent);
		homeWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Guardian")) {
					myIntent = new Intent(EmployeeProfileActivity.this, GuardianMainActivity.class);
				} else if (userRole.equals("CorporateManager")) {
					myIntent = new Intent(EmployeeProfileActivity.this, CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(EmployeeProfileActivity.this, EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Placed
																		// Back
																		// Arrow
																		// Up.
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				// Homework uses only CLEAR_TOP: if the main activity is already in the task,
				// everything above it, this screen included, is finished; otherwise it starts on
				// top and this screen stays beneath it.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				overridePendingTransition(0, 0);

			}
		});

		messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
		messageMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Guardian")) {
					myIntent = new Intent(EmployeeProfileActivity.this, GuardianMainActivity.class);
				} else if (userRole.equals("CorporateManager")) {
					myIntent = new Intent(EmployeeProfileActivity.this, CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(EmployeeProfileActivity.this, EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Placed
																		// Back
																		// Arrow
																		// Up.
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
				overridePendingTransition(0, 0);

			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Back does not call the superclass; the screen closes either through finish() or, for a
		// Guardian, through the cleared task when GuardianMainActivity starts.
		SharedPreferences sharedpreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
		String userTypeLocal = sharedpreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
		if (userTypeLocal.equals("Guardian")) {
			Intent intent = new Intent(this, GuardianMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(0, 0);

		} else {
			finish();
		}

		// As with the Up arrow, this runs after the role branch; a Guardian has already started
		// the main activity above.
		if (where.equalsIgnoreCase("home")) {
			if (!userTypeLocal.equals("Guardian")) {
				homeMenu.performClick();
				homeMenu.setPressed(true);
			}
		} else {
			// This runs for a Guardian as well, so a Guardian arriving from the edit or add page
			// gets both GuardianMainActivity and the employee list started.
			if(froom.equalsIgnoreCase("from editemployee")||froom.equalsIgnoreCase("addemployee")){
				Intent communicationIntent = new Intent(getApplicationContext(), EmployeeProfileListActivity.class);
				communicationIntent.putExtra("from","from addpage");
				startActivity(communicationIntent);

			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept in actionBarMenu so the menu stays reachable outside this callback.
		actionBarMenu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, actionBarMenu);
		infoItem = actionBarMenu.findItem(R.id.info_actionBar);
		infoItem.setVisible(true);
		// The info item's action view is cast to Button; its background, size and click handling
		// are all set here.
		infoSettingButton = (Button) MenuItemCompat.getActionView(infoItem);
		infoSettingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help));
		// achievementsConfig is already set, since onCreate runs before the menu is built; with
		// achievements off, the help button and its item are hidden.
		if (!achievementsConfig) {
			infoSettingButton.setVisibility(View.GONE);
			infoItem.setVisible(false);

		}
		// 80 by 80 with 20 on each side; these LayoutParams values are raw pixels, not
		// density-scaled.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
		params.leftMargin = 20;
		params.rightMargin = 20;
		infoSettingButton.setLayoutParams(params);
		infoSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHelperScreenForConfirmBtn();
			}

		});
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Shows a help dialog built from the helper layout with the employee_option_helper text
	 * left-aligned; its got-it button dismisses it. Any exception while building or showing it is
	 * caught and dropped, so the tap then shows nothing.
	 */
	private void showHelperScreenForConfirmBtn() {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final LayoutInflater inflater = getLayoutInflater();
			final View helperView = inflater.inflate(R.layout.markentrysettings_helper_popup, null);
			final TextView helperText = (TextView) helperView.findViewById(R.id.message_warning);
			helperText.setText(R.string.employee_option_helper);
			helperText.setGravity(Gravity.LEFT);
			builder.setView(helperView);
			final Button gotitBtn = (Button) helperView.findViewById(R.id.got_it_button);

			final AlertDialog dialog = builder.create();
			// Window features must be requested before the dialog's content is installed, so this
			// comes before show().
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation;
			dialog.show();
			gotitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}
			});

		} catch (Exception e) {
		}

	}

}
