package com.pelroria.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.pelroria.entity.Attachment;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads attachments into the app folder on external storage and uploads picked files. A
 * download shows a progress notification whose cancel action reaches CancelNotification.
 */
public class DownloadUploadUtility {

    static final int DOWNLOAD_NOTIFICATION_ID = 1001;
    private final Context context;
    private boolean share;

    public DownloadUploadUtility(Context context) {
        this.context = context;
    }

    /**
     * Set before downloadFile. With true the file is only saved, because the caller shares it; with
     * false it is opened once it is there.
     */
    public void shareImage(boolean share) {
        this.share = share;
    }

    /**
     * The folder, ending in a separator, that holds the attachment: the app folder on external
     * storage, or its voice/ subfolder for audio. For null it is the app folder itself.
     */
    public String getFilePath(Attachment attachment, Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + context.getResources().getString(R.string.folder_name) + "/";
        if (attachment != null && "Audio".equalsIgnoreCase(attachment.getType())) {
            path = path + "voice/";
        }
        return path;
    }

    /**
     * Saves the attachment under its unique name in the folder getFilePath gives, in the
     * background, unless it is already there. Then it is opened, unless the share flag is set.
     */
    public void downloadFile(Attachment attachment) {
        File outputFile = new File(getFilePath(attachment, context) + attachment.getUniqueName());
        String mimeType = attachment.getMimeType();
        if (mimeType == null || mimeType.isEmpty()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(outputFile).toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (outputFile.exists()) {
            if (!share) {
                openFile(context, outputFile, mimeType);
            }
            return;
        }
        new DownloadFileFromURL(context.getApplicationContext(), outputFile, mimeType, share)
                .execute(attachment.getResourceUrl());
    }

    /**
     * Opens the file in a viewer through the app's FileProvider.
     */
    static void openFile(Context context, File file, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("DownloadUploadUtility", "openFile", e);
            Toast.makeText(context, "No application found to open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a multipart POST of the file, with the same headers as every other request, and
     * returns the connection without reading the answer: the caller reads the status and body.
     */
    public HttpURLConnection uploadFile(String sourceFilePath, String uploadUrl) throws IOException {
        File sourceFile = new File(sourceFilePath);
        String boundary = "*****" + System.currentTimeMillis() + "*****";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(sourceFile).toString()).toLowerCase());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + sourceFile.getName() + "\"\r\n"
                + "Content-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty(ParentEyeConstant.REQUEST_HEADER_KEY, ParentEyeConstant.REQUEST_HEADER_VALUE);
        connection.setRequestProperty(ParentEyeConstant.REQUEST_HEADER_AUTH_KEY, new CommonService().getUserAuthKey(context));
        // A fixed length streams large videos instead of holding them in memory.
        connection.setFixedLengthStreamingMode(head.length + sourceFile.length() + tail.length);

        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        try {
            outputStream.write(head);
            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
            } finally {
                fileInputStream.close();
            }
            outputStream.write(tail);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
        return connection;
    }

    /**
     * Copies a URL into a file while updating the download notification. The cancel flag is static,
     * so the instance CancelNotification makes stops the running download.
     */
    public static class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private static volatile boolean cancelled;
        private Context context;
        private File outputFile;
        private String mimeType;
        private boolean share;
        private NotificationManager notificationManager;
        private NotificationCompat.Builder builder;

        public DownloadFileFromURL() {
        }

        DownloadFileFromURL(Context context, File outputFile, String mimeType, boolean share) {
            this.context = context;
            this.outputFile = outputFile;
            this.mimeType = mimeType;
            this.share = share;
        }

        /**
         * With true, the running download stops at its next block and its partial file is removed.
         */
        public void cancelDownload(boolean cancel) {
            cancelled = cancel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cancelled = false;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(ProgressCardActivity.CHANNEL_ID,
                        "Downloads", NotificationManager.IMPORTANCE_LOW));
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, CancelNotification.class), flags);
            builder = new NotificationCompat.Builder(context, ProgressCardActivity.CHANNEL_ID)
                    .setSmallIcon(R.drawable.download_icon)
                    .setContentTitle("Downloading..")
                    .setContentText(outputFile.getName())
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false)
                    .addAction(0, "Cancel", cancelIntent);
            notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
        }

        /**
         * Returns "done", "cancelled" or "failed".
         */
        @Override
        protected String doInBackground(String... fileUrl) {
            File partFile = new File(outputFile.getPath() + ".part");
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                connection = (HttpURLConnection) new URL(fileUrl[0]).openConnection();
                connection.connect();
                if (connection.getResponseCode() >= 400) {
                    return "failed";
                }
                int lengthOfFile = connection.getContentLength();
                outputFile.getParentFile().mkdirs();
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                output = new FileOutputStream(partFile);
                byte[] data = new byte[8192];
                long total = 0;
                int count;
                int lastProgress = -1;
                while ((count = input.read(data)) != -1) {
                    if (cancelled) {
                        output.close();
                        input.close();
                        partFile.delete();
                        return "cancelled";
                    }
                    total += count;
                    output.write(data, 0, count);
                    if (lengthOfFile > 0 && (int) (total * 100 / lengthOfFile) != lastProgress) {
                        lastProgress = (int) (total * 100 / lengthOfFile);
                        publishProgress(String.valueOf(lastProgress));
                    }
                }
                output.flush();
                output.close();
                input.close();
                // Only a complete file takes the final name, so an existing file is never partial.
                return partFile.renameTo(outputFile) ? "done" : "failed";
            } catch (Exception e) {
                Log.e("DownloadFileFromURL", "doInBackground", e);
                partFile.delete();
                return "failed";
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            builder.setProgress(100, Integer.parseInt(progress[0]), false);
            notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
        }

        @Override
        protected void onPostExecute(String result) {
            notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
            if (result.equals("done")) {
                Toast.makeText(context, "Download complete.", Toast.LENGTH_SHORT).show();
                if (!share) {
                    openFile(context, outputFile, mimeType);
                }
            } else if (result.equals("failed")) {
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
