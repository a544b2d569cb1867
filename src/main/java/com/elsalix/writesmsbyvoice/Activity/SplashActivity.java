/*
 * Shows a blinking title in a font loaded from assets for 5 seconds, then opens MainActivity1 and
 * finishes. An AdMob interstitial is created and its load requested during the wait, but this
 * screen never shows it.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elsalix.writesmsbyvoice.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the hand-off to MainActivity1.
     */
    private static int splashDelayMillis = 5000;
    TextView titleView;

    private InterstitialAd interstitialAd;
    /**
     * Kept as a field so onDestroy can cancel the posted runnable.
     */
    private final Handler handler = new Handler();

    /**
     * onAdClosed requests a new ad so the instance has one ready again.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        return interstitialAd;
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        titleView = (TextView) findViewById(R.id.text);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
        titleView.startAnimation(animation);
        Typeface normalFont = Typeface.createFromAsset(getAssets(), "font5.ttf");
        titleView.setTypeface(normalFont);
        // The posted runnable is cancelled in onDestroy, so leaving with back does not start
        // MainActivity1 after the delay.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent intent = new Intent(SplashActivity.this, MainActivity1.class);
                startActivity(intent);

                // close this activity
                finish();

            }
        }, splashDelayMillis);

    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
