/*
 * Set as the confirmation dialog's positive callback: on confirm it submits a CleanTask for the
 * stored entries through the fragment.
 */
package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

import java.util.List;

final class ConfirmCleanCallback implements CheckboxCallback {
    final SystemCleanerFragment fragment;
    final List entries;

    ConfirmCleanCallback(SystemCleanerFragment fragment, List entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public void onConfirm() {
        fragment.submitJob(new CleanTask(fragment, entries));
    }
}
