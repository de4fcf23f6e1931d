/*
 * Shows a list of attachment file paths passed in by the calling activity, lets the user add to it
 * or remove from it, and sends the edited list back as the activity result. The list,
 * AttachmentArray, is read by two adapters: MyAdapter feeds a ViewPager of large zoomable pages,
 * and ImageAdapter feeds a Gallery strip of thumbnails. After any change to the list, both
 * adapters must be notified. Gallery clicks and page changes go through updateUI, so both widgets
 * show the same index. New items come from the camera (request code 1) or a multi-image chooser
 * (request code 2). When a selectedVideoUri extra is present, a video view also plays that video.
 */
package com.pelroria.util.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelroria.main.ParentEyeMainActivity;
import com.pelroria.main.R;
import com.pelroria.main.upload.MultiImageChooserActivity;
import com.pelroria.util.FileUtil;
import com.pelroria.util.ZoomableDraweeView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Both listener interfaces are implemented so that gallery selection and pager page changes reach
 * the same updateUI path.
 */
public class PreviewAttachment  extends ParentEyeMainActivity implements
        AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {

    // ImageView Obj for  ImageAdapter
    ImageView imageView;
    ImageView imageViewFragement;
    // CONSTANT FOR MAXIMUM 4 PHOTOS
    final int MAX_NO_PHOTOS = 4;
    // UPLOAD BUTTON
    Button  uploadButton;
    // DISCARD MENU
    Button delete;
    //ADD ATTACHMENT TO THE LIST
    ImageView addAttachment;
    //DISCARD BUTTON
    Button  discardButton;
    //TEMP ARRAYLIST FOR STORING THE FILES.
    ArrayList<String> tempfilepath;
    //HANDLER OBJECT/
    private Handler handler;
    //LIST OF THE ATTACHED FILES
    ArrayList<String> AttachmentArray=new ArrayList<String>();
    //PROGRESS DIALOG
    ProgressDialog uploadprogressbar;
    //PROGRESS DIALOG FOR VIDEO BUFFERING
    ProgressDialog pDialog;
    /**
     * Edit Substance -  Temporary Subject
     */
    String tempTitle;
    /**
     * Edit Substance -   temporary message
     */
    String tempContent;
    //FILE PATH OF THE FILE
    String filePath;
    //PATH FOR SAVING THE IMAGES.
    Uri mCapturedImageURI;
    //OBJ FOR MYADAPTER.
    MyAdapter myadapter;
    //FILE NAMES FOR THE IMAGES TO BE SENT.
    ArrayList<String> fileNames ;
    //CAME FROM - TO DIFFERENTIATE THE CALLING ACTIVITY
    String cameFrom;

    //OBJ FOR IMAGEADAPTER
    ImageAdapter imageadapter;

    /**
     * Index n in the pager and index n in the gallery both refer to AttachmentArray entry n.
     */
    private ViewPager viewPager;
    private Gallery gallery;
     //OVERRIDE METHODS
    // SCREEN ON CREATE FUNCTION
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Any exception thrown while setting the layout or the action bar is printed, and onCreate
        // continues with reading the extras.
        try{
            // METHOD FOR SUPER ON CREATE
            super.onCreate(savedInstanceState);
            // SETTING CONTENT VIEW
            setContentView(R.layout.preview_attachment);
            // A tap on this home/up control arrives in onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Preview");
            getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        //FOR GETTING THE BUNDLE CONTENTS
        Bundle bundle=getIntent().getExtras();
        //RECEIVE THE ALREADY SELECTED ATTACHMENTS
        AttachmentArray=bundle.getStringArrayList("Attachment_array");
        cameFrom="";
        //STRING FOR KNOWING WHERE WE'RE CAME FROM
        cameFrom=bundle.getString("CameFrom");
        // The video branch runs only when the caller supplies selectedVideoUri. It then takes
        // cameFrom from the extra keyed ComposeDiaryActivity when there is one, else keeps the value
        // read above.
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("selectedVideoUri")){
            // The play and pause buttons are looked up here, but only the video view and the
            // add-attachment icon change visibility.
            VideoView videoView_n = (VideoView) findViewById(R.id.videoView1);
            ImageView iv_addAttachment = (ImageView) findViewById(R.id.add_attachment);
            Button b_playVideo = (Button) findViewById(R.id.play_video);
            Button b_pauseVideo = (Button) findViewById(R.id.pause_video);
            videoView_n.setVisibility(View.VISIBLE);
            iv_addAttachment.setVisibility(View.GONE);
            // The extra is read with the untyped get() and cast, so the caller must store a Uri
            // under this key.
            Uri videoUri = (Uri) getIntent().getExtras().get("selectedVideoUri");
            cameFrom = getIntent().getExtras().getString("ComposeDiaryActivity", cameFrom);
            // The buffering dialog cannot be cancelled, so the user can close it only through code
            // that dismisses it.
            pDialog = new ProgressDialog(PreviewAttachment.this);
            pDialog.setTitle("Video Playback");
            pDialog.setMessage("Buffering...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            try {

                // The MediaController is anchored to the video view and gives it on-screen
                // playback controls; any failure while setting the URI is logged and the rest of
                // onCreate still runs.
                MediaController mediaController = new MediaController(PreviewAttachment.this);
                mediaController.setAnchorView(videoView_n);
                videoView_n.setMediaController(mediaController);
                videoView_n.setVideoURI(videoUri);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            videoView_n.requestFocus();
            // setVideoURI prepares the video asynchronously, so playback starts here once the
            // player reports it is ready.
            videoView_n.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Play the video once it is prepared
                public void onPrepared(MediaPlayer mp) {
                    videoView_n.start();
                }
            });
            // The dialog is dismissed right after setup, which happens before onPrepared runs.
            pDialog.dismiss();
        }
        // SETTING ADAPTERS
        //  setting  Adapter for View Pager
        myadapter = new MyAdapter();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(myadapter);
        // Page changes go to onPageSelected, which moves the gallery to match.
        viewPager.setOnPageChangeListener(this);
        // ViewPager raises limits below 1 to 1, so one page on each side of the current one stays
        // built.
        viewPager.setOffscreenPageLimit(0);
        //SETTING PROGRESSBAR
        uploadprogressbar=new ProgressDialog(PreviewAttachment.this);
        // OBJ INITIALISATION
        // GALLERY USED FOR THE DISPLAY OF IMAGES
        gallery = (Gallery) findViewById(R.id.gallery);
        //SETTING ADAPTERS
        // SETTING GALLERYADAPTER
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The gallery's left margin becomes minus a third of the screen width; for example, a
        // 1080-pixel-wide screen gives -360. This shifts the whole thumbnail strip left.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        mlp.setMargins( - ((displaymetrics.widthPixels)/3), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        imageadapter=new ImageAdapter();
        gallery.setAdapter(imageadapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The pager then fires onPageSelected, and updateUI sets the gallery selection to
                // the same position.
                viewPager.setCurrentItem(position);

            }

        });

        //INITIALISING THE TEMPARRAYLIST
        tempfilepath=new ArrayList<String>();
        //SETTING BUTTON HERE
        discardButton=(Button)findViewById(R.id.discard_button);
        uploadButton=(Button)findViewById(R.id.upload_button);

        // This is the same add_attachment view that the video branch hides, so the listener below
        // cannot be reached when a video is previewed.
        addAttachment=(ImageView)findViewById(R.id.add_attachment);
        // INITIALISING THE HANDLER
        handler = new Handler();
        // setting onclick listener to add attachment button
        addAttachment.setOnClickListener(new View.OnClickListener() {

            // Adding is refused once the list holds MAX_NO_PHOTOS (4) or more entries; a null list
            // skips the check and opens the source dialog.
            @Override
            public void onClick(View v) {
                // CHECKING THE ATTACHMENT ARRAY SIZE
                if((AttachmentArray!=null) && (AttachmentArray.size()>=MAX_NO_PHOTOS)){
                    // DISPLAYING THE MESSAGE TO SELECT ONLY UPTO FOUR IMAGES
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PreviewAttachment.this);

                    // set title
                    alertDialogBuilder.setTitle("Maximum Four Photos");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("You can only select Four photos at a time.")
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                }
                else{
                    selectAttachment();
                }
            }
        });
        // setting onlickLisetener for upload button and return to the respective activity
        uploadButton.setOnClickListener(new View.OnClickListener() {

            // The progress dialog is shown, and then uploadAttachment hands the list back and
            // finishes the activity.
            @Override
            public void onClick(View v) {
                uploadprogressbar.setMessage("Uploading Attachments... ");
                uploadprogressbar.show();
                uploadAttachment();

            }
        });
        // setting onclick listener for discard button
        discardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Finishing without setResult gives the caller RESULT_CANCELED, so additions and
                // deletions made here are not returned.
                finish();
            }
        });
    }

    // shows the dialog for choosing the source of a new attachment
    private void selectAttachment(){
        // The dialog cannot be cancelled, so it closes only through one of the option rows or the
        // cancel row, each of which dismisses it.
        final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.upload_alert_dialog, null);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        final android.app.AlertDialog dialog=alertDialog.create();
        dialog.show();


        LinearLayout voiceSend=(LinearLayout)dialogView.findViewById(R.id.voice_send_id);
        LinearLayout takePhoto=(LinearLayout)dialogView.findViewById(R.id.take_photo);
        final TextView takePhotoTextview=(TextView)dialogView.findViewById(R.id.take_photo_tv);
        LinearLayout photoLibrary=(LinearLayout)dialogView.findViewById(R.id.photo_library);
        LinearLayout video_library = (LinearLayout) dialogView.findViewById(R.id.video_library);
        final TextView photoLibraryTextView=(TextView)dialogView.findViewById(R.id.photo_library_tv);
        final LinearLayout shareDocument=(LinearLayout)dialogView.findViewById(R.id.share_documnet);
        TextView shareDocumentTextView=(TextView)dialogView.findViewById(R.id.share_documnet_tv);
        // The document and voice rows are hidden, so their listeners below cannot be reached from
        // this dialog.
        shareDocument.setVisibility(View.GONE);
        shareDocumentTextView.setVisibility(View.GONE);
        voiceSend.setVisibility(View.GONE);

        final LinearLayout cancelButton=(LinearLayout)dialogView.findViewById(R.id.cancel_button);
        TextView cancelTextView=(TextView)dialogView.findViewById(R.id.cancel_button_tv);

        takePhoto.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // nextInt(10002) returns 0 to 10001, giving a title such as "4521.jpg". Titles can
                // repeat between captures.
                String file = Integer.toString(new Random().nextInt(10002)) + ".jpg";
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.TITLE, file);
                // This inserts an empty row into external image storage. The returned content Uri
                // is kept in mCapturedImageURI because onActivityResult needs it for request code
                // 1.
                mCapturedImageURI = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the photo into that Uri instead of returning a thumbnail
                // in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });

        photoLibrary.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The chooser is limited to the remaining free slots; see multiImageSelect.
                multiImageSelect();
                dialog.dismiss();
            }
        });

        video_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeVideo();
                dialog.dismiss();
            }
        });

        shareDocument.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                    final String[] mimetypes = { "application/msword", "application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" };
                    // handle document (PDF, Doc, etc.) selection
                    Intent pdfIntent = new Intent();
                    pdfIntent.setType("*/*");
                    pdfIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                    pdfIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(pdfIntent, "Select PDF"), 3);

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The row is recoloured as a pressed state and then the dialog is closed.
                cancelButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                cancelTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                dialog.dismiss();
            }
        });
    }
    //CALLED WHEN COMING BACKS FROM ANOTHER ACTIVITY.
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent)
    {
        // Request code 1 is the camera capture started in selectAttachment, which wrote to
        // mCapturedImageURI.
        if(requestCode==1){
            try{
                // A cancelled capture leaves an empty MediaStore row, which is removed.
                if (resultCode != RESULT_OK) {
                    getContentResolver().delete(mCapturedImageURI, null, null);
                    return;
                }

                //THE CASE WHEN THERE WE COLLECT THE IMAGES FROM THE CAMERA THEN RETURN BACK
                FileUtil imageCompression=new FileUtil();
                //COMPRESS IMAGE FUNCTION

                filePath =imageCompression.compressImage(mCapturedImageURI.toString(),PreviewAttachment.this);
                //ADD FILE TO THE ATTACHMENT ARRAY
                AttachmentArray.add(filePath);
                //NOTIFY THE ADAPTER ABOUT THE CHANGES, THAT NEW DATA HAS BEEN ADDED
                myadapter.notifyDataSetChanged();
                // Both adapters read AttachmentArray, so both must be told about the new entry.
                imageadapter.notifyDataSetChanged();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if (requestCode == 2) {
            try{
                //GOT THE CHOOSEN IMAGES FOLLOWING STORY
                fileNames=intent.getStringArrayListExtra("MULTIPLEFILENAMES");
                if(fileNames!=null)
                for(int i=0;i<fileNames.size();i++){
                    AttachmentArray.add(fileNames.get(i));
                }
                else{
                    Toast.makeText(PreviewAttachment.this, "The images selected can't uploaded. Please try again", Toast.LENGTH_SHORT).show();
                }
                //NOTIFY THE ADAPTER ABOUT THE CHANGE IN THE DATA
                myadapter.notifyDataSetChanged();
                // Both adapters are refreshed even when nothing was added.
                imageadapter.notifyDataSetChanged();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            try {
                final String path = intent.getData().toString();
                // The name is the text between the last slash and the last dot; for example,
                // .../docs/report.pdf gives report. A path with no dot after its last slash
                // throws, and the catch below handles it.
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * These empty callbacks exist only because the listener interfaces require them.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Gallery selection is routed the same way as a pager page change.
        updateUI(arg2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onPageSelected(int arg0) {
        updateUI(arg0);

    }

    /**
     * The moves are posted to the handler, so they run after the current listener callback
     * returns. If the pager is already at that position, ViewPager makes no change and fires no
     * onPageSelected, which ends the pager-to-gallery-to-pager cycle.
     */
    private void updateUI(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gallery.setSelection(position);
                viewPager.setCurrentItem(position);
            }
        });
    }


    //RETURNS THE ATTACHMENTS TO THE CALLING ACTIVITY
    public void uploadAttachment() {
        // All three branches put AttachmentArray under FILES_TO_SEND, set RESULT_OK and finish, so
        // every caller gets the same result. Because equals is called on it, cameFrom must not be
        // null here.
        if(cameFrom.equals("ComposeNoticeActivity"))
        {
            Bundle b=new Bundle();
            // BUNDLE FOR SETTING THE ATTACHMENTS TO THE TEMPARRAY LIST
            b.putStringArrayList("FILES_TO_SEND",AttachmentArray);
            Intent in=new Intent();
            in.putExtras(b);
            setResult(RESULT_OK,in);
            finish();
        }
        else if(cameFrom.equals("ComposeMessageActivity")){
            Bundle b=new Bundle();
            // BUNDLE FOR SETTING THE ATTACHMENTS TO THE TEMPARRAY LIST
            b.putStringArrayList("FILES_TO_SEND",AttachmentArray);
            Intent in=new Intent();
            in.putExtras(b);
            setResult(RESULT_OK,in);
            finish();
        }else
        {
            Bundle b=new Bundle();
            // BUNDLE FOR SETTING THE ATTACHMENTS TO THE TEMPARRAY LIST
            b.putStringArrayList("FILES_TO_SEND",AttachmentArray);
            Intent in=new Intent();
            in.putExtras(b);
            setResult(RESULT_OK,in);
            finish();
        }
    }


    //SETTING MENU

    public Menu actionBarMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is kept in a field so other code in the class can reach it.
        actionBarMenu=menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, actionBarMenu);
        MenuItem delete_icon = actionBarMenu.findItem(R.id.switch_guardian);
        delete_icon.setVisible(true);
        // The switch_guardian item from R.menu.menu is reused as a delete control, so its action
        // view must be a Button or this cast throws.
        delete = (Button) MenuItemCompat.getActionView(delete_icon);
        delete.setBackgroundDrawable(getResources().getDrawable(R.mipmap.delete_icon));
        // 75 by 60 are raw pixels, not density-independent units.
        delete.setLayoutParams(new LinearLayout.LayoutParams(75, 60));
        try
        {
            delete.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // With an empty list, the delete button closes the preview without setResult,
                    // so the caller gets RESULT_CANCELED.
                    if(AttachmentArray.size()==0){
                        finish();
                        //WHEN THERE ARE NO ATTACHMENTS, I.E. WHEN THE USER TRY TO DISMISS THE IMAGE VIEWER USING THE MENU BUTTON
                        try {
                            viewPager.setCurrentItem(-1);

                            gallery.setSelection(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{

                        int currentSelectedImage;
                        // The entry removed is the pager's current page. For example, on page 1 of
                        // [a, b, c], b is removed and [a, c] remains.
                        currentSelectedImage=viewPager.getCurrentItem();
                        AttachmentArray.remove(currentSelectedImage);
                        // The adapter is set again because PagerAdapter's default getItemPosition
                        // keeps existing pages in place, so notifyDataSetChanged alone would leave
                        // the deleted image on screen.
                        viewPager.setAdapter(myadapter);
                        myadapter.notifyDataSetChanged();
                        imageadapter.notifyDataSetChanged();

                    }
                }

            });
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        // Like discard, back finishes without setResult, so the caller gets RESULT_CANCELED and
        // loses any edits.
        finish();

        //WHEN NOTHING IS SELECTED
        try {
            viewPager.setCurrentItem(-1);
            gallery.setSelection(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle back navigation
        if(item.getItemId()==android.R.id.home){
            // The home control behaves like back and reports the event as handled.
            finish();
            //WHEN NOTHING IS SELECTED
            try {
                viewPager.setCurrentItem(-1);
                gallery.setSelection(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public boolean multiImageSelect()
    {
        Intent intent = new Intent(PreviewAttachment.this, MultiImageChooserActivity.class);
        int user_select_image_number = 0;
        if (AttachmentArray != null)
        {
            // The remaining free slots are passed to the chooser; for example, one existing
            // attachment gives 4 - 1 = 3.
            user_select_image_number = MAX_NO_PHOTOS - AttachmentArray.size();
        }else{
            user_select_image_number = MAX_NO_PHOTOS;
        }
        intent.putExtra("MAX_IMAGES",user_select_image_number);
        intent.putExtra("WIDTH", 0);
        intent.putExtra("HEIGHT", 0);
        intent.putExtra("QUALITY", 100);

        // The result is handled as request code 2 in onActivityResult.
        startActivityForResult(intent, 2);
        return true;
    }

    public boolean executeVideo(){
        return true;
    }

    /**
     * Supplies the large, zoomable pages of the ViewPager, one for each AttachmentArray entry.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if(AttachmentArray!=null)
                return AttachmentArray.size();
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches when it is the same object returned by instantiateItem, so the root
            // of notice_image_viewer_item must be a RelativeLayout; destroyItem casts it the same
            // way.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imageURI=AttachmentArray.get(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.notice_image_viewer_item, container,
                    false);
            ZoomableDraweeView imageViewer = (ZoomableDraweeView) viewLayout
                    .findViewById(R.id.image_viewer_single_item);
            // The full-size file is decoded each time a page is built. decodeFile returns null for
            // a path it cannot decode, which leaves the viewer empty.
            imageViewer.setImageBitmap(BitmapFactory.decodeFile(AttachmentArray.get(position)));
            ((ViewPager) container).addView(viewLayout);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
    }
    /**
     * Supplies the small thumbnails for the Gallery strip, by the same index as the pager.
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(AttachmentArray!=null )
                return AttachmentArray.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return AttachmentArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids change for later items when an entry is
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new ImageView is built on every call, without reusing convertView, and the field
            // keeps only the most recent one.
            imageView = new ImageView(PreviewAttachment.this);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(AttachmentArray.get(position), options);
            options.inJustDecodeBounds = false;
            // A sample size of 2 halves width and height; for example, 4000x3000 decodes as
            // 2000x1500, a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap bitmapScalled = BitmapFactory.decodeFile(AttachmentArray.get(position), options);
            imageView.setImageBitmap(bitmapScalled);
            // Each cell is 130 by 120 pixels, and FIT_CENTER keeps the image's aspect ratio inside
            // it.
            imageView.setLayoutParams(new Gallery.LayoutParams(130,120));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }
    }
}
