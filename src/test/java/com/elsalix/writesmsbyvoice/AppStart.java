package com.elsalix.writesmsbyvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would: the manifest's launcher activity, then each activity that the
 * app itself starts, letting its own delays run, and prints what each screen shows. It ends when
 * the app waits for the user. Run only by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The manifest's launcher activity. If there is none, the loop never runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed on, so each screen gets the extras its caller set.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            // Up to ten seconds of the app's time, with real time for its network threads.
            for (int step = 0; step < 100 && intent == null; step++) {
                // 100 steps of 100 ms app time. The real sleep lets background threads post their
                // results before the next idle.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
                // Stops at the first activity the screen starts. A screen that starts none ends
                // the run.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + screen.getSimpleName());
            List<String> lines = new ArrayList<>();
            describe(activity.getWindow().getDecorView(), lines);
            for (String line : lines) {
                System.out.println("   " + line);
            }
        }
        System.out.println("== waiting for the user");
    }

    private static void describe(View view, List<String> lines) {
        // Views that are not visible are skipped, with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Items are built straight from the adapter and printed as one grid line.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> grid = (AdapterView<?>) view;
            List<String> names = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a new view for each item.
                describe(grid.getAdapter().getView(i, null, grid), names);
            }
            lines.add("grid: " + String.join(", ", names));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                lines.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
