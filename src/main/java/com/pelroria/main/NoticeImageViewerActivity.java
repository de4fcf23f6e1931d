/*
 * Shows the image attachments of one notice in a swipeable pager, with the notice's date, sender,
 * subject and status above it. onCreate reads the notice and the start position from the launching
 * intent and fills the header. It then requests the notice's attachment list from the server. Only
 * when that response arrives are viewPager and attachmentList filled, which is why the download,
 * next and previous handlers check viewPager for null first. Download and share need storage
 * permission; when it is missing they request it with codes 11 and 12, and
 * onRequestPermissionsResult resumes the same action. An action-bar spinner and a bottom menu lead
 * back to role-specific main activities.
 */
package com.pelroria.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ZoomableDraweeView;
import com.pelroria.util.adapters.NoticeImageViewerAdapter;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoticeImageViewerActivity extends ParentEyeMainActivity {
    private ViewPager viewPager;
    /**
     * Index of the attachment to show first, taken from the "position" extra and applied only
     * after the pager gets its adapter.
     */
    int selectedPostion;
    String userRole;
    NoticeImageViewerAdapter notificationImageViewerAdapter;
    ArrayList<Attachment> attachmentList;

    /**
     * Static, so its value is shared by every instance of this activity; shareImage sets it to
     * false.
     */
    static boolean isImageDownload;

    Context context = this;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Performs the file writes for both download and share; each caller sets its share flag
     * through shareImage(...) immediately before calling downloadFile, true when sharing and false
     * when downloading.
     */
    DownloadUploadUtility downloadUtility;

    ImageView nextButton;
    ImageView previousButton;

    private NoticeImageViewerAdapter adapter;
    private FirebaseAnalytics firebaseAnalytics;

    Notice notice;

    TextView date;
    TextView monthAndYear;
    TextView upcoming;
    TextView from;
    TextView subject;
    TextView lastUpdatedOn;

    /**
     * Guards against the spinner's first onItemSelected callback, which Android fires for the
     * initial selection rather than for a user choice; reset to false in onCreate before the menu
     * is built.
     */
    boolean spinnerInitialized;

    private FrameLayout notificationMenu;
    private FrameLayout messageMenu;
    private FrameLayout diaryMenu;
    private FrameLayout homeworkMenu;
    private FrameLayout homeMenu;

    TextView shareView;
    TextView download;

    /**
     * The attachment on the visible pager page at the moment of the last download or share.
     */
    Attachment currentAttachment;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_image_viewer_layout);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // getExtras() must be non-null, so the launching intent has to carry "position" and also a
        // serializable "notice".
        selectedPostion = getIntent().getExtras().getInt("position");

        notice = (Notice) getIntent().getSerializableExtra("notice");
        shareView = findViewById(R.id.share_button_image_view);
        download = findViewById(R.id.download_button_image_view);

        date = findViewById(R.id.notification_details_date);
        monthAndYear = findViewById(R.id.notification_details_month_and_year);
        date = findViewById(R.id.notification_details_date);
        upcoming = findViewById(R.id.notification_details_upcoming);
        from=findViewById(R.id.notification_details_from);
        subject=findViewById(R.id.notification_details_subject);
        lastUpdatedOn = findViewById(R.id.last_updated_time_value_notification_details);

        // The notice date must have at least three "-"-separated parts: the first goes to date,
        // and the second and third are joined with a space into monthAndYear.
        String[] dateSplitted = notice.getDate().split("-");
        date.setText(dateSplitted[0]);
        monthAndYear.setText(dateSplitted[1]+" "+dateSplitted[2]);
        from.setText(notice.getFrom());
        from.setText(notice.getFrom());
        subject.setText(notice.getSubject());
        lastUpdatedOn.setText(notice.getLastUpdatedOn());

        // Today's date in the same dd-MMM-yyyy form, so it can be compared as text with the notice
        // date below.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String currentDateString = sdf.format(new Date());

        downloadUtility = new DownloadUploadUtility(context);

        // The upcoming flag takes priority; otherwise a notice dated exactly today gets an empty
        // label, and any other date gets "Past".
        if(notice.isUpcoming()){
            upcoming.setText("Upcoming");
        }else if(notice.getDate().equals(currentDateString)){
            upcoming.setText("");
        }
        else {
            upcoming.setText("Past");
        }

        spinnerInitialized = false;

        // The role defaults to an empty string when absent, which falls through to the guardian
        // branch in every menu handler.
        SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userRole = preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");

        nextButton = (ImageView) findViewById(R.id.notification_image_viewer_next);
        previousButton = (ImageView) findViewById(R.id.notification_image_viewer_previous);

        // Stays empty until the attachment response replaces it.
        attachmentList = new ArrayList<>();

        getSupportActionBar().setTitle("Notice Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Supporting staff get light homework and diary icons; setClickListners also leaves those
        // two menu entries without click handlers.
        String employeeType = preferences.getString("employeeType","");
        if(employeeType.equals("SupportingStaff")){
            ImageView homeWorkImage = findViewById(R.id.image_homework);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_homework_light);
            homeWorkImage.setImageBitmap(bm);

            ImageView diaryImage = findViewById(R.id.image_diary);
            Bitmap bmDiary = BitmapFactory.decodeResource(getResources(), R.drawable.ic_diary_light);
            diaryImage.setImageBitmap(bmDiary);
        }

        // On success, parses the "noticeAttachment" entries from the JSON response, binds them to
        // the pager and jumps to selectedPostion. On error, it only runs the network availability
        // check, so viewPager stays null and download and paging stay inactive.
        ParentEyeDataInterface noticeAttachmentDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                viewPager = (ViewPager) findViewById(R.id.pager);
                attachmentList = jsonUtil.getAttachmentListFromJSON(response,"noticeAttachment");
                notificationImageViewerAdapter = new NoticeImageViewerAdapter(NoticeImageViewerActivity.this, attachmentList);
                viewPager.setAdapter(notificationImageViewerAdapter);
                viewPager.setCurrentItem(selectedPostion);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommonService service = new CommonService();
                service.isNetworkAvailable(NoticeImageViewerActivity.this);
            }
        };

        // The request path is noticeAttachment/noticeId/ followed by the notice's id.
        String noticeAttachmentUrl = "https://school.example/index.php/api/"+"noticeAttachment"+"/"+"noticeId"+"/"+notice.getId();
        ParentEyeDataProvider noticeAttachmentDataProvider = new ParentEyeDataProvider(noticeAttachmentDataInterface);
        noticeAttachmentDataProvider.doGetRequest(getApplicationContext(),noticeAttachmentUrl);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonService service = new CommonService();
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                // viewPager is assigned only in the response callback, so taps before the
                // attachments load do nothing.
                if (viewPager == null) {
                    return;
                }
                if (service.hasPermissions(getApplicationContext(), permissions)) {
                    int currentImage = viewPager.getCurrentItem();
                    currentAttachment = attachmentList.get(currentImage);
                    // false marks this as a plain download rather than a share.
                    downloadUtility.shareImage(false);
                    downloadUtility.downloadFile(currentAttachment);
                } else {
                    // Request code 11 routes the result back to the download branch of
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(NoticeImageViewerActivity.this, permissions, 11);
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonService service = new CommonService();
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                if (service.hasPermissions(getApplicationContext(), permissions)) {
                    shareImage();
                } else {
                    // Request code 12 routes the result back to the share branch.
                    ActivityCompat.requestPermissions(NoticeImageViewerActivity.this, permissions, 12);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager !=null){
                    if(viewPager.getCurrentItem() + 1 <= attachmentList.size()){
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager !=null){
                    // Stops at the first page, index 0.
                    if(viewPager.getCurrentItem() > 0){
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        });

        CommonService service = new CommonService();
        // The included header view holds the unread badge that updateUnreadCount refreshes.
        View unreadCount = findViewById(R.id.include);
        service.updateUnreadCount(unreadCount);
        setClickListners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only grantResults[0] is checked, which is the write permission listed first; unknown
        // request codes are ignored.
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission can be granted before the attachments have loaded; in that case
                    // nothing is downloaded and the user has to tap again.
                    if (viewPager == null) {
                        break;
                    }
                    int currentImage = viewPager.getCurrentItem();
                    currentAttachment = attachmentList.get(currentImage);
                    downloadUtility.shareImage(false);
                    downloadUtility.downloadFile(currentAttachment);
                } else {
                    Toast.makeText(getApplicationContext(), "ParentEye was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                } else {
                    Toast.makeText(getApplicationContext(), "ParentEye was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Starts a share-flagged download of the current attachment. It then builds an ACTION_SEND
     * intent whose stream is a FileProvider content URI for getFilePath(...) plus the attachment's
     * unique name. Any exception, such as an index out of range or a path outside the provider's
     * configured roots, is only logged, so the chooser does not appear.
     */
    private void shareImage(){
        isImageDownload = false;
        try {
            int currentImage = viewPager.getCurrentItem();
            currentAttachment = attachmentList.get(currentImage);
            downloadUtility.shareImage(true);
            downloadUtility.downloadFile(currentAttachment);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets receiving apps of any kind appear in the chooser.
            intent.setType("*/*");
            String path = downloadUtility.getFilePath(currentAttachment,context);
            path = path + currentAttachment.getUniqueName();
            // The authority must match the provider declared in the manifest as the package name
            // plus ".provider"; a content URI is used instead of a file URI so other apps can be
            // granted access.
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    new File(path));
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(intent, "Share via"));
        }catch (Exception e){
            Log.i("exception", String.valueOf(e));
        }
    }

    /**
     * Saves the image currently shown in the view as a PNG under the external-storage folder named
     * by the folder_name resource and returns its file URI. It returns null when the drawable is
     * not a BitmapDrawable or the write fails. The quality value 90 has no effect for lossless
     * PNG.
     */
    public Uri getLocalBitmapUri(ZoomableDraweeView imageView,Attachment attachment) {
        Uri bmpUri = null;
        // Extract Bitmap from ImageView drawable
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = ((BitmapDrawable) imageView.getDrawable());
            Bitmap bmp = bmpDrawable.getBitmap();
            try
            {
                File file =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.folder_name) + "/" + attachment.getUniqueName());
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // actionBarMenu is kept in the inherited field for later access.
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(actionBarMenu.findItem(R.id.switch_student_spinner_menu));

        // Corporate managers get the parent class's spinner setup; every other role gets the
        // student list below.
        if(userRole.equals(ParentEyeConstant.CORPORATEMANAGER)){
            setupSpinnerForCorporateManager(spinner,this,false);
        }else {
            setupSpinner(spinner);
        }
        return true;
    }

    /**
     * Fills the spinner with the students from the cached login response and preselects the one
     * whose id equals selected_student_id_1, stored as 0 when absent. If no student matches,
     * position 0 is kept; for example, a stored id matching the third student gives position 2. A
     * later user selection stores that student's id and opens GuardianMainActivity.
     */
    public void setupSpinner(Spinner spinner) {
        final SharedPreferences preferences = getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);
        String resposne = preferences.getString("loginResponse","");
        int selectedStudentId = preferences.getInt("selected_student_id_1",0);
        JSONUtil util = new JSONUtil();
        final ArrayList<Student> studentList = util.getStudentListFromLoginResponse(resposne);
        int selectedStudentPosition = 0;
        for(int i =0; i<studentList.size();i++){
            // With duplicate ids, the last match wins, because the loop does not break.
            if(selectedStudentId == studentList.get(i).id){
                selectedStudentPosition = i;
            }
        }
        SwitchingSpinnerAdapter switchingSpinnerAdapter = new SwitchingSpinnerAdapter(this,R.layout.switch_menu_spinner_item,studentList,true);
        spinner.setAdapter(switchingSpinnerAdapter);
        spinner.setSelection(selectedStudentPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long l) {
                // Swallows the callback caused by setSelection above, so opening the menu does not
                // switch students.
                if (!spinnerInitialized) {
                    spinnerInitialized = true;
                } else {
                    Student student = studentList.get(postion);
                    SharedPreferences.Editor preferenceEditor = preferences.edit();
                    preferenceEditor.putInt("selected_student_id_1", student.id);
                    // commit writes synchronously, so the new id is stored before
                    // GuardianMainActivity reads it.
                    preferenceEditor.commit();
                    Intent homeScreenActivity = new Intent(view.getContext(), GuardianMainActivity.class);
                    view.getContext().startActivity(homeScreenActivity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow just finishes this screen, returning to whatever is below it on the back
        // stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Highlights textItem2 in the primary colour and wires the bottom menu. Each entry picks its
     * target from userRole: "Employee" opens EmployeeMainActivity, "CorporateManager" opens
     * CorporateManagerMainActivity, and any other value, including empty, opens
     * GuardianMainActivity. A "fragmentName" extra selects the tab, and home passes none. Diary
     * and homework get no handler for supporting staff.
     */
    private void setClickListners(){
        ((TextView)findViewById(R.id.textItem2)).setTextColor(getResources().getColor(R.color.colorPrimary));
        SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String employeeType = preferences.getString("employeeType","");
        diaryMenu = findViewById(R.id.student_diary_parent);
        if(!employeeType.equals("SupportingStaff")){
            diaryMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if(userRole.equals("Employee")){
                        intent = new Intent(NoticeImageViewerActivity.this,EmployeeMainActivity.class);
                    }else if(userRole.equals("CorporateManager")){
                        intent = new Intent(NoticeImageViewerActivity.this,CorporateManagerMainActivity.class);
                    }else {
                        intent = new Intent(NoticeImageViewerActivity.this,GuardianMainActivity.class);

                    }
                    intent.putExtra("fragmentName",ParentEyeConstant.DIARY_FRAGMENT);
                    startActivity(intent);
                }
            });
        }

        homeMenu = findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(userRole.equals("Employee")){
                    intent = new Intent(NoticeImageViewerActivity.this,EmployeeMainActivity.class);
                }else if(userRole.equals("CorporateManager")){
                    intent = new Intent(NoticeImageViewerActivity.this,CorporateManagerMainActivity.class);
                }else {
                    intent = new Intent(NoticeImageViewerActivity.this,GuardianMainActivity.class);
                }
                startActivity(intent);
            }
        });

        notificationMenu = findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(userRole.equals("Employee")){
                    intent = new Intent(NoticeImageViewerActivity.this,EmployeeMainActivity.class);
                }else if(userRole.equals("CorporateManager")){
                    intent = new Intent(NoticeImageViewerActivity.this,CorporateManagerMainActivity.class);
                }else {
                    intent = new Intent(NoticeImageViewerActivity.this,GuardianMainActivity.class);
                }
                intent.putExtra("fragmentName",ParentEyeConstant.NOTIFICATION_FRAGMENT);
                startActivity(intent);
            }
        });

        messageMenu = findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(userRole.equals("Employee")){
                    intent = new Intent(NoticeImageViewerActivity.this,EmployeeMainActivity.class);
                }else if(userRole.equals("CorporateManager")){
                    intent = new Intent(NoticeImageViewerActivity.this,CorporateManagerMainActivity.class);
                }else {
                    intent = new Intent(NoticeImageViewerActivity.this,GuardianMainActivity.class);
                }
                intent.putExtra("fragmentName",ParentEyeConstant.MESSAGE_FRAGMENT);
                startActivity(intent);
            }
        });
        homeworkMenu = findViewById(R.id.homework_menu_parent);
        if(!employeeType.equals("SupportingStaff")){
            homeworkMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if(userRole.equals("Employee")){
                        intent = new Intent(NoticeImageViewerActivity.this,EmployeeMainActivity.class);
                    }else if(userRole.equals("CorporateManager")){
                        intent = new Intent(NoticeImageViewerActivity.this,CorporateManagerMainActivity.class);
                    }else {
                        intent = new Intent(NoticeImageViewerActivity.this,GuardianMainActivity.class);
                    }
                    intent.putExtra("fragmentName",ParentEyeConstant.HOMEWORK_FRAGMENT);
                    startActivity(intent);
                }
            });
        }
    }
}
