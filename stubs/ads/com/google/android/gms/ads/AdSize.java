/*
 * Stand-in for the Google Mobile Ads service, which is not served here: no ads are fetched.
 */
package com.google.android.gms.ads;

/**
 * The size of a banner.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
