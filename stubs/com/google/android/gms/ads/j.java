// Stand-in for Google Mobile Ads (AdMob) VideoController and its VideoLifecycleCallbacks, under
// the names the app calls (j, j.a_2): a(callbacks) is setVideoLifecycleCallbacks, a()
// hasVideoContent (always false, no video ever plays); a_2.a() is onVideoEnd.
package com.google.android.gms.ads;

public class j {
    public abstract static class a_2 {
        public void a() {
        }
    }

    public void a(a_2 callbacks) {
    }

    public boolean a() {
        return false;
    }
}
