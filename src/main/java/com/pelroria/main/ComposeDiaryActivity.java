/*
 * Lets a school employee or corporate manager write a diary entry, choose recipient schools,
 * classes and students, set an optional submission date and attach images, documents, audio or
 * video, then queues the entry for sending. onCreate wires every view and reads the stored login
 * response and preferences. The school, class and student popups fill three token views, and the
 * Send handler turns these into comma-separated id lists, where an id of 0 stands for All.
 * Attachments upload as soon as they are picked, on threads or AsyncTasks, into two static lists
 * shown by two adapters, and static flags hold Send back while uploads run. sendDiary stores the
 * fields as JSON through DBHelper together with the tokens and attachments, then starts
 * ReTrySendingService; the screen can also open prefilled to forward a diary or to retry a failed
 * one.
 */
package com.pelroria.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Params;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.main.upload.MultiImageChooserActivity;
import com.pelroria.main.upload.VideoChooserActivity;
import com.pelroria.main.upload.VoiceRecordActivity;
import com.pelroria.service.CommonService;
import com.pelroria.util.CommonCompletionView;
import com.pelroria.util.DBHelper;
import com.pelroria.util.FilePath;
import com.pelroria.util.FileUtil;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.SchoolCompletionView;
import com.pelroria.util.StudentCompletionView;
import com.pelroria.util.adapters.AttachmentsAdapter;
import com.pelroria.util.adapters.CommonPopupAdapter;
import com.pelroria.util.adapters.DocumentAttachmentsAdapter;
import com.pelroria.util.adapters.PreviewAttachment;
import com.pelroria.util.adapters.SchoolPopupAdapter;
import com.pelroria.util.adapters.StudentPopupAdapter;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.iceteck.silicompressorr.SiliCompressor;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The whole draft lives in instance and static fields that the popups, upload threads and Send
 * handler all read and write, so nearly every method assumes onCreate has already run and found
 * its views.
 */
public class ComposeDiaryActivity extends ParentEyeMainActivity {
    /**
     * Diary passed in the "diary" extra; forwardDiaryCompose copies its text and attachments into
     * the form.
     */
    public Diary selectedDiary;
    /**
     * Name given to the notification channel that is created for video uploads on Android O and
     * later.
     */
    static CharSequence name = "upload";
    private RecyclerView pdfAttachmentRecylerView;
    private FrameLayout diaryMenu;
    private FrameLayout homeMenu;
    private FrameLayout messageMenu;
    private FrameLayout notificationMenu;
    private FrameLayout homeworkMenu;
    int hbmenu, hbmenuWhite;
    String date, message_Sub, contentString;
    String classIdList = "";
    Context context = this;
    Uri mCapturedImageURI;
    ScrollView scrollView;
    SchoolCompletionView schoolCompletionView;
    /**
     * Id of the failed diary being retried; Send removes the stored row with this id through
     * DBHelper just before sendDiary queues the new one.
     */
    int failedDiaryId;
    StudentPopupAdapter adapter;
    CommonPopupAdapter classAdapter;
    SchoolPopupAdapter schoolAdapter;
    /**
     * One-based position of the "Compressing...." placeholder in documentAttachmentList, so 0
     * means there is none. A placeholder added at index 2 gives 3, and the code that removes it
     * uses the value minus one.
     */
    int compressionVideoPosition;
    /**
     * Set only when the screen opens with the "failedDiary" extra; Send checks it to drop the
     * earlier queued copy before queuing again.
     */
    boolean isFailedDiary = false;
    /**
     * Skips the first onItemSelected call of the student spinner, which fires for the selection
     * set up in setupSpinner, so only a later choice by the user switches student.
     */
    boolean spinnerInitialized = false;
    /**
     * These three flags record whether the student, class and school popups last had every row
     * selected. A popup opens with its Select All button reading None when its flag is set, and
     * the Add All buttons set them as well.
     */
    boolean selectedAll = false;
    boolean selectedAllClass = false;
    boolean selectedAllSchools = false;
    EditText composeDate;
    CommonCompletionView commonCompletionViews;
    EditText diary_subject;
    EditText diary_content;
    TextView addedText;
    ProgressBar spinner;
    StudentCompletionView completionView;
    ArrayList<ClassSubject> classList;
    ArrayList<Student> studentList;
    ArrayList<School> schoolList;
    ClassSubject classsubject;
    private Long initialDate = null;
    ClassSubject classSubject;
    /**
     * True while the content box has focus; the layout listener shows the SMS length bars only
     * when this and smsExceeded are both true.
     */
    boolean focus = false;
    private boolean isFromHome = false;
    String StudentIdListString;
    String classIdListString;
    private ArrayList<String> attachmentId;
    /**
     * Static lists shared by the upload threads and the two adapters. Images go to the grid list,
     * documents, audio and video to the vertical list, and each entry carries the server
     * attachment id that sendDiary sends.
     */
    static ArrayList<Attachment> attachmentList;
    static ArrayList<Attachment> documentAttachmentList;
    private DocumentAttachmentsAdapter documentAttachmentAdapter;
    int i = 0; //value for progress bar
    ListView popupListView;
    PopupWindow popupWindow, classPopUp, studentPopUp;
    View calendarPopup, popupView, viewSelection;
    ParentEyeCalendarView calendar;
    Calendar previousMonth;
    Calendar nextMonth;
    String selectedDate;
    String today;
    Bundle extras;
    Date DatetoDisplay;
    ProgressDialog pDialog;
    TextView messageContent, popup_error;
    private Menu actionBarMenu;
    EditText content;
    EditText subject;
    ProgressBar mProgressBar;
    String filePath; // to store file path from recycleview
    RecyclerView attachmentRecyclerView;
    int userRoleId;
    int schoolId;
    String loginResponse, userType, employeeType;
    ProgressDialog progressDialog;
    Button send, allSchoolBtn;
    /**
     * One Send gate per media kind. Send refuses to queue the diary while any of them is false,
     * and each upload path sets its own flag false before uploading and back to true afterwards.
     */
    static boolean sendEnableVideo = true;
    static boolean sendEnableAudio = true;
    static boolean sendEnableImage = true;
    static boolean sendEnableDocument = true;
    /**
     * Number of document and image uploads still running. The matching flag only returns to true
     * when its count falls back to zero, and both counts are changed only while holding the lock
     * on the class object.
     */
    private static int documentUploadCount = 0;
    private static int imageUploadCount = 0;
    Uri fileData;
    int serverResponseCode;
    AttachmentsAdapter attachmentAdapter;
    DownloadUploadUtility downloadUploadUtility;
    /**
     * False while a video is being compressed or uploaded; the attachment dialog then greys out
     * the video option and a tap on it only shows a toast.
     */
    static boolean showVideoLibrary = true;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    LinearLayout schoolLayout;
    LinearLayout videoLibrary;
    /**
     * Channel id given both to the notification builder and to the channel created on Android O
     * and later; the two must match for the upload notification to show.
     */
    static String CHANNEL_ID = "CHANNEL_PE";
    ArrayList<Integer> attachmentIdList;
    ArrayList<String> fileNames;
    Button videoUploadButton;
    Button videoDiscardButton;
    /**
     * Character limit read from preferences; the content watcher shows the typed length against it
     * and flags text longer than it.
     */
    int smsCharacterCount;
    boolean smsExceeded;
    String tempSubject;
    String tempContent;
    String needVideoCompression;
    String videoUriString;
    String capturedImageFilePath;
    LocalBroadcastManager mLocalBroadcastManager;

    private FirebaseAnalytics firebaseAnalytics;

    // Closes this screen when the diary close action is broadcast
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A local broadcast only reaches this receiver while it is registered, from onCreate
            // until onDestroy, and the action must match the one added to the filter there.
            if (intent.getAction().equals("ACTION_DIARY_CLOSE_ACTIVITY")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Upload helper created first; uploadFile and uploadPdfDocx both post their files through
        // it.
        downloadUploadUtility = new DownloadUploadUtility(context);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_compose_activity);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // user_preference_1 holds the signed-in user's data: the employee type picks the analytics
        // event names, the user type switches between school and corporate manager behaviour, and
        // the two SMS values drive the content length indicator.
        SharedPreferences pref = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        employeeType = pref.getString("employeeType","");
        userType = pref.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        smsExceeded = pref.getBoolean("smsExceeded",false);
        smsCharacterCount = pref.getInt("smsCharacterCount",0);

        TextView composeToSchool = findViewById(R.id.message_compose_to_school);
        schoolLayout = findViewById(R.id.message_compose_school_select_layout);
        schoolCompletionView = findViewById(R.id.diary_compose_autocomplete_school);
        allSchoolBtn = findViewById(R.id.add_all_school_btn);

        // Only corporate managers pick schools; for every other user type the school row keeps the
        // visibility the layout gives it.
        if (userType.equals("CorporateManager")){
            composeToSchool.setVisibility(View.VISIBLE);
            schoolLayout.setVisibility(View.VISIBLE);
        }

        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
        }

        // A local broadcast with this action closes the screen from elsewhere in the app; the
        // receiver is removed again in onDestroy.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DIARY_CLOSE_ACTIVITY");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        // The document list is reset on every create, before its adapter is built and before the
        // extras are read, because forwarding and retrying fill it.
        documentAttachmentList = new ArrayList<>();
        content = (EditText) findViewById(R.id.diary_compose_description);
        subject = (EditText) findViewById(R.id.diary_compose_subject);

        progressDialog = new ProgressDialog(this);
        SharedPreferences loginDetailsPref;
        loginDetailsPref = getSharedPreferences("user_preference_1", MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add new diary");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));

        TextView menuDiary = (TextView) findViewById(R.id.text_diary);
        menuDiary.setTextColor(getResources().getColor(R.color.colorPrimary));
        showVideoLibrary = true;
        setClickListners();

        attachmentIdList = new ArrayList<>();
        hbmenu = R.drawable.hgmenu;
        hbmenuWhite = R.drawable.whitehgmenu;

        messageContent = (TextView) findViewById(R.id.message_compose_message_view);
        messageContent.setMovementMethod(new ScrollingMovementMethod());

        SharedPreferences pref1 = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        userRoleId = pref1.getInt("current_userrole_id_1", 0);

        loginResponse = loginDetailsPref.getString("loginResponse", null);

        attachmentRecyclerView = (RecyclerView) findViewById(R.id.added_attachments_diary);
        pdfAttachmentRecylerView = (RecyclerView) findViewById(R.id.added_pdfattachments_notification);
        attachmentRecyclerView.stopScroll();
        // A fresh image list is built on each create and given to the adapter, so the static
        // field, the grid and uploadFile all work on this same list.
        attachmentList = new ArrayList<>();
        // Four image thumbnails per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        attachmentRecyclerView.setLayoutManager(gridLayoutManager);
        attachmentAdapter = new AttachmentsAdapter(ComposeDiaryActivity.this, attachmentList, "ComposeDiary",true);
        attachmentRecyclerView.setAdapter(attachmentAdapter); // set the Adapter to RecyclerView

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getApplicationContext());
        pdfAttachmentRecylerView.setLayoutManager(linearLayoutManager1);
        pdfAttachmentRecylerView.stopScroll();
        documentAttachmentAdapter = new DocumentAttachmentsAdapter(documentAttachmentList, ComposeDiaryActivity.this);
        pdfAttachmentRecylerView.setAdapter(documentAttachmentAdapter);
        completionView = (StudentCompletionView) findViewById(R.id.message_compose_student_list_autocomplete);
        commonCompletionViews = (CommonCompletionView) this.findViewById(R.id.diary_compose_autocomplete);
        composeDate = (EditText) findViewById(R.id.message_teacher_compose_date);

        // Only one extra is honoured, in this order: isFromHome, then a forwarded diary, then a
        // failed diary. This runs after the token views and adapters exist, because both fill
        // methods add tokens and attachments to them.
        try {
            extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("isFromHome")) {
                    isFromHome = extras.getBoolean("isFromHome");
                }else if (extras.containsKey ("diary")){
                    selectedDiary = (Diary) extras.getSerializable ("diary");
                    forwardDiaryCompose (selectedDiary);
                }else if (extras.containsKey ("failedDiary")){
                    isFailedDiary = true;
                    failedDiaryCompose ();
                }
            }
        }catch (Exception e){
            e.printStackTrace ();
        }
        // Other users start with the class passed as className. Corporate managers start with the
        // school saved in preferences, or with id -1 and a prompt name when none was saved, which
        // the class click handler treats as no school chosen.
        if (!userType.equals("CorporateManager")) {
            classsubject = (ClassSubject) getIntent().getSerializableExtra("className");
            commonCompletionViews.addObject(classsubject);
        } else {
            schoolCompletionView.addObject(new School (pref.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID,-1),
                    pref.getString("schoolName","Select Any School")));
        }

        // Collects the ids of the schools already chosen so the popup can show them as selected.
        schoolCompletionView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                List<School> schools = schoolCompletionView.getObjects();
                ArrayList<Integer> schoolList = new ArrayList<>();

                for (int i = 0; i < schools.size (); i++) {
                    schoolList.add (schools.get (i).getId());
                }
                loadSchoolListPopup(schoolList);
            }
        });

        // Replaces every school token with one School of id 0 named All; sendDiary and
        // loadClassListPopup expand id 0 to every school in the login response.
        allSchoolBtn.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                List<School> schoolList = schoolCompletionView.getObjects ();
                ArrayList<School> arrayList = (ArrayList<School>) schoolList;

                for (int i = 0; i < arrayList.size (); i++) {
                    schoolCompletionView.removeObject (arrayList.get (i));
                }

                schoolCompletionView.addObject (new School(0,"All"));
                selectedAllSchools = true;
            }
        });

        // Tapping the class box clears its error and opens the class popup with the ids already
        // chosen, so those rows start selected.
        commonCompletionViews.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

            commonCompletionViews.setError (null);
            List<ClassSubject> classes = commonCompletionViews.getObjects ();
            ArrayList<Integer> classList = new ArrayList<>();

            for (int i = 0; i < classes.size (); i++) {
                classList.add (classes.get (i).getClassId());
            }

            // Corporate managers need a real school first: an empty school view or the -1
            // placeholder from onCreate gives a toast instead of the popup, because their class
            // list is fetched for the chosen schools.
            if (userType.equals("CorporateManager")) {
                if (schoolCompletionView.length () == 0 || schoolCompletionView.getObjects().get(0).getId() == -1) {
                    Toast.makeText(getApplicationContext(), "Select any school", Toast.LENGTH_SHORT).show();
                } else {
                    loadClassListPopup(classList);
                }
            } else {
                loadClassListPopup(classList);
            }
            }
        });

        // Same pattern as the school button: every class token gives way to one ClassSubject with
        // id 0, which Send turns into the class value All.
        Button addAllClassBtn = (Button) findViewById(R.id.add_all_class_btn);
        addAllClassBtn.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                List<ClassSubject> classList = commonCompletionViews.getObjects ();
                ArrayList<ClassSubject> arrayList = (ArrayList<ClassSubject>) classList;

                for (int i = 0; i < arrayList.size (); i++) {
                    commonCompletionViews.removeObject (arrayList.get (i));
                }

                ClassSubject allClass = new ClassSubject (0,"All");
                commonCompletionViews.addObject (allClass);
                selectedAllClass = true;
            }
        });

        // Students can be set to All only once a class is chosen. The single token with id 0 makes
        // Send use All as the student list.
        Button selectAllButton = (Button) findViewById(R.id.add_all_Students_btn);
        selectAllButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                if(commonCompletionViews.length() != 0){
                    List<Student> studentList = completionView.getObjects ();
                    ArrayList<Student> arrayList = (ArrayList<Student>) studentList;
                    for (int i = 0; i < arrayList.size (); i++) {
                        completionView.removeObject (arrayList.get (i));
                    }
                    Student allClass = new Student (0,"All");
                    completionView.addObject (allClass);
                    selectedAll = true;
                }
            }
        });
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        today = sdf.format(new Date());

        final Button calendar = (Button) findViewById(R.id.calendar);
        calendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarShowPopup(ComposeDiaryActivity.this);
            }
        });

        ImageView addAttachment = (ImageView) this.findViewById(R.id.add_attachment_with_dairy);

        // The student popup needs class ids. Only the first class token is checked for id 0; if it
        // is the All token, the ids come from every class in the login response.
        completionView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                completionView.setError (null);
                List<Student> student = completionView.getObjects ();
                ArrayList<Integer> studentList = new ArrayList<>();

                for (int i = 0; i < student.size (); i++) {
                    studentList.add (student.get (i).id);
                }

                if (commonCompletionViews.length() == 0){
                    Toast.makeText(getApplicationContext(), "Select any class", Toast.LENGTH_SHORT).show();
                }else{
                    // Ids are joined with a leading comma that substring(1) drops, so classes 3
                    // and 8 give "3,8". The All branch writes the classIdList field; the other
                    // branch uses a local with the same name.
                    if (commonCompletionViews.getObjects ().get (0).getClassId () == 0){
                        JSONUtil jsonUtil = new JSONUtil();
                        classList = jsonUtil.getClassSubjectListFromLoginResponse (loginResponse);
                        classIdList = "";
                        for (int i = 0; i < classList.size (); i++) {
                            classIdList = classIdList + "," + classList.get (i).getClassId ();
                        }

                        classIdList = classIdList.substring (1);
                        loadStudentListPopup(studentList, classIdList);
                    }else{
                        List<ClassSubject> classSubjects = commonCompletionViews.getObjects ();
                        String classIdList = "";
                        for (int i = 0; i < classSubjects.size (); i++) {
                            classIdList = classIdList + "," + classSubjects.get (i).getClassId ();
                        }
                        classIdList = classIdList.substring (1);
                        loadStudentListPopup(studentList, classIdList);
                    }
                }
            }
        });

        RelativeLayout l = (RelativeLayout) findViewById(R.id.message_compose_relative);
        final TableLayout tb = (TableLayout) findViewById(R.id.include);
        final RelativeLayout rl_msg_footer = (RelativeLayout) findViewById(R.id.message_count_footer);
        final RelativeLayout rl_msg_head = (RelativeLayout) findViewById(R.id.message_count_layout);

        // The footer length bar is pinned to the bottom of its parent and given a border and
        // padding, so it sits just above the keyboard when shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rl_msg_footer.setLayoutParams(params);
        rl_msg_footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.four_side_border));
        rl_msg_footer.setPadding(10, 10, 10, 10);

        // Estimates the keyboard height as the root view height minus the bottom of the visible
        // window frame. With a root of 2000 px and a visible bottom of 1200 px the gap is 800 px,
        // above the 300 px threshold, so the keyboard counts as open.
        l.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                l.getWindowVisibleDisplayFrame(r);

                int screenHeight = l.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                // With the keyboard open the tab bar and the header length bar hide and the footer
                // bar may show; with it closed the header bar may show instead. The check below
                // hides both bars unless the SMS limit applies and the content box has focus.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    tb.setVisibility(View.GONE);
                    rl_msg_head.setVisibility(View.GONE);
                    rl_msg_footer.setVisibility(smsExceeded && focus ? View.VISIBLE : View.GONE);

                } else {
                    // keyboard is closed
                    tb.setVisibility(View.VISIBLE);
                    rl_msg_head.setVisibility(smsExceeded && focus ? View.VISIBLE : View.GONE);
                    rl_msg_footer.setVisibility(View.GONE);
                }
                if(!smsExceeded || !focus){
                    rl_msg_head.setVisibility(View.GONE);
                    rl_msg_footer.setVisibility(View.GONE);
                }
            }
        });

        // The shared watcher updates the SMS length counters; the second watcher below clears the
        // blank-content error as soon as the user types.
        content.addTextChangedListener(mTextEditorWatcher);
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus = true;
                } else {
                    // Lost focus for edit box
                    focus = false;
                }
            }
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                content.setError (null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Typing in the subject clears the error that Send sets when the subject is blank.
        subject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                subject.setError (null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The scroll view takes focus before its children and asks for focus on touch, which pulls
        // focus away from an open text box when blank space is touched; returning false lets
        // scrolling go on.
        scrollView = (ScrollView) findViewById(R.id.scoll_bar_view);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Send queues the diary only after every upload has finished and every required field is
        // set.
        send = (Button) findViewById(R.id.diary_compose_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flags are checked in the order video, audio, image, document, so the toast
                // names only the first kind still uploading.
                if (sendEnableVideo) {
                    if (sendEnableAudio) {
                        if (sendEnableImage) {
                            if (sendEnableDocument) {
                                try{
                                    // Principals, managers, coordinators and school administrators
                                    // are logged under a TP_ event name and every other employee
                                    // type under a T_ one; adding an attachment uses the same
                                    // split.
                                    if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                        Bundle bundle = new Bundle();
                                        firebaseAnalytics.logEvent("TP_composeDiary_send", bundle);
                                    }else {
                                        Bundle bundle = new Bundle();
                                        firebaseAnalytics.logEvent("T_composeDiary_send", bundle);
                                    }
                                    // The button is disabled at once so a second tap cannot queue
                                    // the diary twice, and each failed check or exception below
                                    // enables it again.
                                    send.setEnabled(false);
                                    SharedPreferences prefs;

                                    prefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();

                                    diary_content = (EditText) findViewById(R.id.diary_compose_description);
                                    contentString = diary_content.getText().toString();

                                    diary_subject = (EditText) findViewById(R.id.diary_compose_subject);
                                    message_Sub = diary_subject.getText().toString();

                                    List<ClassSubject> classList = commonCompletionViews.getObjects();

                                    List<Student> studentsList = completionView.getObjects();

                                    date = composeDate.getText().toString();
                                    StudentIdListString = "";
                                    classIdListString = "";
                                    // The checks stop at the first failure in this order: class,
                                    // recipients, content, subject. A blank submission date is
                                    // allowed.
                                    if (commonCompletionViews.length() == 0) {
                                        commonCompletionViews.setFocusable(true);
                                        commonCompletionViews.setFocusableInTouchMode(true);
                                        commonCompletionViews.requestFocus();

                                        commonCompletionViews.setFocusableInTouchMode(false);
                                        commonCompletionViews.setFocusable(false);
                                        commonCompletionViews.setError("Please select class!!");
                                        send.setEnabled(true);
                                        commonCompletionViews.requestFocus();
                                    } else if (completionView.length() == 0) {
                                        completionView.setError("Please select recipients!!");
                                        completionView.setFocusable(true);
                                        completionView.setFocusableInTouchMode(true);
                                        completionView.requestFocus();

                                        completionView.setFocusable(false);
                                        completionView.setFocusableInTouchMode(false);
                                        send.setEnabled(true);
                                        completionView.requestFocus();
                                    } else if (contentString.length() == 0) {
                                        diary_content.setError("Diary content can not be blank");
                                        diary_content.setFocusable(true);
                                        diary_content.setFocusableInTouchMode(true);
                                        diary_content.requestFocus();
                                        send.setEnabled(true);
                                        diary_content.requestFocus();
                                    } else if (message_Sub.length() == 0) {
                                        diary_subject.setError("Diary subject can not be blank");
                                        diary_subject.setFocusable(true);
                                        diary_subject.setFocusableInTouchMode(true);
                                        diary_subject.requestFocus();
                                        send.setEnabled(true);
                                        diary_subject.requestFocus();
                                    } else {
                                        // A first class token with id 0 means All: the class value
                                        // becomes All and EmployeeClassId is stored as 0.
                                        // Otherwise only positive ids are joined, each followed by
                                        // a comma, and the last comma is cut, so tokens 5 and 7
                                        // give "5,7".
                                        if (classList.get (0).getClassId () == 0){
                                            classIdListString = "All";
                                            JSONUtil jsonUtil = new JSONUtil();
                                            ComposeDiaryActivity.this.classList = jsonUtil.getClassSubjectListFromLoginResponse (loginResponse);
                                            editor.putInt("EmployeeClassId",0);
                                            editor.commit();
                                        } else{
                                            for (int i = 0; i < classList.size(); i++) {
                                                if (classList.get(i).getClassId() > 0) {
                                                    classIdListString = classIdListString + classList.get(i).getClassId() + ",";
                                                }
                                            }
                                            classIdListString = classIdListString.substring(0, classIdListString.length() - 1);
                                            editor.putInt("EmployeeClassId",classList.get(0).getClassId());
                                            editor.commit();
                                        }

                                        // Students follow the same rule: a first token with id 0
                                        // sends All, otherwise positive ids such as 12 and 40
                                        // become "12,40".
                                        if (studentsList.get (0).id == 0){
                                            StudentIdListString = "All";
                                        } else {
                                            for (int studnetCount = 0; studnetCount < studentsList.size(); studnetCount++) {
                                                if (studentsList.get(studnetCount).id > 0) {
                                                    StudentIdListString = StudentIdListString + studentsList.get(studnetCount).id + ",";
                                                }
                                            }
                                            StudentIdListString = StudentIdListString.substring(0, StudentIdListString.length() - 1);
                                        }
                                        // The single school id is only sent for users who are not
                                        // corporate managers.
                                        schoolId = prefs.getInt(ParentEyeConstant.SCHOOL_ID, 0);
                                        // The stored copy of a failed diary is removed only once
                                        // every check above has passed.
                                        if (isFailedDiary){
                                            Params params = new Params ();
                                            params.setId (failedDiaryId);
                                            DBHelper dbHelper = new DBHelper(getApplicationContext());
                                            dbHelper.removeParam (params);
                                        }
                                        // Exceptions thrown inside sendDiary also reach the catch
                                        // below, which enables Send again.
                                        sendDiary();

                                    }
                                }catch (Exception e){
                                    send.setEnabled(true);
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), "Document is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Image is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Audio is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Video is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The chooser opens only when both storage permissions are held; otherwise they are
        // requested with code 12, and onRequestPermissionsResult opens the chooser if the first
        // one is granted.
        addAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("TP_composeDiary_addAttach", bundle);
                }else {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("T_composeDiary_addAttach", bundle);
                }
                CommonService common = new CommonService();

                String[] storagePermission = new String [] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };

                if (common.hasPermissions(getApplicationContext(),storagePermission)) {
                    selectAttachment();
                } else {
                    ActivityCompat.requestPermissions(ComposeDiaryActivity.this, storagePermission, 12);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, write access, is checked; an empty result array, as when the
        // request is interrupted, counts as refused.
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectAttachment();
                } else {
                    Toast.makeText(getApplicationContext(),"SchoolDiary was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission",Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Builds the request fields under Diary[...] names, turns them into JSON with Gson and stores
     * them through DBHelper rather than calling the server here. Expects the message, content,
     * date and id strings that the Send handler has just set.
     */
    public void sendDiary() {
        SharedPreferences prefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);

        progressDialog.setMessage("Sending Diary...");
        progressDialog.show();
        final Map<String, String> fields = new HashMap<>();

        fields.put("Diary[subject]", message_Sub);
        fields.put("Diary[recipientStudentIdList]", StudentIdListString);
        fields.put("Diary[content]", contentString);
        if (classIdListString == "All") {
            fields.put("Diary[recipientClassIdList]", "All");
        } else {
            fields.put("Diary[recipientClassIdList]", classIdListString);
        }

        fields.put("Diary[addedById]", String.valueOf(userRoleId));

        // Corporate managers send a list of school ids and their corporate id instead of one
        // school id. An All token first expands to every school in the login response; schools 2
        // and 9 give ",2,9", and substring(1) drops the leading comma.
        if (userType.equals("CorporateManager")) {
            ArrayList<School> schoolList = (ArrayList<School>) schoolCompletionView.getObjects();

            if (schoolList.get(0).getId() == 0) {
                JSONUtil jsonUtil = new JSONUtil();
                schoolList = jsonUtil.getSchoolListFromLoginResponse(loginResponse);
            }

            String schoolIdList = "";
            if (schoolList.size() != 0) {
                for (int i = 0; i < schoolList.size(); i++) {
                    schoolIdList = schoolIdList + "," + schoolList.get(i).getId();
                }
            }
            fields.put("Diary[recipientSchoolIdList]", schoolIdList.substring(1));
            fields.put("Diary[corporateId]", String.valueOf(prefs.getInt("corporateId", 0)));
        } else {
            fields.put("Diary[schoolId]", String.valueOf(schoolId));
        }
        // composeDate holds the day picked in the calendar or a restored date; when it is empty
        // the submission date field is left out.
        if (!date.equals("")) {
            fields.put("Diary[submissionDate]", "" + date);
        }
        // Image ids come first, then document ids, each followed by a comma that is cut at the
        // end: ids 31 and 44 give "31,44". With no attachments the string is empty, substring(0,
        // -1) throws, and the catch leaves the attachment field out.
        try {
            String diaryAttIdList = "";
            if (attachmentRecyclerView.getAdapter().getItemCount() > 0) {
                for (int i = 0; i < attachmentRecyclerView.getAdapter().getItemCount(); i++) {
                    diaryAttIdList = diaryAttIdList + attachmentAdapter.getItem(i).getId() + ",";
                }
            }
            if (pdfAttachmentRecylerView.getAdapter().getItemCount() > 0) {
                for (int i = 0; i < pdfAttachmentRecylerView.getAdapter().getItemCount(); i++) {
                    diaryAttIdList = diaryAttIdList + documentAttachmentAdapter.getItem(i).getId() + ",";
                }
            }

            diaryAttIdList = diaryAttIdList.substring(0, diaryAttIdList.length() - 1);
            if (!diaryAttIdList.equals(""))
                fields.put("Diary[diaryAttachmentIdList]", diaryAttIdList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String params = new Gson().toJson(fields);

        DBHelper dbHelper = new DBHelper(ComposeDiaryActivity.this);

        // addParams returns the new row id, or -1 when the insert fails. The tokens and
        // attachments are linked only to a row that exists, and failedDiaryCompose later gets them
        // back through the extras.
        long id = dbHelper.addParams (params,"Diary",userRoleId);
        if (id != -1){
            ArrayList<School> schoolList = (ArrayList<School>) schoolCompletionView.getObjects();
            ArrayList<ClassSubject> classSubjects = (ArrayList<ClassSubject>) commonCompletionViews.getObjects();
            ArrayList<Student> students = (ArrayList<Student>) completionView.getObjects();

            for (int i =0;i<schoolList.size ();i++){
                dbHelper.addToken (id,schoolList.get (i));
            }

            for (int i =0;i<classSubjects.size ();i++){
                dbHelper.addToken (id,classSubjects.get (i));
            }

            for (int i =0;i<students.size ();i++){
                dbHelper.addToken (id,students.get (i));
            }

            for (int i =0;i<attachmentList.size ();i++) {
                dbHelper.addAttachments (id, attachmentList.get (i));
            }

            for (int i =0;i<documentAttachmentList.size ();i++) {
                dbHelper.addAttachments (id, documentAttachmentList.get (i));
            }
        }

        // The service is started with from set to Diary whether or not the row was stored.
        Intent reTrySendingService = new Intent(this, ReTrySendingService.class);
        reTrySendingService.putExtra("from", "Diary");
        startService(reTrySendingService);
    }

    /**
     * Asks for confirmation before leaving the draft. Cancel only closes the dialog. OK clears the
     * image list and drops it; the diary fragment target just finishes this screen, and other
     * targets open the main screen of an Employee or CorporateManager with fragmentName and
     * FLAG_ACTIVITY_CLEAR_TOP, so a running copy of that screen comes back to the top.
     */
    public void discardMessage(final String fragmentName) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        String title = this.getResources().getString(R.string.app_name);
        dialog.setTitle(title);
        dialog.show();
        Button okButton, cancelButton;
        okButton = (Button) dialog.findViewById(R.id.dialog_ok);
        cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentList.clear();
                Intent intent = null;
                if (fragmentName.equals(ParentEyeConstant.DIARY_FRAGMENT)) {
                    ComposeDiaryActivity.attachmentList = null;
                    finish();

                } else {
                    attachmentList = null;
                    if (userType.equals("Employee")) {
                        intent = new Intent(ComposeDiaryActivity.this, EmployeeMainActivity.class);
                    } else if (userType.equals("CorporateManager")) {
                        intent = new Intent(ComposeDiaryActivity.this, CorporateManagerMainActivity.class);
                    }
                    intent.putExtra("fragmentName", fragmentName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ComposeDiaryActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ComposeDiaryActivity.this.getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
                    ComposeDiaryActivity.this.startActivity(intent);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the student suggestions for a comma-separated class id list and this user role into
     * studentList; on error the list is emptied and the popup's added label shown again. It fills
     * only the field and builds no adapter.
     */
    public void getStudents(String classIdList) {
        ParentEyeDataInterface responseListener = new ParentEyeDataInterface() {

            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                studentList = jsonUtil.getStudentSuggestionListFromJSON(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                studentList = new ArrayList<>();
                addedText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            }
        };
        // The class ids and the user role id are placed in the request path.
        String url = "https://app.diary-portal.example/index.php/mobileApi/student/" + "schoolClassIdList" + "/" + classIdList + "/" + "userRoleId" + "/" + userRoleId;
        ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(responseListener);
        dataProvider.doGetRequest(getApplicationContext(), url);
    }

    /**
     * Shows the student picker over the form and fetches the students of the given classes. Done
     * replaces the student tokens with the selection; the row clicks and the Select All button
     * change the same Student objects and the adapter's count that Done reads.
     */
    public void loadStudentListPopup(ArrayList<Integer> studntIdList, String classId) {
        popupView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_compose_popup, (ViewGroup) findViewById(R.id.message_compose_popup_relative));
        studentPopUp = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        //This is to display the popwindow
        studentPopUp.showAtLocation((View) this.findViewById(R.id.message_compose_relative), Gravity.CENTER, 0, 0);
        // setFocusable after showing only takes effect through update(), which lets the search box
        // in the popup receive typing.
        studentPopUp.setFocusable(true);
        studentPopUp.update();
        studentPopUp.setBackgroundDrawable(new ShapeDrawable());
        studentPopUp.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        EditText editText = (EditText) popupView.findViewById(R.id.search_from_popup);
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        popup_error = (TextView) popupView.findViewById(R.id.pop_up_error_message);
        spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
        addedText = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
        Button done = (Button) popupView.findViewById(R.id.message_compose_popup_done);
        final Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        selectAll.setVisibility(View.VISIBLE);

        // Starts from the last known all-selected state; once the response arrives the label is
        // set again from the actual matches.
        if(selectedAll == true){
            selectAll.setText("None");
        }

        List<Student> arrayList = completionView.getObjects();

        final ArrayList<Integer> autoCompleteStudList = new ArrayList<>();
        final HashMap<Integer,Student> studentListHashMap = new HashMap<>();
        for (int i=0;i<arrayList.size();i++){
            autoCompleteStudList.add(arrayList.get(i).id);
            studentListHashMap.put(arrayList.get(i).id,arrayList.get(i));
        }

        // Emptied now so Done and the row handlers see no students until the request returns.
        studentList = new ArrayList<>();

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<Student> arrayList = completionView.getObjects();
                ArrayList<Student> studnt = (ArrayList<Student>) arrayList;
                try {
                    for (int i = 0; i < studnt.size(); i++) {
                        completionView.removeObject(studnt.get(i));
                    }
                    // With more than one student and all selected the view gets one All token; 5
                    // of 5 gives All, 1 of 1 gives that student, 3 of 5 gives the three selected
                    // students.
                    if (adapter.count > 1 && adapter.count == studentList.size()) {
                        completionView.addObject(new Student (0,"All"));
                    } else {
                        for (int i = 0; i < studentList.size(); i++) {
                            if (studentList.get(i).isSelected()) {
                                completionView.addObject(studentList.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                studentPopUp.dismiss();
                studentPopUp = null;
            }
        });

        // The added label stays hidden and the spinner visible until the request returns.
        addedText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        ParentEyeDataInterface responseListener = new ParentEyeDataInterface() {

            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                studentList = jsonUtil.getStudentSuggestionListFromJSON(response);
                int addedCounts = 0;
                for(int i=0; i<studentList.size(); i++){
                    // && binds tighter than ||, so a row is selected when its id was already
                    // chosen or when the only chosen id is 0. With the token list [0] and 30
                    // students, all 30 start selected and the button reads None.
                    if(studntIdList.contains(studentList.get(i).id) || studntIdList.size() == 1 && studntIdList.get(0) == 0){
                        studentList.get(i).setSelected(true);
                        addedCounts = addedCounts + 1;
                    }
                }
                selectedAll = addedCounts > 0 && addedCounts == studentList.size();
                selectAll.setText(selectedAll ? "None" : "All");
                // An empty result shows the popup's error text and no adapter is built.
                if (studentList.size() == 0) {
                    popup_error.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                } else {
                    adapter = new StudentPopupAdapter(ComposeDiaryActivity.this, popupView, completionView, studentPopUp, studentList, addedCounts);
                    popupListView.setTextFilterEnabled(true);
                    popupListView.setAdapter(adapter);
                    addedText.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.INVISIBLE);

                    // The search box filters through the adapter, and the adapter is detached and
                    // attached again after each filter call so the list redraws its rows.
                    editText.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                            adapter.getFilter().filter(s);
                            popupListView.setAdapter(null);
                            popupListView.setAdapter(adapter);
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                studentList = new ArrayList<>();
                addedText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            }
        };
        String url = "https://app.diary-portal.example/index.php/mobileApi/student/" + "schoolClassIdList" + "/" + classId + "/" + "userRoleId" + "/" + userRoleId;
        ParentEyeDataProvider dataProvider1 = new ParentEyeDataProvider(responseListener);
        dataProvider1.doGetRequest(getApplicationContext(), url);

        // A row click flips that student's selection, moves it between the adapter's senddata and
        // removedata lists and keeps count in step. The label is written before the change, so it
        // shows the count from before this click; the button then reads None when all are selected
        // and All otherwise.
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView eventName = (TextView) popupView.findViewById(R.id.message_compose_popup_added);

                if (adapter != null) {
                    eventName.setText(String.valueOf(adapter.count) + "Added");

                    adapter.getItem(position).setSelected(!adapter.getItem(position).isSelected());
                    if (!adapter.getItem(position).isSelected()) {
                        adapter.count--;
                        adapter.senddata.remove(adapter.getItem(position));
                        adapter.removedata.add(adapter.getItem(position));
                    } else {
                        adapter.count++;
                        adapter.senddata.add(adapter.getItem(position));
                        adapter.removedata.remove(adapter.getItem(position));
                    }
                    adapter.notifyDataSetChanged();
                }
                if (adapter != null && adapter.count == studentList.size()){
                    selectAll.setText("None");
                }

                if(adapter != null && adapter.count < studentList.size()){
                    selectAll.setText("All");
                }
            }
        });

        // The button acts on its own label: All selects every student and sets count to the list
        // size, None clears them and sets count to 0. senddata and removedata are not changed
        // here.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (selectAll.getText().equals("All")) {
                        for (int i = 0; i < studentList.size(); i++) {
                            studentList.get(i).setSelected(true);
                        }
                        adapter.count = studentList.size();
                        selectAll.setText("None");
                        selectedAll = true;
                    }else{
                        for (int i = 0; i < studentList.size(); i++) {
                            studentList.get(i).setSelected(false);
                        }
                        selectAll.setText("All");
                        adapter.count = 0;
                        selectedAll = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * After 100 ms the document list is measured with measure(0, 0), an unspecified size, and its
     * height is fixed to the measured content height; a height of zero leaves the layout as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Measure the RecyclerView and, if it has a height, fix its layout height to it
                pdfAttachmentRecylerView.measure(0, 0);

                int measuredHeight = pdfAttachmentRecylerView.getMeasuredHeight();

                if (measuredHeight != 0)
                    pdfAttachmentRecylerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            measuredHeight));
            }
        }, 100);
    }

    /**
     * Shows the school picker for corporate managers. The schools come straight from the stored
     * login response, so no request is made, and the preselection rule matches the student popup.
     * The popup is kept in classPopUp, so back and Done close it through that field.
     */
    public void loadSchoolListPopup(ArrayList<Integer> schoolIdList) {
        popupView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_compose_popup, (ViewGroup) findViewById(R.id.message_compose_popup_relative));

        classPopUp = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        classPopUp.showAtLocation((View) this.findViewById(R.id.message_compose_relative), Gravity.CENTER, 0, 0);
        classPopUp.setFocusable(true);
        classPopUp.update();
        // Only this popup also closes on touches outside it.
        classPopUp.setOutsideTouchable(true);
        classPopUp.setBackgroundDrawable(new ShapeDrawable());
        EditText editText = (EditText) popupView.findViewById(R.id.search_from_popup);
        classPopUp.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
        addedText = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
        popup_error = (TextView) popupView.findViewById(R.id.pop_up_error_message);
        Button done = (Button) popupView.findViewById(R.id.message_compose_popup_done);
        final Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        selectAll.setVisibility(View.VISIBLE);

        if (selectedAllSchools == true) {
            selectAll.setText("None");
        }

        List<School> arrayList = schoolCompletionView.getObjects();

        final ArrayList<Integer> autoCompleteSchoolList = new ArrayList<>();
        final HashMap<Integer, School> schoolListHashMap = new HashMap<>();
        for (int i = 0; i < arrayList.size(); i++) {
            autoCompleteSchoolList.add(arrayList.get(i).getId());
            schoolListHashMap.put(arrayList.get(i).getId(), arrayList.get(i));
        }

        // Reset and then filled from the login response below, before any handler reads it.
        schoolList = new ArrayList<>();

        // Done rebuilds the school tokens: one All token when more than one school exists and all
        // are selected, otherwise each selected school, so a single selected school stays a real
        // school token.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<School> arrayList = schoolCompletionView.getObjects();
                ArrayList<School> school = (ArrayList<School>) arrayList;

                for (int i = 0; i < school.size(); i++) {
                    schoolCompletionView.removeObject(school.get(i));
                }

                if (schoolAdapter != null && schoolAdapter.count > 1 && schoolAdapter.count == schoolList.size()) {
                    schoolCompletionView.addObject(new School(0, "All"));
                } else {
                    for (int i = 0; i < schoolList.size(); i++) {
                        if (schoolList.get(i).isSelected()) {
                            schoolCompletionView.addObject(schoolList.get(i));
                        }
                    }
                }
                classPopUp.dismiss();
                classPopUp = null;
            }
        });

        addedText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        JSONUtil jsonUtils = new JSONUtil();

        int addedCounts = 0;
        schoolList = jsonUtils.getSchoolListFromLoginResponse (loginResponse);
        for (int i = 0; i < schoolList.size(); i++) {
            // An already chosen school id matches, or the single token 0 selects every school.
            if (schoolIdList.contains(schoolList.get(i).getId()) || schoolIdList.size() == 1 && schoolIdList.get(0) == 0) {
                schoolList.get(i).setSelected(true);
                addedCounts = addedCounts + 1;
            }
        }
        selectedAllSchools = addedCounts > 0 && addedCounts == schoolList.size();
        selectAll.setText(selectedAllSchools ? "None" : "All");

        if (schoolList.size() == 0) {
            popup_error.setVisibility(View.VISIBLE);
        } else {
            // Selected schools are listed first. The adapter works on this reordered list while
            // schoolList keeps login order, and both hold the same School objects, so Select All
            // changes show in the adapter.
            ArrayList<School> selectedSchools = new ArrayList<>();
            ArrayList<School> unselectedSchools = new ArrayList<>();
            ArrayList<School> combinedList = new ArrayList<>();

            for (int i = 0; i < schoolList.size (); i++) {
                if (schoolList.get (i).isSelected ()) {
                    selectedSchools.add (schoolList.get (i));
                } else {
                    unselectedSchools.add (schoolList.get (i));
                }
            }

            combinedList.addAll (selectedSchools);
            combinedList.addAll (unselectedSchools);

            schoolAdapter = new SchoolPopupAdapter (ComposeDiaryActivity.this, popupView, schoolCompletionView, classPopUp, combinedList, addedCounts);
            popupListView.setTextFilterEnabled(true);
            popupListView.setAdapter(schoolAdapter);
            addedText.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);

            editText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    schoolAdapter.getFilter().filter(s);
                    popupListView.setAdapter(null);
                    popupListView.setAdapter(schoolAdapter);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        // Same toggle as the student popup: flip the school, move it between senddata and
        // removedata, adjust count and set the button label from count against the list size.
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView eventName = (TextView) popupView.findViewById(R.id.message_compose_popup_added);

                if (schoolAdapter != null) {
                    eventName.setText(String.valueOf(schoolAdapter.count) + "Added");

                    schoolAdapter.getItem(position).setSelected(!schoolAdapter.getItem(position).isSelected());
                    if (!schoolAdapter.getItem(position).isSelected()) {
                        schoolAdapter.count--;
                        schoolAdapter.senddata.remove(schoolAdapter.getItem(position));
                        schoolAdapter.removedata.add(schoolAdapter.getItem(position));
                    } else {
                        schoolAdapter.count++;
                        schoolAdapter.senddata.add(schoolAdapter.getItem(position));
                        schoolAdapter.removedata.remove(schoolAdapter.getItem(position));
                    }
                    schoolAdapter.notifyDataSetChanged();
                }
                if (schoolAdapter != null && schoolAdapter.count == schoolList.size()){
                    selectAll.setText("None");
                }

                if(schoolAdapter != null && schoolAdapter.count < schoolList.size()){
                    selectAll.setText("All");
                }
            }
        });

        // All selects every school and sets count to the list size; None clears every selection
        // and sets count to 0.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schoolAdapter != null) {
                    if (selectAll.getText().equals("All")) {
                        for (int i = 0; i < schoolList.size(); i++) {
                            schoolList.get(i).setSelected(true);
                        }
                        schoolAdapter.count = schoolList.size();
                        selectAll.setText("None");
                        selectedAllSchools = true;
                    } else {
                        for (int i = 0; i < schoolList.size(); i++) {
                            schoolList.get(i).setSelected(false);
                        }
                        selectAll.setText("All");

                        for (int i = 0; i < schoolList.size(); i++) {
                            schoolList.get(i).setSelected(false);
                        }

                        schoolAdapter.count = 0;
                        selectedAllSchools = false;
                    }
                    schoolAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the class picker. Other users get classes from the login response at once; corporate
     * managers get them from a request for the chosen schools, and the list fills only when it
     * answers. Either way setClassListToPopup does the preselection, ordering, search and button
     * wiring.
     */
    public void loadClassListPopup(ArrayList<Integer> classIdList) {
        popupView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_compose_popup, (ViewGroup) findViewById(R.id.message_compose_popup_relative));

        classPopUp = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        //This is to display the popwindow
        classPopUp.showAtLocation((View) this.findViewById(R.id.message_compose_relative), Gravity.CENTER, 0, 0);
        // As in the student popup, the focus change applies through update().
        classPopUp.setFocusable(true);
        classPopUp.update();
        EditText editText = (EditText) popupView.findViewById(R.id.search_from_popup);
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
        addedText = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
        popup_error = (TextView) popupView.findViewById(R.id.pop_up_error_message);
        Button done = (Button) popupView.findViewById(R.id.message_compose_popup_done);
        final Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        selectAll.setVisibility(View.VISIBLE);

        if (selectedAllClass) {
            selectAll.setText("None");
        }

        List<ClassSubject> arrayList = commonCompletionViews.getObjects();

        final ArrayList<Integer> autoCompleteClassList = new ArrayList<>();
        final HashMap<Integer, ClassSubject> classListHashMap = new HashMap<>();
        for (int i = 0; i < arrayList.size(); i++) {
            autoCompleteClassList.add(arrayList.get(i).getClassId());
            classListHashMap.put(arrayList.get(i).getClassId(), arrayList.get(i));
        }

        classList = new ArrayList<>();

        // Done uses the same rule as the other popups: one All token when more than one class
        // exists and all are selected, else each selected class.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<ClassSubject> arrayList = commonCompletionViews.getObjects();
                ArrayList<ClassSubject> classIdList = (ArrayList<ClassSubject>) arrayList;

                for (int i = 0; i < classIdList.size(); i++) {
                    commonCompletionViews.removeObject(classIdList.get(i));
                }

                if (classAdapter != null && classAdapter.count > 1 && classAdapter.count == classList.size()) {
                    commonCompletionViews.addObject(new ClassSubject(0, "All"));
                } else {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).isSelected()) {
                            commonCompletionViews.addObject(classList.get(i));
                        }
                    }
                }
                classPopUp.dismiss();
                classPopUp = null;
            }
        });

        addedText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        JSONUtil jsonUtils = new JSONUtil();

        // Classes for non-corporate users come from the stored login response, so the popup fills
        // without waiting.
        if (!userType.equals("CorporateManager")) {
            classList = jsonUtils.getClassSubjectListFromLoginResponse (loginResponse);
            setClassListToPopup(selectAll, classIdList, editText);
        } else {
            // The first school token decides: id 0 means every school in the login response,
            // otherwise the chosen schools. The click handler opens this popup only when there is
            // a school token whose first id is not -1; schools 4 and 6 give "4,6".
            ArrayList<School> selectedSchools = new ArrayList<>();
            ArrayList<School> schoolList = selectedSchools;
            schoolList = (ArrayList<School>) schoolCompletionView.getObjects();

            if (schoolList.get (0).getId() == 0) {
                schoolList = jsonUtils.getSchoolListFromLoginResponse(loginResponse);
            }

            String schoolIdList = "";
            if (schoolList.size() != 0) {
                for (int i = 0; i < schoolList.size(); i++) {
                    schoolIdList = schoolIdList + "," + schoolList.get(i).getId();
                }

                schoolIdList = schoolIdList.substring (1);

                ParentEyeDataInterface responseListener = new ParentEyeDataInterface() {

                    @Override
                    public void onResponse(String response) {
                        classList = jsonUtils.getClassSubjectListFromResponse(response);
                        setClassListToPopup(selectAll, classIdList, editText);
                    }

                    // A failed request shows a toast; the spinner stays visible and the list stays
                    // empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(ComposeDiaryActivity.this.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                };

                String url = "https://app.diary-portal.example/index.php/mobileApi/classList/" + "schoolIdList" + "/" + schoolIdList;
                ParentEyeDataProvider dataProvider = new ParentEyeDataProvider (responseListener);
                dataProvider.doGetRequest(getApplicationContext(), url);
            }
        }
    }

    /**
     * Marks the classes whose id is in classIdList, or all of them when the list is exactly [0],
     * sets the All/None label and lists selected classes first. It relies on popupView,
     * popupListView, spinner, addedText, popup_error and classPopUp set by loadClassListPopup for
     * the popup now open.
     */
    private void setClassListToPopup(final Button selectAll, ArrayList<Integer> classIdList, EditText editText) {

        int addedCounts = 0;
        for (int i = 0; i < classList.size(); i++) {
            if (classIdList.contains(classList.get(i).getClassId()) || classIdList.size() == 1 && classIdList.get(0) == 0) {
                classList.get(i).setSelected(true);
                addedCounts = addedCounts + 1;
            }
        }
        // At least one match is needed, so an empty list never counts as all selected; 12 of 12
        // gives None, 11 of 12 gives All.
        selectedAllClass = addedCounts > 0 && addedCounts == classList.size();
        selectAll.setText(selectedAllClass ? "None" : "All");

        if (classList.size() == 0) {
            popup_error.setVisibility(View.VISIBLE);
        } else {
            ArrayList<ClassSubject> selectedClasses = new ArrayList<>();
            ArrayList<ClassSubject> unselectedclasses = new ArrayList<>();
            ArrayList<ClassSubject> combinedList = new ArrayList<>();

            for (int i = 0; i < classList.size (); i++) {
                if (classList.get (i).isSelected ()) {
                    selectedClasses.add (classList.get (i));
                } else {
                    unselectedclasses.add (classList.get (i));
                }
            }

            combinedList.addAll (selectedClasses);
            combinedList.addAll (unselectedclasses);

            classAdapter = new CommonPopupAdapter (ComposeDiaryActivity.this, popupView, commonCompletionViews, classPopUp, combinedList, addedCounts);
            popupListView.setTextFilterEnabled (true);
            popupListView.setAdapter (classAdapter);
            addedText.setVisibility (View.VISIBLE);
            spinner.setVisibility (View.GONE);

            editText.addTextChangedListener (new TextWatcher () {
                public void afterTextChanged(Editable s) {
                    classAdapter.getFilter ().filter (s);
                    popupListView.setAdapter (null);
                    popupListView.setAdapter (classAdapter);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        // Row clicks flip the class and keep the adapter's count, senddata and removedata in step,
        // then set the button label from count against the list size.
        popupListView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView eventName = (TextView) popupView.findViewById (R.id.message_compose_popup_added);

                if (classAdapter != null) {
                    eventName.setText (String.valueOf (classAdapter.count) + "Added");

                    classAdapter.getItem (position).setSelected (!classAdapter.getItem (position).isSelected ());
                    if (!classAdapter.getItem (position).isSelected ()) {
                        classAdapter.count--;
                        classAdapter.senddata.remove (classAdapter.getItem (position));
                        classAdapter.removedata.add (classAdapter.getItem (position));
                    } else {
                        classAdapter.count++;
                        classAdapter.senddata.add (classAdapter.getItem (position));
                        classAdapter.removedata.remove (classAdapter.getItem (position));
                    }
                    classAdapter.notifyDataSetChanged ();
                }
                if (classAdapter != null && classAdapter.count == classList.size ()) {
                    selectAll.setText ("None");
                }

                if (classAdapter != null && classAdapter.count < classList.size ()) {
                    selectAll.setText ("All");
                }
            }
        });

        // All selects every class and sets count to the list size; None clears them and sets count
        // to 0.
        selectAll.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (classAdapter != null) {
                    if (selectAll.getText ().equals ("All")) {
                        for (int i = 0; i < classList.size (); i++) {
                            classList.get (i).setSelected (true);
                        }
                        classAdapter.count = classList.size ();
                        selectAll.setText ("None");
                        selectedAllClass = true;
                    } else {
                        for (int i = 0; i < classList.size (); i++) {
                            classList.get (i).setSelected (false);
                        }
                        selectAll.setText ("All");

                        for (int i = 0; i < classList.size (); i++) {
                            classList.get (i).setSelected (false);
                        }

                        classAdapter.count = 0;
                        selectedAllClass = false;
                    }
                    classAdapter.notifyDataSetChanged ();
                }
            }
        });
    }

    /**
     * Back closes one open popup at a time, in the order class or school, student, calendar, and
     * clears its field. With none open it asks whether to discard the draft, returning to home
     * when the screen was opened from there.
     */
    @Override
    public void onBackPressed() {
        if (classPopUp != null) {
            classPopUp.dismiss();
            classPopUp = null;
        } else if (studentPopUp != null) {
            studentPopUp.dismiss();
            studentPopUp = null;
        } else if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            if (isFromHome){
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
            }else {
                discardMessage(ParentEyeConstant.DIARY_FRAGMENT);
            }
        }
    }

    /**
     * Shows a single-date calendar from today to twelve months ahead, starting on the date already
     * in the field, and Done writes the picked day back into composeDate for Send.
     */
    private void calendarShowPopup(Activity context) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        calendarPopup = inflater.inflate(R.layout.calender_popup, null, false);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        int width;
        int height;

        // Above HONEYCOMB_MR2 the size comes from getSize; older devices use the display height as
        // the width.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getHeight();
        }
        // The popup is 20 px narrower than the screen width and as tall as that width, so a 1080
        // px wide screen gives 1060 by 1080.
        popupWindow = new PopupWindow(calendarPopup, width - 20, width);
        popupWindow.setContentView(calendarPopup);
        popupWindow.setHeight(width);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(calendarPopup, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);

        calendar = (ParentEyeCalendarView) calendarPopup.findViewById(R.id.calendar_view);
        // Adding 0 days leaves today as the first day, so earlier days are out of range and
        // trigger the invalid date toast; nextMonth ends the range twelve months on.
        previousMonth = Calendar.getInstance();
        previousMonth.add(Calendar.DATE, 0);

        nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 12);

        calendar.setCustomDayView(new DefaultDayViewAdapter());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-LLL-yy", Locale.ENGLISH);

        try {
            // If the field does not parse as dd-LLL-yy, the format Done writes, DatetoDisplay
            // keeps its previous value.
            // That is the last date picked with Done, or today when none was picked.
            DatetoDisplay = dateFormat.parse(composeDate.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the first parse fails the field is null, so the calendar opens on today.
        if (DatetoDisplay == null) {
            DatetoDisplay = new Date();
        }

        // No cell decorators, so every day in range looks the same.
        calendar.setDecorators (Collections.<CalendarCellDecorator>emptyList());
        calendar.setOnInvalidDateSelectedListener (new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                Toast.makeText(ComposeDiaryActivity.this, "You have selected an invalid date", Toast.LENGTH_SHORT).show();
            }
        });

        calendar.initializeWithSingleDate(previousMonth.getTime(), nextMonth.getTime(), DatetoDisplay);

        final Button done = (Button) calendarPopup.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedDate().toString() gives Date's default text, which the first format
                // parses back; the second writes it as two-digit day, three-letter English month
                // and two-digit year, the pattern used when the popup reopens. If parsing fails,
                // selectedDate keeps its old value.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE LLL dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-LLL-yy", Locale.ENGLISH);
                try {
                    //assign date variable
                    Date date = dateFormat.parse(calendar.getSelectedDate().toString());
                    selectedDate = dateFormat1.format(date);
                    DatetoDisplay = date;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                composeDate.setText(selectedDate);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Inflates the menu and hands its student spinner action view to setupSpinner; returning true
     * shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;

        getMenuInflater().inflate(R.menu.menu, actionBarMenu);

        final Spinner navSpinner = (Spinner) MenuItemCompat.getActionView(actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        setupSpinner(navSpinner);

        return true;
    }

    /**
     * Fills the spinner with the students in the stored login response and selects the one whose
     * id matches selected_student_id_1. A later choice by the user stores the new id and opens
     * GuardianMainActivity.
     */
    public void setupSpinner(Spinner navSpinner) {

        SharedPreferences userPreference = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String loginResponse = userPreference.getString("loginResponse","");
        int selectedStudentId = userPreference.getInt("selected_student_id_1",0);
        JSONUtil jsonUtil = new JSONUtil();
        final ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(loginResponse);
        int selectedPosition = 0;

        // The loop keeps the last match; with no match the first student stays selected.
        for (int i = 0; i<studentList.size();i++) {
            if (selectedStudentId == studentList.get(i).id) {
                selectedPosition = i;
            }
        }

        SwitchingSpinnerAdapter switchingSpinnerAdapter = new SwitchingSpinnerAdapter(this, R.layout.switch_menu_spinner_item, studentList, true);
        navSpinner.setAdapter(switchingSpinnerAdapter);
        navSpinner.setSelection(selectedPosition);
        navSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The first call comes from the setup itself and only sets the flag.
                if (spinnerInitialized) {
                    Student selectedStudent = studentList.get(position);
                    SharedPreferences.Editor selectedStudentEditor = userPreference.edit();
                    selectedStudentEditor.putInt("selected_student_id_1", selectedStudent.id);
                    selectedStudentEditor.commit();
                    Intent in = new Intent(selectedItemView.getContext(), GuardianMainActivity.class);
                    selectedItemView.getContext().startActivity(in);
                } else {
                    spinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * The up arrow does what back does when no popup is open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isFromHome){
                    discardMessage(ParentEyeConstant.HOME_FRAGMENT);
                }else {
                    discardMessage(ParentEyeConstant.DIARY_FRAGMENT);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the attachment chooser dialog and gives each option its request code: camera 1,
     * gallery images 2, document 3, voice 4, video 10. Each option closes the dialog after
     * starting its activity.
     */
    private void selectAttachment() {
        final SharedPreferences prefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        SharedPreferences sharedPreferences = getSharedPreferences("helper_screen_preference", Context.MODE_PRIVATE);
        AlertDialog.Builder alertDailogBuilder = new AlertDialog.Builder(context);
        viewSelection = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.upload_alert_dialog, null);
        alertDailogBuilder.setView(viewSelection);
        alertDailogBuilder.setCancelable(true);

        final AlertDialog dialog = alertDailogBuilder.create();

        dialog.show();

        LinearLayout voiceRecord = (LinearLayout) viewSelection.findViewById(R.id.voice_send_id);
        TextView voiceRecordText = (TextView) viewSelection.findViewById(R.id.voice_send);

        final LinearLayout linearStorageImage = (LinearLayout) viewSelection.findViewById(R.id.take_photo);
        TextView storageImageText = (TextView) viewSelection.findViewById(R.id.take_photo_tv);

        LinearLayout linearGalleryImageVideo = (LinearLayout) viewSelection.findViewById(R.id.photo_library);

        videoLibrary = (LinearLayout) viewSelection.findViewById(R.id.video_library);

        // The video option stays as the layout gives it unless IS_VIDEO_ATTACHMENT_ENABLED is set;
        // its new label shows until the first video tap stores showNewLabelInVideoShare as false.
        if(prefs.getBoolean(ParentEyeConstant.IS_VIDEO_ATTACHMENT_ENABLED, false)){
            videoLibrary.setVisibility(View.VISIBLE);
        }

        View newTag = viewSelection.findViewById(R.id.new_label_video);

        if (sharedPreferences.getBoolean("showNewLabelInVideoShare", true)) {
            newTag.setVisibility(View.VISIBLE);
        } else {
            newTag.setVisibility(View.GONE);
        }

        // While a video upload runs the option gets a flat colour instead of its border.
        if (showVideoLibrary){
            videoLibrary.setEnabled (true);
            videoLibrary.setBackgroundDrawable (getResources ().getDrawable (R.drawable.border_for_alertbox));
        }else {
            videoLibrary.setBackgroundColor (getResources ().getColor (R.color.alertboxborder));
        }

        TextView videoLibraryText = (TextView) viewSelection.findViewById(R.id.photo_library_tv);

        LinearLayout linearDocumnet = (LinearLayout) viewSelection.findViewById(R.id.share_documnet);
        TextView documnetText = (TextView) viewSelection.findViewById(R.id.share_documnet_tv);

        LinearLayout linearCancel = (LinearLayout) viewSelection.findViewById(R.id.cancel_button);
        final TextView cancelText = (TextView) viewSelection.findViewById(R.id.cancel_button_tv);

        linearStorageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo is named with a random number from 0 to 10001 plus .jpg and inserted
                // into MediaStore first, so the camera writes into that row's URI; result code 1
                // then compresses it or deletes the row.
                String fileName = Integer.toString((new Random()).nextInt(10002)) + ".jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                mCapturedImageURI = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });

        linearGalleryImageVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
                dialog.dismiss();
            }
        });

        videoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showVideoLibrary){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean ("showNewLabelInVideoShare",false);
                    editor.apply ();
                    executeVideo();
                    dialog.dismiss();
                }else {
                    Toast.makeText (context,"A video upload is in progress..Please wait...",Toast.LENGTH_SHORT).show ();
                    dialog.dismiss();
                }
            }
        });

        linearDocumnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String[] mimeTypes = {

                        "application/msword",
                        "application/pdf",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                        "application/vnd.ms-excel",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
                        "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                        "audio/mpegurl",
                        "audio/mp4",
                        "audio/mpeg",
                        "audio/ogg",
                        "audio/wav",
                        "audio/vnd.wav",
                        "audio/vorbis",
                        "audio/x-wav",
                        "audio/x-ogg",
                        "application/ogg",
                };

                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a content URI that can be
                // opened as a stream.
                Intent docIntent = new Intent();
                docIntent.setType("*/*");
                docIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                docIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                docIntent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(Intent.createChooser(docIntent, "Select Document"), 3);
                dialog.dismiss();
            }
        });

        voiceRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeVoiceRecord();
                dialog.dismiss();
            }
        });

        linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearCancel.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                cancelText.setTextColor(getResources().getColor(R.color.colorWhite));
                dialog.dismiss();
            }
        });
    }

    /**
     * Routes each picker result by request code. Camera (1) and gallery (2) both go to the preview
     * screen, whose result (90) starts the image uploads; video (10) is compressed and uploaded;
     * documents (3) and recordings (4) upload on plain threads; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            try {
                // A cancelled capture leaves an empty MediaStore row, which is removed.
                if (resultCode != RESULT_OK) {
                    getContentResolver().delete(mCapturedImageURI, null, null);
                    return;
                }
                FileUtil fileUtil = new FileUtil();
                // compressImage returns the path of a smaller copy, which becomes the only entry
                // sent to the preview.
                filePath = fileUtil.compressImage(mCapturedImageURI.toString(), ComposeDiaryActivity.this);

                fileNames = new ArrayList<String>();
                fileNames.add(filePath);
                galleryPreviewAttachment();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("exception", e.getMessage());
            }
        } else if (requestCode == 10) {
            // A null result, as from a cancelled chooser, does nothing.
            if (null != data) {
                try {
                    final Bundle bundle = data.getExtras ();
                    // The video option and Send stay blocked from here until AsyncTaskRunner
                    // finishes or compression fails.
                    showVideoLibrary = false;
                    videoUriString = bundle.getString ("VIDEO_TO_SEND");
                    boolean needVideoCompression = bundle.getBoolean ("NEED_VIDEO_COMPRESSION");
                    notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder = new NotificationCompat.Builder(this.context,CHANNEL_ID);
                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        NotificationChannel notificationChannel = new NotificationChannel (CHANNEL_ID, name, importance);
                        notificationManager.createNotificationChannel (notificationChannel);
                    }

                    // Auto-cancel is off so the notification stays while uploading.
                    notificationBuilder.setContentTitle ("Uploading..")
                            .setContentText ("Upload in progress. Please Wait.")
                            .setChannelId (CHANNEL_ID)
                            .setSmallIcon (android.R.drawable.ic_menu_upload)
                            .setAutoCancel (false);
                    sendEnableVideo = false;
                    // With compression, a "Compressing...." placeholder with id 1 joins the
                    // document list and its one-based position is kept, then AsyncTaskCompress
                    // runs. Without it the file uploads as it is, with the position set to 0 so no
                    // placeholder is removed.
                    if (needVideoCompression) {
                        if (videoUriString!=null) {
                            runOnUiThread (new Runnable () {
                                @Override
                                public void run() {
                                    Attachment dummyAttachment = new Attachment ();
                                    dummyAttachment.setId (1);
                                    dummyAttachment.setFileName ("Compressing....");
                                    dummyAttachment.setMimeType ("InProgress");
                                    dummyAttachment.setType ("InProgress");
                                    documentAttachmentList.add (dummyAttachment);
                                    // indexOf finds the placeholder just added; adding 1 keeps 0
                                    // free to mean none.
                                    compressionVideoPosition = documentAttachmentList.indexOf (dummyAttachment) + 1;
                                    documentAttachmentAdapter.notifyDataSetChanged ();
                                }
                            });
                            new AsyncTaskCompress (videoUriString).execute (videoUriString);
                        }
                    } else {
                        compressionVideoPosition = 0;
                        fileData = Uri.fromFile (new File (videoUriString));
                        new AsyncTaskRunner ().execute (fileData.toString ());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("exception", e.getMessage());
                }
            }

        } else if (requestCode == 2) {
            try {
                // MULTIPLEFILENAMES holds the picked image paths, at most the four that execute
                // allows.
                fileNames = data.getStringArrayListExtra("MULTIPLEFILENAMES");
                galleryPreviewAttachment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            try {
                // The URI is copied into a final local so this thread uploads this document even
                // if fileData is replaced by a later pick.
                fileData = data.getData();
                final Uri documentData = fileData;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The document flag stays false while any document upload runs. The
                            // Send handler refuses to send in that time.
                            synchronized (ComposeDiaryActivity.class) {
                                documentUploadCount++;
                                sendEnableDocument = false;
                            }
                            try {
                                uploadPdfDocx(documentData);
                            } finally {
                                synchronized (ComposeDiaryActivity.class) {
                                    documentUploadCount--;
                                    if (documentUploadCount == 0) {
                                        sendEnableDocument = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                thread.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 4) {
            try {
                // The recorder returns a file path under the audio extra, turned into a file URI
                // for uploadPdfDocx. Audio has no counter; its flag is false only around this one
                // upload.
                final String audioFileName = data.getStringExtra("audio");
                fileData = Uri.fromFile(new File(audioFileName));
                final Uri audioData = fileData;

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendEnableAudio = false;
                            uploadPdfDocx(audioData);
                            sendEnableAudio = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                thread.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 90) {
            try {
                // The preview screen returns the paths to send under FILES_TO_SEND; a result
                // without extras does nothing.
                Bundle b = data.getExtras();
                if (b != null) {
                    attachmentId = new ArrayList<>();
                    attachmentId = b.getStringArrayList("FILES_TO_SEND");
                    addAttachmentToRecycleview(attachmentId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the single image at filePath on a new thread with a five second progress run,
     * holding the image flag false meanwhile. filePath is copied first so a later pick cannot
     * change which file this thread sends.
     */
    public void progressandUpload() {
        progressBarFun(5000);
        final String path = filePath;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendEnableImage = false;
                    uploadFile(path);
                    sendEnableImage = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Uploads whatever URI fileData holds at the time of the call, on the calling thread.
     */
    public int uploadPdfDocx() {
        return uploadPdfDocx(fileData);
    }

    /**
     * Uploads one document, audio or video file and shows it in the document list. An
     * "Uploading...." placeholder is added first, then filled in place from the server answer,
     * removed on 406, or marked Error otherwise. The request blocks, so callers run this off the
     * UI thread, and screen updates are posted with runOnUiThread; the result is the HTTP code.
     */
    private int uploadPdfDocx(Uri fileData) {
        fileData.getPath();
        // FilePath.getPath turns the content or file URI into a file path the upload helper can
        // open.
        String path = FilePath.getPath(context, fileData);
        File file = new File(path);

        // A missing file returns 0; the caller then sets its own upload flag back.
        if (!file.isFile()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Sorry...This file doesn't exists in storage", Toast.LENGTH_SHORT).show();
                }
            });
            return 0;
        }

        final Attachment dummyAttachment = new Attachment();
        HttpURLConnection httpUrlConnection = null;

        try {
            dummyAttachment.setFileName("Uploading....");
            dummyAttachment.setMimeType("InProgress");
            dummyAttachment.setType("InProgress");
            documentAttachmentList.add(dummyAttachment);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any compression placeholder is removed on the UI thread before the list
                    // redraws with the new upload placeholder.
                    if (compressionVideoPosition > 0) {
                        int index = compressionVideoPosition - 1;
                        documentAttachmentAdapter.remove (index);
                    }
                    documentAttachmentAdapter.notifyDataSetChanged();
                }
            });

            httpUrlConnection = downloadUploadUtility.uploadFile(path, "https://app.diary-portal.example/index.php/mobileApi/diaryAttachment/");
            serverResponseCode = httpUrlConnection.getResponseCode();

            String serverResponseMessage = httpUrlConnection.getResponseMessage();
            Log.i("uploadFile", "HTTP Response is : "
                    + serverResponseMessage + ": " + serverResponseCode);

            // A 200 answer carries the attachment under diaryAttachment. Its id is what sendDiary
            // sends, and the type is the text after the last dot of the URL, so a URL ending in
            // notes.pdf gives pdf.
            if (serverResponseCode == 200) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "UTF-8"));

                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();

                String serverResponse = response.toString();

                JSONObject json = new JSONObject(serverResponse);
                String url = json.getJSONObject("diaryAttachment").getJSONObject("attachment").getString("url");
                String mimeType = json.getJSONObject("diaryAttachment").getJSONObject("attachment").getString("mimeType");
                int  diaryAttachmentId = json.getJSONObject("diaryAttachment").getInt("id");
                String realName=json.getJSONObject("diaryAttachment").getJSONObject("attachment").getString("realName");
                dummyAttachment.setResourceUrl(url);
                dummyAttachment.setFileName(realName);
                dummyAttachment.setMimeType(mimeType);
                dummyAttachment.setType(url.substring(url.lastIndexOf(".")+1).trim());
                dummyAttachment.setId(diaryAttachmentId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
            } else if (serverResponseCode == 406) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
                        dialog.setMessage("The file is correpted please try again.");
                        dialog.setCancelable(false);
                        dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        android.app.AlertDialog alert = dialog.create();
                        alert.show();
                        documentAttachmentList.remove(dummyAttachment);
                        documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Any other code leaves the placeholder in the list marked Error with a hint to
                // remove it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Sorry...This file is not supported ", Toast.LENGTH_SHORT).show();
                        dummyAttachment.setFileName("This file is not supported. Please remove..");
                        dummyAttachment.setMimeType("Error");
                        documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (MalformedURLException e) {
            // Failures before an answer also leave the placeholder marked Error; the list redraws
            // on the UI thread.
            Log.i("excemalu", e.getMessage());
            e.printStackTrace();
            dummyAttachment.setFileName("Error occured. Please remove..");
            dummyAttachment.setMimeType("Error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    documentAttachmentAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            Log.i("exception", e.getMessage());
            e.printStackTrace();
            dummyAttachment.setFileName("Error occured. Please remove..");
            dummyAttachment.setMimeType("Error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    documentAttachmentAdapter.notifyDataSetChanged();
                }
            });
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        // serverResponseCode is a shared field, so when the request throws before a code is read,
        // the value returned is whatever an earlier upload left there.
        return serverResponseCode;
    }

    /**
     * Compresses a picked video in the background and hands the result to AsyncTaskRunner for
     * upload. The constructor shows the notification at 0 percent, so it needs notificationManager
     * and notificationBuilder, which onActivityResult creates first.
     */
    private class AsyncTaskCompress extends AsyncTask<String, String, String> {

        private String resp;
        ProgressDialog progressDialog;

        public AsyncTaskCompress(String filePath) {
            notificationBuilder.setProgress (100, 0, false);
            notificationManager.notify (0, notificationBuilder.build ());
        }

        @Override
        protected String doInBackground(String... filePath) {
            try {
                // Compressed videos go to Video/Sent under the app folder on external storage.
                // When that folder is first made, an empty .nomedia file is added so media
                // scanners skip it.
                File createDir = new File (Environment.getExternalStorageDirectory ().getPath (),
                        getResources ().getString (R.string.folder_name) + "/Video/Sent");
                if (!createDir.exists ()) {
                    createDir.mkdirs ();
                    File nomedia = null;
                    nomedia = new File (Environment.getExternalStorageDirectory ().getPath (),
                            getResources ().getString (R.string.folder_name) + "/Video/Sent/.nomedia");
                    try {
                        nomedia.createNewFile ();
                    } catch (IOException e) {
                        e.printStackTrace ();
                    }
                }

                String compressedVideoPath = null;

                // SiliCompressor is used from API 19 on; older devices upload the original file.
                if (Build.VERSION.SDK_INT >= 19) {
                    compressedVideoPath = SiliCompressor.with (context)
                            .compressVideo (filePath[0], String.valueOf (createDir));
                } else {
                    compressedVideoPath = filePath[0];
                }
                File file = new File (compressedVideoPath);
                // The compressed file's URI is handed to onPostExecute, which starts the upload
                // with it.
                return Uri.fromFile (file).toString ();
            } catch (URISyntaxException e) {
                e.printStackTrace ();
            }
            return null;
        }

        /**
         * Expects a whole number percentage in s[0], which becomes the notification's progress.
         */
        @Override
        protected void onProgressUpdate(String... s) {
            notificationBuilder.setProgress (100, Integer.parseInt (s[0]), false);
            notificationManager.notify (50, notificationBuilder.build ());
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result removes the compression placeholder, clears the notification and
            // unblocks the video option and Send so the user can pick again.
            if (result == null) {
                if (compressionVideoPosition > 0) {
                    documentAttachmentAdapter.remove (compressionVideoPosition - 1);
                    compressionVideoPosition = 0;
                    documentAttachmentAdapter.notifyDataSetChanged ();
                }
                notificationManager.cancel (0);
                showVideoLibrary = true;
                sendEnableVideo = true;
                Toast.makeText (context, "Video compression failed. Please try again.", Toast.LENGTH_SHORT).show ();
                return;
            }
            AsyncTaskRunner runner = new AsyncTaskRunner ();
            runner.execute (result);

        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Uploads the video whose URI is passed to execute through uploadPdfDocx and then closes the
     * notification.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        private String resp;
        ProgressDialog progressDialog;

        /**
         * Blocks in the background on uploadPdfDocx; its return code is not used, and the
         * placeholder shows the outcome.
         */
        @Override
        protected String doInBackground(String... filePath) {
            uploadPdfDocx(Uri.parse (filePath[0]));
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(String result) {
            // The finished state is posted and then cancelled at once, so the notification goes
            // away; both flags are reset whatever the upload result was.
            notificationBuilder.setProgress (100, 100, false);
            notificationBuilder.setContentTitle ("Uploading completed.");
            notificationBuilder.setContentText("");
            notificationBuilder.setAutoCancel (true);
            notificationManager.notify (0, notificationBuilder.build ());
            notificationManager.cancel (0);
            showVideoLibrary = true;
            sendEnableVideo = true;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the upload and sets the notification bar back to 0.
            notificationBuilder.setProgress (100, 0, false);
            notificationManager.notify (0, notificationBuilder.build ());
        }
    }

    /**
     * Uploads one image and, on success, adds an Image attachment with the server's id to the grid
     * list. It blocks on the network, so callers run it on their own threads. Unlike uploadPdfDocx
     * it adds no placeholder, so an image appears only after the server accepts it; the result is
     * the HTTP code, or 0 when the path is not a file.
     */
    public int uploadFile(String sourceFileUri) {

        File file = new File(sourceFileUri);

        if (!file.isFile()) {
            progressDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            return 0;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The indeterminate drawable is tinted green by multiplying its colours.
                mProgressBar = (ProgressBar) findViewById(R.id.progressbar_diary);
                mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        HttpURLConnection httpUrlConnection = null;
        try {

            httpUrlConnection = downloadUploadUtility.uploadFile(sourceFileUri, "https://app.diary-portal.example/index.php/mobileApi/diaryAttachment/");

            serverResponseCode = httpUrlConnection.getResponseCode();

            // The id, URL and MIME type are read from the same diaryAttachment answer that
            // uploadPdfDocx reads.
            if (serverResponseCode == 200) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "UTF-8"));

                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();
                String serverResponse = response.toString();

                JSONObject json = new JSONObject(serverResponse);
                String url = json.getJSONObject("diaryAttachment").getJSONObject("attachment").getString("url");
                String mimeType = json.getJSONObject("diaryAttachment").getJSONObject("attachment").getString("mimeType");
                int diaryAttachmentId = json.getJSONObject("diaryAttachment").getInt("id");

                final Attachment attachment = new Attachment();
                attachment.setResourceUrl(url);
                attachment.setMimeType(mimeType);
                attachment.setType("Image");
                attachment.setId(diaryAttachmentId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The add runs on the UI thread so the adapter sees the new item and
                            // its notify together.
                            attachmentList.add(attachment);
                            attachmentAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (serverResponseCode == 406) {
                // On 406 a dialog asks the user to retry and the image is not added.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
                        dialog.setMessage("The file is correpted please try again.");
                        dialog.setCancelable(false);
                        dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        android.app.AlertDialog alert = dialog.create();
                        alert.show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Sorry...This file is not supported ", Toast.LENGTH_SHORT).show();
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return serverResponseCode;
    }

    /**
     * Opens the multi-image chooser with at most four images, 0 by 0 for width and height, and
     * quality 100; the result comes back as code 2. Always returns true.
     */
    public boolean execute() {
        Intent i = new Intent(this, MultiImageChooserActivity.class);
        i.putExtra("MAX_IMAGES", 4);
        i.putExtra("WIDTH", 0);
        i.putExtra("HEIGHT", 0);
        i.putExtra("QUALITY", 100);
        startActivityForResult(i, 2);

        return true;
    }

    /**
     * Opens the video chooser; onActivityResult handles its code 10 result. Always returns true.
     */
    public boolean executeVideo() {
        Intent videoChooser = new Intent(this, VideoChooserActivity.class);
        startActivityForResult(videoChooser, 10);

        return true;
    }

    /**
     * Opens the voice recorder; its code 4 result holds the recorded file path. Always returns
     * true.
     */
    public boolean executeVoiceRecord() {
        Intent voiceRecord = new Intent(this, VoiceRecordActivity.class);
        startActivityForResult(voiceRecord, 4);

        return true;
    }


    /**
     * Shows the chosen image paths in the preview screen, marked as coming from this screen; its
     * code 90 result lists the paths to upload.
     */
    public void galleryPreviewAttachment() {
        Intent attachmentSend = new Intent(this, PreviewAttachment.class);
        Bundle b = new Bundle();
        b.putStringArrayList("Attachment_array", fileNames);
        b.putString("CameFrom", "ComposeDiaryActivity");
        attachmentSend.putExtras(b);
        startActivityForResult(attachmentSend, 90);
    }

    /**
     * Shared by the content box; it updates the header and footer length bars on every change.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            RelativeLayout secRelative = (RelativeLayout) findViewById(R.id.message_count_footer);
            TextView charCount = (TextView) secRelative.findViewById(R.id.charecter_count);
            TextView charCountFirst = (TextView) findViewById(R.id.charecter_count);
            TextView messageErrorText = (TextView) secRelative.findViewById(R.id.sms_limit_message);
            TextView messageErrorFirst = (TextView) findViewById(R.id.sms_limit_message);
            View infoImgFirst = findViewById(R.id.error_info_icon);
            View infoImg = secRelative.findViewById(R.id.error_info_icon);
            LinearLayout firstLayout = (LinearLayout) findViewById(R.id.sms_limit_layout);
            LinearLayout secondLayout = (LinearLayout) secRelative.findViewById(R.id.sms_limit_layout);


            // Both counters read typed/limit, so with a limit of 160, 170 characters show
            // "170/160" and the over-limit hint appears. Each view is found once inside the footer
            // and once from the whole layout, keeping both bars in step.
            charCount.setText(String.valueOf(s.length()) + "/" + smsCharacterCount);
            charCountFirst.setText(String.valueOf(s.length()) + "/" + smsCharacterCount);

            //check if sms limit is exceeded or not and add sms limit hint
            if (s.length() > smsCharacterCount) {
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);

            } else {
                firstLayout.setVisibility(View.GONE);
                secondLayout.setVisibility(View.GONE);
            }

            // Tapping either hint toggles the warning text in both bars and either selects the
            // first smsCharacterCount characters or clears the selection. The listeners are set
            // again on each text change, replacing the earlier ones.
            firstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageErrorFirst.isShown()) {
                        messageErrorText.setVisibility(View.GONE);
                        messageErrorFirst.setVisibility(View.GONE);
                        content.setSelection(0, 0);
                    } else {
                        messageErrorText.setVisibility(View.VISIBLE);
                        messageErrorFirst.setVisibility(View.VISIBLE);
                        content.setSelection(0, smsCharacterCount);
                    }
                }
            });

            secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageErrorText.isShown()) {
                        messageErrorText.setVisibility(View.GONE);
                        messageErrorFirst.setVisibility(View.GONE);
                        content.setSelection(0, 0);
                    } else {
                        messageErrorText.setVisibility(View.VISIBLE);
                        messageErrorFirst.setVisibility(View.VISIBLE);
                        content.setSelection(0, smsCharacterCount);
                    }
                }
            });
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Wires the bottom menu; each item goes through the discard dialog with its fragment name, so
     * leaving the form always asks first. Home sets hbmenu as the up indicator, the others
     * hbmenuWhite.
     */
    private void setClickListners() {

        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.DIARY_FRAGMENT);
                ComposeDiaryActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ComposeDiaryActivity.this.getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
                ComposeDiaryActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ComposeDiaryActivity.this.getSupportActionBar().setHomeAsUpIndicator(hbmenu);
            }
        });

        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.NOTIFICATION_FRAGMENT);
                ComposeDiaryActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ComposeDiaryActivity.this.getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
                ComposeDiaryActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ComposeDiaryActivity.this.getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.HOMEWORK_FRAGMENT);
                ComposeDiaryActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ComposeDiaryActivity.this.getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

    }

    /**
     * Called with the paths from the preview screen; each path goes through uploadFile, which adds
     * the image to the grid once the server accepts it.
     */
    public void addAttachmentToRecycleview(ArrayList<String> attachmentIdList) {
        // One thread uploads the images one after another, in the order they were picked. Image
        // sending stays blocked until every image upload has returned.
        final ArrayList<String> paths = new ArrayList<>(attachmentIdList);
        progressBarFun(5000);
        // The counter is raised before the thread starts, so Send is blocked as soon as the
        // preview returns; with two batches running the count is 2 and only the last to finish
        // sets the flag to true.
        synchronized (ComposeDiaryActivity.class) {
            imageUploadCount++;
            sendEnableImage = false;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    // A failed image does not stop the ones after it.
                    try {
                        uploadFile(paths.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                synchronized (ComposeDiaryActivity.class) {
                    imageUploadCount--;
                    if (imageUploadCount == 0) {
                        sendEnableImage = true;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the diary progress bar, steps it by one each second for duration milliseconds, then
     * hides it; the bar follows the timer, not the upload. With 5000 ms there are about five
     * ticks, so progress reaches about 5.
     */
    public void progressBarFun(int duration) {
        i = 0;
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_diary);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(i);
        CountDownTimer mCountDownTimer;

        // Ticks come every 1000 ms on the thread that made the timer, which is the UI thread for
        // every caller here.
        mCountDownTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("Log_tag", "Tick of Progress" + i + millisUntilFinished);
                i++;
                mProgressBar.setProgress(i);

            }

            @Override
            public void onFinish() {
                mProgressBar.setVisibility(View.GONE);
            }
        };
        mCountDownTimer.start();

    }

    /**
     * Detaches the grid adapter and unregisters the receiver set up in onCreate before the base
     * class finishes the teardown.
     */
    @Override
    protected void onDestroy() {
        attachmentRecyclerView.setAdapter(null);
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Prefills a forwarded diary with title, content, subject and its attachments, which keep
     * their server ids and are sent again by id. No recipient tokens are copied. Runs from
     * onCreate after both lists and adapters exist.
     */
    public void forwardDiaryCompose(Diary diary){
        getSupportActionBar().setTitle("Forward diary");
        content.setText(diary.getContent());
        subject.setText(diary.getSubject());

        // Image attachments go to the grid; Video, PDF, docx and Audio types, in any letter case,
        // go to the document list; any other type is left out.
        if (diary.getAttachmentList().size() != 0){
            for (int i = 0;i<diary.getAttachmentList().size();i++){
                if (diary.getAttachmentList().get(i).getType().equalsIgnoreCase("Image")){
                    attachmentList.add(diary.getAttachmentList().get(i));
                }else if (diary.getAttachmentList().get(i).getType().equalsIgnoreCase("Video") ||
                        diary.getAttachmentList().get(i).getType().equalsIgnoreCase("PDF") ||
                        diary.getAttachmentList().get(i).getType().equalsIgnoreCase("docx") ||
                        diary.getAttachmentList().get(i).getType().equalsIgnoreCase("Audio")) {
                    documentAttachmentList.add(diary.getAttachmentList().get(i));
                }
            }

            documentAttachmentAdapter.notifyDataSetChanged();
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores a diary whose send failed, taking the school, class and student tokens from three
     * optional list extras, then the text, the date and the attachments. Attachments are split as
     * in forwardDiaryCompose, but with opus in place of Audio as the fourth document type.
     */
    public void failedDiaryCompose(){
        Diary diary = (Diary) extras.getSerializable ("failedDiary");

        failedDiaryId = diary.getId();

        ArrayList<School> schools = new ArrayList<>();
        ArrayList<ClassSubject> classes = new ArrayList<>();
        ArrayList<Student> students = new ArrayList<>();

        // A missing list extra leaves an empty list, so no tokens are added at that level.
        if (extras.containsKey("schoolArrayList")){
            schools = (ArrayList<School>) extras.getSerializable("schoolArrayList");
        }

        if (extras.containsKey("classSubjectArrayList")){
            classes = (ArrayList<ClassSubject>) extras.getSerializable("classSubjectArrayList");
        }

        if (extras.containsKey("studentArrayList")){
            students = (ArrayList<Student>) extras.getSerializable("studentArrayList");
        }

        for (int i = 0; i < schools.size(); i++){
            schoolCompletionView.addObject (schools.get(i));
        }

        for (int i = 0; i< classes.size(); i++){
            commonCompletionViews.addObject (classes.get(i));
        }

        for (int i = 0; i< students.size(); i++){
            completionView.addObject (students.get (i));
        }

        content.setText(diary.getContent());
        subject.setText(diary.getSubject());
        // The diary list keeps a queued diary without a submission date as the text "null".
        composeDate.setText(diary.getDate().equals("null") ? "" : diary.getDate());

        if (diary.getAttachmentList().size() != 0){
            for (int i = 0;i<diary.getAttachmentList().size();i++){
                if (diary.getAttachmentList().get(i).getType().equalsIgnoreCase("Image")){
                    attachmentList.add(diary.getAttachmentList().get(i));
                }else if (diary.getAttachmentList().get(i).getType().equalsIgnoreCase("Video") ||
                        diary.getAttachmentList().get(i).getType().equalsIgnoreCase("PDF") ||
                        diary.getAttachmentList().get(i).getType().equalsIgnoreCase("docx") ||
                        diary.getAttachmentList().get(i).getType().equalsIgnoreCase("opus")) {
                    documentAttachmentList.add(diary.getAttachmentList().get(i));
                }
            }

            documentAttachmentAdapter.notifyDataSetChanged();
            attachmentAdapter.notifyDataSetChanged();
        }
    }
}
