package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.scheduler.ActionTask;

/**
 * Scheduled task that runs the SystemCleanerWorker.
 */
public final class SystemCleanerActionTask extends ActionTask {
    public SystemCleanerActionTask() {
        super(SystemCleanerWorker.class);
    }
}
