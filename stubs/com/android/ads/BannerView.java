/*
 * Stand-in for the ad network's banner (ad services are not rebuilt): it asks for a banner and gets
 * none, so it stays empty and hidden, unless a test's own call to InterstitialAd.setFillForTests
 * makes the network fill.
 */
package com.android.ads;

import android.content.Context;
import android.view.View;

public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void load() {
        setVisibility(InterstitialAd.fill ? VISIBLE : GONE);
    }
}
