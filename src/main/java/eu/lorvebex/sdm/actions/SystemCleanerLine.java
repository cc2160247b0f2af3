/*
 * Ties a one-click line to a SystemCleanerWorker: scan() passes the worker's current results to
 * deleteFiles, clean() calls runBuild, and the full view opens SystemCleanerFragment.
 */
package eu.lorvebex.sdm.actions;

import android.content.Context;

import eu.lorvebex.sdm.systemcleaner.SystemCleanerFragment;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerWorker;

public final class SystemCleanerLine extends OneClickLine {
    public SystemCleanerLine(Context context) {
        super(context);
    }

    @Override
    protected final void scan() {
        this.getWorker().deleteFiles(getWorker().getResults());
    }

    @Override
    protected final void clean() {
        this.getWorker().runBuild();
    }

    @Override
    protected final Class getFullUIClass() {
        return SystemCleanerFragment.class;
    }

    @Override
    protected final SystemCleanerWorker getWorker() {
        // The cast holds only when bind was given a SystemCleanerWorker.
        return (SystemCleanerWorker) super.getWorker();
    }
}
