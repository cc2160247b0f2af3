/*
 * Background job that starts the fragment's databases worker scan through runBuild when it
 * executes.
 */
package eu.lorvebex.sdm.databases;

import eu.lorvebex.sdm.tools.BaseJob;

final class ScanTask extends BaseJob {
    final DatabasesFragment fragment;

    ScanTask(DatabasesFragment r) {
        fragment = r;
    }

    @Override
    public final void execute() {
        ((DatabasesWorker) fragment.worker).runBuild();
    }
}
