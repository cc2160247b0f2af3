/*
 * Background job that vacuums a fixed list of items through the fragment's databases worker. The
 * list is built from one item or copied from a given list.
 */
package eu.lorvebex.sdm.databases;

import eu.lorvebex.sdm.tools.BaseJob;

import java.util.ArrayList;
import java.util.List;

final class VacuumTask extends BaseJob {
    final DatabasesFragment fragment;
    List items = new ArrayList();

    public VacuumTask(DatabasesFragment r, DatabaseItem i) {
        fragment = r;
        items.add(i);
    }

    public VacuumTask(DatabasesFragment r, List i) {
        fragment = r;
        items.addAll(i);
    }

    @Override
    public final void execute() {
        ((DatabasesWorker) fragment.worker).vacuum(items);
    }
}
