// Stand-in for the BMob ad SDK's com.bmob.adsdk.BMobAd. init and start do nothing; no ad is
// ever requested.
package com.bmob.adsdk;

import android.content.Context;

public class BMobAd {
    private static final BMobAd INSTANCE = new BMobAd();

    public static BMobAd getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String packageName, String appKey, Context context) {
    }

    public void start(Context context) {
    }
}
