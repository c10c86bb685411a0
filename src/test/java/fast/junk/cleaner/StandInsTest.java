package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.hzy.lib7z.Un7Zip;

import fast.junk.cleaner.c.AppInstallConfig;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.tags.TagManagerInitializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The two stand-ins that do real work for the app: the 7z extraction of the junk rules and the
 * Tag Manager container the remote-config getters read. Both run on a plain Application: they
 * need none of JunkCleanerApp's set-up, whose EventBus registrations are meant once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void un7zipExtractsTheJunkRulesFromAssets() throws Exception {
        // TemporaryFolder gives each test a fresh folder and deletes it afterwards.
        File dir = tmp.newFolder("databases");

        assertTrue(Un7Zip.extractAssets(app, "junks.7z", dir.getAbsolutePath()));

        // junks.db must sit at the top level of the archive, since it is looked for directly in
        // dir.
        File db = new File(dir, "junks.db");
        assertTrue(db.exists());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", "app_cache"});
        // A count of 1 means the app_cache table exists.
        assertEquals(1, tables.getCount());
        tables.close();
        database.close();
    }

    @Test
    public void remoteConfigAnswersFromTheRawContainer() {
        // With no container the getters give their defaults, so charge lock is off.
        ConfContainerHolderSingleton.setContainerHolder(null);
        assertFalse(ConfContainerHolderSingleton.enableChargeLock());

        TagManagerInitializer.init(app);
        // Runs what init posted to the main looper. Without this, the container may not be set
        // when the getters read it.
        shadowOf(Looper.getMainLooper()).idle();

        // res/raw/gtm: "enable_charge_lock": 1, "app_install_main_enable": true,
        // "app_install_frequency": 3
        assertTrue(ConfContainerHolderSingleton.enableChargeLock());
        AppInstallConfig config = new AppInstallConfig();
        // These start opposite to the expected values, so the assertions prove the getter wrote
        // them.
        config.mainSwitch = false;
        config.maxCount = 0;
        ConfContainerHolderSingleton.getAppInstallConfig(config);
        assertTrue(config.mainSwitch);
        assertEquals(3, config.maxCount);
    }
}
