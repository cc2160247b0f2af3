/*
 * Posted by OneClickWorkerListener.onStarted so the go button is refreshed on the view's thread
 * when a worker starts.
 */
package eu.lorvebex.sdm.actions;

final class ButtonRefreshRunnable implements Runnable {
    final OneClickWorkerListener listener;

    ButtonRefreshRunnable(OneClickWorkerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.fragment.updateGoButton();
    }
}
