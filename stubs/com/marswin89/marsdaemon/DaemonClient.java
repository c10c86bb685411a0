// Stand-in for MarsDaemon's com.marswin89.marsdaemon.DaemonClient (keep-alive daemons). Does
// nothing: it forks no process, loads no native code, starts nothing and calls no callback.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonClient {
    public DaemonClient(DaemonConfigurations configurations) {
    }

    public void onAttachBaseContext(Context base) {
    }
}
