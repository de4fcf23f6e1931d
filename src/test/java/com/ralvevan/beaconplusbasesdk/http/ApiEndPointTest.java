package com.ralvevan.beaconplusbasesdk.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvevan.beaconplusbasesdk.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's server address is the bcnsdk-core-api-base preference, for the forwarding request
 * as well as for the configuration request.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiEndPointTest {

    @Test
    public void urlsStartWithTheCoreApiBasePreference() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.initializePreferences(context);
        // Earlier tests of this process may have cached the preferences.
        Preferences.clearPreference();
        Preferences.setPreference("bcnsdk-core-api-base", "https://beacon-setup.example/PlatformInit/");

        assertEquals("https://beacon-setup.example/PlatformInit/api/forwardServer/KEY1",
                ApiEndPoint.FORWARD.getAPIUrl("KEY1"));
        assertEquals("https://beacon-setup.example/PlatformInit/api/config", ApiEndPoint.CONFIG.getAPIUrl());

        // The forwarding server's answer is stored under the same key and takes over.
        Preferences.setPreference("bcnsdk-core-api-base", "https://beacon-core.example/api-base/");

        assertEquals("https://beacon-core.example/api-base/api/config", ApiEndPoint.CONFIG.getAPIUrl());
    }
}
