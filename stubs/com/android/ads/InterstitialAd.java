/*
 * Stand-in for the ad network's interstitial (ad services are not rebuilt): it never fills, so
 * isLoaded stays false, unless a test's own call to setFillForTests makes it fill. A filled one shows
 * a plain dialog; closing it runs the closed callback.
 */
package com.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd {
    static boolean fill;
    private final Context context;
    private boolean loaded;
    private Runnable onClosed;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** Only tests call this: it makes the network serve ads. */
    public static void setFillForTests(boolean fillAds) {
        fill = fillAds;
    }

    public void load() {
        loaded = fill;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public void show() {
        loaded = false;
        Dialog ad = new Dialog(context);
        TextView text = new TextView(context);
        text.setText("Ad");
        ad.setContentView(text);
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        ad.show();
    }
}
