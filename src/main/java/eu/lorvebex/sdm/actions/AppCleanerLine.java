/*
 * Ties a one-click line to an AppCleanerWorker: scan() passes the worker's current results to
 * deleteSelection, clean() calls runBuild, and the full view opens AppCleanerFragment.
 */
package eu.lorvebex.sdm.actions;

import android.content.Context;

import eu.lorvebex.sdm.appcleaner.AppCleanerFragment;
import eu.lorvebex.sdm.appcleaner.AppCleanerWorker;

public final class AppCleanerLine extends OneClickLine {
    public AppCleanerLine(Context context) {
        super(context);
    }

    @Override
    final void scan() {
        this.getWorker().deleteSelection(this.getWorker().getResults());
    }

    @Override
    final void clean() {
        this.getWorker().runBuild();
    }

    @Override
    protected final Class getFullUIClass() {
        return AppCleanerFragment.class;
    }

    @Override
    protected final AppCleanerWorker getWorker() {
        // The cast holds only when bind was given an AppCleanerWorker.
        return (AppCleanerWorker) super.getWorker();
    }
}
