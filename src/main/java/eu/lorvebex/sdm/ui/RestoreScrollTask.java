/*
 * Runnable posted by scrollToPosition that places a row a given pixel offset below the list top.
 * It does nothing once the fragment has nulled listView.
 */
package eu.lorvebex.sdm.ui;

final class RestoreScrollTask implements Runnable {
    final BaseListFragment owner;
    final int position;
    final int offset;

    RestoreScrollTask(BaseListFragment owner, int position, int offset) {
        this.owner = owner;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public final void run() {
        if (owner.listView != null) {
            owner.listView.setSelectionFromTop(this.position, this.offset);
        }
    }
}
