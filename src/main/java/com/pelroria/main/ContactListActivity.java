/*
 * Shows a school's contact list. onCreate reads the user type and role id from the
 * "user_preference_1" preferences and the school id from the launching intent, wires the bottom
 * menu buttons, shows a progress dialog and calls getContactList. That method sends a GET request
 * through ParentEyeDataProvider; on success it fills the list through an EmployeeListAdapter and
 * hooks the search field to the adapter's filter, and on failure it shows the no-connection
 * layout. The menu buttons, the action bar up button and the back key all start one of three main
 * activities, chosen by the stored user type, with a fragment name attached.
 */
package com.pelroria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.Employee;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.EmployeeListAdapter;

import java.util.ArrayList;

public class ContactListActivity extends ParentEyeMainActivity {
    SharedPreferences userPreferences;
    /**
     * Compared against "Employee", "CorporateManager" and the guardian constant to pick the
     * activity each menu button opens; it is the empty string when the preference is unset.
     */
    String userType;
    /**
     * Shared by all five click handlers; each click overwrites it before starting the activity.
     */
    Intent myIntent;
    ParentEyeProgressDialog parentEyeProgressDialog;
    ImageView noConnectionImage;
    TextView noConnectionText;
    LinearLayout noConnectionLayout, listViewlayout;
    FrameLayout diaryMenu, homeMenu, notificationMenu, homeWork, messageMenu;
    /**
     * Replaced by each successful response and handed straight to the adapter.
     */
    ArrayList<Employee> employeeArrayList;
    ListView listView;
    /**
     * Both default to 0: userRoleId when the preference is missing, schoolId when the intent has
     * no "schoolId" extra.
     */
    int userRoleId, schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_activity_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Contact List");
        getSupportActionBar().setLogo(getResources().getDrawable(
                R.drawable.back_arrow));
        userPreferences = getSharedPreferences("user_preference_1",
                MODE_PRIVATE);
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
        // Must run before any back press or up-button tap, because those call
        // homeMenu.performClick and homeMenu is only assigned inside setClickListners.
        setClickListners();
        listView = (ListView) findViewById(R.id.contact_list_view);
        listViewlayout = (LinearLayout) findViewById(R.id.contact_list_layout);
        noConnectionImage = (ImageView) findViewById(R.id.contact_no_connection_image);
        noConnectionLayout = (LinearLayout) findViewById(R.id.contact_no_connection_layout);
        noConnectionText = (TextView) findViewById(R.id.contact_no_connection_text);
        // Stays hidden until the error callback makes it visible.
        noConnectionLayout.setVisibility(View.GONE);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);
        // Shown before the request starts; both the success and the error callback hide it.
        parentEyeProgressDialog.DialogShow();
        try {
            // getIntExtra returns the default 0 when the extra is absent, so the request is still
            // sent with a school id of 0.
            schoolId = getIntent().getIntExtra("schoolId", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getContactList(schoolId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the inherited actionBarMenu field so other code in the activity can reach the
        // inflated menu.
        actionBarMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, actionBarMenu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        // Only corporate managers get the spinner set up; for other user types it is left as
        // inflated.
        if (userType.equals(ParentEyeConstant.CORPORATEMANAGER)) {
            setupSpinnerForCorporateManager(spinner, this, false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the "Contact List" title set in onCreate once the menu has been created.
        getSupportActionBar().setTitle("Contacts");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        return true;
    }


    public void getContactList(int schoolId) {
        final EditText searchEmployee = (EditText) findViewById(R.id.search_employee_from_profile_list);
        // Cleared before the request so a later response starts with an unfiltered list; the text
        // listener is only attached after the data arrives.
        searchEmployee.setText("");
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    // The whole response body is parsed here; any exception in this block falls to
                    // the catch below.
                    employeeArrayList = jsonUtil.getEmloyeeListfromJson(response);
                    // The three trailing arguments are passed as 0, 0 and false.
                    EmployeeListAdapter adapter = new EmployeeListAdapter(ContactListActivity.this, employeeArrayList, 0, 0, false);
                    listView.setTextFilterEnabled(true);
                    listView.setAdapter(adapter);
                    parentEyeProgressDialog.DialogHide();
                    // filter the list as the search text changes
                    searchEmployee.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Android's Filter runs asynchronously, so the adapter is detached and
                            // reattached to make the list redraw from the adapter's current
                            // filtered contents.
                            adapter.getFilter().filter(s);
                            listView.setAdapter(null);
                            listView.setAdapter(adapter);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or adapter failure goes through the same error path as a network
                    // failure, so a malformed response also shows the no-connection screen.
                    onErrorResponse(new VolleyError(e));
                }

            }

            @Override
            public void onErrorResponse(VolleyError err) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                // With no network available at all, the message is no_internet_connection.
                if (!commonService.isNetworkAvailableorNot(ContactListActivity.this)) {
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (!commonService.isOnline(ContactListActivity.this)) {
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        };
        // The path embeds the school and role ids; for schoolId 12 and userRoleId 3 it ends in
        // "/schoolId/12/contactList/1/userRoleId/3".
        String url = "https://app.school-portal.example/index.php/parentEyeApi/employee/schoolId/" + schoolId
                + "/contactList/1/userRoleId/" + userRoleId;
        // The answer arrives later through parentEyeDataInterface, and only then is the list
        // filled.
        new ParentEyeDataProvider(parentEyeDataInterface).doGetRequest(this, url);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and the home button's click then starts the main activity
        // on its home fragment.
        super.onBackPressed();
        homeMenu.performClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // android.R.id.home is the up arrow in the action bar; it behaves like the bottom home
        // button.
        if (id == android.R.id.home) {
            homeMenu.performClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setClickListners() {
        // Every handler below follows the same steps: pick the main activity by user type, attach
        // a fragment name, set the action bar arrow, then start the activity. "Employee" and
        // "CorporateManager" are matched case-sensitively, while the guardian constant is matched
        // ignoring case.
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(ContactListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(ContactListActivity.this, CorporateManagerMainActivity.class);

                } else if (userType.equalsIgnoreCase(ParentEyeConstant.GUARDIAN)) {
                    myIntent = new Intent(ContactListActivity.this, GuardianMainActivity.class);
                }
                // The target fragment is passed to the started activity as the "fragmentName"
                // extra.
                myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                // show the back arrow in the action bar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(
                        R.drawable.back_arrow);

                // With CLEAR_TOP, if the main activity already sits in the task, the activities
                // above it are finished and that instance receives the intent instead of a new
                // copy stacking up.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(myIntent);
                // Passing 0 for both animations turns off the screen transition.
                overridePendingTransition(0, 0);
            }
        });
        // The home button opens the home fragment; onBackPressed and the up button also trigger it
        // through performClick.
        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(ContactListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(ContactListActivity.this, CorporateManagerMainActivity.class);

                } else if (userType.equalsIgnoreCase(ParentEyeConstant.GUARDIAN)) {
                    myIntent = new Intent(ContactListActivity.this, GuardianMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
                // show the back arrow in the action bar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(
                        R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                startActivity(myIntent);
                overridePendingTransition(0, 0);

            }
        });


        // The notification button opens the notification fragment.
        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(ContactListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(ContactListActivity.this, CorporateManagerMainActivity.class);

                } else if (userType.equalsIgnoreCase(ParentEyeConstant.GUARDIAN)) {
                    myIntent = new Intent(ContactListActivity.this, GuardianMainActivity.class);
                }

                myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                // show the back arrow in the action bar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(
                        R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        // The homework button opens the homework fragment.
        homeWork = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeWork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userType.equals("Employee")) {
                    myIntent = new Intent(ContactListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(ContactListActivity.this, CorporateManagerMainActivity.class);

                } else if (userType.equalsIgnoreCase(ParentEyeConstant.GUARDIAN)) {
                    myIntent = new Intent(ContactListActivity.this, GuardianMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                // show the back arrow in the action bar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(
                        R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        // The message button opens the message fragment.
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (userType.equals("Employee")) {
                    myIntent = new Intent(ContactListActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    myIntent = new Intent(ContactListActivity.this, CorporateManagerMainActivity.class);

                } else if (userType.equalsIgnoreCase(ParentEyeConstant.GUARDIAN)) {
                    myIntent = new Intent(ContactListActivity.this, GuardianMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                // show the back arrow in the action bar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(
                        R.drawable.back_arrow);

                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });

    }
}
