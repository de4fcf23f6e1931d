/*
 * Shows usage analytics for the school whose id is stored in shared preferences. A spinner picks a
 * look-back period in days, and getAnalyticReport fetches the usage report for that period. Each
 * accepted response replaces the shared employee list, hands it to the fragment of the selected
 * tab and refills four summed counters. Selecting a tab re-sorts and redisplays the current list
 * without a new request, and a request counter lets only the newest response update the screen.
 * Five bottom tiles open the employee or corporate-manager main screen at a named section.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.pelroria.entity.Calender;
import com.pelroria.entity.Employee;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsActivity extends ParentEyeMainActivity
{
    /**
     * Shown when each request starts and hidden by the accepted response or by any error response.
     */
    ParentEyeProgressDialog parentEyeProgressDialog;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    AnalyticsFragment analyticsFragment;
    /**
     * Replaced as a whole, not merged, by each accepted response; it stays empty until the first
     * response, so a tab chosen before then shows an empty list.
     */
    ArrayList<Employee> employeeList;
    /**
     * Read once in onCreate, defaulting to 0 when the preference is absent, and put into the path
     * of every report request.
     */
    int schoolId;
    private TextView totalDiaries;
    private TextView totalNotices;
    private TextView totalHomeworks;
    private TextView totalMessages;
    private Spinner dateSelectionSpinner;
    private FrameLayout diaryMenu;
    private FrameLayout homeMenu;
    private FrameLayout notificationMenu;
    private FrameLayout homeworkMenu;
    private FrameLayout messageMenu;
    Intent myIntent;
    /**
     * Starts at 0 and is raised by one per request; each callback compares its own captured number
     * against it. Example: "Last 7 days" sends request 1, then "Last 30 days" sends request 2; if
     * request 1 answers last, 1 != 2 and it is ignored.
     */
    private int latestReportRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_activity);
        totalDiaries = (TextView) findViewById(R.id.total_diaries_count);
        totalNotices = (TextView) findViewById(R.id.total_notices_count);
        totalHomeworks = (TextView) findViewById(R.id.total_homeworks_count);
        totalMessages = (TextView) findViewById(R.id.total_messages_count);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        // Binds the dialog to this activity before any DialogShow call in getAnalyticReport.
        parentEyeProgressDialog.CreateDialog(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Analytics");
        // Called after setContentView because it looks up the menu tiles in this layout.
        setClickListners();

        // The same preference file is read again in setClickListners for the user type.
        SharedPreferences sharedPreferences = this.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        schoolId = sharedPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);
        employeeList = new ArrayList<>();

        dateSelectionSpinner = (Spinner) findViewById(R.id.fromDate_spinner);
        final List<Calender> dates = new ArrayList<>();
        // Each Calender id is the number of days back that is sent as fromDate, so Today sends 0
        // and "Last 90 days" sends 90.
        dates.add(new Calender(0, " Today"));
        dates.add(new Calender(1, " Yesterday"));
        dates.add(new Calender(7, " Last 7 days"));
        dates.add(new Calender(30, " Last 30 days"));
        dates.add(new Calender(60, " Last 60 days"));
        dates.add(new Calender(90, " Last 90 days"));
        ArrayAdapter<Calender> dataAdapter = new ArrayAdapter<Calender>(this, android.R.layout.simple_spinner_item, dates);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSelectionSpinner.setAdapter(dataAdapter);
        // A Spinner reports its initial selection after layout, so this listener also issues the
        // first request, for position 0 (0 days).
        dateSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                Calender calender = (Calender) parentView.getSelectedItem();
                // Requests are not cancelled, but only the response to the latest request sets
                // the list and totals.
                getAnalyticReport(calender.getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
                // With no selection, the screen falls back to the Today period.
                getAnalyticReport(0);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager so that the tabs are built from its
        // page titles.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Kept with its concrete type so the listeners can reach mFragmentList; the outer class
        // may read this private field of its inner class.
        viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
                // Tab positions follow the addFrag order in setupViewPager (0 Diary, 1 Notice, 2
                // Homework, 3 Message), and each case passes the matching type name so the
                // fragment sorts by that count.
                switch (tab.getPosition())
                {
                    case 0:
                        // The list holds the same AnalyticsFragment instances that setupViewPager
                        // created, which makes this cast hold.
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(tab.getPosition());
                        analyticsFragment.functionForNotifyView(employeeList, "Diary");
                        break;
                    case 1:
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(tab.getPosition());
                        analyticsFragment.functionForNotifyView(employeeList, "Notice");
                        break;
                    case 2:
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(tab.getPosition());
                        analyticsFragment.functionForNotifyView(employeeList, "Homework");
                        break;
                    case 3:
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(tab.getPosition());
                        analyticsFragment.functionForNotifyView(employeeList, "Message");
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
    }

    /**
     * Creates four pages of the same fragment class; only the titles and the type names passed
     * later distinguish them.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new AnalyticsFragment(), "Diary");
        adapter.addFrag(new AnalyticsFragment(), "Notice");
        adapter.addFrag(new AnalyticsFragment(), "Homework");
        adapter.addFrag(new AnalyticsFragment(), "Message");
        viewPager.setAdapter(adapter);
    }

    /**
     * Shows the dialog, numbers the request and builds a callback that captures that number, then
     * sends a GET request with schoolId and the given number of days. The callbacks run later, so
     * this method returns before any data arrives.
     */
    public void getAnalyticReport(int fromDate)
    {
        parentEyeProgressDialog.DialogShow();
        // The number is captured in a final local so the anonymous callback can compare it with
        // the field once the response arrives.
        final int requestNumber = ++latestReportRequest;
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface()
        {
            @Override
            public void onResponse(String serverResponse)
            {
                // A stale response returns before the dialog is hidden, so the dialog stays up
                // until the newest response or an error arrives.
                if (requestNumber != latestReportRequest)
                {
                    return;
                }
                parentEyeProgressDialog.DialogHide();
                JSONUtil jsonUtil = new JSONUtil();
                // The shared list is swapped, so later tab switches sort and show this report.
                employeeList = jsonUtil.getUsageReportFromJSON(serverResponse);
                // This is -1 when no tab is selected; then no case matches and only the totals are
                // refreshed.
                int currentTab = tabLayout.getSelectedTabPosition();
                switch (currentTab)
                {
                    case 0:
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(0);
                        analyticsFragment.functionForNotifyView(employeeList, "Diary");
                        break;
                    case 1:
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(1);
                        analyticsFragment.functionForNotifyView(employeeList, "Notice");
                        break;
                    case 2:
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(2);
                        analyticsFragment.functionForNotifyView(employeeList, "Homework");
                        break;
                    case 3:
                        analyticsFragment = (AnalyticsFragment) viewPagerAdapter.mFragmentList.get(3);
                        analyticsFragment.functionForNotifyView(employeeList, "Message");
                        break;
                }
                // Sorting in the fragment only reorders the shared list, so running the totals
                // afterwards gives the same sums.
                TotalCountToDisplay();
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // An error skips the request-number check, so it hides the dialog even while a
                // newer request is pending. The previous list and totals stay on screen.
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
            }
        };

        // Both values become path segments; for example, school 12 and "Last 7 days" give a path
        // ending in /schoolId/12/fromDate/7.
        String url = "https://app.schoolportal.example/index.php/schoolApi/usageReport/schoolId/"+schoolId+"/fromDate/"+fromDate;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
    }

    /**
     * Sums the four count strings of every employee in the shared list and writes the totals to
     * the counters. Example: two employees with diary counts "3" and "5" show 8. An empty list
     * shows 0 in every counter.
     */
    public void TotalCountToDisplay()
    {
        int totalDiaryCount = 0;
        int totalNoticeCount = 0;
        int totalHomeworkCount = 0;
        int totalMessageCount = 0;
        for(int i = 0; i<employeeList.size(); i++)
        {
            // Integer.parseInt throws NumberFormatException for a null, non-numeric or
            // out-of-int-range count, and sums are plain int additions, whereas the fragment's
            // sort accepts any decimal length through BigInteger.
            totalDiaryCount += Integer.parseInt(employeeList.get(i).getDiaryAnalyticsCount());
            totalNoticeCount += Integer.parseInt(employeeList.get(i).getNoticeAnalyticsCount());
            totalHomeworkCount += Integer.parseInt(employeeList.get(i).getHomeworkAnalyticsCount());
            totalMessageCount += Integer.parseInt(employeeList.get(i).getMessageAnalyticsCount());
        }
        totalDiaries.setText(String.valueOf(totalDiaryCount));
        totalNotices.setText(String.valueOf(totalNoticeCount));
        totalHomeworks.setText(String.valueOf(totalHomeworkCount));
        totalMessages.setText(String.valueOf(totalMessageCount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow behaves like the back button instead of navigating to a declared
            // parent.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps pages and titles in two parallel lists, so index i is the same page in getItem and in
     * getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, keeping them the same length; pages must be added before
         * setAdapter because getCount reads the list size.
         */
        public void addFrag(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Reads the user type once, when the listeners are built, and gives each of the five tiles a
     * handler. Each handler picks the main screen for that type, sets the fragmentName extra to
     * its own section constant and starts the screen.
     */
    private void setClickListners()
    {
        final SharedPreferences sharedPref = this.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        // An empty string is the default when no user type has been stored.
        final String userType = sharedPref.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userType.equals("Employee"))
                {
                    // The intent is kept in the shared myIntent field, which the next tile click
                    // overwrites.
                    myIntent = new Intent(AnalyticsActivity.this, EmployeeMainActivity.class);
                }
                else if (userType.equals("CorporateManager"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, CorporateManagerMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                // With CLEAR_TOP, when the target screen is already in the task, the activities
                // above it, this one included, are finished and that instance receives the intent.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        // Same steps as the diary tile, but with the home section constant.
        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userType.equals("Employee"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, EmployeeMainActivity.class);
                }
                else if (userType.equals("CorporateManager"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, CorporateManagerMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        // Same steps again, but with the notification section constant.
        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userType.equals("Employee"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, EmployeeMainActivity.class);
                }
                else if (userType.equals("CorporateManager"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, CorporateManagerMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        // Same steps, but with the homework section constant.
        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userType.equals("Employee"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, EmployeeMainActivity.class);
                }
                else if (userType.equals("CorporateManager"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, CorporateManagerMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        // Same steps, but with the message section constant.
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userType.equals("Employee"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, EmployeeMainActivity.class);
                }
                else if (userType.equals("CorporateManager"))
                {
                    myIntent = new Intent(AnalyticsActivity.this, CorporateManagerMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
    }
}
