package eu.lorvebex.sdm.lastmodified;

import eu.lorvebex.sdm.tools.BaseJob;

/**
 * Job that starts the worker's build when it runs through execute().
 */
final class StartScanTask extends BaseJob {
    final LastModifiedFragment fragment;
    StartScanTask(LastModifiedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute() {
        ((LastModifiedWorker) fragment.worker).runBuild();
    }
}
