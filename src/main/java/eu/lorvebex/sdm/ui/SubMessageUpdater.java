/*
 * Runnable that sets the progress bar's secondary message to the captured text, and skips the
 * update while the fragment is inactive.
 */
package eu.lorvebex.sdm.ui;

final class SubMessageUpdater implements Runnable {
    final BaseFragment owner;
    final String subMessage;

    SubMessageUpdater(BaseFragment owner, String subMessage) {
        this.owner = owner;
        this.subMessage = subMessage;
    }

    @Override
    public final void run() {
        if (this.owner.active) {
            owner.progressBar.setSubMessage(this.subMessage);
        }
    }
}
