package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.activities.ShortcutActivity;
import fast.junk.cleaner.memory.SortState;

/**
 * Phone boost and one-tap boost, with three running apps given to the device stand-in: Robolectric's
 * ActivityManager (running services, which the scan reads on SDK 35, and processes) and
 * PackageManager. The game uses 2.5 GB, so sizes past 2 GB go through every screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.DeviceActivityManager.class)
public class BoostTest {

    /** Answers getProcessMemoryInfo from a table and records every killBackgroundProcesses. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow itself. Tests reach both through the
         * class, and clear() resets them.
         */
        static final Map<Integer, Integer> pssKbByPid = new HashMap<>();
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKbByPid.get(pids[i]);
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            // super keeps Robolectric's own handling of the kill.
            super.killBackgroundProcesses(packageName);
        }
    }

    static final String GAME = "com.example.game";
    static final String MUSIC = "com.example.music";
    static final String CHAT = "com.example.chat";

    @Before
    public void clear() {
        DeviceActivityManager.pssKbByPid.clear();
        DeviceActivityManager.killed.clear();
        // frames come as the clock moves, so endless animations do not hold up the looper
        ShadowChoreographer.setPaused(true);
    }

    /** Installs the packages and makes them run, one process each, with the given PSS in KB. */
    static void runningApps(Object... pkgLabelKb) {
        // The arguments are triples of package, label and KB. No arguments give empty lists, with
        // no app running.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < pkgLabelKb.length; i += 3) {
            String pkg = (String) pkgLabelKb[i];
            // pid and uid step with i: the first app gets 2000/10100, the second 2003/10103.
            int pid = 2000 + i;
            int uid = 10100 + i;
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = pkg;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = pkg;
            packageInfo.applicationInfo.uid = uid;
            // The label becomes the row title checked by the tests.
            packageInfo.applicationInfo.nonLocalizedLabel = (String) pkgLabelKb[i + 1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);

            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.pid = pid;
            service.uid = uid;
            service.process = pkg;
            // Each app also gets a running service, since the scan reads services on SDK 35.
            service.service = new ComponentName(pkg, pkg + ".PlayerService");
            services.add(service);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
            process.uid = uid;
            processes.add(process);
            // The PSS table is keyed by pid, which is how getProcessMemoryInfo looks sizes up.
            DeviceActivityManager.pssKbByPid.put(pid, (Integer) pkgLabelKb[i + 2]);
        }
        // The lists are replaced, so apps from an earlier call stop running.
        shadowOf(am).setServices(services);
        shadowOf(am).setProcesses(processes);
    }

    static void runLooper(long ms) throws InterruptedException {
        // The time is rounded up to 50 ms steps: runLooper(120) advances 150 ms. The 2 ms real
        // sleep lets the scan and kill threads progress.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** Runs the main looper, letting the scan and kill threads work, until the view shows. */
    static void waitUntilVisible(View view) throws InterruptedException {
        // 300 rounds cap the wait at 15 s of looper time.
        for (int i = 0; i < 300 && view.getVisibility() != View.VISIBLE; i++) {
            runLooper(50);
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    private static RecyclerView recycler(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Without measure and layout the RecyclerView creates no child rows. 4000 px is tall
        // enough for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void boostListsRunningAppsKillsTheTickedOnesAndShowsTheFreedSize() throws Exception {
        // 2621440 KB is 2.5 GB, 524288 KB is 512 MB, and 204800 KB is 200 MB.
        runningApps(GAME, "Game", 2621440, MUSIC, "Music", 204800, CHAT, "Chat", 524288);
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        BoostActivity activity = controller.get();
        waitUntilVisible(activity.findViewById(R.id.btn_boost));

        // listed largest first, each with its size
        assertEquals("3", ((TextView) activity.findViewById(R.id.apps_count)).getText().toString());
        RecyclerView list = recycler(activity);
        assertEquals(3, list.getChildCount());
        String[][] rows = {{"Game", "2.5 GB"}, {"Chat", "512 MB"}, {"Music", "200 MB"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.detail)).getText().toString());
        }
        // the user unticks the music app: 3 GB are left to free
        list.getChildAt(2).findViewById(R.id.check_mark).performClick();
        // 2.5 GB plus 512 MB gives 3 GB once the music app is unticked.
        assertTrue(((TextView) activity.findViewById(R.id.memory_scanning)).getText().toString().startsWith("3GB"));

        activity.findViewById(R.id.btn_boost).performClick();
        RecyclerView cards = null;
        for (int i = 0; i < 300 && cards == null; i++) {
            runLooper(50);
            if (activity.getSupportFragmentManager().findFragmentByTag("BoostResultFragment") != null) {
                // Only a list with an adapter counts as the result cards.
                RecyclerView found = (RecyclerView) activity.findViewById(R.id.recycler_view);
                if (found != null && found.getAdapter() != null) {
                    cards = found;
                }
            }
        }
        assertNotNull("no result cards", cards);
        // Only ticked apps are killed, largest first.
        assertEquals(Arrays.asList(GAME, CHAT), DeviceActivityManager.killed);
        String saved = ((TextView) activity.findViewById(R.id.saved_mem_size)).getText().toString();
        assertTrue(saved, saved.startsWith("3GB\n"));
        // network (2) and storage (12) close the card list
        int count = cards.getAdapter().getItemCount();
        assertEquals(2, cards.getAdapter().getItemViewType(count - 2));
        assertEquals(12, cards.getAdapter().getItemViewType(count - 1));
        // Destroyed so that its threads and animations end with the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void boostWithNoRunningAppStillEndsWithAResult() throws Exception {
        runningApps();
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        BoostActivity activity = controller.get();
        waitUntilVisible(activity.findViewById(R.id.btn_boost));
        assertEquals("0", ((TextView) activity.findViewById(R.id.apps_count)).getText().toString());

        activity.findViewById(R.id.btn_boost).performClick();
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("BoostResultFragment") == null; i++) {
            runLooper(50);
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BoostResultFragment"));
        // Extra time for the saved size text after the fragment appears.
        runLooper(500);
        String saved = ((TextView) activity.findViewById(R.id.saved_mem_size)).getText().toString();
        // With nothing killed, the freed size reads 0B.
        assertTrue(saved, saved.startsWith("0B\n"));
        assertTrue(DeviceActivityManager.killed.isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void fastBoostShowsTheFreedSizeAndCloses() throws Exception {
        runningApps(GAME, "Game", 2621440, CHAT, "Chat", 524288);
        ActivityController<FastBoostActivity> controller = Robolectric.buildActivity(FastBoostActivity.class).setup();
        FastBoostActivity activity = controller.get();
        // the result is revealed after the boost and its five-second minimum
        waitUntilVisible(activity.findViewById(R.id.boost_message_container));
        // Without the music app, the two kills add up to 3 GB.
        assertEquals(Arrays.asList(GAME, CHAT), DeviceActivityManager.killed);
        String message = ((TextView) activity.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("3GB"));

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutBoostShowsItsResultPanelAndCloses() throws Exception {
        runningApps(MUSIC, "Music", 204800);
        ActivityController<ShortcutActivity> controller = Robolectric.buildActivity(ShortcutActivity.class).setup();
        ShortcutActivity activity = controller.get();
        // the panel grows in from scale 0 once the boost and its six-second minimum are over
        View panel = activity.findViewById(R.id.clean_result_container);
        // Up to 300 rounds of 50 ms, well past the six-second minimum.
        for (int i = 0; i < 300 && panel.getScaleX() < 1f; i++) {
            runLooper(50);
        }
        assertEquals(1f, panel.getScaleX(), 0f);
        assertEquals(Arrays.asList(MUSIC), DeviceActivityManager.killed);

        activity.findViewById(R.id.close_shortcut).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeableSizeShowsTheOnlyAppAndFollowsTicksAfterAPause() throws Exception {
        runningApps(MUSIC, "Music", 204800);
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        BoostActivity activity = controller.get();
        waitUntilVisible(activity.findViewById(R.id.btn_boost));
        TextView freeable = (TextView) activity.findViewById(R.id.memory_scanning);
        assertTrue(freeable.getText().toString(), freeable.getText().toString().startsWith("200MB"));

        // the screen goes off and on, then the user unticks the app
        controller.pause().resume();
        // After pause and resume, unticking must still update the freeable size.
        recycler(activity).getChildAt(0).findViewById(R.id.check_mark).performClick();
        assertTrue(freeable.getText().toString(), freeable.getText().toString().startsWith("0B"));
        controller.pause().stop().destroy();
    }

    @Test
    public void usageAccessAskedTwiceLeavesOneWatcherUntilTheScreenCloses() {
        runningApps();
        SettingsTest.usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        // the floating window card asks for usage access twice, the user granting nothing
        EventBus.getDefault().post(new SortState(1, false));
        EventBus.getDefault().post(new SortState(1, false));
        // The two requests must share a single watcher.
        assertEquals(1, SettingsTest.opWatchers());
        controller.pause().stop().destroy();
        // Destroying the screen must remove that watcher.
        assertEquals(0, SettingsTest.opWatchers());
    }

    @Test
    public void closingDuringTheBoostStopsItsAnimations() throws Exception {
        runningApps(MUSIC, "Music", 204800);
        ActivityController<FastBoostActivity> fast = Robolectric.buildActivity(FastBoostActivity.class).setup();
        ActivityController<ShortcutActivity> shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup();
        // One second in, both boosts are still running when closed.
        runLooper(1000);
        fast.get().findViewById(R.id.btn_close).performClick();
        shortcut.get().findViewById(R.id.close_shortcut).performClick();
        fast.pause().stop().destroy();
        shortcut.pause().stop().destroy();

        // a running animator would move these again on the next frames
        View rocket = fast.get().findViewById(R.id.boost_rocket);
        View spinner = shortcut.get().findViewById(R.id.float_out);
        // Set after destroy, so any animator still running would overwrite these within the next
        // 500 ms.
        rocket.setTranslationY(-1000f);
        spinner.setRotation(180f);
        runLooper(500);
        assertEquals(-1000f, rocket.getTranslationY(), 0f);
        assertEquals(180f, spinner.getRotation(), 0f);
    }
}
