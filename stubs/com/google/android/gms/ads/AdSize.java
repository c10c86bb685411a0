// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdSize. Sizes matter only to
// real ads, which never come.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    public AdSize(int width, int height) {
    }
}
