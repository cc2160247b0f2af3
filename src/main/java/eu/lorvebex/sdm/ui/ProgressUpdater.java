package eu.lorvebex.sdm.ui;

/**
 * Runnable that applies progress and max together in one step, but only while the owner is active.
 */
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
            // Progress is set before max, so the bar briefly sees the new progress against the old
            // max.
            owner.progressBar.setProgress(this.progress);
            owner.progressBar.setMax(this.max);
        }
    }
}
