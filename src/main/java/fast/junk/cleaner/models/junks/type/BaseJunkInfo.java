/*
 * Shared state for junk entries: a lazily measured size, a type, and a selection flag that the
 * subclasses' public constructors set from isSelectedByDefault.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseJunkInfo implements Parcelable, JunkItem {

    protected Context context;
    /**
     * -1 marks a size not yet measured; the getSize overrides compute it on demand and store it.
     */
    protected long size = -1;
    protected Drawable icon = null;
    protected Bitmap thumbnail = null;
    /**
     * Entries that never set a type, such as AppCache and its subclasses, stay APP_CACHE.
     */
    protected JunkType type = JunkType.APP_CACHE;

    private boolean selected = false;

    public abstract void clean();

    public abstract String getPath();

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public JunkType getType() {
        return type;
    }
}
