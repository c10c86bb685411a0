package com.lzx.lock.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import fast.junk.cleaner.applock.R;

/**
 * Template of the lock module's screens: onCreate sets the layout, then runs the init hooks in order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    /**
     * The layout is set before any hook runs, so the hooks can find their views. The toolbar comes
     * before initViews, so a subclass can retitle the bar in its own initToolBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initToolBar();
        initViews(savedInstanceState);
        initData();
        initAction();
    }

    /**
     * A layout without a toolbar keeps the theme's action bar. Either way, the up arrow is shown
     * whenever an action bar exists.
     */
    protected void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initAction();

    /**
     * The up arrow closes the screen instead of navigating to a parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
