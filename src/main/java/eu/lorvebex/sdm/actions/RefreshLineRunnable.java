/*
 * Posted by OneClickLine.onStarted to refresh the action icon and then the progress bar on the
 * view's thread.
 */
package eu.lorvebex.sdm.actions;

final class RefreshLineRunnable implements Runnable {
    final OneClickLine line;

    RefreshLineRunnable(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void run() {
        line.updateActionIcon();
        line.updateProgressBar();
    }
}
