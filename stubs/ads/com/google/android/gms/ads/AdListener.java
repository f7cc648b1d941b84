/*
 * Stand-in for the Google Mobile Ads service, which is not served here: no ads are fetched.
 */
package com.google.android.gms.ads;

/**
 * Told how an ad request ended.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
