// Stand-in for Facebook Audience Network's InterstitialAdListener, under the name the app calls
// (com.facebook.ads.h): a(ad) is onInterstitialDisplayed, b(ad) is onInterstitialDismissed.
package com.facebook.ads;

public interface h extends AdListener {
    void a(Ad ad);

    void b(Ad ad);
}
