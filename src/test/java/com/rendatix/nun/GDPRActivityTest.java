/*
 * Exercises GDPRActivity, the consent screen, against a local ip-api server. Its Yes and No
 * buttons stay hidden until the country lookup ends, and each choice writes GDPR_shown and npa to
 * guidepref and swaps the shown text. consent() is the common entry: it restarts the server with a
 * given table, opens the activity, and polls until a country is stored and the buttons are shown.
 * The close views and the back key are checked once a choice has been made.
 */
package com.rendatix.nun;

import static com.rendatix.nun.Lookup.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ipapi.IpApiServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {

    private IpApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the consent screen and waits until its lookup has stored a country and shown the buttons. */
    private GDPRActivity consent(String table) throws Exception {
        // Only one server runs at a time: a test that calls consent twice stops the earlier server
        // before serve repoints the proxy.
        if (server != null) {
            server.stop();
        }
        server = Lookup.serve(table);
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        Lookup.await(() -> {
            // The lookup ends on a background thread, and its UI change lands on the main looper,
            // which runs only when idled. Each poll drains the looper before reading visibility.
            shadowOf(Looper.getMainLooper()).idle();
            return prefs().contains("country") && activity.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE;
        });
        return activity;
    }

    private static String text(GDPRActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_agree_text)).getText().toString();
    }

    @Test
    public void buttonsShowOnceLookupEnds() throws Exception {
        GDPRActivity activity;
        // This socket listens but never accepts, so the app's request gets no reply and the lookup
        // stays pending while the hidden state is asserted.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Lookup.proxyTo(silent.getLocalPort());
            activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
            // Gives the background request time to reach the socket before the buttons are
            // checked.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_yes).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_no).getVisibility());
        }
        // Closing the socket at the end of the try block ends the pending request. The lookup then
        // fails and stores a country value.
        Lookup.await(() -> prefs().contains("country"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_yes).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no).getVisibility());
    }

    @Test
    public void yesAllowsPersonalisedAds() throws Exception {
        GDPRActivity activity = consent("127.0.0.0/8 DE");

        activity.findViewById(R.id.tv_yes).performClick();

        assertTrue(prefs().getBoolean("GDPR_shown", false));
        assertEquals("0", prefs().getString("npa", null));
        assertEquals(activity.getString(R.string.gdpr_agree_text), text(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.sv_text_first).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_text_second).getVisibility());
    }

    @Test
    public void noWithListedOrUnknownCountryAsksForNonPersonalisedAds() throws Exception {
        // With an empty table the lookup fails, and the test expects the same result as for a
        // listed country: No leads to npa=1.
        for (String table : new String[] {"127.0.0.0/8 DE", ""}) {
            // Clearing keeps the second round's await from passing on the first round's stored
            // country.
            prefs().edit().clear().commit();
            GDPRActivity activity = consent(table);

            activity.findViewById(R.id.tv_no).performClick();

            assertTrue(prefs().getBoolean("GDPR_shown", false));
            assertEquals("1", prefs().getString("npa", null));
            assertEquals(activity.getString(R.string.gdpr_disagree_text), text(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_text_second).getVisibility());
        }
    }

    @Test
    public void noWithUnlistedCountryKeepsPersonalisedAds() throws Exception {
        GDPRActivity activity = consent("127.0.0.0/8 US");

        activity.findViewById(R.id.tv_no).performClick();

        // For a country outside the list, No is expected to leave npa at 0.
        assertEquals("0", prefs().getString("npa", null));
    }

    @Test
    public void closeOpensMenuAsOnlyActivity() throws Exception {
        GDPRActivity activity = consent("127.0.0.0/8 DE");
        activity.findViewById(R.id.tv_yes).performClick();

        // getNextStartedActivity consumes the intent, so each pass reads the intent started by
        // that view's click.
        for (int id : new int[] {R.id.tv_close, R.id.ll_button_close}) {
            activity.findViewById(id).performClick();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
            // Masking checks that both flags are set while ignoring any other flags the intent
            // carries.
            assertEquals(flags, started.getFlags() & flags);
        }
    }

    @Test
    public void backWaitsForChoice() throws Exception {
        GDPRActivity activity = consent("127.0.0.0/8 DE");

        // Before Yes or No is chosen, back is expected to be ignored.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_yes).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
