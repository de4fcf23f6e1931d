/*
 * Shows the class tests either for one student or for a teacher's chosen class, and lets a teacher
 * create, open and delete them. In onCreate a stored user type picks the branch: a guardian gets a
 * plain list keyed by the stored student id, while other users get a horizontal strip of classes
 * from the saved login response plus a floating menu. displayClassTestList fetches the list and
 * fills the nested adapter, whose rows lead to mark entry, online-test web views or a delete
 * request. classId, className and classsubject hold the current class; each class tap changes
 * them, and creating, reloading and navigating all read them. Back, the home arrow and the bottom
 * tiles restart a role-specific home activity in a new task.
 */
package com.pelroria.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Subject;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.pelroria.util.adapters.SubjectSuggestionAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import org.json.JSONObject;

public class ClassTestListing extends AppCompatActivity{

    private FrameLayout diaryMenu;
    private FrameLayout homeMenu;
    private FrameLayout messageMenu;
    private FrameLayout notificationMenu;
    private FloatingActionsMenu fab;
    private FrameLayout homeworkMenu;
    private SharedPreferences userPreferences;
    private Bundle bundle;
    /**
     * Role id read from preferences; it is sent in the subject request, and the adapter reads the
     * same key again to decide who may delete a row.
     */
    int userRoleId;
    ClassSubject classsubject;
    /**
     * Zero means no class is chosen yet; onCreate replaces it with the first class, and each tap
     * on the strip overwrites it, so every later request and every extra uses whichever class was
     * tapped last.
     */
    int classId=0;
    String className;
    private int studentId;
    /**
     * Replaced on every successful load; the adapter keeps the same list object, so a deletion
     * inside the adapter also changes this list.
     */
    ArrayList<EvaluationActivitySubject> classTestList;
    String userRole;
    RecyclerViewDataAdapter adapter;
    /**
     * Sent with the mark-entry request and matched in onActivityResult to trigger a reload.
     */
    private static final int REQUEST_CODE = 1  ;
    ClassTestListingAdapter classTestListingAdapter;
    /**
     * Held as a field so the calendar popup can write the chosen date into it; it always points at
     * the date view of the most recently opened create dialog.
     */
    private TextView classTestDate;
    /**
     * Set only when a suggestion is picked and cleared by any text change, so at save time it
     * decides whether a subject id or a free-typed name is sent.
     */
    String selectedSubjectId=null;
    private FirebaseAnalytics firebaseAnalytics;
    SubjectSuggestionAdapter adapterSuggession;
    ArrayList<Subject> subjectList;
    /**
     * Initial selection shown by the calendar popup; createClassTest resets it to now, and the
     * calendar's done button replaces it with the picked day.
     */
    Date DatetoDisplay;
    /**
     * Toggle for the subject field's dropdown: false means the next tap opens it, true means the
     * next tap closes it.
     */
    Boolean isClicked;
    private  Button infoButton;
    private SharedPreferences helperScreenPrefrence;
    private MenuItem mitem;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Used only to tell a single tap from other gestures on the class strip.
     */
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_test_listing);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle = new Bundle();

        // The tile listeners are set up before userRole is read below; this is fine because they
        // read userRole only when tapped, after onCreate has finished.
        setClickListners();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Class Test");
        getSupportActionBar().setLogo(getResources().getDrawable(R.mipmap.back_arrow));

        final RecyclerView classList = (RecyclerView) findViewById(R.id.recycler_view_list);
        fab = (FloatingActionsMenu) findViewById(R.id.fab);
        //blink button
        Animation pulseAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        pulseAnimation.setDuration(1000); // duration - one second
        pulseAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        pulseAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        fab.startAnimation(pulseAnimation);
        // Both callbacks clear the animation, so the blinking stops for good after the first open
        // or close and is never started again.
        fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // stop blinking once the menu has been used
                fab.clearAnimation();
            }

            @Override
            public void onMenuCollapsed() {
                fab.clearAnimation();
            }
        });

        // One progress dialog is created here and shared by every request in this screen,
        // including those made by the nested adapter.
        parentEyeProgressDialog=new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);

        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

        // userRole and userType come from the same preference key; userRole picks the home
        // activity for navigation, while userType picks the guardian branch and is read again by
        // the adapter and the options menu.
        userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        // Guardians see neither the class strip nor the floating menu, and their list is keyed by
        // the stored student id, which is 0 when none was saved.
        if(userType.equals(ParentEyeConstant.GUARDIAN))
        {
            classList.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            studentId = userPreferences.getInt("selected_student_id_1", 0);
            displayClassTestList(studentId,true);
        }
        else {
            // Non-guardians get their classes from the login response saved in preferences, in the
            // order the parser returns them.
            JSONUtil util = new JSONUtil();
            String loginResponse = userPreferences.getString("loginResponse", "");
            final ArrayList<ClassSubject> classSubjectList = util.getClassSubjectListFromLoginResponse(loginResponse);

            // With exactly one class the strip is hidden, but the block below still selects that
            // class and loads its tests.
            if(classSubjectList.size()==1){
                classList.setVisibility(View.GONE);
            }

            // classId starts at 0, so the first class in the login response is selected on entry.
            // With an empty class list nothing is selected and no tests are loaded.
            if (classId == 0 && !classSubjectList.isEmpty()) {
                classId = classSubjectList.get(0).getClassId();
                className=classSubjectList.get(0).getClassName();
                classsubject=classSubjectList.get(0);
                adapter = new RecyclerViewDataAdapter(classSubjectList);
                adapter.setClassIdAsSelected(classId);
                classList.setHasFixedSize(true);
                classList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                classList.setAdapter(adapter);
                // onSingleTapUp returning true makes onTouchEvent report true only at the end of a
                // tap, so drags and flings on the strip pass through and still scroll it.
                mGestureDetector = new GestureDetector(this.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
                displayClassTestList(classId, false);

                classList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                    @Override
                    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                    }

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                        // The touched row is looked up under the event's coordinates; touches on
                        // the empty part of the strip have no child and are ignored.
                        View childView = classList.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        if (childView != null && mGestureDetector.onTouchEvent(motionEvent)) {
                            try {
                                firebaseAnalytics.logEvent("T_classSelect_classTestListPage", bundle);
                                // The adapter is built from classSubjectList, so the child's
                                // adapter position is also its index in that list.
                                classId = classSubjectList.get(classList.getChildPosition(childView)).getClassId();
                                className=classSubjectList.get(classList.getChildPosition(childView)).getClassName();
                                classsubject = classSubjectList.get(classList.getChildPosition(childView));
                                adapter.setClassIdAsSelected(classId);
                                // Redraws the strip so the highlight moves to the tapped class.
                                adapter.notifyDataSetChanged();
                                // A reply still pending for the previous class is dropped by the
                                // class check in displayClassTestList, so only the tapped class's
                                // tests are shown.
                                displayClassTestList(classId, false);


                                // Returning true intercepts the tap, so the row view itself does
                                // not receive it.
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrash.log("T_ExcelptionOnClassListOnClassListing_"+ e.getMessage());
                                Log.i("Log", e.getMessage());
                            }
                        }
                        return false;
                    }
                });
            }
            try {
                // The floating buttons are added only in the non-guardian branch; an exception
                // while building them is printed and does not stop the activity.
                setFLoatingButtonsToMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one mini button per label and adds it to the floating menu; each label must match a
     * case in setIconAndClickToFabButton to get an icon and a click action.
     */
    private void setFLoatingButtonsToMenu() {
        List<String> menu = Arrays.asList("Class Test", "Google Form");
    for (int i = 0; i < menu.size(); i++) {
        final FloatingActionButton floatingActionButton = new FloatingActionButton(getApplicationContext());
        floatingActionButton.setColorNormal(getResources().getColor(R.color.colorPrimary));
        floatingActionButton.setTitle("" + menu.get(i));
        floatingActionButton.setSize((FloatingActionButton.SIZE_MINI));
        setIconAndClickToFabButton(floatingActionButton,menu.get(i));
        fab.addButton(floatingActionButton);
    }
}

    public void setIconAndClickToFabButton(FloatingActionButton floatingActionButton, String menu){

        // A label with no matching case leaves its button without an icon or click handler.
        switch (menu){
            case "Class Test":
                // This event is logged when the button is tapped; the same holds for the Google
                // Form event.
                floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.book));
                floatingActionButton.setColorPressed(getResources().getColor(R.color.greenBtnBgMain));
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        firebaseAnalytics.logEvent("T_create_class_testBtnClick",bundle);
                        createClassTest();
                        // Closes the menu once an action is chosen.
                        fab.collapse();
                    }
                });
                break;

            case "Google Form":
                floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.phone));
                floatingActionButton.setColorPressed(getResources().getColor(R.color.greenBtnBgMain));
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        firebaseAnalytics.logEvent("T_create_GoogleFormBtnClick",bundle);
                        // The form web view gets the forms base address plus the current class id
                        // and name, which are 0 and null when no class is selected.
                        Intent onlineTest = new Intent(getApplicationContext(),OnlineTestWebView.class);
                        onlineTest.putExtra("formUrl","https://docs.google.com/forms/");
                        onlineTest.putExtra("classId",classId);
                        onlineTest.putExtra("className",className);
                        startActivity(onlineTest);
                        fab.collapse();
                    }
                });
                break;

        }
    }

    /**
     * Builds the "How to use" help dialog from the promotion_helper_popup layout and shows it near
     * the top right corner; any exception is printed and the dialog is skipped.
     */
    private void showHelperPopUp() {
        try {
            final AlertDialog.Builder promoPopUp = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            final View dialogInfo = inflater.inflate(R.layout.promotion_helper_popup, null);
            final Button cancelButton;

            final TextView headingText;
            final TextView contentText;
            final TextView messageoptional;
            promoPopUp.setView(dialogInfo);

            cancelButton = (Button) dialogInfo.findViewById(R.id.got_it_button);
            headingText = (TextView) dialogInfo.findViewById(R.id.heading_for_info);
            contentText = (TextView) dialogInfo.findViewById(R.id.contents_for_info);


            // The body text is given wrap-width, full-height layout params with a larger bottom
            // margin before its text is set.
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            textParam.setMargins(5, 5, 5, 10);
            contentText.setLayoutParams(textParam);
            contentText.setTextSize(16);
            headingText.setText("How to use ?");
            contentText.setText(getResources().getString(R.string.steps_for_class_list_alert));
            messageoptional = (TextView) dialogInfo.findViewById(R.id.message_warning);
            // The optional warning line in this shared layout is not used here, so it is hidden.
            messageoptional.setVisibility(View.GONE);


            final AlertDialog dialogAlertBox = promoPopUp.create();


            Window window = dialogAlertBox.getWindow();
            // The feature is requested before show(), while the dialog's content view has not yet
            // been installed.
            dialogAlertBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wlp = window.getAttributes();


            // With right gravity, x is measured from the right edge, so the dialog sits 100 pixels
            // in from the right and 100 down from the top.
            wlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wlp.x = 100;
            wlp.y = 100;
            window.getAttributes().windowAnimations = R.style.Animation;
            dialogAlertBox.show();

            // The dismiss handler is attached after show(); the dialog stays open until this
            // button is tapped.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAlertBox.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow follows the same route as the back key; false is returned
        // after goBack has already started the home activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always restarts a home activity in a fresh
        // task instead of returning to the previous screen.
        goBack();
    }

    private void goBack() {
        Intent mainActivityPage;
        // "Employee" goes to the employee home and "CorporateManager" to its own home, as the
        // bottom menu tiles do. Every other role lands on the guardian home.
        if (userRole.equals("Employee")) {
            mainActivityPage = new Intent(ClassTestListing.this, EmployeeMainActivity.class);

        } else if (userRole.equals("CorporateManager")) {
            mainActivityPage = new Intent(ClassTestListing.this, CorporateManagerMainActivity.class);

        } else {
            mainActivityPage = new Intent(ClassTestListing.this, GuardianMainActivity.class);

        }
        // HOME_FRAGMENT asks the home activity for its home tab, and the NEW_TASK with CLEAR_TASK
        // flags drop this activity and everything beneath it.
        mainActivityPage.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
        mainActivityPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityPage);
    }

    /**
     * Loads the class tests and rebuilds the list; id is a student id when isGuardian is true and
     * a class id otherwise.
     */
    private void displayClassTestList(int id, boolean isGuardian) {
        // Both callbacks hide this dialog again, except for a reply to a class no longer selected.
        parentEyeProgressDialog.DialogShow();
        // The views are looked up on each call, so the callbacks below always update the views
        // currently in the layout.
        final RecyclerView classTestRecyclerView = (RecyclerView)findViewById(R.id.class_test_listing);
        final TextView errorMsg = (TextView)findViewById(R.id.class_test_error_msg);
        ParentEyeDataInterface classTestListener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // id is captured for this request; if the user has tapped another class since,
                // classId differs and the reply is ignored, which also leaves the progress dialog
                // to the newer request.
                if (!isGuardian && id != classId) {
                    return;
                }
                try {
                    JSONUtil util = new JSONUtil();
                    // A new list replaces the old one on every reply, and the new adapter below
                    // takes this same object.
                    classTestList = new ArrayList<EvaluationActivitySubject>();
                    classTestList = util.getClassTestList(response);
                    // An empty result swaps the list for the error message, and a non-empty one
                    // swaps them back, so a previous empty state does not linger.
                    if(classTestList.size()==0){
                        errorMsg.setVisibility(View.VISIBLE);
                        classTestRecyclerView.setVisibility(View.GONE);
                    }else {
                        errorMsg.setVisibility(View.GONE);
                        classTestRecyclerView.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter is made on each load, passing isGuardian so rows show marks
                    // only in the guardian view.
                    classTestListingAdapter = new ClassTestListingAdapter(getApplicationContext(),classTestList,isGuardian);
                    classTestRecyclerView.setAdapter(classTestListingAdapter);
                    classTestRecyclerView.setNestedScrollingEnabled(false);
                    classTestRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    parentEyeProgressDialog.DialogHide();
                } catch (Exception e) {
                    // A parse failure hides the progress dialog and shows the error message in
                    // place of the list.
                    parentEyeProgressDialog.DialogHide();
                    e.printStackTrace();
                    errorMsg.setVisibility(View.VISIBLE);
                    classTestRecyclerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
               // The same stale-class guard as in onResponse applies to errors.
               if (!isGuardian && id != classId) {
                   return;
               }
               CommonService comService =new CommonService() ;
               comService.isNetworkAvailable(getApplicationContext());
                parentEyeProgressDialog.DialogHide();
                errorMsg.setVisibility(View.VISIBLE);
                classTestRecyclerView.setVisibility(View.GONE);
            }
        };
        String requestUrl ;
        // Guardians query by student id and everyone else by class id, both on the class-test
        // listing endpoint.
        if(isGuardian)
            requestUrl = "https://app.school-portal.example/index.php/schoolApi/classTestListing/studentId/"+id;
        else
            requestUrl = "https://app.school-portal.example/index.php/schoolApi/classTestListing/schoolClassId/"+id;
            new ParentEyeDataProvider(classTestListener).doGetRequest(getApplicationContext(),requestUrl);
        Log.i("reuestUrlrmployree",requestUrl);
        }


    /**
     * Opens mark entry for one class test with the current class id and name; returning from it
     * with REQUEST_CODE reloads the list.
     */
    public void navigateToMarkEntry(EvaluationActivitySubject classTest){
        Intent intent = new Intent(ClassTestListing.this,MarkEntryActivity.class);
        intent.putExtra("classTest",classTest);
        intent.putExtra("schoolClassId",classId);
        intent.putExtra("schoolClassName",className);
        startActivityForResult(intent,REQUEST_CODE);

    }

    /**
     * Shared by onCreate, the adapter and the options menu; each of them reloads it from
     * preferences before use.
     */
    private String userType;

    /**
     * Wires the bottom tiles; each restarts the home activity for the current role in a new task
     * and asks it for one tab through the fragmentName extra.
     */
    private void setClickListners() {
        TextView classTestSelected =(TextView)findViewById(R.id.textItem2);
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        final String employeeType= userPreferences.getString("employeeType", "");

        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);

        // Supporting staff get no listener on the diary tile, so tapping it does nothing.
        if(!employeeType.equals("SupportingStaff")){
            diaryMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainActivityPage;
                    // A "CorporateManager" goes to its own home and every role other than
                    // "Employee" falls through to the guardian home.
                    if(userRole.equals("Employee") && !employeeType.equals("SupportingStaff")) {
                        mainActivityPage = new Intent(ClassTestListing.this,EmployeeMainActivity.class);
                    }else if(userRole.equals("CorporateManager")){
                        mainActivityPage = new Intent(ClassTestListing.this,CorporateManagerMainActivity.class);
                    }
                    else {
                        mainActivityPage = new Intent(ClassTestListing.this,GuardianMainActivity.class);
                    }
                    mainActivityPage.putExtra("fragmentName",ParentEyeConstant.DIARY_FRAGMENT);
                    mainActivityPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainActivityPage);
                    overridePendingTransition(0,0);
                }
            });
        }

        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        // Unlike the other tiles, the home tile sends no fragmentName extra.
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivityPage;
                if(userRole.equals("Employee")) {
                    mainActivityPage = new Intent(ClassTestListing.this,EmployeeMainActivity.class);
                }else if(userRole.equals("CorporateManager")) {
                    mainActivityPage = new Intent(ClassTestListing.this,CorporateManagerMainActivity.class);
                }
                else {
                    mainActivityPage = new Intent(ClassTestListing.this,GuardianMainActivity.class);
                }
                mainActivityPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivityPage);
                overridePendingTransition(0,0);
            }

        });

        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivityPage;
                if(userRole.equals("Employee")) {
                    mainActivityPage = new Intent(ClassTestListing.this,EmployeeMainActivity.class);
                }else if(userRole.equals("CorporateManager")) {
                    mainActivityPage = new Intent(ClassTestListing.this,CorporateManagerMainActivity.class);
                }
                else {
                    mainActivityPage = new Intent(ClassTestListing.this,GuardianMainActivity.class);
                }
                // Apart from the tab constant, this tile sends the same intent as the message and
                // homework tiles.
                mainActivityPage.putExtra("fragmentName",ParentEyeConstant.NOTIFICATION_FRAGMENT);
                mainActivityPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivityPage);
                overridePendingTransition(0,0);
            }
        });

        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivityPage;
                if(userRole.equals("Employee")) {
                    mainActivityPage = new Intent(ClassTestListing.this,EmployeeMainActivity.class);
                }else if(userRole.equals("CorporateManager")) {
                    mainActivityPage = new Intent(ClassTestListing.this,CorporateManagerMainActivity.class);
                }
                else {
                    mainActivityPage = new Intent(ClassTestListing.this,GuardianMainActivity.class);
                }
                mainActivityPage.putExtra("fragmentName",ParentEyeConstant.MESSAGE_FRAGMENT);
                mainActivityPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivityPage);
                overridePendingTransition(0,0);
            }
        });


        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        // Like the diary tile, the homework tile gets no listener for supporting staff.
        if(!employeeType.equals("SupportingStaff")){
            homeworkMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainActivityPage;
                    if(userRole.equals("Employee")) {
                        mainActivityPage = new Intent(ClassTestListing.this,EmployeeMainActivity.class);
                    }else if(userRole.equals("CorporateManager")) {
                        mainActivityPage = new Intent(ClassTestListing.this,CorporateManagerMainActivity.class);
                    }
                    else {
                        mainActivityPage = new Intent(ClassTestListing.this,GuardianMainActivity.class);
                    }
                    mainActivityPage.putExtra("fragmentName",ParentEyeConstant.HOMEWORK_FRAGMENT);
                    mainActivityPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainActivityPage);
                    overridePendingTransition(0,0);
                }
            });
        }
    }

    /**
     * Opens the create-class-test dialog, loads the subjects of the current class into the
     * suggestion field, and on save posts the new test and reloads the list.
     */
    private void createClassTest() {
        final Dialog popupView = new Dialog(this);
        popupView.setContentView(R.layout.add_new_class_test);
        // Each dialog starts with today as the calendar's initial date and the dropdown toggle
        // closed.
        DatetoDisplay = new Date();
        isClicked = false;
        popupView.setCanceledOnTouchOutside(false);
        Window window = popupView.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // The blur flag is cleared and the dialog is stretched to full width before it is shown.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        popupView.show();
        // The progress dialog stays up until the subject request below answers, either way.
        parentEyeProgressDialog.DialogShow();
        TextView title =(TextView)popupView.findViewById(R.id.create_class_test_title);
        // className is null when no class was selected, which shows here as "Class Test null".
        title.setText("Class Test "+className);
        LinearLayout addDate = (LinearLayout)popupView.findViewById(R.id.add_new_date_btn);
        final AutoCompleteTextView suggession = (AutoCompleteTextView)popupView.findViewById(R.id.subject_auto_suggession_class_test);
        suggession.setThreshold(0);
        final EditText maxMark = (EditText)popupView.findViewById(R.id.class_test_max_mark);
        classTestDate =(TextView)popupView.findViewById(R.id.class_test_date_text_view);
        final TextView topics = (TextView)popupView.findViewById(R.id.class_test_topics);
        Button saveClassTest = (Button)popupView.findViewById(R.id.save_class_test);
        Button cancelClassTest = (Button)popupView.findViewById(R.id.cancel_class_test);


        // This listener is replaced by the one set at the end of this method, since a view keeps
        // only one click listener.
        suggession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggession.showDropDown();
            }
        });
        suggession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the id of the picked suggestion; it is sent instead of the typed text
                // unless the text is edited afterwards.
                selectedSubjectId = String.valueOf(adapterSuggession.getItem(position).getId());
            }
        } );

        suggession.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the picked subject, so text typed after a pick is saved as a free
                // name.
                selectedSubjectId = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedSubjectId = null;

            }
        });

        // Fills the suggestion field from the subjects returned for this role and class; an error
        // only hides the progress dialog, leaving the field without suggestions.
        ParentEyeDataInterface catSubjectsSerialNo = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                JSONUtil util = new JSONUtil();
                subjectList = util.getSubjectsListFromJson(getApplicationContext(), response);
                adapterSuggession = new SubjectSuggestionAdapter(getApplicationContext(),subjectList);
                suggession.setAdapter(adapterSuggession);
                ArrayList<String> stringArrayList = new ArrayList<String>();
                for (int i = 0; i < subjectList.size(); i++) {
                    stringArrayList.add(subjectList.get(i).getSubjectName());
                    Log.i("subjectname",subjectList.get(i).getSubjectName());
                }
                ArrayAdapter<String> subjectAdapterSchoolEndExam = new ArrayAdapter<String>(ClassTestListing.this, R.layout.subject_spinner_dropdown, stringArrayList);
                subjectAdapterSchoolEndExam.setDropDownViewResource(R.layout.subject_spinner_text);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                error.printStackTrace();
                CommonService serviceCheck = new CommonService();
                serviceCheck.isNetworkAvailable(getApplicationContext());
            }
        };
        // The request uses the role id and the class that was current when the dialog opened.
        String requestUrl = "https://app.school-portal.example/index.php/schoolApi/subjects/userRoleId/" + userRoleId + "/schoolClassId/" + classId ;
        Log.i("url",requestUrl);
        new ParentEyeDataProvider(catSubjectsSerialNo).doGetRequest(getApplicationContext(), requestUrl);

        addDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears a previous "provide a date" error before the calendar opens.
                classTestDate.setError(null);
                calendarShowPopup(ClassTestListing.this);
            }
        });


        // Checks subject, maximum mark, date and topics in that order and flags only the first
        // empty field; the request is sent only when all four are filled.
        saveClassTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(null==suggession.getText()||suggession.getText().toString().trim().equals("") ){

                    suggession.setError("Please select a subject or enter a title for class test.");
                    suggession.requestFocus();

                }
                else if(null==maxMark.getText()||maxMark.getText().toString().trim().equals("")){
                    maxMark.setError("Please provide a maximum mark");
                }

                else if(null == classTestDate.getText() ||classTestDate.getText().toString().trim().equals("")){
                    classTestDate.setError("Please provide a class test date.");

                }

                else if(null==topics.getText()||topics.getText().toString().trim().equals("")){
                    topics.setError("Please enter some topics for class test.");
                    topics.requestFocus();
                }

                else {
                    firebaseAnalytics.logEvent("T_classtestList_saveClassTest",bundle);
                    SharedPreferences userPreferences = getApplicationContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    // The creator id is the current role id from the same preference file used in
                    // onCreate.
                    int addedById = getApplicationContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getInt("current_userrole_id_1", 0);
                try
                {
                    parentEyeProgressDialog.DialogShow();
                    ParentEyeDataInterface saveResponseHandler = new ParentEyeDataInterface() {
                        @Override
                        public void onResponse(String response) {
                            parentEyeProgressDialog.DialogHide();
                            try
                            {
                                // The list is reloaded for the class current at reply time before
                                // the dialog closes; on a request error the dialog stays open so
                                // the user can retry.
                                displayClassTestList(classId, false);
                                popupView.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            parentEyeProgressDialog.DialogHide();
                            CommonService comService =new CommonService() ;
                            comService.isNetworkAvailable(getApplicationContext());

                        }
                    };
                    String subject = null;
                    if(selectedSubjectId == null){
                        subject = suggession.getText().toString() +"";
                    }else {
                        subject = suggession.getText().toString() + " Class Test";
                    }
                    Map<String, String> params = new HashMap<String, String>();

                    // A picked subject is sent by id and free text by name; the server receives
                    // exactly one of the two.
                    if(selectedSubjectId != null){
                        params.put("EvaluationActivitySubject[subjectId]" , selectedSubjectId);
                    }
                    else {
                        params.put("EvaluationActivitySubject[name]" , suggession.getText().toString());
                    }

                    params.put("EvaluationActivitySubject[addedById]", addedById + "");
                    // The date is sent as shown in the field, in the day-month-year form written
                    // by the calendar popup.
                    params.put("EvaluationActivitySubject[date]" ,  classTestDate.getText().toString());
                    // classId is read at save time, so it is the class current when Save is
                    // tapped.
                    params.put("EvaluationActivitySubject[schoolClassId]",String.valueOf(classId));
                    // Marks the new evaluation activity as a class test.
                    params.put("EvaluationActivitySubject[forClassTest]","1");
                    params.put("EvaluationActivitySubject[topic]" , topics.getText().toString());
                    if(maxMark.getText()!= null || maxMark.getText().toString()!=""){
                        params.put("EvaluationActivitySubject[maxMark]" , maxMark.getText().toString());
                    }

                    String requestUrl = "https://app.school-portal.example/index.php/schoolApi/evaluationActivitySubject";
                    // POSTs the form fields to the evaluation-activity endpoint; any exception
                    // while building the request is only printed.
                    new ParentEyeDataProvider(saveResponseHandler).doPostRequest(getApplicationContext(), requestUrl, params);

                }catch(Exception e){
                    e.printStackTrace();

                    }
                }
            }
        });

        cancelClassTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores full opacity on the listing content before closing the dialog.
                findViewById(R.id.content_class_test_listing).setAlpha(1);
                popupView.dismiss();
            }
        });
        // Each tap toggles the dropdown: the first hides the keyboard and opens the list, the
        // second closes it.
        suggession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClicked) {
                    // Hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(suggession.getWindowToken(), 0);

                    suggession.showDropDown();
                    suggession.setThreshold(0);
                    isClicked = true;
                } else {
                    suggession.dismissDropDown();
                    // A threshold of 1000 characters keeps typing from reopening the dropdown
                    // until the next tap sets it back to 0.
                    suggession.setThreshold(1000);
                    isClicked = false;
                }
            }
        });
    }

    /**
     * Shows a single-date calendar popup and, on Done, writes the chosen day into classTestDate
     * and remembers it in DatetoDisplay.
     */
    private void calendarShowPopup(final Activity context) {

        final Dialog calPopup = new Dialog(this);
        calPopup.setContentView(R.layout.calender_popup);
        Window window = calPopup.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp);
        LinearLayout layout = (LinearLayout) calPopup.findViewById(R.id.calendar_popup_layout);
        // View.setBackground exists only from API 16, so older devices keep the layout's
        // background.
        if (Build.VERSION.SDK_INT >= 16) {
            layout.setBackground(null);
        }

        calPopup.show();
        Display display =context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT > 13) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            height = display.getHeight();
        }
        final ParentEyeCalendarView calendar = (ParentEyeCalendarView) calPopup.findViewById(R.id.calendar_view);
        // weekAgo is moved back two months and nextYear forward twelve, so the selectable range
        // runs from two months ago to a year ahead.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.MONTH, -2);
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 12);
        calendar.setCustomDayView(new DefaultDayViewAdapter());
        Calendar lastMonth = Calendar.getInstance();

        // No cell decorators are used; days are drawn by the library's default day view.
        calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                // Tapping a day outside the range only shows a toast and keeps the previous
                // selection.
                Toast.makeText(context, "You have selected an invalid date", Toast.LENGTH_SHORT).show();
            }
        });

        // The calendar opens on DatetoDisplay, which is today or the day picked earlier in the
        // same create dialog.
        calendar.initializeWithSingleDate(weekAgo.getTime(), nextYear.getTime(),DatetoDisplay);
        Button buttonOk = (Button) calPopup.findViewById(R.id.done_button);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected Date is turned into its toString text and parsed back with an
                // English pattern of that layout, then formatted as two-digit day, short month
                // name and two-digit year joined by hyphens.
                SimpleDateFormat sfd = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-LLL-yy",Locale.ENGLISH);
                String currentSelectedDate = null;
                try {
                    Date currentDate = sfd.parse(calendar.getSelectedDate().toString());
                    currentSelectedDate = outputFormat.format(currentDate);
                    DatetoDisplay= currentDate;
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Writes into the date view of the most recently opened create dialog.
                classTestDate.setText(currentSelectedDate);

                calPopup.dismiss();

            }
        });
    }

    /**************************** Nested class ClassTestListingAdapter *********************************************************/

    private class ClassTestListingAdapter extends RecyclerView.Adapter<ClassTestListingAdapter.SimpleViewHolder> {

        /**
         * Caches the row's views; the delete layout and button are toggled and wired for each
         * bound class test.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout linearLayout;
            public final TextView dateView;
            public final TextView monthYearView;
            public final TextView topicView;
            public final TextView titleView;
            public final TextView statusView;
            private final TextView studentsMark;
            private final TextView addedBy;
            private final RelativeLayout classTestDeleteLayout;
            private final ImageView classTestDeleteBtn;

            public SimpleViewHolder(View itemView) {
                super(itemView);
                linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_for_class_test_list_item);
                dateView = (TextView) itemView.findViewById(R.id.class_test_list_item_date);
                monthYearView = (TextView) itemView.findViewById(R.id.class_test_list_item_month_year);
                statusView = (TextView) itemView.findViewById(R.id.class_test_list_item_status);
                titleView = (TextView) itemView.findViewById(R.id.class_test_list_item_name);
                topicView = (TextView) itemView.findViewById(R.id.class_test_list_item_title);
                studentsMark = (TextView) itemView.findViewById(R.id.student_mark_for_class_test);
                addedBy =(TextView) itemView.findViewById(R.id.class_test_added_by_name);
                classTestDeleteLayout =(RelativeLayout)itemView.findViewById(R.id.classTest_dlt_layout);
                classTestDeleteBtn =(ImageView) itemView.findViewById(R.id.classTest_dlt_btn);


            }
        }

        /**
         * The third argument is the guardian flag; it decides whether marks are shown in each row.
         */
        public ClassTestListingAdapter(Context context,ArrayList<EvaluationActivitySubject> classTestList, boolean userType) {
            this.context = context;
            this.classTestList = classTestList;
            this.guardianView = userType;
        }

        private final Context context;
        private ArrayList<EvaluationActivitySubject> classTestList;
        private boolean guardianView = false;

        /**
         * Returns the class test at a list position.
         */
        public EvaluationActivitySubject getItem(int position) {

            return classTestList.get(position);

        }
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.class_test_list_item, parent, false);
            return new SimpleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when no list was given instead of failing.
            if(classTestList!=null)
            return classTestList.size();
            else return 0;
        }

        /**
         * Fills one row: date parts, topic or online-test link, name, mark, author and status,
         * plus the click, link and delete handlers allowed for the current user.
         */
        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            final  EvaluationActivitySubject evaluationActivitySubject = classTestList.get(position);
            String date = evaluationActivitySubject.getDate() ;
            Date d = null;
            // Dates are expected as year-month-day; a value that fails to parse is logged and d
            // stays null for the two format calls below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {

                d = sdf.parse(date);

            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
            holder.dateView.setText(android.text.format.DateFormat.format("dd", d));
            holder.monthYearView.setText(android.text.format.DateFormat.format("MMM-yyyy", d));
            // For an "Online Test" the topic holds a web address, so it is wrapped in an anchor
            // whose span is swapped for one that opens the in-app web view.
            if(evaluationActivitySubject.getExamType()!=null&&evaluationActivitySubject.getExamType().equals("Online Test"))
            {
                CharSequence text = Html.fromHtml("<a href=\"" + evaluationActivitySubject.getTopic()+"\">Click here to open the link</a> ");
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                URLSpan[] urls = ssb.getSpans(0, text.length(), URLSpan.class);
                for(URLSpan span : urls) {
                    makeLinkClickable(ssb, span);
                }
                holder.topicView.setText(ssb);
                holder.topicView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else
            holder.topicView.setText("Topic :" + evaluationActivitySubject.getTopic());
            holder.titleView.setText(evaluationActivitySubject.getName());
            // In the guardian view a non-empty mark is shown as obtained over maximum, such as
            // "Mark obtained: 7/10", and an empty mark shows "No Mark entered"; other users do not
            // see the mark line.
            if(guardianView){
                if(!evaluationActivitySubject.getStudentMark().equalsIgnoreCase(""))
                    holder.studentsMark.setText("Mark obtained: "+evaluationActivitySubject.getStudentMark()+ "/"+evaluationActivitySubject.getMaxMark());
                else
                    holder.studentsMark.setText("No Mark entered ");
            }else {
                holder.studentsMark.setVisibility(View.GONE);
            }

            holder.addedBy.setText(evaluationActivitySubject.getAddedByName());
            // "upcoming" is green, "today" blue and any other status the primary color; the
            // comparison ignores case.
            if (evaluationActivitySubject.getStatus().equalsIgnoreCase("upcoming")) {
                holder.statusView.setTextColor(context.getResources().getColor(R.color.greenText));
            } else if (evaluationActivitySubject.getStatus().equalsIgnoreCase("today")) {
                holder.statusView.setTextColor(context.getResources().getColor(R.color.blueText));
            } else {
                holder.statusView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            holder.statusView.setText(evaluationActivitySubject.getStatus());
            // The user type is read from preferences on every bind and written back into the
            // activity's shared field.
            userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
            // Only non-guardians get a row click that opens mark entry; guardians' rows have no
            // row click handler.
            if(!userType.equalsIgnoreCase(ParentEyeConstant.GUARDIAN))
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firebaseAnalytics.logEvent("T_classtestList_clickOnList",bundle);
                    navigateToMarkEntry(evaluationActivitySubject);
                }
            });

            int currentUserRoleId = userPreferences.getInt("current_userrole_id_1", 0);
            // The delete control is shown only to an "Employee" whose role id matches the test's
            // creator id, and hidden otherwise so recycled rows do not keep it.
            if(userType.equals("Employee") && evaluationActivitySubject.getAddedById()== currentUserRoleId)
               holder.classTestDeleteLayout.setVisibility(View.VISIBLE);
            else
                holder.classTestDeleteLayout.setVisibility(View.GONE);

            // Plain web addresses typed in a topic also become links.
            Linkify.addLinks(holder.topicView, Linkify.WEB_URLS);
            holder.topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firebaseAnalytics.logEvent("T_student_click_GoogleForm",bundle);
                    // Each URL span in the topic opens its own web-view activity carrying that
                    // address and the current class.
                    for ( final URLSpan span : holder.topicView.getUrls()) {
                        String responseUrl = span.getURL();
                        Intent onlineTest = new Intent(getApplicationContext(),OnlineTestWebView.class);
                        onlineTest.putExtra("responseUrl",responseUrl);
                        onlineTest.putExtra("classId",classId);
                        onlineTest.putExtra("className",className);
                        startActivity(onlineTest);
                    }}
            });

            holder.classTestDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion always goes through a yes/no confirmation first.
                    confirmPopup(evaluationActivitySubject.getId());
                }
            });
        }

        /**
         * Asks for confirmation in a small dialog; OK starts the delete request and closes the
         * dialog, Cancel only closes it.
         */
        private void confirmPopup(final int classTestId){
            final Dialog exitPopup = new Dialog(ClassTestListing.this);
            exitPopup.setContentView(R.layout.dialog_demo);
            exitPopup.setTitle(context.getResources().getString(R.string.app_name));
            exitPopup.show();

            Button confirmButton = (Button)exitPopup.findViewById(R.id.dialog_ok);
            TextView info = (TextView)exitPopup.findViewById(R.id.dialog_info);
            Button cancelButton = (Button)exitPopup.findViewById(R.id.dialog_cancel);
            info.setText(Html.fromHtml("Are you sure you want to delete?"));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteClassTest(classTestId);
                    exitPopup.dismiss();

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitPopup.dismiss();
                }
            });

        }

        /**
         * Sends a delete request for one class test and, on a reply with status "success", removes
         * that test from the shown list.
         */
        private void deleteClassTest(final int classTestId) {
            parentEyeProgressDialog.DialogShow();

            ParentEyeDataInterface responseListener = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    parentEyeProgressDialog.DialogHide();
                    try {
                        JSONObject jObj = new JSONObject(response);

                        // A "failure" reply shows the server's message for longer; a reply with
                        // any other status only hides the progress dialog.
                        if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("failure")) {
                            String message = jObj.getString("message");
                            Toast toast =Toast.makeText(context, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("success")){
                            // Removes the first row whose id matches; the list is shared with the
                            // activity, so its classTestList changes too.
                            for (int i = 0; i < classTestList.size(); i++) {
                                if (classTestId == (classTestList.get(i).getId())) {
                                    classTestList.remove(i);
                                    ClassTestListingAdapter.this.notifyDataSetChanged();
                                    break;
                                }
                            }
                            String message = jObj.getString("message");
                            Toast toast =Toast.makeText(context, message, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    } catch (Exception e) {
                        Log.e("Class Test Deletion", "exception", e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    parentEyeProgressDialog.DialogHide();
                    Toast.makeText(context, "Error while Deleting Class Test", Toast.LENGTH_SHORT).show();
                    // After the generic error toast, a second toast is shown when the device
                    // reports no connection.
                    boolean isInternet = new CommonService().isNetworkAvailableorNot(context);
                    if(!isInternet){
                        Toast toast =Toast.makeText(context, ""+context.getResources().getText(R.string.no_internet_connection), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }
            };
            // Deletion uses a separate API host and a REST-style path ending in the class test id.
            String requestUrl = "https://secure.school-portal.example/api/class_test/"  + classTestId;
            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(responseListener);
            parentEyeDataProvider.doDelete(context, requestUrl);
        }

        /**
         * Replaces a URLSpan with a ClickableSpan over the same range and flags, so tapping the
         * link opens the in-app web view rather than an outside app.
         */
        private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    String responseUrl = span.getURL();
                    Intent onlineTest = new Intent(getApplicationContext(),OnlineTestWebView.class);
                    onlineTest.putExtra("responseUrl",responseUrl);
                    onlineTest.putExtra("classId",classId);
                    onlineTest.putExtra("className",className);
                    startActivity(onlineTest);
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from mark entry reloads the current class's tests, whatever the result code.
        if (requestCode == REQUEST_CODE) {
            displayClassTestList(classId, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is also stored in a static field of GuardianMainActivity, and the item lookups
        // below go through that stored menu.
        GuardianMainActivity.actionBarMenu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, GuardianMainActivity.actionBarMenu);
        // The switch_guardian item's action view is reused as a help button; it starts hidden and
        // is shown only to non-guardians.
        mitem = GuardianMainActivity.actionBarMenu.findItem(R.id.switch_guardian);
        mitem.setVisible(false);
        infoButton = (Button) MenuItemCompat.getActionView(mitem);
        infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help));
        // The help button is set to 60 by 60 pixels, centered, with a 15-pixel left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
        params.setMargins(15, 0, 0, 0);
        params.gravity = Gravity.CENTER;
        infoButton.setLayoutParams(params);
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        if(!userType.equals(ParentEyeConstant.GUARDIAN)) {

            mitem.setVisible(true);
            try {
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                                        public void onClick(View v) {
                        firebaseAnalytics.logEvent("T_classtestList_infoBtnClik",bundle);
                        showHelperPopUp();

                                        }
                                    }
                );
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Sends a PUT that sets the evaluation activity's status to "Deactivated", then tells the
     * adapter that the given position was removed; on error it logs the message and shows a toast.
     */
    private void deleteExam(int examId,final int position) {
        HashMap<String, String> param=new HashMap<String, String>();
        param.put("EvaluationActivitySubject[status]","Deactivated");
        ParentEyeDataInterface subjectAddlistener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("response",response);
                    classTestListingAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("error",error.getMessage());
                Toast.makeText(ClassTestListing.this, "Sorry..Cannot infoButton this exam.", Toast.LENGTH_SHORT).show();
            }
        };

        String url ="https://app.school-portal.example/index.php/schoolApi/evaluationActivitySubject/"+examId;
        new ParentEyeDataProvider(subjectAddlistener).doPutRequest(this,url,param);
    }

}
