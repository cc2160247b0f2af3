/*
 * Runnable that runs the owning listener's ClickAction; ProgressBarClickListener starts it on a
 * new thread.
 */
package eu.lorvebex.sdm.ui;

final class ClickActionThread implements Runnable {
    final ProgressBarClickListener owner;

    ClickActionThread(ProgressBarClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.action.run();
    }
}
