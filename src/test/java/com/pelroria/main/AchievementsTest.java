package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelroria.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Achievements and lapses of a student (from the student's profile) and of an employee (from
 * the employee's profile): the lists, adding one, a new definition, editing and deleting one; and
 * the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Signs the teacher in and opens Anu Nair's achievements from the home's Students shortcut. */
    private StudentProfileActivity anusAchievementsAsTeacher() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        StudentProfileEmployeActivity students = StaffScreens.openFromHome(home, "Students");
        StaffScreens.tapRow((ListView) students.findViewById(R.id.student_profile_list_view), "Anu Nair");
        StudentProfileActivity profile = StandIn.next(students);
        StaffScreens.tap(profile.findViewById(R.id.student_profile_achievement_tab));
        StaffScreens.rowShowing(achievementList(profile), "First in the 100 m race");
        return profile;
    }

    private static ListView achievementList(Activity activity) {
        return (ListView) activity.findViewById(R.id.achievement_listview);
    }

    /** Waits for the form's type and definition lists and picks the type and the definition. */
    private static void choose(Activity form, String type, String definition) {
        Spinner types = (Spinner) form.findViewById(R.id.type_spinner);
        Spinner definitions = (Spinner) form.findViewById(R.id.achievement_spinner);
        StandIn.waitFor("the types and definitions", () -> types.getAdapter() != null && definitions.getAdapter() != null);
        types.setSelection(positionOf(types, type));
        definitions.setSelection(positionOf(definitions, definition));
        StandIn.waitFor("the choice", () -> form.findViewById(R.id.achievement_compose_description).getVisibility() == View.VISIBLE);
    }

    private static int positionOf(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row's menu (shown only on what the user added) and the menu's entry. */
    private static void chooseFromRowMenu(ListView list, String rowText, String entry) {
        StaffScreens.rowShowing(list, rowText).findViewById(R.id.icon3).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(entry)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("No menu entry " + entry);
    }

    private static void waitForToast(String text) {
        StandIn.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void teacherAddsAnInternalAchievementForAStudent() {
        StudentProfileActivity profile = anusAchievementsAsTeacher();
        profile.findViewById(R.id.add_new_achievement).performClick();
        AddAchievementActivity form = StandIn.next(profile);

        choose(form, "Achievement", "Academic excellence");
        ((RatingBar) form.findViewById(R.id.achievement_rating_bar)).setRating(4.5f);
        form.findViewById(R.id.internal_only_checkbox).performClick();
        ((EditText) form.findViewById(R.id.achievement_compose_description)).setText("Best science project of the class");
        form.findViewById(R.id.achievement_compose_add).performClick();

        waitForToast("Achievement Saved Successfully");
        StudentProfileActivity after = StandIn.next(form);
        View row = StaffScreens.rowShowing(achievementList(after), "Best science project of the class");
        assertTrue(StaffScreens.shows(row, "Academic excellence"));
        assertTrue(StaffScreens.shows(row, "4.5"));
    }

    @Test
    public void anInternalAchievementEditedWithoutTouchingItsPrivacyStaysInternal() {
        StudentProfileActivity profile = anusAchievementsAsTeacher();
        profile.findViewById(R.id.add_new_achievement).performClick();
        AddAchievementActivity form = StandIn.next(profile);
        choose(form, "Achievement", "Academic excellence");
        form.findViewById(R.id.internal_only_checkbox).performClick();
        ((EditText) form.findViewById(R.id.achievement_compose_description)).setText("Best science project of the class");
        form.findViewById(R.id.achievement_compose_add).performClick();
        waitForToast("Achievement Saved Successfully");
        StudentProfileActivity added = StandIn.next(form);

        // Only its description is changed.
        chooseFromRowMenu(achievementList(added), "Best science project of the class", "Edit");
        AddAchievementActivity edit = StandIn.next(added);
        choose(edit, "Achievement", "Academic excellence");
        ((EditText) edit.findViewById(R.id.achievement_compose_description)).setText("Best science project of the school");
        edit.findViewById(R.id.achievement_compose_add).performClick();
        waitForToast("Achievement Edited Successfully");
        StudentProfileActivity edited = StandIn.next(edit);

        // Opened again, it is still internal only.
        chooseFromRowMenu(achievementList(edited), "Best science project of the school", "Edit");
        AddAchievementActivity again = StandIn.next(edited);
        assertTrue(((CheckBox) again.findViewById(R.id.internal_only_checkbox)).isChecked());
    }

    @Test
    public void teacherAddsAnAchievementFromHomeForAStudentPickedByClass() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        AddAchievementActivity form = StaffScreens.openFromHome(home, "Achievements");
        AddStudentAchievementFragment student = (AddStudentAchievementFragment)
                form.getSupportFragmentManager().findFragmentById(R.id.achievement_fragment_container);

        StaffScreens.tap(form.findViewById(R.id.achievement_compose_autocomplete));
        StaffScreens.tapRow(student.popupListView, "5 A");
        StaffScreens.tap(student.popupView.findViewById(R.id.message_compose_popup_done));
        StaffScreens.tap(form.findViewById(R.id.achievement_compose_student_list_autocomplete));
        StaffScreens.tapRow(student.popupListView, "Rahul Iyer");
        StaffScreens.tap(student.popupView.findViewById(R.id.message_compose_popup_done));
        choose(form, "Remark", "Sports");
        ((EditText) form.findViewById(R.id.achievement_compose_description)).setText("Captain of the football team");
        form.findViewById(R.id.achievement_compose_add).performClick();
        waitForToast("Remark Saved Successfully");
        EmployeeMainActivity back = StandIn.next(form);

        StudentProfileEmployeActivity students = StaffScreens.openFromHome(back, "Students");
        StaffScreens.tapRow((ListView) students.findViewById(R.id.student_profile_list_view), "Rahul Iyer");
        StudentProfileActivity profile = StandIn.next(students);
        StaffScreens.tap(profile.findViewById(R.id.student_profile_achievement_tab));
        StaffScreens.rowShowing(achievementList(profile), "Captain of the football team");
    }

    @Test
    public void teacherEditsAndDeletesOwnStudentAchievement() {
        StudentProfileActivity profile = anusAchievementsAsTeacher();
        ListView list = achievementList(profile);
        // Only what the teacher added has the menu: the lapse is Priya Raman's.
        assertEquals(View.GONE, StaffScreens.rowShowing(list, "Missed two maths worksheets").findViewById(R.id.icon3).getVisibility());

        chooseFromRowMenu(list, "First in the 100 m race", "Edit");
        AddAchievementActivity form = StandIn.next(profile);
        EditText description = (EditText) form.findViewById(R.id.achievement_compose_description);
        assertEquals("First in the 100 m race", description.getText().toString());
        assertEquals(4.0f, ((RatingBar) form.findViewById(R.id.achievement_rating_bar)).getRating(), 0);
        choose(form, "Achievement", "Sports");
        description.setText("First in the 100 m and the relay");
        form.findViewById(R.id.achievement_compose_add).performClick();
        waitForToast("Achievement Edited Successfully");
        StudentProfileActivity edited = StandIn.next(form);
        ListView editedList = achievementList(edited);
        StaffScreens.rowShowing(editedList, "First in the 100 m and the relay");

        chooseFromRowMenu(editedList, "First in the 100 m and the relay", "Delete");
        waitForToast("Achievement Deleted");
        assertNull(StaffScreens.findRow(editedList, "First in the 100 m and the relay"));
        assertNotNull(StaffScreens.findRow(editedList, "Missed two maths worksheets"));
    }

    @Test
    public void principalAddsALapseForAnEmployeeWithTheOtherDefinitionDescribed() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        EmployeeProfileListActivity staff = StaffScreens.openFromHome(home, "Staff");
        StaffScreens.tapRow((ListView) staff.findViewById(R.id.teacher_profile_list_view), "Ravi Kumar");
        EmployeeProfileActivity profile = StandIn.next(staff);
        StaffScreens.rowShowing(achievementList(profile), "Completed the science lab safety course");
        profile.findViewById(R.id.add_new_achievement).performClick();
        AddAchievementActivity form = StandIn.next(profile);

        choose(form, "Lapse", "Other");
        form.findViewById(R.id.achievement_compose_add).performClick();
        EditText description = (EditText) form.findViewById(R.id.achievement_compose_description);
        assertEquals("Description can not be blank", String.valueOf(description.getError()));

        description.setText("Left the exam hall unattended");
        form.findViewById(R.id.achievement_compose_add).performClick();
        waitForToast("Lapse Saved Successfully");
        EmployeeProfileActivity after = StandIn.next(form);
        assertEquals("Ravi Kumar", String.valueOf(((TextView) after.findViewById(R.id.teacher_name)).getText()));
        StaffScreens.rowShowing(achievementList(after), "Left the exam hall unattended");
        StaffScreens.rowShowing(achievementList(after), "Completed the science lab safety course");
    }

    @Test
    public void principalAddsAnAchievementFromHomeForAnEmployeePickedFromTheStaff() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        AddAchievementActivity form = StaffScreens.openFromHome(home, "Achievements");
        assertEquals("Employee", ((Button) form.findViewById(R.id.teacher_tab)).getText().toString());
        StaffScreens.tap(form.findViewById(R.id.teacher_tab));
        AddEmployeeAchievementFragment employee = (AddEmployeeAchievementFragment)
                form.getSupportFragmentManager().findFragmentById(R.id.achievement_fragment_container);

        StaffScreens.tap(form.findViewById(R.id.achievement_compose_teacher_list_autocomplete));
        StaffScreens.tapRow(employee.popupListView, "Priya Raman");
        StaffScreens.tap(employee.popupView.findViewById(R.id.message_compose_popup_done));
        choose(form, "Achievement", "Training completed");
        ((EditText) form.findViewById(R.id.achievement_compose_description)).setText("Finished the phonics workshop");
        form.findViewById(R.id.achievement_compose_add).performClick();
        waitForToast("Achievement Saved Successfully");
        EmployeeMainActivity back = StandIn.next(form);

        EmployeeProfileListActivity staff = StaffScreens.openFromHome(back, "Staff");
        StaffScreens.tapRow((ListView) staff.findViewById(R.id.teacher_profile_list_view), "Priya Raman");
        EmployeeProfileActivity profile = StandIn.next(staff);
        StaffScreens.rowShowing(achievementList(profile), "Finished the phonics workshop");
    }

    @Test
    public void aNewDefinitionIsOfferedForStudentsOnly() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        AddAchievementActivity form = StaffScreens.openFromHome(home, "Achievements");
        choose(form, "Achievement", "Sports");

        form.findViewById(R.id.addachievement_def_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save_button).performClick();
        EditText name = (EditText) dialog.findViewById(R.id.editTextDialogUserInput);
        assertEquals("Definition can not be blank", String.valueOf(name.getError()));
        name.setText("Science fair");
        dialog.findViewById(R.id.save_button).performClick();
        waitForToast("Definition Added Successfully");
        Spinner definitions = (Spinner) form.findViewById(R.id.achievement_spinner);
        StandIn.waitFor("the new definition", () -> positionOf(definitions, "Science fair") >= 0);

        StaffScreens.tap(form.findViewById(R.id.teacher_tab));
        choose(form, "Achievement", "Training completed");
        assertEquals(-1, positionOf((Spinner) form.findViewById(R.id.achievement_spinner), "Science fair"));
    }

    @Test
    public void guardianSeesTheChildsAchievementsButNotTheInternalOnes() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        StudentProfileActivity profile = StaffScreens.openFromHome(home, "Student Profile");
        StaffScreens.tap(profile.findViewById(R.id.student_profile_achievement_tab));
        ListView list = achievementList(profile);
        View row = StaffScreens.rowShowing(list, "First in the 100 m race");

        assertEquals(View.GONE, row.findViewById(R.id.icon3).getVisibility());
        assertNull(StaffScreens.findRow(list, "Missed two maths worksheets"));
        assertEquals(View.GONE, profile.findViewById(R.id.add_new_achievement).getVisibility());
    }
}
