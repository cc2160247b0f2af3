/*
 * Negative callback for the corpse deletion confirmation dialog; its onConfirm does nothing, so
 * cancelling starts no job.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

final class ConfirmCancelListener implements CheckboxCallback {
    final CorpseFinderFragment fragment;

    ConfirmCancelListener(CorpseFinderFragment fragment) {
        this.fragment = fragment;
    }

    @Override // eu.lorvebex.sdm.dialogs.CheckboxCallback
    public final void onConfirm() {
    }
}
