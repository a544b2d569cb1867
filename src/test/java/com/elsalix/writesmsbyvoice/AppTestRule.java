package com.elsalix.writesmsbyvoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.widget.GridView;

import com.elsalix.writesmsbyvoice.Activity.BackActivity;
import com.elsalix.writesmsbyvoice.Activity.MainActivity;
import com.elsalix.writesmsbyvoice.Activity.MainActivity1;
import com.elsalix.writesmsbyvoice.api.AppConfig;
import com.elsalix.writesmsbyvoice.data.AppPrefs;
import com.android.internal.telephony.ISms;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A promo server on 127.0.0.1 for one test, with AppConfig pointed at it: it answers the paths
 * given to answer() (others get 404) and records each request as "path body". It also clears the
 * app's static state that outlives an activity, and does the system's part in a few exchanges.
 */
public class AppTestRule extends ExternalResource {
    /**
     * Three apps, so a screen fed this list shows a grid of 3. Icon and banner are bare file
     * names.
     */
    public static final String APPS = "{\"ac_link\":\"market://search?q=voice\",\"privacy_link\":\"https://example.com/privacy\","
            + "\"data\":[" + app("Voice Notes", "notes") + "," + app("Photo Frames", "frames") + "," + app("Call Blocker", "blocker") + "]}";

    /**
     * Written on the server's thread and read on the test thread, so both collections are
     * concurrent.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private HttpServer server;

    public static String app(String name, String id) {
        return "{\"application_name\":\"" + name + "\",\"application_link\":\"market://details?id=" + id
                + "\",\"icon\":\"" + id + ".png\",\"banner\":\"" + id + "_banner.png\"}";
    }

    /**
     * Give the path without a leading slash. It must equal the whole request path.
     */
    public void answer(String path, String json) {
        answers.put("/" + path, json);
    }

    /**
     * Counts recorded requests whose path starts with the prefix. The recorded body follows the
     * path and is ignored.
     */
    public long count(String pathStart) {
        return requests.stream().filter(r -> r.startsWith("/" + pathStart)).count();
    }

    /** Runs the main looper, giving the app's network threads real time, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds of 10 ms app time plus 10 ms real sleep. It returns without failing
        // if the condition never holds, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final round's threads posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits the time in which a request could come and go, for tests that expect none. */
    public static void settle() {
        // A one-element array lets the lambda count. The condition first holds on the 31st check,
        // giving 30 rounds, or 300 ms of app time.
        int[] steps = {0};
        waitUntil(() -> ++steps[0] > 30);
    }

    /** Answers the activity's permission request as the system does, through dispatchActivityResult. */
    public static void answerPermission(Activity activity, int requestCode, String permission, boolean granted) {
        // Only a grant changes the app's permissions. A denial leaves them as they were.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Activity routes results under this who to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, result);
    }

    public static AppPrefs prefs() {
        return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A fetch stamp in the format the activities write, the given hours ago. */
    public static String hoursAgo(double hours) {
        // Uses the default time zone. For example, hoursAgo(6) run at 12:00:00 gives 06:00:00 the
        // same day.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - (long) (hours * 3600_000)));
    }

    /**
     * The 6-hour cache rule of a screen that caches APPS under jsonKey, stamped under stampKey, and
     * fetches it from path into the grid gridId: fresh, stale, missing stamp, and stale offline.
     */
    public void assertCachedForSixHours(Class<? extends Activity> screen, int gridId, String jsonKey,
                                        String stampKey, String path) {
        answer(path, APPS);
        // 5.98 h is fresh, 6 h is already stale, an empty stamp does not fetch, and 7 h offline
        // cannot fetch. See fetches.
        String[] stamps = {hoursAgo(5.98), hoursAgo(6), "", hoursAgo(7)};
        long[] fetches = {0, 1, 0, 0};
        for (int i = 0; i < stamps.length; i++) {
            // Offline stays on for the rest of the test, so this case must stay last.
            if (i == 3) {
                goOffline();
            }
            long before = count(path);
            // The cache is seeded before each launch, so the grid fills from it whether or not a
            // fetch runs.
            prefs().putString(jsonKey, APPS);
            prefs().putString(stampKey, stamps[i]);
            GridView grid = Robolectric.buildActivity(screen).setup().get().findViewById(gridId);
            // Gives any fetch time to reach the server before the count is read.
            settle();
            assertEquals(3, grid.getAdapter().getCount());
            assertEquals("stamp " + stamps[i], fetches[i], count(path) - before);
        }
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Override
    protected void before() throws Exception {
        // Static lists that outlive activities would otherwise carry entries from one test into
        // the next.
        for (List<String> list : List.of(MainActivity1.iconUrls, MainActivity1.appNames, MainActivity1.appLinks,
                MainActivity1.bannerUrls, BackActivity.iconUrls, BackActivity.appNames, BackActivity.appLinks,
                MainActivity.pendingContacts)) {
            list.clear();
        }
        // Empty by default. A test that needs a link sets it.
        AppConfig.acLink = "";
        AppConfig.privacyLink = "";
        // The phone's SMS service, which SmsManager asks for the subscription when it splits a message.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // Port 0 lets the system pick a free port. baseUrl is built from it after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json = answers.get(path);
            byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            // With HttpServer, -1 means no body follows, while 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The trailing slash lets the app append paths such as answer()'s directly.
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    protected void after() {
        // Stops at once, without waiting for exchanges still open.
        server.stop(0);
    }
}
