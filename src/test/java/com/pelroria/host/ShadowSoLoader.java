package com.pelroria.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric gives the app no native library folder, so SoLoader (which
 * Fresco.initialize calls) has nothing to scan. A phone gives it one; here its set-up is skipped.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
