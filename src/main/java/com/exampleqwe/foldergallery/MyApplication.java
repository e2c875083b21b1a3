/*
 * Keeps process-wide state in the Application object: the static instance set in onCreate, the
 * images chosen for the next video and one progress listener. Screens add to and edit
 * selectedImages, and CreateVideoService reads that same list and reports to whatever receiver is
 * set at that moment.
 */
package com.exampleqwe.foldergallery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.melribex.status.data.ImageData;

import java.util.ArrayList;

/**
 * Holds the images selected for the next video and the screen that listens to its progress.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null only before the application has been created.
     */
    private static MyApplication instance;
    public ArrayList<ImageData> selectedImages = new ArrayList<>();
    /**
     * Holds one receiver at a time; a new one replaces the old, and with null the service skips
     * its progress calls.
     */
    private OnProgressReceiver onProgressReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addSelectedImage(ImageData imageData) {
        selectedImages.add(imageData);
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole running list, and each entry is matched by its
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
