package com.braterix.multicollage.common.util;

import com.braterix.multicollage.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the editor: its cache dir, where ImageUtils.saveBitmap writes, and the type of an
 * image file read from its first bytes. A name without a leading '/' means a file in the cache
 * dir.
 */
public class MediaUtils {

    public enum ImageType {
        JPEG("jpeg"), PNG("png"), GIF("gif"), WEBP("webp"), BMP("bmp");

        private final String value;

        ImageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The editor's dir inside the app's cache dir; made again when it was deleted.
     */
    public static File getCacheDir() {
        // Needs MyApplication.onCreate to have run; getContext is null before it.
        File dir = new File(MyApplication.Companion.getContext().getCacheDir(), "image_edit");
        // Remakes the dir when it was deleted; nothing happens when it exists.
        dir.mkdirs();
        return dir;
    }

    private static File toFile(String name) {
        File file = new File(name);
        // A relative name resolves against the cache dir.
        return file.isAbsolute() ? file : new File(getCacheDir(), name);
    }

    public static boolean isFileExists(String name) {
        // A null name or a directory gives false.
        return name != null && toFile(name).isFile();
    }

    /**
     * Deletes the file; inCacheDir true takes name as a file of the cache dir even when it looks
     * like a path.
     */
    public static boolean deleteFile(String name, boolean inCacheDir) {
        File file = inCacheDir ? new File(getCacheDir(), name) : toFile(name);
        return file.delete();
    }

    /**
     * Deletes the dir with everything in it.
     */
    public static boolean deleteDir(File dir) {
        // listFiles is null when dir is not a directory or cannot be read; then only dir itself is
        // tried.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        // The result is for dir alone, which does not delete while anything is left inside it.
        return dir.delete();
    }

    /**
     * The type from the file's first bytes, or null when it is none of ImageType.
     */
    public static ImageType getImageType(String path) throws IOException {
        // Twelve bytes reach the WEBP tag at bytes 8 to 11.
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(path)) {
            // read may return fewer bytes than asked, or -1 for an empty file; the checks below
            // use only what was read.
            read = in.read(head);
        }
        // JPEG's signature is not text, so it is checked byte by byte.
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return ImageType.JPEG;
        }
        String start = new String(head, 0, Math.max(read, 0), "ISO-8859-1");
        if (start.startsWith("\u0089PNG")) {
            return ImageType.PNG;
        }
        if (start.startsWith("GIF8")) {
            return ImageType.GIF;
        }
        // RIFF also heads other formats, so bytes 8 to 11 must read WEBP; the length check covers
        // files shorter than 12 bytes.
        if (start.startsWith("RIFF") && start.length() >= 12 && start.startsWith("WEBP", 8)) {
            return ImageType.WEBP;
        }
        if (start.startsWith("BM")) {
            return ImageType.BMP;
        }
        return null;
    }
}
