/*
 * Junk entry for a single gallery thumbnail path: clean deletes it, getSize measures it, and it
 * shows a fixed icon. Unlike the other entry types here, it starts unselected, so CleanJunksTask
 * skips it until setSelected(true) is called.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.os.Parcel;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.FileUtils;

public class GalleryThumbs extends BaseJunkInfo {
    public static final Creator<GalleryThumbs> CREATOR = new Creator<GalleryThumbs>() {
        @Override
        public GalleryThumbs createFromParcel(Parcel source) {
            return new GalleryThumbs(source);
        }

        @Override
        public GalleryThumbs[] newArray(int size) {
            return new GalleryThumbs[size];
        }
    };
    public String title;
    public String path;

    public GalleryThumbs(Context context, String title, String path) {
        this.type = JunkType.GALLERY_THUMB;
        this.context = context;
        this.title = title;
        // Used as given, without the external storage prefix that AdCache and ResidualJunk add.
        this.path = path;
        setSelected(isSelectedByDefault());
    }

    private GalleryThumbs(Parcel in) {
    }

    @Override
    public void clean() {
        // Any exception from deletion is printed and swallowed, so one failed delete does not stop
        // CleanJunksTask's loop.
        try {
            FileUtils.deletePath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadIconInto(ImageView view) {
        if (view != null)
            Glide.with(view.getContext())
                    .load(R.mipmap.ic_gallery_thumbs)
                    .into(view);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        // Only a positive measurement is cached; a 0 leaves size at -1, and -1 is what gets
        // returned.
        if (size < 0) {
            long s = FileUtils.getPathSize(path);
            if (s > 0) size = s;
        }
        return size;
    }

    @Override
    public String getName() {
        return title;
    }

    public boolean isSelectedByDefault() {
        return false;
    }

}
