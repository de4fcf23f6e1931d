/*
 * Fetches a student's progress-card data and draws each evaluation category as a card holding a
 * horizontally scrollable table of subjects against exams, and also lets the user download the
 * card as a PDF. onCreate reads the Student extra and the stored user role, then
 * displayProgessCardList sends a GET request. Its callback either fills a group spinner, renders
 * the single group directly, or shows an empty message, and when downloading is allowed it chains
 * getTermAndExam to load the term list. The action-bar download button opens a popup whose term
 * and exam spinners write shared selection fields, and downloadProgressCard reads those fields to
 * build the PDF URL. The PDF is then streamed to a file on a background task while a notification
 * tracks progress.
 */
package com.pelroria.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.EvaluationActivity;
import com.pelroria.entity.EvaluationCategory;
import com.pelroria.entity.EvaluationGroup;
import com.pelroria.entity.ExamMarkList;
import com.pelroria.entity.ExamSubject;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

/**
 * Screen that shows one student's marks grouped by evaluation group and category. Its request
 * callbacks, spinners and popup share state through the fields below, so the order in which they
 * run matters.
 */
public class ProgressCardActivity extends ParentEyeMainActivity {
    /**
     * Card container that makeProgressCard empties and then refills with one CardView per category
     * of the chosen group.
     */
    private LinearLayout progressCardLayout;
    /**
     * Categories of the group rendered most recently; each call to makeProgressCard replaces this
     * list.
     */
    private ArrayList<EvaluationCategory> evalUationCategoryList;
    private ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Group names parsed from the progress-card response. A size above one shows the spinner,
     * exactly one renders at once, and zero shows the "no mark" message.
     */
    private ArrayList<String> groupWiseList;
    private Spinner evalautiongroupSpinner;
    /**
     * Set by the exam spinner when the chosen exam is named "All". downloadProgressCard then sends
     * an empty examId but keeps the termId.
     */
    private boolean examAllSelected = false;
    /**
     * Set by the term spinner when the chosen term is named "All". downloadProgressCard then sends
     * both termId and examId empty.
     */
    private boolean downloadAllResult = false;
    /**
     * Text view shared by the empty-data message and the generic retry message; it is hidden again
     * when groups are found.
     */
    private TextView erorrtest;
    private SharedPreferences userPreferences;
    private String userRole;
    /**
     * Action-bar item looked up in onCreateOptionsMenu. The request callbacks toggle its
     * visibility once data arrives or fails.
     */
    MenuItem downloadBtn;
    private Student student;
    /**
     * Copied from the Student in onCreate. It decides whether the download button shows and
     * whether the term-and-exam request is sent after the card loads.
     */
    boolean canDownloadProgressCard;
    /**
     * Terms returned by getTermAndExam. The popup builds its term spinner from this list in the
     * same order, so a spinner position is also an index into this list.
     */
    ArrayList<EvaluationGroup> termArrayList;
    /**
     * Evaluation activities of the term picked in the popup; positions in the exam spinner index
     * into this list.
     */
    ArrayList<EvaluationActivity> examArrayList;
    /**
     * Term picked in the popup; its isExamSpinnerShow flag decides whether the exam spinner
     * appears.
     */
    EvaluationGroup selectedEvalGroup;
    /**
     * Id of the exam picked in the popup. It keeps its last value until the exam spinner fires
     * again, and the value 0 makes the download URL carry an empty examId.
     */
    int selectedExamId;
    int selectedTermId;
    FloatingActionsMenu floatingActionsMenu;
    private FirebaseAnalytics firebaseAnalytics;
    LinearLayout noConnectionLayout;
    ImageView noConnection;
    TextView noConnectionText;
    /**
     * Notification channel id and user-visible channel name used for the download notification on
     * Android 8.0 and later.
     */
    static String CHANNEL_ID = "CHANNEL_PE";
    static CharSequence name = "download";
    /**
     * Written on the background thread in doInBackground and read in onPostExecute to choose
     * between opening the PDF and showing an error toast.
     */
    boolean errorRetrieving = false;
    /**
     * Request code passed when asking for the storage write permission before the download popup
     * opens.
     */
    int STORAGE_PERMISSION_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow; a tap on it reaches onOptionsItemSelected, which routes to goBack.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Progress Card");
        setContentView(R.layout.activity_progress_card);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // goBack reads the same preference file. The stored CURRENT_USER_TYPE decides the
        // floating-menu visibility here and the back navigation there.
        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

        // A single dialog instance is created here. The request callbacks show and hide it, so it
        // stays up across the two chained requests.
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);


        evalautiongroupSpinner = findViewById(R.id.progress_card_spinner);
        // The group spinner stays hidden unless the response holds more than one evaluation group.
        evalautiongroupSpinner.setVisibility(View.GONE);
        progressCardLayout = findViewById(R.id.cardViewLayout);
        erorrtest = findViewById(R.id.error_text_for_progress_card);
        noConnectionLayout = findViewById(R.id.student_progresscard_no_connection_layout);
        // The no-connection views stay hidden until onErrorResponse finds no network or no
        // internet.
        noConnectionLayout.setVisibility(View.GONE);

        noConnection = findViewById(R.id.student_progresscard_no_connection_image);
        noConnectionText = findViewById(R.id.student_progresscard_no_connection_text);
        noConnection.setVisibility(View.GONE);

        // The Student is read only when the launching intent carries the "Student" extra; every
        // later step uses its id and flags.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("Student")) {
                student = (Student) getIntent().getExtras().get("Student");
            }
        }
        // onCreateOptionsMenu and the response callback both read this copy when they decide
        // whether the download button is visible.
        canDownloadProgressCard = student.isCanDownloadProgressCard();
        userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        floatingActionsMenu = findViewById(R.id.floating_result_switch_labels);

        // The floating menu appears only for a guardian and only when the student is not limited
        // to the progress card. CommonService fills it with buttons for the listed result types.
        if (userRole.equalsIgnoreCase(ParentEyeConstant.GUARDIAN) && student.isShowProgressCardOnly() == false) {
            floatingActionsMenu.setVisibility(View.VISIBLE);
            CommonService commonService = new CommonService();
            commonService.setFloatinButtonToFlaotingMenu(floatingActionsMenu, this, Arrays.asList(ParentEyeConstant.RESULT_TYPES_FOR_SWITCHING_FOR_PROGRESSCARD), student);
        } else {
            floatingActionsMenu.setVisibility(View.GONE);
        }
        // Starts the network load; everything shown on the card comes from this request's
        // callback.
        displayProgessCardList(student.getId());
    }

    /**
     * Requests the progress-card JSON for the given student and sets up the screen from it. The
     * dialog opened here is closed by whichever callback finishes the chain.
     */
    private void displayProgessCardList(int studentId) {
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface responseSend = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String responseObj) {
                Log.i("progrecardrespon", responseObj);
                try {
                    // downloadBtn comes from onCreateOptionsMenu, and its visibility is reapplied
                    // here because the empty-data branch below may hide it.
                    if (canDownloadProgressCard) {
                        downloadBtn.setVisible(true);
                    } else {
                        downloadBtn.setVisible(false);
                    }
                    JSONUtil jsonUtil = new JSONUtil();
                    // The group names alone are extracted here. The full response string is kept
                    // and passed on so that each group can be rendered later without another
                    // request.
                    groupWiseList = jsonUtil.getGroupListFromRespone(responseObj);
                    // With several groups the spinner takes over, and its selection listener
                    // renders whichever group is selected.
                    if (groupWiseList.size() > 1) {
                        erorrtest.setVisibility(View.GONE);
                        showSpinnerAndSetUpvalues(groupWiseList, responseObj);
                    } else if (groupWiseList.size() == 1) {
                        // Exactly one group: the spinner stays hidden and the group is rendered at
                        // once.
                        erorrtest.setVisibility(View.GONE);
                        evalautiongroupSpinner.setVisibility(View.GONE);
                        makeProgressCard(groupWiseList.get(0), responseObj);
                    } else {
                        // No groups: the centred message replaces the cards and the download
                        // button is hidden, because there is nothing to download.
                        erorrtest.setVisibility(View.VISIBLE);
                        erorrtest.setGravity(Gravity.CENTER);
                        erorrtest.setText("No mark enterd for this student");
                        downloadBtn.setVisible(false);
                    }
                    // When downloading is allowed the dialog stays visible, and getTermAndExam's
                    // callbacks hide it after the term list arrives.
                    if (canDownloadProgressCard) {
                        getTermAndExam();
                    } else {
                        parentEyeProgressDialog.DialogHide();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or rendering only closes the dialog; cards
                    // already added stay on screen.
                    parentEyeProgressDialog.DialogHide();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed first so that the error views below are not hidden behind
                // it.
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                // The network-availability check runs first, then the online check, and the first
                // one that fails picks the message. Other errors show a retry message.
                if (commonService.isNetworkAvailableorNot(ProgressCardActivity.this) == false) {
                    // The card list is hidden so the no-connection image and text fill the screen;
                    // the two branches differ only in the message string.
                    progressCardLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (commonService.isOnline(ProgressCardActivity.this) == false) {
                    progressCardLayout.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnection.setVisibility(View.VISIBLE);
                    noConnection.setImageResource(R.drawable.no_connection);
                    noConnectionText.setText(getResources().getText(R.string.no_network_connection));
                    noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                else {
                    // A network-level failure while the device is online leaves the cards
                    // container alone and shows the retry text.
                    erorrtest.setVisibility(View.VISIBLE);
                    erorrtest.setGravity(Gravity.CENTER);
                    erorrtest.setText("Unfortunatly couldnot complete the process. Please retry");
                }
            }
        };
        // The student id is appended as the last path segment of the progress-card endpoint.
        String Requesturl = "https://app.school-portal.example/index.php/portalApi/studentProgressCardV1/studentId/" + studentId;
        ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(responseSend);
        // The request uses the application context, and the response arrives through the
        // responseSend callbacks above.
        dataProvider.doGetRequest(getApplicationContext(), Requesturl);
        Log.i("reuestUrlrmployree", Requesturl);
    }

    /**
     * Rebuilds the card list for one evaluation group. Each category becomes a CardView holding an
     * optional title and a table, wrapped in a horizontal scroll.
     */
    private void makeProgressCard(String selectedEvalutionGroup, String progressCardRespone) {
        // Clearing first makes a new spinner selection replace the cards instead of appending to
        // them.
        progressCardLayout.removeAllViewsInLayout();
        JSONUtil jsonUtil = new JSONUtil();
        // Categories are filtered out of the full response by group name, so this method needs the
        // same response string that was parsed for the group list.
        evalUationCategoryList = jsonUtil.getEvalautionCategoryListForSelectedGroupFromResponse(selectedEvalutionGroup, progressCardRespone);
        for (int i = 0; i < evalUationCategoryList.size(); i++) {

            final EvaluationCategory evalautionCategory = evalUationCategoryList.get(i);
            final CardView cardView = new CardView(this);
            // One params object is shared by the card and its inner vertical layout: full width,
            // height wrapping the table.
            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardViewParams.bottomMargin = 0;
            cardView.setLayoutParams(cardViewParams);
            cardView.setContentPadding(5, 10, 5, 45);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorWhite));
            cardView.setMaxCardElevation(15);
            cardView.setCardElevation(9);
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(cardViewParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            // A category title is drawn only when the group has more than one category; a lone
            // category's card has no heading.
            if (evalUationCategoryList.size() > 1) {
                TextView textViewHeader = new TextView(this);
                String headerText = evalautionCategory.getEvaluationCategoryName();
                textViewHeader.setText(headerText);
                textViewHeader.setTypeface(Typeface.DEFAULT_BOLD);
                textViewHeader.setTextSize(16);
                textViewHeader.setTextColor(getResources().getColor(R.color.fadeBlack));
                textViewHeader.setPadding(0, 5, 0, 15);
                layout.addView(textViewHeader);
            }

            // The table is built from this category's ExamMarkList: one header row plus one row
            // per subject, with nested rows for branched subjects.
            TableLayout table = makeProgressCardTable(evalautionCategory.getExamMarkList());
            layout.addView(table);
            // The horizontal scroll wraps the title and table together, so a table with many exam
            // columns scrolls sideways inside the card instead of being squeezed.
            HorizontalScrollView hscrollView = new HorizontalScrollView(this);
            hscrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            hscrollView.setLayoutParams(param);
            hscrollView.addView(layout);

            cardView.addView(hscrollView);
            progressCardLayout.addView(cardView);
        }
    }

    /**
     * Builds the table for one category. Row 0 holds the column headings from getExamNames. Each
     * later row i shows subject i-1, and column j after the first shows evaluation activity j-1.
     * Cells are either plain text views or inflated progresscard_layout views with a title and up
     * to four sub-columns, depending on whether header names are present.
     */
    private TableLayout makeProgressCardTable(final ExamMarkList examMarkList) {

        TableLayout tableLayout = new TableLayout(this);
        tableLayout.removeAllViews();
        tableLayout.setStretchAllColumns(true);
        // One header row plus one row per top-level subject; for example, 5 subjects give 6 rows,
        // with i = 0 as the heading and i = 1 to 5 mapping to subjects 0 to 4. Sub-subjects of
        // branched rows are added by makeInnerResultTable and are not counted here.
        int rowCount = examMarkList.getExamSubjectsList().size() + 1;

        for (int i = 0; i < rowCount; i++) {
            TableRow row = new TableRow(this);
            row.setBackgroundColor(getResources().getColor(R.color.mainBg));
            row.setPadding(2, 2, 2, 2);

            // layoutParams is used for the first-column cell and layoutParams1 for every other
            // cell in the row. One layoutParams1 object is shared by all those cells, so a
            // setMargins call applies to each of them; within one branch the values set are the
            // same on every call.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Heading row: column 0 gets the first exam name, and the remaining columns get the
            // rest.
            if (i == 0) {
                // Without sub-column header names, each heading is a single bold text; only
                // columns after the first are centred.
                if (examMarkList.getExamHeaderNames() == null) {
                    for (int j = 0; j < examMarkList.getExamNames().size(); j++) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        if (j == 0) {
                            layoutParams.setMargins(1, 1, 1, 1);
                            linearLayout.setLayoutParams(layoutParams);
                        } else {
                            layoutParams1.setMargins(0, 1, 1, 0);
                            linearLayout.setLayoutParams(layoutParams1);
                            linearLayout.setGravity(Gravity.CENTER);
                        }
                        linearLayout.setBackgroundColor(getResources().getColor(R.color.mainBg));
                        TextView dynamicTextView = new TextView(this);
                        dynamicTextView.setBackgroundColor(getResources().getColor(R.color.mainBg));
                        dynamicTextView.setText(examMarkList.getExamNames().get(j));
                        dynamicTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        dynamicTextView.setPadding(20, 0, 10, 5);
                        if (j != 0) {
                            dynamicTextView.setGravity(Gravity.CENTER);
                        }
                        linearLayout.addView(dynamicTextView);
                        row.addView(linearLayout);

                    }
                } else {

                    // With header names, each heading cell inflates progresscard_layout. That
                    // layout has a title text plus four sub-column slots whose visibility and
                    // weight sum are set below.
                    for (int j = 0; j < examMarkList.getExamNames().size(); j++) {

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View progresscardview = inflater.inflate(R.layout.progresscard_layout, null);

                        LinearLayout mainlayout = (LinearLayout) progresscardview.findViewById(R.id.header_main_layout);
                        LinearLayout headerActivityLayout = (LinearLayout) progresscardview.findViewById(R.id.header_activity_layout);
                        LinearLayout headerLayout = (LinearLayout) progresscardview.findViewById(R.id.header_exam_layout);
                        LinearLayout first_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.first_header_exam_layout);
                        LinearLayout second_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.second_header_exam_layout);
                        LinearLayout third_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.third_header_exam_layout);
                        LinearLayout fourth_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.fourth_header_exam_layout);
                        TextView headerTextview = (TextView) progresscardview.findViewById(R.id.header_activity_textView);
                        TextView firstHeaderTextView = (TextView) progresscardview.findViewById(R.id.first_header_exam_layout_textView);
                        TextView secondHeaderTextView = (TextView) progresscardview.findViewById(R.id.second_header_exam_layout_textView);
                        TextView thirdHeaderTextView = (TextView) progresscardview.findViewById(R.id.third_header_exam_layout_textView);
                        TextView fourthHeaderTextView = (TextView) progresscardview.findViewById(R.id.fourth_header_exam_layout_textView);


                        LinearLayout linearLayout = new LinearLayout(this);
                        if (j == 0) {
                            layoutParams.setMargins(1, 1, 1, 1);
                            linearLayout.setLayoutParams(layoutParams);
                        } else {
                            layoutParams1.setMargins(0, 1, 1, 0);
                            linearLayout.setLayoutParams(layoutParams1);
                            linearLayout.setGravity(Gravity.CENTER);
                        }
                        linearLayout.setBackgroundColor(getResources().getColor(R.color.mainBg));
                        // The first heading column shows only its title centred with a weight sum
                        // of 2. The third and fourth slots are hidden, and the first two keep
                        // whatever the layout gives them.
                        if (j == 0) {

                            headerLayout.setWeightSum(2.0f);
                            headerTextview.setText(examMarkList.getExamNames().get(j));
                            headerTextview.setGravity(Gravity.CENTER);
                            fourthHeaderTextView.setVisibility(View.GONE);
                            thirdHeaderTextView.setVisibility(View.GONE);
                            third_header_exam_layout.setVisibility(View.GONE);
                            fourth_header_exam_layout.setVisibility(View.GONE);
                        } else {

                            // The header string for column j is split on commas, and the number of
                            // parts picks how many slots are shown: "A,B,C" gives 3 parts, so
                            // slots one to three show those texts with a weight sum of 3. A count
                            // above four matches no branch, so the cell keeps the layout's
                            // defaults.
                            String oldExamHeaderNames = examMarkList.getExamHeaderNames().get(j);
                            List<String> examHeaderNames = Arrays.asList(oldExamHeaderNames.split(","));
                            if (examHeaderNames.size() == 1) {
                                firstHeaderTextView.setText(examHeaderNames.get(0));
                                headerTextview.setText(examMarkList.getExamNames().get(j));
                                headerLayout.setWeightSum(1.0f);
                                firstHeaderTextView.setVisibility(View.VISIBLE);
                                second_header_exam_layout.setVisibility(View.GONE);
                                third_header_exam_layout.setVisibility(View.GONE);
                                fourth_header_exam_layout.setVisibility(View.GONE);
                            } else if (examHeaderNames.size() == 2) {
                                headerTextview.setText(examMarkList.getExamNames().get(j));
                                firstHeaderTextView.setText(examHeaderNames.get(0));
                                secondHeaderTextView.setText(examHeaderNames.get(1));
                                headerLayout.setWeightSum(2.0f);
                                first_header_exam_layout.setVisibility(View.VISIBLE);
                                second_header_exam_layout.setVisibility(View.VISIBLE);
                                third_header_exam_layout.setVisibility(View.GONE);
                                fourth_header_exam_layout.setVisibility(View.GONE);

                            } else if (examHeaderNames.size() == 3) {
                                headerTextview.setText(examMarkList.getExamNames().get(j));
                                headerLayout.setWeightSum(3.0f);
                                firstHeaderTextView.setText(examHeaderNames.get(0));
                                secondHeaderTextView.setText(examHeaderNames.get(1));
                                thirdHeaderTextView.setText(examHeaderNames.get(2));
                                first_header_exam_layout.setVisibility(View.VISIBLE);
                                second_header_exam_layout.setVisibility(View.VISIBLE);
                                third_header_exam_layout.setVisibility(View.VISIBLE);
                                fourth_header_exam_layout.setVisibility(View.GONE);

                            } else if (examHeaderNames.size() == 4) {

                                headerTextview.setText(examMarkList.getExamNames().get(j));
                                headerLayout.setWeightSum(4.0f);
                                firstHeaderTextView.setText(examHeaderNames.get(0));
                                secondHeaderTextView.setText(examHeaderNames.get(1));
                                thirdHeaderTextView.setText(examHeaderNames.get(2));
                                fourthHeaderTextView.setText(examHeaderNames.get(3));
                                first_header_exam_layout.setVisibility(View.VISIBLE);
                                second_header_exam_layout.setVisibility(View.VISIBLE);
                                third_header_exam_layout.setVisibility(View.VISIBLE);
                                fourth_header_exam_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        linearLayout.addView(progresscardview);
                        row.addView(linearLayout);
                    }
                }
                tableLayout.addView(row);
            } else {
                // A branched subject gets a heading row with its name and blank cells, and
                // makeInnerResultTable then appends its sub-subject rows directly below it in the
                // same table.
                if (examMarkList.getExamSubjectsList().get(i - 1).getBranched().equals(true)) {
                    for (int j = 0; j < examMarkList.getExamNames().size(); j++) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setBackgroundColor(getResources().getColor(R.color.mainBg));
                        TextView dynamicTextView = new TextView(this);
                        dynamicTextView.setBackgroundColor(getResources().getColor(R.color.mainBg));
                        if (j == 0) {
                            layoutParams.setMargins(1, 0, 1, 1);
                            linearLayout.setLayoutParams(layoutParams);
                            String input = examMarkList.getExamSubjectsList().get(i - 1).getExamSubjectName();
                            dynamicTextView.setText(input);
                            dynamicTextView.setTypeface(Typeface.DEFAULT);

                        } else {
                            layoutParams1.setMargins(0, 0, 1, 1);
                            linearLayout.setLayoutParams(layoutParams1);
                            dynamicTextView.setText(" ");
                            linearLayout.setGravity(Gravity.CENTER);
                        }
                        if (j != 0) {
                            dynamicTextView.setGravity(Gravity.CENTER);
                        }
                        dynamicTextView.setPadding(20, 0, 10, 3);
                        dynamicTextView.setTextSize(15);
                        linearLayout.addView(dynamicTextView);
                        row.addView(linearLayout);
                    }
                    tableLayout.addView(row);
                    makeInnerResultTable(examMarkList, tableLayout, examMarkList.getExamSubjectsList().get(i - 1));
                } else {
                    // A plain subject when header names exist: each cell reuses
                    // progresscard_layout so that its mark slots line up under the heading slots
                    // of the same column.
                    if (examMarkList.getExamHeaderNames() != null) {
                        for (int j = 0; j < examMarkList.getExamNames().size(); j++) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View progresscardview = inflater.inflate(R.layout.progresscard_layout, null);
                            LinearLayout mainlayout = (LinearLayout) progresscardview.findViewById(R.id.header_main_layout);
                            LinearLayout headerActivityLayout = (LinearLayout) progresscardview.findViewById(R.id.header_activity_layout);
                            LinearLayout headerLayout = (LinearLayout) progresscardview.findViewById(R.id.header_exam_layout);
                            LinearLayout first_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.first_header_exam_layout);
                            LinearLayout second_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.second_header_exam_layout);
                            LinearLayout third_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.third_header_exam_layout);
                            LinearLayout fourth_header_exam_layout = (LinearLayout) progresscardview.findViewById(R.id.fourth_header_exam_layout);
                            TextView headerTextview = (TextView) progresscardview.findViewById(R.id.header_activity_textView);
                            TextView firstHeaderTextView = (TextView) progresscardview.findViewById(R.id.first_header_exam_layout_textView);
                            TextView secondHeaderTextView = (TextView) progresscardview.findViewById(R.id.second_header_exam_layout_textView);
                            TextView thirdHeaderTextView = (TextView) progresscardview.findViewById(R.id.third_header_exam_layout_textView);
                            TextView fourthHeaderTextView = (TextView) progresscardview.findViewById(R.id.fourth_header_exam_layout_textView);

                            LinearLayout linearLayout = new LinearLayout(this);
                            linearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            // The subject-name cell hides the slot strip and shows the name
                            // centred in the title text, with a weight sum of 1.
                            if (j == 0) {
                                layoutParams.setMargins(1, 0, 1, 1);
                                linearLayout.setLayoutParams(layoutParams);
                                String input = examMarkList.getExamSubjectsList().get(i - 1).getExamSubjectName();
                                mainlayout.setWeightSum(1.0f);
                                headerLayout.setVisibility(View.GONE);
                                headerTextview.setText(input);
                                headerTextview.setGravity(Gravity.CENTER);

                            } else {
                                layoutParams1.setMargins(2, 0, 1, 1);
                                linearLayout.setLayoutParams(layoutParams1);
                                // Every slot and the title are hidden first, and the cascade below
                                // reveals only what the activity for column j has. An activity
                                // with no CE, mark or grade leaves the cell empty.
                                headerLayout.setWeightSum(0.0f);
                                fourth_header_exam_layout.setVisibility(View.GONE);
                                third_header_exam_layout.setVisibility(View.GONE);
                                second_header_exam_layout.setVisibility(View.GONE);
                                first_header_exam_layout.setVisibility(View.GONE);
                                headerActivityLayout.setVisibility(View.GONE);
                                //for CE and TE---------------------------------------------------
                                if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getCeMark() != null) {
                                    String ceMark = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getCeMark();
                                    firstHeaderTextView.setText(ceMark);
                                    headerLayout.setWeightSum(1.0f);
                                    first_header_exam_layout.setVisibility(View.VISIBLE);
                                    if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getTeMark() != null) {
                                        String teMark = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getTeMark();
                                        // A TE text containing "ab/" in any case is replaced by
                                        // "AB" and drawn in the primary colour. A bare "ab" in any
                                        // case keeps its text and only gets the colour. The mark
                                        // and grade checks below follow the same rule for their
                                        // own slots.
                                        if (teMark.contains("AB/") || teMark.contains("Ab/") || teMark.contains("aB/") || teMark.contains("ab/")) {
                                            secondHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                            teMark = "AB";
                                        } else if (teMark.equalsIgnoreCase("ab")) {
                                            secondHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        }
                                        secondHeaderTextView.setText(teMark);
                                        headerLayout.setWeightSum(2.0f);
                                        first_header_exam_layout.setVisibility(View.VISIBLE);
                                        second_header_exam_layout.setVisibility(View.VISIBLE);
                                        // The mark is considered only when TE is present, so a CE
                                        // with a mark but no TE shows just the CE slot.
                                        if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark() != null) {
                                            String mark = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark();
                                            if (mark.contains("AB/") || mark.contains("Ab/") || mark.contains("aB/") || mark.contains("ab/")) {
                                                thirdHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                                mark = "AB";
                                            } else if (mark.equalsIgnoreCase("ab")) {
                                                thirdHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                            }
                                            thirdHeaderTextView.setText(mark);
                                            headerLayout.setWeightSum(3.0f);
                                            first_header_exam_layout.setVisibility(View.VISIBLE);
                                            second_header_exam_layout.setVisibility(View.VISIBLE);
                                            third_header_exam_layout.setVisibility(View.VISIBLE);

                                            // The grade is considered only when CE, TE and the
                                            // mark are all present, and it fills the fourth slot.
                                            if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade() != null) {
                                                String grade = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade();
                                                if (grade.contains("AB/") || grade.contains("Ab/") || grade.contains("aB/") || grade.contains("ab/")) {
                                                    fourthHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                                    grade = "AB";
                                                } else if (grade.equalsIgnoreCase("ab")) {
                                                    fourthHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                                }
                                                fourthHeaderTextView.setText(grade);
                                                headerLayout.setWeightSum(4.0f);
                                                first_header_exam_layout.setVisibility(View.VISIBLE);
                                                second_header_exam_layout.setVisibility(View.VISIBLE);
                                                third_header_exam_layout.setVisibility(View.VISIBLE);
                                                fourth_header_exam_layout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                else if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark() != null) {
                                    // Without a CE mark but with a mark, the mark goes in the
                                    // first slot, with the same absence rule that turns a value
                                    // containing "ab/" into "AB".
                                    String mark = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark();
                                    if (mark.contains("AB/") || mark.contains("Ab/") || mark.contains("aB/") || mark.contains("ab/")) {
                                        firstHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        mark = "AB";
                                    } else if (mark.equalsIgnoreCase("ab")) {
                                        firstHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    }
                                    firstHeaderTextView.setText(mark);
                                    headerLayout.setWeightSum(1.0f);
                                    first_header_exam_layout.setVisibility(View.VISIBLE);

                                    // Mark and grade together show two slots. A mark without a
                                    // grade hides the strip and puts the mark in the title text,
                                    // so it is centred across the whole cell.
                                    if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade() != null) {
                                        String grade = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade();
                                        if (grade.contains("AB/") || grade.contains("Ab/") || grade.contains("aB/") || grade.contains("ab/")) {
                                            secondHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                            grade = "AB";
                                        } else if (grade.equalsIgnoreCase("ab")) {
                                            secondHeaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        }

                                        secondHeaderTextView.setText(grade);
                                        headerLayout.setWeightSum(2.0f);
                                        second_header_exam_layout.setVisibility(View.VISIBLE);
                                    } else {
                                        // The title text replaces the single-slot strip so that a
                                        // lone mark is laid out the same way as a lone grade.
                                        headerLayout.setVisibility(View.GONE);
                                        headerActivityLayout.setVisibility(View.VISIBLE);
                                        headerTextview.setText(mark);
                                    }

                                } else if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade() != null) {


                                    // Only a grade: it is shown in the title text, and the absence
                                    // rule colours the title itself.
                                    String grade = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade();
                                    if (grade.contains("AB/") || grade.contains("Ab/") || grade.contains("aB/") || grade.contains("ab/")) {
                                        headerTextview.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        grade = "AB";
                                    } else if (grade.equalsIgnoreCase("ab")) {
                                        headerTextview.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    }
                                    headerLayout.setVisibility(View.GONE);
                                    headerActivityLayout.setVisibility(View.VISIBLE);
                                    headerTextview.setText(grade);
                                }
                                // Centring the whole cell keeps the shown slots or title text
                                // aligned with the heading above.
                                linearLayout.setGravity(Gravity.CENTER);
                            }
                            linearLayout.addView(progresscardview);
                            row.addView(linearLayout);
                        }
                        tableLayout.addView(row);

                    } else {
                        // No header names: each cell is a plain text view on a white background.
                        for (int j = 0; j < examMarkList.getExamNames().size(); j++) {

                            LinearLayout linearLayout = new LinearLayout(this);
                            TextView dynamicTextView = new TextView(this);

                            linearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            dynamicTextView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            if (j == 0) {
                                layoutParams.setMargins(1, 0, 1, 1);
                                linearLayout.setLayoutParams(layoutParams);
                                // When the first activity has both a grade and a mark, the subject
                                // name gets a trailing newline so its cell is two lines tall like
                                // the grade-over-mark cells beside it.
                                if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j).getGrade() != null &&
                                        examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(0).getMark() != null) {
                                    dynamicTextView.setText(examMarkList.getExamSubjectsList().get(i - 1).getExamSubjectName() + "\n");
                                } else {

                                    dynamicTextView.setText(examMarkList.getExamSubjectsList().get(i - 1).getExamSubjectName());
                                }
                            } else {
                                layoutParams1.setMargins(2, 0, 1, 1);
                                linearLayout.setLayoutParams(layoutParams1);
                                // Grade and mark together are drawn as "grade\nmark"; for example,
                                // grade "A" and mark "45" give "A" above "45". Equal "NA"/"NA" or
                                // "AB"/"AB" pairs collapse to one word plus a newline so the cell
                                // height stays two lines.
                                if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade() != null &&
                                        examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark() != null) {

                                    String grade = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade();
                                    String mark = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark();
                                    if (grade.equals("NA") && mark.equals("NA"))
                                        dynamicTextView.setText("NA" + "\n");
                                    else if (grade.equals("AB") && mark.equals("AB"))
                                        dynamicTextView.setText("AB" + "\n");
                                    else
                                        dynamicTextView.setText(grade + "\n" + mark);
                                    // Colour rule: an "NA" in either value fades the text, an "Ab"
                                    // in either value uses the primary colour, and any value
                                    // containing "ab/" in any case replaces the text with "AB" in
                                    // the primary colour.
                                    if (grade.equalsIgnoreCase("NA") || (mark.equalsIgnoreCase("NA"))) {
                                        dynamicTextView.setTextColor(getResources().getColor(R.color.fadeColor));
                                    } else if (grade.equalsIgnoreCase("Ab") || mark.equalsIgnoreCase("Ab")) {
                                        dynamicTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    } else if (grade.contains("Ab/") || grade.contains("ab/") || grade.contains("aB/") || grade.contains("AB/") ||
                                            mark.contains("Ab/") || mark.contains("ab/") || mark.contains("aB/") || mark.contains("AB/")) {
                                        //for absent
                                        dynamicTextView.setText("AB");
                                        dynamicTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    }


                                } else if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark() != null) {
                                    // Only a mark: the value is shown as is, faded for "NA" and in
                                    // the primary colour for "Ab", both checked without regard to
                                    // case.
                                    String mark = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getMark();
                                    dynamicTextView.setText(mark);
                                    if (mark.equalsIgnoreCase("NA")) {
                                        dynamicTextView.setTextColor(getResources().getColor(R.color.fadeColor));
                                    } else if (mark.equalsIgnoreCase("Ab")) {
                                        dynamicTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    }
                                } else if (examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade() != null) {
                                    // Only a grade: the same NA and Ab colouring as for a lone
                                    // mark.
                                    String grade = examMarkList.getExamSubjectsList().get(i - 1).getEvaluationActivityList().get(j - 1).getGrade();
                                    dynamicTextView.setText(grade);
                                    if (grade.equalsIgnoreCase("NA")) {
                                        dynamicTextView.setTextColor(getResources().getColor(R.color.fadeColor));
                                    } else if (grade.equalsIgnoreCase("Ab")) {
                                        dynamicTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    }
                                }
                                // Centring both the text and its container keeps single-line and
                                // two-line values aligned in each exam column.
                                dynamicTextView.setGravity(Gravity.CENTER);

                                linearLayout.setGravity(Gravity.CENTER);
                            }
                            dynamicTextView.setPadding(20, 0, 10, 3);
                            linearLayout.setPadding(2, 2, 2, 2);
                            linearLayout.addView(dynamicTextView);
                            row.addView(linearLayout);
                        }
                        tableLayout.addView(row);
                    }
                }
            }
        }
        return tableLayout;
    }

    /**
     * Loads the terms, each with its evaluation activities, for the download popup. The progress
     * dialog is hidden whether the request succeeds or fails; a failure also hides the download
     * button.
     */
    private void getTermAndExam() {
        // On success the term list is stored for the popup. No other state changes here, so the
        // button stays as displayProgessCardList left it.
        ParentEyeDataInterface responseSend = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String responseObj) {
                JSONUtil jsonUtil = new JSONUtil();
                // Each term carries its own evaluation activities and the isExamSpinnerShow flag
                // that the popup uses when building its exam spinner.
                termArrayList = jsonUtil.getTermAndExamFromResponse(responseObj);
                parentEyeProgressDialog.DialogHide();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                // Without the terms the download popup has nothing to offer.
                downloadBtn.setVisible(false);
            }
        };
        String Requesturl = "https://app.school-portal.example/index.php/portalApi/termAndExam/id/" + student.getId();
        ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(responseSend);
        // Uses the activity as context; the callbacks above run once the response or error is
        // delivered.
        dataProvider.doGetRequest(this, Requesturl);
    }

    /**
     * Shows the group spinner and re-renders the card whenever a group is selected, reusing the
     * response string already fetched.
     */
    private void showSpinnerAndSetUpvalues(final ArrayList<String> groupWiseList, final String progressCardRespone) {
        evalautiongroupSpinner.setVisibility(View.VISIBLE);
        // The adapter lists the group names in parsed order, so the selected position indexes
        // groupWiseList directly.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown, groupWiseList);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_text);
        evalautiongroupSpinner.setAdapter(spinnerAdapter);
        evalautiongroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Selecting a group only rebuilds the views from the kept response; no new request
                // is sent.
                makeProgressCard(groupWiseList.get(position), progressCardRespone);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Appends the rows of a branched subject's sub-subjects to the given table and calls itself
     * for any sub-subject that is branched too, so nesting of any depth is flattened into
     * consecutive rows. Column count always follows examMarkList.getExamNames(), so nested rows
     * line up with the top-level columns.
     */
    public void makeInnerResultTable(ExamMarkList examMarkList, TableLayout tableLayout, final ExamSubject subject) {

        for (int i = 0; i < subject.getExamSubjectsList().size(); i++) {
            TableRow row = new TableRow(this);
            row.setBackgroundColor(getResources().getColor(R.color.mainBg));
            row.setPadding(0, 0, 0, 0);

            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Columns after the first get a fixed width of 120 pixels, while the first column
            // wraps its content.
            TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);


            // A nested branched subject gets an italic heading row with blank mark cells, and its
            // children are added right after it by the recursive call.
            if (subject.getExamSubjectsList().get(i).getBranched().equals(true)) {
                for (int j = 0; j < examMarkList.getExamNames().size(); j++) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setLayoutParams(layoutParams1);
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    TextView dynamicTextView = new TextView(this);
                    dynamicTextView.setBackgroundColor(getResources().getColor(R.color.colorWhite));


                    if (j == 0) {
                        layoutParams.setMargins(1, 0, 1, 1);
                        linearLayout.setLayoutParams(layoutParams);
                        String input = subject.getExamSubjectsList().get(i).getExamSubjectName();
                        dynamicTextView.setText(input);
                        dynamicTextView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        layoutParams2.setMargins(0, 0, 1, 1);
                        linearLayout.setLayoutParams(layoutParams2);
                        dynamicTextView.setText(" ");
                    }

                    dynamicTextView.setPadding(20, 0, 10, 3);
                    linearLayout.addView(dynamicTextView);
                    row.addView(linearLayout);
                }

                tableLayout.addView(row);
                makeInnerResultTable(examMarkList, tableLayout, subject.getExamSubjectsList().get(i));
            } else {
                for (int j = 0; j < examMarkList.getExamNames().size(); j++) {

                    LinearLayout linearLayout = new LinearLayout(this);
                    TextView dynamicTextView = new TextView(this);

                    linearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    dynamicTextView.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                    if (j == 0) {
                        layoutParams.setMargins(1, 0, 1, 1);
                        linearLayout.setLayoutParams(layoutParams);
                        String input = subject.getExamSubjectsList().get(i).getExamSubjectName();
                        // Three leading spaces from spaces(3) indent leaf sub-subject names under
                        // their branched heading.
                        dynamicTextView.setText(spaces(3) + input);
                    } else {
                        layoutParams2.setMargins(0, 0, 1, 1);
                        linearLayout.setLayoutParams(layoutParams2);
                        // The mark list is indexed with j-1 because column 0 holds the name;
                        // values equal to "Na" or "Ab", ignoring case, get the faded or primary
                        // colour.
                        String input = subject.getExamSubjectsList().get(i).getExamSubjectMarkList().get(j - 1);
                        dynamicTextView.setText(input);
                        if (input.equalsIgnoreCase("Na")) {
                            dynamicTextView.setTextColor(getResources().getColor(R.color.fadeColor));
                        } else if (input.equalsIgnoreCase("Ab")) {
                            dynamicTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }

                    dynamicTextView.setPadding(20, 0, 10, 3);
                    linearLayout.addView(dynamicTextView);
                    row.addView(linearLayout);
                }
                tableLayout.addView(row);
            }
        }
    }

    /**
     * Returns a string of n spaces; n of zero or less gives an empty string.
     */
    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }


    /**
     * Up-arrow taps go through goBack and return false; any other item is passed to the
     * superclass. The download item is handled by its own button listener set in
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                goBack();
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For a guardian, starts GuardianMainActivity on its home fragment with flags that clear the
     * current task, so a new task is started with that screen as its root. Any other role simply
     * finishes this screen. The role test is an exact, case-sensitive match on "Guardian".
     */
    private void goBack() {
        SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String userRole;
        userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        boolean isGuardian = userRole.equals("Guardian");
        if (isGuardian) {
            Intent intent = new Intent(this, GuardianMainActivity.class);
            intent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Runs the same role-based navigation as the up arrow, then lets the default back handling
     * run.
     */
    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }

    /**
     * Inflates the menu, stores it in the inherited actionBarMenu, and sets up the download item.
     * Its action view is a Button whose click opens the download popup.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);
        // Stored in a field because the request callbacks later change its visibility.
        downloadBtn = menu.findItem(R.id.download_progresscard);
        if (canDownloadProgressCard) {
            downloadBtn.setVisible(true);
        } else {
            downloadBtn.setVisible(false);
        }
        // The item's action view is cast to Button, so the menu resource must give this item a
        // Button action view.
        Button downloadButton = (Button) MenuItemCompat.getActionView(downloadBtn);
        downloadButton.setText("Download PDF");
        downloadButton.setTextColor(getResources().getColor(R.color.colorWhite));
        downloadButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressCardDownloadPopup();
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens a centred popup with a term spinner and an optional exam spinner. Their selections set
     * the shared fields that downloadProgressCard reads when Download is tapped.
     */
    private void showProgressCardDownloadPopup() {
        // On Android 6.0 and later the write permission is requested if it is missing. The popup
        // opens at once without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
            }
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.progress_card_download_popup,
                (ViewGroup) findViewById(R.id.progress_card_download_relative_layout));

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View activityLayout = findViewById(R.id.progress_card_relative_layout);
        // The popup wraps its content and is centred over the activity's root layout.
        popupWindow.showAtLocation(activityLayout, Gravity.CENTER, 0, 0);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        AppCompatSpinner termsSpinner = (AppCompatSpinner) view.findViewById(R.id.term_selection_spinner);
        final AppCompatSpinner Examspinner = (AppCompatSpinner) view.findViewById(R.id.exam_selection_spinner);
        Button buttondownload = view.findViewById(R.id.button_download);
        Button buttonCancel = view.findViewById(R.id.button_cancel);
        TextView selectExam = view.findViewById(R.id.select_exam_textview);
        Examspinner.setVisibility(View.GONE);
        selectExam.setVisibility(View.GONE);
        // Term names are copied in list order, so spinner position p maps to termArrayList.get(p).
        final ArrayList<String> termStringArrayList = new ArrayList<>();
        for (int i = 0; i < termArrayList.size(); i++) {
            termStringArrayList.add(termArrayList.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  termStringArrayList);
        adapter.setDropDownViewResource(R.layout.spinner_text);
        termsSpinner.setAdapter(adapter);
        termsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "All" sets downloadAllResult and leaves selectedTermId as it was, since
                // the URL then ignores it. Any other term stores its id.
                if ("All".equals(termStringArrayList.get(position))) {
                    downloadAllResult = true;
                    selectedEvalGroup = termArrayList.get(position);
                } else {
                    downloadAllResult = false;
                    selectedEvalGroup = termArrayList.get(position);
                    selectedTermId = selectedEvalGroup.getId();
                }
                // The exam spinner shows only for a term that asks for it and is not "All"; it
                // lists that term's activities in order.
                if (selectedEvalGroup.isExamSpinnerShow() && downloadAllResult == false) {
                    Examspinner.setVisibility(View.VISIBLE);
                    selectExam.setVisibility(View.VISIBLE);
                    examArrayList = selectedEvalGroup.getEvaluationActivities();
                    List<String> examStringArrayList = new ArrayList<String>();
                    for (int i = 0; i < examArrayList.size(); i++) {
                        examStringArrayList.add(examArrayList.get(i).getName());
                    }
                    ArrayAdapter<String> examAdapter = new ArrayAdapter<String>(ProgressCardActivity.this, android.R.layout.simple_spinner_item, examStringArrayList);
                    examAdapter.setDropDownViewResource(R.layout.spinner_text);
                    Examspinner.setAdapter(examAdapter);
                } else {
                    Examspinner.setVisibility(View.GONE);
                    selectExam.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Examspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen exam's id and flags the "All" choice. These fields survive
                // later term changes until another exam is selected.
                selectedExamId = examArrayList.get(position).getId();
                if ("All".equals(examArrayList.get(position).getName())) {
                    examAllSelected = true;
                } else {
                    examAllSelected = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        buttondownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears before the background download starts, and the popup closes
                // right away while the task keeps running.
                Toast.makeText(ProgressCardActivity.this, R.string.progressCard_download_msg, Toast.LENGTH_LONG).show();
                downloadProgressCard();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the PDF URL from the popup's selection, then downloads it on a background task with a
     * progress notification and opens the saved file in a PDF viewer.
     */
    private void downloadProgressCard() {

        String downloadUrl = "https://app.school-portal.example/index.php/commonUi/progresscardPdf?studentId=" + student.getId();
        String examId = "";
        // An id of 0 means no exam was chosen, so examId stays an empty string.
        if (selectedExamId != 0) {
            examId = examId + selectedExamId;
        }
        // Three URL shapes. Term "All" sends empty termId and examId; exam "All" sends only the
        // termId; otherwise both ids are sent. For example, term 4 and exam 12 append
        // "&termId=4&examId=12".
        if ((downloadAllResult == true) || (downloadAllResult == true && examAllSelected == true)) {
            downloadUrl += "&termId=&examId=";
        } else if (examAllSelected == true) {
            downloadUrl += "&termId=" + selectedTermId + "&examId=";
        } else {
            downloadUrl += "&termId=" + selectedTermId + "&examId=" + examId;
        }
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0; the channel is created on every
        // download before the first notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            manager.createNotificationChannel(mChannel);
        }
        // The notification is marked ongoing while downloading, and notification id 0 is reused
        // below so each update replaces the same notification.
        mBuilder.setOngoing(true)
                .setContentTitle("Downloading..")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.download_icon)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID);
        final Context context = this;

        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            // The utility object is created with the activity context and supplies the target
            // directory both when writing and when opening the file.
            DownloadUploadUtility obj = new DownloadUploadUtility(context);

            // Opens the connection, copies the response body into "Progress Card.pdf" under the
            // utility's directory in 1 KB chunks, and publishes a percentage after each chunk. Any
            // exception is logged and recorded in errorRetrieving.
            @Override
            protected String doInBackground(String... params) {
                try {

                    // Reset at the start so that a failure from an earlier download does not carry
                    // over into this one.
                    errorRetrieving = false;
                    URL url = new URL(params[0]);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    con.connect();

                    Log.d("Response Code", String.valueOf(con.getResponseCode()));

                    // An 8 KB buffered stream wraps the response body; the loop below reads from
                    // it 1 KB at a time.
                    InputStream inputStream = new BufferedInputStream(con.getInputStream(), 1024 * 8);
                    String directory = obj.getFilePath(null, context);
                    File file = new File(directory);
                    // Content length from the response headers, used as the denominator for the
                    // progress percentage.
                    int fileLength = con.getContentLength();

                    //Create the download directory on local storage.

                    file.mkdirs();
                    // The file name is fixed, so each download overwrites the previous progress
                    // card at the same path.
                    File outPutFile = new File(file, "Progress Card.pdf");

                    FileOutputStream fileOutputStream = new FileOutputStream(outPutFile);
                    byte[] bytesData = new byte[1024];
                    long total = 0;

                    int count;

                    // read returns -1 at end of stream, which ends the loop.
                    while ((count = inputStream.read(bytesData)) != -1) {
                        total += count;
                        // Percent = bytes so far × 100 / content length; for example, 4096 of
                        // 16384 bytes gives 25. The value is sent as a string and parsed in
                        // onProgressUpdate.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        fileOutputStream.write(bytesData, 0, count);
                    }

                    fileOutputStream.flush();
                    fileOutputStream.close();

                    inputStream.close();

                } catch (Exception e) {
                    // Any failure, including creating the directory or opening the file, only sets
                    // the flag; onPostExecute then reports it with a toast.
                    Log.e("ProgressCard:Download", "doInBackground: ", e);
                    errorRetrieving = true;
                }
                return null;
            }

            // Posts the notification at 0% before the background work starts.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mBuilder.setProgress(100, 0, false);
                manager.notify(0, mBuilder.build());
            }

            // Runs on the main thread with the percentage string from doInBackground and refreshes
            // the same notification.
            @Override
            protected void onProgressUpdate(String... values) {
                mBuilder.setProgress(100, Integer.parseInt(values[0]), false);
                manager.notify(0, mBuilder.build());
                super.onProgressUpdate(values);

            }

            // On success, turns the notification into a "Download completed" entry that opens the
            // PDF when tapped, and also starts a PDF viewer at once. On failure it shows one of
            // two toasts.
            @Override
            protected void onPostExecute(String s) {
                if (errorRetrieving == false) {
                    String directory = obj.getFilePath(null, context);
                    directory = directory + "Progress Card.pdf";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is shared through a FileProvider whose authority is the package
                    // name plus ".provider", and read access is granted to the receiving viewer.
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(directory)), "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_VIEW);
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    mBuilder.setProgress(100, 0, false);
                    mBuilder.setContentTitle("Download completed");
                    mBuilder.setContentText(directory);
                    mBuilder.setContentIntent(pIntent);
                    manager.notify(0, mBuilder.build());


                    // A second intent opens the PDF at once, so the user does not need to tap the
                    // notification.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(directory)), "application/pdf");
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent2);
                    super.onPostExecute(s);
                } else if (Build.VERSION.SDK_INT >= 23
                        && ContextCompat.checkSelfPermission(ProgressCardActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // On Android 6.0 and later, a missing read permission is reported
                    // specifically; any other failure gets the generic retrieve-error toast.
                    Toast.makeText(ProgressCardActivity.this, R.string.progressCard_storage_perm_error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ProgressCardActivity.this, R.string.progressCard_retrieve_error, Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute(downloadUrl);
    }

    /**
     * Static height animations for a view: expand grows it from 0 to its measured height, and
     * collapse shrinks it to 0 and then hides it.
     */
    public static class AnimationHelper {

        /**
         * Measures the view, sets its height to 0, makes it visible, and animates the height up to
         * the measured value. At the end the height becomes WRAP_CONTENT so later content changes
         * can resize it.
         */
        public static void expand(final View v) {
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = v.getMeasuredHeight();

            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Height follows the interpolated time; for example, a 300 px target at time
                    // 0.5 gives 150 px. The final frame switches to WRAP_CONTENT instead of a
                    // fixed pixel size.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Duration is the height in dp, so the animation moves about 1 dp per millisecond; 300
            // px at density 2.0 gives 150 ms.
            a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        }

        /**
         * Shrinks the view from its current measured height to 0 and sets it to GONE on the last
         * frame, so it stops taking layout space.
         */
        public static void collapse(final View v) {
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        // Height decreases linearly; for example, 200 px at time 0.25 gives 200 −
                        // 50 = 150 px.
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Same speed rule as expand: 200 px at density 2.0 collapses in 100 ms.
            a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        }
    }
}
