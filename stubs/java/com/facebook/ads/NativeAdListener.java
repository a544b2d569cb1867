package com.facebook.ads;

/** Stand-in for Facebook's native ad listener: a() is called when the ad has loaded. */
public interface NativeAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}
