/*
 * Positive callback of the delete confirmation dialog, holding the chosen entries until the user
 * confirms and then submitting a DeleteTask for them.
 */
package eu.lorvebex.sdm.appcleaner;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

import java.util.List;

final class DeleteConfirmListener implements CheckboxCallback {
    final AppCleanerFragment fragment;
    final List items;

    DeleteConfirmListener(AppCleanerFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onConfirm() {
        this.fragment.submitJob(new DeleteTask(this.fragment, this.items));
    }
}
