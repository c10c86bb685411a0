/*
 * Presents scan results as expandable category groups built from CleanModel's lists, plus a line
 * with the currently selected size. On attach the fragment expands the host activity's app bar and
 * registers on the EventBus until detach. onCreateView fills the group list, reads the selected
 * size, and hands the groups to JunkExpandableAdapter; later selection changes only redraw the
 * size line.
 */
package fast.junk.cleaner.appmanager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.adapters.JunkExpandableAdapter;
import fast.junk.cleaner.adapters.items.MultiCheckJunkTypeItem;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.memory.JunkSelectionChangedEvent;
import fast.junk.cleaner.models.CleanModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Result screen listing the junk found, grouped by category, with the currently selected size. The
 * size is refreshed on JunkSelectionChangedEvent.
 */
public class ScanningJunkResultFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView selectedSizeView;
    /**
     * Created once per instance in the constructor; addJunkItems appends to it on each
     * onCreateView call on the same instance.
     */
    private List<MultiCheckJunkTypeItem> junkItems;
    private JunkExpandableAdapter junkTypeAdapter;

    public static ScanningJunkResultFragment newInstance() {
        return new ScanningJunkResultFragment();
    }

    public ScanningJunkResultFragment() {
        junkItems =  new ArrayList<MultiCheckJunkTypeItem>();
    }

    /**
     * Needs selectedSizeView set, so it is called only after the view is inflated; with no context
     * it does nothing. Number and unit are joined without a space, e.g. parts "12" and "MB" fill
     * the format as "12MB".
     */
    private void updateSelectedSize() {
        if (getContext() != null) {
            String[] splits = MemoryUtils.splitSize(CleanModel.getInstance().getSelectedSize());
            selectedSizeView.setText(getContext().getString(R.string.label_selected_fmt, splits[0] + splits[1]));
        }
    }

    /**
     * Five groups are always added in this fixed order; the sixth, from the temp/log list, appears
     * only when that list has at least one entry.
     */
    private void addJunkItems() {
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.cache_clean), CleanModel.getInstance().getAppCacheList()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.redisual_junk_files), CleanModel.getInstance().getResidualList()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.ad_junk), CleanModel.getInstance().getAdCacheList()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.apk_clean), CleanModel.getInstance().getObsoleteApkList()));
        junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.process_clean), CleanModel.getInstance().getRunningApps()));
        if (CleanModel.getInstance().getTmpLogList().size() > 0) {
            junkItems.add(new MultiCheckJunkTypeItem(getString(R.string.junk_more_junks), CleanModel.getInstance().getTmpLogList()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.info("ScanningJunkResultFragment", "onAttach!");
        // The host is cast to JunkCleanActivity, so attaching to any other activity type throws
        // ClassCastException.
        JunkCleanActivity activity = (JunkCleanActivity)getActivity();
        if (activity != null) {
            activity.expandAppBar();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Groups are built before the adapter is created, so the adapter starts with all of them.
        addJunkItems();
        View view = inflater.inflate(R.layout.fragment_scanning_junk_result, container, false);
        selectedSizeView = (TextView) view.findViewById(R.id.selected_size);
        // Shows the selection as it stands when the view is created, before any selection event
        // arrives.
        updateSelectedSize();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        junkTypeAdapter = new JunkExpandableAdapter(junkItems);
        recyclerView.setAdapter(junkTypeAdapter);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("ScanningJunkResultFragment", "onDetach!");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkSelectionChangedEvent event) {
        Logger.info("ScanningJunkResultFragment", "onEvent --> UpdateSelectedSize!");
        updateSelectedSize();
    }
}
