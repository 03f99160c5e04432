// Stand-in for Google Mobile Ads (play-services-ads), a service that can't be had here:
// the listener the ad stand-ins call back; here only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
