/*
 * Shows one message thread. onCreate reads the Message passed in the launching Intent, picks a
 * layout (deleted, employee or default) and wires the bottom tab bar. loadMessages then fetches
 * the thread with a GET request and fills the list through a MessageThreadAdapter. The static
 * replyMessage flag is state shared with the rest of the screen: while it is true, back, the up
 * arrow and each tab go through discardMessage, which asks for confirmation before restarting the
 * role's main activity on the chosen fragment. The action-bar spinner stores a newly chosen
 * student in the shared preferences file and relaunches the guardian main screen.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.Message;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.MessageThreadAdapter;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;

import java.util.ArrayList;

public class MessageDetailsActivity extends ParentEyeMainActivity {

    /**
     * The thread's root message as passed in the Intent extra "selectedMessage"; loadMessages
     * reads its thread id and other user role id to build the request.
     */
    Message message;
    /**
     * True when the message was added by the current user's role id; it is handed to
     * MessageThreadAdapter unchanged.
     */
    boolean isSentMessage;
    ListView listView;
    Context context = this;
    private FrameLayout diaryMenu, homeMenu, notificationMenu, messageMenu, homeworkMenu;
    /**
     * Being public and static, this flag can be set from outside this instance and outlives it,
     * which is why onCreate resets it before anything reads it.
     */
    public static boolean replyMessage = false;
    /**
     * Id of the first message returned for the thread; it keeps its default of 0 when the response
     * holds no messages.
     */
    int rootMessageId;
    String userRole;
    ParentEyeProgressDialog parentEyeProgressDialog;
    int userRoleID;
    /**
     * Set by the first spinner callback so that the selection made while the spinner is being set
     * up does not count as a user choice.
     */
    boolean spinnerInitialized = false;
    /**
     * Empty unless the Intent carries "readvia"; only the value "readViaPush" changes the request
     * URL in loadMessages.
     */
    String readvia = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any reply state left in the static flag by an earlier instance, so back and the
        // tabs navigate directly until a reply is started again.
        replyMessage = false;
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        // The activity cannot work without this extra: every later step dereferences message.
        message = (Message) getIntent().getSerializableExtra("selectedMessage");

        // A deleted message gets its own layout, and no thread list is expected to fill it.
        if(message.isDeleted())
        {
            setContentView(R.layout.content_detail_deleted_layout);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Message");
            setClickListners();
        }
        else
        {
            // Employees get a separate thread layout; every other role, including an empty one,
            // uses the default layout.
            if(userRole.equals("Employee"))
            {
                setContentView(R.layout.message_thread_view_layout_employee);
            }
            else
            {
                setContentView(R.layout.message_thread_view_layout);
            }
        }

        // setClickListners must run after setContentView because it looks up the tab views in the
        // chosen layout.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Message");
        setClickListners();

        // Supporting staff get the light diary and homework icons, matching setClickListners,
        // which leaves those two tabs without click listeners for this employee type.
        if(userPreferences.getString("employeeType","").equals("SupportingStaff"))
        {

            ImageView homeworkButton = (ImageView) findViewById(R.id.image_homework);
            Bitmap homeworkIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_homework_light);
            homeworkButton.setImageBitmap(homeworkIcon);

            ImageView diaryButton = (ImageView) findViewById(R.id.image_diary);
            Bitmap diaryIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_diary_light);
            diaryButton.setImageBitmap(diaryIcon);
        }

        // Falls back to 0 when no role id is stored, so a message whose adder id is also 0 would
        // count as sent.
        userRoleID = userPreferences.getInt("current_userrole_id_1" ,0);

        message = (Message) getIntent().getSerializableExtra("selectedMessage");
        if(message.getAddedById() == userRoleID)
        {
            isSentMessage = true;
        }
        else
            isSentMessage = false;

        // Only launches that pass "readvia" change it; for example, a push launch with
        // "readViaPush" makes loadMessages add the readViaPush/1 segment.
        if(getIntent().hasExtra("readvia"))
        {
            readvia = getIntent().getStringExtra("readvia");
        }

        Log.i("messagetype",String.valueOf(message.getType()));
        // Broadcasts get a fixed title. Any other type shows the sender's name; a message opened
        // from a push carries no type.
        if(!"Broadcast".equalsIgnoreCase(message.getType()))
        {
            getSupportActionBar().setTitle(message.getFromName());
        }
        else
        {
            getSupportActionBar().setTitle("Broadcast");
        }

        // Runs after readvia and isSentMessage are set, because the request URL and the adapter
        // both depend on them.
        loadMessages();

        CommonService commonService = new CommonService();
        // Refreshes the unread badge inside the included tab-bar view.
        commonService.updateUnreadCount(findViewById(R.id.include));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the inherited actionBarMenu field so the parent class can reach the inflated
        // menu.
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);

        MenuItem item = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
        Spinner students = (Spinner) MenuItemCompat.getActionView(item);
        // Corporate managers get the inherited spinner setup; every other role gets the student
        // list built by setupSpinner.
        if(userRole.equals(ParentEyeConstant.CORPORATEMANAGER))
        {
            setupSpinnerForCorporateManager(students,this,false);
        }else
        {
            setupSpinner(students);
        }

        return true;
    }
    /**
     * Fills the student spinner from the stored login response and preselects the stored student.
     * A later choice saves that student's id and opens GuardianMainActivity.
     */
    public void setupSpinner(Spinner students)
    {

        final SharedPreferences userPreferences= getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String responseString = userPreferences.getString("loginResponse", "");
        int selectedStudentId = userPreferences.getInt("selected_student_id_1", 0);
        JSONUtil jsonUtil = new JSONUtil();
        final ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(responseString);

        // Index of the stored student in the list, or 0 when none matches. For example, ids [5, 9,
        // 12] with stored id 9 give count 1; if ids repeat, the last match wins.
        int count = 0;
        for(int i = 0; i < studentList.size(); i++)
        {
            if(selectedStudentId==studentList.get(i).id)
            {
                count = i;
            }
        }
        SwitchingSpinnerAdapter adapter = new SwitchingSpinnerAdapter(this, R.layout.switch_menu_spinner_item, studentList,true);
        students.setAdapter(adapter);
        students.setSelection(count);

        students.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial selection and is ignored
                if(spinnerInitialized) {
                    Student selectedStudent = studentList.get(position);
                    SharedPreferences.Editor userPreferenceEditor = userPreferences.edit();
                    userPreferenceEditor.putInt("selected_student_id_1", selectedStudent.id);
                    // commit writes synchronously, so the new id is already saved when
                    // GuardianMainActivity starts and reads it.
                    userPreferenceEditor.commit();
                    Intent intent = new Intent(view.getContext(), GuardianMainActivity.class);
                    view.getContext().startActivity(intent);
                }
                else
                {
                    spinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The up arrow behaves like the back button: a pending reply triggers the discard
            // prompt, otherwise the message tab is opened and this activity finishes.
            case android.R.id.home:

                if(replyMessage) {
                    discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
                    return true;
                }
                // performClick runs the message tab listener, which starts the role's main
                // activity on the message fragment and clears the task.
                messageMenu.performClick();
                finish();
                return true;

        }

        return (super.onOptionsItemSelected(item));
    }
    /**
     * Wires the five tab views of the current layout. Every listener first checks replyMessage, so
     * an unfinished reply leads to discardMessage with that tab's fragment name instead of
     * navigating right away.
     */
    private void setClickListners()
    {
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1",MODE_PRIVATE);
        final String employeeType =  userPreferences.getString("employeeType","");

        diaryMenu = (FrameLayout)findViewById(R.id.student_diary_parent);
        // Supporting staff get no diary listener, so tapping the tab does nothing for them.
        if(!employeeType.equals("SupportingStaff"))
        {
            diaryMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyMessage) {

                        discardMessage(ParentEyeConstant.DIARY_FRAGMENT);
                    } else {
                        Intent intent;
                        // Role selects the main activity: "Employee" and "CorporateManager" have
                        // their own, and any other value, including empty, falls back to
                        // GuardianMainActivity.
                        if (userRole.equals("Employee")) {
                            intent = new Intent(MessageDetailsActivity.this, EmployeeMainActivity.class);
                        } else if (userRole.equals("CorporateManager")) {
                            intent = new Intent(MessageDetailsActivity.this, CorporateManagerMainActivity.class);
                        } else {
                            intent = new Intent(MessageDetailsActivity.this, GuardianMainActivity.class);
                        }
                        intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                        // NEW_TASK with CLEAR_TASK drops this activity and everything under it,
                        // leaving the main activity as the only screen in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // A zero transition makes the switch look like a tab change rather than a
                        // new screen.
                        overridePendingTransition(0, 0);
                    }
                }


            });
        }



        homeMenu = (FrameLayout)findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyMessage) {

                    discardMessage(ParentEyeConstant.HOME_FRAGMENT);
                }

                else {
                    // No fragmentName extra is added here, so the main activity opens on whatever
                    // it shows by default.
                    Intent intent;
                    if(userRole.equals("Employee"))
                    {
                        intent = new Intent(MessageDetailsActivity.this, EmployeeMainActivity.class);
                    }
                    else if(userRole.equals("CorporateManager"))
                    {
                        intent = new Intent(MessageDetailsActivity.this, CorporateManagerMainActivity.class);
                    }
                    else
                    intent = new Intent(MessageDetailsActivity.this, GuardianMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }

            }
        });

        notificationMenu = (FrameLayout)findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyMessage) {
                    discardMessage(ParentEyeConstant.NOTIFICATION_FRAGMENT);

                }
                else {
                    Intent intent;
                    if(userRole.equals("Employee"))
                    {
                        intent = new Intent(MessageDetailsActivity.this, EmployeeMainActivity.class);
                    }
                    else if(userRole.equals("CorporateManager"))
                    {
                        intent = new Intent(MessageDetailsActivity.this, CorporateManagerMainActivity.class);
                    }
                    else
                    intent = new Intent(MessageDetailsActivity.this, GuardianMainActivity.class);
                    intent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }

            }
        });

        // Also the target of performClick in onOptionsItemSelected and onBackPressed, so this
        // listener is what both of them run.
        messageMenu = (FrameLayout)findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(replyMessage) {

                    discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
                }
                else {
                    Intent intent;
                    if(userRole.equals("Employee"))
                    {
                        intent = new Intent(MessageDetailsActivity.this, EmployeeMainActivity.class);
                    }
                    else if(userRole.equals("CorporateManager"))
                    {
                        intent = new Intent(MessageDetailsActivity.this, CorporateManagerMainActivity.class);
                    }
                    else
                    intent = new Intent(MessageDetailsActivity.this, GuardianMainActivity.class);
                    intent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }

            }
        });

        homeworkMenu = (FrameLayout)findViewById(R.id.homework_menu_parent);
        // Same supporting-staff rule as for the diary tab.
        if(!employeeType.equals("SupportingStaff"))
        {
            homeworkMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (replyMessage) {
                        discardMessage(ParentEyeConstant.HOMEWORK_FRAGMENT);


                    } else {
                        Intent intent;
                        if (userRole.equals("Employee")) {
                            intent = new Intent(MessageDetailsActivity.this, EmployeeMainActivity.class);
                        } else if (userRole.equals("CorporateManager")) {
                            intent = new Intent(MessageDetailsActivity.this, CorporateManagerMainActivity.class);
                        } else {
                            intent = new Intent(MessageDetailsActivity.this, GuardianMainActivity.class);
                        }
                        intent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                }
            });
        }
    }
    /**
     * Shows a progress dialog, builds the thread URL and issues a GET through
     * ParentEyeDataProvider. The response callback fills the list and scrolls to its end; the
     * error callback only hides the dialog.
     */
    public void loadMessages() {
        parentEyeProgressDialog.CreateDialog(this);

        SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        int userRoleId = userPreferences.getInt("current_userrole_id_1", 0);

        String detailsUrl = "";

        // Four URL shapes come from two choices. A non-empty other user role id adds a recipientId
        // segment, and a push launch appends readViaPush/1. For example, role id 42, thread 7, an
        // empty recipient and no push give the path segments userRoleId/42/threadId/7.
        if(readvia.equals("readViaPush"))
        {

            if(message.getOtherUserRoleId().equals("")) {
                detailsUrl = "https://app.school-portal.example/index.php/parentEyeApi/messageDetails/userRoleId/" + userRoleId + "/threadId/" + message.getThreadId() + "/readViaPush/1";
            }
            else {
                detailsUrl = "https://app.school-portal.example/index.php/parentEyeApi/messageDetails/recipientId/" + message.getOtherUserRoleId() + "/userRoleId/" + userRoleId + "/threadId/" + message.getThreadId()  + "/readViaPush/1";
            }

        }
        else
        {
            if(message.getOtherUserRoleId().equals("")) {
                detailsUrl = "https://app.school-portal.example/index.php/parentEyeApi/messageDetails/userRoleId/" + userRoleId + "/threadId/" + message.getThreadId();
            }
            else {
                detailsUrl = "https://app.school-portal.example/index.php/parentEyeApi/messageDetails/recipientId/" + message.getOtherUserRoleId() + "/userRoleId/" + userRoleId + "/threadId/" + message.getThreadId();
            }
        }
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONUtil jsonUtil = new JSONUtil();
                    // Any parse failure lands in the catch below, which hides the dialog and
                    // leaves the list without an adapter.
                    ArrayList<Message> messageList = jsonUtil.getMessageListFromJSON(response);

                    if(messageList.size() > 0)
                    {
                        // The first message in the response is taken as the thread root and passed
                        // to the adapter.
                        rootMessageId = messageList.get(0).getMessageId();

                        // A placeholder message of type "ReplyItem" is appended after the real
                        // messages, so that the adapter can render a reply row as the last entry;
                        // an empty response gets no such row.
                        Message replyItem = new Message();
                        replyItem.setType("ReplyItem");
                        messageList.add(replyItem);
                    }
                    // Hidden before the adapter is built, so the dialog is also gone when the list
                    // stays empty.
                    parentEyeProgressDialog.DialogHide();
                    MessageThreadAdapter messageThreadAdapter = new MessageThreadAdapter(MessageDetailsActivity.this, messageList, message.getThreadId(), message.getOtherUserRoleId(), rootMessageId,isSentMessage);
                    listView = (ListView) findViewById(R.id.message_thread_list);
                    // FOCUS_AFTER_DESCENDANTS lets views inside the rows take focus before the
                    // list itself does.
                    listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    listView.setAdapter(messageThreadAdapter);

                    // Posted so that the selection runs after the list has laid out the new
                    // adapter's rows; the last row is the reply placeholder when messages were
                    // loaded.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Select the last row so it will scroll into view...
                            listView.setSelection(listView.getCount() - 1);
                        }
                    });

                }
                catch (Exception e) {
                    e.printStackTrace();
                    parentEyeProgressDialog.DialogHide();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error nothing is retried and the list is left empty.
                parentEyeProgressDialog.DialogHide();
                CommonService offlineService = new CommonService();
                // Asks CommonService about connectivity with the application context, because this
                // callback may run after the activity has gone.
                offlineService.isNetworkAvailable(getApplicationContext());

            }
        });

        Log.i("deatilsUrl",detailsUrl);



        parentEyeDataProvider.doGetRequest(getApplicationContext(),detailsUrl);

    }
    @Override
    public void onBackPressed() {

        if(replyMessage) {

            discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
        }
        else {
            messageMenu.performClick();
            finish();
        }


    }
    /**
     * Confirms dropping an unfinished reply. OK restarts the role's main activity on fragmentName
     * with the task cleared, and Cancel only closes the dialog, so replyMessage stays true and the
     * draft is kept.
     */
    public void discardMessage(final String fragmentName)
    {
        SharedPreferences userPreferences= getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        // Read again here rather than from userRole; the two hold the same preference key.
        final String currentUserRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);

        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up indicator is set before leaving: the home fragment gets the hgmenu
                // drawable and every other fragment the whitehgmenu one.
                if(fragmentName.equals(ParentEyeConstant.HOME_FRAGMENT)) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.hgmenu);
                }
                else
                {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.whitehgmenu);
                }
                Intent intent;
                // The fallback differs from the tab listeners: any role other than "Guardian" or
                // "CorporateManager", including empty, goes to EmployeeMainActivity here.
                if(currentUserRole.equals("Guardian"))
                {
                    intent = new Intent(MessageDetailsActivity.this, GuardianMainActivity.class);
                }
                else if(currentUserRole.equals("CorporateManager"))
                {
                    intent = new Intent(MessageDetailsActivity.this, CorporateManagerMainActivity.class);
                }
                else
                    intent = new Intent(MessageDetailsActivity.this, EmployeeMainActivity.class);

                intent.putExtra("fragmentName", fragmentName);
                // The dialog is dismissed before the activity starts, so it is not left attached
                // to a window that the cleared task removes.
                dialog.dismiss();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }
}
