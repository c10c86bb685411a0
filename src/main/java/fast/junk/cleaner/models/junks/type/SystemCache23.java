/*
 * One combined system-cache entry whose paths are added one at a time with addPath. clean deletes
 * exactly those paths, and getSize sums their sizes. Its name comes from a string resource, and it
 * starts selected.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.FileUtils;
import fast.junk.cleaner.log.Logger;

public class SystemCache23 extends AppCache {
    public SystemCache23(Context context) {
        super(context, null, null, 0, false);
        // Setting 0 makes the first getSize measure; getSize also measures again whenever the
        // stored total is 0.
        size = 0;
    }

    @Override
    public void clean() {
        try {
            for (String p : resolvedPaths) {
                FileUtils.deletePath(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadIconInto(ImageView view) {
        if (view != null) Glide.with(view.getContext()).load(R.mipmap.ic_sys_cache).into(view);
    }

    public void addPath(String path) {
        resolvedPaths.add(path);
    }

    @Override
    public long getSize() {
        // Once a positive total is stored, paths added afterwards are not counted in it.
        if (size <= 0) {
            size = 0;
            for (String p : resolvedPaths) {
                size += FileUtils.getPathSize(p);
            }
        }
        return size;
    }

    @Override
    public String getName() {
        return context.getString(R.string.system_cache);
    }

    @Override
    public boolean isSelectedByDefault() {
        return true;
    }

    public void logPaths() {
        Logger.info("SystemCache23", "System cache 32: " + getSize());
        for (String p : resolvedPaths) {
            Logger.info("SystemCache23", "path: " + p);
        }
    }

}
