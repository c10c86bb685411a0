// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger (app-event analytics). Does
// nothing and sends nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
