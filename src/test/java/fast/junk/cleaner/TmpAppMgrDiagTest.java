package fast.junk.cleaner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpAppMgrDiagTest {
    @Test
    public void diag() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("DIAG res loader " + a.getResources().getClassLoader());
        System.out.println("DIAG app res loader " + RuntimeEnvironment.getApplication().getResources().getClassLoader());
        System.out.println("DIAG ctx loader " + a.getClassLoader());
        System.out.println("DIAG drawable loader " + Drawable.class.getClassLoader());
        System.out.println("DIAG sys loader " + ClassLoader.getSystemClassLoader());
        Class<?> c = Class.forName("com.android.internal.graphics.drawable.AnimationScaleListDrawable", true, a.getResources().getClassLoader());
        System.out.println("DIAG asl loader " + c.getClassLoader() + " super " + c.getSuperclass() + " " + c.getSuperclass().getClassLoader());
        System.out.println("DIAG pb " + new android.widget.ProgressBar(a));
    }
}
