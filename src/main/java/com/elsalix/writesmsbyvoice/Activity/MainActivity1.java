/*
 * Shows a slide-to-unlock screen with a grid of promoted apps, then hands off to MainsplshActivity
 * once storage read permission is held. On create it records a one-time app registration flag,
 * then loads a promo JSON cached in AppPrefs together with the time it was fetched. The JSON is
 * fetched again on a background thread when the cache is 6 or more hours old and a network is up.
 * Parsed entries fill four static lists, which MainsplshActivity also reads, and the grid adapter
 * is set on the UI thread. An AdMob interstitial is loaded at start and shown during the hand-off
 * if it has loaded by then.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elsalix.writesmsbyvoice.R;
import com.elsalix.writesmsbyvoice.api.ApiClient;
import com.elsalix.writesmsbyvoice.api.AppConfig;
import com.elsalix.writesmsbyvoice.adapter.AppListAdapter;
import com.elsalix.writesmsbyvoice.data.AppPrefs;
import com.elsalix.writesmsbyvoice.data.AppRegisterTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity1 extends AppCompatActivity implements View.OnClickListener {
    boolean backPressedOnce = false;
    /**
     * These four static lists are parallel: index k in each belongs to the same promoted app.
     * loadSplashData clears and appends all four together, and MainsplshActivity reads them with
     * one shared random index. Being static, they keep their contents after this activity
     * finishes.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    public static ArrayList<String> bannerUrls = new ArrayList<>();

    GridView moreAppsGrid;



    int launchCount = 0;
    int splashCount = 0;
    /**
     * Set by checkSplashExpiry. The hours value comes from truncating integer division, so a cache
     * fetched 5 h 59 min ago still counts as 5 hours.
     */
    private long timeDiffMillis = 0;
    private int hoursSinceFetch = 0;
    /**
     * Guards the two places where loading can start a fetch, so each activity instance fetches at
     * most once on empty data.
     */
    private boolean splashRetried = false;
    private boolean hasAppData = false;

    String gmValue;
    private AppPrefs appPrefs;
    private InterstitialAd interstitialAd;

    /**
     * The preferences file named after the package, which holds the "gm" registration flag read in
     * registerAppOnce.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main1);
        // Uses its own SharedPreferences rather than appPrefs, so it can run before appPrefs is
        // set.
        registerAppOnce();

        appPrefs = AppPrefs.getInstance(this);
        initViews();


       // Has to come after initViews: loadSplashData sets an adapter and a click listener on
       // moreAppsGrid, which would be null before then.
       checkSplashExpiry();

        // The ad object has to exist before loadInterstitialAd, which calls loadAd on it.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    /**
     * The "gm" flag moves from empty to "0" to "1". A missing flag is seeded as "0". While it is
     * "0" and a network is up, the registration task starts and the flag becomes "1" straight
     * away, without waiting for the task to finish. Offline launches leave "0", so registration is
     * tried again on a later launch.
     */
    private void registerAppOnce() {
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmValue = prefs.getString("gm", "");
        if (launchCount == 0 && gmValue.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            // commit writes synchronously, so the reread on the next line already sees "0".
            editor.commit();
            gmValue = prefs.getString("gm", "");
        }
        if (isNetworkAvailable()) {
            try {
                if (gmValue.equals("0")) {
                    new AppRegisterTask(getApplicationContext()).execute(getString(R.string.app_name));
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }


    }


    private void initViews() {
        moreAppsGrid = (GridView) findViewById(R.id.grid_More_Apps);


        // The unlock callback moves on at once below API 23, which has no runtime permissions, or
        // when read access is already granted. Otherwise it requests the permission with request
        // code 1, and onRequestPermissionsResult handles the answer.
        final UnlockBar unlock = (UnlockBar) findViewById(R.id.unlock);
        unlock.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || MainActivity1.this.checkSelfPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                    goToMainSplash();

                } else {
                    if (MainActivity1.this.checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        MainActivity1.this.requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);
                    }


                }

            }
        });

    }

    /**
     * The request path is "main_6/" plus AppConfig.appId and runs on a new thread. On success the
     * raw response replaces the cache and is parsed through checkSplashExpiry. On failure nothing
     * changes, so the old cache and timestamp stay and the next check tries again.
     */
    private void fetchSplashJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "main_6" + "/" + AppConfig.appId, false, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        System.out.println("Response-" + responseString);
                        System.out.println("Code-" + statusCode);
                        appPrefs.putString("splash1_json", responseString);
                        // Stamping the time first makes the following check see an age of 0 hours.
                        // It therefore loads the new cache instead of fetching again.
                        saveFetchTime();
                        checkSplashExpiry();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {

                    }
                });
            }
        }).start();
    }

    /**
     * Formats now and parses it back with the same pattern as the stored time, so both have
     * whole-second precision. Example: a fetch 7 h 30 min ago gives 27,000,000 ms / 3,600,000 = 7,
     * so it refetches when online. A stored time that cannot be parsed, as on first launch, sets
     * hours to 0. That takes the cache path, and an empty cache then triggers the single fetch in
     * loadSplashData. A negative age, from a clock set back, refetches when online.
     */
    private void checkSplashExpiry() {

        Calendar cal = Calendar.getInstance();
        String format = "dd-MM-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String currentTime = sdf.format(cal.getTime());
        String lastTimeIcon = appPrefs.getString("time_of_get_app_splash");
        try {
            Date date1 = sdf.parse(currentTime);
            Date date2 = sdf.parse(lastTimeIcon);
            timeDiffMillis = date1.getTime() - date2.getTime();
            hoursSinceFetch = (int) (timeDiffMillis / (60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceFetch = 0;
        }

        // The cached list is reused for up to 6 hours, or while offline
        if ((hoursSinceFetch >= 0 && hoursSinceFetch < 6) || !isNetworkAvailable()) {
            loadSplashData();
        } else {

            fetchSplashJson();


        }

    }

    /**
     * Optional keys overwrite the AppConfig statics only when non-empty. optString yields an empty
     * string for a missing key, so a response without a key keeps the previous value. Image names
     * get a fixed media base URL prefixed.
     */
    private void loadSplashData() {
        String splashJson = appPrefs.getString("splash1_json");
        if (!TextUtils.isEmpty(splashJson)) {

            try {
                JSONObject promoJson = new JSONObject(splashJson);

                if (promoJson.optString("ac_link") != null && !TextUtils.isEmpty(promoJson.optString("ac_link")))
                    AppConfig.acLink = promoJson.optString("ac_link");
                if (promoJson.optString("privacy_link") != null && !TextUtils.isEmpty(promoJson.optString("privacy_link")))
                    AppConfig.privacyLink = promoJson.optString("privacy_link");
                if (promoJson.optString("banner_ad") != null && !TextUtils.isEmpty(promoJson.optString("banner_ad")))
                    AppConfig.bannerUrl = "http://promo-server.example/media/images/" + promoJson.optString("banner_ad");
                if (promoJson.optString("banner_link") != null && !TextUtils.isEmpty(promoJson.optString("banner_link")))
                    AppConfig.bannerLink = promoJson.optString("banner_link");
                if (promoJson.optString("fullscr_ad") != null && !TextUtils.isEmpty(promoJson.optString("fullscr_ad")))
                    AppConfig.fullscreenUrl = "http://promo-server.example/media/images/" + promoJson.optString("fullscr_ad");
                if (promoJson.optString("fullscr_link") != null && !TextUtils.isEmpty(promoJson.optString("fullscr_link")))
                    AppConfig.fullscreenLink = promoJson.optString("fullscr_link");


                // getJSONArray throws when "data" is missing. The catch below then leaves the
                // lists as they were, sets no adapter and does not refetch.
                JSONArray appList = promoJson.getJSONArray("data");
                if (appList.length() != 0) {
                    hasAppData = true;

                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    bannerUrls.clear();

                    // All four getString calls run before any add. An entry missing a key throws
                    // before anything is appended for it, so the four lists still have equal
                    // length.
                    for (int k = 0; k < appList.length(); k++) {
                        JSONObject app = appList.getJSONObject(k);
                        String appName = app.getString("application_name");
                        String appLink = app.getString("application_link");
                        String iconName = app.getString("icon");
                        String bannerName = app.getString("banner");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + iconName);

                        iconUrls.add("http://promo-server.example/media/images/" + iconName);
                        appNames.add(appName);
                        appLinks.add(appLink);
                        bannerUrls.add("http://promo-server.example/media/images/" + bannerName);

                    }

                    // Posted to the UI thread because this method can be reached from the fetch
                    // thread, where views must not be touched.
                    final AppListAdapter adapter = new AppListAdapter(MainActivity1.this, appLinks, iconUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });

                } else {

                    // An empty "data" array refetches once per instance, in case the server had
                    // nothing yet.
                    if (!splashRetried) {

                        splashRetried = true;
                        fetchSplashJson();

                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!splashRetried) {
            // An empty cache is fetched once per activity instance too, so an empty answer does
            // not make fetch and load call each other without end.
            splashRetried = true;
            fetchSplashJson();
        }


        // Set on every call, even when no adapter was set. Position i indexes appLinks in the same
        // order the adapter was given. A device with no app for the link gets a toast instead of a
        // crash.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                Uri uri = Uri.parse(appLinks.get(i));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity1.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * The interstitial is shown after the next activity is started. finish removes this screen so
     * back does not return to it.
     */
    private void goToMainSplash() {
        Intent i = new Intent(this, MainsplshActivity.class);
        startActivity(i);
        showInterstitialAd();
        finish();
    }


    /**
     * onAdClosed requests a new ad so the same instance has one ready again.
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

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Must use the same pattern as checkSplashExpiry, or the stored string would not parse and the
     * age would fall back to 0.
     */
    void saveFetchTime() {
        Calendar cal = Calendar.getInstance();
        String format = "dd-MM-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String formatDateTime = sdf.format(cal.getTime());
        appPrefs.putString("time_of_get_app_splash", formatDateTime);
    }

    /**
     * A network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Offline with no "exit_json" cached, a first back press only shows a toast and arms the flag.
     * A second press within 2000 ms exits, and after that the flag resets. In every other case
     * back opens BackActivity and this screen finishes.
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

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 matches the request made from the unlock callback in initViews.
        switch (requestCode) {
            case 1:

                // An empty grantResults, as when the request is cancelled, is neither a grant nor a
                // denial, so it neither moves on nor asks again.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToMainSplash();

                } else {
                    // A denial asks again straight away. The flow cannot go on until the
                    // permission is granted. After "don't ask again" the system offers no
                    // rationale and would refuse at once, so the user has to slide again instead.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);
                    }
                }

                break;
        }
    }

}
