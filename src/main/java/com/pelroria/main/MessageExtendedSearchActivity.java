/*
 * Lets the user pick message recipients from groups, from single members and, for the Parent
 * group, from classes, and then hands the picks back to the compose screen. It copies the compose
 * screen's static recipient chips and group list into local working copies and shows the groups as
 * a grid. Tapping a group swaps the grid for a horizontal strip and a member list fetched from the
 * server. Member taps and the All/None button toggle selection flags. The two
 * addOrRemoveFromRecipientList overloads then make the working recipient list match those flags:
 * single members first, then one chip for each fully selected group. Done copies the working list
 * back, while back or home asks for confirmation whenever that list differs from the compose
 * screen's.
 */
package com.pelroria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Group;
import com.pelroria.entity.School;
import com.pelroria.entity.SchoolClass;
import com.pelroria.entity.User;
import com.pelroria.util.CommonCompletionView;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.StudentCompletionView;
import com.pelroria.util.adapters.CommonPopupAdapter;
import com.pelroria.util.adapters.MessageRoleListingAdapter;
import com.pelroria.util.adapters.PopupAdapter;
import com.pelroria.util.adapters.StudentPopupAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Screen state lives in fields that the listeners set up in onCreate, showMemberList and the class
 * popup all share, so each handler acts on whatever the last group tap, fetch or popup left in
 * them.
 */
public class MessageExtendedSearchActivity extends ParentEyeMainActivity {

    FloatingActionButton addNewGroupFAB;
    RecyclerView maximizedRecyclerView, minimizedRecyclerView;
    MessageRoleListingAdapter messageRoleListingAdapter;
    public LinearLayout memberListClassLayout;
    LinearLayout mainLayout, groupMemeberListLayout, memberListLayout;
    View popupView;
    ListView membersListView;
    EditText searchFromMemberList;
    StudentPopupAdapter adapter;
    ProgressBar progressBar;
    PopupAdapter popupAdapter;
    TextView errorText, memberListAddedTextView;
    /**
     * Classes parsed from the saved login response, with an "All Class" entry of id 0 inserted at
     * index 0. It stays null for a Guardian, and getStudentsOfClass always reads index 0.
     */
    ArrayList<SchoolClass> schoolClasses;
    ArrayList<ClassSubject> classList;
    /**
     * The class popup's rows: selected classes first, then the rest. It holds the same objects as
     * classList, so flag changes made through either list show in both.
     */
    ArrayList<ClassSubject> finalClassList;
    ArrayList<ClassSubject> selectedClasses;
    SchoolClass selectedClass;
    String addedCount;
    TextView errorTextGroups;
    String baseArgs;
    String currentUserType;
    String loginResponse;

    /**
     * Sent as the groupId path segment of recipient requests and as the "groupId" extra when
     * editing a group.
     */
    public int selectedGroupId;
    int selectedStudentId = 0;
    int userRoleId;

    /**
     * userRoleListTemp holds every member returned for the open group. userRoleList is what the
     * member list shows: either a copy of it or the subset that matches the chosen classes.
     */
    ArrayList<User> userRoleList = new ArrayList<User>();
    ArrayList<User> userRoleListTemp;
    /**
     * True when the whole open group counts as selected. Its members are then represented by one
     * group chip instead of one chip per member.
     */
    public boolean selectedAll = false;
    boolean selectedAllGroups = false;
    boolean selectedAllClass = false;
    /**
     * Working copy of the compose screen's recipient chips. Only the Done button writes it back.
     */
    ArrayList<User> userListFromCompletionView = new ArrayList<User>();
    /**
     * Clones of the compose screen's groups, so selection and click flags can change here without
     * touching the originals. Indices are assumed to match ComposeMessageActivity.groupList, which
     * is written at the same positions.
     */
    ArrayList<Group> localGroupList = new ArrayList<>();
    public Button selectAllMembers;
    String className;
    /**
     * Holds the class names (from getClassName) chosen in the class popup, matched later against
     * member designations. It stays null until the popup's Done runs, and null means no class
     * filter.
     */
    ArrayList<String> classIdListArray;
    /**
     * Index of the open group in both group lists; it starts at 0.
     */
    int lastClickedPos;
    /**
     * True while the group grid is showing; back and home branch on it.
     */
    boolean isShowingGroupList = true;
    boolean isParentUserRole;
    LinearLayout doneBtnLayout;
    Button doneBtn;
    Button editGroup;
    /**
     * Static flag set to true when Done rebuilds the compose screen's chips.
     */
    public static boolean isClearCompletionView;
    ArrayList<User> selectedUserList = new ArrayList<>();
    Boolean selectedGroupEmpty;
    CommonCompletionView commonCompletionViews;
    CommonPopupAdapter classAdapter;
    ClassSubject classSubject;
    PopupWindow classPopUp;
    TextView addedText, popup_error;
    ArrayList<ClassSubject> classSubjectArrayList;
    Context context = this;
    ListView popupListView;
    StudentCompletionView studentCompletionView;
    /**
     * Set just before a programmatic performClick on the All/None button and cleared at the end of
     * that button's handler.
     */
    boolean performSelectAllClick = false;
    ProgressBar spinner;
    SharedPreferences userPreferences;
    Menu actionBarMenu;
    MenuItem infoItem;
    Button infoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message_search);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        getSupportActionBar().setTitle("Search Recipients");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every preference is read from one private file. Missing keys give "" or 0, so a user
        // with no stored role id sends id 0 in every recipient path.
        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        currentUserType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        selectedStudentId = userPreferences.getInt("selected_student_id_1", 0);
        userRoleId = userPreferences.getInt("current_userrole_id_1", 0);
        baseArgs = "recipientRoles/id/" + userRoleId;
        addNewGroupFAB = (FloatingActionButton) findViewById(R.id.add_new_group);
        maximizedRecyclerView = (RecyclerView) findViewById(R.id.group_listing_maximized);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        groupMemeberListLayout = (LinearLayout) findViewById(R.id.member_list_with_group_layout);
        minimizedRecyclerView = (RecyclerView) findViewById(R.id.group_listing_minimized);

        memberListLayout = (LinearLayout) findViewById(R.id.member_list_layout);
        memberListClassLayout = (LinearLayout) findViewById(R.id.member_list_class);
        memberListAddedTextView = (TextView) findViewById(R.id.message_member_list_added);
        selectAllMembers = (Button) findViewById(R.id.message_compose_popup_selectall);
        searchFromMemberList = (EditText) findViewById(R.id.search_from_member_list);
        errorText = (TextView) findViewById(R.id.pop_up_error_message);
        membersListView = (ListView) findViewById(R.id.message_member_list_listview);
        doneBtnLayout = (LinearLayout) findViewById(R.id.done_btn_layout);
        doneBtn = (Button) findViewById(R.id.done_button);
        editGroup = (Button) findViewById(R.id.message_compose_popup_edit);
        errorTextGroups = (TextView) findViewById(R.id.error_text_search);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_popup);
        // The edit button stays hidden until showMemberList opens a group passed with isFixed.
        editGroup.setVisibility(View.GONE);
        commonCompletionViews = (CommonCompletionView) findViewById(R.id.class_compose_autocomplete);

        // Only non-Guardians get a class list. The placeholder of id 0 at index 0 is the entry
        // getStudentsOfClass(0, ...) picks.
        if (!currentUserType.equals("Guardian")) {
            loginResponse = userPreferences.getString("loginResponse", null);
            schoolClasses = new JSONUtil().getSchoolClassListfromJson(loginResponse);
            SchoolClass s = new SchoolClass();
            s.setSchoolClassId(0);
            s.setSchoolClassName("All Class");
            schoolClasses.add(0, s);
        }

        // Tapping the class field opens the class popup and passes the ids of chips already
        // present, so the popup can preselect them. A corporate manager must first have a real
        // school: an empty school field, or a first school with id -1, shows a toast instead.
        commonCompletionViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonCompletionViews.setError(null);
                List<ClassSubject> classSubjectList = commonCompletionViews.getObjects();
                ArrayList<Integer> classIdList = new ArrayList<Integer>();
                for (int i = 0; i < classSubjectList.size(); i++) {
                    classIdList.add(classSubjectList.get(i).getClassId());
                }

                if (currentUserType.equals("CorporateManager")) {
                    if (ComposeMessageActivity.schoolCompletionView.length() != 0) {
                        if (ComposeMessageActivity.schoolCompletionView.getObjects().get(0).getId() != -1) {
                            loadClassListPopup(classIdList);
                        } else {
                            Toast.makeText(getApplicationContext(), "Select any school", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Select any school", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadClassListPopup(classIdList);
                }

            }
        });

        // The add-group button shows only when the saved isGroupCreateEnabled flag is true, which
        // defaults to false.
        if (userPreferences.getBoolean("isGroupCreateEnabled", false)) {
            addNewGroupFAB.setVisibility(View.VISIBLE);
        } else {
            addNewGroupFAB.setVisibility(View.GONE);
        }

        // Snapshot of the current chips. Leaving the screen compares it with the compose screen's
        // list to decide whether to ask before discarding.
        userListFromCompletionView = new ArrayList<User>(ComposeMessageActivity.completionView.getObjects());
        // If reading groupList's size throws, the grid area is hidden and the group error text is
        // shown.
        try {
            localGroupList = new ArrayList<>(ComposeMessageActivity.groupList.size());
        } catch (Exception e) {
            e.printStackTrace();
            mainLayout.setVisibility(View.GONE);
            errorTextGroups.setVisibility(View.VISIBLE);
        }
        // Each group is cloned so its flags can change locally. A group whose clone throws
        // CloneNotSupportedException is not added to the local list.
        for (Group group : ComposeMessageActivity.groupList) {
            try {
                localGroupList.add((Group) group.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        showRoles();
        // Done replaces every chip on the compose screen with the working list and sets
        // isClearCompletionView. Only the first group's name is copied back, so both group lists
        // must hold at least one group here.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ComposeMessageActivity.completionView.clear();
                isClearCompletionView = true;
                for (int i = 0; i < userListFromCompletionView.size(); i++) {
                    ComposeMessageActivity.completionView.addObject(userListFromCompletionView.get(i));
                }

                ComposeMessageActivity.groupList.get(0).setGroupName(localGroupList.get(0).getGroupName());

                finish();
            }
        });

        // FLAG_ACTIVITY_CLEAR_TOP makes an AddNewGroupActivity already in the task come to the
        // front, closing the activities above it, instead of stacking a second one.
        addNewGroupFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createGroup = new Intent(getApplicationContext(), AddNewGroupActivity.class);
                createGroup.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(createGroup);
            }
        });
    }

    /**
     * Shows every local group as a three-column grid. The adapter's third argument is true here
     * and false for the horizontal strip in showMemberList.
     */
    private void showRoles() {
        errorTextGroups.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        maximizedRecyclerView.setVisibility(View.VISIBLE);
        messageRoleListingAdapter = new MessageRoleListingAdapter(this, localGroupList, true);
        maximizedRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        maximizedRecyclerView.setAdapter(messageRoleListingAdapter);
    }

    public void showMemberList(final int lastClickedPos, final String role, final Group group, final boolean isFixed) {

        isShowingGroupList = false;
        isParentUserRole = false;
        selectedAll = false;

        // The previous group's adapter count is kept in addedCount. Nulling popupAdapter makes
        // member taps and All/None do nothing until the new response builds an adapter.
        try {
            if (popupAdapter != null) {
                addedCount = String.valueOf(popupAdapter.count);
                popupAdapter = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        localGroupList.get(this.lastClickedPos).setClicked(false);
        localGroupList.get(lastClickedPos).setClicked(true);
        messageRoleListingAdapter = new MessageRoleListingAdapter(MessageExtendedSearchActivity.this, localGroupList, false);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.scrollToPosition(lastClickedPos);
        minimizedRecyclerView.setLayoutManager(linearLayoutManager);
        minimizedRecyclerView.setAdapter(messageRoleListingAdapter);
        maximizedRecyclerView.setVisibility(View.GONE);
        groupMemeberListLayout.setVisibility(View.VISIBLE);
        minimizedRecyclerView.setVisibility(View.VISIBLE);

        if (isFixed) {
            editGroup.setVisibility(View.VISIBLE);
        } else {
            editGroup.setVisibility(View.GONE);
        }

        // A disabled group hides the All/None button, so members can only be picked one at a time.
        if (!group.isGroupEnabled()) {
            selectAllMembers.setVisibility(View.GONE);
        } else {
            selectAllMembers.setVisibility(View.VISIBLE);

        }

        this.lastClickedPos = lastClickedPos;
        final boolean isGroupSelected = group.isSelected();

        // A group that is already selected opens with selectedAll set, so setPopUpAdapter, called
        // with checkSelected, marks every fetched member as selected.
        if (isGroupSelected) {
            selectedAll = true;
        }

        // For the Parent group the class filter is shown, and an empty chip field gets an "All"
        // chip with id 0. If classes were chosen earlier, the list is filtered right away from
        // userRoleListTemp, which still holds the previous fetch until the response arrives.
        if (group.getGroupName().equals("Parent")) {
            isParentUserRole = true;
            memberListClassLayout.setVisibility(View.VISIBLE);
            commonCompletionViews.setVisibility(View.VISIBLE);

            if (commonCompletionViews.getObjects().size() == 0) {
                commonCompletionViews.addObject(new ClassSubject(0, "All"));
            }

            int classDistributionCount = commonCompletionViews.getObjects().size();
            if (classIdListArray != null) {
                getStudentsOfClass(0, false);
            }

        } else {
            isParentUserRole = false;
            memberListClassLayout.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        ParentEyeDataInterface parentEyeCallBack = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String json) {
                JSONUtil jsonUtil = new JSONUtil();
                userRoleListTemp = jsonUtil.getUserRolePopupListFromJSON(json);

                for (int userTemp = 0; userTemp < userRoleListTemp.size(); userTemp++) {
                    userRoleListTemp.get(userTemp).setRecipientGroup(localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).getGroupName());
                }

                ComposeMessageActivity.groupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setTotalMemberCount(userRoleListTemp.size());

                userRoleList = new ArrayList<User>(userRoleListTemp);
                // Non-Parent groups go straight to setPopUpAdapter. The Parent group goes through
                // getStudentsOfClass, which builds userRoleList from the chosen classes and then
                // calls setPopUpAdapter. Clearing the search text drops any text filter left from
                // the previous group.
                if (userRoleListTemp.size() > 0) {
                    if (!isParentUserRole) {
                        setPopUpAdapter(userRoleList, isGroupSelected);
                    } else {
                        getStudentsOfClass(0, isGroupSelected);
                    }

                    searchFromMemberList.setText("");
                } else {
                    membersListView.setVisibility(View.GONE);
                    errorText.setText("No recipient to Select");
                    errorText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    memberListAddedTextView.setText("0 Added");

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                membersListView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Something went wrong!");

            }
        };
        // The request path depends on the user type. Guardians send their selected student id and
        // the role. Corporate managers add the group id, a school id list and the corporate id
        // from preferences. Everyone else sends the role and the group id.
        String url;
        if (currentUserType.equals("Guardian")) {
            url = "https://app.school.example/index.php/schoolApi/" + "recipients/id/" + userRoleId + "/studentId/" + selectedStudentId + "/type/" + role;
        } else if (currentUserType.equals("CorporateManager")) {

            SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            int corporateId = preferences.getInt("corporateId", 0);

            ArrayList<School> mSchoolList = (ArrayList<School>) ComposeMessageActivity.schoolCompletionView.getObjects();
            // "All" is kept when the first school chip has id 0. Otherwise the ids are joined: ids
            // 4 and 9 build ",4" and then ",4,9", and substring(1) leaves "4,9".
            String schoolIdList = "All";
            if (mSchoolList.get(0).getId() != 0) {
                schoolIdList = "";
                for (int school = 0; school < mSchoolList.size(); school++) {
                    schoolIdList = schoolIdList + "," + mSchoolList.get(school).getId();
                }
                schoolIdList = schoolIdList.substring(1);
            }
            url = "https://app.school.example/index.php/schoolApi/" + "recipients/id/" + userRoleId + "/type/" + role + "/groupId/" + selectedGroupId + "/schoolIdList/" + schoolIdList + "/corporateId/" + corporateId;
        } else {
            url = "https://app.school.example/index.php/schoolApi/" + "recipients/id/" + userRoleId + "/type/" + role + "/groupId/" + selectedGroupId;
        }

        ParentEyeDataProvider provider = new ParentEyeDataProvider(parentEyeCallBack);

        // Only spaces, such as those in a role name, are encoded as %20; every other character is
        // sent as it is.
        url = url.replaceAll(" ", "%20");
        provider.doGetRequest(getApplicationContext(), url);

        // Edit passes the group id, the role name and userRoleList as extras. The list is read at
        // tap time, so it holds whatever the latest response or class filter left.
        editGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editGroup = new Intent(MessageExtendedSearchActivity.this, AddNewGroupActivity.class);
                editGroup.putExtra("groupId", selectedGroupId);
                editGroup.putExtra("groupName", role);
                editGroup.putExtra("groupMembers", userRoleList);
                startActivity(editGroup);
            }
        });

        // Toggles the tapped member, which may come from a text-filtered view. It keeps count,
        // senddata and removedata in step and marks the group as partly chosen. The three branches
        // below then settle the button text, the group flags and the chips, depending on whether
        // all, none or some of the shown members are selected.
        membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (popupAdapter != null) {

                    popupAdapter.getItem(position).setSelected(!popupAdapter.getItem(position).isSelected());
                    if (!popupAdapter.getItem(position).isSelected()) {
                        popupAdapter.count--;
                        popupAdapter.senddata.remove(popupAdapter.getItem(position));
                        popupAdapter.removedata.add(popupAdapter.getItem(position));
                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(true);
                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(false);
                    } else {

                        popupAdapter.count++;
                        popupAdapter.senddata.add(popupAdapter.getItem(position));
                        popupAdapter.removedata.remove(popupAdapter.getItem(position));
                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(true);

                    }

                    // Every shown member is now selected. The value set from the list sizes is
                    // overwritten by the next check, so selectedAll ends up equal to the group's
                    // own selected flag.
                    if (popupAdapter.count == userRoleList.size()) {
                        if (userRoleList.size() == userRoleListTemp.size()) {
                            selectedAll = true;
                        } else {
                            selectedAll = false;
                        }

                        if (localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).isSelected()) {
                            selectedAll = true;
                        } else {
                            selectedAll = false;
                        }

                        // A button still reading "All" is flipped by a programmatic click, which
                        // runs the All path of the handler below and its chip updates.
                        if (selectAllMembers.getText().toString().equalsIgnoreCase("All")) {
                            performSelectAllClick = true;
                            selectAllMembers.performClick();
                        }

                        // The group flags are set again from selectedAll after that click, so
                        // these values are the ones that stay.
                        if (selectedAll) {
                            localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(true);
                            localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(false);
                        } else {
                            localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(false);
                            localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(true);
                        }
                        addOrRemoveFromRecipientList(localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos), false);
                    } else if (popupAdapter.count == 0) {
                        selectedAll = false;

                        if (selectAllMembers.getText().toString().equalsIgnoreCase("None")) {
                            performSelectAllClick = true;
                            selectAllMembers.performClick();
                        }

                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(false);
                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(false);
                        addOrRemoveFromRecipientList(localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos), false);
                        addOrRemoveFromRecipientList();
                    } else {

                        selectedAll = false;
                        selectAllMembers.setText("All");
                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(false);
                        addOrRemoveFromRecipientList();
                        addOrRemoveFromRecipientList(localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos), false);
                    }
                    popupAdapter.notifyDataSetChanged();
                    messageRoleListingAdapter.notifyDataSetChanged();
                }
            }
        });
        // Selects or clears all members, going by the button's current text. When a text filter
        // shows fewer members than userRoleList, only the visible ones are touched.
        selectAllMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupAdapter != null) {
                    if (selectAllMembers.getText().equals("All")) {
                        // Filtered case: each visible member is matched by id in userRoleList, and
                        // only those not yet selected are counted. Example: 10 members, 3 visible,
                        // 1 of them already selected, so count grows by 2 and selectedAll stays
                        // false.
                        if (popupAdapter.popupList.size() != userRoleList.size()) {
                            int count = 0;
                            for (int i = 0; i < popupAdapter.popupList.size(); i++) {
                                for (int j = 0; j < userRoleList.size(); j++) {
                                    if (popupAdapter.popupList.get(i).getId() != userRoleList.get(j).getId()) {
                                        continue;
                                    } else {
                                        if (!userRoleList.get(j).getSelected()) {
                                            userRoleList.get(j).setSelected(true);
                                            count++;
                                        }
                                        break;
                                    }
                                }
                            }
                            selectedAll = false;
                            popupAdapter.count += count;
                        } else {
                            // In the Parent group while the group itself is selected, every
                            // fetched member is marked, not only the class-filtered ones.
                            if (isParentUserRole && localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).isSelected()) {
                                for (int i = 0; i < userRoleListTemp.size(); i++) {
                                    userRoleListTemp.get(i).setSelected(true);
                                }
                            } else {
                                for (int i = 0; i < userRoleList.size(); i++) {
                                    userRoleList.get(i).setSelected(true);
                                }
                            }
                            // selectedAll is true only when the shown list holds every fetched
                            // member, meaning no class or text filter applies. A selected Parent
                            // group forces it to true.
                            if (userRoleListTemp.size() == popupAdapter.popupList.size()) {
                                selectedAll = true;
                            } else {
                                selectedAll = false;
                            }

                            if (isParentUserRole && localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).isSelected()) {
                                selectedAll = true;
                            }

                            popupAdapter.count = popupAdapter.popupList.size();
                        }
                        selectAllMembers.setText("None");

                        // The group becomes selected when nothing is filtered out. Otherwise
                        // selectedAll decides between a selected group and a group that is partly
                        // chosen.
                        if (userRoleListTemp.size() == popupAdapter.popupList.size()) {
                            localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(true);
                        } else {
                            if (selectedAll) {
                                localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(true);
                                localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(false);
                            } else {
                                localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(false);
                                localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(true);
                            }
                        }
                    } else {
                        // Filtered case: only the visible members are cleared, and those that were
                        // selected are taken off the count.
                        if (popupAdapter.popupList.size() != userRoleList.size()) {
                            for (int i = 0; i < popupAdapter.popupList.size(); i++) {
                                for (int j = 0; j < userRoleList.size(); j++) {
                                    if (popupAdapter.popupList.get(i).getId() == userRoleList.get(j).getId()) {
                                        if (userRoleList.get(j).getSelected()) {
                                            popupAdapter.count--;
                                        }
                                        userRoleList.get(j).setSelected(false);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Unfiltered case: every member is cleared and the count drops to 0.
                            for (int i = 0; i < userRoleList.size(); i++) {
                                userRoleList.get(i).setSelected(false);
                            }
                            popupAdapter.count = 0;
                        }
                        selectAllMembers.setText("All");
                        selectedAll = false;
                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setSelected(false);
                        localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setStartedSelection(true);

                    }
                    popupAdapter.notifyDataSetChanged();
                    messageRoleListingAdapter.notifyDataSetChanged();
                    // Group chips are updated first. When the whole group is not selected, member
                    // chips are updated after. When selectedAll is set, the group overload runs
                    // the member pass itself first, and that pass removes this group's
                    // single-member chips.
                    addOrRemoveFromRecipientList(localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos), false);
                    if (!selectedAll) {
                        addOrRemoveFromRecipientList();
                    }
                }
                performSelectAllClick = false;
            }
        });

        // The filter runs asynchronously and publishes its results later. Setting the adapter to
        // null and back makes the ListView rebuild its rows. Nothing happens while the member list
        // is empty.
        searchFromMemberList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (userRoleList.size() != 0) {
                    popupAdapter.getFilter().filter(editable);
                    membersListView.setAdapter(null);
                    membersListView.setAdapter(popupAdapter);

                }
            }
        });
    }

    /**
     * Returns from the member list to the grid. With fromBackPress the stored lastClickedPos is
     * cleared; otherwise the given position is. Callers in this class pass lastClickedPos with
     * false, so both paths clear the same group. A new grid adapter is built, so flags and counts
     * changed meanwhile are shown.
     */
    public void hideMemberList(int position, boolean fromBackPress) {
        isShowingGroupList = true;
        if (fromBackPress) {
            localGroupList.get(lastClickedPos).setClicked(false);
        } else {
            localGroupList.get(position).setClicked(false);
        }
        groupMemeberListLayout.setVisibility(View.GONE);
        messageRoleListingAdapter = new MessageRoleListingAdapter(MessageExtendedSearchActivity.this, localGroupList, true);
        maximizedRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        maximizedRecyclerView.setAdapter(messageRoleListingAdapter);
        maximizedRecyclerView.setVisibility(View.VISIBLE);
        minimizedRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Makes the chips for the open group's single members match their selected flags. A selected
     * member without a chip is added only when the whole group is not selected. A chip whose
     * member is unselected is removed. A selected member with a chip is removed when the whole
     * group is selected, because one group chip stands for it. Each add or remove moves the open
     * group's selected-member count by one.
     */
    public void addOrRemoveFromRecipientList() {
        selectedAllGroups = false;
        ArrayList<User> userList = userListFromCompletionView;
        List<Integer> userIdList = new ArrayList<Integer>();
        // Chips are keyed by id, so any chip, including a group chip, whose id equals a member's
        // id counts as that member's chip. With duplicate ids the last chip wins.
        HashMap<Integer, User> userIdHashMap = new HashMap<Integer, User>();
        for (int i = 0; i < userList.size(); i++) {
            userIdList.add(userList.get(i).getId());
            userIdHashMap.put(userList.get(i).getId(), userList.get(i));
        }

        // Reads userRoleListTemp, so it needs a completed fetch first; every fetched member is
        // checked, even ones hidden by a class filter.
        for (int i = 0; i < userRoleListTemp.size(); i++) {
            User checkUser = userRoleListTemp.get(i);
            if (checkUser.isSelected() && !userIdHashMap.containsKey(checkUser.getId())) {
                if (!selectedAll) {
                    userListFromCompletionView.add(checkUser);
                    localGroupList.get(lastClickedPos).setSelectedMemberCount(localGroupList.get(lastClickedPos).getSelectedMemberCount() + 1);
                }
            } else if (!checkUser.isSelected() && userIdHashMap.containsKey(checkUser.getId())) {
                userListFromCompletionView.remove(userIdHashMap.get(checkUser.getId()));
                localGroupList.get(lastClickedPos).setSelectedMemberCount(localGroupList.get(lastClickedPos).getSelectedMemberCount() - 1);
            } else if (checkUser.isSelected() && userIdHashMap.containsKey(checkUser.getId())) {
                if (selectedAll) {
                    userListFromCompletionView.remove(userIdHashMap.get(checkUser.getId()));
                    localGroupList.get(lastClickedPos).setSelectedMemberCount(localGroupList.get(lastClickedPos).getSelectedMemberCount() - 1);
                }
            }
            messageRoleListingAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Makes one chip per group match the groups' selected flags. When selectedAll is set,
     * single-member chips are updated first, which clears this group's single-member chips.
     */
    public void addOrRemoveFromRecipientList(Group selectedGroup, boolean updatePopUp) {
        if (selectedAll) {
            addOrRemoveFromRecipientList();
        }

        // Matching reads this snapshot while removals change the live list, so removing entries
        // never disturbs the loop.
        List<User> userList = new ArrayList<>(userListFromCompletionView);

        // updatePopUp true only sets selectedAllGroups. With false, a group named "None" clears
        // every chip first. Every caller in this class passes false.
        if (updatePopUp) {
            selectedAllGroups = true;
        } else {
            if (selectedGroup.getGroupName().equals("None")) {
                userListFromCompletionView.clear();
                userList.clear();
            }
        }

        // Builds a chip for each group. Example: a group with id 7 becomes type "Group" with id 7,
        // while a group with id 0 or below gets its value as type and id 0. Its name is the
        // group's value, not its group name.
        for (int groupPos = 0; groupPos < localGroupList.size(); groupPos++) {
            User checkUser = new User();
            checkUser.setValue(localGroupList.get(groupPos).getValue());
            checkUser.setName(localGroupList.get(groupPos).getValue());

            if (localGroupList.get(groupPos).getId() > 0) {
                checkUser.setType("Group");
                checkUser.setId(localGroupList.get(groupPos).getId());
            } else {
                checkUser.setType(localGroupList.get(groupPos).getValue());
                checkUser.setId(0);
            }

            // A selected group gets a chip unless a matching chip already exists. A chip matches
            // when it is of type "Group" with the same id, when it has id 0 and a name equal to
            // the group name, or when it is equal under User.equals.
            if (localGroupList.get(groupPos).isSelected()) {
                boolean addUserToRecipientList = false;
                for (int userPos = 0; userPos < userList.size(); userPos++) {
                    if ((userList.get(userPos).getType() != null && userList.get(userPos).getType().equals("Group") && (localGroupList.get(groupPos).getId() == userList.get(userPos).getId())) || (userList.get(userPos).getId() == 0 && localGroupList.get(groupPos).getGroupName().equals(userList.get(userPos).getName()))) {
                        addUserToRecipientList = true;
                    }
                }
                if (userList.contains(checkUser)) {
                    addUserToRecipientList = true;
                }
                if (!addUserToRecipientList) {
                    userListFromCompletionView.add(checkUser);
                }

            } else if (!localGroupList.get(groupPos).isSelected()) {
                for (int userPos = 0; userPos < userList.size(); userPos++) {
                    if (userList.get(userPos).getType() != null && userList.get(userPos).getType().equals("Group") && localGroupList.get(groupPos).getId() == userList.get(userPos).getId()) {
                        userListFromCompletionView.remove(userList.get(userPos));
                    } else if (userList.get(userPos).getId() == 0 && localGroupList.get(groupPos).getGroupName().equals(userList.get(userPos).getName())) {
                        userListFromCompletionView.remove(userList.get(userPos));

                    }
                }
            }
        }
    }

    /**
     * Builds the member list adapter. Each fetched member whose id already has a chip is marked
     * selected, and the selected members are counted. Example: 5 members, 2 already chips,
     * checkSelected false gives count 2, the button reads "All" and the label shows "2 Added".
     */
    void setPopUpAdapter(ArrayList<User> userList, boolean checkSelected) {

        // Ids of every current chip, group chips included, are compared with member ids below.
        ArrayList<Integer> userIdList = new ArrayList<Integer>();

        List<User> userListTemp = userListFromCompletionView;
        if (userListTemp != null) {
            for (int i = 0; i < userListTemp.size(); i++) {
                userIdList.add(userListTemp.get(i).getId());
            }
        }

        int count = 0;
        boolean isAllSelected = true;
        for (int i = 0; i < userRoleListTemp.size(); i++) {
            if (userIdList.contains(userRoleListTemp.get(i).getId())) {
                userRoleListTemp.get(i).setSelected(true);
                count++;
            } else {
                if (userRoleListTemp.get(i).isSelected()) {
                    count++;
                }

                // Only with checkSelected and a selected group are the remaining members marked as
                // well, so opening a selected group shows everyone checked.
                if (checkSelected) {
                    if (selectedAll) {
                        userRoleListTemp.get(i).setSelected(true);
                        count++;
                    }
                }
            }


            // isAllSelected turns false once any entry of the shown list up to this index is
            // unselected. The index walks userRoleListTemp, so a shorter filtered list is only
            // checked as far as its own length.
            if (i < userList.size() && !userList.get(i).isSelected()) {
                isAllSelected = false;
            }

            // The check runs for every member, so the pass for the last member decides the button
            // text. When all members are counted and all shown are selected, a programmatic click
            // runs, and then the text is forced to "None".
            if (count == userRoleListTemp.size() && isAllSelected) {
                if (localGroupList.get(lastClickedPos).isSelected()) {
                    selectedAll = true;
                } else {
                    selectedAll = false;
                }

                performSelectAllClick = true;
                selectAllMembers.performClick();
                selectAllMembers.setText("None");
            } else {
                selectAllMembers.setText("All");
            }

        }

        // The adapter gets the running count and the open group, so its own count starts where
        // this pass ended.
        if (userList.size() > 0) {
            errorText.setVisibility(View.GONE);
            membersListView.setVisibility(View.VISIBLE);
            if (isParentUserRole) {
                popupAdapter = new PopupAdapter(this, userList, count, localGroupList.get(lastClickedPos));
            } else {
                popupAdapter = new PopupAdapter(this, userList, count, localGroupList.get(lastClickedPos));
            }
            progressBar.setVisibility(View.GONE);
            membersListView.setAdapter(popupAdapter);
            searchFromMemberList.setText("");
            memberListAddedTextView.setText(count + " Added");
        } else {
            membersListView.setVisibility(View.GONE);
            errorText.setText("No recipient to Select");
            errorText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            memberListAddedTextView.setText("0 Added");

        }
    }

    /**
     * Shows the help text as a dialog near the info button. The dialog uses top-right gravity,
     * with x taken from the button's screen x less 20 and y from its screen y. infoButton is only
     * set in onCreateOptionsMenu, and any exception here is caught and printed.
     */
    void showHelperScreenForMessageGroupSearch() {
        try {
            int[] location = new int[2];
            infoButton.getLocationOnScreen(location);
            AlertDialog.Builder builders = new AlertDialog.Builder(MessageExtendedSearchActivity.this);
            LayoutInflater inflaters = getLayoutInflater();
            View dialogLayouts = inflaters.inflate(R.layout.markentrysettings_helper_popup, null);
            TextView txtQuestion = (TextView) dialogLayouts.findViewById(R.id.message_warning);
            txtQuestion.setText(R.string.helper_text_for_msg_search_recipients);
            txtQuestion.setGravity(Gravity.LEFT);
            builders.setView(dialogLayouts);
            Button buttonOk = (Button) dialogLayouts.findViewById(R.id.got_it_button);
            final AlertDialog dialog = builders.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wmlp.x = location[0] - 20;   //x position
            wmlp.y = location[1];   //y position
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation;

            dialog.show();
            buttonOk.setOnClickListener(new View.OnClickListener() {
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
     * Confirms leaving with unsaved changes. Yes finishes without writing the working list back,
     * so those changes are dropped; No only closes the dialog.
     */
    public void discardMessage() {
        final Dialog dialog = new Dialog(MessageExtendedSearchActivity.this);
        dialog.setContentView(R.layout.dialog_demo);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_info);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
        Button buttonYes = (Button) dialog.findViewById(R.id.dialog_ok);
        Button buttonNo = (Button) dialog.findViewById(R.id.dialog_cancel);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageExtendedSearchActivity.this.finish();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds userRoleList from the fetched members of the Parent group. position only picks
     * selectedClass, and callers in this class pass 0. Without a class filter every fetched member
     * is shown. If nothing has been fetched, the list is just cleared and no adapter is built.
     */
    public void getStudentsOfClass(int position, boolean checkSelected) {

        selectedClass = schoolClasses.get(position);
        userRoleList.clear();

        if (userRoleListTemp != null) {
            if (classIdListArray != null) {
                for (int i = 0; i < userRoleListTemp.size(); i++) {
                    for (int classPos = 0; classPos < classIdListArray.size(); classPos++) {
                        // A member matches when its designation contains a chosen class name in
                        // brackets. Example: with "5A" chosen, a designation containing "(5A)"
                        // matches. A member whose designation holds two chosen names is added
                        // twice.
                        if (userRoleListTemp.get(i).getDesignation().contains("(" + classIdListArray.get(classPos) + ")")) {
                            userRoleList.add(userRoleListTemp.get(i));
                        }
                    }
                }
                // The filtered members are sorted by designation with String.compareTo, which is
                // case-sensitive: every uppercase letter sorts before any lowercase one.
                Collections.sort(userRoleList, new Comparator<User>() {
                    @Override
                    public int compare(final User u1, final User u2) {
                        String e1 = u1.getDesignation();
                        String e2 = u2.getDesignation();
                        int sComp = e1.compareTo(e2);
                        return sComp;
                    }
                });
                setPopUpAdapter(userRoleList, checkSelected);
            } else {
                userRoleList = new ArrayList<User>(userRoleListTemp);
                setPopUpAdapter(userRoleList, checkSelected);
            }

        }
    }

    /**
     * Fetches a group's members without showing them and updates the member chips from their
     * flags. It builds the same request paths as showMemberList, using the given type as the role.
     */
    public void getRecipientListAndCheck(String userType) {

        ParentEyeDataInterface parentEyeCallBack = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String json) {
                JSONUtil jsonUtil = new JSONUtil();
                userRoleListTemp = jsonUtil.getUserRolePopupListFromJSON(json);
                // An empty result sets selectedGroupEmpty and leaves the chips unchanged. A failed
                // request is ignored.
                if (userRoleListTemp.size() != 0) {
                    for (int userTemp = 0; userTemp < userRoleListTemp.size(); userTemp++) {
                        userRoleListTemp.get(userTemp).setRecipientGroup(localGroupList.get(MessageExtendedSearchActivity.this.lastClickedPos).getGroupName());
                    }

                    // As in showMemberList, the total goes onto the compose screen's group at
                    // lastClickedPos.
                    ComposeMessageActivity.groupList.get(MessageExtendedSearchActivity.this.lastClickedPos).setTotalMemberCount(userRoleListTemp.size());

                    userRoleList = new ArrayList<User>(userRoleListTemp);
                    addOrRemoveFromRecipientList();
                } else {
                    selectedGroupEmpty = true;
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
        String url;
        if (currentUserType.equals("Guardian")) {
            url = "https://app.school.example/index.php/schoolApi/" + "recipients/id/" + userRoleId + "/studentId/" + selectedStudentId + "/type/" + userType;
        } else if (currentUserType.equals("CorporateManager")) {
            SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            int corporateId = preferences.getInt("corporateId", 0);

            ArrayList<School> mSchoolList = (ArrayList<School>) ComposeMessageActivity.schoolCompletionView.getObjects();
            String schoolIdList = "All";
            // Same school id list as in showMemberList: "All" when the first school chip has id 0,
            // otherwise the comma-joined ids.
            if (mSchoolList.get(0).getId() == 0) {
                schoolIdList = "All";
            } else {
                schoolIdList = "";
                for (int school = 0; school < mSchoolList.size(); school++) {
                    schoolIdList = schoolIdList + "," + mSchoolList.get(school).getId();
                }
                schoolIdList = schoolIdList.substring(1);
            }

            url = "https://app.school.example/index.php/schoolApi/" + "recipients/id/" + userRoleId + "/type/" + userType + "/groupId/" + selectedGroupId + "/schoolIdList/" + schoolIdList + "/corporateId/" + corporateId;

        } else {
            url = "https://app.school.example/index.php/schoolApi/" + "recipients/id/" + userRoleId + "/type/" + userType + "/groupId/" + selectedGroupId;
        }


        ParentEyeDataProvider provider = new ParentEyeDataProvider(parentEyeCallBack);

        url = url.replaceAll(" ", "%20");
        provider.doGetRequest(getApplicationContext(), url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like the back key. On the grid it clears every clicked flag on the compose
        // screen's groups. It then finishes directly when the chips are unchanged and asks first
        // when they differ; on a member list it returns to the grid.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isShowingGroupList) {
                    for (int i = 0; i < localGroupList.size(); i++) {
                        ComposeMessageActivity.groupList.get(i).setClicked(false);
                    }
                    // List.equals compares element by element with each element's equals, so the
                    // same chips in another order also count as a change.
                    if (!userListFromCompletionView.equals(ComposeMessageActivity.completionView.getObjects())) {
                        discardMessage();
                    } else {
                        finish();
                    }
                } else {
                    hideMemberList(lastClickedPos, false);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isShowingGroupList) {

            for (int i = 0; i < localGroupList.size(); i++) {
                ComposeMessageActivity.groupList.get(i).setClicked(false);
            }
            if (!userListFromCompletionView.equals(ComposeMessageActivity.completionView.getObjects())) {
                discardMessage();
            } else {
                finish();
            }
        } else {
            hideMemberList(lastClickedPos, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);
        infoItem = actionBarMenu.findItem(R.id.info_actionBar);
        infoItem.setVisible(true);
        infoButton = (Button) MenuItemCompat.getActionView(infoItem);
        infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, 80);
        lp.leftMargin = 20;
        lp.rightMargin = 20;
        infoButton.setLayoutParams(lp);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelperScreenForMessageGroupSearch();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * One-button notice that a group has no members to select.
     */
    public void alertForDisabledGroup() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_demo_one_button);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_info);
        dialog.setTitle(getResources().getString(R.string.app_name));
        text.setText("Sorry! No members to Select.");
        dialog.show();
        Button button = (Button) dialog.findViewById(R.id.dialog_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the class picker as a focusable popup centred on the compose layout. Focusability is
     * set after showing, so update() is called to apply it. Classes come from the login response,
     * or from the server for corporate managers.
     */
    public void loadClassListPopup(ArrayList<Integer> classIdList) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.message_compose_popup, (ViewGroup) findViewById(R.id.message_compose_popup_relative));
        classPopUp = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        classPopUp.showAtLocation((View) findViewById(R.id.message_extended_compose), Gravity.CENTER, 0, 0);
        classPopUp.setFocusable(true);
        classPopUp.update();

        EditText searchClass = (EditText) popupView.findViewById(R.id.search_from_popup);
        popupListView = (ListView) popupView.findViewById(R.id.message_compose_popup_listview);
        spinner = (ProgressBar) popupView.findViewById(R.id.progressBar_popup);
        addedText = (TextView) popupView.findViewById(R.id.message_compose_popup_added);
        popup_error = (TextView) popupView.findViewById(R.id.pop_up_error_message);
        Button doneBtn = (Button) popupView.findViewById(R.id.message_compose_popup_done);

        final Button selectAll = (Button) popupView.findViewById(R.id.message_compose_popup_selectall);
        selectAll.setVisibility(View.VISIBLE);
        // The button text is first taken from the last known state; setClassListToPopup sets it
        // again once the classes are loaded.
        if (selectedAllClass) {
            selectAll.setText("None");
        }
        final ArrayList<ClassSubject> classes = (ArrayList<ClassSubject>) commonCompletionViews.getObjects();
        ArrayList<Integer> listId = new ArrayList<Integer>();
        HashMap<Integer, ClassSubject> hashMap = new HashMap<Integer, ClassSubject>();

        for (int i = 0; i < classes.size(); i++) {
            listId.add(classes.get(i).getClassId());
            hashMap.put(classes.get(i).getClassId(), classes.get(i));
        }

        // The list is reset, so a Done pressed before loading finishes sees no classes.
        classList = new ArrayList<ClassSubject>();

        // Done removes every class chip and rebuilds them along with classIdListArray, then
        // filters the members again. When more than one class exists and all are checked, a single
        // "All" chip stands for them and every class name goes into the filter. Example: 3 of 3
        // checked gives one "All" chip and 3 names; 1 of 1 checked keeps that class's own chip.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<ClassSubject> classSubjects = (ArrayList<ClassSubject>) commonCompletionViews.getObjects();
                for (int i = 0; i < classSubjects.size(); i++) {
                    commonCompletionViews.removeObject(classSubjects.get(i));
                }
                classIdListArray = new ArrayList<String>();
                if (classAdapter != null && classAdapter.count > 1 && classAdapter.count == classList.size()) {
                    commonCompletionViews.addObject(new ClassSubject(0, "All"));
                    for (int i = 0; i < finalClassList.size(); i++) {
                        classIdListArray.add(finalClassList.get(i).getClassName());

                    }
                    getStudentsOfClass(0, false);
                } else {
                    for (int ii = 0; ii < classList.size(); ii++) {
                        if (classList.get(ii).isSelected()) {
                            commonCompletionViews.addObject(classList.get(ii));
                            classIdListArray.add(classList.get(ii).getClassName());

                        }
                    }
                    getStudentsOfClass(0, false);
                }
                classPopUp.dismiss();
                classPopUp = null;
            }
        });

        addedText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        final JSONUtil jsonUtil = new JSONUtil();
        // Other users read their classes from the saved login response right away. Corporate
        // managers fetch the classes of their chosen schools.
        if (!currentUserType.equals("CorporateManager")) {
            classList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
            setClassListToPopup(selectAll, classIdList, searchClass);
        } else {
            ArrayList<School> mSchoolList = (ArrayList<School>) ComposeMessageActivity.schoolCompletionView.getObjects();
            // A first school chip with id 0 stands for every school, so the full school list is
            // read from the login response. The ids are joined as in showMemberList. With no
            // schools no request is sent and the spinner keeps showing.
            if (mSchoolList.get(0).getId() == 0) {
                mSchoolList = jsonUtil.getSchoolListFromLoginResponse(loginResponse);
            }
            if (mSchoolList.size() != 0) {
                String schoolIdList = "";
                for (int school = 0; school < mSchoolList.size(); school++) {
                    schoolIdList = schoolIdList + "," + mSchoolList.get(school).getId();
                }
                schoolIdList = schoolIdList.substring(1);

                ParentEyeDataInterface parentEyeCallBack = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String json) {
                        classList = jsonUtil.getClassSubjectListFromResponse(json);
                        setClassListToPopup(selectAll, classIdList, searchClass);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed class request only shows a short toast; the popup stays open
                        // with its spinner.
                        volleyError.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                };
                String url = "https://app.school.example/index.php/schoolApi/" + "classList/schoolIdList/" + schoolIdList;
                ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeCallBack);
                parentEyeDataProvider.doGetRequest(getApplicationContext(), url);
            }
        }
    }

    /**
     * Marks the preselected classes, sets the All/None text, orders the rows and wires the search
     * box, the row taps and the All/None button. Needs classList, popupView and classPopUp from
     * loadClassListPopup.
     */
    private void setClassListToPopup(Button selectAll, ArrayList<Integer> classIdList, EditText searchClass) {
        int count = 0;

        for (int i = 0; i < classList.size(); i++) {
            // A class is preselected when a chip already carries its id. When the only chip is
            // "All" (id 0), every class is preselected. After the loop selectedAllClass stays set
            // only when every class is preselected.
            if (classIdList.contains(classList.get(i).getClassId()) || (classIdList.size() == 1 && classIdList.get(0) == 0)) {
                classList.get(i).setSelected(true);
                count++;
                selectedAllClass = true;
            }
        }
        // Example: 4 classes with chips for 2 of them gives count 2, so selectedAllClass is false
        // and the button reads "All". An "All" chip alone marks all 4, which gives "None".
        selectedAllClass = count > 0 && count == classList.size();
        selectAll.setText(selectedAllClass ? "None" : "All");

        // With no classes only the error text is shown; no adapter is built, and the taps below do
        // nothing.
        if (classList.size() == 0) {
            popup_error.setVisibility(View.VISIBLE);
        } else {
            selectedClasses = new ArrayList<>();
            ArrayList<ClassSubject> nonSelectedClasses;
            nonSelectedClasses = new ArrayList<ClassSubject>();
            finalClassList = new ArrayList<ClassSubject>();

            // Selected classes are listed first and unselected ones after, each group in its
            // original order.
            for (int i = 0; i < classList.size(); i++) {
                if (classList.get(i).isSelected()) {
                    selectedClasses.add(classList.get(i));
                } else {
                    nonSelectedClasses.add(classList.get(i));
                }
            }
            finalClassList.addAll(selectedClasses);
            finalClassList.addAll(nonSelectedClasses);
            classAdapter = new CommonPopupAdapter(this, popupView, commonCompletionViews, classPopUp, finalClassList, count);
            popupListView.setTextFilterEnabled(true);
            popupListView.setAdapter(classAdapter);
            addedText.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);

            searchClass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The filter publishes asynchronously. Re-setting the adapter makes the list
                    // rebuild its rows.
                    classAdapter.getFilter().filter(editable);
                    popupListView.setAdapter(null);
                    popupListView.setAdapter(classAdapter);
                }
            });
        }

        // Toggles the tapped row through the adapter, so a position in a text-filtered list maps
        // to the adapter's own item. The label is the count followed directly by "Added". The
        // button reads "None" when the count equals the number of classes and "All" when it is
        // lower.
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView countAddedTextView = (TextView) (popupView.findViewById(R.id.message_compose_popup_added));

                if (classAdapter != null) {
                    classAdapter.getItem(i).setSelected(!classAdapter.getItem(i).isSelected());
                    if (!classAdapter.getItem(i).isSelected()) {
                        classAdapter.count--;
                        classAdapter.senddata.remove(classAdapter.getItem(i));
                        classAdapter.removedata.add(classAdapter.getItem(i));
                    } else {

                        classAdapter.count++;
                        classAdapter.senddata.add(classAdapter.getItem(i));
                        classAdapter.removedata.remove(classAdapter.getItem(i));
                    }
                    countAddedTextView.setText(String.valueOf(classAdapter.count) + "Added");
                    classAdapter.notifyDataSetChanged();
                }

                if (classAdapter != null && classAdapter.count == classList.size()) {
                    selectAll.setText("None");
                }

                if (classAdapter != null && classAdapter.count < classList.size()) {
                    selectAll.setText("All");
                }

            }
        });
        // Selects or clears every class, including rows hidden by a search. The flags are set on
        // classList, which shares its objects with the adapter's list, so notifyDataSetChanged
        // shows them.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (classAdapter != null) {
                    if (selectAll.getText().equals("All")) {
                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(true);

                        }
                        classAdapter.count = classList.size();
                        selectAll.setText("None");
                        selectedAllClass = true;

                    } else {
                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(false);
                        }
                        selectAll.setText("All");

                        for (int i = 0; i < classList.size(); i++) {
                            classList.get(i).setSelected(false);
                        }
                        classAdapter.count = 0;
                        selectedAllClass = false;

                    }
                    classAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
