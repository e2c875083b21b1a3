/*
 * Resolves the app folder on external storage and offers helpers for its files: clearing the tmp
 * folder and ordering frame paths by number.
 */
package com.melribex.status.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app folder on external storage, where videos are saved, and its tmp folder for frames.
 */
public class FileUtils {

    static File getAppDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "StatusVideo");
    }

    /**
     * Returns the app folder, creating it when missing.
     */
    public static String getPath(Context context) {
        File dir = getAppDirectory();
        // Called on every lookup; mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Deletes every file in the tmp folder and leaves the folder itself in place.
     */
    public static void deleteTempFile(Context context) {
        File tmp = new File(getPath(context), "tmp");
        File[] files = tmp.listFiles();
        if (files != null) {
            for (File file : files) {
                com.videolib.libffmpeg.FileUtils.deleteFile(file);
            }
        }
        // Recreates tmp when it was missing, so callers can write into it afterwards.
        tmp.mkdirs();
    }

    /**
     * Sorts paths by the number in the file name, so frame_00002 comes before frame_00010.
     */
    public static ArrayList<String> sortByNumberPath(ArrayList<String> paths) {
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Long.compare(numberOf(lhs), numberOf(rhs));
            }
        });
        return paths;
    }

    private static long numberOf(String path) {
        // Every non-digit is dropped, so "frame_00010.jpg" gives 10 and "img2_v3" gives 23; a name
        // with no digits sorts as 0.
        String digits = new File(path).getName().replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
