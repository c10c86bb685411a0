/*
 * Turns battery broadcasts into event objects posted on the default EventBus. A battery-changed
 * intent is copied extra by extra into a BatteryStatusEvent, stamped with the current wall-clock
 * time, logged and posted. Low and okay broadcasts become bare BatteryLowEvent and
 * BatteryOkayEvent posts, and any other action is ignored.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import fast.junk.cleaner.memory.BatteryLowEvent;
import fast.junk.cleaner.memory.BatteryOkayEvent;
import fast.junk.cleaner.memory.BatteryStatusEvent;

import org.greenrobot.eventbus.EventBus;

public class BatteryStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			BatteryStatusEvent event = new BatteryStatusEvent();
			// Defaults fill in missing extras: level and scale 100, plugged 0 (not plugged),
			// unknown health and status, zero temperature and voltage, present true. For example,
			// level 57 with scale 100 gives 57 percent.
			event.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
			event.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			event.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			event.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
					BatteryManager.BATTERY_HEALTH_UNKNOWN);
			event.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			event.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			event.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			event.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
			event.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			event.timestamp = System.currentTimeMillis();
			Log.d("BatteryStatusReceiver", "level=" + event.level + ", scale="
					+ event.scale + ", plugged=" + event.plugged + ", health="
					+ event.health + ", status=" + event.status + ", temperature="
					+ event.temperature + ", voltage=" + event.voltage + ", present="
					+ event.present + ", technology=" + event.technology);
			// Posted only after every field is set, because subscribers get this same object.
			EventBus.getDefault().post(event);
		} else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
			EventBus.getDefault().post(new BatteryLowEvent());
		} else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
			EventBus.getDefault().post(new BatteryOkayEvent());
		}
	}
}
