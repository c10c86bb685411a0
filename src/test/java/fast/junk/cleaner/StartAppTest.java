package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's start, with Robolectric as the host: it launches the manifest's launcher activity
 * (the Application comes from the manifest), runs the main looper through the intro, agrees to
 * the policy, follows the app to each screen it opens and saves a PNG of each under the build
 * directory (target/screens). Run it with: mvn -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Numbers the PNGs in the order the screens are shot. JUnit makes a new instance per test, so
     * it starts at 0.
     */
    private int shot;

    @Test
    public void startsAndOpensEachHomeScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity.
        assertNotNull("no launcher activity in the manifest", launch);
        ActivityController<? extends Activity> splash = start(launch);

        // The intro takes about 4.5 s; the agree controls appear once the ad model is set up.
        View agree = splash.get().findViewById(R.id.policy_button);
        // At most 200 rounds of 100 ms looper time, 20 s in all. idleFor advances only the
        // looper's clock, so the 5 ms sleep gives real threads time to post their results.
        for (int i = 0; i < 200 && agree.getVisibility() != View.VISIBLE; i++) {
            runLooper(100);
            Thread.sleep(5);
        }
        assertEquals(View.VISIBLE, agree.getVisibility());
        runLooper(600);
        save(splash.get(), "splash");

        splash.get().findViewById(R.id.policy_text).performClick();
        // Clicking the policy text starts a browser intent for the terms page.
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals("http://www.cleaner-app.example/terms.html", terms.getDataString());

        agree.performClick();
        ActivityController<? extends Activity> current = splash;
        Intent next;
        // Follows the screens the app opens until it reaches the home screen.
        while (!(current.get() instanceof fast.junk.cleaner.activities.MainActivity)) {
            next = shadowOf(app).getNextStartedActivity();
            // Fails instead of looping forever when a screen opens nothing.
            assertNotNull("the app stopped at " + current.get().getClass().getSimpleName(), next);
            // The previous screen is paused and stopped but not destroyed, so splash can still be
            // checked for isFinishing.
            current.pause().stop();
            current = start(next);
            save(current.get(), current.get().getClass().getSimpleName());
            if (current.get() instanceof fast.junk.cleaner.activities.EnableSmartLockActivity) {
                // Skipping lets the loop pick up the screen that opens next.
                current.get().findViewById(R.id.btn_skip).performClick();
            }
        }
        assertTrue("splash must finish", splash.get().isFinishing());
        Activity home = current.get();

        // Settings, from the toolbar's settings action; back returns to the home card.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        runLooper(500);
        save(home, "settings");
        home.onBackPressed();
        runLooper(500);

        // Each home button opens its screen.
        int[] buttons = {R.id.btn_boost, R.id.btn_clean, R.id.btn_app_manager, R.id.btn_shop};
        // Each round opens a screen, shoots it, destroys it and brings home back, so current stays
        // the home controller.
        for (int id : buttons) {
            home.findViewById(id).performClick();
            runLooper(100);
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull("nothing opened by " + app.getResources().getResourceEntryName(id), next);
            current.pause().stop();
            ActivityController<? extends Activity> screen = start(next);
            runLooper(3000);
            save(screen.get(), screen.get().getClass().getSimpleName());
            screen.pause().stop().destroy();
            // Home must be resumed again before the next button is clicked.
            current.restart().resume();
            runLooper(100);
        }

    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work: getComponent is null for an implicit one such as the terms
        // link. ClassNotFoundException follows if the class is not on the test classpath.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        runLooper(500);
        return controller;
    }

    private static void runLooper(long ms) {
        // Steps of 50 ms, rounded up: 120 ms runs 3 steps, 150 ms. Tasks due within each step run
        // before the clock moves on.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Draws the window's decor view into a PNG under the build directory's screens folder. */
    private void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // robolectric.properties sits in the build directory's test-classes.
        File buildDir = new File(StartAppTest.class.getResource("/robolectric.properties").getPath())
                .getParentFile().getParentFile();
        File dir = new File(buildDir, "screens");
        dir.mkdirs();
        // %02d keeps the files sorted in opening order up to 99: the first shot is 01-splash.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
