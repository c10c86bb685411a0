/*
 * Groups any number of file paths under one named, icon-bearing junk entry of the temporary-log
 * type. Paths are added with addPath, getSize sums their sizes lazily and caches the total, and
 * clean deletes each path in turn through FileUtils. addPath and getSize share the cached size
 * field: addPath marks it stale, so the next getSize recomputes it.
 */
package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fast.junk.cleaner.log.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TempLogJunks extends BaseJunkInfo
{

    public String name;
    private int iconResId;
    public List<String> paths = new ArrayList();

    public TempLogJunks(Context context, String name, int iconResId)
    {
        this.type = JunkType.TMP_LOG;
        this.context = context;
        this.name = name;
        this.iconResId = iconResId;
        // Selection starts from isIncluded, which here returns true.
        this.setSelected(this.isIncluded());
    }

    @Override
    public void clean()
    {
        Iterator<String> iterator = this.paths.iterator();
        while (iterator.hasNext())
        {
            FileUtils.deletePath(iterator.next());
        }
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public String getPath()
    {
        // Returns null because one entry spans several paths rather than a single one.
        return null;
    }

    @Override
    public long getSize()
    {
        // a negative size means it has to be computed again
        if (this.size < 0L)
        {
            long total = 0L;
            Iterator<String> iterator = this.paths.iterator();
            while (iterator.hasNext())
            {
                total += FileUtils.getPathSize(iterator.next());
            }
            // Example: paths of 100 and 250 give a cached size of 350; empty files give 0.
            this.size = total;
        }
        return this.size;
    }

    public boolean isIncluded()
    {
        return true;
    }

    @Override
    public void loadIconInto(ImageView view)
    {
        if (view != null)
            Glide.with(view.getContext()).load(Integer.valueOf(this.iconResId)).into(view);
    }

    public void addPath(String path)
    {
        this.paths.add(path);
        // Marks the cached total stale so that getSize re-sums every path, including the new one.
        this.size = -1L;
    }
}
