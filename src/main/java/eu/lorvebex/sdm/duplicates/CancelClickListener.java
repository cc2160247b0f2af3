/*
 * Click listener for the cancel button that does nothing, so the dialog just closes and no mode is
 * reported or saved.
 */
package eu.lorvebex.sdm.duplicates;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final AutoselectionDialog dialog;

    CancelClickListener(AutoselectionDialog autoselectionDialog) {
        this.dialog = autoselectionDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
