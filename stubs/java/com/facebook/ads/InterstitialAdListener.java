package com.facebook.ads;

/** Stand-in for Facebook's interstitial listener: a() loaded, e() closed. */
public interface InterstitialAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
