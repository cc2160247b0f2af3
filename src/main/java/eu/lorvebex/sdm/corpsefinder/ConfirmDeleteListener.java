/*
 * Positive callback for the deletion confirmation dialog. It holds the items the fragment chose
 * and, on confirm, submits a DeleteTask built from the fragment and those items.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

import java.util.List;

final class ConfirmDeleteListener implements CheckboxCallback {
    final CorpseFinderFragment fragment;
    final List items;

    ConfirmDeleteListener(CorpseFinderFragment fragment, List list) {
        this.fragment = fragment;
        this.items = list;
    }

    @Override // eu.lorvebex.sdm.dialogs.CheckboxCallback
    public final void onConfirm() {
        this.fragment.submitJob(new DeleteTask(this.fragment, this.items));
    }
}
