/*
 * Junk entry for files of an uninstalled app. path is either a plain location relative to the
 * external storage root or a "<<<" pattern that lists a directory and keeps entries matching a
 * regular expression. getPaths resolves it once into resolvedPaths. clean, getSize and
 * ResidualScanTask's size filter all go through getPaths, so whichever runs first triggers the
 * file-system listing.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files left behind by an uninstalled app. ResidualScanTask matches packageNames against installed
 * package names; path is the location that gets cleaned.
 */
public class ResidualJunk extends BaseJunkInfo {
    public static final Creator<ResidualJunk> CREATOR = new Creator<ResidualJunk>() {
        @Override
        public ResidualJunk createFromParcel(Parcel source) {
            return new ResidualJunk(source);
        }

        @Override
        public ResidualJunk[] newArray(int size) {
            return new ResidualJunk[size];
        }
    };
    private static final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String label;
    public List<String> packageNames;
    public String path;
    /**
     * Filled lazily by getPaths; it stays empty when nothing matches, which makes later calls
     * resolve again.
     */
    public List<String> resolvedPaths = new ArrayList<>();

    public ResidualJunk(Context context, List<String> packageNames, String label, String path) {
        this.type = JunkType.APP_RESIDUAL;
        this.context = context;
        this.packageNames = packageNames;
        this.label = label;
        this.path = path;
        setSelected(isSelectedByDefault());
    }

    private ResidualJunk(Parcel in) {
    }

    /**
     * Splits "dir/<<<regex/rest" at "/<<<": with "/Foo/<<<tmp\d+/data", dir is "/Foo", the regex
     * is "tmp\d+" and base is "/data", and with no slash after the regex base is null. A "<<<" not
     * preceded by "/" leaves a single part, so paths[1] throws and the catch returns null, as it
     * does for an invalid regex.
     */
    private List<String> resolvePath(String pathRegex) {
        if (!TextUtils.isEmpty(pathRegex) && pathRegex.contains("<<<")) {
            try {
                String[] paths = pathRegex.split("/<<<");
                int index = paths[1].indexOf("/");
                String dir = paths[0]; // 查询什么目录下的文件列表
                String base = null;
                String pathReg;
                if (index == -1) {
                    pathReg = paths[1];
                } else {
                    base = paths[1].substring(index);
                    pathReg = paths[1].substring(0, index);
                }
                return listMatching(dir, base, pathReg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * dir gets the storage root prefix unless it already contains it. Each child whose whole name
     * matches pathRegex, such as tmp12, becomes root + "/Foo/tmp12" + base and is kept only if
     * that path exists. A missing or empty directory gives null, and no matches give an empty
     * list.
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

    @Override
    public void clean() {
        // Failures are printed and swallowed, so one entry cannot stop CleanJunksTask's loop;
        // paths already deleted stay deleted.
        try {
            for (String path : getPaths()) {
                FileUtils.deletePath(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadIconInto(ImageView view) {
        if (view != null)
            Glide.with(view.getContext())
                    .load(R.mipmap.ic_junk_resudual_files)
                    .into(view);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        // Only a positive total is cached. With no existing paths, -1 is returned, and
        // ResidualScanTask treats that as nothing to report.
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
        if (resolvedPaths.size() == 0) {
            // A plain path is added without an existence check, while a "<<<" pattern yields only
            // paths that exist.
            if (path != null && path.contains("<<<")) {
                List<String> paths = resolvePath(path);
                if (paths != null) resolvedPaths.addAll(paths);
            } else {
                resolvedPaths.add(sdcardPath + path);
            }
        }
        return resolvedPaths;
    }

    public boolean isSelectedByDefault() {
        return true;
    }

}
