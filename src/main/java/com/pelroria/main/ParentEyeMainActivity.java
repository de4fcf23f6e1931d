/*
 * Serves as the base class for the role home screens and carries the helpers those screens and
 * others share. The corporate manager's action-bar spinner either asks the server to switch the
 * account to its Employee role, or changes the selected school and patches the stored login
 * response. The homes build their drawer, bottom tabs and home-tab shortcuts from hooks a subclass
 * overrides; the fixed entries are appended here. fragmentTransaction swaps the tab fragment under
 * its tag, and onPause and onResume set the user's presence offline and online. State lives in the
 * "user_preference_1" and "login_preference_1" preference files and in fields such as
 * currentPosition, currentTab and drawerLayout; userPreferences must be assigned before setupHome
 * or switchRole runs.
 */
package com.pelroria.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.pelroria.entity.NavItem;
import com.pelroria.entity.School;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.SharedPreferenceUtil;
import com.pelroria.util.adapters.DrawerListAdapter;
import com.pelroria.util.adapters.SwitchingSchoolSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The defaults here give a home all five bottom tabs, no role screens, the school name as the
 * drawer line and an empty home tab. A subclass changes this by overriding hasTab, getRoleScreens,
 * getRoleScreenIntent, getDrawerDescription and createHomeTab.
 */
public class ParentEyeMainActivity extends AppCompatActivity {

    /**
     * Stays null until something outside this class assigns it. fragmentTransaction checks it for
     * null, but the spinner's school branch reads it without a check, so the menu must be set
     * before a school is picked.
     */
    public Menu actionBarMenu;
    /**
     * Written from CURRENT_USER_TYPE once a role switch has been saved; the code shown only writes
     * it and never reads it.
     */
    String userType;
    /**
     * Index in the spinner's school list of the school that is in effect. It is used to put the
     * spinner back after the switch entry is picked and to skip a request when the same school is
     * chosen again. It changes only after the server's class list has been committed.
     */
    int currentPosition;
    /**
     * Starts false, so the first school selection the spinner reports only sets this flag and
     * sends no request.
     */
    boolean spinnerIntilized;

    /**
     * Fills the spinner with the schools from the stored login response, plus a switch entry when
     * the account may change role. Picking a school reloads the class list for that school. The
     * home flag then decides whether the open tab is reloaded in place or
     * CorporateManagerMainActivity is started.
     */
    public void setupSpinnerForCorporateManager(final Spinner spin, final Context context, final boolean home){
        if (Build.VERSION.SDK_INT >= 11) {
            spin.setGravity(Gravity.RIGHT);
        }
        final ParentEyeImageView ivAvatar = (ParentEyeImageView) findViewById(R.id.avatar);
        final TextView tvUserName = (TextView) findViewById(R.id.userName);
        // May be null when the layout has no R.id.desc view; the listener checks it before writing
        // the school name.
        final TextView studClassDrawer = (TextView) findViewById(R.id.desc);
        final SharedPreferences sp1;
        // This file holds the sign-in username, which is sent with the role-switch request.
        sp1 = getSharedPreferences("login_preference_1", MODE_PRIVATE);
        final SharedPreferences preferences;
        preferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        // The JSON string saved at sign-in. Both the school list and the class_subject_list patch
        // below are read from it.
        String loginResponse = preferences.getString("loginResponse", "");

        // 0 is the fallback when no school has been stored yet.
        final int selectedSchoolId = preferences.getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, 0);
        final ArrayList<School> schools = new JSONUtil().getSchoolListFromLoginResponse(loginResponse);
        boolean canSwitch = preferences.getBoolean("canSwitch",false);
        // With one school and no switch right, the spinner cannot be tapped. With canSwitch true,
        // a second entry is appended below, so the list has at least two entries and stays
        // clickable.
        if(schools.size()==1 && !canSwitch){
            spin.setClickable(false);
        }
        if(canSwitch){
            // Appended last, with id 0 and a label built from the "switchAs" preference. The
            // listener recognises it by that id.
            schools.add(new School(0, "Switch as "+ preferences.getString("switchAs","")) );
        }
        // A linear scan in which the last match wins; when no id matches, the first entry is used.
        // For example, ids [12, 15] with 15 stored give position 1.
        int selectedPosition=0;
        for(int i =0; i<schools.size(); i++){
            if(selectedSchoolId==schools.get(i).getId()){
                selectedPosition =i;
            }
        }
        currentPosition = selectedPosition;
        // Whether a fragment tagged HOME_FRAGMENT is present decides the boolean that is handed to
        // the adapter.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ParentEyeConstant.HOME_FRAGMENT);

        // Handles the reply to the switch-to-Employee request. It snapshots the user preferences,
        // clears them, parses and saves the new user, and then either restores the snapshot and
        // stays, or opens the employee home.
        final ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // Taken before the clear below, so a failed save can put back the complete earlier
                // session.
                final Map<String, ?> previousData = preferences.getAll();
                boolean saveUserResult = false;
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    // commit() writes synchronously, so no key from the old role is left behind
                    // when saveUserAssets writes the new session.
                    preferences.edit().clear().commit();
                    User user = jsonUtil.getUserObjectFromJSON(response);
                    saveUserResult = new SharedPreferenceUtil().saveUserAssets(user, response, context);
                    if(saveUserResult){
                        SharedPreferences sp1;
                        sp1 = getSharedPreferences("user_preference_1", MODE_PRIVATE);
                        // Reads the same file that preferences points to, right after
                        // saveUserAssets has written it.
                        userType = sp1.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
                    }else{
                        restorePreferences(preferences, previousData);
                        Toast.makeText(context, "Error saving user data", Toast.LENGTH_SHORT).show();
                        // ringProgressDialog is the field assigned when the request was started;
                        // the callback dismisses it on every path.
                        ringProgressDialog.dismiss();
                        return;
                    }
                    // The employee's home is opened only when saving succeeded. The flags clear the
                    // task, so no earlier activity stays below it.
                    Intent i = new Intent(context, EmployeeMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    ringProgressDialog.dismiss();
                }catch(Exception e){
                    // saveUserResult is true only once the new session has been stored. An
                    // exception after that point, for example while starting the activity, leaves
                    // the new session in place instead of restoring the old one.
                    if(!saveUserResult){
                        restorePreferences(preferences, previousData);
                    }
                    ringProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is dismissed here; the preferences have not been touched yet, so
                // nothing needs restoring.
                ringProgressDialog.dismiss();
               CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
            }
        };

        SwitchingSchoolSpinnerAdapter adapter;
        // The adapter flag is true when no home fragment is showing and false when one is.
        if(fragment==null){
            adapter = new SwitchingSchoolSpinnerAdapter(ParentEyeMainActivity.this, R.layout.switch_menu_spinner_item,schools, true);
        }else{
            adapter = new SwitchingSchoolSpinnerAdapter(ParentEyeMainActivity.this, R.layout.switch_menu_spinner_item,schools, false);
        }
        spin.setAdapter(adapter);


        // Called before the listener is attached. The selection event that the spinner still
        // reports for this entry is the one that spinnerIntilized absorbs.
        spin.setSelection(selectedPosition);

        // The id of the entry decides the path: 0 starts a role switch, and any other id changes
        // the school.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                           @Override
                                           public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                                      long id) {
                                               // id 0 marks the "Switch as" entry
                                               if(schools.get(position).getId()==0){
                                                   // Resets the displayed entry to the current school so the
                                                   // switch entry does not stay selected.
                                                   spin.setSelection(currentPosition);
                                                   // The switch goes ahead if either of CommonService's
                                                   // two connectivity checks reports true.
                                                   CommonService commonService = new CommonService();
                                                   boolean isOnline = commonService.isNetworkAvailableorNot(context);
                                                   if(isOnline || commonService.isOnline(context)){
                                                       int userId = preferences.getInt("id", 0);

                                                       // Not cancelable, so the user cannot act until the
                                                       // callback dismisses the dialog.
                                                       ringProgressDialog = ProgressDialog.show(context, "Please wait",
                                                               "Switching user to Employee...", true);
                                                       ringProgressDialog.setCancelable(false);

                                                       ParentEyeDataInterface dataInterface = parentEyeDataInterface;
                                                       // The presence is set offline before the request,
                                                       // since the session of the old role is ending.
                                                       commonService.makeUserOffline(getApplicationContext());

                                                       String apiUrl;

                                                       // With a stored username, the request carries it
                                                       // URL-encoded (for example "a b" becomes "a%20b")
                                                       // together with the stored user id, which defaults
                                                       // to 0. Without a username, the bare switch path is
                                                       // used.
                                                       if(!sp1.getString("username", "").isEmpty()){
                                                           apiUrl = "https://secure.schoolapp.example/api/switch_role/Employee?username="+Uri.encode(sp1.getString("username", ""))+"&user_id="+preferences.getInt("id", 0);
                                                       }else{
                                                           apiUrl = "https://secure.schoolapp.example/api/switch_role/Employee";
                                                       }
                                                       // The reply reaches parentEyeDataInterface above,
                                                       // which saves the new session and opens the employee
                                                       // home.
                                                       ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(dataInterface);
                                                       parentEyeDataProvider.doGetRequest(getApplicationContext(), apiUrl);
                                                   }else{
                                                       Toast.makeText(context, "Sorry no internet Connection", Toast.LENGTH_SHORT).show();
                                                   }
                                               }else {


                                                   // The drawer line shows the new school at once,
                                                   // before the server has confirmed it.
                                                   if (studClassDrawer != null)
                                                       studClassDrawer.setText(schools.get(position).getSchoolName());

                                                   // This needs actionBarMenu to be set and to hold the
                                                   // switch_student_spinner_menu item with a Spinner as
                                                   // its action view.
                                                   Spinner spinner = (Spinner) MenuItemCompat.getActionView(actionBarMenu.findItem(R.id.switch_student_spinner_menu));
                                                   final ImageView drop_down = (ImageView) spinner.findViewById(R.id.drop_down);
                                                   final TextView textView = (TextView) spinner.findViewById(R.id.switch_to_me_label);
                                                   final View divider = spinner.findViewById(R.id.switch_to_me_divider);

                                                   // Example: with currentPosition 0, the first
                                                   // reported event at position 0 only sets the flag. A
                                                   // later pick of position 1 sends the class-list
                                                   // request, and picking the current school again
                                                   // sends nothing.
                                                   if (spinnerIntilized && position != currentPosition) {
                                                       // The edits are staged now and committed only inside
                                                       // the success callback, so a failed or malformed
                                                       // reply leaves the stored school unchanged.
                                                       SharedPreferences.Editor editor = preferences.edit();
                                                       // This snapshot of the login response is taken when
                                                       // the school is picked, and the callback patches
                                                       // this snapshot rather than re-reading it.
                                                       String loginResponse = preferences.getString("loginResponse", "");
                                                       // Handles the class list of the chosen school. It
                                                       // patches the login response, stores the school and
                                                       // then refreshes the screen.
                                                       final ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                                                           @Override
                                                           public void onResponse(String response) {

                                                               try {
                                                                   JSONObject jsonObjectFromLoginResponse = new JSONObject(loginResponse);
                                                                   JSONObject jsonObjectFromResponse = new JSONObject(response);
                                                                   // Only class_subject_list inside the stored
                                                                   // data.user object is replaced; every other field of
                                                                   // the login response is kept. A missing key throws
                                                                   // JSONException, and then nothing is committed.
                                                                   jsonObjectFromLoginResponse.getJSONObject("data").getJSONObject("user").put("class_subject_list", jsonObjectFromResponse.getJSONArray("classSubjectList"));
                                                                   // The patched JSON replaces the stored login
                                                                   // response, so the schools parsed from it later
                                                                   // still come from the same data.
                                                                   editor.putString("loginResponse", jsonObjectFromLoginResponse.toString());
                                                                   // SELECTED_SCHOOL_ID and SCHOOL_ID both receive the
                                                                   // chosen school's id, and schoolName receives its
                                                                   // name.
                                                                   editor.putInt(ParentEyeConstant.SELECTED_SCHOOL_ID, schools.get(position).getId());
                                                                   editor.putInt(ParentEyeConstant.SCHOOL_ID, schools.get(position).getId());
                                                                   editor.putString("schoolName", schools.get(position).getSchoolName());

                                                                   // A synchronous commit, so the fragments reloaded
                                                                   // below read the new school.
                                                                   editor.commit();
                                                                   // Updated only after a successful commit; after an
                                                                   // error the earlier position stays in effect.
                                                                   currentPosition = position;

                                                                   FragmentManager fragmentManager;
                                                                   Fragment currentFragment;
                                                                   fragmentManager = getSupportFragmentManager();
                                                                   currentFragment = fragmentManager.findFragmentByTag(ParentEyeConstant.HOME_FRAGMENT);

                                                                   // With home true, the first tagged fragment found is
                                                                   // reloaded, checked in the order home, diary,
                                                                   // notice, homework. If none of these is present,
                                                                   // nothing is reloaded.
                                                                   if (home) {
                                                                       if (currentFragment != null) {
                                                                           fragmentManager.beginTransaction();
                                                                           fragmentTransaction(ParentEyeConstant.HOME_FRAGMENT);
                                                                       } else if (getSupportFragmentManager().findFragmentByTag(ParentEyeConstant.DIARY_FRAGMENT) != null) {
                                                                           // fragmentTransaction sets the bar colour and a
                                                                           // title from string resources again when it runs.
                                                                           getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                                                                           getSupportActionBar().setTitle("Student Diary");
                                                                           fragmentTransaction(ParentEyeConstant.DIARY_FRAGMENT);

                                                                       } else if (getSupportFragmentManager().findFragmentByTag(ParentEyeConstant.NOTIFICATION_FRAGMENT) != null) {
                                                                           getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                                                                           getSupportActionBar().setTitle("Notice");
                                                                           fragmentTransaction(ParentEyeConstant.NOTIFICATION_FRAGMENT);

                                                                       } else if (getSupportFragmentManager().findFragmentByTag(ParentEyeConstant.HOMEWORK_FRAGMENT) != null) {
                                                                           getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                                                                           getSupportActionBar().setTitle("Homework");

                                                                           fragmentTransaction(ParentEyeConstant.HOMEWORK_FRAGMENT);
                                                                       }
                                                                   }else{
                                                                       // Without the home flag, the corporate manager's
                                                                       // home is started on top of the current screen with
                                                                       // no intent flags.
                                                                       Intent i = new Intent(context, CorporateManagerMainActivity.class);
                                                                       context.startActivity(i);
                                                                   }
                                                               } catch (JSONException e) {
                                                                   e.printStackTrace();
                                                               }
                                                           }

                                                           @Override
                                                           public void onErrorResponse(VolleyError error) {
                                                               // Only a toast is shown; the staged editor is never
                                                               // committed.
                                                               error.printStackTrace();
                                                               Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                                                           }
                                                       };

                                                       // The reply must contain a "classSubjectList" array,
                                                       // which the success callback copies into the login
                                                       // response.
                                                       String apiUrl = "https://app.schoolapp.example/index.php/schoolApi/classList/schoolId/" + schools.get(position).getId();
                                                       ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                                                       parentEyeDataProvider.doGetRequest(getApplicationContext(), apiUrl);
                                                   } else {
                                                       spinnerIntilized = true;
                                                   }
                                               }

                                           }

                                           @Override
                                           public void onNothingSelected(AdapterView<?> parent) {
                                           }
                                       }

        );
    }

    /**
     * Swaps the content of fragment_container for the tab named by fragmentType. It also recolours
     * the bottom-menu labels and the action bar's switch label, and sets the bar's colour and
     * title. Any tag other than the four list tabs loads CorporateManagerHomeFragment under that
     * tag.
     */
    public void  fragmentTransaction(String fragmentType){
        Fragment fragment = null;
        FragmentManager fragmentManager;
        TextView textViewMessage = null;

        // textViewMessage is set only when the menu exists; each later use is guarded by the same
        // check.
        if(actionBarMenu != null) {
            MenuItem menuItem =  actionBarMenu.findItem(R.id.switch_student_spinner_menu);
            Spinner spinner = (Spinner) MenuItemCompat.getActionView(menuItem);
            TextView textView = (TextView) spinner.findViewById(R.id.switch_to_me_label);
            textViewMessage=textView;
        }

        // The diary, notice, message and homework tabs share the coloured action bar; every other
        // tag takes the home branch.
        if(fragmentType.equals(ParentEyeConstant.DIARY_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.NOTIFICATION_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.MESSAGE_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)
                ){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            if(fragmentType.equals(ParentEyeConstant.DIARY_FRAGMENT)){
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_diary));

                // The labels are looked up by id on every call, so the current layout must contain
                // all four. In each branch one label is set to colorPrimary and the others to
                // basicFontColor.
                TextView textViewDairy = (TextView) findViewById(R.id.text_diary);
                TextView textViewMessages = (TextView) findViewById(R.id.textItem4);
                TextView textViewNotice = (TextView) findViewById(R.id.textItem5);
                TextView textViewHomeWork = (TextView) findViewById(R.id.textItem2);

                textViewMessages.setTextColor(getResources().getColor(R.color.basicFontColor));
                textViewDairy.setTextColor(getResources().getColor(R.color.colorPrimary));
                textViewNotice.setTextColor(getResources().getColor(R.color.basicFontColor));
                textViewHomeWork.setTextColor(getResources().getColor(R.color.basicFontColor));

                if(actionBarMenu != null){
                    // On the coloured bar the switch label is white; the home branch sets it to
                    // basicFontColor instead.
                    textViewMessage.setTextColor(getResources().getColor(R.color.colorWhite));
                }

                fragment = new EmployeeDiaryFragment();
            }else if(fragmentType.equals(ParentEyeConstant.NOTIFICATION_FRAGMENT)){
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_notification));

                TextView textViewDairy = (TextView) findViewById(R.id.textItem2);
                TextView textViewMessages = (TextView) findViewById(R.id.textItem4);
                TextView textViewNotice = (TextView) findViewById(R.id.text_diary);
                TextView textViewHomeWork = (TextView) findViewById(R.id.textItem5);

                textViewMessages.setTextColor(getResources().getColor(R.color.basicFontColor));
                textViewDairy.setTextColor(getResources().getColor(R.color.colorPrimary));
                textViewNotice.setTextColor(getResources().getColor(R.color.basicFontColor));
                textViewHomeWork.setTextColor(getResources().getColor(R.color.basicFontColor));

                if(actionBarMenu != null){
                    textViewMessage.setTextColor(getResources().getColor(R.color.colorWhite));
                }

                fragment = new NoticeFragment();
            }else if(fragmentType.equals(ParentEyeConstant.MESSAGE_FRAGMENT)){
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_message));

                TextView tvDiaryTextView = (TextView) findViewById(R.id.text_diary);
                TextView tvMessagesTextView = (TextView) findViewById(R.id.textItem4);
                TextView tvNoticeTextView = (TextView) findViewById(R.id.textItem5);
                TextView tvHomeWorkTextView = (TextView) findViewById(R.id.textItem2);

                tvMessagesTextView.setTextColor(getResources().getColor(R.color.basicFontColor));
                tvHomeWorkTextView.setTextColor(getResources().getColor(R.color.basicFontColor));
                tvNoticeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvDiaryTextView.setTextColor(getResources().getColor(R.color.basicFontColor));

                if(actionBarMenu != null){
                    textViewMessage.setTextColor(getResources().getColor(R.color.colorWhite));
                }


                fragment = new MessageFragment();
            }else if(fragmentType.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)){
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_homework));

                TextView tvDiaryTextView = (TextView) findViewById(R.id.text_diary);
                TextView tvMessagesTextView = (TextView) findViewById(R.id.textItem4);
                TextView tvNoticeTextView = (TextView) findViewById(R.id.textItem5);
                TextView tvHomeWorkTextView = (TextView) findViewById(R.id.textItem2);

                tvMessagesTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvHomeWorkTextView.setTextColor(getResources().getColor(R.color.basicFontColor));
                tvNoticeTextView.setTextColor(getResources().getColor(R.color.basicFontColor));
                tvDiaryTextView.setTextColor(getResources().getColor(R.color.basicFontColor));

                if(actionBarMenu != null){
                    textViewMessage.setTextColor(getResources().getColor(R.color.colorWhite));
                }



                fragment = new HomeworkFragment();
            }
        }else{
            // The home branch resets all four labels to basicFontColor and highlights none of
            // them.
            fragment = new CorporateManagerHomeFragment();
            TextView textViewDairy = (TextView) findViewById(R.id.textItem2);
            TextView textViewMessages = (TextView) findViewById(R.id.text_diary);
            TextView textViewNotice = (TextView) findViewById(R.id.textItem5);
            TextView textViewHomeWork = (TextView) findViewById(R.id.textItem4);

            textViewDairy.setTextColor(getResources().getColor(R.color.basicFontColor));
            textViewMessages.setTextColor(getResources().getColor(R.color.basicFontColor));
            textViewNotice.setTextColor(getResources().getColor(R.color.basicFontColor));
            textViewHomeWork.setTextColor(getResources().getColor(R.color.basicFontColor));
            textViewMessages.setTextColor(getResources().getColor(R.color.basicFontColor));

            if(actionBarMenu != null){
                textViewMessage.setTextColor(getResources().getColor(R.color.basicFontColor));
            }
            fragmentManager = getSupportFragmentManager();
            // popBackStack is asynchronous. The pop is queued before the replace below, so it is
            // applied first.
            fragmentManager.popBackStack();

        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment is tagged with fragmentType. The spinner callback relies on this when it
        // uses findFragmentByTag to tell which tab is showing.
        ft.replace(R.id.fragment_container, fragment, fragmentType);
        ft.commit();
    }

    /**
     * Assigned when the spinner starts a role switch and dismissed by that request's callback, so
     * the two share it through this field.
     */
    ProgressDialog ringProgressDialog;

    @SuppressWarnings("unchecked")
    protected void restorePreferences(SharedPreferences prefs, Map<String, ?> values) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
        }
        // commit() writes synchronously, so callers read the restored values immediately
        // afterwards.
        editor.commit();
    }

    @Override
    protected void onPause() {
        // Waits 10 seconds, then sets the user offline only if the app is no longer in the
        // foreground and a network is available. Leaving the app briefly therefore does not change
        // the presence.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                CommonService commonService = new CommonService();
                if(isRunningBackground() && commonService.isNetworkAvailableorNot(getApplicationContext())){
                    commonService.makeUserOffline(getApplicationContext());
                }
            }
        }, 10000);
        super.onPause();
    }

    @Override
    protected void onResume() {
        CommonService commonService = new CommonService();
        // The user is set online only when isRunningBackground finds the app in the foreground and
        // a network is available.
        if(!isRunningBackground() && commonService.isNetworkAvailableorNot(getApplicationContext())) {
            commonService.makeUserOnline(getApplicationContext());
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        new CommonService();
        super.onDestroy();
    }

    /**
     * Returns true unless this package is found in the foreground. Above API 20 it checks the
     * running processes at IMPORTANCE_FOREGROUND for this package name; otherwise it checks the
     * top activity of the most recent task. Any exception leaves the result true.
     */
    protected boolean isRunningBackground(){
        boolean isOnPause = true;
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if(android.os.Build.VERSION.SDK_INT > 20){
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                for(ActivityManager.RunningAppProcessInfo appProcess : procInfos){
                    if(appProcess.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        for(String activeProcess : appProcess.pkgList){
                            if(activeProcess.equals(getApplicationContext().getPackageName())){
                                isOnPause = false;
                            }
                        }
                    }
                }
            }else {
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(getApplicationContext().getPackageName())) {
                    isOnPause = false;
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return isOnPause;
    }

    /*
     * What the role homes (GuardianMainActivity, EmployeeMainActivity, CorporateManagerMainActivity)
     * share: the drawer, the bottom tabs, the home shortcuts, back and the drawer button, and the
     * role switch. Each home names its own screens through getRoleScreens and getRoleScreenIntent.
     * Only a home sets drawerLayout (in setupHome); on every other screen it stays null, and back
     * and the action bar's home button work as they did.
     */

    /** Entries that open the same screen in the same way on every home that lists them. */
    static final int NAV_COMPOSE_DIARY = 70;
    /**
     * getRoleScreenIntent matches these ids by value, and openRoleScreen handles 90 and 91 first.
     * An id a subclass gives its own entries must therefore differ from all of them, or this class
     * will handle it.
     */
    static final int NAV_COMPOSE_MESSAGE = 71;
    static final int NAV_COMPOSE_NOTICE = 72;
    static final int NAV_TIMETABLE = 73;
    static final int NAV_STUDENTS = 74;
    static final int NAV_STAFF = 75;
    static final int NAV_EMPLOYEE_ATTENDANCE = 76;
    static final int NAV_ANALYTICS = 77;
    static final int NAV_FEED = 78;
    static final int NAV_MAGAZINE = 79;
    /**
     * These two are checked before getRoleScreenIntent, so every role handles them the same way
     * and no override can change them.
     */
    static final int NAV_CHANGE_PASSWORD = 90;
    static final int NAV_SIGN_OUT = 91;

    /** The frames of the bottom menu and the tabs they stand for, in the same order. */
    static final int[] TAB_FRAMES = {R.id.home_menu_parent, R.id.student_diary_parent, R.id.notification_menu,
            R.id.message_menu_parent, R.id.homework_menu_parent};
    /**
     * Paired with TAB_FRAMES by index: for example, index 1 joins student_diary_parent to
     * DIARY_FRAGMENT. Both arrays must keep the same length and order.
     */
    static final String[] TABS = {ParentEyeConstant.HOME_FRAGMENT, ParentEyeConstant.DIARY_FRAGMENT,
            ParentEyeConstant.NOTIFICATION_FRAGMENT, ParentEyeConstant.MESSAGE_FRAGMENT, ParentEyeConstant.HOMEWORK_FRAGMENT};

    DrawerLayout drawerLayout;
    ListView drawerList;
    /**
     * The same list is given to the drawer adapter, so a click position indexes straight into it.
     */
    ArrayList<NavItem> drawerItems;
    /**
     * The tag last passed to showTab; onBackPressed compares it with HOME_FRAGMENT.
     */
    String currentTab;
    /**
     * Nothing in this class assigns it. A subclass must set it before setupHome, setupDrawer,
     * getDrawerDescription or switchRole, all of which read it.
     */
    SharedPreferences userPreferences;

    /**
     * Sets up a home once it has read its role's data: the drawer button, the drawer, the bottom
     * tabs the role has, and the tab the caller names under "fragmentName" (the home tab when it
     * names none, or one the role has not).
     */
    void setupHome() {
        // The up button serves as the drawer button and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        // setupDrawer needs drawerLayout and drawerList to be assigned first, which the two lines
        // above do.
        setupDrawer();
        for (int i = 0; i < TAB_FRAMES.length; i++) {
            final String tab = TABS[i];
            // The frame of a tab the role lacks gets no listener at all.
            if (hasTab(tab)) {
                findViewById(TAB_FRAMES[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTab(tab);
                    }
                });
            }
        }
        String fragmentName = getIntent().getStringExtra("fragmentName");
        // Example: an intent naming a tab that hasTab rejects, or naming no tab, opens
        // HOME_FRAGMENT.
        showTab(fragmentName == null || !hasTab(fragmentName) ? ParentEyeConstant.HOME_FRAGMENT : fragmentName);
    }

    /**
     * Whether the home's role has the given bottom tab; a tab it has not does nothing when tapped.
     */
    boolean hasTab(String tab) {
        // The default gives every home all five tabs.
        return true;
    }

    /**
     * The screens of the home's role, each a drawer entry and a shortcut of the home tab.
     */
    ArrayList<NavItem> getRoleScreens() {
        // Returns a new list on every call, since setupDrawer appends the fixed entries to
        // whatever this returns.
        return new ArrayList<>();
    }

    /**
     * The screen one of the role's entries opens, or null where the entry acts in place. Here the
     * entries that open the same way on every home; a home adds its own.
     */
    Intent getRoleScreenIntent(int navId) {
        // The three compose screens receive isFromHome=true. An id not listed here returns null,
        // and openRoleScreen then starts nothing.
        switch (navId) {
            case NAV_COMPOSE_DIARY:
                return new Intent(this, ComposeDiaryActivity.class).putExtra("isFromHome", true);
            case NAV_COMPOSE_MESSAGE:
                return new Intent(this, ComposeMessageActivity.class).putExtra("isFromHome", true);
            case NAV_COMPOSE_NOTICE:
                return new Intent(this, ComposeNoticeActivity.class).putExtra("isFromHome", true);
            case NAV_TIMETABLE:
                return new Intent(this, TimetableActivity.class);
            case NAV_STUDENTS:
                return new Intent(this, StudentProfileEmployeActivity.class);
            case NAV_STAFF:
                return new Intent(this, EmployeeProfileListActivity.class);
            case NAV_EMPLOYEE_ATTENDANCE:
                return new Intent(this, EmployeeAttendanceActivity.class);
            case NAV_ANALYTICS:
                return new Intent(this, AnalyticsActivity.class);
            case NAV_FEED:
                return new Intent(this, ParentEyeFeedActivity.class);
            case NAV_MAGAZINE:
                return new Intent(this, MagazineListingActivity.class);
        }
        return null;
    }

    /**
     * Opens the screen of a drawer entry or home shortcut: change password and sign out, which
     * every role has, or one of the role's own.
     */
    void openRoleScreen(int navId) {
        Intent intent = null;
        if (navId == NAV_CHANGE_PASSWORD) {
            intent = new Intent(this, PasswordChangeActivity.class);
            // The stored sign-in username is sent as "UserMobileNo", or an empty string when none
            // is stored.
            intent.putExtra("UserMobileNo", getSharedPreferences("login_preference_1", MODE_PRIVATE).getString("username", ""));
            intent.putExtra("changePassword", true);
        } else if (navId == NAV_SIGN_OUT) {
            // Sign out leaves intent null, so only CommonService's logout runs here.
            new CommonService().logOutUser(this);
        } else {
            intent = getRoleScreenIntent(navId);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Fills the drawer: the header with the user and getDrawerDescription, then the role's
     * screens, change password and sign out.
     */
    void setupDrawer() {
        ParentEyeImageView avatar = (ParentEyeImageView) findViewById(R.id.avatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView desc = (TextView) findViewById(R.id.desc);
        userName.setText(userPreferences.getString("name", ""));
        String description = getDrawerDescription();
        // The default getDrawerDescription returns an empty string rather than null when no school
        // is stored, which blanks the line.
        if (description != null) {
            desc.setText(description);
        }
        // A failure while loading the avatar is caught, so the drawer list is still filled.
        try {
            avatar.setImage(userPreferences.getString("userProfilePicUrl", ""), ParentEyeConstant.SHAPES.CIRCLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order: the role's screens, then Change Password, then Sign Out. With three role screens,
        // positions 0 to 2 are the role's, 3 is the password change and 4 is sign out.
        drawerItems = getRoleScreens();
        drawerItems.add(new NavItem(NAV_CHANGE_PASSWORD, "Change Password", new SpannableString(""), R.drawable.password_icon));
        drawerItems.add(new NavItem(NAV_SIGN_OUT, "Sign Out", new SpannableString(""), R.drawable.back_arrow));
        drawerList.setAdapter(new DrawerListAdapter(this, drawerItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before the chosen screen opens.
                drawerLayout.closeDrawer(GravityCompat.START);
                openRoleScreen(drawerItems.get(position).id);
            }
        });
    }

    /**
     * The line under the user's name in the drawer: the school. Null leaves the line as it is.
     */
    String getDrawerDescription() {
        // Falls back to an empty string when no school name is stored.
        return userPreferences.getString("schoolName", "");
    }

    /**
     * The home tab of a home. Each home shows its own subclass of it and fills it in createHomeTab.
     */
    public static class HomeTab extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast requires the hosting activity to be a ParentEyeMainActivity; the view
            // itself comes from the host's createHomeTab.
            return ((ParentEyeMainActivity) getActivity()).createHomeTab(inflater, container);
        }
    }

    /**
     * The view of the home tab: a home tells through buildHomeTab whom it shows.
     */
    View createHomeTab(LayoutInflater inflater, ViewGroup container) {
        // The default is an empty title and subtitle with no shortcuts.
        return buildHomeTab(inflater, container, "", "", false);
    }

    /**
     * The view of a home tab: who is shown (title and subtitle), then, unless the role hides them,
     * a shortcut button for each of the role's screens.
     */
    View buildHomeTab(LayoutInflater inflater, ViewGroup container, String title, String subtitle, boolean withShortcuts) {
        // Inflated without being attached; the fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.main_home_fragment, container, false);
        ((TextView) view.findViewById(R.id.home_title)).setText(title);
        ((TextView) view.findViewById(R.id.home_subtitle)).setText(subtitle);
        if (!withShortcuts) {
            return view;
        }
        LinearLayout shortcuts = (LinearLayout) view.findViewById(R.id.home_shortcuts);
        // Calls getRoleScreens again, so the shortcuts follow the drawer's order but leave out the
        // password and sign-out entries.
        for (final NavItem item : getRoleScreens()) {
            Button button = new Button(this);
            button.setText(item.mTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoleScreen(item.id);
                }
            });
            shortcuts.addView(button);
        }
        return view;
    }

    /**
     * Shows a tab and the drawer icon that goes with it: the dark one on the home tab (titled with
     * the app's name), the white one on the coloured action bar of the other tabs.
     */
    void showTab(String fragmentType) {
        // currentTab is set before the swap, so back-press handling sees the new tab.
        currentTab = fragmentType;
        fragmentTransaction(fragmentType);
        // These are the same four list tabs that fragmentTransaction colours; any other tag gets
        // the home title and the dark icon.
        if (fragmentType.equals(ParentEyeConstant.DIARY_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.NOTIFICATION_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.MESSAGE_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.whitehgmenu);
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.hgmenu);
        }
    }

    /**
     * Refreshes the unread badges of the bottom menu (for a guardian, of the selected child). The
     * guardian's diary tab calls it after a diary was read, and so does the push screen.
     */
    public void updateUnreadCount() {
        // The bottom menu view with id R.id.include is passed to CommonService, which refreshes
        // the badges.
        new CommonService().updateUnreadCount(findViewById(R.id.include));
    }

    /**
     * The home of a user type: the guardian's, the corporate manager's, or else the employee's.
     */
    static Class<? extends ParentEyeMainActivity> homeOf(String userType) {
        // userType must not be null. An unknown or empty type opens EmployeeMainActivity.
        if (userType.equals(ParentEyeConstant.GUARDIAN)) {
            return GuardianMainActivity.class;
        } else if (userType.equals(ParentEyeConstant.CORPORATEMANAGER)) {
            return CorporateManagerMainActivity.class;
        }
        return EmployeeMainActivity.class;
    }

    /**
     * Switches the account to its other role (Employee or Guardian), saves the new session as
     * sign-in does, and opens the home of the role the server answered with. On error the user
     * stays here.
     */
    void switchRole(String role) {
        final CommonService commonService = new CommonService();
        // Unlike the spinner's switch, only the isNetworkAvailableorNot check is made here.
        if (!commonService.isNetworkAvailableorNot(this)) {
            Toast.makeText(this, "Sorry no internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        final Context context = this;
        final ProgressDialog switchDialog = ProgressDialog.show(this, "Please wait", "Switching user to " + role + "...", true);
        switchDialog.setCancelable(false);
        // The presence is set offline before the request, since the session of the current role
        // ends with the switch.
        commonService.makeUserOffline(getApplicationContext());
        ParentEyeDataInterface switchInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so every path below, including a failed save, closes the
                // dialog.
                switchDialog.dismiss();
                // The preferences are not cleared before saving, so this snapshot restores exactly
                // the earlier set of keys.
                final Map<String, ?> previousData = userPreferences.getAll();
                User user = new JSONUtil().getUserObjectFromJSON(response);
                if (!new SharedPreferenceUtil().saveUserAssets(user, response, context)) {
                    restorePreferences(userPreferences, previousData);
                    Toast.makeText(context, "Error saving user data", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The home is chosen from the user type that was just saved; a missing type reads
                // as an empty string and leads to the employee home.
                Intent intent = new Intent(context, homeOf(userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "")));
                // The task is cleared, so the new home becomes the only screen and back cannot
                // return to the old role.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                switchDialog.dismiss();
                commonService.isNetworkAvailable(context);
            }
        };
        // The role is the last path segment. The query carries the URL-encoded sign-in username
        // and the stored user id, which defaults to 0.
        String url = "https://secure.school-portal.example/api/switch_role/" + role + "?username="
                + Uri.encode(getSharedPreferences("login_preference_1", MODE_PRIVATE).getString("username", ""))
                + "&user_id=" + userPreferences.getInt("id", 0);
        new ParentEyeDataProvider(switchInterface).doGetRequest(this, url);
    }

    /**
     * On a home, the drawer button opens the drawer, or closes it when it is open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Screens that are not homes have no drawerLayout and fall through to the default
        // handling.
        if (drawerLayout != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On a home, back closes the drawer first, then leaves a list tab for the home tab, then leaves
     * the app.
     */
    @Override
    public void onBackPressed() {
        // The checks run in order: no drawer, then an open drawer, then a tab other than home,
        // then leaving.
        if (drawerLayout == null) {
            super.onBackPressed();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!ParentEyeConstant.HOME_FRAGMENT.equals(currentTab)) {
            showTab(ParentEyeConstant.HOME_FRAGMENT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The homes take the notice tab's (and the guardian the diary tab's) interactions and do nothing
     * with them.
     */
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * On a screen outside the homes, each bottom menu frame reopens the home of the given user type
     * on its tab; the home frame names no tab.
     */
    void setRoleHomeTabListeners(final String userType) {
        // Unlike setupHome, every frame gets a listener whether or not the role has that tab.
        for (int i = 0; i < TAB_FRAMES.length; i++) {
            final String tab = TABS[i];
            findViewById(TAB_FRAMES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParentEyeMainActivity.this, homeOf(userType));
                    // The home frame adds no "fragmentName", so setupHome opens the home tab.
                    if (!tab.equals(ParentEyeConstant.HOME_FRAGMENT)) {
                        intent.putExtra("fragmentName", tab);
                    }
                    // The task is cleared, so the opened home becomes its root and the current
                    // screen is removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Asks in the app's dialog whether to discard what a compose screen holds: yes closes the
     * screen, no stays on it.
     */
    void confirmDiscard(String question) {
        // Uses the app's dialog_demo layout, titled with the app name.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(question);
        dialog.show();
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finish() closes the screen that asked, which discards its unsaved content.
                finish();
            }
        });
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog closes; the screen and its content stay as they are.
                dialog.dismiss();
            }
        });
    }


}
