/*
 * Stand-in for opuslib (top.oply.opuslib), which no registry serves here. Only the members the
 * app calls. It plays through Android's MediaPlayer, which decodes Opus files itself.
 */
package top.oply.opuslib;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The one audio player of the app. Positions and durations are in whole seconds.
 */
public class OpusPlayer {

    private static final String TAG = "OpusPlayer";

    private static OpusPlayer instance;

    private MediaPlayer mediaPlayer;
    private String currentPath;
    private boolean completed;

    private OpusPlayer() {
    }

    /**
     * @return the shared player
     */
    public static synchronized OpusPlayer getInstance() {
        if (instance == null) {
            instance = new OpusPlayer();
        }
        return instance;
    }

    /**
     * Stops whatever plays and plays the file from its start. A file that cannot be opened is
     * logged and nothing plays.
     *
     * @param path the file's path (or URL)
     */
    public synchronized void play(String path) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play " + path, e);
            player.release();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (OpusPlayer.this) {
                    completed = true;
                }
            }
        });
        player.start();
        mediaPlayer = player;
        currentPath = path;
    }

    /**
     * Pauses the file if it plays, resumes it if it is paused, and otherwise plays it from its
     * start.
     *
     * @param path the file's path (or URL)
     */
    public synchronized void toggle(String path) {
        if (mediaPlayer != null && path != null && path.equals(currentPath) && !completed) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } else {
            play(path);
        }
    }

    /**
     * Pauses playback; {@link #toggle(String)} with the same file resumes it.
     */
    public synchronized void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops playback and lets the file go. Does nothing if nothing is loaded.
     */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop() in a state that does not allow it", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentPath = null;
        completed = false;
    }

    /**
     * @return the playback position in seconds: the duration once the file has played to its
     * end, 0 when nothing is loaded
     */
    public synchronized long getPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (completed) {
            return getDuration();
        }
        return mediaPlayer.getCurrentPosition() / 1000;
    }

    /**
     * @return the loaded file's length in seconds, 0 when nothing is loaded
     */
    public synchronized long getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        return Math.max(0, mediaPlayer.getDuration()) / 1000;
    }

    /**
     * Moves playback to a fraction of the file's length.
     *
     * @param fraction 0 for the start, 1 for the end
     */
    synchronized void seek(float fraction) {
        if (mediaPlayer == null) {
            return;
        }
        float clamped = Math.max(0f, Math.min(1f, fraction));
        mediaPlayer.seekTo((int) (clamped * mediaPlayer.getDuration()));
        completed = false;
    }
}
