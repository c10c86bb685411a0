// Stand-in for Google Mobile Ads (AdMob) AdSize, under the name the app calls (d_2); e is the
// 300x250 MEDIUM_RECTANGLE size. Sizes matter only to real ads, which never come.
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 e = new d_2(300, 250);

    public d_2(int width, int height) {
    }
}
