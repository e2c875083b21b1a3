/*
 * Caches the asset typeface in a static field after the first call, so later calls ignore their
 * context and share one instance.
 */
package com.melribex.status.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's regular typeface, read once from its assets.
 */
public class CustomFont {
    private static Typeface regular;

    public static Typeface getTypefaceRegular(Context context) {
        if (regular == null) {
            regular = Typeface.createFromAsset(context.getAssets(), "regular.ttf");
        }
        return regular;
    }
}
