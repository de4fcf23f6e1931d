package com.pelroria.main;

import static com.pelroria.main.NoticeJobsTest.idle;
import static com.pelroria.main.NoticeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelroria.entity.Magazine;
import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.host.StandIn;
import com.pelroria.util.adapters.FeedListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The school magazine (MagazineListingActivity, MagazineDetailsActivity), the feed
 * (ParentEyeFeedActivity, ParentEyeFeedDetailsActivity), reached from the guardian's home, against the
 * stand-in's magazine and feed (stubs/server/routes/feed.py); the quote of the day is in ReminderJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineFeedJobsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Taps an item of a list that takes taps through a touch listener (a tap: down, then up). */
    private static void tap(RecyclerView list, int position) {
        idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String[] titles(ListView entries) {
        String[] titles = new String[entries.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((Magazine) entries.getAdapter().getItem(i)).getTitle();
        }
        return titles;
    }

    private MagazineListingActivity openMagazine() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        StandIn.tapShortcut(home, "Magazine");
        MagazineListingActivity magazine = StandIn.next(home);
        ListView entries = magazine.findViewById(R.id.magazine_list_view);
        StandIn.waitFor("the magazine entries", () -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0);
        return magazine;
    }

    private MagazineDetailsActivity openEntry(MagazineListingActivity magazine, int position) {
        ListView entries = magazine.findViewById(R.id.magazine_list_view);
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        MagazineDetailsActivity details = StandIn.next(magazine);
        StandIn.waitFor("the entry", () -> details.magazine != null);
        return details;
    }

    @Test
    public void guardianBrowsesTheMagazineByTypeAndReadsAnEntryWithItsPictures() {
        MagazineListingActivity magazine = openMagazine();
        RecyclerView types = magazine.findViewById(R.id.recycler_view_list);
        ListView entries = magazine.findViewById(R.id.magazine_list_view);

        // The first type is chosen: the articles of the children's schools, newest first.
        assertEquals(3, types.getAdapter().getItemCount());
        assertEquals("[A day at the library, The school garden, Our trip to the lake]", java.util.Arrays.toString(titles(entries)));

        MagazineDetailsActivity details = openEntry(magazine, 2);
        View screen = details.getWindow().getDecorView();
        assertEquals("Our trip to the lake", text(screen, R.id.magazine_topic));
        assertEquals("Anu Nair", text(screen, R.id.magazine_student_name_class));
        assertEquals("Last week our class went to the lake. We saw ducks, fishermen and a small island.",
                text(screen, R.id.magazine_details_text));

        // The text first, then its two pictures.
        View next = details.findViewById(R.id.magazine_details_next_content);
        next.performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.magazine_details_image_layout).getVisibility());
        assertEquals(0, details.imgPos);
        next.performClick();
        assertEquals(1, details.imgPos);
        assertEquals(View.INVISIBLE, next.getVisibility());

        // The arrows bring the entry before it in the list; past the first there is nothing more.
        details.findViewById(R.id.magazine_details_left_arrow).performClick();
        StandIn.waitFor("the entry before", () -> details.magazine.getId() == 8102);
        assertEquals("The school garden", text(screen, R.id.magazine_topic));
        details.findViewById(R.id.magazine_details_left_arrow).performClick();
        StandIn.waitFor("the first entry", () -> details.magazine.getId() == 8103);
        details.findViewById(R.id.magazine_details_left_arrow).performClick();
        StandIn.waitFor("the end of the list", () -> "Nothing to show".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A day at the library", text(screen, R.id.magazine_topic));

        // Another type lists its own entries.
        tap(types, 1);
        StandIn.waitFor("the art entries", () -> titles(entries)[0].equals("My family"));
        assertEquals("[My family, Sunset in colours]", java.util.Arrays.toString(titles(entries)));
    }

    @Test
    public void anEntryReachedByTheArrowsShowsItsTextThenEachOfItsPictures() {
        MagazineListingActivity magazine = openMagazine();
        MagazineDetailsActivity details = openEntry(magazine, 2);
        View next = details.findViewById(R.id.magazine_details_next_content);
        View previous = details.findViewById(R.id.magazine_details_previous_content);
        // The last picture of the lake trip, then the garden (pictures only), and back.
        next.performClick();
        next.performClick();
        details.findViewById(R.id.magazine_details_left_arrow).performClick();
        StandIn.waitFor("the garden", () -> details.magazine.getId() == 8102);
        details.findViewById(R.id.magazine_details_right_arrow).performClick();
        StandIn.waitFor("the lake trip again", () -> details.magazine.getId() == 8101);

        // It starts from its text, with nothing before it and its pictures after it.
        assertEquals(View.VISIBLE, details.findViewById(R.id.magazine_details_text_layout).getVisibility());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(0, details.imgPos);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(1, details.imgPos);
    }

    @Test
    public void pastTheLastEntryTheEntryShownStaysAndItsPicturesCanBeBrowsedBack() {
        MagazineListingActivity magazine = openMagazine();
        MagazineDetailsActivity details = openEntry(magazine, 2);
        View screen = details.getWindow().getDecorView();
        details.findViewById(R.id.magazine_details_next_content).performClick();
        details.findViewById(R.id.magazine_details_right_arrow).performClick();
        StandIn.waitFor("the end of the list", () -> "Nothing to show".equals(ShadowToast.getTextOfLatestToast()));

        // Back from its first picture to its text.
        details.findViewById(R.id.magazine_details_previous_content).performClick();
        assertEquals("Our trip to the lake", text(screen, R.id.magazine_topic));
        assertEquals(View.VISIBLE, details.findViewById(R.id.magazine_details_text_layout).getVisibility());
        assertEquals("Last week our class went to the lake. We saw ducks, fishermen and a small island.",
                text(screen, R.id.magazine_details_text));
    }

    private ParentEyeFeedActivity openFeed() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        StandIn.tapShortcut(home, "Feed");
        ParentEyeFeedActivity feed = StandIn.next(home);
        RecyclerView items = feed.findViewById(R.id.feed_recyclerview);
        StandIn.waitFor("the feed", () -> items.getAdapter() != null);
        return feed;
    }

    /** Taps the feed item at the position and returns the details the app opens. */
    private ParentEyeFeedDetailsActivity openItem(ParentEyeFeedActivity feed, int position) {
        RecyclerView items = feed.findViewById(R.id.feed_recyclerview);
        items.scrollToPosition(position);
        idle();
        ((FeedListAdapter.ViewHolder) items.findViewHolderForAdapterPosition(position)).mainLayout.performClick();
        return StandIn.next(feed);
    }

    @Test
    public void guardianPagesThroughTheFeedAndReadsAnArticle() {
        ParentEyeFeedActivity feed = openFeed();
        RecyclerView items = feed.findViewById(R.id.feed_recyclerview);
        assertEquals(20, items.getAdapter().getItemCount());

        // Scrolled to its end, the feed loads the next page.
        items.scrollBy(0, 100000);
        StandIn.waitFor("the next page", () -> items.getAdapter().getItemCount() == 21);

        ParentEyeFeedDetailsActivity article = openItem(feed, 20);
        assertEquals("Article", article.getSupportActionBar().getTitle().toString());
        // The first article is one that guests may read too.
        assertTrue(((ParentEyeFeed) article.getIntent().getSerializableExtra("parenteyefeed")).isPublic());
        ViewPager pages = article.findViewById(R.id.pager_article);
        StandIn.waitFor("the article's pages", () -> pages.getAdapter() != null);
        assertEquals(3, pages.getAdapter().getCount());
        View right = article.findViewById(R.id.article_right);
        right.performClick();
        assertEquals(1, pages.getCurrentItem());
        right.performClick();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.article_left).getVisibility());
    }

    @Test
    public void aGreetingShowsItsTextAndPictures() {
        ParentEyeFeedActivity feed = openFeed();
        ParentEyeFeedDetailsActivity greeting = openItem(feed, 3);
        TextView text = greeting.findViewById(R.id.greeting_text);
        StandIn.waitFor("the greeting", () -> text.getText().length() > 0);

        assertEquals("Wishing every family of our schools a happy Onam!", text.getText().toString());
        assertEquals(2, ((RecyclerView) greeting.findViewById(R.id.attachment_list)).getAdapter().getItemCount());
        ViewPager pictures = greeting.findViewById(R.id.pager_greeting);
        assertEquals(2, pictures.getAdapter().getCount());
        greeting.findViewById(R.id.greeting_img_viewer_next).performClick();
        assertEquals(1, pictures.getCurrentItem());
    }

    @Test
    public void anOptionOfAQuizIsChosenAndASurveyAnswerMovesToTheNextQuestion() {
        ParentEyeFeedActivity feed = openFeed();

        ParentEyeFeedDetailsActivity quiz = openItem(feed, 1);
        assertEquals("Which is the fastest bird?", text(quiz.getWindow().getDecorView(), R.id.question));
        RecyclerView quizOptions = quiz.findViewById(R.id.option_recyclerView);
        assertEquals(4, quizOptions.getAdapter().getItemCount());
        quiz.findViewById(R.id.button_submit_answer).performClick();
        assertEquals("Please submit an answer", ShadowToast.getTextOfLatestToast());
        tap(quizOptions, 1);
        assertEquals(2, quiz.selectedOptionId);
        quiz.finish();

        ParentEyeFeedDetailsActivity survey = openItem(feed, 0);
        TextView question = survey.findViewById(R.id.question);
        assertEquals("How many times do you visit parentEye daily?", question.getText().toString());
        tap(survey.findViewById(R.id.option_recyclerView), 2);
        survey.findViewById(R.id.button_submit_answer).performClick();
        assertEquals("second question?", question.getText().toString());
        assertTrue(survey.surveys.get(0).isMarked());
        assertTrue(survey.surveys.get(0).getSurveyOptions().get(2).isMarked());
    }
}
