/*
 * Shows a school magazine screen. On creation it fetches the magazine types, shows them as a
 * horizontal row of selectable tabs and loads the magazines of the first type into a list. Tapping
 * a tab stores its name in magazineType and reloads the list for that type. Tapping a magazine
 * opens its detail screen with the magazine's id and the current type. One progress dialog is
 * shared by both requests: onCreate creates it, displayMagazineList shows it again, and each
 * response or error dismisses it. The bottom menu buttons open a main activity chosen by the
 * stored user type and name the fragment it should show.
 */
package com.pelroria.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Magazine;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.adapters.MagazineAdapter;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineListingActivity extends ParentEyeMainActivity {

	Intent myIntent;
	FrameLayout diaryMenu;
	FrameLayout homeMenu;
	FrameLayout notificationMenu;
	FrameLayout messageMenu;
	FrameLayout homeWork;
	public TextView unreadMessage;
	public TextView unreadDailyCare;
	public TextView unreadDiary;
	public TextView unreadNotice;
	/**
	 * Created once in onCreate and reused by every list request, so displayMagazineList must only
	 * run after onCreate has created it.
	 */
	ProgressDialog ringProgressDialog;
	ArrayList<Magazine> magazineArrayList;
	MagazineAdapter magazineAdapter;
	ListView magazineList;
	/**
	 * Read from preferences in onCreate, with "" when unset; the menu handlers compare it, and any
	 * value other than the two checked ones falls through to the employee screen.
	 */
	String currentUserType;
	
	RecyclerView my_recycler_view;
	/**
	 * Rebuilt from each type response; each entry's classId equals its index, which the tab touch
	 * listener relies on.
	 */
	ArrayList<ClassSubject> magazineTypesList;
	RecyclerViewDataAdapter adapter;
	public Menu actionBarMenu;
	/**
	 * Name of the selected type: the first type after loading, then whichever tab was tapped. It
	 * goes into the list URL and is passed to the detail screen.
	 */
	String magazineType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_list_activity);
		unreadDiary = (TextView)findViewById(R.id.unread_diary_count_circle);
		unreadNotice = (TextView)findViewById(R.id.unread_notice_count_circle);
		unreadMessage = (TextView)findViewById(R.id.unread_message_count_circle);
		unreadDailyCare = (TextView)findViewById(R.id.unread_dailycare_count_circle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("School Magazine");
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
		
		setClickListners();

		// The same preference file is read again in displayMagazineList for the role id.
		SharedPreferences prefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);
		currentUserType = prefs.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
		
		my_recycler_view = (RecyclerView) findViewById(R.id.recycler_view_list);
		my_recycler_view.setHasFixedSize(true);

		// Indeterminate and cancelable, so the user can dismiss it while the type request is
		// pending.
		ringProgressDialog = ProgressDialog.show(MagazineListingActivity.this, "", "Loading magazine ...", true);
		ringProgressDialog.setCancelable(true);
		
		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(String response) {
				// A fresh list on each response, so a repeated response never appends duplicates.
				magazineTypesList = new ArrayList<ClassSubject>();

				try {
					JSONObject jsonobject = new JSONObject(response);
					JSONArray jsonArray = jsonobject.getJSONArray("magazineTypes");
					// Each array entry becomes a tab whose id is its position; for example,
					// ["Annual","Science"] gives ids 0 and 1.
					for (int i = 0; i < (jsonArray.length()); i++) {
						ClassSubject classSubject = new ClassSubject();

						classSubject.setClassId(i);
						classSubject.setClassName(jsonArray.get(i).toString());
						magazineTypesList.add(classSubject);
					}

					adapter = new RecyclerViewDataAdapter(magazineTypesList);
							
					// Preselects the first tab. An empty array makes get(0) throw, which lands in
					// the catch below, so the dialog is dismissed and no list is loaded.
					adapter.setClassIdAsSelected(0);
					magazineType = magazineTypesList.get(0).getClassName();
					my_recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
					my_recycler_view.setAdapter(adapter);
					// The dialog is not dismissed here, because displayMagazineList shows it again
					// and its own response dismisses it.
					displayMagazineList();
				} catch (Exception e) {
					ringProgressDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ringProgressDialog.dismiss();
				CommonService commonService = new CommonService();
				commonService.isNetworkAvailable(MagazineListingActivity.this.getApplicationContext());
			}
		};
		String url = "https://app.schooldiary.example/index.php/parentEyeApi/" + "magazineTypes";
		new ParentEyeDataProvider(parentEyeDataInterface).doGetRequest(getApplicationContext(), url);

		// onSingleTapUp returns true only when a tap is completed, so the touch listener reacts to
		// taps and lets scroll gestures pass through.
		final GestureDetector mGestureDetector = new GestureDetector(MagazineListingActivity.this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}

		});
		my_recycler_view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				// This is null when the touch falls outside every tab, and in that case the event
				// is not intercepted.
				View child = my_recycler_view.findChildViewUnder(e.getX(), e.getY());
				if (child != null && mGestureDetector.onTouchEvent(e)) {
					// The child's adapter position indexes magazineTypesList; because ids equal
					// indices, the id passed to setClassIdAsSelected matches the tapped position.
					int classId = magazineTypesList.get(my_recycler_view.getChildPosition(child)).getClassId();
					magazineType = magazineTypesList.get(my_recycler_view.getChildPosition(child)).getClassName(); 
					adapter.setClassIdAsSelected(classId);
					// Rebinds every tab, so the old highlight is cleared and the new one is drawn.
					adapter.notifyDataSetChanged();
					displayMagazineList();
					// Returning true consumes the tap so the RecyclerView does not handle it as
					// well.
					return true;
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

			}
		});
		
	}

	private void displayMagazineList(){
		SharedPreferences prefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);
		// The role id defaults to 0 when it has not been stored, and it is embedded directly in
		// the request URL.
		int currentUserRoleId = prefs.getInt("current_userrole_id_1", 0);

		magazineList = (ListView) findViewById(R.id.magazine_list_view);
		// Reshows the dialog created in onCreate; the response or error callback below hides it.
		ringProgressDialog.show();

		ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(String response) {
				try {
					JSONUtil jsonUtil = new JSONUtil();
					// Each response replaces the list and builds a new adapter, so earlier results
					// are discarded.
					magazineArrayList = jsonUtil.getMagazineList(response);
					magazineAdapter = new MagazineAdapter(getApplicationContext(), magazineArrayList);
					magazineList.setAdapter(magazineAdapter);
					ringProgressDialog.dismiss();
					// An empty result shows the no-magazine message in place of the list.
					if(magazineArrayList.size() == 0){
						((TextView)findViewById(R.id.no_magazine_msg)).setVisibility(View.VISIBLE);
					}else{
						((TextView)findViewById(R.id.no_magazine_msg)).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					ringProgressDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ringProgressDialog.dismiss();
				CommonService commonService = new CommonService();
				commonService.isNetworkAvailable(MagazineListingActivity.this.getApplicationContext());
			}
		};
		// The type name is percent-encoded and appended as the last path segment. Role 5 with type "Annual"
		// gives .../parentEyeApi/magazine/userRoleId/5/type/Annual.
		String url = "https://app.schooldiary.example/index.php/parentEyeApi/" + "magazine" + "/userRoleId" + "/" + currentUserRoleId + "/type" + '/' + Uri.encode(magazineType);
		new ParentEyeDataProvider(parentEyeDataInterface).doGetRequest(getApplicationContext(), url);

		// The listener is set again on every call and reads magazineAdapter when an item is
		// clicked, so it always uses the latest response's items.
		magazineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Magazine magazine = magazineAdapter.getItem(position);
				
				// This dialog is dismissed in the same handler just before the detail activity
				// starts.
				ProgressDialog dialog = ProgressDialog.show(MagazineListingActivity.this, "", "Loading magazine ...", true);
		        dialog.setCancelable(true);

		        Intent magazineDetailActivity = new Intent(getApplicationContext(), MagazineDetailsActivity.class);
				magazineDetailActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The detail screen receives the magazine id and the current type under these
				// keys.
				magazineDetailActivity.putExtra("magazineId", magazine.getId());
				magazineDetailActivity.putExtra("magazineType", magazineType);
				dialog.dismiss();
				startActivity(magazineDetailActivity);
			}
		});
	}
	
	/**
	 * Wires the five bottom-menu buttons. Each one picks its target the same way: the guardian
	 * string resource leads to the guardian screen, "CorporateManager" to the manager screen, and
	 * anything else to the employee screen. It then passes its own fragment constant under
	 * "fragmentName".
	 */
	private void setClickListners(){

		diaryMenu = (FrameLayout)findViewById(R.id.student_diary_parent);
		diaryMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentUserType is set in onCreate before any click can happen, and it is never
				// null because of its "" default.
				if(currentUserType.equals(getResources().getString(R.string.guardian_text))){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), GuardianMainActivity.class);
				}else if(currentUserType.equals("CorporateManager")){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), CorporateManagerMainActivity.class);
				}else{
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				// CLEAR_TOP brings an existing instance of the target forward and finishes the
				// activities above it in the stack, including this screen.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				
			}
		});

		homeMenu = (FrameLayout)findViewById(R.id.home_menu_parent);
		homeMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentUserType.equals(getResources().getString(R.string.guardian_text))){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), GuardianMainActivity.class);
				}else if(currentUserType.equals("CorporateManager")){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), CorporateManagerMainActivity.class);
				}else{
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		notificationMenu = (FrameLayout)findViewById(R.id.notification_menu);
		notificationMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentUserType.equals(getResources().getString(R.string.guardian_text))){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), GuardianMainActivity.class);
				}else if(currentUserType.equals("CorporateManager")){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), CorporateManagerMainActivity.class);
				}else{
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);	
			}
		});

		homeWork = (FrameLayout)findViewById(R.id.homework_menu_parent);
		homeWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentUserType.equals(getResources().getString(R.string.guardian_text))){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), GuardianMainActivity.class);
				}else if(currentUserType.equals("CorporateManager")){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), CorporateManagerMainActivity.class);
				}else{
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);	
			}
		});

		messageMenu = (FrameLayout)findViewById(R.id.message_menu_parent);
		messageMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentUserType.equals(getResources().getString(R.string.guardian_text))){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), GuardianMainActivity.class);
				}else if(currentUserType.equals("CorporateManager")){
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), CorporateManagerMainActivity.class);
				}else{
					myIntent = new Intent(MagazineListingActivity.this.getApplicationContext(), EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

	}
	

	/**
	 * The action-bar up arrow simply finishes this screen and does not start a parent activity.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
