package com.pelroria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelroria.entity.NavItem;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.adapters.DrawerListAdapter;

import java.util.ArrayList;

/**
 * Home of a corporate manager, who looks after the schools of a corporate. The action-bar spinner
 * picks the school that every tab and screen shows; the tabs are the base class's, with
 * CorporateManagerHomeFragment as the home tab. The home tab and the drawer list the manager's
 * screens.
 */
public class CorporateManagerMainActivity extends ParentEyeMainActivity implements NoticeFragment.OnFragmentInteractionListener {

    static final int NAV_COMPOSE_DIARY = 1;
    static final int NAV_COMPOSE_MESSAGE = 2;
    static final int NAV_COMPOSE_NOTICE = 3;
    static final int NAV_ATTENDANCE = 4;
    static final int NAV_TIMETABLE = 5;
    static final int NAV_STUDENTS = 6;
    static final int NAV_STAFF = 7;
    static final int NAV_STAFF_ATTENDANCE = 8;
    static final int NAV_ANALYTICS = 9;
    static final int NAV_CONTACTS = 10;
    static final int NAV_MAGAZINE = 11;
    static final int NAV_FEED = 12;
    static final int NAV_CHANGE_PASSWORD = 90;
    static final int NAV_SIGN_OUT = 91;

    DrawerLayout drawerLayout;
    ListView drawerList;
    ArrayList<NavItem> drawerItems;
    String currentTab;
    SharedPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_drawer_layout);
        userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        setupDrawer();
        setClickListners();

        String fragmentName = getIntent().getStringExtra("fragmentName");
        showTab(fragmentName == null ? ParentEyeConstant.HOME_FRAGMENT : fragmentName);
        new CommonService().updateUnreadCount(findViewById(R.id.include));
    }

    /**
     * The manager's screens. The compose entries follow the rules of the tabs' compose buttons.
     * The home tab and the drawer list the same entries.
     */
    ArrayList<NavItem> getRoleScreens() {
        ArrayList<NavItem> items = new ArrayList<>();
        items.add(new NavItem(NAV_COMPOSE_DIARY, "Write Diary", new SpannableString(""), R.drawable.ic_diary_light));
        if (userPreferences.getBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, true)) {
            items.add(new NavItem(NAV_COMPOSE_MESSAGE, "Write Message", new SpannableString(""), R.drawable.ic_email));
        }
        if (userPreferences.getBoolean(ParentEyeConstant.CAN_COMPOSE_NOTICE, false)
                && userPreferences.getBoolean(ParentEyeConstant.DISABLE_NOTICE_COMPOSE_FOR_EMPLOYEE, false)) {
            items.add(new NavItem(NAV_COMPOSE_NOTICE, "Write Notice", new SpannableString(""), R.drawable.envelope_blue));
        }
        items.add(new NavItem(NAV_ATTENDANCE, "Attendance", new SpannableString(""), R.drawable.marked_dot));
        items.add(new NavItem(NAV_TIMETABLE, "Timetable", new SpannableString(""), R.drawable.calendar_icon));
        items.add(new NavItem(NAV_STUDENTS, "Students", new SpannableString(""), R.drawable.group));
        items.add(new NavItem(NAV_STAFF, "Staff", new SpannableString(""), R.drawable.group));
        items.add(new NavItem(NAV_STAFF_ATTENDANCE, "Staff Attendance", new SpannableString(""), R.drawable.calendar_icon_red));
        items.add(new NavItem(NAV_ANALYTICS, "Analytics", new SpannableString(""), R.drawable.view_more_icon));
        items.add(new NavItem(NAV_CONTACTS, "Contacts", new SpannableString(""), R.drawable.ic_phone));
        items.add(new NavItem(NAV_MAGAZINE, "Magazine", new SpannableString(""), R.drawable.book));
        if (userPreferences.getBoolean("showFeed", false)) {
            items.add(new NavItem(NAV_FEED, "Feed", new SpannableString(""), R.drawable.quotes));
        }
        return items;
    }

    /**
     * Opens the screen of a drawer entry or home shortcut for the school chosen in the spinner.
     */
    void openRoleScreen(int navId) {
        Intent intent = null;
        switch (navId) {
            case NAV_COMPOSE_DIARY:
                intent = new Intent(this, ComposeDiaryActivity.class);
                intent.putExtra("isFromHome", true);
                break;
            case NAV_COMPOSE_MESSAGE:
                intent = new Intent(this, ComposeMessageActivity.class);
                intent.putExtra("isFromHome", true);
                break;
            case NAV_COMPOSE_NOTICE:
                intent = new Intent(this, ComposeNoticeActivity.class);
                intent.putExtra("isFromHome", true);
                break;
            case NAV_ATTENDANCE:
                intent = new Intent(this, PrincipalAttendance.class);
                break;
            case NAV_TIMETABLE:
                intent = new Intent(this, TimetableActivity.class);
                break;
            case NAV_STUDENTS:
                intent = new Intent(this, StudentProfileEmployeActivity.class);
                break;
            case NAV_STAFF:
                intent = new Intent(this, EmployeeProfileListActivity.class);
                break;
            case NAV_STAFF_ATTENDANCE:
                intent = new Intent(this, EmployeeAttendanceActivity.class);
                break;
            case NAV_ANALYTICS:
                intent = new Intent(this, AnalyticsActivity.class);
                break;
            case NAV_CONTACTS:
                intent = new Intent(this, ContactListActivity.class);
                intent.putExtra("schoolId", userPreferences.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, 0));
                break;
            case NAV_MAGAZINE:
                intent = new Intent(this, MagazineListingActivity.class);
                break;
            case NAV_FEED:
                intent = new Intent(this, ParentEyeFeedActivity.class);
                break;
            case NAV_CHANGE_PASSWORD:
                intent = new Intent(this, PasswordChangeActivity.class);
                intent.putExtra("UserMobileNo", getSharedPreferences("login_preference_1", MODE_PRIVATE).getString("username", ""));
                intent.putExtra("changePassword", true);
                break;
            case NAV_SIGN_OUT:
                new CommonService().logOutUser(this);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Fills the drawer: the header with the manager and the chosen school (the spinner rewrites the
     * school on a change), then the manager's screens, change password and sign out.
     */
    void setupDrawer() {
        ParentEyeImageView avatar = (ParentEyeImageView) findViewById(R.id.avatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView desc = (TextView) findViewById(R.id.desc);
        userName.setText(userPreferences.getString("name", ""));
        desc.setText(userPreferences.getString("schoolName", ""));
        try {
            avatar.setImage(userPreferences.getString("userProfilePicUrl", ""), ParentEyeConstant.SHAPES.CIRCLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawerItems = getRoleScreens();
        drawerItems.add(new NavItem(NAV_CHANGE_PASSWORD, "Change Password", new SpannableString(""), R.drawable.password_icon));
        drawerItems.add(new NavItem(NAV_SIGN_OUT, "Sign Out", new SpannableString(""), R.drawable.back_arrow));
        drawerList.setAdapter(new DrawerListAdapter(this, drawerItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openRoleScreen(drawerItems.get(position).id);
            }
        });
    }

    /**
     * Wires the bottom menu: each frame switches this screen to its tab.
     */
    private void setClickListners() {
        int[] frames = {R.id.home_menu_parent, R.id.student_diary_parent, R.id.notification_menu,
                R.id.message_menu_parent, R.id.homework_menu_parent};
        final String[] tabs = {ParentEyeConstant.HOME_FRAGMENT, ParentEyeConstant.DIARY_FRAGMENT,
                ParentEyeConstant.NOTIFICATION_FRAGMENT, ParentEyeConstant.MESSAGE_FRAGMENT, ParentEyeConstant.HOMEWORK_FRAGMENT};
        for (int i = 0; i < frames.length; i++) {
            final String tab = tabs[i];
            FrameLayout frame = (FrameLayout) findViewById(frames[i]);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(tab);
                }
            });
        }
    }

    /**
     * Shows a tab and the drawer icon that goes with it: the dark one on the home tab, the white
     * one on the coloured action bar of the other tabs.
     */
    void showTab(String fragmentType) {
        currentTab = fragmentType;
        fragmentTransaction(fragmentType);
        if (fragmentType.equals(ParentEyeConstant.DIARY_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.NOTIFICATION_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.MESSAGE_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.whitehgmenu);
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.hgmenu);
        }
    }

    /**
     * The menu must be assigned before the school spinner is set up: picking a school looks the
     * spinner up through it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);
        Spinner schoolSpinner = (Spinner) MenuItemCompat.getActionView(actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        setupSpinnerForCorporateManager(schoolSpinner, this, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer first, then leaves a list tab for the home tab, then leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!ParentEyeConstant.HOME_FRAGMENT.equals(currentTab)) {
            showTab(ParentEyeConstant.HOME_FRAGMENT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
