/*
 * Set as the confirmation dialog's negative callback; its onConfirm does nothing, so no job is
 * submitted.
 */
package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

final class ConfirmCancelCallback implements CheckboxCallback {
    final SystemCleanerFragment fragment;

    ConfirmCancelCallback(SystemCleanerFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onConfirm() {

    }
};
