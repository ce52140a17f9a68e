/*
 * Logging helpers over android.util.Log: errors go out at error level with their stack trace,
 * plain messages at debug level under the caller's tag.
 */
package com.pelvavex.photosuit.utils;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "PhotoSuit";

    public static void log(Throwable throwable) {
        // String.valueOf turns a null exception message into "null" for the log text.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(Context context, String tag, Throwable throwable) {
        Log.e(tag, context.getPackageName() + ": " + throwable.getMessage(), throwable);
    }
}
