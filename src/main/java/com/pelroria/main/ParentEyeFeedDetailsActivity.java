/*
 * Shows one feed entry passed in through the launching Intent, choosing by the entry's type among
 * three screens: an article pager, a quiz or survey question with selectable options, or a
 * greeting with optional image attachments. Articles and greetings come from a GET request whose
 * callback fills the views and hides the progress dialog. Quiz and survey content is parsed from
 * JSON strings built inside their setup methods. Option taps, arrow taps and the submit button
 * share selection state through fields such as selectedOptionId and selectedQuestionPos. A footer
 * bar, and the back and up actions after a push-notification launch, open a role-specific main
 * screen.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.pelroria.entity.Article;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Greeting;
import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.entity.Quiz;
import com.pelroria.entity.QuizOption;
import com.pelroria.entity.Survey;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.AttachmentsAdapter;
import com.pelroria.util.adapters.DotsAdapter;
import com.pelroria.util.adapters.NoticeImageViewerAdapter;
import com.pelroria.util.adapters.OptionListingAdapter;
import com.pelroria.util.adapters.WebViewFeedAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Activity that keeps every view reference and all per-screen state in fields; setup methods run
 * from onCreate, and the request callbacks and click listeners later read and update those same
 * fields.
 */
public class ParentEyeFeedDetailsActivity extends AppCompatActivity {

    FrameLayout articleLayout;
    View footerMenu;
    LinearLayout articleLeftArrow, articleRightArrow;
    ArrayList<Article> articles;
    Greeting greeting;
    WebView articleWebView;
    String userRole;
    int hbmenu, hbmenuWhite;
    ParentEyeProgressDialog progressDialog;
    private NoticeImageViewerAdapter adapter;
    private ViewPager viewPager, viewPagerWebview;
    /**
     * Reset to 0 whenever article data arrives; the page listener below takes its own position
     * parameter, which shadows this field.
     */
    int position = 0;
    GestureDetector gestureDetector;
    LinearLayout questionLayout;
    TextView titleTextView;
    ImageView previousButtonGreetings, nextButtonGreetings;

    /**
     * Static, so it holds the feed of the most recently created instance; it is set from the
     * Intent extra in onCreate and supplies the type and the id used to build requests.
     */
    static ParentEyeFeed parentEyeFeed;
    LinearLayout titleLayout;
    LinearLayout greetingLayout;
    LinearLayout dotsLayout;
    DotsAdapter dotsAdapter;
    /**
     * Static so that CustomeGestureDetector can reach it. It points at the layout of the most
     * recently created instance, and is cleared when that instance is destroyed.
     */
    public static RelativeLayout articleArrowsLayout;
    RelativeLayout surveyArrowsLayout;
    LinearLayout surveyLeftArrow, surveyRightArrow;
    TextView errorText;
    /**
     * selectedQuestionPos indexes surveys for the question on screen; selectedOPtionPos is the
     * adapter position of the last tapped option, which onSubmitAnswer uses to mark that option.
     */
    int selectedQuestionPos, selectedOPtionPos;
    LinearLayout quizLayout;
    Button submit;
    EditText answerEditText;
    Quiz quiz;
    /**
     * Survey questions in display order, filled by setSurveyDetails and indexed by
     * selectedQuestionPos.
     */
    ArrayList<Survey> surveys;

    LinearLayout winnerTextLayout;
    TextView winnerTextTextView;
    ParentEyeImageView quizAttachment;

    RecyclerView optionRecyclerView;
    OptionListingAdapter optionListingAdapter;
    /**
     * Selection sentinel read by the submit button: 0 means nothing chosen (it is also reset to 0
     * after a survey submit), -1 is set when a survey arrow is tapped, and any other value is the
     * id of the tapped option.
     */
    int selectedOptionId = 0;
    /**
     * Set on each option tap from whether the quiz or the current survey question is already
     * marked; when true, the tap leaves the selection unchanged.
     */
    boolean isMarked = false;
    /**
     * Read from the Intent; when it equals "PushNotification", back and up open the home screen
     * instead of finishing.
     */
    String intentFrom;


    TextView questionTextView, greetingTextView;
    float articleInitialScale;
    RecyclerView dotsRecyclerView, attachmentRecyclerView;


    RelativeLayout attachmentLayout;
    private FirebaseAnalytics firebaseAnalytics;
    private FrameLayout diaryMenu;
    private FrameLayout homeMenu;
    private FrameLayout homeworkMenu;
    private FrameLayout messageMenu;
    private FrameLayout notificationMenu;
    Intent myIntent;
    /**
     * Static reference to the menu inflated in onCreateOptionsMenu; onDestroy clears it together
     * with articleArrowsLayout.
     */
    public static Menu actionBarMenu;

    ArrayList<Attachment> attachments;

    Attachment currentAttachment;

    NestedScrollView questionAnswerScrollView;



    /**
     * Binds every view, wires the footer, reads the feed from the Intent, then shows the one
     * layout that matches the feed type and starts filling it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parenteye_feed_details);

        articleLayout = (FrameLayout) findViewById(R.id.article_frameLayout);
        footerMenu = findViewById(R.id.include);
        articleLeftArrow = (LinearLayout) findViewById(R.id.article_left);
        articleRightArrow = (LinearLayout) findViewById(R.id.article_right);
        quizLayout = (LinearLayout) findViewById(R.id.quiz_LinearLayout);
        winnerTextLayout = (LinearLayout) findViewById(R.id.winner_linear_layout);
        winnerTextTextView = (TextView) findViewById(R.id.winner_textView);
        titleLayout = (LinearLayout) findViewById(R.id.quiz_title_linearLayout);
        surveyLeftArrow = (LinearLayout) findViewById(R.id.survey_left);
        surveyRightArrow = (LinearLayout) findViewById(R.id.survey_right);
        titleTextView = (TextView) findViewById(R.id.title_textView);
        errorText = (TextView) findViewById(R.id.feed_details_error_text);
        questionTextView = (TextView) findViewById(R.id.question);
        greetingTextView = (TextView) findViewById(R.id.greeting_text);
        questionLayout = (LinearLayout) findViewById(R.id.question_layout);
        optionRecyclerView = (RecyclerView) findViewById(R.id.option_recyclerView);
        answerEditText = (EditText) findViewById(R.id.answer_editText);
        surveyArrowsLayout = (RelativeLayout) findViewById(R.id.survey_arrows);
        articleArrowsLayout = (RelativeLayout) findViewById(R.id.arrow_relativeLayout);
        greetingLayout = (LinearLayout) findViewById(R.id.greeting_linearLayout);
        dotsLayout = (LinearLayout) findViewById(R.id.question_dots_layout);
        dotsRecyclerView = (RecyclerView) findViewById(R.id.question_dots);
        attachmentRecyclerView = (RecyclerView) findViewById(R.id.attachment_list);
        submit = (Button) findViewById(R.id.button_submit_answer);
        viewPager = (ViewPager) findViewById(R.id.pager_greeting);
        viewPagerWebview = (ViewPager) findViewById(R.id.pager_article);
        previousButtonGreetings = (ImageView) findViewById(R.id.greeting_img_viewer_previous);
        nextButtonGreetings = (ImageView) findViewById(R.id.greeting_img_viewer_next);
        attachmentLayout = (RelativeLayout) findViewById(R.id.attachment_list_layout);
        questionAnswerScrollView = (NestedScrollView) findViewById(R.id.question_answer_scroll_view);
        quizAttachment = (ParentEyeImageView) findViewById(R.id.quiz_attachment);

        // Footer listeners are wired before the feed is read; they depend only on the user role
        // stored in preferences.
        setClickListners();

        // The feed must be present as a serializable extra under "parenteyefeed"; its type becomes
        // the action bar title and chooses the branch below.
        parentEyeFeed = (ParentEyeFeed) getIntent().getSerializableExtra("parenteyefeed");
        intentFrom = getIntent().getStringExtra("intentFrom");
        Log.i("value of intentFrom", "intentFrom: " + intentFrom);
        getSupportActionBar().setTitle("" + parentEyeFeed.getType());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created once here; setArticleDetails and setGreetingDetails show it before their
        // requests and hide it in both callbacks.
        progressDialog = new ParentEyeProgressDialog();
        progressDialog.CreateDialog(ParentEyeFeedDetailsActivity.this);


        // A type other than article, quiz, survey or greetings matches no branch, so every layout
        // keeps the visibility it has in the XML.
        if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_ARTICLE)) {
            greetingLayout.setVisibility(View.GONE);
            quizLayout.setVisibility(View.GONE);
            articleLayout.setVisibility(View.VISIBLE);
            articleArrowsLayout.setVisibility(View.VISIBLE);
            setArticleDetails();
            // Passes a disallow-intercept request up through the article pager's parents, so they
            // do not take over its touch events.
            viewPagerWebview.requestDisallowInterceptTouchEvent(true);
        } else if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_QUIZ)
                || parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_SURVEY)) {
            articleLayout.setVisibility(View.GONE);
            greetingLayout.setVisibility(View.GONE);
            quizLayout.setVisibility(View.VISIBLE);
            optionRecyclerView.setVisibility(View.VISIBLE);

            if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_QUIZ))
                setQuizDetails();
            else
                setSurveyDetails();


            // Copied into a final local so the anonymous click listener can read it.
            final String feedType = parentEyeFeed.getType();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trace: nothing tapped yet gives 0 and a prompt; tapping a survey arrow gives
                    // -1 and the "already submitted" toast; tapping an option with id 5 submits.
                    if (selectedOptionId == 0) {
                        Toast.makeText(ParentEyeFeedDetailsActivity.this, "Please submit an answer", Toast.LENGTH_SHORT).show();
                    } else if (selectedOptionId == -1) {
                        Toast.makeText(ParentEyeFeedDetailsActivity.this, "Answer already submitted", Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes the question index at click time. onSubmitAnswer marks that index
                        // even though it moves to the next question before doing so.
                        onSubmitAnswer(feedType, selectedQuestionPos);
                    }
                }
            });
        } else if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_GREETINGS)) {
            articleLayout.setVisibility(View.GONE);
            quizLayout.setVisibility(View.GONE);
            greetingLayout.setVisibility(View.VISIBLE);
            setGreetingDetails();
        }

    }


    /**
     * Shows the progress dialog and sends a GET for this feed's articles; everything on the
     * article screen is set inside the callback.
     */
    private void setArticleDetails() {

        progressDialog.DialogShow();

        ParentEyeDataInterface mResonseListener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonParserUtil = new JSONUtil();
                // Parsed articles replace any earlier list, and the tracked index goes back to the
                // first article to match the pager's starting page.
                articles = jsonParserUtil.getArticlesFromRespnse(response);
                position = 0;
                // Arrow rule: a single article hides both arrows; with more than one, only the
                // right arrow shows, because the pager starts at item 0.
                if (articles.size() > 0) {
                    if (articles.size() == 1){
                        articleLeftArrow.setVisibility(View.GONE);
                        articleRightArrow.setVisibility(View.GONE);
                    } else {
                        if (articles.size() > 1)
                        {
                            articleLeftArrow.setVisibility(View.GONE);
                            articleRightArrow.setVisibility(View.VISIBLE);
                        } else if (articles.size() == 1){
                            articleLeftArrow.setVisibility(View.GONE);
                            articleRightArrow.setVisibility(View.GONE);
                        }

                        // Trace with 3 articles: at item 0, 0+1 < 2 holds, so it moves to item 1
                        // and shows both arrows; at item 1, 2 < 2 fails, so it jumps to the last
                        // item, 2, and hides the right arrow.
                        articleRightArrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (viewPagerWebview != null) {
                                    if (viewPagerWebview.getCurrentItem() + 1 < articles.size() -1) {
                                        viewPagerWebview.setCurrentItem(viewPagerWebview.getCurrentItem() + 1);
                                        articleRightArrow.setVisibility(View.VISIBLE);
                                        articleLeftArrow.setVisibility(View.VISIBLE);
                                    } else {
                                        viewPagerWebview.setCurrentItem(articles.size() - 1);
                                        articleRightArrow.setVisibility(View.GONE);
                                        articleLeftArrow.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });

                        // Trace with 3 articles: at item 2, 1 > 0 holds, so it moves to item 1
                        // with both arrows shown; at item 1, 0 > 0 fails, so it goes to item 0 and
                        // hides the left arrow.
                        articleLeftArrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (viewPagerWebview != null) {
                                    if (viewPagerWebview.getCurrentItem() - 1 > 0) {
                                        viewPagerWebview.setCurrentItem(viewPagerWebview.getCurrentItem() - 1);
                                        articleLeftArrow.setVisibility(View.VISIBLE);
                                        articleRightArrow.setVisibility(View.VISIBLE);
                                    } else {
                                        viewPagerWebview.setCurrentItem(0);
                                        articleLeftArrow.setVisibility(View.GONE);
                                        articleRightArrow.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }

                    // The arrow layout goes to the adapter together with the article list; the
                    // pager is then set to its first page.
                    WebViewFeedAdapter adapter = new WebViewFeedAdapter(ParentEyeFeedDetailsActivity.this, articles, articleArrowsLayout);
                    viewPagerWebview.setAdapter(adapter);
                    viewPagerWebview.setCurrentItem(0);

                    // Keeps the arrows in step with swipes, which do not go through the arrow
                    // click listeners. onPageScrolled fires repeatedly while dragging, with
                    // position as the page at the left edge. The size checks cover a single
                    // article, where index 0 is also the last index.
                    viewPagerWebview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            if (position == 0) {
                                if (articles.size() <= 1){
                                    articleRightArrow.setVisibility(View.GONE);
                                    articleLeftArrow.setVisibility(View.GONE);
                                } else {
                                    articleLeftArrow.setVisibility(View.GONE);
                                    articleRightArrow.setVisibility(View.VISIBLE);
                                }
                            } else if (position == articles.size() - 1) {
                                if (articles.size() <= 1){
                                    articleRightArrow.setVisibility(View.GONE);
                                    articleLeftArrow.setVisibility(View.GONE);
                                } else {
                                    articleRightArrow.setVisibility(View.GONE);
                                    articleLeftArrow.setVisibility(View.VISIBLE);
                                }

                            } else {
                                articleRightArrow.setVisibility(View.VISIBLE);
                                articleLeftArrow.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                } else {
                    // An empty list hides the article frame and shows the error text in its place.
                    articleLayout.setVisibility(View.GONE);
                    errorText.setText("No details to display");
                    errorText.setVisibility(View.VISIBLE);
                }

                // The dialog is hidden on success and on error. An error response shows the error
                // text.
                progressDialog.DialogHide();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden first, and then the same empty-state error text as for an
                // empty list is shown.
                progressDialog.DialogHide();
                articleLayout.setVisibility(View.GONE);
                errorText.setText("No details to display");
                errorText.setVisibility(View.VISIBLE);
            }
        };

        int schoolId = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE)
                .getInt(ParentEyeConstant.SCHOOL_ID, 0);

        // The request path ends with the feed id, so each feed entry fetches its own articles.
        String serviceName = "https://app.schoolfeed.example/index.php/parentEyeApi/parenteyeFeedArticle/feedId/" + parentEyeFeed.getId();

        ParentEyeDataProvider dataPrivider = new ParentEyeDataProvider(mResonseListener);
        dataPrivider.doGetRequest(getApplicationContext(), serviceName);

    }

    /**
     * Parses the survey questions from the JSON literal below and shows the first question with
     * its options; arrows and position dots are added only when there is more than one question.
     */
    private void setSurveyDetails() {
        JSONUtil jsonParserUtil = new JSONUtil();
        String sampleStr = "{\"ParenteyeFeedSurvey\":[{\"Id\":1,\"Question\":\"How many times do you visit parentEye daily?\"," +
                "\"Option\":[{\"optionId\":1,\"optionName\":\"Hardly Visit\"},{\"optionId\":2,\"optionName\":\"Every time a notification come\"}," +
                "{\"optionId\":3,\"optionName\":\"1 time\"},{\"optionId\":4,\"optionName\":\"Never visits\"}]},{\"Id\":2,\"Question\":\"second question?\"," +
                "\"Option\":[{\"optionId\":5,\"optionName\":\"option1\"},{\"optionId\":6,\"optionName\":\"option2\"},{\"optionId\":7,\"optionName\":\"option3\"}," +
                "{\"optionId\":8,\"optionName\":\"option4\"}]},{\"Id\":3,\"Question\":\"Third question?\"," +
                "\"Option\":[{\"optionId\":9,\"optionName\":\"option2.1\"},{\"optionId\":10,\"optionName\":\"option2.2\"},{\"optionId\":11,\"optionName\":\"option2.3\"}," +
                "{\"optionId\":12,\"optionName\":\"option2.4\"}]}]}";

        // The parse result is read at once with size(), so getSurveyFromResponse must return a
        // list, even an empty one.
        surveys = jsonParserUtil.getSurveyFromResponse(sampleStr);

        if (surveys.size() > 0) {
            titleTextView.setText(ParentEyeConstant.FEED_TYPE_SURVEY);
            questionTextView.setText(surveys.get(0).getSurvey_question());

            optionListingAdapter = new OptionListingAdapter(
                    getApplicationContext(),
                    surveys.get(0).getSurveyOptions()
            );
            setupOptionRecyclerView(ParentEyeConstant.FEED_TYPE_SURVEY);

            selectedQuestionPos = 0;
            // With one question there is nothing to page through, so the arrows and dots are
            // hidden and no dots adapter is created.
            if (surveys.size() == 1) {
                surveyArrowsLayout.setVisibility(View.GONE);
                dotsLayout.setVisibility(View.GONE);
            }
            else {
                surveyArrowsLayout.setVisibility(View.VISIBLE);
                surveyLeftArrow.setVisibility(View.GONE);
                surveyRightArrow.setVisibility(View.VISIBLE);
                dotsLayout.setVisibility(View.VISIBLE);
                // The dots adapter receives the full list and the starting index;
                // loadMoreSurveyQuestions and onSubmitAnswer update it later.
                dotsAdapter = new DotsAdapter(ParentEyeFeedDetailsActivity.this,
                        surveys, selectedQuestionPos);
                dotsRecyclerView.setLayoutManager(new LinearLayoutManager(ParentEyeFeedDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                dotsRecyclerView.setAdapter(dotsAdapter);

                surveyLeftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each arrow sets selectedOptionId to -1 and passes it to the option
                        // adapter before switching questions, which clears the highlighted option.
                        // The submit button then shows "Answer already submitted" until a new
                        // option is tapped.
                        selectedOptionId = -1;
                        optionListingAdapter.setSelectedOptionId(selectedOptionId);
                        optionListingAdapter.notifyDataSetChanged();
                        loadMoreSurveyQuestions(false);
                    }
                });

                surveyRightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedOptionId = -1;
                        optionListingAdapter.setSelectedOptionId(selectedOptionId);
                        optionListingAdapter.notifyDataSetChanged();
                        loadMoreSurveyQuestions(true);
                    }
                });
            }


        } else {
            quizLayout.setVisibility(View.GONE);
            errorText.setText("No details to display");
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses one quiz from the JSON literal; its question, its optional image and its options fill
     * the layout shared with surveys.
     */
    private void setQuizDetails() {
        JSONUtil jsonParserUtil = new JSONUtil();
        String res = "{" +
                "\"ParenteyeFeedQuiz\":{" +
                "\"Id\":1," +
                "\"Question\":\"Which is the fastest bird?\"," +
                "\"Option\":[{\"optionId\":1,\"optionName\":\"Pigeon\"},{\"optionId\":2,\"optionName\":\"Peregrine falcon\"}," +
                "{\"optionId\":3,\"optionName\":\"Swift\"},{\"optionId\":4,\"optionName\":\"Hummingbird\"}]," +
                "\"attachment_url\":\"https://defenders.org/sites/default/files/styles/homepage-feature-2015/public/peregrine-falcon_dawnkey-istock.png?itok=Wb6Dbefg\"" +
                "}" +
                "}\n";

        quiz = jsonParserUtil.getQuizDetailsfromResponse(res);


        // A null parse result hides the quiz layout and shows the error text.
        if (quiz != null) {
            titleTextView.setText(ParentEyeConstant.FEED_TYPE_QUIZ);
            questionTextView.setText(quiz.getQuestion());

            // getAttachment_url must be non-null here. An empty URL hides the image view; any
            // other URL is loaded as a square image.
            if (!quiz.getAttachment_url().equals("")) {
                quizAttachment.setVisibility(View.VISIBLE);
                Uri imageUri = Uri.parse(quiz.getAttachment_url());
                quizAttachment.setImage(quiz.getAttachment_url(), ParentEyeConstant.SHAPES.SQUARE);
            } else {
                quizAttachment.setVisibility(View.GONE);
            }

            // Quizzes set up no arrows or dots, so only the option list and the submit button are
            // active.
            optionListingAdapter = new OptionListingAdapter(
                    getApplicationContext(),
                    quiz.getQuizOptions()
            );
            setupOptionRecyclerView(ParentEyeConstant.FEED_TYPE_QUIZ);

        } else {
            quizLayout.setVisibility(View.GONE);
            errorText.setText("No details to display");
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like setArticleDetails: it shows the dialog and fetches by feed id. The callback then
     * chooses one of three layouts: attachments with text, text only, or the title in large type.
     */
    private void setGreetingDetails() {

        progressDialog.DialogShow();

        ParentEyeDataInterface mResonseListener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jsonParserUtil = new JSONUtil();
                greeting = jsonParserUtil.getGreetingsFromResponse(response);
                if (greeting != null) {

                    // With attachments, the same list feeds both a grid of thumbnails and the
                    // full-size image pager.
                    if (greeting.isHasAttachment()) {
                        attachments = greeting.getAttachments();

                        attachmentLayout.setVisibility(View.VISIBLE);
                        AttachmentsAdapter attachmentAdapter = new AttachmentsAdapter(ParentEyeFeedDetailsActivity.this, attachments, "GreetingsFeed", false);
                        // The column count comes from a string resource parsed with
                        // Integer.parseInt, so that resource must hold an integer or this throws
                        // NumberFormatException.
                        GridLayoutManager layoutManager = new GridLayoutManager(ParentEyeFeedDetailsActivity.this, Integer.parseInt(getResources().getString(R.string.no_of_attachment_single_row)));
                        attachmentRecyclerView.setLayoutManager(layoutManager);
                        attachmentRecyclerView.setAdapter(attachmentAdapter);

                        NoticeImageViewerAdapter greetingsImageAdapter = new NoticeImageViewerAdapter(ParentEyeFeedDetailsActivity.this, attachments);
                        viewPager.setAdapter(greetingsImageAdapter);
                        viewPager.setCurrentItem(0);

                        greetingTextView.setText(greeting.getContent());

                        // Next advances while the current index plus one is at most the attachment
                        // count; previous, below, stops at index 0.
                        nextButtonGreetings.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (viewPager != null) {
                                    if (viewPager.getCurrentItem() + 1 <= attachments.size()) {
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                    }
                                }
                            }
                        });

                        previousButtonGreetings.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (viewPager != null) {
                                    if (viewPager.getCurrentItem() > 0) {
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                                    }
                                }
                            }
                        });
                    } else {
                        // With no attachments, non-empty content is shown. Otherwise the title is
                        // shown at size 30, which setTextSize(float) reads as sp.
                        if (greeting.getContent() != null && !greeting.getContent().equals("")) {
                            attachmentLayout.setVisibility(View.GONE);
                            greetingTextView.setText(greeting.getContent());
                        } else {
                            attachmentLayout.setVisibility(View.GONE);
                            greetingTextView.setText(greeting.getTitle());
                            greetingTextView.setTextSize(30);
                        }
                    }
                } else {
                    // A null greeting hides the greeting layout and shows the error text, the same
                    // as a failed request.
                    greetingLayout.setVisibility(View.GONE);
                    errorText.setText("No details to display");
                    errorText.setVisibility(View.VISIBLE);
                }

                progressDialog.DialogHide();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.DialogHide();
                greetingLayout.setVisibility(View.GONE);
                errorText.setText("No details to display");
                errorText.setVisibility(View.VISIBLE);
            }
        };
        // The path ends with the feed id, as in the article request.
        String serviceName = "https://app.schoolfeed.example/index.php/parentEyeApi/parenteyeFeedGreeting/feedId/" + parentEyeFeed.getId();

        ParentEyeDataProvider dataPrivider = new ParentEyeDataProvider(mResonseListener);
        dataPrivider.doGetRequest(getApplicationContext(), serviceName);

    }

    //Method to handle clicking of arrows in Article Feed Type
    private void loadMoreArticle(Boolean isNext) {

        articleArrowsLayout.setVisibility(View.VISIBLE);

        if (isNext) {

            if (position < articles.size() - 1)
                position++;


            if (position > 0)
                articleLeftArrow.setVisibility(View.VISIBLE);

            if (position >= articles.size() - 1)
                articleRightArrow.setVisibility(View.GONE);


        } else {

            if (position > 0)
                position--;

            if (position >= articles.size()) {
                articleRightArrow.setVisibility(View.GONE);
            } else {
                articleRightArrow.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                articleLeftArrow.setVisibility(View.GONE);
            }

        }
    }

    //Method to handle clicking of left/right arrow in Survey Feed Data
    private void loadMoreSurveyQuestions(boolean b) {
        // b true means next. Trace with 3 questions: next at index 1 moves to 2 and hides the
        // right arrow, since 2 >= 2; next at index 2 stays at 2. Previous at 1 moves to 0 and
        // hides the left arrow; previous at 0 stays at 0.
        if (b) {

            if (selectedQuestionPos < surveys.size() - 1)
                selectedQuestionPos++;

            dotsAdapter.setSelectedPosition(selectedQuestionPos);
            dotsAdapter.notifyDataSetChanged();

            // Moving forward always leaves at least one question behind, so the left arrow is
            // shown; moving back shows the right arrow for the same reason.
            surveyLeftArrow.setVisibility(View.VISIBLE);

            if (selectedQuestionPos >= surveys.size() - 1)
                surveyRightArrow.setVisibility(View.GONE);
        } else {
            if (selectedQuestionPos > 0)
                selectedQuestionPos--;
            dotsAdapter.setSelectedPosition(selectedQuestionPos);
            dotsAdapter.notifyDataSetChanged();

            surveyRightArrow.setVisibility(View.VISIBLE);

            if (selectedQuestionPos <= 0)
                surveyLeftArrow.setVisibility(View.GONE);
        }
        // Once the index is settled, the question text and the option list are both read from that
        // same survey entry, and the option adapter is redrawn.
        questionTextView.setText(surveys.get(selectedQuestionPos).getSurvey_question());
        optionListingAdapter.setOptions(surveys.get(selectedQuestionPos).getSurveyOptions());
        optionListingAdapter.notifyDataSetChanged();
        // Asks the question's parent to treat the question as its focused child, so an enclosing
        // scroll view can bring it back into view after the options change.
        questionTextView.getParent().requestChildFocus(questionTextView, questionTextView);

    }

    /**
     * Must run after optionListingAdapter is assigned, because it attaches that adapter; feedType
     * decides whether taps read the quiz options or the current survey question's options.
     */
    private void setupOptionRecyclerView(final String feedType) {
        optionRecyclerView.setLayoutManager(new LinearLayoutManager(ParentEyeFeedDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
        optionRecyclerView.setAdapter(optionListingAdapter);

        // Because onSingleTapUp returns true, onTouchEvent reports true only for the up event that
        // ends a tap, so drags and scrolls never select an option.
        final GestureDetector mGestureDetector = new GestureDetector(ParentEyeFeedDetailsActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });

        optionRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only touches that land on an option row are handled; touches on empty space
                // between rows give a null child.
                View child = optionRecyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && mGestureDetector.onTouchEvent(e)) {

                    // A quiz tap checks quiz.isMarked(), and a survey tap checks the current
                    // question. When unmarked, the tapped option's id is looked up by the row's
                    // adapter position in the matching option list.
                    if (feedType.equals(ParentEyeConstant.FEED_TYPE_QUIZ)) {
                        if (quiz.isMarked()) {
                            isMarked = true;
                        } else {
                            selectedOptionId = quiz.getQuizOptions().get(optionRecyclerView.getChildPosition(child)).getId();
                            isMarked = false;
                        }
                    } else {
                        if (surveys.get(selectedQuestionPos).isMarked()) {
                            isMarked = true;
                        } else {
                            selectedOptionId = surveys.get(selectedQuestionPos).getSurveyOptions().get(optionRecyclerView.getChildPosition(child)).getId();
                            isMarked = false;
                        }
                    }

                    // When unmarked, the row position is stored for onSubmitAnswer and the option
                    // is highlighted; when marked, a centered toast shows and the selection stays
                    // as it was.
                    if (!isMarked) {
                        selectedOPtionPos = optionRecyclerView.getChildPosition(child);
                        optionListingAdapter.setSelectedOptionId(selectedOptionId);
                        optionListingAdapter.notifyDataSetChanged();
                    } else {
                        Toast success = Toast.makeText(ParentEyeFeedDetailsActivity.this, "answer submitted already!", Toast.LENGTH_SHORT);
                        success.setGravity(Gravity.CENTER, 0, 0);
                        success.show();
                    }
                }
                // Returning false lets the RecyclerView and its rows handle every event, scrolling
                // included; this listener only watches taps.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Only surveys are recorded, and only in memory: the tapped option and its question are
     * marked, which blocks later option taps on that question.
     */
    public void onSubmitAnswer(String feedType, int questionPos) {

        if (feedType.equals(ParentEyeConstant.FEED_TYPE_SURVEY)) {
            // Marks the option at the row position from the last tap, within the question that was
            // on screen when submit was pressed.
            surveys.get(questionPos).getSurveyOptions().get(selectedOPtionPos).setMarked(true);
            // Reset to 0 so the submit button asks for a new answer on the next question.
            selectedOptionId = 0;
            // Advancing before marking is fine because questionPos still holds the answered index.
            // With 3 questions, submitting at 0 marks question 0 and shows question 1.
            loadMoreSurveyQuestions(true);
            surveys.get(questionPos).setMarked(true);
            // The dots adapter is given the list again after the question is marked, and then
            // redrawn.
            dotsAdapter.setSurveys(surveys);
            dotsAdapter.notifyDataSetChanged();
        } else if (feedType.equals(ParentEyeConstant.FEED_TYPE_QUIZ)) {
            // quiz answers are not submitted
        }
    }


    private void setClickListners() {
        // The role is read once. Each footer item opens the role's main activity with a
        // "fragmentName" extra naming its section. "Guardian" and "CorporateManager" each have
        // their own activity; any other value, including the empty default, opens
        // EmployeeMainActivity.
        final SharedPreferences sharedPreference = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        final String userRole = sharedPreference.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        // myIntent is a shared field, so each footer click builds a fresh Intent into it before
        // starting the activity.
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the role's main screen on the diary fragment
                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                // CLEAR_TOP removes the activities above an existing instance of the target in its
                // task, and overridePendingTransition(0, 0) turns off the transition animation.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });

        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the role's main screen on the home fragment
                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });

        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the role's main screen on the notification fragment
                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });



        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the role's main screen on the homework fragment
                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });



        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the role's main screen on the message fragment
                if (userRole.equals("Guardian")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    myIntent = new Intent(ParentEyeFeedDetailsActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });



    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Stored statically before inflation, so the static reference and this callback's menu are
        // the same object.
        ParentEyeFeedDetailsActivity.actionBarMenu = menu;
        final SharedPreferences sharedPreference = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        final String userRole = sharedPreference.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        getMenuInflater().inflate(R.menu.menu, ParentEyeFeedDetailsActivity.actionBarMenu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(ParentEyeFeedDetailsActivity.actionBarMenu.findItem(R.id.switch_student_spinner_menu));

        // Returning true shows the menu. With no stored role, the menu is not shown and the footer
        // bar is hidden as well.
        if (!userRole.equalsIgnoreCase("")) {
            return true;
        }
        else{
            footerMenu.setVisibility(View.GONE);
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up from the action bar: after a push-notification launch, a simulated click on the home
        // footer item opens the main screen on its home section; otherwise the activity finishes.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (intentFrom.equals("PushNotification")) {
                    homeMenu.performClick();
                } else {
                    finish();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the up action, so both exits from a push-notification launch
        // lead to the home section.
        if (intentFrom.equals("PushNotification")) {
            homeMenu.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only while they still point at this instance's arrow layout, so
        // a newer instance created before this one is destroyed keeps its references.
        if (articleArrowsLayout == findViewById(R.id.arrow_relativeLayout)) {
            articleArrowsLayout = null;
            actionBarMenu = null;
        }
        super.onDestroy();
    }

    /**
     * Gesture listener that toggles the article arrows on a confirmed single tap. Being static, it
     * has no outer instance and reaches the arrows only through the static field.
     */
    public static class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The field is null once the owning instance is destroyed, and also before any
            // instance has bound it; the tap then passes through unchanged.
            if (articleArrowsLayout == null) {
                return super.onSingleTapConfirmed(e);
            }
            // Each confirmed single tap flips the arrows between visible and gone. A double tap
            // never reaches onSingleTapConfirmed, so it does not toggle them.
            if (articleArrowsLayout.getVisibility() == View.VISIBLE) {
                articleArrowsLayout.setVisibility(View.GONE);
            } else {
                articleArrowsLayout.setVisibility(View.VISIBLE);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                if ((e1.getPointerCount() <= 1) && (e2.getPointerCount() > 1)) {
                    return false;
                }
            }
            return false;
        }
    }
}
