package com.pelroria.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;

import com.pelroria.entity.NavItem;
import com.pelroria.util.ParentEyeConstant;

import java.util.ArrayList;

/**
 * Home of a corporate manager, who looks after the schools of a corporate. The action-bar spinner
 * picks the school that every tab and screen shows; the tabs are the base class's, with
 * CorporateManagerHomeFragment as the home tab. The home tab and the drawer list the manager's
 * screens.
 */
public class CorporateManagerMainActivity extends ParentEyeMainActivity implements NoticeFragment.OnFragmentInteractionListener {

    static final int NAV_ATTENDANCE = 1;
    static final int NAV_CONTACTS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_drawer_layout);
        userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        setupHome();
        updateUnreadCount();
    }

    /**
     * The manager's screens. The message entry follows the rule of the message tab's compose
     * button; a manager writes notices to chosen schools of the trust, which no school setting
     * restricts (the settings that show the notice tab's compose button are an employee's). The
     * home tab and the drawer list the same entries.
     */
    @Override
    ArrayList<NavItem> getRoleScreens() {
        ArrayList<NavItem> items = new ArrayList<>();
        items.add(new NavItem(NAV_COMPOSE_DIARY, "Write Diary", new SpannableString(""), R.drawable.ic_diary_light));
        if (userPreferences.getBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, true)) {
            items.add(new NavItem(NAV_COMPOSE_MESSAGE, "Write Message", new SpannableString(""), R.drawable.ic_email));
        }
        items.add(new NavItem(NAV_COMPOSE_NOTICE, "Write Notice", new SpannableString(""), R.drawable.envelope_blue));
        items.add(new NavItem(NAV_ATTENDANCE, "Attendance", new SpannableString(""), R.drawable.marked_dot));
        items.add(new NavItem(NAV_TIMETABLE, "Timetable", new SpannableString(""), R.drawable.calendar_icon));
        items.add(new NavItem(NAV_STUDENTS, "Students", new SpannableString(""), R.drawable.group));
        items.add(new NavItem(NAV_STAFF, "Staff", new SpannableString(""), R.drawable.group));
        items.add(new NavItem(NAV_EMPLOYEE_ATTENDANCE, "Staff Attendance", new SpannableString(""), R.drawable.calendar_icon_red));
        items.add(new NavItem(NAV_ANALYTICS, "Analytics", new SpannableString(""), R.drawable.view_more_icon));
        items.add(new NavItem(NAV_CONTACTS, "Contacts", new SpannableString(""), R.drawable.ic_phone));
        items.add(new NavItem(NAV_MAGAZINE, "Magazine", new SpannableString(""), R.drawable.book));
        if (userPreferences.getBoolean("showFeed", false)) {
            items.add(new NavItem(NAV_FEED, "Feed", new SpannableString(""), R.drawable.quotes));
        }
        return items;
    }

    /**
     * The screen of a drawer entry or home shortcut, for the school chosen in the spinner; the
     * entries every home shares are the base class's.
     */
    @Override
    Intent getRoleScreenIntent(int navId) {
        switch (navId) {
            case NAV_ATTENDANCE:
                return new Intent(this, PrincipalAttendance.class);
            case NAV_CONTACTS:
                return new Intent(this, ContactListActivity.class)
                        .putExtra("schoolId", userPreferences.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, 0));
        }
        return super.getRoleScreenIntent(navId);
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

    /**
     * The home tab (CorporateManagerHomeFragment): the school chosen in the action-bar spinner, the
     * corporate, and a shortcut to each of the manager's screens. The tab is built anew on every
     * school change, so it reads the school from the preferences each time.
     */
    @Override
    View createHomeTab(LayoutInflater inflater, ViewGroup container) {
        return buildHomeTab(inflater, container, userPreferences.getString("schoolName", ""),
                userPreferences.getString("corporateName", ""), true);
    }
}
