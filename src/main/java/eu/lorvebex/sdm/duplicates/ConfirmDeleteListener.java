/*
 * Positive callback of the deletion confirmation dialog, which submits a DeleteTask through the
 * fragment for the clones that confirmDelete was given.
 */
package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

import java.util.List;

final class ConfirmDeleteListener implements CheckboxCallback
{
    final DuplicatesFragment fragment;
    final List paths;

    ConfirmDeleteListener(DuplicatesFragment fragment, List list)
    {
        this.fragment = fragment;
        this.paths = list;
    }

    @Override
    public final void onConfirm()
    {
        this.fragment.submitJob(new DeleteTask(this.fragment, this.paths));
    }
}
