/*
 * Scheduler action that runs the app cleaner by passing its worker class to the base task.
 */
package eu.lorvebex.sdm.appcleaner;

import eu.lorvebex.sdm.scheduler.ActionTask;

public final class AppCleanerActionTask extends ActionTask {
    public AppCleanerActionTask() {
        super(AppCleanerWorker.class);
    }
}
