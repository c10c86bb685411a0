/*
 * Broadcast receiver whose onReceive returns at once, leaving the context and intent untouched.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Do nothing
 */
public class Receiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // do nothing
    }
}
