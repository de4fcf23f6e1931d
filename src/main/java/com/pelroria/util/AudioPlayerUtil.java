/*
 * Shows a dialog that plays an attachment's Opus voice file, first downloading it into a voice
 * folder on external storage when it is not stored there yet. AudioPlayer calls downloadFile,
 * builds the dialog, briefly plays and stops the file to read its duration, and starts the
 * once-a-second runnable onEverySecond. The download task sets the static canPlay flag when it
 * succeeds. The runnable polls that flag to swap the progress bar for the play button, and it
 * moves the seek bar and time text while playing. The running flag, cleared by cancel, stops the
 * runnable from re-posting itself.
 */
package com.pelroria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.entity.Attachment;
import com.pelroria.main.R;
import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import top.oply.opuslib.OpusPlayer;
import top.oply.opuslib.OpusService;

/**
 * State is per instance except endingTime, canPlay and isImageDownload, which are static and so
 * shared by every instance; a download started by one player changes canPlay for all of them.
 */
public class AudioPlayerUtil {
    private ImageView play, pause;

    private File root;

    private ProgressBar playProgressBar;
    private OpusPlayer opusPlayer;
    /**
     * Last position read from the player in updateTime; it starts at 0, so the first time text
     * shows 00:00 for the current position.
     */
    private int current = 0;
    private SeekBar seekbar;
    /**
     * While true, onEverySecond schedules itself again; the cancel button sets it false, which
     * ends the loop at the next tick.
     */
    private boolean running = true;
    /**
     * Set by the play and pause clicks and cleared in updateTime when the position reaches the
     * duration; the runnable only calls updateTime while it is true.
     */
    private boolean playing = false;
    private int duration = 0;
    private static TextView endingTime;
    /**
     * False while a download is in progress, true when the file already exists or the download
     * succeeds; onEverySecond polls it to decide when to reveal the play button.
     */
    static boolean canPlay = true, isImageDownload = true;
    Context context; Attachment attachment;

    public AudioPlayerUtil(Context context, Attachment attachment){
        this.context = context;
        this.attachment = attachment;
    }

    /*
     * Method to play audio file
     *
     * @param fileName path of the audio file
     */
    public void AudioPlayer(final String fileName) {
        // Sets canPlay before the runnable's first tick; the download runs on an AsyncTask, so
        // this method does not wait for it to finish.
        downloadFile();
        // Reset so the runnable loop runs again if an earlier cancel on this instance cleared it.
        running = true;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.audio_player, null);
            layout.setBackgroundColor(Color.TRANSPARENT);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.audio_player_layout);
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);

            playProgressBar = (ProgressBar) layout.findViewById(R.id.play_progressBar);

            play = (ImageView) layout.findViewById(R.id.play_button);
            pause = (ImageView) layout.findViewById(R.id.pause_button);

            endingTime = (TextView) layout.findViewById(R.id.endingTime);

            Button cancel = (Button) layout.findViewById(R.id.cancel_button);

            final AlertDialog alertbox = builder.create();
            alertbox.setView(layout);
            alertbox.setCancelable(false);
            alertbox.show();
            opusPlayer = OpusPlayer.getInstance();
            seekbar = (SeekBar) layout.findViewById(R.id.seekBar);
            seekbar.setClickable(true);
            seekbar.setEnabled(true);

            // Both buttons start hidden; the progress bar stays until onEverySecond sees canPlay
            // and shows play instead.
            pause.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            seekbar.postDelayed(onEverySecond, 1000);
            // Playback is started and stopped at once only to read the duration for the initial
            // time text.
            opusPlayer.play(fileName);
            long pDuration = opusPlayer.getDuration();
            opusPlayer.stop();
            duration = (int) pDuration;
            // Example: a duration of 125 gives 125 % 3600 = 125, ss = 5, mm = 2, so with current 0
            // the text reads "00:00 / 02:05"; whole hours are dropped by the % 3600.
            int ledDuration = duration % 3600;
            int ss = ledDuration % 60;
            int mm = ledDuration / 60;
            int aCurrentDuration = current % 3600;
            int bss = aCurrentDuration % 60;
            int bmm = aCurrentDuration / 60;
            endingTime.setText(String.format("%02d:%02d / %02d:%02d",bmm, bss, mm, ss));

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only changes made by the user seek; progress set by the runnable reports
                    // fromUser as false and is ignored here.
                    if (b) {
                        // Progress becomes a fraction of the maximum, e.g. 30 of a max of 120
                        // gives 0.25, which is passed to OpusService.seekFile.
                        float x = (float) i / seekBar.getMax();
                        OpusService.seekFile(context, x);
                        updateTime();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playing = true;
                    // After toggling, the duration is read again and used as the seek bar maximum
                    // so that positions from getPosition share its scale.
                    opusPlayer.toggle(fileName);
                    long pDuration = opusPlayer.getDuration();
                    duration = (int) pDuration;
                    Log.e("playDuration",String.valueOf(duration));
                    seekbar.setMax(duration);
                    seekbar.postDelayed(onEverySecond, 1000);
                    pause.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                }
            });

            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playing = false;
                    opusPlayer.pause();
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing running stops the runnable from scheduling itself again once the
                    // dialog closes.
                    running = false;
                    opusPlayer.stop();
                    alertbox.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e("Error: ",e.getMessage());
            FirebaseCrash.log("AudioPlayerUtil_AudioPlayer_"+e.getMessage());
        }
    }


    /**
     * Every second this runnable updates the seek bar and the time text, and shows
     * the play button once the file can be played. It keeps re-posting itself
     * while running is true.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            // When running is false the runnable returns without re-posting, ending the loop.
            if (true == running) {

                if (seekbar != null) {
                    long x = opusPlayer.getPosition();
                    seekbar.setProgress((int) x);
                }

                if (true == playing)
                    updateTime();

                if (canPlay) {
                    // Checking visibility makes the swap from progress bar to play button happen
                    // once, on the first tick after canPlay turns true.
                    if(playProgressBar.getVisibility() == View.VISIBLE) {
                        playProgressBar.setVisibility(View.GONE);
                        play.setVisibility(View.VISIBLE);
                    }
                }
                // Run once every second
                seekbar.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * Reads position and duration from the player, formats both as minutes and seconds, and
     * returns the buttons to the play state when the position equals the duration.
     */
    private void updateTime() {
        long pCurrent = opusPlayer.getPosition();
        current = (int) pCurrent;

        long pDuration = opusPlayer.getDuration();
        duration = (int) pDuration;

        int ledDuration = duration % 3600;
        int ss = ledDuration % 60;
        int mm = ledDuration / 60;

        int aCurrentDuration = current % 3600;
        int bss = aCurrentDuration % 60;
        int bmm = aCurrentDuration / 60;

        // End of playback is detected only by exact equality of position and duration.
        if (duration == current) {
            playing = false;
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
        }
        endingTime.setText(String.format("%02d:%02d / %02d:%02d",bmm, bss, mm, ss));
    }


    /**
     * Null is ignored and IOException swallowed; the download's failure path uses it to close
     * streams that may or may not have been opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Method to download the voice file if it is not stored yet
     */
    public void downloadFile() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.folder_name) + "/voice");

        // mkdirs creates the whole voice path, including the folder named by the string resource.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getResources().getString(R.string.folder_name) + "/voice/" + attachment.getUniqueName());
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getResources().getString(R.string.folder_name) + "/voice/" + attachment.getUniqueName();

        // A missing file shows a toast, sets canPlay false and starts the download; an existing
        // file sets canPlay true so play appears on the next tick.
        if (!root.exists()) {
            Toast.makeText(context, "Downloading....", Toast.LENGTH_SHORT).show();
            canPlay = false;
            new DownloadFileFromURL().execute(attachment.getResourceUrl());
        } else {
            canPlay = true;
        }
    }


    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Errors are logged and swallowed; null is returned when the download fails.
            InputStream input = null;
            OutputStream output = null;
            File partFile = null;
            try {
                int count;
                // Only the first argument is used as the URL.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The reported content length is the denominator for the progress percentage
                // below.
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + context.getResources().getString(R.string.folder_name) + "/voice");

                // root is reassigned here to the voice folder itself, not the file.
                root.mkdirs();

                // The file is written to a temporary name and then moved to the attachment's
                // unique name, the same path that downloadFile checks.
                File destFile = new File(root, attachment.getUniqueName());
                // Bytes go to a ".part" file so the final name exists only after the whole
                // download has been written.
                partFile = new File(root, attachment.getUniqueName() + ".part");

                output = new FileOutputStream(partFile);
                byte data[] = new byte[1024];
                long total = 0;

                // Each chunk adds to total; e.g. 2048 of 8192 bytes publishes "25".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // A failed rename is turned into an IOException so it takes the same cleanup path
                // as other errors.
                if (!partFile.renameTo(destFile)) {
                    throw new IOException("Could not move the downloaded file");
                }
                return destFile.getAbsolutePath();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                FirebaseCrash.log("AudioPlayerUtil_DownloadFileFromURL_"+e.getMessage());
                // Streams are closed and the partial file deleted; the final file is never created
                // on failure, so downloadFile will start a new download next time.
                closeQuietly(output);
                closeQuietly(input);
                if (partFile != null) {
                    partFile.delete();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task
         */
        @Override
        protected void onPostExecute(String file_url) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "/" + context.getResources().getString(R.string.folder_name) + "/voice/" + attachment.getUniqueName();

            // Runs after doInBackground returns; on success the next tick of onEverySecond then
            // shows play.
            if (file_url != null) {
                // Setting canPlay lets the next runnable tick hide the progress bar and show play.
                canPlay = true;
            } else {
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
