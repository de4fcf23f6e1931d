package com.ralvevan.beaconplusbasesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpManager stores the credentials encrypted and reads them back, and compares a fresh
 * encryption with the stored one to notice changed credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void credentialsComeBackAndEncryptTheSameEveryTime() {
        Encryption encryption = Encryption.getDefault("BP", "SDK", new byte[16]);
        String serviceKey = "service-key-ä-42";

        String stored = encryption.encryptOrNull(serviceKey);

        assertNotEquals(serviceKey, stored);
        assertEquals(stored, Encryption.getDefault("BP", "SDK", new byte[16]).encryptOrNull(serviceKey));
        assertEquals(serviceKey, encryption.decryptOrNull(stored));
        assertNull(encryption.decryptOrNull("not the stored text"));
    }
}
