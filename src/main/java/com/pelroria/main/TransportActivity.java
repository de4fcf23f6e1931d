/*
 * Shows where a student's transport is on a map and which bus serves them, refreshing every five
 * seconds while the screen is in front. onCreate reads the Student and an optional delay report
 * from the launching intent. It then decides from shared preferences whether boarding and dropping
 * buses get separate panels, and starts getLatestLocation, whose Timer posts each poll onto the
 * main thread. Each location response fills the entry-bus and exit-bus panels and hands a Location
 * to markLatLong, which places the bus marker on the first fix and afterwards slides it with
 * animateMarker and recentres the camera. A GPS listener adds the device's own marker, the map
 * arrives through onMapReady into the static googleMap field, and onPause and onBackPressed cancel
 * the timer while onResume starts it again.
 */
package com.pelroria.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.Location;
import com.pelroria.entity.Student;
import com.pelroria.entity.TransportDelay;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnMapReadyCallback to receive the map and LocationListener to receive GPS fixes for
 * the user's own marker. Views without a suffix belong to the entry (boarding) bus panel; views
 * ending in 2 are filled from the exit fields of the bus details (getExitBusName, getExitRegNO,
 * getExitContactNo) and belong to the dropping panel.
 */
public class TransportActivity extends ParentEyeMainActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Shared by all five bottom-menu listeners; each click overwrites it before starting the
     * activity, so no state carries over between clicks.
     */
    Intent myIntent;
    FrameLayout diaryMenu,homeMenu,refreshLayout,refreshLayout2,notificationMenu,homeWorkMenu,messageMenu;
    public TextView unreadDiary, unreadNotice, unreadMessage, unreadDailyCare;
    /**
     * Filled by setupSpinner from the stored login response; spinner positions index straight into
     * this list.
     */
    ArrayList<Student> studentList;
    SupportMapFragment supportMapFragment; // for map
    /**
     * Static, so it is shared by every instance of this screen. It stays null until onMapReady
     * runs, and markLatLong and currentLatLong draw on it.
     */
    public static GoogleMap googleMap; // for google map
    TextView busName,busRegNo,busName2,busRegNo2,contactNo,contactNo2,delayReport,delayReport2,delayOrNot,delayOrNot2;
    ImageView callButton,callButton2,onTimeBtn,onTimeBtn2;

    /**
     * Static like googleMap; markLatLong writes the last update time from the server into both.
     */
    static TextView lastUpdatedTime,lastUpdatedTime2;
    /**
     * Replaced on every getLatestLocation call, because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    Timer timer;
    /**
     * The five-second polling task of the current timer; onPause and onBackPressed cancel it
     * together with the timer.
     */
    TimerTask doAsynchronousTask;
    TransportActivity transportActivity;
    /**
     * Starts as the "busDelay" intent extra and is overwritten when getDelayforBus gets a
     * response; every poll reads it again, so a later delay report shows up on the next tick.
     */
    private TransportDelay transportDelay;

    boolean isMultiple; // this is for employee for multiple bus
    int selectedStudentId;
    /**
     * False until the spinner delivers its first selection callback, which is then ignored so
     * opening the menu does not count as a student switch.
     */
    boolean spinnerIntilized;
    Student studentFromSpinner;

    LinearLayout locationDetails,locationDetails2,notTrackingLayout,notTrackingLayout2,delayReportLayout,contactLayout,contactLayout2;
    LinearLayout onTimeLayout,onTimeLayout2,delayReportLayout2;
    Button dropping, boarding;
    LinearLayout boardingLayout, droppingLayout;
    ScrollView  bscroll, dscroll;

    MarkerOptions marker; // bus location marker
    MarkerOptions currLocMarker; // marker for user icon
    /**
     * studentDetails comes from the intent and is fixed for the life of the screen;
     * studentBusDetails is replaced by every location response and stays null until the first one.
     */
    private Student studentDetails,studentBusDetails;
    TextView locationStatus, transportType,locationStatus2,transportType2;
    Button refreshLocation,refreshLocation2;
    LocationManager locationManager;
    /**
     * Degrees from north, as computed by getBearingBetweenTwoPoints, applied as the bus marker's
     * rotation.
     */
    double bearing;

    /**
     * Set to null in onCreate when only one bus is shown; with null, neither the entry nor the
     * exit branch in the poll response runs.
     */
    private String boardingDroppingState = "Boarding";  // "Boarding" or "Dropping"
    /**
     * Null means the next markLatLong call takes the first-mark path: it clears the map, zooms to
     * level 16 and adds a fresh bus marker. The boarding and dropping buttons reset it so the
     * other bus gets its own first mark.
     */
    Marker activeMarker;
    /**
     * Set to null whenever markLatLong clears the map, since googleMap.clear() removes this marker
     * as well.
     */
    Marker activeCurrLocMarker;  // for current location marker
    /**
     * The last Location drawn; markLatLong compares the new longitude against it to decide whether
     * to animate.
     */
    Location oldLoc;  // keep tracking of the latest state location
    float cameraZoom;
    Button myLocation,myLocation2;
    /**
     * Request code handed to requestPermissions by both my-location buttons.
     */
    final int MY_PERMISSIONS_REQUEST_LOCATION=1; // to get user current location permission value
    boolean myLoc = true; //to keep the state of mylocation button click
    /**
     * Set by a my-location click; markLatLong clears it again when it takes the first-mark path.
     */
    boolean myLocClicked = false;   //  to show both marker and go to bound of the camera
    /**
     * Set by both refresh buttons and by the second my-location button; only a failed poll sets it
     * back to false, so until then every successful poll re-shows the location layouts.
     */
    boolean refreshClicked = false;   //  to restore the location layouts after a refresh

    /**
     * Both are 0.0 until the first GPS fix arrives in onLocationChanged.
     */
    double myLat, myLong; //To get current latitude and longitude of user

    /**
     * Finds the views, puts the screen in its first-load state, reads the intent and preferences,
     * picks single or multiple bus mode, wires the buttons and, unless the transport is self
     * conveyance, starts polling and fetches the delay report.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transportActivity=TransportActivity.this;
        setContentView(R.layout.transport_activity);
        // Must follow setContentView, because setClickListners looks up the bottom-menu views with
        // findViewById.
        setClickListners();
        boarding =findViewById(R.id.boarding);
        dropping =findViewById(R.id.dropping);
        boardingLayout = findViewById(R.id.boarding_layout);
        droppingLayout = findViewById(R.id.dropping_layout);
        bscroll = findViewById(R.id.boardingscroll);
        dscroll = findViewById(R.id.droppingscroll);
        unreadDiary = (TextView) findViewById(R.id.unread_diary_count_circle);
        unreadNotice = (TextView) findViewById(R.id.unread_notice_count_circle);
        unreadMessage = (TextView) findViewById(R.id.unread_message_count_circle);
        unreadDailyCare = (TextView) findViewById(R.id.unread_dailycare_count_circle);
        lastUpdatedTime = (TextView) findViewById(R.id.last_updated_time);
        lastUpdatedTime2 = (TextView) findViewById(R.id.last_updated_time2);
        locationDetails= (LinearLayout) findViewById(R.id.location_details);
        locationDetails2= (LinearLayout) findViewById(R.id.location_details2);
        notTrackingLayout= (LinearLayout) findViewById(R.id.no_location);
        notTrackingLayout2= (LinearLayout) findViewById(R.id.no_location2);
        refreshLayout= (FrameLayout) findViewById(R.id.refresh_location_frame_layout);
        refreshLayout2= (FrameLayout) findViewById(R.id.refresh_location_frame_layout2);
        busName = (TextView) findViewById(R.id.bus_name);
        busName2 = (TextView) findViewById(R.id.bus_name2);
        busRegNo = (TextView) findViewById(R.id.reg_no);
        busRegNo2 = (TextView) findViewById(R.id.reg_no2);
        transportType = (TextView) findViewById(R.id.transport_type);
        transportType2 = (TextView) findViewById(R.id.transport_type2);
        contactLayout= (LinearLayout) findViewById(R.id.bus_assitance_layout);
        contactLayout2= (LinearLayout) findViewById(R.id.bus_assitance_layout2);
        onTimeLayout = findViewById(R.id.bus_on_time);
        onTimeLayout2 = findViewById(R.id.bus_on_time2);
        contactNo = (TextView) findViewById(R.id.contact_no);
        contactNo2 = (TextView) findViewById(R.id.contact_no2);
        callButton = (ImageView) findViewById(R.id.assistance_call_bt);
        callButton2 = (ImageView) findViewById(R.id.assistance_call_bt2);
        onTimeBtn = (ImageView) findViewById(R.id.time_button);
        onTimeBtn2 = (ImageView) findViewById(R.id.time_button2);
        delayReportLayout = (LinearLayout) findViewById(R.id.delay_report_layout);
        delayReportLayout2 = (LinearLayout) findViewById(R.id.delay_report_layout2);
        delayReport = (TextView) findViewById(R.id.delay_report);
        delayReport2 = (TextView) findViewById(R.id.delay_report2);
        delayOrNot = (TextView) findViewById(R.id.delay_ornot);
        delayOrNot2 = (TextView) findViewById(R.id.delay_ornot2);
        // The delay text stays hidden until a report other than "onTime" arrives.
        delayReportLayout.setVisibility(View.GONE);
        delayReportLayout2.setVisibility(View.GONE);

        refreshLocation=(Button) findViewById(R.id.refresh_location_button);
        refreshLocation2=(Button) findViewById(R.id.refresh_location_button2);
        myLocation=(Button) findViewById(R.id.my_location_button);
        myLocation2=(Button) findViewById(R.id.my_location_button2);
        locationStatus=(TextView) findViewById(R.id.location_status);
        locationStatus2=(TextView) findViewById(R.id.location_status2);

        //// this is for the first time load
        // some state initialization

        dropping.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // Together with the white dropping background above, this makes the boarding button look
        // selected on first load, matching the default "Boarding" state.
        boarding.setTextColor(getResources().getColor(R.color.colorWhite));
        onTimeLayout.setVisibility(View.GONE);
        busName.setVisibility(View.GONE);
        busRegNo.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
        onTimeBtn.setVisibility(View.VISIBLE);
        delayOrNot.setVisibility(View.VISIBLE);

        //map function
        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(TransportActivity.this);

        Intent intent=getIntent();
        // The "studentObject" extra has to be present: the lines below call methods on it right
        // away.
        studentDetails=(Student)intent.getSerializableExtra("studentObject");
        transportType.setText(studentDetails.getTransportType());
        transportType2.setText(studentDetails.getTransportType());
        // "busDelay" may be absent; every use of transportDelay checks for null first.
        this.transportDelay = (TransportDelay) intent.getSerializableExtra("busDelay");
        transportType.setText(studentDetails.getTransportType());

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("user_preference_1", MODE_PRIVATE);
        String currentUserType = preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");

        // Employees take the multiple-bus setting straight from a stored flag, which defaults to
        // false.
        if(currentUserType.equals("Employee")){
            isMultiple = preferences.getBoolean("showMultipleBus", false);
        }

        // Guardians find the student in the stored login response by id. If several entries match,
        // the last one decides; if none does, isMultiple keeps its default of false.
        if(currentUserType.equals("Guardian")){
            int studentId = studentDetails.getId();
            Student student = new Student();
            String loginResponse = preferences.getString("loginResponse","");
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<Student> students = jsonUtil.getStudentListFromLoginResponse(loginResponse);
            for(int i = 0; i<students.size();i++){
                if(students.get(i).getId() == studentId){
                    isMultiple = students.get(i).isShowMultipleBus();
                }
            }
        }

        // Single-bus mode: no boarding/dropping toggle, and a null state so that only the plain
        // markLatLong call in the poll response draws the marker.
        if(isMultiple==false){
            boardingDroppingState = null;
            boarding.setVisibility(View.GONE);
            dropping.setVisibility(View.GONE);
        }

        // Shows the boarding panel, styles the buttons, switches the state to "Boarding" and
        // restarts polling. Clearing activeMarker makes the next response redraw the marker from
        // scratch for the entry bus.
        boarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dscroll.setVisibility(View.GONE);
                bscroll.setVisibility(View.VISIBLE);
                boarding.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                dropping.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                dropping.setTextColor(getResources().getColor(R.color.black_semi_transparent));
                boarding.setTextColor(getResources().getColor(R.color.colorWhite));
                boardingDroppingState = "Boarding";
                activeMarker = null;
                getLatestLocation(studentDetails);
            }
        });
        // Mirror of the boarding listener: it shows the dropping panel and selects the exit bus's
        // coordinates on the next response.
        dropping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dscroll.setVisibility(View.VISIBLE);
                bscroll.setVisibility(View.GONE);
                dropping.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                boarding.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                boarding.setTextColor(getResources().getColor(R.color.black_semi_transparent));
                dropping.setTextColor(getResources().getColor(R.color.colorWhite));
                boardingDroppingState = "Dropping";

                activeMarker = null;
                getLatestLocation(studentDetails);
            }
        });

        // Self conveyance has no bus, so no polling timer and no delay request are started and the
        // bus-related views are hidden.
        if(studentDetails.getTransportType().equalsIgnoreCase(ParentEyeConstant.SELF_CONVEYANCE)){
            busName.setVisibility(View.GONE);
            busRegNo.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            onTimeLayout.setVisibility(View.GONE);
            dropping.setVisibility(View.GONE);
            boarding.setVisibility(View.GONE);
            myLocation.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            locationDetails.setVisibility(View.GONE);
        }

        else {
            // Starts polling at once; onResume runs right after onCreate and calls
            // getLatestLocation again, which cancels this timer and replaces it.
            getLatestLocation(studentDetails);
            getDelayforBus(studentDetails.getBusId());
            // In single-bus mode the bus name, registration and contact come from the intent's
            // student; in multiple-bus mode each poll response fills them from studentBusDetails
            // instead.
            if (isMultiple == false) {
                busName.setText(" - " + studentDetails.getBusName());
                busRegNo.setText(studentDetails.getBusRegNo());
                contactNo.setText(studentDetails.getContactNo());
                if (transportDelay != null && transportDelay.getDelayReport() != null) {
                    // Only the exact text "onTime" counts as on time; any other non-null report is
                    // treated as a delay and shown word for word.
                    if (transportDelay.getDelayReport().equals("onTime")) {
                        onTimeBtn.setImageResource(R.drawable.tontime_icon);
                        onTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        onTimeBtn.setImageResource(R.drawable.tdelay_icon);
                        onTimeLayout.setVisibility(View.VISIBLE);
                        delayOrNot.setText("Delay");
                        delayReportLayout.setVisibility(View.VISIBLE);
                        delayReport.setText(transportDelay.getDelayReport());
                    }
                }
            }

        }

        // Without fine-location permission a toast appears, and the permission dialog is requested
        // only when shouldShowRequestPermissionRationale returns false. With permission it starts
        // GPS updates and restarts polling so the camera fits both markers on the next response.
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the device's location here
                if (ContextCompat.checkSelfPermission(TransportActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(TransportActivity.this, "Location Permission Not Granted", Toast.LENGTH_SHORT).show();
                    // Permission is not granted

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TransportActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    } else {
                        ActivityCompat.requestPermissions(TransportActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                    }

                } else {
                    // Permission has already been granted
                    getLocation();
                    // Must be set before getLatestLocation, whose first tick runs immediately and
                    // reads this flag in markLatLong.
                    myLocClicked = true;
                    getLatestLocation(studentDetails);
                }
            }
        });

        myLocation2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the device's location here
                if (ContextCompat.checkSelfPermission(TransportActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(TransportActivity.this, "Location Permission Not Granted", Toast.LENGTH_SHORT).show();
                    // Permission is not granted

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TransportActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    } else {
                        ActivityCompat.requestPermissions(TransportActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                    }

                } else {
                    // Permission has already been granted
                    getLocation();
                    myLocClicked = true;
                    // Unlike the first my-location button, this one also sets refreshClicked, so
                    // the next successful poll restores the location layouts of both panels.
                    refreshClicked=true;
                    getLatestLocation(studentDetails);
                }
            }
        });

        // Shows the "Refreshing..." placeholder in place of the location details, then restarts
        // polling; the new timer's first run happens at once and the success path hides the
        // placeholder again because refreshClicked is set.
        refreshLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                notTrackingLayout.setVisibility(View.VISIBLE);
                locationDetails.setVisibility(View.GONE);
                locationStatus.setText("Refreshing...");
                refreshClicked = true;
                getLatestLocation(studentDetails);
            }
        });

        // Same as the first refresh button, but it swaps the placeholder and details of the
        // dropping panel.
        refreshLocation2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notTrackingLayout2.setVisibility(View.VISIBLE);
                locationDetails2.setVisibility(View.GONE);
                locationStatus2.setText("Refreshing...");
                refreshClicked = true;
                getLatestLocation(studentDetails);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+studentDetails.getContactNo()));
                startActivity(intent);
            }
        });

        callButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // studentBusDetails is set only by a location response, so this number comes from
                // the latest poll rather than from the intent; before the first one there is none.
                if (studentBusDetails == null) {
                    return;
                }
                intent.setData(Uri.parse("tel:"+studentBusDetails.getExitContactNo()));
                startActivity(intent);
            }
        });

    }

    /**
     * Registers this activity for GPS fixes. The SecurityException branch covers the case where
     * location permission is missing when the request is made, and reports it by log and toast.
     */
    void getLocation() {
        try {
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            // At most one fix per 5000 ms and only after a move of at least 5 metres; fixes arrive
            // in onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
        }
        catch(SecurityException e) {
            Log.e("TransportActivity","getMyLocation: ",e);
            Toast.makeText(this, "Error retrieving current location.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Called when the GPS provider is switched off while this listener is registered.
        Toast.makeText(this, "Location service not enabled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Stores the fix and redraws the user's marker; markLatLong later reads currLocMarker to fit
     * the camera around both positions.
     */
    @Override
    public void onLocationChanged(android.location.Location location) {
        myLat = location.getLatitude();
        myLong = location.getLongitude();
        currentLatLong();
    }


    /**
     * Rebuilds currLocMarker at the latest fix each time it runs. A map marker is added only when
     * none is active, for example after markLatLong has cleared the map; otherwise only the
     * options object gets the new position, and markLatLong's bounds read it.
     */
    public void currentLatLong() {
        currLocMarker = new MarkerOptions().position(new LatLng(myLat, myLong));
        // A 25 dp square, for example 50 x 50 px on a screen with density 2.0.
        int height = (int) TransportActivity.dipToPixels(getApplicationContext(), 25);
        int width = (int) TransportActivity.dipToPixels(getApplicationContext(), 25);
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.mylocation_transport_marker);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        currLocMarker.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
        if(activeCurrLocMarker == null) {
            activeCurrLocMarker = googleMap.addMarker(currLocMarker);
        }
        else {
            currLocMarker.position(new LatLng(myLat, myLong));
        }
    }

    /**
     * Converts density-independent pixels to pixels as dp times display density; at density 1.5,
     * 30 dp becomes 45.0f, which callers cast to int, dropping any fraction.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Draws the bus at the given Location and updates the last-updated texts. With no active
     * marker it resets the map and places a new marker; otherwise it animates the existing marker
     * if the position moved and moves the camera. It needs googleMap to be set by onMapReady.
     */
    public void markLatLong(Location oldLoc){
        LatLng latLng = new LatLng(  oldLoc.getLatitude(),   oldLoc.getLongitude()  );
        marker = new MarkerOptions().position(latLng);
        lastUpdatedTime.setText(oldLoc.getLastUpdatedTime());
        lastUpdatedTime2.setText(oldLoc.getLastUpdatedTime());

        // First mark since the screen opened or since a boarding/dropping switch.
        if(activeMarker == null) { // this is first time to mark
            // Clearing removes the user's marker too, which is why activeCurrLocMarker is reset
            // below and myLocClicked is dropped: the next fit-both view needs a fresh my-location
            // click.
            googleMap.clear(); //Clears current markers
            myLocClicked = false;
            activeCurrLocMarker = null;  // for current location marker
            /// Animating to the touched position
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 16);  /// pass latlong value
            // Zoom level 16 is used both here and in the plain recentre branch below, so the view
            // keeps the same scale between polls.
            googleMap.animateCamera(center);
            // The bus icon is scaled to 15 dp wide by 30 dp tall; the false flag skips bitmap
            // filtering when scaling.
            int height = (int) TransportActivity.dipToPixels(getApplicationContext(), 30);
            int width = (int) TransportActivity.dipToPixels(getApplicationContext(), 15);
            BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.transport_marker);
            Bitmap b = bitmapdraw.getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
            marker.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            activeMarker =  googleMap.addMarker(marker);
            this.oldLoc = oldLoc;
            notTrackingLayout.setVisibility(View.GONE);
            notTrackingLayout2.setVisibility(View.GONE);
            locationDetails.setVisibility(View.VISIBLE);
            locationDetails2.setVisibility(View.VISIBLE);
            // The screen stays awake from the first fix on so the moving bus stays in view; the
            // flag is never cleared in this class.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // to not let the screen sleep.
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout2.setVisibility(View.VISIBLE);
        }
        else {  // when last marker found
            // Only the longitude is compared, so a move that changes just the latitude does not
            // animate the marker.
            if(oldLoc.getLongitude() != this.oldLoc.getLongitude()) {
                animateMarker(activeMarker, activeMarker.getPosition(), latLng, false);
            }
            if(myLocClicked && currLocMarker != null){  // show both markers if previous click is mylocation and the device has a fix
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Re-registers GPS updates; the bounds below use the fix already held in
                // currLocMarker, not one requested here.
                getLocation(); /// latest location of the device
                builder.include(marker.getPosition());
                builder.include(currLocMarker.getPosition());
                // 150 px of padding keeps both markers inside the edges of the map view.
                CameraUpdate myLocationsCenter = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
                this.oldLoc = oldLoc;
                googleMap.animateCamera(myLocationsCenter); //myLocationsCenter because we want to move the camera of these center

            }
            else{
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 16);  /// pass latlong value
                this.oldLoc = oldLoc;
                googleMap.animateCamera(center);
            }
        }
    }

    /**
     * Slides mMarker from startPosition to toPosition over one second by interpolating latitude
     * and longitude separately, posting a frame every 16 ms on the handler's thread. The marker is
     * rotated once, before the slide, to face the direction of travel.
     */
    public void animateMarker(Marker mMarker, final LatLng startPosition, final LatLng toPosition , final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        // The bearing is taken from the marker's current position to the new one, so each poll
        // turns the marker toward its latest heading.
        bearing = getBearingBetweenTwoPoints(startPosition, toPosition);   ///here bearing equals to the bearing of the two points
        mMarker.setRotation((float) bearing);  //  rotating the marker

        handler.post(new Runnable() { /// repeats until the interpolation ratio reaches 1
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // LinearInterpolator returns its input unchanged, so t is simply elapsed
                // milliseconds over 1000; at 500 ms t is 0.5 and the marker sits halfway between
                // the two points.
                float t = interpolator.getInterpolation((float) elapsed / 1000);
                double lng = t * toPosition.longitude + (1 -t)* startPosition.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startPosition.latitude;
                mMarker.setPosition(new LatLng(lat, lng));

                // Frames continue while t is below 1; the first frame at or beyond one second ends
                // the loop.
                if(t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
                else {
                    // The only caller passes false, so the marker ends up visible.
                    if (hideMarker) {
                        mMarker.setVisible(false);
                    }
                    else {
                        mMarker.setVisible(true);
                    }
                }
            }
        });
    }

    // calculate bearing angle between two latLng
    public double getBearingBetweenTwoPoints(LatLng latLng1, LatLng latLng2) {
        // Initial great-circle bearing: y and x are the east and north components of the direction
        // from point 1 to point 2. From (0, 0) to (0, 1), x is 0 and y is positive, so atan2 gives
        // pi/2 and the result is 90 degrees, due east.
        double Lat1 = degreesToRadians(latLng1.latitude); //convert the degrees to radians
        double Long1 = degreesToRadians(latLng1.longitude);
        double Lat2 = degreesToRadians(latLng2.latitude);
        double Long2 = degreesToRadians(latLng2.longitude);
        double dLon = Long2 - Long1;
        double y = Math.sin(dLon) * Math.cos(Lat2);
        double x = Math.cos(Lat1) * Math.sin(Lat2) - Math.sin(Lat1) * Math.cos(Lat2)
                * Math.cos(dLon);

        // atan2 returns a value in -pi to pi, so the bearing ranges from -180 to 180 degrees;
        // westward headings come out negative, for example -90 for due west.
        double radiansBearing = Math.atan2(y, x);
        return  radiansToDegrees(radiansBearing);
    }

    /**
     * Starts polling the latest location for studentObj: any earlier timer is cancelled and a new
     * one runs the request at once and then every 5000 ms. The response chooses the entry or exit
     * coordinates by boardingDroppingState, draws them with markLatLong and fills both bus panels.
     */
    public void getLatestLocation(final Student studentObj) {
        // Bound to the calling thread; every caller in this class is a UI callback, so each poll's
        // work runs on the main thread where views may be touched.
        final Handler handler = new Handler(); //to post the request on the main thread
        // Cancelling first keeps only one polling timer alive, and a cancelled Timer cannot take
        // new tasks, hence the fresh instance.
        if(timer == null) {
            timer = new Timer();
        }
        else {
            timer.cancel();
            timer = new Timer();
        }

        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own background thread, so the request and all
                // view updates are handed to the handler.
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                                @Override
                                public void onResponse(String response) {
                                    // Both the location and the bus details are parsed from the
                                    // same response body.
                                    JSONUtil jSONUtil = new JSONUtil();
                                    Location tempLoc = new Location();
                                    tempLoc = jSONUtil.getLatestLocationFromJson(response);
                                    studentBusDetails = jSONUtil.getBusDetailsFromJson(response);

                                    // A null error message means a usable position came back; any
                                    // message switches both panels to the not-tracking state
                                    // below.
                                    if(tempLoc.getErrorMessage() == null){
                                        if(isMultiple==true){
                                            boarding.setVisibility(View.VISIBLE);
                                            dropping.setVisibility(View.VISIBLE);
                                        }
                                        onTimeLayout.setVisibility(View.VISIBLE);
                                        busName.setVisibility(View.VISIBLE);
                                        busRegNo.setVisibility(View.VISIBLE);
                                        contactLayout.setVisibility(View.VISIBLE);
                                        onTimeBtn.setVisibility(View.VISIBLE);
                                        delayOrNot.setVisibility(View.VISIBLE);
                                        // Single-bus mode draws the plain coordinates here; the
                                        // entry/exit branches further down only run when
                                        // boardingDroppingState is not null.
                                        if(isMultiple==false) {
                                            markLatLong(tempLoc);
                                        }
                                        // With a single bus the toggle is hidden; in multiple-bus
                                        // mode the bus's own state ("Dropping" or otherwise) picks
                                        // the panel and the coordinates to draw.
                                        if(!studentBusDetails.isHasTwoBus()){
                                            boarding.setVisibility(View.GONE);
                                            dropping.setVisibility(View.GONE);
                                            if(studentBusDetails.getBusState().equalsIgnoreCase("Dropping") && isMultiple==true){
                                                boardingDroppingState = "Dropping";
                                                bscroll.setVisibility(View.GONE);
                                                dscroll.setVisibility(View.VISIBLE);
                                            }
                                            else if(isMultiple==true){
                                                boardingDroppingState = "Boarding";
                                            }
                                        }
                                        // Undoes the placeholder shown by a refresh click now that
                                        // a position has arrived.
                                        if(refreshClicked) {
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            notTrackingLayout.setVisibility(View.GONE);
                                            refreshLayout2.setVisibility(View.VISIBLE);
                                            notTrackingLayout2.setVisibility(View.GONE);
                                            locationDetails.setVisibility(View.VISIBLE);
                                            locationDetails2.setVisibility(View.VISIBLE);
                                        }
                                        // The entry coordinates and time overwrite the plain ones
                                        // so that markLatLong, which reads only latitude,
                                        // longitude and last-updated time, draws the boarding bus.
                                        if("Boarding".equalsIgnoreCase(boardingDroppingState)){
                                            tempLoc.setLatitude(tempLoc.getEntryLatitude());
                                            tempLoc.setLongitude(tempLoc.getEntryLongitude());
                                            tempLoc.setLastUpdatedTime(tempLoc.getEntryLastUpdatedTime());
                                            markLatLong(tempLoc);
                                        }
                                        else if("Dropping".equalsIgnoreCase(boardingDroppingState)){
                                            // Same swap with the exit coordinates for the dropping
                                            // bus.
                                            tempLoc.setLatitude(tempLoc.getExitLatitude());
                                            tempLoc.setLongitude(tempLoc.getExitLongitude());
                                            tempLoc.setLastUpdatedTime(tempLoc.getExitLastUpdatedTime());
                                            markLatLong(tempLoc);
                                        }
                                    }
                                    else {
                                        // No position: show the not-tracking layouts with their
                                        // refresh buttons and hide the bus details, so the user
                                        // can retry by hand.
                                        locationDetails.setVisibility(View.GONE);
                                        notTrackingLayout.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        boarding.setVisibility(View.GONE);
                                        dropping.setVisibility(View.GONE);
                                        busName.setVisibility(View.GONE);
                                        onTimeLayout.setVisibility(View.GONE);
                                        onTimeBtn.setVisibility(View.GONE);
                                        contactLayout.setVisibility(View.GONE);
                                        delayOrNot.setVisibility(View.GONE);

                                        locationDetails2.setVisibility(View.GONE);
                                        notTrackingLayout2.setVisibility(View.VISIBLE);
                                        refreshLayout2.setVisibility(View.VISIBLE);
                                    }

                                    // Self conveyance hides the entry-bus views on every poll;
                                    // otherwise the delay state is shown again from whatever
                                    // transportDelay currently holds.
                                    if(studentObj.getTransportType().equals(ParentEyeConstant.SELF_CONVEYANCE)){
                                        busName.setVisibility(View.GONE);
                                        busRegNo.setVisibility(View.GONE);
                                        contactLayout.setVisibility(View.GONE);
                                        onTimeLayout.setVisibility(View.GONE);
                                        boarding.setVisibility(View.GONE);
                                    } else{
                                        // Only multiple-bus mode takes bus name, registration and
                                        // contact from the response; single-bus mode keeps the
                                        // values set from the intent.
                                        if(isMultiple == true) {
                                            busName.setText(" - " + studentBusDetails.getBusName());
                                            busRegNo.setText(studentBusDetails.getBusRegNo());
                                            contactNo.setText(studentBusDetails.getContactNo());
                                        }
                                            if (transportDelay != null && transportDelay.getDelayReport() != null) {
                                                if (transportDelay.getDelayReport().equals("onTime")) {
                                                    onTimeBtn.setImageResource(R.drawable.tontime_icon);
                                                    onTimeLayout.setVisibility(View.VISIBLE);
                                                } else {
                                                    onTimeBtn.setImageResource(R.drawable.tdelay_icon);
                                                    onTimeLayout.setVisibility(View.VISIBLE);
                                                    delayOrNot.setText("Delay");
                                                    delayReportLayout.setVisibility(View.VISIBLE);
                                                    delayReport.setText(transportDelay.getDelayReport());
                                                }
                                            }
                                    }

                                    // The exit-bus panel is always filled from the response's exit
                                    // fields, in both single and multiple bus modes.
                                    if(studentObj.getTransportType().equals(ParentEyeConstant.SELF_CONVEYANCE)){
                                        busName2.setVisibility(View.GONE);
                                        busRegNo2.setVisibility(View.GONE);
                                        contactLayout2.setVisibility(View.GONE);
                                        onTimeLayout2.setVisibility(View.GONE);
                                        dropping.setVisibility(View.GONE);
                                    } else {
                                        // Reads studentBusDetails, which was assigned from this
                                        // same response above.
                                        busName2.setText(" - " + studentBusDetails.getExitBusName());
                                        busRegNo2.setText(studentBusDetails.getExitRegNO());
                                        contactNo2.setText(studentBusDetails.getExitContactNo());
                                        if (transportDelay != null && transportDelay.getDelayReport() != null) {
                                            if (transportDelay.getDelayReport().equals("onTime")) {
                                                onTimeBtn2.setImageResource(R.drawable.tontime_icon);
                                                onTimeLayout2.setVisibility(View.VISIBLE);
                                            } else {
                                                onTimeBtn2.setImageResource(R.drawable.tdelay_icon);
                                                onTimeLayout2.setVisibility(View.VISIBLE);
                                                delayOrNot2.setText("Delay");
                                                delayReportLayout2.setVisibility(View.VISIBLE);
                                                delayReport2.setText(transportDelay.getDelayReport());
                                            }
                                        }
                                    }

                                }
                                // A failed request leaves the marker and layouts as they were; it
                                // logs the error, runs the network check and clears refreshClicked
                                // so the next success does not restore the layouts.
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    volleyError.printStackTrace();
                                    CommonService commonService = new CommonService();
                                    commonService.isNetworkAvailable(getApplicationContext());
                                    refreshClicked = false;
                                }
                            };
                            // The request path ends with the student's id; the result comes back
                            // through the two callbacks above.
                            String getLocationUrl = "https://app.tracker.example/index.php/trackerApi/latestLocation/studentId/"+studentObj.getId();
                            ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
                            parentEyeDataProvider.doGetRequest(getApplicationContext(), getLocationUrl);
                        }
                        catch (Exception e) {
                            // Any exception while building or sending the request is logged and
                            // the refresh buttons are shown so the user can trigger another
                            // attempt.
                            e.printStackTrace();
                            refreshLayout.setVisibility(View.VISIBLE);
                            refreshLayout2.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
            // A delay of 0 runs the first poll immediately, then every 5000 ms until the timer is
            // cancelled.
            timer.schedule(doAsynchronousTask, 0, 5000); //execute in every 5 second
    }

    /**
     * Asks once for the bus's delay report and stores it in transportDelay; it does not update the
     * views itself, the next poll shows it. A parse exception is logged and leaves the previous
     * value.
     */
    public void getDelayforBus(String busId) {
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONUtil jSONUtil = new JSONUtil();
                    transportDelay = jSONUtil.getDelayFromJSON(response);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
            }
        };
        String urlString = "https://app.tracker.example/index.php/trackerApi/busDelay/busId/"+busId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getApplicationContext(), urlString);
    }


    /**
     * The action bar's home arrow behaves like the back key, so onBackPressed also stops the
     * polling timer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // actionBarMenu is kept so the spinner's listener can find the spinner view again later.
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, actionBarMenu);

        /// Now setting up spinner
        MenuItem switchMe = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
        Spinner switchStudentSpinner = (Spinner) MenuItemCompat.getActionView(switchMe);
        SharedPreferences preferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        String currentUserType = preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        // Corporate managers get their own spinner setup; every other user type gets the student
        // switcher.
        if(currentUserType.equals(ParentEyeConstant.CORPORATEMANAGER)){
            setupSpinnerForCorporateManager(switchStudentSpinner, this, false);
        }
        else {
            setupSpinner(switchStudentSpinner);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        getSupportActionBar().setTitle("Transport Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * Fills the action-bar spinner with the students from the stored login response and preselects
     * the stored student. Later selections save the chosen id and reopen GuardianMainActivity for
     * that student.
     */
    public void setupSpinner(Spinner switchStudentSpinner){
        SharedPreferences preferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        final SharedPreferences userPreferences = preferences;
        String loginResponse = preferences.getString("loginResponse","");
        // A missing id reads as 0; if no student has that id, the loop below leaves the selection
        // at index 0.
        int selectedStudentId = preferences.getInt("selected_student_id_1",0);
        JSONUtil jsonUtil = new JSONUtil();
        studentList = jsonUtil.getStudentListFromLoginResponse(loginResponse);
        // With one student there is nothing to switch to, so the spinner is made unclickable.
        if(studentList.size() == 1){
            switchStudentSpinner.setClickable(false);
        }

        // If several students share the stored id, the last match wins.
        int selectedStudentIndex = 0;
        for (int i=0; i<studentList.size(); i++){
            if(selectedStudentId == studentList.get(i).getId() ){
                selectedStudentIndex = i ;
            }
        }
        // The adapter's last argument is true when no fragment is found under the HOME_FRAGMENT
        // tag and false otherwise.
        if(getSupportFragmentManager().findFragmentByTag(ParentEyeConstant.HOME_FRAGMENT) == null){
            SwitchingSpinnerAdapter switchSpinnerAdapter = new SwitchingSpinnerAdapter(this,R.layout.switch_menu_spinner_item,studentList, true);
            switchStudentSpinner.setAdapter(switchSpinnerAdapter);
            switchStudentSpinner.setSelection(selectedStudentIndex);

        }
        else {
            SwitchingSpinnerAdapter switchSpinnerAdapter = new SwitchingSpinnerAdapter(this,R.layout.switch_menu_spinner_item,studentList, false);
            switchStudentSpinner.setAdapter(switchSpinnerAdapter);
            switchStudentSpinner.setSelection(selectedStudentIndex);

        }

        switchStudentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Looks up the spinner again from actionBarMenu to reach the drop-down icon and
                // switch label inside its view.
                studentFromSpinner=studentList.get(i);
                MenuItem switchMe = actionBarMenu.findItem(R.id.switch_student_spinner_menu);
                Spinner switchStudentSpinner = (Spinner) MenuItemCompat.getActionView(switchMe);
                ImageView dropDown = (ImageView) switchStudentSpinner.findViewById(R.id.drop_down);
                TextView SwitchToMeLabel = (TextView) switchStudentSpinner.findViewById(R.id.switch_to_me_label);
                View SwitchToMeDivider = switchStudentSpinner.findViewById(R.id.switch_to_me_divider);
                // The spinner delivers a callback for the initial selection set above; that first
                // call only sets the flag, and only later calls are treated as a real switch.
                if(spinnerIntilized){
                    studentFromSpinner = studentList.get(i);

                    // commit writes synchronously, so the new id is stored before
                    // GuardianMainActivity starts and reads it.
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putInt("selected_student_id_1",studentFromSpinner.getId());
                    editor.commit();
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing GuardianMainActivity in the task
                    // and removes the activities above it, this screen included.
                    Intent intent = new Intent(TransportActivity.this, GuardianMainActivity.class);
                    intent.putExtra("selectedStudentId", studentFromSpinner.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    if(studentList.size() != 1){
                        dropDown.setImageResource(R.drawable.white_dropdown_icon);
                        SwitchToMeLabel.setVisibility(View.VISIBLE);
                        SwitchToMeDivider.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    spinnerIntilized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Wires the five bottom-menu items. Each opens the main activity for the stored user type
     * ("Guardian", "CorporateManager", otherwise the employee activity) with a "fragmentName"
     * extra naming the section to show.
     */
    private void setClickListners(){


        SharedPreferences sharedPreferences=getSharedPreferences("user_preference_1",MODE_PRIVATE);
        // The user type is read once here and captured by every listener below, so a change in
        // preferences while this screen is open does not affect the menu.
        final String currentUserType=sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");

        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentUserType.equals("Guardian")){
                    myIntent = new Intent(TransportActivity.this, GuardianMainActivity.class);
                }
                else if(currentUserType.equals("CorporateManager")){
                    myIntent = new Intent(TransportActivity.this, CorporateManagerMainActivity.class);
                }
                else {
                    myIntent = new Intent(TransportActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName",ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                // NEW_TASK together with CLEAR_TASK empties the current task first, so the target
                // becomes its only activity and back does not return here.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                // Passing 0 for both animations makes the switch happen without a transition.
                overridePendingTransition(0, 0);
            }
        });

        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentUserType.equals("Guardian")){
                    myIntent = new Intent(TransportActivity.this, GuardianMainActivity.class);
                }
                else if(currentUserType.equals("CorporateManager")){
                    myIntent = new Intent(TransportActivity.this, CorporateManagerMainActivity.class);
                }
                else {
                    myIntent = new Intent(TransportActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName",ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });

        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentUserType.equals("Guardian")){
                    myIntent = new Intent(TransportActivity.this, GuardianMainActivity.class);
                }
                else if(currentUserType.equals("CorporateManager")){
                    myIntent = new Intent(TransportActivity.this, CorporateManagerMainActivity.class);
                }
                else {
                    myIntent = new Intent(TransportActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName",ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        homeWorkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeWorkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentUserType.equals("Guardian")){
                    myIntent = new Intent(TransportActivity.this, GuardianMainActivity.class);
                }
                else if(currentUserType.equals("CorporateManager")){
                    myIntent = new Intent(TransportActivity.this, CorporateManagerMainActivity.class);
                }
                else {
                    myIntent = new Intent(TransportActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName",ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentUserType.equals("Guardian")){
                    myIntent = new Intent(TransportActivity.this, GuardianMainActivity.class);
                }
                else if(currentUserType.equals("CorporateManager")){
                    myIntent = new Intent(TransportActivity.this, CorporateManagerMainActivity.class);
                }
                else {
                    myIntent = new Intent(TransportActivity.this, EmployeeMainActivity.class);
                }
                myIntent.putExtra("fragmentName",ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Stops the five-second polling while the screen is not in front; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // GPS updates, once asked for, stop with the screen and onResume asks for them again.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // Only non-self-conveyance screens start a timer, so only they cancel one here; for them
        // onCreate has already set both timer and task.
        if(!studentDetails.getTransportType().equals(ParentEyeConstant.SELF_CONVEYANCE)){
            doAsynchronousTask.cancel(); // stopping location
            timer.cancel(); /// stopping getLatestLocation
            timer.purge(); // removing getLatestLocation from memory
        }
    }

    /**
     * Stops polling before leaving, then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(!studentDetails.getTransportType().equals(ParentEyeConstant.SELF_CONVEYANCE)){
            doAsynchronousTask.cancel(); // stopping location
            timer.cancel(); /// stopping getLatestLocation
            timer.purge(); // removing getLatestLocation from memory
        }
        super.onBackPressed();
        // transportActivity always refers to this same instance, assigned in onCreate.
        transportActivity.finish();
    }

    /**
     * Receives the map once it is ready, applies the raw-resource style and the UI settings, and
     * stores it in the static googleMap used by markLatLong and currentLatLong.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);

        // setMapStyle returns false when the style cannot be parsed; the map then keeps its
        // default look and the failure is only logged.
        boolean success = googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        this, R.raw.tracker_map_style_json));

        if (!success) {
            Log.e("MapsActivityRaw", "Style parsing failed.");
        }

        // Assigning through transportActivity and through this targets the same static field.
        transportActivity.googleMap = googleMap;
        // Rotate and tilt gestures are off and zoom buttons are on.
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        MapsInitializer.initialize(this);
        this.googleMap = googleMap;
    }


    /**
     * A one-shot version of the poll: it asks once for the latest location and, on success, draws
     * the plain coordinates and restores the location layouts, without the entry/exit handling or
     * panel texts.
     */
    private void refreshLocation(Student studentObj){
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                JSONUtil jSONUtil = new JSONUtil();
                Location tempLoc = new Location();
                tempLoc = jSONUtil.getLatestLocationFromJson(response);
                // On an error message nothing changes on screen.
                if(tempLoc.getErrorMessage() == null){
                    markLatLong(tempLoc);
                    refreshLayout.setVisibility(View.VISIBLE);
                    notTrackingLayout.setVisibility(View.GONE);
                    refreshLayout2.setVisibility(View.VISIBLE);
                    notTrackingLayout2.setVisibility(View.GONE);
                    locationDetails.setVisibility(View.VISIBLE);
                    locationDetails2.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                CommonService commonService = new CommonService();
                commonService.isNetworkAvailable(getApplicationContext());
            }
        };
        String getLocationUrl = "https://app.tracker.example/index.php/trackerApi/latestLocation/studentId/"+studentObj.getId();
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getApplicationContext(), getLocationUrl);
    }

    /**
     * Runs after onCreate and after every return to the screen: it resumes GPS updates if they
     * were started before and, for a bus, restarts polling and resets the entry-bus texts from the
     * intent's student.
     */
    @Override
    protected void onResume() {
        Log.i("onresume","herecomes" );
        super.onResume();
        // locationManager is set only by getLocation, so GPS updates resume only after the user
        // has asked for their own location at least once.
        if (locationManager != null) {
            getLocation();
        }
        if(studentDetails.getTransportType().equals(ParentEyeConstant.SELF_CONVEYANCE)){
            busName.setVisibility(View.GONE);
            busRegNo.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            onTimeLayout.setVisibility(View.GONE);
            dropping.setVisibility(View.GONE);
            boarding.setVisibility(View.GONE);
            myLocation.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            locationDetails.setVisibility(View.GONE);
        }
        else {
            // getLatestLocation cancels any running timer first, so calling it here never leaves
            // two polls running.
            getLatestLocation(studentDetails);
            busName.setText(" - " + studentDetails.getBusName());
            busRegNo.setText(studentDetails.getBusRegNo());
            contactNo.setText(studentDetails.getContactNo());
        }
    }

    /**
     * Multiplies by pi over 180; for example 90 degrees becomes about 1.5708 radians.
     */
    private double degreesToRadians(double angle) {
        return (angle * Math.PI / 180.0);
    }

    /**
     * Multiplies by 180 over pi; for example pi over 2 becomes 90 degrees.
     */
    private double radiansToDegrees(double angle) {
        return (angle * 180.0 / Math.PI);
    }

}
