/*
 * Robolectric tests of MainsplshActivity, the home screen. Each test builds the activity through
 * launch(), clicks a view through click() and then checks either the intent the activity started
 * or the state of its views. The rule field runs before each test: it empties the static promo
 * lists, sets AppConfig's links to "" and points AppConfig.baseUrl at a local server. Tests
 * therefore set any static values they need themselves, before launching.
 */
package com.elsalix.writesmsbyvoice.Activity;

import static com.elsalix.writesmsbyvoice.AppTestRule.goOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainsplshActivityTest {
    /**
     * Without this reset, promo names that one test adds to MainActivity1's lists would still be
     * there in later tests.
     */
    @Rule
    public AppTestRule rule = new AppTestRule();

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before any click.
     */
    private static MainsplshActivity launch() {
        return Robolectric.buildActivity(MainsplshActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity hands back the oldest started intent not yet read, and removes it
     * from the queue. It returns null when the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theMenuOpensTheStorePrivacyMoreAppsAndCompose() {
        // The rule reset both links to "", so they are set here, before the clicks that read them.
        AppConfig.privacyLink = "https://example.com/privacy";
        AppConfig.acLink = "market://search?q=voice";
        MainsplshActivity home = launch();

        assertEquals("market://details?id=com.elsalix.writesmsbyvoice", click(home, R.id.rate1).getDataString());
        assertEquals("market://search?q=voice", click(home, R.id.More).getDataString());
        Intent privacy = click(home, R.id.pravicy);
        // The privacy intent is handed to a real WebActivity to show that the link gets as far as
        // the page load. The test takes the WebView to be the first child of the content view.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());

        // Start is clicked last because it finishes the home screen.
        assertEquals(MainActivity.class.getName(), click(home, R.id.Start).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void shareSendsTheBannerImageWithTheStoreLink() {
        // The click yields the chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = click(launch(), R.id.share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(AppConfig.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A store that takes no image: the test contacts provider answers null to an insert.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MainActivityTest.Contacts());
        // A fresh launch, made after the provider swap, so the share click's insert reaches the
        // replacement provider.
        MainsplshActivity home = launch();
        // null here means the click started no activity, not even a chooser.
        assertNull(click(home, R.id.share));
        assertEquals("Could not share the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineTheCardShowsALoadedPromoAppAndTheNativeAdFillsItsContainer() {
        // Index 0 of these four parallel lists together describes one promo app. The lists start
        // empty because the rule cleared them.
        MainActivity1.appNames.add("Voice Notes");
        MainActivity1.appLinks.add("market://details?id=notes");
        MainActivity1.iconUrls.add("http://promo-server.example/media/images/notes.png");
        MainActivity1.bannerUrls.add("http://promo-server.example/media/images/notes_banner.png");
        // The same checks run on five launches, so an outcome that differs from one launch to the
        // next would fail.
        for (int launch = 0; launch < 5; launch++) {
            MainsplshActivity home = launch();
            assertEquals("Voice Notes", ((TextView) home.findViewById(R.id.ad_appname)).getText().toString());
            assertEquals(4f, ((RatingBar) home.findViewById(R.id.ad_stars)).getRating(), 0);
            assertEquals("market://details?id=notes", click(home, R.id.ad_call_to_install).getDataString());
            assertEquals(1, ((ViewGroup) home.findViewById(R.id.native_ad_container)).getChildCount());
            assertEquals(View.GONE, home.findViewById(R.id.llAd).getVisibility());
        }
    }

    @Test
    public void withoutPromoAppsOrOfflineTheBannerShows() {
        // The promo lists are empty on this launch.
        MainsplshActivity home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llAd).getVisibility());

        // goOffline sets the active network info to null, and the launch after it sees no
        // connection.
        goOffline();
        MainsplshActivity offline = launch();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.native_ad_container).getVisibility());
        // Offline, the rate click only shows a toast. Nothing is read from the started queue here.
        offline.findViewById(R.id.rate1).performClick();
        assertEquals("Chek Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensTheExitScreen() {
        MainsplshActivity home = launch();
        home.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
