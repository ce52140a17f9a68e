/*
 * Static helpers: default-shared-preference access, including the ADS_DISABLED flag behind
 * isAdEnabled; package and version lookups; a dialog-themed context; and drawing a view into a
 * bitmap. The saved-works folder ties saveBitmap, which writes there, to getSavedFrames, which
 * lists it newest first.
 */
package com.pelvavex.photosuit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.android.objects.FrameData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AppUtils {

    public static String getStringPref(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putPreference(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isAdEnabled(Context context) {
        // A missing preference counts as false, so ads are on until ADS_DISABLED is stored as
        // true.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConstants.ADS_DISABLED, false);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.log(e);
            // 0 is returned when the package manager cannot find this app's own package.
            return 0;
        }
    }

    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Bitmap captureLayout(View view) {
        // The view must already be laid out; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // the saved-works folder, which Save writes and My works lists (under the FileProvider's external root)
    private static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Man Photo Suit");
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) throws IOException {
        File folder = savedFolder();
        // The result of mkdirs is not checked; a folder that cannot be made shows up as a
        // FileNotFoundException from FileOutputStream, thrown to the caller.
        folder.mkdirs();
        File file = new File(folder, name + "." + format);
        try (OutputStream out = new FileOutputStream(file)) {
            // Only "png" selects PNG and any other format string writes JPEG, while the extension
            // is the string as given; PNG ignores quality, and a false from compress returns null.
            if (!bitmap.compress("png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    public static List<FrameData> getSavedFrames() {
        File[] files = savedFolder().listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
        List<FrameData> frames = new ArrayList<>();
        // listFiles gives null when the folder does not exist, which yields an empty list.
        if (files != null) {
            // reversed() applies to the whole comparator, so files come out newest first and ties
            // by name descending; "b.png" comes before "a.png" at the same time.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
            for (File file : files) {
                frames.add(new FrameData(file.getAbsolutePath()));
            }
        }
        return frames;
    }
}
