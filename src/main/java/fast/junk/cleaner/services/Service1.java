package fast.junk.cleaner.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The MarsDaemon "persistent" service, run in ":process1" and paired with Receiver1. Keeping the
 * process alive is all it is for, so it does nothing itself.
 */
public class Service1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind, so this service offers no interface.
        return null;
    }
}
