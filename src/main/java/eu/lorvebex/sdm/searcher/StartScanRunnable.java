/*
 * When run, creates a new ScanProgressTask for the fragment and starts it, so each run launches a
 * separate task.
 */
package eu.lorvebex.sdm.searcher;

final class StartScanRunnable implements Runnable {
    final SearcherFragment searcherFragment;

    StartScanRunnable(final SearcherFragment fragment) {
        this.searcherFragment = fragment;
    }

    @Override
    public final void run() {
        new ScanProgressTask(searcherFragment).execute();
    }
}
