/*
 * Shows a searchable list of employees fetched from a remote endpoint, and sends the bottom menu,
 * back key and up button to the main activity that matches the stored user type. onCreate reads
 * the user type from the private preferences file, wires the menu listeners, hides the
 * no-connection views, shows a progress dialog, records the "from" extra and then calls
 * displayEmployeeList. That method issues a GET through ParentEyeDataProvider. Its success
 * callback parses the employees, caches them as JSON, fills the list and attaches a search
 * watcher, while its error callback hides the dialog and may show a no-connection message. The
 * froom and userType fields decide where back and up navigation lead.
 */
package com.pelroria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.pelroria.entity.Employee;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.EmployeeProfileAdapter;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.util.ArrayList;

public class EmployeeProfileListActivity extends AppCompatActivity {
    ListView employeeListView;
    FrameLayout diaryMenu, homeMenu, notificationMenu, homeWork;
    FrameLayout messageMenu;
    /**
     * Shared by all five menu listeners and rebuilt on every click, so it only ever holds the
     * intent of the most recent tap.
     */
    Intent myIntent;
    LinearLayout noConnectionLayout;
    ImageView noConnection;
    TextView noConnectionText;
    /**
     * Stays null until a response parses successfully, and is replaced on each later successful
     * response.
     */
    ArrayList<Employee> employeeArrayList;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * froom holds the "from" extra or an empty string, so the equalsIgnoreCase checks below always
     * have a non-null receiver.
     */
    String froom,userType;
    private SharedPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_profile_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Employee Profile");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        userPreferences= getSharedPreferences("user_preference_1", MODE_PRIVATE);
        // A missing key yields an empty string, which matches neither "Employee" nor
        // "CorporateManager", so the menu listeners fall through to GuardianMainActivity.
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        // This has to run before onBackPressed or onOptionsItemSelected can be used, because both
        // call homeMenu, which is only assigned here.
        setClickListners();


        noConnectionLayout = (LinearLayout)findViewById(R.id.teacher_profile_employee_no_connection_layout);
        // The no-connection layout, image and text stay hidden unless onErrorResponse finds the
        // device offline.
        noConnectionLayout.setVisibility(View.GONE);
        noConnection = (ImageView)findViewById(R.id.teacher_profile_employee_no_connection_image);
        noConnectionText = (TextView)findViewById(R.id.teacher_profile_employee_no_connection_text);
        noConnection.setVisibility(View.GONE);

        parentEyeProgressDialog=new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(EmployeeProfileListActivity.this);
        // The dialog is shown before the request starts. The success path, the parse-failure catch
        // and onErrorResponse each hide it.
        parentEyeProgressDialog.DialogShow();

        employeeListView = (ListView)findViewById(R.id.teacher_profile_list_view);
        if (getIntent().getStringExtra("from")!= null)
        {
            froom = getIntent().getStringExtra("from");
        }
        else
        {
            froom = "";
        }
        // The request starts last because its callbacks use employeeListView and the no-connection
        // views, and back navigation reads froom, all of which are set above.
        displayEmployeeList();

    }

    public void displayEmployeeList(){
        try {
            final EditText searchEmployee = (EditText) findViewById(R.id.search_teacher_from_profile_list);
            // Clears any earlier query, so a fresh list is not filtered by stale text.
            searchEmployee.setText("");
            // A final local copy, so the anonymous callback below can capture it.
            final SharedPreferences userPreferences= getSharedPreferences("user_preference_1", MODE_PRIVATE);
            ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {

                
                @Override
                public void onResponse(String response) {
                    try{
                        JSONUtil jsonUtil = new JSONUtil();
                        // The parsed list is stored in the field, and the same list object backs
                        // the adapter created below.
                        employeeArrayList=jsonUtil.getEmployeeListfromJson(response);
                        SharedPreferences.Editor prefsEditor = userPreferences.edit();
                        Gson gson = new Gson();
                        String json = gson.toJson(employeeArrayList);
                        prefsEditor.putString("completeEmployeeArrayList", json);
                        // commit writes synchronously and blocks until the JSON is saved under
                        // "completeEmployeeArrayList", so other screens reading that key see the
                        // new list.
                        prefsEditor.commit();

                        // Built only after parsing succeeds. If parsing throws, the catch below
                        // hides the dialog and the list stays empty.
                        final EmployeeProfileAdapter employeeProfileAdapter = new EmployeeProfileAdapter(getApplicationContext(),employeeArrayList);
                        employeeListView.setTextFilterEnabled(true);
                        employeeListView.setAdapter(employeeProfileAdapter);
                        // Hidden only after the adapter is attached, so the dialog covers the
                        // whole load.
                        parentEyeProgressDialog.DialogHide();

                        // The watcher is attached inside the success callback because the adapter
                        // it filters exists only from here on.
                        searchEmployee.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                // Filter.filter runs asynchronously. Typing "an" fires this twice,
                                // first with "a" and then with "an", and each call filters against
                                // the adapter's own data.
                                employeeProfileAdapter.getFilter().filter(s);
                                // Detaching and reattaching the same adapter makes the ListView
                                // rebuild its rows from the adapter's current contents.
                                employeeListView.setAdapter(null);
                                employeeListView.setAdapter(employeeProfileAdapter);
                            }
                        });
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        parentEyeProgressDialog.DialogHide();
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hidden first, whatever the cause, so the screen is never left blocked after
                    // a failed request.
                    parentEyeProgressDialog.DialogHide();
                    CommonService commonService = new CommonService();
                    // The checks run in order. No available network shows the no-internet text,
                    // and a network that fails the online check shows the no-network text. If both
                    // checks pass, for example on a server error, only the dialog is hidden and no
                    // message appears.
                    if(!commonService.isNetworkAvailableorNot(getApplicationContext())){
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noConnection.setVisibility(View.VISIBLE);
                        noConnection.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    }
                    else if(!commonService.isOnline(getApplicationContext())){
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noConnection.setVisibility(View.VISIBLE);
                        noConnection.setImageResource(R.drawable.no_connection);
                        noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    }
                }

                
            };
            String url = "https://secure.portal.example/api/employee/";
            ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(dataInterface);
            // The outcome is reported only through dataInterface's onResponse or onErrorResponse.
            dataProvider.doGetRequest(getApplicationContext(),url);
        }
        catch (Exception e){
            // Exceptions raised while setting up the request are only logged to FirebaseCrash.
            // Nothing here hides the dialog on this path.
            FirebaseCrash.log("Exception while fetching employee profile list_"+e.getMessage());

        }

    }

  
    @Override
    public void onBackPressed() {
        // The comparison ignores case, so "From AddPage" also matches. A match simulates a tap on
        // the home menu, which opens the home fragment in a cleared task instead of returning to
        // the previous screen.
        if(froom.equalsIgnoreCase("from addpage"))
        {
            homeMenu.performClick();
            // Marks the home entry as pressed, in addition to running its click listener.
            homeMenu.setPressed(true);

        }
        else
        {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                SharedPreferences sharedpreferences= getSharedPreferences("user_preference_1", MODE_PRIVATE);
                // Reads the user type again from preferences into a local that shadows the field
                // of the same name.
                String userType = sharedpreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
                // Guardians go to their home fragment through the home menu. All other user types
                // simply close this screen.
                if(userType.equals("Guardian")) {
                    homeMenu.performClick();
                    homeMenu.setPressed(true);
                }
                else
                {
                    finish();
                }
                // This check does not depend on the one above. A non-Guardian who arrived from the
                // add page finishes this activity and also starts the home activity.
                if(froom.equalsIgnoreCase("from addpage"))
                {
                    homeMenu.performClick();
                    homeMenu.setPressed(true);

                }
                // Returning true marks the up action as handled, so the framework does not process
                // it again.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Bottom menu entries open the main activity for the user type on the chosen fragment, in a fresh task
    private void setClickListners(){
        diaryMenu= (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // The target depends only on userType: "Employee" opens EmployeeMainActivity,
                    // "CorporateManager" opens CorporateManagerMainActivity, and any other value,
                    // including an empty one, opens GuardianMainActivity.
                    if (userType.equals("Employee")) {
                        myIntent = new Intent(EmployeeProfileListActivity.this, EmployeeMainActivity.class);
                    } else if (userType.equals("CorporateManager")) {
                        myIntent = new Intent(EmployeeProfileListActivity.this, CorporateManagerMainActivity.class);
                    } else {
                        myIntent = new Intent(EmployeeProfileListActivity.this, GuardianMainActivity.class);
                    }

                // The fragmentName extra tells the target activity which fragment to show. Each
                // menu entry differs from the others only in this constant.
                myIntent.putExtra("fragmentName",ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                // NEW_TASK together with CLEAR_TASK removes the current task, this activity
                // included, so pressing back in the target does not return to this list.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                // Zero for both animations makes the switch look like a tab change rather than a
                // new screen.
                overridePendingTransition(0, 0);
            }
        });

        // Besides handling taps, this is the entry that onBackPressed and onOptionsItemSelected
        // trigger through performClick.
        homeMenu= (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userType.equals("Employee")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(EmployeeProfileListActivity.this, GuardianMainActivity.class);
                }

                // HOME_FRAGMENT is the destination for every back and up path that is redirected
                // from this screen.
                myIntent.putExtra("fragmentName",ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });

        // Same routing as the diary entry, with the notification fragment as the destination.
        notificationMenu = (FrameLayout)findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userType.equals("Employee")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(EmployeeProfileListActivity.this, GuardianMainActivity.class);
                }

                myIntent.putExtra("fragmentName",ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });

        // Same routing, with the homework fragment as the destination.
        homeWork = (FrameLayout)findViewById(R.id.homework_menu_parent);
        homeWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userType.equals("Employee")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(EmployeeProfileListActivity.this, GuardianMainActivity.class);
                }

                myIntent.putExtra("fragmentName",ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        
        // Same routing, with the message fragment as the destination.
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userType.equals("Employee")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(EmployeeProfileListActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(EmployeeProfileListActivity.this, GuardianMainActivity.class);
                }

                // The intent is built fresh on each click, so the extra and flags from an earlier
                // tap never carry over.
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
