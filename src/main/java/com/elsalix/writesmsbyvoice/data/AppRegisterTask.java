/*
 * AsyncTask that POSTs the app name (its first execute argument) and the package name, both
 * URI-encoded, to register/<appId> through ApiClient. The blocking request therefore runs on the
 * background thread, and the outcome is only logged.
 */
package com.elsalix.writesmsbyvoice.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.elsalix.writesmsbyvoice.api.ApiClient;
import com.elsalix.writesmsbyvoice.api.AppConfig;

/** Registers this install with the promo server, off the UI thread; it is given the app name. */
public class AppRegisterTask extends AsyncTask<String, Void, Void> {
    private final String packageName;

    public AppRegisterTask(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    protected Void doInBackground(String... appName) {
        // For example, "Write SMS by voice" is encoded as app_name=Write%20SMS%20by%20voice, the
        // same string the registration test expects.
        String body = "app_name=" + Uri.encode(appName[0]) + "&package=" + Uri.encode(packageName);
        ApiClient.request(body, "register/" + AppConfig.appId, true, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                Log.d("AppRegisterTask", "Registered: " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                Log.e("AppRegisterTask", "Registration failed: " + message);
            }
        });
        return null;
    }
}
