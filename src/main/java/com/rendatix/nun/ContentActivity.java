/*
 * Shows one guide page. The launching intent supplies a title for the header and an HTML path
 * inside the assets folder, which the WebView loads. A smart banner is placed in the ad container;
 * its request carries the 'npa' flag read from the 'guidepref' preferences, and it is retried once
 * if loading fails. loadInterstitialAd builds a fresh interstitial whose load callback hands over
 * to displayInterstitial, which shows the ad only once it has loaded.
 */
package com.rendatix.nun;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ContentActivity extends AppCompatActivity {

    WebView webview;
    TextView tvTitle;
    ImageView ivBack;
    AdView adView;
    LinearLayout adContainer;
    InterstitialAd interstitial;
    /**
     * Allows one reload after the first banner failure; the listener clears it, so later failures
     * stop there.
     */
    boolean mTryAgain = true;
    /**
     * Static, so every instance of this activity shares one bundle; each onCreate overwrites its
     * 'npa' entry with the current preference.
     */
    static Bundle adextras = new Bundle();
    SharedPreferences privSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        privSharedPref = getSharedPreferences("guidepref", Context.MODE_PRIVATE);

        // Expects the 'title' and 'content' extras that MainActivity's item click puts on the
        // intent.
        Bundle extras = getIntent().getExtras();

        //ADS
        adextras.putString("npa", privSharedPref.getString("npa","1"));
        adContainer = findViewById(R.id.adContainer);
        adView = new AdView(this);
        adView.setVisibility(View.VISIBLE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Utils.bid);
        AdRequest adRequest =
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adextras)
                        .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (mTryAgain) {
                    adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adextras).build());
                    // Cleared after the retry is issued, so a failure of the retry itself does not
                    // start another.
                    mTryAgain = false;
                }
            }
        });
        // The banner request is sent only when the banner id ends with this suffix; otherwise the
        // view is still added, with no load requested.
        if(Utils.bid.endsWith("7874")){
            adView.loadAd(adRequest);
        }
        adContainer.addView(adView);
        String title = extras.getString("title");
        String content = extras.getString("content");

        webview = findViewById(R.id.webview);
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivback);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvTitle.setText(title);
        // The content value is a path inside the assets folder; for example, 'page1.html' is
        // appended to the android_asset file URL prefix.
        webview.loadUrl("file:///android_asset/"+content);
    }

    public void loadInterstitialAd() {
        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(Utils.iid);
        AdRequest ad = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adextras)
                .build();
        // Loads only when the interstitial id ends with this suffix; otherwise the listener is
        // attached to an ad with no load requested.
        if(Utils.iid.endsWith("8103")){
            interstitial.loadAd(ad);
        }
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as its load completes.
                displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

        });

    }

    public void displayInterstitial() {
        // Requires loadInterstitialAd to have set interstitial first; the guard keeps show() from
        // running before the ad has loaded.
        if (interstitial.isLoaded())
            interstitial.show();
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
