/*
 * Records a voice note with the Opus library, lets the user play it back, and returns the
 * recording's path to the caller. The single proceed button stores its state in its label, which
 * cycles Start, Stop, Upload; start, stop and upload each change that label. One Timer ticks every
 * second on the UI thread and calls updateTime only while starting is true. When playing is false,
 * updateTime counts recorded seconds in current; when it is true, it reads the player's position.
 * On API 23+ recording and storage permissions are requested at creation, and the result handler
 * finishes the activity unless both are granted.
 */
package com.pelroria.main.upload;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelroria.main.DownloadUploadUtility;
import com.pelroria.main.ParentEyeMainActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import top.oply.opuslib.OpusPlayer;
import top.oply.opuslib.OpusRecorder;

public class VoiceRecordActivity extends ParentEyeMainActivity 
{
  private TextView startTime;
  private TextView endTime;
  private TextView slashTime;
  private Chronometer myChronometer;
  private ImageView playBtn;
  private ImageView stopBtn;
  /**
   * Path of the current recording: set by start, played by play and returned by upload.
   */
  private String fileNames = null;

  private OpusRecorder opusRecorder;
  private OpusPlayer opusPlayer;
  private boolean playing = false;
  /**
   * Gates timer ticks. playing chooses between the playback and recording branches of updateTime.
   */
  private boolean starting = false;
  private String output = null;
  /**
   * Recording mode adds one per tick. Playback mode overwrites it with the player position.
   */
  private int current = 0;
  private int duration = 0;
  private TextView premiumAudioText;
  private ImageView premiumImage;
  
  private File filePath;
  private Button proceedBtn;
  Button cancel;
  private LinearLayout linearLayout;
  private ProgressDialog progress;
  private Timer updateTimer;
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
          // Result indexes follow the order of the permissions array: [0] is audio recording and
          // [1] is storage writing.
          permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
          permissionToWriteAccepted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
      }
      // Both flags start false, so a short or missing result for either permission closes the
      // activity.
      if (!permissionToRecordAccepted ) finish();
      if ( !permissionToWriteAccepted ) finish();
  }

  private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
  private boolean permissionToRecordAccepted = false;
  private boolean permissionToWriteAccepted = false;
  private String [] permissions = {Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.voice_record_activity);
    playBtn = (ImageView)findViewById(R.id.play);
    stopBtn = (ImageView)findViewById(R.id.stop);
    proceedBtn = (Button) findViewById(R.id.green_button);
    cancel=(Button)findViewById(R.id.audio_cancel_button);

      startTime=(TextView)findViewById(R.id.startTime);
      endTime=(TextView)findViewById(R.id.endTime);

      premiumAudioText = (TextView)findViewById(R.id.premium_audio_text);
      premiumImage = (ImageView)findViewById(R.id.premium_image);
      proceedBtn.setText("Start");
      progress = new ProgressDialog(this);
    progress.setTitle("Processing Audio");
    progress.setMessage("This may take a few moments");

    getSupportActionBar().setTitle("Voice Record");
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stops both the recorder and the player, then leaves without setting a result.
        opusRecorder.stopRecording();
        opusPlayer.stop();
        finish();
      }
    });
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
    }
    endTime=(TextView)findViewById(R.id.endTime);
    DownloadUploadUtility obj = new DownloadUploadUtility(this);
    // mkdirs also creates missing parents. start writes recordings directly under voice/, not into
    // this subfolder.
    filePath = new File(obj.getFilePath(null, this)+"voice/sent");
    if(!filePath.exists())
    {
        filePath.mkdirs();
    }
    opusRecorder = OpusRecorder.getInstance();
    opusPlayer = OpusPlayer.getInstance();
	proceedBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The label is the only record of which step is next, so these strings must match
			// those set in start, stop and updateTime.
			if(proceedBtn.getText().toString().equals("Start")) {
				starting=true;
                SharedPreferences prefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);
                // The flag defaults to false, so without the preference no recording starts and
                // the configured upgrade message blinks instead.
                boolean isVoiceAttachmentAllowed = prefs.getBoolean(ParentEyeConstant.IS_VOICE_ATTACHMENT_ENABLED,false);
			    if(isVoiceAttachmentAllowed) {
					// start runs before timer so the label is already Stop when ticks begin.
					start(v);
					timer();
				} else {
				    //show page to restrict voice attachment user
                    proceedBtn.setBackgroundColor(proceedBtn.getContext().getResources().getColor(R.color.lightGreen));

                    String premiumAudioMessage = prefs.getString(ParentEyeConstant.AUDIO_CONFIG_MESSAGE,"");
                    premiumAudioText.setText(premiumAudioMessage);
                    premiumAudioText.setVisibility(View.VISIBLE);
                    premiumImage.setVisibility(View.VISIBLE); //show upgrade image
                    premiumImage.startAnimation(getBlinkAnimation());
                    premiumAudioText.startAnimation(getBlinkAnimation());
                }
			} else if(proceedBtn.getText().toString().equals("Stop")) {
				stop(v);
			} else if(proceedBtn.getText().toString().equals("Upload")) {
				upload(v);
			}
		}
	});

      stopBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	stop(v);
        }
      });

      playBtn = (ImageView)findViewById(R.id.play);
      playBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // playing must be set before timer() so the first tick reads the player, not the
              // recording counter.
              playing = true;
              starting = true;
              play(v);
              timer();
          }
      });

      // A view keeps only one click listener, so this replaces the one set above and the stop icon
      // calls stopPlay.
      stopBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              stopPlay(v);
          }
      });
  }

  public void start(View view) 
  {           
    try 
    {
      DownloadUploadUtility obj = new DownloadUploadUtility(this);
      // A millisecond timestamp gives each recording a distinct file name.
      String custom = String.valueOf(System.currentTimeMillis());

      fileNames = new String(obj.getFilePath(null, this)+"voice/Audio" + custom + ".opus");
      opusRecorder.startRecording(fileNames);
      proceedBtn.setText("Stop");
    } 
    catch (IllegalStateException ise) 
    {
      ise.printStackTrace();
    }
  }
  
  public void stop(View view) 
  {      
    try 
    {
      // Clearing starting makes the still-running timer ignore its later ticks.
      starting = false;
      opusRecorder.stopRecording();
      // Moves the proceed button to its final Upload step and swaps the stop icon for play.
      proceedBtn.setText("Upload");

      stopBtn.setVisibility(View.GONE);
      playBtn.setVisibility(View.VISIBLE);
    } 
    catch (IllegalStateException ise) 
    {
      ise.printStackTrace();
    }
    catch (RuntimeException stopException) 
    {
    	stopException.printStackTrace();
    }
  }


  public void play(View view) 
    {
        try
        {
			opusPlayer.play(fileNames);
			stopBtn.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        
    }

    public void stopPlay(View view) 
    {
        try
        {
            if (opusPlayer != null) {
                opusPlayer.stop();
                playBtn.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.GONE);
            }
        }
        catch(Exception e){
          e.printStackTrace();
        }
    }

  public void upload(View view)
  {
      opusPlayer.stop();
      // Disabling the button blocks a second upload while the activity finishes.
      proceedBtn.setEnabled(false);
      // The dialog is shown and dismissed in the same call, before finish.
      progress.show();
      Intent returnIntent = new Intent();
      returnIntent.putExtra("audio",fileNames);
      setResult(RESULT_OK,returnIntent);
      progress.dismiss();
      finish();
  }
  private void updateTime()
  {
    if(playing)
    {
        // Both values are cast to int and formatted as seconds, so 125 shows as 02:05.
        current = (int) opusPlayer.getPosition();
        duration = (int) opusPlayer.getDuration();
        int endminutes = duration % 3600 / 60;
        int endseconds = duration % 3600 % 60;
        int startminutes = current % 3600 / 60;
        int startseconds = current % 3600 % 60;
        int d = duration;
        int c = current;
        // Playback counts as finished only when the position equals the duration exactly. It then
        // hides stop, shows play and stops the ticks.
        if(d == c)
        {
            starting = false;
            playing = false;
            stopBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
        }
        startTime.setText(String.format("%02d" + ":" + "%02d", startminutes, startseconds));  
        endTime.setText(String.format("%02d" + ":" + "%02d", endminutes,endseconds));
    }
    else
    {
        // Each one-second tick adds one, so after 65 ticks the label reads 01:05.
        current++;
        int c = current;
        int startminutes = c % 3600 / 60;
        int startseconds = c % 3600 % 60;
        // recording stops automatically after 900 seconds
        if(c == 900)
        {
            // Repeats what stop() does, so the proceed button reads Upload once the limit is hit.
            starting = false;
            opusRecorder.stopRecording();
            proceedBtn.setText("Upload");
            stopBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
        }
        startTime.setText(String.format("%02d" + ":" + "%02d", startminutes, startseconds));
    }
  }
  public void timer() 
  {
    // Each call replaces any earlier Timer with one firing immediately and then every 1000 ms. Work
    // hops to the UI thread because views are touched.
    if (updateTimer != null) {
        updateTimer.cancel();
    }
    updateTimer = new Timer();
    updateTimer.schedule(new TimerTask() {
                   @Override
                   public void run() {
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               // Ticks with starting false do nothing, but the timer keeps running
                               // until it is replaced or the activity is destroyed.
                               if (starting) {
                                   updateTime();
                               }
                           }
                       });
                   }
           }, 0L, 1000L);

  }

  @Override
  protected void onDestroy()
  {
    // Cancels the timer so no tick touches views after destruction.
    if (updateTimer != null) {
        updateTimer.cancel();
        updateTimer = null;
    }
    // The Stop label means a recording is in progress, so only then is the recorder stopped.
    if (opusRecorder != null && proceedBtn != null && proceedBtn.getText().toString().equals("Stop")) {
        opusRecorder.stopRecording();
    }
    super.onDestroy();
  }

  /**
   * Fades from visible to invisible over 300 ms, then reverses once, for about 600 ms in total.
   */
  public Animation getBlinkAnimation() {
      final Animation blinkanimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
      blinkanimation.setDuration(300); // duration - 300 milliseconds
      blinkanimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
      blinkanimation.setRepeatCount(1); // Repeat animation once
      blinkanimation.setRepeatMode(Animation.REVERSE);
      return blinkanimation;
  }
}
