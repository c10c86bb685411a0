/*
 * Detects resource changes that matter to the UI. It compares the current Resources against the
 * copy of the Configuration and the density it last saw.
 */
package fast.junk.cleaner.models.selection;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

class ConfigTracker {
    final Configuration configuration = new Configuration();
    int densityDpi;

    ConfigTracker() {
    }

    boolean checkChanged(Resources resources) {
        boolean changed = false;
        // updateFrom copies the new values into the stored configuration and returns a bitmask of
        // the fields that differed. Each call therefore compares against the previous call.
        int configChanges = this.configuration.updateFrom(resources.getConfiguration());
        // densityDpi starts at 0, so the first call reports a change for any real density. After
        // that, only a density change or a locale, screen layout or UI mode change returns true.
        if (this.densityDpi != resources.getDisplayMetrics().densityDpi || (configChanges & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_UI_MODE)) != 0) {
            this.densityDpi = resources.getDisplayMetrics().densityDpi;
            changed = true;
        }
        return changed;
    }
}
