package com.pelroria.fees;

import static com.pelroria.exams.ExamsAndMarksTest.dialogWith;
import static com.pelroria.exams.ExamsAndMarksTest.row;
import static com.pelroria.exams.ExamsAndMarksTest.rowCount;
import static com.pelroria.exams.ExamsAndMarksTest.text;
import static com.pelroria.exams.ExamsAndMarksTest.type;
import static com.pelroria.host.StandIn.tapShortcut;
import static com.pelroria.host.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.exams.ResultsTest;
import com.pelroria.host.StandIn;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.FeeDueListFragment;
import com.pelroria.main.FeeInvoiceActivity;
import com.pelroria.main.FeePaymentHome;
import com.pelroria.main.FeePaymentWebView;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.MainActivity;
import com.pelroria.main.R;
import com.pelroria.main.StudentProfileActivity;
import com.pelroria.main.StudentProfileEmployeActivity;
import com.pelroria.main.SuggestYourSchoolActivity;
import com.pelroria.main.SmsTopupActivity;
import com.pelroria.main.TopupPaymentWebView;
import com.pelroria.main.UtilityFeeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Fees and the SMS top-up as their users do them against the stand-in backend: a
 * guardian's invoices, the invoice and the online payment, whose gateway (a stand-in) always answers
 * unpaid (a test alone plays a gateway that answers paid, PaymentPage.paid); the office's due list,
 * offline collection and receipts; a guest's admission fee; the school's SMS top-up through the same gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class FeeJobsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Taps a row of the list as a finger does: down and up on its middle. */
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The guardian's fee screen from the home, with the invoices of both children loaded. */
    static FeePaymentHome openFees(GuardianMainActivity home) {
        tapShortcut(home, "Fees");
        FeePaymentHome fees = StandIn.next(home);
        RecyclerView list = fees.findViewById(R.id.term_fee_recycler_view);
        waitFor("the invoices", () -> rowCount(list) == 6);
        return fees;
    }

    /** Opens the invoice of the selected terms (Next, and the stand-in's invoice check). */
    static FeeInvoiceActivity next(FeePaymentHome fees) {
        fees.findViewById(R.id.next_button_for_fee).performClick();
        return StandIn.next(fees);
    }

    /**
     * Pays the invoice as the guardian does: Pay Now, the number and e-mail confirmed, and the
     * gateway's page (the stand-in's, or one that answers paid, played by the test), whose answer goes
     * back to the invoice; gives the stand-in page's text.
     */
    static String payOnline(FeeInvoiceActivity invoice, boolean paid) {
        invoice.findViewById(R.id.pay_button_for_fee).performClick();
        Dialog confirm = dialogWith(R.id.btn_confirm_payment);
        assertEquals("9000000001", text(confirm.getWindow().getDecorView(), R.id.mobile_no_verification));
        confirm.findViewById(R.id.btn_confirm_payment).performClick();
        FeePaymentWebView gateway = StandIn.next(invoice);
        String page = "";
        if (paid) {
            PaymentPage.paid(gateway.findViewById(R.id.fee_payment_web_view), "The payment was successful.");
        } else {
            page = PaymentPage.open(gateway.findViewById(R.id.fee_payment_web_view));
        }
        assertTrue(gateway.isFinishing());
        shadowOf(invoice).receiveResult(gateway.getIntent(), shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The alert shown last (a progress dialog may have shown after it), or null. */
    static AlertDialog latestAlert() {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the invoice's Download Receipt and gives the receipt the app saved, once downloaded. */
    static String downloadReceipt(FeeInvoiceActivity invoice, String fileName) {
        invoice.findViewById(R.id.pay_button_for_fee).performClick();
        waitFor("the receipt downloaded", () -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        return saved(invoice, fileName);
    }

    /** The text of a file the app saved in its folder. */
    static String saved(Activity activity, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.folder_name) + "/" + fileName);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void guardianPaysTheDueFeesOfAChildAndTheGatewayAnswersUnpaid() {
        FeePaymentHome fees = openFees(StandIn.signIn(StandIn.GUARDIAN));
        RecyclerView list = fees.findViewById(R.id.term_fee_recycler_view);
        assertEquals("Term 2", text(row(list, 1), R.id.term_name));
        assertEquals("Anu Nair", text(row(list, 1), R.id.student_name));
        assertEquals("15000.50", text(row(list, 1), R.id.term_fee));
        assertEquals("Payment ID: LS-R-0001", text(row(list, 5), R.id.payment_id_for_paid_invoice));

        tapRow(list, 1);
        assertEquals("15000.50", text(fees.getWindow().getDecorView(), R.id.total_amount_text_view));
        FeeInvoiceActivity invoice = next(fees);
        View window = invoice.getWindow().getDecorView();
        assertEquals("Lakeside School", text(window, R.id.school_name));
        RecyclerView lines = invoice.findViewById(R.id.invoice_fee_recycler_view);
        assertEquals(3, rowCount(lines));
        assertEquals("Term 2", text(row(lines, 0), R.id.header_name));
        assertEquals("Tuition fee", text(row(lines, 1), R.id.term_name));
        assertEquals("3000.50", text(row(lines, 2), R.id.fee_amount));
        assertEquals("15000.50", text(window, R.id.total_amount_text_view));

        String page = payOnline(invoice, false);
        assertTrue(page.contains("The bank declined the payment."));
        AlertDialog failed = latestAlert();
        assertTrue(failed.isShowing());
        assertEquals("The bank declined the payment. No money was taken.", message(failed));
        assertEquals("Pay Now", ((TextView) invoice.findViewById(R.id.pay_button_for_fee)).getText().toString());
    }

    @Test
    public void guardianOpensAPaidInvoiceAndDownloadsItsReceipt() {
        FeePaymentHome fees = openFees(StandIn.signIn(StandIn.GUARDIAN));
        tapRow(fees.findViewById(R.id.term_fee_recycler_view), 5);
        FeeInvoiceActivity invoice = StandIn.next(fees);
        View window = invoice.getWindow().getDecorView();
        assertEquals("LS-R-0001", text(window, R.id.payment_id_value));
        RecyclerView lines = invoice.findViewById(R.id.invoice_fee_recycler_view);
        assertEquals("Tuition fee - Term 1", text(row(lines, 1), R.id.term_name));
        assertEquals("15000.00", text(window, R.id.total_amount_text_view));
        assertEquals("Download Receipt", ((TextView) invoice.findViewById(R.id.pay_button_for_fee)).getText().toString());

        String receipt = downloadReceipt(invoice, "Anu Nair_Fee_Receipt_null.pdf");
        assertTrue(receipt.startsWith("%PDF"));
        assertTrue(receipt.contains("Fee receipt LS-R-0001"));
    }

    @Test
    public void invoicesOfOneSchoolAreSelectedTogetherWithTheirRunningTotal() {
        FeePaymentHome fees = openFees(StandIn.signIn(StandIn.GUARDIAN));
        RecyclerView list = fees.findViewById(R.id.term_fee_recycler_view);
        TextView total = fees.findViewById(R.id.total_amount_text_view);
        // Anu's Term 2 is past its due date (late); her books are being paid elsewhere; Arun's Term 2 is due.
        assertEquals(fees.getResources().getColor(R.color.colorPrimary), ((TextView) row(list, 1).findViewById(R.id.due_date)).getCurrentTextColor());
        assertEquals("This transaction is in progress, Please contact support", text(row(list, 2), R.id.payment_id_for_paid_invoice));

        tapRow(list, 2);
        assertEquals("0.0", total.getText().toString());
        tapRow(list, 1);
        assertEquals("15000.50", total.getText().toString());
        tapRow(list, 3);
        assertEquals(fees.getString(R.string.cant_select_invoice_message), ShadowToast.getTextOfLatestToast());
        assertEquals("15000.50", total.getText().toString());
        tapRow(list, 1);
        assertEquals("0.00", total.getText().toString());
        tapRow(list, 3);
        assertEquals("9000.00", total.getText().toString());

        FeeInvoiceActivity invoice = next(fees);
        assertEquals("Hillside School", text(invoice.getWindow().getDecorView(), R.id.school_name));
        assertEquals("9000.00", text(invoice.getWindow().getDecorView(), R.id.total_amount_text_view));
    }

    /**
     * A gateway that answers paid (played by the test) for the order the app opened: the app reports
     * the result to its backend, which records the payment; the invoice offers its receipt and the fee
     * list shows the term among the paid ones.
     */
    @Test
    public void aPaymentThatTheGatewayAnswersPaidIsRecordedWithItsReceipt() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        FeePaymentHome fees = openFees(home);
        tapRow(fees.findViewById(R.id.term_fee_recycler_view), 1);
        FeeInvoiceActivity invoice = next(fees);

        payOnline(invoice, true);
        assertEquals(invoice.getString(R.string.fee_payment_sucess_header), titleOf(latestAlert()));
        String receipt = downloadReceipt(invoice, "Anu Nair_Fee_Receipt_5103,5104.pdf");
        assertTrue(receipt.contains("Fee receipt LS-R-0002"));
        assertTrue(receipt.contains("Total: 15000.50"));

        RecyclerView list = openFees(home).findViewById(R.id.term_fee_recycler_view);
        assertEquals("Payment ID: LS-R-0002", text(row(list, 5), R.id.payment_id_for_paid_invoice));
    }

    private static String titleOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The fee collection of Anu, the student of 5 A (the first class) with fees due, opened by the school's administrator. */
    private static FeePaymentHome openAnusCollection() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.SCHOOL_ADMINISTRATOR);
        tapShortcut(home, "Fee Collection");
        StudentProfileEmployeActivity students = StandIn.next(home);
        ListView list = students.findViewById(R.id.student_profile_list_view);
        waitFor("the students of 5 A with fees due", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        FeePaymentHome fees = StandIn.next(students);
        RecyclerView invoices = fees.findViewById(R.id.term_fee_recycler_view);
        waitFor("the student's invoices", () -> rowCount(invoices) == 5);
        return fees;
    }

    /** Chooses the payment mode in the offline payment popup by its label and types the details. */
    private static void payOffline(Dialog popup, String mode, String details) {
        RadioGroup modes = popup.findViewById(R.id.radio_group_payment_mode);
        for (int i = 0; i < modes.getChildCount(); i++) {
            if (((RadioButton) modes.getChildAt(i)).getText().toString().equals(mode)) {
                modes.getChildAt(i).performClick();
            }
        }
        ((EditText) popup.findViewById(R.id.payment_details_edit_text)).setText(details);
        popup.findViewById(R.id.btn_confirm_offline_payment).performClick();
    }

    @Test
    public void officeCollectsFeesOfflineRefusingAChequeWithoutDetailsAndDownloadsTheReceipt() {
        FeePaymentHome fees = openAnusCollection();
        tapRow(fees.findViewById(R.id.term_fee_recycler_view), 1);
        FeeInvoiceActivity invoice = next(fees);
        View window = invoice.getWindow().getDecorView();
        RecyclerView lines = invoice.findViewById(R.id.invoice_fee_recycler_view);
        // The office ticks the fees it collects (the school collects fee by fee).
        assertEquals("0.00", text(window, R.id.total_amount_text_view));
        row(lines, 1).findViewById(R.id.check_fee).performClick();
        row(lines, 2).findViewById(R.id.check_fee).performClick();
        assertEquals("15000.50", text(window, R.id.total_amount_text_view));

        invoice.findViewById(R.id.pay_button_for_fee).performClick();
        payOffline(dialogWith(R.id.btn_confirm_offline_payment), "Cheque", "");
        waitFor("the refusal", () -> latestAlert() != null && latestAlert().isShowing()
                && invoice.getString(R.string.fee_payment_failed_header).equals(titleOf(latestAlert())));
        assertEquals("", text(window, R.id.payment_id_value));

        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        payOffline(dialogWith(R.id.btn_confirm_offline_payment), "Cheque", "Cheque 004512, State Bank");
        waitFor("the payment recorded", () -> "LS-R-0002".equals(text(window, R.id.payment_id_value)));
        assertEquals(invoice.getString(R.string.fee_payment_sucess_header), titleOf(latestAlert()));

        String receipt = downloadReceipt(invoice, "Anu Nair_Fee_Receipt_5103,5104.pdf");
        assertTrue(receipt.contains("Fee receipt LS-R-0002"));
        assertTrue(receipt.contains("Cheque"));
    }

    @Test
    public void officeSeesAStudentsFeesDueAndPaid() {
        StudentProfileActivity profile = ResultsTest.openStudentProfile(StandIn.signIn(StandIn.SCHOOL_ADMINISTRATOR));
        profile.findViewById(R.id.student_profile_fee_due_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FeeDueListFragment section = (FeeDueListFragment) profile.getSupportFragmentManager().findFragmentByTag("FeeDue");
        ListView fees = section.getView().findViewById(R.id.fee_due_list);
        waitFor("the fee list", () -> fees.getAdapter() != null && fees.getAdapter().getCount() == 5);

        View first = fees.getAdapter().getView(0, null, fees);
        assertEquals("Term 2", text(first, R.id.header));
        assertEquals("Tuition fee", text(first, R.id.fee_type));
        assertEquals("12000.00", text(first, R.id.amount));
        assertEquals("Due", text(first, R.id.status));
        assertEquals("In Progress", text(fees.getAdapter().getView(2, null, fees), R.id.status));
        View paid = fees.getAdapter().getView(3, null, fees);
        assertEquals("Term 1", text(paid, R.id.header));
        assertEquals("Paid", text(paid, R.id.status));
    }

    /**
     * Pays the admission fee as the guest does: Pay Now, the number confirmed, the order, and the gateway's
     * SDK screen (its stand-in, which answers unpaid, or one that answers paid, played by the test), whose
     * answer goes back to the fee screen.
     */
    private static void payAdmissionFee(UtilityFeeActivity fee, boolean paid) {
        fee.findViewById(R.id.pay_now_button_utilty_fee).performClick();
        Dialog confirm = dialogWith(R.id.btn_confirm_payment);
        assertEquals("Confirm \u20b9 2500.00", text(confirm.getWindow().getDecorView(), R.id.btn_confirm_payment));
        confirm.findViewById(R.id.btn_confirm_payment).performClick();
        Activity gateway = StandIn.next(fee);
        assertEquals("2500.00", gateway.getIntent().getStringExtra("amt"));
        Intent answer = new Intent().putExtra("responseKeyArray", new String[]{"f_code"}).putExtra("responseValueArray", new String[]{"success_00"});
        if (!paid) {
            StandIn.find(gateway.getWindow().getDecorView(), Button.class).performClick();
            answer = shadowOf(gateway).getResultIntent();
        }
        shadowOf(fee).receiveResult(gateway.getIntent(), Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A guest's admission and its fee. This brand hides the login screen's admission button (the
     * admission brand sets its listener), so the form opens as that button opens it. The fee screen
     * shows the admission and its fee; the gateway's stand-in answers unpaid and the fee stays due; a
     * paying gateway (the test's) makes the stand-in's answer offer the invoice, which downloads. Leaving asks
     * first: whether to go without paying, and once paid, whether to fetch the invoice later.
     */
    @Test
    public void aGuestsAdmissionShowsItsFeeWhichIsPaidThroughTheGateway() {
        Activity start = StandIn.launch();
        assertEquals(View.GONE, start.findViewById(R.id.admission_btn).getVisibility());
        start.startActivityForResult(new Intent(start, SuggestYourSchoolActivity.class).putExtra("forWhat", "admission"), 1);
        SuggestYourSchoolActivity form = StandIn.next(start);
        View page = form.getWindow().getDecorView();
        Spinner classes = form.findViewById(R.id.student_class_for_admission);
        waitFor("the class levels", () -> classes.getAdapter() != null);
        type(page, R.id.student_name_for_admission, "Kavya Menon");
        classes.setSelection(5);
        form.findViewById(R.id.student_dob_for_admission).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2019, 5, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(page, R.id.student_father_name_admission, "Vinod Menon");
        type(page, R.id.student_mother_name_admission, "Latha Menon");
        type(page, R.id.student_parent_mobile_number_admission, "9000000555");
        type(page, R.id.address_line1_for_admission, "12 Lake View");
        type(page, R.id.address_line2_for_admission, "Market Road");
        type(page, R.id.address_city_for_admission, "Kochi");
        type(page, R.id.address_pincode_for_admission, "682001");
        form.findViewById(R.id.submit_admission).performClick();

        UtilityFeeActivity fee = StandIn.next(form);
        View window = fee.getWindow().getDecorView();
        assertEquals("Kavya Menon", text(window, R.id.student_name_in_utility_fee));
        assertEquals("3", text(window, R.id.class_name_in_utility_fee));
        assertEquals("10/06/19", text(window, R.id.student_dob_in_utility_fee));
        assertEquals("The admission is confirmed once the admission fee of \u20b9 2500.00 is paid.",
                text(window, R.id.text_for_messsge_show_in_utlity));
        payAdmissionFee(fee, false);
        assertNull(latestAlert());
        assertEquals(fee.getString(R.string.pay_now_btn), text(window, R.id.pay_now_button_utilty_fee));
        fee.findViewById(R.id.canel_button_utility_fee).performClick();
        Dialog leave = dialogWith(R.id.dialog_ok);
        assertEquals(fee.getString(R.string.admission_valid_only_after_fee_paymnet), text(leave.getWindow().getDecorView(), R.id.dialog_info));
        leave.findViewById(R.id.dialog_cancel).performClick();

        payAdmissionFee(fee, true);
        assertEquals(fee.getString(R.string.fee_payment_sucess_header), titleOf(latestAlert()));
        waitFor("the invoice offered", () -> fee.getString(R.string.downlaod_btn_text).equals(text(window, R.id.pay_now_button_utilty_fee)));
        assertEquals(fee.getString(R.string.payment_was_succufull_downoad_invoice), text(window, R.id.text_for_messsge_show_in_utlity));
        fee.findViewById(R.id.pay_now_button_utilty_fee).performClick();
        StandIn.allowRequestedPermissions(fee);   // the screen asks for storage first; then Download again
        fee.findViewById(R.id.pay_now_button_utilty_fee).performClick();
        waitFor("the invoice downloaded", () -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved(fee, "AdmissionFee.pdf").contains("(Kavya Menon, class 3) Tj"));
        fee.onBackPressed();
        Dialog exit = dialogWith(R.id.dialog_ok);
        assertEquals(fee.getString(R.string.download_invoice_later), text(exit.getWindow().getDecorView(), R.id.dialog_info));
        exit.findViewById(R.id.dialog_ok).performClick();
        assertEquals(MainActivity.class, StandIn.next(fee).getClass());
    }

    /**
     * Buys an SMS top-up as the school's administrator does: the quota asked at the school's rate, the
     * top-up's invoice, the number confirmed and the gateway's page (the stand-in's, or one that answers
     * paid with this message, played by the test), whose answer goes back to it.
     */
    private static SmsTopupActivity topUp(String quota, String paidMessage) {
        EmployeeMainActivity home = StandIn.signIn(StandIn.SCHOOL_ADMINISTRATOR);
        tapShortcut(home, "SMS Top-up");
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate per SMS: 0.25", shadowOf(ask).getMessage().toString());
        StandIn.find(ask.getWindow().getDecorView(), EditText.class).setText(quota);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SmsTopupActivity topup = StandIn.next(home);
        topup.findViewById(R.id.pay_now_btn).performClick();
        Dialog confirm = dialogWith(R.id.btn_confirm_payment);
        assertEquals("9000000105", text(confirm.getWindow().getDecorView(), R.id.mobile_no_verification));
        confirm.findViewById(R.id.btn_confirm_payment).performClick();
        TopupPaymentWebView gateway = StandIn.next(topup);
        if (paidMessage != null) {
            PaymentPage.paid(gateway.findViewById(R.id.fee_payment_web_view), paidMessage);
        } else {
            PaymentPage.open(gateway.findViewById(R.id.fee_payment_web_view));
        }
        shadowOf(topup).receiveResult(gateway.getIntent(), shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return topup;
    }

    @Test
    public void officeBuysAnSmsTopUpAtTheSchoolsRateAndTheGatewayAnswersUnpaid() {
        SmsTopupActivity topup = topUp("400", null);
        View window = topup.getWindow().getDecorView();
        assertEquals(": 400", text(window, R.id.sms_quota_value));
        assertEquals(": 100.00", text(window, R.id.sms_cost_value));
        AlertDialog failed = latestAlert();
        assertEquals(topup.getString(R.string.fee_payment_failed_header), titleOf(failed));
        assertEquals("The bank declined the payment. No money was taken.", message(failed));
        assertEquals(View.VISIBLE, topup.findViewById(R.id.pay_now_btn_layout).getVisibility());
    }

    /** The app reports nothing after a paid top-up; it shows the gateway's message and no Pay Now. */
    @Test
    public void aTopUpThatTheGatewayAnswersPaidShowsTheGatewaysMessage() {
        SmsTopupActivity topup = topUp("400", "400 SMS were added.");
        AlertDialog paid = latestAlert();
        assertEquals(topup.getString(R.string.fee_payment_sucess_header), titleOf(paid));
        assertEquals("400 SMS were added.", message(paid));
        assertEquals(View.GONE, topup.findViewById(R.id.pay_now_btn_layout).getVisibility());
    }
}
