/*
 * Junk entry for one app's cache, built from raw path patterns in rawPaths. getPaths turns them
 * lazily into resolvedPaths, and clean and getSize both delete or measure every path in that
 * resolved list. A pattern may name a fixed folder under the app's Android/data directory or, when
 * recursive is set, list a parent directory and keep entries whose names match a regular
 * expression. The constructor leaves type at the APP_CACHE default, and an AppCache starts
 * selected only when mode is 1.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fast.junk.cleaner.log.FileUtils;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.support.icon.AppIconModelLoader;
import fast.junk.cleaner.support.icon.DirectModelLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCache extends BaseJunkInfo {
    public static final Creator<AppCache> CREATOR = new Creator<AppCache>() {
        @Override
        public AppCache createFromParcel(Parcel source) {
            return new AppCache(source);
        }

        @Override
        public AppCache[] newArray(int size) {
            return new AppCache[size];
        }
    };
    private static final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String packageName;
    public int mode;
    public String label;
    /**
     * Patterns relative to the external storage root; getPaths resolves them only while
     * resolvedPaths is empty.
     */
    public final List<String> rawPaths = new ArrayList<>();
    public final List<String> pendingPaths = new ArrayList<>();
    /**
     * Concrete paths. Subclasses may fill this directly, and once it is non-empty getPaths returns
     * it without resolving rawPaths.
     */
    public List<String> resolvedPaths = new ArrayList<>();
    public ApplicationInfo appInfo;
    public boolean recursive;

    public AppCache(Context context, String packageName, String label, int mode, boolean recursive) {
        this.context = context;
        this.packageName = packageName;
        this.label = label;
        this.mode = mode;
        this.recursive = recursive;
        setSelected(isSelectedByDefault());
    }

    private AppCache(Parcel in) {
    }

    private List<String> resolvePath(String pathRegex) {
        ArrayList<String> cachePaths = new ArrayList<>();
        if (pathRegex.contains("@1")) {
            pathRegex = pathRegex.replace("@1", "/Android/data/" + packageName + "/cache");
        } else if (pathRegex.contains("@2")) {
            pathRegex = pathRegex.replace("@2", "/Android/data/" + packageName + "/files");
        } else if (pathRegex.contains("@3")) {
            pathRegex = pathRegex.replace("@3", "/Android/data/" + packageName + "/");
        }
        String path = sdcardPath + pathRegex;
        File file = new File(path);
        if (file.exists()) {
            cachePaths.add(path);
        } else if (recursive) {
            List<String> result = resolvePattern(pathRegex);
            if (result != null && result.size() > 0) {
                cachePaths.addAll(result);
            }
        }
        return cachePaths;
    }

    /**
     * Returns null when dir is not a directory or is empty, otherwise the list of existing
     * matches, which may itself be empty. A name must match pathRegex as a whole, as
     * String.matches requires.
     */
    private List<String> listMatching(String dir, String base, String pathRegex) {
        if (!dir.contains(sdcardPath)) {
            dir = sdcardPath + dir;
        }
        File parentFolder = new File(dir);
        if (parentFolder.isDirectory()) {
            File[] files = parentFolder.listFiles();
            if (files != null && files.length != 0) {
                List<String> result = new ArrayList<>();
                for (File f : files) {
                    String name = f.getName();
                    if (name.matches(pathRegex)) {
                        String path = dir + File.separator + name;
                        if (base != null) {
                            path += base;
                        }
                        File file = new File(path);
                        if (file.exists()) {
                            result.add(path);
                        }
                    }
                }
                return result;
            }
        }
        return null;

    }

    /**
     * A pattern "dir/<<<regex/rest" splits into dir, regex and base "/rest"; with no slash after
     * the regex, base stays null. For example, "/foo/<<<cache\d+/img" lists root + "/foo" and
     * keeps root + "/foo/cache7/img" if that exists. A malformed pattern or regex throws inside
     * the try and yields null.
     */
    private List<String> resolvePattern(String pattern) {
        if (!TextUtils.isEmpty(pattern) && pattern.contains("<<<")) {
            try {
                String[] paths = pattern.split("/<<<");
                int index = paths[1].indexOf("/");
                String dir = paths[0];
                String base = null;
                String pathRegex;
                if (index == -1) {
                    pathRegex = paths[1];
                } else {
                    base = paths[1].substring(index);
                    pathRegex = paths[1].substring(0, index);
                }
                return listMatching(dir, base, pathRegex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void clean() {
        for (String path : getPaths()) {
            FileUtils.deletePath(path);
        }
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void loadIconInto(ImageView view) {
        // No icon is loaded until setAppInfo has supplied the application info; the icon is then
        // decoded from it with disk caching off.
        if (view != null && appInfo != null) {
            Glide.with(context)
                    .using(new DirectModelLoader<ApplicationInfo, ApplicationInfo>(), ApplicationInfo.class)
                    .from(ApplicationInfo.class)
                    .as(Drawable.class)
                    .decoder(new AppIconModelLoader(context))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(appInfo)
                    .into(view);
        }
    }

    @Override
    public String getPath() {
        // Returns the label, not a file path.
        return getName();
    }

    @Override
    public long getSize() {
        // The total is cached only when positive, so an app whose paths resolve to nothing keeps
        // returning -1 and resolves again on each call.
        if (size < 0) {
            long s = 0;
            for (String path : getPaths()) {
                s += FileUtils.getPathSize(path);
            }
            if (s > 0) size = s;
        }
        return size;
    }

    @Override
    public String getName() {
        return label;
    }

    public List<String> getPaths() {
        // Resolution runs only while resolvedPaths is empty, so if no raw path resolves it is
        // attempted again on every call. The returned list is the live field, not a copy.
        if (resolvedPaths.size() == 0) {
            if (rawPaths.size() == 0) return resolvedPaths;
            for (String path : rawPaths) {
                if (path != null) {
                    Logger.info("TOBIN", "path:" + path);
                    List<String> cachePaths = resolvePath(path);
                    resolvedPaths.addAll(cachePaths);
                }
            }
        }
        return resolvedPaths;
    }

    public boolean isSelectedByDefault() {
        return mode == 1;
    }

}
