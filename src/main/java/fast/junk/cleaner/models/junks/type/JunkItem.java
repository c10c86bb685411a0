/*
 * Contract for one listed junk entry: its display name, its size, and loading its icon into a
 * view.
 */
package fast.junk.cleaner.models.junks.type;

import android.widget.ImageView;

public abstract interface JunkItem
{
    public abstract String getName();

    public abstract long getSize();

    public abstract void loadIconInto(ImageView view);
}
