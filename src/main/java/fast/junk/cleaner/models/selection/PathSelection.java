/*
 * Keeps one app-wide list of selected paths and tells registered listeners when it changes.
 * select, deselect and remove each act only when the path's state actually changes. Each fires one
 * callback kind on every listener, in the order the listeners were added. deselect and remove
 * leave the list in the same state, and differ only in the callback they send.
 */
package fast.junk.cleaner.models.selection;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class PathSelection {

    private static PathSelection instance;
    private ArrayList<SelectionListener> listeners = new ArrayList();
    /**
     * Kept free of duplicates by select, and order follows selection order.
     */
    private ArrayList<String> selectedPaths = new ArrayList();

    public interface SelectionListener {
        void onPathDeselected(String path);

        void onPathRemoved(String path);

        void onPathSelected(String path);
    }

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static PathSelection getInstance(Context context) {
        if (instance == null) {
            instance = new PathSelection();
        }
        return instance;
    }

    private PathSelection() {
    }

    public void addListener(SelectionListener listener) {
        // A listener already present is not added again, so it never receives the same event
        // twice.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(SelectionListener listener) {
        if (!this.listeners.remove(listener)) {
            this.listeners.remove(listener);
        }
    }

    public void select(String path) {
        if (!this.selectedPaths.contains(path)) {
            this.selectedPaths.add(path);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((SelectionListener) it.next()).onPathSelected(path);
            }
        }
    }

    public void deselect(String path) {
        if (this.selectedPaths.contains(path)) {
            this.selectedPaths.remove(path);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((SelectionListener) it.next()).onPathDeselected(path);
            }
        }
    }

    public void remove(String path) {
        if (this.selectedPaths.contains(path)) {
            this.selectedPaths.remove(path);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((SelectionListener) it.next()).onPathRemoved(path);
            }
        }
    }

    /**
     * Listeners are not notified of a clear.
     */
    public void clear() {
        this.selectedPaths.clear();
    }

    /**
     * Returns the live list, so later selections show up in it and changes made through it bypass
     * the listeners.
     */
    public ArrayList<String> getSelectedPaths() {
        return this.selectedPaths;
    }

    public boolean isSelected(String path) {
        return this.selectedPaths.contains(path);
    }
}
