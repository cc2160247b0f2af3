/*
 * Positive callback of the delete confirmation dialog: once confirmed, it wraps the held items in
 * a DeleteSelectionTask and hands it to the fragment's submitJob.
 */
package eu.lorvebex.sdm.explorer;

import java.util.ArrayList;

import eu.lorvebex.sdm.dialogs.ConfirmCallback;

final class DeleteConfirmListener implements ConfirmCallback {
    final ExplorerFragment fragment;
    /**
     * The list given by the fragment, copied there from the checked entries.
     */
    final ArrayList items;

    DeleteConfirmListener(ExplorerFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onConfirm() {
        DeleteSelectionTask task = new DeleteSelectionTask(fragment, items);
        fragment.submitJob(task);
    }
}
