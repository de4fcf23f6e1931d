package com.pelroria.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;

import java.util.HashMap;
import java.util.Map;

public class LocationService extends Service {

 // constant
 public static final String BROADCAST_ACTION = "Hello World";
 /**
  * Two minutes in milliseconds, compared against differences between fix timestamps.
  */
 private static final int TWO_MINUTES = 120000;

 public LocationManager locationManager;
 public MyLocationListener listener;
 public Location previousBestLocation = null;

 Intent intent;
 int counter = 0;

 //Notification
 NotificationCompat.Builder notificationBuilder;
 NotificationManager notificationManager;


 @Override
 public void onCreate() {
  super.onCreate();
 }

 @Override
 public void onStart(Intent intent, int startId) {

  locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

  listener = new MyLocationListener();
  // Without either location permission, no updates are requested and the service stays idle.
  if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
   return;
  }
  // Both providers feed the same listener every 4 seconds with no minimum distance.
  // isBetterLocation filters the mixed stream.
  locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4000, 0, listener);
  locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 0, listener);

 }

 /**
  * Decides whether a new fix replaces the current best. A fix more than two minutes newer always
  * wins, and one more than two minutes older always loses. Otherwise, take a fix from the same
  * provider that is 30 s newer, at 150 m accuracy against 20 m. Its delta of 130 is worse but not
  * over 200, so it is accepted. At 250 m the delta is 230 and it is rejected.
  */
 protected boolean isBetterLocation(Location location, Location currentBestLocation) {

  if (currentBestLocation == null) return true;

  long timeDelta = location.getTime() - currentBestLocation.getTime();
  boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
  boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
  boolean isNewer = timeDelta > 0;

  if (isSignificantlyNewer) return true;
  else if (isSignificantlyOlder) return false;

  // The cast truncates toward zero, so a difference under one metre counts as equal accuracy.
  int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

  boolean isLessAccurate = accuracyDelta > 0;
  boolean isMoreAccurate = accuracyDelta < 0;
  boolean isSignificantlyLessAccurate = accuracyDelta > 200;

  boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

  if (isMoreAccurate) return true;
  else if (isNewer && !isLessAccurate) return true;
  else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;

 }

  /**
  * Checks whether two providers are the same
  */
 private boolean isSameProvider(String provider1, String provider2) {
  // Two null providers count as the same provider.
  if (provider1 == null) {
   return provider2 == null;
  }
  return provider1.equals(provider2);
 }

 @Override
 public void onDestroy() {
  super.onDestroy();
  Log.v("STOP_SERVICE", "DONE");
  // Same permission guard as onStart, applied before touching the location manager.
  if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
   return;
  }
  locationManager.removeUpdates(listener);

 }

 /**
  * The thread is already started when it is returned, so the caller can only join or inspect it.
  */
 public static Thread performOnBackgroundThread(final Runnable runnable) {
  final Thread t = new Thread() {
   @Override
   public void run() {
    runnable.run();
   }
  };
  t.start();
  return t;
 }

 @Override
 public IBinder onBind(Intent intent) {
  return null;
 }

 public class MyLocationListener implements LocationListener {

  /**
   * Read once, when the listener is built in onStart. busId is 0 if nothing is stored, and later
   * changes to the preference are not seen.
   */
  SharedPreferences userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
  int busId = userPreferences.getInt("busId", 0);

  @Override
  public void onLocationChanged(final Location loc) {

   // Only fixes judged better than previousBestLocation are posted, and such a fix becomes the best.
   if (isBetterLocation(loc, previousBestLocation)) {
    previousBestLocation = loc;
    loc.getLatitude();
    loc.getLongitude();

    ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
     @Override
     public void onResponse(String response) {
      Log.i("LOCATION_SERVICE", response);
     }

     @Override
     public void onErrorResponse(VolleyError error) {
      new CommonService().isNetworkAvailable(getApplicationContext());
     }
    };
    // Values are sent as strings under bracketed form keys.
    Map<String, String> courseMap = new HashMap<>();
    courseMap.put("LocationInfo[busInfId]", busId + "");
    courseMap.put("LocationInfo[latitude]", loc.getLatitude() + "");
    courseMap.put("LocationInfo[longitude]", loc.getLongitude() + "");
    courseMap.put("LocationInfo[accuracy]", loc.getAccuracy() + "");

    new ParentEyeDataProvider(parentEyeDataInterface).doPostRequest(getApplicationContext(), "https://app.tracker.example/index.php/api/locationFromMobile", courseMap);

   }
  }

  @Override
  public void onProviderDisabled(String provider) {
   Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
/*
   Notification Implementation
    ******************************************************************** */

   PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
     new Intent(android.provider.Settings.ACTION_SETTINGS), PendingIntent.FLAG_UPDATE_CURRENT);
   notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
   notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
   notificationBuilder.setContentTitle(getApplicationContext().getString(getApplicationContext().getApplicationInfo().labelRes) + " stopped tracking ")
     .setContentText("Please turn on GPS")
     .setSmallIcon(R.drawable.ic_stop_tracking)
     .setAutoCancel(false)
     .setContentIntent(contentIntent).setOngoing(true);
   // The fixed id 1 means repeated disables replace a single notification. It is ongoing and not
   // auto-cancelled, so it stays until cancelled by that id.
   notificationManager.notify(1, notificationBuilder.build());

  }

  @Override
  public void onProviderEnabled(String provider) {
   Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }
 }
}
