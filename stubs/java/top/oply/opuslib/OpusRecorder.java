/*
 * Stand-in for opuslib (top.oply.opuslib), which no registry serves here. Only the members the
 * app calls. It records through Android's MediaRecorder.
 */
package top.oply.opuslib;

import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * The one microphone recorder of the app. From Android 10 it writes Opus in an Ogg file; older
 * versions cannot encode Opus, so there it writes AAC in an MPEG-4 file (players read either,
 * whatever the file is named).
 */
public class OpusRecorder {

    private static final String TAG = "OpusRecorder";

    private static OpusRecorder instance;

    private MediaRecorder recorder;

    private OpusRecorder() {
    }

    /**
     * @return the shared recorder
     */
    public static synchronized OpusRecorder getInstance() {
        if (instance == null) {
            instance = new OpusRecorder();
        }
        return instance;
    }

    /**
     * Starts recording from the microphone into the file.
     *
     * @param outputPath the file to write
     * @throws IllegalStateException if a recording runs already or the recorder cannot start
     *                               (no microphone or no permission to record)
     */
    public synchronized void startRecording(String outputPath) {
        if (recorder != null) {
            throw new IllegalStateException("A recording is already running");
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.OGG);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS);
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            throw new IllegalStateException("Cannot record to " + outputPath, e);
        }
        recorder = mediaRecorder;
    }

    /**
     * Stops the running recording and closes its file. Does nothing if none runs.
     */
    public synchronized void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start, before any sound was taken, leaves no valid file.
            Log.w(TAG, "Recording stopped before any audio was written", e);
        } finally {
            recorder.release();
            recorder = null;
        }
    }
}
