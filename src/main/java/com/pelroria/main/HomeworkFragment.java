/*
 * Shows the homework list for one school class and lets staff switch classes and open the compose
 * screen. onCreateView reads the user type and the stored login response from the
 * user_preference_1 preferences, picks a class id, and calls displayHomeworkList. That method
 * fetches the class's homework over HTTP and fills the list. The raw response is kept in
 * responses, so scrolling to the bottom parses further pages from it without a new request, driven
 * by the shared loadOffset, currentOffset and canload fields. Tapping a class in the horizontal
 * picker, or resuming the fragment, runs displayHomeworkList again, which resets that paging
 * state.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Notification;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.HomeworkAdapter;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeworkFragment extends Fragment {

    View fragmentView;

    HomeworkAdapter homeworkAdapter;

    // On-screen listview
    ListView listView;

    ArrayList<Homework> homeworkList;

    /**
     * classId is what the request URL asks for; className and classsubject follow the class chosen
     * in the picker, and classsubject is passed to the list adapter and to the compose and details
     * screens.
     */
    int classId;
    String className,currentUserType;
    ClassSubject classsubject;
    /**
     * Read only for non-guardian users and stays null for guardians, so every comparison of it
     * sits in the staff-only branch or behind a guardian check.
     */
    String employeeType;
    LinearLayout composeBtnLayout;
    RecyclerView classList;
    RecyclerViewDataAdapter adapter;

    //for loading remaining list
    int studentId;
    /**
     * Paging state for the locally parsed list: each load moves both offsets by 20, e.g. first
     * page (loadOffset 20, currentOffset 0), next scroll (40, 20), then (60, 40); canload blocks a
     * new page while one is being appended and after an empty page.
     */
    public int currentOffset = 0;
    int loadOffset = 20;
    int userId;
    boolean canload = true;

    //store the server responses received
    String responses = "";

    //Network status views
    LinearLayout noConnectionLayout;
    LinearLayout listviewLayout;
    ImageView noConnectionImage;
    TextView noConnectionText;
    private FirebaseAnalytics firebaseAnalytics;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * False until the first onResume, so the load already started by onCreateView is not repeated
     * when the fragment first appears.
     */
    boolean shouldExecuteOnResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldExecuteOnResume = false;

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Built once per fragment instance, then shown and hidden around each request in
        // displayHomeworkList.
        parentEyeProgressDialog =new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.teacher_diary_fragment, container,false);

        // get all required views
        Button composeMsgBtn= fragmentView.findViewById(R.id.diary_compose);
        listView = fragmentView.findViewById(R.id.diary_list);

        listviewLayout = fragmentView.findViewById(R.id.listview_layout);

        noConnectionLayout = fragmentView.findViewById(R.id.no_connection_layout);
        // The error panel starts hidden; only onErrorResponse makes it visible, and a later
        // successful response hides it again.
        noConnectionLayout.setVisibility(View.GONE);

        noConnectionImage = fragmentView.findViewById(R.id.no_connection_image);
        noConnectionText = fragmentView.findViewById(R.id.no_connection_text);

        noConnectionImage.setVisibility(View.GONE);

        composeBtnLayout = fragmentView.findViewById(R.id.diary_compose_btn_layout);
        classList= fragmentView.findViewById(R.id.recycler_view_list);
        //get values from preference
        SharedPreferences settings = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        currentUserType = settings.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        // Defaults to 0 when no child has been selected, in which case no student in the guardian
        // loop below matches.
        studentId = settings.getInt("selected_student_id_1", 0);


        if (!currentUserType.equals(fragmentView.getResources().getString(R.string.guardian_text))) {
            employeeType = settings.getString(ParentEyeConstant.CURRENT_EMPLOYEE_TYPE, "");
        }

        if (currentUserType.equals(fragmentView.getResources().getString(R.string.guardian_text))) {

            composeBtnLayout.setVisibility(View.GONE);
            composeMsgBtn.setVisibility(View.GONE);
            classList.setVisibility(View.GONE);
            // A guardian sees the homework of the selected child's class.
            for (Student student : new JSONUtil().getStudentListFromLoginResponse(settings.getString("loginResponse", ""))) {
                if (student.getId() == studentId) {
                    classId = student.getClassId();
                }
            }
            displayHomeworkList(fragmentView);

        } else {
            // View-only employee groups and corporate managers still see the list and the class
            // picker but get no compose button.
            if(Arrays.asList(ParentEyeConstant.HOMEWORK_VIEWONLY_GROUP).contains(employeeType)||currentUserType.equals("CorporateManager"))
            {
                composeBtnLayout.setVisibility(View.GONE);
                composeMsgBtn.setVisibility(View.GONE);
            }else {
                composeBtnLayout.setVisibility(View.VISIBLE);
                composeMsgBtn.setVisibility(View.VISIBLE);
                composeMsgBtn.setText(fragmentView.getResources().getString(R.string.compose_new_homework_btn));
            }
            // The lines below read element 0, so this branch requires the login response to list
            // at least one class subject; an empty list throws.
            ArrayList<ClassSubject>classSubjectList = new JSONUtil().getClassSubjectListFromLoginResponse(settings.getString("loginResponse", ""));
            userId = settings.getInt("id", 0);
            // A stored EmployeeClassId of 0 means none was saved, so the first class in the list
            // is used.
            if (settings.getInt("EmployeeClassId", 0) == 0) {
                classId = classSubjectList.get(0).getClassId();
            } else {
                classId = settings.getInt("EmployeeClassId", 0);
            }
            className = classSubjectList.get(0).getClassName();
            classsubject = classSubjectList.get(0);
            // If the saved id is not in the list, className and classsubject stay on the first
            // entry while classId keeps the saved value.
            for (ClassSubject cs : classSubjectList) {
                if (cs.getClassId() == classId) {
                    className = cs.getClassName();
                    classsubject = cs;
                    break;
                }
            }
            displayHomeworkList(fragmentView);

            // The adapter is built from the same list the touch listener indexes into, so a
            // child's position maps directly to a classSubjectList entry.
            adapter = new RecyclerViewDataAdapter(classSubjectList);
            adapter.setClassIdAsSelected(classId);
            classList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            classList.setLayoutManager(layoutManager);

            classList.setAdapter(adapter);

            // onSingleTapUp returning true makes onTouchEvent report true only when a tap
            // completes, so drags and flings across the picker do not switch class.
            final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            classList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

                    View child = classList.findChildViewUnder(e.getX(), e.getY());
                    // On a completed tap over a child, the selection fields are updated, the
                    // adapter redraws the highlight and the list reloads for the new class;
                    // returning true consumes the tap.
                    if (child != null && mGestureDetector.onTouchEvent(e)) {

                        classId = classSubjectList.get(classList.getChildPosition(child)).getClassId();
                        className = classSubjectList.get(classList.getChildPosition(child)).getClassName();
                        classsubject = classSubjectList.get(classList.getChildPosition(child));
                        adapter.setClassIdAsSelected(classId);
                        adapter.notifyDataSetChanged();

                        // Resets the paging fields and replaces the list adapter once the new
                        // class's response arrives.
                        displayHomeworkList(fragmentView);
                        return true;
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

            composeMsgBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Principals, managers, coordinators and school administrators are logged
                    // under a separate analytics event from other staff.
                    if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) ||employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
                        Bundle params1 = new Bundle();
                        firebaseAnalytics.logEvent("TP_homeWork_compose", params1);
                    }else{
                        Bundle params = new Bundle();
                        firebaseAnalytics.logEvent("T_homeWork_compose", params);
                    }
                    Intent sentToComposeHomeWork=new Intent(getActivity(), ComposeHomeworkActivity.class);
                    // The extra is keyed className but carries the whole ClassSubject of the
                    // selected class.
                    sentToComposeHomeWork.putExtra("className",classsubject);
                    startActivity(sentToComposeHomeWork);
                }
            });
        }

        return fragmentView;
    }

    /**
     * Sends the request for the current classId and, on every call, attaches fresh click and
     * scroll listeners to the list, replacing the earlier ones. The progress dialog is shown here
     * and hidden in both callbacks.
     */
    public void displayHomeworkList(final View view) {
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface pedi = new ParentEyeDataInterface() {

            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                noConnectionLayout.setVisibility(View.GONE);
                listviewLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                try {
                    // Paging restarts on each response: the first page is parsed with loadOffset
                    // 20 and currentOffset 0, then currentOffset becomes 20 so the next scroll
                    // parses with (40, 20).
                    loadOffset = 20;
                    currentOffset = 0;
                    canload = true;
                    JSONUtil jsonUtil = new JSONUtil();
                    homeworkList = jsonUtil.getNewGroupedHomeworkList(response, HomeworkFragment.this, loadOffset, currentOffset);
                    // Keeping the raw body lets onScroll parse later pages without another
                    // request; it being non-empty is also what enables scroll paging.
                    responses = response;
                    currentOffset = currentOffset + 20;

                    // The empty-state text is shown only when the first page parsed to no items.
                    if(homeworkList.size() == 0) {
                        TextView textView = (TextView) view.findViewById(R.id.no_homework_text);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        TextView textView = (TextView) view.findViewById(R.id.no_homework_text);
                        textView.setVisibility(View.GONE);
                    }

                    // A new adapter is set on every response, so switching class fully replaces
                    // the old list contents.
                    homeworkAdapter = new HomeworkAdapter(getActivity(), homeworkList, classsubject);
                    listView.setAdapter(homeworkAdapter);

                    //--------*******************removing stored notifications of type homework*************-------
                    //----***********getting notifications list*****************-------------
                    SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    String json = sharedPreferences.getString("notificationArray", "");
                    // Each time homework loads, stored notifications of type Homework are cleared;
                    // the null check covers an empty stored value.
                    ArrayList<Notification> notifications = gson.fromJson(json, new TypeToken<ArrayList<Notification>>(){}.getType());


                    if(notifications != null) {
                        if(notifications.size() >= 1) {
                                for(int i=0; i< notifications.size(); i++) {
                                    // For stored types [Homework, Homework, Exam], both Homework
                                    // entries are removed at index 0 in turn and Exam stays.
                                    if(notifications.get(i).getType().equals("Homework")) {
                                        notifications.remove(i);
                                        // stay on this index, the next entry has moved into it
                                        i--;
                                    }
                                }

                        // The list is written back whenever it had at least one entry, even if
                        // nothing was removed; commit writes synchronously.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("notificationArray", gson.toJson(notifications));
                        editor.commit();
                            }

                        }
                    } catch (Exception e) {
                    // A parse failure is only logged; the dialog is already hidden and the list
                    // keeps whatever adapter it had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                parentEyeProgressDialog.DialogHide();
                volleyError.printStackTrace();

                CommonService cs = new CommonService();

                // The checks run in order and the first match sets the message: no network
                // available, then an HTTP 403 response, then not online. Any other error only
                // hides the dialog and leaves the current list on screen.
                if(!cs.isNetworkAvailableorNot(getContext())) {
                    listviewLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

                } else if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403) {
                    listviewLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_authorize));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

                } else if (!(cs.isOnline(getContext()))) {
                    listviewLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        };

        // classId goes in as the school_class_id query parameter; the callbacks above run when the
        // request completes.
        String url = "http://secure.schoolportal.example/api/homework/?school_class_id="+classId;
        ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(pedi);
        dataProvider.doGetRequest(getContext(), url);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // position indexes homeworkList, which can also hold divider rows and the loading
                // placeholder.
                Homework homework = homeworkAdapter.getItem(position);

                // Deleted items do nothing when tapped, not even an analytics event.
                if (!homework.isDeleted()) {
                    // The guardian check comes first, so employeeType, null for guardians, is only
                    // compared for staff.
                    if(currentUserType.equals(view.getResources().getString(R.string.guardian_text))){

                        Bundle params1 = new Bundle();
                        firebaseAnalytics.logEvent("P_homeWork_homeworkView", params1);
                    } else {
                        if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {

                            Bundle params1 = new Bundle();
                            firebaseAnalytics.logEvent("TP_homework_homeworkView", params1);
                        } else {
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("T_homework_homeworkView", params);
                        }
                    }
                    // Divider rows and the loading placeholder are logged but never opened.
                    if (homeworkAdapter != null && !homework.isDivider() && !homework.isProgressDialog() ) {
                        Intent intent = new Intent(getActivity(), HomeworkDetailsActivity.class);
                        intent.putExtra("homework", homework);
                        intent.putExtra("classSubject", classsubject);
                        startActivity(intent);
                    }

                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging waits until a response has been stored, since later pages are parsed from
                // it.
                if (listView != null && !responses.equalsIgnoreCase("")) {

                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    Log.i("Checking Scroll","lastOnScreen:"+lastInScreen+": totalCount:"+totalItemCount);
                    // lastInScreen equals totalItemCount when the bottom row is visible, e.g.
                    // first visible 12 plus 8 visible equals 20 rows; canload keeps this from
                    // firing again during the append or after the last page.
                    if (lastInScreen == totalItemCount && canload) {
                        canload = false;
                        //let the user know that the list is still loading
                        Homework dummy = new Homework();
                        // Flagged as a progress row so item taps skip it; it is taken out again
                        // once the next page is parsed.
                        dummy.setProgressDialog(true);
                        homeworkList.add(dummy);
                        homeworkAdapter.notifyDataSetChanged();
                        try {
                            JSONUtil jo = new JSONUtil();

                            // loadOffset is raised before parsing and currentOffset after, so each
                            // page call gets offsets 20 apart, e.g. (40, 20) for the second page.
                            loadOffset = loadOffset + 20;
                            ArrayList<Homework> TempHomeworkList = jo.getNewGroupedHomeworkList(responses, HomeworkFragment.this, loadOffset, currentOffset);
                            currentOffset = currentOffset + 20;
                            canload = true;
                            // An empty page marks the end of the data; canload stays false until
                            // the next response resets it.
                            if (TempHomeworkList.size() == 0) {
                                canload = false;
                            }

                            homeworkList.remove(dummy);
                            homeworkList.addAll(TempHomeworkList);
                            homeworkAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // If parsing throws, canload stays false and the placeholder row
                            // remains, so no further pages load until the list is reloaded.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first reloads the list, e.g. on returning from the compose or
        // details screen, so new homework appears.
        if(shouldExecuteOnResume) {
            displayHomeworkList(fragmentView);
        } else {
            shouldExecuteOnResume = true;
        }
    }
}
