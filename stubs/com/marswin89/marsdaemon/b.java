// Stand-in for MarsDaemon's DaemonConfigurations, under the names the app calls: b is
// DaemonConfigurations, b.a_2 DaemonConfiguration, b.b_2 DaemonListener (a() onWatchDaemonDaed,
// a(context) onPersistentStart, b(context) onDaemonAssistantStart). Holds nothing, since the
// a_2 stand-in starts no daemon.
package com.marswin89.marsdaemon;

import android.content.Context;

public class b {
    public static class a_2 {
        public a_2(String processName, String serviceName, String receiverName) {
        }
    }

    public interface b_2 {
        void a();

        void a(Context context);

        void b(Context context);
    }

    public b(a_2 persistentConfig, a_2 assistantConfig, b_2 listener) {
    }
}
