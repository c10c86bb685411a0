/*
 * Represents one running app found by the memory scan as a RAM-type junk entry. It holds the app's
 * process ids, uid, package, label, combined memory in KB, and the ApplicationInfo used for its
 * icon. Entries sort by descending memory, getSize converts KB to bytes, and clean does nothing;
 * the kill thread in MemoryScanner reads selectedToKill and memoryKb instead.
 */
package fast.junk.cleaner.models.memory;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkType;
import fast.junk.cleaner.support.icon.AppIconModelLoader;
import fast.junk.cleaner.support.icon.DirectModelLoader;

public class RunningAppInfo extends BaseJunkInfo implements Comparable
{
    public ApplicationInfo appInfo;
    public String label;
    public String packageName;
    public int pids[];
    public boolean selectedToKill;
    public int uid;
    /**
     * Total PSS of all the app's processes, in KB, as summed by the scan.
     */
    public int memoryKb;

    public RunningAppInfo(int[] pids, int uid, String packageName, String label, int memoryKb, ApplicationInfo appInfo)
    {
        this.pids = pids;
        this.uid = uid;
        this.packageName = packageName;
        this.label = label;
        this.memoryKb = memoryKb;
        // selectedToKill, not setSelected, is what the kill thread checks; both start true, so every
        // scanned app is killed by default.
        this.selectedToKill = true;
        this.type = JunkType.RAM_JUNK;
        this.appInfo = appInfo;
        setSelected(true);
    }

    /**
     * Empty: RAM entries are removed by MemoryScanner.startKilling, which works on a list of these
     * objects.
     */
    @Override
    public void clean()
    {
    }

    // larger memory usage sorts first
    public int compareByMemory(RunningAppInfo other)
    {
        int result;
        if (this.memoryKb < other.memoryKb)
            result = 1;
        else if (this.memoryKb == other.memoryKb)
            result = 0;
        else
            result = -1;
        return result;
    }

    @Override
    public int compareTo(Object other)
    {
        // Throws ClassCastException if given anything other than a RunningAppInfo.
        return compareByMemory((RunningAppInfo)other);
    }

    @Override
    public String getName()
    {
        return this.label;
    }

    @Override
    public String getPath()
    {
        return null;
    }

    @Override
    public long getSize()
    {
        // Example: 2048 KB gives 2097152 bytes.
        return 1024L * this.memoryKb;
    }

    @Override
    public void loadIconInto(ImageView view)
    {
        Log.d("VIVID", "loadIconInto: appInfo:" + this.appInfo);
        if ((view != null) && (this.appInfo != null))
        {
            // Glide loads the icon from the ApplicationInfo itself through the custom loader and
            // decoder, with disk caching turned off.
            Glide.with(view.getContext()).using(new DirectModelLoader(), ApplicationInfo.class).from(ApplicationInfo.class).as(Drawable.class).decoder(new AppIconModelLoader(view.getContext())).diskCacheStrategy(DiskCacheStrategy.NONE).load(this.appInfo).into(view);
        }
    }
}
