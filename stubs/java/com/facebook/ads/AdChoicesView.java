package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Facebook's AdChoices view: an empty view. */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
