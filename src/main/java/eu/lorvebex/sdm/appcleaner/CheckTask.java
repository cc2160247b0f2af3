/*
 * Background job that runs a scan on whichever worker the fragment holds when the job executes.
 */
package eu.lorvebex.sdm.appcleaner;

import eu.lorvebex.sdm.tools.BaseJob;

final class CheckTask extends BaseJob {
    final AppCleanerFragment fragment;

    CheckTask(AppCleanerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute() {
        // The worker is read at execute time rather than when the job is built.
        AppCleanerWorker worker = (AppCleanerWorker) this.fragment.worker;
        worker.runBuild();
    }
}
