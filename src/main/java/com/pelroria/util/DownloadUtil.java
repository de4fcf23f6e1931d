/*
 * Downloads a file over HTTP into a folder on external storage and then opens it in whichever app
 * handles its content type. If a file already sits at the target path, no request is made and that
 * file is opened at once. Otherwise a GET request goes onto a shared Volley queue. Its success
 * listener writes the bytes, hides the progress bar and opens the file. Its error listener hides
 * the bar and shows a failure toast.
 */
package com.pelroria.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.pelroria.main.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DownloadUtil {

    /**
     * Static, so every instance shares one queue; it is created on the first download that needs
     * the network.
     */
    private static RequestQueue sRequestQueue;

    public void downloadFileFromURL(final Context context, String path, final String fileName, final ProgressBar progressBar, final String contentType) {
        final File sdCard = Environment.getExternalStorageDirectory();
        // The path is the external storage root, then the folder name string resource, then
        // fileName; for example root /storage/emulated/0, folder Docs and a.pdf give
        // /storage/emulated/0/Docs/a.pdf.
        final File outputFile = new File(sdCard.getAbsolutePath() + "/" + context.getResources().getString(R.string.folder_name) + "/" + fileName);
        // Only existence is checked, so a file of any size at this path is opened rather than
        // fetched again.
        if (outputFile.exists()) {
            Toast.makeText(context, "file exist", Toast.LENGTH_SHORT).show();
            openFile(context, sdCard.getAbsolutePath() + "/" + context.getResources().getString(R.string.folder_name) + "/" + fileName, contentType);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            Toast.makeText(context, "File Not Exist downloading", Toast.LENGTH_SHORT).show();
            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, path,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            try {
                                // A null body writes nothing and leaves the progress bar as it
                                // was.
                                if (response != null) {

                                    if (!outputFile.exists()) {
                                        // Creates the folder on first use; a failed mkdirs is not
                                        // checked here and shows up as an exception from the
                                        // FileOutputStream constructor, caught below.
                                        outputFile.getParentFile().mkdirs();
                                    }
                                    FileOutputStream fOutputStream = new FileOutputStream(
                                            outputFile);
                                    DataOutputStream dataOutputStream = new DataOutputStream(fOutputStream);
                                    try {
                                        dataOutputStream.write(response);

                                        dataOutputStream.flush();
                                    } finally {
                                        // Closing in finally frees the file handle even when write
                                        // or flush throws; closing the DataOutputStream also
                                        // closes the FileOutputStream it wraps.
                                        dataOutputStream.close();
                                    }
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                    openFile(context, sdCard.getAbsolutePath() + "/" + context.getResources().getString(R.string.folder_name) + "/" + fileName, contentType);
                                    Toast.makeText(context, "Download complete.", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Besides write errors, this also catches an exception thrown by
                                // openFile, for example when no installed app handles the content
                                // type.
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                                // An incompletely written file is removed so a later call downloads it again.
                                if (response != null && outputFile.length() != response.length) {
                                    // For example, if 1000 bytes arrived but 400 reached disk, the
                                    // file is deleted; if all 1000 were written and only opening
                                    // failed, it is kept.
                                    outputFile.delete();
                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are printed, reported to the user, and the progress bar is hidden.
                    error.printStackTrace();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    Toast.makeText(context, "Download failed.", Toast.LENGTH_LONG).show();
                }
            }, null);

            if (sRequestQueue == null) {
                // The application context is passed because the queue outlives any single caller's
                // context.
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
            }
            RequestQueue mRequestQueue = sRequestQueue;
            mRequestQueue.add(request);
        }

    }

    protected void openFile(Context context, String url, String contentType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(url);
        // The authority must match a FileProvider declared with packageName plus .provider, and
        // the file must lie under one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        intent.setDataAndType(uri, contentType);
        // This flag grants the receiving app temporary read access to the content URI, which it
        // needs in order to read the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


}
