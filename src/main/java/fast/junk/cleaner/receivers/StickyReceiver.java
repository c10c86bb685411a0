/*
 * Logs whatever action arrives and asks MonitorService to start monitoring, so any broadcast this
 * receiver gets brings the monitor service up.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.services.MonitorService;

public class StickyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("StickyReceiver", "action:" + intent.getAction());
		MonitorService.startMonitor(context);
	}
}
