package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

/**
 * Click listener that does nothing; it keeps a reference to its ActionDialog.
 */
final class ParentNoopListener implements DialogInterface.OnClickListener {
    final ActionDialog parent;

    ParentNoopListener(final ActionDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
