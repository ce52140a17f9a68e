package com.pelvavex.photosuit.analytics;

import android.content.Context;

import com.pelvavex.photosuit.utils.AppLog;

/** Stand-in for the analytics service (not rebuilt): each event goes to the log. */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackEvent(Context context, String category, String action, String label) {
        AppLog.log(TAG, category + " / " + action + " / " + label);
    }

    public static void trackScreen(Context context, String screen) {
        AppLog.log(TAG, "screen: " + screen);
    }
}
