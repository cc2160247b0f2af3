/*
 * Ties a one-click line to a CorpseFinderWorker: scan() passes the worker's current results to
 * deleteItems, clean() calls runBuild, and the full view opens CorpseFinderFragment.
 */
package eu.lorvebex.sdm.actions;

import android.content.Context;

import eu.lorvebex.sdm.corpsefinder.CorpseFinderFragment;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker;

public final class CorpseFinderLine extends OneClickLine {
    public CorpseFinderLine(Context context) {
        super(context);
    }

    @Override
    protected final void scan() {
        this.getWorker().deleteItems(getWorker().getResults());
    }

    @Override
    protected final void clean() {
        this.getWorker().runBuild();
    }

    @Override
    protected final Class getFullUIClass() {
        return CorpseFinderFragment.class;
    }

    @Override
    protected final CorpseFinderWorker getWorker() {
        // The cast holds only when bind was given a CorpseFinderWorker.
        return (CorpseFinderWorker) super.getWorker();
    }
}
