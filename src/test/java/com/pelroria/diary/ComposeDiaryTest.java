package com.pelroria.diary;

import static com.pelroria.diary.DiaryUser.done;
import static com.pelroria.diary.DiaryUser.employeeList;
import static com.pelroria.diary.DiaryUser.idle;
import static com.pelroria.diary.DiaryUser.openCompose;
import static com.pelroria.diary.DiaryUser.openDiaryTab;
import static com.pelroria.diary.DiaryUser.pick;
import static com.pelroria.diary.DiaryUser.popup;
import static com.pelroria.diary.DiaryUser.reportNames;
import static com.pelroria.diary.DiaryUser.row;
import static com.pelroria.diary.DiaryUser.rowWithSubject;
import static com.pelroria.diary.DiaryUser.runSendingService;
import static com.pelroria.diary.DiaryUser.waitWhileTimePasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Diary;
import com.pelroria.host.StandIn;
import com.pelroria.entity.NavItem;
import com.pelroria.main.ComposeDiaryActivity;
import com.pelroria.main.CorporateManagerMainActivity;
import com.pelroria.main.DiaryDetailsActivity;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.OfflinePromptActivity;
import com.pelroria.main.R;
import com.pelroria.main.RetryDialogActivity;
import com.pelroria.util.DBHelper;
import com.pelroria.util.PushNotificationDirector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * An employee or corporate manager writes a diary in ComposeDiaryActivity; it is queued and
 * ReTrySendingService sends it to the stand-in. A diary the stand-in refuses fails, is reported, and
 * is corrected and resent; the rules of the screen and of the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeDiaryTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    /** A photo in the phone's storage, as the gallery hands it over. */
    private File photo() throws Exception {
        File file = new File(context.getCacheDir(), "board.jpg");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 2, 0x3366cc);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void write(Activity compose, String subject, String content) {
        ((EditText) compose.findViewById(R.id.diary_compose_subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.diary_compose_description)).setText(content);
    }

    /** Writes a diary with a photo from the gallery to Anu as the teacher does and sends it; gives the compose screen. */
    private ComposeDiaryActivity writePhotoDiary(EmployeeMainActivity home, EmployeeDiaryFragment tab) throws Exception {
        ComposeDiaryActivity compose = openCompose(home, tab);

        // The class of the tab is the first recipient; the teacher picks one of its students.
        compose.findViewById(R.id.message_compose_student_list_autocomplete).performClick();
        View students = popup();
        pick(students, "Anu Nair");
        done(students);
        write(compose, "Field trip", "Bring a cap and a water bottle on Monday.");

        // A photo from the gallery, through the preview screen, is uploaded.
        StandIn.attachPhoto(compose, R.id.add_attachment_with_dairy, photo());
        RecyclerView photos = compose.findViewById(R.id.added_attachments_diary);
        StandIn.waitFor("the uploaded photo", () -> photos.getAdapter().getItemCount() == 1);

        compose.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();
        return compose;
    }

    @Test
    public void teacherWritesADiaryWithAPhotoThatIsSentAndListed() throws Exception {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        assertTrue(writePhotoDiary(home, tab).isFinishing());

        // The tab's list reloads once the diary is sent and shows it first, with its photo.
        ListView list = employeeList(tab);
        StandIn.waitFor("the sent diary in the list", () -> rowWithSubject(list, "Field trip") == 0);
        Diary sent = row(list, 0);
        assertEquals("Bring a cap and a water bottle on Monday.", sent.getContent());
        assertEquals("5 A: Anu Nair", sent.getRecipientDetails());
        assertEquals(1, sent.getAttachmentList().size());
        assertEquals("Image", sent.getAttachmentList().get(0).getType());
        assertTrue(new DBHelper(context).getParamsWithType("Diary", 8001).isEmpty());
    }

    @Test
    public void aRefusedDiaryFailsIsReportedAndIsResentOnceCorrected() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        ComposeDiaryActivity compose = openCompose(home, tab);

        // Both classes and a student of each; then 6 A is taken out again, its student left in.
        compose.findViewById(R.id.diary_compose_autocomplete).performClick();
        View classes = popup();
        pick(classes, "6 A");
        done(classes);
        compose.findViewById(R.id.message_compose_student_list_autocomplete).performClick();
        View students = popup();
        pick(students, "Anu Nair");
        pick(students, "Diya Kumar");
        done(students);
        compose.findViewById(R.id.diary_compose_autocomplete).performClick();
        classes = popup();
        pick(classes, "6 A");
        done(classes);
        write(compose, "Picnic", "The class picnic is on Friday.");
        compose.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();

        // The stand-in refuses it (Diya is not in 5 A); tried three more times, 15 s apart, it fails.
        ListView list = employeeList(tab);
        waitWhileTimePasses("the failed diary in the list",
                () -> rowWithSubject(list, "Picnic") >= 0 && "Failed".equals(row(list, rowWithSubject(list, "Picnic")).getStatus()));
        RetryDialogActivity report = StandIn.next(home);
        assertTrue(((TextView) report.findViewById(R.id.dialog_info)).getText().toString().endsWith("Picnic"));

        // The failure's notification, tapped offline: the offline prompt, and the diary tab with the report.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failure = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("There was an error sending the previous diary. Try again later!", shadowOf(failure).getContentText().toString());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        PushNotificationDirector director = Robolectric.buildActivity(PushNotificationDirector.class,
                shadowOf(failure.contentIntent).getSavedIntent()).setup().get();
        OfflinePromptActivity prompt = StandIn.next(director);
        prompt.findViewById(R.id.dialog_info_button).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(prompt).getNextStartedActivity().getAction());
        EmployeeMainActivity errorHome = StandIn.next(director);
        RetryDialogActivity again = StandIn.next(errorHome);
        assertTrue(((TextView) again.findViewById(R.id.dialog_info)).getText().toString().endsWith("Picnic"));

        // Online again, Retry opens the diary as it was; the teacher picks the students of 5 A anew.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ListView errorList = employeeList(openDiaryTab(errorHome));
        int failed = rowWithSubject(errorList, "Picnic");
        assertEquals("Failed", row(errorList, failed).getStatus());
        errorList.getAdapter().getView(failed, null, errorList).findViewById(R.id.retry_button).performClick();
        ComposeDiaryActivity retry = StandIn.next(errorHome);
        idle();
        assertEquals("The class picnic is on Friday.", ((EditText) retry.findViewById(R.id.diary_compose_description)).getText().toString());
        assertEquals("", ((EditText) retry.findViewById(R.id.message_teacher_compose_date)).getText().toString());
        retry.findViewById(R.id.message_compose_student_list_autocomplete).performClick();
        done(popup());
        retry.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();

        StandIn.waitFor("the resent diary in the list", () -> rowWithSubject(errorList, "Picnic") == 0
                && row(errorList, 0).getStatus() == null && !row(errorList, 0).isProgressDialog());
        assertEquals("5 A: Anu Nair", row(errorList, 0).getRecipientDetails());
        assertTrue(new DBHelper(context).getParamsWithType("Diary", 8001).isEmpty());
    }

    @Test
    public void corporateManagerPicksSchoolsThenClassesAndStudents() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);
        ListView drawer = home.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("Write Diary".equals(((NavItem) drawer.getAdapter().getItem(i)).mTitle)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        ComposeDiaryActivity compose = StandIn.next(home);

        // All the trust's schools, then a class of theirs and all its students.
        compose.findViewById(R.id.add_all_school_btn).performClick();
        idle();
        compose.findViewById(R.id.diary_compose_autocomplete).performClick();
        View classes = popup();
        pick(classes, "2 B");
        done(classes);
        compose.findViewById(R.id.message_compose_student_list_autocomplete).performClick();
        View students = popup();
        StandIn.waitFor("the students of 2 B", () -> ((ListView) students.findViewById(R.id.message_compose_popup_listview)).getAdapter() != null);
        students.findViewById(R.id.message_compose_popup_selectall).performClick();
        done(students);
        write(compose, "Holiday", "The school is closed on Monday for the local festival.");
        compose.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();
        StandIn.waitFor("the diary sent", () -> compose.isFinishing());

        // The manager's diary tab opens on the class written to last.
        ListView list = employeeList(openDiaryTab(home));
        StandIn.waitFor("the diary of 2 B", () -> rowWithSubject(list, "Holiday") == 0);
        assertEquals("2 B: All students", row(list, 0).getRecipientDetails());
        assertEquals("Sara Thomas", row(list, 0).getFromInfo());
        assertTrue(new DBHelper(context).getParamsWithType("Diary", 9001).isEmpty());
    }

    @Test
    public void theAllButtonsSendToEveryClassAndStudentOfTheTeacherEachClassReportedApart() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        ComposeDiaryActivity compose = openCompose(home, tab);

        compose.findViewById(R.id.add_all_class_btn).performClick();
        idle();
        compose.findViewById(R.id.add_all_Students_btn).performClick();
        idle();
        write(compose, "Sports day", "Sports day is on the 20th; come in house colours.");
        compose.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();

        ListView list = employeeList(tab);
        StandIn.waitFor("the diary to every class", () -> rowWithSubject(list, "Sports day") == 0);
        assertEquals("5 A: All students; 6 A: All students", row(list, 0).getRecipientDetails());

        // Its delivery report is given class by class.
        list.getAdapter().getView(0, null, list).performClick();
        DiaryDetailsActivity details = StandIn.next(home);
        Button notRead = details.findViewById(R.id.diary_details_not_read_tab);
        StandIn.waitFor("the report of 5 A", () -> notRead.getText().toString().equals("Not Read (2)"));
        notRead.performClick();
        ListView report = details.findViewById(R.id.diary_details_report_list);
        assertEquals("Anu Nair;Rahul Iyer;", reportNames(report));
        Spinner classes = details.findViewById(R.id.diary_details_class_spinner);
        assertEquals(View.VISIBLE, classes.getVisibility());
        classes.setSelection(1);
        idle();
        StandIn.waitFor("the report of 6 A", () -> reportNames(report).equals("Diya Kumar;Sneha Joseph;"));
    }

    @Test
    public void aDiaryIsForwardedWithItsTextAndPhotoWhichBothDiariesKeep() throws Exception {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        writePhotoDiary(home, tab);
        ListView list = employeeList(tab);
        StandIn.waitFor("the sent diary in the list", () -> rowWithSubject(list, "Field trip") == 0);
        list.getAdapter().getView(0, null, list).performClick();
        DiaryDetailsActivity details = StandIn.next(home);
        details.findViewById(R.id.diary_details_forward).performClick();
        ComposeDiaryActivity compose = StandIn.next(details);
        idle();

        assertEquals("Bring a cap and a water bottle on Monday.", ((EditText) compose.findViewById(R.id.diary_compose_description)).getText().toString());
        RecyclerView photos = compose.findViewById(R.id.added_attachments_diary);
        assertEquals(1, photos.getAdapter().getItemCount());
        compose.findViewById(R.id.add_all_Students_btn).performClick();
        idle();
        compose.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();

        StandIn.waitFor("the forwarded diary", () -> "5 A: All students".equals(row(list, 0).getRecipientDetails()));
        assertEquals("Bring a cap and a water bottle on Monday.", row(list, 0).getContent());
        assertEquals("5 A: Anu Nair", row(list, 1).getRecipientDetails());
        assertEquals(1, row(list, 0).getAttachmentList().size());
        assertEquals(1, row(list, 1).getAttachmentList().size());
    }

    @Test
    public void aDiaryWithoutContentIsRefusedByTheScreen() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ComposeDiaryActivity compose = openCompose(home, openDiaryTab(home));
        compose.findViewById(R.id.add_all_Students_btn).performClick();
        idle();
        write(compose, "Homework", "");

        compose.findViewById(R.id.diary_compose_send).performClick();

        assertEquals("Diary content can not be blank", ((EditText) compose.findViewById(R.id.diary_compose_description)).getError().toString());
        assertTrue(new DBHelper(context).getParamsWithType("Diary", 8001).isEmpty());
        assertTrue(compose.findViewById(R.id.diary_compose_send).isEnabled());
    }

    @Test
    public void aQueuedDiaryShowsAsSendingThenAsFailedAfterTwoMinutesAndCanBeDiscarded() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ComposeDiaryActivity compose = openCompose(home, openDiaryTab(home));
        compose.findViewById(R.id.add_all_Students_btn).performClick();
        idle();
        write(compose, "Exam", "The unit test is on Tuesday.");
        compose.findViewById(R.id.diary_compose_send).performClick();

        // Queued, not yet sent (the system has not run the service): shown as sending.
        ListView list = employeeList(openDiaryTab(home));
        assertTrue(row(list, rowWithSubject(list, "Exam")).isProgressDialog());

        // Still queued two minutes later: shown and kept as failed.
        String threeMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 180000));
        new DBHelper(context).getWritableDatabase().execSQL("UPDATE parameter SET addedOn = ?", new Object[]{threeMinutesAgo});
        ListView later = employeeList(openDiaryTab(home));
        int failed = rowWithSubject(later, "Exam");
        assertEquals("Failed", row(later, failed).getStatus());
        assertEquals("Failed", new DBHelper(context).getParamsWithType("Diary", 8001).get(0).getStatus());

        // Discarded, it leaves the queue and the list.
        later.getAdapter().getView(failed, null, later).findViewById(R.id.discard_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor("the list without the diary", () -> rowWithSubject(later, "Exam") == -1);
        assertTrue(new DBHelper(context).getParamsWithType("Diary", 8001).isEmpty());
    }

    @Test
    public void aFailedDiaryWhoseResendTheScreenRefusesStaysQueued() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ComposeDiaryActivity compose = openCompose(home, openDiaryTab(home));
        compose.findViewById(R.id.add_all_Students_btn).performClick();
        idle();
        write(compose, "Exam", "The unit test is on Tuesday.");
        compose.findViewById(R.id.diary_compose_send).performClick();
        // Still queued three minutes later, it shows as failed.
        String threeMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 180000));
        new DBHelper(context).getWritableDatabase().execSQL("UPDATE parameter SET addedOn = ?", new Object[]{threeMinutesAgo});
        ListView list = employeeList(openDiaryTab(home));
        list.getAdapter().getView(rowWithSubject(list, "Exam"), null, list).findViewById(R.id.retry_button).performClick();
        ComposeDiaryActivity retry = StandIn.next(home);
        idle();

        // Sent again without its content, it is refused and kept.
        write(retry, "Exam", "");
        retry.findViewById(R.id.diary_compose_send).performClick();
        assertEquals("Diary content can not be blank", ((EditText) retry.findViewById(R.id.diary_compose_description)).getError().toString());
        assertEquals(1, new DBHelper(context).getParamsWithType("Diary", 8001).size());
        ListView later = employeeList(openDiaryTab(home));
        assertEquals("Failed", row(later, rowWithSubject(later, "Exam")).getStatus());
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
