// Stand-in for Google Mobile Ads (AdMob) VideoOptions and VideoOptions.Builder, under the names
// the app calls (k, k.a_2): a(muted) is setStartMuted, a() build.
package com.google.android.gms.ads;

public class k {
    public static class a_2 {
        public a_2 a(boolean startMuted) {
            return this;
        }

        public k a() {
            return new k();
        }
    }
}
