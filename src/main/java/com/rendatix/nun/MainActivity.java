/*
 * Home screen that builds the guide's menu and hosts the banner ad. Until a consent choice is
 * stored, each launch starts a background IP country lookup. Listed GDPR countries are sent to
 * GDPRActivity, others get 'npa' set to '0' without being asked, and failures store 'none'. The
 * banner is then set up from the stored 'npa' as in ContentActivity. Next, guidexml.xml is read
 * from the assets and parsed into a DOM: the guide element's title fills the header, each category
 * becomes an inflated section, and each item in it becomes a clickable entry. Tapping an entry
 * requests an interstitial and opens ContentActivity with that item's title and content path.
 */
package com.rendatix.nun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.ason.Ason;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends AppCompatActivity {

    AdView adView;
    LinearLayout adContainer;
    TextView tvtitle;
    InterstitialAd interstitial;
    LinearLayout menuContainer;
    LinearLayout itemsContainer;
    /**
     * One banner retry per activity instance, cleared once it is used.
     */
    boolean mTryAgain = true;
    static Bundle adextras = new Bundle();
    SharedPreferences prefs;

    //XML node keys
    static final String KEY_TITLE = "title";
    /**
     * guidexml.xml is expected to hold a guide element with a title attribute, category elements
     * with a name attribute, and item elements whose title and content children name an entry and
     * its asset page.
     */
    static final String KEY_GUIDE = "guide";
    static final String KEY_CATEGORY = "category";
    static final String KEY_NAME = "name";
    static final String KEY_ITEM = "item";
    static final String KEY_CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("guidepref", Context.MODE_PRIVATE);

        //Country code detection


        final SharedPreferences.Editor editor = prefs.edit();

        // Skipped once either consent button has set GDPR_shown; until then the lookup runs again
        // on every onCreate.
        if (!prefs.getBoolean("GDPR_shown",false)){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpRequest request = HttpRequest.get("http://ip-api.com/json");
                        if(request.ok()){
                            String page = request.body();
                            Ason json = new Ason(page);
                            String country = json.getString("countryCode").toLowerCase();
                            editor.putString("country",country).apply();
                            // The list holds lowercase codes, hence the toLowerCase; the consent
                            // activity is started from this worker thread.
                            if (Utils.getGDPRCountries().contains(json.getString("countryCode").toLowerCase())){
                                Utils.openGDPRActivity(MainActivity.this);
                            }else{
                                // Outside the listed countries, personalised ads are stored
                                // without the consent screen being shown.
                                editor.putString("npa","0");
                                editor.apply();
                            }
                        }else{
                            // A non-OK reply leaves npa unset, so the '1' default keeps ads
                            // non-personalised.
                            editor.putString("country","none").apply();
                        }
                    } catch (Exception exception) {
                        // An exception is handled like a failed reply: no consent screen is shown
                        // and npa stays unset.
                        editor.putString("country","none").apply();
                    }
                }
            }).start();

        }
        //GDPR end

        if(Utils.aid.endsWith("8190")){
            // MobileAds is initialised only when the app id ends with the suffix tested above.
            MobileAds.initialize(this, Utils.aid);
        }

        //ADS
        adextras.putString("npa", prefs.getString("npa","1"));
        // npa is read once here, defaulting to "1" (non-personalised) until one is stored, so a
        // value the lookup thread stores later takes effect on the next onCreate. This static
        // bundle is separate from ContentActivity's.
        adContainer = findViewById(R.id.adContainer);
        adView = new AdView(this);
        adView.setVisibility(View.VISIBLE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Utils.bid);
        final AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adextras)
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The first failure sends one fresh request with the same extras, and the flag
                // then stops further retries.
                if (mTryAgain) {
                    adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adextras).build());
                    mTryAgain = false;
                }
            }
        });
        // The banner loads only if its unit id ends with this suffix; the view is added either
        // way.
        if(Utils.bid.endsWith("7874")){
            adView.loadAd(adRequest);
        }
        adContainer.addView(adView);

        tvtitle= findViewById(R.id.tvTitle);
        menuContainer = findViewById(R.id.menuContainer);


        //Reading xml
        String[] names = new String[0];
        // Asset root names are only logged, under the tag 'names'; if listing throws, the empty
        // array leaves the loop with nothing to do.
        try {
            names = getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        int size = names.length;
        for (int i = 0 ; i < size; i++){
            Log.v("names",names[i]);
        }

        final XMLParser parser = new XMLParser();
        // getXml returns null if the asset cannot be opened or read.
        String xml = getXml("guidexml.xml");
        final Document doc = parser.getDomElement(xml);

        // Takes the first guide element; its title attribute becomes the screen header.
        NodeList nl = doc.getElementsByTagName(KEY_GUIDE);
        Element e = (Element) nl.item(0);
        final String guideTitle = e.getAttribute(KEY_TITLE);

        tvtitle.setText(guideTitle);

        LayoutInflater inflater = LayoutInflater.from(this);
        final LayoutInflater itemInflater= LayoutInflater.from(this);

        //Creating the menu
        NodeList catlist = doc.getElementsByTagName(KEY_CATEGORY);

        // Creates one menu_category view per category element, in document order, and appends it
        // to menuContainer once its items are filled.
        for (int i = 0; i < catlist.getLength(); i++) {

            final View categoryView = inflater.inflate(R.layout.menu_category, null, false);
            TextView header = categoryView.findViewById(R.id.tvCategory);
            // The itemsContainer field is repointed for each category, so the inner loop adds
            // items to the section just inflated.
            itemsContainer = categoryView.findViewById(R.id.itemsContainer);
            Element c = (Element) catlist.item(i);
            String catname = c.getAttribute(KEY_NAME);
            header.setText(catname);
            // getElementsByTagName searches all descendants, so item elements nested deeper under
            // this category are included too.
            NodeList it = c.getElementsByTagName(KEY_ITEM);

            for (int j = 0; j < it.getLength(); j++) {
                final View itemView = itemInflater.inflate(R.layout.menu_item, null, false);
                TextView itemname = itemView.findViewById(R.id.tvItem);
                Element t = (Element) it.item(j);
                final String title = parser.getValue(t, KEY_TITLE);
                // This path is relative to the assets folder; ContentActivity prefixes it with the
                // android_asset file URL.
                final String htmlpath = parser.getValue(t, KEY_CONTENT);
                itemname.setText(title);

                // Each listener captures its own final title and path, so each entry opens its own
                // page.
                itemname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The interstitial is requested before the page opens and is shown
                        // whenever its load completes.
                        loadInterstitialAd();
                        Intent intent = new Intent(MainActivity.this, ContentActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("content", htmlpath);
                        startActivity(intent);
                    }
                });
                itemsContainer.addView(itemView);
            }
            menuContainer.addView(categoryView);
        }
    }

    /**
     * Reads a whole asset into a String: the buffer is sized from available(), filled by a single
     * read and decoded with the platform default charset. Returns null after printing the stack
     * trace if opening or reading throws.
     */
    private String getXml(String fileName) {

        String xml = null;
        try {
            InputStream is = getAssets().open(fileName);
            try {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                xml = new String(buffer);
            } finally {
                // Closes the stream even when reading throws; the outer catch then handles the
                // exception.
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xml;
    }

    public void loadInterstitialAd() {
        // Each call replaces the previous interstitial with a new one built on the application
        // context.
        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(Utils.iid);
        AdRequest ad = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adextras)
                .build();
        // The request is sent only when the interstitial id ends with this suffix.
        if(Utils.iid.endsWith("1459")){
            interstitial.loadAd(ad);
        }
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown as soon as loading completes, through the isLoaded guard below.
                displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

        });

    }

    public void displayInterstitial() {
        // Requires loadInterstitialAd to have set interstitial first; nothing is shown until the
        // ad has loaded.
        if (interstitial.isLoaded())
            interstitial.show();
    }

    private static String encrypt(byte[] seed, byte[] cleartext) throws Exception {
        final MessageDigest md = MessageDigest.getInstance("md5");
        final byte[] digestOfPassword = md.digest(seed);
        final SecretKey key = new SecretKeySpec(digestOfPassword, "AES");
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        final byte[] encryptedText = cipher.doFinal(cleartext);
        return Base64.encodeToString(encryptedText, Base64.DEFAULT);
    }

    private static String decrypt(String seed, byte[] encrypted) throws Exception {
        final MessageDigest md = MessageDigest.getInstance("md5");
        final byte[] digestOfPassword = md.digest(seed.getBytes("UTF-16LE"));
        final SecretKey key = new SecretKeySpec(digestOfPassword, "AES");
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        final byte[] plainTextBytes = cipher.doFinal(encrypted);
        final String plainText = new String(plainTextBytes, "UTF-16LE");
        return plainText;
    }
}
