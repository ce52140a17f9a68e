/*
 * Builds AlertDialogs on the themed context from AppUtils.getThemedContext. showMessage has a
 * single OK button that can also finish the activity. showUpdateDialog opens the given URL through
 * ACTION_VIEW, and updateApp decides whether it has Later and whether it can be cancelled.
 */
package com.pelvavex.photosuit.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ais.man.photo.suit.R;
import com.pelvavex.photosuit.utils.AppUtils;

public class DialogHelper {

    public void showMessage(Activity activity, String message) {
        // The short form is cancellable and leaves the activity open.
        showMessage(activity, message, true, false);
    }

    public void showMessage(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(AppUtils.getThemedContext(activity))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only OK finishes; when the dialog is cancellable, back dismisses it and
                        // the activity stays open.
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** updateApp 1: Update or Later; 2: Update only, and the dialog cannot be cancelled. */
    public void showUpdateDialog(final Activity activity, int updateApp, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity))
                .setTitle(R.string.app_name)
                .setMessage(R.string.update_message)
                .setCancelable(updateApp != 2)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is parsed as given and viewed with whatever app handles it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        // Only 1 adds Later, so a value such as 0 gives a cancellable dialog with Update alone.
        if (updateApp == 1) {
            builder.setNegativeButton(R.string.later, null);
        }
        builder.show();
    }
}
