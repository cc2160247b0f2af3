package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

/**
 * Click listener that hands the click to ActionDialog.handleParentAction for its dialog.
 */
final class ParentActionListener implements DialogInterface.OnClickListener {
    final ActionDialog parent;

    ParentActionListener(final ActionDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActionDialog.handleParentAction(parent);
    }
}
