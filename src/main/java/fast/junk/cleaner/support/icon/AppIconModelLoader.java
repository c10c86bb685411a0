/*
 * Glide resource decoder that turns an ApplicationInfo into that app's icon drawable through the
 * package manager. The drawable is wrapped in a resource whose size is the bitmap's byte count
 * when there is one, and whose recycle only logs.
 */
package fast.junk.cleaner.support.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

public class AppIconModelLoader implements ResourceDecoder<ApplicationInfo, Drawable> {

    private final Context appContext;

    public AppIconModelLoader(Context context) {
        // Keeps only the application context, so the decoder holds no activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public Resource<Drawable> decode(ApplicationInfo model, int width, int height) {
        Log.d("VIVID", "thread name:" + Thread.currentThread().getName() + ", id:" + Thread.currentThread().getId());
        // Asks the package manager for the installed app's icon; the width and height hints are
        // ignored.
        Drawable icon = appContext.getPackageManager().getApplicationIcon(model);
        // A DrawableResource subclass so that the size and recycle behaviour can be overridden.
        return new DrawableResource<Drawable>(icon) {
            @Override
            public int getSize() {
                Log.d("VIVID", "drawable instanceof BitmapDrawable:" + (drawable instanceof BitmapDrawable));
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // A 96×96 ARGB_8888 bitmap counts as 96 × 96 × 4 = 36864 bytes.
                    return Util.getBitmapByteSize(bitmap);
                } else {
                    // Drawables that are not bitmaps count as 1 byte toward the cache size.
                    return 1;
                }
            }

            @Override
            public void recycle() {
                // Only logs; the drawable and its bitmap are left as they are.
                Log.d("VIVID", "recycle....");
            }
        };
    }


    @Override
    public String getId() {
        // Fixed id that Glide folds into cache keys for results from this decoder.
        return "ApplicationInfoToDrawable";
    }
}
