/*
 * A single cached instance wraps the private SharedPreferences file named after the package.
 * Writes use commit(), so each value is on disk before putString returns.
 */
package com.elsalix.writesmsbyvoice.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's string settings and caches, in its SharedPreferences. */
public class AppPrefs {
    private static AppPrefs instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefs getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // When a different application context is passed, the cached instance is replaced, so
        // reads and writes go to that context's preferences.
        if (instance == null || instance.context != appContext) {
            instance = new AppPrefs(appContext);
        }
        return instance;
    }

    /** The stored value, or "" when the key is unset. */
    public String getString(String key) {
        // Because unset keys come back as "", callers cannot tell an unset key from an empty
        // stored value.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
