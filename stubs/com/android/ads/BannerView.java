/*
 * Stand-in for the ad network's banner (ad services are not rebuilt): it asks for a banner and gets
 * none, so it stays empty and hidden, unless a test's own call to InterstitialAd.setFillForTests
 * makes the network fill.
 */
package com.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
        setVisibility(GONE);
    }

    public void load() {
        setVisibility(InterstitialAd.fill ? VISIBLE : GONE);
    }
}
