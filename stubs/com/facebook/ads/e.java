// Stand-in for Facebook Audience Network's AdSettings, under the name the app calls
// (com.facebook.ads.e): a(id) is addTestDevice. Does nothing.
package com.facebook.ads;

public class e {
    public static void a(String deviceIdHash) {
    }
}
