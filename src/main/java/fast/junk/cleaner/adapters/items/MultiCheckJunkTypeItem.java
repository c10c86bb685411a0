/*
 * Group model for a checkable expandable list of junk entries. It keeps its own reference to the
 * entries so it can total their sizes and test whether each one is selected.
 */
package fast.junk.cleaner.adapters.items;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import fast.junk.cleaner.models.junks.type.BaseJunkInfo;

import java.util.List;

public class MultiCheckJunkTypeItem extends MultiCheckExpandableGroup {
    public boolean expanded;
    public final List<? extends BaseJunkInfo> junks;

    public MultiCheckJunkTypeItem(String title, List<? extends BaseJunkInfo> items) {
        super(title, items);
        expanded = false;
        junks = items;
    }

    /**
     * For an empty group the sum stays 0; sizes add as longs, so entries of 1024 and 2048 give
     * 3072.
     */
    public long getTotalSize() {
        long sum = 0;
        for (BaseJunkInfo junk : junks) {
            sum += junk.getSize();
        }
        return sum;
    }

    /**
     * Returns true for an empty group, since no entry fails the check.
     */
    public boolean isAllSelected() {
        for (BaseJunkInfo junk : junks) {
            if (!junk.isSelected())
                return false;
        }
        return true;
    }
}
