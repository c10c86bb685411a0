// Stand-in for MarsDaemon's DaemonClient (keep-alive daemons), under the name the app calls
// (com.marswin89.marsdaemon.a_2): a(context) is onAttachBaseContext. Does nothing: it forks no
// process, loads no native code, starts nothing and calls no callback.
package com.marswin89.marsdaemon;

import android.content.Context;

public class a_2 {
    public a_2(b configurations) {
    }

    public void a(Context base) {
    }
}
