/*
 * Static pass-through to android.util.Log at the debug, error and warning levels, with the same
 * tag and message arguments.
 */
package com.lorvarex.parent.utilities;

/**
 * Hands log lines on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
