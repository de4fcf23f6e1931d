/*
 * Shows a teacher's diary entries for one selected class, using a Room cache as the source the
 * list is drawn from. When online, displayDiaryList requests new or changed entries and
 * insertEmployeeDiaryToSQLite stores them. The list is then rebuilt from the cache, with the
 * user's pending outgoing diaries placed on top; when offline the cached rows are shown directly.
 * A horizontal class strip switches classId and reloads, scrolling to the end fetches further
 * pages, and a local broadcast or a later resume starts a fresh load. These listeners and
 * callbacks share the fields classId, diaryList, canload, loadOffset and state, and a class switch
 * resets them together.
 */
package com.pelroria.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Notification;
import com.pelroria.entity.Params;
import com.pelroria.room.AttachmentLite;
import com.pelroria.room.DatabaseClient;
import com.pelroria.room.EmployeeDiaryLite;
import com.pelroria.room.EmployeeDiaryWithAttachment;
import com.pelroria.room.ParenteyeRoomDatabase;
import com.pelroria.room.SchoolClassStudentDiary;
import com.pelroria.service.CommonService;
import com.pelroria.util.DBHelper;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.RecyclerViewDataAdapter;
import com.pelroria.util.adapters.StudentDiaryAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EmployeeDiaryFragment extends Fragment {
    View fragmentView;
    ListView listView;
    ImageView noConnection;
    ArrayList<Diary> diaryList;
    StudentDiaryAdapter diaryAdapter;
    RecyclerView classList;
    RecyclerViewDataAdapter adapter;
    /**
     * List scroll position saved in onPause and reapplied after the next reload. It is cleared on
     * a class switch so the new class opens at its top.
     */
    Parcelable state;
    Button composeDiaryButton;
    LinearLayout listviewLayout;
    LinearLayout noConnectionLayout;
    TextView noDiaryText;
    TextView noConnectionText;
    RequestQueue queue;
    /**
     * Currently selected class. Every request URL, Room query and adapter uses it, and paging
     * callbacks compare it with the class they were started for.
     */
    int classId;
    int userId;
    String className;
    LocalBroadcastManager mLocalBroadcastManager;
    ClassSubject classsubject;
    /**
     * Paging is only considered while currentOffset is greater than loadOffset. Both go back to 0
     * and 19 on a class switch, and each page received adds 20 to loadOffset, so 19 becomes 39,
     * then 59.
     */
    public int currentOffset=0;
    int loadOffset = 19;
    /**
     * False while a page request is in flight or after one failed, so repeated onScroll calls at
     * the bottom start at most one request.
     */
    boolean canload = true;
    // Set when a page request fails; the next scroll gesture allows paging again.
    boolean pageFailed = false;
    private FirebaseAnalytics firebaseAnalytics;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Starts false so the onResume right after onCreateView does not repeat the load that
     * onCreateView already started. Every later resume reloads.
     */
    boolean shouldExecuteOnResume;
    ParenteyeRoomDatabase parenteyeRoomDatabase;
    /**
     * Number of cached diaries for the class, read just before a page request and sent as the
     * server offset.
     */
    int diaryCount =0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shows the progress dialog before any view exists, and each load path hides it again. The
        // receiver registered here stays registered until onDestroy, so list-update broadcasts are
        // handled even while the fragment is paused.
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getContext());
        parentEyeProgressDialog.DialogShow();

        shouldExecuteOnResume = false;

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("ACTION_UPDATE_DIARY_LIST");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
        parenteyeRoomDatabase = DatabaseClient.databaseClient(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.teacher_diary_fragment,container,false);

        listView = (ListView) fragmentView.findViewById(R.id.diary_list);
        listviewLayout = (LinearLayout) fragmentView.findViewById(R.id.listview_layout);
        composeDiaryButton = (Button)fragmentView.findViewById(R.id.diary_compose);

        noConnectionLayout = (LinearLayout) fragmentView.findViewById(R.id.no_connection_layout);
        noConnectionLayout.setVisibility(View.GONE);
        noConnection = (ImageView) fragmentView.findViewById(R.id.no_connection_image);
        noConnectionText = (TextView) fragmentView.findViewById(R.id.no_connection_text);
        noConnection.setVisibility(View.GONE);

        noDiaryText = (TextView) fragmentView.findViewById(R.id.no_homework_text);
        noDiaryText.setVisibility(View.GONE);

        final CommonService commonService = new CommonService();

        //Handling intent for retry upload of diary which was not posted successfully from push notification
        if(getActivity().getIntent().getExtras() != null) {
            if(getActivity().getIntent().getBooleanExtra("isSendError", false)) {
                getActivity().getIntent().removeExtra("isSendError");
                Intent retryIntent = new Intent(getActivity().getApplicationContext(), RetryDialogActivity.class);
                retryIntent.putExtra("diary", getActivity().getIntent().getSerializableExtra("diary"));
                retryIntent.putExtra("readvia", "readViaPush");
                startActivity(retryIntent);
            }
        }

        classList = (RecyclerView)fragmentView.findViewById(R.id.recycler_view_list);
        SharedPreferences prefs = getContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        JSONUtil jsonUtil = new JSONUtil();
        // With an empty class list in the login response no class is selected.
        final ArrayList<ClassSubject>classSubjectList = jsonUtil.getClassSubjectListFromLoginResponse(prefs.getString("loginResponse",""));
        userId = prefs.getInt("id", 0);
        // An EmployeeClassId of 0 means no class was saved, so the first class of the login
        // response is used. Example: with classes 7 and 9 and no saved id, classId becomes 7; a
        // saved id of 9 keeps 9.
        if(prefs.getInt("EmployeeClassId", 0)==0 && !classSubjectList.isEmpty())
        {
            classId = classSubjectList.get(0).getClassId();
        }
        else
        {
            classId = prefs.getInt("EmployeeClassId", 0);
        }
        // Name and subject first default to the first class and are then replaced by the class
        // whose id equals classId. If the saved id matches no class, the first class's name and
        // subject stay paired with the saved id.
        if (!classSubjectList.isEmpty()) {
            className = classSubjectList.get(0).getClassName();
            classsubject = classSubjectList.get(0);
        }
        for (ClassSubject cs : classSubjectList) {
            if (cs.getClassId() == classId) {
                className = cs.getClassName();
                classsubject = cs;
                break;
            }
        }
        adapter = new RecyclerViewDataAdapter(classSubjectList);
        adapter.setClassIdAsSelected(classId);
        classList.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        classList.setLayoutManager(horizontalLayoutManagaer);
        classList.setAdapter(adapter);

        // Because onSingleTapUp returns true, onTouchEvent reports only a completed tap, so drags
        // and flings on the class strip scroll it instead of switching classes.
        final GestureDetector mGestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        classList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                // A tap on a class chip selects that class, resets paging and the saved scroll
                // state, then reloads from the server or from the cache. Returning true consumes
                // the tap; if an exception occurs it is logged and false is returned.
                final View child = classList.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    try {
                        parentEyeProgressDialog.DialogShow();
                        classId = classSubjectList.get(classList.getChildPosition(child)).getClassId();
                        className = classSubjectList.get(classList.getChildPosition(child)).getClassName();
                        classsubject = classSubjectList.get(classList.getChildPosition(child));
                        adapter.setClassIdAsSelected(classId);
                        adapter.notifyDataSetChanged();
                        // Paging for the new class starts from the initial values, so old page
                        // counts do not carry over.
                        loadOffset = 19;
                        currentOffset = 0;
                        state = null;
                        if(commonService.isNetworkAvailableorNot(getContext())){
                            displayDiaryList(fragmentView);
                        }else{
                            displayEmployeeDiaryListFromSQLite();
                        }

                        return true;

                    }catch (Exception e){
                        e.printStackTrace();
                        Log.i("Log",e.getMessage());
                    }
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

        composeDiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Composing needs a connection; offline, the button only shows a toast. The
                // analytics event depends on the saved employee type: principal, manager,
                // coordinator and school administrator log TP_diary_compose, the corporate manager
                // type logs M_diary_compose, and every other type, including an empty one, logs
                // T_diary_compose. The selected ClassSubject is passed under the key className.
                if(!commonService.isNetworkAvailableorNot(getContext())){
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                else {
                    //Firebase Analytics
                    SharedPreferences prefs = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    String employeetype = prefs.getString("employeeType", "");
                    if (employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR))
                    {
                        Bundle params = new Bundle();
                        firebaseAnalytics.logEvent("TP_diary_compose", params);
                    }
                    else if(employeetype.equals(ParentEyeConstant.CORPORATEMANAGER)){
                        Bundle params = new Bundle();
                        firebaseAnalytics.logEvent("M_diary_compose", params);
                    }else {
                        Bundle params = new Bundle();
                        firebaseAnalytics.logEvent("T_diary_compose", params);
                    }
                    Intent intent = new Intent(getActivity(), ComposeDiaryActivity.class);
                    intent.putExtra("className", classsubject);
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                // Clicks on deleted diaries do nothing. For any other row the view is logged (the
                // corporate manager type falls into T_diary_diaryView here). Then divider rows do
                // nothing, loading rows for pending sends show a toast, and Failed rows only log.
                // Every other row opens DiaryDetailsActivity with the diary and the selected class
                // id.
                Diary diary = diaryAdapter.getItem(pos);
                if(!diary.isDeleted()) {
                    //Firebase Analytics
                    SharedPreferences prefs = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    String employeetype = prefs.getString("employeeType", "");
                    if (employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeetype.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                        Bundle params = new Bundle();
                        firebaseAnalytics.logEvent("TP_diary_diaryView", params);
                    } else {
                        Bundle params = new Bundle();
                        firebaseAnalytics.logEvent("T_diary_diaryView", params);
                    }
                    if (diaryAdapter != null) {
                        if (!diary.isDivider() && !diary.isProgressDialog()) {
                            if (diary.getStatus() != null && diary.getStatus().equals("Failed")) {
                                Log.i("diary", "failed diary");
                            } else {
                                Intent intent = new Intent(getActivity(), DiaryDetailsActivity.class);
                                intent.putExtra("diary", diary);
                                intent.putExtra("selectedClassId", classId);
                                startActivity(intent);
                            }
                        } else if (diary.isProgressDialog()) {
                            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Sending diary... Please wait", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A retry after a failed page waits for the user to drag the list again. Without
                // this, onScroll, which fires repeatedly while the last row is visible, would send
                // the failing request again at once.
                if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    pageFailed = false;
                    canload = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(listView!=null){
                    if (currentOffset > loadOffset) {
                        // The last row is on screen when the first visible index plus the visible
                        // count equals the total. Example: rows 15 to 19 of 20 give 15 + 5 = 20.
                        // canload is cleared before the request so later onScroll calls wait.
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        Log.i("Checking Scroll","lastOnScreen:"+lastInScreen+": totalCount:"+totalItemCount);
                        if (lastInScreen == totalItemCount && canload) {
                            canload = false;
                            // A Diary flagged as a progress row is appended as a loading footer
                            // and is removed again on success or on error.
                            final Diary diary = new Diary();
                            diary.setProgressDialog(true);
                            diaryList.add(diary);
                            diaryAdapter.notifyDataSetChanged();
                            diaryCount = 0;
                            // Captures the class at request time so a response that arrives after
                            // a class switch can be recognised.
                            final int requestClassId = classId;
                            // load the next page of diaries when the list is scrolled to its end
                            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONUtil jsonUtil = new JSONUtil();

                                        // store the fetched page in the local database
                                        insertEmployeeDiaryToSQLite(response, "diary", requestClassId);
                                        // The page is still stored under the class it was
                                        // requested for. If the user has switched classes since,
                                        // it is not added to the current list: paging is
                                        // re-enabled and loadOffset stays unchanged.
                                        if (requestClassId != classId) {
                                            canload = true;
                                            return;
                                        }
                                        // On success, JSONUtil groups the rows from the raw
                                        // response, the loading footer is swapped for them, and
                                        // loadOffset grows by 20.
                                        ArrayList<Diary> tempDiaryList = jsonUtil.getGroupedDiaryList(response, null, EmployeeDiaryFragment.this, "diary");

                                        loadOffset = loadOffset + 20;
                                        canload = true;

                                        diaryList.remove(diary);
                                        diaryList.addAll(tempDiaryList);
                                        diaryAdapter.notifyDataSetChanged();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    CommonService commonService = new CommonService();
                                    boolean isConnected = commonService.isNetworkAvailable(getContext());
                                    // The footer is removed, and pageFailed keeps canload false
                                    // until the next touch scroll.
                                    pageFailed = true;
                                    diaryList.remove(diary);
                                    diaryAdapter.notifyDataSetChanged();
                                }
                            };
                            // The server offset is the number of cached diaries for the class, not
                            // loadOffset. Example: a class with 37 cached rows sends offset/37.
                            diaryCount = parenteyeRoomDatabase.diaryDao().getDiaryCount(classId);
                            String url = "https://school-app.example/index.php/schoolApi/diary/schoolClassId/" + classId + "/dateGrouped/1/offset/" + diaryCount;
                            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                            parentEyeDataProvider.doGetRequest(getContext(), url);
                        }
                    }
                }

            }
        });

        // First load: online it goes to the server, offline straight to the cache.
        if(commonService.isNetworkAvailableorNot(getContext())){
            displayDiaryList(fragmentView);
        }else{
            displayEmployeeDiaryListFromSQLite();
        }

        return fragmentView;
    }

    /**
     * Offline path: shows a no-connection toast, hides the progress dialog and rebuilds the list
     * only from cached rows for classId. Pending outgoing diaries are not merged here. An empty
     * result shows the no-diary text, and exceptions are logged.
     */
    private void displayEmployeeDiaryListFromSQLite() {
        try {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            parentEyeProgressDialog.DialogHide();

            listviewLayout.setVisibility(View.VISIBLE);
            JSONUtil jsonUtil = new JSONUtil();

            // fetching data from database
            List<EmployeeDiaryWithAttachment> employeeDiaryDatas = parenteyeRoomDatabase.diaryDao().getEmployeeDiaryData(classId);
            diaryList = jsonUtil.getEmployeeDiaryGroupItems(employeeDiaryDatas, EmployeeDiaryFragment.this);

            //Display list
            if (!(diaryList.size() == 0) && !diaryList.equals(null)) {
                noDiaryText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built on each load, and the saved scroll position is reapplied
                // so a reload after resume keeps the user's place.
                diaryAdapter = new StudentDiaryAdapter(getActivity(), diaryList, classId);
                listView.setAdapter(diaryAdapter);
                if(state != null)
                    listView.onRestoreInstanceState(state);
            } else {
                listView.setVisibility(View.GONE);
                noDiaryText.setVisibility(View.VISIBLE);
                noDiaryText.setText(getText(R.string.no_diary_text));
            }
        }catch (Exception e){
            Log.e("employeeDiary","exception", e);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Requests new or changed diaries for classId. On success it stores them and redraws the whole
     * list from the cache, so cached and new rows appear together. With no sync rows for the class
     * it fetches from offset 0; otherwise it asks for records changed after the first row's
     * lastUpdatedOn, together with the least cached diary id.
     */
    public void displayDiaryList(final View v){
        final CommonService commonService = new CommonService();
        // fetching the latest updated on date
        List<SchoolClassStudentDiary> schoolClassStudentDiaries = parenteyeRoomDatabase.diaryDao().getEmployeeDiaryLastUpdated(classId);


        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    listviewLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                     // insert data to sqlite database
                    insertEmployeeDiaryToSQLite(response, "diary", classId);

                    // fetching data from database
                    List<EmployeeDiaryWithAttachment> employeeDiaryDatas = parenteyeRoomDatabase.diaryDao().getEmployeeDiaryData(classId);
                    diaryList = jsonUtil.getEmployeeDiaryGroupItems(employeeDiaryDatas, EmployeeDiaryFragment.this);
                    // The dialog is hidden once the cache has been read, before pending diaries
                    // are merged in.
                    parentEyeProgressDialog.DialogHide();

                    // retrieving pending diary records from SQLITE
                    SharedPreferences prefs = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    DBHelper dbHelper = new DBHelper(getActivity().getApplicationContext());

                    // get pending params list from sqlite
                    ArrayList<Params> paramsArrayList = dbHelper.getParamsWithType("Diary", prefs.getInt("current_userrole_id_1", 0));
                    if (paramsArrayList!=null&&paramsArrayList.size()>0) {
                        // loop through the pending diaries and add those for this class to the top of the list as sending or failed
                        long timeDiff;
                        for (int k = 0; k < paramsArrayList.size(); k++) {
                            if (paramsArrayList.get(k).getType().equals("Diary")) {
                                String myStringClass = String.valueOf(classId);
                                // The recipient list is split on commas with any surrounding
                                // spaces, so "12, 15 ,All" gives 12, 15 and All. classId 15
                                // matches, and All matches every class.
                                List<String> strings = Arrays.asList(paramsArrayList.get(k).getParamsMap().get("Diary[recipientClassIdList]").split("\\s*,\\s*"));
                                boolean stringFound = false;
                                for(String s: strings) {
                                    if(s.equals(myStringClass) || s.equals("All")) {
                                        stringFound = true;
                                    }
                                }
                                if(stringFound) {
                                    Diary diary = new Diary();
                                    // Prefixing an empty string turns a missing map value into the
                                    // text null instead of a null field.
                                    diary.setContent("" + paramsArrayList.get(k).getParamsMap().get("Diary[content]"));
                                    diary.setSubject("" + paramsArrayList.get(k).getParamsMap().get("Diary[subject]"));
                                    diary.setFromInfo(prefs.getString("name", ""));
                                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yy");
                                    diary.setDate("" + paramsArrayList.get(k).getParamsMap().get("Diary[submissionDate]"));
                                    // An Active pending diary whose timeDiff divided by 1000
                                    // exceeds 120 is marked Failed in the helper database and
                                    // shown as failed with its id. Example: a difference of 150000
                                    // gives 150, which is over 120, so it fails; 90000 gives 90,
                                    // and the row shows as still sending.
                                    if (paramsArrayList.get(k).getStatus().equals("Active")) {
                                        timeDiff = commonService.timeDiff(paramsArrayList.get(k).getAddedOn());
                                        if ((timeDiff / 1000) > 120) {
                                            paramsArrayList.get(k).setStatus("Failed");
                                            dbHelper.updateParams(paramsArrayList.get(k));
                                            diary.setStatus("Failed");
                                            diary.setId(paramsArrayList.get(k).getId());
                                        } else {
                                            diary.setProgressDialog(true);
                                        }
                                    } else if (paramsArrayList.get(k).getStatus().equals("Failed")) {
                                        diary.setStatus(paramsArrayList.get(k).getStatus());
                                        diary.setDate("" + paramsArrayList.get(k).getParamsMap().get("Diary[submissionDate]"));
                                        diary.setId(paramsArrayList.get(k).getId());
                                    }
                                    diary.setShowDate(true);
                                    // Inserting each match at index 0 puts later pending diaries
                                    // above earlier ones, and all of them above the cached rows.
                                    diaryList.add(0, diary);
                                }
                            }
                        }
                    }

                    //Display list
                    if (!(diaryList.size() == 0) && !diaryList.equals(null)) {
                        noDiaryText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        diaryAdapter = new StudentDiaryAdapter(getActivity(), diaryList, classId);
                        listView.setAdapter(diaryAdapter);
                        if(state != null)
                            listView.onRestoreInstanceState(state);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDiaryText.setVisibility(View.VISIBLE);
                        noDiaryText.setText(getText(R.string.no_diary_text));
                    }

                    //To remove notification from Notification array after viewing the Diary
                    Gson gson=new Gson();
                    // Opening the diary list clears every stored Diary notification. Stepping i
                    // back after each removal keeps the next element from being skipped: for
                    // Diary, Diary, Homework, both Diary entries go and Homework stays. An empty
                    // stored string yields no array, so nothing is written.
                    ArrayList<Notification> notificationArray=gson.fromJson(prefs.getString("notificationArray",""), new TypeToken<ArrayList<Notification>>() {}.getType());
                    if(notificationArray!=null&&notificationArray.size()>=1) {
                        for (int i = 0; i < notificationArray.size(); i++) {
                            if (notificationArray.get(i).getType().equals("Diary")) {
                                notificationArray.remove(i);
                                i--;
                            }
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("notificationArray", gson.toJson(notificationArray));
                        editor.commit();
                    }

                } catch (Exception e) {
                    // A failure while building the list still hides the dialog, so the screen is
                    // not left blocked.
                    parentEyeProgressDialog.DialogHide();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure of the main request: with no network the no-internet message is shown,
                // and when isOnline reports false the no-network message is shown. In any other
                // case the current views stay as they are and only the dialog is hidden.
                parentEyeProgressDialog.DialogHide();

                error.printStackTrace();
                CommonService commonService = new CommonService();
                boolean isConnected = commonService.isNetworkAvailableorNot(getContext());
                if (!isConnected) {
                    listviewLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if(!commonService.isOnline(getContext())) {
                    listviewLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        };
        String url;
        // With no sync rows nothing is cached for the class, so the first page is requested from
        // offset 0 with audio included.
        if(schoolClassStudentDiaries.size() == 0 ) {
            url = "https://school-app.example/index.php/schoolApi/diary/schoolClassId/" + classId + "/dateGrouped/1/offset/0/withAudio/1";
        }else{
            try {
                // The pattern emits a literal %20 between date and time, so the timestamp enters
                // the URL path with its space already encoded. If formatting fails, the URL falls
                // back to an empty string, which is still passed to doGetRequest.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss", Locale.ENGLISH);
                String lastUpdatedOn =sdf.format(schoolClassStudentDiaries.get(0).getLastUpdatedOn());

                //url when the list is already present in SQLITE
                int leastDiaryId = parenteyeRoomDatabase.diaryDao().getLeastEmployeeDiaryId(classId);
                url = "https://school-app.example/index.php/schoolApi/diary/schoolClassId/" + classId + "/dateGrouped/1/diaryId/" + leastDiaryId + "/lastUpdateDate/" + lastUpdatedOn + "/newRecord/1";
            }catch (Exception e) {
                e.printStackTrace();
                url = "";
                Log.e("Exception","date_exception", e );
            }

        }

        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getContext(), url);
    }

    /**
     * ACTION_UPDATE_DIARY_LIST triggers a server reload. The list layout is shown and the
     * no-connection layout hidden at once, before the response arrives. Unlike the other reload
     * paths, this one does not check connectivity first.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_UPDATE_DIARY_LIST")) {
                displayDiaryList(fragmentView);
                listviewLayout.setVisibility(View.VISIBLE);
                noConnectionLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                return;
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        if(shouldExecuteOnResume) {
            CommonService commonService = new CommonService();
            if(commonService.isNetworkAvailableorNot(getContext())){
                displayDiaryList(fragmentView);
            }else{
                displayEmployeeDiaryListFromSQLite();
            }
        }else
            shouldExecuteOnResume = true;
    }

    @Override
    public void onPause(){
        // Saved before pausing so the reload in onResume can return the list to the same scroll
        // position.
        state = listView.onSaveInstanceState();
        super.onPause();
    }

    /**
     * Expects a JSON object whose type member maps date keys to arrays of diaries; if that member
     * is not an object nothing is stored, and a parse error is logged. For each diary it inserts
     * the attachments, then the diary, then the class link with server_time as lastUpdatedOn. Each
     * diary has its own try block, so a malformed one is logged and skipped while the rest are
     * stored. Attachments inserted before a failure stay stored without their diary.
     */
    public void insertEmployeeDiaryToSQLite(String response, String type, int classId) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(response);
            if (jsonElement.getAsJsonObject().get(type).isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject().getAsJsonObject(type);
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    JsonArray jsonArray = entry.getValue().getAsJsonArray();
                    int sizeOfDateArray = jsonArray.size();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        EmployeeDiaryLite employeeDiaryLite = new EmployeeDiaryLite();
                        try {
                            JsonObject diaryJson = jsonArray.get(i).getAsJsonObject();
                            // Only the diary type fills these fields. For any other type the row
                            // keeps just the date, and no attachments are read.
                            if (type.equals("diary")) {
                                employeeDiaryLite.setDiaryId(diaryJson.get("id").getAsInt());
                                employeeDiaryLite.setContent(diaryJson.get("content").getAsString());
                                employeeDiaryLite.setSubject(diaryJson.get("subject").getAsString());
                                employeeDiaryLite.setFrom(diaryJson.get("from").getAsString());
                                employeeDiaryLite.setAddedById(diaryJson.get("addedById").getAsInt());
                                employeeDiaryLite.setRecipientDetails(diaryJson.get("recipientDetails").getAsString());
                                // contentStatus may be absent or JSON null, in which case it stays
                                // unset. A missing time is stored as an empty string.
                                if (diaryJson.has("contentStatus") && !diaryJson.get("contentStatus").isJsonNull()) {
                                    employeeDiaryLite.setContentStatus(diaryJson.get("contentStatus").getAsString());
                                }
                                if (diaryJson.has("time")) {
                                    employeeDiaryLite.setTime(diaryJson.get("time").getAsString());
                                } else {
                                    employeeDiaryLite.setTime("");
                                }

                            }
                            // The date comes from the group key, not from the diary object.
                            employeeDiaryLite.setDate(entry.getKey());
                            // server_time is parsed before anything is written, so a diary with a
                            // missing or badly formatted time is skipped entirely.
                            Date employeeDiaryUpdatedTime = sdf.parse(diaryJson.get("server_time").getAsString());
                            // A fresh AttachmentLite instance is filled and inserted for each
                            // attachment of this diary.
                            AttachmentLite attachmentLite = new AttachmentLite();
                            JsonArray attachmentJsonArray = new JsonArray();
                            if (type.equals("diary")) {
                                attachmentJsonArray = diaryJson.getAsJsonArray("attachments");
                            }
                            if (attachmentJsonArray.size() > 0) {
                                for (int k = 0; k < attachmentJsonArray.size(); k++) {
                                    attachmentLite = new AttachmentLite();
                                    attachmentLite.setId(attachmentJsonArray.get(k).getAsJsonObject().get("id").getAsInt());
                                    JsonObject object = attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment");
                                    attachmentLite.setType(object.get("type").getAsString());
                                    attachmentLite.setUrl(attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                                    attachmentLite.setCompressedUrl(attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                                    // fileSize is optional. Every other attachment field is
                                    // required, and a missing one stops processing for the rest of
                                    // this diary.
                                    if (attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").has("fileSize"))
                                        attachmentLite.setFileSize(attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
                                    attachmentLite.setUniqueName(attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                                    attachmentLite.setMimeType(attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                                    attachmentLite.setRealName(attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                                    attachmentLite.setChecksum(attachmentJsonArray.get(k).getAsJsonObject().getAsJsonObject("attachment").get("checksum").getAsString());
                                    attachmentLite.setDiaryId(diaryJson.get("id").getAsInt());
                                    attachmentLite.setStatus(attachmentJsonArray.get(k).getAsJsonObject().get("status").getAsString());
                                    parenteyeRoomDatabase.diaryDao().diaryAttachmentInsertion(attachmentLite);
                                }
                            }
                            parenteyeRoomDatabase.diaryDao().employeeDiaryInsertion(employeeDiaryLite);
                            SchoolClassStudentDiary schoolClassStudentDiary = new SchoolClassStudentDiary();
                            schoolClassStudentDiary.setClassId(classId);
                            schoolClassStudentDiary.setDiaryId(diaryJson.get("id").getAsInt());
                            schoolClassStudentDiary.setLastUpdatedOn(employeeDiaryUpdatedTime);
                            // The link always uses the classId argument. For paging, that is the
                            // class the request was made for, which may differ from the one now
                            // selected.
                            insertOrUpdate(schoolClassStudentDiary, classId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error","exception", e);

                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error","exception", e);
        }
    }

    /**
     * Keeps one link row per diary and class. An existing row for the pair is updated, so its
     * lastUpdatedOn advances; otherwise a new row is inserted. Repeated fetches of the same diary
     * therefore add no duplicate links.
     */
    private void insertOrUpdate(SchoolClassStudentDiary schoolClassStudentDiary, int classId) {
        List<SchoolClassStudentDiary> schoolClassStudentIds = parenteyeRoomDatabase.diaryDao().checkDiary(schoolClassStudentDiary.getDiaryId(), classId);
        if (schoolClassStudentIds.size() > 0) {
            parenteyeRoomDatabase.diaryDao().schoolClassStudentDiaryUpdation(schoolClassStudentDiary);
        } else {
            parenteyeRoomDatabase.diaryDao().schoolClassStudentDiaryInsertion(schoolClassStudentDiary);
        }
    }

}
