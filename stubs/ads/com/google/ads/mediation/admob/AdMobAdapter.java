/*
 * Stand-in for the Google Mobile Ads service, which is not served here: no ads are fetched.
 */
package com.google.ads.mediation.admob;

/**
 * Names the network that an AdRequest's extras bundle is meant for.
 */
public class AdMobAdapter {
}
