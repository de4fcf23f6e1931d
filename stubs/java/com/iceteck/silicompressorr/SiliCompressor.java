/*
 * Stand-in for SiliCompressor (com.iceteck.silicompressorr), which no registry serves here.
 * Only the members the app calls.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Video "compression" without a codec: the video is copied unchanged into the destination
 * folder, where a compressor would write its output.
 */
public class SiliCompressor {

    private static final String TAG = "SiliCompressor";

    private SiliCompressor() {
    }

    /**
     * @param context any context (not kept)
     * @return a compressor
     */
    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Puts the video into destinationDir unchanged.
     *
     * @param videoFilePath  the video's path, or a file: URI
     * @param destinationDir the folder for the result
     * @return the path of the copy, or videoFilePath itself if it could not be copied
     * @throws URISyntaxException if videoFilePath is a file: URI that does not parse
     */
    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File source = videoFilePath.startsWith("file:")
                ? new File(new URI(videoFilePath)) : new File(videoFilePath);
        File target = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + "_" + source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target.getPath();
        } catch (IOException e) {
            Log.e(TAG, "Could not copy " + source + " to " + destinationDir, e);
            target.delete();
            return videoFilePath;
        }
    }
}
