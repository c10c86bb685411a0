/*
 * Hosts the app manager screen: it sets the toolbar up as an action bar with an up arrow, reports
 * the "entry_point" extra to analytics when present, and places a new AppManagerFragment in the
 * container. The up arrow finishes the activity, and every other menu item is passed to the
 * superclass.
 */
package fast.junk.cleaner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import fast.junk.cleaner.R;
import fast.junk.cleaner.appmanager.AppManagerFragment;
import fast.junk.cleaner.analytics.AnalyticsTracker;

public class AppManagerActivity extends BaseActivity {

    private static final String FRAG_TAG_APP_MANAGER = "AppManagerFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Both checks are needed because a launch without the extra, or with no intent, must send
        // no open event.
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            AnalyticsTracker.trackSettingOpen(entryPoint);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_app_mgr_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // replace rather than add: after a recreation such as rotation, the fragment the manager
        // restores into the container under this tag is swapped out instead of a second copy being
        // stacked on top.
        AppManagerFragment appMgrFragment = new AppManagerFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, appMgrFragment, FRAG_TAG_APP_MANAGER)
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled above. Finishing pops this screen and
            // reports the item as handled. Other items return whatever the superclass decides.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }
}
