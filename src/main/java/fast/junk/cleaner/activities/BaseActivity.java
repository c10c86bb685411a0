/*
 * Common base for the app's screens. On creation it lets AppSettings note the activity and asks
 * ConfContainerHolderSingleton to refresh. It pairs the AppEventsLogger calls with resume and
 * pause, and gives subclasses one reusable toast.
 */
package fast.junk.cleaner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class BaseActivity extends AppCompatActivity {
    private Toast toast;

    /**
     * One Toast is made lazily from the application context and afterwards only retargeted with
     * setText. Quick repeated calls therefore replace the shown message instead of queuing several
     * toasts.
     */
    protected void showToast(int resID) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), resID, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resID);
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSettings(this).onActivityCreated();
        ConfContainerHolderSingleton.triggerRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // deactivateApp here and activateApp in onResume bracket each visible period of every
        // subclass.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
