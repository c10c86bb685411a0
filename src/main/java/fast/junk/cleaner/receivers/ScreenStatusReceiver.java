/*
 * Reacts to screen on and off broadcasts only while the screen lock setting is enabled and the
 * battery monitor reports charging. Screen off preloads ScreenLockAdModel, and screen on starts
 * ScreenLockActivity. Whatever the action, it ends by calling
 * ConfContainerHolderSingleton.triggerRefresh.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fast.junk.cleaner.activities.ScreenLockActivity;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.BatteryStatusMonitor;
import fast.junk.cleaner.models.ScreenLockAdModel;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class ScreenStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        AppSettings appSettings = new AppSettings(context);
		Logger.info("ScreenStatusReceiver", "onReceive ScreenStatusReceiver:" + action + ",is screen Lock enabled:" + appSettings.isScreenLockEnabled());
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
            if(appSettings.isScreenLockEnabled() && BatteryStatusMonitor.getInstance().isCharging()){
                ScreenLockActivity.start(context);
            }
        }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
            // Loading on screen off lets the model start loading before the next screen on opens
            // the activity under the same two conditions.
            if(appSettings.isScreenLockEnabled() && BatteryStatusMonitor.getInstance().isCharging()){
                ScreenLockAdModel.getInstance().load(context.getApplicationContext());
            }
        }

		ConfContainerHolderSingleton.triggerRefresh();
	}
}
