package fast.junk.cleaner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lzx.lock.module.lock.GestureCreateActivity;
import com.lzx.lock.module.lock.GestureUnlockActivity;
import com.lzx.lock.utils.SpUtil;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapters.HomeCardAdapter;
import fast.junk.cleaner.appmanager.SettingFragment;
import fast.junk.cleaner.log.RateUs;
import fast.junk.cleaner.memory.AppLockClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Home screen: the buttons card of HomeCardAdapter, and the settings, opened from the toolbar
 * over the card list. Launched singleTop, so the ongoing notification brings back this instance.
 */
public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    private static final String FRAG_TAG_SETTINGS = "SettingFragment";

    private RecyclerView recyclerView;
    private HomeCardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeCardAdapter();
        recyclerView.setAdapter(adapter);

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Called once by hand to set the toolbar and list for the current back stack. After a
        // recreate, that stack may already hold the settings.
        onBackStackChanged();

        RateUs.getInstance().addAppOpenTimes();
        // Registered last, once the adapter exists for the handler to refresh. Unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, since the badge and card state may have changed elsewhere.
        adapter.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        adapter.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings action is hidden while the settings are open.
        menu.findItem(R.id.action_settings).setVisible(!isSettingsShown());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                showSettings();
                return true;
            case android.R.id.home:
                // The up arrow appears only while the settings are open, and popping closes them.
                getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean isSettingsShown() {
        // Only showSettings adds back stack entries, so a non-empty stack means the settings are
        // open.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    private void showSettings() {
        // The guard keeps a second tap from stacking another settings fragment.
        if (isSettingsShown()) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.settings_container, new SettingFragment(), FRAG_TAG_SETTINGS)
                .addToBackStack(FRAG_TAG_SETTINGS)
                .commit();
    }

    /**
     * Switches the toolbar and the card list between the home and the settings state.
     */
    @Override
    public void onBackStackChanged() {
        boolean settingsShown = isSettingsShown();
        recyclerView.setVisibility(settingsShown ? View.GONE : View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(settingsShown ? R.string.start_settings_title : R.string.app_name);
            actionBar.setDisplayHomeAsUpEnabled(settingsShown);
        }
        // Rebuilds the menu, so onPrepareOptionsMenu can hide or show the settings action.
        supportInvalidateOptionsMenu();
        if (!settingsShown) {
            adapter.refresh();
        }
    }

    /**
     * The home App lock button: clears the "new" badge, then opens the lock module, first to
     * create a pattern, later to unlock with it.
     */
    @Subscribe
    public void onEvent(AppLockClickEvent event) {
        // The badge is cleared and the card redrawn before the lock module opens.
        SpUtil.getInstance().putBoolean("is_lock", false);
        adapter.refresh();
        // No stored gesture means a pattern must first be created.
        if (TextUtils.isEmpty(SpUtil.getInstance().getString("gesture_pwd", ""))) {
            startActivity(new Intent(this, GestureCreateActivity.class));
        } else {
            startActivity(new Intent(this, GestureUnlockActivity.class));
        }
    }
}
