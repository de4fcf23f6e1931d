package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.volley.VolleyError;
import com.pelroria.host.StandIn;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in through the app's start screen against the stand-in backend: each role reaches its
 * home with the session saved, a wrong password or an empty field is refused, a new user is sent to
 * the OTP screen, a saved session opens the home directly, and an expired token is renewed.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    private SharedPreferences session() {
        return context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
    }

    private SharedPreferences credentials() {
        return context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
    }

    @Test
    public void guardianSignsInToTheFirstChildsHome() {
        Activity home = StandIn.signIn(StandIn.GUARDIAN);

        assertTrue(home instanceof GuardianMainActivity);
        assertEquals(ParentEyeConstant.GUARDIAN, session().getString(ParentEyeConstant.CURRENT_USER_TYPE, ""));
        assertEquals(7001, session().getInt("current_userrole_id_1", 0));
        assertEquals(1001, session().getInt("selected_student_id_1", 0));
        assertEquals(11, session().getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0));
        assertEquals("Anu Nair", ((GuardianMainActivity) home).selectedStudent.getName());
        assertFalse(session().getString("userAuthToken", "").isEmpty());
        assertEquals(StandIn.GUARDIAN.username, credentials().getString("username", ""));
        assertEquals(StandIn.GUARDIAN.password, credentials().getString("password", ""));
    }

    @Test
    public void employeeSignsInToTheEmployeeHome() {
        Activity home = StandIn.signIn(StandIn.TEACHER);

        assertTrue(home instanceof EmployeeMainActivity);
        assertEquals(ParentEyeConstant.EMPLOYEE, session().getString(ParentEyeConstant.CURRENT_USER_TYPE, ""));
        assertEquals("Teacher", session().getString("employeeType", ""));
        assertEquals(11, session().getInt(ParentEyeConstant.SCHOOL_ID, 0));
        assertEquals(41, session().getInt(ParentEyeConstant.EMPLOYEE_ID, 0));
        assertEquals(0, session().getInt("selected_student_id_1", 0));
    }

    @Test
    public void corporateManagerSignsInToTheFirstSchool() {
        Activity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);

        assertTrue(home instanceof CorporateManagerMainActivity);
        assertEquals(ParentEyeConstant.CORPORATEMANAGER, session().getString(ParentEyeConstant.CURRENT_USER_TYPE, ""));
        assertEquals(1, session().getInt("corporateId", 0));
        assertEquals(11, session().getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, 0));
        assertEquals("Lakeside School", session().getString("schoolName", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSavesNothing() {
        Activity start = StandIn.launch();
        StandIn.typeAndTapLogin(start, R.id.username, StandIn.GUARDIAN.username);
        StandIn.waitFor("the password field", () -> start.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);

        StandIn.typeAndTapLogin(start, R.id.password, "not-the-password");
        StandIn.waitFor("the server's message", () -> "The password is not correct.".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(session().contains("name"));
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAskingTheServer() {
        Activity start = StandIn.launch();

        StandIn.typeAndTapLogin(start, R.id.username, "");
        assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, start.findViewById(R.id.password_layout).getVisibility());

        StandIn.typeAndTapLogin(start, R.id.username, StandIn.GUARDIAN.username);
        StandIn.waitFor("the password field", () -> start.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
        StandIn.typeAndTapLogin(start, R.id.password, "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        assertFalse(session().contains("name"));
    }

    @Test
    public void newUserIsSentToTheOtpScreen() {
        Activity start = StandIn.launch();
        StandIn.typeAndTapLogin(start, R.id.username, StandIn.NEW_USER.username);

        ForgotPasswordActivity otpScreen = StandIn.next(start);

        assertEquals(StandIn.NEW_USER.username, otpScreen.getIntent().getStringExtra("mobileNo"));
        assertEquals("New User", otpScreen.getSupportActionBar().getTitle().toString());
        assertFalse(session().contains("name"));
    }

    @Test
    public void savedSessionOpensTheHomeOnTheNextStart() {
        StandIn.signIn(StandIn.PRINCIPAL);

        Activity start = StandIn.launch();

        Intent home = shadowOf(start).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(EmployeeMainActivity.class.getName(), home.getComponent().getClassName());
        assertNull(start.findViewById(R.id.username));
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallRepeated() {
        StandIn.signIn(StandIn.GUARDIAN);
        String oldToken = session().getString("userAuthToken", "");
        StandIn.expireTokens();

        final String[] answer = new String[1];
        new ParentEyeDataProvider(new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answer[0] = "error";
            }
        }).doGetRequest(context, "https://app.school-portal.example/index.php/parentEyeApi/unreadCount/userRoleId/7001/studentId/1001");
        StandIn.waitFor("the repeated call", () -> answer[0] != null);

        assertTrue(answer[0], answer[0].contains("unreadCount"));
        assertNotEquals(oldToken, session().getString("userAuthToken", ""));
        assertTrue(session().contains("name"));
    }
}
