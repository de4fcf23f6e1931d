package com.pelroria.messages;

import static com.pelroria.host.StandIn.tapShortcut;
import static com.pelroria.messages.MessageScreens.child;
import static com.pelroria.messages.MessageScreens.hasShortcut;
import static com.pelroria.messages.MessageScreens.idle;
import static com.pelroria.messages.MessageScreens.next;
import static com.pelroria.messages.MessageScreens.messageList;
import static com.pelroria.messages.MessageScreens.open;
import static com.pelroria.messages.MessageScreens.openMessageTab;
import static com.pelroria.messages.MessageScreens.positionOf;
import static com.pelroria.messages.MessageScreens.queued;
import static com.pelroria.messages.MessageScreens.receivedBy;
import static com.pelroria.messages.MessageScreens.row;
import static com.pelroria.messages.MessageScreens.rows;
import static com.pelroria.messages.MessageScreens.runStartedServices;
import static com.pelroria.messages.MessageScreens.send;
import static com.pelroria.messages.MessageScreens.signOut;
import static com.pelroria.messages.MessageScreens.tapChild;
import static com.pelroria.messages.MessageScreens.tapRow;
import static com.pelroria.messages.MessageScreens.thread;
import static com.pelroria.messages.MessageScreens.tokenNames;
import static com.pelroria.messages.MessageScreens.typeAndPick;
import static com.pelroria.messages.MessageScreens.typeMessage;
import static com.pelroria.messages.MessageScreens.waitForRecipientRoles;
import static com.pelroria.messages.RecipientGroupJobsTest.extendedSearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Message;
import com.pelroria.entity.Params;
import com.pelroria.host.StandIn;
import com.pelroria.main.ComposeMessageActivity;
import com.pelroria.main.ComposeReplayActivity;
import com.pelroria.main.CorporateManagerMainActivity;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.MessageDetailsActivity;
import com.pelroria.main.MessageExtendedSearchActivity;
import com.pelroria.main.R;
import com.pelroria.main.ReTrySendingService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.UserCompletionView;
import com.pelroria.util.adapters.DocumentAttachmentsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Messages as their users do them from the app's start, against the stand-in backend: the
 * message tab, a thread with its attachment, reply, forward and resending a failed message; writing
 * to recipients from the search, the frequent recipients and the extended search, with an attachment,
 * as a guardian, an employee and a corporate manager, and an emergency message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Before
    public void setUp() {
        StandIn.reset();
        // The compose screen keeps its recipient roles in a static: an earlier test's are no answer to this one's.
        ComposeMessageActivity.groupList = null;
    }

    /** The compose screen opened from the message tab's compose button, its recipient roles loaded. */
    static ActivityController<ComposeMessageActivity> composeFromMessageTab(Activity home) {
        openMessageTab(home);
        home.findViewById(R.id.message_compose).performClick();
        idle();
        ActivityController<ComposeMessageActivity> compose = open(home);
        waitForRecipientRoles();
        return compose;
    }

    static UserCompletionView recipients(Activity compose) {
        return compose.findViewById(R.id.message_compose_autocomplete);
    }

    @Test
    public void guardianReadsAThreadWithItsAttachmentAndReplies() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        ListView list = openMessageTab(home);
        assertEquals("From: ", row(list, "Term calendar").getToFromLabel());
        tapRow(list, positionOf(list, "Term calendar"));
        MessageDetailsActivity details = next(home);
        ListView thread = thread(details);
        Message first = (Message) thread.getAdapter().getItem(0);
        assertEquals("Asha Menon", first.getFromName());
        assertEquals("term-calendar.pdf", first.getAttachments().get(0).getFileName());
        assertEquals("PDF", first.getAttachments().get(0).getType());

        View replyRow = thread.getAdapter().getView(thread.getAdapter().getCount() - 1, null, thread);
        replyRow.findViewById(R.id.message_details_replay).performClick();
        idle();
        ComposeReplayActivity reply = next(details);
        assertEquals("Term calendar", ((EditText) reply.findViewById(R.id.compose_reply_subject)).getText().toString());
        ((EditText) reply.findViewById(R.id.compose_reply_content)).setText("Thank you, we will keep Friday free.");
        reply.findViewById(R.id.compose_reply_send).performClick();
        StandIn.waitFor("the reply sent", reply::isFinishing);

        // The user lands on the message tab: the conversation now ends with the reply.
        GuardianMainActivity messageTab = next(reply);
        ListView after = messageList(messageTab);
        Message conversation = row(after, "Term calendar");
        assertEquals("To: ", conversation.getToFromLabel());
        assertEquals("Thank you, we will keep Friday free.", conversation.getContent());
        tapRow(after, positionOf(after, "Term calendar"));
        ListView replied = thread(next(messageTab));
        assertEquals(3, replied.getAdapter().getCount());
        assertEquals("Meera Nair", ((Message) replied.getAdapter().getItem(1)).getFromName());

        Message received = receivedBy(messageTab, StandIn.PRINCIPAL, "Term calendar");
        assertEquals("From: ", received.getToFromLabel());
        assertEquals("Meera Nair", received.getFromName());
        assertEquals("Unread", received.getStatus());
    }

    @Test
    public void principalForwardsAMessageWithItsAttachment() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        ListView list = openMessageTab(home);
        Message sent = row(list, "Term calendar");
        assertEquals("To: ", sent.getToFromLabel());
        assertEquals("Parent", sent.getFromName());
        tapRow(list, positionOf(list, "Term calendar"));
        MessageDetailsActivity details = next(home);
        ListView thread = thread(details);
        View head = thread.getAdapter().getView(0, null, thread);
        assertEquals(View.VISIBLE, head.findViewById(R.id.forward_button).getVisibility());
        head.findViewById(R.id.forward_button).performClick();
        idle();

        ActivityController<ComposeMessageActivity> controller = open(details);
        ComposeMessageActivity compose = controller.get();
        waitForRecipientRoles();
        assertEquals("Term calendar", ((EditText) compose.findViewById(R.id.message_compose_subject_edit)).getText().toString());
        RecyclerView documents = compose.findViewById(R.id.added_pdfattachments_notification);
        assertEquals(781, ((DocumentAttachmentsAdapter) documents.getAdapter()).getItem(0).getId());
        typeAndPick(recipients(compose), "pri", "Priya Raman", null);
        send(compose, 8002);

        Message forwarded = receivedBy(next(compose), StandIn.ENGLISH_TEACHER, "Term calendar");
        assertEquals("Asha Menon", forwarded.getFromName());
        assertEquals("term-calendar.pdf", forwarded.getAttachments().get(0).getFileName());
    }

    @Test
    public void aFailedMessageIsResentFromTheMessageList() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ActivityController<ComposeMessageActivity> controller = composeFromMessageTab(home);
        ComposeMessageActivity compose = controller.get();
        RecyclerView frequent = compose.findViewById(R.id.frequently_used_recycler_view);
        StandIn.waitFor("the frequent recipients", () -> frequent.getAdapter() != null && frequent.getAdapter().getItemCount() > 0);
        tapChild(frequent, 0);
        // The whole supporting staff too, from the extended search.
        MessageExtendedSearchActivity search = extendedSearch(controller);
        assertEquals("Staff", ComposeMessageActivity.groupList.get(4).getGroupName());
        child(search.findViewById(R.id.group_listing_maximized), 4).findViewById(R.id.view_members_btn).performClick();
        idle();
        search.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals(Arrays.asList("Meera Nair", "Staff"), tokenNames(recipients(compose)));
        typeMessage(compose, "Maths test", "The maths test is on Tuesday.");

        // The session ends before the queued message goes out: every try is refused.
        MessageScreens.waitForRequests();
        StandIn.expireTokens();
        compose.findViewById(R.id.message_compose_send).performClick();
        idle();
        runStartedServices(compose);
        StandIn.waitFor("the message failed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            List<Params> held = queued(8001);
            return !held.isEmpty() && held.get(0).getStatus().equals("Failed");
        });

        // (When the app is online it also shows the send error over the screen.)
        EmployeeMainActivity messageTab = next(compose, EmployeeMainActivity.class);
        ListView list = messageList(messageTab);
        StandIn.waitFor("the failed message in the list", () -> "Failed".equals(((Message) list.getAdapter().getItem(0)).getStatus()));
        Message failed = (Message) list.getAdapter().getItem(0);
        assertEquals("Maths test", failed.getSubject());
        assertEquals("Meera Nair, Staff", failed.getFromName());
        View failedRow = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, failedRow.findViewById(R.id.failed_layout).getVisibility());
        failedRow.findViewById(R.id.retry_button).performClick();
        idle();

        ComposeMessageActivity resend = MessageScreens.<ComposeMessageActivity>open(messageTab).get();
        // The screen puts the recipients back when its recipient roles arrive (the first screen's are still in the static).
        StandIn.waitFor("the failed message's recipients", () -> !recipients(resend).getObjects().isEmpty());
        assertEquals(Arrays.asList("Meera Nair", "Staff"), tokenNames(recipients(resend)));
        assertEquals("The maths test is on Tuesday.", ((EditText) resend.findViewById(R.id.message_compose_message_edit)).getText().toString());
        send(resend, 8001);

        ListView sentList = messageList(next(resend));
        Message sent = row(sentList, "Maths test");
        assertEquals("To: ", sent.getToFromLabel());
        assertEquals("Staff, Meera Nair", sent.getFromName());
        assertEquals(1, rows(sentList).stream().filter(m -> m.getSubject().equals("Maths test")).count());
    }

    @Test
    public void guardianWritesToRecipientsFromTheFrequentListAndTheSearchWithAnAttachment() throws IOException {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        ComposeMessageActivity compose = composeFromMessageTab(home).get();
        RecyclerView frequent = compose.findViewById(R.id.frequently_used_recycler_view);
        StandIn.waitFor("the frequent recipients", () -> frequent.getAdapter() != null && frequent.getAdapter().getItemCount() > 0);
        tapChild(frequent, 0);
        typeAndPick(recipients(compose), "ash", "Asha Menon", null);
        assertEquals(Arrays.asList("Priya Raman", "Asha Menon"), tokenNames(recipients(compose)));
        typeMessage(compose, "Reading list", "Could you send the reading list for the holidays?");

        compose.findViewById(R.id.add_attachment_with_dairy).performClick();
        idle();
        StandIn.allowRequestedPermissions(compose);
        idle();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.share_documnet).performClick();
        idle();
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reading-list.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 the reading list".getBytes());
        }
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pdf)));
        RecyclerView documents = compose.findViewById(R.id.added_pdfattachments_notification);
        StandIn.waitFor("the uploaded attachment", () -> documents.getAdapter().getItemCount() == 1
                && ((DocumentAttachmentsAdapter) documents.getAdapter()).getItem(0).getId() > 0 && MessageScreens.uploadsDone());
        send(compose, 7001);

        Message sent = row(messageList(next(compose)), "Reading list");
        assertEquals("To: ", sent.getToFromLabel());
        assertEquals("Priya Raman, Asha Menon", sent.getFromName());

        Message received = receivedBy(home, StandIn.ENGLISH_TEACHER, "Reading list");
        assertEquals("Meera Nair", received.getFromName());
        assertEquals("reading-list.pdf", received.getAttachments().get(0).getFileName());
    }

    @Test
    public void principalWritesToAGroupAndAParentFromTheExtendedSearch() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        ActivityController<ComposeMessageActivity> controller = composeFromMessageTab(home);
        ComposeMessageActivity compose = controller.get();
        MessageExtendedSearchActivity search = extendedSearch(controller);
        RecyclerView tiles = search.findViewById(R.id.group_listing_maximized);
        // The tiles: Select All, the roles, then the principal's own group.
        assertEquals(6, tiles.getAdapter().getItemCount());
        child(tiles, 5).findViewById(R.id.view_members_btn).performClick();
        idle();
        // The group's members are fetched on this tap into the list that the parents' list fills
        // too: the user goes on once they are in, so that a late answer does not replace the parents.
        MessageScreens.waitForRequests();
        child(tiles, 1).findViewById(R.id.select_all_layout).performClick();
        idle();
        ListView members = search.findViewById(R.id.message_member_list_listview);
        StandIn.waitFor("the parents", () -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        idle();
        search.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals(Arrays.asList("Class teachers", "Meera Nair"), tokenNames(recipients(compose)));

        typeMessage(compose, "Open day", "The open day is on the 20th; please come to the hall at 10.");
        send(compose, 8002);
        assertEquals("To: ", row(messageList(next(compose)), "Open day").getToFromLabel());

        assertEquals("Asha Menon", receivedBy(home, StandIn.TEACHER, "Open day").getFromName());
    }

    @Test
    public void corporateManagerWritesToTheManagementOfItsSchool() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);
        ActivityController<ComposeMessageActivity> controller = composeFromMessageTab(home);
        ComposeMessageActivity compose = controller.get();
        MessageExtendedSearchActivity search = extendedSearch(controller);
        RecyclerView tiles = search.findViewById(R.id.group_listing_maximized);
        assertEquals("Management", ComposeMessageActivity.groupList.get(3).getGroupName());
        child(tiles, 3).findViewById(R.id.view_members_btn).performClick();
        idle();
        search.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals(Arrays.asList("Management"), tokenNames(recipients(compose)));

        typeMessage(compose, "Budget review", "The budget review of the trust is on Monday.");
        send(compose, 9001);
        assertEquals("Sara Thomas", receivedBy(next(compose), StandIn.PRINCIPAL, "Budget review").getFromName());
    }

    @Test
    public void principalSendsAnEmergencyMessageFlaggedUrgent() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        tapShortcut(home, "Emergency Message");
        ComposeMessageActivity compose = next(home);
        waitForRecipientRoles();
        typeAndPick(recipients(compose), "rav", "Ravi Kumar", "Mathematics teacher");
        typeMessage(compose, "Early closing", "The school closes at noon today because of the storm.");
        compose.findViewById(R.id.message_compose_send).performClick();
        idle();
        assertTrue(queued(8002).get(0).getParamsMap().get("Message[urgentMessage]").equals("1"));
        runStartedServices(compose);
        StandIn.waitFor("the message sent", () -> queued(8002).isEmpty());

        signOut(home);
        EmployeeMainActivity teacher = StandIn.signIn(StandIn.TEACHER);
        // Teachers may not send one: their home has no such shortcut.
        assertFalse(hasShortcut(teacher, "Emergency Message"));
        assertTrue(hasShortcut(teacher, "Write Message"));
        assertEquals("Asha Menon", row(openMessageTab(teacher), "Early closing").getFromName());
    }

    @Test
    public void composeRefusesAMessageWithoutRecipientsOrText() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ComposeMessageActivity compose = composeFromMessageTab(home).get();
        typeMessage(compose, "Maths test", "The maths test is on Tuesday.");
        compose.findViewById(R.id.message_compose_send).performClick();
        idle();
        assertEquals("Please select recipients", ShadowToast.getTextOfLatestToast());
        assertEquals("please select atleast a user", recipients(compose).getError().toString());

        // Text typed in the field without picking a suggestion is no recipient either.
        recipients(compose).getText().insert(0, "Meera");
        compose.findViewById(R.id.message_compose_send).performClick();
        idle();
        assertEquals("please select atleast a user", recipients(compose).getError().toString());

        recipients(compose).setText("");
        RecyclerView frequent = compose.findViewById(R.id.frequently_used_recycler_view);
        StandIn.waitFor("the frequent recipients", () -> frequent.getAdapter() != null && frequent.getAdapter().getItemCount() > 0);
        tapChild(frequent, 0);
        typeMessage(compose, "Maths test", "");
        compose.findViewById(R.id.message_compose_send).performClick();
        idle();
        EditText content = compose.findViewById(R.id.message_compose_message_edit);
        assertEquals("Message content can not be blank", content.getError().toString());
        assertTrue(compose.findViewById(R.id.message_compose_send).isEnabled());
        assertTrue(queued(8001).isEmpty());
        Intent started;
        while ((started = shadowOf(compose).getNextStartedService()) != null) {
            assertFalse(started.getComponent().getClassName().equals(ReTrySendingService.class.getName()));
        }
    }

    @Test
    public void openingAConversationMarksItReadAndLowersTheUnreadCount() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        TextView badge = home.findViewById(R.id.include).findViewById(R.id.unread_message_count_circle);
        StandIn.waitFor("the unread count", () -> "2".equals(badge.getText().toString()));
        ListView list = openMessageTab(home);
        assertEquals("Unread", row(list, "Arun's drawing").getStatus());
        tapRow(list, positionOf(list, "Arun's drawing"));
        MessageDetailsActivity details = next(home);
        thread(details);
        details.onBackPressed();
        idle();
        GuardianMainActivity messageTab = next(details);
        assertEquals("Read", row(messageList(messageTab), "Arun's drawing").getStatus());
        TextView badgeAfter = messageTab.findViewById(R.id.include).findViewById(R.id.unread_message_count_circle);
        StandIn.waitFor("the lower unread count", () -> "1".equals(badgeAfter.getText().toString()));
    }

    @Test
    public void viewMoreShowsMessagesOlderThanThirtyDays() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        ListView list = openMessageTab(home);
        assertFalse(rows(list).stream().anyMatch(m -> m.getSubject().equals("Sports day")));
        TextView viewMore = home.findViewById(R.id.message_title_day_limit_view_more_btn);
        viewMore.performClick();
        StandIn.waitFor("the older messages", () -> rows((ListView) home.findViewById(R.id.message_list)).stream()
                .anyMatch(m -> m.getSubject().equals("Sports day")));
        assertEquals("Showing messages of last 60 days", ((TextView) home.findViewById(R.id.message_title_day_limit_text)).getText().toString());
        assertEquals("View All", viewMore.getText().toString());
    }
}
