/*
 * Lists the students of one class for staff, with a horizontal class picker above the list and a
 * search field that filters it. Whether a student tap opens a full profile or the fee payment
 * screen depends on an intent extra. onCreate picks the starting class from the intent or from the
 * login response saved in preferences, and stores it in the classId, className and classInCharge
 * fields. A tap in the class picker changes those same fields. displayStudentsInList reads them to
 * request and show the roster. The bottom bar and the Up and back actions return to the main
 * activity that matches the user's role.
 */
package com.pelroria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.pelroria.util.adapters.StudentProfileAdapter;

import java.util.ArrayList;

/**
 * Works in two modes, fee collection and student profile, fixed once in onCreate from the
 * launching intent; most later branches test isForOfflineFeeCollection.
 */
public class StudentProfileEmployeActivity extends ParentEyeMainActivity {

	LinearLayout profileLayout;
	/**
	 * Unread count badges; they are looked up in onCreate but are not written anywhere in this
	 * class.
	 */
	public TextView unreadDiary, unreadNotice, unreadMessage, unreadDailyCare;
	/**
	 * Shown in the "Class In Charge:" line; it is replaced together with classId and className
	 * whenever the selected class changes.
	 */
	private String classInCharge;
	/**
	 * Replaced with a freshly parsed list on every successful roster response, so it always holds
	 * the most recently loaded class.
	 */
	ArrayList<Student> studentArrayList;
	ParentEyeProgressDialog parentEyeProgressDialog;
	private SharedPreferences userPreferences;
	String className;
	String from;
	/**
	 * Stays 0 until a class is chosen; 0 means no class has been selected yet.
	 */
	int classId;
	Intent myIntent;
	RecyclerView my_recycler_view;
	RecyclerViewDataAdapter adapter;
	FrameLayout diaryMenu, homeMenu, notificationMenu, homeWork, messageMenu;
	LinearLayout noConnectionLayout;
	ImageView noConnection;
	TextView noConnectionText;
	/**
	 * Set from the intent's boolean only when the isForOfflineFeeCollection key is present. It
	 * chooses the roster URL, the screen a student tap opens, and whether the options menu is
	 * built.
	 */
	boolean isForOfflineFeeCollection= false;
	/**
	 * Read with an empty-string default, so the equals checks in the click handlers never meet
	 * null.
	 */
	String userRole;
	/**
	 * Kept between roster loads so the previous watcher can be removed first; otherwise each class
	 * switch would stack another watcher filtering an old adapter.
	 */
	private TextWatcher studentSearchWatcher;


	/**
	 * Finds the views, settles the mode and the starting class, then starts the first roster load
	 * and wires the class picker. classList must end up non-null, because the adapter and the
	 * touch listener index into it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_profile_employe);
		profileLayout = (LinearLayout) findViewById(R.id.employee_student_profile);
		noConnectionLayout = (LinearLayout) findViewById(R.id.student_profile_employye_no_connection_layout);
		noConnectionLayout.setVisibility(View.GONE);
		noConnection = (ImageView) findViewById(R.id.student_profile_employye_no_connection_image);
		noConnectionText = (TextView) findViewById(R.id.student_profile_employye_no_connection_text);

		noConnection.setVisibility(View.GONE);
		unreadDiary = (TextView) findViewById(R.id.unread_diary_count_circle);
		unreadNotice = (TextView) findViewById(R.id.unread_notice_count_circle);
		unreadMessage = (TextView) findViewById(R.id.unread_message_count_circle);
		unreadDailyCare = (TextView) findViewById(R.id.unread_dailycare_count_circle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));

		parentEyeProgressDialog = new ParentEyeProgressDialog();

		// Falls back to "" so the later equalsIgnoreCase calls on from cannot throw.
		if (getIntent().getStringExtra("from") != null) {
			from = getIntent().getStringExtra("from");
		}
		else from = "";

		my_recycler_view = (RecyclerView) findViewById(R.id.class_recycler_view_list);
		my_recycler_view.setHasFixedSize(true);


		// Safe to run before userRole is read below, because the listeners only read userRole when
		// they are clicked.
		setClickListners();
		ArrayList<ClassSubject> classList;
		userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
		userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");


		// The key's presence alone selects fee-collection mode; the boolean value is read
		// separately inside each branch.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isForOfflineFeeCollection")) {

			getSupportActionBar().setTitle("Fee Collection");

			if (getIntent().getExtras().containsKey("classAssignedToEmployee")) {
				isForOfflineFeeCollection = getIntent().getExtras().getBoolean("isForOfflineFeeCollection");
				classList = (ArrayList<ClassSubject>) getIntent().getSerializableExtra("classAssignedToEmployee");

				// With more than one assigned class the picker is shown, and with exactly one it
				// is hidden. Both inner branches select the first class.
				if (!classList.isEmpty() && classList.size() > 1) {
					my_recycler_view.setVisibility(View.VISIBLE);

					if (classId == 0) {
						classId = classList.get(0).getClassId();
						className = classList.get(0).getClassName();
						classInCharge = classList.get(0).getClassIncharge();
					} else {
						classId = classList.get(0).getClassId();
						className = classList.get(0).getClassName();
						classInCharge = classList.get(0).getClassIncharge();
					}
				} else if (!classList.isEmpty()) {
					my_recycler_view.setVisibility(View.GONE);
					classId = classList.get(0).getClassId();
					className = classList.get(0).getClassName();
					classInCharge = classList.get(0).getClassIncharge();
				}

				displayStudentsInList();
			} else {
				isForOfflineFeeCollection = getIntent().getExtras().getBoolean("isForOfflineFeeCollection");
				JSONUtil parser = new JSONUtil();

				String loginResponse = userPreferences.getString("loginResponse", "");
				Log.i("loginresponse", loginResponse);

				// classList.get(0) below assumes the login response yields at least one class.
				classList = parser.getClassSubjectListFromLoginResponse(loginResponse);

				if (classId == 0) {
					classId = classList.get(0).getClassId();
					classId = classList.get(0).getClassId();
					className = classList.get(0).getClassName();
					classInCharge = classList.get(0).getClassIncharge();
					displayStudentsInList();
				}
			}
		} else {
			isForOfflineFeeCollection = false;
			getSupportActionBar().setTitle("Student Profile");
			Intent i = getIntent();
			// The default of 0 marks a launch without a class, so the roster is loaded here only
			// when a classId was passed. Otherwise the first class from the login response is used
			// below.
			classId = i.getIntExtra("classId", 0);
			className = i.getStringExtra("className");
			classInCharge = i.getStringExtra("classInCharge");
			if (classId != 0)
				displayStudentsInList();

			JSONUtil parser = new JSONUtil();

			userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
			String loginResponse = userPreferences.getString("loginResponse", "");
			Log.i("loginresponse", loginResponse);
			userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

			classList = parser.getClassSubjectListFromLoginResponse(loginResponse);

			if (classId == 0) {
				classId = classList.get(0).getClassId();
				classId = classList.get(0).getClassId();
				className = classList.get(0).getClassName();
				classInCharge = classList.get(0).getClassIncharge();
				displayStudentsInList();
			}
		}

		// Built from whichever list the chosen branch produced; setClassIdAsSelected marks the
		// current class as highlighted.
		adapter = new RecyclerViewDataAdapter(classList);
		adapter.setClassIdAsSelected(classId);

		my_recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		my_recycler_view.setAdapter(adapter);

		// Code to handle click event on recycle
		final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});

		// A final local is needed so the anonymous listener can capture the list.
		final ArrayList<ClassSubject> classSubjects = classList;
		my_recycler_view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
				View child = my_recycler_view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

				// The tapped child's adapter position indexes classSubjects. The shared selection
				// fields are updated, the highlight is redrawn, and that class's roster is
				// reloaded.
				if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
					classId = classSubjects.get(my_recycler_view.getChildPosition(child)).getClassId();
					className = classSubjects.get(my_recycler_view.getChildPosition(child)).getClassName();
					classInCharge = classSubjects.get(my_recycler_view.getChildPosition(child)).getClassIncharge();

					adapter.setClassIdAsSelected(classId);
					adapter.notifyDataSetChanged();

					displayStudentsInList();

					// Returning true intercepts the tap so the RecyclerView does not process it
					// further.
					return true;
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean b) {
			}
		});
	}

	/**
	 * In fee-collection mode no menu is inflated. Otherwise the student-switch spinner is set up
	 * only for a corporate manager, and the inherited actionBarMenu field keeps the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (!isForOfflineFeeCollection) {
			actionBarMenu = menu;
			getMenuInflater().inflate(R.menu.menu, actionBarMenu);
			MenuItem item = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
			Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);

			if (userRole.equals(ParentEyeConstant.CORPORATEMANAGER)) {
				setupSpinnerForCorporateManager(spinner, this, false);
			}
		}
		return true;
	}

	/**
	 * Requests the roster for the current classId and shows it asynchronously. The progress dialog
	 * is shown here and hidden on every response path. Each call rebuilds the adapter, the search
	 * watcher and the item click handler, so it can be called again whenever the class changes.
	 */
	private void displayStudentsInList() {
		TextView classDetail = (TextView) findViewById(R.id.student_profile_class_name);
		final TextView classStrength = (TextView) findViewById(R.id.student_profile_class_strength);
		final EditText searchStudent = (EditText) findViewById(R.id.search_student_from_profile_list);
		// Clearing the field fires the previous watcher, if there is one, against the previous
		// adapter before it is replaced.
		searchStudent.setText("");

		String classInChargeTxt = "Class In Charge:" + classInCharge;
		Spannable word = new SpannableString(classInChargeTxt);
		// Offset 16 is the length of "Class In Charge:", so only the name is bold. A 4-character
		// name makes a 20-character text with characters 16 to 19 in bold. A null classInCharge
		// shows as "null".
		word.setSpan(new StyleSpan(Typeface.BOLD), 16, classInChargeTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		classDetail.setTextColor(getResources().getColor(R.color.fadeColor));
		classDetail.setText(word, TextView.BufferType.SPANNABLE);

		final ListView studentListView = (ListView) findViewById(R.id.student_profile_list_view);

		// The same dialog object is reused when a student is tapped.
		parentEyeProgressDialog.CreateDialog(this);
		parentEyeProgressDialog.DialogShow();
		ParentEyeDataInterface listInfo = new ParentEyeDataInterface() {
			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(String jsonStudentListObj) {

				try {
					JSONUtil parser = new JSONUtil();
					studentArrayList = parser.getStudentsOfClass(jsonStudentListObj);
					classStrength.setText("");
					String classStrengthTxt = "Total Strength:" + studentArrayList.size();
					Spannable word1 = new SpannableString(classStrengthTxt);
					// Offset 15 is the length of "Total Strength:". For 32 students the text is
					// "Total Strength:32" and characters 15 and 16 are bold.
					word1.setSpan(new StyleSpan(Typeface.BOLD), 15, classStrengthTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					classStrength.setTextColor(getResources().getColor(R.color.fadeColor));
					classStrength.setText(word1, TextView.BufferType.SPANNABLE);

					boolean isShowRollno = false;
					// Roll-number display is decided by the first student alone; an empty roster
					// gives false.
					if (studentArrayList.size() > 0 && studentArrayList.get(0).isShowRollNo()) {
						isShowRollno = true;
					}

					final StudentProfileAdapter studentProfileAdapter = new StudentProfileAdapter(studentArrayList, getApplicationContext(), "StudentProfileActivity", isShowRollno);
					studentListView.setTextFilterEnabled(true);
					studentListView.setAdapter(studentProfileAdapter);
					parentEyeProgressDialog.DialogHide();
					// Removes the watcher tied to the old adapter before registering the one for
					// the new adapter.
					if (studentSearchWatcher != null)
						searchStudent.removeTextChangedListener(studentSearchWatcher);
					studentSearchWatcher = new TextWatcher() {
						public void afterTextChanged(Editable s) {
							// The adapter filters by the typed text. Detaching and reattaching the
							// adapter makes the ListView rebuild its rows from the filtered data.
							studentProfileAdapter.getFilter().filter(s);
							studentListView.setAdapter(null);
							studentListView.setAdapter(studentProfileAdapter);
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
					};
					searchStudent.addTextChangedListener(studentSearchWatcher);
					studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The student is taken from the adapter at the clicked position, not
							// from studentArrayList.
							final Student student = studentProfileAdapter.getItem(position);

							// Kept visible while the detail request runs, and hidden in both
							// callbacks.
							parentEyeProgressDialog.DialogShow();
							ParentEyeDataInterface detailStudentInfo = new ParentEyeDataInterface() {
								@Override
								public void onResponse(String jsonStudentObj) {
									try {
										// In fee-collection mode the detail response is not
										// parsed; only the tapped student's id is passed on.
										if (isForOfflineFeeCollection) {

											Intent i = new Intent(StudentProfileEmployeActivity.this, FeePaymentHome.class);
											i.putExtra("studentId", student.getId());
											startActivity(i);

										} else {
											JSONUtil parser = new JSONUtil();
											Student completeDetailsOfStudent = parser.getCompleteDetailsOfStudent(jsonStudentObj);

											Intent i = new Intent(StudentProfileEmployeActivity.this, StudentProfileActivity.class);
											// CLEAR_TOP brings an existing StudentProfileActivity
											// to the top instead of stacking another copy.
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("studentFromSpinner", completeDetailsOfStudent);
											startActivity(i);
										}
										parentEyeProgressDialog.DialogHide();
									} catch (Exception e) {
										e.printStackTrace();
										parentEyeProgressDialog.DialogHide();
									}
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									parentEyeProgressDialog.DialogHide();
									CommonService cs = new CommonService();
									cs.isNetworkAvailable(getApplicationContext());
								}
							};

							String url2 = "https://app.school-portal.example/index.php/api/student/detailedView/1/id/"
									+ student.getId();
							ParentEyeDataProvider studentDetailDataProvider =
									new ParentEyeDataProvider(detailStudentInfo);
							studentDetailDataProvider.doGetRequest(getApplicationContext(), url2);

						}
					});
				} catch (Exception e) {
					// Any failure while parsing or binding the roster hides the dialog and shows a
					// short toast.
					e.printStackTrace();
					parentEyeProgressDialog.DialogHide();
					Toast.makeText(StudentProfileEmployeActivity.this, "Unable to load the student list", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {

				parentEyeProgressDialog.DialogHide();
				// Show no network connection layout in case of no internet
				CommonService commonService = new CommonService();
				if (!commonService.isNetworkAvailableorNot(StudentProfileEmployeActivity.this)) {
					profileLayout.setVisibility(View.GONE);
					noConnectionLayout.setVisibility(View.VISIBLE);
					noConnection.setVisibility(View.VISIBLE);
					noConnection.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

				} else if (!commonService.isOnline(StudentProfileEmployeActivity.this)) {
					profileLayout.setVisibility(View.GONE);
					noConnectionLayout.setVisibility(View.VISIBLE);
					noConnection.setVisibility(View.VISIBLE);
					noConnection.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_network_connection));
					noConnectionText.setTextColor(getResources().getColor(
							R.color.colorPrimary));
				}
			}
		};
		String url;
		
		// Fee-collection mode adds a due-fee flag to the class roster URL; both forms embed the
		// current classId.
		if (isForOfflineFeeCollection) {

			// Flag to get the list of all students with due fee
			url = "https://app.school-portal.example/index.php/api/student/schoolClassId/"
					+ classId + "/forDueFeeList/1";
		} else {
			url = "https://app.school-portal.example/index.php/api/student/schoolClassId/"
					+ classId;
		}

		ParentEyeDataProvider studentListDataProvider =
				new ParentEyeDataProvider(listInfo);
		// The request is asynchronous, so this method returns before listInfo runs.
		studentListDataProvider.doGetRequest(getApplicationContext(), url);

	}

	/**
	 * Wires the five bottom-bar items. Each picks the main activity from userRole, passes the
	 * fragment constant it should open, and clears the activities above it.
	 */
	private void setClickListners() {
		diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
		diaryMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Employee" and "CorporateManager" open their own main activity; any other role, a
				// Guardian's, opens the guardian's.
				if (userRole.equals("Employee"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, EmployeeMainActivity.class);
				else if (userRole.equals("CorporateManager"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, CorporateManagerMainActivity.class);
				else
					myIntent = new Intent(StudentProfileEmployeActivity.this, GuardianMainActivity.class);
				myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
				// These action bar changes apply to this activity just before it leaves the
				// screen.
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				// CLEAR_TOP returns to an existing main activity instead of adding a new one on
				// top.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);

			}
		});

		homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
		homeMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Employee"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, EmployeeMainActivity.class);
				else if (userRole.equals("CorporateManager"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, CorporateManagerMainActivity.class);
				else
					myIntent = new Intent(StudentProfileEmployeActivity.this, GuardianMainActivity.class);
				myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
		notificationMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Employee"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, EmployeeMainActivity.class);
				else if (userRole.equals("CorporateManager"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, CorporateManagerMainActivity.class);
				else
					myIntent = new Intent(StudentProfileEmployeActivity.this, GuardianMainActivity.class);
				myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		homeWork = (FrameLayout) findViewById(R.id.homework_menu_parent);
		homeWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userRole.equals("Employee"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, EmployeeMainActivity.class);
				else if (userRole.equals("CorporateManager"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, CorporateManagerMainActivity.class);
				else
					myIntent = new Intent(StudentProfileEmployeActivity.this, GuardianMainActivity.class);
				myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
		messageMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userRole.equals("Employee"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, EmployeeMainActivity.class);
				else if (userRole.equals("CorporateManager"))
					myIntent = new Intent(StudentProfileEmployeActivity.this, CorporateManagerMainActivity.class);
				else
					myIntent = new Intent(StudentProfileEmployeActivity.this, GuardianMainActivity.class);
				myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The role is read again from preferences here instead of from the userRole field.
			String role = getSharedPreferences("user_preference_1", MODE_PRIVATE).getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
			// A Guardian is sent home through the bottom bar's home item, and any other role just
			// closes this screen.
			if (role.equals("Guardian")) {
				homeMenu.performClick();
				homeMenu.setPressed(true);
			} else finish();

			// This check runs separately from the role check, so a Guardian arriving from the
			// add-student page triggers the home navigation twice.
			if (from.equalsIgnoreCase("from addstudentpage")) {
				homeMenu.performClick();
				homeMenu.setPressed(true);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only delegates; no state is saved or released.
	 */
	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Only delegates; the pending network callbacks are not cancelled here.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (from.equalsIgnoreCase("from addstudentpage")) {
			homeMenu.performClick();
			homeMenu.setPressed(true);
		} else super.onBackPressed();

	}
}
