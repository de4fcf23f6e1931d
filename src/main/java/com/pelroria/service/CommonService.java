package com.pelroria.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.pelroria.entity.DeviceDetails;
import com.pelroria.entity.Notification;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.main.ClassTestListing;
import com.pelroria.main.ConnectivityChangeReceiver;
import com.pelroria.main.DailyReminderBroadcastReceiver;
import com.pelroria.main.MainActivity;
import com.pelroria.main.ProgressCardActivity;
import com.pelroria.main.R;
import com.pelroria.main.StudentGraphResultActivty;
import com.pelroria.main.StudentResultNutshellActivity;
import com.pelroria.room.DatabaseClient;
import com.pelroria.room.Dao.DiaryDao;
import com.pelroria.util.DownloadUtil;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.PushNotificationDirector;
import com.pelroria.util.PushNotificationUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Session, network and formatting helpers shared by the screens. The session is the
 * user_preference_1 file: a user is signed in while it holds "name". The class keeps no state of its
 * own apart from the static online flag, so new instances are cheap.
 */
public class CommonService {

    /**
     * True from makeUserOnline until makeUserOffline, that is while the app is in the foreground.
     */
    public static boolean isOnline;

    private static RequestQueue sRequestQueue;
    private static final String TAG = "CommonService";
    private static final String USER_PREFERENCE = "user_preference_1";
    private static final String LOGIN_PREFERENCE = "login_preference_1";
    private static final String USER_NETWORK_STATUS_URL = "https://app.schoolportal.example/index.php/schoolPortalApi/userNetworkStatus";
    private static final String STUDENT_DIARY_URL = "https://app.school-diary.example/index.php/schoolApi/studentDiary/";
    private static final String APP_VERSION_URL = "https://app.schoolapp.example/index.php/schoolApi/getAppVersion";
    private static final String ACADEMIC_YEAR_SETTING_URL = "https://app.schoolapp.example/index.php/schoolApi/academicYearSetting/schoolId/";
    private static final String UNREAD_COUNT_URL = "https://app.school-portal.example/index.php/parentEyeApi/unreadCount/userRoleId/";
    private static final String APP_LOG_URL = "https://secure.tracker.example/api/app_log";

    public CommonService() {
    }

    /**
     * Reports a connected network and, when there is none, tells the user so with a toast. Callers
     * use it after a failed request, mostly ignoring the result.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = isNetworkAvailableorNot(context);
        if (!isAvailable) {
            Toast.makeText(context, "No network available", Toast.LENGTH_SHORT).show();
        }
        return isAvailable;
    }

    /**
     * Silent check that the device has a connected network, without telling the user.
     */
    public boolean isNetworkAvailableorNot(Context context) {
        return new ConnectivityChangeReceiver().isConnected(context);
    }

    /**
     * Tells whether the connected network actually reaches the internet, as validated by the
     * system. It opens no socket, so it is safe on the main thread. Before API 23 the system gives
     * no validation, and a connected network counts as online.
     */
    public boolean isOnline(Context context) {
        if (!isNetworkAvailableorNot(context)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * True only when every given permission is granted. Callers request the missing ones.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks the service class up among the services running in this device.
     */
    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token saved at sign-in, sent with every request. Empty when nobody is signed in.
     */
    public String getUserAuthKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("userAuthToken", "");
    }

    /**
     * Replaces the saved token, after a new sign-in gave a fresh one.
     */
    public void setUserAuthKey(Context context, String authKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE).edit();
        editor.putString("userAuthToken", authKey);
        editor.commit();
    }

    /**
     * The signed-in user's id, or 0 when nobody is signed in.
     */
    public int getCurrentUserId(Context context) {
        return context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE).getInt("id", 0);
    }

    /**
     * Ends the session after the token could not be renewed: clears what sign-in saved, stops the
     * reminders and the cached diaries of this user, and opens the login screen in a new task.
     */
    public void logOutUser(Context context) {
        isOnline = false;
        clearSharedPref(context);
        try {
            DiaryDao diaryDao = DatabaseClient.databaseClient(context).diaryDao();
            diaryDao.deleteAttachments();
            diaryDao.deletedStudentDiary();
            diaryDao.deletedEmployeeDiary();
            diaryDao.deletedSchoolClass();
        } catch (Exception e) {
            Log.e(TAG, "logOutUser: diary cache", e);
        }
        try {
            ShortcutBadger.removeCount(context);
            new DailyReminderBroadcastReceiver().cancelDailyReminderBroadcast(context);
        } catch (Exception e) {
            Log.e(TAG, "logOutUser: reminders", e);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", "signOut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes the session and the saved credentials, so the login screen shows next and no
     * automatic sign-in is tried again. The push settings written at sign-in go too.
     */
    public void clearSharedPref(Context context) {
        context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("push_notification_preference", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guardian_emp_school_id", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Sends a trace of the signed-in user and this device to the server log. With onlyIfEnabled set
     * the trace goes only when the school enabled app logging; without it (exceptions) it always
     * goes. Nothing is sent without a session, and no error reaches the caller.
     */
    public void logService(Context context, String loggingSource, JSONObject data, boolean onlyIfEnabled) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
            if (!preferences.contains("name")) {
                return;
            }
            if (onlyIfEnabled && !preferences.getBoolean(ParentEyeConstant.ENABLE_APP_LOGGING, false)) {
                return;
            }
            User user = new User();
            user.setId(preferences.getInt("id", 0));
            user.setUserRoleId(preferences.getInt("current_userrole_id_1", 0));
            user.setUserRole(preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, ""));
            user.setUsername(context.getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE).getString("username", ""));

            DeviceDetails deviceDetails = new DeviceDetails();
            deviceDetails.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            deviceDetails.setDeviceName(Build.MANUFACTURER + " - " + Build.MODEL);
            deviceDetails.setDeviceModel(Build.MODEL);

            String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            JSONObject logPost = new JSONUtil().logDetailsPost(deviceDetails, user, loggingSource, dateTime, data);
            ParentEyeDataInterface logInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
            new ParentEyeDataProvider(logInterface).doPostJSONObj(context.getApplicationContext(), APP_LOG_URL, logPost);
        } catch (Exception e) {
            Log.e(TAG, "logService", e);
        }
    }

    /**
     * Marks the user online when the app comes to the foreground. Repeated calls while online send
     * nothing more; before sign-in nothing is sent and the user is not counted online.
     */
    public void makeUserOnline(Context context) {
        if (isOnline) {
            return;
        }
        isOnline = postUserNetworkStatus(context, ParentEyeConstant.NETWORK_STATUS.ONLINE.toString());
    }

    /**
     * Marks the user offline when the app leaves the foreground. Safe to call twice, and from a
     * service: only the first call after makeUserOnline sends anything.
     */
    public void makeUserOffline(Context context) {
        if (!isOnline) {
            return;
        }
        isOnline = false;
        postUserNetworkStatus(context, ParentEyeConstant.NETWORK_STATUS.OFFLINE.toString());
    }

    /**
     * Posts one status with the same fields the SMS network check sends. Skipped without a session;
     * returns whether it was sent.
     */
    private boolean postUserNetworkStatus(Context context, String networkStatus) {
        int currentUserRoleId = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE).getInt("current_userrole_id_1", 0);
        if (currentUserRoleId <= 0) {
            return false;
        }
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("UserNetworkStatus[0][capturedOn]", DateFormat.getDateTimeInstance().format(new Date()));
        postMap.put("UserNetworkStatus[0][networkStatus]", networkStatus);
        postMap.put("UserNetworkStatus[0][addedById]", currentUserRoleId + "");
        ParentEyeDataInterface statusInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        new ParentEyeDataProvider(statusInterface).doPostRequest(context.getApplicationContext(), USER_NETWORK_STATUS_URL, postMap);
        return true;
    }

    /**
     * Asks the server for the latest app version. When it is newer than this build, an update
     * dialog opens the store page. A forced update cannot be put off.
     */
    public void checkForUpdates(final Activity activity) {
        ParentEyeDataInterface versionInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONUtil jsonUtil = new JSONUtil();
                    String latestVersion = jsonUtil.getVersionFromJSON(response);
                    boolean forceUpdate = jsonUtil.getVersionUpdateStatusFromJSON(response);
                    if (activity.isFinishing() || !isNewerVersion(latestVersion, ParentEyeConstant.CURRENT_APP_VERSION)) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Update " + activity.getResources().getString(R.string.app_name));
                    builder.setMessage(activity.getResources().getString(R.string.update_is_available));
                    builder.setCancelable(!forceUpdate);
                    builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.play_store_url)));
                            activity.startActivity(playStoreIntent);
                        }
                    });
                    if (!forceUpdate) {
                        builder.setNegativeButton("Update Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                    }
                    builder.create().show();
                } catch (Exception e) {
                    Log.e(TAG, "checkForUpdates", e);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        new ParentEyeDataProvider(versionInterface).doGetRequest(activity.getApplicationContext(), APP_VERSION_URL);
    }

    /**
     * Compares dotted version names part by part as numbers, so "9.10" is newer than "9.2". An
     * empty or unreadable latest version is never newer.
     */
    private boolean isNewerVersion(String latestVersion, String currentVersion) {
        if (latestVersion == null || latestVersion.trim().isEmpty()) {
            return false;
        }
        String[] latest = latestVersion.trim().split("\\.");
        String[] current = currentVersion.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(latest.length, current.length); i++) {
                int latestPart = i < latest.length ? Integer.parseInt(latest[i]) : 0;
                int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
                if (latestPart != currentPart) {
                    return latestPart > currentPart;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /**
     * Signs in again in the background with the saved credentials and refreshes the stored profile,
     * token and login response. Nothing changes when there are no saved credentials, the sign-in
     * fails, or the account answers with another role than the one in use (after a role switch).
     * The selected student, school and class stay as they are.
     */
    public void updateUserDetails(Activity activity) {
        final Context context = activity.getApplicationContext();
        SharedPreferences loginPreferences = context.getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE);
        final User user = new User();
        user.setUsername(loginPreferences.getString("username", ""));
        user.setPassword(loginPreferences.getString("password", ""));
        if (user.getUsername().isEmpty() || user.getPassword().isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return new LoginService().loginwithPassword(user);
            }

            @Override
            protected void onPostExecute(String loginResponse) {
                try {
                    if (loginResponse == null || loginResponse.equals("exception")) {
                        return;
                    }
                    User updatedUser = new JSONUtil().getUserObjectFromJSON(loginResponse);
                    SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
                    if (!preferences.contains("name") || updatedUser.getAuthToken() == null || updatedUser.getAuthToken().isEmpty()
                            || !preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "").equals(updatedUser.getUserRole())) {
                        return;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("name", updatedUser.getName());
                    editor.putString("address", updatedUser.getAddress());
                    editor.putString("mobileNo", updatedUser.getMobileNo());
                    editor.putString("userProfilePicUrl", updatedUser.getImageUrl());
                    editor.putString("email", updatedUser.getEmail());
                    editor.putString("designation", updatedUser.getEmployeeDesignation());
                    editor.putString("userAuthToken", updatedUser.getAuthToken());
                    editor.putString("loginResponse", loginResponse);
                    editor.commit();
                } catch (Exception e) {
                    Log.e(TAG, "updateUserDetails", e);
                }
            }
        }.execute();
    }

    /**
     * Sends this device's push token and details for the signed-in user, through the same post the
     * messaging service makes when the token changes.
     */
    public void updateDeviceDetails(Activity activity) {
        final Context context = activity.getApplicationContext();
        final SharedPreferences tokenPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // storeRegistrationId posts only while its "update_current_token" flag is set.
        tokenPreferences.edit().putBoolean("update_current_token", true).commit();
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    new MyFirebaseMessagingService().storeRegistrationId(context, token);
                }
            });
        } catch (Exception e) {
            // Without Firebase the token saved by the last successful post is sent again.
            String savedToken = tokenPreferences.getString(MyFirebaseMessagingService.PROPERTY_REG_ID, "");
            if (!savedToken.isEmpty()) {
                new MyFirebaseMessagingService().storeRegistrationId(context, savedToken);
            }
        }
    }

    /**
     * Reminds a principal or school administrator that the school's academic year needs setting,
     * when the server says so. A toast is used because the start screen is replaced right after.
     */
    public void showAcademicYearSettingReminder(Activity activity) {
        final Context context = activity.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        String employeeType = preferences.getString(ParentEyeConstant.CURRENT_EMPLOYEE_TYPE, "");
        if (!preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "").equals(ParentEyeConstant.EMPLOYEE)
                || !(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL.equalsIgnoreCase(employeeType)
                || ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR.equalsIgnoreCase(employeeType))) {
            return;
        }
        ParentEyeDataInterface reminderInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("reminder", false)) {
                        String message = jsonObject.optString("message", "Please set the academic year for your school.");
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "showAcademicYearSettingReminder", e);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        String url = ACADEMIC_YEAR_SETTING_URL + preferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);
        new ParentEyeDataProvider(reminderInterface).doGetRequest(context, url);
    }

    /**
     * Sends the diaries read while offline as read, now that the network is back. Each one loses
     * its pending flag once the server accepted it; a failed one is tried at the next reconnect.
     */
    public void updateOfflineDiaryToRead(Context context) {
        try {
            final DiaryDao diaryDao = DatabaseClient.databaseClient(context).diaryDao();
            List<Integer> offlineReadDiaries = diaryDao.getOfflineReadDiaries();
            for (final Integer diaryId : offlineReadDiaries) {
                ParentEyeDataInterface readInterface = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String response) {
                        diaryDao.updateReadFlagStatus(new int[]{diaryId});
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                };
                Map<String, String> data = new HashMap<String, String>();
                data.put("StudentDiary[status]", "Read");
                new ParentEyeDataProvider(readInterface).doPutRequest(context.getApplicationContext(), STUDENT_DIARY_URL + diaryId, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateOfflineDiaryToRead", e);
        }
    }

    /**
     * Fetches the unread counts of the signed-in user (for a guardian, of the selected student) and
     * shows them in the badges of the given bottom menu; a zero count hides its badge. The total
     * becomes the launcher badge.
     */
    public void updateUnreadCount(final View bottomMenu) {
        if (bottomMenu == null) {
            return;
        }
        final Context context = bottomMenu.getContext();
        SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        ParentEyeDataInterface unreadInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject unreadCount = new JSONObject(response).getJSONObject("unreadCount");
                    int total = setBadge(bottomMenu, R.id.unread_diary_count_circle, unreadCount.optInt("diary", 0))
                            + setBadge(bottomMenu, R.id.unread_notice_count_circle, unreadCount.optInt("notice", 0))
                            + setBadge(bottomMenu, R.id.unread_message_count_circle, unreadCount.optInt("message", 0))
                            + setBadge(bottomMenu, R.id.unread_dailycare_count_circle, unreadCount.optInt("dailyCare", 0));
                    editor.putInt(ParentEyeConstant.BADGE_COUNT_IN_LAUNCHER, total);
                    editor.commit();
                    ShortcutBadger.applyCount(context, total);
                } catch (Exception e) {
                    Log.e(TAG, "updateUnreadCount", e);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        String url = UNREAD_COUNT_URL + preferences.getInt("current_userrole_id_1", 0)
                + "/studentId/" + preferences.getInt("selected_student_id_1", 0);
        new ParentEyeDataProvider(unreadInterface).doGetRequest(context.getApplicationContext(), url);
    }

    /**
     * Writes one count into its badge, if the menu has it, and returns the count.
     */
    private int setBadge(View bottomMenu, int badgeId, int count) {
        TextView badge = (TextView) bottomMenu.findViewById(badgeId);
        if (badge != null) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    /**
     * Posts a local notification: the school name as title, the notification's title as text. A tap
     * opens PushNotificationDirector with the notification, which routes it by type. The id is the
     * notification's own number, so a newer one of the same number replaces it.
     */
    public void showNotification(Context context, Notification notification) {
        try {
            PushNotificationUtil pushNotificationUtil = new PushNotificationUtil();
            pushNotificationUtil.initChannels(context);

            Intent intent = new Intent(context, PushNotificationDirector.class);
            intent.putExtra("notification", notification);
            // A distinct action keeps each PendingIntent apart, as in PushNotificationUtil.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, notification.getNotificationNo(), intent, flags);

            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.setBigContentTitle(notification.getSchoolName());
            bigStyle.bigText(notification.getTitle());
            bigStyle.setSummaryText(notification.getFrom());

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(notification.getSchoolName())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(notification.getSchoolName())
                    .setContentText(notification.getTitle())
                    .setContentInfo(context.getResources().getString(R.string.app_name))
                    .setStyle(bigStyle);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notification.getNotificationNo(), builder.build());
        } catch (Exception e) {
            Log.e(TAG, "showNotification", e);
        }
    }

    /**
     * Fills the floating menu with one mini button per result type ("Class Test", "Progress Card",
     * "Graph", "Nutshell"). A tap switches to that result screen for the same student, in place of
     * the current one. A label outside these gets a button without action.
     */
    public void setFloatinButtonToFlaotingMenu(final FloatingActionsMenu menu, final Activity activity, List<String> resultTypes, final Student student) {
        for (String resultType : resultTypes) {
            FloatingActionButton floatingActionButton = new FloatingActionButton(activity);
            floatingActionButton.setTitle(resultType);
            floatingActionButton.setSize(FloatingActionButton.SIZE_MINI);
            floatingActionButton.setColorNormal(activity.getResources().getColor(R.color.colorPrimary));
            floatingActionButton.setIcon(R.drawable.book);

            final Class<?> screen;
            switch (resultType) {
                case "Class Test":
                    screen = ClassTestListing.class;
                    break;
                case "Progress Card":
                    screen = ProgressCardActivity.class;
                    break;
                case "Graph":
                    screen = StudentGraphResultActivty.class;
                    break;
                case "Nutshell":
                    screen = StudentResultNutshellActivity.class;
                    break;
                default:
                    screen = null;
            }
            if (screen != null) {
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menu.collapse();
                        Intent intent = new Intent(activity, screen);
                        intent.putExtra("Student", student);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }
            menu.addButton(floatingActionButton);
        }
    }

    /**
     * Standard e-mail address check. Null is not valid.
     */
    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A mobile number is 10 to 13 digits, with an optional leading "+" for the country code. Empty,
     * spaced or lettered input is not valid.
     */
    public boolean isValidMobile(String mobileNo) {
        return mobileNo != null && mobileNo.matches("\\+?[0-9]{10,13}");
    }

    /**
     * A PIN code is six digits and does not start with 0.
     */
    public boolean isValidpinCode(String pinCode) {
        return pinCode != null && pinCode.matches("[1-9][0-9]{5}");
    }

    /**
     * Reads value with the first pattern and writes it with the second. Null, or a value the first
     * pattern cannot read, comes back unchanged.
     */
    public String getFormatedDateTime(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Turns a picker time such as "02:30 PM" into "14:30". Empty or unreadable input gives "", which
     * callers take as no time picked.
     */
    public String get24hourTime(String time12h) {
        if (time12h == null || time12h.trim().isEmpty()) {
            return "";
        }
        try {
            Date time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time12h.trim());
            return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(time);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Today as day-month-year, e.g. "05-03-2024".
     */
    public String getCurrentDate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }

    /**
     * Milliseconds from dateTime, written "yyyy-MM-dd HH:mm:ss" in the device's time zone as the
     * local queue stores it, until now. An unreadable value gives 0.
     */
    public long timeDiff(String dateTime) {
        try {
            Date addedOn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            return new Date().getTime() - addedOn.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Saves a file into the app folder on external storage and opens it. With empty postData it is
     * fetched with GET (an existing copy is opened as it is); otherwise postData is posted as JSON
     * and the answer is saved, replacing any earlier copy.
     */
    public void downloadFile(String url, final Context context, final String fileName, final String mimeType, final String postData) {
        if (postData == null || postData.isEmpty()) {
            new DownloadUtil().downloadFileFromURL(context, url, fileName, null, mimeType);
            return;
        }
        Toast.makeText(context, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
        Request<byte[]> request = new Request<byte[]>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "downloadFile", error);
                isNetworkAvailable(context);
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                try {
                    File outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + context.getResources().getString(R.string.folder_name) + "/" + fileName);
                    outputFile.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    try {
                        outputStream.write(response);
                    } finally {
                        outputStream.close();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", outputFile), mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "downloadFile", e);
                }
            }

            @Override
            public byte[] getBody() {
                return postData.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(ParentEyeConstant.REQUEST_HEADER_KEY, ParentEyeConstant.REQUEST_HEADER_VALUE);
                headers.put(ParentEyeConstant.REQUEST_HEADER_AUTH_KEY, getUserAuthKey(context));
                return headers;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        sRequestQueue.add(request);
    }

    /**
     * Fetches a PDF into the app folder and opens it. The request is not tied to the screen, so it
     * goes on after the calling screen closes.
     */
    public void downloadPdf(Context context, String url, String fileName) {
        new DownloadUtil().downloadFileFromURL(context, url, fileName, null, "application/pdf");
    }
}
