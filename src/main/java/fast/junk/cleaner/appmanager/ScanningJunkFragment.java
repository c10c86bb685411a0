/*
 * Shows junk scan progress as a list plus a running total size. The fragment is registered on the
 * EventBus from onAttach to onDetach; onCreateView sets up the list with an empty adapter and then
 * starts the CleanModel scan. Three main-thread subscribers react to scan events: a category event
 * marks that category finished in the adapter, while JunkItem and RunningAppInfo events each
 * refresh the size views from CleanModel's total.
 */
package fast.junk.cleaner.appmanager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapters.ScanningJunkAdapter;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.models.CleanModel;
import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkItem;
import fast.junk.cleaner.models.memory.RunningAppInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanningJunkFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; events can arrive before that, so the category handler checks it
     * for null.
     */
    private ScanningJunkAdapter junkAdapter;
    private int itemSpace;
    private TextView junkSizeView;
    private TextView junkUnitView;

    public static ScanningJunkFragment newInstance() {
        return new ScanningJunkFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.info("ScanningJunkFragment", "onAttach!");
        // Registration lasts until onDetach, so events are received across view recreation while
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning_junk, container, false);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Same spacing as the app list: double gap above the first item and below the last, single
        // gaps elsewhere, double gaps on both sides.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                int totalSize = parent.getAdapter().getItemCount();
                outRect.top = itemPosition == 0 ? itemSpace * 2 : itemSpace;
                outRect.bottom = itemPosition == totalSize - 1 ? itemSpace * 2 : itemSpace;
                outRect.left = outRect.right = itemSpace * 2;
            }
        });
        // The adapter is attached before the scan starts, so it exists when the first category
        // event is delivered.
        junkAdapter = new ScanningJunkAdapter();
        recyclerView.setAdapter(junkAdapter);
        junkSizeView = (TextView) view.findViewById(R.id.junk_size);
        junkUnitView = (TextView) view.findViewById(R.id.junk_size_unit);
        // Results come back as EventBus events handled by the onEvent methods below.
        CleanModel.getInstance().startScan(getContext());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("ScanningJunkFragment", "onDetach!");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.JunkCategoryEvent event) {
        Logger.info("ScanningJunkFragment", "onEvent --> onScanningFinished!");
        if (junkAdapter != null) {
            // Only the category's type is passed; the adapter uses it to mark that category done.
            junkAdapter.onScanFinished(event.type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkItem junkItem) {
        Logger.info("ScanningJunkFragment", "onEvent --> junkInfo:" + junkItem.getName());
        String path = null;
        if (junkItem instanceof BaseJunkInfo) {
            path = ((BaseJunkInfo)junkItem).getPath();
        }
        if (path != null) {
        }
        // Reads the cumulative total from CleanModel rather than this item's size, so the display
        // always shows the sum found so far.
        long totalSize = CleanModel.getInstance().getTotalJunkSize();
        Logger.info("ScanningJunkFragment", "onEvent --> total size:" + totalSize);
        // Index 0 is the number, written to junkSizeView; index 1 is the unit, written to
        // junkUnitView.
        String[] splits = MemoryUtils.splitSize(totalSize);
        junkSizeView.setText(splits[0]);
        junkUnitView.setText(splits[1]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RunningAppInfo appInfo) {
        Logger.info("ScanningJunkFragment", "onEvent --> RunningAppInfo:" + appInfo.label);
        // Running apps count toward the same CleanModel total, so their events also refresh the
        // displayed size.
        long totalSize = CleanModel.getInstance().getTotalJunkSize();
        Logger.info("ScanningJunkFragment", "onEvent --> total size:" + totalSize);
        String[] splits = MemoryUtils.splitSize(totalSize);
        junkSizeView.setText(splits[0]);
        junkUnitView.setText(splits[1]);
    }
}
