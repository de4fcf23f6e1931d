/*
 * Builds a screen that creates a new named group of message recipients, or edits an existing one,
 * and submits it to the server. onCreate chooses add or edit mode from the intent extras and reads
 * the user type, role, student and school from the "user_preference_1" preferences. It then
 * fetches the roles this user may address and shows them in a grid, and binds the shared
 * groupMembers list to a RecyclerView. loadPopupToAddNewGroup fetches recipients of one type in a
 * popup and merges the ticked ones into groupMembers; loadSchoolListPopup lets a corporate manager
 * choose which schools that fetch covers. addNewGroup posts the name and member ids and hands the
 * saved group to ComposeMessageActivity through its static fields, while back and up compare the
 * name and member count with their starting values before leaving.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.SchoolCompletionView;
import com.pelroria.util.adapters.PermissionRoleAdapter;
import com.pelroria.util.adapters.PopupAdapter;
import com.pelroria.util.adapters.SchoolPopupAdapter;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddNewGroupActivity extends ParentEyeMainActivity{

    /**
     * Preferences file holding the login session, read again locally by several methods under the
     * same name "user_preference_1".
     */
    SharedPreferences userPreferences;
    String employeeType;
    public Button send;
    Button addNewGroupBtn;
    EditText groupName;
    Context context = this;
    int count = 0;
    String currentUserType;
    private Menu actionBarMenu;
    int userRoleId;
    /**
     * Starts as the path suffix for the allowed-roles request; loadPopupToAddNewGroup later
     * overwrites it with the complete recipients URL that it fetches.
     */
    public String baseArgs;
    ProgressBar spinner;          // progress bar of the recipient popup
    /**
     * The school picker popup; its Done handler dismisses it and sets this back to null.
     */
    PopupWindow classPopUp;
    //Below are the variables used for pop up 1 and 2
    PopupAdapter adapter;
    ListView popupListView;
    View popupView;
    TextView addedText;
    int selectedStudentId = 0;
    /**
     * False until the student switcher fires its first onItemSelected, so the selection made
     * during setup does not count as a user choice.
     */
    boolean spinnerInitialized = false;
    /**
     * Recipients fetched for the open recipient popup; their selected flags are what the popup's
     * Done button merges into groupMembers.
     */
    ArrayList<User> userRoleList;
    /**
     * Schools parsed from the cached login response each time the school popup opens; its selected
     * flags drive the chips written back on Done.
     */
    ArrayList<School> schoolList;
    public String invalid[] = new String[50];
    /**
     * Records whether the whole fetched recipient list was selected with the All button, so the
     * next recipient popup opens with its button reading "None".
     */
    boolean selectedAll = false;
    /**
     * True when every school is chosen; it sets the school popup's All/None label and is set by
     * the All chip button.
     */
    boolean selectedAllSchools = false;
    /**
     * The members being edited. GroupMemberAdapter holds this same list object, so any add or
     * remove here shows up after notifyDataSetChanged. Replacing the reference after the adapter
     * is built would leave the adapter on the old list.
     */
    ArrayList<User> groupMembers;
    /**
     * Static flag set by loadPopupToAddNewGroup when the recipient type is "Parent";
     * GroupMemberAdapter reads it on every bind to swap the name and designation fields.
     */
    public static boolean isParentRole = false;
    private FrameLayout diaryMenu;
    private FrameLayout homeMenu;
    private FrameLayout notificationMenu;
    private FrameLayout homeworkMenu;
    private FrameLayout messageMenu;
    Intent myIntent;
    ProgressDialog progressDialog;
    SchoolCompletionView schoolCompletionView;
    int schoolId;
    Button allSchoolBtn;
    private SchoolPopupAdapter schoolAdapter;
    View composeMessageView;
    /**
     * Greater than zero only in edit mode; addNewGroup then sends it as Group[id] so the server
     * updates that group.
     */
    private int selectedGroupId;
    private String selectedGroupName;
    /**
     * Name and member count captured when the screen opens; exit compares against them to decide
     * whether to ask before leaving.
     */
    private String oldGroupName="";
    private int oldNoOfMembers=0;

    int hbmenu;
    int hbmenuWhite;
    RecyclerView permissionView;
    PermissionRoleAdapter permissionAdapter;
    ArrayList<String> recipientsList;
    RequestQueue queue;
    RecyclerView groupMemberRecyclerView;
    GroupMemberAdapter groupMembersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_group_activity);
        progressDialog = new ProgressDialog(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        addNewGroupBtn =(Button) findViewById(R.id.btn_add_new_group);
        groupName = (EditText) findViewById(R.id.group_name);
        groupMemberRecyclerView =  findViewById(R.id.group_members_list);
        groupMembers = new ArrayList<>();
        // A positive "groupId" extra selects edit mode, and the caller must then also supply
        // "groupName" and a serializable "groupMembers" list. In add mode groupMembers stays as
        // the empty list created just above.
        if(getIntent().getIntExtra("groupId",0)>0){
            selectedGroupId = getIntent().getIntExtra("groupId",0);
            selectedGroupName = getIntent().getStringExtra("groupName");
            groupMembers = (ArrayList<User>) getIntent().getSerializableExtra("groupMembers");
            groupName.setText(selectedGroupName);
            oldGroupName = selectedGroupName;
            // Captures the baseline for exit, so opening an existing group and leaving it
            // untouched does not trigger the discard prompt.
            oldNoOfMembers = groupMembers.size();
            getSupportActionBar().setTitle("Edit Group");
        }
        else{
            selectedGroupId = 0;
            getSupportActionBar().setTitle("Add New Group");
        }
        // The root content view, passed to the role and member adapters as their host view.
        composeMessageView = findViewById(android.R.id.content);
        TextView textView5=(TextView) findViewById(R.id.textItem5);
        textView5.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Wires the bottom navigation items. It reads the user type from preferences itself, so it
        // does not depend on the fields assigned below.
        setClickListners();

        hbmenu = R.drawable.hgmenu;
        hbmenuWhite = R.drawable.whitehgmenu;
        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        employeeType = userPreferences.getString("employeeType", "");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date appCloseDt = new Date();
        currentUserType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
        // For example, a role id of 12 gives "recipientRoles/id/12", which is appended to the API
        // base for the allowed-roles request below.
        baseArgs = "recipientRoles/id/" + userRoleId;
        selectedStudentId = userPreferences.getInt("selected_student_id_1", 0);
        // A guardian's school comes from the currently selected student in the stored JSON; every
        // other user type reads the school id straight from preferences, defaulting to 0.
        if (currentUserType.equals("Guardian")) {
            JSONUtil jsonUtil = new JSONUtil();
            Student selectedStudent = jsonUtil.getSelectedStudentFromJSON(this, selectedStudentId);
            schoolId = selectedStudent.getSchoolId();
        } else {
            schoolId = userPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);
        }
        schoolCompletionView = (SchoolCompletionView)findViewById(R.id.notice_compose_autocomplete_school);
        allSchoolBtn = (Button) findViewById(R.id.add_all_school_btn);
        // Only corporate managers see the school selector. It is pre-filled with the last selected
        // school from preferences, using id -1 and "Select Any School" when none was stored.
        if(currentUserType.equals("CorporateManager")){
            TextView schoolSelectText = (TextView) findViewById(R.id.notice_compose_to_school);
            schoolSelectText.setVisibility(View.VISIBLE);
            LinearLayout schoolSelectLayout = (LinearLayout) findViewById(R.id.notice_compose_school_select_layout);
            schoolSelectLayout.setVisibility(View.VISIBLE);
            schoolCompletionView.addObject(new School(userPreferences.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID,-1),userPreferences.getString("schoolName","Select Any School")));
        }
        // Tapping the school chips opens the picker, passing the ids of the chips showing now so
        // the picker can pre-tick them.
        schoolCompletionView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                List<School> selectedSchoollist = schoolCompletionView.getObjects();
                ArrayList<Integer> schoolIds = new ArrayList<>();
                for(int i=0;i<selectedSchoollist.size();i++){
                    schoolIds.add(selectedSchoollist.get(i).getId());
                }
                loadSchoolListPopup(schoolIds);
            }
        });
        // Replaces all school chips with a single School whose id is 0. Id 0 is the sentinel that
        // means every school, both in loadSchoolListPopup's pre-selection and in the recipients
        // URL.
        allSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<School> selectedSchoollist = schoolCompletionView.getObjects();
                ArrayList<School> selectedSchools = (ArrayList<School>) selectedSchoollist;
                for(int i=0;i<selectedSchools.size();i++){
                    schoolCompletionView.removeObject(selectedSchools.get(i));
                }
                School allSchoolObj = new School(0,"All");
                schoolCompletionView.addObject(allSchoolObj);
                selectedAllSchools = true;
            }
        });
        String today = sdf.format(appCloseDt);
        recipientsList = new ArrayList<>();
        progressDialog.setMessage("Loading....");
        // The dialog stays up until the allowed-roles request answers, and is dismissed by either
        // callback.
        progressDialog.show();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    JSONUtil jsonUtil = new JSONUtil();
                    recipientsList = jsonUtil.getallowedRoles(response);
                    permissionView = findViewById(R.id.permission_view);
                    GridLayoutManager layoutManager = new GridLayoutManager(AddNewGroupActivity.this, 4);
                    permissionView.setLayoutManager(layoutManager);
                    android.view.ViewGroup.LayoutParams params = permissionView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    permissionAdapter = new PermissionRoleAdapter(AddNewGroupActivity.this, recipientsList, composeMessageView);
                    permissionView.setAdapter(permissionAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is dismissed; the role grid is never built.
                progressDialog.dismiss();
                boolean internetAvail = new CommonService().isNetworkAvailable(getApplicationContext());
            }
        };
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        String url = "https://portal.example/index.php/api/" + baseArgs;
        parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
        // Runs after the edit-mode branch has set groupMembers, so the adapter is bound to the
        // final list; popups later call notifyDataSetChanged on this adapter.
        initializeGroupMembesList();

        addNewGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs at least one member. addNewGroup repeats this check itself and
                // also requires a non-empty name.
                if(groupMembers.size()>0){
                    addNewGroup();
                }
                else{
                    Toast toast = Toast.makeText(AddNewGroupActivity.this, "Please add atleast one member !", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }
    /**
     * Opens a popup listing the schools from the cached login response, with the schools in
     * oldSelectedIds pre-ticked and sorted to the top. Done writes the choice back into
     * schoolCompletionView as chips. No network request is made here.
     */
    public void loadSchoolListPopup(ArrayList<Integer> oldSelectedIds) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.message_compose_popup,
                (ViewGroup) findViewById(R.id.message_compose_popup_relative));
        classPopUp = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is centred over the compose layout; this must run before update so the
        // focusable change below takes effect on the showing window.
        classPopUp.showAtLocation((View) findViewById(R.id.message_compose_relative), Gravity.CENTER, 0, 0);
        final EditText editText=(EditText)popupView.findViewById(R.id.search_from_popup);
        // A PopupWindow made focusable after it is shown only picks up that change on the next
        // update, which is why update follows; without focus, the search field could not get
        // typing.
        classPopUp.setFocusable(true);
        classPopUp.update();
        classPopUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        // This local progress bar shadows the field of the same name; only this popup's bar is
        // toggled here.
        ProgressBar spinner=(ProgressBar)popupView.findViewById(R.id.progressBar_popup);
        final TextView addedText=(TextView)popupView.findViewById(R.id.message_compose_popup_added);
        TextView error_message_popup=(TextView) popupView.findViewById(R.id.pop_up_error_message);
        Button b=(Button)popupView.findViewById(R.id.message_compose_popup_done);
        final Button select=(Button)popupView.findViewById(R.id.message_compose_popup_selectall);
        select.setVisibility(View.VISIBLE);
        if(selectedAllSchools){
            select.setText("None");
        }
        List<School> selectedSchoollist = schoolCompletionView.getObjects();
        ArrayList<School> selectedSchools = (ArrayList<School>) selectedSchoollist;
        final ArrayList<Integer> oldIds = new ArrayList<>();
        final HashMap<Integer,School> oldSchoolsMap = new HashMap<>();
        for(int i=0;i<selectedSchools.size();i++){
            oldIds.add(selectedSchools.get(i).getId());
            oldSchoolsMap.put(selectedSchools.get(i).getId(),selectedSchools.get(i));
        }
        schoolList=new ArrayList<>();

            // Done clears every chip and then rebuilds them. When the adapter's count is above 1
            // and equals the number of schools, one "All" chip with id 0 is added; otherwise each
            // ticked school gets its own chip. With 3 schools all ticked the result is one "All"
            // chip, while with a single school ticked only that school is added, since a count of
            // 1 does not pass the check.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    List<School> selectedSchoollist = schoolCompletionView.getObjects();
                    ArrayList<School> selectedSchools = (ArrayList<School>) selectedSchoollist;
                    for(int i=0;i<selectedSchools.size();i++){
                        schoolCompletionView.removeObject(selectedSchools.get(i));
                    }
                    if(schoolAdapter!=null && schoolAdapter.count>1 && schoolAdapter.count==schoolList.size()){
                        School allSchoolObj = new School(0,"All");
                        schoolCompletionView.addObject(allSchoolObj);
                    }
                    else{
                        for(int i=0;i<schoolList.size();i++){
                            if(schoolList.get(i).isSelected())
                                schoolCompletionView.addObject(schoolList.get(i));
                        }
                    }
                    classPopUp.dismiss();
                    classPopUp=null;
                }
            });
            addedText.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            JSONUtil jsonUtil=new JSONUtil();
            SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            // The school list comes from the login response cached in preferences, so it reflects
            // the schools known at login.
            String response = userPreferences.getString("loginResponse", null);
            schoolList= jsonUtil.getSchoolListFromLoginResponse(response);
            int count=0;
            for(int j=0;j< schoolList.size();j++) {

                // A school is pre-ticked if its id was among the old chips, or if the old chips
                // were exactly the single id-0 "All" sentinel. For example, old ids [0] with 4
                // schools ticks all 4 and gives a count of 4.
                if(oldSelectedIds.contains(schoolList.get(j).getId()) || (oldSelectedIds.size()==1&& oldSelectedIds.get(0).intValue()==0)){
                    schoolList.get(j).setSelected(true);
                    count++;
                    selectedAllSchools = true;
                }
            }
            // Recomputed from the final count, overriding the value set inside the loop: it is
            // true only when at least one school is ticked and every school is ticked.
            selectedAllSchools = count>0 && count==schoolList.size();
            select.setText(selectedAllSchools ? "None" : "All");
            // With no schools in the login response the popup shows its error text and no adapter
            // is created, so the Done, item and All handlers see a null adapter.
            if (schoolList.size() == 0) {
                error_message_popup.setVisibility(View.VISIBLE);
            }
            else{
                // Ticked schools are listed first, then the rest, each group keeping its original
                // order, so the current choice is visible without scrolling.
                ArrayList<School> selected = new ArrayList<>();
                ArrayList<School> notSelected = new ArrayList<>();
                ArrayList<School> onTop =  new ArrayList<>();
                for(int i=0;i<schoolList.size();i++){
                    if(schoolList.get(i).isSelected()){
                        selected.add(schoolList.get(i));
                    }
                    else{
                        notSelected.add(schoolList.get(i));
                    }
                }
                onTop.addAll(selected);
                onTop.addAll(notSelected);
                // The adapter is given the ticked count as its starting count. The Done handler
                // compares that count with schoolList's size to decide between an "All" chip and
                // single chips.
                schoolAdapter = new SchoolPopupAdapter(this, popupView, schoolCompletionView, classPopUp, onTop,  count);
                popupListView.setTextFilterEnabled(true);
                popupListView.setAdapter(schoolAdapter);
                addedText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                //SearchFilter Methods
                editText.addTextChangedListener(new TextWatcher() {

                    // After filtering, the adapter is detached and attached again so the list view
                    // redraws from the filtered data.
                    public void afterTextChanged(Editable s) {

                        schoolAdapter.getFilter().filter(s);
                        popupListView.setAdapter(null);
                        popupListView.setAdapter(schoolAdapter);
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                });

            }

        // Each tap flips the tapped school's flag, moves it between the adapter's senddata and
        // removedata lists, and changes count by one. The label is written before the flip, so it
        // shows the count from before this tap.
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TextView t=(TextView)popupView.findViewById(R.id.message_compose_popup_added);
                if(schoolAdapter!=null){
                    t.setText((schoolAdapter.count+"Added"));
                    School item=schoolAdapter.getItem(position);
                    item.setSelected(!schoolAdapter.getItem(position).isSelected());
                    if(!schoolAdapter.getItem(position).isSelected()){
                        schoolAdapter.count=schoolAdapter.count-1;
                        schoolAdapter.senddata.remove(schoolAdapter.getItem(position));
                        schoolAdapter.removedata.add(schoolAdapter.getItem(position));
                    }
                    else{
                        schoolAdapter.count=schoolAdapter.count+1;
                        schoolAdapter.senddata.add(schoolAdapter.getItem(position));
                        schoolAdapter.removedata.remove(schoolAdapter.getItem(position));
                    }
                    schoolAdapter.notifyDataSetChanged();
                }
                // The All/None label follows the count: "None" when every school is ticked, "All"
                // when fewer are.
                if(schoolAdapter!=null && schoolAdapter.count == schoolList.size()){
                    select.setText("None");
                }
                if(schoolAdapter!=null && schoolAdapter.count < schoolList.size()){
                    select.setText("All");
                }

            }
        });
            // "All" ticks every school and sets the count to the list size; "None" unticks every
            // school and sets the count to 0. Either way it works on schoolList as a whole,
            // whatever filter text is typed.
            select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(schoolAdapter!=null){
                        if(select.getText().equals("All")){
                            for(int i=0;i<schoolList.size();i++)
                            {
                                schoolList.get(i).setSelected(true);
                            }
                            schoolAdapter.count = schoolList.size();
                            select.setText("None");
                            selectedAllSchools = true;
                        }
                        else {
                            for(int i=0;i<schoolList.size();i++)
                            {
                                schoolList.get(i).setSelected(false);
                            }
                            select.setText("All");
                            for(int i=0; i<schoolList.size();i++) {
                                schoolList.get(i).setSelected(false);
                            }
                            schoolAdapter.count=0;
                            selectedAllSchools = false;
                        }
                        schoolAdapter.notifyDataSetChanged();
                    }
                }
            });
    }
    /**
     * Opens a popup listing recipients of the given type, fetched from the server with current
     * members pre-ticked. Done adds the newly ticked recipients to groupMembers and removes the
     * unticked ones. For a corporate manager at least one school chip must exist first.
     */
    public void loadPopupToAddNewGroup(String userType)
    {
        // Without a school chip the school view shows an error and no popup opens. This guard also
        // ensures the URL builder below can read the first chip.
        if(currentUserType.equals("CorporateManager") &&   schoolCompletionView.getObjects().size()==0) {
            schoolCompletionView.setError("Select Any School");
        }
        else {

            // The static flag applies to every row of the member list on the next bind, not only
            // to rows of this type.
            if (userType.equals("Parent")) {
                isParentRole = true;
            } else {
                isParentRole = false;
            }
            // Ids of the current members, used when the response arrives to pre-tick the matching
            // recipients.
            final ArrayList<Integer> useridList = new ArrayList<>();
            for (int i = 0; i < groupMembers.size(); i++) {
                useridList.add(groupMembers.get(i).getId());
            }
            //Layout Inflator and Popup Window
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.message_compose_popup,
                    (ViewGroup) findViewById(R.id.message_compose_popup_relative));
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.showAtLocation((View) findViewById(R.id.message_compose_relative), Gravity.CENTER, 0, 0);
            // Takes focus off the group name field so the popup's own search field receives
            // typing.
            groupName.clearFocus();
            popup.setFocusable(true);
            popup.update();
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
            spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
            final EditText editText = (EditText) popupView.findViewById(R.id.search_from_popup);
            addedText = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
            final Button select = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
            final TextView error_popup = (TextView) popupView.findViewById(R.id.pop_up_error_message);

            select.setVisibility(View.VISIBLE);
            if (selectedAll) {
                select.setText("None");
            }
            Button b = (Button) popupView.findViewById(R.id.message_compose_popup_done);
            ArrayList<Integer> oldSelectedRoles = new ArrayList<>();
            // Maps member id to the member object. Done uses it to test membership and to remove
            // the exact instance stored in groupMembers, since List.remove matches by equals.
            final HashMap<Integer, User> groupedUserRoleList = new HashMap<>();
            for (int i = 0; i < groupMembers.size(); i++) {
                oldSelectedRoles.add(groupMembers.get(i).getId());
                groupedUserRoleList.put(groupMembers.get(i).getId(), groupMembers.get(i));
            }
            userRoleList = new ArrayList<>();
            // Done only changes fetched recipients whose state differs from membership; members
            // missing from this fetch are kept. For example, with members {5, 7} and a fetch of
            // [5, 9] where 5 is unticked and 9 ticked, the result is {7, 9}.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < userRoleList.size(); i++) {
                        if (userRoleList.get(i).isSelected() == true && !groupedUserRoleList.containsKey(userRoleList.get(i).getId())) {
                            groupMembers.add(userRoleList.get(i));
                        } else if (!userRoleList.get(i).isSelected() && groupedUserRoleList.containsKey(userRoleList.get(i).getId())) {
                            groupMembers.remove(groupedUserRoleList.get(userRoleList.get(i).getId()));
                        }
                    }
                    groupMembersAdapter.notifyDataSetChanged();
                    popup.dismiss();
                }
            });

            addedText.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            // A guardian's request is scoped to the selected student: role 12, student 34 and type
            // "Teacher" give "recipients/id/12/studentId/34/type/Teacher".
            if (currentUserType.equals("Guardian")) {
                String baseUrl = "https://portal.example/index.php/api/recipients";
                StringBuilder baseUrlBuilder = new StringBuilder(baseUrl);
                baseUrlBuilder.append("/id/" + userRoleId + "/studentId/" + selectedStudentId + "/type/" + userType);
                baseArgs = baseUrlBuilder.toString();
            } else if (currentUserType.equals("CorporateManager")) {
                SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                int corporateId = userPreferences.getInt("corporateId", 0);
                String shoolIdsStr = "";
                List<School> selectedSchools = schoolCompletionView.getObjects();
                // When the first chip is the id-0 sentinel, the list becomes "All". Otherwise each
                // id is added with a leading comma and the first character is cut off, so chips
                // [3, 8] give ",3,8" and then "3,8".
                if (selectedSchools.get(0).getId() == 0) {
                    shoolIdsStr = "All";
                } else {
                    for (int i = 0; i < selectedSchools.size(); i++) {
                        int schoolIdInt = selectedSchools.get(i).getId();
                        shoolIdsStr += "," + schoolIdInt;
                    }
                    shoolIdsStr = shoolIdsStr.substring(1);
                }
                String baseUrl = "https://portal.example/index.php/api/recipients";
                StringBuilder baseUrlBuilder = new StringBuilder(baseUrl);
                // The corporate id defaults to 0 when it is missing from preferences.
                baseUrlBuilder.append("/id/" + userRoleId + "/type/" + userType + "/schoolIdList/" + shoolIdsStr + "/corporateId/" + corporateId);
                baseArgs = baseUrlBuilder.toString();
            } else {
                // A non-empty group name is appended as a further path segment, its spaces encoded
                // as the other recipient screens do. An empty one leaves it off.
                if (groupName.getText() != null && !groupName.getText().toString().equals("")) {
                    String baseUrl = "https://portal.example/index.php/api/recipients";
                    StringBuilder baseUrlBuilder = new StringBuilder(baseUrl);
                    baseUrlBuilder.append("/id/" + userRoleId + "/type/" + userType + "/groupName/" + groupName.getText().toString().replaceAll(" ", "%20"));
                    baseArgs = baseUrlBuilder.toString();
                } else {
                    String baseUrl = "https://portal.example/index.php/api/recipients";
                    StringBuilder baseUrlBuilder = new StringBuilder(baseUrl);
                    baseUrlBuilder.append("/id/" + userRoleId + "/type/" + userType);
                    baseArgs = baseUrlBuilder.toString();
                }
            }
            // Runs when the recipient fetch succeeds: it replaces userRoleList, ticks current
            // members and counts them, and gives that count to PopupAdapter as its starting value.
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    JSONUtil jsonUtil = new JSONUtil();
                    userRoleList = jsonUtil.getUserRolePopupListFromJSON(response);
                    int count = 0;
                    for (int i = 0; i < userRoleList.size(); i++) {
                        if (useridList.contains(userRoleList.get(i).getId())) {
                            userRoleList.get(i).setSelected(true);
                            count++;
                        }
                    }
                    // An empty result shows the popup's error text and hides the progress bar. No
                    // adapter is created, so the item and All handlers do nothing.
                    if (userRoleList.size() == 0) {
                        error_popup.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                    } else {
                        adapter = new PopupAdapter(AddNewGroupActivity.this, popupView,
                                popup, userRoleList, count);
                        popupListView.setTextFilterEnabled(true);
                        popupListView.setAdapter(adapter);
                        addedText.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.GONE);
                        //SearchFilter Methods
                        editText.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {

                                adapter.getFilter().filter(s);
                                popupListView.setAdapter(null);
                                popupListView.setAdapter(adapter);
                            }

                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }
                        });
                    }
                    // Half a second after the response, the list is asked to scroll toward its
                    // end, giving the adapter time to lay out first; this also runs when the list
                    // is empty.
                    popupListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupListView.setSelection(userRoleList.size());
                        }
                    }, 500);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // After a failed fetch the list is emptied, so pressing Done leaves
                    // groupMembers unchanged.
                    userRoleList = new ArrayList<User>();
                    addedText.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }
            };
            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
            // baseArgs now holds the full URL built above, so it is requested as it stands.
            parentEyeDataProvider.doGetRequest(getApplicationContext(), baseArgs);
            //Adapter initialization
            popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A tap flips the tapped recipient, adjusts the adapter count by one and moves the
                // item between senddata and removedata. The "Added" label is written before the
                // flip.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    TextView t = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
                    if (adapter != null) {
                        t.setText(adapter.count + "Added");
                        User item = adapter.getItem(position);
                        item.setSelected(!adapter.getItem(position).isSelected());
                        if (!adapter.getItem(position).isSelected()) {
                            adapter.count = adapter.count - 1;
                            adapter.senddata.remove(adapter.getItem(position));
                            adapter.removedata.add(adapter.getItem(position));
                        } else {
                            adapter.count = adapter.count + 1;
                            adapter.senddata.add(adapter.getItem(position));
                            adapter.removedata.remove(adapter.getItem(position));
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
            });
            // "All" with a search filter active, meaning the adapter's popupList is smaller than
            // userRoleList, ticks only the visible matches. It first subtracts one for each match
            // that was already ticked and then adds the number of matches. For example, a count of
            // 2 with 3 visible matches, 1 of them ticked, becomes 2 - 1 + 3 = 4. With no filter it
            // ticks everything, and "None" unticks the whole list and sets the count to 0.
            select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (adapter != null) {
                        if (select.getText().equals("All")) {
                            if (adapter.popupList.size() != userRoleList.size()) {
                                // only the filtered entries get selected
                                for (int i = 0; i < adapter.popupList.size(); i++) {
                                    for (int j = 0; j < userRoleList.size(); j++) {
                                        if (adapter.popupList.get(i).getId() == userRoleList.get(j).getId()) {
                                            if (userRoleList.get(j).isSelected()) {
                                                adapter.count = adapter.count - 1;
                                            }
                                            userRoleList.get(j).setSelected(true);
                                            break;
                                        }
                                    }
                                }
                                // A filtered select-all does not count as selecting everything, so
                                // the next popup still opens with its button reading "All".
                                selectedAll = false;
                                adapter.count = adapter.count + adapter.popupList.size();
                            } else {
                                for (int i = 0; i < userRoleList.size(); i++) {
                                    userRoleList.get(i).setSelected(true);
                                }
                                selectedAll = true;
                                adapter.count = adapter.popupList.size();
                            }
                            select.setText("None");
                        } else {
                            for (int i = 0; i < userRoleList.size(); i++) {
                                userRoleList.get(i).setSelected(false);
                            }
                            select.setText("All");
                            adapter.count = 0;
                            selectedAll = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        this.actionBarMenu = menu;
        this.getMenuInflater().inflate(R.menu.menu,actionBarMenu);
        // The menu's student-switch item provides a Spinner as its action view, which setupSpinner
        // fills.
        final MenuItem menuItem = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
        View actionView = MenuItemCompat.getActionView(menuItem);
        Spinner extraSpinner = (Spinner) actionView;
        setupSpinner(extraSpinner);
        return true;
    }

    /**
     * Fills the student switcher from the cached login response and pre-selects the stored
     * student. Any later selection saves the new student id and opens GuardianMainActivity; the
     * first callback, caused by setSelection, is skipped through spinnerInitialized.
     */
    public void setupSpinner(Spinner extraSpinner) {
        int selectedStudentId = 0;
        int position = 0;
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);
        String response = userPreferences.getString("loginResponse", "");
        selectedStudentId = (userPreferences.getInt("selected_student_id_1", 0));
        JSONUtil jsonUtil = new JSONUtil();
        final ArrayList<Student> studentList = jsonUtil.getStudentListFromLoginResponse(response);
        // When the stored id matches no student, position stays 0 and the first student is shown.
        for(int i = 0; i <studentList.size(); i++){
            if(selectedStudentId == studentList.get(i).id){
                position = i;
            }
        }
        final SwitchingSpinnerAdapter categoryAdapter = new SwitchingSpinnerAdapter(this, R.layout.switch_menu_spinner_item, studentList, true);
        extraSpinner.setAdapter(categoryAdapter);
        extraSpinner.setSelection(position);
        extraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if(spinnerInitialized) {
                    Student student = studentList.get(position);
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putInt("selected_student_id_1", student.id);
                    // commit writes synchronously, so GuardianMainActivity started next reads the
                    // new student id.
                    editor.commit();
                    Intent intent = new Intent(view.getContext(), GuardianMainActivity.class);
                    view.getContext().startActivity(intent);
                }
                else{
                    spinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    @Override
    public void onBackPressed() {
        // Back and the action bar home button both go through exit, so unsaved edits get the same
        // confirmation either way.
        exit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId()){

            case android.R.id.home:
                exit();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);

        }
    }

    /**
     * Each of the five bottom navigation items opens GuardianMainActivity for guardians and
     * EmployeeMainActivity for everyone else, passing the target fragment as the "fragmentName"
     * extra and skipping the transition animation. The user type is read once when the listeners
     * are set.
     */
    private void setClickListners() {
        final SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        final String userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userType.equals("Guardian")) {
                    myIntent = new Intent(AddNewGroupActivity.this,GuardianMainActivity.class);
                } else {
                    myIntent = new Intent(AddNewGroupActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra ("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                // CLEAR_TOP reuses an existing main activity instance in the task instead of
                // stacking a new one on top of this screen.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                overridePendingTransition(0,0);
            }
        });
        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userType.equals("Guardian")) {
                    myIntent = new Intent(AddNewGroupActivity.this,GuardianMainActivity.class);
                } else {
                    myIntent = new Intent(AddNewGroupActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra ("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                overridePendingTransition(0,0);
            }
        });
        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userType.equals("Guardian")) {
                    myIntent = new Intent(AddNewGroupActivity.this,GuardianMainActivity.class);
                } else {
                    myIntent = new Intent(AddNewGroupActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra ("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                overridePendingTransition(0,0);
            }
        });
        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userType.equals("Guardian")) {
                    myIntent = new Intent(AddNewGroupActivity.this,GuardianMainActivity.class);
                } else {
                    myIntent = new Intent(AddNewGroupActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra ("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0,0);
            }
        });
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userType.equals("Guardian")) {
                    myIntent = new Intent(AddNewGroupActivity.this,GuardianMainActivity.class);
                } else {
                    myIntent = new Intent(AddNewGroupActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra ("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                overridePendingTransition(0,0);
            }
        });
    }

    /**
     * The member list grows with its content and holds groupMembers by reference, so popups and
     * remove taps change the same list that addNewGroup submits.
     */
    private void initializeGroupMembesList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddNewGroupActivity.this, LinearLayoutManager.VERTICAL, false);
        groupMemberRecyclerView.setLayoutManager(linearLayoutManager);
        android.view.ViewGroup.LayoutParams params = groupMemberRecyclerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        groupMembersAdapter = new GroupMemberAdapter(this,groupMembers,composeMessageView);
        groupMemberRecyclerView.setItemAnimator(new DefaultItemAnimator());
        groupMemberRecyclerView.setAdapter(groupMembersAdapter);
    }

    /**
     * Binds the group's members into removable rows, working directly on the list it is given,
     * which is the activity's groupMembers. The host view passed in is not stored.
     */
    public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.SimpleViewHolder> {

        private final Context context;
        private ArrayList<User> userList;
        boolean isParentRole = false;

        public GroupMemberAdapter(Context context, ArrayList<User> userList, View composeMessageView){
            this.context = context;
            this.userList = userList;
        }
        public User getItem(int position) {
            return userList.get(position);
        }
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.message_compose_popup_list_item, parent, false);
            return new SimpleViewHolder(itemView);
        }
        @Override
        public int getItemCount() {
            return userList.size();
        }
        @Override
        public void onBindViewHolder(GroupMemberAdapter.SimpleViewHolder holder, final int position) {
            User user = userList.get(position);
            // Copied from the static flag on every bind, so a change made by
            // loadPopupToAddNewGroup shows after the next notifyDataSetChanged.
            isParentRole = AddNewGroupActivity.isParentRole;
            // For the parent type the two fields swap: the designation field shows the name and
            // the name field shows the designation. A null name is shown as blank in either
            // layout.
            if(isParentRole){
                if(user.getName()==null){
                    holder.designation.setText("");
                }
                else{
                    holder.designation.setText(user.getName());
                }
                holder.name.setText(user.getDesignation());
            }
            else{
                if(user.getName()==null){
                    holder.name.setText("");
                }
                else{
                    holder.name.setText(user.getName());
                }
                holder.designation.setText(user.getDesignation());
            }
            holder.removeMember.setImageResource(R.drawable.remove_icon);
            holder.removeMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes from the shared list, so groupMembers shrinks as well and exit's
                    // member-count check sees the change.
                    userList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView designation;
            ImageView removeMember;
            public SimpleViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.message_compose_popup_name);
                designation = itemView.findViewById(R.id.message_compose_popup_from);
                removeMember = itemView.findViewById(R.id.message_compose_popup_add_icon);
            }
        }
    }

    /**
     * Checks the name, joins the member ids into a comma list and posts the group as form fields.
     * A positive selectedGroupId turns the request into an update. The reply is passed on to
     * ComposeMessageActivity.
     */
    private void addNewGroup(){
        String groupNameString = groupName.getText().toString();
        // A blank name puts an error on the field and returns before any request is made or the
        // dialog is shown.
        if(groupNameString==null || groupNameString.equals("")){
            groupName.setError("Please Enter Group Name");
            return;
        }
        groupName.setError(null);
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    User user = new User();
                    JSONObject jsonObject = new JSONObject(response);
                    user.setName(jsonObject.getJSONObject("group").getString("name"));
                    user.setValue(jsonObject.getJSONObject("group").getString("name"));
                    user.setType("NewGroup");
                    user.setId(jsonObject.getJSONObject("group").getInt("id"));
                    ComposeMessageActivity.resumingFromAddNewGroup=true;
                    ComposeMessageActivity.completionView.addObject(user);
                    Intent intent = new Intent(getApplicationContext(), ComposeMessageActivity.class);
                    AddNewGroupActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The send button, when one is set, is enabled again after either outcome.
                if (send != null) send.setEnabled(true);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                boolean internetAvail = new CommonService().isNetworkAvailable(getApplicationContext());
                if (send != null) send.setEnabled(true);
            }
        };
        // Each id is added with a leading comma, which is cut off after the empty check: ids [4,
        // 9] give ",4,9" and then "4,9".
        String memberIdList = "";
        for(int i=0;i<groupMembers.size();i++){
            memberIdList+=","+groupMembers.get(i).getId();
        }
        // With no members the toast appears before the progress dialog is shown, so no dialog is
        // left open.
        if(memberIdList.length()==0){
            Toast.makeText(AddNewGroupActivity.this,"Please add members to group",Toast.LENGTH_SHORT).show();
            return;
        }
        if(selectedGroupId>0){
            progressDialog.setMessage("Saving Group...");
        }
        else{
            progressDialog.setMessage("Adding Group...");
        }
        progressDialog.show();
        memberIdList = memberIdList.substring(1);
        // Form fields use bracketed names: the group name, the adding user's role id and the
        // comma-joined member ids.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("Group[name]", groupNameString);
        jsonParams.put("Group[addedById]",""+userRoleId);
        jsonParams.put("Group[memberIdList]",memberIdList);
        // Edit mode adds the group id and tells ComposeMessageActivity through its static
        // editingGroup flag that the incoming group replaces an existing one.
        if(selectedGroupId>0){
            ComposeMessageActivity.editingGroup = true;
            jsonParams.put("Group[id]",""+selectedGroupId);
        }
        else{
            ComposeMessageActivity.editingGroup = false;
        }
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doPostRequest(getApplicationContext(),"https://portal.example/index.php/api/group",jsonParams);
    }

    /**
     * Asks before leaving. OK finishes this activity and drops unsaved changes; Cancel only closes
     * the dialog.
     */
    public void discardMessage(){
        final Dialog jdialog = new Dialog(this);
        jdialog.setContentView(R.layout.dialog_demo);
        jdialog.setTitle(getResources().getString(R.string.app_name));
        jdialog.show();
        Button btnOk = (Button)jdialog.findViewById(R.id.dialog_ok);
        Button btnCancel = (Button)jdialog.findViewById(R.id.dialog_cancel);
        TextView text = (TextView)jdialog.findViewById(R.id.dialog_info);
        text.setText("Are you sure want to exit?");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNewGroupActivity.this.finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jdialog.dismiss();
            }
        });
    }

    /**
     * Leaves at once when the name text equals the starting name and the member count equals the
     * starting count; otherwise it shows the discard prompt. In add mode the starting values are
     * the initial field values, so leaving the name blank and adding no members exits without a
     * prompt.
     */
    private void exit(){
        String newGroupName = groupName.getText().toString();
        boolean exit = false;
        if(newGroupName.equals(oldGroupName) && oldNoOfMembers==groupMembers.size()){
            exit = true;
        }
        if(exit){
            finish();
        }
        else{
            discardMessage();
        }
    }
}
