/*
 * Runs the CPU cooling screen: it scans running apps, hands them to MemoryScanner to stop, plays a
 * snow and colour animation, and reports how far the shown temperature dropped. MemoryScanner
 * reports progress through CoolerHandler messages. Messages 0 to 2 fill runningApps and then start
 * killing with a new handler. Message 5 starts the animation and schedules the snow to stop after
 * 4 s and cooling to finish after 5 s. While the fragment is resumed, temperature events can only
 * lower displayedTemp, and finishCooling posts the difference from startTemp on the EventBus
 * together with the temperature container view.
 */
package fast.junk.cleaner.appmanager;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.TemperatureUtil;
import fast.junk.cleaner.memory.PercentHolder;
import fast.junk.cleaner.memory.ProgressHolder;
import fast.junk.cleaner.memory.RatioSnapshot;
import fast.junk.cleaner.models.CpuTemperatureMonitor;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.models.memory.RunningAppInfo;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.widgets.ScanningView;
import fast.junk.cleaner.widgets.SnowView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpuCoolerFragment extends Fragment {

    /**
     * Apps reported by MemoryScanner during the scan, filled by message 1 and passed as a whole to
     * startKilling after message 2.
     */
    private List<RunningAppInfo> runningApps;

    private TextView coolingInfoView;

    private View tempInfoContainer;

    private SnowView snowView;

    private ScanningView scanningView;

    /**
     * startTemp is the reading at view creation plus 1.0. displayedTemp starts equal to it and is
     * only ever lowered here, and their difference is the drop reported at the end.
     */
    public float startTemp;
    public float displayedTemp;
    /**
     * Map key for the temperature container in the posted RatioSnapshot, taken from the
     * temp_info_container string resource.
     */
    private String tempContainerKey;

    public CpuCoolerFragment() {
        super();
    }

    public static CpuCoolerFragment newInstance() {
        return new CpuCoolerFragment();
    }

    /**
     * Static, with a weak reference, so queued or delayed messages do not keep the fragment alive;
     * once the fragment has been collected, messages are ignored.
     */
    private static final class CoolerHandler extends Handler {

        /**
         * Both codes lie above the 0 to 5 codes used for scanner messages, so the delayed steps
         * cannot be mistaken for them.
         */
        private static final int MSG_COOLER_DELAY = 1000;
        private static final int MSG_SNOW_ANIM_STOP = 1001;

        private WeakReference<CpuCoolerFragment> ownerRef;

        public CoolerHandler(CpuCoolerFragment owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            CpuCoolerFragment fragment = ownerRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 0: {
                        Logger.info("CpuCoolerFragment", "MSG_ON_GET_STARTED");
                        fragment.onScanStarted();
                        break;
                    }
                    case 1: {
                        Logger.info("CpuCoolerFragment", "MSG_ON_GET_APP");
                        fragment.addRunningApp((RunningAppInfo)msg.obj);
                        break;
                    }
                    case 2: {
                        Logger.info("CpuCoolerFragment", "MSG_ON_GET_FINISHED");
                        fragment.startKilling();
                        break;
                    }
                    case 3: {
                        Logger.info("CpuCoolerFragment", "MSG_ON_BOOST_START");
                        fragment.onBoostStarted();
                        break;
                    }
                    case 4: {
                        Logger.info("CpuCoolerFragment", "MSG_ON_BOOST_IN_PROGRESS");
                        break;
                    }
                    case 5: {
                        Logger.info("CpuCoolerFragment", "MSG_ON_BOOST_FINISHED");
                        fragment.startBoostAnimation();
                        // The colour animation has already started; the snow stops at 4 s, when
                        // the 4 s colour animation ends, and cooling finishes one second later at
                        // 5 s. Both messages go to this handler, which is the one passed to
                        // startKilling.
                        sendMessageDelayed(obtainMessage(MSG_COOLER_DELAY), 5000);
                        sendMessageDelayed(obtainMessage(MSG_SNOW_ANIM_STOP), 4000);
                        break;
                    }
                    case MSG_SNOW_ANIM_STOP: {
                        Logger.info("CpuCoolerFragment", "MSG_SNOW_ANIM_STOP");
                        fragment.stopSnowAnim();
                        break;
                    }
                    case MSG_COOLER_DELAY: {
                        Logger.info("CpuCoolerFragment", "MSG_COOLER_DELAY");
                        fragment.finishCooling();
                        break;
                    }
                }
            }
        }
    }

    private void onScanStarted() {
        // A scan of a recreated view starts again from an empty list.
        runningApps.clear();
    }

    private void addRunningApp(RunningAppInfo appInfo) {
        runningApps.add(appInfo);
    }

    private void startKilling() {
        MemoryScanner.instance.startKilling(runningApps, new CoolerHandler(this));
    }

    private void onBoostStarted() {

    }

    private void stopSnowAnim() {
        if (snowView != null) {
            snowView.stop();
        }
    }

    /**
     * Posts startTemp minus displayedTemp as the drop: a reading of 45 at start gives startTemp
     * 46, and a lowest later reading of 42 gives a drop of 4. The time is recorded only while a
     * context is available, but the event is posted either way.
     */
    private void finishCooling() {
        HashMap<String, View> views = new HashMap<>();
        views.put(tempContainerKey, tempInfoContainer);
        EventBus.getDefault().post(new RatioSnapshot(startTemp - displayedTemp, views));
        final Context context = getContext();
        if (context != null) {
            new AppSettings(context).recordCoolerTime();
        }
    }

    /**
     * Does nothing when the fragment has no context. Otherwise it swaps the scanning view for the
     * snow view and blends the temperature container from the hot red colour to the primary colour
     * over 4 s.
     */
    private void startBoostAnimation() {
        final Context context = getContext();
        if (context != null) {
            scanningView.stopScan();
            snowView.setVisibility(View.VISIBLE);
            snowView.start();
            int colorHot = context.getResources().getColor(R.color.temp_red_hot);
            int targetColor = context.getResources().getColor(R.color.colorPrimary);
            ValueAnimator colorAnim = new ValueAnimator();
            colorAnim.setIntValues(colorHot, targetColor);
            // ArgbEvaluator interpolates each colour channel separately, so the values in between
            // are real colours rather than raw integers between the two.
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (getActivity() != null) {
                        int color = (int)animation.getAnimatedValue();
                        // Each frame's colour is also posted as a ProgressHolder, so subscribers
                        // can follow the same colour; both updates stop once the fragment leaves
                        // its activity.
                        EventBus.getDefault().post(new ProgressHolder(color));
                        tempInfoContainer.setBackgroundColor(color);
                    }
                }
            });

            colorAnim.setDuration(4000);
            colorAnim.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_cpu_cooler, container, false);

        coolingInfoView = (TextView)v.findViewById(R.id.cooling_info);
        tempInfoContainer = v.findViewById(R.id.temp_info_container);
        scanningView = (ScanningView)v.findViewById(R.id.scanning_view);
        snowView = (SnowView)v.findViewById(R.id.snow_anim_view);
        // Adding 1.0 means that a first event with an unchanged reading is already lower than the
        // label, so it brings the label down by 1.
        startTemp = CpuTemperatureMonitor.getInstance().getCpuTemperature() + 1.0F;
        displayedTemp = startTemp;
        updateTempLabel();
        // The list is kept if the view is recreated on the same fragment instance, and emptied
        // when the new scan starts.
        if (runningApps == null) {
            runningApps = new ArrayList<>();
        }
        // The no-argument Handler binds to the current thread's looper, which for onCreateView is
        // the main thread, so scanner messages and the UI updates they trigger run there.
        MemoryScanner.instance.startScanning(new CoolerHandler(this));
        tempContainerKey = getString(R.string.temp_info_container);
        return v;
    }

    /**
     * Reads the monitor again instead of using the event's value, which is only logged, and
     * accepts only lower readings, so the label never rises.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PercentHolder event) {
        Logger.info("CpuCoolerFragment", "OnGetCpuTemperature:" + event.temperature);
        float temp = CpuTemperatureMonitor.getInstance().getCpuTemperature();
        if (temp < displayedTemp) {
            displayedTemp = temp;
            updateTempLabel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration lasts only while resumed, so temperature events that arrive while paused
        // are not seen and cannot lower the label.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds the whole label: the cooling label and displayedTemp formatted by TemperatureUtil,
     * each with its own span. Nothing changes when the fragment has no context.
     */
    private void updateTempLabel() {
        Context context = getContext();
        if (context != null) {
            TextAppearanceSpan labelSpan = new TextAppearanceSpan(getContext(), R.style.TempLabelStyle);
            TextAppearanceSpan numSpan = new TextAppearanceSpan(getContext(), R.style.TempNumStyle);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            int length = stringBuilder.length();
            stringBuilder.append(context.getString(R.string.cooling_down_label));
            stringBuilder.setSpan(labelSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            length = stringBuilder.length();
            stringBuilder.append(TemperatureUtil.formatTemperature(context, displayedTemp));
            stringBuilder.setSpan(numSpan, length, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            coolingInfoView.setText(stringBuilder);
        }
    }
}
