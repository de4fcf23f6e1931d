/*
 * Shows the fees a student still owes, fetched from a server, but only when the stored user type
 * is "Employee". onCreate reads the student id from the fragment arguments. onCreateView picks one
 * of two requests from a stored flag: a GET whose response goes to
 * getNewTermListFromResponseForListing, or a POST whose response goes to getDueFeesFromJSON. Both
 * callbacks then run the same display logic: a filled list sized by getTotalHeightofListView, an
 * empty-state text, or, on error, a no-connection panel whose message depends on network
 * availability. A progress dialog is shown before the request and hidden on every callback path.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.Fee;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.FeeDueListAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeeDueListFragment extends Fragment {

    View fragmentView;
    ListView listView;
    TextView noFeeDueList;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Replaced with the parsed result on each successful response; it stays null until then.
     */
    ArrayList<Fee> feeDueList;
    /**
     * Stays 0 when the fragment has no arguments, and that 0 is then sent as the student id.
     */
    int selectedStudentId;
    private FirebaseAnalytics firebaseAnalytics;
    FeeDueListAdapter feeDueListAdapter;
    /**
     * The false default is overwritten from preferences in onCreateView before it is read.
     */
    boolean isNewFeeManagement = false;

    FrameLayout feeListLayout;
    LinearLayout noConnectionLayout;
    TextView noConnectionText;
    ImageView noConnection;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle extras = getArguments();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing id is not told apart
            // from id 0.
            selectedStudentId = extras.getInt("selectedStudentId");
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fee_list_table_fragment, container, false);
        feeListLayout = (FrameLayout) fragmentView.findViewById(R.id.fee_list_table_fragment_layout);
        final LinearLayout feeHeading = (LinearLayout) fragmentView.findViewById(R.id.fee_list_heading);
        listView = (ListView) fragmentView.findViewById(R.id.fee_due_list);
        noFeeDueList = (TextView) fragmentView.findViewById(R.id.no_fee_due_list);
        //no connection layout
        noConnectionLayout = (LinearLayout) fragmentView.findViewById(R.id.due_fee_list_no_connection_layout);
        // The no-connection panel starts hidden, so only the fee layout can appear until an error
        // callback reveals the panel.
        noConnectionLayout.setVisibility(View.GONE);
        noConnection = (ImageView) fragmentView.findViewById(R.id.due_fee_list_no_connection_image);
        noConnectionText = (TextView) fragmentView.findViewById(R.id.due_fee_list_no_connection_text);
        noConnection.setVisibility(View.GONE);

        // The preference file name must match the one used where these values are written, or the
        // defaults below are read instead.
        SharedPreferences userPreference = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        isNewFeeManagement = userPreference.getBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP, false);
        // The empty-string default makes the equals check below return false instead of failing
        // when no user type is stored. For any other type no request is made, no dialog is created
        // and the inflated view is returned as is.
        String currentUserType = userPreference.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        if (currentUserType.equals("Employee")) {
            if (isNewFeeManagement) {
                // The dialog is created and shown before the request starts. Each branch of both
                // callbacks hides it, including the catch block, so a parse failure does not leave
                // it on screen.
                parentEyeProgressDialog = new ParentEyeProgressDialog();
                parentEyeProgressDialog.CreateDialog(getContext());
                parentEyeProgressDialog.DialogShow();
                ParentEyeDataInterface parentEyedataInterface = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONUtil jsonUtil = new JSONUtil();
                            // The fee layout is made visible before parsing, so the empty-state
                            // text inside it can show even when no rows come back.
                            feeListLayout.setVisibility(View.VISIBLE);
                            feeDueList = jsonUtil.getNewTermListFromResponseForListing(response);
                            parentEyeProgressDialog.DialogHide();
                            // A null result and an empty list are handled alike: the heading and
                            // list are hidden and the "no fees due" text is shown instead.
                            if (feeDueList != null && feeDueList.size() != 0) {
                                listView.setVisibility(View.VISIBLE);
                                feeHeading.setVisibility(View.VISIBLE);
                                noFeeDueList.setVisibility(View.GONE);
                                feeDueListAdapter = new FeeDueListAdapter(getContext(), feeDueList);
                                listView.setAdapter(feeDueListAdapter);
                                // Despite its name this returns nothing; it resizes the list so
                                // its height equals the sum of all row heights plus dividers.
                                FeeDueListFragment.getTotalHeightofListView(listView);
                            } else {
                                listView.setVisibility(View.GONE);
                                feeHeading.setVisibility(View.GONE);
                                noFeeDueList.setVisibility(View.VISIBLE);
                                noFeeDueList.setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            parentEyeProgressDialog.DialogHide();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonService commonService = new CommonService();
                        parentEyeProgressDialog.DialogHide();
                        // A failed request is reported by checking connectivity afterward. With no
                        // network the message is "no internet"; with a network it is "no server
                        // connection". Both hide the fee layout in favour of the panel.
                        if (!commonService.isNetworkAvailableorNot(getContext())) {
                            feeListLayout.setVisibility(View.GONE);
                            noConnectionLayout.setVisibility(View.VISIBLE);
                            noConnection.setVisibility(View.VISIBLE);
                            noConnection.setImageResource(R.drawable.no_connection);
                            noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                            noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            feeListLayout.setVisibility(View.GONE);
                            noConnectionLayout.setVisibility(View.VISIBLE);
                            noConnection.setVisibility(View.VISIBLE);
                            noConnection.setImageResource(R.drawable.no_connection);
                            noConnectionText.setText(getResources().getText(R.string.no_server_connection));
                            noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }
                };
                // In this branch the id is sent as a query parameter on a GET; the other branch
                // posts it as a form field.
                String searchStudentFeeUrl = "https://secure.schoolapp.example/api/student_fee/?student_ids=" + selectedStudentId;
                new ParentEyeDataProvider(parentEyedataInterface).doGetRequest(getContext(), searchStudentFeeUrl);
            } else {
                parentEyeProgressDialog = new ParentEyeProgressDialog();
                parentEyeProgressDialog.CreateDialog(getContext());
                parentEyeProgressDialog.DialogShow();
                ParentEyeDataInterface parentEyedataInterface = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONUtil jsonUtil = new JSONUtil();
                            feeListLayout.setVisibility(View.VISIBLE);
                            feeDueList = jsonUtil.getDueFeesFromJSON(response);
                            parentEyeProgressDialog.DialogHide();
                            if (feeDueList != null && feeDueList.size() != 0) {
                                listView.setVisibility(View.VISIBLE);
                                feeHeading.setVisibility(View.VISIBLE);
                                noFeeDueList.setVisibility(View.GONE);
                                feeDueListAdapter = new FeeDueListAdapter(getContext(), feeDueList);
                                listView.setAdapter(feeDueListAdapter);
                                FeeDueListFragment.getTotalHeightofListView(listView);
                            } else {
                                listView.setVisibility(View.GONE);
                                feeHeading.setVisibility(View.GONE);
                                noFeeDueList.setVisibility(View.VISIBLE);
                                noFeeDueList.setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            parentEyeProgressDialog.DialogHide();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonService commonService = new CommonService();
                        parentEyeProgressDialog.DialogHide();
                        if (!commonService.isNetworkAvailableorNot(getContext())) {
                            feeListLayout.setVisibility(View.GONE);
                            noConnectionLayout.setVisibility(View.VISIBLE);
                            noConnection.setVisibility(View.VISIBLE);
                            noConnection.setImageResource(R.drawable.no_connection);
                            noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                            noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            feeListLayout.setVisibility(View.GONE);
                            noConnectionLayout.setVisibility(View.VISIBLE);
                            noConnection.setVisibility(View.VISIBLE);
                            noConnection.setImageResource(R.drawable.no_connection);
                            noConnectionText.setText(getResources().getText(R.string.no_server_connection));
                            noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }
                };
                // The indexed key "studentId[0]" sends the single id as the first element of an
                // array parameter; the empty-string concatenation turns the int into the field's
                // text.
                Map<String, String> params_new = new HashMap<String, String>();
                params_new.put("studentId[0]", selectedStudentId + "");
                new ParentEyeDataProvider(parentEyedataInterface).doPostRequest(getContext(), "https://app.schoolapp.example/index.php/schoolApi/invoice", params_new);
            }
        }
        return fragmentView;
    }
    /**
     * Sums the measured height of every row and sets that as the list's fixed height. Each row is
     * measured at exactly the list's measured width and with no height limit, so it reports its
     * natural height. For example, three rows of 100px with a 2px divider give 300 + 2 × 2 =
     * 304px. The list must already have an adapter; the width is whatever the list last measured.
     */
    public static void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int desiredWidth = listView.getMeasuredWidth();
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as the convertView makes the adapter build a new view for every row
            // instead of recycling one.
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            // Logs the running total after each row under a tag holding the row index, so the last
            // entry before the dividers are added is the sum of all rows.
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of adjacent rows, hence count minus one.
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // Changing the layout params alone does not resize the list on screen; requestLayout
        // schedules the new measure and layout pass.
        listView.requestLayout();
    }
}
