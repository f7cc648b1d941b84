/*
 * Consent screen that records whether ads may be personalised. If no choice is stored yet, a
 * background thread looks up the device's country from its IP address. It saves the lowercase
 * code, or 'none', under 'country' and only then reveals the Yes and No buttons on the UI thread.
 * Yes stores 'npa' as '0'; No stores '0' only for a known country outside Utils' GDPR list and '1'
 * otherwise. Both buttons mark 'GDPR_shown' and switch to a second step with matching text, the
 * close controls restart MainActivity, and back is ignored until a choice is saved.
 */
package com.rendatix.nun;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.ason.Ason;
import com.github.kevinsawicki.http.HttpRequest;

public class GDPRActivity extends AppCompatActivity {

    TextView tvyes, tvno, gdprAgreeText, tvClose;
    ScrollView firstStep;
    LinearLayout ll_button_close,secondStep;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);

        tvyes = findViewById(R.id.tv_yes);
        tvno = findViewById(R.id.tv_no);
        gdprAgreeText = findViewById(R.id.tv_agree_text);
        tvClose = findViewById(R.id.tv_close);
        firstStep = findViewById(R.id.sv_text_first);
        secondStep = findViewById(R.id.sv_text_second);
        ll_button_close = findViewById(R.id.ll_button_close);

        prefs = getSharedPreferences("guidepref", Context.MODE_PRIVATE);

        // Hidden until the lookup finishes, so the No handler reads the country that the thread
        // has just stored.
        tvyes.setVisibility(View.INVISIBLE);
        tvno.setVisibility(View.INVISIBLE);

        // The lookup thread and the click handlers share one editor; each apply() commits whatever
        // has been put so far.
        final SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.getBoolean("GDPR_shown",false)){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpRequest request = HttpRequest.get("http://ip-api.com/json");
                        if(request.ok()){
                            String page = request.body();
                            Ason json = new Ason(page);
                            // Lowercased to match the codes in Utils.getGDPRCountries.
                            String country = json.getString("countryCode").toLowerCase();
                            editor.putString("country",country).apply();
                        }else{
                            editor.putString("country","none").apply();
                        }
                    } catch (Exception e) {
                        // Any exception from the request or parsing stores 'none', which the No
                        // handler treats the same as a GDPR country.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvyes.setVisibility(View.VISIBLE);
                                tvno.setVisibility(View.VISIBLE);
                            }
                        });
                        editor.putString("country","none").apply();
                    }
                    // Reached after success, a non-OK reply or an exception, so the buttons appear
                    // in each case.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tvyes.setVisibility(View.VISIBLE);
                            tvno.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();

        }else{
            // A choice was already made, so no lookup is needed and the buttons show at once.
            tvyes.setVisibility(View.VISIBLE);
            tvno.setVisibility(View.VISIBLE);
        }

        tvyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putBoolean("GDPR_shown",true);
                // '0' is passed as AdMob's 'npa' network extra by MainActivity and
                // ContentActivity, allowing personalised ads.
                editor.putString("npa","0");
                editor.apply();
                gdprAgreeText.setText(getString(R.string.gdpr_agree_text));
                firstStep.setVisibility(View.GONE);
                secondStep.setVisibility(View.VISIBLE);
            }
        });

        tvno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putBoolean("GDPR_shown",true);
                // For example, 'us' is known and unlisted, so npa becomes '0'; 'de' is listed and
                // 'none' is unknown, so both give '1'. The 'fr' default is only reached when a
                // country is stored, because a missing key makes the first test fail.
                if (!prefs.getString("country","none").equals("none") && !Utils.getGDPRCountries().contains(prefs.getString("country","fr"))){
                    editor.putString("npa","0");
                }else{
                    editor.putString("npa","1");
                }
                editor.apply();
                gdprAgreeText.setText(getString(R.string.gdpr_disagree_text));
                firstStep.setVisibility(View.GONE);
                secondStep.setVisibility(View.VISIBLE);
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to MainActivity as the only activity in a new task; this screen was
                // opened without history.
                Utils.openMainActivity(GDPRActivity.this);
            }
        });

        ll_button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openMainActivity(GDPRActivity.this);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back does nothing until a choice has set GDPR_shown, so the screen stays until the user
        // answers.
        if (prefs.getBoolean("GDPR_shown",false)){
            super.onBackPressed();
        }
    }
}
