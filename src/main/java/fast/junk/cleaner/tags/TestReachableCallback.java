/*
 * Answers a Tag Manager function-call tag by logging and sending one fixed analytics event, so
 * each firing of the tag shows up in analytics. The function name and parameters are ignored.
 */
package fast.junk.cleaner.tags;

import com.google.android.gms.tagmanager.Container;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;

import java.util.Map;

public class TestReachableCallback implements Container.FunctionCallTagCallback {
    private static final String TAG = "TestReachableCallback";

    @Override
    public void execute(String functionName, Map<String, Object> parameters) {
        Logger.info(TAG, "TestReachable execute");
        AnalyticsTracker.trackTagManagerReachable("TEST REACHABLE FUNC EXE");
    }
}
