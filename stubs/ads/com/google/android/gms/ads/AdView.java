/*
 * Stand-in for the Google Mobile Ads service, which is not served here: no ads are fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner: once its ad has loaded it shows a plain grey box with the word "Ad".
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.send("banner", adUnitId, () -> listener, () -> {
            TextView box = new TextView(getContext());
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(Color.LTGRAY);
            box.setTextColor(Color.BLACK);
            removeAllViews();
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.round(50 * getResources().getDisplayMetrics().density)));
        });
    }
}
