package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelroria.entity.Notice;
import com.pelroria.host.StandIn;
import com.pelroria.util.ParentEyeCalendarView;
import com.pelroria.util.adapters.NoticeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Notices written by staff and a corporate manager (ComposeNoticeActivity) and read on the
 * notice boards of the guardians and staff they reach (NoticeFragment, NoticeDetailsActivity,
 * NoticeImageViewerActivity), against the stand-in's notices (stubs/server/routes/notices.py).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tab of the home's bottom bar and waits for the list (listId) of the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openTab(ParentEyeMainActivity home, int tabId, int listId, String what) {
        home.findViewById(tabId).performClick();
        idle();
        T tab = (T) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = tab.getView().findViewById(listId);
        StandIn.waitFor(what, () -> list.getAdapter() != null);
        return tab;
    }

    /** The items of the list, in order, without the dividers. */
    @SuppressWarnings("unchecked")
    static <E> ArrayList<E> items(ListView list, Predicate<E> divider) {
        ArrayList<E> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            E item = (E) list.getAdapter().getItem(i);
            if (!divider.test(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The position in the list of the first item (no divider) that matches, or -1. */
    @SuppressWarnings("unchecked")
    static <E> int positionOf(ListView list, Predicate<E> divider, Predicate<E> matches) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            E item = (E) list.getAdapter().getItem(i);
            if (!divider.test(item) && matches.test(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The row the list shows for the item at the position, which must be one (what names it). */
    static View row(ListView list, int position, String what) {
        assertTrue("no " + what + " in the list", position >= 0);
        return list.getAdapter().getView(position, null, list);
    }

    /** The date the given number of days from today, in the pattern. */
    static String day(int fromToday, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    /** The text the view with this id shows. */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the notice tab of a home and waits for the board. */
    static NoticeFragment openNoticeTab(ParentEyeMainActivity home) {
        return openTab(home, R.id.notification_menu, R.id.notification_list, "the notice board");
    }

    private static ListView board(NoticeFragment tab) {
        return tab.getView().findViewById(R.id.notification_list);
    }

    /** The notices on the board, in order, without the dividers. */
    private static ArrayList<Notice> notices(NoticeFragment tab) {
        return items(board(tab), Notice::isDivider);
    }

    private static int positionOf(NoticeFragment tab, String subject) {
        return positionOf(board(tab), Notice::isDivider, (Notice notice) -> subject.equals(notice.getSubject()));
    }

    /** The row of the board that shows the notice with this subject. */
    private static View row(NoticeFragment tab, String subject) {
        return row(board(tab), positionOf(tab, subject), "notice " + subject);
    }

    /**
     * The screen of the given kind once the activity has opened it; what the activity started
     * before it (the system's permission request that sign-in answered, say) is passed over.
     */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        StandIn.waitFor(screen.getSimpleName() + " opened by " + from.getClass().getSimpleName(), () -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
        });
        return StandIn.next(from);
    }

    /** Taps the notice's row as a user does and returns the details the app opens. */
    private static NoticeDetailsActivity open(ParentEyeMainActivity home, NoticeFragment tab, String subject) {
        row(tab, subject).performClick();
        return StandIn.next(home);
    }

    /**
     * Signs the user out through the drawer's last entry; the app goes back to its start screen. The
     * next sign-in starts the app afresh, so the screens started until now are dropped.
     */
    static void signOut(ParentEyeMainActivity home) {
        ListView drawer = home.findViewById(R.id.drawer_list);
        int last = drawer.getAdapter().getCount() - 1;
        drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, last);
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clearNextStartedActivities();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Picks the event date in the compose screen's calendar. */
    private void pickEventDate(ComposeNoticeActivity compose, int fromToday) {
        compose.findViewById(R.id.calendar).performClick();
        idle();
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        ((ParentEyeCalendarView) popup.getContentView().findViewById(R.id.calendar_view)).selectDate(calendar.getTime());
        popup.getContentView().findViewById(R.id.done_button).performClick();
        idle();
    }

    /** Attaches a photo from the gallery, through the preview screen, and waits for its upload. */
    private void attachPhoto(ComposeNoticeActivity compose) throws Exception {
        File photo = new File(context.getCacheDir(), "picnic.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        StandIn.attachPhoto(compose, R.id.add_attachment_with_notification, photo);
        RecyclerView photos = compose.findViewById(R.id.added_attachments_notification);
        StandIn.waitFor("the uploaded photo", () -> photos.getAdapter().getItemCount() == 1);
    }

    @Test
    public void teacherPostsANoticeWithADateAndAPhotoThatReachesTheGuardians() throws Exception {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        NoticeFragment tab = openNoticeTab(home);
        Button composeButton = tab.getView().findViewById(R.id.notice_compose);
        assertEquals(View.VISIBLE, composeButton.getVisibility());
        composeButton.performClick();
        ComposeNoticeActivity compose = StandIn.next(home);

        type(compose, R.id.notification_compose_subject_edit, "Class picnic");
        type(compose, R.id.notification_compose_notification_edit, "Class 5 A goes to the lake park. Bring lunch and a cap.");
        pickEventDate(compose, 10);
        attachPhoto(compose);
        compose.findViewById(R.id.notification_compose_send).performClick();

        // Sent, the app opens the notice tab, where the notice shows under its event day.
        EmployeeMainActivity board = opened(compose, EmployeeMainActivity.class);
        NoticeFragment boardTab = (NoticeFragment) board.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StandIn.waitFor("the posted notice", () -> board(boardTab).getAdapter() != null && positionOf(boardTab, "Class picnic") >= 0);
        Notice posted = ((NoticeAdapter) board(boardTab).getAdapter()).getItem(positionOf(boardTab, "Class picnic"));
        assertEquals(day(10, "dd-MMM-yyyy"), posted.getDate());
        assertTrue(posted.isUpcoming());
        assertEquals("Ravi Kumar", posted.getFrom());
        assertEquals(1, posted.getAttachments().size());
        assertEquals("Image", posted.getAttachments().get(0).getType());

        // It is on the board of the guardians of the school's students.
        signOut(board);
        GuardianMainActivity guardianHome = StandIn.signIn(StandIn.GUARDIAN);
        NoticeFragment guardianTab = openNoticeTab(guardianHome);
        assertTrue(positionOf(guardianTab, "Class picnic") >= 0);
        assertEquals(View.GONE, guardianTab.getView().findViewById(R.id.notice_compose).getVisibility());
    }

    @Test
    public void corporateManagerPostsANoticeToEverySchoolOfTheTrust() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);
        StandIn.tapShortcut(home, "Write Notice");
        ComposeNoticeActivity compose = StandIn.next(home);

        compose.findViewById(R.id.add_all_school_btn).performClick();
        idle();
        type(compose, R.id.notification_compose_subject_edit, "Trust holiday");
        type(compose, R.id.notification_compose_notification_edit, "All schools of the trust are closed on Friday.");
        compose.findViewById(R.id.notification_compose_send).performClick();

        CorporateManagerMainActivity board = opened(compose, CorporateManagerMainActivity.class);
        NoticeFragment boardTab = (NoticeFragment) board.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StandIn.waitFor("the notice on the board of the chosen school", () -> board(boardTab).getAdapter() != null
                && positionOf(boardTab, "Trust holiday") >= 0);

        // The other school of the trust has it too.
        signOut(board);
        EmployeeMainActivity hillside = StandIn.signIn(StandIn.HILLSIDE_TEACHER);
        NoticeFragment hillsideTab = openNoticeTab(hillside);
        Notice holiday = ((NoticeAdapter) board(hillsideTab).getAdapter()).getItem(positionOf(hillsideTab, "Trust holiday"));
        assertEquals("Sara Thomas", holiday.getFrom());
    }

    @Test
    public void aNoticeWithoutContentOrEventNameIsRefusedBeforeItIsSent() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        NoticeFragment tab = openNoticeTab(home);
        tab.getView().findViewById(R.id.notice_compose).performClick();
        ComposeNoticeActivity compose = StandIn.next(home);
        EditText title = compose.findViewById(R.id.notification_compose_subject_edit);
        EditText content = compose.findViewById(R.id.notification_compose_notification_edit);
        Button send = compose.findViewById(R.id.notification_compose_send);

        // The content is checked first, then the event name.
        send.performClick();
        assertEquals("Notice content cannot be blank", String.valueOf(content.getError()));
        assertNull(title.getError());

        content.setText("The library is closed tomorrow.");
        send.performClick();
        assertEquals("Event Name cannot be blank", String.valueOf(title.getError()));
        assertTrue(send.isEnabled());
        idle();
        // Nothing was sent: the screen stays, and the notice tab was not opened.
        assertFalse(compose.isFinishing());
        Intent started;
        while ((started = shadowOf(compose).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent() != null && EmployeeMainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void guardianReadsANoticeOfTheChildsSchoolAndOpensItsPictures() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        TextView unread = home.findViewById(R.id.unread_notice_count_circle);
        StandIn.waitFor("the unread notices", () -> "2".equals(unread.getText().toString()));
        NoticeFragment tab = openNoticeTab(home);

        // The notices for everyone at Anu's school, the coming event first; not the staff's.
        ArrayList<Notice> notices = notices(tab);
        assertEquals(2, notices.size());
        assertEquals("Annual Sports Day", notices.get(0).getSubject());
        assertEquals(day(12, "dd-MMM-yyyy"), notices.get(0).getDate());
        assertTrue(notices.get(0).isUpcoming());
        assertEquals("Science exhibition", notices.get(1).getSubject());
        assertFalse(notices.get(1).isUpcoming());
        assertEquals("Past", ((TextView) row(tab, "Science exhibition").findViewById(R.id.notification_upcoming)).getText().toString());
        assertEquals("Add Reminder", ((TextView) row(tab, "Annual Sports Day").findViewById(R.id.remainder)).getText().toString());

        NoticeDetailsActivity details = open(home, tab, "Annual Sports Day");
        assertEquals("Annual Sports Day", ((TextView) details.findViewById(R.id.notification_details_subject)).getText().toString());
        assertEquals("Asha Menon", ((TextView) details.findViewById(R.id.notification_details_from)).getText().toString());
        assertEquals("Upcoming", ((TextView) details.findViewById(R.id.notification_details_upcoming)).getText().toString());
        assertEquals(day(12, "dd-MMM-yyyy").substring(0, 2), ((TextView) details.findViewById(R.id.notification_details_date)).getText().toString());

        // Four pictures come with the notice; "view more" loads the fifth.
        RecyclerView pictures = details.findViewById(R.id.notification_details_attachment_list);
        assertEquals(4, pictures.getAdapter().getItemCount());
        details.findViewById(R.id.view_more_notification_image).performClick();
        StandIn.waitFor("the other pictures", () -> pictures.getAdapter().getItemCount() == 5);

        // A picture opens in the image viewer, which pages through all of them.
        idle();
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.attachment_thumbnail).performClick();
        NoticeImageViewerActivity viewer = StandIn.next(details);
        StandIn.waitFor("the pictures in the viewer", () -> viewer.findViewById(R.id.pager) != null
                && ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter() != null);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Opening the notice marked it read.
        home.updateUnreadCount();
        StandIn.waitFor("one unread notice", () -> "1".equals(unread.getText().toString()));
    }

    @Test
    public void aReminderIsSetOnTheReadersOwnCopyOfTheNotice() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        NoticeFragment tab = openNoticeTab(home);
        NoticeDetailsActivity details = open(home, tab, "Annual Sports Day");
        TextView reminder = details.findViewById(R.id.remainder_notification_details);

        reminder.performClick();

        StandIn.waitFor("the reminder", () -> details.selectedNotice.isHasRemainder());
        assertEquals("Reminder", reminder.getText().toString());
    }

    @Test
    public void aReminderAddedOnTheBoardStaysWhenTheBoardIsDrawnAgain() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        NoticeFragment tab = openNoticeTab(home);
        View reminder = row(tab, "Annual Sports Day").findViewById(R.id.add_remainder_layout);

        reminder.performClick();

        StandIn.waitFor("the reminder", () -> "Reminder".equals(text(reminder, R.id.remainder)));
        assertEquals("Reminder", text(row(tab, "Annual Sports Day"), R.id.remainder));
    }

    @Test
    public void viewByPhotosKeepsTheNoticesWithPictures() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        NoticeFragment tab = openNoticeTab(home);
        assertEquals(3, notices(tab).size());
        assertTrue(positionOf(tab, "Staff meeting") >= 0);

        Button viewByPhotos = tab.getView().findViewById(R.id.button_view_by_photo);
        viewByPhotos.performClick();
        ListView list = board(tab);
        StandIn.waitFor("the notices with pictures", () -> positionOf(tab, "Staff meeting") < 0);
        assertEquals(2, notices(tab).size());
        assertEquals("Basic view", viewByPhotos.getText().toString());
        assertNotNull(list.getAdapter());
    }

    @Test
    public void onlyTheSenderDeletesANoticeWhichThenShowsAsDeleted() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        NoticeFragment tab = openNoticeTab(home);
        // Asha sent the sports day notice; the exhibition notice is Fatima's.
        assertEquals(View.GONE, row(tab, "Science exhibition").findViewById(R.id.notice_dlt_layout).getVisibility());
        View sportsDay = row(tab, "Annual Sports Day");
        assertEquals(View.VISIBLE, sportsDay.findViewById(R.id.notice_dlt_layout).getVisibility());

        sportsDay.findViewById(R.id.notice_dlt_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        StandIn.waitFor("the deleted notice", () -> notices(tab).get(0).isDeleted());
        ListView list = board(tab);
        TextView deleted = list.getAdapter().getView(positionOf(tab, "Annual Sports Day"), null, list).findViewById(R.id.content_name);
        assertEquals("*This Notice is deleted by the sender*", deleted.getText().toString());
    }
}
