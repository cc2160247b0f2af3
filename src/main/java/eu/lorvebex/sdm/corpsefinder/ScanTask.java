/*
 * Background job that makes the fragment's CorpseFinderWorker run a new scan through runBuild. The
 * fragment's worker field must hold a CorpseFinderWorker by the time it executes.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.tools.BaseJob;

final class ScanTask extends BaseJob {
    final CorpseFinderFragment fragment;

    ScanTask(CorpseFinderFragment corpseFinderFragment) {
        this.fragment = corpseFinderFragment;
    }

    @Override // eu.lorvebex.sdm.tools.BaseJob
    public final void execute() {
        ((CorpseFinderWorker) this.fragment.worker).runBuild();
    }
}
