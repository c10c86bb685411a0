// Stand-in for Google Mobile Ads (AdMob) AdListener, under the name the app calls
// (com.google.android.gms.ads.a_2): a(errorCode) is onAdFailedToLoad, i() onAdClosed,
// l() onAdLoaded. The callbacks do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a(int errorCode) {
    }

    public void i() {
    }

    public void l() {
    }
}
