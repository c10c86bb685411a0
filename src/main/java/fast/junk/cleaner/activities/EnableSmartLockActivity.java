package fast.junk.cleaner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.prefs.AppSettings;

/**
 * Offers the smart lock once the policy is accepted. Enable turns it on, skip leaves it off; both
 * go on to the home screen, since the splash has already finished.
 */
public class EnableSmartLockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_smart_lock);

        findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setting is saved before leaving, so the home screen already sees it.
                new AppSettings(EnableSmartLockActivity.this).setScreenLockEnabled(true);
                AnalyticsTracker.trackEnableSmartLock("Splash");
                goToMain();
            }
        });
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackIgnoreEnableSmartLock("Splash");
                goToMain();
            }
        });
    }

    /**
     * Finished so that back from the home screen does not return here.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
