/*
 * Stand-in for opuslib (top.oply.opuslib), which no registry serves here. Only the members the
 * app calls. Nothing starts it as a service: the one call it takes goes straight to the player.
 */
package top.oply.opuslib;

import android.content.Context;

/**
 * Commands for the shared {@link OpusPlayer}.
 */
public final class OpusService {

    private OpusService() {
    }

    /**
     * Moves the playing file to a fraction of its length.
     *
     * @param context  any context (not kept)
     * @param fraction 0 for the start, 1 for the end
     */
    public static void seekFile(Context context, float fraction) {
        OpusPlayer.getInstance().seek(fraction);
    }
}
