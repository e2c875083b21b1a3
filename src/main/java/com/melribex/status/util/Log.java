/*
 * Forwards to android.util.Log with the same tag and message; error and e behave alike, as do
 * debug and d.
 */
package com.melribex.status.util;

/**
 * Short names over android.util.Log.
 */
public class Log {
    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
