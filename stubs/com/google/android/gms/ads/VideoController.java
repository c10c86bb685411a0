// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.VideoController and its
// VideoLifecycleCallbacks. hasVideoContent is always false: no video ever plays.
package com.google.android.gms.ads;

public class VideoController {
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }
}
