package com.pelroria.diary;

import static com.pelroria.diary.DiaryUser.employeeList;
import static com.pelroria.diary.DiaryUser.idle;
import static com.pelroria.diary.DiaryUser.openDiaryTab;
import static com.pelroria.diary.DiaryUser.reportNames;
import static com.pelroria.diary.DiaryUser.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.host.StandIn;
import com.pelroria.main.DiaryDetailsActivity;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A diary opened from the class diary shows in DiaryDetailsActivity with its text, attachments
 * and delivery report; the sender deletes their own diary.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryDetailsTest {

    private static final String EXHIBITION = "Science exhibition: bring a model by Friday.";

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private static int rowWithContent(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (content.equals(row(list, i).getContent())) {
                return i;
            }
        }
        throw new AssertionError("no diary " + content);
    }

    /** The row as the list shows it once scrolled to it. */
    private static View shownRow(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void senderOpensADiaryWithItsDeliveryReportAndDeletesIt() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        ListView list = employeeList(tab);
        int exhibition = rowWithContent(list, EXHIBITION);
        shownRow(list, exhibition).performClick();
        DiaryDetailsActivity details = StandIn.next(home);

        assertEquals("Class", ((TextView) details.findViewById(R.id.diary_details_subject)).getText().toString());
        assertEquals(EXHIBITION, ((TextView) details.findViewById(R.id.diary_details_content)).getText().toString());
        assertEquals("To: 5 A: All students", ((TextView) details.findViewById(R.id.diary_details_recipients)).getText().toString());
        RecyclerView attachments = details.findViewById(R.id.diary_details_attachments);
        assertEquals(1, attachments.getAdapter().getItemCount());

        // Anu has read it in the app; Rahul has not.
        Button read = details.findViewById(R.id.diary_details_read_tab);
        StandIn.waitFor("the delivery report", () -> read.getText().toString().equals("Read (1)"));
        ListView report = details.findViewById(R.id.diary_details_report_list);
        assertEquals("Anu Nair;", reportNames(report));
        View anu = report.getAdapter().getView(0, null, report);
        assertEquals("Read in the app", ((TextView) anu.findViewById(R.id.read_via_text)).getText().toString());
        details.findViewById(R.id.diary_details_not_read_tab).performClick();
        assertEquals("Rahul Iyer;", reportNames(report));

        // Back in the list, the sender deletes it; a colleague's diary offers no delete.
        assertEquals(View.GONE, shownRow(list, 0).findViewById(R.id.diary_dlt_layout).getVisibility());
        View own = shownRow(list, exhibition);
        assertEquals(View.VISIBLE, own.findViewById(R.id.diary_dlt_layout).getVisibility());
        own.findViewById(R.id.diary_dlt_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok).performClick();
        StandIn.waitFor("the deleted diary", () -> row(list, exhibition).isDeleted());

        // The class diary, loaded again, has it as deleted.
        ListView reloaded = employeeList(openDiaryTab(home));
        assertTrue(row(reloaded, rowWithContent(reloaded, EXHIBITION)).isDeleted());
    }
}
