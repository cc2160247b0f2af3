/*
 * Posted by OneClickLine.updateProgress to copy the worker's max and then its current value into
 * the bar on the view's thread.
 */
package eu.lorvebex.sdm.actions;

final class ProgressValuesRunnable implements Runnable {
    final OneClickLine line;

    ProgressValuesRunnable(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void run() {
        line.progressBar.setMax(line.getWorker().progress.max);
        line.progressBar.setProgress(line.getWorker().progress.current);
    }
}
