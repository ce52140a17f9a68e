/*
 * Stand-in for the progress-view library's LoadingDialog (outside code that is not served): a dialog
 * with a spinner in the given colour.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    private final ProgressBar spinner;

    public LoadingDialog(Context context) {
        super(context);
        spinner = new ProgressBar(context);
        setContentView(spinner);
        setCancelable(false);
    }

    public void setColor(int color) {
        spinner.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        if (!isShowing()) {
            show();
        }
    }

    public void stop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
