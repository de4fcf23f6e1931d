package com.pelroria.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Group;
import com.pelroria.entity.Message;
import com.pelroria.entity.Params;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.main.upload.MultiImageChooserActivity;
import com.pelroria.main.upload.VoiceRecordActivity;
import com.pelroria.service.CommonService;
import com.pelroria.util.DBHelper;
import com.pelroria.util.FilePath;
import com.pelroria.util.FileUtil;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeAnimatedRecyclerView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.SchoolCompletionView;
import com.pelroria.util.UserCompletionView;
import com.pelroria.util.adapters.AttachmentsAdapter;
import com.pelroria.util.adapters.DocumentAttachmentsAdapter;
import com.pelroria.util.adapters.FrequentlyUsedRecipientsAdapter;
import com.pelroria.util.adapters.PermissionListAdapter;
import com.pelroria.util.adapters.PopupAdapter;
import com.pelroria.util.adapters.PreviewAttachment;
import com.pelroria.util.adapters.SchoolPopupAdapter;
import com.pelroria.util.adapters.SuggestionAdapter;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Compose activity built on ParentEyeMainActivity. Its public static members are reassigned by
 * each onCreate, so while more than one instance exists they refer to the instance created last.
 */
public class ComposeMessageActivity extends ParentEyeMainActivity {

    /**
     * Read in onResume to decide whether a token of type "NewGroup" must be turned into a group
     * entry. This class never sets it to true; it only clears it, and only when popupView is still
     * null at that point.
     */
    public static boolean resumingFromAddNewGroup = false;
    /**
     * When onResume handles a "NewGroup" token with this set, the rebuilt Group replaces the
     * recipientsList entry with the same id and is marked selected, and the flag is cleared there.
     * When it is false the group is inserted as a new entry.
     */
    public static boolean editingGroup = false;
    /**
     * Reset to 0 in every onCreate because it is static. It goes into the non-guardian member URLs
     * built by loadPopup and is passed to AddNewGroupActivity as "groupId" when the edit button is
     * pressed.
     */
    public static int selectedGroupId;

    private RecyclerView pdfAttachmentRecylerView;
    private DocumentAttachmentsAdapter documentAttachmentAdapter;
    /**
     * Static so the selected schools can be read without a reference to the activity. sendMessage
     * and loadPopup read its first token; an id of 0 there stands for the "All" token.
     */
    public static SchoolCompletionView schoolCompletionView;
    DownloadUploadUtility downloadUploadUtility;
    View popupView;
    private Menu actionBarMenu;
    PopupWindow popup, classPopUp;
    /**
     * Filled from the allowed-recipients response in onCreate, with a "Select All" entry inserted
     * at index 0. It is null until that response arrives, which is why onTokenAdded checks it for
     * null before updating group counts.
     */
    public static ArrayList<Group> groupList;
    Context context = this;
    Button allSchoolBtn;
    RequestQueue queue;
    /**
     * Recipient token field. Its token list is the source of truth for who receives the message:
     * sendMessage reads it through receipient_id, and the popups and the frequently used strip add
     * and remove tokens in it.
     */
    public static UserCompletionView completionView;
    public Button send;
    /**
     * Static, so every compose screen shares them. Each upload sets its own flag to false before
     * uploading and back to true after; the image flag returns to true only when the last running
     * image upload ends. The send button refuses to send while any of them is false.
     */
    static boolean sendEnableAudio = true, sendEnableVideo = true, sendEnableImage
            = true, sendEnableDocument = true;
    /** Image uploads still running, guarded by the class lock. */
    private static int pendingImageUploads = 0;
    ProgressBar spinner;
    /**
     * Read from preferences once in onCreate. Together with focus it decides in the layout
     * listener whether the character counters stay visible for users who are not of type EMPLOYEE.
     */
    boolean smsExceeded;
    Button editGroupButton;
    Button infoButton;
    private FrameLayout diaryMenu, notificationMenu, messageMenu, homeMenu,
            homeworkMenu;
    ProgressDialog progressDialog;
    MenuItem infoItem;
    List<User> receipient_id;
    public String[] invalid = new String[50];
    /**
     * count is set to 0 before the send branch and again by the OK button of loadAlertDialog;
     * selectedStudentId is read from preferences and goes into guardian URLs, the suggestion
     * adapter and the studentId form field.
     */
    int count = 0, selectedStudentId = 0;
    /**
     * A Spinner reports its initial selection through onItemSelected; this flag lets setupSpinner
     * skip that first callback, so the switch-student dialog only appears for a choice the user
     * makes.
     */
    boolean spinnerInitialized = false;
    EditText message_sub;
    EditText message_content;
    View composeMessageView;
    String message_Sub, content, currentUserType, employeeType;
    String filePath;
    RecyclerView frequentlyUsedRecyclerView, attachmentRecyclerView;
    LinearLayout frequentlyUsedLinearLayout;
    TextView composeDate;
    ArrayList<User> userRoleList, frequentlyUsedRecipients;
    LinearLayout addRecipient;
    boolean selectedAll = false;
    private ArrayList<String> attachmentId;
    ArrayList<User> selectedUserList;
    ArrayList<String> selectedValueList;
    ProgressBar progressBarFrequentlyUsed;
    ParentEyeAnimatedRecyclerView permissionView;
    PermissionListAdapter permissionAdapter;
    AttachmentsAdapter attachmentAdapter;
    private SchoolPopupAdapter schoolAdapter;
    ArrayList<School> schoolList;
    boolean selectedAllSchools = false;
    SharedPreferences userPreferences;
    Uri fileData;
    /**
     * Image attachments go into attachmentList and document or audio attachments into
     * documentAttachmentList. Both are static and replaced with new lists in onCreate, and the
     * adapters built there hold these same lists, so appending to them and calling
     * notifyDataSetChanged updates the screen.
     */
    static ArrayList<Attachment> attachmentList, documentAttachmentList;
    ArrayList<Integer> attachmentIdList;
    int userRoleId, selectedSchoolId;
    public String baseArgs;
    private FirebaseAnalytics firebaseAnalytics;
    SharedPreferences helperScreenPrefrence;
    /**
     * Drawable ids used by discardMessage to set the home-as-up indicator: hbmenu when returning
     * to the home fragment, hbmenuWhite otherwise.
     */
    int hbmenu, hbmenuWhite;
    /**
     * Mirrors whether message_content has focus, set by its focus listener. The global layout
     * listener reads it on every layout pass to decide counter visibility.
     */
    boolean focus = false;
    private boolean isFromHome = false;
    boolean isSearchEnabled = true;
    TextView errorTextFrequentlyUsed;
    LocalBroadcastManager mLocalBroadcastManager;
    /**
     * SMS length limit from preferences, default 0. With the default, typing even one character
     * shows "1/0" and makes the limit bar visible, because any length is above 0.
     */
    int smsCharacterCount;
    boolean isEmergencyMsg = false;
    /**
     * Form fields for the last send, rebuilt from scratch in sendMessage. The map is also
     * serialised to JSON with Gson and stored through DBHelper.
     */
    Map<String, String> params;
    /**
     * Runs on each edit of message_content. It writes "length/limit" into both counters and shows
     * the limit bar once the text is longer than smsCharacterCount; with a limit of 160, 170
     * characters show "170/160" and make the bar visible, while 160 characters hide it.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, final int count) {
            // The counter views exist twice, in the header layout and in the footer. Lookups
            // through relLayout find the footer copies; the activity-wide findViewById returns
            // whichever view with that id comes first in the layout.
            RelativeLayout relLayout = (RelativeLayout)findViewById(R.id.message_count_footer);
            TextView countFooter = (TextView)relLayout.findViewById(R.id.charecter_count);
            TextView charecterCounter = (TextView)findViewById(R.id.charecter_count);
            final TextView messageLimitFooter = (TextView)relLayout.findViewById(R.id.sms_limit_message);
            final TextView messageLimit = (TextView)findViewById(R.id.sms_limit_message);
            findViewById(R.id.error_info_icon);
            relLayout.findViewById(R.id.error_info_icon);

            final LinearLayout smsLimitLayout = (LinearLayout)findViewById(R.id.sms_limit_layout);
            final LinearLayout smsLimitLayoutFooter = (LinearLayout)relLayout.findViewById(R.id.sms_limit_layout);
            // Both counters get the same text so whichever is visible, header or footer, shows the
            // current length.
            countFooter.setText(String.valueOf(s.length()) + "/"+smsCharacterCount);
            charecterCounter.setText(String.valueOf(s.length()) + "/"+smsCharacterCount);
            messageLimitFooter.setText("Only "+smsCharacterCount+" charecters will be send as SMS");
            messageLimit.setText("Only "+smsCharacterCount+" charecters will be send as SMS");
            // Strictly greater: a text exactly as long as the limit still fits in one SMS, so the
            // bar stays hidden.
            if (s.length() > smsCharacterCount) {
                smsLimitLayout.setVisibility(View.VISIBLE);
                smsLimitLayoutFooter.setVisibility(View.VISIBLE);
            } else {
                smsLimitLayout.setVisibility(View.GONE);
                smsLimitLayoutFooter.setVisibility(View.GONE);

            }

            // Listeners are set again on every keystroke, which replaces the previous ones.
            // Clicking toggles the explanation text and, when showing it, selects the first
            // smsCharacterCount characters so the user sees the part that goes out as SMS; with a
            // limit of 160 that is the selection 0 to 160. Hiding it collapses the selection to
            // the start.
            smsLimitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(messageLimit.isShown()){
                        messageLimitFooter.setVisibility(View.GONE);
                        messageLimit.setVisibility(View.GONE);
                        message_content.setSelection(0,0);
                    }else{
                        messageLimitFooter.setVisibility(View.VISIBLE);
                        messageLimit.setVisibility(View.VISIBLE);
                        message_content.setSelection(0,smsCharacterCount);
                    }

                }
            });

            // Same toggle for the footer copy, which appears while the keyboard is open. It tests
            // the footer message's own shown state so each copy toggles from what the user
            // currently sees.
            smsLimitLayoutFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(messageLimitFooter.isShown()){
                        messageLimitFooter.setVisibility(View.GONE);
                        messageLimit.setVisibility(View.GONE);
                        message_content.setSelection(0,0);
                    }else{
                        messageLimitFooter.setVisibility(View.VISIBLE);
                        messageLimit.setVisibility(View.VISIBLE);
                        message_content.setSelection(0,smsCharacterCount);
                    }

                }
            });
        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Last HTTP status stored by either upload method; uploadFile and uploadPdfDocx both write it
     * from their worker threads and return it.
     */
    int serverResponseCode;
    /**
     * Id of the stored message being resent, taken from the failedMessage extra. After validation
     * passes, the send handler removes the DBHelper params row with this id.
     */
    int failedMessageId;
    /**
     * Group entries behind the permission list. It starts empty in onCreate; onResume inserts or
     * replaces groups in it, and loadPopup reads and updates the entry at groupPosition.
     */
    ArrayList<Group> recipientsList;
    TextView addedText;
    ListView popupListView;
    PopupAdapter adapter;
    ProgressBar uploadprogress;
    /**
     * Local file paths handed to PreviewAttachment; filled with one compressed camera path or with
     * the paths chosen in the gallery.
     */
    ArrayList<String> fileNames;
    /**
     * Kept as a field because failedMessageCompose reads the failedMessage, userArrayList and
     * schoolArrayList extras later, from the recipients response callback.
     */
    Bundle extras;
    /**
     * Set from the failedMessage extra. It defers failedMessageCompose until groupList is loaded
     * and triggers removal of the stored record on send.
     */
    boolean isFailedMessage = false;


    /**
     * Sets up the whole screen. The order matters in a few places: the attachment lists and
     * adapters must exist before forwardMessageCompose fills them from the extras, and
     * failedMessageCompose is delayed until the allowed-recipients response has filled groupList.
     * Recipient groups and frequently used recipients are loaded over the network from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before super.onCreate; it only receives the context field, which already points
        // at this activity when the instance is constructed.
        downloadUploadUtility = new DownloadUploadUtility(context);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose_activity);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        progressDialog = new ProgressDialog(this);
        addRecipient = (LinearLayout)findViewById(R.id.add_recipient_btn_compose_message);
        selectedUserList = new ArrayList<>();
        selectedValueList = new ArrayList<>();
        // selectedGroupId is static, so it is reset here to keep a group id from an earlier
        // compose screen out of the member URLs.
        selectedGroupId = 0;

        // Registers for the close broadcast using the local broadcast manager, so only senders
        // inside this app reach it. onDestroy unregisters the same receiver.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MSG_CLOSE_ACTIVITY");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        composeMessageView = findViewById(android.R.id.content);
        TextView myTextView = (TextView)findViewById(R.id.textItem5);
        myTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Attaches discard-confirmation handlers to the bottom navigation items before the rest of
        // the screen is built.
        setClickListners();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Compose New Message");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));



        hbmenu =
                com.pelroria.main.R.drawable.hgmenu;
        hbmenuWhite =
                com.pelroria.main.R.drawable.whitehgmenu;

        message_sub = (EditText)findViewById(R.id.message_compose_subject_edit);

        message_content = (EditText)findViewById(R.id.message_compose_message_edit);

        // All user settings come from the private "user_preference_1" file. Missing keys fall back
        // to the defaults given, for example an empty user type or a role id of 0.
        userPreferences = this.getSharedPreferences(
                "user_preference_1", Context.MODE_PRIVATE);

        employeeType = userPreferences.getString("employeeType", "");

        currentUserType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        smsExceeded = userPreferences.getBoolean("smsExceeded", false);

        smsCharacterCount = userPreferences.getInt("smsCharacterCount", 0);

        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);

        // Path fragment naming the current role; the allowed-recipients URL below appends group
        // and student parts to it.
        baseArgs = "recipientRoles/id/" + userRoleId;

        selectedStudentId = userPreferences.getInt("selected_student_id_1", 0);



        // Guardians send within their selected student's school, all other user types within their
        // own school. The chosen id goes to the suggestion adapter, the frequently used URL and
        // the Message[schoolId] field.
        if (currentUserType.equals("Guardian")) {
            selectedSchoolId = userPreferences.getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0);
        } else {
            selectedSchoolId= userPreferences.getInt(ParentEyeConstant.SCHOOL_ID,0);
        }

        // When search is disabled, the token field is disabled later in onCreate and its
        // suggestion threshold is raised.
        isSearchEnabled = userPreferences.getBoolean(ParentEyeConstant.IS_MESSAGE_COMPOSE_SEARCH_ENABLED, true);

        pdfAttachmentRecylerView = (RecyclerView)findViewById(R.id.added_pdfattachments_notification);

        frequentlyUsedRecyclerView = (RecyclerView)findViewById(R.id.frequently_used_recycler_view);
        // Hidden until the frequently used response arrives; onResponse makes it visible,
        // onErrorResponse keeps it hidden and shows the error text.
        frequentlyUsedRecyclerView.setVisibility(View.GONE);
        attachmentRecyclerView = (RecyclerView)findViewById(R.id.added_attachments_diary);
        progressBarFrequentlyUsed = (ProgressBar)findViewById(R.id.progressBar_frequently_used);
        errorTextFrequentlyUsed = (TextView)findViewById(R.id.error_text_frequently_used);
        frequentlyUsedLinearLayout = (LinearLayout)findViewById(R.id.frequently_used_linear_layout);

        attachmentRecyclerView.stopScroll();

        // New lists for each screen, so attachments of an earlier compose screen do not carry over
        // through these static fields. Forwarding, failed-message restoring and uploads all append
        // to these lists.
        attachmentList = new ArrayList<>();

        documentAttachmentList = new ArrayList<>();

        // Images appear in a four-column grid; documents and audio appear in a vertical list
        // below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        attachmentRecyclerView.setLayoutManager(gridLayoutManager);
        attachmentAdapter = new AttachmentsAdapter(this, attachmentList, "ComposeDiary", true);
        attachmentRecyclerView.setAdapter(attachmentAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        pdfAttachmentRecylerView.setLayoutManager(linearLayoutManager);
        pdfAttachmentRecylerView.stopScroll();
        documentAttachmentAdapter = new DocumentAttachmentsAdapter(documentAttachmentList,
                this);
        pdfAttachmentRecylerView.setAdapter(documentAttachmentAdapter);

        // Visible while the frequently used recipients load; the response or error callback hides
        // it.
        progressBarFrequentlyUsed.setVisibility(View.VISIBLE);

        helperScreenPrefrence = this.getSharedPreferences(
                "helper_screen_preference", Context.MODE_PRIVATE);

        // Suggestions are scoped by student, role and school. A threshold of 1 starts suggestions
        // after the first typed character, and the comma tokenizer splits the field into tokens at
        // commas.
        completionView = (UserCompletionView)findViewById(R.id.message_compose_autocomplete);
        completionView
                .setAdapter(new SuggestionAdapter(this, selectedStudentId, userRoleId, selectedSchoolId));
        completionView.setThreshold(1);
        completionView.allowCollapse(true);
        completionView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);


        SharedPreferences.Editor helperEditor = helperScreenPrefrence.edit();

        // The help dialog appears when the flag key is missing or false.
        // showHelperScreenForMessageCompose writes true first, so on later visits it only appears
        // through the info button.
        if (!helperScreenPrefrence.contains(ParentEyeConstant.IS_SHOWN_COMPOSE_MESSAGE_HELP_INFO)) {
            showHelperScreenForMessageCompose();
        } else {
            if (!helperScreenPrefrence.getBoolean(ParentEyeConstant.IS_SHOWN_COMPOSE_MESSAGE_HELP_INFO, false)) {

                showHelperScreenForMessageCompose();

            }
        }

        // Only one of message, failedMessage and isFromHome is handled, in that order of
        // precedence; isEmergencyMsg is read on its own. A forwarded message is filled in at once,
        // while a failed one waits for the recipients response because restoring its tokens needs
        // groupList.
        try {
            extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("message")) {
                    forwardMessageCompose((Message)extras.getSerializable("message"));
                } else if (extras.containsKey("failedMessage")) {
                    isFailedMessage = true;
                } else if (extras.containsKey("isFromHome")) {
                    isFromHome = extras.getBoolean("isFromHome");
                }

                if (extras.containsKey("isEmergencyMsg")) {
                    isEmergencyMsg = extras.getBoolean("isEmergencyMsg");

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        message_sub.requestFocus();

        // Recycler that shows the recipient groups. The school handlers and onResume replace its
        // adapter with a new PermissionListAdapter.
        permissionView = (ParentEyeAnimatedRecyclerView)findViewById(R.id.permission_view);

        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
        }

        attachmentIdList = new ArrayList<>();
        ImageView addAttachment = (ImageView)findViewById(R.id.add_attachment_with_dairy);
        // Logs an analytics event whose name depends on the employee type, then opens the
        // attachment chooser when both storage permissions are already held. Otherwise it asks for
        // them with request code 12, and onRequestPermissionsResult opens the chooser after a
        // grant.
        addAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Used for analytics
                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                    Bundle T_AddAttachment = new Bundle();
                    firebaseAnalytics.logEvent("TP_composeMessage_addAttach",
                            T_AddAttachment);
                } else {
                    Bundle TP_AddAttachment = new Bundle();
                    firebaseAnalytics.logEvent("T_composeMessage_addAttach",
                            TP_AddAttachment);
                }

                CommonService commonService = new CommonService();
                String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                if (commonService.hasPermissions(getApplicationContext(), permissionArray)) {
                    selectAttachment();
                } else {
                    ActivityCompat.requestPermissions(ComposeMessageActivity.this, permissionArray, 12);
                }
            }
        });


        schoolCompletionView = (SchoolCompletionView)findViewById(R.id.notice_compose_autocomplete_school);
        allSchoolBtn = (Button)findViewById(R.id.add_all_school_btn);

        // Only a CorporateManager sees the school picker. It starts with one token for the school
        // stored in preferences, or id -1 and "Select Any School" when none is stored.
        if (currentUserType.equals("CorporateManager")) {
            TextView schoolLabel = (TextView)findViewById(R.id.notice_compose_to_school);
            schoolLabel.setVisibility(View.VISIBLE);
            LinearLayout schoolSelectLayout = (LinearLayout)findViewById(R.id.notice_compose_school_select_layout);
            schoolSelectLayout.setVisibility(View.VISIBLE);
            schoolCompletionView.addObject(new School(userPreferences.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, -1), userPreferences.getString("schoolName", "Select Any School")));
        }

        // Collects the ids of the school tokens, empties the permission list by giving it a new
        // empty adapter, and opens the school popup with those ids ticked.
        schoolCompletionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<School> selectedList = schoolCompletionView.getObjects();
                ArrayList<Integer> selectedIdList = new ArrayList<>();

                for (int i = 0; i < selectedList.size(); i++) {
                    selectedIdList.add(selectedList.get(i).getId());
                }

                permissionAdapter =
                        new PermissionListAdapter(ComposeMessageActivity.this,
                                new ArrayList(), composeMessageView);
                permissionView.setAdapter(permissionAdapter);

                loadSchoolListPopup(selectedIdList);
            }
        });

        // Replaces every school token with the single School(0, "All"). Id 0 is the marker that
        // sendMessage and loadPopup turn into "All", and the school popup ticks every school when
        // that id is the only one selected.
        allSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionAdapter =
                        new PermissionListAdapter(ComposeMessageActivity.this,
                                new ArrayList(), composeMessageView);
                permissionView.setAdapter(permissionAdapter);

                ArrayList<School> selectedList = (ArrayList<School>)schoolCompletionView.getObjects();

                for (int i = 0; i < selectedList.size(); i++) {
                    schoolCompletionView.removeObject(selectedList.get(i));
                }

                schoolCompletionView.addObject(new School(0, "All"));
                selectedAllSchools = true;
            }
        });

        // Starts the frequently used request and installs the tap handling for that strip.
        getFrequentlyUsedRecipients();

        // With search disabled the field cannot be typed in and its hint is cleared; recipients
        // then come only from the other pickers.
        if (isSearchEnabled) {
            completionView.setEnabled(true);
        } else {
            completionView.setEnabled(false);
            completionView.setHint("");
        }

        // Shows today's date as day, month and four-digit year separated by dashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        String stringDate = dateFormat.format(date);
        composeDate = (TextView)findViewById(R.id.message_compose_date);
        composeDate.setText(stringDate);

        recipientsList = new ArrayList<>();

        // Shown until the allowed-recipients request answers or fails; both callbacks dismiss it.
        progressDialog.setMessage("Loading....");
        progressDialog.show();

        // Parses the allowed recipients into groupList and puts a "Select All" entry at index 0 so
        // it comes first. failedMessageCompose runs here, after groupList exists, because the
        // tokens it adds fire onTokenAdded, which updates counts in groupList. Any parse exception
        // is logged and the dialog stays open.
        ParentEyeDataInterface parentEyeListener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil;
                try {
                    jsonUtil = new JSONUtil();

                    groupList = jsonUtil.getallowedRecipients(response);

                    Group selectAll = new Group();
                    selectAll.setGroupName("Select All");
                    selectAll.setValue("SelectAll");
                    selectAll.setGroupEnabled(true);
                    groupList.add(0,selectAll);
                    if (isFailedMessage) {
                        failedMessageCompose();
                    }
                    progressDialog.dismiss();
                    SharedPreferences userPreferences = getSharedPreferences("user_preference_1",
                            Context.MODE_PRIVATE);

                    String currentUserType =
                            userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the dialog closes and groupList is left as it was, null on a
                // first load, so onTokenAdded skips the group bookkeeping.
                progressDialog.dismiss();
                CommonService common = new CommonService();
                common.isNetworkAvailable(getApplicationContext());
            }
        };

        String url;

        // Guardians get groups for their selected student; other users get groups for their role
        // alone. withGroups/1 is part of both paths.
        if (currentUserType.equals("Guardian")) {
            url = "https://app.schoolportal.example/index.php/schoolApi/"
                    + baseArgs
                    + "/withGroups/1"
                    + "/studentId/" + selectedStudentId;
        } else {
            url = "https://app.schoolportal.example/index.php/schoolApi/"
                    + baseArgs
                    + "/withGroups/1";
        }

        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeListener);

        parentEyeDataProvider.doGetRequest(getApplicationContext(), url);

        // A CorporateManager must pick a school first, because the member lists depend on it.
        // Otherwise the current tokens are passed as the serialised "userList" extra to
        // MessageExtendedSearchActivity.
        addRecipient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUserType.equals("CorporateManager")
                        && schoolCompletionView.getObjects().size() == 0) {
                    schoolCompletionView.setError("Select Any School");
                } else {

                    Intent extendedSearhIntent = new Intent(getApplicationContext(), MessageExtendedSearchActivity.class);
                    extendedSearhIntent.putExtra("userList", (Serializable)completionView.getObjects());

                    startActivity(extendedSearhIntent);


                }
            }
        });


        // The footer counter is pinned to the bottom of its parent with a border and 10 px padding
        // so it can sit above the soft keyboard.
        final RelativeLayout rootView = (RelativeLayout)findViewById(R.id.message_compose_relative);
        final TableLayout include = (TableLayout)findViewById(R.id.include);
        final RelativeLayout message_count_footer = (RelativeLayout)findViewById(R.id.message_count_footer);
        final RelativeLayout message_count = (RelativeLayout)findViewById(R.id.message_count_layout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        //place it at the bottom
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        message_count_footer.setLayoutParams(params);

        message_count_footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.four_side_border));
        message_count_footer.setPadding(10, 10, 10, 10);

        // Runs on every layout pass. While the keyboard is open, it hides the include table and
        // the header counter and uses the footer counter instead; while it is closed, it shows the
        // table and the header counter. Both counters are then hidden again unless the user is an
        // EMPLOYEE or the message field has focus with smsExceeded set.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // For example, a root height of 2000 px and a visible bottom of 1400 px give 600
                // px. That is above the 300 px threshold, so the keyboard counts as open.
                // The counters the block below hides are not shown first: showing and hiding a
                // view in one pass asks for another layout, and the screen would lay itself out
                // again and again.
                final boolean hideCounters = (!focus || !smsExceeded) && !(currentUserType.equals(ParentEyeConstant.EMPLOYEE));
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    include.setVisibility(View.GONE);
                    message_count.setVisibility(View.GONE);
                    message_count_footer.setVisibility(hideCounters ? View.GONE : View.VISIBLE);
                    message_content.setPadding(5, 5, 5, 5);
                } else {
                    // keyboard is closed
                    include.setVisibility(View.VISIBLE);
                    message_count.setVisibility(hideCounters ? View.GONE : View.VISIBLE);
                    message_count_footer.setVisibility(View.GONE);
                    message_content.setPadding(5, 5, 5, 5);
                }
                // Unless the message field has focus and the SMS limit flag is set, users whose
                // type is not EMPLOYEE never see either counter.
                if (!focus || !smsExceeded) {
                    if (!(currentUserType.equals(ParentEyeConstant.EMPLOYEE))) {
                        message_count.setVisibility(View.GONE);
                        message_count_footer.setVisibility(View.GONE);
                        message_content.setPadding(5, 5, 5, 5);
                    }
                }
            }
        });

        // Keeps the counters and the SMS limit bar in step with the message text.
        message_content.addTextChangedListener(mTextEditorWatcher);

        // Records focus in the focus field so the layout listener can read it on the next pass.
        message_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus = true;
                } else {
                    focus = false;
                }
            }
        });

        send = (Button)findViewById(R.id.message_compose_send);
        // Checks the upload flags in the order video, audio, image, document, and the first one
        // found false only shows its toast. Then it logs the analytics event, disables the button,
        // and validates school, recipient text, tokens, subject and content in that order. Each
        // failure re-enables the button; after a successful hand-off to sendMessage it stays
        // disabled.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!sendEnableVideo) {
                    Toast.makeText(getApplicationContext(),
                            "Video is Uploading. Please Wait.",
                            Toast.LENGTH_LONG).show();
                } else if (!sendEnableAudio) {
                    Toast.makeText(getApplicationContext(),
                            "Audio is Uploading. Please Wait.",
                            Toast.LENGTH_LONG).show();
                } else if (!sendEnableImage) {
                    Toast.makeText(getApplicationContext(),
                            "Image is Uploading. Please Wait.",
                            Toast.LENGTH_LONG).show();
                } else if (!sendEnableDocument) {
                    Toast.makeText(getApplicationContext(),
                            "Document is Uploading. Please Wait.",
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
						/* Log the send event for the current user type */

                        if (currentUserType.equals("Guardian")) {
                            Bundle P_SendMessage = new Bundle();
                            firebaseAnalytics.logEvent("P_composeMessage_send",
                                    P_SendMessage);
                        } else {
                            if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) ||
                                    employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                Bundle TP_SendMessage = new Bundle();
                                firebaseAnalytics.logEvent("TP_composeMessage_send",
                                        TP_SendMessage);
                            } else {
                                Bundle T_SendMessage = new Bundle();
                                firebaseAnalytics.logEvent("T_composeMessage_send",
                                        T_SendMessage);
                            }
                        }

            /* Disable send button while sending */
                        send.setEnabled(false);

                        content = message_content.getText().toString();
                        message_Sub = message_sub.getText().toString();
                        // The raw text of the token field; text made only of spaces counts as
                        // empty, so the second check rejects it.
                        String checkComplete = completionView.getText()
                                .toString();
                        receipient_id = completionView.getObjects();

                        // A CorporateManager must have at least one school token; sendMessage
                        // reads the first one without checking.
                        if (currentUserType.equals("CorporateManager")) {
                            List<School> selectedSchoolList = schoolCompletionView.getObjects();
                            if (selectedSchoolList.size() == 0) {
                                schoolCompletionView.setError("please select School");
                                send.setEnabled(true);
                                return;
                            }

                        }
                        // check whether user select any recipient
                        if (checkComplete.length() != 0
                                && checkComplete.trim().length() != 0) {
                            // Typed text that never became a token leaves the token list empty;
                            // for example "abc" with no suggestion picked gives 0 tokens and this
                            // error.
                            if (receipient_id.size() == 0) {
                                completionView.setError("please select atleast a user");
                                send.setEnabled(true);
                                Toast.makeText(ComposeMessageActivity.this, "Please select recipients",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // check message subject exists
                            else if (message_Sub.length() == 0) {
                                message_sub
                                        .setError("Message subject can not be blank");
                                send.setEnabled(true);
                            }
                            // check message content exists
                            else if (content.length() == 0) {
                                message_content
                                        .setError("Message content can not be blank");
                                send.setEnabled(true);
                            } else {
                                count = 0;
                                if (count == 0) {
                                    // A resent failed message drops its stored record by id once
                                    // validation has passed.
                                    if (isFailedMessage) {
                                        Params params = new Params();
                                        params.setId(failedMessageId);
                                        DBHelper db = new DBHelper(context);
                                        db.removeParam(params);
                                    }
                                    sendMessage();
                                } else {
                                    loadAlertDialog(invalid[0]);
                                }
                            }
                        } else {
                            completionView.setError("please select atleast a user");
                            send.setEnabled(true);
                            Toast.makeText(ComposeMessageActivity.this, "Please select recipients",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        send.setEnabled(true);
                        e.printStackTrace();
                    }
                }
            }
        });

        // Adding a user already present as a token is refused by the field itself.
        completionView.allowDuplicates(false);
        // A threshold of 1000 characters means suggestions never open in practice, matching the
        // disabled search.
        if (!(isSearchEnabled)) {
            completionView.setThreshold(1000);
        }
        // Keeps groupList counts in step with the tokens. A user token (type null) belonging to a
        // group raises that group's selected count; once the count has reached the total, a
        // further add marks the group fully selected. For example, a group of 3 with 2 selected
        // goes to 3 and keeps startedSelection true, and when 3 of 3 are already selected the
        // group is marked selected.
        completionView.setTokenListener(new TokenCompleteTextView.TokenListener<User>() {
            @Override
            public void onTokenAdded(User user) {

                if (user.getType() == null && groupList != null) {
                    innerloop:
                    for (int i = 0; i < groupList.size(); i++) {
                        if (user.getRecipientGroup() != null) {
                            if (user.getRecipientGroup().equals(groupList.get(i).getGroupName())) {
                                if (!(groupList.get(i).getTotalMemberCount() == groupList.get(i).getSelectedMemberCount())) {
                                    groupList.get(i).setSelectedMemberCount(groupList.get(i).getSelectedMemberCount() + 1);
                                    groupList.get(i).setStartedSelection(true);
                                } else if (groupList.get(i).getTotalMemberCount() == groupList.get(i).getSelectedMemberCount()) {
                                    groupList.get(i).setStartedSelection(false);
                                    groupList.get(i).setSelected(true);
                                }
                            }
                        } else {
                        /*
                        Find when a object without recipient group and user id exists.
                        This will remove the object preventing user to send this kind of
                        recipient in message
                         */
                            if (user.getId() == 0) {
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        "User " + user.getName() + " does not exist. ", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                completionView.removeObject(user);
                                break innerloop;
                            }
                        }

                    }

                    // More than 20 tokens, for example 21, disable the field; 20 or fewer enable
                    // it. This runs only for user tokens that have no type.
                    if (completionView.getObjects().size() > 20) {
                        completionView.setEnabled(false);

                    } else {
                        completionView.setEnabled(true);
                    }

                } else if (!(user.getType() == null)) {

                    if (!(user.getType().equals(null)) && !(user.getType().equals("null")) && groupList != null) {
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupList.get(i).getGroupName().equals(user.getName())) {
                                groupList.get(i).setSelected(true);
                            }
                        }

                    }
                }
            }

            // Reverses onTokenAdded for a user token: the group's count drops by one but not below
            // 0, the group is no longer fully selected, and startedSelection stays true while any
            // member remains. For example a count of 1 falls to 0 and startedSelection turns
            // false.
            @Override
            public void onTokenRemoved(User token) {
                if (token.getType() == null) {
                    innerloop:
                    for (int i = 0; i < groupList.size(); i++) {
                        if ((token.getRecipientGroup() != null) && (token.getRecipientGroup().equals(groupList.get(i).getGroupName()))) {

                            if (groupList.get(i).getSelectedMemberCount() > 0) {
                                groupList.get(i).setSelectedMemberCount(groupList.get(i).getSelectedMemberCount() - 1);
                            }
                            groupList.get(i).setSelected(false);

                            if (groupList.get(i).getSelectedMemberCount() < 1) {
                                groupList.get(i).setStartedSelection(false);
                            } else {
                                groupList.get(i).setStartedSelection(true);
                            }

                            break innerloop;
                        }

                    }
                } else if (token.getType() != null || !(token.getType().equals(null)) || !(token.getType().equals("null"))) {
                    // A removed typed token clears the selected flag of every group whose name
                    // equals the token's name.
                    for (int i = 0; i < groupList.size(); i++) {
                        if (groupList.get(i).getGroupName().equals(token.getName())) {
                            groupList.get(i).setSelected(false);
                        }
                    }

                }
            }
        });

        // Shows the name of the token at the selected position as a toast.
        completionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                User recipeint = completionView.getObjects()
                        .get(position);
                Toast.makeText(ComposeMessageActivity.this, recipeint.getName(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only request code 12, from the attachment button, is handled, and only the first result is
     * checked; a denial shows a long toast and opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 12: {
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectAttachment();
                } else {
                    Toast.makeText(getApplicationContext(), "SchoolPortal was not allowed to read or write to your " +
                            "storage. Hence, it cannot function properly. Please consider granting it this " +
                            "permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the Message[...] form map from the validated fields, stores it as JSON through
     * DBHelper together with the tokens, attachments and school tokens, and starts
     * ReTrySendingService. It needs receipient_id, content and message_Sub set by the send handler
     * first, and a CorporateManager needs at least one school token.
     */
    private void sendMessage() {
        SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);


        progressDialog.setMessage("Sending Message...");
        progressDialog.show();

        params = new HashMap<>();

        // The urgent flag is present only for emergency messages; otherwise the key is left out of
        // the map.
        if (isEmergencyMsg) {
            params.put("Message[urgentMessage]", "1");
        }
        params.put("Message[content]", content);
        params.put("Message[subject]", message_Sub);

        // A first school token with id 0 sends "All". Otherwise the ids are joined with a leading
        // comma that substring(1) drops: schools 3 and 8 give ",3,8" and then "3,8".
        if (currentUserType.equals("CorporateManager")) {
            List<School> selectedSchoolList = schoolCompletionView.getObjects();
            String schoolIdList = "";

            if (selectedSchoolList.get(0).getId() == 0) {
                schoolIdList = "All";
            } else {

                for (int i = 0; i < selectedSchoolList.size(); i++) {
                    schoolIdList += "," + selectedSchoolList.get(i).getId();
                }
                schoolIdList = schoolIdList.substring(1);
            }
            params.put("Message[recipientSchoolIdList]", schoolIdList);
            params.put("Message[corporateId]", String.valueOf(preferences.getInt("corporateId", 0)));

        } else {
            params.put("Message[schoolId]", String.valueOf(selectedSchoolId));
        }

        // Guardians also send the student the message is about.
        if (currentUserType.equals("Guardian")) {
            params.put("Message[studentId]", String.valueOf(selectedStudentId));
        }
        String rid = "";
        String grpi = "";
        String recipientKey = "";
        // Splits tokens three ways: "Group" tokens go to groupIdList by id, tokens with an id
        // above 0 go to recipientIdList, and the rest go to recipientKeys by value. For example a
        // group 7 and users 12 and 15 give groupIdList "7" and recipientIdList "12,15".
        for (int i = 0; i < receipient_id.size(); i++) {
            if ((receipient_id.get(i).getType() != null) && receipient_id.get(i).getType().equals("Group")) {
                grpi += receipient_id.get(i).getId() + ",";

            } else if (receipient_id.get(i).getId() > 0) {
                rid += receipient_id.get(i).getId() + ",";

            } else
                recipientKey += receipient_id.get(i).getValue() + ",";
        }
        // Each list is built with a trailing comma that is cut off here; an empty list leaves its
        // key out of the map.
        if (rid.length() > 0) {
            String rids = rid.substring(0, rid.length() - 1);
            params.put("Message[recipientIdList]", rids);
        }
        if (grpi.length() > 0) {
            String gr = grpi.substring(0, grpi.length() - 1);
            params.put("Message[groupIdList]", gr);
        }
        if (recipientKey.length() > 0) {
            String rkeys = recipientKey.substring(0, recipientKey.length() - 1);
            params.put("Message[recipientKeys]", rkeys);
        }

        // The sender's role id goes with every message.
        params.put("Message[addedById]", String.valueOf(userRoleId));

        // Image ids come first, then document ids, all in one list: images 21 and 22 and a
        // document 30 give "21,22,30". An exception here only drops the attachment list from the
        // map, and the message is still stored.
        try {
            String attId = "";
            int size1 = 0;
            size1 = attachmentRecyclerView.getAdapter().getItemCount();
            if (attachmentRecyclerView.getAdapter().getItemCount() > 0) {
                for (int i = 0; i < size1; i++) {
                    attId += attachmentAdapter.getItem(i).getId() + ",";
                }
            }

            size1 = pdfAttachmentRecylerView.getAdapter().getItemCount();
            if (pdfAttachmentRecylerView.getAdapter().getItemCount() > 0) {
                for (int i = 0; i < size1; i++) {
                    attId += documentAttachmentAdapter.getItem(i).getId() + ",";
                }
            }

            if (!attId.equals("")) {
                String attIds = attId.substring(0, attId.length() - 1);
                params.put("Message[attachmentIdList]", attIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
        Store JSON data of params, recipients and attachments for sending.
         */
        Gson gson = new Gson();
        // The whole map is stored as one JSON string under the type "Message" and the sender's
        // role id.
        String jsonData = gson.toJson(params);
        DBHelper dbHelper = new DBHelper(ComposeMessageActivity.this);
        // addParams returns the new row id, or -1 when nothing was stored; in that case no tokens
        // or attachments are stored, but the service below is still started.
        Long paramId = dbHelper.addParams(jsonData, "Message", userRoleId);
        if (paramId != -1) {

            // Users, attachments of both kinds and school tokens are stored under the same
            // paramId, so they can be read back together with the form data.
            ArrayList<User> usersList = (ArrayList<User>)completionView.getObjects();
            ArrayList<School> schoolList = (ArrayList<School>)schoolCompletionView.getObjects();
            for (int i = 0; i < usersList.size(); i++) {
                dbHelper.addToken(paramId, usersList.get(i));
            }
            for (int i = 0; i < attachmentList.size(); i++) {
                dbHelper.addAttachments(paramId, attachmentList.get(i));
            }
            for (int i = 0; i < documentAttachmentList.size(); i++) {
                dbHelper.addAttachments(paramId, documentAttachmentList.get(i));
            }

            for (int i = 0; i < schoolList.size(); i++) {
                dbHelper.addToken(paramId, schoolList.get(i));
            }
        }
        // The "from" extra tells the service which kind of stored item to send. The progress
        // dialog shown above is not dismissed here.
        Intent intent = new Intent(ComposeMessageActivity.this,
                ReTrySendingService.class);
        intent.putExtra("from", "Message");
        startService(intent);
    }

    /**
     * Copies subject, content and attachments of a forwarded message; recipients are not copied.
     * Types are compared ignoring case: "Image" goes to the grid, and "PDF", "docx" and "Audio" go
     * to the document list. Any other type is dropped, and the attachment list must not be null.
     */
    public void forwardMessageCompose(Message message) {
        message_content.setText(message.getContent());
        message_sub.setText(message.getSubject());

        if (message.getAttachments().size() != 0) {
            for (int n = 0; n < message.getAttachments().size(); n++) {
                if (message.getAttachments().get(n).getType().equalsIgnoreCase("Image")) {
                    attachmentList.add(message.getAttachments().get(n));
                } else if (message.getAttachments().get(n).getType().equalsIgnoreCase("PDF") ||
                        message
                                .getAttachments().get(n).getType().equalsIgnoreCase("docx")
                || message
                                        .getAttachments().get(n).getType().equalsIgnoreCase("Audio")) {
                    documentAttachmentList.add(message.getAttachments().get(n));
                }
            }

            documentAttachmentAdapter.notifyDataSetChanged();
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores a failed message from the extras: id, subject, content, user tokens, school tokens
     * and attachments. Adding tokens fires onTokenAdded, which is why this runs only after
     * groupList is loaded. Audio is matched here by the type "opus", while forwardMessageCompose
     * matches "Audio".
     */
    public void failedMessageCompose() {
        Message message = (Message)extras.getSerializable("failedMessage");
        failedMessageId = message.getMessageId();
        ArrayList<User> userArrayList = new ArrayList<>();
        ArrayList<Group> groupArrayList = new ArrayList<>();
        ArrayList<School> schoolArrayList = new ArrayList<>();
        if (extras.containsKey("userArrayList")) {
            userArrayList = (ArrayList<User>)extras.getSerializable("userArrayList");
        }
        if (extras.containsKey("schoolArrayList")) {
            schoolArrayList = (ArrayList<School>)extras.getSerializable("schoolArrayList");
        }

        message_content.setText(message.getContent());
        message_sub.setText(message.getSubject());
        for (int i = 0; i < userArrayList.size(); i++) {
            completionView.addObject(userArrayList.get(i));
        }

        for (int i = 0; i < schoolArrayList.size(); i++) {
            schoolCompletionView.addObject(schoolArrayList.get(i));
        }

        if (message.getAttachments() != null && message.getAttachments().size() != 0) {
            for (int n = 0; n < message.getAttachments().size(); n++) {
                if (message.getAttachments().get(n).getType().equalsIgnoreCase("Image")) {
                    attachmentList.add(message.getAttachments().get(n));
                } else if (message.getAttachments().get(n).getType().equalsIgnoreCase("pdf") || message
                        .getAttachments().get(n).getType().equalsIgnoreCase("docx")
                        || message
                        .getAttachments().get(n).getType().equalsIgnoreCase("opus")) {
                    documentAttachmentList.add(message.getAttachments().get(n));
                }
            }

            documentAttachmentAdapter.notifyDataSetChanged();
            attachmentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Opens a centred popup listing the schools from the stored login response, with the given ids
     * ticked and ticked schools sorted first. Done replaces the school tokens with the ticked
     * schools, or with a single "All" token when every school is ticked.
     */
    public void loadSchoolListPopup(ArrayList<Integer> selectedSchoolList) {
        LayoutInflater layoutInflater = (LayoutInflater)context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.message_compose_popup, (ViewGroup)findViewById(R.id.message_compose_popup_relative));

        classPopUp = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // setFocusable on a popup that is already showing takes effect only after update(), which
        // is why update() follows.
        classPopUp.showAtLocation((View) findViewById(R.id.message_compose_relative), Gravity.CENTER, 0, 0);
        classPopUp.setFocusable(true);
        classPopUp.update();

        EditText search = (EditText)popupView
                .findViewById(R.id.search_from_popup);

        classPopUp.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.WHITE));
        popupListView = (ListView)popupView
                .findViewById(R.id.message_compose_popup_listview);
        ProgressBar progressBar = (ProgressBar)popupView
                .findViewById(R.id.progressBar_popup);
        TextView addedCount = (TextView)popupView
                .findViewById(R.id.message_compose_popup_added);
        TextView error_message = (TextView)popupView
                .findViewById(R.id.pop_up_error_message);
        final Button done = (Button)popupView
                .findViewById(R.id.message_compose_popup_done);

        final Button selectAll = (Button)popupView
                .findViewById(R.id.message_compose_popup_selectall);
        selectAll.setVisibility(View.VISIBLE);

        if (selectedAllSchools) {
            selectAll.setText("None");
        }

        final ArrayList<School> alreadyAddedList = (ArrayList<School>)schoolCompletionView.getObjects();
        final ArrayList<Integer> alreadyAddedIdList = new ArrayList<>();

        final HashMap<Integer, School> alreadyAddedMap = new HashMap<>();

        for (int i = 0; i < alreadyAddedList.size(); i++) {
            alreadyAddedIdList.add(alreadyAddedList.get(i).getId());
            alreadyAddedMap.put(alreadyAddedList.get(i).getId(), alreadyAddedList.get(i));
        }

        schoolList = new ArrayList<>();

        // Clears every school token, then adds either one "All" token or each ticked school. "All"
        // needs more than one school and every one ticked: with 5 schools and a count of 5 it adds
        // "All", but a single ticked school is added by itself.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<School> alreadyAddedSchoolList = (ArrayList<School>)schoolCompletionView.getObjects();

                for (int i = 0; i < alreadyAddedSchoolList.size(); i++) {
                    schoolCompletionView.removeObject(alreadyAddedSchoolList.get(i));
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

        addedCount.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

        // Schools come from the cached login response, not from a request, so the list is built at
        // once.
        String loginResponse = preferences.getString("loginResponse", null);
        schoolList = new JSONUtil().getSchoolListFromLoginResponse(loginResponse);

        int addedSchoolCount = 0;
        for (int i = 0; i < schoolList.size(); i++) {
            // A school is ticked when its id is among the selected ids, or when the only selected
            // id is 0, which is the "All" token. After the loop selectedAllSchools stays set only
            // when every school is ticked.
            if (selectedSchoolList.contains(schoolList.get(i).getId()) || (selectedSchoolList.size() == 1 && selectedSchoolList.get(0) == 0)) {
                schoolList.get(i).setSelected(true);
                addedSchoolCount++;
                selectedAllSchools = true;
            }
        }
        selectedAllSchools = addedSchoolCount > 0 && addedSchoolCount == schoolList.size();
        // The button offers "None" when everything is ticked and "All" otherwise; with 4 schools
        // and 4 ticked it reads "None".
        selectAll.setText(selectedAllSchools ? "None" : "All");

        // With no schools the error text is shown and the adapter and search watcher are never set
        // up.
        if (schoolList.size() == 0) {
            error_message.setVisibility(View.VISIBLE);
        } else {
            // Ticked schools come first, each group keeping its original order, so the current
            // choice is visible at the top.
            ArrayList<School> selectedItemList = new ArrayList<>();
            ArrayList<School> unselectedList = new ArrayList<>();
            ArrayList<School> schoolListSorted = new ArrayList<>();


            for (int i = 0; i < schoolList.size(); i++) {
                if (schoolList.get(i).isSelected()) {
                    selectedItemList.add(schoolList.get(i));
                } else {
                    unselectedList.add(schoolList.get(i));
                }
            }

            schoolListSorted.addAll(selectedItemList);
            schoolListSorted.addAll(unselectedList);
            schoolAdapter =
                    new SchoolPopupAdapter(this, popupView, schoolCompletionView, classPopUp,
                            schoolListSorted, addedSchoolCount);
            popupListView.setTextFilterEnabled(true);
            popupListView.setAdapter(schoolAdapter);
            addedCount.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // Filters on each edit, then detaches and reattaches the adapter so the list redraws
            // with the filtered rows.
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    schoolAdapter.getFilter().filter(s);
                    popupListView.setAdapter(null);
                    popupListView.setAdapter(schoolAdapter);
                }
            });
        }

        // Toggles the tapped school, moves it between the adapter's senddata and removedata lists
        // and adjusts its count, then sets the All/None label. For example with 5 schools and 4
        // ticked, ticking the fifth makes the count 5 and the label "None".
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TextView count =
                        (TextView)popupView
                                .findViewById(R.id.message_compose_popup_added);

                if (schoolAdapter != null) {
                    count.setText(schoolAdapter.count + "Added");
                    schoolAdapter.getItem(position).setSelected(
                            !schoolAdapter.getItem(position).isSelected());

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
                if (schoolAdapter != null
                        && schoolAdapter.count == schoolList.size()) {
                    selectAll.setText("None");
                }
                if (schoolAdapter != null
                        && schoolAdapter.count < schoolList.size()) {
                    selectAll.setText("All");
                }
            }
        });

        // "All" ticks every school and sets the count to the list size; "None" unticks them all
        // and sets the count to 0. selectedAllSchools follows the choice.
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
     * Member popup for the recipient entry at groupPosition of recipientsList. role names the
     * member type in the request URL, alreadyAddedIdList holds the ids to tick when the list
     * arrives, and groupSelected shows the edit button. Members are fetched from the server; Done
     * then either removes the whole group token, adds one group token, or adds and removes single
     * member tokens.
     */
    public void loadPopup(final ArrayList<Integer> alreadyAddedIdList,
                          final String role, final boolean groupSelected,
                          final int groupPosition) {

        // Read once when the popup opens; Done compares against this value, not the entry's
        // current state.
        final boolean isGroupSelected = recipientsList.get(groupPosition).isSelected();

        selectedAll = false;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.message_compose_popup,
                (ViewGroup) findViewById(R.id.message_compose_popup_relative));
        popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation((View) findViewById(R.id.message_compose_relative),Gravity.CENTER, 0, 0);
        popup.setFocusable(true);
        popup.update();
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupListView = (ListView) popupView
                .findViewById(com.pelroria.main.R.id.message_compose_popup_listview);
        editGroupButton = (Button) popupView.findViewById(R.id.edit_group_btn);
        spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
        final EditText search = (EditText) popupView
                .findViewById(com.pelroria.main.R.id.search_from_popup);
        addedText = (TextView) popupView
                .findViewById(com.pelroria.main.R.id.message_compose_popup_added);
        final Button selectAll = (Button) popupView
                .findViewById(R.id.message_compose_popup_selectall);
        final TextView error_popup = (TextView) popupView
                .findViewById(R.id.pop_up_error_message);

        selectAll.setVisibility(View.VISIBLE);

        // A group that is already selected opens with selectedAll set and the button reading
        // "None".
        if (isGroupSelected) {
            selectedAll = true;
        }
        if (selectedAll) {
            selectAll.setText("None");
        }

        if(groupSelected){
            editGroupButton.setVisibility(View.VISIBLE);
        }else{
            editGroupButton.setVisibility(View.GONE);
        }
        final Button done = (Button) popupView
                .findViewById(com.pelroria.main.R.id.message_compose_popup_done);
        // Maps id to the current token object so Done can remove exactly the token that is in the
        // field.
        final ArrayList<User> alreadyAddedList = (ArrayList<User>) completionView
                .getObjects();
        final ArrayList<Integer> alreadyAddedIdList2 = new ArrayList<>();

        final HashMap<Integer, User> alreadyAddedMap = new HashMap<>();

        for (int i = 0; i < alreadyAddedList.size(); i++) {
            alreadyAddedIdList2.add(alreadyAddedList.get(i).getId());
            alreadyAddedMap.put(alreadyAddedList.get(i).getId(), alreadyAddedList.get(i));
        }

        // Empty until the response arrives, so pressing Done before then adds or removes no single
        // members.
        userRoleList = new ArrayList<>();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group was selected when the popup opened and the user switched the button
                // back to "All", which means the whole group was deselected. The entry is unmarked
                // and its group token, matched on value, name, type and id, is removed.
                if (selectAll.getText().toString().equalsIgnoreCase("All") && isGroupSelected) {
                    recipientsList.get(groupPosition).setSelected(false);
                    permissionAdapter.notifyDataSetChanged();
                    // A group token is built the same way as in the add branch below: id above 0
                    // gives type "Group" with that id, otherwise the type is the group's value and
                    // the id is 0.
                    User usr1 = new User();
                    usr1.setValue(recipientsList.get(groupPosition).getValue());
                    usr1.setName(recipientsList.get(groupPosition).getValue());
                    if (recipientsList.get(groupPosition).getId() > 0) {
                        usr1.setType("Group");
                        usr1.setId(recipientsList.get(groupPosition).getId());
                    } else {
                        usr1.setType(recipientsList.get(groupPosition).getValue());
                        usr1.setId(0);
                    }
                    ArrayList<User> completedUserList = (ArrayList<User>) completionView
                            .getObjects();
                    boolean itemExists = false;
                    int itemIndex = 0;
                    innerloop:
                    for (int i = 0; i < completedUserList.size(); i++) {
                        if (completedUserList.get(i).getType() != null) {
                            if (completedUserList.get(i).getValue()
                                    .equals(usr1.getValue())
                                    && completedUserList.get(i).getName()
                                    .equals(usr1.getName())
                                    && completedUserList.get(i).getType()
                                    .equals(usr1.getType())
                                    && completedUserList.get(i).getId() == usr1
                                    .getId()) {
                                itemExists = true;
                                itemIndex = i;
                                break innerloop;
                            }
                        }
                    }
                    if (itemExists) {
                        completionView.removeObject(completedUserList
                                .get(itemIndex));
                    }
                    selectedAll = false;
                }
                // Adds one token for the whole group instead of one per member. itemExists here
                // stays true unless a token with the same value, name, type and id is already
                // present, and the token is added only in that case.
                if (selectedAll) {
                    User usr = new User();
                    usr.setValue(recipientsList.get(groupPosition).getValue());
                    usr.setName(recipientsList.get(groupPosition).getValue());
                    if (recipientsList.get(groupPosition).getId() > 0) {
                        usr.setType("Group");
                        usr.setId(recipientsList.get(groupPosition).getId());
                    } else {
                        usr.setType(recipientsList.get(groupPosition).getValue());
                        usr.setId(0);
                    }

                    boolean itemExists = true;
                    ArrayList<User> completedUserList = (ArrayList<User>) completionView
                            .getObjects();
                    for (int i = 0; i < completedUserList.size(); i++) {
                        if (completedUserList.get(i).getType() != null) {
                            if (completedUserList.get(i).getValue()
                                    .equals(usr.getValue())
                                    && completedUserList.get(i).getName()
                                    .equals(usr.getName())
                                    && completedUserList.get(i).getType()
                                    .equals(usr.getType())
                                    && completedUserList.get(i).getId() == usr.getId()) {
                                itemExists = false;
                            }
                        }
                    }
                    if (itemExists) {
                        completionView.addObject(usr);
                    }
                    recipientsList.get(groupPosition).setSelected(true);
                    permissionAdapter.notifyDataSetChanged();

                } else {
                    // Adds ticked members that have no token and removes the original token of
                    // members that were unticked. For example, with token 1 present, unticking
                    // member 1 and ticking member 2 removes token 1 and adds token 2.
                    for (int i = 0; i < userRoleList.size(); i++) {

                        if (userRoleList.get(i).isSelected() && !(alreadyAddedMap.containsKey(userRoleList.get(i).getId()))) {

                            completionView.addObject(userRoleList.get(i));
                        } else if (!(userRoleList.get(i).isSelected()) && alreadyAddedMap.containsKey(userRoleList.get(i).getId())) {
                            completionView.removeObject(alreadyAddedMap.get(userRoleList.get(i).getId()));

                        }

                    }

                }
                // Clearing popup lets onBackPressed fall through to the discard dialog again.
                popup.dismiss();
                popup = null;
            }
        });
        // Opens AddNewGroupActivity with the group id, the role as name and the loaded members;
        // onResume later picks up the edited group from the tokens.
        editGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ComposeMessageActivity.this, AddNewGroupActivity.class);
                intent.putExtra("groupId", selectedGroupId);
                intent.putExtra("groupName", role);
                intent.putExtra("groupMembers", userRoleList);
                startActivity(intent);
            }
        });

        addedText.setVisibility(View.GONE);
        addedText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);


        // Ticks members already present as tokens. Others keep a tick from the response only when
        // the group is selected and selectedAll is set. Whenever the running count equals the list
        // size, selectedAll is set and the button is clicked if it reads "All": with 3 members all
        // already added, the count reaches 3 at the third one.
        ParentEyeDataInterface parentEyeListener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                userRoleList = new ArrayList<>();

                userRoleList = jsonUtil.getUserRolePopupListFromJSON(response);

                int addedCount = 0;

                for (int i = 0; i < userRoleList.size(); i++) {

                    if (alreadyAddedIdList.contains(userRoleList.get(i).getId())) {
                        userRoleList.get(i).setSelected(true);
                        addedCount++;
                    } else {

                        if (userRoleList.get(i).isSelected()) {
                            addedCount++;
                        }
                        if (isGroupSelected && selectedAll) {

                            userRoleList.get(i).setSelected(true);
                            addedCount++;
                        } else {
                            userRoleList.get(i).setSelected(false);
                        }
                    }
                    if (addedCount == userRoleList.size()) {
                        selectedAll = true;
                        if (selectAll.getText().toString().equalsIgnoreCase("All")) {
                            selectAll.performClick();
                        }
                    }
                }
                // No members: the error text replaces the list and the spinner is hidden.
                if (userRoleList.size() == 0) {
                    error_popup.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                } else {
                    adapter = new PopupAdapter(ComposeMessageActivity.this,
                            popupView, popup, userRoleList, addedCount);
                    popupListView.setTextFilterEnabled(true);
                    popupListView.setAdapter(adapter);
                    addedText.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);

                    search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            adapter.getFilter().filter(s);
                            popupListView.setAdapter(null);
                            popupListView.setAdapter(adapter);
                        }
                    });
                }

                // Half a second later the list is asked to scroll to the position equal to the
                // member count, toward the end of the list.
                popupListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupListView.setSelection(userRoleList.size());
                    }
                }, 500);
            }

            // On a failed request the member list is empty, so Done changes no single members.
            @Override
            public void onErrorResponse(VolleyError error) {
                userRoleList = new ArrayList<User>();

                addedText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            }
        };
        String baseUrl = "";

        // Guardians ask for recipients by student and type. A CorporateManager also sends the
        // group id, the school list ("All" or ids such as "3,8") and the corporate id. Others send
        // type and group id. The CorporateManager branch reads the first school token, so one must
        // exist.
        if (currentUserType.equals("Guardian")) {

            baseUrl = "https://app.schoolportal.example/index.php/schoolApi/"
                    + "recipients/id/" + userRoleId
                    + "/studentId/"
                    + selectedStudentId
                    + "/type/"
                    + role;
        } else {

            if (currentUserType.equals("CorporateManager")) {
                SharedPreferences userPreference = getSharedPreferences(
                        "user_preference_1", Context.MODE_PRIVATE);
                int corporateId = userPreference.getInt("corporateId", 0);
                ArrayList<School> selectedSchoolList = (ArrayList<School>)schoolCompletionView.getObjects();
                String schoolIdList = "";
                if (selectedSchoolList.get(0).getId() == 0) {
                    schoolIdList = "All";
                } else {

                    for (int i = 0; i < selectedSchoolList.size(); i++) {
                        schoolIdList = schoolIdList + "," + selectedSchoolList.get(i).getId();
                    }
                    schoolIdList = schoolIdList.substring(1);
                }
                baseUrl = "https://app.schoolportal.example/index.php/schoolApi/"
                        + "recipients/id/"
                        + userRoleId + "/type/"
                        + role + "/groupId/" + selectedGroupId +
                        "/schoolIdList/" +
                        schoolIdList + "/corporateId/" + corporateId;

            } else {
                baseUrl = "https://app.schoolportal.example/index.php/schoolApi/"
                        + "recipients/id/"
                        + userRoleId + "/type/"
                        + role + "/groupId/" + selectedGroupId;
            }
        }

        ParentEyeDataProvider
                parentEyeDataProvider = new ParentEyeDataProvider(
                parentEyeListener);

        // Role names may contain spaces, which are the only characters escaped; "Class Teacher"
        // becomes "Class%20Teacher".
        baseUrl = baseUrl.replaceAll(" ", "%20");

        parentEyeDataProvider.doGetRequest(getApplicationContext(), baseUrl);

        // Toggles a member and moves it between senddata and removedata. When every member is
        // ticked the button is clicked to run "All"; when none is ticked it is clicked to run
        // "None"; otherwise it just reads "All". For example, 4 members with 3 ticked plus the
        // fourth runs "All".
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TextView count = (TextView) popupView
                        .findViewById(R.id.message_compose_popup_added);

                if (adapter != null) {
                    count.setText(adapter.count + "Added");
                    adapter.getItem(position).setSelected(
                            !adapter.getItem(position).isSelected());
                    if (!adapter.getItem(position).isSelected()) {
                        adapter.count--;
                        adapter.senddata.remove(adapter.getItem(position));
                        adapter.removedata.add(adapter.getItem(position));
                    } else {
                        adapter.count++;
                        adapter.senddata.add(adapter.getItem(position));
                        adapter.removedata.remove(adapter.getItem(position));
                    }
                    if (adapter.count == userRoleList.size()) {
                        selectedAll = true;
                        if (selectAll.getText().toString().equalsIgnoreCase("All")) {
                            selectAll.performClick();
                        }
                    } else if (adapter.count == 0) {
                        selectedAll = false;
                        if (selectAll.getText().toString().equalsIgnoreCase("None")) {
                            selectAll.performClick();
                        }
                    } else {
                        selectedAll = false;
                        selectAll.setText("All");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // A popupList shorter than userRoleList means a search filter is active, and only the
        // visible rows change. With 10 members and 3 visible, one of them ticked, "All" ticks the
        // other 2 and adds 2 to the count; selectedAll stays false because hidden members are
        // untouched.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (selectAll.getText().equals("All")) {
                        if (adapter.popupList.size() != userRoleList.size()) {
                            int count = 0;
                            for (int i = 0; i < adapter.popupList.size(); i++) {
                                for (int j = 0; j < userRoleList.size(); j++) {
                                    if (adapter.popupList.get(i).getId() == userRoleList.get(j).getId()) {
                                        if (!(userRoleList.get(j).getSelected())) {
                                            userRoleList.get(j).setSelected(true);
                                            count++;
                                        }
                                        break;
                                    }
                                }
                            }
                            selectedAll = false;
                            adapter.count = adapter.count + count;

                        } else {
                            for (int i = 0; i < userRoleList.size(); i++) {
                                userRoleList.get(i).setSelected(true);
                            }
                            selectedAll = true;
                            adapter.count = adapter.popupList.size();
                        }
                        selectAll.setText("None");
                    } else {
                        if (adapter.popupList.size() != userRoleList.size()) {
                            int count = 0;
                            for (int i = 0; i < adapter.popupList.size(); i++) {
                                for (int j = 0; j < userRoleList.size(); j++) {
                                    if (adapter.popupList.get(i).getId() == userRoleList.get(j).getId()) {
                                        if (userRoleList.get(j).getSelected()) {
                                            userRoleList.get(j).setSelected(false);
                                            count++;
                                        }
                                        break;
                                    }
                                }
                            }
                            // A filtered deselect subtracts the number of visible rows that were
                            // ticked. For example, a count of 10 with 4 ticked visible rows becomes 6.
                            adapter.count = adapter.count - count;

                        } else {
                            for (int i = 0; i < userRoleList.size(); i++) {
                                userRoleList.get(i).setSelected(false);
                            }
                            adapter.count = 0;
                        }
                        selectAll.setText("All");
                        selectedAll = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds the student switch spinner and the help button to the action bar; the help button
     * reopens the compose help dialog.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        actionBarMenu = menu;
        getMenuInflater().inflate(com.pelroria.main.R.menu.menu, actionBarMenu);

        MenuItem item = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);
        setupSpinner(spinner);
        infoItem = actionBarMenu.findItem(R.id.info_actionBar);
        infoItem.setVisible(true);

        infoButton = (Button) MenuItemCompat.getActionView(infoItem);
        infoButton
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.help));

        // Sizes are raw pixels: an 80 by 80 button with 20 px margins on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80,
                80);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        infoButton.setLayoutParams(layoutParams);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHelperScreenForMessageCompose();
            }
        });
        return true;
    }

    /**
     * Lists the students from the cached login response and preselects the current student, using
     * the last matching index, or 0 when none matches. Later choices ask for confirmation, store
     * the new student id and open GuardianMainActivity.
     */
    public void setupSpinner(Spinner spinner) {
        final SharedPreferences pref = this.getSharedPreferences(
                "user_preference_1", Context.MODE_PRIVATE);

        final String loginResponse = pref.getString("loginResponse", "");
        int currentStudentId = pref.getInt("selected_student_id_1", 0);
        JSONUtil jsonUtil = new JSONUtil();

        final ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(loginResponse);
        int studentPosition = 0;
        for (int i = 0; i < studentList.size(); i++) {
            if (currentStudentId == studentList.get(i).id) {
                studentPosition = i;
            }
        }
        spinner.setAdapter(new SwitchingSpinnerAdapter(this, R.layout.switch_menu_spinner_item,
                studentList, true));
        spinner.setSelection(studentPosition);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                if (spinnerInitialized) {

                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialog_demo);
                    dialog.setTitle(getResources().getString(R.string.app_name));
                    dialog.show();

                    Button dialogYesButton = (Button)dialog.findViewById(R.id.dialog_ok);
                    Button dialogNoButton = (Button)dialog.findViewById(R.id.dialog_cancel);
                    dialogYesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            Student student = studentList.get(position);

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putInt("selected_student_id_1", student.id);
                            // commit writes synchronously, so the id is saved before
                            // GuardianMainActivity starts and reads it.
                            editor.commit();

                            Intent mainActivityIntent = new Intent(v.getContext(), GuardianMainActivity.class);
                            v.getContext().startActivity(mainActivityIntent);

                        }
                    });

                    dialogNoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    spinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }
    /**
     * Marks the help as shown before building it, so the flag is set even if building the dialog
     * fails. The dialog is placed near the top right at the add-recipient button's screen
     * position, with x reduced by 20. The first "@" in the help string is replaced by a 30 by 30
     * search icon; a string without "@" makes setSpan throw, and the catch leaves the dialog
     * unshown.
     */
    void showHelperScreenForMessageCompose() {
        SharedPreferences.Editor helperEditor = helperScreenPrefrence.edit();

        helperEditor.putBoolean(ParentEyeConstant.IS_SHOWN_COMPOSE_MESSAGE_HELP_INFO, true);

        helperEditor.apply();
        try {
            int pos[] = new int[2];
            addRecipient.getLocationOnScreen(pos);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            final View layout = getLayoutInflater().inflate(R.layout.markentrysettings_helper_popup, null);
            TextView helperText = (TextView)layout.findViewById(R.id.message_warning);

            SpannableString helper_text;
            if (isSearchEnabled) {
                helper_text = new SpannableString(getResources().getString(R.string.helper_text_for_compose_msg));
            } else {
                helper_text = new SpannableString(getResources().getString(R.string.helper_text_for_compose_msg_disabled_search));
            }
            Drawable dr = getResources().getDrawable(R.drawable.search_icon);
            dr.setBounds(0, 0, 30, 30);
            helper_text.setSpan(new ImageSpan(dr, ImageSpan.ALIGN_BOTTOM), helper_text.toString().indexOf("@"), helper_text.toString().indexOf("@") +
                    1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            helperText.setText(helper_text);
            helperText.setGravity(Gravity.LEFT);

            alertBuilder.setView(layout);
            Button okBtn = (Button)layout.findViewById(R.id.got_it_button);

            final AlertDialog dialog = alertBuilder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wmlp.x = pos[0] - 20;   //x position
            wmlp.y = pos[1];   //y position
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation;
            dialog.show();
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog near the token field with the token's name and designation. The delete icon
     * only dismisses the dialog; the token stays in place.
     */
    void showTokenDetails(User token) {

        try {
            int pos[] = new int[2];
            completionView.getLocationOnScreen(pos);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            final View layout = getLayoutInflater().inflate(R.layout.token_details_item, null);
            TextView tokenUserName = (TextView)layout.findViewById(R.id.token_user_name);
            TextView tokenUserDesignation = (TextView)layout.findViewById(R.id.token_user_designation);
            ImageView deleteIcon = (ImageView)layout.findViewById(R.id.token_delete);

            tokenUserName.setText(token.getName());
            tokenUserDesignation.setText(token.getDesignation());


            alertBuilder.setView(layout);
            final AlertDialog dialog = alertBuilder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wmlp.x = pos[0] - 20;   //x position
            wmlp.y = pos[1];
            dialog.getWindow().getAttributes().windowAnimations = R.style.AppTheme_PopupOverlay;
            dialog.show();
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An open member popup is closed first; otherwise the discard dialog returns to the home or
     * message fragment depending on isFromHome.
     */
    @Override
    public void onBackPressed() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        } else {
            if (isFromHome) {
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
            } else {
                discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow leads to the same discard confirmation as the back key.
        if (itemId == android.R.id.home) {

            if (isFromHome) {
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
            } else {
                discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before leaving. Yes sets the home indicator icon and starts the main activity for the
     * user type with the target fragment name and FLAG_ACTIVITY_CLEAR_TOP, which closes the
     * activities above that main activity if it is already in the task. No only dismisses.
     */
    public void discardMessage(String backPageFragment) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();

        Button yes = (Button)dialog.findViewById(R.id.dialog_ok);
        Button no = (Button)dialog.findViewById(R.id.dialog_cancel);
        final String backPageFragmentName = backPageFragment;
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (backPageFragmentName.equals(ParentEyeConstant.HOME_FRAGMENT)) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(hbmenu);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);

                }
                Intent intent = null;

                if (currentUserType.equals("Guardian")) {
                    intent = new Intent(ComposeMessageActivity.this,
                            GuardianMainActivity.class);

                } else if (currentUserType.equals("CorporateManager")) {
                    intent = new Intent(ComposeMessageActivity.this,
                            CorporateManagerMainActivity.class);
                } else {
                    intent = new Intent(ComposeMessageActivity.this,
                            EmployeeMainActivity.class);
                }
                intent.putExtra("fragmentName", backPageFragmentName);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Each bottom navigation item leads to the discard dialog with its own target fragment, so
     * leaving through the menu never drops a draft silently.
     */
    private void setClickListners() {
        diaryMenu = (FrameLayout)findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.DIARY_FRAGMENT);
            }
        });

        homeMenu = (FrameLayout)findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
            }
        });

        notificationMenu = (FrameLayout)findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.NOTIFICATION_FRAGMENT);
            }
        });

        homeworkMenu = (FrameLayout)findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.HOMEWORK_FRAGMENT);
            }
        });

        messageMenu = (FrameLayout)findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
            }
        });

    }

    /**
     * Modal dialog naming an invalid recipient. OK resets count and re-enables the send button, so
     * the user can correct the recipients and try again.
     */
    public void loadAlertDialog(String recipientName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        alertDialogBuilder
                .setMessage(
                        "The receipient < " + recipientName + " > is not Valid")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                count = 0;
                                dialog.dismiss();
                                send.setEnabled(true);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Returning from AddNewGroupActivity turns the first token of type "NewGroup" into a "Group"
     * token and builds a matching Group. A new group is inserted into recipientsList; an edited
     * one replaces the entry with the same id and is marked selected. Afterwards the document list
     * height is fixed so all its rows show.
     */
    @Override
    protected void onResume() {
        super.onResume();


        Log.i("isonrezsu", String.valueOf(resumingFromAddNewGroup));

        try {
        // Only the first "NewGroup" token is handled per resume, because of the break below.
        if (resumingFromAddNewGroup) {
            List<User> userList = completionView.getObjects();
            for (int i = 0; i < userList.size(); i++) {
                if ((userList.get(i).getType() != null) && (userList.get(i).getType().equals("NewGroup"))) {
                    userList.get(i).setType("Group");
                    Group group = new Group();
                    group.setId(userList.get(i).getId());
                    group.setGroupName(userList.get(i).getName());
                    Log.i("groupname",userList.get(i).getName());
                    group.setValue(userList.get(i).getName());

                    permissionAdapter = new PermissionListAdapter(this, new ArrayList<>(), composeMessageView);
                    permissionView.setAdapter(permissionAdapter);
                    if (!editingGroup) {
                        // A new group goes just before the last entry, so whatever entry is last
                        // stays last. With an empty list it becomes the only entry.
                        recipientsList.add(Math.max(recipientsList.size() - 1, 0), group);
                        permissionAdapter.notifyDataSetChanged();
                    } else {

                        group.setSelected(true);
                        editingGroup = false;

                        for (int j = 0; j < recipientsList.size(); j++) {
                            Log.i(recipientsList.get(j).getId() + " ", "" + group.getId());
                            if (recipientsList.get(j).getId() == group.getId()) {
                                // Entries are matched by id, so the renamed or edited group keeps
                                // its place in the list.
                                recipientsList.set(j, group);
                                permissionAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    if (popupView == null) {
                        resumingFromAddNewGroup = false;
                    }

                    break;
                }
            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        // After 100 ms the document list is measured with an unspecified spec (0 means unspecified
        // with size 0) and given that height; a height of 0 leaves its layout params as they are.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pdfAttachmentRecylerView.measure(0, 0);
                int height = pdfAttachmentRecylerView.getMeasuredHeight();
                if (height != 0) {
                    pdfAttachmentRecylerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            }
        }, 100);

    }

    /**
     * Offers camera (request 1), gallery (2), document (3) and voice (4). Guardians see the voice
     * option only when it is enabled in preferences; every other user type sees it.
     */
    private void selectAttachment() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater)context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View diloagView = factory.inflate(R.layout.upload_alert_dialog, null);
        builder.setView(diloagView);
        builder.setCancelable(true);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        LinearLayout voice_send_layout = (LinearLayout)diloagView.findViewById(R.id.voice_send_id);
        TextView voice_send_layout_tv = (TextView)diloagView.findViewById(R.id.voice_send);

        LinearLayout take_photo_layout = (LinearLayout)diloagView.findViewById(R.id.take_photo);
        TextView take_photo_layout_tv = (TextView)diloagView.findViewById(R.id.take_photo_tv);

        LinearLayout photo_library_layout = (LinearLayout)diloagView.findViewById(R.id.photo_library);
        TextView photo_library_layout_tv = (TextView)diloagView.findViewById(R.id.photo_library_tv);

        LinearLayout share_documnet_layout = (LinearLayout)diloagView.findViewById(R.id.share_documnet);
        if(currentUserType.equals("Guardian")){
            boolean isVoiceRecordingEnabled = userPreferences.getBoolean(ParentEyeConstant.IS_VOICE_ATTACHMENT_ENABLED, false);

            if (!isVoiceRecordingEnabled) {
                voice_send_layout.setVisibility(View.GONE);
            }
        }
        TextView share_documnet_layout_tv = (TextView)diloagView.findViewById(R.id.share_documnet_tv);

        final LinearLayout cancel_button = (LinearLayout)diloagView.findViewById(R.id.cancel_button);
        final TextView cancel_button_tv = (TextView)diloagView.findViewById(R.id.cancel_button_tv);

        //take photo via camera if clicked
        take_photo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MediaStore row is created first, titled with a random number from 0 to 10001
                // plus ".jpg", and its URI goes to the camera as EXTRA_OUTPUT so the photo is
                // written there. mCapturedImageURI keeps it for onActivityResult.
                String file = Integer
                        .toString(new Random().nextInt(10002)) + ".jpg";
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.TITLE, file);
                mCapturedImageURI = getApplicationContext().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });

        //select photo from gallery if clicked
        photo_library_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
                dialog.dismiss();
            }
        });

        //share documnet
        share_documnet_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] mimeTypes =
                        {"application/msword","application/pdf",
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc
                                // &
                                // .docx
                                "application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls
                                // &
                                // .xlsx
                                "application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt
                                // &
                                // .pptx

                                "audio/mpegurl",
                                "audio/mp4",

                                "audio/mpeg",

                                "audio/ogg",

                                "audio/wav",

                                "audio/vorbis",

                                "audio/x-wav",

                                "audio/x-ogg",

                                "application/ogg"};
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(
                        Intent.createChooser(intent, "Select Document"), 3);
                dialog.dismiss();
            }
        });
        //send voice
        voice_send_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeVoiceRecord();
                dialog.dismiss();
            }
        });


        //cancel button
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel row is recoloured as press feedback just before the dialog closes.
                cancel_button
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                cancel_button_tv.setTextColor(getResources().getColor(R.color.colorWhite));

                dialog.dismiss();
            }
        });
    }

    /**
     * @field captured camera image
     */
    Uri mCapturedImageURI;

    /**
     * Dispatches picker results by request code. Camera (1) compresses the photo and gallery (2)
     * takes the chosen paths; both go to the preview screen. Documents (3) and voice (4) upload on
     * a worker thread. Preview (90) returns the files to upload as images. Only the camera checks
     * resultCode; for the others a null data throws and the catch only logs it.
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
                // compressImage returns the path of the compressed copy, and that path is
                // previewed and later uploaded.
                filePath = fileUtil.compressImage(mCapturedImageURI.toString(), this);
                fileNames = new ArrayList<String>();
                fileNames.add(filePath);
                galleryPreviewAttachment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            try {
                fileNames = data.getStringArrayListExtra("MULTIPLEFILENAMES");
                galleryPreviewAttachment();

            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            try {
                fileData = data.getData();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The document flag blocks sending for the whole upload; it is
                            // restored after uploadPdfDocx returns, whatever status it returns.
                            sendEnableDocument = false;
                            uploadPdfDocx();
                            sendEnableDocument = true;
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
            String path = data.getStringExtra("audio");
            // The recorder returns a file path, wrapped as a file URI so uploadPdfDocx resolves it
            // like a picked document.
            fileData = Uri.fromFile(new File(path));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Voice uploads go through the document upload path but hold the audio
                        // flag instead.
                        sendEnableAudio = false;
                        uploadPdfDocx();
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
            Intent intent1 = data;
            Bundle extras = intent1.getExtras();
            if (extras != null) {
                attachmentId = new ArrayList<String>();
                // FILES_TO_SEND holds the file paths confirmed in the preview screen; each one is
                // uploaded as an image.
                attachmentId = extras.getStringArrayList("FILES_TO_SEND");
                addAttachmentToRecycleview(attachmentId);
            }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts one image upload per confirmed path, one after another without waiting for the
     * previous upload to finish.
     */
    public void addAttachmentToRecycleview(ArrayList<String> attId) {

        for (String attId1 : attId) {
            try {
                // progressandUpload hands the current filePath to its thread as a copy, so the
                // next file can be assigned at once. An exception stops the remaining files.
                filePath = attId1;
                progressandUpload();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public void progressandUpload() {
        // Shows the five-second progress animation; it runs on the UI thread independent of the
        // upload itself.
        progressBarFun(5000);
        final String uploadPath = filePath;
        // The image flag blocks sending from before the upload until the last running image
        // upload returns.
        synchronized (ComposeMessageActivity.class) {
            pendingImageUploads++;
            sendEnableImage = false;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadFile(uploadPath);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (ComposeMessageActivity.class) {
                        pendingImageUploads--;
                        if (pendingImageUploads == 0) {
                            sendEnableImage = true;
                        }
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Tick counter for the progress bar, reset to 0 by each progressBarFun call.
     */
    int i;
    ProgressBar mProgressBar;

    /**
     * Shows the bar and raises it by one each second until millisecond has passed, then hides it.
     * For 5000 ms the timer ticks about five times, so the bar reaches about 5 of its maximum. It
     * is not tied to the actual upload progress. mProgressBar must be set here before uploadFile
     * uses it.
     */
    public void progressBarFun(int millisecond) {

        i = 0;
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar_message);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(i);
        CountDownTimer mCountDownTimer = new CountDownTimer(millisecond, 1000) {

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
     * Uploads the document or audio file behind fileData on a worker thread. A placeholder row is
     * added at once and filled in place on success, or marked "Error" on a 406, another status or
     * an exception. Returns the HTTP status, or 0 when the file does not exist.
     */
    public int uploadPdfDocx() {
        fileData.getPath();
        // FilePath turns the content URI into a file system path, which the existence check and
        // the upload need.
        String realPath = FilePath.getPath(context, fileData);

        File file = new File(realPath);
        // On a missing file it returns 0 instead of an HTTP status; the caller then sets its own
        // send flag back.
        if (!file.isFile()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getApplicationContext(),"Sorry...This file doesn't exists in storage"
                            , Toast.LENGTH_SHORT).show();
                }
            });

            return 0;

        }
        // The same Attachment object is added to the list and later changed on the worker thread,
        // so notifyDataSetChanged redraws the row with its new state.
        final Attachment attachment = new Attachment();

        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    attachment.setFileName("Uploading....");
                    attachment.setMimeType("InProgress");
                    attachment.setType("InProgress");
                    documentAttachmentList.add(attachment);
                    documentAttachmentAdapter.notifyDataSetChanged();
                }
            });

            // getResponseCode blocks this worker thread until the server answers.
            HttpURLConnection conn = downloadUploadUtility.uploadFile(realPath,
                    "https://app.schoolportal.example/index.php/schoolApi/" + "messageAttachment/");
            serverResponseCode = conn.getResponseCode();

            if (serverResponseCode == 200) {

                BufferedReader reader = null;

                // All lines are joined without separators, which is enough for a JSON body.
                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "UTF-8"));

                StringBuffer sb = new StringBuffer();
                String line = null;

                // Read Server Response

                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // Append Server Response To Content String

                String content = sb.toString();

                JSONObject jsonObject = null;

                String attachmentUrl;

                // The id, URL, MIME type and real name all come from the messageAttachment object;
                // a missing key throws and the placeholder is marked as an error.
                jsonObject = new JSONObject(content);
                attachmentUrl = jsonObject
                        .getJSONObject("messageAttachment")
                        .getJSONObject("attachment").getString("url");
                String mimeType = jsonObject.getJSONObject("messageAttachment")
                        .getJSONObject("attachment").getString("mimeType");

                int attachmentId = jsonObject.getJSONObject("messageAttachment")
                        .getInt("id");
                String realName = jsonObject.getJSONObject("messageAttachment")
                        .getJSONObject("attachment").getString("realName");

                attachment.setResourceUrl(attachmentUrl);
                attachment.setMimeType(mimeType);

                attachment.setFileName(realName);
                // The type is the URL's extension: ".../notes.pdf" gives "pdf". A URL without a
                // dot gives the whole URL.
                String type = attachmentUrl.substring(
                        attachmentUrl.lastIndexOf(".") + 1).trim();
                attachment.setType(type);
                attachment.setId(attachmentId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            documentAttachmentAdapter.notifyDataSetChanged();
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            } else if (serverResponseCode == 406) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("The file is correpted please try again.");
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        attachment.setFileName("Error occured. Please remove..");
                        attachment.setMimeType("Error");
                        documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    Toast.makeText(getApplicationContext(),"Sorry...This file is not supported "
                                , Toast.LENGTH_SHORT).show();
                    attachment.setFileName("This file is not supported. Please remove..");
                    attachment.setMimeType("Error");
                    documentAttachmentAdapter.notifyDataSetChanged();
                    }
                });
            }

        } catch (MalformedURLException ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                attachment.setFileName("Error occured. Please remove..");
                attachment.setMimeType("Error");
                documentAttachmentAdapter.notifyDataSetChanged();
                }
            });
            ex.printStackTrace();

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                attachment.setFileName("Error occured. Please remove..");
                attachment.setMimeType("Error");
                documentAttachmentAdapter.notifyDataSetChanged();
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                }
            });
            e.printStackTrace();
        }
        return serverResponseCode;

    }

    /**
     * Uploads one image file on a worker thread and, on status 200, appends an "Image" attachment
     * with the returned id and URL to the grid on the UI thread. It needs progressBarFun to have
     * set mProgressBar first. A missing file returns 0 and adds nothing.
     */
    public int uploadFile(String sourceFileUri) {

        File sourceFile = new File(sourceFileUri);

        if (!sourceFile.isFile()) {
            progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

            return 0;

        }

        // Tints the bar's indeterminate drawable green during image uploads.
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                Color.GREEN, android.graphics.PorterDuff.Mode.MULTIPLY);

        try {

            final HttpURLConnection conn = downloadUploadUtility.uploadFile(sourceFileUri,
                    "https://app.schoolportal.example/index.php/schoolApi/" + "messageAttachment/");
            serverResponseCode = conn.getResponseCode();

            if (serverResponseCode == 200) {

                BufferedReader reader = null;

                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "UTF-8"));

                StringBuffer sb = new StringBuffer();
                String line = null;

                // Read Server Response

                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // Append Server Response To Content String

                String content = sb.toString();

                JSONObject jsonObject = null;

                String pdfAttachmentUrl;
                jsonObject = new JSONObject(content);
                pdfAttachmentUrl = jsonObject
                        .getJSONObject("messageAttachment")
                        .getJSONObject("attachment").getString("url");
                String mimeType = jsonObject.getJSONObject("messageAttachment")
                        .getJSONObject("attachment").getString("mimeType");

                int attachmentId = jsonObject.getJSONObject("messageAttachment")
                        .getInt("id");
                final Attachment attachment = new Attachment();
                attachment.setResourceUrl(pdfAttachmentUrl);
                attachment.setMimeType(mimeType);
                // Image uploads are typed "Image" directly, matching the image branch that
                // forwardMessageCompose and failedMessageCompose use.
                attachment.setType("Image");
                attachment.setId(attachmentId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            attachmentList.add(attachment);
                            attachmentAdapter.notifyDataSetChanged();

                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });


            } else if (serverResponseCode == 406) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("The file is correpted please try again.");
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    Toast.makeText(getApplicationContext(),"Sorry...This file is not supported "
                                , Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                    }
                });
            }


        } catch (MalformedURLException ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                }
            });
            ex.printStackTrace();

        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                }
            });
            e.printStackTrace();


        }
        return serverResponseCode;

    }


    /** @field select image from gallery */
    public boolean execute() {
        // Opens the multi-image chooser for up to 4 images at quality 100; width and height are
        // passed as 0. The result comes back with request code 2 as MULTIPLEFILENAMES.
        Intent intent = new Intent(ComposeMessageActivity.this,
                MultiImageChooserActivity.class);
        int maxNumber = 4;
        intent.putExtra("MAX_IMAGES", maxNumber);
        intent.putExtra("WIDTH", 0);
        intent.putExtra("HEIGHT", 0);
        intent.putExtra("QUALITY", 100);
        startActivityForResult(intent, 2);
        return true;
    }

    /** @field record and send voice recording */
    public boolean executeVoiceRecord() {
        // The recorder returns under request code 4 with the recorded file path in the "audio"
        // extra.
        Intent intent = new Intent(ComposeMessageActivity.this,
                VoiceRecordActivity.class);
        startActivityForResult(intent, 4);
        return true;
    }

    /** @field gallery preview attachment */
    public void galleryPreviewAttachment() {
        // The preview screen gets the paths and the caller name and answers under request code 90
        // with FILES_TO_SEND.
        Intent intentPrev = new Intent(this, PreviewAttachment.class);
        Bundle mBundle = new Bundle();
        mBundle.putStringArrayList("Attachment_array", fileNames);
        mBundle.putString("CameFrom",
                "ComposeMessageActivity");
        intentPrev.putExtras(mBundle);
        this.startActivityForResult(intentPrev, 90);
    }

    /**
     * Loads the sender's frequently used recipients for the selected school into a horizontal
     * strip, hidden when the list is empty. A tap on a recipient toggles it as a token.
     */
    void getFrequentlyUsedRecipients() {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                frequentlyUsedRecyclerView.setVisibility(View.VISIBLE);
                errorTextFrequentlyUsed.setVisibility(View.GONE);
                JSONUtil jsonUtil = new JSONUtil();
                frequentlyUsedRecipients = jsonUtil.getFrequentlyUsedRecipients(response);
                if (frequentlyUsedRecipients.isEmpty()) {
                    frequentlyUsedLinearLayout.setVisibility(View.GONE);
                } else {
                    frequentlyUsedLinearLayout.setVisibility(View.VISIBLE);
                    FrequentlyUsedRecipientsAdapter frequentlyUsedRecipientsAdapter = new FrequentlyUsedRecipientsAdapter(ComposeMessageActivity.this,
                            frequentlyUsedRecipients);
                    frequentlyUsedRecyclerView.setLayoutManager(new LinearLayoutManager(ComposeMessageActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    frequentlyUsedRecyclerView.setAdapter(frequentlyUsedRecipientsAdapter);
                    progressBarFrequentlyUsed.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBarFrequentlyUsed.setVisibility(View.GONE);
                errorTextFrequentlyUsed.setVisibility(View.VISIBLE);
                frequentlyUsedRecyclerView.setVisibility(View.GONE);
            }
        };

        String baseUrl = "";

        baseUrl = "https://app.schoolportal.example/index.php/schoolApi/"
                + "messageFrequentlySendRecipient"
                + "/addedById/"
                + userRoleId
                + "/schoolId/"
                + selectedSchoolId;

        ParentEyeDataProvider
                parentEyeDataProvider = new ParentEyeDataProvider(
                parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getApplicationContext(), baseUrl);

        // Only a single tap up counts, so scrolls and flings of the strip do not toggle tokens.
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        frequentlyUsedRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = frequentlyUsedRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());


                // Tapping recipient 42 removes token 42 when present and otherwise adds a new
                // token with that id, using the name as value. Returning false lets the strip keep
                // handling the touch itself.
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    User user = new User();
                    user.setId(frequentlyUsedRecipients.get(frequentlyUsedRecyclerView.getChildPosition(child)).getId());
                    user.setName(frequentlyUsedRecipients.get(frequentlyUsedRecyclerView.getChildPosition(child)).getName());
                    user.setValue(frequentlyUsedRecipients.get(frequentlyUsedRecyclerView.getChildPosition(child)).getName());


                    ArrayList<User> objects = (ArrayList<User>)completionView.getObjects();
                    boolean userExists = false;

                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i).getId() == user.getId()) {
                            completionView.removeObject(objects.get(i));
                            userExists = true;
                            break;
                        }
                    }

                    if (!userExists) {
                        completionView.addObject(user);
                    }


                    return false;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver is released with the activity.
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

    }

    /**
     * On the close action it returns to the message fragment of the main activity for the user
     * type with FLAG_ACTIVITY_CLEAR_TOP. Here "Employee" maps to EmployeeMainActivity and any type
     * other than that and CorporateManager falls to GuardianMainActivity, while discardMessage
     * maps only "Guardian" to GuardianMainActivity.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_MSG_CLOSE_ACTIVITY")) {
                Intent intent_back = null;
                if (currentUserType.equals("Employee")) {
                    intent_back = new Intent(ComposeMessageActivity.this,
                            EmployeeMainActivity.class);
                } else if (currentUserType.equals("CorporateManager")) {
                    intent_back = new Intent(ComposeMessageActivity.this, CorporateManagerMainActivity.class);
                } else {
                    intent_back = new Intent(ComposeMessageActivity.this, GuardianMainActivity.class);
                }
                intent_back.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                intent_back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ComposeMessageActivity.this.startActivity(intent_back);

            }
        }
    };
}
