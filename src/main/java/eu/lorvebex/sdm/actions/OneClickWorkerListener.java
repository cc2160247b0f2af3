/*
 * Shared worker listener for the fragment. Only start and stop are handled: each posts a go-button
 * refresh to the fragment's view, and the refresh is skipped when there is no view or the fragment
 * is not resumed. Progress, text and message callbacks do nothing.
 */
package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.ProgressListener;

final class OneClickWorkerListener implements ProgressListener {
    final OneClickFragment fragment;

    OneClickWorkerListener(OneClickFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void updateProgress(int progressCurrent, int progressMax) {
    }

    @Override
    public final void setContentText(String contentText) {
    }

    @Override
    public final void setProgress(int state) {
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onStop() {
        if (fragment.getView() != null && fragment.mResumed)
            fragment.getView().post(new DelayedButtonRefreshRunnable(this));
    }

    @Override
    public final void onStarted() {
        if (fragment.getView() != null && fragment.mResumed)
            fragment.getView().post(new ButtonRefreshRunnable(this));
    }
}
