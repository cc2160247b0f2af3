/*
 * Relays progress callbacks to a CorpseFinderWorker. A max of -1 calls setSearchingProgress
 * instead of setting a count, any other pair becomes a progress count, and status text becomes the
 * progress detail.
 */
package eu.lorvebex.sdm.corpsefinder;

final class CorpseFinderProgressListener implements ProgressListener {

    final CorpseFinderWorker worker;

    CorpseFinderProgressListener(CorpseFinderWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void onProgress(int progress, int max) {
        if (max == -1) {
            this.worker.setSearchingProgress();
            return;
        }
        this.worker.setProgressCount(progress, max);
    }

    @Override
    public final void onStatus(String status) {
        this.worker.setProgressDetail(status);
    }

}
