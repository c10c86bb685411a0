package fast.junk.cleaner.tags;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.memory.SelectedFlag;

import org.greenrobot.eventbus.EventBus;

public class TagManagerInitializer {
    private static final String TAG = "TagManagerInitializer";

    public static void init(final Context context) {
        Logger.info(TAG, "init");
        TagManager.getInstance(context).loadContainerPreferNonDefault("GTM-XXXXXXX", R.raw.gtm).setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder holder) {
                // The holder is stored before its getStatus().isSuccess() check. So after a failed
                // load the getters see a non-null holder, fail the check and return their fallbacks.
                ConfContainerHolderSingleton.setContainerHolder(holder);
                holder.getContainer();
                if (!holder.getStatus().isSuccess()) {
                    Logger.info(TAG, "failure loading container");
                } else {
                    holder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                        @Override
                        public void onContainerAvailable(ContainerHolder tagManagerContainerHolder, String containerVersion) {
                            Logger.info(TAG, "onContainerAvailable version:" + containerVersion);
                            AnalyticsTracker.trackTagManagerRefresh(containerVersion);
                            if (tagManagerContainerHolder.getContainer() != null) {
                                EventBus.getDefault().post(new SelectedFlag(true));
                            }
                        }
                    });
                    // SelectedFlag(false) goes to EventBus right after the listener is registered.
                    // SelectedFlag(true) comes only from the listener, and only when getContainer()
                    // is non-null. Neither is sent after a failed load.
                    EventBus.getDefault().post(new SelectedFlag(false));
                }
            }
        });
    }
}
