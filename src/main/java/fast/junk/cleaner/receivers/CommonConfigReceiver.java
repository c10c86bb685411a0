/*
 * Logs each received broadcast action and passes it, with the context, to the ConfigManager
 * singleton, which decides what the action triggers. No filtering happens here.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fast.junk.cleaner.c.ConfigManager;
import fast.junk.cleaner.log.Logger;

public class CommonConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CommonConfigReceiver", "action:" + action);
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.dispatchAction(context, action);
    }
}
