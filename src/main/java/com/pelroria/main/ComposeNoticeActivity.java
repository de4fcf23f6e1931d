/*
 * Composes and posts a notice: the user enters a title, content and event date, may choose an
 * audience and schools, and attaches images and documents. Each attachment is uploaded on a
 * background thread as soon as it is picked, and the id the server returns is kept in one of two
 * static attachment lists. sendNotice later joins those ids into the notice post. Static flags and
 * a counter, shared by every instance and upload thread, stop a send while uploads run. Picks come
 * back through onActivityResult by request code, and leaving always goes through a confirm dialog
 * that opens the main screen for the user type.
 */
package com.pelroria.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.School;
import com.pelroria.entity.User;
import com.pelroria.main.upload.MultiImageChooserActivity;
import com.pelroria.main.upload.VoiceRecordActivity;
import com.pelroria.service.CommonService;
import com.pelroria.util.FilePath;
import com.pelroria.util.FileUtil;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.SchoolCompletionView;
import com.pelroria.util.adapters.AttachmentsAdapter;
import com.pelroria.util.adapters.DocumentAttachmentsAdapter;
import com.pelroria.util.adapters.PreviewAttachment;
import com.pelroria.util.adapters.SchoolPopupAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.DateFormat;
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ComposeNoticeActivity extends ParentEyeMainActivity {
    /**
     * These upload flags are static, so every instance of this screen and every upload thread
     * shares them. A flag is false while an upload of that kind runs. The send button refuses to
     * submit while any flag is false. After a failed upload only its caller sets its own flag back
     * to true.
     */
    static boolean sendEnableVideo = true;
    static boolean sendEnableAudio = true;
    static boolean sendEnableImage = true;
    static boolean sendEnableDocument = true;
    // Counts image uploads still running; sending waits until it is 0.
    static final AtomicInteger runningImageUploads = new AtomicInteger();
    /**
     * Shown while the notice post runs. Either response callback dismisses it, and so does the
     * corporate-manager path with no school chosen, since that path returns before any request.
     */
    ProgressDialog progressDialog;
    public User selectedUser;
    /**
     * Set to the activity itself when the instance is built, so it can be used in onCreate even
     * before super.onCreate runs; dialogs and DownloadUploadUtility receive it.
     */
    Context context = this;
    Button send;
    Spinner sendToSpinner;
    Spinner notificationDropDown;
    TextView sendToText;
    TextView notificationTitle;
    TextView notificationRecipient;
    TextView notificationContent;
    ParentEyeCalendarView calendar;
    RecyclerView attachmentRecyclerView;
    /**
     * The calendar popup; it is non-null only while open, which onBackPressed relies on to decide
     * whether back closes it.
     */
    View calendarPopup;
    PopupWindow popupWindow;
    String date;
    CalendarView cv;
    Calendar previousMonth;
    Calendar nextMonth;
    ArrayList<String> fileNames;
    /**
     * Tick counter for progressBarFun; each call resets it to 0, and every timer tick adds one and
     * writes it to the bar.
     */
    int i;
    /**
     * Date preselected in the calendar popup: parsed from the date field when the popup opens and
     * replaced when Done is pressed with a date chosen.
     */
    Date selectedDate;
    private Menu actionBarMenu;
    private Long initialDate = null;
    int schoolId;
    int hbmenu;
    int hbmenuWhite;
    private FrameLayout diaryMenu, homeMenu, notificationMenu, messageMenu, homeworkMenu;
    String[] sendToItems;
    String sendTo;
    private SchoolPopupAdapter schoolAdapter;
    EditText title;
    EditText content;
    EditText composeDate;
    ListView popupListView;
    /**
     * The school popup; Done dismisses it and sets it back to null.
     */
    PopupWindow classPopUp;
    View popupView;
    int userRoleId;
    String contentString;
    Button allSchoolBtn;
    SchoolCompletionView schoolCompletionView;
    ArrayList<School> schoolList;
    /**
     * True when the token view stands for every school. It picks whether the popup's select-all
     * button reads None or All, and the popup recomputes it from the schools it marks selected.
     */
    boolean selectedAllSchools = false;
    ProgressBar uploadprogress;
    ProgressBar mProgressBar;
    AttachmentsAdapter attachmentAdapter;
    DownloadUploadUtility downloadUploadUtility;
    String filePath;
    /**
     * Status of the most recent upload response; both upload methods write it on their worker
     * threads and return it.
     */
    int serverResponseCode;
    String userType;
    RecyclerView pdfAttachmentRecylerView;
    /**
     * Filled from the FILES_TO_SEND extra of the preview screen; previewattchment treats each
     * entry as a local file path and uploads it.
     */
    private ArrayList<String> attachmentIdList;
    private DocumentAttachmentsAdapter documentAttachmentAdapter;
    /**
     * Image and document attachments shown in the two lists. onCreate replaces both with new empty
     * lists before the adapters wrap them. Upload results are added only on the UI thread, and
     * sendNotice reads their ids through the adapters.
     */
    static ArrayList<Attachment> attachmentList;
    static ArrayList<Attachment> documentAttachmentList;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Uri of the document or recording to upload; set in onActivityResult just before the worker
     * thread that calls uploadPdfDocx starts.
     */
    Uri fileData;
    String notification_Sub;
    String notification_Date;
    String capturedImageFilePath;
    /**
     * MediaStore row created before the camera opens. The camera writes the photo into it, and
     * onActivityResult either compresses it or deletes it on cancel.
     */
    Uri mCapturedImageURI;
    String tempContent;
    String tempTitle;
    /**
     * Set from the isFromHome extra; decides whether the back and up actions return to the home
     * fragment or the notification fragment.
     */
    private boolean isFromHome=false;

    public ComposeNoticeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        downloadUploadUtility = new DownloadUploadUtility(context);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_compose_activity);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        progressDialog = new ProgressDialog(this);
        // A missing or unreadable extra leaves isFromHome false.
        try {
            Bundle b = this.getIntent().getExtras();
            if (null != b) {
                if (b.containsKey("isFromHome")) {
                    isFromHome = b.getBoolean("isFromHome");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after setContentView because it looks up the bottom menu views.
        setClickListners();
        TextView textItem2 = findViewById(R.id.textItem2);
        textItem2.setTextColor(getResources().getColor(R.color.colorPrimary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add New Notice");
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.back_arrow);
        getSupportActionBar().setLogo(drawable);
        // The adapters created below wrap these same list objects, so items the upload methods add
        // later appear once the adapter is notified.
        attachmentList = new ArrayList<Attachment>();
        documentAttachmentList = new ArrayList<Attachment>();
        SharedPreferences pref = this.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userType = pref.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        title = (EditText) findViewById(R.id.notification_compose_subject_edit);
        content = (EditText) findViewById(R.id.notification_compose_notification_edit);
        notificationContent = (TextView) findViewById(R.id.notification_compose_notification_view);
        notificationTitle = (TextView) findViewById(R.id.notice_compose_subject_view);
        sendToText = (TextView) findViewById(R.id.notification_compose_recipients_header);
        sendToSpinner = (Spinner) findViewById(R.id.notification_compose_recipients_spinner);
        notificationContent.setMovementMethod(new ScrollingMovementMethod());
        hbmenu = R.drawable.hgmenu;
        hbmenuWhite = R.drawable.whitehgmenu;
        userRoleId = pref.getInt("current_userrole_id_1", 0);
        schoolCompletionView = findViewById(R.id.notice_compose_autocomplete_school);
        allSchoolBtn = findViewById(R.id.add_all_school_btn);
        // Corporate managers get the school picker, preset with the school stored in preferences.
        // Without stored values, that token has id -1 and a placeholder name.
        if (userType.equals("CorporateManager")) {
            TextView toSchool = findViewById(R.id.notice_compose_to_school);
            toSchool.setVisibility(View.VISIBLE);
            LinearLayout mLinearLayout = findViewById(R.id.notice_compose_school_select_layout);
            mLinearLayout.setVisibility(View.VISIBLE);
            School primary = new School(pref.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, -1), pref.getString("schoolName", "Select Any School"));
            schoolCompletionView.addObject(primary);
        }
        // Collects the ids of the current tokens and opens the school popup with them; an All
        // token carries id 0, which the popup reads as every school chosen.
        schoolCompletionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<School> tempschool = schoolCompletionView.getObjects();
                ArrayList<Integer> tempList = new ArrayList<>();
                for (int i = 0; i < tempschool.size(); i++) {
                    tempList.add(tempschool.get(i).getId());
                }
                loadSchoolListPopup(tempList);
            }
        });
        // Replaces every token with a single School(0, "All"); sendNotice sends the word All as
        // the school list when the first token has id 0.
        allSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<School> schoolLists = schoolCompletionView.getObjects();
                for (int i = 0; i < schoolLists.size(); i++) {
                    schoolCompletionView.removeObject(schoolLists.get(i));
                }
                schoolCompletionView.addObject(new School(0, "All"));
                selectedAllSchools = true;
            }
        });

        String employeeType = pref.getString("employeeType", "");
        List<String> employeeTypeGroup = Arrays.asList(ParentEyeConstant.COMPOSE_NOTICE_WITH_ALLBUTTON_GROUP);
        // Only these users see the audience spinner, with two choices; the text of the selected
        // choice is sent as the notice type.
        if (employeeTypeGroup.contains(employeeType) || userType.equals("CorporateManager")) {
            sendToText.setVisibility(View.VISIBLE);
            sendToSpinner.setVisibility(View.VISIBLE);
            sendToItems = new String[]{"For All", "For Staff"};
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, sendToItems);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sendToSpinner.setAdapter(dataAdapter);
        } else {
            sendToText.setVisibility(View.GONE);
            sendToSpinner.setVisibility(View.GONE);
        }
        attachmentRecyclerView = (RecyclerView) findViewById(R.id.added_attachments_notification);
        pdfAttachmentRecylerView = (RecyclerView) findViewById(R.id.added_pdfattachments_notification);
        ImageView addAttachment = findViewById(R.id.add_attachment_with_notification);
        addAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Principals, managers, coordinators and school administrators log the TP event
                // name and everyone else the T name; the send button uses the same split.
                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)
                        || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("TP_composeNotice_addAttach", bundle);
                } else {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("T_composeNotice_addAttach", bundle);
                }
                // Picking an attachment needs both storage permissions. When either is missing
                // they are requested with code 12, and onRequestPermissionsResult opens the picker
                // once that request is granted.
                CommonService mCommonService = new CommonService();
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                boolean isStoragePermissionGranted = mCommonService.hasPermissions(getApplicationContext(), permissions);
                if (isStoragePermissionGranted) {
                    selectImage();
                } else {
                    ActivityCompat.requestPermissions(ComposeNoticeActivity.this, permissions, 12);
                }
            }
        });
        /*
          added this code to preview image as soon as user chooses
         */
        GridLayoutManager gLayoutManagar = new GridLayoutManager(this, 4);
        // Images show in a four-column grid and documents in a vertical list; both adapters show
        // the static lists that the upload methods change in place.
        attachmentRecyclerView.setLayoutManager(gLayoutManagar);
        attachmentRecyclerView.stopScroll();
        attachmentAdapter = new AttachmentsAdapter(this, attachmentList, "ComposeNotification", true);
        attachmentRecyclerView.setAdapter(attachmentAdapter);
        LinearLayoutManager dLayoutManagar = new LinearLayoutManager(getApplicationContext());
        pdfAttachmentRecylerView.setLayoutManager(dLayoutManagar);
        pdfAttachmentRecylerView.stopScroll();
        documentAttachmentAdapter = new DocumentAttachmentsAdapter(documentAttachmentList, this);
        pdfAttachmentRecylerView.setAdapter(documentAttachmentAdapter);
        send = (Button) findViewById(R.id.notification_compose_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so only the first kind still uploading is
                // reported. Images block on either the flag or the counter of running image
                // uploads.
                if (!sendEnableVideo) {
                    Toast.makeText(getApplicationContext(), "Video is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                } else if (!sendEnableAudio) {
                    Toast.makeText(getApplicationContext(), "Audio is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                } else if (!sendEnableImage || runningImageUploads.get() > 0) {
                    Toast.makeText(getApplicationContext(), "Image is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                } else if (!sendEnableDocument) {
                    Toast.makeText(getApplicationContext(), "Document is Uploading. Please Wait.", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)
                                || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("TP_composeNotice_send", bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("T_composeNotice_send", bundle);
                        }
                        // The button stays disabled from here until validation fails, an exception
                        // is caught or the post answers, so repeated taps do not send twice.
                        send.setEnabled(false);
                        EditText notification_Content = (EditText) findViewById(R.id.notification_compose_notification_edit);
                        contentString = notification_Content.getText().toString();
                        EditText notification_Title = (EditText) findViewById(R.id.notification_compose_subject_edit);
                        notification_Sub = notification_Title.getText().toString();
                        EditText notificationDate = (EditText) findViewById(R.id.notification_teacher_compose_date);
                        notification_Date = notificationDate.getText().toString();
                        // Only these employee types and corporate managers read the spinner, and
                        // everyone else sends For All. The spinner must have a selection here;
                        // otherwise the exception branch enables the button again.
                        if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR) || userType.equals("CorporateManager")) {
                            sendTo = sendToSpinner.getSelectedItem().toString();
                        } else {
                            sendTo = "For All";
                        }
                        // Content is checked before the title, so with both empty only the content
                        // error shows.
                        if (contentString.length() == 0) {
                            notification_Content.setError("Notice content cannot be blank");
                            send.setEnabled(true);
                            notification_Content.requestFocus();
                        } else if (notification_Sub.length() == 0) {
                            notification_Title.setError("Event Name cannot be blank");
                            send.setEnabled(true);
                            notification_Title.requestFocus();
                        } else {
                            sendNotice();
                        }
                    } catch (Exception e) {
                        send.setEnabled(true);
                    }
                }
            }
        });
        // Today's date in dd-MM-yyyy, the same pattern the calendar popup parses and writes, and
        // the text sent as the event date.
        date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        composeDate = (EditText) findViewById(R.id.notification_teacher_compose_date);
        composeDate.setText(date);
        Button calenderButton = (Button) findViewById(R.id.calendar);
        calenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarShowPopup(ComposeNoticeActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 100 ms the document list is measured with unspecified specs, and its measured
        // height, held in width, becomes its fixed height; a zero height leaves the layout
        // unchanged.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pdfAttachmentRecylerView.measure(0, 0);
                int width = pdfAttachmentRecylerView.getMeasuredHeight();
                if (width != 0)
                    pdfAttachmentRecylerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
            }
        }, 100);
    }

    /*
     * Handles the storage permission requested before picking an attachment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request 12 is handled, and only the first result is checked. The picker opens when
        // that permission was granted; otherwise a toast explains why it is needed.
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    Toast.makeText(getApplicationContext(), "ParentEye was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds the notice form from the fields the send button stored and posts it. The retry in the
     * error dialog calls this again with those same stored values, not with fresh text from the
     * screen.
     */
    private void sendNotice() {
        SharedPreferences pref = this.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Same preference key as userRoleId; sent as the author of the notice.
        int userRole = pref.getInt("current_userrole_id_1", 0);
        schoolId = pref.getInt(ParentEyeConstant.SCHOOL_ID, 0);
        JSONUtil mJsonUtil = new JSONUtil();
        progressDialog.setMessage("Sending Notification...");
        progressDialog.show();
        ParentEyeDataInterface mDataInterface = new ParentEyeDataInterface() {
            // On success the main screen for the user type opens on the notification fragment with
            // NEW_TASK and CLEAR_TASK, which replaces the current task, and this screen finishes.
            @Override
            public void onResponse(String response) {
                Toast.makeText(getApplication(), "Send Successfully...", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                send.setEnabled(true);
                Intent mainIntent = null;
                if (userType.equals("Employee")) {
                    mainIntent = new Intent(ComposeNoticeActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    mainIntent = new Intent(ComposeNoticeActivity.this, CorporateManagerMainActivity.class);

                }
                mainIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();
            }
            // On failure the dialog offers a retry, which reruns sendNotice and shows the progress
            // dialog again; the send button is enabled again either way.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                new AlertDialog.Builder(context).setTitle(R.string.send_failed).setMessage(R.string.message_send_failed)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendNotice();
                            }
                        }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(R.drawable.ic_dialog_alert).show();
                CommonService mCommonService = new CommonService();
                mCommonService.isNetworkAvailable(getApplicationContext());
                send.setEnabled(true);
            }
        };
        // Form fields use Notice[...] keys; content, title and event date are the strings captured
        // at the send tap.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Notice[content]", contentString);
        params.put("Notice[title]", notification_Sub);
        params.put("Notice[type]", sendTo);
        params.put("Notice[addedById]", String.valueOf(userRole));
        params.put("Notice[eventDate]", notification_Date);
        // Corporate managers also send their corporate id and a school list. An empty token list
        // stops here before any request, undoing the progress dialog and the disabled button.
        if (userType.equals("CorporateManager")) {
            int corporateId = pref.getInt("corporateId", 0);
            params.put("Notice[corporateId]", String.valueOf(corporateId));
            List<School> tempschoolList = schoolCompletionView.getObjects();
            if (tempschoolList.isEmpty()) {
                progressDialog.dismiss();
                send.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Please select a school", Toast.LENGTH_SHORT).show();
                return;
            }
            // An All token in first place sends the word All. Otherwise ids are joined with a
            // leading comma that substring(1) drops: tokens 4 and 7 give ",4,7" and then "4,7".
            if (tempschoolList.get(0).getId() == 0) {
                params.put("Notice[schoolIdList]", "All");
            } else {
                String schoolList = "";
                for (int i = 0; i < tempschoolList.size(); i++) {
                    schoolList = schoolList + "," + tempschoolList.get(i).getId();
                }
                params.put("Notice[schoolIdList]", schoolList.substring(1));
            }
        }
        // attachment ids as comma separated string
        try {
            // Image ids come first, then document ids, each followed by a comma, and the last
            // comma is cut: images 11 and 12 with document 30 give "11,12,30". With no attachments
            // the string is empty, substring(0, -1) throws, and the catch leaves the key out of
            // the form.
            String fileId = "";
            if (attachmentRecyclerView.getAdapter().getItemCount() > 0){
                for (int i = 0; i < attachmentRecyclerView.getAdapter().getItemCount(); i++) {
                    fileId = fileId + attachmentAdapter.getItem(i).getId() + ",";
                }
            }

            if (pdfAttachmentRecylerView.getAdapter().getItemCount() > 0){
                for (int i = 0; i < pdfAttachmentRecylerView.getAdapter().getItemCount(); i++) {
                    fileId = fileId + documentAttachmentAdapter.getItem(i).getId() + ",";
                }
            }
            //trim last comma for comma separated string
            fileId = fileId.substring(0, fileId.length() - 1);
            //add the list only if an attachment is present
            if (!fileId.equals("")) {
                params.put("Notice[attachmentIdList]", fileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParentEyeDataProvider postForNotice = new ParentEyeDataProvider(mDataInterface);
        // The post goes through ParentEyeDataProvider, which is given the callbacks above.
        postForNotice.doPostRequest(getApplicationContext(), "https://app.school-notices.example/index.php/portalApi/notice", params);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow asks for confirmation through discardMessage instead of closing the
            // screen directly.
            case android.R.id.home:
                if (isFromHome) {
                    discardMessage(ParentEyeConstant.HOME_FRAGMENT);
                } else {
                    discardMessage(ParentEyeConstant.NOTIFICATION_FRAGMENT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Opens a calendar popup centred on the screen. It allows dates from twelve months before
     * today to twelve months after and is preset to the date in the field; Done writes the choice
     * back into the field.
     */
    private void calendarShowPopup(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        calendarPopup = inflater.inflate(R.layout.calender_popup, null, false);
        int popUpWindowHeight;
        int popUpWindowWidth;
        Display display = context.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        // On API 14 and later both popup sizes come from the display's x size: a value of 1080
        // pixels gives a popup 1060 wide and 1080 high.
        if (Build.VERSION.SDK_INT > 13) {
            display.getSize(size);
            popUpWindowHeight = size.x;
            popUpWindowWidth = size.y;
        } else {
            popUpWindowHeight = display.getHeight();
            popUpWindowWidth = display.getHeight();
        }
        int calenderPopUpWidth = popUpWindowHeight - 20;
        int calenderHeight = popUpWindowHeight;
        popupWindow = new PopupWindow(calendarPopup, calenderPopUpWidth, calenderHeight);
        popupWindow.setContentView(calendarPopup);
        popupWindow.setHeight(calenderHeight);
        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(calendarPopup, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        calendar = (ParentEyeCalendarView) calendarPopup.findViewById(R.id.calendar_view);
        previousMonth = Calendar.getInstance();
        previousMonth.add(Calendar.MONTH, -12);
        nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, +12);
        calendar.setCustomDayView(new DefaultDayViewAdapter());

        Calendar c = Calendar.getInstance();
        DateFormat formatter;
        formatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // If the field text does not parse, selectedDate keeps its previous value, or today's
            // date when none was set.
            selectedDate = formatter.parse(composeDate.getText().toString());
            formatter.format(selectedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        // A tap on a date outside the allowed range only shows a toast.
        calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                Toast.makeText(ComposeNoticeActivity.this,
                        "You have selected an invalid date", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        calendar.initializeWithSingleDate(previousMonth.getTime(),
                nextMonth.getTime(), selectedDate);
        Button done = (Button) calendarPopup.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last formatter, dd-MM-yyyy, is used, which matches the parse on open.
                // With no selection, today's date is written. popupWindow is set to null so
                // onBackPressed sees no open popup.
                SimpleDateFormat defaultFormat;
                SimpleDateFormat formatter;
                String date;
                defaultFormat = new SimpleDateFormat(
                        "EEE LLL dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                formatter = new SimpleDateFormat("dd-LLL-yy", Locale.ENGLISH);
                formatter = new SimpleDateFormat("dd-MM-yyyy");
                Date selectedDate = calendar.getSelectedDate();
                if (selectedDate == null) {
                    date = (formatter.format(System.currentTimeMillis()));
                } else {
                    date = (formatter.format(selectedDate));
                    ComposeNoticeActivity.this.selectedDate = selectedDate;
                }
                composeDate.setText(date);
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    /**
     * Shows the attachment source dialog with camera, gallery, document and cancel options; the
     * voice option is hidden. Each choice starts a picker with its own request code, which
     * onActivityResult handles.
     */
    private void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater commentsInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = commentsInflater.inflate(R.layout.upload_alert_dialog, null);
        builder.setView(customView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        SharedPreferences pref = this.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        LinearLayout voiceButton = (LinearLayout) customView.findViewById(R.id.voice_send_id);
        TextView voiceButtonTv = (TextView) customView.findViewById(R.id.voice_send);
        voiceButton.setVisibility(View.GONE);
        TextView documnetTextview = (TextView) customView.findViewById(R.id.share_documnet_tv);
        TextView photoLibraryTextView = (TextView) customView.findViewById(R.id.photo_library_tv);
        TextView cameraTextview = (TextView) customView.findViewById(R.id.take_photo_tv);
        TextView cancelTextview = (TextView) customView.findViewById(R.id.cancel_button_tv);
        LinearLayout takePhoto = (LinearLayout) customView.findViewById(R.id.take_photo);
        LinearLayout photoLibrary = (LinearLayout) customView.findViewById(R.id.photo_library);
        LinearLayout doucumentButton = (LinearLayout) customView.findViewById(R.id.share_documnet);
        LinearLayout cancelButton = (LinearLayout) customView.findViewById(R.id.cancel_button);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is a random number from 0 to 10001 followed by .jpg, for example
                // 537.jpg. Later steps use the row's uri, not this name.
                String fileName = Integer.toString(new Random().nextInt(10002)) + ".jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                mCapturedImageURI = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(takePictureIntent, 1);
                dialog.dismiss();
            }
        });
        photoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-image chooser; its result arrives with code 2.
                multiImageSelection();
                dialog.dismiss();
            }
        });
        doucumentButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                String[] mimetypes = {"application/msword", "application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "audio/mpegurl", "audio/mp4", "audio/mpeg", "audio/ogg", "audio/wav", "audio/vorbis", "audio/x-wav", "audio/x-ogg", "application/ogg"};
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(Intent.createChooser(intent, "Select Document"), 3);
                dialog.dismiss();
            }
        });
        // The voice row is hidden above, so this listener only closes the dialog; recording starts
        // through executeVoiceRecord.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                cancelTextview.setTextColor(getResources().getColor(R.color.colorWhite));
                dialog.dismiss();
            }
        });
    }
    /**
     * Routes picker results by request code: 1 camera, 2 gallery, 3 document, 4 recording, 90
     * preview. Codes 1 and 2 go to the preview screen first, and only code 90 uploads images. A
     * cancelled pick that returns no Intent throws inside its branch and is caught, so nothing
     * happens.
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
                FileUtil mFileUtil = new FileUtil();
                // compressImage takes the content uri as text and returns a file path, which
                // becomes the single entry shown in the preview.
                filePath = mFileUtil.compressImage(mCapturedImageURI.toString(), this);
                fileNames = new ArrayList<>();
                fileNames.add(filePath);
                galleryPreviewAttachment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            try {
                fileNames = data.getStringArrayListExtra("MULTIPLEFILENAMES");
                galleryPreviewAttachment();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (requestCode == 3) {
            try {
                fileData = data.getData();
                // The upload does network I/O, so it runs on a new thread, and uploadPdfDocx posts
                // list changes back with runOnUiThread. The document flag is false for the whole
                // call and true afterwards, whether the call returns or throws.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            sendEnableDocument = false;
                            uploadPdfDocx();
                            sendEnableDocument = true;
                        } catch (Exception e) {
                            sendEnableDocument = true;
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 4) {
            try {
                String audioPathFile = data.getStringExtra("audio");
                fileData = Uri.fromFile(new File(audioPathFile));
                // Recordings use the same upload method and document list; the audio extra holds a
                // file path, which is turned into a file uri.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            sendEnableAudio = false;
                            uploadPdfDocx();
                            sendEnableAudio = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 90) {
	    try {
		// The preview screen returns the chosen paths under FILES_TO_SEND, and previewattchment
		// uploads all of them.
		Bundle extras = data.getExtras();
		if (extras != null) {
		    attachmentIdList = new ArrayList<>();
                    attachmentIdList = extras.getStringArrayList("FILES_TO_SEND");
                    previewattchment();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
    /**
     * Starts the recorder with code 4, and onActivityResult uploads the returned file; always
     * returns true.
     */
    public boolean executeVoiceRecord() {
        Intent voiceRecordIntent = new Intent(this, VoiceRecordActivity.class);
        startActivityForResult(voiceRecordIntent, 4);
        return true;
    }
    /**
     * Sends fileNames and a CameFrom tag to the preview screen; its answer arrives with code 90.
     */
    public void galleryPreviewAttachment() {
        Intent intent = new Intent(this, PreviewAttachment.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("Attachment_array", fileNames);
        bundle.putString("CameFrom", "ComposeNoticeActivity");
        intent.putExtras(bundle);
        startActivityForResult(intent, 90);
    }
    public void progressandUpload() {
        // The counter goes up on the calling thread before the worker starts, so a send tap sees
        // the upload at once, and the finally block lowers it even if uploadFile throws.
        // progressBarFun runs first because uploadFile uses mProgressBar.
        progressBarFun(5000);
        final String path = filePath;
        runningImageUploads.incrementAndGet();
        new Thread(new Runnable() {
            public void run() {
                // The path is taken from filePath when this method is called, so a caller may
                // change the field right after calling.
                try {
                    sendEnableImage = false;
                    uploadFile(path);
                    sendEnableImage = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runningImageUploads.decrementAndGet();
                }
            }
        }).start();
    }

    /**
     * Uploads the file behind fileData and tracks it as a row in the document list. Returns the
     * HTTP status, or 0 without any request when the uri does not resolve to an existing file.
     * Call it off the UI thread.
     */
    public int uploadPdfDocx() {
        fileData.getPath();
        String path = FilePath.getPath(context, fileData);
        File sourceFile = new File(path);
        if (sourceFile.isFile()) {
            Attachment attachment = new Attachment();
            try {
                // A placeholder row is posted to the UI thread before the upload. The same
                // Attachment object is filled in or marked as an error later, so the row changes
                // in place instead of a second row appearing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        attachment.setFileName("Uploading....");
                        attachment.setMimeType("InProgress");
                        attachment.setType("InProgress");
                        documentAttachmentList.add(attachment);
                        documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
                HttpURLConnection conn = downloadUploadUtility.uploadFile(path, "https://app.school-notices.example/index.php/portalApi/noticeAttachment/");
                serverResponseCode = conn.getResponseCode();
                if (serverResponseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));
                    StringBuffer sbi = new StringBuffer();
                    String inputLine;
                    // The body is read line by line and joined without line breaks, which leaves
                    // the JSON intact.
                    while ((inputLine = reader.readLine()) != null) {
                        sbi.append(inputLine);
                    }
                    String JSONResp = sbi.toString();
                    JSONObject jObjectResponse = new JSONObject(JSONResp);
                    // The response nests url, mimeType and realName under
                    // noticeAttachment.attachment; the id used when sending sits directly under
                    // noticeAttachment.
                    String path11 = jObjectResponse.getJSONObject("noticeAttachment").getJSONObject("attachment").getString("url");
                    String mimeType = jObjectResponse.getJSONObject("noticeAttachment").getJSONObject("attachment").getString("mimeType");
                    int id = jObjectResponse.getJSONObject("noticeAttachment").getInt("id");
                    String name = jObjectResponse.getJSONObject("noticeAttachment").getJSONObject("attachment").getString("realName");
                    attachment.setResourceUrl(path11);
                    attachment.setMimeType(mimeType);
                    attachment.setFileName(name);
                    // The type is the text after the last dot of the url: a url ending in
                    // report.pdf gives pdf, and a url with no dot gives the whole url.
                    attachment.setType(path11.substring(path11.lastIndexOf(".") + 1).trim());
                    attachment.setId(id);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                documentAttachmentAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (serverResponseCode == 406) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage("The file is correpted please try again.");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            documentAttachmentList.remove(attachment);
                            documentAttachmentAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Sorry...This file is not supported ", Toast.LENGTH_SHORT).show();
                            attachment.setFileName("This file is not supported. Please remove..");
                            attachment.setMimeType("Error");
                            documentAttachmentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch (MalformedURLException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        attachment.setFileName("Error occured. Please remove..");
                        attachment.setMimeType("Error");
                        documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
                e.printStackTrace();
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        attachment.setFileName("Error occured. Please remove..");
                        attachment.setMimeType("Error");
                        documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Sorry...This file doesn't exists in storage", Toast.LENGTH_SHORT).show();
                }
            });
            return 0;
        }
        return serverResponseCode;
    }

    /**
     * Uploads one image file and, on status 200, appends a new Image attachment with the returned
     * id and url. Returns 0 without a request when the path is not an existing file; otherwise
     * returns the status. mProgressBar must already be set, and both callers ensure this by
     * calling progressBarFun first.
     */
    public int uploadFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return 0;
        }
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        try {
            HttpURLConnection conn = downloadUploadUtility.uploadFile(filePath, "https://app.school-notices.example/index.php/portalApi/noticeAttachment/");
            serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();
            if (serverResponseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "UTF-8"));
                StringBuffer sbi = new StringBuffer();
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    sbi.append(inputLine);
                }
                String JSONResp = sbi.toString();
                JSONObject jObjectResponse = new JSONObject(JSONResp);
                String path = jObjectResponse.getJSONObject("noticeAttachment").getJSONObject("attachment").getString("url");
                String mimeType = jObjectResponse.getJSONObject("noticeAttachment").getJSONObject("attachment").getString("mimeType");
                int id = jObjectResponse.getJSONObject("noticeAttachment").getInt("id");
                final Attachment attachment = new Attachment();
                attachment.setResourceUrl(path);
                attachment.setMimeType(mimeType);
                attachment.setType("Image");
                attachment.setId(id);
                // The list is changed only on the UI thread, and the adapter shows this same
                // static list.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            attachmentList.add(attachment);
                            attachmentAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (serverResponseCode == 406) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("The file is correpted please try again.");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Sorry...This file is not supported ", Toast.LENGTH_SHORT).show();
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        return serverResponseCode;
    }
    /**
     * Wires the bottom menu: each entry goes through discardMessage with its fragment, and
     * supporting staff get no diary or homework listener. The up indicator changes as soon as the
     * dialog opens, before the user answers.
     */
    private void setClickListners() {
        SharedPreferences pref = this.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String employeeType = pref.getString("employeeType", "");
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        if (!employeeType.equals("SupportingStaff")) {
            diaryMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardMessage(ParentEyeConstant.DIARY_FRAGMENT);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
                }
            });
        }
        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenu);
            }
        });
        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

        // homework onclick listner

        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        if (!employeeType.equals("SupportingStaff")) {
            homeworkMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardMessage(ParentEyeConstant.HOMEWORK_FRAGMENT);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
                }
            });
        }
    }
    /**
     * Asks before leaving. OK clears the image list and opens the main screen for the user type on
     * the given fragment with CLEAR_TOP, so if that screen is already in the task, every activity
     * above it, this one included, is finished. Cancel restores the back arrow.
     */
    public void discardMessage(final String fragmentName) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
        Button dialogOk = dialog.findViewById(R.id.dialog_ok);
        Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentList.clear();
                Intent mainIntent = null;
                if (userType.equals("Employee")) {
                    mainIntent = new Intent(ComposeNoticeActivity.this, EmployeeMainActivity.class);
                } else if (userType.equals("CorporateManager")) {
                    mainIntent = new Intent(ComposeNoticeActivity.this, CorporateManagerMainActivity.class);
                }
                mainIntent.putExtra("fragmentName", fragmentName);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                dialog.dismiss();
            }
        });
       dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // An open calendar popup is closed first; otherwise back asks to discard, like the up
        // arrow.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            if (isFromHome) {
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
            } else {
                discardMessage(ParentEyeConstant.NOTIFICATION_FRAGMENT);
            }
        }
    }

    public void previewattchment() {
	// The view is looked up again and given a new grid layout manager before the uploads start.
	attachmentRecyclerView = (RecyclerView) findViewById(R.id.added_attachments_notification);
	GridLayoutManager gLayoutManagar = new GridLayoutManager(this, 4);
	attachmentRecyclerView.setLayoutManager(gLayoutManagar);
	// One thread uploads the images one after another, in the order they were picked. Sending
	// waits until every image upload has returned.
	final ArrayList<String> paths = new ArrayList<>(attachmentIdList);
	// paths is a copy of attachmentIdList, so a later result cannot change this batch. The counter
	// rises once for the whole batch: with three paths it stays at 1 until the third upload
	// returns. A failing path is logged and the loop goes on.
	progressBarFun(5000);
	runningImageUploads.incrementAndGet();
	new Thread(new Runnable() {
	    public void run() {
		try {
		    for (int i = 0; i < paths.size(); i++) {
			try {
			    uploadFile(paths.get(i));
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		} finally {
		    runningImageUploads.decrementAndGet();
		}
	    }
	}).start();
    }

    /*
     * This function is responsible for custom progressbar
     */

    public void progressBarFun(int milisec) {
	// Shows the bar and starts a countdown that ticks each second: 5000 ms gives about five ticks,
	// each raising progress by one, and then the bar is hidden. Each call starts its own timer and
	// resets the shared counter, and the first timer to finish hides the bar whether or not the
	// uploads are done.
	i = 0;
	mProgressBar = (ProgressBar) findViewById(R.id.progressbar_notice);
	mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
	mProgressBar.setVisibility(View.VISIBLE);
	mProgressBar.setProgress(i);
	CountDownTimer yourCountDownTimer = new CountDownTimer(milisec, 1000) {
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
	yourCountDownTimer.start();
    }

    public boolean multiImageSelection() {
	Intent multiimageIntent = new Intent(this, MultiImageChooserActivity.class);
	// Allows up to four images per pick; width, height and quality are passed through to the
	// chooser. The result arrives with code 2, and the method always returns true.
	multiimageIntent.putExtra("MAX_IMAGES", 4);
	multiimageIntent.putExtra("WIDTH", 0);
	multiimageIntent.putExtra("HEIGHT", 0);
	multiimageIntent.putExtra("QUALITY", 100);
	startActivityForResult(multiimageIntent, 2);
	return true;
    }
    @Override
    protected void onDestroy() {
        // Detaches the adapter from the view; the static lists stay until the next onCreate
        // replaces them.
        attachmentRecyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Shows the school picker popup. Schools come from the login response stored in preferences;
     * those whose ids are in addedSchoolId start selected, or all of them when that list is
     * exactly [0]. Selected schools are listed first, a search box filters the list, taps toggle
     * single schools, the All/None button flips every school, and Done rewrites the token view.
     */
    public void loadSchoolListPopup(ArrayList<Integer> addedSchoolId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.message_compose_popup, (ViewGroup) findViewById(R.id.message_compose_popup_relative));
        //Creating the PopupWindow
        classPopUp = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        classPopUp.showAtLocation((View) findViewById(R.id.message_compose_relative), Gravity.CENTER, 0, 0);
        classPopUp.setFocusable(true);
        EditText searchText = (EditText) popupView.findViewById(R.id.search_from_popup);
        classPopUp.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        ProgressBar loadingIndicator = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
        TextView messageComposePopupAdded = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
        TextView noRecord = (TextView) popupView.findViewById(R.id.pop_up_error_message);
        Button messageComposePopupDone = (Button) popupView.findViewById(R.id.message_compose_popup_done);
        Button messageComposePopupSelectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        messageComposePopupSelectAll.setVisibility(View.VISIBLE);
        if (selectedAllSchools) {
            messageComposePopupSelectAll.setText("None");
        }
        List<School> schoolLists = schoolCompletionView.getObjects();
        HashMap<Integer, School> schoolIdMap = new HashMap<Integer, School>();
        ArrayList<Integer> schoolIdRecord = new ArrayList<Integer>();
        for (int i = 0; i < schoolLists.size(); i++) {
            schoolIdRecord.add(schoolLists.get(i).getId());
            schoolIdMap.put(schoolLists.get(i).getId(), schoolLists.get(i));
        }
        // An empty list, so the Done listener has a value. The list parsed below replaces it while
        // this method still holds the UI thread, so before any tap can be handled.
        schoolList = new ArrayList<>();
        messageComposePopupDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done clears all tokens, then adds a single All token when there is more than one
                // school and every one is checked: 5 of 5 gives All, 3 of 5 gives three tokens,
                // and 1 of 1 gives that single school.
                List<School> schoolLists = schoolCompletionView.getObjects();
                for (int i = 0; i < schoolLists.size(); i++) {
                    schoolCompletionView.removeObject(schoolLists.get(i));
                }
                //this block check all schools is add and Count of all school.
                if (schoolAdapter != null && (schoolAdapter.count > 1) && (schoolAdapter.count == (schoolList.size()))) {
                    schoolCompletionView.addObject(new School(0, "All"));
                } else {
                    //this else block for if we uncheck some school then add instead of all school.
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
        messageComposePopupAdded.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        JSONUtil jsonUtil = new JSONUtil();
        SharedPreferences sharedPreferences = this.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        schoolList = jsonUtil.getSchoolListFromLoginResponse(sharedPreferences.getString("loginResponse", null));
        int addedSchoolCount = 0;
        for (int i = 0; i < schoolList.size(); i++) {
            // A token list of exactly [0] marks every school as selected; [4, 7] selects only ids
            // 4 and 7.
            if (addedSchoolId.contains(schoolList.get(i).getId()) || (addedSchoolId.size() == 1 && addedSchoolId.get(0) == 0)) {
                schoolList.get(i).setSelected(true);
                addedSchoolCount++;
            }
        }
        // selectedAllSchools and the button label follow from the count: an empty list, or any
        // school left unselected, gives the label All.
        selectedAllSchools = schoolList.size() > 0 && addedSchoolCount == schoolList.size();
        messageComposePopupSelectAll.setText(selectedAllSchools ? "None" : "All");
        if (schoolList.size() == 0) {
            noRecord.setVisibility(View.VISIBLE);
        } else {
            ArrayList<School> selectedSchool = new ArrayList<>();
            ArrayList<School> unSelectedSchool = new ArrayList<>();
            ArrayList<School> allSchool = new ArrayList<>();
            // Selected schools are listed first, then the rest, each group in its original order.
            for (int j = 0; j < schoolList.size(); j++) {
                if (schoolList.get(j).isSelected()) {
                    selectedSchool.add(schoolList.get(j));
                } else {
                    unSelectedSchool.add(schoolList.get(j));
                }
            }
            allSchool.addAll(selectedSchool);
            allSchool.addAll(unSelectedSchool);
            schoolAdapter = new SchoolPopupAdapter(ComposeNoticeActivity.this, popupView, schoolCompletionView, classPopUp, allSchool, addedSchoolCount);
            popupListView.setTextFilterEnabled(true);
            popupListView.setAdapter(schoolAdapter);
            messageComposePopupAdded.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                    // The filter result takes effect by setting the adapter on the list again.
                    schoolAdapter.getFilter().filter(arg0);
                    popupListView.setAdapter(null);
                    popupListView.setAdapter(schoolAdapter);
                }
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                }
            });
        }
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // position indexes the adapter's current, possibly filtered, items. A tap flips
                // that school's selection, moves it between senddata and removedata and adjusts
                // count; the button reads None when count reaches the school total and All when it
                // is below.
                TextView messageComposePopupAdded = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
                if (schoolAdapter != null) {
                    messageComposePopupAdded.setText(String
                            .valueOf(schoolAdapter.count) + "Added");
                    schoolAdapter.getItem(position).setSelected(!schoolAdapter.getItem(position).isSelected());
                    if (!schoolAdapter.getItem(position).isSelected()) {
                        schoolAdapter.count--;
                        schoolAdapter.senddata.remove(schoolAdapter
                                .getItem(position));
                        schoolAdapter.removedata.add(schoolAdapter
                                .getItem(position));
                    } else {
                        schoolAdapter.count++;
                        schoolAdapter.senddata.add(schoolAdapter
                                .getItem(position));
                        schoolAdapter.removedata.remove(schoolAdapter
                                .getItem(position));
                    }
                    schoolAdapter.notifyDataSetChanged();
                }
                if (schoolAdapter != null) {
                    if (schoolAdapter.count == schoolList.size()) {
                        messageComposePopupSelectAll.setText("None");
                    }
                }
                if (schoolAdapter != null) {
                    if (schoolAdapter.count < schoolList.size()) {
                        messageComposePopupSelectAll.setText("All");
                    }
                }
            }
        });
        messageComposePopupSelectAll
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label decides the direction: All selects every school in schoolList
                        // and sets count to its size, while None clears every school and sets
                        // count to 0.
                        if (schoolAdapter != null) {
                        if (messageComposePopupSelectAll.getText().equals("All")) {
                            for (int i = 0; i < schoolList.size(); i++) {
                                schoolList.get(i).setSelected(true);
                            }
                            schoolAdapter.count = schoolList.size();
                            messageComposePopupSelectAll.setText("None");
                            selectedAllSchools = true;
                        } else {
                            for (int i = 0; i < schoolList.size(); i++) {
                                schoolList.get(i).setSelected(false);
                            }
                            messageComposePopupSelectAll.setText("All");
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

}
