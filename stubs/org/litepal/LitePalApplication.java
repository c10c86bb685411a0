// Stand-in for LitePal's org.litepal.LitePalApplication: an Application that keeps itself for
// the static getContext(). Nothing else of LitePal is used.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
