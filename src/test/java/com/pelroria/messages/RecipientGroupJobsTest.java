package com.pelroria.messages;

import static com.pelroria.messages.MessageJobsTest.composeFromMessageTab;
import static com.pelroria.messages.MessageJobsTest.recipients;
import static com.pelroria.messages.MessageScreens.addGroupButton;
import static com.pelroria.messages.MessageScreens.child;
import static com.pelroria.messages.MessageScreens.idle;
import static com.pelroria.messages.MessageScreens.next;
import static com.pelroria.messages.MessageScreens.messageList;
import static com.pelroria.messages.MessageScreens.positionOf;
import static com.pelroria.messages.MessageScreens.row;
import static com.pelroria.messages.MessageScreens.send;
import static com.pelroria.messages.MessageScreens.shownRow;
import static com.pelroria.messages.MessageScreens.tapRow;
import static com.pelroria.messages.MessageScreens.thread;
import static com.pelroria.messages.MessageScreens.tokenNames;
import static com.pelroria.messages.MessageScreens.typeMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.User;
import com.pelroria.host.StandIn;
import com.pelroria.main.AddNewGroupActivity;
import com.pelroria.main.ComposeMessageActivity;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.MessageDetailsActivity;
import com.pelroria.main.MessageExtendedSearchActivity;
import com.pelroria.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Recipient groups: an employee makes a group from the extended search (roles, members, a name),
 * writes to it, and edits a group of their own, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipientGroupJobsTest {

    @Before
    public void setUp() {
        StandIn.reset();
        // The extended search's tiles are the compose screen's recipient roles, a static: an earlier test's are no answer to this one's.
        ComposeMessageActivity.groupList = null;
    }

    /** From the compose screen to the extended search, the compose screen going behind it. */
    static MessageExtendedSearchActivity extendedSearch(ActivityController<ComposeMessageActivity> compose) {
        compose.get().findViewById(R.id.add_recipient_btn_compose_message).performClick();
        idle();
        compose.pause().stop();
        return next(compose.get());
    }

    /** Ticks the members at the given rows in the group screen's popup of a role, then Done. */
    static void pickMembers(AddNewGroupActivity group, String role, int... positions) {
        RecyclerView roles = group.findViewById(R.id.permission_view);
        StandIn.waitFor("the roles", () -> roles.getAdapter() != null && roles.getAdapter().getItemCount() > 0);
        for (int i = 0; i < roles.getAdapter().getItemCount(); i++) {
            TextView button = child(roles, i).findViewById(R.id.message_compose_permission_button);
            if (button.getText().toString().equals(role)) {
                button.performClick();
                idle();
                break;
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView members = popup.getContentView().findViewById(R.id.message_compose_popup_listview);
        StandIn.waitFor("the members of " + role, () -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        for (int position : positions) {
            members.performItemClick(members.getAdapter().getView(position, null, members), position, position);
            idle();
        }
        popup.getContentView().findViewById(R.id.message_compose_popup_done).performClick();
        idle();
    }

    /**
     * Saves the group. The compose screen is single-task: the one below comes back to the front (the
     * screens above it close) with the new group as a recipient.
     */
    static void saveAndReturn(AddNewGroupActivity group, ActivityController<ComposeMessageActivity> compose) {
        group.findViewById(R.id.btn_add_new_group).performClick();
        Intent back = MessageScreens.nextScreen(group);
        assertEquals(ComposeMessageActivity.class.getName(), back.getComponent().getClassName());
        compose.newIntent(back).restart().start().resume();
        idle();
    }

    @Test
    public void teacherMakesAGroupFromTheExtendedSearchAndWritesToIt() throws PackageManager.NameNotFoundException {
        ActivityInfo composeInfo = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), ComposeMessageActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, composeInfo.launchMode);

        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ActivityController<ComposeMessageActivity> compose = composeFromMessageTab(home);
        MessageExtendedSearchActivity search = extendedSearch(compose);
        assertEquals(View.VISIBLE, addGroupButton(search).getVisibility());
        addGroupButton(search).performClick();
        idle();
        AddNewGroupActivity group = next(search);
        ((EditText) group.findViewById(R.id.group_name)).setText("Maths parents");
        pickMembers(group, "Parent", 0);
        assertEquals(1, ((RecyclerView) group.findViewById(R.id.group_members_list)).getAdapter().getItemCount());
        saveAndReturn(group, compose);

        User token = recipients(compose.get()).getObjects().get(0);
        assertEquals("Maths parents", token.getName());
        assertEquals("Group", token.getType());
        typeMessage(compose.get(), "Maths olympiad", "The olympiad forms are due on Friday.");
        send(compose.get(), 8001);
        ListView sent = messageList(next(compose.get()));
        assertEquals("Maths parents", row(sent, "Maths olympiad").getFromName());
    }

    @Test
    public void principalEditsHerGroupAndItsNewMemberGetsTheMessage() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        ActivityController<ComposeMessageActivity> compose = composeFromMessageTab(home);
        MessageExtendedSearchActivity search = extendedSearch(compose);
        RecyclerView tiles = search.findViewById(R.id.group_listing_maximized);
        assertEquals("Class teachers", ComposeMessageActivity.groupList.get(5).getGroupName());
        child(tiles, 5).findViewById(R.id.select_all_layout).performClick();
        idle();
        ListView members = search.findViewById(R.id.message_member_list_listview);
        StandIn.waitFor("the group's members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        View edit = search.findViewById(R.id.message_compose_popup_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        idle();

        AddNewGroupActivity group = next(search);
        assertEquals("Class teachers", ((EditText) group.findViewById(R.id.group_name)).getText().toString());
        assertEquals(2, ((RecyclerView) group.findViewById(R.id.group_members_list)).getAdapter().getItemCount());
        // The management: Fatima Sheikh, George Varghese, Joseph Mathew.
        pickMembers(group, "Management", 2);
        assertEquals(3, ((RecyclerView) group.findViewById(R.id.group_members_list)).getAdapter().getItemCount());
        saveAndReturn(group, compose);

        assertEquals(Arrays.asList("Class teachers"), tokenNames(recipients(compose.get())));
        typeMessage(compose.get(), "Timetable meeting", "We meet in the staff room at 3 to plan the new timetable.");
        send(compose.get(), 8002);

        // The recipients of the message, from its thread: the group as it is now.
        EmployeeMainActivity messageTab = next(compose.get());
        ListView list = messageList(messageTab);
        tapRow(list, positionOf(list, "Timetable meeting"));
        MessageDetailsActivity details = next(messageTab);
        ListView thread = thread(details);
        shownRow(thread, 0).findViewById(R.id.message_details_name).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView count = popup.getContentView().findViewById(R.id.message_recipients_popup_count);
        StandIn.waitFor("the recipients", () -> count.getText().toString().equals("3 Recipients"));
    }

    @Test
    public void aGroupIsNotSavedWithoutMembersOrAName() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        MessageExtendedSearchActivity search = extendedSearch(composeFromMessageTab(home));
        addGroupButton(search).performClick();
        idle();
        AddNewGroupActivity group = next(search);
        ((EditText) group.findViewById(R.id.group_name)).setText("Maths parents");
        group.findViewById(R.id.btn_add_new_group).performClick();
        idle();
        assertEquals("Please add atleast one member !", ShadowToast.getTextOfLatestToast());

        pickMembers(group, "Parent", 0);
        ((EditText) group.findViewById(R.id.group_name)).setText("");
        group.findViewById(R.id.btn_add_new_group).performClick();
        idle();
        assertEquals("Please Enter Group Name", ((EditText) group.findViewById(R.id.group_name)).getError().toString());
        Intent started;
        while ((started = shadowOf(group).getNextStartedActivity()) != null) {
            assertFalse(ComposeMessageActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }
}
