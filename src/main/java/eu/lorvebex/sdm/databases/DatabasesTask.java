/*
 * Scheduler task whose constructor binds it to DatabasesWorker as the worker class to run.
 */
package eu.lorvebex.sdm.databases;

import eu.lorvebex.sdm.scheduler.ActionTask;

public final class DatabasesTask extends ActionTask {
    public DatabasesTask() {
        super(DatabasesWorker.class);
    }
}
