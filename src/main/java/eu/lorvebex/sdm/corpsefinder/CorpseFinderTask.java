/*
 * Scheduler action task bound to CorpseFinderWorker by passing that class to ActionTask.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.scheduler.ActionTask;

public final class CorpseFinderTask extends ActionTask {
    public CorpseFinderTask() {
        super(CorpseFinderWorker.class);
    }
}
