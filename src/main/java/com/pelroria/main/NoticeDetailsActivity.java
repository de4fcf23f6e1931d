/*
 * Shows one notice. The notice comes from the launching intent, either as a serialized object or
 * as JSON parsed by JSONUtil, and the deleted flag picks a reduced layout or the full details
 * layout. For a live notice, setValuesForNotificationDetails binds the text, reminder and upcoming
 * or past state, plus an attachment grid and pager that both read attachmentArray, so
 * loadMoreAttachments and collapaseAttachments notify both adapters after changing it. Download
 * and share check storage permission first, and request codes 11 and 12 resume that work in
 * onRequestPermissionsResult. Bottom navigation frames relaunch a role-specific main activity on a
 * named fragment.
 */
package com.pelroria.main;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.adapters.AttachmentsAdapter;
import com.pelroria.util.adapters.NoticeImageViewerAdapter;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NoticeDetailsActivity extends ParentEyeMainActivity {
	
	/**
	 * Filled from selectedNotice in setValuesForNotificationDetails; none of them are looked up
	 * when the deleted layout is shown.
	 */
	TextView from, subject,date,monthAndYear,upcoming,content,lastUpdatedOn,reminderView;
	ViewPager viewPager;
	/**
	 * Raw JSON from the "json" extra, kept only when no serialized "notice" extra was supplied.
	 */
	String response;
	/**
	 * The list returned by selectedNotice.getAttachments(). The grid and pager adapters are both
	 * built on it, and the pager's current index picks the attachment to download or share.
	 */
	ArrayList<Attachment> attachmentArray;
    public Notice selectedNotice;	
	RecyclerView attachmentView,myRecyclerView;
	ImageView viewMoreButton, nextButton, previousButton,reminderIcon;
	AttachmentsAdapter attachmentsAdapter;
	NoticeImageViewerAdapter imageViewerAdapter;
	/**
	 * True after loadMoreAttachments and false after collapaseAttachments; the view-more button's
	 * click handler toggles on it.
	 */
	boolean expandedState = false;
	/**
	 * Set true by the first onItemSelected callback from the student spinner and never reset here.
	 */
	private boolean spinnerInitialized = false;
	CommonService commonService; 
	
	
    private LinearLayout downloadLayout;
    private LinearLayout shareAndDownloadLayout;
    private LinearLayout shareLayout;
    /**
     * Attachment at the pager's current page when download or share was last triggered.
     */
    private Attachment currentAttachment;
    DownloadUploadUtility downloadUploadUtility ;
	/**
	 * Value of the "from" extra, or empty when absent; it is re-read on every back or up press.
	 */
	String frm;
	boolean isImageDownload = false;
	
	/**
	 * The activity itself, passed to DownloadUploadUtility and to getFilePath when building share
	 * paths.
	 */
	Context context = this;
	private FrameLayout homeMenu, notificationMenu,messageMenu,diaryMenu,homeworkMenu;
	
	String userRole;
	private FirebaseAnalytics firebaseAnalytics ;
	int userRoleId;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	LinearLayout notificationEdit;
	/**
	 * Set in onCreate for a deleted notice; it gates analytics, view binding, attachment listeners
	 * and the options menu.
	 */
	boolean isDeleted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "notice" extra wins over "json"; if both are present, only the serialized object is
		// used.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("notice")){
			selectedNotice =   (Notice) getIntent().getSerializableExtra("notice");
		}else{
        	if (getIntent().getExtras() != null){
            	if (getIntent().getExtras().containsKey("json")){
    	        	response = getIntent().getStringExtra("json");
    	        	JSONUtil jsonUtilObj = new JSONUtil();
    	        	selectedNotice = jsonUtilObj.getNoticeObjectFromJSON(response);
            	}
        	}
		}
		// The layout follows the notice's deleted flag. userRole is read here as well, because the
		// later block that reads it is skipped for deleted notices.
		if(selectedNotice.isDeleted())
		{
		 setContentView(R.layout.content_detail_deleted_layout);
		 isDeleted = true;
		 userRole = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
		}
		else 
		{
		 setContentView(R.layout.notice_details_layout);
		}
		
		
		// setValuesForNotificationDetails assigns viewMoreButton, nextButton and previousButton,
		// so it must run before the listeners below are attached to them.
		if(!isDeleted)
		{
		firebaseAnalytics  = FirebaseAnalytics.getInstance(this);
		setValuesForNotificationDetails();
		}
		// Runs for both layouts, so each layout must contain the bottom navigation ids that
		// setClickListners looks up.
		setClickListners();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Notice");
		
		if(!isDeleted)
		{
		SharedPreferences sharedPreferences= getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
		userRole = sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
		// Supporting staff get dimmed homework and diary icons; setClickListners also attaches no
		// click handlers to those two frames for them.
		if(sharedPreferences.getString("employeeType", "").equals("SupportingStaff")) {
			ImageView homeworkImg = (ImageView)findViewById(R.id.image_homework);
			homeworkImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_homework_light));
			ImageView diaryImg = (ImageView)findViewById(R.id.image_diary);
			diaryImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_diary_light));
	   
	}
		// The pager arrows stay in bounds. With 3 attachments on page 2, next does nothing; on
		// page 0, previous does nothing.
		if (selectedNotice.isHasAttachment()) {
			viewMoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (expandedState == false) {
						loadMoreAttachments(attachmentsAdapter);
					} else {
						collapaseAttachments(attachmentsAdapter);
					}
				}
			});
			nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager.getCurrentItem() + 1 < attachmentArray.size()) {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}
			});
			previousButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager.getCurrentItem() - 1 >= 0) {
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					}
				}
			});
		}
		// Refreshes the unread badge inside the included header view.
		commonService = new CommonService(); 
		View header = findViewById(R.id.include);
		commonService.updateUnreadCount(header); 
		}
		
		// Created for both layouts; the download and share handlers and the permission callback
		// rely on it.
		downloadUploadUtility = new DownloadUploadUtility(context);
	} 

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A deleted notice gets no menu, but true is still returned. userRole is set in both
		// branches of onCreate.
		if(!isDeleted)
		{
		// The menu is kept in actionBarMenu before inflating. Corporate managers get their spinner
		// from setupSpinnerForCorporateManager and everyone else gets the student switcher from
		// setupSpinner.
		actionBarMenu = menu;
		getMenuInflater().inflate(R.menu.menu, actionBarMenu);
		MenuItem spinnerItem = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
		Spinner spinner = (Spinner)MenuItemCompat.getActionView(spinnerItem);
		if (userRole.equals(ParentEyeConstant.CORPORATEMANAGER)){
			setupSpinnerForCorporateManager (spinner,this, false);
		}else{
			setupSpinner (spinner);
		}
		}
		return true;
	}
	
	/**
	 * Builds the student switcher from the cached login response and preselects the student id
	 * stored in preferences.
	 */
	public void setupSpinner(Spinner spinner) {
		SharedPreferences sharedPreferences= getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
		String userDetails = sharedPreferences.getString("loginResponse", "");
		int selectedId = sharedPreferences.getInt("selected_student_id_1", 0);
		JSONUtil jsonUtility = new JSONUtil();
		ArrayList <Student> studentList = jsonUtility.getStudentListFromLoginResponse(userDetails);
		int position = 0;
		// The loop keeps the last match. If no id matches (the stored value defaults to 0),
		// position stays 0 and the first student is shown; for example, ids 7, 12, 15 with a
		// stored 12 select position 1.
		for (int i = 0; i < studentList.size(); i++){
			if (selectedId == studentList.get(i).id){
				position = i;
			}
		}
		SwitchingSpinnerAdapter dataAdapter = new SwitchingSpinnerAdapter(this,
			    R.layout.switch_menu_spinner_item, studentList,true);
		spinner.setAdapter(dataAdapter);
		spinner.setSelection(position);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
		        int pos, long id) {
	    	if(!spinnerInitialized){
		    	spinnerInitialized = true;
		    }
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		
		 }
		});
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
        case android.R.id.home:
    		// Up mirrors onBackPressed. For a push-notification launch it first clicks the
    		// notification frame, which starts the role's main activity on the notification
    		// fragment in a cleared task, then this activity finishes.
    		if(getIntent().getStringExtra("from")!=null)
    		{
    			frm =	getIntent().getStringExtra("from");
    		}
    		else {
    			frm ="";
    		}
    		if(frm.equalsIgnoreCase("pushNotification"))
    		{
    		notificationMenu.performClick();	
    		}
    			finish();
	    }
	    // Reached for every item, including home after finish(), so the superclass still sees each
	    // selection.
	    return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Binds every view of a live notice and wires the reminder, download and share handlers.
	 */
	private void setValuesForNotificationDetails() {
	    shareAndDownloadLayout = (LinearLayout) findViewById(R.id.share_and_download_layout);
	    shareLayout = (LinearLayout) findViewById(R.id.share_layout);
	    downloadLayout = (LinearLayout) findViewById(R.id.download_layout);
		
		subject = (TextView)findViewById(R.id.notification_details_subject);
		date= (TextView)findViewById(R.id.notification_details_date);
		monthAndYear= (TextView)findViewById(R.id.notification_details_month_and_year);
		from= (TextView)findViewById(R.id.notification_details_from);
		upcoming= (TextView)findViewById(R.id.notification_details_upcoming);
		viewMoreButton = (ImageView) findViewById(R.id.view_more_notification_image); 
		content = (TextView)findViewById(R.id.notification_details_content_main);
		viewPager = (ViewPager) findViewById(R.id.pager_details);
		nextButton = (ImageView) findViewById(R.id.next_image_notification_details); 
		previousButton = (ImageView) findViewById(R.id.previous_image_notification_details);
		lastUpdatedOn =(TextView) findViewById(R.id.last_updated_time_value);
		reminderView = (TextView) findViewById(R.id.remainder_notification_details);
		reminderIcon = (ImageView) findViewById(R.id.remainder_icon_notification_details);
		
		subject.setText(selectedNotice.getSubject());
		try{
			// A date in dd-MMM-yyyy form splits into the day for one view and "month year" for the
			// other; any other shape throws and is caught, leaving both views unchanged.
			String [] dateArray = selectedNotice.getDate().split("-");	
			date.setText(dateArray[0]);
			monthAndYear.setText(dateArray[1]+" "+dateArray[2]);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Today's date in the same pattern, compared as a string with the notice date, so a
		// past-flagged notice dated today gets a blank label instead of "Past".
		SimpleDateFormat sdfDate1 = new SimpleDateFormat("dd-MMM-yyyy");
		String currentDateValue = sdfDate1.format(new Date());
		from.setText(selectedNotice.getFrom());
		content.setText(selectedNotice.getContent());		
		lastUpdatedOn.setText(selectedNotice.getLastUpdatedOn());

		
		// The label uses isUpComing, while the reminder row and the past branch below use
		// isUpcoming; they are separate getters on Notice.
		if(selectedNotice.isUpComing()){
	     	
			upcoming.setText("Upcoming");
		}
		// An upcoming notice with a reminder already set shows the reminder state. A non-upcoming
		// notice hides the reminder row entirely.
		if((selectedNotice.isHasRemainder() == true) && (selectedNotice.isUpcoming()))
		{
			reminderView.setText("Reminder");
			reminderIcon.setImageResource(R.drawable.delay_icon);
		}
		else if(!selectedNotice.isUpcoming()){
			LinearLayout reminderLayout = (LinearLayout) findViewById(R.id.add_remainder_layout_notification_details);
			reminderLayout.setVisibility(View.GONE);
			if(selectedNotice.getDate().equals(currentDateValue)){
				upcoming.setText("");
			}else{
				upcoming.setText("Past");
			}
			
			upcoming.setTextColor(getResources().getColor(R.color.colorPrimary));
			}

		attachmentArray =  selectedNotice.getAttachments(); 
		
		
		// The share and download bar appears whenever the list is non-empty, whatever
		// isHasAttachment returns.
		if(attachmentArray.size()>0)
		{
		shareAndDownloadLayout.setVisibility(View.VISIBLE);
		}

		myRecyclerView = (RecyclerView)findViewById(R.id.notification_details_attachment_list);
		if(selectedNotice.isHasAttachment()){
			JSONUtil jsonUtilObj = new JSONUtil();
			ArrayList<Attachment> imageArray = new ArrayList<Attachment>();
			// The grid has 4 columns. The view-more toggle is hidden when fewer than 4 attachments
			// came with the notice; loadMoreAttachments asks the server for more from offset 4.
			GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
			myRecyclerView.setLayoutManager(mLayoutManager);
			if(selectedNotice.getAttachments().size() < 4)
				viewMoreButton.setVisibility(View.GONE);
			
			// Both adapters receive attachmentArray, so any change to that list must be followed
			// by notifying both.
			attachmentsAdapter = new AttachmentsAdapter(this,attachmentArray,"NotificationDetails",false);
			myRecyclerView.setAdapter(attachmentsAdapter);
			
			imageViewerAdapter = new NoticeImageViewerAdapter(this, attachmentArray);
			viewPager.setAdapter(imageViewerAdapter);
		}else{
			myRecyclerView.setVisibility(View.GONE);
			viewMoreButton.setVisibility(View.GONE);
		}
		
		reminderView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The server is called only when no reminder is set yet; otherwise the tap just
				// reapplies the reminder label and icon.
				if(!selectedNotice.isHasRemainder()){
					addReminderForNotification(v);
				}else{
					reminderView.setText("Reminder");
					reminderIcon.setImageResource(R.drawable.delay_icon);
				}
			}
			
		});
		
		
		downloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonService commonService = new CommonService();
				// Read and write storage are checked together. If either is missing, both are
				// requested with code 11, which onRequestPermissionsResult handles.
				String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
				if(commonService.hasPermissions(NoticeDetailsActivity.this,permissions)){
					// Downloads the pager's current page, not a grid item; the share flag is
					// passed as false before downloadFile starts.
					currentAttachment = attachmentArray.get(viewPager.getCurrentItem());
					downloadUploadUtility.shareImage(false);
					downloadUploadUtility.downloadFile(currentAttachment);
				}else{
					ActivityCompat.requestPermissions(NoticeDetailsActivity.this,permissions,11); 			
				}
				
			}
	
		});
		
//		listener for share layout
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonService commonService = new CommonService();
				String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
				// Same check as download but with request code 12. When already granted,
				// shareImage both downloads and opens the chooser.
				if(commonService.hasPermissions(NoticeDetailsActivity.this,permissions)){
					shareImage();
				}else{
					ActivityCompat.requestPermissions(NoticeDetailsActivity.this,permissions,12); 			
				}
			}
		
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked. Code 11 repeats the download handler's work;
		// code 12 downloads with the share flag true but does not open the chooser itself.
		switch (requestCode){
			case 11: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					currentAttachment = attachmentArray.get(viewPager.getCurrentItem());
					downloadUploadUtility.shareImage(false);
					downloadUploadUtility.downloadFile(currentAttachment);
				} else {
					// A denial on either path shows the same long toast.
					Toast toast = Toast.makeText(getApplicationContext(), "ParentEye was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			break;
			case 12: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					currentAttachment = attachmentArray.get(viewPager.getCurrentItem());
					downloadUploadUtility.shareImage(true);
					downloadUploadUtility.downloadFile(currentAttachment);
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "ParentEye was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			break;
		}
	}

	/**
	 * Starts the download of the current page's attachment with the share flag, then builds an
	 * ACTION_SEND intent for its local path, made of getFilePath plus the unique name. The file is
	 * exposed through the FileProvider authority packageName + ".provider". Exceptions, such as
	 * getUriForFile rejecting a path outside the provider's roots, are only logged.
	 */
	private void shareImage() {

		isImageDownload = false;
		try {
			currentAttachment = attachmentArray.get(viewPager.getCurrentItem());
			downloadUploadUtility.shareImage(true);
			downloadUploadUtility.downloadFile(currentAttachment);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("*/*");
			String filePath = downloadUploadUtility.getFilePath(currentAttachment,context) + currentAttachment.getUniqueName();
			share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,this.getPackageName() + ".provider",new File(filePath)));
			startActivity(Intent.createChooser(share, "Share via"));
		}catch (Exception e){
			Log.i("exception", String.valueOf(e));
		}
	}

	
	/**
	 * Switches the state and icon before the request returns, so the button shows collapse while
	 * loading. Fetched attachments are appended to attachmentArray and both adapters are notified.
	 * An error response only triggers commonService's network availability check.
	 */
	private void loadMoreAttachments(final AttachmentsAdapter adapter){
		expandedState = true;
    	viewMoreButton.setImageResource(R.drawable.collapse_icon);
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface(){
			@Override
			public void onResponse(String jsonString) {
	        	   JSONUtil jsonUtility = new JSONUtil();
	        	   ArrayList<Attachment> imageArray = jsonUtility.getAttachmentListFromJSON(jsonString,"noticeAttachment");
	        	   for (int i = 0; i < imageArray.size(); i++){
				    	attachmentArray.add(imageArray.get(i));
				    }
	               adapter.notifyDataSetChanged();
				   imageViewerAdapter.notifyDataSetChanged();
			       LayoutParams layoutParams = myRecyclerView.getLayoutParams();
			       // Sets the height from the collapsedAtachments dimension on the grid's existing
			       // params object.
			       layoutParams.height = (int) getResources().getDimension(R.dimen.collapsedAtachments);
			}
			@Override
			public void onErrorResponse (VolleyError error){
				commonService.isNetworkAvailable(NoticeDetailsActivity.this);
			}
		};
		
   	 	// Matches the 4-attachment threshold used in setValuesForNotificationDetails to hide the
   	 	// view-more toggle.
   	 	int offset = 4;
		String urlString = "https://portal.example/index.php/api/noticeAttachment/noticeId/"+selectedNotice.getId()+"/offset/"+offset;
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doGetRequest(getApplicationContext(), urlString);
	}
	
	/**
	 * Walks indexes from the adapter's item count down to 4, calling adapter.remove at each, so
	 * indexes 0 to 3 are never passed. It then refreshes both adapters and resets the grid height.
	 */
	private void collapaseAttachments(AttachmentsAdapter adapter){
		expandedState = false;
		viewMoreButton.setImageResource(R.drawable.view_more_icon);
        for(int index = adapter.getItemCount(); index >= 4; index--){
        	int position = index;
        	adapter.remove(position);
        }
    	adapter.notifyDataSetChanged();
    	imageViewerAdapter.notifyDataSetChanged(); 
		LayoutParams layoutParams = myRecyclerView.getLayoutParams();
	    // LayoutParams height is in raw pixels here, while loadMoreAttachments uses a dimension
	    // resource.
	    layoutParams.height = 150;
	}
	
	/**
	 * Shows a progress dialog while a PUT sets NoticeRecipient[noticeReminder] to 1 for this
	 * notice's recipient id. On success it updates the label and icon and sets the local
	 * hasRemainder flag, so later taps skip the request; on error it only closes the dialog.
	 */
	private void addReminderForNotification(final View view){
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Adding Reminder....");
		progressDialog.show();
		
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface(){
			@Override
			public void onResponse(String jsonString) {
				reminderView.setText("Reminder");
				reminderIcon.setImageResource(R.drawable.delay_icon);
				progressDialog.dismiss();
				selectedNotice.setHasRemainder(true);
			}
			@Override
			public void onErrorResponse (VolleyError error){
				progressDialog.dismiss();
			}
		};
		
		 Map<String,String> params = new HashMap<String,String>();
	        params.put("NoticeRecipient[noticeReminder]", "1");
		String urlString = "https://portal.example/index.php/api/noticeRecipient/"+selectedNotice.getNoticeRecipientId();
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
		parentEyeDataProvider.doPutRequest(getApplicationContext(), urlString, params);
	}
	
	/**
	 * Highlights the notification tab label and wires the bottom navigation. Each handler reads
	 * userRole when clicked and chooses the employee, corporate manager or guardian main activity.
	 * It clears the task so the target is the only activity, and disables the transition
	 * animation.
	 */
	private void setClickListners(){
    	TextView notificationlabel = (TextView) findViewById(R.id.textItem2);
        notificationlabel.setTextColor(getResources().getColor(R.color.colorPrimary));
    	final String employeeType = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getString("employeeType", "");
    	
    	diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
    	// Diary and homework get no handler for supporting staff; the employeeType check inside
    	// the diary handler repeats this test.
    	if(!employeeType.equals("SupportingStaff")) {
	    	diaryMenu.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent intent;	
	            	if (userRole.equals("Employee") && !employeeType.equals("SupportingStaff")){
	       		        intent = new Intent(NoticeDetailsActivity.this, EmployeeMainActivity.class);	
	       		    }else if (userRole.equals("CorporateManager")){
	       		        intent = new Intent(NoticeDetailsActivity.this, CorporateManagerMainActivity.class);	
	       		    }else{
	           		    intent = new Intent(NoticeDetailsActivity.this, GuardianMainActivity.class);	
	        	    }
	        		intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
	        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        	    startActivity(intent);
	        	    overridePendingTransition(0, 0);
	            }
	        });
    	}
    	
    	// Home passes no fragmentName, so the main activity opens on whatever it shows by default.
    	homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
    	homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent ;	
        		if (userRole.equals("Employee")){
        		    intent = new Intent(NoticeDetailsActivity.this, EmployeeMainActivity.class);	
        		}else if (userRole.equals("CorporateManager")){
    		        intent = new Intent(NoticeDetailsActivity.this, CorporateManagerMainActivity.class);	
    		    }else{
        		    intent = new Intent(NoticeDetailsActivity.this, GuardianMainActivity.class);	
        	    }
        	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	    startActivity(intent);
        	    overridePendingTransition(0, 0);
            }
        });
    	
    	// Also clicked from code by back and up when the screen was opened from a push
    	// notification.
    	notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
    	notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent;
            	if (userRole.equals("Employee")){
            		intent = new Intent(NoticeDetailsActivity.this, EmployeeMainActivity.class);	
        		}else if (userRole.equals("CorporateManager")){
    		        intent = new Intent(NoticeDetailsActivity.this, CorporateManagerMainActivity.class);	
    		    }else{
        		    intent = new Intent(NoticeDetailsActivity.this, GuardianMainActivity.class);	
        	    }
            	intent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	    	startActivity(intent);
    		    overridePendingTransition(0, 0);
            }    
        });
    	
    	messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
    	messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent;
        		if (userRole.equals("Employee")){
        		   intent = new Intent(NoticeDetailsActivity.this, EmployeeMainActivity.class);	
        		}else if (userRole.equals("CorporateManager")){
        		   intent = new Intent(NoticeDetailsActivity.this, CorporateManagerMainActivity.class);	
        		}else{
        		   intent = new Intent(NoticeDetailsActivity.this, GuardianMainActivity.class);	
        		}
        		intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			startActivity(intent);
    			overridePendingTransition(0, 0);
            }
        });
    	
    	homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
    	if(!employeeType.equals("SupportingStaff")) {
 		homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent ;
       		    if (userRole.equals("Employee")){
       		        intent = new Intent(NoticeDetailsActivity.this, EmployeeMainActivity.class);	
       		    }else if (userRole.equals("CorporateManager")){
       		        intent = new Intent(NoticeDetailsActivity.this, CorporateManagerMainActivity.class);	
       		    }else{
           		    intent = new Intent(NoticeDetailsActivity.this, GuardianMainActivity.class);	
        	    }
    			intent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			startActivity(intent);
    			overridePendingTransition(0, 0);
            }
        });
    	}
	}
	/**
	 * Does not call super; after the optional notification-frame click it finishes directly, the
	 * same as the up handler.
	 */
	@Override
	public void onBackPressed()
	{
		if(getIntent().getStringExtra("from")!=null)
		{
			frm =	getIntent().getStringExtra("from");
		}
		else {
			frm ="";
		}
		if(frm.equalsIgnoreCase("pushNotification"))
		{
		notificationMenu.performClick();	
		}
		finish();
	}
	
}
