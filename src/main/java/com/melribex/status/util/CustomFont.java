package com.melribex.status.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's regular typeface, from its assets.
 */
public class CustomFont {
    public static Typeface getTypefaceRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "regular.ttf");
    }
}
