package com.rendatix.nun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ipapi.IpApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test: Robolectric hosts the app. The ip-api replacement places this
 * machine's loopback range in the country given by -Dcountry (DE, a listed one, by default);
 * MainActivity is launched, its country check ends, the screen it asked for is opened, and what
 * each screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        IpApiServer server = Lookup.serve("127.0.0.0/8 " + System.getProperty("country", "DE"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Lookup.await(() -> Lookup.prefs().contains("npa") || shadowOf(main).peekNextStartedActivity() != null
                    || "none".equals(Lookup.prefs().getString("country", null)));
            print(main);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                GDPRActivity consent = Robolectric.buildActivity(GDPRActivity.class, next).setup().get();
                Lookup.await(() -> {
                    shadowOf(Looper.getMainLooper()).idle();
                    return consent.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE;
                });
                print(consent);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (country: "
                + Lookup.prefs().getString("country", null) + ")");
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
