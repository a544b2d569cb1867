/*
 * Handles permission results for request codes 121 and 123, both of which check the external
 * storage read and write permissions. If either is denied on Android M or later, it shows a toast
 * and finishes the activity. Other request codes go to the framework's handler.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

public class BaseActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Maps permission names to grant results for the current 121 or 123 callback; it is rebuilt on
     * each such call.
     */
    private HashMap permissionResults;
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 121) {
            permissionResults = new HashMap<>();
            // Both storage permissions start as granted, so one left out of the request is not
            // treated as denied.
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Actual results overwrite the defaults; other permissions in the request are stored
            // but not checked. Example: a request for only WRITE_EXTERNAL_STORAGE that is denied
            // leaves READ granted and WRITE denied, so the check fails and the toast path runs.
            for (int i=0; i<permissions.length; i++) {
                permissionResults.put(permissions[i], grantResults[i]);
            }
            // && binds tighter than ||, so below SDK level M this returns whatever the results
            // say.
            if (((int)permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                    && ((int)permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
        }
        else{
            if (requestCode == 123) {
                permissionResults = new HashMap<>();
                permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i=0; i<permissions.length; i++) {
                    permissionResults.put(permissions[i], grantResults[i]);
                }
                if (((int)permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
                        && ((int)permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
            }
            else {
                // Returns after delegating, so other request codes never reach the toast below.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
        // Reached only for codes 121 and 123 when a storage permission is denied on M or later.
        Toast.makeText(getApplicationContext(), "My App cannot run without Storage" +
                        " Permissions.\nRelaunch My App or allow permissions in Applications Settings",
                Toast.LENGTH_LONG).show();
        finish();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
