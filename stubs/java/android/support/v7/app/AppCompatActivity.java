package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, whose AAR needs artifacts that no
 * registry here serves: the app's screens use it as a plain Activity.
 */
public class AppCompatActivity extends Activity {
}
