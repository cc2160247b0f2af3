package eu.lorvebex.sdm.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted runnables on the main thread.
 */
public final class TaskDispatcher extends Handler {

    /**
     * Bound to the main looper, so it can be created on any thread.
     */
    public TaskDispatcher() {
        super(Looper.getMainLooper());
    }
}
