package eu.lorvebex.sdm.scheduler;

import android.content.Context;

/**
 * Re-arms the saved schedule's alarm, e.g. after the app's task was removed.
 */
public final class SchedulerWard {
    public static void a(Context context) {
        ScheduleManager scheduleManager = new ScheduleManager(context);
        // Does nothing without a saved schedule, so a cancelled schedule stays off.
        if (scheduleManager.isScheduled()) scheduleManager.schedule();
    }
}
