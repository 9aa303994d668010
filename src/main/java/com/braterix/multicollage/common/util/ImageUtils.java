package com.braterix.multicollage.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads images from files and writes bitmaps into the editor's cache dir.
 */
public class ImageUtils {

    /**
     * Returns null when the file is missing or is not an image.
     */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    /**
     * Writes the bitmap as a PNG named name in MediaUtils.getCacheDir(), replacing any file of
     * that name, and returns its path; null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        // An existing file of that name is overwritten.
        File file = new File(MediaUtils.getCacheDir(), name);
        // The stream is closed even when writing fails; a failed open or write gives null.
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
