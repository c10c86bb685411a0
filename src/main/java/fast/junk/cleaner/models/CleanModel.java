/*
 * Runs a junk and memory scan, then cleans the items the user selected, and relays progress over
 * EventBus. startScan launches three scan AsyncTasks, which report through the JunkTaskListener
 * callbacks, and MemoryScanner, which reports through CleanHandler messages. Results land in
 * per-category lists, and six done flags drive isScanComplete. startClean snapshots the selected
 * items, runs CleanJunksTask and MemoryScanner killing in parallel, and turns their progress into
 * SizeProgressEvent; a ScanCompleteEvent follows once both halves report finished. It also keeps
 * native-ad loaders for the clean screen, which are handed out and reported as in BoostModel.
 */
package fast.junk.cleaner.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.appnext.appnextsdk.API.AppnextAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.AppnextNativeAdLoader;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.MobBannerLoader;
import fast.junk.cleaner.ads.NativeExpressAdLoader;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.junks.scan.AdCacheScanTask;
import fast.junk.cleaner.models.junks.scan.AppCacheScanTask;
import fast.junk.cleaner.models.junks.scan.CleanJunksTask;
import fast.junk.cleaner.models.junks.scan.JunkTaskListener;
import fast.junk.cleaner.models.junks.scan.ResidualScanTask;
import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkItem;
import fast.junk.cleaner.models.junks.type.JunkType;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.models.memory.RunningAppInfo;
import fast.junk.cleaner.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanModel implements JunkTaskListener
{
	private static CleanModel instance;

	public static CleanModel getInstance()
	{
		if (instance == null) {
			instance = new CleanModel();
			// Registered with EventBus only once, when the singleton is created.
			EventBus.getDefault().register(instance);
		}
		return instance;
	}

	/**
	 * Wrapped so that single adds from scan callbacks and single clears are atomic; the wrapper
	 * does not lock iteration.
	 */
	private List<BaseJunkInfo> appCacheList =  Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
	private List<BaseJunkInfo> residualList = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
	private List<BaseJunkInfo> obsoleteApkList = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
	private List<BaseJunkInfo> adCacheList = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
	private List<BaseJunkInfo> tmpLogList = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
	/**
	 * A plain list, changed only in handleMessageCode on the looper of the thread that created the
	 * CleanHandler.
	 */
	private List<RunningAppInfo> runningApps = new ArrayList<RunningAppInfo>();

	/**
	 * All six are reset by startScan. ramDone is set by MemoryScanner message 2, and the others by
	 * onCategoryStart.
	 */
	private boolean appCacheDone = false;
	private boolean residualDone = false;
	private boolean obsoleteDone = false;
	private boolean adCacheDone = false;
	private boolean tmpLogDone = false;
	private boolean ramDone = false;

	/**
	 * Both must be true before postCleanDone runs; startClean resets them.
	 */
	private boolean cleanJunkDone = false;
	private boolean memCleanDone = false;

	private AppCacheScanTask appCacheScan;
	private ResidualScanTask residualScan;
	private AdCacheScanTask obsoleteApkScan;

	private Context context;
	private boolean scanning = false;

	/**
	 * Byte counters for the clean in progress: startClean sets the totals, and the remaining
	 * values fall as progress arrives.
	 */
	private long junkTotalBytes = 0;
	private long junkRemainingBytes = 0;
	private long ramTotalBytes;
	private long ramRemainingBytes = 0;

	private CleanJunksTask cleanTask;
	private boolean adsEnabled = false;

	private AppnextNativeAdLoader appnextNative;
	private DuNativeAdLoader dapNative;
	private MobBannerLoader admobNative;
	private FbNativeAdLoader facebookNative;
	private NativeExpressAdLoader admobInterstitial;

	public AppnextAd getAppnextAd(AppnextNativeAdLoader.NativeAdCallback callback)
	{
		// Null until the matching load method has created the loader.
		if (appnextNative != null) {
			return appnextNative.takeNativeAd(callback);
		} else {
			return null;
		}
	}

	public com.duapps.ad.DuNativeAd getDapAd(DuNativeAdLoader.DuAdCallback callback)
	{
		if (dapNative != null) {
			return dapNative.takeNativeAd(callback);
		} else {
			return null;
		}
	}

	public com.facebook.ads.NativeAd getFacebookAd(FbNativeAdLoader.FbNativeAdCallback callback) {
		if (facebookNative != null) {
			return facebookNative.takeNativeAd(callback);
		} else {
			return null;
		}
	}

	public com.google.android.gms.ads.AdView getAdmobAd(MobBannerLoader.BannerAdCallback callback) {
		if (admobNative != null) {
			return admobNative.takeBanner(callback);
		} else {
			return null;
		}
	}

	public com.google.android.gms.ads.NativeExpressAdView getAdmobInterstitialAd(NativeExpressAdLoader.NativeExpressAdCallback callback) {
		if (admobInterstitial != null) {
			return admobInterstitial.takeAd(callback);
		} else {
			return null;
		}
	}

	public void loadFacebookClean(Context context) {
		if (facebookNative == null) {
			// Built once, then asked for an ad on every call.
			facebookNative = new FbNativeAdLoader(context, context.getResources().getString(R.string.fb_clean_native));
		}
		facebookNative.loadAd();
	}

	/**
	 * Static, so it holds no outer reference and forwards to the singleton. The no-arg Handler
	 * constructor binds it to the calling thread's looper, so startScan and startClean must run on
	 * a thread that has one.
	 */
	private static final class CleanHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			CleanModel.getInstance().handleMessageCode(msg);
		}
	}

	// Message codes sent by MemoryScanner while scanning and killing processes
	void handleMessageCode(Message msg)
	{
		// 0 clears the running-app list, 1 adds one app and reposts it, 2 marks RAM scanning done,
		// 4 carries total KB in arg1 and remaining KB in arg2, and 5 marks memory cleaning done;
		// any other code, including 3, is ignored.
		switch (msg.what) {
			case 0:
				runningApps.clear();
				break;
			case 1:
				runningApps.add((RunningAppInfo)msg.obj);
				EventBus.getDefault().post(msg.obj);
				break;
			case 2:
				ramDone = true;
				EventBus.getDefault().post(new JunkCategoryEvent(JunkType.RAM_JUNK));
				break;
			case 4:
				updateRamSize(msg.arg1, msg.arg2);
				break;
			case 5:
				Logger.info("CleanModel", "clean mem finished");
				memCleanDone = true;
				checkCleanDone();
				break;
		}
	}

	private void updateRamSize(int totalKb, int remainingKb) {
		// Widened to long before multiplying: 3,000,000 KB times 1024 is 3,072,000,000, which
		// exceeds the int maximum of 2,147,483,647.
		ramRemainingBytes = (long) remainingKb * 1024;
		ramTotalBytes = (long) totalKb * 1024;
		postProgress();
	}

	private synchronized void startScanTasks()
	{
		Logger.info("CleanModel", "startScanningTasks()");
		// The lists are cleared before the tasks start so that results from the previous scan
		// don't mix in; runningApps is cleared by MemoryScanner's message 0 instead.
		appCacheList.clear();
		residualList.clear();
		obsoleteApkList.clear();
		adCacheList.clear();
		tmpLogList.clear();

		MemoryScanner.instance.startScanning(new CleanHandler());

		// The three tasks run in parallel on the shared pool and call back into this object.
		appCacheScan = new AppCacheScanTask(this, context.getApplicationContext());
		appCacheScan.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		residualScan = new ResidualScanTask(this, context.getApplicationContext());
		residualScan.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		obsoleteApkScan = new AdCacheScanTask(this, context.getApplicationContext());
		obsoleteApkScan.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isScanComplete()
	{
		// True only after all six categories have reported since the last startScan.
		return appCacheDone && residualDone && obsoleteDone && adCacheDone && tmpLogDone && ramDone;
	}

	private void checkCleanDone()
	{
		// The order does not matter: whichever half finishes second triggers the completion post.
		boolean allDone = cleanJunkDone && memCleanDone;
		if (allDone) {
			postCleanDone();
		}
	}

	public void startScan(Context context)
	{
		Logger.info("CleanModel", "startScan()");

		// Cancels any earlier scan's tasks before the flags are reset.
		stopScan();
		scanning = true;

		appCacheDone = ramDone = adCacheDone = obsoleteDone = residualDone = tmpLogDone = false;
		// Saved for postCleanDone, which still needs it after cleaning.
		this.context = context.getApplicationContext();
		startScanTasks();
	}

	public void stopScan()
	{
		Logger.info("CleanModel", "stopScan()");

		// Cancels only the three scan tasks. MemoryScanner is not stopped here, and the lists keep
		// their results.
		if (appCacheScan != null) {
			appCacheScan.cancelTask();
			appCacheScan = null;
		}
		if (residualScan != null) {
			residualScan.cancelTask();
			residualScan = null;
		}
		if (obsoleteApkScan != null) {
			obsoleteApkScan.cancelTask();
			obsoleteApkScan = null;
		}
		scanning = false;
	}

	public List<BaseJunkInfo> getAppCacheList()
	{
		// The getters return the live lists, so later scans and callbacks change what callers
		// hold.
		return appCacheList;
	}

	public List<BaseJunkInfo> getResidualList()
	{
		return residualList;
	}

	public List<BaseJunkInfo> getAdCacheList() {
		return adCacheList;
	}

	public List<BaseJunkInfo> getObsoleteApkList()
	{
		return obsoleteApkList;
	}

	public List<RunningAppInfo> getRunningApps() {
		return runningApps;
	}

	public List<BaseJunkInfo> getTmpLogList() {
		return tmpLogList;
	}

	public synchronized long getTotalJunkSize()
	{
		// Counts every item, selected or not. A running app adds memoryKb * 1024, so 51,200 KB
		// adds 52,428,800 bytes.
		long result = 0;
		for (JunkItem item : appCacheList) {
			result += item.getSize();
		}
		for (JunkItem item : residualList) {
			result += item.getSize();
		}
		for (JunkItem item : obsoleteApkList) {
			result += item.getSize();
		}
		for (JunkItem junkInfo : adCacheList) {
			result += junkInfo.getSize();
		}
		for (JunkItem junkInfo : tmpLogList) {
			result += junkInfo.getSize();
		}
		for (RunningAppInfo info : runningApps) {
			result += (long) info.memoryKb * 1024;
		}
		return result;
	}

	public synchronized long getSelectedSize() {
		// Same categories as getTotalJunkSize, but only selected items count, and running apps are
		// counted through getSize.
		long result = 0;
		for (BaseJunkInfo item : appCacheList) {
			if (item.isSelected()) {
				result += item.getSize();
			}
		}

		for (BaseJunkInfo item : residualList) {
			if (item.isSelected()) {
				result += item.getSize();
			}
		}

		for (BaseJunkInfo item : obsoleteApkList) {
			if (item.isSelected()) {
				result += item.getSize();
			}
		}

		for (BaseJunkInfo item : adCacheList) {
			if (item.isSelected()) {
				result += item.getSize();
			}
		}

		for (BaseJunkInfo item : tmpLogList) {
			if (item.isSelected()) {
				result += item.getSize();
			}
		}

		for (RunningAppInfo info : runningApps) {
			if (info.isSelected()) {
				result += info.getSize();
			}
		}
		return result;
	}

	@Override
	public synchronized void onScanFinished()
	{
	}

	@Override
	public synchronized void onCategoryStart(JunkType type) {
		// Despite its name, this marks the reported category as done. AD_CACHE and TMP_LOG share
		// one event, typed AD_CACHE, which is posted only once both flags are set: if TMP_LOG
		// reports first it only sets its flag, and the later AD_CACHE report posts the event.
		if (type == JunkType.AD_CACHE) {
			adCacheDone = true;
			if (tmpLogDone) {
				EventBus.getDefault().post(new JunkCategoryEvent(JunkType.AD_CACHE));
			}
		} else if (type == JunkType.TMP_LOG) {
			tmpLogDone = true;
			if (adCacheDone) {
				EventBus.getDefault().post(new JunkCategoryEvent(JunkType.AD_CACHE));
			}
		} else if (type == JunkType.APP_RESIDUAL) {
			residualDone = true;
			EventBus.getDefault().post(new JunkCategoryEvent(JunkType.APP_RESIDUAL));
		} else if (type == JunkType.APP_CACHE) {
			appCacheDone = true;
			EventBus.getDefault().post(new JunkCategoryEvent(JunkType.APP_CACHE));
		} else if (type == JunkType.OBSOLETE_APK) {
			obsoleteDone = true;
			EventBus.getDefault().post(new JunkCategoryEvent(JunkType.OBSOLETE_APK));
		}
	}

	@Override
	public synchronized void onJunkFound(BaseJunkInfo junk)
	{
		// Routes each item to its category list and reposts it; GALLERY_THUMB shares tmpLogList,
		// and any other type is dropped with no event.
		JunkType type = junk.getType();
		if (type == JunkType.AD_CACHE) {
			adCacheList.add(junk);
			EventBus.getDefault().post(junk);
		} else if (type == JunkType.TMP_LOG) {
			tmpLogList.add(junk);
			EventBus.getDefault().post(junk);
		} else if (type == JunkType.APP_RESIDUAL) {
			residualList.add(junk);
			EventBus.getDefault().post(junk);
		} else if (type == JunkType.APP_CACHE) {
			appCacheList.add(junk);
			EventBus.getDefault().post(junk);
		} else if (type == JunkType.GALLERY_THUMB) {
			tmpLogList.add(junk);
			EventBus.getDefault().post(junk);
		} else if (type == JunkType.OBSOLETE_APK) {
			obsoleteApkList.add(junk);
			EventBus.getDefault().post(junk);
		}
	}

	public void setAdsEnabled(boolean enabled) {
		this.adsEnabled = enabled;
	}

	public boolean isAdsEnabled() {
		return adsEnabled;
	}

	public void loadAppnextClean(Context context) {
		Logger.info("CleanModel", "load appnext");
		if (appnextNative == null) {
			appnextNative = new AppnextNativeAdLoader(context, context.getResources().getString(R.string.appnext_clean_native));
		}
		appnextNative.loadAd();
	}

	public void loadDapClean(Context context) {
		Logger.info("CleanModel", "load DAP");
		if (dapNative == null) {
			// Built once and reused; every call requests another ad.
			dapNative = new DuNativeAdLoader(context, 134935);
		}
		dapNative.loadAd();
	}

	public void showAppnextAd(AppnextAd ad)
	{
		// Does nothing when the loader or the ad is missing.
		if (appnextNative != null && ad != null) {
			appnextNative.reportImpression(ad);
		}
	}

	public void clickAppnextAd(AppnextAd ad) {
		if (appnextNative != null && ad != null) {
			appnextNative.reportClick(ad);
		}
	}

	/**
	 * Posted only by postCleanDone, that is, when cleaning finishes rather than when a scan does.
	 */
	public static class ScanCompleteEvent{

	}

	/**
	 * Signals that a category has finished; for AD_CACHE it covers the ad-cache and temp-log pair
	 * together.
	 */
	public static class JunkCategoryEvent {
		public final JunkType type;

		public JunkCategoryEvent(JunkType type) {
			this.type = type;
		}
	}

	/**
	 * Byte counts for junk plus RAM combined; remaining falls toward 0 as cleaning proceeds.
	 */
	public static class SizeProgressEvent {
		public final long totalBytes;
		public final long remainingBytes;

		public SizeProgressEvent(long total, long remaining) {
			this.totalBytes = total;
			this.remainingBytes = remaining;
		}
	}

	public void startClean() {
		// Reset first so that flags left from an earlier clean cannot trigger completion early.
		cleanJunkDone = memCleanDone = false;

		// These are copies of the selected items, so selection changes made during the clean do
		// not affect it.
		List<BaseJunkInfo> toClean = new ArrayList<BaseJunkInfo>();
		List<RunningAppInfo> killList = new ArrayList<RunningAppInfo>();

		for (BaseJunkInfo item : appCacheList) {
			if (item.isSelected()) {
				toClean.add(item);
			}
		}

		for (BaseJunkInfo item : residualList) {
			if (item.isSelected()) {
				toClean.add(item);
			}
		}

		for (BaseJunkInfo item : obsoleteApkList) {
			if (item.isSelected()) {
				toClean.add(item);
			}
		}

		for (BaseJunkInfo item : adCacheList) {
			if (item.isSelected()) {
				toClean.add(item);
			}
		}

		for (BaseJunkInfo item : tmpLogList) {
			if (item.isSelected()) {
				toClean.add(item);
			}
		}

		for (RunningAppInfo item : runningApps) {
			if (item.isSelected()) {
				killList.add(item);
			}
		}

		if (cleanTask != null) {
			// cancel(false) asks the old task to stop without interrupting its thread.
			cleanTask.cancel(false);
		}

		// The totals come from the snapshot, and remaining starts equal to total, so the first
		// progress event shows nothing cleaned yet.
		junkTotalBytes = ramTotalBytes = 0;
		for (RunningAppInfo info : killList) {
			ramTotalBytes += info.getSize();
		}
		for (BaseJunkInfo info : toClean) {
			junkTotalBytes += info.getSize();
		}

		junkRemainingBytes = junkTotalBytes;
		ramRemainingBytes = ramTotalBytes;

		cleanTask = new CleanJunksTask(toClean);
		cleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Killing runs alongside the junk task, and its message 5 sets memCleanDone.
		MemoryScanner.instance.startKilling(killList, new CleanHandler());
	}

	private void postProgress() {
		// Example: junk with 200 MB total and 50 MB left plus RAM with 100 MB total and all of it
		// left gives a total of 300 MB with 150 MB remaining.
		EventBus.getDefault().post(new SizeProgressEvent(ramTotalBytes + junkTotalBytes, junkRemainingBytes + ramRemainingBytes));
	}

	private void postCleanDone() {
		// Uses the context saved by startScan, so a clean is expected to follow a scan.
		new AppSettings(context).recordJunkCleanTime();
		EventBus.getDefault().post(new ScanCompleteEvent());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CleanJunksTask.CleanFinishedEvent e) {
		// MAIN thread mode keeps these flag updates on the main thread, the same thread as
		// CleanHandler messages when that handler was created there.
		Logger.info("CleanModel", "clean junk finished");
		cleanJunkDone = true;
		checkCleanDone();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CleanJunksTask.TotalSizeEvent e) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CleanJunksTask.CleanProgressEvent e) {
		// The values reported by the task replace the totals set by startClean, and then the
		// combined figure is posted again.
		junkTotalBytes = e.totalSize;
		junkRemainingBytes = e.remainingSize;
		postProgress();
	}
}
