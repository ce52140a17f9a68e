/*
 * Base activity for the app's screens. Its onCreate sets up the process-wide ImageLoader once with
 * memory caching. The ad helpers share a banner and an interstitial: onUserAction or
 * loadInterstitial prepares an interstitial while ads are on, startActivityWithAd shows it and
 * holds back the start until it closes, and afterNavigationClick shows it when one is ready.
 * releaseAds takes the banner down. The destroyed flag, set in onDestroy, stops a deferred start
 * after the screen is gone.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.ads.BannerView;
import com.android.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvavex.photosuit.utils.AppConstants;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The base of the app's screens: the image loader's set-up, network and message helpers, and the ads. */
public class LocalBaseActivity extends Activity {
    private BannerView banner;
    private InterstitialAd interstitial;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader loader = ImageLoader.getInstance();
        // ImageLoader is a singleton, and every subclass passes through here, so only the first
        // screen created initialises it.
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
            // The application context is used so the configuration does not hold on to this
            // activity.
            loader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options).build());
        }
    }

    public Activity getActivity() {
        return this;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return network != null && network.isConnected();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void markDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /** Writes the bitmap as a PNG into the cache folder and returns its path, or null when that fails. */
    protected String writeCachePng(Bitmap bitmap, String name) {
        File file = new File(getCacheDir(), name + ".png");
        // try-with-resources closes the stream on both paths; the result of compress is not
        // checked, so the path comes back whenever no IOException occurs, and an equal name
        // overwrites the earlier file.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLog.log(e);
            return null;
        }
    }

    public void loadBanner(int containerId) {
        // Any earlier banner is first removed from its parent while the interstitial is kept, so
        // repeated calls leave one banner.
        releaseAds(false);
        banner = new BannerView(this);
        ((ViewGroup) findViewById(containerId)).addView(banner);
        banner.load();
    }

    public void loadInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.load();
    }

    private boolean interstitialLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    /**
     * True when ads are off in preferences or no interstitial has loaded; callers then go on
     * without an ad.
     */
    public boolean canSkipAd() {
        return !AppUtils.isAdEnabled(this) || !interstitialLoaded();
    }

    public void showAd(String type) {
        if (AppConstants.INTERSTITIAL_AD.equals(type) && interstitialLoaded()) {
            // Clearing the close callback keeps one left by startActivityWithAd from starting an
            // activity again when this ad closes.
            interstitial.setOnClosed(null);
            interstitial.show();
        }
    }

    public void onUserAction() {
        // Starts a new load only while ads are on and nothing is ready; an interstitial that is
        // still loading counts as not ready and is replaced.
        if (AppUtils.isAdEnabled(this) && !interstitialLoaded()) {
            loadInterstitial();
        }
    }

    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        if (interstitialLoaded()) {
            // The start waits for the ad to close and is dropped if this screen was destroyed or
            // the target activity is finishing by then.
            interstitial.setOnClosed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && !activity.isFinishing()) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
            interstitial.show();
        } else {
            // With no loaded ad the activity starts at once.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void releaseAds(boolean destroy) {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
        if (destroy) {
            // Only a full release drops the interstitial, after which interstitialLoaded is false
            // and nothing can be shown.
            interstitial = null;
        }
    }

    public void removeAds() {
        releaseAds(true);
    }

    public void onNavigationClick() {
        onUserAction();
    }

    public void afterNavigationClick() {
        if (!canSkipAd()) {
            showAd(AppConstants.INTERSTITIAL_AD);
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy so an ad-close callback arriving later sees the
        // screen as gone.
        markDestroyed(true);
        super.onDestroy();
    }
}
