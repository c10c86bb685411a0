/*
 * Shows the progress of a junk clean and hands over to the result step when it ends. onCreateView
 * collapses the host's app bar, takes the selected size from CleanModel as both total and
 * remaining, registers on the EventBus and starts the clean; each SizeProgressEvent then updates
 * the bar and the size text. When ScanCompleteEvent arrives while the fragment is resumed, a check
 * icon fades in, and the end of that fade posts a SizeHolder with the total. If the event arrives
 * while paused, showing the end is deferred to onResume.
 */
package fast.junk.cleaner.appmanager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.memory.SizeHolder;
import fast.junk.cleaner.models.CleanModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JunkCleanFragment extends Fragment {

    /**
     * Bytes chosen for cleaning; each progress event replaces it, and its last value is posted in
     * the SizeHolder at the end.
     */
    private long totalSize;

    private long remainingSize;

    private ProgressBar progressBar;

    private TextView sizeText;

    private ImageView checkIcon;

    /**
     * Set when the clean finishes while the fragment is paused; onResume then shows the end.
     */
    private boolean cleanDone;

    public JunkCleanFragment() {
        super();
    }

    public static JunkCleanFragment newInstance() {
        return new JunkCleanFragment();
    }

    private void updateProgress() {
        // The cleaned share as a percentage: a total of 200 with 50 remaining gives 150 / 200 *
        // 100 = 75. With a total of 0 the float division gives NaN, and the int cast turns that
        // into 0.
        float progress = ((float)(totalSize - remainingSize)) / totalSize * 100;
        String[] sizes = MemoryUtils.splitSize(remainingSize);
        // Shows the remaining size, with the number and unit joined without a space.
        sizeText.setText(sizes[0] + sizes[1]);
        progressBar.setProgress((int)progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.junk_clean_fragment, container, false);
        // The host must be a JunkCleanActivity, or the cast throws.
        JunkCleanActivity activity = (JunkCleanActivity)getActivity();
        if (activity != null) {
            activity.collapseAppBar();
        }
        progressBar = (ProgressBar)v.findViewById(R.id.clean_progress_bar);
        sizeText = (TextView)v.findViewById(R.id.junk_available);
        checkIcon = (ImageView)v.findViewById(R.id.yes);

        totalSize = CleanModel.getInstance().getSelectedSize();
        remainingSize = totalSize;
        updateProgress();
        // Registered while the view lives, so the end of the clean is not lost during a pause.
        EventBus.getDefault().register(this);
        // Started after registering, so progress and completion events posted by the clean already
        // have a subscriber.
        CleanModel.getInstance().startClean();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, matching the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (cleanDone) {
            cleanDone = false;
            // Replays the deferred end with the current totalSize, as if the event had just
            // arrived.
            onEvent(new CleanModel.ScanCompleteEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.ScanCompleteEvent event) {
        // The end is shown, and the result screen swapped in, only while resumed.
        if (!isResumed()) {
            cleanDone = true;
            return;
        }
        checkIcon.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(checkIcon, "alpha", 0.0f, 1.0f).setDuration(300);
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Posted only after the check icon has fully faded in.
                EventBus.getDefault().post(new SizeHolder(totalSize));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnim.start();
        sizeText.setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.SizeProgressEvent event) {
        totalSize = event.totalBytes;
        remainingSize = event.remainingBytes;
        updateProgress();
    }
}
