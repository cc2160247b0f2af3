package eu.lorvebex.sdm.ui;

/**
 * Cancel button action of a BaseFragment's progress bar: cancels the fragment's worker.
 */
final class CancelWorkerAction implements ClickAction {
    final BaseFragment owner;

    CancelWorkerAction(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The worker is read at click time, so it follows a rebind.
        owner.worker.cancel();
    }
}
