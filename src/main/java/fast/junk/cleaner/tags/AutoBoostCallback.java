/*
 * Handles a function-call tag fired from the Tag Manager container. It compares the stored fast
 * boost count with the container's auto boost maximum, sends both numbers to analytics on every
 * run, and may raise a flag in AppSettings.
 */
package fast.junk.cleaner.tags;

import com.google.android.gms.tagmanager.Container;

import fast.junk.cleaner.JunkCleanerApp;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.prefs.AppSettings;

import java.util.Map;

/*
 * only when the auto boost max count is not reached and the trigger flag is not set yet
 * set the trigger flag
 */
public class AutoBoostCallback implements Container.FunctionCallTagCallback {
    private static final String TAG = "AutoBoostCallback";

    @Override
    public void execute(String functionName, Map<String, Object> parameters) {
        Logger.info(TAG, "autoBoost execute");
        AppSettings appSettings = new AppSettings(JunkCleanerApp.getInstance());
        int currentFastBoostCount = appSettings.getCurrentFastBoostCount();
        // While no usable container exists this is the fallback 3, so a stored count of 0, 1 or 2
        // can still raise the flag.
        int maxCount = ConfContainerHolderSingleton.getMaxAutoBoostCount();
        AnalyticsTracker.trackAutoBoostEvent("exe autoBoost TAG currentAutoBoostCount:" + currentFastBoostCount + ", maxCountPerDay:" + maxCount);

        // Example: count 2 and max 3 with the flag clear sets it and sends a second event. Count
        // 3, or a flag already set, sends no second event.
        if (currentFastBoostCount < maxCount
                && !appSettings.isAutoBoostTrigger()) {
            AnalyticsTracker.trackAutoBoostEvent("SET Trigger FLAG");
            appSettings.setAutoBoostTrigger(true);
        }
    }
}
