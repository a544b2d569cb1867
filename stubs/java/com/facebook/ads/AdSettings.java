package com.facebook.ads;

/**
 * Stand-in for Facebook's ad settings; addTestDevice names a test device, which nothing here
 * needs.
 */
public class AdSettings {
    public static void addTestDevice(String testDeviceId) {
    }
}
