/*
 * Runnable posted by restoreScrollPosition that puts the saved first visible row back at its saved
 * pixel top, doing nothing once listView is null.
 */
package eu.lorvebex.sdm.ui;

final class ScrollToPositionTask implements Runnable {
    final BaseListFragment owner;
    final int position;
    final int top;

    ScrollToPositionTask(BaseListFragment owner, int position, int top) {
        this.owner = owner;
        this.position = position;
        this.top = top;
    }

    @Override
    public final void run() {
        if (owner.listView != null) {
            owner.listView.setSelectionFromTop(this.position, this.top);
        }
    }
}
