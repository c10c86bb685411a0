package fast.junk.cleaner.support.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.i.h;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.e;
import com.bumptech.glide.load.resource.a.a_2;

public class AppIconModelLoader implements e<ApplicationInfo, Drawable> {

    private final Context appContext;

    public AppIconModelLoader(Context context) {
        // Keeps only the application context, so the loader holds no activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public k<Drawable> a(ApplicationInfo model, int width, int height) {
        Log.d("VIVID", "thread name:" + Thread.currentThread().getName() + ", id:" + Thread.currentThread().getId());
        // The icon is fetched synchronously on whatever thread calls this. The log records which
        // thread that is.
        Drawable icon = appContext.getPackageManager().getApplicationIcon(model);
        return new a_2<Drawable>(icon) {
            @Override
            public int c() {
                Log.d("VIVID", "drawable instanceof BitmapDrawable:" + (a instanceof BitmapDrawable));
                if (a instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) a).getBitmap();
                    return h.a(bitmap);
                } else {
                    // Non-bitmap drawables return a fixed 1. Bitmap drawables return the value
                    // computed from their bitmap.
                    return 1;
                }
            }

            @Override
            public void d() {
                // Only logs. The icon is not released here.
                Log.d("VIVID", "recycle....");
            }
        };
    }


    @Override
    public String a() {
        return "ApplicationInfoToDrawable";
    }
}
