package fast.junk.cleaner.models.selection;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import fast.junk.cleaner.log.Logger;

import java.lang.reflect.Method;
import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Installed apps for the app manager, after the Settings ApplicationsState pattern. Each resume of a
 * data source reloads the package list in the background and then asks the package manager for
 * every package's size. Entries and listeners are only touched on the main thread.
 */
public class AppModel {

    private static final String TAG = "AppModel";

    /**
     * Which apps a rebuild keeps.
     */
    public enum SortType {
        ALL,
        /** Apps the user installed, updated system apps included: the ones that can be uninstalled. */
        DOWNLOADED
    }

    /**
     * Static, so the choice is shared by every screen.
     */
    public static SortType sortType = SortType.DOWNLOADED;

    /** Newest install first. */
    public static Comparator<AppEntry> dateComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            // Reversed arguments give the descending order. Long.compare avoids the overflow a
            // subtraction could give.
            return Long.compare(rhs.installTime, lhs.installTime);
        }
    };

    /** Largest first, so unknown sizes (-1) come last. */
    public static Comparator<AppEntry> sizeComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            return Long.compare(rhs.size, lhs.size);
        }
    };

    /**
     * Uses the default locale at class load time; a later locale change does not reach it.
     */
    private static final Collator collator = Collator.getInstance();

    public static Comparator<AppEntry> nameComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            return collator.compare(lhs.label, rhs.label);
        }
    };

    /** User apps before system apps, each by name. */
    public static Comparator<AppEntry> typeComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            boolean lhsSystem = (lhs.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            boolean rhsSystem = (rhs.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (lhsSystem != rhsSystem) {
                // Puts system apps after user apps.
                return lhsSystem ? 1 : -1;
            }
            return nameComparator.compare(lhs, rhs);
        }
    };

    public static class AppEntry {
        public ApplicationInfo appInfo;
        public String label;
        public Drawable icon;
        /** Bytes of code and data, -1 until the package manager reports them. */
        public long size = -1;
        public String sizeText;
        public long installTime;
        /** Install date and time, for the info dialog. */
        public String date;
        /** Install date, for the list row. */
        public String dateText;
    }

    public interface AppModelListener {
        void onSizeUpdateStarted();

        void onLoadingStateChanged(boolean loading);

        void onLoadEntriesCompleted();

        void onAllSizesComputed();

        void onPackageSizeChanged(String packageName);

        void onPackageSizesReset();

        void onRebuildComplete(ArrayList<AppEntry> entries);
    }

    /**
     * One screen's view of the model. Only resumed data sources hear from it.
     */
    public class AppDataSource {
        private final AppModelListener listener;
        private boolean resumed;

        AppDataSource(AppModelListener listener) {
            this.listener = listener;
        }

        public ArrayList<AppEntry> getEntries() {
            // A new list each call, so callers may reorder it. The entries themselves are shared
            // with the model.
            return new ArrayList<AppEntry>(entries.values());
        }

        public void resume() {
            resumed = true;
            // Every resume starts a reload of the package list.
            load();
        }

        public void pause() {
            resumed = false;
        }

        public void release() {
            pause();
            // Once removed, this data source no longer gets any callback, even if resumed again.
            dataSources.remove(this);
        }

        /**
         * Filters and sorts at once, so it never returns null.
         */
        public ArrayList<AppEntry> rebuild(SortType type, Comparator<AppEntry> comparator) {
            ArrayList<AppEntry> list = new ArrayList<AppEntry>();
            for (AppEntry entry : entries.values()) {
                int flags = entry.appInfo.flags;
                // ALL keeps everything. DOWNLOADED keeps non-system apps and updated system apps.
                if (type == SortType.ALL || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    list.add(entry);
                }
            }
            Collections.sort(list, comparator);
            return list;
        }
    }

    private static AppModel instance;

    private final Application app;
    private final PackageManager pm;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConfigTracker configTracker = new ConfigTracker();
    private final LinkedHashMap<String, AppEntry> entries = new LinkedHashMap<String, AppEntry>();
    private final ArrayList<AppDataSource> dataSources = new ArrayList<AppDataSource>();
    /** Packages whose size has not come back yet in the current size pass. */
    private final HashSet<String> pendingSizes = new HashSet<String>();
    private LoadTask loadTask;

    public static AppModel getInstance(Application app) {
        if (instance == null) {
            instance = new AppModel(app);
        }
        return instance;
    }

    private AppModel(Application app) {
        this.app = app;
        this.pm = app.getPackageManager();
    }

    public AppDataSource createDataSource(AppModelListener listener) {
        AppDataSource dataSource = new AppDataSource(listener);
        dataSources.add(dataSource);
        return dataSource;
    }

    /**
     * Loads the icon the first time a row shows the entry. The caller holds the entry's lock.
     */
    public void updateEntry(AppEntry entry) {
        // The icon is loaded once, then kept until a configuration change clears it.
        if (entry.icon == null) {
            entry.icon = entry.appInfo.loadIcon(pm);
        }
    }

    private ArrayList<AppModelListener> resumedListeners() {
        ArrayList<AppModelListener> listeners = new ArrayList<AppModelListener>();
        for (AppDataSource dataSource : dataSources) {
            if (dataSource.resumed) {
                listeners.add(dataSource.listener);
            }
        }
        return listeners;
    }

    private void load() {
        if (configTracker.checkChanged(app.getResources())) {
            // A new density or locale: icons and size texts are made again for it.
            for (AppEntry entry : entries.values()) {
                synchronized (entry) {
                    entry.icon = null;
                    entry.sizeText = null;
                }
            }
            for (AppModelListener listener : resumedListeners()) {
                listener.onPackageSizesReset();
            }
        }
        // A load already running reports to this data source too.
        if (loadTask == null) {
            // Loading true is reported only when a new load starts, not when one is joined.
            for (AppModelListener listener : resumedListeners()) {
                listener.onLoadingStateChanged(true);
            }
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, List<AppEntry>> {
        @Override
        protected List<AppEntry> doInBackground(Void... params) {
            ArrayList<AppEntry> loaded = new ArrayList<AppEntry>();
            // Flags 0: only the basic package fields are filled.
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                AppEntry entry = new AppEntry();
                entry.appInfo = info.applicationInfo;
                entry.label = info.applicationInfo.loadLabel(pm).toString();
                entry.installTime = info.firstInstallTime;
                // firstInstallTime is in milliseconds since the epoch.
                Date installDate = new Date(info.firstInstallTime);
                entry.date = DateFormat.getDateTimeInstance().format(installDate);
                entry.dateText = DateFormat.getDateInstance().format(installDate);
                loaded.add(entry);
            }
            return loaded;
        }

        @Override
        protected void onPostExecute(List<AppEntry> loaded) {
            // Known packages keep their entry (and its icon and size); uninstalled ones drop out.
            LinkedHashMap<String, AppEntry> current = new LinkedHashMap<String, AppEntry>();
            for (AppEntry fresh : loaded) {
                AppEntry entry = entries.get(fresh.appInfo.packageName);
                if (entry == null) {
                    entry = fresh;
                } else {
                    synchronized (entry) {
                        entry.appInfo = fresh.appInfo;
                        entry.label = fresh.label;
                        entry.installTime = fresh.installTime;
                        entry.date = fresh.date;
                        entry.dateText = fresh.dateText;
                    }
                }
                // Keyed by package name, in the order the package manager lists them.
                current.put(fresh.appInfo.packageName, entry);
            }
            entries.clear();
            entries.putAll(current);
            // Cleared before the listeners run, so a resume from inside a listener starts a new
            // load.
            loadTask = null;
            Logger.info(TAG, "loaded " + entries.size() + " packages");
            for (AppModelListener listener : resumedListeners()) {
                listener.onLoadEntriesCompleted();
            }
            // Sizes are asked again after every load, also for entries that already had one.
            computeSizes();
        }
    }

    private void computeSizes() {
        // A new pass starts over with every current package.
        pendingSizes.clear();
        pendingSizes.addAll(entries.keySet());
        for (AppModelListener listener : resumedListeners()) {
            listener.onSizeUpdateStarted();
        }
        // With no packages the pass ends at once, so listeners still get onAllSizesComputed and
        // loading false.
        if (pendingSizes.isEmpty()) {
            onAllSizesDone();
        }
        // A copy is iterated, because a failed request removes its package from pendingSizes
        // during the loop.
        for (String packageName : new ArrayList<String>(pendingSizes)) {
            requestSize(packageName);
        }
    }

    private void requestSize(String packageName) {
        try {
            // getPackageSizeInfo is a hidden API, so it is looked up by reflection
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[] {String.class, IPackageStatsObserver.class});
            getPackageSizeInfo.invoke(pm, new Object[] {packageName, new SizeObserver(packageName)});
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure counts as an answer, so the pass can still finish.
            onSizeReceived(packageName, null);
        }
    }

    /**
     * The stats may arrive on a binder thread, so they are handed to the main thread.
     */
    private class SizeObserver extends IPackageStatsObserver.Stub {
        private final String packageName;

        SizeObserver(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed query arrives as null stats; the entry keeps its old size.
                    onSizeReceived(packageName, succeeded ? stats : null);
                }
            });
        }
    }

    private void onSizeReceived(String packageName, PackageStats stats) {
        AppEntry entry = entries.get(packageName);
        // A package that is gone, or null stats, leaves the size unchanged but still counts toward
        // the pass.
        if (entry != null && stats != null) {
            synchronized (entry) {
                // Bytes, summed over six parts: 10,000,000 of code and 5,000,000 of data, with the
                // rest 0, give 15,000,000.
                entry.size = stats.codeSize + stats.dataSize + stats.externalCodeSize + stats.externalDataSize
                        + stats.externalMediaSize + stats.externalObbSize;
                entry.sizeText = Formatter.formatShortFileSize(app, entry.size);
            }
            for (AppModelListener listener : resumedListeners()) {
                listener.onPackageSizeChanged(packageName);
            }
        }
        // remove is true only for the first reply per package in a pass, so a repeated reply
        // cannot end the pass twice.
        if (pendingSizes.remove(packageName) && pendingSizes.isEmpty()) {
            onAllSizesDone();
        }
    }

    private void onAllSizesDone() {
        for (AppModelListener listener : resumedListeners()) {
            listener.onAllSizesComputed();
            // Loading ends only once every size of the pass has come back.
            listener.onLoadingStateChanged(false);
        }
    }
}
