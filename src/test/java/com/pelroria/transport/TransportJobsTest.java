package com.pelroria.transport;

import static com.pelroria.exams.ExamsAndMarksTest.nextShown;
import static com.pelroria.host.StandIn.tapShortcut;
import static com.pelroria.exams.ExamsAndMarksTest.text;
import static com.pelroria.messages.MessageScreens.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.pelroria.host.StandIn;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.R;
import com.pelroria.main.TransportActivity;
import com.pelroria.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Arrays;

/**
 * Transport as its users do it against the stand-in backend: the guardian follows the child's
 * bus on the map, and the bus phone (the bus attendant's, Suresh Babu) reports its fixes, which the
 * guardian then sees. The map is a {@link StandInMap} that the test hands the screen's own
 * OnMapReadyCallback, as Play services would; the fixes come from Robolectric's location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /** The map handed to the transport screen. */
    private StandInMap map;

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /**
     * Opens the transport of the guardian's first child (Anu, Bus 1) from the home, hands it the map
     * and waits for the bus marker.
     */
    private TransportActivity followAnusBus() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        tapShortcut(home, "Transport");
        TransportActivity transport = nextShown(home);
        map = new StandInMap();
        transport.onMapReady(map.map);
        StandIn.waitFor("the bus on the map", () -> map.markers.size() == 1);
        return transport;
    }

    @Test
    public void guardianSeesTheChildsBusAtItsLatestPositionOnTheMap() {
        TransportActivity transport = followAnusBus();

        assertEquals(new LatLng(9.9312, 76.2673), map.markers.get(0));
        assertEquals(Arrays.asList(new LatLng(9.9312, 76.2673), 16f), map.camera);
        View window = transport.getWindow().getDecorView();
        assertEquals(" - Bus 1", text(window, R.id.bus_name));
        assertEquals("KL-07-AB-1234", text(window, R.id.reg_no));
        assertEquals("9000000107", text(window, R.id.contact_no));
        assertEquals(View.VISIBLE, transport.findViewById(R.id.location_details).getVisibility());
        assertEquals(View.GONE, transport.findViewById(R.id.no_location).getVisibility());
        transport.onBackPressed();
    }

    @Test
    public void guardianSeesTheDelayReportOfTheChildsBus() {
        TransportActivity transport = followAnusBus();
        View window = transport.getWindow().getDecorView();
        StandIn.waitFor("the delay report", () -> "Delay".equals(text(window, R.id.delay_ornot)));
        assertEquals("Running 15 minutes late: road works on Lake Road", text(window, R.id.delay_report));
        assertEquals(View.VISIBLE, transport.findViewById(R.id.delay_report_layout).getVisibility());
        transport.onBackPressed();
    }

    @Test
    public void myLocationBeforeThePhonesFirstFixKeepsFollowingTheBusAndLeavingStopsTheGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TransportActivity transport = followAnusBus();

        // The bus's next position comes back before the phone knows where it is.
        map.camera = null;
        transport.findViewById(R.id.my_location_button).performClick();
        StandIn.waitFor("the camera back on the bus", () -> map.camera != null);
        assertEquals(Arrays.asList(new LatLng(9.9312, 76.2673), 16f), map.camera);
        report(fix(LocationManager.GPS_PROVIDER, 9.9350, 76.2700, 8f, System.currentTimeMillis()));
        StandIn.waitFor("the phone on the map", () -> map.markers.size() == 2);
        assertEquals(new LatLng(9.9350, 76.2700), map.markers.get(1));

        // The screen in the background stops the phone's GPS, and back in front asks for it again.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(transport);
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        instrumentation.callActivityOnResume(transport);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        transport.onBackPressed();
    }

    @Test
    public void theDroppingBusCallButtonTappedBeforeTheFirstAnswerDialsNothing() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        tapShortcut(home, "Transport");
        TransportActivity transport = nextShown(home);

        transport.findViewById(R.id.dropping).performClick();
        transport.findViewById(R.id.assistance_call_bt2).performClick();

        Intent started;
        while ((started = shadowOf(transport).getNextStartedActivity()) != null) {
            assertNotEquals(Intent.ACTION_DIAL, started.getAction());
        }
        transport.onBackPressed();
    }

    /**
     * Signs the bus attendant in, whose home starts LocationService, and starts the service as Android
     * does (the phone's location is on and the app may use it); gives the bus phone's home.
     */
    private EmployeeMainActivity startBusPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        EmployeeMainActivity home = StandIn.signIn(StandIn.SUPPORTING_STAFF);
        Intent started = shadowOf(home).getNextStartedService();
        while (started != null && !LocationService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(home).getNextStartedService();
        }
        assertNotNull("the home starts LocationService", started);
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        return home;
    }

    /** The phone's location manager reports the fix, some seconds after the one before (the service asks for one every 4 s). */
    private void report(Location fix) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    private static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        return fix;
    }

    /** Waits until the stand-in has answered that many of the service's posts (the service logs each answer). */
    private static void awaitPostsAnswered(int count) {
        StandIn.waitFor(count + " fixes answered", () -> ShadowLog.getLogsForTag("LOCATION_SERVICE").size() == count);
    }

    @Test
    public void theBusPhonesFixReachesTheStandInAndTheGuardiansMap() {
        EmployeeMainActivity busPhone = startBusPhone();
        report(fix(LocationManager.GPS_PROVIDER, 9.9401, 76.2805, 8f, System.currentTimeMillis()));
        awaitPostsAnswered(1);
        signOut(busPhone);

        TransportActivity transport = followAnusBus();
        assertEquals(new LatLng(9.9401, 76.2805), map.markers.get(0));
        transport.onBackPressed();
    }

    @Test
    public void aFixMuchLessAccurateThanTheLastSentIsNotSent() {
        EmployeeMainActivity busPhone = startBusPhone();
        long now = System.currentTimeMillis();
        report(fix(LocationManager.GPS_PROVIDER, 9.9401, 76.2805, 8f, now));
        awaitPostsAnswered(1);
        // A network fix a second later, 500 m off: not better, so the bus keeps the GPS fix.
        report(fix(LocationManager.NETWORK_PROVIDER, 9.9900, 76.3300, 500f, now + 1000));
        // A GPS fix ten seconds later, as accurate: better, so it is sent.
        report(fix(LocationManager.GPS_PROVIDER, 9.9405, 76.2811, 8f, now + 10000));
        awaitPostsAnswered(2);
        signOut(busPhone);

        TransportActivity transport = followAnusBus();
        assertEquals(new LatLng(9.9405, 76.2811), map.markers.get(0));
        assertEquals(2, ShadowLog.getLogsForTag("LOCATION_SERVICE").size());
        transport.onBackPressed();
    }
}
