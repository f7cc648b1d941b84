/*
 * Checks MainActivity's menu, built from the guide in the app's assets, and its ads, with
 * GDPR_shown stored beforehand. The menu is read through the helpers at the end. menuContainer
 * holds one view per category, each with a tvCategory title and an itemsContainer whose children
 * each hold a tvItem. Ad behaviour is read from the lines AdRequest logs under the Ads tag, one
 * per request, plus one line when an interstitial is shown.
 */
package com.rendatix.nun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void consentStored() {
        // No country check: these tests reach no server.
        Lookup.prefs().edit().putBoolean("GDPR_shown", true).commit();
    }

    @Test
    public void menuShowsGuideFromAssets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Houseplant Guide", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        LinearLayout menu = activity.findViewById(R.id.menuContainer);
        // The expected counts and titles are those of the bundled guide: two categories, holding
        // two items and one item.
        assertEquals(2, menu.getChildCount());
        assertEquals("Getting Started", categoryName(menu, 0));
        assertEquals("Care", categoryName(menu, 1));
        LinearLayout first = menu.getChildAt(0).findViewById(R.id.itemsContainer);
        assertEquals(2, first.getChildCount());
        assertEquals("Choosing a Plant", itemTitle(menu, 0, 0));
        assertEquals("Light", itemTitle(menu, 0, 1));
        LinearLayout second = menu.getChildAt(1).findViewById(R.id.itemsContainer);
        assertEquals(1, second.getChildCount());
        assertEquals("Watering", itemTitle(menu, 1, 0));
    }

    @Test
    public void tapOnItemOpensItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Category 1, item 0 is Watering. The click should start ContentActivity with that item's
        // title and page file as extras.
        item(activity.findViewById(R.id.menuContainer), 1, 0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Watering", started.getStringExtra("title"));
        assertEquals("watering.html", started.getStringExtra("content"));
    }

    @Test
    public void tapOnItemShowsInterstitialOnceLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the banner request logged during setup, so log index 0 becomes the interstitial
        // request.
        ShadowLog.clear();

        item(activity.findViewById(R.id.menuContainer), 0, 0).performClick();
        // Only the request has been logged at this point, because its reply is posted to the main
        // looper and not yet delivered.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        // Running the reply marks the interstitial loaded and calls the app's listener, which the
        // test expects to show the ad.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        assertEquals("interstitial request " + Utils.iid + " npa=1", logs.get(0).msg);
        assertEquals("interstitial shown " + Utils.iid, logs.get(1).msg);
    }

    @Test
    public void bannerLoadsWithDefaultNpa() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        LinearLayout ads = activity.findViewById(R.id.adContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The Ad text box is added only when the banner's reply has run. This assertion therefore
        // also shows that the reply was delivered during setup().
        assertEquals("Ad", ((TextView) ((AdView) ads.getChildAt(0)).getChildAt(0)).getText().toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        assertEquals(1, logs.size());
        assertEquals("banner request " + Utils.bid + " npa=1", logs.get(0).msg);
    }

    @Test
    public void failedBannerIsRetriedOnce() {
        String bid = Utils.bid;
        // This id fails the ad unit pattern, so each request made with it is answered as invalid.
        Utils.bid = "ca-app-pub-0/0000007874";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
        } finally {
            // Restored even when an assertion fails, since Utils.bid is static and shared by every
            // test.
            Utils.bid = bid;
        }
    }

    static String categoryName(LinearLayout menu, int category) {
        return ((TextView) menu.getChildAt(category).findViewById(R.id.tvCategory)).getText().toString();
    }

    /**
     * Both indexes are layout positions: category among menuContainer's children, and item within
     * that category's itemsContainer.
     */
    static TextView item(LinearLayout menu, int category, int item) {
        LinearLayout items = menu.getChildAt(category).findViewById(R.id.itemsContainer);
        return items.getChildAt(item).findViewById(R.id.tvItem);
    }

    static String itemTitle(LinearLayout menu, int category, int item) {
        return item(menu, category, item).getText().toString();
    }
}
