/*
 * Runnable that sets the fragment's progress-bar message to the captured string, and skips the
 * update when the fragment is not active.
 */
package eu.lorvebex.sdm.ui;

final class MessageUpdater implements Runnable {
    final BaseFragment owner;
    final String message;

    MessageUpdater(BaseFragment owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.owner.active) {
            owner.progressBar.setMessage(this.message);
        }
    }
}
