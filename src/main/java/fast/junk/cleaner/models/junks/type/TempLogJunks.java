package fast.junk.cleaner.models.junks.type;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fast.junk.cleaner.log.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Groups several temp and log file paths under one name and icon; the size is the sum over all of
 * them.
 */
public class TempLogJunks extends BaseJunkInfo
{

    public String name;
    private int iconResId;
    public List<String> paths = new ArrayList();

    /**
     * Starts selected whenever isIncluded returns true, which it always does here.
     */
    public TempLogJunks(Context paramContext, String paramString, int paramInt)
    {
        this.type = JunkType.TMP_LOG;
        this.context = paramContext;
        this.name = paramString;
        this.iconResId = paramInt;
        this.setSelected(this.isIncluded());
    }

    @Override
    public void clean()
    {
        Iterator localIterator = this.paths.iterator();
        while (localIterator.hasNext())
        {
            String str = (String)localIterator.next();
            FileUtils.deletePath(str);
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
        // Returns null because one entry covers many paths rather than a single one.
        return null;
    }

    @Override
    public long getSize()
    {
        // a negative size means it has to be computed again
        if (this.size < 0L)
        {
            long l = 0L;
            Iterator localIterator = this.paths.iterator();
            while (localIterator.hasNext())
            {
                String str = (String)localIterator.next();
                l += FileUtils.getPathSize(str);
            }
            // Example: paths of 100 and 250 give a cached size of 350; empty files give 0.
            this.size = l;
        }
        return this.size;
    }

    public boolean isIncluded()
    {
        return true;
    }

    @Override
    public void loadIconInto(ImageView paramImageView)
    {
        if (paramImageView != null)
            Glide.with(paramImageView.getContext()).load(Integer.valueOf(this.iconResId)).into(paramImageView);
    }

    public void addPath(String path)
    {
        this.paths.add(path);
        // Marks the cached total stale so the next getSize includes the new path.
        this.size = -1L;
    }
}
