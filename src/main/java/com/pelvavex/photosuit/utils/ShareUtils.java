/*
 * Shares one file through ACTION_SEND. The file is exposed as a content URI from the
 * "<package>.fileprovider" authority, with read permission granted to the receiver. When a package
 * is given the intent goes straight to that app; otherwise a chooser is shown. Either way it
 * starts for result.
 */
package com.pelvavex.photosuit.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareUtils {
    // started for result, so that the caller's onActivityResult runs when the share returns
    private static final int SHARE_REQUEST = 1001;

    public static void shareImage(Activity activity, String path, String title) {
        shareImage(activity, path, title, null);
    }

    public static void shareImage(Activity activity, String path, String title, String packageName) {
        // FileProvider throws IllegalArgumentException for a file outside its configured roots, so
        // the path must lie under one of them.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
            activity.startActivityForResult(intent, SHARE_REQUEST);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, title), SHARE_REQUEST);
        }
    }
}
