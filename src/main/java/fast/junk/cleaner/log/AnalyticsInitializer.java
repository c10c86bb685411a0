package fast.junk.cleaner.log;

import android.content.Context;

/**
 * Singleton that sets up analytics once for the application; called from the main-process setup.
 */
public class AnalyticsInitializer {

    private static AnalyticsInitializer instance;

    private Context context;

    private boolean initialized = false;

    private AnalyticsInitializer() {
    }

    /**
     * No locking here; only init is synchronized.
     */
    public static AnalyticsInitializer getInstance() {
        if (instance == null) {
            instance = new AnalyticsInitializer();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Only the first call counts; later calls are ignored, even with another context.
        if (!initialized) {
            // The application context is kept, so no activity is held by the singleton.
            this.context = context.getApplicationContext();
            initialized = true;
            Logger.info("AnalyticsInitializer", "init");
        }
    }
}
