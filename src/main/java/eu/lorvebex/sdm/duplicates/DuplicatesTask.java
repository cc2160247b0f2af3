/*
 * Scheduled action that targets the DuplicatesWorker class.
 */
package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.scheduler.ActionTask;

public final class DuplicatesTask extends ActionTask
{
    public DuplicatesTask()
    {
        super(DuplicatesWorker.class);
    }
}
