/*
 * Checks that SplashActivity hands off to MainActivity1 after five seconds on Robolectric's main
 * looper. The test idles to just short of the delay, checks that nothing has started, then idles
 * past it.
 */
package com.elsalix.writesmsbyvoice.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheEntryScreenAfterFiveSecondsAndCloses() {
        // Reading uptime both before and after setup brackets the moment the delay was posted. For
        // example, with 100 before and 120 after, the first idle ends at 5090 and the second at
        // 5120.
        long beforeStart = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long started = SystemClock.uptimeMillis();

        // This runs to 4990 ms after the earliest possible post time, so the delay cannot have
        // come due yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(beforeStart + 4990 - started));
        assertFalse(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // This runs to 5000 ms after the latest possible post time, so the delay has surely
        // elapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + 5000 - SystemClock.uptimeMillis()));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
