/*
 * Base class for background jobs that move through idle, staged and deployed states and push
 * progress to registered listeners. stage moves an idle worker to staged and resets cancellation,
 * deploy marks it running, and finish returns it to idle and clears progress. cancel either
 * finishes a staged worker at once or calls onCancel for a deployed one. Every progress setter
 * stores the value in the shared Progress object and then forwards it to each listener, so a
 * listener added later can be brought up to date from that object.
 */
package eu.lorvebex.sdm;

import android.content.SharedPreferences;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.PackageFunnel;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Worker {
    public SDMContext sdmContext;
    public SharedPreferences preferences;
    public String title;
    public Progress progress = new Progress();
    /**
     * Set by cancel and cleared by stage; a running job sees it through cancelIfRequested.
     */
    public volatile Boolean canceled = false;
    int notificationId;
    /**
     * A concurrent queue, so listeners can be added or removed while another thread iterates it to
     * report progress.
     */
    private ConcurrentLinkedQueue<ProgressListener> listeners;
    private AtomicInteger state;

    Worker(SDMContext sdmContext) {
        this.listeners = new ConcurrentLinkedQueue<>();
        this.state = new AtomicInteger(IDLE);
        this.sdmContext = sdmContext;
        this.preferences = sdmContext.getPreferences();
    }

    private static final int DEPLOYED = 2;
    private static final int IDLE = 0;
    private static final int STAGED = 1;

    protected synchronized boolean isIdle() {
        return state.get() == IDLE;
    }

    protected synchronized boolean isStaged() {
        return state.get() == STAGED;
    }

    protected synchronized boolean isDeployed() {
        return state.get() == DEPLOYED;
    }

    public final String getString(int resId) {
        return sdmContext.context.getString(resId);
    }

    public final String getItemsString(Object... formatArgs) {
        return sdmContext.context.getString(R.string.x_items, formatArgs);
    }

    public final void setProgressTitle(String text) {
        this.progress.title = text;
        for (ProgressListener listener : listeners) {
            listener.setContentText(this.progress.title);
        }
    }

    public final void setNotificationId(int notificationId, int titleString) {
        this.notificationId = notificationId;
        this.title = sdmContext.context.getString(titleString);
    }

    public final void addListener(ProgressListener progresslistener) {
        // A duplicate is not added again but is still sent the current state below.
        if (!listeners.contains(progresslistener)) {
            listeners.add(progresslistener);
        } else {
            Logger.warn("SDM:AbstractWorker", "Tried to add duplicate ProgressListener!");
        }
        // A late listener gets the full current progress replayed; an idle worker only sends it
        // onStop.
        if (isActive()) {
            progresslistener.onStarted();
            progresslistener.setContentText(progress.title);
            progresslistener.onMessage(progress.detail);
            progresslistener.setProgress(progress.mode);
            progresslistener.updateProgress(progress.current, progress.max);
        } else {
            progresslistener.onStop();
        }
    }

    public final void setProgressTitle(int formatResId, Object... args) {
        setProgressTitle(sdmContext.context.getString(formatResId, args));
    }

    public final void setProgressText(int resId) {
        setProgressTitle(sdmContext.context.getString(resId));
    }

    public final void setProgressCount(int count, int totalCount) {
        // A total above 1 switches to mode 2 with count and total, e.g. 4 of 10; a total of 0 or 1
        // only sets mode 1 and leaves current and max unchanged.
        if (totalCount > 1) {
            progress.mode = 2;
            progress.current = count;
            progress.max = totalCount;
            for (ProgressListener listener : listeners) {
                listener.setProgress(progress.mode);
                listener.updateProgress(progress.current, progress.max);
            }
        } else {
            setProgressState(1);
        }
    }

    public final void removeListener(ProgressListener progresslistener) {
        listeners.remove(progresslistener);
    }

    public final void setProgressDetail(String detail) {
        progress.detail = detail;
        for (ProgressListener listener : listeners) {
            listener.onMessage(progress.detail);
        }
    }

    public final void setProgressState(int state) {
        progress.mode = state;
        for (ProgressListener listener : listeners) {
            listener.setProgress(state);
        }
    }

    public PackageFunnel getPackageFunnel() {
        return sdmContext.getBinaryManager();
    }


    public final synchronized boolean isActive() {
        return state.get() != IDLE;
    }

    /**
     * Succeeds only from idle; a staged or deployed worker is left as it is and false is returned.
     */
    public final synchronized boolean stage() {
        if (state.compareAndSet(IDLE, STAGED)) {
            canceled = false;
            progress.canceled = false;
            setProgressText(R.string.in_queue);
            setProgressState(0);
            for (ProgressListener listener : listeners) {
                listener.onStarted();
            }
            return true;
        } else {
            if (state.get() == STAGED) {
                Logger.warn("SDM:AbstractWorker", "We are already STAGED");
            }
            if (state.get() == DEPLOYED) {
                Logger.warn("SDM:AbstractWorker", "Can't enter STAGED mode, we are already DEPLOYED");
            }
            return false;
        }
    }

    public final synchronized boolean deploy() {
        // Moves to deployed from idle or staged alike; returns false only if the worker was
        // already deployed, which leaves the state unchanged.
        if (state.getAndSet(DEPLOYED) == DEPLOYED) {
            Logger.warn("SDM:AbstractWorker", "Worker is already running!");
            return false;
        } else {
            return true;
        }
    }

    public final synchronized void finish() {
        // Only a worker that was not idle resets its progress and sends listeners onStop;
        // progress.title is left as it was.
        if (state.getAndSet(IDLE) != IDLE) {
            progress.detail = "";
            progress.current = 0;
            progress.max = 0;
            progress.mode = 0;
            for (ProgressListener listener : listeners) {
                listener.onStop();
            }
        }
    }

    public final synchronized boolean cancelIfRequested() {
        // Running jobs poll this; when canceled it clears the title and finishes, returning true
        // so the caller can stop.
        if (canceled) {
            setProgressTitle("");
            finish();
            return true;
        } else {
            return false;
        }
    }

    public final synchronized void cancel() {
        // Acts only on an active worker that is not yet canceled; a second cancel just logs.
        if (isActive() && !canceled) {
            Logger.warn("SDM:AbstractWorker", "Canceling...");
            canceled = true;
            progress.canceled = true;
            setProgressText(R.string.progress_canceling);
            setProgressDetail("");
            setProgressState(1);
            // A deployed worker stays deployed here and only onCancel is called; a staged one is
            // finished right away.
            if (isDeployed()) {
                Logger.debug("SDM:AbstractWorker", "Task was deployed, telling it to cancel");
                onCancel();
            } else if (isStaged()) {
                Logger.debug("SDM:AbstractWorker", "Task was still in staging, lets just fin()");
                setProgressTitle("");
                finish();
            }
        } else {
            Logger.warn("SDM:AbstractWorker", "Already canceled or not working!");
        }
    }

    /**
     * Called by cancel for a deployed worker; does nothing unless overridden.
     */
    public void onCancel() {

    }

    public final void setSearchingProgress() {
        setProgressDetail(sdmContext.context.getString(R.string.progress_searching));
    }

    public final void incrementProgress() {
        // Pre-increments current before passing it on, so current 3 of max 10 becomes 4 of 10;
        // with max 1 or less, current still grows but only mode 1 is sent.
        setProgressCount(++progress.current, progress.max);
    }
}
