// Stand-in for an internal AppsFlyer singleton the app calls as com.appsflyer.j.a().a(context).
// Does nothing.
package com.appsflyer;

import android.content.Context;

public class j {
    private static final j INSTANCE = new j();

    public static j a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }
}
