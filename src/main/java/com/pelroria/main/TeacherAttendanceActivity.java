/*
 * Android screen where a teacher or permitted staff member views and records the students absent
 * from a class on a chosen date. onCreate takes the class and date from the intent extras, or else
 * falls back to the first class in the stored login response and today's date. loadAbsentStudents
 * then syncs schoolClassId and leaveDate and calls getAbsentStudentList, which shows the absentee
 * list, an "attendance not taken" state with a full-present button, or a no-connection layout.
 * Choosing absentees opens a student popup that can be filled by hand or by beacon scanning. Done
 * turns the selection into studentIdList, and confirmMessage posts it and then reloads the list.
 */
package com.pelroria.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.pelroria.util.adapters.StudentPopupAdapterAttendance;
import com.pelroria.util.adapters.StudentProfileAdapter;
import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.initialization.InitializationCallback;
import com.ralvevan.beaconplusbasesdk.initialization.SdkMode;
import com.ralvevan.beaconplusbasesdk.scanning.ScanNotifier;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAttendanceActivity extends ParentEyeMainActivity {
	/** Context */
	Context context=this;
	/** ListView to hold the default list*/
	ListView listView;
	/** Progress Dialog */
	ParentEyeProgressDialog parentEyeProgressDialog;
	
	/** Comma separated ids of the students marked absent*/
	String studentIdList="";
	/** pop up View */
	View popupView;
	/** Progress Bar */
	ProgressBar spinner;
	/** Pop up adapter*/
	StudentPopupAdapterAttendance adapter;
	/** PopupWindow */ 
	PopupWindow popup;
	/** Selected count labels*/
	TextView added,addedText;
	/** No connection layout Common*/
	LinearLayout noConnectionLayout;

	/** No connection text view common*/
	TextView noConnectionText;
	

	/** No connection Image*/
	ImageView noConnectionImage;
	/**
	 * Calendar date-picker popup; it is null while no calendar is open, and onBackPressed relies
	 * on that to decide what the back key closes.
	 */
	PopupWindow popupWindow;	
	/** Pop up list view */
	ListView popupListView;
	/** On error */
	TextView popup_error;
	/** Footer menu layouts */
	FrameLayout diaryMenu,homeMenu,notificationMenu,homeWork,messageMenu;
	/** Intent to store the intents*/
	Intent myIntent;
	/** Choose absentees button */
	Button chooseAbsentees;
	/** Text view to hold the no absentees */
	TextView noAbsentees,absentStudentLabel;
	/**class id to get class details*/
	int classId;
	/**School class id used in the requests*/
	int schoolClassId;
	/**Class Name*/
	String className;
	
	/** Student arraylist*/
	ArrayList<Student> studentArrayList;
	
	/**
	 * Horizontal class selector over every class in the login response; setClassIdAsSelected marks
	 * the current classId.
	 */
	RecyclerViewDataAdapter rAdapter;
	/** Recycler view*/
	RecyclerView my_recycler_view;
	/** Date Of Leave*/
	EditText dateOfLeave;
	
	/**
	 * Set by getAbsentStudentList from the loaded records; when true, Done in the student popup
	 * opens the confirmation even with nobody selected, so an empty studentIdList can be posted.
	 */
	boolean hasAbsentees;
	/** Calendar View*/
	ParentEyeCalendarView calendar;
	/** Calendar View Popup*/
	View calendarPopup;
	/** Leave date*/
	String leaveDate;
	/**Calendar instance*/
	Calendar  previousMonth,nextMonth;
	/**Date*/
	Date DatetoDisplay;
	/** Button to scan for absentees */
	Button scanAttendance ;
	/** Scan notifier*/
	ScanNotifier scanNotifier;
	/** Holds the present student ids */
	private ArrayList<String> presentStudentIds;
	
	/**
	 * scanningForAbsentees is true between the scan button's start and stop clicks;
	 * turnOffBlutoothAfterUse is true only when this screen switched Bluetooth on, so it is
	 * switched off again afterwards.
	 */
	Boolean scanningForAbsentees=false,turnOffBlutoothAfterUse=false;
	/**
	 * Read from preferences and sent as the addedById of each posted leave record.
	 */
	private int userRoleId;
	/**
	 * Preference flag that decides whether the popup prepares Bluetooth, location and the beacon
	 * scan button.
	 */
	private boolean canShowAttendanceScanButton;
	/**
	 * True when the chosen date is any day other than today, future days included; it suppresses
	 * the "attendance not taken" state and its full-present button.
	 */
	private boolean isPreviousDate=false;
	private String presentStudentIdList="";
	LinearLayout takeAttendanceLayout;
	Button viewAttendanceBtn,takeAttendanceBtn;
	LinearLayout teacherAttendanceLayout;
	/**
	 * True when the chosen date lies after the current moment; it changes the query filter and
	 * hides the choose-absentees button.
	 */
	private boolean isFutureDate=false;
	Button fullPresent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.teacher_attendance);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));

		/**SetClickListners For footer*/
		setClickListners();
		// Row with view/take attendance buttons, shown further down only for principals and school
		// administrators when the preference allows it.
		takeAttendanceLayout = (LinearLayout) findViewById(R.id.principle_admin_take_attendance);
		viewAttendanceBtn = (Button) findViewById(R.id.view_attendance);
		takeAttendanceBtn = (Button) findViewById(R.id.take_attendance);

		teacherAttendanceLayout = (LinearLayout) findViewById(R.id.teacher_attendance_layout);
		/**No Connection Layout*/
		noConnectionLayout =(LinearLayout)findViewById(R.id.attendance_no_connection_layout);
		/**Make the no connection layout to the Gone state
		 *  it will only be visible when there is no network
		 */
		noConnectionLayout.setVisibility(View.GONE);
		/**No connection Messsage*/
		noConnectionText = (TextView)findViewById(R.id.attendance_no_connection_text);
		/**No connection Image*/
		noConnectionImage =(ImageView)findViewById(R.id.attendance_no_connection_image);
		// The image stays hidden until a failed request shows the no-connection state.
		noConnectionImage.setVisibility(View.GONE); 
		absentStudentLabel = (TextView)findViewById(R.id.absent_students_labels);
		absentStudentLabel.setText(R.string.absent_student);

		fullPresent = (Button) findViewById(R.id.full_present_btn);
		// Student ids reported by beacon scans, as strings; ids are added but never removed while
		// the activity lives.
		presentStudentIds = new ArrayList<String>();
		dateOfLeave = (EditText) findViewById(R.id.edit_attendence_date);
		

		/**get the current date and load the list according to the date*/
		try
		{   

			// If the activity was started without extras, getExtras returns null; the
			// NullPointerException is caught below, which leaves classId at 0 and triggers the
			// fallback to the first class.
			Bundle bundle = getIntent().getExtras();
			if(bundle.containsKey("date") && bundle.containsKey("schoolClassId"))
			{
				
				// The schoolClassId extra is stored in classId; loadAbsentStudents later copies it
				// into schoolClassId for the requests.
				classId = (int)bundle.get("schoolClassId");
				
				// The date extra arrives as day, short month name and two-digit year; in an
				// English locale "05-Mar-24" parses and is reformatted below as "05-03-2024", the
				// format every request and the date field use.
				Date parsedDate = new SimpleDateFormat("dd-LLL-yy").parse(String.valueOf(bundle.get("date")));
				leaveDate = new SimpleDateFormat("dd-MM-yyyy").format(parsedDate);
				DatetoDisplay = parsedDate;
				dateOfLeave.setText(leaveDate);
				long currentTime = System.currentTimeMillis();
				// The parsed date is midnight of that day, so today's date is not in the future
				// here; only later days set isFutureDate.
				if(DatetoDisplay.getTime() > currentTime)
					isFutureDate=true;
				else
					isFutureDate=false;
				// Called before the list views below are looked up; the response handler touches
				// them later, asynchronously, after they are assigned.
				loadAbsentStudents();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		Button speedPickerBtn = (Button) findViewById(R.id.date_picker_button);
		listView = (ListView) findViewById(R.id.listvew);
		noAbsentees = (TextView) findViewById(R.id.no_absent_text);
		chooseAbsentees = (Button) findViewById(R.id.choose_absentees_btn);
		chooseAbsentees.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) 
			{

				/**Pop Window here*/
				studentsListpopup();
			}
		});
		
		
		/**Get the recycler view*/
		my_recycler_view = (RecyclerView) findViewById(R.id.class_recycler_view_list);
		/**Set Fixed size*/
		my_recycler_view.setHasFixedSize(true);

		JSONUtil jsonUtil = new JSONUtil();
		// The same preference file supplies the login response, role id, scan flag and employee
		// type used throughout this screen.
		SharedPreferences sh1 = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

		String loginResponse = sh1.getString("loginResponse", "");
		userRoleId= sh1.getInt("current_userrole_id_1", 0);
		canShowAttendanceScanButton =  sh1.getBoolean("showAttendanceScanButton", false);
		// The class list is final so the touch listener below can read it when mapping a tapped
		// chip to its class.
		final ArrayList<ClassSubject> classList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
		
		// A classId of 0 means no class came with the intent. The first class from the login
		// response is used instead; with an empty class list nothing is selected or loaded.
		if(classId == 0 && !classList.isEmpty())
		{
			classId=classList.get(0).getClassId();
			classId=classList.get(0).getClassId();
			className = classList.get(0).getClassName();
			// The title is set only on this fallback path or on a class tap; when the class comes
			// from the intent, the title is left unchanged.
			getSupportActionBar().setTitle("Attendance - "+className);
			long currentTime = System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
			// Formatting the current millis gives today in the dd-MM-yyyy request format, for
			// example "14-06-2024".
			leaveDate = simpleDateFormat.format(currentTime);
			
			dateOfLeave.setText(leaveDate);
			// isPreviousDate is false for today, so an untaken attendance shows the full-present
			// button.
			isPreviousDate = false;
			loadAbsentStudents();
				}
			// The adapter and layout manager are set up even when classId came from the intent, so
			// the selector always reflects classId.
			rAdapter = new RecyclerViewDataAdapter(classList);
			rAdapter.setClassIdAsSelected(classId);

			// Setting layout manager
			LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
			my_recycler_view.setLayoutManager(horizontalLayoutManagaer);

			// Setting adapter
			my_recycler_view.setAdapter(rAdapter);
				
			// The detector reports true only for a completed single tap, so scrolls and drags
			// through the class row do not change the selected class.
			final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
			{
	
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
			
		});
		my_recycler_view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
		{
	
	
			@Override
			public void onTouchEvent(RecyclerView view, MotionEvent event) {
	
				
			}
	
			@Override
			public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent)
			{
				// Finds the chip under the finger; touches between chips give null and are passed
				// on to the RecyclerView.
				View child =my_recycler_view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
				if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {	
					try
					{	

						// The adapter position of the tapped chip indexes classList directly,
						// since the adapter was built from that same list.
						classId=classList.get(my_recycler_view.getChildPosition(child)).getClassId();
						className=classList.get(my_recycler_view.getChildPosition(child)).getClassName();
						getSupportActionBar().setTitle("Attendance - "+className);
						rAdapter.setClassIdAsSelected(classId);
						rAdapter.notifyDataSetChanged();
						// Reloads absentees for the newly selected class while keeping the current
						// leaveDate.
						loadAbsentStudents();
						return true;
					}
					catch(Exception e)
					{
						// Any failure during selection returns false, so the touch goes on to the
						// RecyclerView as normal scrolling.
						return false;
					}
				}
	
				return false;
			}
	
			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
	
			}	
		});
		

		speedPickerBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View btnView) 
			{
				calendarShowPopup(TeacherAttendanceActivity.this);
			}  
		});
		
		fullPresent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				// An empty studentIdList makes the confirmed post carry no absentees for the date,
				// which is how the class is marked fully present.
				studentIdList="";
				confirmMessage("Are you sure want to mark as full present?");
			}
		});
		String currentEmployeeType = sh1.getString(ParentEyeConstant.CURRENT_EMPLOYEE_TYPE,"");
		boolean enableTakeAttendanceForPrincipalAndAdmin = sh1.getBoolean(ParentEyeConstant.ENABLE_TAKE_ATTENDANCE_FOR_PRINCIPAL_AND_ADMIN,false);
		// Both the preference flag and a Principal or SchoolAdministrator employee type, compared
		// case-insensitively, are needed for the row to show.
		if(enableTakeAttendanceForPrincipalAndAdmin
			&& (currentEmployeeType.equalsIgnoreCase("Principal") || 
				currentEmployeeType.equalsIgnoreCase("SchoolAdministrator")))
			takeAttendanceLayout.setVisibility(View.VISIBLE);
		else
			takeAttendanceLayout.setVisibility(View.GONE);
		
		// The take-attendance button starts highlighted because this screen is the take-attendance
		// mode.
		takeAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
		takeAttendanceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
		
		viewAttendanceBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Highlights swap before PrincipalAttendance opens; this activity is not finished,
				// so returning here keeps the swapped colours.
				viewAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_red));
				viewAttendanceBtn.setTextColor(getResources().getColor(R.color.colorWhite));
				takeAttendanceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
				takeAttendanceBtn.setTextColor(getResources().getColor(R.color.basicFontColor));
				Intent intent = new Intent(getApplicationContext(),PrincipalAttendance.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Getting  absent student list using api
	 */
	public void getAbsentStudentList()
	{

        // The cancelable dialog is dismissed on success, on a parse exception and on a request
        // error, so no branch leaves it showing.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this,"", "Loading...", true);
        ringProgressDialog.setCancelable(true);

		ParentEyeDataInterface ParentEyeInterfaceAbsentRecord =new ParentEyeDataInterface() 
		{
			@Override
			public void onResponse(String response) 
			{
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					
					// For a future date the records are submitted leave requests, not taken
					// attendance, so the label changes and absentees cannot be chosen.
					if(isFutureDate)
					{
						chooseAbsentees.setVisibility(View.GONE);
						absentStudentLabel.setText(R.string.leave_submitted_students);
						
					}
					else
					{
						chooseAbsentees.setVisibility(View.VISIBLE);
						absentStudentLabel.setText(R.string.absent_student);
					}
					
					// An attendanceResult object in place of a student list means no absentee rows
					// came back; its text decides between "not taken" and "no absentees".
					if(jsonObject.get("studentAbsentRecord") instanceof JSONObject && jsonObject.getJSONObject("studentAbsentRecord").has("attendanceResult"))
					{
						// Only today's untaken attendance offers the full-present button; on any
						// other date the same result is shown as no absentees.
						if(jsonObject.getJSONObject("studentAbsentRecord").getString("attendanceResult").equals("Attendance not taken") && !isPreviousDate)
						{		
							fullPresent.setVisibility(View.VISIBLE);
							noAbsentees.setText(getResources().getString(R.string.attendance_not_taken));
							hasAbsentees = false;
							noAbsentees.setTextColor(getResources().getColor(R.color.colorPrimary));
							listView.setVisibility(View.GONE);
							noAbsentees.setVisibility(View.VISIBLE);
	
						}
						else{
							fullPresent.setVisibility(View.GONE);
							noAbsentees.setText(getResources().getString(R.string.no_absentees_text));
							noAbsentees.setTextColor(getResources().getColor(R.color.greenText));
							listView.setVisibility(View.GONE);
							noAbsentees.setVisibility(View.VISIBLE);
							hasAbsentees = false;
						}
					}
					else
					{
						// Any other shape is treated as a student list; an unexpected value makes
						// the parse throw, and only the dialog is dismissed.
						fullPresent.setVisibility(View.GONE);
						JSONUtil jsonutil = new JSONUtil();
						// This local list is separate from the studentArrayList field, which only
						// the student popup fills.
						ArrayList<Student> studentArrayList = jsonutil.getAbsenteesListFromResponse(jsonObject);
						
						if(studentArrayList.size() == 0)
						{
							listView.setVisibility(View.GONE);
							noAbsentees.setVisibility(View.VISIBLE);
							noAbsentees.setText(getResources().getString(R.string.no_absentees_text));
							noAbsentees.setTextColor(getResources().getColor(R.color.greenText));
							hasAbsentees = false;
						}
						else
						{
							// Whether roll numbers are shown is taken from the first student and
							// applied to the whole list.
							boolean showRollNo = false;
								if(studentArrayList.size() > 0)
								{
									Student student = studentArrayList.get(0);
									showRollNo = student.isShowRollNo();
								}
								StudentProfileAdapter adapter = new StudentProfileAdapter(studentArrayList,getApplicationContext(),"TeacherActivity",showRollNo);
								listView.setVisibility(View.VISIBLE);
								noAbsentees.setVisibility(View.GONE);
								hasAbsentees = true;
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) 
									{
										
										// A separate progress dialog covers the detail request for
										// the tapped student and is hidden on success, failure and
										// network error.
										parentEyeProgressDialog = new ParentEyeProgressDialog();
										parentEyeProgressDialog.CreateDialog(context);
										parentEyeProgressDialog.DialogShow();
	
										ParentEyeDataInterface getStudentById = new ParentEyeDataInterface() {
	
											@Override
											public void onResponse(String response) {
												try {
													JSONUtil jsonUtil = new JSONUtil();
													// The full student record is fetched by id and
													// passed to the profile screen with needsWhat
													// "studentLeave".
													Student student = jsonUtil.getCompleteDetailsOfStudent(response);
													Intent studentIntent = new Intent(TeacherAttendanceActivity.this,StudentProfileActivity.class);
													// FLAG_ACTIVITY_CLEAR_TOP reuses an existing profile
													// activity in the task instead of stacking another.
													studentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													studentIntent.putExtra("studentFromSpinner", student);
													studentIntent.putExtra("needsWhat", "studentLeave");
													startActivity(studentIntent);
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
										// The student id comes from the list captured when the
										// adapter was built, so the position matches the row that
										// was tapped.
										String studentQuery = "https://app.edutrack.example/index.php/eduTrackApi/student/detailedView/1/id/"
																	+ studentArrayList.get(position).getId();
	
										ParentEyeDataProvider studentDetails = new ParentEyeDataProvider(getStudentById);
										studentDetails.doGetRequest(
												getApplicationContext(),
												studentQuery);
									}
								});
	
						}
					}
					ringProgressDialog.dismiss();
				} 
				catch (Exception e) {
					ringProgressDialog.dismiss();
					e.printStackTrace();
				}
			}
			
		
			// Both checks are made only after a failure; if the device is online and the request
			// still failed, just the dialog closes and the old views remain.
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				ringProgressDialog.dismiss();
				CommonService cs = new CommonService();
				if (!cs.isNetworkAvailableorNot(TeacherAttendanceActivity.this)) 
				{
					listView.setVisibility(View.GONE);
					noConnectionLayout.setVisibility(View.VISIBLE);
					noConnectionImage.setVisibility(View.VISIBLE);
					noConnectionImage.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
	
				} 
				else if (!cs.isOnline(TeacherAttendanceActivity.this))
				{
					noConnectionLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					noConnectionImage.setVisibility(View.VISIBLE);
					noConnectionImage.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_network_connection));
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
				}
			}
		};
		// For today or a past date, records with leave status Submitted are excluded, so only
		// recorded absences show; for a future date, every leave record for the class is
		// requested.
		String absentQuery="";
		if(!isFutureDate)
		{
			absentQuery = "https://app.edutrack.example/index.php/eduTrackApi/studentLeaveRecord/" +
					"date/"+leaveDate +
					"/schoolClassId/"+ schoolClassId+"/leaveStatusNotEquals/Submitted";
		}
		else
		{
			absentQuery = "https://app.edutrack.example/index.php/eduTrackApi/studentLeaveRecord/" +
					"date/"+leaveDate +
					"/schoolClassId/"+ schoolClassId;
		
		}

		// doGetRequest is asynchronous, so this method returns before either callback runs.
		ParentEyeDataProvider absentRecordProvider = new ParentEyeDataProvider(ParentEyeInterfaceAbsentRecord);
		/**Make a service call with absent query which is formed above*/
		absentRecordProvider.doGetRequest(getApplicationContext(), absentQuery);
	}
	/**
	 * Loads the absentees of the selected class for the date in the date field,
	 * falling back to today when no date is set.
	 */
	private void loadAbsentStudents() {
		// Every request reads schoolClassId, so it must be copied from classId before each fetch.
		schoolClassId = classId;
		// This fills in today only when no date has ever been set, for example when the intent had
		// no date and the class list was empty.
		if(leaveDate == null || leaveDate.equals(""))
		{
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-LLL-yy");
		leaveDate = new SimpleDateFormat("dd-MM-yyyy").format(currentTime);
		
		dateOfLeave.setText(leaveDate);
		}
		// The text field is the source of truth: leaveDate is re-read from it, so a date written
		// there by the calendar or onCreate is the one requested.
		leaveDate = dateOfLeave.getText().toString();
		getAbsentStudentList();
	}
	
	/**
	 * popup window to choose list of students
	 */
	@SuppressWarnings("deprecation")
	public void studentsListpopup() 
	{
	      // The dialog stays up until the class student list arrives; the popup itself is shown
	      // only from the success callback.
	      parentEyeProgressDialog = new ParentEyeProgressDialog();
			parentEyeProgressDialog.CreateDialog(context);
			parentEyeProgressDialog.DialogShow();
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.message_compose_popup, (ViewGroup)findViewById(R.id.message_compose_popup_relative));
	    	// The popup is built now but not displayed; onResponse shows it once students are
	    	// loaded, and onErrorResponse discards it.
	    	popup = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
	        popup.setOutsideTouchable(false);
	        final EditText search = (EditText) popupView.findViewById(R.id.search_from_popup);
	        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
	        popup_error=(TextView)popupView.findViewById(R.id.pop_up_error_message);
	        spinner = (ProgressBar)popupView.findViewById(R.id.progressBar_popup);
	        addedText= (TextView)popupView.findViewById(R.id.message_compose_popup_added);
	        TextView error = (TextView)popupView.findViewById(R.id.pop_up_error_message);
	        
	        Button selectAllButton = (Button)popupView.findViewById(R.id.message_compose_popup_selectall);
	    	Button doneButton = (Button)popupView.findViewById(R.id.message_compose_popup_done);
	    	
	    	added = (TextView)popupView.findViewById(R.id.message_compose_popup_added);
	    	// The popup's group button is reused as the beacon scan toggle; it is configured only
	    	// if beacon setup runs.
	    	scanAttendance = (Button) popupView.findViewById(R.id.edit_group_btn);
	    	
	    	// Dismissal by any path runs this listener; stopScanning already turns Bluetooth off
	    	// when needed, so the else branch covers a dismissal without an active scan.
	    	popup.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(scanningForAbsentees)
						stopScanning();
					else if(turnOffBlutoothAfterUse && BluetoothAdapter.getDefaultAdapter() != null)
						BluetoothAdapter.getDefaultAdapter().disable();
					
				
				}
			});
	    	doneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{

					// Scanning stops before the selection is read, so no further scan result can
					// rewrite the list while it is being collected.
					if(scanningForAbsentees)
						stopScanning();
					
					studentIdList="";
					String absentlist="";
					int count=1;
		    		Boolean hasRoll = true;
		    		try
		    		{
		    			// First pass: if any selected student lacks a roll number, the whole
		    			// confirmation list is numbered 1, 2, 3 instead of by roll number.
		    			for(int j=0;j<studentArrayList.size();j++)
		    			{
		    				if(studentArrayList.get(j).isAbsent() || studentArrayList.get(j).isAbsentByScanning())
		    				{
		    					if(("".equals(studentArrayList.get(j).getRollNo()) || studentArrayList.get(j).getRollNo() == null))
		    					{
		    						hasRoll = false;
		    						break;
		    					}
		    					 
		    				}
		    			}
		    				
						for(int i=0;i<studentArrayList.size();i++)
						{
							if(studentArrayList.get(i).isAbsent() || studentArrayList.get(i).isAbsentByScanning())
							{
								// Ids are appended with a leading comma, for example ",12,15",
								// which is trimmed to "12,15" further down.
								studentIdList=studentIdList+","+studentArrayList.get(i).getId();
								if(!hasRoll)
								{
									// With rolls missing, the entries read "\n1.\tName",
									// "\n2.\tName"; with every roll present they read "\n3.\tName"
									// using each roll number.
									absentlist=absentlist+"\n"+count+".\t"+studentArrayList.get(i).getName();
									count=count+1;
								}
								else
									absentlist = absentlist+"\n"+studentArrayList.get(i).getRollNo()+".\t"+studentArrayList.get(i).getName();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// A non-empty selection always asks for confirmation; an empty one asks only
					// when absentees are already recorded, so confirming posts an empty list.
					if(!studentIdList.equals(""))
					{
						studentIdList=studentIdList.substring(1);
						confirmMessage("On confirming , a notification will be sent to the respective "+ " parents. Please confirm the list of absentees\n"+absentlist);
					}
					else
					{
						
						if(hasAbsentees)
							confirmMessage("On confirming , a notification will be sent to the respective "+ " parents. Please confirm the list of absentees\n"+absentlist);
						

					}
					// Dismissing runs the dismiss listener, and clearing the field lets
					// onBackPressed fall through to the calendar or exit.
					if (popup != null) {
						popup.dismiss();
						popup = null;
					} 
				}
			});
	    	
	    	addedText.setVisibility(View.VISIBLE);
	        spinner.setVisibility(View.GONE);
	        
	    	selectAllButton.setVisibility(View.GONE);
	        ParentEyeDataInterface parentEyeInterface = new ParentEyeDataInterface()
	        {
				@Override
				public void onResponse(String response)
				{
					try
					{
						
						// Both popup and dialog changes run inside the try, so a failure while
						// parsing still hides the dialog in the catch.
						parentEyeProgressDialog.DialogHide();
						
						popup.showAtLocation(popupView,Gravity.CENTER,0,0);
						
						JSONUtil jt = new JSONUtil();
						
		        		// The field is replaced on each popup load; Done, the beacon device list
		        		// and updateAbsentStudentFromBeacon all read this same list.
		        		studentArrayList=jt.getStudentsOfClass(response);
		        		popup.showAtLocation(popupView,Gravity.CENTER,0,0);
						popup.setOutsideTouchable(false);
						popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
						popup.update();
						// Bluetooth and location are prepared before the beacon manager is
						// configured, and the scan button appears only through
						// initaliseBeaconPlusManager.
						if(canShowAttendanceScanButton)
						{
							turnOnBTandLocation();
							initaliseBeaconPlusManager();

						}
						
						// Students already flagged absent by the server, by hand or by scanning
						// are listed first, followed by the rest in server order.
						ArrayList<Student> absentees = new ArrayList<Student>();
						ArrayList<Student> remaining = new ArrayList<Student>();
						ArrayList<Student> studentOrderedArrayList = new ArrayList<Student>();
						for(int i=0;i<studentArrayList.size();i++)
						{
							if(!studentArrayList.get(i).isAbsent() && !studentArrayList.get(i).isAbsentByScanning())
							{
								remaining.add(studentArrayList.get(i));
							}
							else
							{
								absentees.add(studentArrayList.get(i));
							}
						}
						studentOrderedArrayList.addAll(absentees);
						studentOrderedArrayList.addAll(remaining);
						
						
						if(studentArrayList.size() > 0)
						{
							studentArrayList.get(0).isShowRollNo();
						}
						// Both branches build the same adapter; the empty case also shows the
						// popup's error text.
						if(studentOrderedArrayList.size() == 0)
						{
							popup_error.setVisibility(View.VISIBLE);
							adapter = new StudentPopupAdapterAttendance(getApplicationContext(), popupView, popup,studentOrderedArrayList,"StudentAttendance");
						}
						else
						{
						adapter = new StudentPopupAdapterAttendance(getApplicationContext(), popupView, popup,studentOrderedArrayList,"StudentAttendance");
						}
						
						popupListView.setTextFilterEnabled(true);
						popupListView.setAdapter(adapter);
						popupListView.setOnItemClickListener(new OnItemClickListener() 
						{

							@Override
							public void onItemClick(AdapterView<?> arg0,View view, int position, long arg3)
							{
								
								// The tap flips the manual flag; if the student was flagged absent
								// by scanning, both flags are cleared, so that tap always makes
								// the student present.
								adapter.getItem(position).setAbsent(!adapter.getItem(position).isAbsent());
								if(adapter.getItem(position).isAbsentByScanning())
								{
									adapter.getItem(position).setAbsent(false);
									adapter.getItem(position).setAbsentByScanning(false);
								}
								// StudentPopupAdapterAttendance.count is a static counter of
								// selected absentees, kept in step with each toggle.
								if(adapter.getItem(position).isAbsent() || adapter.getItem(position).isAbsentByScanning())
									StudentPopupAdapterAttendance.count++;
								else
									StudentPopupAdapterAttendance.count--;
								adapter.notifyDataSetChanged();
							}
						});
						
						// After each edit the list is filtered, and the adapter is detached and
						// reattached to force the ListView to redraw the filtered rows.
						search.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {
								adapter.getFilter().filter(s);
								popupListView.setAdapter(null);
								popupListView.setAdapter(adapter);

							}

							@Override
							public void beforeTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {

							}

							@Override
							public void onTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {

							}
						});
					}
					catch(Exception e)
					{
						parentEyeProgressDialog.DialogHide();
						e.printStackTrace();
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// On failure the dialog and the never-shown popup are discarded, so a later
					// tap on choose absentees starts over.
					parentEyeProgressDialog.DialogHide();
					popup.dismiss();
					popup = null;
					CommonService cs = new CommonService();
					cs.isNetworkAvailable(getApplicationContext());	
				
					// When the server sent a body, its error.errorMessage field is shown as a
					// toast; a body without that shape is only logged.
					if(error.networkResponse != null && error.networkResponse.data!=null)
					{
						try
						{
							String responseBody = new String(error.networkResponse.data,"utf-8");
						    JSONObject efferrorObject = new JSONObject(responseBody);
							String errorMessage = efferrorObject.getJSONObject("error").getString("errorMessage");
						    Toast.makeText(TeacherAttendanceActivity.this, errorMessage,Toast.LENGTH_SHORT).show();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				
				}
			};
			// The choosingAbsentees flag and absentDate ask for the class roster with each
			// student's absence state for that date.
			String getClassMessageQuery = "https://app.edutrack.example/index.php/eduTrackApi/"
												+ "student/schoolClassId/"+schoolClassId+"/" + "absentDate/"+leaveDate+"/choosingAbsentees/1";
			ParentEyeDataProvider getMessageProvider = new ParentEyeDataProvider(parentEyeInterface);
			getMessageProvider.doGetRequest(getApplicationContext(), getClassMessageQuery);
	}
	
	/**
	 * Configures the beacon manager with one device per student and sets up the scan button.
	 */
	private void initaliseBeaconPlusManager() {
		// An empty student list skips all beacon setup, so the scan button stays hidden.
		if(studentArrayList.size() > 0)
		{
			// Builds one device entry per student, keyed by the student's beacon id, with the
			// student id as spotId so scan results map back to students.
			String devicesJson = " \"devices\": [";
			for(Student student : studentArrayList)
			{
				devicesJson+=" { \"deviceId\": \""+student.getBeaconId()+"\", \"spotName\": \""+student.getName()+"\","
								+ " \"spotId\": \""+student.getId()+"\" },";
			}
			// Drops the trailing comma and closes the array; two students give "devices": [ {..},
			// {..} ].
			devicesJson = devicesJson.substring(0,devicesJson.length()-1)+" ]";
			
			// Beacon scanning needs Bluetooth Low Energy, which Android offers from API 18.
			if(Build.VERSION.SDK_INT >= 18 )
			{
				
				// The SDK runs without its server, so devices come only from the local
				// configuration added below.
				BeaconPlusManager.getInstance(getApplicationContext()).init(SdkMode.WITHOUT_SERVER, new InitializationCallback() {
					
					@Override
					public void onInitializationSuccess() {
						
					}
					
					@Override
					public void onInitializationFailure(BeaconPlusError arg0) {
			
					}
				});
				String configurationJson = " { \"configuration\": { \"minIn\": \"5\", \"minFound\":"
						+ " \"60\", \"minOut\": \"15\", \"minLost\": \"60\", \"signalShort\": \"-35\","
						+ " \"signalMedium\": \"-50\", \"signalFar\": \"-70\" },";
						
						try 
						{
							// The configuration and devices fragments are joined into one object,
							// {"configuration": {...}, "devices": [...]}; a malformed string only
							// logs a JSONException.
							JSONObject jsonObject = new JSONObject(configurationJson+devicesJson+" }");
							// Deployment id 10 is the id that scanForAbsentees and stopScanning
							// pass as well, so all three refer to this configuration.
							BeaconPlusManager.getInstance(TeacherAttendanceActivity.this).addDeploymentConfiguration(10l, jsonObject);
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (BeaconPlusError e) {
							e.printStackTrace();
						}
						
			scanNotifier = new ScanNotifier() {
							
							@Override
							public void onStartScanning(long arg0) {
								Log.i("Beacon", "Started");
								
							}
							
							@Override
							public void onSpotEntry(BPDevice arg0) {
								Log.i("Beacon", "SpotEntry");
								
							}
							
							@Override
							public void onSpotExit(BPDevice arg0) {
								Log.i("Beacon", "SpotExit");
								
							}
							
							@Override
							public void onScanResult(ArrayList<BPDevice> resultsList) 
							{
								// Each reported spotId is a student id as a string, and duplicates
								// are skipped, so presentStudentIds accumulates everyone seen
								// since the screen opened.
								for(BPDevice device :resultsList)
								{
									if(!presentStudentIds.contains(device.getSpotId()))
										presentStudentIds.add(device.getSpotId());
									device.getSpotId();
									device.getSpotName();
									device.getDeploymentId();
									device.getRange();
									device.getId();
									Log.i("Beacon", "Result"+device.getId());

								}
								// The whole list is recomputed after each batch of results, not
								// only for the devices just reported.
								updateAbsentStudentFromBeacon();
							}
							
							@Override
							public void onFoundBeacon(BPDevice arg0) {
								Log.i("Beacon", "Found"+arg0.getId());
								
							}
							
							@Override
							public void onStopScanning(long arg0) {
								Log.i("Beacon", "Stopped");
								
							}
							
							@Override
							public void onScanFailure(BeaconPlusError arg0, long time) {
								Log.e("Beacon", "Error"+arg0.getMessage());
								
							}
						};
						scanAttendance.setVisibility(View.VISIBLE);
						scanAttendance.setText(R.string.scanForAbsentees);
						Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.scan_btn);
				    	// Bounds must be set on a drawable passed to setCompoundDrawables, or it
				    	// will not be drawn.
				    	drawable.setBounds(10,0,70,60);
				    	scanAttendance.setCompoundDrawables(drawable, null, null, null);
				    	final Animation scanAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan);
				    	scanAttendance.setOnClickListener(new OnClickListener() 
				        {
							@Override
							public void onClick(View v) 
							{
								// The button's own label records its state: the scan label starts
								// a scan, any other label stops it.
								if(scanAttendance.getText().toString().trim().equals(getResources().getString(R.string.scanForAbsentees)))
								{
									scanningForAbsentees = true;
									scanAttendance.startAnimation(scanAnimation);
									scanAttendance.setCompoundDrawables(null, null, null, null);
									scanAttendance.setText(R.string.stopScan);
									scanAttendance.setTextColor(getResources().getColor(R.color.colorWhite));
									scanAttendance.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
									scanForAbsentees();
								}
								else
								{
									// Stopping restores the scan label, icon and green background,
									// so the next click starts scanning again.
									scanAttendance.clearAnimation();
									scanningForAbsentees = false;
									scanAttendance.setText(R.string.scanForAbsentees);
									Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.scan_btn);
							    	drawable.setBounds(10,0,70,60);
									scanAttendance.setCompoundDrawables(drawable, null, null, null);
									scanAttendance.setBackgroundColor(getResources().getColor(R.color.greenBtnBgMain));
									stopScanning();
								}
							}
						});
			}
			else
			{
				Toast.makeText(context, "Sorry... Attendance scanning is not supported in your device.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Marks students whose beacon was seen as present and the rest as absent,
	 * listing the present ones first.
	 */
	private void updateAbsentStudentFromBeacon() 
	{
		// Despite its name, absentees collects the students whose beacons were seen; they are
		// marked present and listed first.
		final ArrayList<Student> absentees = new ArrayList<Student>();
		final ArrayList<Student> remaining = new ArrayList<Student>();
		final ArrayList<Student> studentOrderedArrayList = new ArrayList<Student>();
		for(int i=0;i<studentArrayList.size();i++)
		{
			// The scanning flag is cleared for every student, and the manual absent flag is driven
			// by the scan result alone, overriding earlier taps.
			studentArrayList.get(i).setAbsentByScanning(false);
			// Ids are compared as strings because spotId values come back from the SDK as strings.
			if(presentStudentIds.contains(""+studentArrayList.get(i).getId()))
			{
					studentArrayList.get(i).setAbsent(false);
					absentees.add(studentArrayList.get(i));
				
			}
			else
			{
					studentArrayList.get(i).setAbsent(true);
					remaining.add(studentArrayList.get(i));
					
				
			}
		}
		studentOrderedArrayList.addAll(absentees);
		studentOrderedArrayList.addAll(remaining);
		
		// The adapter is touched on the UI thread because this method runs from the scan result
		// callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				adapter.setStudentArray(studentOrderedArrayList);
				adapter.notifyDataSetChanged();

			}
		});
	}
	
	/**
	 * Requests location permission, switches Bluetooth on if needed and
	 * asks the user to enable GPS when it is off.
	 */
	private void turnOnBTandLocation()
	{
		CommonService cs = new CommonService();
		String[] permission ={Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		// Beacon scanning needs location permission; request code 12 is the one
		// onRequestPermissionsResult checks.
		if(!cs.hasPermissions(getApplicationContext(), permission))
	   	 {
	   		 ActivityCompat.requestPermissions(TeacherAttendanceActivity.this, permission , 12);
	   	 }
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) 
		{
			// Device does not support Bluetooth
			scanAttendance.setVisibility(View.GONE);
			Toast.makeText(context, "Sorry... Attendance scanning is not supported in your device.", Toast.LENGTH_SHORT).show();
		}
		else if (!mBluetoothAdapter.isEnabled()) 
		{
			// The flag records that Bluetooth was enabled here, so stopScanning and the popup
			// dismiss listener switch it back off.
			turnOffBlutoothAfterUse = true;
			mBluetoothAdapter.enable();
			
		}
		else
			turnOffBlutoothAfterUse = false;
		
		LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		// If GPS is off the user is offered the location settings; declining hides the scan button
		// for this popup.
		if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle(R.string.location_enale_msg);

		    builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener()
		    {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					
				}
			});
		    builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() 
		    {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					scanAttendance.setVisibility(View.GONE);
				}
			});
		    AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Starts scanning for the student beacons.
	 */
	private void scanForAbsentees() 
	{
		// Without API 18 no scan starts and the button label alone changes.
		if(Build.VERSION.SDK_INT >= 18 )
			BeaconPlusManager.getInstance(getApplicationContext()).startScanning(10l, scanNotifier);
	}
	
	/**
	 * If the user declines fine location access the application will not find
	 * any beacons, so tell the user whether or not the permission was granted
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		 // Only the first result is checked, which is fine location, the first permission
		 // requested.
		 if( requestCode == 12 )
		 {
		        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
		        {
		        	scanAttendance.setVisibility(View.VISIBLE);
		        	Animation pathAnimation = AnimationUtils.loadAnimation(TeacherAttendanceActivity.this, R.anim.bubble);
		        	scanAttendance.startAnimation(pathAnimation);
		        }
		        else
		        {
		        	Toast.makeText(getApplicationContext(), "EduTrack was not allowed to access location. Hence, it cannot function properly. "
		        			+ "Please consider granting it this permission", Toast.LENGTH_LONG).show();
		        	scanAttendance.setVisibility(View.GONE);
		        }
		    }
	}
	
	/**
	 * Stops beacon scanning and switches Bluetooth off again if it was turned on for the scan.
	 */
	public void stopScanning() 
	{
		// The SDK call sits in a try because stopScanning can throw BeaconPlusError, which is only
		// logged.
		try {
			if(Build.VERSION.SDK_INT >= 18 )
				BeaconPlusManager.getInstance(getApplicationContext()).stopScanning(10l, scanNotifier);
			
		} catch (BeaconPlusError e) 
		{
			e.printStackTrace();
		}
		
		// Bluetooth is turned off only if this screen enabled it, leaving a user's own Bluetooth
		// on.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null && turnOffBlutoothAfterUse )
		{
			mBluetoothAdapter.disable();
		}
	}
	/**
	 * Shows a calendar popup for choosing the attendance date.
	 * @param context activity used to read the display size
	 */
	@SuppressWarnings("deprecation")
	private void calendarShowPopup(final Activity context) 
		{
		LayoutInflater inflator = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    calendarPopup = inflator.inflate(R.layout.calender_popup, null, false);
		// Both dimensions come from the display size, but only width sizes the popup, so the
		// calendar is nearly square.
		int height = 0; 
		int width  = 0;	
		 Display display = context.getWindowManager().getDefaultDisplay();
		 Point size = new Point();
	     // Before API 12 the display height is used as the width.
	     if (Build.VERSION.SDK_INT > 11) 
	     { 
	            display.getSize(size);
	            width  = size.x;
	            height = size.y;
	      } 
	      else
	      {
	            width = display.getHeight();
	      } 
	     // Width minus 20 pixels leaves a small margin on each side; height equals the full width.
	     popupWindow = new PopupWindow(calendarPopup,width-20,width);
	     popupWindow.setContentView(calendarPopup);
	     popupWindow.setHeight(width);
	     popupWindow.setBackgroundDrawable(new BitmapDrawable());
	     // A background drawable with outside-touchable lets a tap outside the calendar dismiss it
	     // without setting popupWindow back to null.
	     popupWindow.setOutsideTouchable(true);
	     popupWindow.showAtLocation(calendarPopup, Gravity.CENTER, 0, 0);
	     popupWindow.setFocusable(true);
	     calendar = (ParentEyeCalendarView)calendarPopup.findViewById(R.id.calendar_view);
	    
	     // Selectable dates run from one month before today to six months ahead.
	     previousMonth = Calendar.getInstance();
	     
	     previousMonth.add(Calendar.MONTH, -1);
	     nextMonth = Calendar.getInstance();
	     nextMonth.add(Calendar.MONTH, 6);
	     calendar.setCustomDayView(new DefaultDayViewAdapter());

		 SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");

	     try 
	     {
			// The date in the field is preselected; if it cannot be parsed, the last displayed
			// date stays, and today is used only when none exists.
			DatetoDisplay = simpledateformat.parse(dateOfLeave.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	     if(DatetoDisplay == null)
	    	 DatetoDisplay = new Date();
	     calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
	     calendar.initializeWithSingleDate(previousMonth.getTime(), nextMonth.getTime(), DatetoDisplay);

	     Button buttonPick =(Button)calendarPopup.findViewById(R.id.done_button);
	    
	     buttonPick.setOnClickListener(new OnClickListener()
	     {
	    	@Override
	    	public void onClick(View v)
	    	{
	    		
	    		long currentTime;
	    		String leaveDate; 
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy");
	    		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-LLL-yy");
	    		SimpleDateFormat newDateFOrmat = new SimpleDateFormat("dd-MM-yyyy");
				
	    		// With no selection, today is used and currentTime is now; otherwise currentTime
	    		// is midnight of the chosen day.
	    		Date date = calendar.getSelectedDate();
	    		if(date ==null)
	    			{	        		
		    			currentTime = System.currentTimeMillis();
		    			leaveDate= newDateFOrmat.format(currentTime);
	    			}
	    		else
	    			{
	    				leaveDate = newDateFOrmat.format(date);
	    				currentTime = date.getTime();
	    			}
	    		dateOfLeave.setText(leaveDate);
	    		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
	    		try 
	    		{
					DatetoDisplay = simpleDateFormat1.parse(leaveDate);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
	    		// The popup is cleared before reloading, so onBackPressed no longer treats the
	    		// calendar as open.
	    		popupWindow.dismiss();
				popupWindow = null;
				long todaysDate = System.currentTimeMillis();
				Log.i("previousdate", leaveDate);
				Log.i("currentdate", newDateFOrmat.format(todaysDate));
				Log.i("compare", String.valueOf(leaveDate.compareTo(newDateFOrmat.format(todaysDate))));
				
				// Any date other than today counts as previous, future dates included; for example
				// choosing tomorrow sets both this flag and isFutureDate.
				if(!leaveDate.equals(newDateFOrmat.format(todaysDate)))
					isPreviousDate = true;
				else
					isPreviousDate = false;
					
				// The chosen day's midnight is compared with the current moment, so choosing today
				// gives false and choosing tomorrow gives true.
				if(currentTime > todaysDate)
					isFutureDate=true;
				else
					isFutureDate=false;

				// Reloads for the current class; loadAbsentStudents reads the date back from the
				// field just set.
				loadAbsentStudents();
	    	}

		});
	}
	
	/**
	 * confirm message to the user if he wants to send leave message
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	public void confirmMessage(String message){
		// The dialog is built from a layout with a scrolling text area so a long absentee list
		// fits.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_absentees_scroll);
		
		final TextView dialogText=(TextView)dialog.findViewById(R.id.dialog_info);
		dialogText.setText(message);
		dialogText.setGravity(Gravity.LEFT);
		dialog.setTitle(getResources().getString(R.string.app_name));
		dialog.show();
		Button dialogConfirmOk = (Button)dialog.findViewById(R.id.dialog_ok);
		dialogConfirmOk.setText("Confirm");
		Button dialogConfirmCancel = (Button)dialog.findViewById(R.id.dialog_cancel);
		// Confirm posts the current studentIdList; an empty list is sent as-is for full present or
		// for clearing absentees.
		dialogConfirmOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				 // Make a service call..					
				
				ParentEyeDataInterface   leaveRecordInterface =new ParentEyeDataInterface() 
				{
					@Override
					public void onResponse(String response) 
					{
						try
						{
							
							// The server message in studentLeaveRecord.message is shown, and the
							// list is reloaded so the screen reflects the saved records.
							JSONObject studentLeaveObject = new JSONObject(response);
							JSONObject sleave = studentLeaveObject.getJSONObject("studentLeaveRecord");
							String successMessage = sleave.getString("message");
							Toast.makeText(getApplicationContext(), successMessage, Toast.LENGTH_SHORT).show();
						 	
							loadAbsentStudents();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
					}
					
					 // On failure only the network check runs; studentIdList is kept until the
					 // next Done or full-present click resets it.
					 @Override
						public void onErrorResponse(VolleyError error)
					 {
						 CommonService cs = new CommonService();
						 cs.isNetworkAvailable(getApplicationContext());
					}
				 };
				 // These form fields name the date, the adding role, the comma-separated absent
				 // student ids and the class.
				 Map<String, String> params = new HashMap<String, String>();
				 
				 params.put("StudentLeaveRecord[dateList]",leaveDate);
				 params.put("StudentLeaveRecord[addedById]",""+userRoleId);
				 params.put("StudentLeaveRecord[studentIdList]",studentIdList);
				 params.put("StudentLeaveRecord[schoolClassId]",""+schoolClassId);
				 
				 ParentEyeDataProvider messageProvider = new ParentEyeDataProvider(leaveRecordInterface);
				 String requestApi = "https://app.edutrack.example/index.php/eduTrackApi/studentLeaveRecord";
				 messageProvider.doPostRequest(getApplicationContext(),requestApi, params);			
				 
			}
			});
		
		// Cancel sends nothing and leaves the current list on screen.
		dialogConfirmCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
		        dialog.dismiss();
				
			}
			});
		
	}
	
	/**
	 * Setting Click listener to the footer
	 */
	private void setClickListners() 
	{
		// Each footer item opens EmployeeMainActivity with a fragmentName extra choosing its tab;
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task.
		diaryMenu =(FrameLayout)findViewById(R.id.student_diary_parent);
		diaryMenu.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View smsTopicView) 
			{
				myIntent = new Intent(TeacherAttendanceActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.DIARY_FRAGMENT);

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}


		});
		// Opens the home tab in the same way.
		homeMenu =(FrameLayout)findViewById(R.id.home_menu_parent);
		homeMenu.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View smsTopicView) 
			{
				myIntent = new Intent(TeacherAttendanceActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.HOME_FRAGMENT);

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}


		});
		// Opens the notification tab in the same way.
		notificationMenu =(FrameLayout)findViewById(R.id.notification_menu);
		notificationMenu.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				myIntent = new Intent(TeacherAttendanceActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.NOTIFICATION_FRAGMENT);

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);

			}

		});
		// Opens the homework tab in the same way.
		homeWork = (FrameLayout) findViewById(R.id.homework_menu_parent);

		homeWork.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View View) 
			{
				myIntent = new Intent(TeacherAttendanceActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.HOMEWORK_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		// Opens the message tab in the same way.
		messageMenu =(FrameLayout)findViewById(R.id.message_menu_parent);
		messageMenu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View smsTopicView) 
			{
				myIntent = new Intent(TeacherAttendanceActivity.this, EmployeeMainActivity.class);
				myIntent.putExtra("fragmentName",ParentEyeConstant.MESSAGE_FRAGMENT);

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}


		});
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
		// Up navigation finishes this screen and starts EmployeeMainActivity in a new, cleared
		// task, so nothing from the old back stack remains.
		case android.R.id.home :
			finish();
			Intent intent = new Intent(this, EmployeeMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back closes an open student popup first, then an open calendar, and only then leaves the
		// way the Up button does.
		if (popup != null) 
		{
			popup.dismiss();
			popup = null;
		}
		else if (popupWindow != null) 
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
		else
		{
			finish();
			Intent intent = new Intent(this,EmployeeMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}
}
