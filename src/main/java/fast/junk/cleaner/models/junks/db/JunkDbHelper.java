/*
 * Opens a bundled SQLite database of known junk locations and reads it for the scan tasks. On
 * first construction, if junks.db is missing, the constructor unpacks the junks.7z asset into the
 * databases directory. The four query methods then read one table each: app caches by package,
 * residual paths of uninstalled apps, ad cache paths, and directories that may hold APKs. Each
 * query opens the helper's database, reads every row into plain collections, closes the cursor and
 * the database, and does all of this under one shared lock.
 */
package fast.junk.cleaner.models.junks.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hzy.lib7z.Un7Zip;

import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.junks.type.AppCache;
import fast.junk.cleaner.models.junks.type.ResidualJunk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JunkDbHelper extends SQLiteOpenHelper {
    /**
     * Static, so helpers built at the same time on different threads cannot both unpack the
     * archive into the same directory.
     */
    private static final Object initLock = new Object();
    /**
     * Static and shared by all queries, because each query closes the helper's database when it
     * ends. Running queries one at a time keeps one query from closing the connection while
     * another still reads from it.
     */
    private static final Object queryLock = new Object();
    private Context context;

    public JunkDbHelper(Context context) {
        super(context.getApplicationContext(), "junks.db", null, 1);
        this.context = context.getApplicationContext();
        synchronized (initLock) {
            try {
                // The file's existence is the only test for extraction, so an existing junks.db is
                // never replaced by the asset.
                File dbFile = context.getDatabasePath("junks.db");
                boolean exist = dbFile.exists();
                Logger.info("JunkDbHelper", "db path:" + dbFile.getAbsolutePath() + ", exist:" + exist);
                if (!exist) {
                    File dir = new File(dbFile.getParent());
                    Logger.info("JunkDbHelper", "dir:" + dir.getAbsolutePath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    long startTime = System.currentTimeMillis();
                    Un7Zip.extractAssets(context, "junks.7z", dir.getAbsolutePath());
                    long endTime = System.currentTimeMillis();
                    Logger.info("JunkDbHelper", "extract junks cost:" + (endTime - startTime) + "ms");
                }
            } catch (Exception ex) {
                // A failed extraction is only logged. The helper then creates empty tables and
                // every query returns an empty result.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list when no rows match.
     */
    public List<ResidualJunk> queryResidualJunks(int offset, int count) {
        List<ResidualJunk> result;
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            // The limit string "offset,count" uses SQLite's LIMIT skip,take form. For example,
            // offset 20 and count 10 skip 20 rows and return the next 10. No order is given, so
            // pages follow the table's natural row order.
            Cursor c = db.query("residual_junks", new String[]{"app_name", "pkg_names", "residual_junk_path"}, null, null, null, null, null, String.valueOf(offset) + "," + String.valueOf(count));
            if (c == null || !c.moveToFirst()) {
                result = new ArrayList<>();
            } else {
                result = new ArrayList<>();
                do {
                    // pkg_names holds a JSON array of package names. For example, ["a.b","c.d"]
                    // becomes a two-item list.
                    String pkgsString = c.getString(c.getColumnIndex("pkg_names"));
                    String appName = c.getString(c.getColumnIndex("app_name"));
                    String junkPath = c.getString(c.getColumnIndex("residual_junk_path"));
                    List<String> pkgs = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(pkgsString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            pkgs.add(jsonArray.optString(i));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    result.add(new ResidualJunk(this.context, pkgs, appName, junkPath));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Maps ad_path to ad_name. When paths repeat, the last row wins. Returns an empty map when the table
     * is empty.
     */
    public Map<String, String> queryAdCaches() {
        Map<String, String> paths;
        Cursor cursor;
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("ad_cache", new String[]{"ad_name", "ad_path"}, null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                paths = new HashMap<>();
            } else {
                paths = new HashMap<>();
                do {
                    // Keyed by path, so the value is the ad name.
                    paths.put(cursor.getString(cursor.getColumnIndex("ad_path")), cursor.getString(cursor.getColumnIndex("ad_name")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return paths;
    }

    /**
     * Looks up cache rules only for the given packages and returns them keyed by pkg_name. If a
     * package name appears in more than one row, the last row wins.
     */
    public Map<String, AppCache> queryAppCaches(List<PackageInfo> appInfos) {
        Map<String, AppCache> result;
        Cursor cursor;
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = new String[appInfos.size()];
            // Builds one placeholder per package, joined with OR. For three packages this gives
            // "pkg_name = ? OR pkg_name = ? OR pkg_name = ?", and selectionArgs holds the three
            // names in the same order.
            for (int i = 0; i < appInfos.size(); i++) {
                if (i != 0) {
                    selection.append(" OR ");
                }
                selection.append("pkg_name").append(" = ").append("?");
                selectionArgs[i] = appInfos.get(i).packageName;
            }
            Logger.info("JunkDbHelper", "readAppCaches selection:" + selection.toString());
            cursor = db.query("app_cache", new String[]{"app_name", "pkg_name", "has_reg", "app_cache_path"}, selection.toString(), selectionArgs, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                result = new HashMap<>();
            } else {
                result = new HashMap<>();
                do {
                    String pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    String cachePaths = cursor.getString(cursor.getColumnIndex("app_cache_path"));
                    // has_reg is stored as an integer. Only the value 1 counts as true; 0 or any
                    // other value gives false.
                    boolean hasReg = cursor.getInt(cursor.getColumnIndex("has_reg")) == 1;
                    AppCache appCache = new AppCache(this.context, pkgName, appName, 1, hasReg);
                    try {
                        JSONArray jsonArray = new JSONArray(cachePaths);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // app_cache_path holds a JSON array of path strings. They go into
                            // rawPaths unchanged. If the JSON fails to parse, the AppCache is kept
                            // with the paths read so far.
                            appCache.rawPaths.add(jsonArray.optString(i));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    result.put(pkgName, appCache);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    /**
     * Returns an empty list when the table has no rows.
     */
    public List<String> queryApkPaths() {
        List<String> paths;
        Cursor cursor;
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("apk", new String[]{"apk_path"}, null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                paths = new ArrayList<>();
            } else {
                paths = new ArrayList<>();
                do {
                    paths.add(cursor.getString(cursor.getColumnIndex("apk_path")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return paths;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Defines the same four tables the queries read, so a database built here, rather than
        // unpacked from the asset, answers every query with no rows.
        db.execSQL("CREATE TABLE app_cache(id INTEGER PRIMARY KEY,app_name TEXT,pkg_name TEXT,has_reg INTEGER,app_cache_path TEXT)");
        db.execSQL("CREATE TABLE residual_junks(id INTEGER PRIMARY KEY,app_name TEXT,pkg_names TEXT,residual_junk_path TEXT)");
        db.execSQL("CREATE TABLE ad_cache(id INTEGER PRIMARY KEY,ad_name TEXT,ad_path TEXT)");
        db.execSQL("CREATE TABLE apk(id INTEGER PRIMARY KEY,apk_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and rebuilt empty, so an upgrade discards all rows, including
        // those unpacked from the asset.
        db.execSQL("DROP TABLE IF EXISTS app_cache");
        db.execSQL("DROP TABLE IF EXISTS residual_junks");
        db.execSQL("DROP TABLE IF EXISTS ad_cache");
        db.execSQL("DROP TABLE IF EXISTS apk");
        onCreate(db);
    }
}
