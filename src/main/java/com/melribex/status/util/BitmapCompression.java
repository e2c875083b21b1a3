/*
 * Bitmap helpers for photos. checkBitmap trades resolution for memory by picking a sample size
 * from the file's byte length, then corrects orientation from EXIF; getCropSquare and
 * combineImages reshape bitmaps that are already decoded.
 */
package com.melribex.status.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Decoding and combining of photos for previews and notifications.
 */
public class BitmapCompression {

    /**
     * Decodes filePath with a sample size picked from the file's byte length and rotates it per
     * its EXIF orientation. Returns null when the EXIF read throws IOException.
     */
    public static Bitmap checkBitmap(String filePath) {
        int inSampleSize;
        Bitmap rotatedBitmap = null;
        File file = new File(filePath);
        // The thresholds are in MiB. A file of 3.5 MiB (3,670,016 bytes) or more decodes at 1/8
        // per side, 2.2 to 3.5 MiB at 1/4, and 1.2 to 2.2 MiB at 1/2. For example, a
        // 3,000,000-byte file gets 4, so a 4000x3000 image decodes at 1000x750.
        if (file.length() >= (3.5 * 1048576)) {
            inSampleSize = 8;
        } else if (file.length() >= (2.2 * 1048576)) {
            inSampleSize = 4;
        } else if (file.length() >= (1.2 * 1048576)) {
            inSampleSize = 2;
        } else {
            inSampleSize = 1;
        }
        BitmapFactory.Options options_size = new BitmapFactory.Options();
        options_size.inJustDecodeBounds = true;
        options_size.inSampleSize = inSampleSize;
        // A bounds-only pass that allocates no pixels and fills options_size.outWidth and
        // outHeight, which set the region size for createBitmap below.
        BitmapFactory.decodeFile(filePath, options_size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options_size.inJustDecodeBounds = true;
        options.inSampleSize = inSampleSize;
        // The pixel decode, at the same sample size.
        Bitmap decodedBitmap = BitmapFactory.decodeFile(filePath, options);
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String orientString = exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as normal and leaves rotationAngle at 0. Only the
            // 90, 180 and 270 orientations rotate; any other value also stays at 0.
            int orientation = orientString != null ? Integer
                    .parseInt(orientString)
                    : ExifInterface.ORIENTATION_NORMAL;
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;
            Matrix matrix = new Matrix();
            // Rotates about the bitmap centre.
            matrix.setRotate(rotationAngle, (float) decodedBitmap.getWidth() / 2,
                    (float) decodedBitmap.getHeight() / 2);
            // The region from (0,0) of outWidth by outHeight is drawn through the matrix with
            // filtering on; at 90 or 270 degrees the result's width and height are swapped.
            rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0,
                    options_size.outWidth, options_size.outHeight, matrix, true);
        } catch (IOException e) {
            // The stack trace is printed and rotatedBitmap stays null, so the decoded bitmap is
            // not returned.
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * Crops the bitmap to its centred square.
     */
    public static Bitmap getCropSquare(Bitmap bitmap) {
        // A 1200x800 bitmap gives side 800 and x offset 200, so the middle 800x800 is kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Puts the two bitmaps side by side, the first on the left.
     */
    public static Bitmap combineImages(Bitmap left, Bitmap right) {
        // For example, 300x200 and 400x500 give 700x500; the area below the shorter image stays
        // transparent.
        Bitmap combined = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
                Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(left, 0f, 0f, null);
        // The right image starts at x equal to left's width, so the two meet without overlap.
        canvas.drawBitmap(right, left.getWidth(), 0f, null);
        return combined;
    }
}
