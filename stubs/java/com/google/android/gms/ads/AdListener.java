package com.google.android.gms.ads;

/** Stand-in for Google's ad listener; onAdClosed() is called when an interstitial closes. */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdClosed() {
    }
}
