package eu.lorvebex.sdm.overview;

import eu.lorvebex.sdm.tools.BaseJob;

/**
 * Job for the overview fragment; execute triggers the worker's runBuild.
 */
final class ScanTask extends BaseJob {
    private final OverviewFragment fragment;

    ScanTask(OverviewFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        ((OverviewWorker)fragment.worker).runBuild();
    }
}
