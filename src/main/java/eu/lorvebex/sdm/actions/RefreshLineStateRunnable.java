/*
 * Posted by OneClickLine.onStop to refresh the action icon and then the progress bar from the
 * worker's state after it stops.
 */
package eu.lorvebex.sdm.actions;

final class RefreshLineStateRunnable implements Runnable {
    final OneClickLine line;

    RefreshLineStateRunnable(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void run() {
        line.updateActionIcon();
        line.updateProgressBar();
    }
}
