/*
 * Negative callback of the delete confirmation dialog. Its confirm action does nothing, so
 * cancelling leaves the list untouched.
 */
package eu.lorvebex.sdm.appcleaner;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

final class CancelConfirmListener implements CheckboxCallback {
    final AppCleanerFragment fragment;

    CancelConfirmListener(AppCleanerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm() {
    }
}
