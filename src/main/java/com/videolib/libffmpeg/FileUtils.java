/*
 * Names the hidden edited-images folder on external storage and deletes a file, or a folder tree
 * depth-first.
 */
package com.videolib.libffmpeg;

import android.os.Environment;

import java.io.File;

/**
 * Files of the video library: the folder for edited images, and deletion.
 */
public class FileUtils {
    public static final File TEMP_IMG_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "StatusVideo/.edited");

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        // Only the outcome of this last delete is returned; results for the children are ignored.
        return file.delete();
    }
}
