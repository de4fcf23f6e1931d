package com.pelroria.diary;

import static com.pelroria.diary.DiaryUser.employeeList;
import static com.pelroria.diary.DiaryUser.idle;
import static com.pelroria.diary.DiaryUser.openDiaryTab;
import static com.pelroria.diary.DiaryUser.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.entity.Diary;
import com.pelroria.host.StandIn;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.R;
import com.pelroria.main.StudentDiaryFragment;
import com.pelroria.room.DatabaseClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The class diary of an employee and a guardian's child's diary, grouped by day and paged from
 * the stand-in, kept in the Room store and shown from it when the network is off; reads made
 * offline reach the school once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadDiaryTest {

    private Application context;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        StandIn.reset();
    }

    private void networkOff() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The network comes back: the system tells the callbacks the app registered at sign-in. */
    private void networkBack() {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle();
    }

    private static Diary group(ExpandableListView list, int position) {
        return (Diary) list.getExpandableListAdapter().getGroup(position);
    }

    /**
     * Opens a diary of the guardian's list as a tap does (without the tap's smooth scroll, which
     * the host's list never ends).
     */
    private static void tap(ExpandableListView list, int group) {
        list.expandGroup(group);
        idle();
    }

    private static List<String> contents(ExpandableListView list) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            contents.add(group(list, i).getContent());
        }
        return contents;
    }

    private static int diaries(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += row(list, i).isDivider() || row(list, i).isProgressDialog() ? 0 : 1;
        }
        return count;
    }

    @Test
    public void guardianReadsTheChildsDiaryAlsoOfflineAndTheOfflineReadReachesTheSchool() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        TextView unread = home.findViewById(R.id.unread_diary_count_circle);
        StandIn.waitFor("the unread diaries", () -> unread.getVisibility() == android.view.View.VISIBLE);
        int unreadAtStart = Integer.parseInt(unread.getText().toString());
        StudentDiaryFragment tab = openDiaryTab(home);
        ExpandableListView list = tab.getView().findViewById(R.id.diary_list);

        // Anu's diaries, newest first; not the one sent to Rahul alone.
        assertEquals("Bring the reader and the grammar book tomorrow.", group(list, 0).getContent());
        assertFalse(contents(list).contains("Rahul was absent for the test; it will be held again on Thursday."));
        assertEquals("Unread", group(list, 0).getStatus());
        tap(list, 0);
        StandIn.waitFor("the read mark", () -> unread.getText().toString().equals(String.valueOf(unreadAtStart - 1)));
        assertEquals("Read", group(list, 0).getStatus());

        // Offline, the tab shows the diaries kept on the phone; one read now waits for the network.
        networkOff();
        StudentDiaryFragment offlineTab = openDiaryTab(home);
        ExpandableListView offlineList = offlineTab.getView().findViewById(R.id.diary_list);
        assertEquals(contents(list), contents(offlineList));
        assertEquals("Read", group(offlineList, 0).getStatus());
        assertEquals("Field trip to the lake park on Monday; a packed lunch is needed.", group(offlineList, 1).getContent());
        tap(offlineList, 1);
        assertEquals("Read", group(offlineList, 1).getStatus());
        assertEquals(1, DatabaseClient.databaseClient(context).diaryDao().getOfflineReadDiaries().size());

        // Back online, the offline read is sent; the next read shows both in the school's count.
        networkBack();
        StandIn.waitFor("the offline read sent", () -> DatabaseClient.databaseClient(context).diaryDao().getOfflineReadDiaries().isEmpty());
        StudentDiaryFragment onlineTab = openDiaryTab(home);
        ExpandableListView onlineList = onlineTab.getView().findViewById(R.id.diary_list);
        int next = contents(onlineList).indexOf("Revise the multiplication tables up to 15.");
        assertEquals("Unread", group(onlineList, next).getStatus());
        tap(onlineList, next);
        StandIn.waitFor("the count after three reads", () -> unread.getText().toString().equals(String.valueOf(unreadAtStart - 3)));
    }

    @Test
    public void teacherSeesTheClassDiaryByDayPagesOnAndShowsItOfflineFromTheStore() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        ListView list = employeeList(tab);

        // Newest first; the day's two diaries under one date, a divider after each day.
        assertEquals("Bring the reader and the grammar book tomorrow.", row(list, 0).getContent());
        assertTrue(row(list, 0).isShowDate());
        assertEquals("Field trip to the lake park on Monday; a packed lunch is needed.", row(list, 1).getContent());
        assertFalse(row(list, 1).isShowDate());
        assertTrue(row(list, 2).isDivider());
        assertTrue(row(list, 3).isShowDate());
        assertEquals(row(list, 0).getDate(), row(list, 1).getDate());
        assertEquals(20, diaries(list));

        // Scrolled to its end, the list asks for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        StandIn.waitFor("the second page", () -> diaries(list) == 23);
        assertEquals("Learn the multiplication tables of 12 and 13.", row(list, list.getAdapter().getCount() - 2).getContent());

        // Offline, the same diaries come from the phone's store.
        networkOff();
        ListView offline = employeeList(openDiaryTab(home));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(23, diaries(offline));
        assertEquals(row(list, 0).getContent(), row(offline, 0).getContent());
    }
}
