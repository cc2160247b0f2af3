/*
 * On confirm, saves searcher.hidewarning as true in the worker's preferences and then starts the
 * fragment's search.
 */
package eu.lorvebex.sdm.searcher;

import eu.lorvebex.sdm.dialogs.ConfirmCallback;

final class HideWarningCallback implements ConfirmCallback {
    final SearcherFragment searcherFragment;

    HideWarningCallback(final SearcherFragment fragment) {
        this.searcherFragment = fragment;
    }

    @Override
    public final void onConfirm() {
        ((SearcherWorker) searcherFragment.worker).preferences.edit()
                .putBoolean("searcher.hidewarning", true).commit();
        // Runs after commit() returns, so the flag is already saved when the search begins.
        this.searcherFragment.startSearch();
    }
}
