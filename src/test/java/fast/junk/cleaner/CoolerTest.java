package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.models.CpuTemperatureMonitor;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.widgets.ScanningView;

/**
 * The CPU cooler. The thermal file for the run is a temporary file saved as the monitor's
 * cpu_temp_path, so CpuTemperatureMonitor reads it first; running apps are given as in BoostTest.
 * Both runs have a cooling recorded a minute before, so the temperature decides the branch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.DeviceActivityManager.class)
public class CoolerTest {

    /**
     * Each test gets a fresh folder, and the thermal file in it is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File thermalFile;

    /**
     * The order matters: the cooling is recorded first, then the clock moves on a minute, so both
     * tests start with a cooling one minute old.
     */
    @Before
    public void device() throws IOException {
        // These lists are static in the shadow and outlive each test, so they are emptied here;
        // otherwise killed would also hold the apps of earlier tests.
        BoostTest.DeviceActivityManager.pssKbByPid.clear();
        BoostTest.DeviceActivityManager.killed.clear();
        thermalFile = folder.newFile("temp");
        // frames come as the clock moves, so endless animations do not hold up the looper
        ShadowChoreographer.setPaused(true);
        AppSettings settings = new AppSettings(app);
        settings.setCpuTempPath(thermalFile.getPath());
        settings.recordCoolerTime();
        // a minute passes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /**
     * Stops the monitor that coolTo starts. FreshApp clears the same singleton when the next
     * test's app starts.
     */
    @After
    public void stop() {
        CpuTemperatureMonitor.getInstance().stop();
    }

    /**
     * Writes one reading in milli-degrees, such as "52000" plus a newline. FileWriter truncates
     * the file, so each call replaces the earlier reading.
     */
    private void thermal(String milliCelsius) throws IOException {
        try (FileWriter writer = new FileWriter(thermalFile)) {
            writer.write(milliCelsius + "\n");
        }
    }

    /**
     * Lists the view types in adapter order, including cards that are not laid out.
     */
    private static List<Integer> cardTypes(RecyclerView.Adapter<?> adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /**
     * The list is laid out 1080 by 8000 so that every card is a child and not only those on one
     * screen. Returns the first child of the type, or null if there is none.
     */
    private static View card(RecyclerView list, int type) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildViewHolder(child).getItemViewType() == type) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void hotCpuRunsTheCoolingScreenThenShowsTheDropAndTheCards() throws Exception {
        thermal("52000");
        BoostTest.runningApps(BoostTest.GAME, "Game", 307200, BoostTest.CHAT, "Chat", 102400);
        ActivityController<CoolerActivity> controller = Robolectric.buildActivity(CoolerActivity.class).setup();
        CoolerActivity activity = controller.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CpuCoolerFragment"));
        // A reading of 52000 shows as 53.0℃. The drop below is counted from this 53.0 to the 47
        // read after cooling, so 53 - 47 = 6.0.
        assertEquals("Cooling down: 53.0℃", ((TextView) activity.findViewById(R.id.cooling_info)).getText().toString());

        RecyclerView cards = coolTo("47000", activity);
        // Both apps are killed, in the order they were given.
        assertEquals(Arrays.asList(BoostTest.GAME, BoostTest.CHAT), BoostTest.DeviceActivityManager.killed);
        assertEquals("Dropped: 6.0℃", ((TextView) activity.findViewById(R.id.dropped_temp_info)).getText().toString());
        assertEquals(Arrays.asList(6, 9, 14, 5, 2, 12), cardTypes(cards.getAdapter()));

        // a feature card goes once its feature is on
        card(cards, 9).findViewById(R.id.smart_button).performClick();
        assertTrue(new AppSettings(app).isAutoBoostEnabled());
        assertEquals(Arrays.asList(6, 14, 5, 2, 12), cardTypes(cards.getAdapter()));

        // the network card shows the speeds computed from TrafficStats, every 2 s
        ShadowTrafficStats.setTotalTxBytes((int) TrafficStats.getTotalTxBytes() + 4096);
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 4 * 1024 * 1024);
        TextView up = null;
        TextView down = null;
        // Polls up to 200 rounds, each sleeping 20 ms of real time and running the looper 50 ms.
        // up and down are set together, so down is never null once up is set.
        for (int i = 0; i < 200 && (up == null || !"2.00MB/s".equals(down.getText().toString())); i++) {
            Thread.sleep(20);
            BoostTest.runLooper(50);
            View network = card(cards, 2);
            up = (TextView) network.findViewById(R.id.network_up);
            down = (TextView) network.findViewById(R.id.network_down);
        }
        assertEquals("2.00KB/s", up.getText().toString());
        assertEquals("2.00MB/s", down.getText().toString());

        // the storage card opens junk clean in place of the cooler
        card(cards, 12).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** The monitor (MonitorService starts it) reads the cooler CPU while the apps are killed. */
    private RecyclerView coolTo(String milliCelsius, CoolerActivity activity) throws Exception {
        thermal(milliCelsius);
        CpuTemperatureMonitor.getInstance().start();
        RecyclerView cards = null;
        for (int i = 0; i < 400 && cards == null; i++) {
            BoostTest.runLooper(50);
            // recycler_view counts only once BoostResultFragment is present.
            RecyclerView found = activity.getSupportFragmentManager().findFragmentByTag("BoostResultFragment") == null
                    ? null : (RecyclerView) activity.findViewById(R.id.recycler_view);
            if (found != null && found.getAdapter() != null) {
                cards = found;
            }
        }
        assertNotNull("no result cards", cards);
        return cards;
    }

    @Test
    public void dropInFahrenheitIsScaledWithoutTheOffset() throws Exception {
        // Mode 0 is MODE_PRIVATE. The drop of 6.0℃ becomes 6.0 × 9/5 = 10.8℉. The +32 applies to
        // absolute readings, not to a difference.
        app.getSharedPreferences("settings", 0).edit().putString("temp_unit", "℉").apply();
        thermal("52000");
        BoostTest.runningApps(BoostTest.GAME, "Game", 307200);
        ActivityController<CoolerActivity> controller = Robolectric.buildActivity(CoolerActivity.class).setup();
        coolTo("47000", controller.get());
        assertEquals("Dropped: 10.8℉", ((TextView) controller.get().findViewById(R.id.dropped_temp_info)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void coolCpuCooledAMinuteAgoShowsTheResultAtOnce() throws Exception {
        // 40000 is cool. With the cooling a minute old, the result shows at once and no app is
        // killed.
        thermal("40000");
        BoostTest.runningApps(BoostTest.GAME, "Game", 307200);
        ActivityController<CoolerActivity> controller = Robolectric.buildActivity(CoolerActivity.class).setup();
        CoolerActivity activity = controller.get();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CpuCoolerFragment"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BoostResultFragment"));
        assertEquals("Just optimized", ((TextView) activity.findViewById(R.id.dropped_temp_info)).getText().toString());
        // Gives the result fragment a second of looper time to set its list adapter.
        BoostTest.runLooper(1000);
        assertFalse(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() == null);
        assertTrue(BoostTest.DeviceActivityManager.killed.isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void scanningViewCentresItsDrawableAndScalesItsGridUnlessStoppedBeforeLayout() {
        final List<Paint> circles = new ArrayList<>();
        // This canvas records the paint of each circle and draws nothing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(paint);
            }
        };
        // The first pass draws a view that runs normally; the second draws a view stopped before
        // its first layout.
        for (boolean stopFirst : new boolean[]{false, true}) {
            ScanningView scan = new ScanningView(app);
            scan.setScanningBg(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            if (stopFirst) {
                scan.stopScan();
            }
            scan.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            scan.layout(0, 0, 800, 400);
            scan.draw(canvas);
            // the square drawable, 5/6 of the height high, is centred in the height
            assertEquals(33, scan.getScanningBg().getBounds().top);
        }
        // the grid circle and the outline, then only the outline of the view stopped early
        assertEquals(3, circles.size());
        Matrix grid = new Matrix();
        circles.get(0).getShader().getLocalMatrix(grid);
        float[] values = new float[9];
        grid.getValues(values);
        // The grid shader is scaled by 800 / 333 × 0.8 ≈ 1.92. Here 333 is 5/6 of the 400 height.
        assertEquals(800 / 333f * 0.8f, values[Matrix.MSCALE_X], 0.01f);
    }
}
