/*
 * Builds a WebView in code, makes it the whole content view and loads AppConfig.privacyLink, so
 * that static must already be filled when the activity starts.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elsalix.writesmsbyvoice.api.AppConfig;

/** Shows the privacy policy page, AppConfig.privacyLink. */
public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
