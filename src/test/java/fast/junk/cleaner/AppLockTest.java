package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lzx.lock.module.lock.ForgetPwdActivity;
import com.lzx.lock.module.lock.GestureCreateActivity;
import com.lzx.lock.module.lock.GestureUnlockActivity;
import com.lzx.lock.module.lock.LockAppListActivity;
import com.lzx.lock.service.LockService;
import com.lzx.lock.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fast.junk.cleaner.activities.MainActivity;

/**
 * The app lock, from the home button: gesture creation, the security question, the lock list,
 * the unlock screen over a locked app and the "forgot" path.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeButtonCreatesGestureThenLocksAnApp() {
        addLauncherApp("com.example.mail", "Mail");
        addLauncherApp("com.example.chat", "Chat");
        // This also asserts that tapping the home card clears "is_lock" and opens gesture
        // creation.
        Activity creator = gestureCreationFromHome();
        draw(creator, 0, 1, 2, 4);
        // The confirmation differs from the first gesture, so nothing may be saved.
        draw(creator, 0, 1, 2, 5);
        assertEquals(creator.getString(R.string.al_gesture_mismatch), tips(creator));
        assertEquals("", SpUtil.getInstance().getString("gesture_pwd", ""));
        // After a mismatch, a fresh pair of matching gestures is needed; it is stored as its cell
        // digits in order.
        draw(creator, 0, 1, 2, 4);
        draw(creator, 0, 1, 2, 4);
        assertEquals("0124", SpUtil.getInstance().getString("gesture_pwd", ""));
        assertTrue(SpUtil.getInstance().getBoolean("app_lock_state", false));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> LockService.class.getName().equals(i.getComponent().getClassName())));
        // The security question is started before the lock list; the order of
        // getNextStartedActivity calls relies on that.
        Intent question = shadowOf(creator).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), question.getComponent().getClassName());
        Intent list = shadowOf(creator).getNextStartedActivity();
        assertEquals(LockAppListActivity.class.getName(), list.getComponent().getClassName());

        Activity set = Robolectric.buildActivity(ForgetPwdActivity.class, question).setup().get();
        ((DatePicker) set.findViewById(R.id.date_picker)).updateDate(2001, 2, 5);
        set.findViewById(R.id.btn_confirm).performClick();
        assertEquals("2001:3:5", SpUtil.getInstance().getString("key_security_question_answer", null));

        Activity lockList = Robolectric.buildActivity(LockAppListActivity.class, list).setup().get();
        // Usage access is not refused in this test, so the list opens no settings screen.
        assertNull(shadowOf(lockList).getNextStartedActivity());
        ListView apps = (ListView) lockList.findViewById(R.id.app_list);
        assertEquals(2, apps.getCount());
        // The list order is not fixed, so Mail's position is looked up.
        int mail = apps.getItemAtPosition(0).equals("Mail") ? 0 : 1;
        shadowOf(apps).performItemClick(mail);
        assertEquals("[com.example.mail]", LockService.getLockedPackages().toString());
    }

    @Test
    public void lockedAppAsksForGestureAndForgotLeadsToNewOne() {
        SpUtil.getInstance().putString("gesture_pwd", "0124");
        SpUtil.getInstance().putString("key_security_question_answer", "2001:3:5");
        // The locked package is set before the service is created.
        LockService.setLockedPackages("com.example.mail");
        Robolectric.buildService(LockService.class).create();
        // The locked app came to the front a moment before the service's next look.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                "com.example.mail", System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // One second of main-looper time lets the service run its check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("com.example.mail", unlock.getStringExtra(GestureUnlockActivity.EXTRA_PACKAGE));

        Activity unlocker = Robolectric.buildActivity(GestureUnlockActivity.class, unlock).setup().get();
        // Cells 8, 7, 6 trace the bottom row right to left, which is not the saved gesture.
        draw(unlocker, 8, 7, 6);
        assertEquals(unlocker.getString(R.string.al_gesture_wrong), tips(unlocker));
        // A wrong gesture keeps the unlock screen open.
        assertFalse(unlocker.isFinishing());
        draw(unlocker, 0, 1, 2, 4);
        assertTrue(unlocker.isFinishing());

        // The first unlock screen has finished, so a new one is built from the same intent.
        Activity again = Robolectric.buildActivity(GestureUnlockActivity.class, unlock).setup().get();
        again.findViewById(R.id.btn_forget).performClick();
        Intent answer = shadowOf(again).getNextStartedActivity();
        Activity forgot = Robolectric.buildActivity(ForgetPwdActivity.class, answer).setup().get();
        DatePicker date = (DatePicker) forgot.findViewById(R.id.date_picker);
        // The 6th is a wrong answer to the security question.
        date.updateDate(2001, 2, 6);
        forgot.findViewById(R.id.btn_confirm).performClick();
        assertEquals(forgot.getString(R.string.al_set_security_wrong_answer_toast), ShadowToast.getTextOfLatestToast());
        date.updateDate(2001, 2, 5);
        forgot.findViewById(R.id.btn_confirm).performClick();
        assertEquals(GestureCreateActivity.class.getName(),
                shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockSetUpWithoutUsageAccessOpensItsSettings() {
        SpUtil.getInstance().putString("key_security_question_answer", "2001:3:5");
        // Usage access is refused here, so the lock list must send the user to its settings.
        SettingsTest.usageAccess(AppOpsManager.MODE_IGNORED);
        Activity creator = gestureCreationFromHome();
        draw(creator, 0, 1, 2, 4);
        draw(creator, 0, 1, 2, 4);
        Intent list = shadowOf(creator).getNextStartedActivity();
        Activity lockList = Robolectric.buildActivity(LockAppListActivity.class, list).setup().get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(lockList).getNextStartedActivity().getAction());
    }

    private static Activity gestureCreationFromHome() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Measuring and laying out makes the RecyclerView create its rows; without rows, btn_shop
        // cannot be found.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        cards.findViewById(R.id.btn_shop).performClick();
        // With default true, a false result proves "is_lock" was written as false.
        assertFalse(SpUtil.getInstance().getBoolean("is_lock", true));
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(GestureCreateActivity.class.getName(), create.getComponent().getClassName());
        return Robolectric.buildActivity(GestureCreateActivity.class, create).setup().get();
    }

    private void addLauncherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tips)).getText().toString();
    }

    /** Draws a gesture through the given cells (0 to 8, row by row) of a 300 x 300 pattern view. */
    private static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.lock_pattern_view);
        // A 300 x 300 layout gives 100 px cells with centres at 50, 150 and 250.
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell 5 maps to (5 % 3 * 100 + 50, 5 / 3 * 100 + 50) = (250, 150). All events share
            // one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cells[i] % 3 * 100 + 50, cells[i] / 3 * 100 + 50, 0));
        }
        int last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last % 3 * 100 + 50, last / 3 * 100 + 50, 0));
    }
}
