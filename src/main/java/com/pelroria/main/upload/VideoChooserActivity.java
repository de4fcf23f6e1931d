/*
 * Lets the user pick a video from the device's media store, previews it, and either returns its
 * file path to the caller or refuses it with a dialog. onCreate launches the picker with request
 * code 10, and onActivityResult builds the preview screen. onActivityResult also reads size and
 * duration limits from shared preferences and measures the file. The VideoView prepared listener
 * fills the width, height and duration fields, which the upload click handler then checks against
 * those limits. The picked Intent is kept so onSaveInstanceState can store it, and a recreated
 * activity replays onActivityResult instead of opening the picker again.
 */
package com.pelroria.main.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelroria.main.ParentEyeMainActivity;
import com.pelroria.main.R;
import com.pelroria.util.FilePath;

import java.io.File;

public class VideoChooserActivity extends ParentEyeMainActivity {

	VideoView videoView;
	String VideoURL;
	int videoWidth = 0;
	int videoHeight = 0;
	/**
	 * Width times height, compared with minimumVideoResolutionPixelLimit; for example 640x360
	 * gives 230400.
	 */
	int videoPixelValue = 0;
	/**
	 * Whole seconds, truncated from the player's milliseconds.
	 */
	int videoDuration = 0;
	/**
	 * Holds bytes briefly, then whole megabytes after integer division, so 20,971,519 bytes
	 * becomes 19 and passes a 20 MB check.
	 */
	long videoSize;
	ProgressDialog pDialog;
	/**
	 * Loaded in onActivityResult: the two size limits are in MB, the resolution limit is in pixels
	 * and the duration limit is in seconds.
	 */
	int primaryVideoSizeLimit, secondaryVideoSizeLimit, minimumVideoResolutionPixelLimit, 
		minimumVideoDurationLimitSecond;

	Context context = this;
	/**
	 * The picker's result Intent, saved across recreation so the preview can be rebuilt.
	 */
	Intent pickedVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity must not launch the picker a second time, so this branch always
		// returns early.
		if (savedInstanceState != null) {
			Intent restored = savedInstanceState.getParcelable("picked_video");
			if (restored != null) {
				// Replays the saved pick with the same request code so the preview and listeners
				// are rebuilt on the new layout.
				onActivityResult(10, RESULT_OK, restored);
			}
			return;
		}

		String[] mimeTypes =
			{"video/3gpp", "video/mp4", "video/mpeg", "video/ogg", "video/mov",
					"video/avi", "video/quicktime", "video/webm", "video/x-m4v", "video/ms-asf", "video/x-ms-wmv", "video/x-msvideo", "video/MP2T", "video/x-matroska", "video/x-flv"};
	
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
   		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
   		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
	 
	    // Request code 10 is the only case onActivityResult handles.
	    startActivityForResult(intent, 10);		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pickedVideo != null) {
			outState.putParcelable("picked_video", pickedVideo);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) { 
			case 10:
				// A cancelled pick delivers no Intent, so the activity closes without setting a
				// result.
				if(null == data) {
					finish();
				} else {
					try	{
						setContentView(R.layout.preview_attachment);
						final LinearLayout attachimg_layout = (LinearLayout) findViewById(R.id.preview_attchment_layout);
						attachimg_layout.setBackgroundColor(Color.BLACK);
						final ImageView attachimg = (ImageView) findViewById(R.id.add_attachment);
						final Button discard_attachment = (Button) findViewById(R.id.discard_button);
						final Button upload_attachment = (Button) findViewById(R.id.upload_button);
						final TextView gallery_info = (TextView) findViewById(R.id.video_information);
						final Gallery gallery = (Gallery) findViewById(R.id.gallery);
						attachimg.setVisibility(View.GONE);
						gallery_info.setVisibility(View.VISIBLE);
						gallery.setVisibility(View.GONE);
						videoView = (VideoView) findViewById(R.id.videoView1);
						videoView.setVisibility(View.VISIBLE);
						if(null == data) { finish(); }
						final MediaController mediaController = new MediaController(this);
						final Uri videoUri = data.getData();
						pickedVideo = data;
						// This path is what gets measured below and returned under VIDEO_TO_SEND.
						VideoURL = FilePath.getPath(context, data.getData());

						SharedPreferences prefs = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
						primaryVideoSizeLimit  = prefs.getInt("primaryVideoSizeLimit", 16); //16MB
						secondaryVideoSizeLimit  = prefs.getInt("secondaryVideoSizeLimit", 20); //20MB
						minimumVideoResolutionPixelLimit = prefs.getInt("minimumVideoResolutionPixelLimit", 231026);
						minimumVideoDurationLimitSecond = prefs.getInt("minimumVideoDurationLimitSecond", 180); //3 minutes
						// Integer division shows whole minutes: the default 180 seconds reads as
						// 3.
						String videoRestrictionMessage = "Note: Videos which are larger than " + 
							minimumVideoDurationLimitSecond/60 + "  Minutes and " +
							secondaryVideoSizeLimit  + "MB are not able to share.";
						gallery_info.setText(videoRestrictionMessage);

						// File.length returns 0 for a missing file, which makes videoSize 0 so
						// every size check passes.
						videoSize = new File(VideoURL).length();
						videoSize = videoSize/(1024*1024); //file length is in MB

						try {
							mediaController.setAnchorView(videoView);
							videoView.setMediaController(mediaController);
							videoView.setVideoURI(videoUri);
							videoView.requestFocus();
							// Kept disabled so the limit checks don't run on the zero width,
							// height and duration set before preparation.
							upload_attachment.setEnabled(false);
							videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer mediaPlayer) {
									mediaController.show(0);
									upload_attachment.setEnabled(true);
									videoWidth = mediaPlayer.getVideoWidth();
									videoHeight = mediaPlayer.getVideoHeight();
									videoPixelValue = videoWidth * videoHeight;
									videoDuration = mediaPlayer.getDuration()/1000;
								}
							});
							videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
									// Enables upload even for unplayable videos. Returning false
									// leaves VideoView's own error handling in place.
									upload_attachment.setEnabled(true);
									return false;
								}
							});
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}

						discard_attachment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});

						upload_attachment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Width, height and duration stay 0 until onPrepared runs, so the
								// button is enabled only once onPrepared has set them (or the video
								// cannot be played). The first matching branch wins, so order the
								// checks deliberately.
								if (videoPixelValue < minimumVideoResolutionPixelLimit && videoSize >= secondaryVideoSizeLimit) {
									AlertDialog.Builder alert_box = new AlertDialog.Builder(VideoChooserActivity.this);
									alert_box.setTitle("Not able to process this video");
									alert_box.setMessage("File size is too large.");
									alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.cancel();//Closes dialog
											finish();
										}
									});
									alert_box.create().show();
								} else if (videoSize >= primaryVideoSizeLimit && videoDuration > minimumVideoDurationLimitSecond) { //file size reaches the primary limit and video duration exceeds the duration limit
									AlertDialog.Builder alert_box = new AlertDialog.Builder(VideoChooserActivity.this);
									alert_box.setTitle("Not able to process this video");
									alert_box.setMessage("File length is too large.");
									alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.cancel();//Closes dialog
											finish();
										}
									});
									alert_box.create().show();
								} else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT && videoSize >= secondaryVideoSizeLimit) { //large videos are not supported below sdk version 19
									AlertDialog.Builder alert_box = new AlertDialog.Builder(VideoChooserActivity.this);
									alert_box.setTitle("Not able to process this video");
									alert_box.setMessage("File size is too large.");
									alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.cancel();//Closes dialog
											finish();
										}
									});
									alert_box.create().show();
								} else {
									Bundle b = new Bundle();
									Intent localIntents = new Intent();
									// The comparison is strict, so exactly 16 MB is sent
									// uncompressed. An 18 MB, 120 s high-resolution file on API
									// 19+ gets the flag set to true.
									if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && videoSize > primaryVideoSizeLimit) { //need video compression if file size is larger than the primary limit
										b.putBoolean("NEED_VIDEO_COMPRESSION", true);
									} else { //don't need videoCompression
										b.putBoolean("NEED_VIDEO_COMPRESSION", false);
									}
									b.putString("VIDEO_TO_SEND", VideoURL);
									localIntents.putExtras(b);
									setResult(RESULT_OK, localIntents);
									finish();
								}
							}
						});
					}catch(Exception e) {
						e.printStackTrace();
						Log.i("exception", "Unable to preview the picked video", e);
						finish();
					}
				}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
