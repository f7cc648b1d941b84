/*
 * Stand-in for the Google Mobile Ads service, which is not served here: no ads are fetched.
 */
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * One ad request with its network extras. Sending it logs the request under TAG and answers later
 * on the main thread: loaded for a well-formed ad unit id, an invalid request otherwise.
 */
public class AdRequest {

    static final String TAG = "Ads";
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

    private final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    /** The listener is asked for when the answer comes, so one set after loadAd is told too. */
    void send(String kind, String adUnitId, Supplier<AdListener> listener, Runnable onLoaded) {
        Log.i(TAG, kind + " request " + adUnitId + " npa=" + extras.getString("npa"));
        boolean valid = adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener reply = listener.get();
            if (valid) {
                onLoaded.run();
                if (reply != null) {
                    reply.onAdLoaded();
                }
            } else if (reply != null) {
                reply.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public static class Builder {

        private Bundle extras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras = networkExtras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
