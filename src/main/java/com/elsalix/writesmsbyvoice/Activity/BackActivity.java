/*
 * Runs an exit screen that shows a grid of apps read from a JSON list cached in AppPrefs, and asks
 * the user on back press whether to leave. onCreate calls checkExitPolicy, which either fetches
 * fresh JSON on a background thread through ApiClient or renders the cached copy with showAppList.
 * A successful fetch stores the JSON and the fetch time, then runs checkExitPolicy again so the
 * new list is shown. onResume loads a fresh interstitial, and the dialog's Yes shows it when
 * loaded; dismissing the ad opens a thank-you dialog whose OK finishes the activity.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elsalix.writesmsbyvoice.R;
import com.elsalix.writesmsbyvoice.api.ApiClient;
import com.elsalix.writesmsbyvoice.api.AppConfig;
import com.elsalix.writesmsbyvoice.adapter.AppListAdapter;
import com.elsalix.writesmsbyvoice.data.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends Activity
{

    /**
     * Parallel lists filled together from the same JSON entries, so index i in each describes one
     * app; being static, they are shared by every instance and keep their contents after the
     * activity finishes.
     */
    public static ArrayList<String> iconUrls;
    public static ArrayList<String> appLinks;
    public static ArrayList<String> appNames;
    GridView appGrid;
    LinearLayout confirmExitLayout;
    private AppPrefs preferenceStore;
    /**
     * Whole hours between now and the last stored fetch time, recomputed on each checkExitPolicy
     * call; set to 0 when the stored time can't be parsed.
     */
    private int hoursSinceExit;
    private InterstitialAd interstitialAd;
    /**
     * Set on the first successful fetch and never reset in this class, so an empty or missing list
     * triggers at most one fetch per instance instead of a fetch, show, fetch loop.
     */
    private boolean exitConfigLoaded;
    /**
     * Tracks whether the current interstitial has loaded; Yes in the exit dialog shows the ad only
     * when this is true and otherwise finishes at once.
     */
    private boolean interstitialLoaded;

    public BackActivity()
    {
        exitConfigLoaded = false;
        interstitialLoaded = false;
    }

    /**
     * Requests the exit list on a new thread so the network call stays off the UI thread. On
     * success the JSON and the current time are stored before checkExitPolicy runs, so the hour
     * check sees a difference of 0 and goes straight to showAppList. On failure nothing is stored
     * or shown, so the grid keeps whatever showAppList set earlier.
     */
    private void fetchExitConfig()
    {
        (new Thread(new Runnable()
        {
            public void run()
            {
                ApiClient.request("", "exit_6/" + AppConfig.appId, false, new ApiClient.ResponseCallback()
                {

                    public void onSuccess(int code, String result)
                    {
                        // Must be set before checkExitPolicy below, so that a reply with an empty
                        // data array does not make showAppList fetch again.
                        exitConfigLoaded = true;
                        System.out.println("Response-" + result);
                        System.out.println("Code-" + code);
                        preferenceStore.putString("exit_json", result);
                        saveExitTime();
                        checkExitPolicy();
                    }

                    public void onFailure(int code, String content)
                    {
                    }

                });
            }

        })).start();
    }

    static 
    {
        iconUrls = new ArrayList<String>();
        appNames = new ArrayList<String>();
        appLinks = new ArrayList<String>();
    }

    /**
     * Shown after the interstitial is dismissed. OK closes the dialog and finishes the activity,
     * while Rate opens the store page and leaves the dialog open; touching outside the dialog
     * closes it without finishing.
     */
    private void showThankYouDialog()
    {
        final Dialog d = new Dialog(this, R.style.MyDialog);
        d.setCanceledOnTouchOutside(true);
        d.setContentView(R.layout.thankudialog);
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button ok = (Button)d.findViewById(R.id.ok);
        ((Button)d.findViewById(R.id.rate)).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                openPlayStore();
            }

        });
        ok.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                d.dismiss();
                finish();
            }

        });
        d.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Consuming the back key keeps the dialog from being closed with back.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }

        });
        d.show();
    }

    // Reloads the exit app list from the server at most every 6 hours while online
    private void checkExitPolicy()
    {
        Calendar cal = Calendar.getInstance();
        // Uses the same pattern as saveExitTime, since the stored string must parse with it; the
        // pattern has no milliseconds or zone, so both times are compared at whole seconds in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTime = sdf.format(cal.getTime());
        String timeOfExit = preferenceStore.getString("time_of_get_app_EXIT");
        try
        {
            Date d1 = sdf.parse(currentDateTime);
            // A stored value that does not match the pattern makes this throw, and the catch below
            // treats that as 0 hours.
            Date d2 = sdf.parse(timeOfExit);
            long diff = d1.getTime() - d2.getTime();
            // Integer division drops partial hours, so 5 h 59 min counts as 5.
            hoursSinceExit = (int)(diff / DateUtils.HOUR_IN_MILLIS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 0 hours counts as fresh, so a parse failure never fetches here; showAppList still
            // fetches if no JSON is cached.
            hoursSinceExit = 0;
        }
        // Negative hours mean the stored time is later than now, for example after the clock was
        // set back, and also force a refetch. Example: a fetch 6 h 30 min ago gives 6, which
        // refetches when online, while 5 h 59 min gives 5 and shows the cache. Offline, the cache
        // is shown whatever its age.
        if ((hoursSinceExit < 0 || hoursSinceExit >= 6) && isNetworkAvailable())
        {
            fetchExitConfig();
        } else
        {
            showAppList();
        }
    }

    /**
     * Parses the cached JSON's data array into the static lists and hands them to a new
     * AppListAdapter on the UI thread, since this can run on the fetch callback's thread. The
     * lists are cleared only when the array has entries, so an empty reply leaves them as they
     * were.
     */
    private void showAppList()
    {
        String jsonString = preferenceStore.getString("exit_json");
        if (!TextUtils.isEmpty(jsonString))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(jsonString);
                // getJSONArray throws when the key is absent or not an array, and the catch only
                // logs it, so no adapter is set.
                JSONArray data = jsonObj.getJSONArray("data");
                if (data.length() > 0)
                {
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < data.length(); i++)
                    {
                        JSONObject jsonObject = data.getJSONObject(i);
                        String appName = jsonObject.getString("application_name");
                        String appLink = jsonObject.getString("application_link");
                        String iconName = jsonObject.getString("icon");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + iconName);
                        // Only the icon file name comes from the JSON; it is appended to a fixed
                        // base URL.
                        iconUrls.add("http://appcatalog.example/images/" + iconName);
                        appNames.add(appName);
                        appLinks.add(appLink);
                    }

                    final AppListAdapter adapter = new AppListAdapter(this, appLinks, iconUrls, appNames);
                    runOnUiThread(new Runnable()
                    {

                        public void run()
                        {
                            appGrid.setAdapter(adapter);
                        }

                    });
                } else
                if (!exitConfigLoaded)
                {
                    // An empty data array leads to one fetch, guarded by exitConfigLoaded.
                    fetchExitConfig();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else
        if (!exitConfigLoaded)
        {
            // No cached JSON at all triggers a fetch, regardless of the hour check, unless a fetch
            // already succeeded here with an empty answer.
            fetchExitConfig();
        }
        // The listener is set on every call; positions index appLinks, which matches the adapter's
        // order because both use the same list.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                // The link is opened with a view intent, so any app that handles its URI scheme
                // can receive it; when none can, the toast is shown.
                Uri uri = Uri.parse(appLinks.get(position));
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(viewIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Called from every onResume, so each return to the screen replaces the previous ad with a new
     * one keyed by the fb_interstitial string.
     */
    private void loadInterstitialAd()
    {
        // The new ad has not loaded yet, so Yes finishes until its load callback fires.
        interstitialLoaded = false;
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener()
        {

            public void onInterstitialDismissed(Ad ad)
            {
                // Dismissing the ad is the only path from Yes to the thank-you dialog; when no ad
                // was loaded, Yes finishes directly.
                showThankYouDialog();
            }

            public void onLoggingImpression(Ad ad)
            {
            }

            public void onInterstitialDisplayed(Ad ad)
            {
            }

            public void onAdLoaded(Ad ad)
            {
                interstitialLoaded = true;
            }

            public void onError(Ad ad, AdError adError)
            {
                // Errors are only logged, so interstitialLoaded stays false and Yes finishes
                // without an ad.
                Log.e("abc", "abc" + adError.getErrorMessage());
            }

            public void onAdClicked(Ad ad)
            {
            }

        });
        interstitialAd.loadAd();
    }

    /**
     * Shows the ad only when an instance exists and the SDK reports it loaded; otherwise does
     * nothing.
     */
    private void showInterstitialAd()
    {
        if (interstitialAd != null)
        {
            if (interstitialAd.isAdLoaded())
            {
                interstitialAd.show();
            }
        }
    }

    /**
     * True when there is an active network that is connected or still connecting;
     * getActiveNetworkInfo returns null when there is none.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Opens this app's own store page through the market scheme, with a toast when no app can
     * handle it.
     */
    public void openPlayStore()
    {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(viewIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the current time as the last fetch time, in the format checkExitPolicy parses; it is
     * called only after a successful fetch.
     */
    void saveExitTime()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = sdf.format(cal.getTime());
        preferenceStore.putString("time_of_get_app_EXIT", date);
    }

    /**
     * Replaces the default back behaviour with a dialog instead of finishing.
     */
    public void onBackPressed()
    {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.backdlg1);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button btnYes = (Button)dialog.findViewById(R.id.btn_yes);
        Button btnNo = (Button)dialog.findViewById(R.id.btn_no);
        ((RatingBar)dialog.findViewById(R.id.smile_rating)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {

            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Only ratings equal to 3.5, 4, 4.5 or 5 open the store page; any other value,
                // such as 3, shows a thank-you toast.
                if (ratingBar.getRating() == 4F || ratingBar.getRating() == 5F || ratingBar.getRating() == 3.5F || ratingBar.getRating() == 4.5F)
                {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(viewIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(BackActivity.this, "Thank you for given Review", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // No leaves the exit screen for MainActivity1 rather than closing the app.
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.cancel();
                Intent i1 = new Intent(BackActivity.this, MainActivity1.class);
                startActivity(i1);
                finish();
            }

        });
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                // Without a loaded ad the activity finishes at once and no thank-you dialog
                // appears.
                if (interstitialLoaded)
                {
                    showInterstitialAd();
                } else
                {
                    finish();
                }
            }

        });
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferenceStore = AppPrefs.getInstance(this);
        confirmExitLayout = (LinearLayout)findViewById(R.id.llConfirmExit);
        getIntent().hasExtra("fromNotification");
        appGrid = (GridView)findViewById(R.id.gvAppList);
        // Runs last because it needs preferenceStore to read the cache and appGrid to show the
        // list.
        checkExitPolicy();
    }

    protected void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate means an ad is requested again each time the
        // activity comes back to the front.
        loadInterstitialAd();
    }
}
