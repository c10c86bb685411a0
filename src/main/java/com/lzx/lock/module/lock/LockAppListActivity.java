package com.lzx.lock.module.lock;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lzx.lock.base.BaseActivity;
import com.lzx.lock.service.LoadAppListService;
import com.lzx.lock.service.LockService;

import java.util.ArrayList;
import java.util.List;

import fast.junk.cleaner.applock.R;
import fast.junk.cleaner.log.PermissionUtils;

/**
 * The launchable apps, each with a check box: a ticked app is locked.
 */
public class LockAppListActivity extends BaseActivity {

    private ListView listView;
    private List<LoadAppListService.AppItem> apps;

    @Override
    public int getLayoutId() {
        return R.layout.applock_activity_lock_app_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.app_list);
        // Row positions match the indexes of apps. The check loops below rely on this.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void initData() {
        // This runs on the UI thread and queries the package manager directly.
        apps = LoadAppListService.loadApps(this);
        List<String> labels = new ArrayList<>();
        for (LoadAppListService.AppItem app : apps) {
            labels.add(app.label);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // Each row is ticked only if its package is in the stored locked list.
        List<String> locked = LockService.getLockedPackages();
        for (int i = 0; i < apps.size(); i++) {
            listView.setItemChecked(i, locked.contains(apps.get(i).packageName));
        }
        // LockService sees the app in front only with usage access.
        if (!PermissionUtils.hasUsageStatsPermission(this)) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    @Override
    protected void initAction() {
        // Every click rewrites the whole stored list from all the check marks, not just the
        // clicked row. Android package names hold no commas, so the comma join splits back
        // cleanly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> locked = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        locked.add(apps.get(i).packageName);
                    }
                }
                LockService.setLockedPackages(TextUtils.join(",", locked));
            }
        });
    }
}
