package fast.junk.cleaner;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import fast.junk.cleaner.log.FloatingWindowHelper;

/**
 * The app's singletons live for the process, and in a test run the process outlives each
 * test's Application: clearing them lets every test start its app as on a fresh start.
 * robolectric.properties makes it the Application of every test.
 */
public class FreshApp extends JunkCleanerApp {
    @Override
    public void onCreate() {
        // The singletons are cleared before super.onCreate, so the app's own startup creates them
        // anew.
        clear(EventBus.class, "defaultInstance");
        clear(fast.junk.cleaner.models.BatteryStatusMonitor.class, "instance");
        clear(fast.junk.cleaner.models.CleanModel.class, "instance");
        clear(fast.junk.cleaner.models.CpuTemperatureMonitor.class, "instance");
        clear(fast.junk.cleaner.models.MemoryUsageMonitor.class, "instance");
        clear(fast.junk.cleaner.c.ConfigManager.class, "instance");
        clear(FloatingWindowHelper.class, "instance");
        clear(fast.junk.cleaner.models.selection.AppModel.class, "instance");
        super.onCreate();
    }

    /**
     * Sets the static field to null. A field that is missing or renamed throws AssertionError,
     * which fails the test instead of leaving stale state.
     */
    private static void clear(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
