// Stand-in for Google Mobile Ads (AdMob) AdRequest and AdRequest.Builder, under the names the
// app calls (c_2, c_2.a_2): b(device) is addTestDevice, a() build.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        public a_2 b(String testDeviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
