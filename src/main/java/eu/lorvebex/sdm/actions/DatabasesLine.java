/*
 * Ties a one-click line to a DatabasesWorker: scan() passes the worker's current results to
 * vacuum, clean() calls runBuild, and the full view opens DatabasesFragment.
 */
package eu.lorvebex.sdm.actions;

import android.content.Context;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.databases.DatabasesFragment;
import eu.lorvebex.sdm.databases.DatabasesWorker;

public final class DatabasesLine extends OneClickLine {
    public DatabasesLine(Context context) {
        super(context);
        // Replaces the inherited idle icon, so updateActionIcon shows this one whenever the line
        // is idle.
        this.iconResource = R.drawable.ic_action_optimize;
    }

    @Override
    final void scan() {
        this.getWorker().vacuum(this.getWorker().getResults());
    }

    @Override
    final void clean() {
        this.getWorker().runBuild();
    }

    @Override
    protected final Class getFullUIClass() {
        return DatabasesFragment.class;
    }

    @Override
    protected final DatabasesWorker getWorker() {
        return (DatabasesWorker) super.getWorker();
    }

    @Override
    public final boolean isIdleState() {
        // Adds hasUnchecked to the inherited test, so a worker that is neither idle nor active
        // still counts as not idle when it has no unchecked items.
        return !getWorker().isIdle() && !getWorker().isActive() && getWorker().hasUnchecked();
    }
}
