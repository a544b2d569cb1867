package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Stand-in for Facebook's native ad, an ad service that is not rebuilt here. i() loads a plain
 * stand-in ad and reports it to the listener's a() on the main thread; its texts say it is one.
 */
public class NativeAd implements Ad {
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void a(NativeAdListener listener) {
        adListener = listener;
    }

    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(NativeAd.this);
                }
            }
        });
    }

    public void v() {
    }

    public String m() {
        return "Ad stand-in";
    }

    public String n() {
        return "No ad service is reached here.";
    }

    public String p() {
        return "";
    }

    public boolean k() {
        return true;
    }

    public String o() {
        return "Open";
    }

    public String q() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
    }
}
