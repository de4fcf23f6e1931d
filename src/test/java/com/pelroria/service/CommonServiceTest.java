package com.pelroria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelroria.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The rules CommonService applies for the screens: form validation, date conversion, and the
 * session it keeps in user_preference_1 and clears on log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {

    private Application context;
    private CommonService commonService;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        commonService = new CommonService();
    }

    @Test
    public void emailMustBeAnAddressWithDomain() {
        assertTrue(commonService.isValidEmail("parent@school.in"));
        assertFalse(commonService.isValidEmail("parent.school.in"));
        assertFalse(commonService.isValidEmail("parent@"));
        assertFalse(commonService.isValidEmail(""));
        assertFalse(commonService.isValidEmail(null));
    }

    @Test
    public void mobileMustBeTenToThirteenDigitsWithOptionalPlus() {
        assertTrue(commonService.isValidMobile("9876543210"));
        assertTrue(commonService.isValidMobile("+2348012345678"));
        assertFalse(commonService.isValidMobile("987654321"));
        assertFalse(commonService.isValidMobile("98765432101234"));
        assertFalse(commonService.isValidMobile("98765 43210"));
        assertFalse(commonService.isValidMobile("98765abcde"));
        assertFalse(commonService.isValidMobile(""));
    }

    @Test
    public void pinCodeMustBeSixDigitsNotStartingWithZero() {
        assertTrue(commonService.isValidpinCode("682001"));
        assertFalse(commonService.isValidpinCode("082001"));
        assertFalse(commonService.isValidpinCode("68200"));
        assertFalse(commonService.isValidpinCode("68200a"));
        assertFalse(commonService.isValidpinCode(""));
    }

    @Test
    public void formattedDateConvertsBetweenTheCallersPatterns() {
        assertEquals("05-Mar-24", commonService.getFormatedDateTime("2024-03-05", "yyyy-MM-dd", "dd-MMM-yy"));
        // The fee screens pass lowercase mm on both sides; the month goes through the minutes.
        assertEquals("05-03-2024", commonService.getFormatedDateTime("2024-03-05", "yyyy-mm-dd", "dd-mm-yyyy"));
        assertEquals("02:05 PM", commonService.getFormatedDateTime("14:05:00", "HH:mm:ss", "hh:mm a"));
    }

    @Test
    public void formattedDateGivesBackWhatItCannotRead() {
        assertEquals("not a date", commonService.getFormatedDateTime("not a date", "yyyy-MM-dd", "dd-MMM-yy"));
        assertNull(commonService.getFormatedDateTime(null, "yyyy-MM-dd", "dd-MMM-yy"));
    }

    @Test
    public void pickerTimeBecomesTwentyFourHourOrEmpty() {
        assertEquals("14:30", commonService.get24hourTime("02:30 PM"));
        assertEquals("00:15", commonService.get24hourTime("12:15 AM"));
        assertEquals("", commonService.get24hourTime(""));
        assertEquals("", commonService.get24hourTime("half past two"));
    }

    @Test
    public void timeDiffCountsMillisecondsSinceTheQueuedTime() {
        String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 300000));
        long diff = commonService.timeDiff(fiveMinutesAgo);
        // The stored text has whole seconds, so up to one more second may show.
        assertTrue(diff >= 299000 && diff < 302000);
        assertEquals(0, commonService.timeDiff("yesterday"));
    }

    @Test
    public void currentDateIsDayMonthYear() {
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), commonService.getCurrentDate());
    }

    @Test
    public void authKeyIsStoredInTheSession() {
        assertEquals("", commonService.getUserAuthKey(context));
        commonService.setUserAuthKey(context, "fresh-token");
        assertEquals("fresh-token", commonService.getUserAuthKey(context));
        assertEquals("fresh-token", context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getString("userAuthToken", null));
    }

    @Test
    public void logOutClearsWhatSignInSavedAndOpensLogin() {
        context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).edit()
                .putString("name", "Asha").putInt("id", 42).putString("userAuthToken", "old-token").commit();
        context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE).edit()
                .putString("username", "9876543210").putString("password", "secret").commit();
        context.getSharedPreferences("push_notification_preference", Context.MODE_PRIVATE).edit()
                .putInt("alertInterval", 3600).commit();
        context.getSharedPreferences("guardian_emp_school_id", Context.MODE_PRIVATE).edit()
                .putInt("guardianSchoolId", 7).commit();
        SharedPreferences support = context.getSharedPreferences("supportPreferences", Context.MODE_PRIVATE);
        support.edit().putString("supportNumber", "1800").commit();

        commonService.logOutUser(context);

        assertFalse(context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).contains("name"));
        assertEquals("", commonService.getUserAuthKey(context));
        assertEquals(0, commonService.getCurrentUserId(context));
        assertTrue(context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(context.getSharedPreferences("push_notification_preference", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(context.getSharedPreferences("guardian_emp_school_id", Context.MODE_PRIVATE).getAll().isEmpty());
        // The support number is fetched before sign-in and is kept.
        assertEquals("1800", support.getString("supportNumber", null));
        assertFalse(CommonService.isOnline);

        Intent started = Shadows.shadowOf(context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("signOut", started.getStringExtra("from"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
