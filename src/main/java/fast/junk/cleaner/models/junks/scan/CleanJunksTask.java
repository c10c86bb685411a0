/*
 * Deletes the selected junk items of a caller's list on an AsyncTask background thread and reports
 * through the default EventBus. It posts one TotalSizeEvent before any deletion, one
 * CleanProgressEvent per cleaned item, then a CleanFinishedEvent. The list is shared with the
 * caller and is emptied at the end, unselected items included.
 */
package fast.junk.cleaner.models.junks.scan;

import android.os.AsyncTask;

import fast.junk.cleaner.models.junks.type.BaseJunkInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CleanJunksTask extends AsyncTask<Void, Void, Void> {
    private List<BaseJunkInfo> junks;

    public CleanJunksTask(List<BaseJunkInfo> junks) {
        this.junks = junks;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The first pass sums getSize of selected items only: selected sizes 300 and 200 give 500,
        // and unselected items add nothing.
        long totalSize = 0;
        for (BaseJunkInfo junk : junks) {
            if (junk.isSelected()) totalSize += junk.getSize();
        }
        EventBus.getDefault().post(new TotalSizeEvent(totalSize));
        // size starts at the total and drops by each item's size just before that item is cleaned,
        // so with 300 and 200 the progress events carry remaining 200, then 0.
        long size = totalSize;
        for (BaseJunkInfo junk : junks) {
            // Cancelling stops further deletions, but the list is still cleared and
            // CleanFinishedEvent is still posted.
            if (isCancelled()) break;
            if (junk.isSelected()) {
                size -= junk.getSize();
                junk.clean();
                EventBus.getDefault().post(new CleanProgressEvent(junk, totalSize, size));
            }
        }
        junks.clear();
        EventBus.getDefault().post(new CleanFinishedEvent());
        return null;
    }

    public static final class TotalSizeEvent {
        public final long totalSize;

        public TotalSizeEvent(long totalSize) {
            this.totalSize = totalSize;
        }
    }

    public static final class CleanProgressEvent {
        public final BaseJunkInfo junk;
        public final long totalSize;
        public final long remainingSize;

        public CleanProgressEvent(BaseJunkInfo junk, long totalSize, long remainingSize) {
            this.junk = junk;
            this.totalSize = totalSize;
            this.remainingSize = remainingSize;
        }
    }

    public static final class CleanFinishedEvent {
    }
}
