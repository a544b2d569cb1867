package com.elsalix.writesmsbyvoice.api;

/**
 * The app's settings for the promo server. The links start empty and are filled from the promo
 * JSON that MainActivity1 loads.
 */
public class AppConfig {
    /** This app's id at the promo server. */
    public static String appId = "com.elsalix.writesmsbyvoice";
    /** The promo server's base address; here it is the stand-in in stubs/promo-server. */
    public static String baseUrl = "http://127.0.0.1:8089/";

    /**
     * Code that reads these links before the promo JSON arrives gets "". acLink comes from that
     * JSON's "ac_link" field.
     */
    public static String acLink = "";
    public static String privacyLink = "";
    public static String bannerUrl = "";
    public static String bannerLink = "";
    public static String fullscreenUrl = "";
    public static String fullscreenLink = "";
    /** Shared with the banner image: the app's store link. */
    public static String shareText = "https://play.google.com/store/apps/details?id=com.elsalix.writesmsbyvoice";
}
