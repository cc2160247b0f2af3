/*
 * Posted by OneClickLine.setProgress to apply the worker's progress mode to the bar on the view's
 * thread.
 */
package eu.lorvebex.sdm.actions;

final class UpdateProgressRunnable implements Runnable {
    final OneClickLine line;

    UpdateProgressRunnable(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void run() {
        line.updateProgressBar();
    }
}
