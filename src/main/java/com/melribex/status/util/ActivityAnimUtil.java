/*
 * Starts the intent with a scale-up transition from the view's full bounds; an
 * ActivityNotFoundException is logged instead of being thrown to the caller.
 */
package com.melribex.status.util;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

/**
 * Starts an activity that scales up from the tapped view.
 */
public class ActivityAnimUtil {
    public static void startActivitySafely(View view, Intent intent) {
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        try {
            view.getContext().startActivity(intent, options.toBundle());
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityAnimUtil", "No activity for " + intent);
        }
    }
}
