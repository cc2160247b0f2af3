/*
 * A job that, when executed, casts the fragment's worker to SystemCleanerWorker and calls runBuild
 * on it.
 */
package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.tools.BaseJob;

final class CheckTask extends BaseJob {
    final SystemCleanerFragment fragment;

    private CheckTask(SystemCleanerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The byte argument is not read.
     */
    CheckTask(SystemCleanerFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    public void execute() {
        ((SystemCleanerWorker) fragment.worker).runBuild();
    }
}
