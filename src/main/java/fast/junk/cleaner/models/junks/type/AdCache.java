/*
 * Junk entry for an ad cache location on external storage: it holds a list of paths, deletes them
 * on clean and reports their combined size. It starts selected and shows a fixed icon.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AdCache extends BaseJunkInfo {
    public static final Creator<AdCache> CREATOR = new Creator<AdCache>() {
        @Override
        public AdCache createFromParcel(Parcel source) {
            return new AdCache(source);
        }

        @Override
        public AdCache[] newArray(int size) {
            return new AdCache[size];
        }
    };
    private static final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String title;
    protected List<String> paths = new ArrayList<>();

    public AdCache(Context context, String title, String cachePath) {
        this.type = JunkType.AD_CACHE;
        this.context = context;
        this.title = title;
        // A path that already contains the external storage root is kept as given; otherwise it is
        // taken as relative to it, so "/ads" becomes root + "/ads". A null cachePath leaves paths
        // empty, and getPath then returns null.
        if (cachePath != null) {
            String path;
            if (cachePath.contains(sdcardPath)) path = cachePath;
            else path = sdcardPath + cachePath;
            paths.add(path);
        }
        setSelected(isSelectedByDefault());
    }

    private AdCache(Parcel in) {
    }

    @Override
    public void clean() {
        for (String path : paths) {
            FileUtils.deletePath(path);
        }
    }

    @Override
    public void loadIconInto(ImageView view) {
        if (view != null)
            Glide.with(view.getContext())
                    .load(R.mipmap.ic_junk_ad_files)
                    .into(view);
    }

    @Override
    public String getPath() {
        if (paths == null || paths.size() <= 0) return null;
        return paths.get(0);
    }

    @Override
    public long getSize() {
        // The sum is cached only when positive. When every path measures 0, size stays -1, is
        // returned as -1, and is computed again on the next call.
        if (size < 0) {
            long s = 0;
            for (String path : paths) {
                s += FileUtils.getPathSize(path);
            }
            if (s > 0) size = s;
        }
        return size;
    }

    @Override
    public String getName() {
        return title;
    }

    public boolean isSelectedByDefault() {
        return true;
    }
}
