// Stand-in for MarsDaemon's com.marswin89.marsdaemon.DaemonConfigurations, with its
// DaemonConfiguration and DaemonListener. Holds nothing, since the DaemonClient stand-in starts
// no daemon.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {
    public static class DaemonConfiguration {
        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
        }
    }

    public interface DaemonListener {
        void onWatchDaemonDaed();

        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);
    }

    public DaemonConfigurations(DaemonConfiguration persistentConfig,
            DaemonConfiguration assistantConfig, DaemonListener listener) {
    }
}
