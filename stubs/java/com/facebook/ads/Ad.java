package com.facebook.ads;

/** Stand-in for Facebook's ad type, which the ad listeners are handed. */
public interface Ad {
}
