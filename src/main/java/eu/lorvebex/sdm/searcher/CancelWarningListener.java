/*
 * Negative action of the search warning dialog built in SearcherFragment.confirmSearch; confirming
 * it does nothing, so no search starts.
 */
package eu.lorvebex.sdm.searcher;

import eu.lorvebex.sdm.dialogs.ConfirmCallback;

final class CancelWarningListener implements ConfirmCallback {
    final SearcherFragment fragment;

    CancelWarningListener(SearcherFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onConfirm() {
    }
}
