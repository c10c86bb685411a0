/*
 * Junk entry for an APK file on storage, identified by label and package name. clean deletes the
 * file, and getSize measures it once. The caller decides through the constructor whether it starts
 * selected, and its icon comes from the supplied ApplicationInfo.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fast.junk.cleaner.log.FileUtils;
import fast.junk.cleaner.support.icon.AppIconModelLoader;
import fast.junk.cleaner.support.icon.DirectModelLoader;

public class ObsoleteApk extends BaseJunkInfo {
    public static final Creator<ObsoleteApk> CREATOR = new Creator<ObsoleteApk>() {
        @Override
        public ObsoleteApk createFromParcel(Parcel source) {
            return new ObsoleteApk(source);
        }

        @Override
        public ObsoleteApk[] newArray(int size) {
            return new ObsoleteApk[size];
        }
    };
    public String label;
    public String packageName;
    public String path;
    public ApplicationInfo appInfo;
    /**
     * The public constructor replaces this default with its argument.
     */
    boolean selectedByDefault = true;

    public ObsoleteApk(Context context, String label, String packageName, String path, boolean selectedByDefault, ApplicationInfo appInfo) {
        this.type = JunkType.OBSOLETE_APK;
        this.context = context;
        this.label = label;
        this.packageName = packageName;
        this.path = path;
        this.selectedByDefault = selectedByDefault;
        this.appInfo = appInfo;
        setSelected(isSelectedByDefault());
    }


    private ObsoleteApk(Parcel in) {
    }

    @Override
    public void clean() {
        FileUtils.deletePath(path);
    }

    @Override
    public void loadIconInto(ImageView view) {
        // A null appInfo leaves the view untouched.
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
        return path;
    }

    @Override
    public long getSize() {
        // Unlike the other entry types, the first measurement is stored whatever its value, so a 0
        // is cached. With an empty or null path nothing is measured, and -1 is returned.
        if (size < 0 && !TextUtils.isEmpty(path)) {
            size = FileUtils.getPathSize(path);
        }
        return size;
    }

    @Override
    public String getName() {
        return label;
    }

    public boolean isSelectedByDefault() {
        return selectedByDefault;
    }

}
