package fast.junk.cleaner;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

/**
 * AppCompat 23.2.1 wraps an activity's Resources in TintResources, whose constructor takes the
 * JVM's system class loader. Under Robolectric that loader holds the plain android-all classes, so
 * framework drawables named by class (the ProgressBar spinner) fail to inflate. Inflate them with
 * the sandbox's loader, as on a device, where the system loader holds the framework.
 * robolectric.properties sets it for every test.
 */
@Implements(Resources.class)
public class SandboxDrawableResources extends ShadowResources {
    /**
     * The real Resources that this shadow stands in for.
     */
    @RealObject Resources resources;

    @Implementation
    protected DrawableInflater getDrawableInflater() {
        // Resources was loaded by the sandbox, so its loader holds the framework classes that
        // drawables name.
        return new DrawableInflater(resources, Resources.class.getClassLoader());
    }
}
