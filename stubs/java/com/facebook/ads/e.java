package com.facebook.ads;

/** Stand-in for Facebook's ad settings; a(id) names a test device, which nothing here needs. */
public class e {
    public static void a(String testDeviceId) {
    }
}
