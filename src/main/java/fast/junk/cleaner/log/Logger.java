package fast.junk.cleaner.log;

/**
 * Logging is switched off; all methods are no-ops.
 */
public class Logger {

    /**
     * Discards its arguments, but the string concatenation at call sites still runs.
     */
    public static void info(String tag, String msg) {
    }

    public static void error(String tag, String msg) {
    }
    public static void debug(String tag, String msg) {
    }

}
