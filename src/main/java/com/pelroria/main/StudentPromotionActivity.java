/*
 * Lets a teacher view and edit pass/fail promotion results for the classes passed in through the
 * launching intent. onCreate selects the first class and calls loadPromotedAndFailedStudents,
 * which fetches the class's students and lists those with results. Tapping a class in the
 * horizontal class list selects it and reloads. The choose-students button opens
 * studentsListpopup, which fetches the same list again; each tap cycles a student's result, and
 * "all pass" toggles every student. Done leads to showConfirmPopup, then sendStatusOfEachStudents
 * posts the changed students and reloads. The popup, the confirmation and the submit share
 * studentArrayList and the static counters on StudentPopupAdapterAttendance, so they must run in
 * that order.
 */
package com.pelroria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.pelroria.util.adapters.StudentPopupAdapterAttendance;
import com.pelroria.util.adapters.StudentProfileAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity reuses the attendance layout and hides the attendance-only parts, so the view ids
 * below belong to that layout.
 */
public class StudentPromotionActivity extends AppCompatActivity {
	/**
	 * Comes from the "classAssignedToEmployee" intent extra. Positions in this list match
	 * positions in the class recycler view, because the recycler's adapter is built from this same
	 * list.
	 */
	private ArrayList<ClassSubject> classAssignedToEmployee;
	private RecyclerViewDataAdapter rAdapter;
	private RecyclerView classRecylerVIew;
	private TextView addedText;
	private Button done;
	private ListView popupListView;
	private ProgressBar spinner;
	private PopupWindow popup;
	private View popupView;
	private StudentPopupAdapterAttendance adapter;
	public Menu actionBarMenu;
	private SharedPreferences userPreferences;
	/**
	 * The class currently selected. It is zero until onCreate picks one. The choose-students
	 * button and the reload after a submit both read it at the time they run.
	 */
	private int classId;
	private String className;
	private TextView noConnectionText;
	private ImageView noConnectionImage;
	ParentEyeProgressDialog parentEyeProgressDialog;
	private LinearLayout mainLayout;
	private LinearLayout noConnectionLayout;
	private ListView listView;
	private int userRoleId;
	private TextView added;
	private TextView passedStudentLabel;
	private FrameLayout dateFrmeLayout;
	private TextView popup_error;
	private Button infoButton;
	private boolean hasAbsentees = false;
	private FirebaseAnalytics firebaseAnalytics;

	FrameLayout diaryMenu, homeMenu, homeWork, notificationMenu, messageMenu;
	Intent myIntent;

	/**
	 * Replaced by every load and by every popup response. The popup's item clicks and "all pass"
	 * change the Student objects in it, and sendStatusOfEachStudents reads it to build the
	 * request.
	 */
	ArrayList<Student> studentArrayList;

	private Button chooseStudents;

	/******************************************************************************************************
	 OnCreate method for setting up View and basic function definitions performs the following  "
	 * 1. Initializing the view
	 2. to get the classes assigned to the employee and load the promotion results of the selected class
	 3. to show the student list popup on choose students button click
	 ******************************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The attendance screen layout is reused. The take-attendance panel, the date frame and
		// the full-present button are hidden below so only the promotion list remains.
		setContentView(R.layout.teacher_attendance);
		LinearLayout rl_takeattendance =  (LinearLayout)findViewById(R.id.principle_admin_take_attendance);
		rl_takeattendance.setVisibility(View.GONE);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Wires the bottom navigation frames. Those frames are part of this layout, so this call
		// must come after setContentView.
		setClickListners();
		dateFrmeLayout = (FrameLayout) findViewById(R.id.frame_layout_for_attendance_date);
		dateFrmeLayout.setBackgroundColor(getResources().getColor(R.color.mainBg));
		dateFrmeLayout.setVisibility(View.GONE);

		chooseStudents = (Button) findViewById(R.id.choose_absentees_btn);
		// The absentees button is relabelled for choosing students. It stays hidden until a load
		// decides whether the teacher may edit results.
		chooseStudents.setText(R.string.choose_students_btn_label);
		chooseStudents.setVisibility(View.GONE);

		passedStudentLabel = (TextView) findViewById(R.id.absent_students_labels);
		passedStudentLabel.setText("");
		passedStudentLabel.setTextColor(getResources().getColor(R.color.colorPrimary));


		parentEyeProgressDialog = new ParentEyeProgressDialog();

		userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
		// The stored role id defaults to 0 when absent. sendStatusOfEachStudents sends it as the
		// promoting user.
		userRoleId = userPreferences.getInt("current_userrole_id_1",0);

		listView = (ListView) findViewById(R.id.listvew);

		// Set main layout details
		mainLayout = (LinearLayout) findViewById(R.id.teacher_attendance_layout);
		// Set no connection layout details
		noConnectionLayout = (LinearLayout) findViewById(R.id.attendance_no_connection_layout);
		noConnectionLayout.setVisibility(View.GONE);
		noConnectionText = (TextView) findViewById(R.id.attendance_no_connection_text);
		noConnectionImage = (ImageView) findViewById(R.id.attendance_no_connection_image);
		noConnectionImage.setVisibility(View.GONE);

		View full_present_btn = findViewById(R.id.full_present_btn);
		full_present_btn.setVisibility(View.GONE);
		/*
		 * get the classes assigned to the employee from the calling activity
		 */
		Intent intent = getIntent();
		// The list is only read when extras exist and contain the key.
		if (intent.getExtras()!=null) {
			if(getIntent().hasExtra("classAssignedToEmployee"))
				classAssignedToEmployee = (ArrayList<ClassSubject>) intent.getSerializableExtra("classAssignedToEmployee");
		}
		Log.i("size of class", String.valueOf(classAssignedToEmployee.size()));

		classRecylerVIew = (RecyclerView) findViewById(R.id.class_recycler_view_list);


		/*
		when more than one class is assigned to the staff then show the class recycler view
		*/
		if(!classAssignedToEmployee.isEmpty() && classAssignedToEmployee.size()>1){
			classRecylerVIew.setVisibility(View.VISIBLE);
			if(classId == 0) {
				classId = classAssignedToEmployee.get(0).getClassId();
				className = classAssignedToEmployee.get(0).getClassName();
				getSupportActionBar().setTitle("Promotion - " + className);
				loadPromotedAndFailedStudents(classId);
			}

		}else {
			// With a single class there is nothing to switch between, so the strip is hidden and
			// that class is loaded directly.
			classRecylerVIew.setVisibility(View.GONE);
			classId = classAssignedToEmployee.get(0).getClassId();
			className = classAssignedToEmployee.get(0).getClassName();
			getSupportActionBar().setTitle("Promotion - "+className);
			Log.i("className",className);
			Log.i("classId", String.valueOf(classId));
			loadPromotedAndFailedStudents(classId);
		}

		rAdapter = new RecyclerViewDataAdapter(classAssignedToEmployee);
		// Tells the adapter which class id to highlight. The touch listener updates this on each
		// selection.
		rAdapter.setClassIdAsSelected(classId);

		classRecylerVIew.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        /*
        initialize the recycler view and addon touch listeners
         */

		classRecylerVIew.setAdapter(rAdapter);
		// onSingleTapUp returns true only for a completed tap. The interceptor below therefore
		// reacts to taps and lets scrolls and flings pass through to the horizontal list.
		final	GestureDetector mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return true;
					}
				});

		classRecylerVIew.addOnItemTouchListener(
				new RecyclerView.OnItemTouchListener() {
					@Override
					public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
						// Finds the class item under the touch point. Its adapter position indexes
						// classAssignedToEmployee directly.
						View child = classRecylerVIew.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
						if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
							classId = classAssignedToEmployee.get(classRecylerVIew.getChildPosition(child)).getClassId();
							className = classAssignedToEmployee.get(classRecylerVIew.getChildPosition(child)).getClassName();
							getSupportActionBar().setTitle("Promotion - "+className);
							rAdapter.setClassIdAsSelected(classId);
							rAdapter.notifyDataSetChanged();
							loadPromotedAndFailedStudents(classId);
							// Returning true consumes the tap so the recycler does not handle it
							// again. The class is reloaded and the title and highlight are
							// updated.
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
				}
		);
		/*
		on clicking choose students display the student list popup of the selected class
		 */
		chooseStudents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				firebaseAnalytics.logEvent("T_promotion_chooseStudents", bundle);
				// Opens the popup for whichever class is selected at click time.
				studentsListpopup(classId);
			}
		});
	}

	/***************************************************************************************************
	 This Method is used to load the promotion results of the class from API in order to display the same in list view
	 @param - classId
	 ****************************************************************************************************/
	private void loadPromotedAndFailedStudents(int classId) {
		// Example: with 30 students and none marked passed or failed, the filtered list is empty.
		// The "no promoted students" label, the choose button and the helper popup are then shown.
		// If two are passed, all 30 are listed, ordered pending, failed, passed.
		mainLayout.setVisibility(LinearLayout.VISIBLE);
		// The list is cleared before the request, so a later popup or submit never sees the
		// previous class's students while this request is in flight.
		studentArrayList = new ArrayList<>();
		parentEyeProgressDialog.CreateDialog(this);

		parentEyeProgressDialog.DialogShow();
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

			@Override
			public void onResponse(String response) {
				try {
					JSONUtil jsonUtil = new JSONUtil();
					studentArrayList = jsonUtil.getStudentsOfClass(response);

					// With fromPopup false, the list is empty unless at least one student is
					// passed or failed.
					ArrayList<Student> studentsWithResult = getStudentsWHoHasResult(studentArrayList,false);

					if(studentsWithResult.size() == 0){
						passedStudentLabel.setText(R.string.no_promoted_students);
						chooseStudents.setVisibility(View.VISIBLE);
						passedStudentLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
						listView.setVisibility(ListView.GONE);
						showHelperPopup();
					} else {

						// The first student's promoted-by-admin flag decides the button and label
						// for the whole class.
						showANdHideChooseStudentBtn(studentArrayList.get(0));

						listView.setVisibility(ListView.VISIBLE);
						passedStudentLabel.setTextColor(getResources().getColor(R.color.fadeColor));
						StudentProfileAdapter profileAdapter = new StudentProfileAdapter(studentsWithResult, StudentPromotionActivity.this,"StudentPromotion",false);
						listView.setAdapter(profileAdapter);
					}

					// The progress dialog is hidden only after the list view has its adapter.
					parentEyeProgressDialog.DialogHide();
				} catch (Exception e) {
					// A parse or display failure replaces the main layout with a support screen.
					// Its image, sized 75 by 75 pixels, dials the support number from resources
					// when tapped.
					FirebaseCrash.log("StudentPromotionActivty_loadPromotedAndFailedStudents_"+e.getMessage());
					parentEyeProgressDialog.DialogHide();
					mainLayout.setVisibility(LinearLayout.GONE);
					noConnectionLayout.setVisibility(LinearLayout.VISIBLE);
					listView.setVisibility(ListView.GONE);
					noConnectionImage.setVisibility(ImageView.VISIBLE);
					noConnectionImage.setLayoutParams(new LinearLayout.LayoutParams(75, 75));
					noConnectionImage.setImageResource(R.drawable.tcall_icon);
					noConnectionText.setText("Unfortunatly couldnot complete the process. Please retry  or call support using the button above");
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
					noConnectionImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + getResources().getString(R.string.support_ph_number)));
							startActivity(intent);
						}
					});

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are split three ways: no network available, network present but not
				// online, or any other failure. Only the last one hides the image and shows a
				// plain retry message.
				FirebaseCrash.log("StudentPromotionActivty_loadPromotedAndFailedStudents_volleyError_"+error.getMessage());
				parentEyeProgressDialog.DialogHide();
				CommonService commonService = new CommonService();
				mainLayout.setVisibility(LinearLayout.GONE);
				Log.i("error",""+error);
				if(!commonService.isNetworkAvailableorNot(StudentPromotionActivity.this)){
					listView.setVisibility(ListView.GONE);
					noConnectionLayout.setVisibility(LinearLayout.VISIBLE);
					noConnectionImage.setVisibility(ImageView.VISIBLE);
					noConnectionImage.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
				}else if(!commonService.isOnline(StudentPromotionActivity.this)){
					noConnectionLayout.setVisibility(LinearLayout.VISIBLE);
					listView.setVisibility(ListView.GONE);
					noConnectionImage.setVisibility(ImageView.VISIBLE);
					noConnectionImage.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_network_connection));
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
				}else {
					noConnectionLayout.setVisibility(LinearLayout.VISIBLE);
					listView.setVisibility(ListView.GONE);
					noConnectionImage.setVisibility(ImageView.GONE);
					noConnectionText.setText("Unfortunatly couldnot complete the process. Please retry");
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
				}
			}
		};
		// A GET request on the promotion endpoint, with the class id appended as the last path
		// segment. studentsListpopup uses the same endpoint.
		String URL = "https://app.school-portal.example/index.php/parentEyeApi/studentPromotion/schoolClassId/"+classId;
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(getApplicationContext(), URL);
	}

	/**
	 * If the admin has already promoted the class, editing is closed: the button is hidden and the
	 * label says why. Otherwise the button is shown with a label about notifying the admin.
	 */
	private void showANdHideChooseStudentBtn(Student student) {

		if(student.isPromotedByAdmin()){
			chooseStudents.setVisibility(View.GONE);
			passedStudentLabel.setText(R.string.alert_for_teacher_without_choose_studnt_btn);
		}else {
			chooseStudents.setVisibility(View.VISIBLE);
			passedStudentLabel.setText(R.string.notification_can_send_by_admin_promotion);
		}
	}

	/**
	 * Students are bucketed by isPassed first, so a student flagged both passed and failed counts
	 * as passed. The result is ordered pending, then failed, then passed. Example: 3 pending, 1
	 * failed and none passed gives [p,p,p,f] either way. With 3 pending only, the result is empty
	 * when fromPopup is false and [p,p,p] when it is true.
	 */
	private ArrayList<Student> getStudentsWHoHasResult(ArrayList<Student> studentList,boolean fromPopup) {

		ArrayList<Student> studentsWithResult = new ArrayList<>();
		ArrayList<Student> passedStudent = new ArrayList<>();
		ArrayList<Student> failedStudent = new ArrayList<>();
		ArrayList<Student> pendingStudents = new ArrayList<>();

		for(Student student:studentList){

			if (student.isPassed) {
				passedStudent.add(student);
			}else if (student.isFailed) {
				failedStudent.add(student);
			}else {
				pendingStudents.add(student);
			}
		}

		if(!fromPopup) {

			if(failedStudent.size() > 0 || passedStudent.size() > 0){
				studentsWithResult.addAll(pendingStudents);
				studentsWithResult.addAll(failedStudent);
				studentsWithResult.addAll(passedStudent);
			}
		}else {
			studentsWithResult.addAll(pendingStudents);
			studentsWithResult.addAll(failedStudent);
			studentsWithResult.addAll(passedStudent);
		}

		return studentsWithResult;
	}

	/*************************************************************************************
	 This popup is used to display popup window which includes student list.

	 @param - classId
	 *************************************************************************************/

	public void studentsListpopup(int classesID) {

		/****************************************************************************
		 * The following code initialize the popup window to inflate
		 * layout to display student list
		 ****************************************************************************/

		parentEyeProgressDialog.CreateDialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.message_compose_popup, (ViewGroup) findViewById(R.id.message_compose_popup_relative));
		popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches do not close the popup; it is closed by Done, a failure or back. Focus
		// is set after showing, so the update call below is what applies it and lets the search
		// field take typing.
		popup.setOutsideTouchable(false);
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		popup.setFocusable(true);

		EditText search = (EditText) popupView.findViewById(R.id.search_from_popup);

		popup.update();
		popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);

		popup_error = (TextView) popupView.findViewById(R.id.pop_up_error_message);
		spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
		addedText = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
		TextView textView1 = (TextView) popupView.findViewById(R.id.pop_up_error_message);
		Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
		// The button text doubles as toggle state. The click handler compares the text to decide
		// between "all pass" and "none pass".
		selectAll.setText(R.string.all_pass);
		selectAll.setBackgroundColor(getResources().getColor(R.color.greenBtnBgMain));
		selectAll.setTextColor(getResources().getColor(R.color.colorWhite));
		Button buttonDone = (Button) popupView.findViewById(R.id.message_compose_popup_done);
		added = (TextView) popupView.findViewById(R.id.message_compose_popup_added);


		// The confirmation is shown first, then the popup is dismissed and cleared. Clearing it
		// means a later back press finishes the activity instead of trying to dismiss the popup.
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmPopup();
				popup.dismiss();
				popup = null;
			}
		});

		addedText.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.GONE);

		/****************************************************************************
		 * The following code make a web call to get the students of the class
		 * and display the same in the listview
		 ****************************************************************************/
		parentEyeProgressDialog.DialogShow();

		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

			@Override
			public void onResponse(String response) {
				Log.w("studentResponse", response);
				try {
					JSONUtil jonUtils = new JSONUtil();

					ArrayList<Student> studentsOfClass = jonUtils.getStudentsOfClass(response);

					// fromPopup true keeps every student, including those without a result. The
					// popup list and the later submit both use this sorted list.
					studentArrayList = getStudentsWHoHasResult(studentsOfClass,true);

					// The adapter receives the popup and its view, presumably to update the counts
					// inside the popup itself.
					adapter = new StudentPopupAdapterAttendance(getApplicationContext(), popupView, popup, studentArrayList,"StudentPromotion");
					popupListView.setTextFilterEnabled(true);
					popupListView.setAdapter(adapter);
					parentEyeProgressDialog.DialogHide();
					/*
					On selection of a student switch the result of the student to the next state
					 */
					popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Student selectedFromList = adapter.getItem(position);

							updateStudentResultStatus(selectedFromList);
							adapter.notifyDataSetChanged();
						}
					});

					// The search watcher is attached only once the adapter exists. After
					// filtering, the adapter is detached and reattached so the list rebuilds from
					// the filtered data.
					search.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							adapter.getFilter().filter(arg0);
							popupListView.setAdapter(null);
							popupListView.setAdapter(adapter);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrash.log("StudentPromotionActivty_studentListPopup_"+e.getMessage());
					parentEyeProgressDialog.DialogHide();
					// The popup may already be gone, so it is dismissed only if still set. The
					// user then gets a retry toast.
					if (popup != null) {
						popup.dismiss();
						popup = null;
					}
					Toast.makeText(StudentPromotionActivity.this, "Unfortunatly couldnot complete the process. Please retry", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The popup closes on any request error. When the server sent a body shaped like
				// {"error":{"errorMessage":...}}, that message is shown as a toast. A body that
				// does not parse is only printed.
				FirebaseCrash.log("StudentPromotionActivty_studentListPopup_volleyError_"+error.getMessage());
				parentEyeProgressDialog.DialogHide();
				popup.dismiss();
				popup = null;
				CommonService commonService = new CommonService();
				commonService.isNetworkAvailable(getApplicationContext());
				if(error.networkResponse != null && error.networkResponse.data != null){
					try {
						String data = new String(error.networkResponse.data, "UTF-8");
						JSONObject arr = new JSONObject(data);
						JSONObject obj = arr.getJSONObject("error");
						String errorMessage = obj.getString("errorMessage");
						Toast.makeText(StudentPromotionActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		String URL = "https://app.school-portal.example/index.php/parentEyeApi/studentPromotion/schoolClassId/"+classesID;
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(getApplicationContext(), URL);

		// This listener is registered before the response arrives. It reads studentArrayList and
		// adapter at click time, so it acts on the latest popup response.
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle  = new Bundle();
				// Example: with 25 students, "all pass" marks every one passed and changed and
				// sets the counters to 25 passed, 0 failed, 0 not published. The label then flips
				// to "none pass".
				if (selectAll.getText().toString().equalsIgnoreCase(getResources().getString(R.string.all_pass))) {
					StudentPopupAdapterAttendance.isAnyStudentsResultChnaged = true;
					selectAll.setText(R.string.none_pass);

					firebaseAnalytics.logEvent("T_studentPromotion_chooseAll",bundle);

					for (Student student:studentArrayList){
						student.setPassed(true);
						student.setFailed(false);
						student.setStudentResultChanged(true);
					}
					adapter.notifyDataSetChanged();
					StudentPopupAdapterAttendance.passedStudentsCount = studentArrayList.size();
					StudentPopupAdapterAttendance.failedStudentsCount = 0;
					StudentPopupAdapterAttendance.noResultStudentsCount = 0;


				}
				else if (selectAll.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none_pass))) {
					// "None pass" clears pass and fail on everyone and puts all of them in the
					// not-published count. It also clears the changed flag, so Done shows no
					// confirmation unless a later tap sets it again. Each student's own changed
					// flag stays set, so a later submit still includes them.
					StudentPopupAdapterAttendance.isAnyStudentsResultChnaged = false;
					selectAll.setText(R.string.all_pass);

					firebaseAnalytics.logEvent("T_studentPromotion_chooseNone",bundle);

					for (Student student:studentArrayList){
						student.setPassed(false);
						student.setFailed(false);
					}
					adapter.notifyDataSetChanged();
					StudentPopupAdapterAttendance.noResultStudentsCount = studentArrayList.size();
					StudentPopupAdapterAttendance.failedStudentsCount = 0;
					StudentPopupAdapterAttendance.passedStudentsCount = 0;


				}
			}
		});
	}

	/**
	 * Cycles passed to failed, failed to no result, and no result to passed. The counters move in
	 * pairs, so their total stays the same. Example: 10 passed, 2 failed, 3 not published; tapping
	 * a passed student gives 9, 3, 3. The student is marked changed so sendStatusOfEachStudents
	 * includes it.
	 */
	private void updateStudentResultStatus(Student student) {

		student.setStudentResultChanged(true);
		if(!StudentPopupAdapterAttendance.isAnyStudentsResultChnaged) {
			StudentPopupAdapterAttendance.isAnyStudentsResultChnaged = true;
		}

		if (student.isPassed) {
			student.setFailed(true);
			student.setPassed(false);
			StudentPopupAdapterAttendance.failedStudentsCount++;
			StudentPopupAdapterAttendance.passedStudentsCount--;
		}else if (student.isFailed) {
			StudentPopupAdapterAttendance.failedStudentsCount--;
			StudentPopupAdapterAttendance.noResultStudentsCount++;
			student.setFailed(false);
			student.setPassed(false);
		} else{
			StudentPopupAdapterAttendance.passedStudentsCount++;
			StudentPopupAdapterAttendance.noResultStudentsCount--;
			student.setPassed(true);
		}

	}

	/**
	 * The dialog appears only when some result was changed; otherwise Done simply closes the
	 * popup. Confirm dismisses the dialog and submits. Cancel only dismisses it and resets the
	 * action bar back arrow, and the edited results stay in studentArrayList.
	 */
	private void showConfirmPopup() {


		if (StudentPopupAdapterAttendance.isAnyStudentsResultChnaged) {

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_demo);

			TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
			dialogInfo.setText(Html.fromHtml("Publishing the following results <br>"
					+ "   \u25cf <b>"+StudentPopupAdapterAttendance.passedStudentsCount +" passed</b>"
					+ "  <br>"
					+ "   \u25cf <b> "+StudentPopupAdapterAttendance.failedStudentsCount + " failed </b> <br>"
					+ "\u25cf <b>"+StudentPopupAdapterAttendance.noResultStudentsCount + " not published</b> <br> "
					+"Press Confirm to intimate school administrator for further steps."));

			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.show();

			final Bundle bundle = new Bundle();


			Button yes = (Button) dialog.findViewById(R.id.dialog_ok);
			yes.setText("Confirm");
			Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					firebaseAnalytics.logEvent("T_studentPromotion_confirm",bundle);

					sendStatusOfEachStudents();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));

					firebaseAnalytics.logEvent("T_studentPromotion_cancel",bundle);

					dialog.dismiss();
				}
			});
		}
	}


	/**
	 * Only students marked changed are sent. Keys use each student's position in the list, so
	 * indexes can have gaps. Example: changes at positions 0 and 3 give StudentPromotion[0][...]
	 * and StudentPromotion[3][...], plus one StudentPromotion[promotedById] that is rewritten with
	 * the same value on each pass. If nothing changed, an empty map is posted.
	 */
	private void sendStatusOfEachStudents() {
		parentEyeProgressDialog.CreateDialog(this);
		parentEyeProgressDialog.DialogShow();

		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

			@Override
			public void onResponse(String response) {

				try {
					parentEyeProgressDialog.DialogHide();
					// After a successful post, the selected class is reloaded so the list shows
					// the saved results.
					loadPromotedAndFailedStudents(classId);

					Log.i("response", response);
				} catch (Exception e) {
					parentEyeProgressDialog.DialogHide();
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				parentEyeProgressDialog.DialogHide();
				CommonService commonService = new CommonService();
				commonService.isNetworkAvailable(getApplicationContext());
				// The retry toast appears only when a network is available. The network check in
				// CommonService handles the offline case.
				if (commonService.isNetworkAvailableorNot(StudentPromotionActivity.this)) {
					Toast.makeText(StudentPromotionActivity.this, "Unfortunatly couldnot complete the process. Please retry", Toast.LENGTH_SHORT).show();
				}
			}
		};

		String URL = "https://app.school-portal.example/index.php/parentEyeApi/studentPromotion";

		Map<String, String> params = new HashMap<>();

		for(int i = 0; i < studentArrayList.size(); i++) {

			Log.d("studentResult.."+studentArrayList.get(i).getId(),String.valueOf(studentArrayList.get(i).isStudentResultChanged));
			if (studentArrayList.get(i).isStudentResultChanged) {

				params.put("StudentPromotion[" + i + "][studentId]", String.valueOf(studentArrayList.get(i).getId()));
				params.put("StudentPromotion[promotedById]", String.valueOf(userRoleId));
				if (studentArrayList.get(i).isPassed) {
					params.put("StudentPromotion[" + i + "][promotionType]", "Passed");
				} else if (studentArrayList.get(i).isFailed) {
					params.put("StudentPromotion[" + i + "][promotionType]", "Failed");
				} else {
					// A student with no result is sent with a single-space promotion type, which
					// marks it as cleared rather than leaving it out.
					params.put("StudentPromotion[" + i + "][promotionType]", " ");
				}
			}
		}

		ParentEyeDataProvider profileUpdateParentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		profileUpdateParentEyeDataProvider.doPostRequest(getApplicationContext(), URL, params);
	}


	/**
	 * Each of the five bottom frames opens EmployeeMainActivity with a fragmentName extra naming
	 * its section. FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance of that activity in the
	 * task, if there is one, and drops the activities above it.
	 */
	private void setClickListners() {
		diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
		diaryMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myIntent = new Intent(StudentPromotionActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.DIARY_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
		homeMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myIntent = new Intent(StudentPromotionActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.HOME_FRAGMENT);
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
				myIntent = new Intent(StudentPromotionActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.NOTIFICATION_FRAGMENT);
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
				myIntent = new Intent(StudentPromotionActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.HOMEWORK_FRAGMENT);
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
				myIntent = new Intent(StudentPromotionActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.MESSAGE_FRAGMENT);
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
			// The action-bar up button closes this screen and returns to the caller.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open student popup first. A second back then finishes the activity.
		if (popup != null) {
			popup.dismiss();
			popup = null;
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		actionBarMenu = menu;
		// The switch_guardian menu item is reused as a help icon. Its action view is restyled as a
		// 60 by 60 pixel button with a 15 pixel left margin.
		getMenuInflater().inflate(R.menu.menu, actionBarMenu);
		MenuItem menuItem = actionBarMenu.findItem(R.id.switch_guardian);
		menuItem.setVisible(true);
		infoButton = (Button) MenuItemCompat.getActionView(menuItem);
		infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60,60);
		params.setMargins(15,0,0,0);
		params.gravity = Gravity.CENTER;
		infoButton.setLayoutParams(params);
		try {
			// Tapping the help icon logs an analytics event and shows the same helper popup that
			// an empty class shows automatically.
			infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle  = new Bundle();
				firebaseAnalytics.logEvent("T_studentPromotion_helpIcon",bundle);
				showHelperPopup();
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds an untitled alert dialog from the promotion helper layout and shows it near the
	 * top-right corner. The got-it button dismisses it. Any exception while building it is printed
	 * rather than thrown.
	 */
	private void showHelperPopup() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			View dialogView = getLayoutInflater().inflate(R.layout.promotion_helper_popup, null);
			dialogBuilder.setView(dialogView);
			Button button = (Button) dialogView.findViewById(R.id.got_it_button);

			final AlertDialog dialog = dialogBuilder.create();
			// The no-title feature is requested before dialog.show, because window features must
			// be set before the dialog's content is created.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
			// With top-right gravity, x and y are offsets from the right and top edges. Here that
			// is 100 pixels from each.
			wmlp.x = 100;   //x position
			wmlp.y = 100;   //y position
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation;
			dialog.show();

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
