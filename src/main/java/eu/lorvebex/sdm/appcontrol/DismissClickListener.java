/*
 * Closes the details dialog when its negative button is pressed, by dismissing the DialogInterface
 * passed to the click.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final DetailsDialogFragment dialog;

    DismissClickListener(DetailsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
