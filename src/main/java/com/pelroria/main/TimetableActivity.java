/*
 * Shows a timetable screen that hosts a TimeTableFragment, passing on the caller's employeeId
 * extra. The screen also wires five bottom-menu buttons, each of which restarts a role-specific
 * main activity and names the fragment it should open. The user type saved under
 * "user_preference_1" drives both the target activity for those buttons and whether the action bar
 * gets the corporate-manager spinner. Back is taken over to refresh the timetable rather than
 * leave, while the action-bar up arrow finishes the activity.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;

public class TimetableActivity extends ParentEyeMainActivity{

	/**
	 * Shared by all five click listeners; each one overwrites it with a fresh intent just before
	 * starting it, so it only ever holds the most recent navigation target.
	 */
	Intent myIntent;
	/**
	 * These menu views are looked up in setClickListners, which needs the content view to be set
	 * first.
	 */
	FrameLayout messageMenu ;
	FrameLayout homeWork ;
	FrameLayout notificationMenu ;
	FrameLayout homeMenu ;
	FrameLayout diaryMenu ;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.time_table_activity_layout);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Timetable");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        
        // Must come after setContentView, or findViewById would return null and setting the
        // listeners would fail.
        setClickListners();
        
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		TimeTableFragment resourcesFragment = new TimeTableFragment();
		// With no extra the fragment receives 0 as the employeeId.
		Integer employeeId  = getIntent().getIntExtra("employeeId",0);
		Bundle bundle = new Bundle();
		bundle.putInt("employeeId", employeeId);
		resourcesFragment.setArguments(bundle);
		// On recreation the fragment manager restores the fragment tagged "TimeTable" by itself,
		// so adding it again would stack a second copy. In that case the commit below runs on an
		// empty transaction.
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.timeTable_activity_frame, resourcesFragment,"TimeTable");
		}
		// The included layout is handed to CommonService, which updates the unread count shown
		// inside it.
		View include = findViewById(R.id.include);
		CommonService cs=new CommonService();
		cs.updateUnreadCount(include);
		fragmentTransaction.commit();
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the inherited field so the base class can reach the menu after inflation.
        this.actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);
        final MenuItem item = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
        Spinner spinnerMenu =  (Spinner) MenuItemCompat.getActionView(item);
        // An empty default matches no role, so a missing user type leaves the spinner untouched.
        SharedPreferences settings = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE); 
		String currentUserType = settings.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
		// Only corporate managers get the spinner set up; every other role returns with the menu
		// left as inflated.
		if(currentUserType.equals(ParentEyeConstant.CORPORATEMANAGER)){
        	setupSpinnerForCorporateManager(spinnerMenu,this,false);
        } 
        return true;
    }
	@Override
	public void onBackPressed() {  
		// Back refreshes the timetable instead of leaving the screen
		TimeTableFragment resourcesFragment  =  (TimeTableFragment) getSupportFragmentManager().findFragmentByTag("TimeTable");	
		resourcesFragment.refreshtimetable();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean retValue = false;
    	
    	// android.R.id.home is the up arrow enabled in onCreate. Every other item is left to the
    	// base class, whose return value is passed back.
    	switch (item.getItemId()) {
	    	
	        case android.R.id.home:
		    	finish();
		    	retValue = true;
	    	    break;
	        default:
	        	retValue = super.onOptionsItemSelected(item);
	            break;
    	}
    	return retValue;
    }
	
	private void setClickListners() {

		// The user type is read once here and captured as final by every listener. A change to the
		// preference after this point is not seen until the activity is created again.
		final SharedPreferences settings = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
		final String userType = settings.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");  
		 	
		diaryMenu = (FrameLayout)findViewById(R.id.student_diary_parent);
		
		diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// "Guardian" goes to GuardianMainActivity and "CorporateManager" to
            	// CorporateManagerMainActivity. Any other value, including the empty default, goes
            	// to EmployeeMainActivity.
            	if (userType.equals("Guardian")) {
            		myIntent = new Intent(TimetableActivity.this, GuardianMainActivity.class);
            	}else if(userType.equals("CorporateManager")){
            		myIntent = new Intent(TimetableActivity.this, CorporateManagerMainActivity.class); 
            	}else {
            		myIntent = new Intent(TimetableActivity.this, EmployeeMainActivity.class); 
            	}
            	// The five listeners differ only in which fragment constant they put under
            	// "fragmentName".
            	myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
	    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
	            // NEW_TASK together with CLEAR_TASK wipes the current task, so the target starts
	            // as the new root and Back cannot return to this timetable.
	            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            startActivity(myIntent);
	            // Passing 0 for both animations makes the switch appear instant.
	            overridePendingTransition(0, 0);
            }
        });
		homeMenu = (FrameLayout)findViewById(R.id.home_menu_parent);
		
		homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	if (userType.equals("Guardian")) {
            		myIntent = new Intent(TimetableActivity.this, GuardianMainActivity.class);
            	}else if(userType.equals("CorporateManager")){
            		myIntent = new Intent(TimetableActivity.this, CorporateManagerMainActivity.class); 
            	} else {
            		myIntent = new Intent(TimetableActivity.this, EmployeeMainActivity.class); 
            	}
            	// Same routing as the diary button, but it asks for the home fragment.
            	myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
	    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
	            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            startActivity(myIntent);
	            overridePendingTransition(0, 0);
            }
        });
		notificationMenu = (FrameLayout)findViewById(R.id.notification_menu);
		
		notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
    			if (userType.equals("Guardian")) {
            		myIntent = new Intent(TimetableActivity.this, GuardianMainActivity.class);
            	}else if(userType.equals("CorporateManager")){
            		myIntent = new Intent(TimetableActivity.this, CorporateManagerMainActivity.class); 
            	} else {
            		myIntent = new Intent(TimetableActivity.this, EmployeeMainActivity.class); 
            	}
            	// Same routing, but it asks for the notification fragment.
            	myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
            	
	    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
	            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            startActivity(myIntent);
	            overridePendingTransition(0, 0);
            }
        });
		homeWork = (FrameLayout)findViewById(R.id.homework_menu_parent);
		
		homeWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
			if (userType.equals("Guardian")) {
	            	myIntent = new Intent(TimetableActivity.this, GuardianMainActivity.class);
	          	}else if(userType.equals("CorporateManager")){
	          		myIntent = new Intent(TimetableActivity.this, CorporateManagerMainActivity.class); 
	          	} else {
	          		myIntent = new Intent(TimetableActivity.this, EmployeeMainActivity.class); 
	          	}
           	// Same routing, but it asks for the homework fragment.
           	myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
            	
	    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
	            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            startActivity(myIntent);
	            overridePendingTransition(0, 0);
            }
        });
		
		messageMenu = (FrameLayout)findViewById(R.id.message_menu_parent);
		
		messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	if (userType.equals("Guardian")) {
            		myIntent = new Intent(TimetableActivity.this, GuardianMainActivity.class);
            	}else if(userType.equals("CorporateManager")){
            		myIntent = new Intent(TimetableActivity.this, CorporateManagerMainActivity.class); 
            	} else {
            		myIntent = new Intent(TimetableActivity.this, EmployeeMainActivity.class); 
            	}
            	// Same routing, but it asks for the message fragment.
            	myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
            	
	    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
	            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            startActivity(myIntent);
	            overridePendingTransition(0, 0);
            }
        });
		
	}
}
