package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

/**
 * Click listener that does nothing; it keeps a reference to its SupportDialogFragment.
 */
final class ParentNoopListener implements DialogInterface.OnClickListener {
    final SupportDialogFragment parent;

    ParentNoopListener(final SupportDialogFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
