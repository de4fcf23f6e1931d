package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.host.StandIn;
import com.pelroria.service.LoginService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The rules sign-in rests on: JSONUtil's parsers read the login response the server sends and the
 * app stores, a school switch rewrites the stored class list where the parsers read it, and a token
 * that cannot be renewed ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    private Application context;
    private final JSONUtil jsonUtil = new JSONUtil();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    private SharedPreferences session() {
        return context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
    }

    private String loginResponse(StandIn.Account account) {
        User user = new User();
        user.setUsername(account.username);
        user.setPassword(account.password);
        return new LoginService().loginwithPassword(user);
    }

    @Test
    public void employeeSettingsFollowTheEmployeeType() {
        String teacherResponse = loginResponse(StandIn.TEACHER);
        User teacher = jsonUtil.getUserObjectFromJSON(teacherResponse);
        assertEquals("Teacher", teacher.getEmployeeType());
        assertEquals(41, teacher.getEmployeeId());
        assertFalse(teacher.isEmergencyMsgEnabled());
        assertTrue(teacher.isExamCreationEnabled());
        assertTrue(teacher.isCanSwitch());
        // The classes taught, with their class teachers.
        ArrayList<ClassSubject> taught = jsonUtil.getClassSubjectListFromLoginResponse(teacherResponse);
        assertEquals(2, taught.size());
        assertEquals("5 A", taught.get(0).getClassName());
        assertEquals("Priya Raman", taught.get(1).getClassIncharge());

        User principal = jsonUtil.getUserObjectFromJSON(loginResponse(StandIn.PRINCIPAL));
        assertTrue(principal.isEmergencyMsgEnabled());
        assertTrue(principal.isDisableNoticeComposeForEmployee());

        String staffResponse = loginResponse(StandIn.SUPPORTING_STAFF);
        User staff = jsonUtil.getUserObjectFromJSON(staffResponse);
        assertTrue(jsonUtil.getClassSubjectListFromLoginResponse(staffResponse).isEmpty());
        // Listed in disable_notice_compose_for_employee: may not write notices.
        assertFalse(staff.isDisableNoticeComposeForEmployee());
        assertEquals(1, staff.getBus().getBusId());
        assertEquals("Lake Road - Market - School", staff.getBus().getBusRoute());
    }

    @Test
    public void eachChildCarriesItsOwnSchoolsSettings() {
        StandIn.signIn(StandIn.GUARDIAN);
        String stored = session().getString("loginResponse", "");

        ArrayList<Student> children = jsonUtil.getStudentListFromLoginResponse(stored);
        assertEquals(2, children.size());
        assertEquals(11, children.get(0).getSchoolId());
        assertTrue(children.get(0).isShowFeed());
        assertEquals("19:00:00", children.get(0).getPushNotificationConfig().getRegularReminderTime());
        assertEquals(12, children.get(1).getSchoolId());
        assertFalse(children.get(1).isShowFeed());

        Student anu = jsonUtil.getSelectedStudentFromJSON(context, 1001);
        assertEquals("Lakeside School", anu.getSchoolName());
        assertEquals("Meera Nair", anu.getGuardian());
        assertEquals("KL-07-AB-1234", anu.getBusRegNo());
        assertEquals("Bus 1", anu.getBusName());
        assertEquals("SHOW", anu.getFeePayment());
    }

    @Test
    public void corporateManagerPicksAnotherSchoolAndItsClassesAreStored() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);
        String stored = session().getString("loginResponse", "");
        ArrayList<School> schools = jsonUtil.getSchoolListFromLoginResponse(stored);
        assertEquals(2, schools.size());
        assertEquals("Hillside School", schools.get(1).getSchoolName());
        assertEquals(jsonUtil.getUserObjectFromJSON(stored).getSchools().size(), schools.size());

        Spinner schoolSpinner = (Spinner) MenuItemCompat.getActionView(home.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        assertEquals(2, schoolSpinner.getCount());
        schoolSpinner.setSelection(1);
        StandIn.waitFor("the school switch", () -> session().getInt(ParentEyeConstant.SCHOOL_ID, 0) == 12);

        String rewritten = session().getString("loginResponse", "");
        ArrayList<ClassSubject> classes = jsonUtil.getClassSubjectListFromLoginResponse(rewritten);
        assertEquals(1, classes.size());
        assertEquals("2 B", classes.get(0).getClassName());
        assertEquals(12, session().getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, 0));
        assertEquals("Sara Thomas", jsonUtil.getUserObjectFromJSON(rewritten).getName());
    }

    @Test
    public void tokenThatCannotBeRenewedEndsTheSession() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);
        // The password is changed on another phone, then the session's token expires.
        JSONObject change = new JSONObject().put("username", StandIn.GUARDIAN.username).put("password", "changed-elsewhere")
                .put("pass_token", session().getString("userAuthToken", ""));
        HttpURLConnection connection = (HttpURLConnection) new URL("https://secure.school-portal.example/api/login").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(change.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        StandIn.expireTokens();

        final boolean[] answered = new boolean[1];
        new ParentEyeDataProvider(new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                answered[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answered[0] = true;
            }
        }).doGetRequest(context, "https://app.school-portal.example/index.php/parentEyeApi/unreadCount/userRoleId/7001/studentId/1001");
        StandIn.waitFor("the sign-out", () -> !session().contains("name"));

        assertFalse(answered[0]);
        assertTrue(context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE).getAll().isEmpty());
        Intent signIn = shadowOf(context).getNextStartedActivity();
        while (signIn != null && !MainActivity.class.getName().equals(signIn.getComponent().getClassName())) {
            signIn = shadowOf(context).getNextStartedActivity();
        }
        assertNotNull(signIn);
        assertEquals("signOut", signIn.getStringExtra("from"));
    }
}
