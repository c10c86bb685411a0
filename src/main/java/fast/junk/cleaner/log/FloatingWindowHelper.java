/*
 * Manages a draggable overlay bubble that shows current RAM usage and opens the boost screen on a
 * tap. The shared instance needs init with a context before show, which checks flags and
 * permissions, inflates the view once, places it at the stored or default position and starts a
 * timer. Every two seconds the timer thread computes the usage percent and posts a message to a
 * main-thread handler that updates the text and wave. Touches drag the window, snap it to the
 * nearer edge and store the position; hide stops the timer and removes the view but keeps it for
 * reuse.
 */
package fast.junk.cleaner.log;

import android.annotation.SuppressLint;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.views.WaveView;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindowHelper implements View.OnTouchListener {
    private static FloatingWindowHelper instance;
    private Context context;
    private WindowManager windowManager;
    private LinearLayout rootView;
    private WindowManager.LayoutParams layoutParams;
    private ImageView iconView;
    /**
     * Message code the timer posts to ask the handler for a refresh.
     */
    private final int refreshWhat = 1;
    /**
     * Latest usage percent, written on the timer thread and read by the handler on the main
     * thread.
     */
    private int ramPercent;

    private Timer timer;
    private TextView percentText;
    /**
     * Bound to the main looper, so view updates triggered from the timer's background thread run
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    updatePercent(ramPercent);
                    break;

            }
        }
    };

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with later moves to decide whether
     * a drag has begun.
     */
    float downX;
    float downY;
    float rawX;
    float rawY;
    /**
     * Movement threshold in pixels, 8dp converted in init; smaller moves still count as a tap.
     */
    private int touchSlop;
    private boolean isDragging=false;
    private WaveView waveView;
    /**
     * Static, so the stored position survives across show calls; -1 in either value selects the
     * default position.
     */
    private static int savedX;
    private static int savedY;
    /**
     * Wave opacity while resting; a drag animates it to 1 and back.
     */
    private final float idleAlpha =0.5f;
    private AppSettings settings;
    private WaterWaveAnimator waveController;

    private FloatingWindowHelper() {

    }

    /**
     * Lazily creates the single instance on the first call; init must still run before show.
     */
    public static FloatingWindowHelper getInstance() {

        if (instance == null) {
            instance = new FloatingWindowHelper();
        }
        return instance;
    }

    private ValueAnimator animator;

    /**
     * Fades the wave between the two alpha values over 1.5 seconds, slowing toward the end.
     */
    private void animateWaveAlpha(float start,float end){
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(start, end);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float)animation.getAnimatedValue();
                FloatingWindowHelper.this.waveView.setAlpha(alpha);
            }
        });

        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(1500);
        alphaAnimator.start();
    }
    /**
     * Runs on the main thread through the handler; the wave controller may be null after hide.
     */
    private void updatePercent(int percent) {
        percentText.setText(String.valueOf(percent) + "%");
        if (waveController != null) {

            waveController.setProgress(percent);
        }

    }

    /**
     * Slides the window horizontally from start to end over one second; y stays unchanged.
     */
    private void animateToEdge(float start, float end) {
        Logger.info("FloatingWindowHelper", "playEndAnimation:" + end);
        if (rootView ==null){
            Logger.info("FloatingWindowHelper", "null rootView!!!");
            return;
        }

        animator = ValueAnimator.ofFloat(start, end);
        Logger.info("FloatingWindowHelper", "endPressAnimation  start:" + start + "end:" + end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                // updateViewLayout throws IllegalArgumentException when the view is no longer
                // attached, for example after hide removed it mid-animation.
                if (layoutParams != null && windowManager != null) {
                    layoutParams.x = (int) x;

                    try {
                        windowManager.updateViewLayout(rootView, layoutParams);
                    } catch (IllegalArgumentException e) {
                        Logger.info("FloatingWindowHelper", e.toString());
                    }
                }
            }
        });
        // The target edge is stored before the slide runs, so the saved x is the final edge even
        // if the animation is cancelled.
        if (settings!=null){
            settings.setFloatingPosition((int)end,layoutParams.y);
        }
        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        animator.setInterpolator(interpolator);
        animator.setDuration(1000);
        animator.start();

    }


    /**
     * Must precede show: it supplies the context, window manager and touch slop used there and in
     * onTouch.
     */
    public void init(Context context) {
        Logger.info("FloatingWindowHelper", "init");
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop =  DensityUtil.dpToPx(this.context,8);
    }

    /**
     * The timer exists only between show and hide, so it doubles as the visible flag.
     */
    public boolean isShowing() {
        return timer != null;
    }

    /**
     * Returns without showing when the remote flag, the user setting, an existing window or
     * missing usage (or, from 7.1, overlay) access prevents it. The view is inflated once and
     * reused afterwards.
     */
    public void show() {
        if (!ConfContainerHolderSingleton.enableFloatingWindow()){
            Logger.info("FloatingWindowHelper", "tag function floating disable");
            return;
        }

        // This local instance only serves the check; the settings field used for positions is
        // assigned when the view is first inflated.
        AppSettings settings= new AppSettings(this.context);
        if (!settings.isShowFloating()){
            Logger.info("FloatingWindowHelper", "tag setting floating disable");
            return;
        }

        if (isShowing()) {
            Logger.info("FloatingWindowHelper", "already showing");
            return;
        }
        // Usage access is always required; overlay access is checked only from Android 7.1 on.
        if (!PermissionUtils.hasUsageStatsPermission(context) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && !PermissionUtils.canDrawOverlays(context))) {
            Logger.info("FloatingWindowHelper", "permission deny");
            return;
        }
        Logger.info("FloatingWindowHelper", "show floating");
        // Inflated once and kept after hide, so later shows reuse the same views and listeners.
        if (rootView == null) {
            rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.floating_window, null, false);
            iconView = rootView.findViewById(R.id.icon);
            rootView.setOnTouchListener(this);
            percentText = rootView.findViewById(R.id.ram_percent);
            waveView = rootView.findViewById(R.id.wave);
            waveView.setShapeType(WaveView.ShapeType.CIRCLE);
            // The initial fill uses the last known percent, which is 0 before any timer tick.
            waveView.setWaterLevelRatio(ramPercent / (float) 100);
            waveView.setAlpha(idleAlpha);
            this.settings=new AppSettings(this.context);
        }

        // hide clears the controller, so a fresh one is created on each show after a hide.
        if (waveController == null) {
            if (waveView != null) {
                waveController = new WaterWaveAnimator(waveView);
            }

        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // from 7.1 a toast window is hidden after a few seconds while another app has focus
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            // from Android 8 overlays must use this type
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;


        if (settings!=null){
           int[] pos=settings.getFloatingPosition();
            savedX=pos[0];
            savedY=pos[1];
        }

        // A stored -1 falls back to the right edge and 34% of the screen height, so on a
        // 1920-pixel-tall screen y becomes 652.
        if (savedX!=-1){
            layoutParams.x = savedX;
        }else {
            layoutParams.x = dm.widthPixels;
        }
        if (savedY!=-1){
            layoutParams.y = savedY;
        }else {
            layoutParams.y = (int) ((float) dm.heightPixels * 0.34);
        }
        // Writing the resolved position back makes the defaults the stored position.
        if (settings!=null){
            settings.setFloatingPosition(layoutParams.x,layoutParams.y);
        }

        windowManager.addView(rootView, layoutParams);
        windowManager.updateViewLayout(rootView, layoutParams);
        rootView.setOnTouchListener(this);
        timer = new Timer();
        // The first refresh comes after 500 ms, then one every 2 seconds on the timer's own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshRamPercent();
            }
        }, 500, 2 * 1000);
    }

    /**
     * Reads usage off the main thread and hands the view update to the handler.
     */
    private void refreshRamPercent(){
        ramPercent = MemoryUtils.getMemoryUsagePercent(MemoryScanner.instance.getMemoryInfo());
        handler.sendEmptyMessage(refreshWhat);
    }

    /**
     * Acts only while showing; rootView is removed but not cleared, so show can add it again.
     */
    public void hide() {
        Logger.info("FloatingWindowHelper", "stopFloatingWindow");
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (rootView != null) {
                windowManager.removeView(rootView);
            }
            if (waveController != null) {
                waveController.stopAnimation();
                waveController = null;
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are used because the window itself moves, which would shift
        // view-relative ones.
        if (view == rootView) {
            rawX = event.getRawX();
            rawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = rawX;
                    downY = rawY;
                    isDragging = false;
                    // A new press cancels any running edge slide so it does not fight the drag.
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    Logger.info("FloatingWindowHelper", "============>down-----startX:" + downX + "   startY:" + downY);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Crossing the slop on either axis starts a drag; the fade-in runs only on
                    // that first crossing.
                    if (Math.abs(rawY - downY) > touchSlop || Math.abs(rawX - downX) > touchSlop) {
                        if (!isDragging){
                            animateWaveAlpha(idleAlpha,1);
                        }
                        isDragging = true;
                    }
                    if (isDragging && layoutParams != null && windowManager != null) {
                        // Centres the bubble under the finger: rawX 500 with a 120-pixel-wide view
                        // gives x 440.
                        layoutParams.x = (int) (rawX - rootView.getWidth() / 2);
                        layoutParams.y = (int) (rawY - rootView.getHeight() / 2);

                        Logger.info("FloatingWindowHelper", event.getX() + "  rawX:" + rawX + "   X:" + layoutParams.x + "   y:" + layoutParams.y);
                        try {
                            windowManager.updateViewLayout(rootView, layoutParams);
                        } catch (IllegalArgumentException e) {
                            Logger.info("FloatingWindowHelper", e.toString());
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    Logger.info("FloatingWindowHelper", "======================>up");
                    if (isDragging) {
                        isDragging = false;

                        if (idleAlpha!=waveView.getAlpha()){
                            animateWaveAlpha(1,idleAlpha);
                        }

                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        Logger.info("FloatingWindowHelper", "X:" + layoutParams.x + "   width:" + dm.widthPixels);

                        // Snaps to the nearer edge: on a 1080-pixel-wide screen, x 600 slides to
                        // 1080 and x 400 slides to 0.
                        if (layoutParams.x > dm.widthPixels / 2) {
                            animateToEdge(layoutParams.x, dm.widthPixels);
                        } else {
                            animateToEdge(layoutParams.x, 0);
                        }
                    } else {
                        // A press without a drag is a tap; NEW_TASK is required because the
                        // context need not be an activity.
                        Intent intent = new Intent(this.context, BoostActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("entry_point", "FloatingWindow");
                        this.context.startActivity(intent);

                    }

                    return true;
            }
        }
        // Events from other views are not consumed.
        return false;
    }
}
