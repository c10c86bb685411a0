/*
 * Runs a one-shot memory boost screen: it starts a scan, collects the running apps the worker
 * reports, hands them to the killer when asked, and then shows a result panel. Worker messages
 * reach onWorkerMessage through a handler that holds the activity weakly. The result appears only
 * once both the job-done message and a minimum display timer have arrived, in either order, and
 * maybeShowResult checks for that pair. Meanwhile two 100 ms rotation animators restart each other
 * through toggleRotation, and a second timer switches which one repeats. A banner ad, fetched at
 * start or delivered later by callback, is attached when the reveal ends.
 */
package fast.junk.cleaner.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.MobBannerLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.models.FastBoostBannerModel;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.models.memory.RunningAppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShortcutActivity extends BaseActivity {

	/**
	 * Minimum time the animation plays before the result can show, even if cleaning ends sooner:
	 * if the job is done at 2 s the reveal waits until 6 s, and if it is done at 9 s the reveal
	 * happens at 9 s.
	 */
	private static final long MIN_RESULT_DELAY = 6 * 1000;
	/**
	 * After this delay, toggleRotation repeats the 0-to-90 rotation instead of the 90-to-0 one.
	 */
	private static final long ROTATE_OUT_DELAY = 3 * 1000;

	private ImageView closeButton;
	private Handler handler = new ShortcutHandler(this);
	private ImageView floatOutImage, floatInImage;
	private RelativeLayout cleanResultContainer;
	private FrameLayout bannerContainer;
	ObjectAnimator rotateOutAnimator, rotateInAnimator;

	private boolean rotatingOutward = false;
	/**
	 * Each of these flags is only ever set to true and never reset; maybeShowResult and
	 * toggleRotation test cleanFinished and timeUp together.
	 */
	private boolean cleanFinished = false;
	private boolean timeUp = false;

	ObjectAnimator revealAnimator;
	/**
	 * Filled by MSG_FOUND_RUNNING_APP messages and passed as a whole to startKilling.
	 */
	private ArrayList<RunningAppInfo> runningApps;
	/**
	 * May still be null after onCreate; the banner callback fills it later, and the reveal
	 * attaches whatever is set at the moment it ends.
	 */
	private com.google.android.gms.ads.AdView adView;
	/**
	 * Timing bases for analytics: startTime is set just before scanning begins, and cleanStartTime
	 * when MSG_START_SCANNING arrives. If that message never comes, the reported scan time is
	 * measured from zero.
	 */
	private long startTime = 0;
	private long cleanStartTime = 0;

	/**
	 * Message codes dispatched by onWorkerMessage; any other code is ignored.
	 */
	private static final int	MSG_START_SCANNING 		= 0;
	private static final int	MSG_FOUND_RUNNING_APP 	= 1;
	private static final int	MSG_START_KILLING 		= 2;
	private static final int	MSG_JOB_DONE			= 5;

	/**
	 * Holds the activity weakly, so queued messages do not keep it reachable; once it has been
	 * collected, messages are dropped.
	 */
	private static final class ShortcutHandler extends Handler  {

		private WeakReference<ShortcutActivity> activityRef;

		public ShortcutHandler(ShortcutActivity activity) {
			activityRef = new WeakReference<ShortcutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShortcutActivity activity = activityRef.get();
			if (activity != null) {
				activity.onWorkerMessage(msg);
			}
		}
	}

	private void addRunningApp(RunningAppInfo item) {
		runningApps.add(item);
	}

	/**
	 * Runs on the main thread for each worker message. The killing step receives the field
	 * handler, and since that handler is a ShortcutHandler, its messages are routed back into this
	 * method.
	 */
	void onWorkerMessage(Message msg) {
		switch (msg.what) {
			case MSG_FOUND_RUNNING_APP:
				RunningAppInfo item = (RunningAppInfo)msg.obj;
				addRunningApp(item);
				break;
			case MSG_START_KILLING:
				MemoryScanner.instance.startKilling(runningApps, handler);
				// Reports the milliseconds from MSG_START_SCANNING until now as a string, for
				// example "1200" for a 1.2 s scan.
				AnalyticsTracker.trackBoostScanTime(System.currentTimeMillis() - cleanStartTime + "");

				break;
			case MSG_JOB_DONE:
				// The flag is set before the check so that this arrival can complete the pair if
				// the timer has already fired.
				cleanFinished = true;
				maybeShowResult();
				AnalyticsTracker.trackBoostTime(System.currentTimeMillis() - startTime + "");
				break;
			case MSG_START_SCANNING:
				cleanStartTime = System.currentTimeMillis();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shortcut);
		AnalyticsTracker.trackClickBoost("shortcut");
		floatOutImage = (ImageView) findViewById(R.id.float_out);
		floatInImage = (ImageView) findViewById(R.id.float_in);
		cleanResultContainer = (RelativeLayout) findViewById(R.id.clean_result_container);
		bannerContainer = (FrameLayout) findViewById(R.id.shortcut_banner);
		// Loading starts first; getBannerAd may return an ad at once or null, in which case the
		// callback supplies it later.
		FastBoostBannerModel.getInstance().loadBanner(getApplicationContext());
		adView = FastBoostBannerModel.getInstance().getBannerAd(new MobBannerLoader.BannerAdCallback() {
			@Override
			public void onBannerReady(com.google.android.gms.ads.AdView ad) {
				adView = ad;
				Log.d("ShortcutActivity", "onAdLoaded");
			}
		});
		closeButton = (ImageView) findViewById(R.id.close_shortcut);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created before scanning starts, so every reported app has a list to join.
		runningApps = new ArrayList<RunningAppInfo>();
		// Minimum-display timer; it sets its flag first so that it can complete the pair if the
		// job is already done.
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				timeUp = true;
				maybeShowResult();
			}
		}, MIN_RESULT_DELAY);

		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				rotatingOutward = true;
			}
		}, ROTATE_OUT_DELAY);
		// Both rotators animate floatOutImage, and each one posts toggleRotation when it ends,
		// forming a loop of 100 ms steps. The first step, started here, turns 0 to 90. Until
		// ROTATE_OUT_DELAY only the 90-to-0 step repeats, and after it only the 0-to-90 step.
		rotateOutAnimator = ObjectAnimator.ofFloat(floatOutImage, "rotation", 0f, 90f);
		rotateOutAnimator.setDuration(100).addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Posting defers the restart until this end callback has returned.
				handler.post(toggleRotation);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		rotateOutAnimator.start();
		rotateInAnimator = ObjectAnimator.ofFloat(floatOutImage, "rotation", 90f, 0f);
		rotateInAnimator.setDuration(100).addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				handler.post(toggleRotation);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		// Grows the result container from zero to full size in both axes over 400 ms.
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
		revealAnimator = ObjectAnimator.ofPropertyValuesHolder(cleanResultContainer, pvhX, pvhY);
		revealAnimator.setDuration(400);
		revealAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The container becomes visible only at the end. The banner container is cleared
				// before the ad is added, so the ad view is never added twice.
				cleanResultContainer.setVisibility(View.VISIBLE);
				if (adView != null) {
					bannerContainer.setVisibility(View.VISIBLE);
					bannerContainer.removeAllViews();
					bannerContainer.addView(adView);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		startTime = System.currentTimeMillis();
		// A separate ShortcutHandler instance also forwards to onWorkerMessage, so scan messages
		// are handled the same way as killer messages.
		MemoryScanner.instance.startScanning(new ShortcutHandler(this));
	}
	
	// Swings the image back and forth until the phase flag switches it to the outward rotation only
	Runnable toggleRotation = new Runnable() {

		@Override
		public void run() {
			// cancelling also ends an animator, which posts this again: once the result shows, stop
			if (cleanFinished && timeUp) {
				return;
			}
			if (rotatingOutward) {
				rotateOutAnimator.start();
			} else {
				rotateInAnimator.start();
			}
		}

	};
	
	/**
	 * Called from the timer and from MSG_JOB_DONE, each after setting its own flag, so only the
	 * later of the two reveals the result. The images are hidden and the reveal started before the
	 * rotators are cancelled. Cancelling fires their end listeners, which post toggleRotation, and
	 * that returns at once because both flags are now set.
	 */
	private void maybeShowResult() {
		if (cleanFinished && timeUp) {
			floatOutImage.setVisibility(View.INVISIBLE);
			floatInImage.setVisibility(View.INVISIBLE);
			revealAnimator.start();
			if (rotateInAnimator != null) {
				rotateInAnimator.cancel();
			}
			if (rotateOutAnimator != null) {
				rotateOutAnimator.cancel();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Closed before the result shows, the rotation loop and the timers would run on: cancelling an
	 * animator posts toggleRotation once more, so the handler is cleared after the cancels.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		rotateInAnimator.cancel();
		rotateOutAnimator.cancel();
		revealAnimator.cancel();
		handler.removeCallbacksAndMessages(null);
	}
}
