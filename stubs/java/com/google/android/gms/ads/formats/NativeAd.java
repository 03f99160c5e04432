// Stand-in for Google Mobile Ads (play-services-ads), a service that can't be had here:
// only the image asset type that UnifiedNativeAd hands out.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
