/*
 * Fetches one student's progress card over HTTP and draws it as cards of tables built entirely in
 * code. onCreateView binds the views, reads the selected student id and starts the request. On a
 * reply, JSONUtil yields the evaluation group names: a single group is drawn at once, and several
 * groups fill a spinner whose selection redraws the card from the same kept response string.
 * makeProgressCard adds one CardView per evaluation category, each holding a table from
 * makeProgressCardTable, which calls makeInnerResultTable recursively for branched subjects. A
 * progress dialog shown in onCreate and again before the request is hidden on each success,
 * parse-failure and error path.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.EvaluationActivity;
import com.pelroria.entity.EvaluationCategory;
import com.pelroria.entity.ExamMarkList;
import com.pelroria.entity.ExamSubject;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

/**
 * Needs a host where StudentProfileActivity.selectedStudentId is already set, because onCreateView
 * reads that static field instead of fragment arguments.
 */
public class StudentResultProgressCardFragment extends Fragment {

    /**
     * Copied from StudentProfileActivity.selectedStudentId each time the view is created, and
     * passed straight into the request URL.
     */
    int studentId;
    private String userRole;
    private SharedPreferences userPreferences;
    ImageView noConnection;
    LinearLayout noConnectionLayout;
    TextView noConnectionText;
    /**
     * Container that makeProgressCard empties and refills; the connectivity error paths hide it to
     * make room for the no-connection image.
     */
    private LinearLayout progressCardLayout;
    View fragmentView;
    /**
     * One message view shared by three cases: no groups in the response, an exception while
     * building the card, and a server error while the device is still online.
     */
    private TextView erorrtest;
    /**
     * Shown only when the response holds more than one evaluation group; it stays hidden for zero
     * or one group.
     */
    private Spinner evalautiongroupSpinner;
    /**
     * Replaced on each makeProgressCard call, so it always holds the categories of the group drawn
     * last.
     */
    private ArrayList<EvaluationCategory> evalUationCategoryList;
    /**
     * Group names from the latest response; its size alone decides between spinner, direct drawing
     * and the empty message.
     */
    private ArrayList<String> groupWiseList;
    StudentProfileActivity studentProfileActivity;
    /**
     * Created in onCreate, shown before every request and hidden by both callbacks.
     */
    ParentEyeProgressDialog parentEyeProgressDialog;
    FloatingActionsMenu floatingActionsMenu;
    private FirebaseAnalytics firebaseAnalytics;


    /**
     * Runs before any view exists, so the loading dialog is already up while the layout is being
     * inflated; it needs getContext, which is available because the fragment is attached by this
     * point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getContext());
        parentEyeProgressDialog.DialogShow();
    }

    /**
     * Starts a fresh request on every view creation, so coming back to this fragment reloads the
     * card from the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.student_result_progress_card_fragment, container, false);
        noConnectionLayout = (LinearLayout) fragmentView.findViewById(R.id.student_progresscard_no_connection_layout);
        // The no-connection views and the spinner start hidden, so only the callback paths below
        // can reveal them.
        noConnectionLayout.setVisibility(View.GONE);
        noConnection = (ImageView) fragmentView.findViewById(R.id.student_progresscard_no_connection_image);
        noConnectionText=(TextView)fragmentView.findViewById(R.id.student_progresscard_no_connection_text);
        noConnection.setVisibility(View.GONE);
        studentId = StudentProfileActivity.selectedStudentId;
        evalautiongroupSpinner = (Spinner) fragmentView.findViewById(R.id.progress_card_spinner);
        evalautiongroupSpinner.setVisibility(View.GONE);
        progressCardLayout = (LinearLayout) fragmentView.findViewById(R.id.cardViewLayout);
        erorrtest = (TextView) fragmentView.findViewById(R.id.error_text_for_progress_card);
        // The request runs asynchronously; its callbacks fire after this method returns, by which
        // time every view field above is bound.
        displayProgessCardList(studentId);
        return fragmentView;
    }

    /**
     * Builds the request URL by appending the id to a fixed path, then sends a GET through
     * ParentEyeDataProvider with a callback that either draws the card or shows one of the error
     * views.
     */
    private void displayProgessCardList(int studnetId) {
        // Each request shows the dialog; the two callbacks below are responsible for hiding it.
        parentEyeProgressDialog.DialogShow();
        /*URL to get Marks for student*/
        String requestUrlforProgressCard = "";
        /*Progress card for student*/
        requestUrlforProgressCard = "https://school.example/index.php/parentEyeApi/studentProgressCardV1/studentId/" + studnetId;
        // Both methods run after the network call ends and touch only view fields bound in
        // onCreateView.
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("progrecardrespon", response);
                // Any exception thrown while parsing the response or building the card is caught
                // here, and a retry message is shown.
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    // The size picks the layout: for example ["Term 1", "Term 2"] shows the
                    // spinner, ["Term 1"] draws that group with the spinner hidden, and an empty
                    // list shows the no-marks message.
                    groupWiseList = jsonUtil.getGroupListFromRespone(response);
                    if (groupWiseList.size() > 1) {
                        erorrtest.setVisibility(View.GONE);
                        // Nothing is drawn here directly: the Spinner reports its first item to
                        // onItemSelected once the adapter is set and laid out, and that call draws
                        // the first group.
                        showSpinnerAndSetUpvalues(groupWiseList, response);
                    } else if (groupWiseList.size() == 1) {
                        erorrtest.setVisibility(View.GONE);
                        evalautiongroupSpinner.setVisibility(View.GONE);
                        // The single group name is passed with the raw response, which
                        // makeProgressCard parses again for that group's categories.
                        makeProgressCard(groupWiseList.get(0), response);
                    } else {
                        erorrtest.setVisibility(View.VISIBLE);
                        erorrtest.setGravity(Gravity.CENTER);
                        erorrtest.setText("No mark enterd for this student");
                    }
                    // Reached only when no branch threw; the catch below hides the dialog on the
                    // other path.
                    parentEyeProgressDialog.DialogHide();


                }
                catch (Exception e)
                {
                    // Any failure, such as a missing field or a short list while building a table,
                    // turns the whole result into the retry message; cards added before the
                    // failure stay in the container.
                    e.printStackTrace();
                    parentEyeProgressDialog.DialogHide();
                    erorrtest.setVisibility(View.VISIBLE);
                    erorrtest.setGravity(Gravity.CENTER);
                    erorrtest.setText("Unfortunatly couldnot complete the process. Please retry");
                }
            }

            // A failed connection check picks its message; if both pass, a retry message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden first, so the dialog closes even when the fragment has already left its
                // activity.
                parentEyeProgressDialog.DialogHide();
                // After detachment getActivity returns null and getResources cannot be used, so
                // the error views are left untouched.
                if (getActivity() == null) {
                    return;
                }
                CommonService commonService = new CommonService();
                // Two checks in order: the first failing one picks the message,
                // no_internet_connection for the first and no_network_connection for the second.
                if (!commonService.isNetworkAvailableorNot(getActivity().getApplicationContext())
                )
                {

                    // The card container is hidden so the no-connection image and text take its
                    // place.
                    progressCardLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                else if(!commonService.isOnline(getActivity().getApplicationContext())) {
                    progressCardLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                else {
                    // Both connectivity checks passed, so the failure is reported with the generic
                    // retry text instead of the no-connection image.
                    erorrtest.setVisibility(View.VISIBLE);
                    erorrtest.setGravity(Gravity.CENTER);
                    erorrtest.setText("Unfortunatly couldnot complete the process. Please retry");
                }
            }
        };
        // The provider holds the callback and invokes one of its two methods when the GET
        // completes.
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);

        // getActivity is not checked here because this runs from onCreateView, while the fragment
        // is attached.
        parentEyeDataProvider.doGetRequest(getActivity().getApplicationContext(), requestUrlforProgressCard);
        Log.i("requestUrlemployee", requestUrlforProgressCard);
    }


    /**
     * Binds the group names to the spinner and redraws the card on each selection; the response
     * string is captured by the listener, so each change reparses it for the chosen group instead
     * of fetching again.
     */
    private void showSpinnerAndSetUpvalues(final ArrayList<String> groupWiseList, final String marks) {
        evalautiongroupSpinner.setVisibility(View.VISIBLE);

        // Uses simple_spinner_dropdown for the closed item and spinner_text for the open list,
        // both fed from the same groupWiseList.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.simple_spinner_dropdown, groupWiseList);
        adapter.setDropDownViewResource(R.layout.spinner_text);
        evalautiongroupSpinner.setAdapter(adapter);
        evalautiongroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list given to the adapter, so the name drawn always
                // matches the item picked.
                makeProgressCard(groupWiseList.get(position), marks);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Draws one group: takes its evaluation categories from the response and adds one card per
     * category, each card holding a sideways-scrollable table of that category's marks.
     */
    private void makeProgressCard(String selectedGroupName, String response) {
        //Removing other card views
        progressCardLayout.removeAllViewsInLayout();
        JSONUtil jsonUtil = new JSONUtil();
        // The group name filters the response, so two groups with the same name would give the
        // same categories.
        evalUationCategoryList = jsonUtil.getEvalautionCategoryListForSelectedGroupFromResponse(selectedGroupName, response);

        for (int evaCat = 0; evaCat < evalUationCategoryList.size(); evaCat++) {
            final EvaluationCategory evaUationCategory = evalUationCategoryList.get(evaCat);
            CardView cardView = new CardView(getActivity().getApplicationContext());
            // The same params object serves both the card and its inner vertical layout in this
            // pass of the loop.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = 0;
            cardView.setLayoutParams(layoutParams);
            // Padding and elevation values are in pixels, not density-independent units.
            cardView.setContentPadding(5, 10, 5, 45);
            cardView.setCardBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorWhite));

            cardView.setMaxCardElevation(15);
            cardView.setCardElevation(9);
            LinearLayout CardLayout = new LinearLayout(getActivity().getApplicationContext());
            CardLayout.setLayoutParams(layoutParams);
            CardLayout.setOrientation(LinearLayout.VERTICAL);
            // A category title is added only when there are two or more categories; with one, the
            // card shows just its table.
            if (evalUationCategoryList.size() > 1) {
                TextView categoryTable = new TextView(getActivity().getApplicationContext());
                categoryTable.setText(evaUationCategory.getEvaluationCategoryName());
                categoryTable.setTypeface(Typeface.DEFAULT_BOLD);
                categoryTable.setTextSize(16);
                categoryTable.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeBlack));
                categoryTable.setPadding(0, 5, 0, 15);
                CardLayout.addView(categoryTable);
            }
            // The table is built from this category's ExamMarkList and becomes the first or second
            // child of the vertical layout.
            CardLayout.addView(makeProgressCardTable(evaUationCategory.getExamMarkList()));
            // Nesting is table, vertical layout, horizontal scroll view, card, container; the
            // scroll view lets tables with many exam columns scroll sideways inside a card of
            // screen width.
            HorizontalScrollView scrollView = new HorizontalScrollView(getActivity().getApplicationContext());
            scrollView.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(android.R.color.transparent));
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.addView(CardLayout);
            cardView.addView(scrollView);
            progressCardLayout.addView(cardView);
        }
    }

    /**
     * Builds one table: row 0 is the header and rows 1 to n hold one subject each, with inner rows
     * for branched subjects added right after their parent. The column count comes from
     * getExamNames; column 0 holds labels and column c from 1 up reads evaluation activity c − 1
     * of the subject. When getExamHeaderNames is non-null every cell is inflated from
     * progresscard_layout with up to four sub-columns; otherwise cells are plain TextViews.
     */
    private TableLayout makeProgressCardTable(ExamMarkList examMarkList) {
        TableLayout displayControlOfExam;
        displayControlOfExam = new TableLayout(getActivity().getApplicationContext());
        displayControlOfExam.removeAllViews();
        // Stretching every column lets cells widen to fill the table instead of keeping their
        // content width.
        displayControlOfExam.setStretchAllColumns(true);
        // One extra loop pass is added for the header: four subjects give rows 0 to 4, five rows
        // before any inner rows of branched subjects.
        int rows = (examMarkList.getExamSubjectsList().size());
        for (int row = 0; row < (rows + 1); row++) {
            TableRow tableRow = new TableRow(getActivity().getApplicationContext());
            tableRow.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.mainBg));
            tableRow.setPadding(2, 2, 2, 2);
            // Fresh per row; layoutParams serves the label cell in column 0 and layoutParams2 is
            // shared by every other cell of the row, so both carry the margins last set on them.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            if (row == 0) {
                //making header
                if (examMarkList.getExamHeaderNames() != null) {
                    // Header names are read by the same col index as exam names, so the header
                    // list needs at least as many entries as there are exam names.
                    int columns = (examMarkList.getExamNames().size());
                    for (int col = 0; col < (columns); col++) {
                        // Inflated with no parent, so the inflated root's own layout attributes
                        // are not applied; the cell's size comes from the wrapping cellLayout.
                        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View addView = layoutInflater.inflate(R.layout.progresscard_layout, null);
                        LinearLayout header_main_layout = (LinearLayout) addView.findViewById(R.id.header_main_layout);
                        LinearLayout header_activity_layout = (LinearLayout) addView.findViewById(R.id.header_activity_layout);
                        LinearLayout header_exam_layout = (LinearLayout) addView.findViewById(R.id.header_exam_layout);
                        LinearLayout first_header_exam = (LinearLayout) addView.findViewById(R.id.first_header_exam_layout);
                        LinearLayout second_header_exam = (LinearLayout) addView.findViewById(R.id.second_header_exam_layout);
                        LinearLayout third_header_exam = (LinearLayout) addView.findViewById(R.id.third_header_exam_layout);
                        LinearLayout fourth_header_exam = (LinearLayout) addView.findViewById(R.id.fourth_header_exam_layout);
                        TextView header_actiivity_text = (TextView) addView.findViewById(R.id.header_activity_textView);
                        TextView first_header_textView = (TextView) addView.findViewById(R.id.first_header_exam_layout_textView);
                        TextView second_header_textView = (TextView) addView.findViewById(R.id.second_header_exam_layout_textView);
                        TextView third_header_textView = (TextView) addView.findViewById(R.id.third_header_exam_layout_textView);
                        TextView fourth_header_textView = (TextView) addView.findViewById(R.id.fourth_header_exam_layout_textView);
                        LinearLayout cellLayout = new LinearLayout(getActivity().getApplicationContext());
                        // Column 0 gets margins of 1 on all sides and keeps its default gravity;
                        // other columns get top and right margins only and are centred.
                        if (col != 0) {
                            layoutParams2.setMargins(0, 1, 1, 0);
                            cellLayout.setLayoutParams(layoutParams2);
                            cellLayout.setGravity(Gravity.CENTER);
                        } else {
                            layoutParams.setMargins(1, 1, 1, 1);
                            cellLayout.setLayoutParams(layoutParams);
                        }
                        cellLayout.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.mainBg));
                        if (col != 0) {
                            // The header entry is split on commas into sub-column labels:
                            // "CE,TE,Mark,Grade" gives four sub-columns with weight sum 4, and
                            // "Mark" gives one. Five or more labels match no branch, leaving the
                            // inflated layout as it is apart from the cell wrapping.
                            List<String> items = Arrays.asList(examMarkList.getExamHeaderNames().get(col).split(","));
                            if (items.size() == 1) {
                                first_header_textView.setText(items.get(0));
                                header_actiivity_text.setText(examMarkList.getExamNames().get(col));
                                // In each branch the weight sum equals the number of sub-columns
                                // left visible.
                                header_exam_layout.setWeightSum(1);
                                first_header_textView.setVisibility(View.VISIBLE);
                                second_header_exam.setVisibility(View.GONE);
                                third_header_exam.setVisibility(View.GONE);
                                fourth_header_exam.setVisibility(View.GONE);


                            } else if (items.size() == 2) {
                                header_actiivity_text.setText(examMarkList.getExamNames().get(col));
                                first_header_textView.setText(items.get(0));
                                second_header_textView.setText(items.get(1));
                                header_exam_layout.setWeightSum(2);
                                first_header_exam.setVisibility(View.VISIBLE);
                                second_header_exam.setVisibility(View.VISIBLE);
                                third_header_exam.setVisibility(View.GONE);
                                fourth_header_exam.setVisibility(View.GONE);

                            } else if (items.size() == 3) {
                                header_actiivity_text.setText(examMarkList.getExamNames().get(col));
                                header_exam_layout.setWeightSum(3);
                                first_header_textView.setText(items.get(0));
                                second_header_textView.setText(items.get(1));
                                third_header_textView.setText(items.get(2));
                                first_header_exam.setVisibility(View.VISIBLE);
                                second_header_exam.setVisibility(View.VISIBLE);
                                third_header_exam.setVisibility(View.VISIBLE);
                                fourth_header_exam.setVisibility(View.GONE);


                            } else if (items.size() == 4) {
                                header_actiivity_text.setText(examMarkList.getExamNames().get(col));
                                header_exam_layout.setWeightSum(4);
                                first_header_textView.setText(items.get(0));
                                second_header_textView.setText(items.get(1));
                                third_header_textView.setText(items.get(2));
                                fourth_header_textView.setText(items.get(3));
                                first_header_exam.setVisibility(View.VISIBLE);
                                second_header_exam.setVisibility(View.VISIBLE);
                                third_header_exam.setVisibility(View.VISIBLE);
                                fourth_header_exam.setVisibility(View.VISIBLE);

                            }

                        } else {
                            // The label column shows the first exam name centred in the activity
                            // area; only the third and fourth sub-columns are hidden, and the
                            // weight sum is 2.
                            header_exam_layout.setWeightSum(2);
                            header_actiivity_text.setText(examMarkList.getExamNames().get(col));
                            header_actiivity_text.setGravity(Gravity.CENTER);
                            third_header_textView.setVisibility(View.GONE);
                            fourth_header_textView.setVisibility(View.GONE);
                            third_header_exam.setVisibility(View.GONE);
                            fourth_header_exam.setVisibility(View.GONE);
                        }
                        cellLayout.addView(addView);
                        tableRow.addView(cellLayout);
                    }
                } else {
                    // Plain header: one bold TextView per exam name; column 0 stays left-aligned
                    // and the rest are centred.
                    int columns = (examMarkList.getExamNames().size());
                    for (int col = 0; col < (columns); col++) {
                        String column = examMarkList.getExamNames().get(col);
                        LinearLayout cellLayout = new LinearLayout(getActivity().getApplicationContext());
                        if (col != 0) {
                            layoutParams2.setMargins(0, 1, 1, 0);
                            cellLayout.setLayoutParams(layoutParams2);
                            cellLayout.setGravity(Gravity.CENTER);
                        } else {
                            layoutParams.setMargins(1, 1, 1, 1);
                            cellLayout.setLayoutParams(layoutParams);
                        }
                        cellLayout.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.mainBg));
                        TextView activityName = new TextView(getActivity().getApplicationContext());
                        activityName.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.mainBg));
                        activityName.setText(column);
                        activityName.setTypeface(Typeface.DEFAULT_BOLD);
                        activityName.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeBlack));
                        activityName.setPadding(20, 0, 10, 5);
                        if (col != 0) {
                            activityName.setGravity(Gravity.CENTER);
                        }
                        cellLayout.addView(activityName);
                        tableRow.addView(cellLayout);
                    }
                }
                // Added after all its cells, so the header is always the table's first row.
                displayControlOfExam.addView(tableRow);
            } else {
                //making rows
                ArrayList<ExamSubject> examSubjectArrayList = examMarkList.getExamSubjectsList();
                // A branched subject draws only its name here, with a blank " " in each mark
                // column; its sub-subjects become the rows added by makeInnerResultTable.
                if (examSubjectArrayList.get((row - 1)).getBranched().equals(true)) {
                    int columns = (examMarkList.getExamNames().size());
                    for (int col = 0; col < (columns); col++) {
                        LinearLayout cellLayout = new LinearLayout(getActivity().getApplicationContext());
                        cellLayout.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.mainBg));
                        TextView markText = new TextView(getActivity().getApplicationContext());
                        markText.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.mainBg));
                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeBlack));
                        if (col != 0) {
                            layoutParams2.setMargins(0, 0, 1, 1);
                            cellLayout.setLayoutParams(layoutParams2);
                            markText.setText(" ");
                            cellLayout.setGravity(Gravity.CENTER);
                        } else {
                            layoutParams.setMargins(1, 0, 1, 1);
                            cellLayout.setLayoutParams(layoutParams);
                            markText.setText(examMarkList.getExamSubjectsList().get((row - 1)).getExamSubjectName());
                            markText.setTypeface(Typeface.DEFAULT);
                        }
                        if (col != 0) {
                            markText.setGravity(Gravity.CENTER);
                        }
                        markText.setPadding(20, 0, 10, 3);
                        markText.setTextSize(15);

                        cellLayout.addView(markText);
                        tableRow.addView(cellLayout);
                    }
                    // The parent row is added before the recursive call so sub-subject rows appear
                    // directly beneath it, ahead of the next top-level subject.
                    displayControlOfExam.addView(tableRow);
                    makeInnerResultTable(examMarkList, displayControlOfExam, examMarkList.getExamSubjectsList().get(row - 1)

                    );
                } else {

                    // Mark rows reuse the inflated header layout when header names exist, so their
                    // sub-columns line up under the header's sub-columns.
                    if (examMarkList.getExamHeaderNames() != null) {
                        int columns = (examMarkList.getExamNames().size());
                        for (int col = 0; col < (columns); col++) {
                            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View addView = layoutInflater.inflate(R.layout.progresscard_layout, null);
                            LinearLayout header_main_layout = (LinearLayout) addView.findViewById(R.id.header_main_layout);
                            LinearLayout header_activity_layout = (LinearLayout) addView.findViewById(R.id.header_activity_layout);
                            LinearLayout header_exam_layout = (LinearLayout) addView.findViewById(R.id.header_exam_layout);
                            LinearLayout first_header_exam = (LinearLayout) addView.findViewById(R.id.first_header_exam_layout);
                            LinearLayout second_header_exam = (LinearLayout) addView.findViewById(R.id.second_header_exam_layout);
                            LinearLayout third_header_exam = (LinearLayout) addView.findViewById(R.id.third_header_exam_layout);
                            LinearLayout fourth_header_exam = (LinearLayout) addView.findViewById(R.id.fourth_header_exam_layout);
                            TextView header_actiivity_text = (TextView) addView.findViewById(R.id.header_activity_textView);
                            TextView first_header_textView = (TextView) addView.findViewById(R.id.first_header_exam_layout_textView);
                            TextView second_header_textView = (TextView) addView.findViewById(R.id.second_header_exam_layout_textView);
                            TextView third_header_textView = (TextView) addView.findViewById(R.id.third_header_exam_layout_textView);
                            TextView fourth_header_textView = (TextView) addView.findViewById(R.id.fourth_header_exam_layout_textView);


                            LinearLayout cellLayout = new LinearLayout(getActivity().getApplicationContext());
                            first_header_textView.setTextColor(getResources().getColor(R.color.fadeBlack));
                            second_header_textView.setTextColor(getResources().getColor(R.color.fadeBlack));
                            third_header_textView.setTextColor(getResources().getColor(R.color.fadeBlack));
                            fourth_header_textView.setTextColor(getResources().getColor(R.color.fadeBlack));
                            // White cells set mark rows apart from the mainBg header row.
                            cellLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            // Every sub-column and the activity area start hidden, then are
                            // revealed by which of the activity's fields are non-null. CE, TE,
                            // mark and grade form a nested chain: each is checked only when the
                            // one before is present, so with CE present and TE null, mark and
                            // grade are not shown. Trace: CE "18", TE "AB/40", mark "58", grade
                            // null gives sub-columns "18", "AB" in colorPrimary and "58", with
                            // weight sum 3.
                            if (col != 0) {
                                layoutParams2.setMargins(2, 0, 1, 1);
                                cellLayout.setLayoutParams(layoutParams2);
                                header_exam_layout.setWeightSum(0);
                                first_header_exam.setVisibility(View.GONE);
                                second_header_exam.setVisibility(View.GONE);
                                third_header_exam.setVisibility(View.GONE);
                                fourth_header_exam.setVisibility(View.GONE);
                                header_activity_layout.setVisibility(View.GONE);
                                String head_activity = "";
                                // Activity col − 1 is read, so each subject's activity list needs
                                // at least one entry fewer than there are exam names; a shorter
                                // list throws, and onResponse then shows the retry message.
                                if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getCeMark() != null) {
                                    head_activity = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getCeMark();
                                    // The CE value is shown as received; the absence check below
                                    // is applied only to the TE, mark and grade values.
                                    first_header_textView.setText(examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getCeMark());
                                    header_exam_layout.setWeightSum(1);
                                    first_header_exam.setVisibility(View.VISIBLE);


                                    if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getTeMark() != null) {
                                        head_activity = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getTeMark();
                                        // Absence check: any value containing "ab/" in any letter
                                        // case, such as "ab/25", is replaced by "AB" and coloured
                                        // colorPrimary; a value equal to "ab" in any case keeps
                                        // its text and only gets the colour.
                                        if (head_activity.contains("AB/") || head_activity.contains("Ab/") || head_activity.contains("aB/") || head_activity.contains("ab/")) {
                                            second_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                            head_activity = "AB";
                                        } else if (head_activity.equalsIgnoreCase("ab")) {
                                            second_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                        }

                                        second_header_textView.setText(head_activity);
                                        header_exam_layout.setWeightSum(2);

                                        first_header_exam.setVisibility(View.VISIBLE);
                                        second_header_exam.setVisibility(View.VISIBLE);


                                        if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark() != null) {
                                            head_activity = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark();

                                            if (head_activity.contains("AB/") || head_activity.contains("Ab/") || head_activity.contains("aB/") || head_activity.contains("ab/")) {
                                                third_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                                head_activity = "AB";
                                            } else if (head_activity.equalsIgnoreCase("ab")) {
                                                third_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                            }

                                            third_header_textView.setText(head_activity);
                                            header_exam_layout.setWeightSum(3);
                                            first_header_exam.setVisibility(View.VISIBLE);
                                            second_header_exam.setVisibility(View.VISIBLE);
                                            third_header_exam.setVisibility(View.VISIBLE);

                                            if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade() != null) {
                                                head_activity = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade();
                                                if (head_activity.contains("AB/") || head_activity.contains("Ab/") || head_activity.contains("aB/") || head_activity.contains("ab/")) {
                                                    fourth_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                                    head_activity = "AB";
                                                } else if (head_activity.equalsIgnoreCase("ab")) {
                                                    fourth_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                                }

                                                fourth_header_textView.setText(head_activity);
                                                header_exam_layout.setWeightSum(4);
                                                first_header_exam.setVisibility(View.VISIBLE);
                                                second_header_exam.setVisibility(View.VISIBLE);
                                                third_header_exam.setVisibility(View.VISIBLE);
                                                fourth_header_exam.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    }


                                } else if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark() != null) {
                                    head_activity = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark();
                                    if (head_activity.contains("AB/") || head_activity.contains("Ab/") || head_activity.contains("aB/") || head_activity.contains("ab/")) {
                                        first_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                        head_activity = "AB";
                                    } else if (head_activity.equalsIgnoreCase("ab")) {
                                        first_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                    }

                                    first_header_textView.setText(head_activity);
                                    header_exam_layout.setWeightSum(1);
                                    first_header_exam.setVisibility(View.VISIBLE);

                                    //If Grade is present
                                    if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade() != null) {
                                        head_activity = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade();
                                        if (head_activity.contains("AB/") || head_activity.contains("Ab/") || head_activity.contains("aB/") || head_activity.contains("ab/")) {
                                            second_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                            head_activity = "AB";
                                        } else if (head_activity.equalsIgnoreCase("ab")) {
                                            second_header_textView.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                        }
                                        second_header_textView.setText(head_activity);

                                        header_exam_layout.setWeightSum(2);
                                        second_header_exam.setVisibility(View.VISIBLE);

                                    } else {//if only mark is Present
                                        // With only a mark, the sub-column area is hidden and the
                                        // mark is shown as one value in the activity area.
                                        header_exam_layout.setVisibility(View.GONE);
                                        header_activity_layout.setVisibility(View.VISIBLE);
                                        header_actiivity_text.setText(head_activity);

                                    }


                                } else if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade() != null) {
                                    header_exam_layout.setVisibility(View.GONE);
                                    header_activity_layout.setVisibility(View.VISIBLE);
                                    head_activity = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade();
                                    if (head_activity.contains("AB/") || head_activity.contains("Ab/") || head_activity.contains("aB/") || head_activity.contains("ab/")) {
                                        header_actiivity_text.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                        head_activity = "AB";
                                    } else if (head_activity.equalsIgnoreCase("ab")) {
                                        header_actiivity_text.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                    }

                                    header_actiivity_text.setText(head_activity);

                                }

                                cellLayout.setGravity(Gravity.CENTER);

                            } else {
                                // Column 0 shows the subject name centred in the activity area,
                                // with the sub-column area hidden.
                                layoutParams.setMargins(1, 0, 1, 1);
                                cellLayout.setLayoutParams(layoutParams);

                                header_main_layout.setWeightSum(1);
                                header_exam_layout.setVisibility(View.GONE);
                                header_actiivity_text.setText(examMarkList.getExamSubjectsList().get((row - 1)).getExamSubjectName());

                                header_actiivity_text.setGravity(Gravity.CENTER);

                            }


                            cellLayout.addView(addView);
                            tableRow.addView(cellLayout);
                        }
                    } else {
                        // Plain mode without header names: one TextView per cell, showing grade
                        // and mark on two lines when both are present.
                        int columns = (examMarkList.getExamNames().size());
                        for (int col = 0; col < (columns); col++) {
                            LinearLayout cellLayout = new LinearLayout(getActivity().getApplicationContext());
                            TextView markText = new TextView(getActivity().getApplicationContext());
                            cellLayout.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorWhite));
                            markText.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorWhite));
                            markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeBlack));
                            if (col != 0) {
                                layoutParams2.setMargins(2, 0, 1, 1);
                                cellLayout.setLayoutParams(layoutParams2);
                                if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade() != null
                                        && examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark() != null) {
                                    String grade_val = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade();
                                    String mark_val = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark();
                                    // Exact matches collapse to one value plus a newline:
                                    // "NA"/"NA" gives "NA\n" and "AB"/"AB" gives "AB\n"; anything
                                    // else, such as "A+" with "92", gives "A+\n92". The newline
                                    // keeps the cell two lines tall like its neighbours.
                                    if (grade_val.equals("NA") && mark_val.equals("NA")) {
                                        markText.setText("NA\n");
                                    } else if (grade_val.equals("AB") && mark_val.equals("AB")) {
                                        markText.setText("AB\n");
                                    } else {
                                        markText.setText(grade_val + "\n" + mark_val);

                                    }

                                    // Colour checks ignore case though the text checks above do
                                    // not: "na" with "na" prints "na\nna" in fadeColor. An "ab/"
                                    // form in either value replaces the whole text with "AB" in
                                    // colorPrimary.
                                    if (grade_val.equalsIgnoreCase("NA") || mark_val.equalsIgnoreCase("NA")) {
                                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeColor));
                                    } else if (grade_val.equalsIgnoreCase("Ab") || mark_val.equalsIgnoreCase("Ab")) {
                                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                    } else if (grade_val.contains("Ab/") || grade_val.contains("ab/") || grade_val.contains("aB/") || grade_val.contains("AB/")
                                            || mark_val.contains("Ab/") || mark_val.contains("ab/") || mark_val.contains("aB/") || mark_val.contains("AB/")) {
                                        markText.setText("AB");
                                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                    }
                                } else if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark() != null) {
                                    String mrk = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getMark();

                                    markText.setText(mrk);

                                    if (mrk.equalsIgnoreCase("NA")) {
                                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeColor));
                                    } else if (mrk.equalsIgnoreCase("Ab")) {
                                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                    }
                                } else if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade() != null) {
                                    String grd = examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col - 1).getGrade();
                                    markText.setText(grd);

                                    if (grd.equalsIgnoreCase("NA")) {
                                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeColor));
                                    } else if (grd.equalsIgnoreCase("Ab")) {
                                        markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                markText.setGravity(Gravity.CENTER);
                                cellLayout.setGravity(Gravity.CENTER);
                            } else {
                                layoutParams.setMargins(1, 0, 1, 1);
                                cellLayout.setLayoutParams(layoutParams);
                                // The label cell reads activity 0 (col is 0 here) as a sample:
                                // when its grade and mark are both present, a newline is added to
                                // the name so the label row matches the two-line mark cells. An
                                // empty activity list throws here.
                                if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(col).getGrade() != null) {
                                    if (examMarkList.getExamSubjectsList().get(row - 1).getEvaluationActivityList().get(0).getMark() != null) {
                                        markText.setText(examMarkList.getExamSubjectsList().get(row - 1).getExamSubjectName()+"\n");
                                    } else {
                                        markText.setText(examMarkList.getExamSubjectsList().get(row - 1).getExamSubjectName());
                                    }
                                } else {
                                    markText.setText(examMarkList.getExamSubjectsList().get(row - 1).getExamSubjectName());

                                }
                            }

                            // Text and cell padding are shared by the label column and the mark
                            // columns in plain mode.
                            markText.setPadding(20, 0, 10, 3);
                            cellLayout.setPadding(2, 2, 2, 2);

                            cellLayout.addView(markText);
                            tableRow.addView(cellLayout);
                        }
                    }
                    displayControlOfExam.addView(tableRow);
                }
            }
        }
        return displayControlOfExam;
    }

    // Rows for the sub-subjects of a branched subject
    public void makeInnerResultTable(ExamMarkList examMarkList, TableLayout displayControlOfExam, ExamSubject subject) {
        for (int subRow = 0; subRow < subject.getExamSubjectsList().size(); subRow++) {
            TableRow tableRow = new TableRow(getActivity().getApplicationContext());
            tableRow.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.mainBg));
            tableRow.setPadding(0, 0, 0, 0);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            // Mark columns in inner rows get a fixed width of 120 pixels; layoutParams0 is set
            // first on branched cells and then replaced by layoutParams or layoutParams2 below.
            TableRow.LayoutParams layoutParams0 = new TableRow.LayoutParams(120, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(120, TableRow.LayoutParams.WRAP_CONTENT);

            if (subject.getExamSubjectsList().get(subRow).getBranched().equals(true)) {
                //Make row
                int columns = (examMarkList.getExamNames().size());
                for (int col = 0; col < (columns); col++) {
                    LinearLayout cellLayout = new LinearLayout(getActivity().getApplicationContext());
                    cellLayout.setLayoutParams(layoutParams0);
                    cellLayout.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorWhite));
                    TextView markText = new TextView(getActivity().getApplicationContext());
                    markText.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorWhite));
                    markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeBlack));
                    if (col != 0) {
                        layoutParams2.setMargins(0, 0, 1, 1);
                        cellLayout.setLayoutParams(layoutParams2);
                        markText.setText(" ");

                    } else {
                        layoutParams.setMargins(1, 0, 1, 1);
                        cellLayout.setLayoutParams(layoutParams);

                        markText.setText(subject.getExamSubjectsList().get(subRow).getExamSubjectName());
                        // Italic marks a branched sub-subject, while a leaf name gets the
                        // three-space indent instead.
                        markText.setTypeface(null, Typeface.ITALIC);
                    }

                    markText.setPadding(20, 0, 10, 3);
                    cellLayout.addView(markText);
                    tableRow.addView(cellLayout);
                }
                displayControlOfExam.addView(tableRow);
                makeInnerResultTable(examMarkList, displayControlOfExam, subject.getExamSubjectsList().get(subRow));
            } else {
                int columns = (examMarkList.getExamNames().size());
                for (int col = 0; col < (columns); col++) {
                    LinearLayout cellLayout = new LinearLayout(getActivity().getApplicationContext());
                    TextView markText = new TextView(getActivity().getApplicationContext());
                    cellLayout.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorWhite));
                    markText.setBackgroundColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorWhite));
                    markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeBlack));


                    if (col != 0) {
                        layoutParams2.setMargins(0, 0, 1, 1);
                        cellLayout.setLayoutParams(layoutParams2);
                        // Leaf marks come from getExamSubjectMarkList at col − 1, so that list
                        // needs one entry fewer than there are exam names; values are shown as
                        // received, with no "ab/" rewriting.
                        String markVal = subject.getExamSubjectsList().get(subRow).getExamSubjectMarkList().get(col - 1);
                        markText.setText(markVal);
                        // "Na" in any case is faded and "Ab" in any case uses colorPrimary,
                        // matching the top-level rows.
                        if (markVal.equalsIgnoreCase("Na")) {
                            markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.fadeColor));
                        } else if (markVal.equalsIgnoreCase("Ab")) {
                            markText.setTextColor(StudentResultProgressCardFragment.this.getResources().getColor(R.color.colorPrimary));
                        }

                    } else {
                        layoutParams.setMargins(1, 0, 1, 1);
                        cellLayout.setLayoutParams(layoutParams);

                        markText.setText(spaces(3) + subject.getExamSubjectsList().get(subRow).getExamSubjectName());

                    }

                    markText.setPadding(20, 0, 10, 3);
                    cellLayout.addView(markText);
                    tableRow.addView(cellLayout);
                }
                displayControlOfExam.addView(tableRow);
            }
        }
    }


    /**
     * Returns length spaces, for example spaces(3) gives three spaces; zero or a negative length
     * gives an empty string because the loop body never runs.
     */
    private static String spaces(final int length) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            sb.append(" ");
        }
        return sb.toString();
    }
}
