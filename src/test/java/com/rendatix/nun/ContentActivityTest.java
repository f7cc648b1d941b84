/*
 * Drives ContentActivity under Robolectric from an Intent carrying a title and an asset file name.
 * It checks the header text, the URL the WebView loaded, that the back image finishes the
 * activity, and the banner requests logged under the Ads tag. Each ad request is read back through
 * ShadowLog, because AdRequest logs one line per request and answers later on the main looper.
 */
package com.rendatix.nun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and its first
     * banner request exist by the time the controller is returned.
     */
    private ActivityController<ContentActivity> open(String title, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("title", title).putExtra("content", content);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup();
    }

    @Test
    public void showsTitleAndLoadsPageFromAssets() {
        ContentActivity activity = open("Light", "light.html").get();

        assertEquals("Light", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        WebView webview = activity.findViewById(R.id.webview);
        // The content extra is a bare file name; the test expects the page to be loaded from the
        // app's assets folder under that name.
        assertEquals("file:///android_asset/light.html", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void backImageReturnsToMenu() {
        ContentActivity activity = open("Light", "light.html").get();

        activity.findViewById(R.id.ivback).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerLoadsWithDefaultNpa() {
        ContentActivity activity = open("Light", "light.html").get();

        LinearLayout ads = activity.findViewById(R.id.adContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        assertEquals(1, logs.size());
        assertEquals("banner request " + Utils.bid + " npa=1", logs.get(0).msg);
    }

    @Test
    public void failedBannerIsRetriedOnce() {
        String bid = Utils.bid;
        // This id fails the ad unit pattern: it has one digit where sixteen are needed. Every
        // request made with it is therefore answered as an invalid request.
        Utils.bid = "ca-app-pub-0/0000007874";
        try {
            open("Light", "light.html");
            // The failure reply is posted to the main looper. Idling delivers it, and the single
            // retry the test expects logs the second request.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
        } finally {
            // Utils.bid is static and shared by every test, so it is restored even when an
            // assertion fails.
            Utils.bid = bid;
        }
    }
}
