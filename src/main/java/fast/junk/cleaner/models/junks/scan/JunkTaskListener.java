package fast.junk.cleaner.models.junks.scan;

import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkType;

/**
 * Receives scan progress. ResidualScanTask calls these methods from its background thread.
 * onCategoryStart follows the last item of its category, and onScanFinished the task's last
 * category.
 */
public interface JunkTaskListener {

    void onJunkFound(BaseJunkInfo junk);

    void onCategoryStart(JunkType junkType);

    void onScanFinished();
}
