/*
 * Shows the signed-in user's notices as a paged list fetched from a remote API. The path depends
 * on the user type held in the "user_preference_1" preferences. loadNotificaions requests the
 * first page at offset 0 and builds a fresh list and adapter. It then installs a scroll listener
 * that appends later pages behind a placeholder row, and a click listener that marks a notice read
 * and opens its details. The photo toggle button changes viewByPhoto and reloads from offset 0.
 * Paging depends on state shared across callbacks: noticeList, url, currentOffset, loadOffset,
 * canload and pageFailed.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Notification;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.NoticeAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticeFragment extends Fragment {

    /**
     * Prefix for every request; the user-specific path in url and an "/offset/N" suffix are
     * appended to it.
     */
    private static final String BASE_URL = "https://app.school-notices.example/index.php/api/";

    private OnFragmentInteractionListener mListener;
    String url;
    ListView listView;
    ArrayList<Notice> noticeList;
    ParentEyeProgressDialog parentEyeProgressDialog;
    LinearLayout noticeLayout;
    LinearLayout noConnectionLayout;
    ImageView noConnectionImage;
    TextView noConnectionText;
    NoticeAdapter noticeAdapter;
    RequestQueue queue;
    Button composeNoticeButton;
    Button viewByPhotoBtn;
    /**
     * Sent as the viewByPhoto path segment: 0 asks for the basic view and 1 for the photo view.
     */
    int viewByPhoto=0;
    String employeeType;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Offset sent with the next page request. It is reset to 0 before each first-page parse, and
     * the parser is given this fragment.
     */
    public int currentOffset =0;

    /**
     * Threshold that currentOffset must exceed before another page is requested; it starts at 19
     * and grows by 20 per appended page.
     */
    int loadOffset = 19;
    /**
     * Guards against overlapping page requests: it is false while a page request is in flight or
     * after one has failed.
     */
    private boolean  canload = true;
    // Set when a page request fails; the next scroll gesture allows paging again.
    private boolean pageFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // The dialog is created here, before onCreateView runs, so loadNotificaions can show it on
        // the first load.
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      // A missing user type reads as "", which falls through to the non-Guardian branches below.
      SharedPreferences  sharedPreferences =
              getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String currentUserType = sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        employeeType =sharedPreferences.getString("employeeType","");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.teacher_notice_fragment, container, false);
        noticeLayout = (LinearLayout)view.findViewById(R.id.notice_layout);
        noConnectionLayout  = (LinearLayout)view.findViewById(R.id.notice_no_connection_layout);
        noConnectionLayout.setVisibility(View.GONE);
        noConnectionText = (TextView)view.findViewById(R.id.notice_no_connection_text);
        noConnectionImage = (ImageView) view.findViewById(R.id.notice_no_connection_image);
        noConnectionImage.setVisibility(View.GONE);

        listView  = (ListView)view.findViewById(R.id.notification_list);
        viewByPhotoBtn = (Button)view.findViewById(R.id.button_view_by_photo);
        composeNoticeButton = (Button)view.findViewById(R.id.notice_compose);
        // Guardians never see the compose button. Other users see it only when both
        // CAN_COMPOSE_NOTICE and DISABLE_NOTICE_COMPOSE_FOR_EMPLOYEE are stored as true; either
        // flag missing counts as false.
        if(currentUserType.equals("Guardian")){
            composeNoticeButton.setVisibility(View.GONE);
        }else if(sharedPreferences.getBoolean(ParentEyeConstant.CAN_COMPOSE_NOTICE,false)){
            if( sharedPreferences.getBoolean(ParentEyeConstant.DISABLE_NOTICE_COMPOSE_FOR_EMPLOYEE,false)){
                composeNoticeButton.setVisibility(View.VISIBLE);
            }else {
                composeNoticeButton.setVisibility(View.GONE);

            }

        }else{
            composeNoticeButton.setVisibility(View.GONE);
        }
        viewByPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two views, and the label names the view that the next press
                // will switch to.
                if(viewByPhoto >0){
                    viewByPhotoBtn.setText("View by photos");
                    viewByPhoto=0;
                }else{
                    viewByPhotoBtn.setText("Basic view");
                    viewByPhoto=1;
                }


                // Reloads from offset 0 because the list content differs between the two views.
                loadNotificaions(view);

            }
        });
        loadNotificaions(view);
        // The click handler is attached only for Employee and CorporateManager users. For other
        // users the button can be visible but does nothing.
        if(sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"").equals("Employee") ||
                sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"").equals("CorporateManager") ){
            composeNoticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event name follows the employee type: "TP_" for principal,
                    // manager, coordinator or school administrator, "M_" for corporate manager,
                    // and "T_" for any other type.
                    if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
                        Bundle bundle0= new Bundle();
                        firebaseAnalytics.logEvent("TP_Notice_compose", bundle0);
                    }else if(employeeType.equals(ParentEyeConstant.CORPORATEMANAGER)){
                        Bundle bundle0= new Bundle();
                        firebaseAnalytics.logEvent("M_Notice_compose", bundle0);

                    }else{
                        Bundle bundle0= new Bundle();
                        firebaseAnalytics.logEvent("T_Notice_compose", bundle0);
                    }

                  Intent intent = new Intent(getActivity(), ComposeNoticeActivity.class);
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity cannot receive onFragmentInteraction calls.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue on destroy lets the next view creation build a new queue in
        // loadNotificaions.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each call rebuilds url, fetches offset 0, and replaces both the item click and scroll
     * listeners. It therefore serves both the first load and a full reload.
     */
    public void loadNotificaions(final View view) {
        SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String currentUserType = sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        // The queue is created lazily and reused across reloads until onDestroy clears it.
        if (queue == null) {
            queue = Volley.newRequestQueue(view.getContext());
        }
        // Builds the path from stored ids, with 0 used when an id is missing. For example, a
        // Guardian with student 12 in basic view gets
        // "notice/studentId/12/viewByPhoto/0/dateGrouped/1".
        if(currentUserType.equals("Guardian")){
            url = "notice/studentId/"+sharedPreferences.getInt("selected_student_id_1",0
            )+"/viewByPhoto/"+viewByPhoto+"/dateGrouped/1";
        }else  if(currentUserType.equals("CorporateManager")){
            int selectedSchoolId = sharedPreferences.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID,0);
            url = "notice/schoolId/"+selectedSchoolId+"/userRoleId/"+sharedPreferences.getInt("current_userrole_id_1",0)+"/viewByPhoto/"+viewByPhoto+"/dateGrouped/1";

        }else{
            url = "notice/userRoleId/"+sharedPreferences.getInt("current_userrole_id_1",0
            )+"/viewByPhoto/"+viewByPhoto+"/dateGrouped/1";

        }
        // The dialog is hidden in both onResponse and onErrorResponse, so it closes however the
        // request ends.
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                try{
                    JSONUtil jsonUtil = new JSONUtil();
                    // Paging restarts from a clean state: offset 0, threshold 19 and canload true.
                    // The parser may still change the offset because it receives this fragment.
                    currentOffset = 0;
                    // Assigning a new list object makes any page response still in flight stale,
                    // because those responses compare their captured list with this field.
                    noticeList = jsonUtil.getNotificationListFromJSON(response,NoticeFragment.this);
                    noticeAdapter  = new NoticeAdapter(getActivity(),noticeList);
                    listView.setAdapter(noticeAdapter);
                    loadOffset = 19;
                    canload = true;
                    Context context = getActivity().getApplicationContext();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("user_preference_1",Context.MODE_PRIVATE);
                    Gson gson1 = new Gson();
                    final String noticeArrayJSONString = sharedPreferences.getString("notificationArray", "");
                    java.lang.reflect.Type type = new TypeToken<ArrayList<Notification>>(){}.getType();
                    ArrayList<Notification> notiNotificationlist = gson1.fromJson(noticeArrayJSONString, type);

                    // Stored notifications are rewritten only when the stored array exists and is
                    // not empty.
                    if(notiNotificationlist !=null){
                        if(notiNotificationlist.size() >=1) {
                            // Drop stored notifications of type "Notice" now that notices have been loaded
                            for (int count = 0; count <notiNotificationlist.size(); count++)
                                if(notiNotificationlist.get(count).getType().equals("Notice")) {

                                    // Stepping count back after a removal makes the loop recheck
                                    // the element that shifted into this slot. For example, with
                                    // types [Notice, Notice, Event] both Notice entries go and
                                    // [Event] is stored.
                                    notiNotificationlist.remove(count);
                                    count--;

                                }
                            // commit writes synchronously, so the trimmed array is stored before
                            // this callback returns.
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            Gson gson2 = new Gson();
                            String JSONString = gson2.toJson(notiNotificationlist);
                            edit.putString("notificationArray", JSONString);
                            edit.commit();


                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Errors on the first load replace the list with a no-connection panel, but only when
            // a connectivity check fails. If both checks pass, the existing layout stays as it is.
            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
               error.printStackTrace();
                CommonService commonService = new CommonService();
                boolean result = commonService.isNetworkAvailableorNot(getContext());
                // Network unavailable shows the "no internet" text; if the network is available
                // but isOnline reports false, the "no network" text is shown instead.
                if(!result){
                    noticeLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionImage.setVisibility(View.VISIBLE);
                    noConnectionImage.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));

                }else{
                    boolean result2 = commonService.isOnline(getContext());
                    if (result2 == false) {
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        noticeLayout.setVisibility(View.GONE);

                        noConnectionImage.setVisibility(View.VISIBLE);
                        noConnectionImage.setImageResource(R.drawable.no_connection);

                        noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                        noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            }
        };
        // The first page always uses offset 0, whatever currentOffset holds.
        String finalUrl = BASE_URL+url+"/offset/0";
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getContext(),finalUrl);
        // Uses listView.getItemAtPosition, so the clicked item comes from the adapter's current
        // list, including appended pages.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notice notice = (Notice)listView.getItemAtPosition(position);
                // Deleted notices ignore clicks completely, with no analytics event and no
                // navigation.
                if(!notice.isDeleted()){
                    SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    String currentUserType1 = sharedPreferences1.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
                    String employeeType1 = sharedPreferences1.getString("employeeType","");

                    if(currentUserType1.equals("Guardian")){
                        Bundle bundle0= new Bundle();
                        firebaseAnalytics.logEvent("P_notice_noticeView",bundle0);

                    }else if(employeeType1.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL) || employeeType1.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER) || employeeType1.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR) || employeeType1.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
                        Bundle bundle0= new Bundle();
                        firebaseAnalytics.logEvent("TP_notice_noticeView",bundle0);
                    }else{
                        Bundle bundle0= new Bundle();
                        firebaseAnalytics.logEvent("T_notice_noticeView",bundle0);
                    }
                    // The paging placeholder and the date divider rows log the view event above,
                    // but they do not open details.
                    if(!notice.isProgressDialog()&& !notice.isDivider()){
                        updateNoticeToRead(view.getContext(),notice.getNoticeRecipientId());
                        Intent intent = new Intent(view.getContext(), NoticeDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notice.setStatus("Read");
                        noticeAdapter.notifyDataSetChanged();
                        intent.putExtra("notice", notice);
                        view.getContext().startActivity(intent);
                    }

                }

            }
        });
        // The listener is attached again on every reload, replacing the previous one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // After a failed page, the next touch-driven scroll allows another attempt. Fling
                // and idle states do not re-enable loading.
                if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    pageFailed = false;
                    canload = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Paging happens only when currentOffset is above loadOffset. For example, with
                // currentOffset 40 and loadOffset 19 a page loads; afterwards loadOffset is 39, so
                // the next page needs currentOffset above 39.
                if (listView != null && currentOffset >loadOffset) {
                    // Fires when the last row is visible and no other page request is active.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && canload ==true) {
                        // Cleared before the request and set back to true once the page request
                        // has finished.
                        canload = false;
                        // An empty Notice flagged as a progress row serves as the loading
                        // indicator at the list's end; it is removed whether the request succeeds
                        // or fails.
                        Notice notice = new Notice();

                        notice.setProgressDialog(true);
                        noticeList.add(notice);

                        noticeAdapter.notifyDataSetChanged();

                        SharedPreferences sharedPreferences =
                                getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                        int userRoleId = sharedPreferences.getInt("current_userrole_id_1",0);
                              final Notice notice1 = notice;
                        // Captures the list as it was when the request started, so a response can
                        // tell whether a reload has replaced the list since then.
                        final ArrayList<Notice> pageList = noticeList;
                        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                            @Override
                            public void onResponse(String response) {
                                // A stale response is dropped, leaving canload and the new list
                                // untouched.
                                if (pageList != noticeList) {
                                    return;
                                }
                                try{
                                    JSONUtil jsonUtil = new JSONUtil();
                                    ArrayList<Notice> noticeList1 = jsonUtil.getNotificationListFromJSON(response,NoticeFragment.this);

                                    // The threshold rises by one page of 20 and loading is
                                    // re-enabled only after a parse succeeds. A parse failure
                                    // leaves canload false until pageFailed is cleared by a touch
                                    // scroll.
                                    loadOffset =  loadOffset+20;
                                    canload = true;
                                    noticeList.remove(notice1);
                                    noticeList.addAll(noticeList1);
                                    noticeAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // Marking the failure lets onScrollStateChanged re-enable
                                    // paging; the placeholder row is removed so the list shows
                                    // only real notices.
                                    pageFailed = true;
                                    noticeList.remove(notice1);
                                    noticeAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                parentEyeProgressDialog.DialogHide();
                                // The error is applied only if the list has not been replaced; the
                                // connectivity check below runs either way.
                                if (pageList == noticeList) {
                                    pageFailed = true;
                                    noticeList.remove(notice1);
                                    noticeAdapter.notifyDataSetChanged();
                                }

                                CommonService commonService = new CommonService();
                                commonService.isNetworkAvailable(getContext());
                            }
                        };
                        // The page is requested at the current offset, using the path from the
                        // most recent loadNotificaions call.
                        String finalUrl = BASE_URL+url+"/offset/"+currentOffset;
                        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                        parentEyeDataProvider.doGetRequest(getContext(),finalUrl);
                    }
                }



            }

        });
    }
    /**
     * Sends a PUT that sets this recipient's status to "Read". A success needs no handling because
     * the caller has already marked the notice read locally.
     */
    private void updateNoticeToRead(final Context context,int id){
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {


            }

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        };
        Map<String, String> postParams = new HashMap<String, String>();
        // The request sends only the status field, under the NoticeRecipient[status] key.
        postParams.put("NoticeRecipient[status]", "Read");
        String finalUrl = BASE_URL+"noticeRecipient/" + id;

        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doPutRequest(getContext(),finalUrl, postParams);

    }

}
