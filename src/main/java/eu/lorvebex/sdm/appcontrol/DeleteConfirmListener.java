/*
 * Positive callback for the delete confirmation: it holds the checked entries gathered in
 * onActionItemClicked and, on confirm, submits an UninstallTask for all of them.
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.LinkedList;

import eu.lorvebex.sdm.dialogs.ConfirmCallback;

final class DeleteConfirmListener implements ConfirmCallback {
    final LinkedList<AppControlObject> items;
    final AppControlFragment fragment;

    DeleteConfirmListener(AppControlFragment fragment, LinkedList<AppControlObject> collection) {
        this.fragment = fragment;
        this.items = collection;
    }

    @Override
    public final void onConfirm() {
        this.fragment.submitJob(new UninstallTask(fragment, this.items, false));
    }
}
