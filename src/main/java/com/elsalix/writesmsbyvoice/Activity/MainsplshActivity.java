/*
 * A menu screen reached after unlocking, with start, rate, privacy, more-apps and share buttons.
 * It also shows a promo card picked at random from MainActivity1's static lists and an Audience
 * Network native ad. onCreate finds the views, starts the native ad load and fills the promo card.
 * When the native ad arrives it hides the promo card and fills its own container. onResume creates
 * and loads an Audience Network interstitial that is shown as Start hands off to MainActivity.
 * Offline, or with no promo entries, a banner layout appears in place of the promo card.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.elsalix.writesmsbyvoice.R;
import com.elsalix.writesmsbyvoice.api.AppConfig;
import com.elsalix.writesmsbyvoice.data.AppPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainsplshActivity extends AppCompatActivity implements View.OnClickListener
{
    ImageView rateButton;
    ImageView privacyButton;
    ImageView startButton;
    ImageView moreButton;
    private ImageView shareButton;
    private LinearLayout adLayout;
    boolean backPressedOnce = false;

    private InterstitialAd interstitialAd;
    private String logTag;

    private LinearLayout bannerLayout;
    private NativeAd nativeAd;
    LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private ImageView appIconView;
    private RatingBar ratingBar;
    private ImageView bannerView;
    private TextView installLabel;
    private TextView appNameView;
    /**
     * Picked once in loadPromoCard and read again by the install click listener, so the link
     * opened matches the card shown.
     */
    private int randomIndex;
    private AppPrefs appPrefs;

    /**
     * Called only from the native ad's onAdLoaded. unregisterView drops any earlier view binding
     * before this ad is bound to a newly inflated layout. The AdChoices view goes in at index 0 so
     * it sits before anything already in its container. Only the title and call-to-action button
     * are registered as clickable, together with the media and icon views.
     */
    private void populateNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
// Add the Ad view into the ad container.
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(MainsplshActivity.this);
// Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.ad_unit_native, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

// Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(MainsplshActivity.this,
                nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
// Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView)
                nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    private void shareImage() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppConfig.shareText);
        // This writes the banner drawable into the shared image store on every share, so each
        // share adds another copy there. The store answers null when it cannot take the image.
        String imagePath = MediaStore.Images.Media.insertImage(
                getContentResolver()
                , BitmapFactory.decodeResource(getResources(), R.drawable.banner)
                , null,
                null);
        if (imagePath == null) {
            Toast.makeText(this, "Could not share the image", Toast.LENGTH_SHORT).show();
            return;
        }
        // insertImage returns the new image's content URI as a string, which the chooser's share
        // targets read as EXTRA_STREAM.
        Uri imageUri = Uri.parse(imagePath);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
    }

    /**
     * Runs from onResume, so each return to this screen replaces the interstitial with a new
     * instance and requests it again. Load errors are only logged.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("abc", "abc" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }


        });
        interstitialAd.loadAd();
    }


    /**
     * If the ad has not loaded yet, Start moves on without one.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Online, the promo card is shown and the banner hidden, unless every list is empty, in which
     * case the banner is shown after all. Offline always shows the banner. Example: 5 entries
     * gives nextInt(5), so the index is 0 to 4. With 0 entries, max(1, 0) = 1 keeps nextInt from
     * throwing. The rating is always set to 4.
     */
    private void loadPromoCard() {
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);

            appIconView = (ImageView) findViewById(R.id.ad_app_icon);
            ratingBar = (RatingBar) findViewById(R.id.ad_stars);
            bannerView = (ImageView) findViewById(R.id.ad_banner);
            installLabel = (TextView) findViewById(R.id.ad_call_to_install);
            appNameView = (TextView) findViewById(R.id.ad_appname);
            // One of the loaded promo entries; 0 when none is loaded, and then the banner layout
            // is shown below instead.
            randomIndex = new Random().nextInt(Math.max(1, MainActivity1.appNames.size()));


            // The four lists are cleared and refilled together, so randomIndex is valid in each.
            if (!MainActivity1.bannerUrls.isEmpty() || !MainActivity1.appLinks.isEmpty() || !MainActivity1.iconUrls.isEmpty() || !MainActivity1.appNames.isEmpty()) {

                Picasso.with(MainsplshActivity.this).load(MainActivity1.iconUrls.get(randomIndex)).into(appIconView);
                Picasso.with(MainsplshActivity.this).load(MainActivity1.bannerUrls.get(randomIndex)).into(bannerView);
                appNameView.setText(MainActivity1.appNames.get(randomIndex));
                ratingBar.setRating(4);
                installLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads randomIndex when tapped. loadPromoCard runs only from onCreate, so
                        // the index still names the entry on screen.
                        Uri uri = Uri.parse(MainActivity1.appLinks.get(randomIndex));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainsplshActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }


                    }
                });
            } else {

                adLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);


            }

        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);


        }
    }

    /**
     * Offline, the native ad container is hidden and no request is made.
     */
    private void loadNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (isNetworkAvailable()) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new NativeAd(this, getString(R.string.native_fb));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd != null) {

                        // Ignores a callback for any ad other than the current nativeAd instance.
                        if (nativeAd != ad) {
                            return;
                        }
                        // Inflate Native Ad into Container
                        adLayout.setVisibility(View.GONE);
                        populateNativeAd(nativeAd);
                    }
                }

                @Override public void onError(Ad ad, AdError adError) {
                    Log.e(logTag, "Native ad failed to load: " + adError.getErrorMessage());

                }

                @Override public void onAdClicked(Ad ad) {
                    Log.d(logTag, "Native ad clicked!");
                }

                @Override public void onLoggingImpression(Ad ad) {
                    Log.d(logTag, "Native ad impression logged!");
                }

                @Override public void onMediaDownloaded(Ad ad) {
                    Log.e(logTag, "Native ad finished downloading all assets.");
                }
            });
            nativeAd.loadAd();

        } else {
            nativeAdContainer.setVisibility(View.GONE);

        }
    }

    /**
     * The market scheme opens this app's store page. Without an app for that scheme, the user gets
     * a toast.
     */
    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }


    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Same rule as MainActivity1. Offline with no "exit_json" cached, it needs two back presses
     * within 2000 ms. Otherwise BackActivity opens and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(appPrefs.getString("exit_json")) && !isNetworkAvailable()) {

            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {
            startActivity(new Intent(this, BackActivity.class));
            finish();
        }


    }

    /**
     * Handles the four button ids registered in onCreate. Share has its own listener. Rate checks
     * the network first. Start opens MainActivity, shows the interstitial if it has loaded, then
     * finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rate1:
                if (isNetworkAvailable()) {
                    openPlayStore();

                } else {
                    Toast.makeText(this, "Chek Your Internet Connection", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.pravicy:
                startActivity(new Intent(getApplicationContext(), WebActivity.class));
                break;
            case R.id.Start:
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                showInterstitialAd();

                finish();

                break;

            case R.id.More:
                // Uses the link taken from the promo JSON in MainActivity1, when that JSON had
                // one.
                Uri uristr = Uri.parse(AppConfig.acLink);
                Intent intentstr = new Intent(Intent.ACTION_VIEW, uristr);
                try {
                    startActivity(intentstr);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsplsh2);

        appPrefs = AppPrefs.getInstance(this);


        // Both layouts have to be found before loadNativeAd and loadPromoCard, which switch their
        // visibility.
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        adLayout = (LinearLayout) findViewById(R.id.llAd);

        loadNativeAd();

        rateButton = (ImageView) findViewById(R.id.rate1);
        privacyButton = (ImageView) findViewById(R.id.pravicy);
        startButton = (ImageView) findViewById(R.id.Start);
        moreButton = (ImageView) findViewById(R.id.More);
        shareButton = (ImageView) findViewById(R.id.share);


        rateButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        loadPromoCard();


        // Alpha goes from 1 to 0 over 500 ms and reverses, repeating forever, so the rate button
        // pulses once a second.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        rateButton.startAnimation(animation);

        adLayout = (LinearLayout) findViewById(R.id.llAd);
        AdSettings.addTestDevice("7b3e07850605fd");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();

            }
        });




    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Also runs right after onCreate, so the first interstitial request happens here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd();
    }
}
