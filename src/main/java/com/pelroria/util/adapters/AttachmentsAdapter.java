/*
 * Shows a list of note attachments in a RecyclerView, choosing a thumbnail per attachment and, for
 * video, a size label. The click behaviour depends on holderName. "Diary" rows log an analytics
 * event and start a storage-permission-gated download. "NotificationDetails" rows open an image
 * viewer. Compose rows expose a remove button. Opus voice notes also open a dialog player, whose
 * views, OpusPlayer and one-second tick are kept in instance fields shared by onEverySecond,
 * AudioPlayer and updateTime, so only the most recently opened dialog is driven.
 */
package com.pelroria.util.adapters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Attachment;
import com.pelroria.entity.Notice;
import com.pelroria.main.DownloadUploadUtility;
import com.pelroria.main.NoticeDetailsActivity;
import com.pelroria.main.NoticeImageViewerActivity;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;

import top.oply.opuslib.OpusPlayer;
import top.oply.opuslib.OpusService;

/**
 * Each bound row captures its adapter position in its click listeners, so rows must be rebound
 * after insertions or removals for those listeners to act on the right list entry.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.SimpleViewHolder> {

        /**
         * Holds the label of the most recently opened player dialog of this adapter.
         */
        private TextView endingTime;
        static ParentEyeProgressDialog progressDialog;
        /**
         * Static, so it is shared by every adapter instance; while true, the first player tick
         * replaces the loading spinner with the play button.
         */
        static boolean canPlay = true;
        /**
         * Static flags shared by all instances, set just before some download calls to mark
         * whether an image or a video is being fetched; other paths call downloadFile without
         * touching them.
         */
        static boolean isImageDownload = true;
        static boolean isVideoDownload = false;
        /**
         * Set on each Diary click and read later by the video dialog's button callback, so that
         * callback downloads whatever attachment was clicked last.
         */
        Attachment currentAttachment;
        SharedPreferences userPreferences;
        /**
         * Read once in the constructor with "" as default, so a missing value fails every equals
         * test below and later preference changes are not seen by this adapter.
         */
        String userType, employeeType;

        private final Context context;
        private ArrayList<Attachment> attachmentList;
        private String holderName;
        private File root;
        private boolean isCompose;
        Notice notice;
        private FirebaseAnalytics firebaseAnalytics;

        /**
         * Preferences and the download helper are created here, so downloadUploadUtility (declared
         * further down) is non-null before any click handler runs.
         */
        public AttachmentsAdapter(Context context, ArrayList<Attachment> attachmentList, String holderName, boolean isCompose) {
            userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
            employeeType = userPreferences.getString("employeeType","");

            firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            this.context = context;
            this.attachmentList = attachmentList;
            this.holderName = holderName;
            this.isCompose = isCompose;
            downloadUploadUtility = new DownloadUploadUtility(context);
        }

        /**
         * A position of -1 means append: with three items, add(item, -1) inserts at index 3. Any
         * other value is passed to ArrayList.add, which throws for indexes below 0 or above the
         * size.
         */
        public void add(Attachment item, int position) {
            position = position == -1 ? getItemCount() : position;
            attachmentList.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Positions at or past the end are ignored silently; a negative position still reaches
         * ArrayList.remove and throws IndexOutOfBoundsException.
         */
        public void remove(int position) {
            if (position < getItemCount()) {
                attachmentList.remove(position);
                notifyItemRemoved(position);
            }
        }

        public Attachment getItem(int position) {
            return attachmentList.get(position);
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // "Diary", "Notification" and "SentDiary" get the compact item layout; every other
            // holder name gets the notification-details layout, which may lack some views the
            // holder looks up.
            if (holderName.equals("Diary") || holderName.equals("Notification")|| holderName.equals("SentDiary")) {
                view = LayoutInflater.from(context).inflate(R.layout.attachment_item, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.attachment_item_notification_details, parent, false);
            }
            return new SimpleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so the adapter can be built before data exists.
            return ((attachmentList != null) ? attachmentList.size() : 0);
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder holder, final int position) {

            final Attachment attachment = attachmentList.get(position);

            // The extension keeps its dot and original case, e.g. "report.final.PDF" yields
            // ".PDF"; names without a dot leave it empty, so only the type-based branches can
            // match.
            String extension = "";
            ///for setting image and file name
            String fileName = attachment.getUniqueName();
            if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                extension = fileName.substring(fileName.lastIndexOf("."));
            }
            // An empty or null display name leaves whatever text the recycled view last held.
            if (!TextUtils.isEmpty(attachment.getFileName())) {
                holder.fileName.setText(attachment.getFileName());
            }
            // selecting image thumbnail according to mime type
            if (attachment.getType().equals("Image")) {
                holder.showVideoSize.setVisibility(View.GONE);
                Uri imageUri = null;
                // The compressed URL is preferred; it falls back to the full resource URL when it
                // is null or empty.
                if (attachment.getCompressedResourceUrl() == null) {
                    imageUri = Uri.parse(attachment.getResourceUrl());
                } else {
                    if (attachment.getCompressedResourceUrl().equals("")) {
                        imageUri = Uri.parse(attachment.getResourceUrl());
                    } else {
                        imageUri = Uri.parse(attachment.getCompressedResourceUrl());
                    }
                }
                holder.attachmentThumbnail.setImageURI(imageUri);
            }

            //Show PDF file
            else if (attachment.getType().equalsIgnoreCase("PDF")) {
                holder.showVideoSize.setVisibility(View.GONE);
                Uri pdfUri = null;
                // In compose mode the thumbnail is not replaced, so the placeholder set by the
                // holder stays.
                if (!isCompose) {
                    pdfUri = Uri.parse("android.resource://com.pelroria.main/drawable/pdf_icon");
                    holder.attachmentThumbnail.setImageResource(R.drawable.pdf_icon);
                }
            }
            //show ppt file
            else if (extension.equalsIgnoreCase(".PPT") || extension.equalsIgnoreCase(".PPTX")) {
                holder.showVideoSize.setVisibility(View.GONE);
                Uri pptUri = null;
                if (!isCompose) {
                    pptUri = Uri.parse("android.resource://com.pelroria.main/drawable/ppt_icon");
                    holder.attachmentThumbnail.setImageResource(R.drawable.ppt_icon);
                }
            }
            //show xls file
            else if (extension.equalsIgnoreCase(".xls") || extension.equalsIgnoreCase(".xlsx")) {
                holder.showVideoSize.setVisibility(View.GONE);
                Uri xlsUri = null;
                if (!isCompose) {
                    xlsUri = Uri.parse("android.resource://com.pelroria.main/drawable/ppt_icon");
                    holder.attachmentThumbnail.setImageResource(R.drawable.xls_icon);
                }
            }
            //Show DOC File
            else if (attachment.getType().equalsIgnoreCase("DOC") || attachment.getType().equalsIgnoreCase("DOCX")) {
                holder.showVideoSize.setVisibility(View.GONE);
                Uri docUri = null;
                if (!isCompose) {
                    docUri = Uri.parse("android.resource://com.pelroria.main/drawable/docx");
                    holder.attachmentThumbnail.setImageResource(R.drawable.docx);
                }
            } else if (attachment.getType().equalsIgnoreCase("Audio")) {
                holder.showVideoSize.setVisibility(View.GONE);
                Uri audioUri = null;
                if (!isCompose) {
                    // Only a lower-case ".opus" extension gets the voice icon; other audio,
                    // including ".OPUS", gets the music icon.
                    if (!extension.equals(".opus")) {
                        holder.attachmentThumbnail.setImageResource(R.drawable.music);
                    } else {
                        audioUri = Uri.parse("android.resource://com.pelroria.main/drawable/ic_settings_voice_black");
                        holder.attachmentThumbnail.setImageResource(R.drawable.ic_settings_voice_black);
                    }
                }
            } else if (attachment.getType().equalsIgnoreCase("Video")) {
                Uri videoUri = null;

                if (!isCompose) {
                    videoUri = Uri.parse("android.resource://com.pelroria.main/drawable/ic_video_black");
                    holder.attachmentThumbnail.setImageResource(R.drawable.ic_video_black);
                    // Size is in bytes and converted twice. For 3,145,728 bytes, fileInMb is 3.0,
                    // giving "3.0 MB". For 512,000 bytes, fileInMb is about 0.49, below 1, so the
                    // integer division 512000 / 1024 gives "500 KB".
                    double fileInMb = attachment.getFileSize() / (double) (1024 * 1024);
                    int fileInKb = attachment.getFileSize() / (1024);

                    if (fileInMb >= 1) {
                        holder.showVideoSize.setText(String.format("%.1f", fileInMb) + " MB");
                    } else {
                        holder.showVideoSize.setText(fileInKb + " KB");
                    }
                    holder.showVideoSize.setVisibility(View.VISIBLE);
                }
            } else {
                holder.showVideoSize.setVisibility(View.GONE);
                if (!isCompose) {
                    Uri otherfileUri = Uri.parse("android.resource://com.pelroria.main/drawable/other_file_icon");
                    holder.attachmentThumbnail.setImageResource(R.drawable.other_file_icon);
                }
            }

            if (holderName.equals("Diary")) {       ///action to performed if holder name is diary
                final String finalExtension = extension;
                // The listener captures this bind's position and attachment; removals without a
                // rebind would make currentAttachment point at a different entry.
                holder.attachmentThumbnail.setOnClickListener(new View.OnClickListener() {                      //onClick for holder item
                    @Override
                    public void onClick(View view) {

                        // The analytics event name depends on the user type, and for employees on
                        // whether employeeType is one of the four supervisory constants. Each
                        // event is logged with an empty Bundle before any download starts.
                        if (userType.equals("Guardian")) {
                            if (holderName.equals("Diary")){
                                Bundle params = new Bundle();
                                firebaseAnalytics.logEvent("P_diary_attachDwnld", params);
                            }else if(holderName.equals("Homework")){
                                Bundle params = new Bundle();
                                firebaseAnalytics.logEvent("P_homework_attachDwnld", params);
                            }
                        } else {
                            if (holderName.equals("Diary")){
                                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                    Bundle params = new Bundle();
                                    firebaseAnalytics.logEvent("TP_diary_attachDwnld", params);
                                } else {
                                    Bundle params = new Bundle();
                                    firebaseAnalytics.logEvent("T_diary_attachDwnld", params);
                                }
                            } else if(holderName.equals("Homework")){
                                if (employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)||
                                        employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)) {
                                    Bundle params = new Bundle();
                                    firebaseAnalytics.logEvent("TP_homework_attachDwnld", params);
                                } else {
                                    Bundle params = new Bundle();
                                    firebaseAnalytics.logEvent("T_homework_attachDwnld", params);
                                }
                            }
                        }

                        currentAttachment = attachmentList.get(position);

                        new CommonService();
                        String[] WRITE_EXTERNAL_STORAGE_PERMISSION = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};
                        // Both external-storage permissions must be granted; if either is missing
                        // nothing is downloaded and only the toast is shown.
                        if (CommonService.hasPermissions(context, WRITE_EXTERNAL_STORAGE_PERMISSION)) {
                            if (attachment.getType().equalsIgnoreCase("Image")) {
                                String savefile=new String(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+context.getResources().getString(R.string.folder_name)+"/"+currentAttachment.getUniqueName());
                                isImageDownload = true;
                                isVideoDownload = false;
                                downloadUploadUtility.downloadFile(currentAttachment);
                            } else if (attachment.getType().equalsIgnoreCase("Audio")) {
                                // Opus files are downloaded and the player dialog opens right
                                // after, using the path built from the helper's folder plus the
                                // unique name.
                                if (finalExtension.equals(".opus")) {
                                    isImageDownload = false;
                                    isVideoDownload = false;
                                    downloadUploadUtility.downloadFile(currentAttachment);
                                    String audioPath = downloadUploadUtility.getFilePath(currentAttachment, context) + currentAttachment.getUniqueName();
                                    AudioPlayer(audioPath, holder.itemView);
                                } else {
                                    downloadUploadUtility.downloadFile(currentAttachment);
                                }
                            } else if (attachment.getType().equalsIgnoreCase("Video")) {
                                if (userType.equals("Guardian")) {
                                    String savefile=new String(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+context.getResources().getString(R.string.folder_name)+"/"+currentAttachment.getUniqueName());
                                    isImageDownload = false;
                                    isVideoDownload = true;
                                    // The "showPopupInGuardianLoginForVideo" flag is cleared as
                                    // soon as it is read true, so the dialog appears once until
                                    // something sets the flag again. While it shows, the video is
                                    // only downloaded if the button label is "Dismiss".
                                    SharedPreferences sharedPreferences = context.getSharedPreferences("helper_screen_preference", Context.MODE_PRIVATE);
                                    boolean WhichTimeHelperScreen = sharedPreferences.getBoolean("showPopupInGuardianLoginForVideo", false);
                                    if (WhichTimeHelperScreen) {
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("showPopupInGuardianLoginForVideo", false);
                                        editor.apply();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle("ParentEye Prime");
                                        String msg = userPreferences.getString("videoPrivellageMessage", "");
                                        builder.setMessage(msg);
                                        String videoUpdateMessage = userPreferences.getString("videoUpdateMessage", "");
                                        // The label and behaviour come from preferences. A trimmed
                                        // "Dismiss" label downloads the video. Any other label
                                        // opens the store URL instead, and that dialog cannot be
                                        // cancelled, so the user must press it.
                                        if (videoUpdateMessage.trim().equals("Dismiss")){
                                            builder.setPositiveButton(userPreferences.getString("videoUpdateMessage", ""), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    downloadUploadUtility.downloadFile(currentAttachment);
                                                }
                                            });
                                        } else {
                                            builder.setPositiveButton(userPreferences.getString("videoUpdateMessage", ""), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.play_store_url)));
                                                    context.startActivity(browseIntent);
                                                }
                                            });
                                            builder.setCancelable(false);
                                        }
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        downloadUploadUtility.downloadFile(currentAttachment);
                                    }
                                } else if (userType.equals("Employee")) {
                                    isImageDownload = false;
                                    isVideoDownload = true;
                                    downloadUploadUtility.downloadFile(currentAttachment);
                                } else {
                                    downloadUploadUtility.downloadFile(currentAttachment);
                                }
                            } else {
                                downloadUploadUtility.downloadFile(currentAttachment);
                            }
                        } else {
                            Toast.makeText(context, "ParentEye was not allowed to read or write to your storage. Hence, it cannot function properly. " +
                                    "Please consider granting it this permission", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }else if(holderName.equals("NotificationDetails")){  ///Action to be performed if holder name is Notification
                // Requires the adapter's context to be a NoticeDetailsActivity; any other context
                // makes this cast throw ClassCastException at bind time.
                notice = ((NoticeDetailsActivity) context).selectedNotice;
                holder.attachmentThumbnail.setOnClickListener(new View.OnClickListener() {                      //onClick for holder item
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(view.getContext(), NoticeImageViewerActivity.class);
                        // The viewer receives the whole notice plus the tapped index, so it can
                        // page through all attachments starting at this one.
                        i.putExtra("position", position);
                        i.putExtra("notice", notice);
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's
                        // context is not an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(i);
                    }
                });
            }else if((holderName == "ComposeDiary" && holder.removeAttachment!=null)||
                    (holderName == "ComposeNotification" && holder.removeAttachment!=null)||
                    (holderName == "ComposeHomework" && holder.removeAttachment!=null)) {
                holder.removeAttachment.setVisibility(View.VISIBLE);
                    holder.removeAttachment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // notifyDataSetChanged rebinds every row, so each remaining listener
                            // captures its new position after the list shifts.
                            remove(position);
                            notifyDataSetChanged();
                        }
                    });
                }
            }

    ///Audio Player
        DownloadUploadUtility downloadUploadUtility;
        /**
         * Fields for the dialog audio player. Each AudioPlayer call overwrites them, so the tick
         * and the button handlers always act on the latest dialog's views.
         */
        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager;
        private int current = 0;
        private boolean running = true;
        private boolean playing = false;
        private OpusPlayer opusPlayer;
        private SeekBar seekbar;
        private int duration = 0;
        private ImageView play, pause;
        private ProgressBar playProgressBar;

        /**
         * Runs on the seekbar's handler and reposts itself every 1000 ms while running is true.
         * Only the cancel button's removeCallbacks ends the loop. Each tick copies the player
         * position to the seekbar and refreshes the time label only while playing.
         */
        private Runnable onEverySecond = new Runnable() {
            public void run() {
                if (true == running) {
                    if (seekbar != null) {
                        int progress = (int) opusPlayer.getPosition();
                        seekbar.setProgress(progress);
                    }

                    //Here check player playing status

                    if (true == playing) {
                        updateTime();
                    }
                    if (canPlay) {
                        // Both buttons start hidden, so this swap is what first shows the play
                        // button once loading is over.
                        if (playProgressBar.getVisibility() == View.VISIBLE) {
                            playProgressBar.setVisibility(View.GONE);
                            play.setVisibility(View.VISIBLE);
                        }
                    }
                    seekbar.postDelayed(onEverySecond, 1000);
                }
            }
        };

        /**
         * Opens a non-cancellable dialog for one Opus file. The only way out is the cancel button,
         * which also stops playback and the tick loop.
         */
        private void AudioPlayer(final String fileUrl, View view) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.audio_player, null);
            layout.setBackgroundColor(Color.TRANSPARENT);

            // The builder uses the root view's context so the dialog is attached to the hosting
            // window rather than the adapter's stored context.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());

            RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.audio_player_layout);
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            playProgressBar = layout.findViewById(R.id.play_progressBar);
            play = layout.findViewById(R.id.play_button);
            pause = layout.findViewById(R.id.pause_button);
            endingTime = layout.findViewById(R.id.endingTime);
            Button cancel = (Button) layout.findViewById(R.id.cancel_button);
            final AlertDialog alertbox = builder.create();
            alertbox.setView(layout);
            alertbox.setCancelable(false);
            alertbox.show();

            // opusPlayer, seekbar and the button fields must be assigned before the first tick
            // fires one second later, since onEverySecond dereferences them.
            opusPlayer = OpusPlayer.getInstance();
            seekbar = (SeekBar) layout.findViewById(R.id.seekBar);
            seekbar.setClickable(true);
            seekbar.setEnabled(true);

            pause.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            seekbar.postDelayed(onEverySecond, 1000);

            // The file is started and stopped at once; the duration read between the two calls
            // fills the initial label before the user presses play.
            opusPlayer.play(fileUrl);
            long playduration = opusPlayer.getDuration();
            opusPlayer.stop();
            duration = (int) playduration;
            // The duration is reduced modulo 3600, then split into minutes and seconds. A duration
            // of 125 gives 125, so 5 seconds and 2 minutes, shown as "02:05".
            int hours = duration % 3600;
            int seconds = hours % 60;
            int minutes = hours / 60;

            // The elapsed part uses the current field, which is 0 until updateTime runs and
            // otherwise keeps the last position read by it, possibly from an earlier dialog.
            int offhours = current % 3600;
            int offseconds = offhours % 60;
            int offminutes = offhours / 60;

            String timeViewFormat = String.format("%02d:%02d / %02d:%02d", offminutes, offseconds, minutes, seconds);
            endingTime.setText(timeViewFormat);

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // The seek target is a fraction of the bar: with max 200 and progress 50,
                        // 0.25 is passed to OpusService.seekFile. Only user drags seek, so the
                        // tick's own setProgress calls do not loop back into a seek.
                        float seekPosition = ((float) progress / seekBar.getMax());
                        OpusService.seekFile(context, seekPosition);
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
                    // toggle starts or resumes the file; the seekbar max is reset to the duration
                    // reported afterwards so progress and position share one scale.
                    opusPlayer.toggle(fileUrl);
                    long playDurationStr = opusPlayer.getDuration();
                    duration = (int)playDurationStr;
                    Log.e("playDuration", String.valueOf(duration));

                    seekbar.setMax(duration);
                    // Removing before reposting keeps a single pending tick, so repeated play
                    // presses do not stack several one-second loops.
                    seekbar.removeCallbacks(onEverySecond);
                    seekbar.postDelayed(onEverySecond, 1000);
                    pause.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                }
            });

            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick keeps running while paused but skips updateTime, so the label
                    // freezes while the seekbar still follows the player position.
                    playing = false;
                    opusPlayer.pause();
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    opusPlayer.stop();
                    seekbar.removeCallbacks(onEverySecond);
                    alertbox.dismiss();
                }
            });
        }

        /**
         * Reads position and duration from the player and formats both the same way as the initial
         * label. When the two are equal, playback is treated as finished: playing is cleared and
         * the play button returns. For example, position 125 and duration 125 shows "02:05 /
         * 02:05" and re-enables play.
         */
        private void updateTime() {
            current = (int) opusPlayer.getPosition();
            duration = (int) opusPlayer.getDuration();
            final int hours = duration % 3600;
            final int seconds = hours % 60;
            final int minutes = hours / 60;

            int offhours = current % 3600;
            int offseconds = offhours % 60;
            int offminutes = offhours / 60;

            if (duration == current) {
                playing = false;
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);

            }

            String timeViewFormat = String.format("%02d:%02d / %02d:%02d", offminutes, offseconds, minutes, seconds);
            endingTime.setText(timeViewFormat);
        }

    /**
     * Looks up every child view once per created row; fields whose view is missing from the
     * inflated layout stay null, which callers must check as the compose branch does for
     * removeAttachment.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ParentEyeImageView attachmentThumbnail;
        public final ProgressBar progressBar;
        public final TextView fileName;
        public final ImageView removeAttachment;
        private final TextView showVideoSize;
        Tooltip tooltip;

        public SimpleViewHolder(View view) {
            super(view);
            attachmentThumbnail = (ParentEyeImageView) view.findViewById(R.id.attachment_thumbnail);
            // The placeholder remains visible for rows whose bind branch sets no thumbnail, such
            // as compose-mode documents.
            attachmentThumbnail.setPlaceHolder(R.drawable.image_placeholder);
            progressBar = (ProgressBar) view.findViewById(R.id.diary_attachment_progressbar);
            fileName = (TextView) view.findViewById(R.id.file_name);
            removeAttachment = (ImageView) view.findViewById(R.id.remove_attachment);
            showVideoSize = (TextView) view.findViewById(R.id.show_video_size);

            // Tapping the name shows the full text in a cancellable tooltip below it, for names
            // cut off by the row width. Each tap builds a new tooltip and stores only the latest
            // one.
            fileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tooltip = new Tooltip.Builder(fileName).setText(fileName.getText().toString()).setBackgroundColor(view.getContext().getResources().getColor(R.color.colorPrimary)).setTextColor(view.getContext().getResources().getColor(R.color.colorWhite)).setGravity(Gravity.BOTTOM).setCancelable(true).setCornerRadius(10f).show();
                }
            });
        }
    }
}
