/*
 * Mutable row model for the scanning list: a junk type with its title and icon resources, plus a
 * scanned flag that starts false and is set by the adapter.
 */
package fast.junk.cleaner.adapters.items;

import fast.junk.cleaner.models.junks.type.JunkType;

public class JunkItem {
    public final JunkType type;
    public final int titleRes;
    public final int iconRes;
    public boolean scanned;

    public JunkItem(JunkType type, int titleRes, int iconRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        scanned = false;
    }
}
