/*
 * Runs the memory boost screen: it shows the total memory of the apps picked to be killed, a
 * progress bar, and finally a tick. Once the view exists and the bar has faded in (or at once
 * before Lollipop), it passes the snapshot's running apps to MemoryScanner.startKilling with a
 * BoostHandler. The handler's messages update the bar and the text. The last message swaps the
 * text for the tick and posts a BoostDoneEvent carrying the freed total. setBoostData must be
 * called before the view is created.
 */
package fast.junk.cleaner.appmanager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.memory.BoostDoneEvent;
import fast.junk.cleaner.memory.MemorySnapshot;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.models.memory.RunningAppInfo;
import fast.junk.cleaner.log.MemoryUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class BoostFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView memoryText;
    private String memInfoText;
    private ImageView checkIcon;
    private MemorySnapshot boostData;
    private RelativeLayout container;
    /**
     * Sum in KB of memoryKb over the selected apps, later sent in the BoostDoneEvent.
     */
    private long freedTotal = 0;

    public static BoostFragment newInstance() {
        return new BoostFragment();
    }

    /**
     * Takes total and used in KB; the bar shows the free share as a whole percent and the text
     * shows used converted to bytes. For example, total 4000 and used 1000 give progress 75 and a
     * text for 1024000 bytes.
     */
    private void updateProgress(int total, int used) {
        progressBar.setProgress((int) ((100.0f * (total - used)) / total));
        showMemorySize(used * 1024L);
    }

    /**
     * Skipped when the fragment is detached, because the spans need a context. splitSize's parts 0
     * and 1 are used as number and unit, each with its own text style.
     */
    private void showMemorySize(long sizeInBytes) {
        if (getContext() != null) {
            String[] stringSizeParts = MemoryUtils.splitSize(sizeInBytes);
            TextAppearanceSpan numberStyle = new TextAppearanceSpan(getContext(), R.style.MemSizeNumStyle);
            TextAppearanceSpan unitStyle = new TextAppearanceSpan(getContext(), R.style.MemSizeUnitStyle);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            int numberStart = sb.length();
            sb.append(stringSizeParts[0]);
            sb.setSpan(numberStyle, numberStart, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int unitStart = sb.length();
            sb.append(stringSizeParts[1]);
            sb.setSpan(unitStyle, unitStart, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            memoryText.setText(sb);
        }
    }

    private void resetState() {

    }

    /**
     * Hides the text and shows the tick, each with a 300 ms alpha animation. The BoostDoneEvent is
     * posted only when the tick's fade-in ends.
     */
    private void animateToDone() {
        memoryText.setVisibility(View.INVISIBLE);
        checkIcon.setVisibility(View.VISIBLE);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(memoryText, "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.start();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(checkIcon, "alpha", 0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                EventBus.getDefault().post(new BoostDoneEvent(freedTotal));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeIn.start();
    }

    public void setBoostData(MemorySnapshot data) {
        boostData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_boost, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        memoryText = (TextView) rootView.findViewById(R.id.memory_available);
        checkIcon = (ImageView) rootView.findViewById(R.id.yes);
        this.container = (RelativeLayout) rootView.findViewById(R.id.boost_info_container);
        if (boostData != null) {
            // Reset so a recreated view does not count twice. Only selectedToKill apps count. For
            // example, 30000 KB and 20000 KB give 50000 KB, shown as 51200000 bytes.
            freedTotal = 0;
            for (RunningAppInfo app : boostData.runningApps) {
                if (app.selectedToKill) {
                    freedTotal += app.memoryKb;
                }
            }
            showMemorySize(freedTotal * 1024);
        }
        // From Lollipop on, the bar fades in over 500 ms after a 300 ms delay, and killing starts
        // only when that fade ends. Older versions show the bar at once and start killing right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setAlpha(0);
            progressBar.animate().setDuration(500).alpha(1f).setStartDelay(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    MemoryScanner.instance.startKilling(boostData.runningApps, new BoostHandler(BoostFragment.this));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            progressBar.setAlpha(1f);
            MemoryScanner.instance.startKilling(boostData.runningApps, new BoostHandler(BoostFragment.this));
        }
        memInfoText = getContext().getResources().getString(R.string.mem_info_container);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the fragment through a weak reference, so messages that arrive after it has been
     * collected are dropped. For code 4, arg1 carries the total and arg2 the used amount. Codes
     * not listed are ignored.
     */
    private static final class BoostHandler extends Handler {

        private WeakReference<BoostFragment> fragmentRef;

        public BoostHandler(BoostFragment boostFragment) {
            fragmentRef = new WeakReference<>(boostFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 4:
                        // progress updates
                        fragment.updateProgress(msg.arg1, msg.arg2);

                        break;
                    case 3:
                        fragment.resetState();
                        break;
                    case 5:
                        // show the tick, then post the done event
                        fragment.animateToDone();
                        break;
                }
            }
        }
    }

}
