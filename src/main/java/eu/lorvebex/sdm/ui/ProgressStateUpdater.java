/*
 * Runnable that applies an integer progress state to the fragment's progress bar while the
 * fragment is active, and otherwise discards the state.
 */
package eu.lorvebex.sdm.ui;

final class ProgressStateUpdater implements Runnable {
    final BaseFragment owner;
    final int state;

    ProgressStateUpdater(BaseFragment owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void run() {
        if (this.owner.active) {
            owner.progressBar.setProgressState(this.state);
        }
    }
}
