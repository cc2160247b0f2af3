/*
 * Runnable that takes the fragment out of its loading state, but only while the fragment's active
 * flag is set.
 */
package eu.lorvebex.sdm.ui;

final class HideLoadingTask implements Runnable {
    final BaseFragment owner;

    HideLoadingTask(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.active) {
            owner.setLoadingState(false);
        }
    }
}
