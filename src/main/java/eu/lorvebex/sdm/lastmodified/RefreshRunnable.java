/*
 * Redraws the fragment's list and reposts itself every second until onLoadingChanged removes it.
 */
package eu.lorvebex.sdm.lastmodified;

final class RefreshRunnable implements Runnable {
    final LastModifiedFragment fragment;
    RefreshRunnable(LastModifiedFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.adapter.notifyDataSetChanged();
        fragment.handler.postDelayed(this, 1000);
    }
}
