/*
 * Robolectric tests of MainActivity1, the entry screen. They cover the one-time install
 * registration tracked by the gm preference, the promo grid from main_6/<appId> cached as
 * splash1_json, the links it copies into AppConfig, the unlock bar with its storage permission
 * request, and back-press handling. The real UnlockBar is driven with synthetic touch events, and
 * permission prompts are answered through AppTestRule helpers.
 */
package com.elsalix.writesmsbyvoice.Activity;

import static com.elsalix.writesmsbyvoice.AppTestRule.APPS;
import static com.elsalix.writesmsbyvoice.AppTestRule.answerPermission;
import static com.elsalix.writesmsbyvoice.AppTestRule.goOffline;
import static com.elsalix.writesmsbyvoice.AppTestRule.hoursAgo;
import static com.elsalix.writesmsbyvoice.AppTestRule.prefs;
import static com.elsalix.writesmsbyvoice.AppTestRule.settle;
import static com.elsalix.writesmsbyvoice.AppTestRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elsalix.writesmsbyvoice.AppTestRule;
import com.elsalix.writesmsbyvoice.R;
import com.elsalix.writesmsbyvoice.api.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
    /**
     * The promo request path, by which the rule counts and answers requests.
     */
    private static final String MAIN = "main_6/" + AppConfig.appId;

    @Rule
    public AppTestRule server = new AppTestRule();

    private static MainActivity1 launch() {
        return Robolectric.buildActivity(MainActivity1.class).setup().get();
    }

    /**
     * Reads gm straight from the package-named preferences file that AppPrefs also uses: "1" after
     * a successful registration and "0" while it is still pending.
     */
    private static String gm() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName(), 0).getString("gm", "");
    }

    /**
     * Sends down, move and up events 50 ms apart. The down at the left padding starts at progress
     * 0, and the up lands at the given fraction of the width, so 1 reaches getMax() and 0.6 stops
     * short of it.
     */
    private static void slide(UnlockBar bar, float fraction) {
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * fraction, y, 0));
    }

    @Test
    public void registersTheInstallOnceWithTheAppName() {
        launch();
        // Registration runs on an AsyncTask, so the test waits for the request to arrive before it
        // reads gm.
        waitUntil(() -> server.count("register/") == 1);
        assertEquals("1", gm());
        // Each request is recorded as its path, a space and then its body, with the spaces in the
        // app name sent as %20.
        assertTrue(server.requests.contains("/register/" + AppConfig.appId
                + " app_name=Write%20SMS%20by%20voice&package=com.elsalix.writesmsbyvoice"));

        launch();
        settle();
        assertEquals(1, server.count("register/"));
    }

    @Test
    public void anOfflineFirstLaunchLeavesTheRegistrationPending() {
        // Offline, no registration request is sent at all and gm stays "0".
        goOffline();
        launch();
        settle();
        assertEquals("0", gm());
        assertEquals(0, server.count("register/"));
    }

    @Test
    public void fetchesCachesShowsAndOpensThePromoApps() {
        server.answer(MAIN, APPS);
        MainActivity1 activity = launch();
        GridView grid = activity.findViewById(R.id.grid_More_Apps);
        waitUntil(() -> grid.getAdapter() != null);

        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Photo Frames", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        // The raw answer is cached unchanged, and its ac_link and privacy link fields are copied
        // into the AppConfig statics.
        assertEquals(APPS, prefs().getString("splash1_json"));
        assertFalse(prefs().getString("time_of_get_app_splash").isEmpty());
        assertEquals("market://search?q=voice", AppConfig.acLink);
        assertEquals("https://example.com/privacy", AppConfig.privacyLink);

        grid.performItemClick(cell, 1, 1);
        assertEquals("market://details?id=frames", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, nothing resolves the market URI, so the start throws
        // ActivityNotFoundException and the activity shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(cell, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePromoListIsCachedForSixHours() {
        server.assertCachedForSixHours(MainActivity1.class, R.id.grid_More_Apps, "splash1_json",
                "time_of_get_app_splash", MAIN);
    }

    @Test
    public void promoJsonWithoutDataKeepsTheConfigAndAnEmptyListOrAnswerIsRefetchedOnce() {
        // A stamp one hour old is inside the six-hour window, so the cached JSON is used without a
        // request. Because it has no data array, it still sets acLink but builds no adapter.
        prefs().putString("time_of_get_app_splash", hoursAgo(1));
        prefs().putString("splash1_json", "{\"ac_link\":\"market://search?q=more\"}");
        GridView grid = launch().findViewById(R.id.grid_More_Apps);
        settle();
        assertEquals("market://search?q=more", AppConfig.acLink);
        assertNull(grid.getAdapter());
        assertEquals(0, server.count(MAIN));

        // An empty data list or an empty body counts as an unusable cache, so each launch
        // refetches even with a fresh stamp, and the request count goes from 0 to 1 to 2.
        server.answer(MAIN, "{\"data\":[]}");
        prefs().putString("splash1_json", "{\"data\":[]}");
        launch();
        settle();
        assertEquals(1, server.count(MAIN));

        server.answer(MAIN, "");
        prefs().putString("splash1_json", "");
        launch();
        settle();
        assertEquals(2, server.count(MAIN));
    }

    @Test
    public void slidingTheBarToItsEndWithStorageGrantedOpensTheHomeMenu() {
        MainActivity1 activity = launch();
        slide(activity.findViewById(R.id.unlock), 1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        answerPermission(activity, 1, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        assertEquals(MainsplshActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBarSlidesBackShortOfItsEndAndAStorageDenialAsksAgainUnlessNotToBeAsked() {
        MainActivity1 activity = launch();
        UnlockBar bar = activity.findViewById(R.id.unlock);
        // At 0.6 of the width the bar stops short of max, so it snaps back to 0 and no permission
        // is requested.
        slide(bar, 0.6f);
        assertEquals(0, bar.getProgress());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        slide(bar, 1);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // With the rationale flag set, a denial makes the activity ask again, which produces a new
        // request object.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answerPermission(activity, 1, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, second);
        assertFalse(activity.isFinishing());

        // An empty result array must be ignored without finishing the activity.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Once no rationale is to be shown, a denial is final: the last request stays the same and
        // the activity stays open.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, false);
        answerPermission(activity, 1, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineWithoutExitDataBackExitsOnASecondPressWithinTwoSeconds() {
        // Offline and with no cached exit_json there is no exit screen, so back falls back to
        // pressing twice, guided by a toast.
        goOffline();
        MainActivity1 activity = launch();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the two-second window lapse, so the next press only shows the toast
        // again, and a third press within the window finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Cached exit data alone is enough for back to open BackActivity, even while offline.
        prefs().putString("exit_json", AppTestRule.APPS);
        MainActivity1 withExitData = launch();
        withExitData.onBackPressed();
        assertEquals(BackActivity.class.getName(),
                shadowOf(withExitData).getNextStartedActivity().getComponent().getClassName());
    }
}
