package com.melribex.status.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences. The first getInstance call makes the instance; later calls
 * return it whatever context they pass, null included.
 */
public class EPreferences {
    private static EPreferences instance;
    private SharedPreferences preferences;

    private EPreferences(Context context) {
        // Reads the default preferences of the first context passed to getInstance.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static EPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new EPreferences(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Returns defValue when the key has never been written.
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
