/*
 * Shared string constants: the ad type that showAd accepts, the preference keys SERVICE_DOWN and
 * ADS_DISABLED, and the text shown when there is no network.
 */
package com.pelvavex.photosuit.utils;

public class AppConstants {
    public static final String INTERSTITIAL_AD = "INTERSTITIAL_AD";
    public static final String SERVICE_DOWN = "SERVICE_DOWN";
    public static final String ADS_DISABLED = "ADS_DISABLED";
    public static final String NO_INTERNET_MESSAGE = "No internet connection. Please check your network and try again.";
}
