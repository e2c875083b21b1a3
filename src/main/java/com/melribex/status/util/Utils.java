/*
 * Static fields hold app-wide flags and lists that several components read and write, and two
 * helpers compute a fitted draw rectangle and the next free video name.
 */
package com.melribex.status.util;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * State shared by the camera receiver, the camera services and the video service.
 */
public class Utils {
    /**
     * Capture times of the first and last photo of the current camera session, -1 when none.
     */
    public static long FIRST_IMG_TIME = -1;
    public static long LAST_IMG_TIME = -1;
    public static String CAMERA_IMG_PATH = "";
    public static ArrayList<String> capturedImagePath = new ArrayList<>();
    public static ArrayList<String> cameraImageUri = new ArrayList<>();
    public static ArrayList<String> selectedImageUri = new ArrayList<>();
    public static String[] forExit;
    /**
     * CreateVideoService sets this to true for the whole encode and clears it in its finally
     * block.
     */
    public static boolean isVideoCreationRunning = false;
    public static boolean isBackCamAvailable = false;
    public static boolean isFrontCamAvailable = false;
    public static boolean isSSMrunning = false;
    public static boolean showDialog = false;
    /**
     * The user's answer to saving camera photos: 1 yes, 0 no, -1 not answered yet.
     */
    public static int isUserAggry = -1;
    public static int width;
    public static int height;

    /**
     * Returns {left, top, right, bottom} of the bitmap scaled to fit, centred, in a square of the
     * given side.
     */
    public static int[] getCordinate(Bitmap bitmap, int side) {
        // The smaller ratio wins, so a 1200x800 bitmap in side 480 gets scale 0.4, size 480x320
        // and top 80, giving {0, 80, 480, 400}; small bitmaps are scaled up.
        float scale = Math.min((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (side - width) / 2;
        int top = (side - height) / 2;
        return new int[]{left, top, left + width, top + height};
    }

    /**
     * The first name Video_N whose .mp4 is not yet in the app folder.
     */
    public static String getVideoName() {
        int n = 1;
        // Counts up from 1, so with Video_1 and Video_2 present it returns Video_3; a gap left by
        // a deleted Video_1 is filled first.
        while (new File(FileUtils.getAppDirectory(), "Video_" + n + ".mp4").exists()) {
            n++;
        }
        return "Video_" + n;
    }
}
