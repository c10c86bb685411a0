/*
 * Base for scan tasks: subclasses report results through onJunkFound, onCategoryStart and
 * notifyFinished, which forward to a JunkTaskListener under one lock. Forwarding stops once the
 * task is cancelled, or once the listener has been cleared by cancelTask or by onPostExecute.
 */
package fast.junk.cleaner.models.junks.scan;

import android.content.Context;
import android.os.AsyncTask;

import fast.junk.cleaner.models.junks.type.BaseJunkInfo;
import fast.junk.cleaner.models.junks.type.JunkType;

public abstract class JunkTask extends AsyncTask<Void, Void, Void> {

    /**
     * Guards listener. Callbacks hold it while calling the listener, so cancelTask waits for a
     * callback in progress before clearing it, and none is delivered afterwards.
     */
    private final Object lock = new Object();
    protected Context context;
    private JunkTaskListener listener;

    public JunkTask(JunkTaskListener listener, Context context) {
        synchronized (lock) {
            this.listener = listener;
        }
        // Only the application context is kept, so a task that is still running does not hold on
        // to a short-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    protected void onJunkFound(BaseJunkInfo junk) {
        synchronized (lock) {
            if (listener != null && !isCancelled()) listener.onJunkFound(junk);
        }
    }

    protected void onCategoryStart(JunkType junkType) {
        synchronized (lock) {
            if (listener != null && !isCancelled()) listener.onCategoryStart(junkType);
        }
    }

    protected void detachListener(Void result) {
        synchronized (lock) {
            listener = null;
        }
    }

    public void cancelTask() {
        synchronized (lock) {
            listener = null;
        }
        try {
            cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void notifyFinished() {
        synchronized (lock) {
            if (listener != null && !isCancelled()) listener.onScanFinished();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        detachListener(result);
    }
}
