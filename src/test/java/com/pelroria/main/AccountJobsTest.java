package com.pelroria.main;

import static com.pelroria.messages.MessageScreens.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelroria.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * The account jobs against the stand-in backend, from the app's start: forgot password (the OTP
 * typed, or read from the school's SMS, then a new password), change password from the drawer,
 * suggest your school and the support number on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    private SharedPreferences credentials() {
        return context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
    }

    /** Starts the app, types the username and taps Login; returns the login screen showing the password field. */
    private Activity atPasswordField(String username) {
        Activity start = StandIn.launch();
        StandIn.typeAndTapLogin(start, R.id.username, username);
        StandIn.waitFor("the password field", () -> start.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
        return start;
    }

    /** On the login screen, types the number and taps "forgot password": the OTP screen the app opens. */
    private ForgotPasswordActivity forgotPassword(String username) {
        Activity start = atPasswordField(username);
        start.findViewById(R.id.login_forget_password).performClick();
        return StandIn.next(start);
    }

    private void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    /**
     * Signs in with the password through the login screen and returns the name of the home the app
     * opens, or the message it shows when it opens none.
     */
    private String signInWith(String username, String password) {
        // Robolectric keeps the activities started earlier in the test (the sign-out's login
        // screen) in one list for the whole app: they are dropped so that only this answer counts.
        while (shadowOf(context).getNextStartedActivity() != null) {
            continue;
        }
        Activity start = atPasswordField(username);
        ShadowToast.reset();
        StandIn.typeAndTapLogin(start, R.id.password, password);
        ShadowActivity shadow = shadowOf(start);
        StandIn.waitFor("the answer to the sign-in", () -> shadow.peekNextStartedActivity() != null
                || shadow.getLastRequestedPermission() != null || ShadowToast.getLatestToast() != null);
        StandIn.allowRequestedPermissions(start);
        Intent home = shadow.getNextStartedActivity();
        return home != null ? home.getComponent().getShortClassName() : ShadowToast.getTextOfLatestToast();
    }

    /** Types the new password twice on the password screen and taps change: the home the app opens. */
    private <T extends Activity> T setNewPassword(PasswordChangeActivity screen, String password) {
        type(screen, R.id.password_change_pass, password);
        type(screen, R.id.password_change_pass_again, password);
        screen.findViewById(R.id.password_change_pass_button).performClick();
        return StandIn.next(screen);
    }

    /**
     * Checks that the new password is saved for renewing the session, then signs out through the
     * home's drawer: the old password no longer signs in, the new one does.
     */
    private void assertOnlyTheNewPasswordSignsIn(Activity home, StandIn.Account account, String newPassword, String homeName) {
        assertEquals(account.username, credentials().getString("username", ""));
        assertEquals(newPassword, credentials().getString("password", ""));
        signOut(home);
        assertEquals("The password is not correct.", signInWith(account.username, account.password));
        assertEquals(homeName, signInWith(account.username, newPassword));
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheOtpAndThatSignsIn() {
        ForgotPasswordActivity otpScreen = forgotPassword(StandIn.GUARDIAN.username);
        assertEquals("Forgot Password", otpScreen.getSupportActionBar().getTitle().toString());

        type(otpScreen, R.id.otp_text_field, StandIn.OTP);
        otpScreen.findViewById(R.id.otp_submitt_btn).performClick();
        PasswordChangeActivity newPasswordScreen = StandIn.next(otpScreen);
        assertEquals(View.GONE, newPasswordScreen.findViewById(R.id.password_old).getVisibility());
        GuardianMainActivity home = setNewPassword(newPasswordScreen, "meera456");

        assertOnlyTheNewPasswordSignsIn(home, StandIn.GUARDIAN, "meera456", ".GuardianMainActivity");
    }

    @Test
    public void theOtpIsFilledInFromTheSchoolsSms() {
        ForgotPasswordActivity otpScreen = forgotPassword(StandIn.TEACHER.username);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{smsDeliverPdu("VM-PNTEYE", "The OTP for your account is " + StandIn.OTP + " valid for 2 minutes")});
        context.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StandIn.OTP, ((EditText) otpScreen.findViewById(R.id.otp_text_field)).getText().toString());
        otpScreen.findViewById(R.id.otp_submitt_btn).performClick();
        assertTrue(StandIn.<Activity>next(otpScreen) instanceof PasswordChangeActivity);
    }

    @Test
    public void aWrongOtpShowsTheServersMessageAndStaysOnTheOtpScreen() {
        ForgotPasswordActivity otpScreen = forgotPassword(StandIn.GUARDIAN.username);

        type(otpScreen, R.id.otp_text_field, "111111");
        otpScreen.findViewById(R.id.otp_submitt_btn).performClick();

        StandIn.waitFor("the server's message", () -> "The OTP is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otpScreen).getNextStartedActivity());
        assertTrue(otpScreen.findViewById(R.id.otp_submitt_btn).isEnabled());
    }

    @Test
    public void changePasswordFromTheDrawerSavesTheNewPasswordAndReturnsToTheRolesHome() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);

        home.openRoleScreen(ParentEyeMainActivity.NAV_CHANGE_PASSWORD);
        PasswordChangeActivity screen = StandIn.next(home);
        type(screen, R.id.password_old, StandIn.CORPORATE_MANAGER.password);
        CorporateManagerMainActivity homeAgain = setNewPassword(screen, "sara4567");
        assertOnlyTheNewPasswordSignsIn(homeAgain, StandIn.CORPORATE_MANAGER, "sara4567", ".CorporateManagerMainActivity");
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordShortAndMismatchedNewOnes() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        home.openRoleScreen(ParentEyeMainActivity.NAV_CHANGE_PASSWORD);
        PasswordChangeActivity screen = StandIn.next(home);
        EditText old = screen.findViewById(R.id.password_old);
        EditText password = screen.findViewById(R.id.password_change_pass);
        EditText again = screen.findViewById(R.id.password_change_pass_again);
        View change = screen.findViewById(R.id.password_change_pass_button);
        assertEquals(View.VISIBLE, old.getVisibility());

        change.performClick();
        assertEquals("please enter existing password", String.valueOf(old.getError()));
        assertEquals("please enter new password", String.valueOf(password.getError()));

        old.setText("ravi999");
        password.setText("ravi4567");
        again.setText("ravi4567");
        change.performClick();
        assertEquals("password entered is not correct", String.valueOf(old.getError()));

        old.setText(StandIn.TEACHER.password);
        password.setText("ravi");
        change.performClick();
        assertEquals("password length should be greater than 6", String.valueOf(password.getError()));

        password.setText("ravi4567");
        again.setText("ravi7654");
        change.performClick();
        assertEquals("password combination does not match", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());
        assertEquals("", again.getText().toString());

        // Nothing was sent: the old password is still the one that signs in.
        signOut(home);
        assertEquals(".EmployeeMainActivity", signInWith(StandIn.TEACHER.username, StandIn.TEACHER.password));
    }

    @Test
    public void guestSeesAndCopiesTheSupportNumberAndSuggestsASchool() {
        MainActivity start = (MainActivity) StandIn.launch();
        TextView supportNumber = start.findViewById(R.id.support_contact);
        StandIn.waitFor("the support number", () -> "1800-425-1234".equals(supportNumber.getText().toString()));
        assertEquals(View.VISIBLE, start.findViewById(R.id.support_contact_label).getVisibility());
        supportNumber.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1800-425-1234", clipboard.getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        // This brand offers the school suggestion; the admission enquiry is another brand's.
        assertEquals(View.GONE, start.findViewById(R.id.admission_btn).getVisibility());
        start.findViewById(R.id.suggest_your_school_text_view).performClick();
        Intent suggestIntent = shadowOf(start).peekNextStartedActivityForResult().intent;
        SuggestYourSchoolActivity suggest = StandIn.next(start);
        assertEquals("Suggest Your School", suggest.getSupportActionBar().getTitle().toString());
        // The school's name is required.
        suggest.findViewById(R.id.submit_school_suggession_btn).performClick();
        assertEquals("School Name is mandatory", String.valueOf(((EditText) suggest.findViewById(R.id.school_name)).getError()));
        type(suggest, R.id.school_name, "Green Valley School");
        type(suggest, R.id.location, "Hill Road");
        type(suggest, R.id.contact_no, "9000000500");
        type(suggest, R.id.message, "Our children study here.");
        suggest.findViewById(R.id.submit_school_suggession_btn).performClick();

        StandIn.waitFor("the stand-in's answer", suggest::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(suggest).getResultCode());
        shadowOf(start).receiveResult(suggestIntent, Activity.RESULT_OK, shadowOf(suggest).getResultIntent());
        assertEquals("Thank you for your Suggestion, We will get back to you!!",
                ((TextView) start.findViewById(R.id.suggest_your_school_text_view_label)).getText().toString());
    }

    /** An SMS as the phone delivers it (a GSM SMS-DELIVER PDU) from an alphanumeric sender. */
    private static byte[] smsDeliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                            // no service centre address
        pdu.write(0x04);                            // SMS-DELIVER
        byte[] address = gsm7BitPacked(sender);
        pdu.write((sender.length() * 7 + 3) / 4);   // address length in semi-octets
        pdu.write(0xD0);                            // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                            // protocol
        pdu.write(0x00);                            // GSM 7-bit text
        byte[] timestamp = {0x42, 0x20, 0x10, 0x21, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] text = gsm7BitPacked(body);
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Letters, digits, space and '-' have the same codes in the GSM alphabet as in ASCII. */
    private static byte[] gsm7BitPacked(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            for (int bit = 0; bit < 7; bit++) {
                if ((text.charAt(i) >> bit & 1) != 0) {
                    int at = i * 7 + bit;
                    packed[at / 8] |= (byte) (1 << (at % 8));
                }
            }
        }
        return packed;
    }
}
