/*
 * Shows the selected student's diary entries as an expandable list, one group per entry, and keeps
 * a Room copy so the list also works offline. onCreateView reads the student id from shared
 * preferences and shows a progress dialog. With a network it calls displayStudentDiaryList, which
 * fetches new or changed entries, stores them through insertStudentDiaryToSQLite and then rebuilds
 * the whole list from Room; without a network it calls displayStudentDiaryListFromSQLite.
 * Expanding an unread entry marks it read, on the server through updateDiaryToRead or only in Room
 * when offline. Scrolling to the end can append further pages through the shared diaryList,
 * diaryAdapter, canload and offset fields.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Notification;
import com.pelroria.room.AttachmentLite;
import com.pelroria.room.DatabaseClient;
import com.pelroria.room.ParenteyeRoomDatabase;
import com.pelroria.room.StudentDiaryLite;
import com.pelroria.room.StudentDiaryWithAttachment;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.DiaryExpandableListAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StudentDiaryFragment extends Fragment {
    /**
     * Used only to log one event each time a group is expanded.
     */
    private FirebaseAnalytics firebaseAnalytics;
    public ExpandableListView listView;
    /**
     * Offset sent in the paging URL. Paging runs only while this is greater than loadOffset; it
     * starts at 0 and nothing in this class changes it.
     */
    public int currentOffset = 0;
    /**
     * Threshold for the paging check, raised by 20 after each page that loads, for example from 19
     * to 39.
     */
    int loadOffset =19;
    RequestQueue queue;
    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Backing list of diaryAdapter. Each full load replaces it, paging appends to it, and during a
     * page request it also holds a placeholder item flagged as a progress row.
     */
    ArrayList<Diary> diaryList;
    DiaryExpandableListAdapter diaryAdapter;
    ParentEyeProgressDialog parentEyeProgressDialog;
    FrameLayout studentDiaryLayout;
    LinearLayout noConnectionLayout;
    ImageView noConnection;
    TextView noConnectionText;
    private TextView errorTextField;
    /**
     * Position of the open group, or -1 when none is open. The expand listener uses it so that
     * only one group stays open.
     */
    int lastExpandedPosition = -1;
    /**
     * Read from the fragment arguments. When it is nonzero, the first group is expanded after a
     * network load.
     */
    int expandThisDiary;
    /**
     * Id of the student whose diary is shown, read from preferences (0 when unset). It is used in
     * every URL and Room query.
     */
    int selectedStudentId;
    int userRoleId;
    /**
     * Allows only one page request at a time. It is cleared before a request and set back to true
     * only after a page has been appended.
     */
    private boolean canload = true;
    ParenteyeRoomDatabase parenteyeRoomDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        Bundle bundle = this.getArguments();
        if(bundle != null)
        {
            expandThisDiary = bundle.getInt("expandThisDiary",0);
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        parenteyeRoomDatabase = DatabaseClient.databaseClient(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.student_diary_fragment, container, false);
        studentDiaryLayout = view.findViewById(R.id.swipe_layout_for_student_diary);
        listView = view.findViewById(R.id.diary_list);
        noConnectionLayout = view.findViewById(R.id.student_diary_no_connection_layout);
        // The no-connection and error views start hidden. The load paths and error handlers show
        // them.
        noConnectionLayout.setVisibility(View.GONE);
        noConnection = view.findViewById(R.id.student_diary_no_connection_image);
        noConnectionText = view.findViewById(R.id.student_diary_no_connection_text);
        noConnection.setVisibility(View.GONE);
        errorTextField = view.findViewById(R.id.error_text_in_diary);
        errorTextField.setVisibility(View.GONE);
        // The same preference file and keys are read again later for the stored notification list.
        SharedPreferences preferences  = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        selectedStudentId = preferences.getInt("selected_student_id_1",0);
        userRoleId = preferences.getInt("current_userrole_id_1",0);

        final CommonService commonService = new CommonService();

        // Expanding a group logs an analytics event, collapses the group that was open before, and
        // marks an unread entry as read.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Bundle firebaseBundle = new Bundle();
                firebaseAnalytics.logEvent("P_diary_diaryView", firebaseBundle);

                // Keeps one group open. For example, expanding group 2 while group 5 is open
                // collapses 5 and records 2.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    listView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;

                // The group position indexes diaryList directly, so the adapter's groups must
                // follow the list order.
                final Diary diary = diaryList.get(groupPosition);
                if ((diary.getStatus() != null) && diary.getStatus().equals("Unread")) {

                    // Online, the status changes only after the server accepts the PUT. Offline,
                    // Room and the in-memory item are changed at once, and the adapter is
                    // refreshed so the row shows as read.
                    if (commonService.isNetworkAvailableorNot(getContext())) {
                        updateDiaryToRead(listView.getContext(), diary.getStudentDiaryId(), groupPosition);
                    } else {
                        parenteyeRoomDatabase.diaryDao().updateOfflineReadStatus(diary.getStudentDiaryId());
                        diaryList.get(groupPosition).setStatus("Read");
                        diaryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleThreshold, int totalItemCount) {
                if (listView != null && currentOffset > loadOffset) {
                    int lastOnScreen = firstVisibleItem + visibleThreshold;  // position just past the last visible item
                    Log.i("Checking Scroll", "lastOnScreen:" + lastOnScreen + ": totalCount:" + totalItemCount);
                    // For example, first visible 10, 10 visible and 20 in total gives 20 == 20,
                    // which starts a load if none is running.
                    if (lastOnScreen == totalItemCount && canload == true) {
                        canload = false;
                        // A placeholder Diary flagged as a progress row is appended so the adapter
                        // shows a loading row. Both handlers remove this same object when the
                        // request ends.
                        final Diary progressItem = new Diary();
                        progressItem.setProgressDialog(true);
                        diaryList.add(progressItem);
                        diaryAdapter.notifyDataSetChanged();
                        final ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The page is saved to Room, but the rows added here are
                                    // parsed from the raw response with getGroupedDiaryList, not
                                    // read back from the database as in a full load.
                                    insertStudentDiaryToSQLite(response, "diary", selectedStudentId);
                                    studentDiaryLayout.setVisibility(View.VISIBLE);
                                    JSONUtil jsonUtil = new JSONUtil();
                                    ArrayList<Diary> currentLoadedDiaryList = jsonUtil.getGroupedDiaryList(response, StudentDiaryFragment.this, null, "diary");
                                    loadOffset = loadOffset + 20;
                                    canload = true;
                                    diaryList.remove(progressItem);
                                    diaryList.addAll(currentLoadedDiaryList);
                                    diaryAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                diaryList.remove(progressItem);
                                diaryAdapter.notifyDataSetChanged();
                                CommonService commonService = new CommonService();
                                if (!commonService.isNetworkAvailableorNot(getContext())) {
                                    studentDiaryLayout.setVisibility(View.GONE);
                                    noConnectionLayout.setVisibility(View.VISIBLE);
                                    noConnection.setVisibility(View.VISIBLE);
                                    noConnection.setImageResource(R.drawable.no_connection);
                                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else if (!commonService.isOnline(getContext())) {
                                    studentDiaryLayout.setVisibility(View.GONE);
                                    noConnectionLayout.setVisibility(View.VISIBLE);
                                    noConnection.setVisibility(View.VISIBLE);
                                    noConnection.setImageResource(R.drawable.no_connection);
                                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    Toast.makeText(getContext(), R.string.no_server_connection, Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        // Fetches the next date-grouped page starting at currentOffset.
                        String diaryUrl = "https://app.school-diary.example/index.php/schoolApi/studentDiary/studentId/" + selectedStudentId + "/dateGrouped/1/offset/" + currentOffset;
                        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                        parentEyeDataProvider.doGetRequest(getContext(), diaryUrl);
                    }
                }
            }
        });

        // The dialog is shown before either load path. Each path hides it, the network path only
        // once a response or error arrives.
        parentEyeProgressDialog.CreateDialog(getContext());
        parentEyeProgressDialog.DialogShow();

        if (commonService.isNetworkAvailableorNot(getContext())) {
            displayStudentDiaryList();
        } else {
            displayStudentDiaryListFromSQLite();
        }
        return view;
    }

    /**
     * Offline load: hides the dialog, reads the stored entries with attachments for the student
     * from Room, and groups them into Diary items through JSONUtil.
     */
    private void displayStudentDiaryListFromSQLite() {
        try {
            parentEyeProgressDialog.DialogHide();
            List<StudentDiaryWithAttachment> studentDiaryList = parenteyeRoomDatabase.diaryDao().getStudentDiaryData(selectedStudentId);
            JSONUtil jsonUtil = new JSONUtil();
            diaryList = jsonUtil.getStudentDiaryGroupItems(studentDiaryList, StudentDiaryFragment.this);

            // Builds a new adapter on each load, so later scroll and expand events use this list.
            if (diaryList.size() > 0) {
                errorTextField.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                diaryAdapter = new DiaryExpandableListAdapter(getContext(), diaryList);
                listView.setAdapter(diaryAdapter);

                // Once the diary is shown, notifications of type "Diary" are dropped from the JSON
                // list stored in preferences. A missing or unparsable list gives null, which the
                // check below skips.
                SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                Gson gson = new Gson();
                String json = sharedPreferences.getString("notificationArray", "");
                Type type = new TypeToken<ArrayList<Notification>>() {
                }.getType();
                ArrayList<Notification> notificationList = gson.fromJson(json, type);
                if (notificationList != null && notificationList.size() >= 1) {
                    // After a removal, i is moved back so the element shifted into slot i is
                    // tested too. For [Diary, Diary, Exam], index 0 is removed twice and Exam
                    // stays.
                    for (int i = 0; i < notificationList.size(); i++) {
                        if (notificationList.get(i).getType().equals("Diary")) {
                            notificationList.remove(i);
                            i--;
                        }
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    json = gson.toJson(notificationList);
                    editor.putString("notificationArray", json);
                    // commit writes synchronously, so the trimmed list is stored before the method
                    // returns.
                    editor.commit();
                }
            } else {
                // With no stored entries, the list is hidden and a fixed message is shown instead.
                noConnectionLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                errorTextField.setVisibility(View.VISIBLE);
                errorTextField.setText("Sorry No Diary For Student");
            }

        } catch (Exception e) {
            // Any failure is only logged. The dialog is already hidden at this point.
            Log.e("studentDiary","exception",e);
        }
    }



    /**
     * Network load. When Room has nothing for the student, it fetches everything from offset 0.
     * Otherwise it asks only for entries newer than the last stored update, using the smallest
     * stored diary id. Either way, the response is merged into Room and the list is rebuilt from
     * Room, so it shows cached and new entries together.
     */
    public void displayStudentDiaryList() {

        // Only emptiness and the first row's last-updated time are used, which decides between a
        // full and an incremental request.
        List<StudentDiaryLite> studentDiaryLastUpdatedList = parenteyeRoomDatabase.diaryDao().getStudentDiaryLastUpdated(selectedStudentId);


        final ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonUtil = new JSONUtil();
                // The response is stored first, so the list read back just after includes it.
                insertStudentDiaryToSQLite(response, "diary", selectedStudentId);
                List<StudentDiaryWithAttachment> studentDiaryList = parenteyeRoomDatabase.diaryDao().getStudentDiaryData(selectedStudentId);
                diaryList = jsonUtil.getStudentDiaryGroupItems(studentDiaryList, StudentDiaryFragment.this);
                parentEyeProgressDialog.DialogHide();
                if (diaryList.size() > 0) {
                    errorTextField.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    diaryAdapter = new DiaryExpandableListAdapter(getContext(), diaryList);
                    listView.setAdapter(diaryAdapter);
                    // Expands position 0, the first group, not a particular diary id.
                    if (expandThisDiary != 0) {
                        listView.expandGroup(0);
                    }

                    SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    String json = sharedPreferences.getString("notificationArray", "");
                    Type type = new TypeToken<ArrayList<Notification>>() {
                    }.getType();
                    ArrayList<Notification> notificationList = gson.fromJson(json, type);
                    if (notificationList != null && notificationList.size() >= 1) {
                        for (int i = 0; i < notificationList.size(); i++) {
                            if (notificationList.get(i).getType().equals("Diary")) {
                                notificationList.remove(i);
                                i--;
                            }
                        }
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        json = gson.toJson(notificationList);
                        editor.putString("notificationArray", json);
                        editor.commit();
                    }
                } else {
                    noConnectionLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    errorTextField.setVisibility(View.VISIBLE);
                    errorTextField.setText("Sorry No Diary For Student");

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the cause of the error is chosen, using the same
                // three-way check as the paging handler.
                parentEyeProgressDialog.DialogHide();

                CommonService commonService = new CommonService();
                if (!commonService.isNetworkAvailableorNot(getContext())) {
                    studentDiaryLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (!commonService.isOnline(getContext())) {
                    studentDiaryLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    Toast.makeText(getContext(), R.string.no_server_connection, Toast.LENGTH_SHORT).show();
                }

            }
        };

        String diaryUrl = "";
        // No stored timestamp means nothing is cached yet, so a full fetch is made, with audio
        // requested.
        if(studentDiaryLastUpdatedList.size() == 0) {
            diaryUrl = "https://app.school-diary.example/index.php/schoolApi/studentDiary/studentId/" + selectedStudentId + "/dateGrouped/1/offset/0/withAudio/1";
        } else {
            try {
                SimpleDateFormat dateFormatter
                        = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss", Locale.ENGLISH);
                String lastUpdatedDate = dateFormatter.format(studentDiaryLastUpdatedList.get(0).getLast_updated_on());
                // The smallest stored diary id for the student is sent with the timestamp to mark
                // what is already held locally.
                int leastStudentDiaryId = parenteyeRoomDatabase.diaryDao().getLeastStudentDiaryId(selectedStudentId);
                diaryUrl = "https://app.school-diary.example/index.php/schoolApi/studentDiary/studentId/" + selectedStudentId + "/dateGrouped/1/diaryId/" + leastStudentDiaryId + "/lastUpdateDate/" + lastUpdatedDate + "/newRecord/1";

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception", "date_exception", e);
                // If formatting or the query fails, the URL becomes empty and the request below is
                // still made with it.
                diaryUrl = "";
            }
        }

        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getContext(), diaryUrl);

    }


    /**
     * Opens the first group. It needs the view created and an adapter set, which the load paths
     * provide.
     */
    public void performExpand() {
        listView.expandGroup(0);
    }

    /**
     * Passes a URI to the host through the listener, if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Must be implemented by activities that host this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Sends a PUT that sets the entry's status to Read. On success it updates Room and the
     * in-memory item, refreshes the adapter, and asks the host, cast to GuardianMainActivity, to
     * update its unread count. Errors are ignored, so the entry stays Unread and is sent again on
     * the next expand.
     */
    private void updateDiaryToRead(Context context, final int studentDiaryId, final int position) {
        final ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parenteyeRoomDatabase.diaryDao().updateReadStatus(studentDiaryId);
                diaryList.get(position).setStatus("Read");
                diaryAdapter.notifyDataSetChanged();
                ((GuardianMainActivity) getContext()).updateUnreadCount();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Form field in the bracketed model[attribute] style, sent as the PUT body.
        final Map<String, String> data = new HashMap();
        data.put("StudentDiary[status]", "Read");
        String url = "https://app.school-diary.example/index.php/schoolApi/studentDiary/" + studentDiaryId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doPutRequest(getContext(), url, data);
    }





    /**
     * Parses a response whose member named by type maps date keys to arrays of entries, and
     * inserts one StudentDiaryLite per entry plus its attachments into Room. The date key becomes
     * each entry's date. Only the "diary" type fills the content fields, and the callers here
     * always pass "diary".
     */
    public void insertStudentDiaryToSQLite(String response, String type, int selectedStudentId) {

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            JsonParser parser = new JsonParser();
            JsonElement mJson = parser.parse(response);
            JsonObject jsonObject = mJson.getAsJsonObject();
            // If the member is not an object, such as an array or null, nothing is stored. A
            // missing member makes get return null, and the outer catch logs the resulting
            // exception.
            if(!jsonObject.get(type).isJsonObject()) {
                return;
            }
            JsonObject studentDiaryObject = jsonObject.get(type).getAsJsonObject();
            Iterator studentDiaryIterator = studentDiaryObject.entrySet().iterator();
            while(studentDiaryIterator.hasNext()) {
                Map.Entry<String, JsonElement> diaryEntry = (Map.Entry<String, JsonElement>) studentDiaryIterator.next();
                JsonArray jsonArray = diaryEntry.getValue().getAsJsonArray();
                int len = jsonArray.size();
                for (int i = 0; i < len; i++) {
                    // Each entry has its own try, so a malformed entry is logged and skipped while
                    // the rest still insert.
                    try {
                        StudentDiaryLite studentDiaryLite = new StudentDiaryLite();
                        JsonObject contentDescription = jsonArray.get(i).getAsJsonObject();

                        if(type.equals("diary")) {
                            studentDiaryLite.setId(contentDescription.get("id").getAsInt());
                            studentDiaryLite.setDiaryId(contentDescription.get("diaryId").getAsInt());
                            studentDiaryLite.setStudentId(selectedStudentId);
                            studentDiaryLite.setContent(contentDescription.get("content").getAsString());
                            studentDiaryLite.setSubject(contentDescription.get("subject").getAsString());
                            studentDiaryLite.setFrom(contentDescription.get("from").getAsString());
                            studentDiaryLite.setReadVia(contentDescription.get("readVia").getAsString());
                            if(contentDescription.has("contentStatus") && !contentDescription.get("contentStatus").isJsonNull()) {
                                studentDiaryLite.setContentStatus(contentDescription.get("contentStatus").getAsString());
                            }
                            // A missing time is stored as an empty string, not null.
                            if(contentDescription.has("time")) {
                                studentDiaryLite.setTime(contentDescription.get("time").getAsString());
                            } else {
                                studentDiaryLite.setTime("");
                            }
                            if(contentDescription.has("status")) {
                                studentDiaryLite.setStatus(contentDescription.get("status").getAsString());
                            }
                        }
                        studentDiaryLite.setDate(diaryEntry.getKey());
                        // Every entry must have a server_time in the given format. Without it the
                        // entry throws here and is never inserted. This value later drives the
                        // incremental request.
                        studentDiaryLite.setLast_updated_on(format.parse(contentDescription.get("server_time").getAsString()));

                        // One AttachmentLite object is reused for every attachment of an entry;
                        // its fields are set and it is inserted on each pass of the loop.
                        AttachmentLite attachmentLite = new AttachmentLite();
                        // Starts as an empty array so the size check works when type is not
                        // "diary".
                        JsonArray attachmentArray = new JsonArray();
                        if(type.equals("diary")) {
                            attachmentArray =  contentDescription.getAsJsonArray("attachments");
                        }
                        if(attachmentArray.size() > 0) {
                            for (int j = 0; j < attachmentArray.size(); j++) {
                                attachmentLite.setId(attachmentArray.get(j).getAsJsonObject().get("id").getAsInt());
                                attachmentLite.setType(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                                attachmentLite.setUrl(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                                attachmentLite.setCompressedUrl(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                                if(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").has("fileSize")) {
                                    attachmentLite.setFileSize(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
                                }
                                attachmentLite.setUniqueName(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                                attachmentLite.setMimeType(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                                attachmentLite.setRealName(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                                attachmentLite.setChecksum(attachmentArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("checksum").getAsString());
                                // Each attachment is tied to its entry through the entry's
                                // diaryId, not its id.
                                attachmentLite.setDiaryId(contentDescription.get("diaryId").getAsInt());
                                attachmentLite.setStatus(attachmentArray.get(j).getAsJsonObject().get("status").getAsString());
                                parenteyeRoomDatabase.diaryDao().diaryAttachmentInsertion(attachmentLite);
                            }
                        }
                        // The entry row is inserted after its attachments. If parsing an
                        // attachment fails, the entry itself is skipped.
                        parenteyeRoomDatabase.diaryDao().studentDiaryInsertion(studentDiaryLite);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("error","exception",e);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when the response is not a JSON object or the date groups are not arrays. In
            // that case nothing after the failure is stored.
            Log.e("insert to sqlite","exception",e);
        }
    }

}
