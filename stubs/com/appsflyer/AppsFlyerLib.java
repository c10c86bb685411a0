// Stand-in for the AppsFlyer attribution SDK's com.appsflyer.AppsFlyerLib, under the names the
// app calls: b(imei) is setImeiData, c(androidId) setAndroidIdData, b(context, senderId)
// setGCMProjectNumber, a(application, devKey) startTracking. Does nothing; keeps no identifier.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void b(String imei) {
    }

    public void c(String androidId) {
    }

    public void b(Context context, String gcmSenderId) {
    }

    public void a(Application application, String devKey) {
    }
}
