/*
 * Job that starts the worker's scan; the fragment submits it from the go button and from the check
 * menu item.
 */
package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.tools.BaseJob;

final class ScanTask extends BaseJob {
    final DuplicatesFragment fragment;

    ScanTask(DuplicatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute() {
        ((DuplicatesWorker) this.fragment.worker).runBuild();
    }
}
