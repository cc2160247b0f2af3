/*
 * Ties a one-click line to a DuplicatesWorker: scan() deletes an automatic selection taken from
 * the worker's results, clean() calls runBuild, and the full view opens DuplicatesFragment.
 */
package eu.lorvebex.sdm.actions;

import android.content.Context;

import eu.lorvebex.sdm.duplicates.Autoselection;
import eu.lorvebex.sdm.duplicates.DuplicatesFragment;
import eu.lorvebex.sdm.duplicates.DuplicatesWorker;

import java.util.List;

public final class DuplicatesLine extends OneClickLine {
    public DuplicatesLine(Context context) {
        super(context);
    }

    @Override
    protected final void scan() {
        // The selection mode comes from the "duplicates.autoselection.mode" preference, defaulting
        // to 2, and Autoselection picks from the current results what deleteSelected receives.
        List selection = Autoselection.autoselect(this.getWorker().preferences.getInt("duplicates.autoselection.mode", 2), this.getWorker().getResults());
        this.getWorker().deleteSelected(selection);
    }

    @Override
    protected final void clean() {
        this.getWorker().runBuild();
    }

    @Override
    protected final Class getFullUIClass() {
        return DuplicatesFragment.class;
    }

    @Override
    protected final DuplicatesWorker getWorker() {
        return (DuplicatesWorker) super.getWorker();
    }
}
