package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelroria.host.StandIn;
import com.pelroria.util.adapters.AnalyticsRecyclerViewAdapater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The usage report of the principal's school for each period the screen offers, counted by the
 * stand-in from what each employee wrote; the tabs rank the employees and the totals add them up.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** The list of the tab at the position (0 Diary, 1 Notice, 2 Homework, 3 Message). */
    private static RecyclerView tabList(AnalyticsActivity analytics, int position) {
        Fragment page = analytics.viewPagerAdapter.getItem(position);
        return (RecyclerView) page.getView().findViewById(R.id.tabular_analytics);
    }

    /** The count the tab's list shows for the employee, once the list shows the employee. */
    private static String countShown(RecyclerView list, String employee) {
        return ((TextView) StaffScreens.rowShowing(list, employee).findViewById(R.id.analytics_count_adapter_text)).getText().toString();
    }

    @Test
    public void principalSeesTheUsageOfEachPeriod() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        AnalyticsActivity analytics = StaffScreens.openFromHome(home, "Analytics");
        Spinner periods = (Spinner) analytics.findViewById(R.id.fromDate_spinner);
        assertEquals(6, periods.getAdapter().getCount());
        RecyclerView diaries = tabList(analytics, 0);

        // George Varghese wrote diaries 1, 5, 20, 45 and 75 days ago.
        String[] georgesDiaries = {"0", "1", "2", "3", "4", "5"};
        for (int period = 0; period < georgesDiaries.length; period++) {
            periods.setSelection(period);
            final String expected = georgesDiaries[period];
            StandIn.waitFor("George's diaries of " + periods.getSelectedItem(), () -> expected.equals(countShown(diaries, "George Varghese")));

            AnalyticsRecyclerViewAdapater shown = (AnalyticsRecyclerViewAdapater) diaries.getAdapter();
            int total = 0;
            for (int i = 0; i < shown.getItemCount(); i++) {
                total += Integer.parseInt(shown.getItem(i).getDiaryAnalyticsCount());
                if (i > 0) {
                    assertTrue("ranked by diaries", Integer.parseInt(shown.getItem(i - 1).getDiaryAnalyticsCount())
                            >= Integer.parseInt(shown.getItem(i).getDiaryAnalyticsCount()));
                }
            }
            assertEquals(7, shown.getItemCount());
            assertEquals(String.valueOf(total), ((TextView) analytics.findViewById(R.id.total_diaries_count)).getText().toString());
        }

        // The message tab ranks the same report by messages: two today, one 40 days ago.
        ((TabLayout) analytics.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", countShown(tabList(analytics, 3), "George Varghese"));
    }
}
