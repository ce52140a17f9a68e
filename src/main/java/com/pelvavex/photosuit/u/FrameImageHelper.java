/*
 * Builds a file-scheme URI string from a saved work's picture path.
 */
package com.pelvavex.photosuit.u;

import android.content.Context;

import com.android.objects.FrameData;

public class FrameImageHelper {

    public static String getImageUri(Context context, FrameData frame) {
        return "file://" + frame.path;
    }
}
