/*
 * Shows a school feed fetched from a web endpoint in a RecyclerView and pages in more items as the
 * user scrolls to the bottom. onCreate reads the school id and user type from the
 * "user_preference_1" preferences, wires the bottom menu buttons and starts the first request
 * through getParentEyeFeed. That first response creates the adapter and layout manager that the
 * scroll listener later relies on, and each later page request uses the current item count as its
 * offset and appends to the same list. Menu taps route to a role-specific main activity, and the
 * "from" extra decides the footer, sign-in button and back behaviour.
 */
package com.pelroria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.FeedListAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ParentEyeFeedActivity extends AppCompatActivity {
    RecyclerView feed_list;
    ArrayList<ParentEyeFeed> parentEyeFeeds;
    FeedListAdapter feedListAdapter;
    SharedPreferences userPreferences;
    int schoolId;
    private String userType;
    String userRole;
    /**
     * Gate for scroll paging: set to false while a page request is in flight so further scroll
     * events do not send duplicates, and left false after an empty page so paging stops for good.
     */
    private boolean loading = true;

    /**
     * Paging only starts once more than 19 items are loaded, so a first page of 19 or fewer never
     * triggers a next-page request; with 20 items, paging is allowed.
     */
    private int loadOffset = 19;
    /**
     * Item count read from the layout manager after each successful load; it also serves as the
     * offset of the next page request.
     */
    int totalItemCount;
    LinearLayoutManager linearLayoutManager;
    ParentEyeProgressDialog progressDialog;
    TextView errorTextview;
    String from;

    Button signIn;
    RelativeLayout footer;
    /**
     * Static reference to the most recently created options menu; onDestroy clears it only when it
     * still points at this instance's menu.
     */
    public static Menu actionBarMenu;
    int hbmenu;
    int hbmenuWhite;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parenteye_feed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name) + " Feed");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        signIn = (Button) findViewById(R.id.sign_in);
        footer = (RelativeLayout) findViewById(R.id.in);

        // A missing extra becomes an empty string, so the later equalsIgnoreCase calls never run
        // on null.
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        } else from = "";

        // Arriving from the main activity hides the footer and shows the sign-in button;
        // onBackPressed also checks this value to switch to double-press exit.
        if (from.equalsIgnoreCase("mainActivity")) {
            footer.setVisibility(View.GONE);
            signIn.setVisibility(View.VISIBLE);
        }

        gestureDetector = new GestureDetector(new SwipeGestureDetector());

        // Forwards each touch event it receives to the detector, which runs
        // SwipeGestureDetector.onFling.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        schoolId = userPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        // A school id of 0 means the user's own id is absent, so the selected student's school id
        // is used instead; it can still stay 0 if that is absent too.
        if (schoolId == 0) {
            schoolId = userPreferences.getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0);
        }

        // The dialog must exist before getParentEyeFeed, which shows it straight away.
        progressDialog = new ParentEyeProgressDialog();
        progressDialog.CreateDialog(this);

        feed_list = (RecyclerView) findViewById(R.id.feed_recyclerview);

        errorTextview = (TextView) findViewById(R.id.feed_error_text);

        setClickListners();

        getParentEyeFeed();

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signIn = new Intent(ParentEyeFeedActivity.this, MainActivity.class);
                signIn.putExtra("from", "parenteyeFeed");
                startActivity(signIn);
            }
        });

        feed_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Both values stay at their defaults until the first non-empty response, so this
                // check also keeps the listener away from linearLayoutManager while it is still
                // null.
                if (loading && totalItemCount > loadOffset) {
                    if (dy > 0) //check for scroll down
                    {
                        try {
                            // The bottom is reached when visible children plus the first visible
                            // position cover every item, e.g. 5 children from position 15 with 20
                            // items gives 20 >= 20.
                            if ((linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition()) >= totalItemCount) {
                                // Cleared before the request is sent so scroll events arriving
                                // while it is pending cannot start a second one.
                                loading = false;
                                progressDialog.DialogShow();

                                Log.i("...", " Reached Last Item");
                                ParentEyeDataInterface feedCallBack = new ParentEyeDataInterface() {
                                    @Override
                                    public void onResponse(String res) {
                                        loading = true;
                                        progressDialog.DialogHide();
                                        JSONUtil jsonUtil = new JSONUtil();
                                        ArrayList<ParentEyeFeed> feedArrayList = jsonUtil.getFeedsFromResponse(res);
                                        // A non-empty page is appended to the list the adapter
                                        // already holds, and the count is refreshed so the next
                                        // offset starts after it.
                                        if (feedArrayList.size() > 0) {
                                            parentEyeFeeds.addAll(feedArrayList);
                                            feedListAdapter.notifyDataSetChanged();
                                            totalItemCount = linearLayoutManager.getItemCount();
                                        }
                                        // Loading was set back to true just above; an empty page
                                        // turns it off again, which ends paging for the rest of
                                        // this activity's life.
                                        if (feedArrayList.size() == 0) {
                                            loading = false;
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressDialog.DialogHide();
                                        // Paging is re-enabled after a failure, so scrolling down
                                        // again retries the same offset.
                                        loading = true;
                                        CommonService commonService = new CommonService();
                                        commonService.isNetworkAvailable(getApplicationContext());
                                    }
                                };
                                // The offset is the number of items already shown, e.g. 20 loaded
                                // items request offset 20, so pages follow on without overlap.
                                String url = "https://app.schoolfeed.example/index.php/feedApi/feed/schoolId/" + schoolId + "/offset/" + totalItemCount + "/userType/" + userType;
                                ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(feedCallBack);
                                parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
                            }
                        } catch (Exception e) {
                            Log.e("ExceptionOnScroll", "feed", e);
                        }
                    }
                }
            }
        });
    }


    /**
     * Requests the first page at offset 0 and replaces parentEyeFeeds with the result. An empty
     * result hides the list and shows the error text without creating the adapter or layout
     * manager, which leaves totalItemCount at 0 and keeps the scroll listener from paging. A
     * non-empty result builds the vertical list and seeds totalItemCount for the first paging
     * check.
     */
    public void getParentEyeFeed() {
        try {

            progressDialog.DialogShow();
            ParentEyeDataInterface callBack = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String res) {
                    JSONUtil jsonUtil = new JSONUtil();
                    parentEyeFeeds = jsonUtil.getFeedsFromResponse(res);

                    if (parentEyeFeeds.size() == 0) {
                        feed_list.setVisibility(View.GONE);
                        errorTextview.setVisibility(View.VISIBLE);
                    } else {
                        feedListAdapter = new FeedListAdapter(ParentEyeFeedActivity.this, parentEyeFeeds);
                        linearLayoutManager = new LinearLayoutManager(ParentEyeFeedActivity.this, LinearLayoutManager.VERTICAL, false);
                        feed_list.setLayoutManager(linearLayoutManager);
                        feed_list.setAdapter(feedListAdapter);
                        // Read after setAdapter so the layout manager reports the adapter's full
                        // item count.
                        totalItemCount = linearLayoutManager.getItemCount();
                    }
                    progressDialog.DialogHide();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the list, adapter and layout manager stay unset and
                    // totalItemCount stays 0, so scroll paging never starts.
                    progressDialog.DialogHide();
                    CommonService commonService = new CommonService();
                    commonService.isNetworkAvailable(getApplicationContext());
                }
            };
            String url = "https://app.schoolfeed.example/index.php/feedApi/feed/schoolId/" + schoolId + "/offset/0/userType/" + userType;
            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(callBack);
            parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
        } catch (Exception e) {
            Log.e("Exception", "feed", e);
        }
    }

    private FrameLayout diaryMenu, homeMenu, notificationMenu, homeworkMenu, messageMenu;

    Intent myIntent;

    /**
     * Sets up five bottom menu buttons that each open a main activity chosen by the stored user
     * type: "Guardian", "CorporateManager", or the employee screen for any other value, including
     * an empty one. Each passes a "fragmentName" extra telling that activity which screen to show.
     * The role is read once here, so later changes to the preference do not affect these
     * listeners.
     */
    private void setClickListners() {
        SharedPreferences userPrefernece = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        final String userRole = userPrefernece.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        /** click listener to see daily diary details */
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // These flags start the target in a new task and clear the existing one, so this
                // activity is removed from the back stack.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                // Passing 0 for both animations switches off the transition between the screens.
                overridePendingTransition(0, 0);
            }
        });

        /** click listener to see home details */
        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });

        /** click listener to see Notification details */
        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Unlike the other buttons, only FLAG_ACTIVITY_CLEAR_TOP is set, so the current
                // task is not cleared and this activity is not removed with it.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Keeps the inflated menu both in the static field and in createdMenu, so onDestroy can tell
     * whether the static reference still belongs to this instance.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        actionBarMenu = menu;
        createdMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);
        MenuItem item = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
        Spinner studentsSwitchSpinner = (Spinner) MenuItemCompat.getActionView(item);
        return true;
    }

    private Menu createdMenu;

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the static menu since this one created it; only this
        // instance's own menu is cleared, so a newer instance keeps its reference.
        if (actionBarMenu == createdMenu) {
            actionBarMenu = null;
        }
        createdMenu = null;
        super.onDestroy();
    }

    static final int MIN_DISTANCE = 150;
    float x1, x2;
    float y1, y2;
    GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    /**
     * Treats a fling as a right swipe when vertical travel is at most 200 pixels, horizontal
     * travel from left to right exceeds 50 and horizontal speed exceeds 200. For example, from
     * (100, 300) to (180, 350) at 400 pixels per second moves 50 vertically and 80 horizontally,
     * so it counts. Returning false in every case leaves the event unconsumed.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MAX_OFF_PATH = 200;

        private static final int SWIPE_MIN_DISTANCE = 50;

        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Any exception raised while reading the two events is logged, and the fling is then
            // ignored.
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                // left to right swipe
                if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onRightSwipe();
                }
            } catch (Exception e) {
                Log.e("Home", "Error on gestures");
            }
            return false;
        }
    }

    /**
     * Always opens the employee main screen, whatever the stored user type.
     */
    private void onRightSwipe() {
        startActivity(new Intent(getApplicationContext(), EmployeeMainActivity.class));
    }

    boolean doubleBackToExitPressedOnce = false;

    /**
     * When the screen was opened from the main activity, a first press shows a toast and arms a
     * 3-second window; a second press within it finishes the activity and, one second later, ends
     * the process with System.exit(0). Otherwise the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (from.equalsIgnoreCase("mainActivity")) {
            if (doubleBackToExitPressedOnce) {
                this.finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 1000);
            } else {
                Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
                doubleBackToExitPressedOnce = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 3000);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every menu item, the home/up button included, is handled as a back press before the default
     * handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
