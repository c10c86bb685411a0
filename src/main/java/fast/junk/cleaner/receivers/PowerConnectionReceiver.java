/*
 * Reports charger plug and unplug broadcasts two ways: it tells MonitorService the new connection
 * state and posts an ActiveFlag with the same boolean on the default EventBus. Connected maps to
 * true, disconnected to false, and any other action is only logged.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fast.junk.cleaner.memory.ActiveFlag;
import fast.junk.cleaner.services.MonitorService;

import org.greenrobot.eventbus.EventBus;

public class PowerConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("PowerConnectionReceiver", "PowerConnectionReceiver receive:" + action);
		if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
			MonitorService.notifyConnectionChanged(context, true);
			EventBus.getDefault().post(new ActiveFlag(true));
		} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			MonitorService.notifyConnectionChanged(context, false);
			EventBus.getDefault().post(new ActiveFlag(false));
		}
	}
}
