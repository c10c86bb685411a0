/*
 * On each broadcast, opens FastBoostActivity in a new task only when the auto-boost trigger flag
 * is set and the stored boost count is below ConfContainerHolderSingleton's maximum. Before the
 * launch it clears the flag, records the boost time, stores the incremented count and sends an
 * analytics event tagged with the new count.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class UserPresentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

        AppSettings appSettings = new AppSettings(context);
        boolean autoBoostTrigger = appSettings.isAutoBoostTrigger();
        int fastBoostCount = appSettings.getCurrentFastBoostCount();
        int max = ConfContainerHolderSingleton.getMaxAutoBoostCount();
        // Example: with a maximum of 3 and a count of 2, this boost runs and stores 3. While the
        // count stays at 3, no further auto boost launches, even if the flag is set again.
        if (autoBoostTrigger && fastBoostCount < max) {
            appSettings.setAutoBoostTrigger(false);
            appSettings.recordAutoBoostTime();
            appSettings.setCurrentFastBoostCount(fastBoostCount + 1);

            AnalyticsTracker.trackAutoBoostEvent("autoBoost:" + (fastBoostCount + 1));

            Intent fastBoostIntent = new Intent(context, FastBoostActivity.class);
            fastBoostIntent.putExtra("entry_point", "UserPresent");
            fastBoostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fastBoostIntent);
        }
    }
}
