/*
 * Keeps one interstitial ad tied to an activity. The constructor starts the first load, and each
 * showAd call shows the ad only once it has loaded, then requests the next one so another is ready
 * later.
 */
package com.oblevel.freevideodownloader.adsnetworks;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Keeps an interstitial ad loaded and shows it when asked. */
public class AdManager {
    private final InterstitialAd interstitialAd;

    public AdManager(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
