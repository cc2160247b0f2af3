/*
 * Negative callback of the deletion confirmation dialog; confirming it does nothing, so no
 * deletion is submitted.
 */
package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

final class CancelDeleteListener implements CheckboxCallback {
    final DuplicatesFragment fragment;

    CancelDeleteListener(DuplicatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm() {
    }
}
