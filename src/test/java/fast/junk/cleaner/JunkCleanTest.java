package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.TextView;

import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.adapters.holders.JunkItemHolder;
import fast.junk.cleaner.adapters.holders.JunkTypeHolder;
import fast.junk.cleaner.models.CleanModel;
import fast.junk.cleaner.models.junks.scan.AdCacheScanTask;
import fast.junk.cleaner.models.junks.scan.AppCacheScanTask;
import fast.junk.cleaner.models.junks.scan.JunkTaskListener;
import fast.junk.cleaner.models.junks.scan.ResidualScanTask;
import fast.junk.cleaner.models.junks.type.AppCache;
import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkType;
import fast.junk.cleaner.prefs.AppSettings;

import org.junit.After;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The junk clean screen on external storage filled to match the rules in assets/junks.7z: a cache
 * folder of the installed com.example.app, the folder of the removed com.example.removed, an ad
 * cache folder, an old .apk in /Download, and *.log / *.tmp files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp", shadows = JunkCleanTest.DeviceStorageLayout.class)
public class JunkCleanTest {
    /**
     * Sizes below are in KB, so the screen shows sums such as 680KB.
     */
    private static final int KB = 1024;
    /** One folder for the whole class: the scan classes keep the storage root in static fields. */
    private static File sdcard;

    /** Apps' external cache folders sit under Android/data, as on a device. */
    @Implements(Environment.class)
    public static class DeviceStorageLayout extends ShadowEnvironment {
        /**
         * Returns <root>/Android/data/<package>/cache and creates it, so scans find app caches
         * where a device keeps them.
         */
        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
            dir.mkdirs();
            return new File[] {dir};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<JunkCleanActivity> controller;

    /**
     * Creates the folder only once and empties it before each test. The path stays the same, so
     * the static fields of the scan classes stay valid.
     */
    @Before
    public void setUp() throws IOException {
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("junk-sdcard").toFile();
        }
        delete(sdcard);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
    }

    @After
    public void tearDown() {
        // The activity is destroyed before its files are deleted.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        delete(sdcard);
    }

    @Test
    public void scansUntickedItemStaysAndTickedFilesAreCleaned() throws IOException {
        install("com.example.app", "Example App");
        File cache = write("ExampleApp/cache/a.dat", 300 * KB);
        File residual = write("RemovedApp/r.dat", 200 * KB);
        File ad = write("ExampleAds/cache/ad.dat", 100 * KB);
        File apk = write("Download/old.apk", 50 * KB);
        File log = write("logs/app.log", 10 * KB);
        File tmp = write("logs/work.tmp", 20 * KB);
        PackageInfo archive = packageInfo("com.example.app", "Example App");
        // Makes the old .apk read as an archive of the installed com.example.app.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        JunkCleanActivity activity = startAndWaitForResult();

        Map<String, JunkTypeHolder> groups = groups(activity);
        assertGroup(groups, R.string.cache_clean, 300 * KB);
        assertGroup(groups, R.string.redisual_junk_files, 200 * KB);
        assertGroup(groups, R.string.ad_junk, 100 * KB);
        assertGroup(groups, R.string.apk_clean, 50 * KB);
        // More junks holds the .log and the .tmp files: 10 + 20 = 30 KB. Across all groups 300 +
        // 200 + 100 + 50 + 30 = 680 KB.
        assertGroup(groups, R.string.junk_more_junks, 30 * KB);
        assertEquals("680", text(activity, R.id.header_junk_size));
        assertEquals("KB", text(activity, R.id.header_junk_size_unit));
        assertEquals(app.getString(R.string.label_selected_fmt, "680KB"), selected(activity));

        // Unticking the log files lowers the selected size.
        groups.get(app.getString(R.string.junk_more_junks)).itemView.performClick();
        runLooper(500);
        JunkItemHolder logItem = child(activity, app.getString(R.string.log_clean));
        logItem.checkBox.performClick();
        runLooper(100);
        // 680 - 10 KB for the unticked log leaves 670KB.
        assertEquals(app.getString(R.string.label_selected_fmt, "670KB"), selected(activity));

        activity.findViewById(R.id.do_junk_clean).performClick();
        // Waits up to 600 rounds of 100 ms of looper time.
        for (int i = 0; i < 600 && fragment(activity, "JunkCleanResultFragment") == null; i++) {
            runLooper(100);
        }
        assertNotNull("the clean never finished", fragment(activity, "JunkCleanResultFragment"));
        assertEquals("670KB " + app.getString(R.string.label_cleaned), text(activity, R.id.cleaned_junk_size));
        assertFalse(cache.exists());
        assertFalse(residual.exists());
        assertFalse(ad.exists());
        assertFalse(apk.exists());
        assertFalse(tmp.exists());
        assertTrue("an unticked file was deleted", log.exists());
        // A finished clean records its time.
        assertTrue(new AppSettings(app).getLastJunkCleanTime() > 0);
    }

    @Test
    public void emptyStorageScanEndsWithNothingFound() {
        // An app with no junk: its cache size is asked of PackageManager, and the scan still ends.
        install("com.example.other", "Other App");
        JunkCleanActivity activity = startAndWaitForResult();

        assertEquals("0", text(activity, R.id.header_junk_size));
        assertEquals("B", text(activity, R.id.header_junk_size_unit));
        assertEquals(app.getString(R.string.label_selected_fmt, "0B"), selected(activity));
    }

    @Test
    public void scanTasksTellTheEndAfterTheirItemsAndCategory() throws Exception {
        install("com.example.app", "Example App");
        write("ExampleApp/cache/a.dat", 300 * KB);
        write("RemovedApp/r.dat", 200 * KB);
        // Events are added from the pool threads that run the tasks, so the list is synchronized.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        JunkTaskListener listener = new JunkTaskListener() {
            @Override public void onJunkFound(BaseJunkInfo junk) { events.add("junk"); }
            @Override public void onCategoryStart(JunkType type) { events.add(type.name()); }
            @Override public void onScanFinished() { events.add("end"); }
        };
        // get() blocks until the task has finished, so every event it sends directly is already
        // recorded.
        new ResidualScanTask(listener, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        assertEquals(Arrays.asList("junk", "APP_RESIDUAL", "end"), events);
        events.clear();
        new AppCacheScanTask(listener, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        runLooper(200);
        assertEquals(Arrays.asList("junk", "junk", "APP_CACHE", "end"), events);
        events.clear();
        new AdCacheScanTask(listener, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        // No ad, apk or tmp files exist here, yet each category is still reported, in this order,
        // before the end.
        assertEquals(Arrays.asList("AD_CACHE", "OBSOLETE_APK", "TMP_LOG", "end"), events);
    }

    @Test
    public void totalSizeWaitsForAnItemFoundMeanwhile() throws Exception {
        // A scan thread finds an item while the screen sums the sizes.
        final CleanModel model = new CleanModel();
        // B is added from another thread while A's size is being read for the total.
        final Thread scan = new Thread(() -> model.onJunkFound(new AppCache(app, "com.example.b", "B", 1, false)));
        model.onJunkFound(new AppCache(app, "com.example.a", "A", 1, false) {
            @Override
            public long getSize() {
                // The check on NEW starts the thread only once, even if getSize is called again.
                if (scan.getState() == Thread.State.NEW) {
                    scan.start();
                    try {
                        // The join is bounded at 300 ms. If adding B waits until the sum ends, the
                        // sum still ends and the test does not hang.
                        scan.join(300);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return 100;
            }
        });
        // 100 shows that only A was summed. After the join, B is in the list, so the add made
        // during the sum was kept.
        assertEquals(100, model.getTotalJunkSize());
        scan.join();
        assertEquals(2, model.getAppCacheList().size());
    }

    @Test
    public void cleanFinishedWhileTheUserIsAwayShowsItsResultOnReturn() throws IOException {
        write("logs/app.log", 10 * KB);
        JunkCleanActivity activity = startAndWaitForResult();
        List<Runnable> cleaning = new ArrayList<>();
        // The clean's tasks are collected here instead of run, so the test decides when the clean
        // ends.
        ShadowPausedAsyncTask.overrideExecutor(cleaning::add);
        activity.findViewById(R.id.do_junk_clean).performClick();
        runLooper(100);

        // The user switches to another app and the clean ends meanwhile.
        controller.pause().stop();
        // The clean ends while the activity is stopped.
        cleaning.forEach(Runnable::run);
        runLooper(500);
        controller.start().resume();
        for (int i = 0; i < 50 && fragment(activity, "JunkCleanResultFragment") == null; i++) {
            runLooper(100);
        }
        assertEquals("10KB " + app.getString(R.string.label_cleaned), text(activity, R.id.cleaned_junk_size));
    }

    /**
     * Waits up to 60 s of looper time for the scan result, then 500 ms more so the list settles
     * before it is read.
     */
    private JunkCleanActivity startAndWaitForResult() {
        controller = Robolectric.buildActivity(JunkCleanActivity.class).setup();
        JunkCleanActivity activity = controller.get();
        for (int i = 0; i < 600 && fragment(activity, "ScanningJunkResultFragment") == null; i++) {
            runLooper(100);
        }
        assertNotNull("the scan never finished", fragment(activity, "ScanningJunkResultFragment"));
        runLooper(500);
        return activity;
    }

    private void assertGroup(Map<String, JunkTypeHolder> groups, int title, long bytes) {
        JunkTypeHolder group = groups.get(app.getString(title));
        assertNotNull("no group " + app.getString(title), group);
        // The expected text uses the same Formatter as the screen, so the units and rounding
        // match. The message names the group that failed.
        assertEquals(app.getString(title), Formatter.formatShortFileSize(app, bytes), group.totalSize.getText().toString());
    }

    /**
     * Only rows laid out as children are seen. Groups are keyed by their title text.
     */
    private Map<String, JunkTypeHolder> groups(JunkCleanActivity activity) {
        Map<String, JunkTypeHolder> groups = new HashMap<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof JunkTypeHolder) {
                groups.put(((JunkTypeHolder) holder).typeName.getText().toString(), (JunkTypeHolder) holder);
            }
        }
        return groups;
    }

    /**
     * Throws if no laid-out item has that name. A collapsed group has no item rows.
     */
    private JunkItemHolder child(JunkCleanActivity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof JunkItemHolder && name.equals(((JunkItemHolder) holder).name.getText().toString())) {
                return (JunkItemHolder) holder;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private static RecyclerView list(JunkCleanActivity activity) {
        return (RecyclerView) fragment(activity, "ScanningJunkResultFragment").getView().findViewById(R.id.recyclerView);
    }

    private static String selected(JunkCleanActivity activity) {
        TextView view = (TextView) fragment(activity, "ScanningJunkResultFragment").getView().findViewById(R.id.selected_size);
        return view.getText().toString();
    }

    private static Fragment fragment(JunkCleanActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(JunkCleanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void install(String packageName, String label) {
        shadowOf(app.getPackageManager()).installPackage(packageInfo(packageName, label));
    }

    private static PackageInfo packageInfo(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private static File write(String path, int bytes) throws IOException {
        File file = new File(sdcard, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Empties the tree but keeps sdcard itself, whose path is held in static fields.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file != sdcard) {
            file.delete();
        }
    }

    /**
     * Moves the main looper in 50 ms steps, sleeping 5 ms of real time between them so that other
     * threads can post work. ms is rounded up to a multiple of 50.
     */
    private static void runLooper(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
