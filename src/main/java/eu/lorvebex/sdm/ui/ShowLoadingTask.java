/*
 * Runnable that puts the fragment into its loading state, but only while the fragment's active
 * flag is set.
 */
package eu.lorvebex.sdm.ui;

final class ShowLoadingTask implements Runnable {
    final BaseFragment owner;

    ShowLoadingTask(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.active) {
            owner.setLoadingState(true);
        }
    }
}
