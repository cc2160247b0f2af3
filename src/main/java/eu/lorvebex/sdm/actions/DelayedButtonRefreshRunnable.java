/*
 * Posted by OneClickWorkerListener.onStop so the go button is refreshed on the view's thread when
 * a worker stops.
 */
package eu.lorvebex.sdm.actions;

final class DelayedButtonRefreshRunnable implements Runnable {
    final OneClickWorkerListener listener;

    DelayedButtonRefreshRunnable(OneClickWorkerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.fragment.updateGoButton();
    }
}
