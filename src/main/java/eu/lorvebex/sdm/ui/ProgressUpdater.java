/*
 * Runnable that sets the progress bar's maximum and then its progress in one step, but only while
 * the fragment is active. Both values are captured when the runnable is created.
 */
package eu.lorvebex.sdm.ui;

final class ProgressUpdater implements Runnable {
    final BaseFragment owner;
    final int progress;
    final int max;

    ProgressUpdater(BaseFragment owner, int progress, int max) {
        this.owner = owner;
        this.progress = progress;
        this.max = max;
    }

    @Override
    public final void run() {
        if (this.owner.active) {
            owner.progressBar.setMax(this.max);
            owner.progressBar.setProgress(this.progress);
        }
    }
}
