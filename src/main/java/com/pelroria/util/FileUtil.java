package com.pelroria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.pelroria.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prepares photos for upload.
 */
public class FileUtil {

    /**
     * Longest side, in pixels, of a compressed photo.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * Reads the photo behind imageUri (a content:// or file:// Uri as text), scales it down so no
     * side exceeds 1280 px, turns it upright as its EXIF orientation says and writes it as a JPEG
     * into the app's folder on external storage. Returns the path of the new file.
     *
     * @throws IOException when there is no readable photo behind imageUri (for example when the
     *                     camera was left without taking one) or the copy cannot be written
     */
    public String compressImage(String imageUri, Context context) throws IOException {
        Uri uri = Uri.parse(imageUri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("No image at " + imageUri);
        }
        // Subsampling by powers of two keeps the decoded bitmap at most twice the target size.
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + imageUri);
        }

        Matrix matrix = new Matrix();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(getRotation(context, uri));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.folder_name));
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Degrees to turn the photo clockwise to show it upright; 0 when its EXIF data says nothing.
     */
    private int getRotation(Context context, Uri uri) throws IOException {
        ExifInterface exif;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return 0;
            }
            try {
                exif = new ExifInterface(in);
            } finally {
                in.close();
            }
        } else {
            exif = new ExifInterface(FilePath.getPath(context, uri));
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
