/*
 * Launches MainActivity against a local ip-api server whose table puts the loopback range in a
 * chosen country. It checks what the country check stores in guidepref and whether the consent
 * screen is opened. The lookup runs off the main thread, so tests poll with Lookup.await before
 * asserting. The server is stopped after each test because the proxy properties keep pointing the
 * app at it.
 */
package com.rendatix.nun;

import static com.rendatix.nun.Lookup.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ipapi.IpApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CountryCheckTest {

    private IpApiServer server;

    @After
    public void stop() {
        // JUnit makes a new instance per test, so server stays null unless that test started one.
        if (server != null) {
            server.stop();
        }
    }

    private ShadowActivity launch() {
        return shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void listedCountryOpensConsentScreen() throws Exception {
        server = Lookup.serve("127.0.0.0/8 DE");
        ShadowActivity main = launch();

        Lookup.await(() -> main.peekNextStartedActivity() != null);
        // The table's DE is expected to be stored lower-cased as de.
        assertEquals("de", prefs().getString("country", null));
        assertEquals("banner request " + Utils.bid + " npa=1", ShadowLog.getLogsForTag("Ads").get(0).msg);
        assertEquals(GDPRActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlistedCountryAllowsPersonalisedAds() throws Exception {
        server = Lookup.serve("127.0.0.0/8 US");
        ShadowActivity main = launch();

        Lookup.await(() -> prefs().contains("npa"));
        assertEquals("us", prefs().getString("country", null));
        assertEquals("0", prefs().getString("npa", null));
        assertNull(main.peekNextStartedActivity());
    }

    @Test
    public void failedLookupStoresNone() throws Exception {
        // An empty table matches no address, so the server answers status fail, and the app is
        // expected to store none.
        server = Lookup.serve("");
        ShadowActivity failReply = launch();
        Lookup.await(() -> prefs().contains("country"));
        assertEquals("none", prefs().getString("country", null));
        assertNull(failReply.peekNextStartedActivity());

        // Cleared so that the await below waits for the second launch's write instead of passing
        // on the first launch's none.
        prefs().edit().clear().commit();
        // Nothing listens on that port, so the connection itself fails instead of receiving a fail
        // reply.
        Lookup.proxyTo(Lookup.closedPort());
        ShadowActivity closedPort = launch();
        Lookup.await(() -> prefs().contains("country"));
        assertEquals("none", prefs().getString("country", null));
        assertNull(closedPort.peekNextStartedActivity());
    }

    @Test
    public void storedChoiceSkipsLookup() throws Exception {
        server = Lookup.serve("127.0.0.0/8 DE");
        prefs().edit().putBoolean("GDPR_shown", true).commit();

        launch();
        // This is a fixed wait instead of await because there is no value to poll for. The check
        // is for a country that is still absent after any lookup would have ended.
        Thread.sleep(500);

        assertFalse(prefs().contains("country"));
    }
}
