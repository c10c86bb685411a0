package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import fast.junk.cleaner.activities.AppManagerActivity;
import fast.junk.cleaner.appmanager.AppListFragment;

/**
 * App manager with four packages given to Robolectric's PackageManager with sizes (PackageStats,
 * which getPackageSizeInfo reports) and install times. A tall screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AppManagerTest {

    /** Installs a package of codeMb + dataMb (decimal megabytes) at noon UTC of the given day. */
    private static void install(String pkg, String label, String version, int codeMb, int dataMb, int year, int month, int day) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        GregorianCalendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, including seconds and milliseconds, so the time is exactly
        // noon.
        noon.clear();
        // Calendar months are zero-based, hence month - 1.
        noon.set(year, month - 1, day, 12, 0);
        // Noon UTC stays on the same calendar day in any zone within eleven hours of UTC, so shown
        // dates do not depend on the test machine.
        info.firstInstallTime = noon.getTimeInMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        // Decimal megabytes: Atlas's 100 + 20 is 120000000 bytes, shown as "120 MB".
        stats.codeSize = codeMb * 1000000L;
        stats.dataSize = dataMb * 1000000L;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** The labels of the four test apps in the order the page's list shows them. */
    private static List<String> rows(RecyclerView list, List<View> views) {
        List<String> labels = new ArrayList<>();
        // Only laid-out children are read; the tall screen in @Config makes every row one.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String label = ((TextView) row.findViewById(R.id.app_name)).getText().toString();
            // Rows for any package other than the four test apps are skipped.
            if (Arrays.asList("Atlas", "Budget", "Camera", "Notes").contains(label)) {
                labels.add(label);
                views.add(row);
            }
        }
        return labels;
    }

    @Test
    public void listsByTabUninstallsSelectionAndShowsDetails() {
        install("com.example.atlas", "Atlas", "2.1", 100, 20, 2016, 12, 24);
        install("com.example.budget", "Budget", "1.0", 15, 5, 2017, 2, 14);
        install("com.example.camera", "Camera", "3.4", 40, 10, 2017, 1, 10);
        install("com.example.notes", "Notes", "5.0", 4, 1, 2017, 3, 1);
        // The package list loads in an AsyncTask: run it in place, its result comes on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());

        Activity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        String[] titles = {"Date", "Size", "Name"};
        // Date is newest first, Size is largest first (120, 50, 20, 5 MB) and Name is
        // alphabetical.
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("Notes", "Budget", "Camera", "Atlas"),
                Arrays.asList("Atlas", "Camera", "Budget", "Notes"),
                Arrays.asList("Atlas", "Budget", "Camera", "Notes"));
        List<List<View>> rowViews = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(titles[tab], tabs.getTabAt(tab).getText().toString());
            // Selecting a tab must move the pager to the matching page.
            tabs.getTabAt(tab).select();
            assertEquals(tab, pager.getCurrentItem());
            RecyclerView list = (RecyclerView) ((AppListFragment) pages.getItem(tab)).getView().findViewById(R.id.recycler_view);
            List<View> views = new ArrayList<>();
            assertEquals(titles[tab], orders.get(tab), rows(list, views));
            rowViews.add(views);
        }
        // The name tab's first row is Atlas.
        View atlasRow = rowViews.get(2).get(0);
        assertEquals("120 MB", ((TextView) atlasRow.findViewById(R.id.app_size)).getText().toString());
        assertEquals("Dec 24, 2016", ((TextView) atlasRow.findViewById(R.id.app_date)).getText().toString());

        // Tick Camera and Notes on the date tab, then Uninstall: one request at a time.
        rowViews.get(0).get(2).findViewById(R.id.check_mark).performClick();
        rowViews.get(0).get(0).findViewById(R.id.check_mark).performClick();
        activity.findViewById(R.id.uninstall_btn).performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent first = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, first.getAction());
        assertEquals("package:com.example.camera", first.getDataString());
        // Only one uninstall request is open at a time; the next starts after the previous result.
        assertNull(shadowActivity.getNextStartedActivityForResult());
        shadowActivity.receiveResult(first, Activity.RESULT_OK, null);
        Intent second = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, second.getAction());
        assertEquals("package:com.example.notes", second.getDataString());
        shadowActivity.receiveResult(second, Activity.RESULT_OK, null);
        // Once both results are back, no further request follows.
        assertNull(shadowActivity.getNextStartedActivityForResult());

        // Tapping Atlas on the name tab opens its details.
        rowViews.get(2).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Atlas", ((TextView) dialog.findViewById(R.id.app_name)).getText().toString());
        assertEquals("2.1", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        // The details show raw bytes, unlike the list's "120 MB".
        assertEquals("Size: 120000000", ((TextView) dialog.findViewById(R.id.app_size)).getText().toString());
        // Only the prefix is checked because more text follows the date.
        assertTrue(((TextView) dialog.findViewById(R.id.app_date)).getText().toString().startsWith("Installed: Dec 24, 2016"));
        assertEquals("Package: com.example.atlas", ((TextView) dialog.findViewById(R.id.app_package)).getText().toString());
    }

    @Test
    public void tabsShowTheirListsAgainWhenTheManagerComesBack() {
        install("com.example.atlas", "Atlas", "2.1", 100, 20, 2016, 12, 24);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Another page covers the manager on the back stack, and Back returns to it.
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        // Idling lets the replace commit run before popping back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        fragments.popBackStack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        AppListFragment datePage = (AppListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        // The page's view must be attached to the pager again after returning.
        assertSame(pager, datePage.getView().getParent());
        RecyclerView list = (RecyclerView) datePage.getView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Atlas"), rows(list, new ArrayList<View>()));
    }
}
