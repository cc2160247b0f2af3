/*
 * Posted by OneClickLine.setContentText to show the worker's progress title and refresh the action
 * icon on the view's thread.
 */
package eu.lorvebex.sdm.actions;

final class UpdateInfoAndActionRunnable implements Runnable {
    final OneClickLine line;

    UpdateInfoAndActionRunnable(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void run() {
        line.updateInfoText();
        line.updateActionIcon();
    }
}
