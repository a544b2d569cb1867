/*
 * Robolectric tests of BackActivity, the exit screen. They cover its promo grid fetched from
 * exit_6/<appId> and cached under exit_json with a time stamp, the rating bar in the exit dialog,
 * and the yes and no buttons. AppTestRule sets the server answers and supplies the shared helpers,
 * and each exit dialog is opened by calling onBackPressed and then read back as the latest dialog.
 */
package com.elsalix.writesmsbyvoice.Activity;

import static com.elsalix.writesmsbyvoice.AppTestRule.APPS;
import static com.elsalix.writesmsbyvoice.AppTestRule.prefs;
import static com.elsalix.writesmsbyvoice.AppTestRule.settle;
import static com.elsalix.writesmsbyvoice.AppTestRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsalix.writesmsbyvoice.AppTestRule;
import com.elsalix.writesmsbyvoice.R;
import com.elsalix.writesmsbyvoice.api.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
    /**
     * This is the request path the activity is expected to fetch, and server.answer and
     * server.count key on this string.
     */
    private static final String EXIT = "exit_6/" + AppConfig.appId;
    /**
     * The store URI for this app, which both the rating bar and the rate button are expected to
     * open.
     */
    private static final String STORE = "market://details?id=com.elsalix.writesmsbyvoice";

    @Rule
    public AppTestRule server = new AppTestRule();

    private static BackActivity launch() {
        return Robolectric.buildActivity(BackActivity.class).setup().get();
    }

    /**
     * This works only because onBackPressed shows the dialog synchronously, which makes the latest
     * dialog the exit dialog.
     */
    private static Dialog exitDialog(BackActivity activity) {
        activity.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fetchesCachesShowsAndOpensTheExitList() {
        server.answer(EXIT, APPS);
        BackActivity exit = launch();
        GridView grid = exit.findViewById(R.id.gvAppList);
        // The adapter is set only after the background fetch completes, so the test polls rather
        // than asserting at once.
        waitUntil(() -> grid.getAdapter() != null);

        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("Call Blocker", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        assertEquals(APPS, prefs().getString("exit_json"));
        assertFalse(prefs().getString("time_of_get_app_EXIT").isEmpty());
        grid.performItemClick(cell, 2, 2);
        assertEquals("market://details?id=blocker", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyAnswerIsFetchedOnce() {
        // An empty body must not trigger a retry: once all work settles, exactly one request has
        // been made.
        server.answer(EXIT, "");
        launch();
        settle();
        assertEquals(1, server.count(EXIT));
    }

    @Test
    public void theExitListIsCachedForSixHours() {
        server.assertCachedForSixHours(BackActivity.class, R.id.gvAppList, "exit_json", "time_of_get_app_EXIT", EXIT);
    }

    @Test
    public void theExitRatingOpensTheStoreFromThreeAndAHalfStarsAndThanksBelow() {
        BackActivity exit = launch();
        RatingBar rating = exitDialog(exit).findViewById(R.id.smile_rating);
        // The rating acts on change, so setRating alone is enough to trigger the toast or the
        // store intent.
        rating.setRating(3f);
        assertEquals("Thank you for given Review", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());
        rating.setRating(3.5f);
        assertEquals(STORE, shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void noReturnsToTheEntryScreen() {
        BackActivity exit = launch();
        exitDialog(exit).findViewById(R.id.btn_no).performClick();
        assertEquals(MainActivity1.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void yesShowsTheInterstitialThenTheThankYouDialogOrFinishesWhenNoAdLoaded() {
        BackActivity exit = launch();
        exitDialog(exit).findViewById(R.id.btn_yes).performClick();
        // Idling the main looper runs the queued work that shows the thank-you dialog after yes is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog thanks = ShadowDialog.getLatestDialog();
        thanks.findViewById(R.id.rate).performClick();
        assertEquals(STORE, shadowOf(exit).getNextStartedActivity().getDataString());
        // Rate opens the store but leaves the activity open, and only OK finishes it.
        assertFalse(exit.isFinishing());
        thanks.findViewById(R.id.ok).performClick();
        assertTrue(exit.isFinishing());

        // Stopping the lifecycle at start() instead of setup() gives the case where yes finishes
        // at once, with no thank-you dialog.
        BackActivity withoutAd = Robolectric.buildActivity(BackActivity.class).create().start().get();
        exitDialog(withoutAd).findViewById(R.id.btn_yes).performClick();
        assertTrue(withoutAd.isFinishing());
    }
}
