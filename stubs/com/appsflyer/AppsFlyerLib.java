// Stand-in for the AppsFlyer attribution SDK's com.appsflyer.AppsFlyerLib. Does nothing; keeps no
// identifier.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setGCMProjectNumber(Context context, String gcmSenderId) {
    }

    public void startTracking(Application application, String devKey) {
    }
}
