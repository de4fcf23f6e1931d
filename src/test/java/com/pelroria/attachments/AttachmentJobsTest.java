package com.pelroria.attachments;

import static com.pelroria.diary.DiaryUser.employeeList;
import static com.pelroria.diary.DiaryUser.idle;
import static com.pelroria.diary.DiaryUser.openCompose;
import static com.pelroria.diary.DiaryUser.openDiaryTab;
import static com.pelroria.diary.DiaryUser.row;
import static com.pelroria.diary.DiaryUser.rowWithSubject;
import static com.pelroria.diary.DiaryUser.runSendingService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Attachment;
import com.pelroria.host.StandIn;
import com.pelroria.main.ComposeDiaryActivity;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.R;
import com.pelroria.main.upload.MultiImageChooserActivity;
import com.pelroria.main.upload.VideoChooserActivity;
import com.pelroria.main.upload.VoiceRecordActivity;
import com.pelroria.util.adapters.AttachmentsAdapter;
import com.pelroria.util.adapters.DocumentAttachmentsAdapter;
import com.pelroria.util.adapters.PreviewAttachment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Photos, a video and a voice note attached in the diary's compose screen and uploaded to the
 * stand-in (stubs/server/routes/diary.py keeps the files, standin.py serves them); a sent attachment
 * downloaded into the app's folder, opened through the FileProvider or played, and a download
 * cancelled from its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    /** The teacher's diary tab and the compose screen its button opens (the tab's class is the first recipient). */
    private static ComposeDiaryActivity composeFromDiaryTab(EmployeeMainActivity home) {
        return openCompose(home, openDiaryTab(home));
    }

    /** Taps an option of the compose screen's attachment chooser (allowing storage when asked). */
    private static void choose(Activity compose, int option) {
        compose.findViewById(R.id.add_attachment_with_dairy).performClick();
        StandIn.allowRequestedPermissions(compose);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(option).performClick();
    }

    /** The screen the compose screen started for a result, with the intent that started it. */
    private static Intent startedForResult(Activity compose) {
        return shadowOf(compose).peekNextStartedActivityForResult().intent;
    }

    /** Hands the finished screen's result back to the compose screen, as the system does. */
    private static void returnResult(Activity compose, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(compose).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static DocumentAttachmentsAdapter documents(Activity compose) {
        return (DocumentAttachmentsAdapter) ((RecyclerView) compose.findViewById(R.id.added_pdfattachments_notification)).getAdapter();
    }

    /** A picture file in the phone's storage. */
    private static File picture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The pictures the phone's media store lists, in this order. */
    private static void mediaStoreImages(File... pictures) {
        MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (File picture : pictures) {
            images.addRow(new Object[]{images.getCount() + 1, picture.getPath()});
        }
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY).images = images;
    }

    /** The phone's media store: it lists the images it was given. */
    public static class PhoneMedia extends ContentProvider {
        MatrixCursor images;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) ? images : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A file of the given size in the phone's storage (the bytes do not matter to the app). */
    private static File fileOfSize(String name, long bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
            out.write("ftypmp42".getBytes());
        }
        return file;
    }

    @Test
    public void teacherPicksSeveralPhotosFromThePhonesGalleryAndTheyAreUploaded() throws Exception {
        // The phone's media store knows three pictures, newest first.
        mediaStoreImages(picture("board.png"), picture("garden.png"), picture("lab.png"));
        ComposeDiaryActivity compose = composeFromDiaryTab(StandIn.signIn(StandIn.TEACHER));

        choose(compose, R.id.photo_library);
        Intent galleryIntent = startedForResult(compose);
        MultiImageChooserActivity gallery = StandIn.next(compose);
        GridView grid = gallery.findViewById(R.id.multi_image_chooser_grid);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("2 of 4 selected", ((TextView) gallery.findViewById(R.id.multi_image_chooser_count)).getText().toString());
        gallery.findViewById(R.id.multi_image_chooser_done).performClick();
        returnResult(compose, galleryIntent, gallery);

        Intent previewIntent = startedForResult(compose);
        PreviewAttachment preview = StandIn.next(compose);
        preview.findViewById(R.id.upload_button).performClick();
        returnResult(compose, previewIntent, preview);

        RecyclerView photos = compose.findViewById(R.id.added_attachments_diary);
        AttachmentsAdapter uploaded = (AttachmentsAdapter) photos.getAdapter();
        StandIn.waitFor("the two uploaded photos", () -> uploaded.getItemCount() == 2
                && uploaded.getItem(0).getResourceUrl() != null && uploaded.getItem(1).getResourceUrl() != null);
        assertTrue(uploaded.getItem(0).getResourceUrl().endsWith("/lab.png"));
        assertTrue(uploaded.getItem(1).getResourceUrl().endsWith("/board.png"));
    }

    @Test
    public void theGalleryTakesNoMorePhotosThanTheComposeScreenHasRoomFor() throws Exception {
        // A picture whose file is gone is not offered.
        mediaStoreImages(picture("photo0.png"), picture("photo1.png"), picture("photo2.png"), picture("photo3.png"),
                picture("photo4.png"), new File(Environment.getExternalStorageDirectory(), "DCIM/deleted.png"));
        ComposeDiaryActivity compose = composeFromDiaryTab(StandIn.signIn(StandIn.TEACHER));
        choose(compose, R.id.photo_library);
        MultiImageChooserActivity gallery = StandIn.next(compose);
        GridView grid = gallery.findViewById(R.id.multi_image_chooser_grid);
        assertEquals(5, grid.getAdapter().getCount());

        for (int i = 0; i < 5; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }

        assertEquals("You can select only 4 images", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("4 of 4 selected", ((TextView) gallery.findViewById(R.id.multi_image_chooser_count)).getText().toString());
    }

    @Test
    public void teacherAttachesALargeVideoThatIsCompressedAndUploaded() throws Exception {
        // 17 MB: above the school's 16 MB limit for sending as it is, below the 20 MB refusal.
        File video = fileOfSize("Movies/sports-day.mp4", 17L * 1024 * 1024);
        ComposeDiaryActivity compose = composeFromDiaryTab(StandIn.signIn(StandIn.TEACHER));

        choose(compose, R.id.video_library);
        Intent chooserIntent = startedForResult(compose);
        VideoChooserActivity chooser = StandIn.next(compose);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        chooser.findViewById(R.id.upload_button).performClick();
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("NEED_VIDEO_COMPRESSION", false));
        returnResult(compose, chooserIntent, chooser);

        DocumentAttachmentsAdapter uploaded = documents(compose);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The row shows "Compressing....", then "Uploading....", then the uploaded video; the upload's
        // notification goes once the upload is over.
        StandIn.waitFor("the uploaded video", () -> uploaded.getItemCount() == 1 && !"InProgress".equals(uploaded.getItem(0).getMimeType())
                && shadowOf(notifications).getNotification(0) == null);
        assertEquals("video/mp4", uploaded.getItem(0).getMimeType());
        // The compressor's copy in the app's sent-video folder is what went up.
        File[] sent = new File(Environment.getExternalStorageDirectory(), "PelroriaSchool/Video/Sent").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, sent.length);
        assertTrue(uploaded.getItem(0).getFileName().endsWith("sports-day.mp4"));
    }

    @Test
    public void aVideoOfTwentyMegabytesIsRefusedBeforeItIsUploaded() throws Exception {
        File video = fileOfSize("Movies/concert.mp4", 20L * 1024 * 1024);
        ComposeDiaryActivity compose = composeFromDiaryTab(StandIn.signIn(StandIn.TEACHER));
        choose(compose, R.id.video_library);
        VideoChooserActivity chooser = StandIn.next(compose);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        chooser.findViewById(R.id.upload_button).performClick();

        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("File size is too large.", shadowOf(refusal).getMessage().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    /** Records a voice note in the screen the compose screen opened and hands it back; returns its file. */
    private static File recordVoice(Activity compose) throws Exception {
        choose(compose, R.id.voice_send_id);
        Intent voiceIntent = startedForResult(compose);
        VoiceRecordActivity voice = StandIn.next(compose);
        StandIn.allowRequestedPermissions(voice);
        TextView button = voice.findViewById(R.id.green_button);
        button.performClick();
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        assertEquals("Upload", button.getText().toString());
        button.performClick();
        File recorded = new File(shadowOf(voice).getResultIntent().getStringExtra("audio"));
        // What the microphone gave (Robolectric's MediaRecorder writes no file).
        Files.write(recorded.toPath(), "OggS voice note of the teacher".getBytes());
        returnResult(compose, voiceIntent, voice);
        return recorded;
    }

    /** The view holder of an attachment as the row's list binds it. */
    private static AttachmentsAdapter.SimpleViewHolder attachmentOf(View row, int position) {
        RecyclerView list = StandIn.find(row, RecyclerView.class);
        AttachmentsAdapter adapter = (AttachmentsAdapter) list.getAdapter();
        AttachmentsAdapter.SimpleViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void teacherSendsAVoiceNoteThatIsDownloadedIntoTheVoiceFolderAndPlayed() throws Exception {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        ComposeDiaryActivity compose = openCompose(home, tab);
        compose.findViewById(R.id.add_all_Students_btn).performClick();
        ((EditText) compose.findViewById(R.id.diary_compose_subject)).setText("Poem");
        ((EditText) compose.findViewById(R.id.diary_compose_description)).setText("Listen to the poem and learn it by heart.");
        File recorded = recordVoice(compose);
        DocumentAttachmentsAdapter uploaded = documents(compose);
        StandIn.waitFor("the uploaded voice note", () -> uploaded.getItemCount() == 1 && uploaded.getItem(0).getId() > 0);
        idle();
        RecyclerView added = compose.findViewById(R.id.added_pdfattachments_notification);
        assertNull("no upload arrow behind the uploaded note's icon", added.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attachment).getBackground());
        compose.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();

        ListView list = employeeList(tab);
        StandIn.waitFor("the sent diary", () -> rowWithSubject(list, "Poem") >= 0);
        int row = rowWithSubject(list, "Poem");
        Attachment note = row(list, row).getAttachmentList().get(0);
        assertEquals("Audio", note.getType());
        assertTrue(note.getUniqueName().endsWith(recorded.getName()));

        // The phone's player knows the note once it is in the voice folder under its unique name.
        File kept = new File(Environment.getExternalStorageDirectory(), "PelroriaSchool/voice/" + note.getUniqueName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        attachmentOf(list.getAdapter().getView(row, null, list), 0).attachmentThumbnail.performClick();

        StandIn.waitFor("the downloaded note", kept::exists);
        assertEquals("OggS voice note of the teacher", new String(Files.readAllBytes(kept.toPath())));
        AlertDialog player = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("00:00 / 01:05", ((TextView) player.findViewById(R.id.endingTime)).getText().toString());
        player.findViewById(R.id.play_button).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_button).getVisibility());
        player.findViewById(R.id.cancel_button).performClick();
        assertFalse(player.isShowing());
    }

    private Intent viewer;

    /** The viewer the app started for a file, or null (the other screens started are passed over). */
    private Intent viewerStarted() {
        Intent started;
        while (viewer == null && (started = shadowOf(context).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                viewer = started;
            }
        }
        return viewer;
    }

    /** The diary with the exhibition rules (a PDF the teacher sent earlier) in the teacher's list. */
    private View exhibitionRow(EmployeeMainActivity home) {
        ListView list = employeeList(openDiaryTab(home));
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if ("Science exhibition: bring a model by Friday.".equals(row(list, row).getContent())) {
                return list.getAdapter().getView(row, null, list);
            }
        }
        throw new AssertionError("no exhibition diary in the list");
    }

    @Test
    public void aDocumentIsDownloadedWithItsProgressNotificationAndOpensThroughTheFileProvider() throws Exception {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);

        attachmentOf(exhibitionRow(home), 0).attachmentThumbnail.performClick();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("9701-exhibition-rules.pdf", shadowOf(progress).getContentText().toString());
        File kept = new File(Environment.getExternalStorageDirectory(), "PelroriaSchool/9701-exhibition-rules.pdf");
        StandIn.waitFor("the opened document", () -> viewerStarted() != null);
        Intent view = viewerStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://com.pelroria.main.provider/external_files/PelroriaSchool/9701-exhibition-rules.pdf"), view.getData());
        assertTrue(new String(Files.readAllBytes(kept.toPath())).startsWith("%PDF-1.4"));
        assertTrue("the progress notification is gone", shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aDownloadCancelledFromItsNotificationLeavesNoFile() throws Exception {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        // The download's background work waits until the test lets it run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        attachmentOf(exhibitionRow(home), 0).attachmentThumbnail.performClick();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        Notification.Action cancel = progress.actions[0];
        assertEquals("Cancel", cancel.title.toString());
        cancel.actionIntent.send();
        idle();
        background.runAll();
        idle();

        assertFalse(new File(Environment.getExternalStorageDirectory(), "PelroriaSchool/9701-exhibition-rules.pdf").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PelroriaSchool/9701-exhibition-rules.pdf.part").exists());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(null, viewerStarted());
    }

    @Test
    public void aFileOfAKindTheSchoolDoesNotTakeIsRefusedAndMarkedForRemoval() throws Exception {
        ComposeDiaryActivity compose = composeFromDiaryTab(StandIn.signIn(StandIn.TEACHER));
        File program = fileOfSize("Download/setup.exe", 2048);

        choose(compose, R.id.share_documnet);
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(program)));

        DocumentAttachmentsAdapter uploaded = documents(compose);
        StandIn.waitFor("the refused file", () -> uploaded.getItemCount() == 1 && "Error".equals(uploaded.getItem(0).getMimeType()));
        assertEquals("This file is not supported. Please remove..", uploaded.getItem(0).getFileName());
    }
}
