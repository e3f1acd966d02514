package com.pelsanix.consumer.core.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Profile image files: camera output goes to the app's external Pictures folder (shared through
 * the FileProvider), the chosen image is kept in the app's private files as profile_image.jpg.
 */
public class BitmapUtility {
    private static final int MAX_SIZE = 1024;
    private static final String PROFILE_IMAGE_FILE = "profile_image.jpg";

    /**
     * A new empty file for the camera to write its photo to.
     */
    public static File createImageFile(Context context) throws IOException {
        // The timestamp prefix plus createTempFile's own suffix keeps names unique; the folder is
        // app-specific external storage.
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg",
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * The image picked in the gallery (the result intent's data), or null.
     */
    public static Bitmap onSelectFromGallery(Context context, Intent data) {
        try {
            // Any failure, including an intent with no data, ends in null.
            return decode(context, data.getData());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The photo the camera wrote to capturePath ("file:..."), or null when there is none yet.
     */
    public static Bitmap onCaptureImage(Context context, String capturePath) {
        try {
            return decode(context, Uri.parse(capturePath));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the bitmap as a JPEG in the app's private files; returns the file's path.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmap) {
        // Fixed name: each save overwrites the previous profile image.
        File file = new File(context.getFilesDir(), PROFILE_IMAGE_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90, the same as getEncodedBitmapString.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    public static Bitmap loadImageFromStorage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static boolean deleteImageFromStorage(String path) {
        return new File(path).delete();
    }

    /**
     * The bitmap as Base64 (no line breaks) of its JPEG; null for no bitmap.
     */
    public static String getEncodedBitmapString(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the string on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the image, halving its size until neither side exceeds MAX_SIZE.
     */
    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions; no pixels are allocated.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Halves until the longer side fits: 4000x3000 gives 4000, 2000, then 1000, so
        // inSampleSize 4 decodes about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        // Opened again because the bounds pass has already consumed the first stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
