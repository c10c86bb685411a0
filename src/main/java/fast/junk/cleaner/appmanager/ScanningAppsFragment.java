/*
 * Lists running apps one by one as a memory scan reports them, shows their selected freeable size,
 * and lets the user start a boost. onCreateView wires the views and starts MemoryScanner with an
 * AppsHandler bound to the creating thread's looper. Message 1 carries a RunningAppInfo that is
 * added to the list, message 2 reveals the boost button, and message 0 is only logged. The adapter
 * reports selection totals back through onSummaryChanged, which rebuilds the styled size text;
 * this listener is removed in onPause and set again in onResume. A boost click records usage
 * counters and posts a MemorySnapshot of the apps and two views on the EventBus.
 */
package fast.junk.cleaner.appmanager;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapters.RunningAppsAdapter;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.log.RateUs;
import fast.junk.cleaner.memory.MemorySnapshot;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.models.memory.RunningAppInfo;
import fast.junk.cleaner.prefs.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ScanningAppsFragment extends Fragment implements View.OnClickListener,
        RunningAppsAdapter.SummaryListener{
    private TextView memoryTextView;
    private TextView appsCountView;
    private RecyclerView recyclerView;
    /**
     * Pixel size of R.dimen.item_space, read in onCreateView; the item decoration uses it and
     * twice its value.
     */
    private int itemSpace;
    /**
     * Stays null until the first app is reported, because addAppInfo creates it lazily; onClick,
     * onPause and onResume check for null for that reason.
     */
    private RunningAppsAdapter appsAdapter;
    private View boostButton;
    private RelativeLayout infoContainer;

    public static ScanningAppsFragment newInstance() {
        return new ScanningAppsFragment();
    }

    @Override
    public void onSummaryChanged(int count, int selectedCount, long selectedSize) {
        // Only selectedSize is displayed; index 0 of the split holds the number and index 1 the
        // unit.
        String[] splits = MemoryUtils.splitSize(selectedSize);
        // With no context (fragment detached), the text is left unchanged.
        if (getContext() != null) {
            TextAppearanceSpan numStyle = new TextAppearanceSpan(getContext(), R.style.MemSizeNumStyle);
            TextAppearanceSpan unitStyle = new TextAppearanceSpan(getContext(), R.style.MemSizeUnitStyle);
            TextAppearanceSpan postfixStyle = new TextAppearanceSpan(getContext(), R.style.MemSizePostFixStyle);
            SpannableStringBuilder span = new SpannableStringBuilder();
            // len marks where each segment starts, so each span covers only the text appended
            // after it: number, then unit plus newline, then the freeable label on the second
            // line.
            int len = span.length();
            span.append(splits[0]);
            span.setSpan(numStyle, len, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            len = span.length();
            span.append(splits[1] + "\n");
            span.setSpan(unitStyle, len, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            len = span.length();
            span.append(getContext().getString(R.string.label_freeable));
            span.setSpan(postfixStyle, len, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            memoryTextView.setText(span);
        }
    }

    /**
     * The first call builds the adapter around a one-item list and registers this fragment as its
     * summary listener; later calls add to the existing adapter and scroll back to position 0.
     * Either way the count view shows the adapter's item count.
     */
    protected void addAppInfo(RunningAppInfo info) {
        if (appsAdapter == null) {
            List<RunningAppInfo> appInfoList = new ArrayList<>();
            appInfoList.add(info);
            appsAdapter = new RunningAppsAdapter(appInfoList);
            recyclerView.setAdapter(appsAdapter);
            appsAdapter.setSummaryListener(this);
        } else {
            appsAdapter.addApp(info);
            recyclerView.scrollToPosition(0);
        }
        appsCountView.setText(String.valueOf(appsAdapter.getItemCount()));
    }

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep it
     * reachable; once the fragment is collected, messages are ignored.
     */
    private static final class AppsHandler extends Handler {
        private WeakReference<ScanningAppsFragment> fragmentRef;
        public AppsHandler(ScanningAppsFragment fragment) {
            this.fragmentRef = new WeakReference<ScanningAppsFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            ScanningAppsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // 0 = scan started, 1 = one app found (obj is the RunningAppInfo), 2 = scan
                // finished.
                switch (msg.what) {
                    case 1:
                        Logger.info("ScanningAppsFragment", "MSG_ON_GET_APP");
                        RunningAppInfo appInfo = (RunningAppInfo) msg.obj;
                        fragment.addAppInfo(appInfo);
                        break;
                    case 0:
                        Logger.info("ScanningAppsFragment", "MSG_ON_GET_STARTED");
                        break;
                    case 2:
                        // The boost button is made visible when the finish message arrives.
                        fragment.boostButton.setVisibility(View.VISIBLE);
                        Logger.info("ScanningAppsFragment", "MSG_ON_GET_FINISHED");
                        break;
                }
            }
        }
    }

    /**
     * Boost time is recorded only when a context exists. Without any reported app (no adapter yet)
     * the snapshot carries an empty list, so the boost still runs through to its result.
     */
    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackClickBoost("ScanningAppsFragment");
        if (getContext() != null) {
            AppSettings settings = new AppSettings(getContext());
            settings.recordBoostTime();
        }
        // Counted whether or not a context is available, unlike the boost-time record above.
        RateUs.getInstance().addBoostOrCleanTimes();
        if (getContext() != null) {
            List<RunningAppInfo> appInfoList = appsAdapter != null ? appsAdapter.getApps() : new ArrayList<RunningAppInfo>();
            // Keyed by the string values of two resources, so a receiver of the snapshot can find
            // the info container and the memory text view by those names.
            HashMap<String, View> animViewMap = new HashMap<>();
            animViewMap.put(getContext().getResources().getString(R.string.mem_info_container), infoContainer);
            animViewMap.put(getContext().getResources().getString(R.string.mem_info), memoryTextView);
            MemorySnapshot memorySnapshot = new MemorySnapshot(appInfoList, animViewMap);
            EventBus.getDefault().post(memorySnapshot);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning_apps, container, false);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // First item gets a double top gap, last item a double bottom gap, others single gaps;
        // both sides are always double. With itemSpace 8 px: first item top 16, middle items 8 and
        // 8, last bottom 16, left and right 16; a lone item gets 16 top and bottom.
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
        appsCountView = (TextView) view.findViewById(R.id.apps_count);
        memoryTextView = (TextView) view.findViewById(R.id.memory_scanning);
        boostButton = view.findViewById(R.id.btn_boost);
        boostButton.setOnClickListener(this);
        infoContainer = (RelativeLayout) view.findViewById(R.id.scanning_info_container);
        // A new scan starts each time the view is created; the handler is built here, so its
        // messages are handled on this thread.
        MemoryScanner.instance.startScanning(new AppsHandler(this));
        // Shows zero apps and a zero freeable size before any app is reported.
        appsCountView.setText(String.valueOf(0));
        onSummaryChanged(0, 0, 0);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appsAdapter != null) {
            // While paused, adapter summary changes no longer reach this fragment, so the size
            // text is not rewritten.
            appsAdapter.setSummaryListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again after a pause; it also shows the changes made while paused.
        if (appsAdapter != null) {
            appsAdapter.setSummaryListener(this);
        }
    }
}
