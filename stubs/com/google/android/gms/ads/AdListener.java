// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdListener. The callbacks do
// nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
