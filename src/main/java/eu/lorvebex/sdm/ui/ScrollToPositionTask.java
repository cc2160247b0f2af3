package eu.lorvebex.sdm.ui;

/**
 * Posted scroll restore that does nothing if the fragment's list was cleared before it runs.
 */
final class ScrollToPositionTask implements Runnable {
    final BaseListFragment owner;
    final int position;

    ScrollToPositionTask(BaseListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        if (owner.listView != null) {
            int previousY = this.position;
            owner.listView.setSelectionFromTop(previousY, previousY);
        }
    }
}
