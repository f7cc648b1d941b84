/*
 * Shared constants and helpers for the activities. It holds the AdMob app, banner and interstitial
 * ids, whose endings the activities test before loading, two navigation helpers, and the country
 * list that decides who sees the consent screen.
 */
package com.rendatix.nun;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * aid is passed to MobileAds.initialize, bid to banner AdViews and iid to interstitials.
     */
    public static String aid = "ca-app-pub-0000000000000000~0000000000";
    public static String bid = "ca-app-pub-0000000000000000/0000007874";
    public static String iid = "ca-app-pub-0000000000000000/0000001459";

    public static void openGDPRActivity(Context context){
        Intent i = new Intent(context, GDPRActivity.class);
        // NO_HISTORY keeps the consent screen off the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(i);
    }

    public static void openMainActivity(Context context){
        Intent i = new Intent(context, MainActivity.class);
        // Clears the current task and starts MainActivity as the root of a new one, so back from
        // it exits instead of returning to the consent screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        context.startActivity(i);
    }

    /**
     * Builds a new raw list on each call. The codes are lowercase two-letter strings matched with
     * contains against the lowercased lookup result; for example, 'DE' becomes 'de' and matches.
     * Both 'gb' and 'uk' are listed.
     */
    public static List getGDPRCountries(){
        List gdprCountryCodes = new ArrayList();
        gdprCountryCodes.add("at");
        gdprCountryCodes.add("be");
        gdprCountryCodes.add("bg");
        gdprCountryCodes.add("cy");
        gdprCountryCodes.add("cz");
        gdprCountryCodes.add("de");
        gdprCountryCodes.add("dk");
        gdprCountryCodes.add("ee");
        gdprCountryCodes.add("es");
        gdprCountryCodes.add("fi");
        gdprCountryCodes.add("fr");
        gdprCountryCodes.add("gb");
        gdprCountryCodes.add("gr");
        gdprCountryCodes.add("hr");
        gdprCountryCodes.add("hu");
        gdprCountryCodes.add("ie");
        gdprCountryCodes.add("is");
        gdprCountryCodes.add("it");
        gdprCountryCodes.add("li");
        gdprCountryCodes.add("lt");
        gdprCountryCodes.add("lu");
        gdprCountryCodes.add("lv");
        gdprCountryCodes.add("mt");
        gdprCountryCodes.add("nl");
        gdprCountryCodes.add("no");
        gdprCountryCodes.add("pl");
        gdprCountryCodes.add("pt");
        gdprCountryCodes.add("ro");
        gdprCountryCodes.add("se");
        gdprCountryCodes.add("si");
        gdprCountryCodes.add("sk");
        gdprCountryCodes.add("uk");
        return gdprCountryCodes;
    }
}
